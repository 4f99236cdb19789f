/*
 * Weather page. loadData reads the reload flags and starts a generic loader in weather mode
 * against the address held in sWeatherDetailsURL. A DatasetWeather result arriving through the
 * base listener rebuilds the view; any other dataset type is ignored.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetWeather;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

public class WeatherFragment extends ResortFragment {

	/**
	 * Request code passed to the loader with each weather request.
	 */
	private final byte LOAD_COMPLETE_WEATHER = 1;
	/**
	 * Public and non-final, so whatever value it holds when loadData runs is the one requested.
	 */
	public static String sWeatherDetailsURL = "http://wetter.tagesschau.de/api/v1/wetter-rubrik.json";

	public static WeatherFragment newInstance(int _pos, Fragment _target) {
		WeatherFragment f = new WeatherFragment();
		f.setTargetFragment(_target, 0);
		Bundle b = new Bundle();
		b.putInt("pos", _pos);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Without arguments the position is 0; the target fragment comes from newInstance.
		mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
	}

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		super.onActivityCreated(_savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void loadData(Bundle _args) {
		boolean isErrorReload = false;
		boolean ignoreCache = false;
		// Null arguments or missing keys keep both flags false: cached load, not an error reload.
		if (_args != null) {
			if (_args.containsKey("isErrorReload")) {
				isErrorReload = _args.getBoolean("isErrorReload");
			}
			if (_args.containsKey("ignoreCache")) {
				ignoreCache = _args.getBoolean("ignoreCache");
			}
		}

		new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_WEATHER, mThreadResultListener, LOAD_COMPLETE_WEATHER, sWeatherDetailsURL, isErrorReload, ignoreCache).execute();
	}

	@Override
	public void changeFontSize() {
	}

	@Override
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		if (_ds instanceof DatasetWeather) {
			buildView((DatasetWeather) _ds);
		}
	}

	/**
	 * Clears earlier rows and switches from the status panel to the scroll view, so the container
	 * ends empty.
	 */
	private void buildView(DatasetWeather _ds) {
		mLlContainer.removeAllViews();
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}

}
