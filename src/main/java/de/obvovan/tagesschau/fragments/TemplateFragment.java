/*
 * Category page. A label from the arguments selects the category, and loadData starts a generic
 * loader with it, using the regional loader type when the label is "Regional". The base listener
 * passes the result to onReceiveData, which rebuilds the view only for a DatasetCategory.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetCategory;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

public class TemplateFragment extends ResortFragment {

	/**
	 * Request code passed to the loader with every category request.
	 */
	private final byte LOAD_COMPLETE_CATEGORY = 1;
	private String mLabel;
	private boolean mIsCategoryRegional;

	public static TemplateFragment newInstance(int _pos, String _label, Fragment _target) {
		TemplateFragment f = new TemplateFragment();
		f.setTargetFragment(_target, 0);
		Bundle b = new Bundle();
		b.putInt("pos", _pos);
		b.putString("label", _label);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Without arguments the position is 0 and the label is empty, which is not regional.
		mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
		mLabel = getArguments() != null ? getArguments().getString("label") : "";
		// A null label happens only when arguments exist without a "label" key; it then falls back
		// to "Inland", not regional. Example: "Regional" gives regional true and label "regional";
		// null gives "inland".
		if (mLabel != null) {
			mIsCategoryRegional = mLabel.equalsIgnoreCase("Regional");
		} else {
			mLabel = "Inland";
		}
		// Lowercased after the regional check, which already ignores case.
		mLabel = mLabel.toLowerCase();
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		return _inflater.inflate(R.layout.resort_fragment, null);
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
		getView();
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

		if (mIsCategoryRegional) { // regional category uses its own loader type
			new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_CATEGORY_REGIONAL, mThreadResultListener, LOAD_COMPLETE_CATEGORY, mLabel, isErrorReload, ignoreCache).execute();
		} else { // any other category
			new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_CATEGORY, mThreadResultListener, LOAD_COMPLETE_CATEGORY, mLabel, isErrorReload, ignoreCache).execute();
		}
	}

	@Override
	public void changeFontSize() {
	}

	@Override
	protected void onReceiveData(int _requestcode, DatasetBasic _ds) {
		// Any other dataset type is ignored and the current view stays as it is.
		if (_ds instanceof DatasetCategory) {
			buildView((DatasetCategory) _ds);
		}
	}

	/**
	 * Clears earlier rows and shows the scroll view; with no rows left, a later failed load takes
	 * the full-page status path instead of the dialog.
	 */
	private void buildView(DatasetCategory _ds) {
		mLlContainer.removeAllViews();
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);

	}
}
