/*
 * Video page. loadData reads the reload flags and starts a generic loader in video mode against
 * the address held in sTS24URL. A DatasetTs24 result arriving through the base listener rebuilds
 * the view; other dataset types are ignored.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetTs24;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

public class Ts24Fragment extends ResortFragment {

	/**
	 * Public and non-final, so whatever value it holds when loadData runs is the one requested.
	 */
	public static String sTS24URL = "http://www.tagesschau.de/api/multimedia/video/ondemand100_type-video.json";
	/**
	 * Request code passed to the loader with each video request.
	 */
	private final byte LOAD_COMPLETE_VIDEO_TS24 = 1;
	public static Ts24Fragment newInstance(int _pos, Fragment _target) {
		Ts24Fragment f = new Ts24Fragment();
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
		// Null arguments or missing keys keep both flags false, meaning a normal cached load.
		if (_args != null) {
			if (_args.containsKey("isErrorReload")) {
				isErrorReload = _args.getBoolean("isErrorReload");
			}
			if (_args.containsKey("ignoreCache")) {
				ignoreCache = _args.getBoolean("ignoreCache");
			}
		}
		new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_VIDEO_TS24, mThreadResultListener, LOAD_COMPLETE_VIDEO_TS24, sTS24URL, isErrorReload, ignoreCache).execute();
	}

	@Override
	public void changeFontSize() {
	}

	@Override
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		if (_ds instanceof DatasetTs24) {
			buildView((DatasetTs24) _ds);
		}
	}

	/**
	 * Clears earlier rows and switches from the status panel to the scroll view, so the container
	 * ends empty.
	 */
	private void buildView(DatasetTs24 _ds) {
		mLlContainer.removeAllViews();
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}
}
