/*
 * Shows the culture section. loadData starts a LoaderThreadGeneric culture call, using the reload
 * flags from its arguments. A DatasetCulture arriving in onReceiveData goes to buildView, which
 * clears the container and swaps the status view for the scroll view.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetCulture;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

/**
 * Resort fragment that loads the culture data and shows it in this fragment.
 * 
 */
public class CultureFragment extends ResortFragment {

	/**
	 * Request code passed with the culture load.
	 */
	private final byte LOAD_COMPLETE_CULTURE = 1;

	public static CultureFragment newInstance(int _pos, Fragment _target) {
		CultureFragment f = new CultureFragment();
		f.setTargetFragment(_target, 0);
		Bundle args = new Bundle();
		args.putInt("pos", _pos);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Without arguments the position defaults to 0.
		mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
	}

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		super.onActivityCreated(_savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void changeFontSize() {
	}

	@Override
	public void loadData(final Bundle _args) {
		// Both flags stay false unless args holds the matching keys.
		boolean isErrorReload = false;
		boolean ignoreCache = false;
		if (_args != null) {
			if (_args.containsKey("isErrorReload")) {
				isErrorReload = _args.getBoolean("isErrorReload");
			}
			if (_args.containsKey("ignoreCache")) {
				ignoreCache = _args.getBoolean("ignoreCache");
			}
		}
		// The culture call takes no category, so null is passed where CategoryFragment passes its
		// label.
		new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_CULTURE, mThreadResultListener, LOAD_COMPLETE_CULTURE, null, isErrorReload, ignoreCache).execute();
	}


	@Override
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		// Any dataset that is not a DatasetCulture is ignored.
		if (_ds instanceof DatasetCulture) {
			buildView((DatasetCulture)_ds);
		}
	}


	private void buildView(final DatasetCulture _ds) {
		mLlContainer.removeAllViews();

		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}

}
