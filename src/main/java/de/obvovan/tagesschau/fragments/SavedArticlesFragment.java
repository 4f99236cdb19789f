/*
 * Page that loads nothing in the background. loadData clears the container and shows the empty
 * scroll view at once, so the inherited result listener is never triggered and onReceiveData has
 * nothing to handle.
 */
package de.obvovan.tagesschau.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetCulture;

public class SavedArticlesFragment extends ResortFragment {

	public static SavedArticlesFragment newInstance(int _pos) {
		SavedArticlesFragment f = new SavedArticlesFragment();
		Bundle b = new Bundle();
		b.putInt("pos", _pos);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Missing arguments give position 0. No target fragment is set, so no page date is ever
		// reported.
		mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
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
		// The base onActivityCreated calls this with null; any flags passed in are ignored.
		buildView(null);
	}

	@Override
	public void changeFontSize() {
	}

	@Override
	protected void onReceiveData(int _requestcode, DatasetBasic _ds) {
		// ignore threaded requests
	}

	/**
	 * Clears the rows and swaps the status panel for the scroll view, leaving the container empty.
	 */
	private void buildView(DatasetCulture _ds) {
		mLlContainer.removeAllViews();
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}
}
