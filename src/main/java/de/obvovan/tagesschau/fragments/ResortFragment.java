/*
 * Base class for pager pages that load a dataset in the background and either show it or show a
 * status or dialog when loading fails. onActivityCreated looks up the shared views, marks the page
 * alive and calls the subclass's loadData. The loader reports back through mThreadResultListener,
 * which stores the dataset, passes it to onReceiveData and sends its creation time to the target
 * fragment. A null result picks one of four error displays, based on network state and on whether
 * the container already holds rows. Retry and refresh taps build new load arguments and call
 * loadData again.
 */
package de.obvovan.tagesschau.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.ResortLayer;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.interfaces.IPagerItem;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.NetworkUtils;

public abstract class ResortFragment extends Fragment implements IPagerItem {

	/**
	 * Last dataset received; each non-null result replaces it.
	 */
	protected DatasetBasic mDataset;
	/**
	 * Page position, set by subclasses from their arguments before onActivityCreated tags the
	 * dummy view with it; also sent to the target as the page index.
	 */
	protected int mPos;
	/**
	 * True from onActivityCreated until onDestroyView, so results that arrive after the view is
	 * gone are dropped without touching it.
	 */
	protected boolean mIsAlive;
	protected ImageLoader mImageLoader;
	protected boolean mIsLandscapeMode;
	protected LayoutInflater mInflater;
	/**
	 * Receives loader results. On a null dataset, two checks pick the display: online state and
	 * whether mLlContainer already has rows. With rows, a dialog appears and the rows stay; with
	 * none, the status panel replaces the scroll view.
	 */
	protected ThreadResultListener mThreadResultListener = new ThreadResultListener() {
		@Override
		public void onResult(ThreadResult _tr) {
			if (mIsAlive) {

				DatasetBasic ds = (DatasetBasic) _tr.getObject();
				if (ds != null) {
					mDataset = ds;
					onReceiveData(_tr.getType(), ds);

					Fragment target = getTargetFragment();
					// Only a ResortLayer target is told the page date; any other target, or none,
					// is skipped.
					if (target instanceof ResortLayer) {
						((ResortLayer) target).commitPageDate(mPos,
								ds.getDatasetCreationTime());
					}
				} else {
					if ( !isOnline() ) { // no valid dataset and not online -> show error message
						// With no rows to fall back on, the whole page becomes an error status,
						// and retry is hidden because there is no connection.
						if ( mLlContainer.getChildCount() < 1 ) {
							mScrollView.setVisibility(View.GONE);
							mStatusView.setVisibility(View.VISIBLE);
							mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.GONE);
							TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
							tv.setText(getString(R.string.error_status_no_offline_content));
							mBtRetry.setVisibility(View.GONE);
						} else {
							// Existing rows stay in place; the dialog offers retry or close.
							showFragmentDialog(false);
						}

					} else { // no valid dataset, but we are online so the processed data must be [untrustworthy]
						if ( mLlContainer.getChildCount() < 1 ) {
							mScrollView.setVisibility(View.GONE);
							mStatusView.setVisibility(View.VISIBLE);
							mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.GONE);
							TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
							tv.setText(getString(R.string.error_status_no_valid_data));
							mBtRetry.setVisibility(View.VISIBLE);
							// The shared listener maps this button's id to an error reload that
							// bypasses the cache.
							mBtRetry.setOnClickListener(mClickListener); // register new callback for retry-action
						} else {
							showFragmentDialog(true);
						}
					}

				}
			}
		}
	};

	/**
	 * Its child count decides between the full-page status and the dialog when a load fails.
	 */
	protected LinearLayout mLlContainer;
	protected View mStatusView;
	protected View mScrollView;
	private View mBtRetry;

	protected abstract void onReceiveData(int _requestcode, DatasetBasic _ds);

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		return _inflater.inflate(R.layout.resort_fragment, null);
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		mImageLoader = ImageLoader.getInstance(null);
	}

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		super.onActivityCreated(_savedInstanceState);

		// Marked alive before any load starts, so the listener accepts the first result.
		mIsAlive = true;
		View view = getView();
		mStatusView = view.findViewById(R.id.fragment_status);
		mScrollView = view.findViewById(R.id.fragment_sv);
		mLlContainer = (LinearLayout) view.findViewById(R.id.fragment_ll_container);
		mBtRetry = mStatusView.findViewById(R.id.fragment_status_bt);

		// A tap on this helper view requests fresh data; its tag carries the page position.
		View dummy = view.findViewById(R.id.fragment_dummy_helper);
		dummy.setTag(Integer.valueOf(mPos));
		dummy.setOnClickListener(mClickListener);

		mIsLandscapeMode = getActivity().getResources().getBoolean(R.bool.isLayoutLandscape);
		mInflater = getActivity().getLayoutInflater();
		// Runs after the view lookups because loadData and the result listener use those views.
		// Null arguments mean default flags: cache allowed, not an error reload.
		loadData(null);
	}

	@Override
	public void onDestroyView() {
		mIsAlive = false;
		super.onDestroyView();
	}

	/**
	 * Forces a fresh fetch that ignores the cache but is not flagged as an error reload. The
	 * spinner shows until the listener swaps the view.
	 */
	public void requestLatestData() {
		Bundle b = new Bundle();
		b.putBoolean("isErrorReload", false);
		b.putBoolean("ignoreCache", true);
		showLoadConstellation();
		loadData(b);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View _v) {
			switch (_v.getId()) {
				// Retry also ignores the cache, but flags the load as an error reload.
				case R.id.fragment_status_bt:
					Bundle b = new Bundle();
					b.putBoolean("isErrorReload", true);
					b.putBoolean("ignoreCache", true);
					showLoadConstellation();
					loadData(b);
					break;

				case R.id.fragment_dummy_helper:
					requestLatestData();
				default:
					break;
			}
		}
	};

	public boolean isOnline() {
		return NetworkUtils.isOnline(getActivity());
	}

	/**
	 * hides content of resortfragment and displays progress spinner with loading message
	 */
	private void showLoadConstellation() {
		mScrollView.setVisibility(View.GONE);
		mStatusView.setVisibility(View.VISIBLE);
		mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.VISIBLE);
		TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
		tv.setText(getString(R.string.status_loading));
		mBtRetry.setVisibility(View.GONE);
	}

	/**
	 * displays a dialog which holds information for the user depending on the current state
	 * of the downloaded dataset and the network capabilities
	 *
	 * @param _onlineMode selects the message of the dialog: invalid data when true,
	 *                    offline when false
	 */
	private void showFragmentDialog(boolean _onlineMode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(R.string.dialog_title_connection);
		if (_onlineMode) {
			builder.setMessage(R.string.error_status_no_valid_data);
		} else {
			builder.setMessage(R.string.error_status_offline);
		}

		builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reuses the retry path by passing the retry button, whose id selects the error
				// reload case.
				mClickListener.onClick(mBtRetry);
			}
		});
		builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Close brings back the existing rows in place of the status panel.
				mScrollView.setVisibility(View.VISIBLE);
				mStatusView.setVisibility(View.GONE);
			}
		});
		builder.create().show();
	}
}
