/*
 * Shows a single broadcast found by search as a pager page. loadData asks LoaderThreadGeneric for
 * the broadcast at the detail URL. The listener made in the constructor stores it in mBroadcast
 * and calls buildView, which wraps one large video teaser in a search container. shouldTrack only
 * sets mShouldTrack, and the flag is consumed at the end of addParagraphMultimediaToView, so
 * tracking happens on the next view build after the request. mLoadInProgress keeps a second load
 * from starting while one is pending.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.VideoTeaserClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;

public class SearchBroadcastPagerItem extends BasicCategoryPagerItem
{
	public static final byte FONT_SIZE_SMALL = -1;
	public static final byte FONT_SIZE_NORMAL = 0;
	public static final byte FONT_SIZE_BIG = 1;
	public static final byte FONT_SIZE_BIGGEST = 2;

	private TrackerLocator mTracker;
	private ThreadResultListener mThreadResultListener;
	private String mDetailURL;
	private Context mContext;

	/**
	 * Request code that comes back as the result type when the loaded object is a Broadcast.
	 */
	private final byte LOAD_COMPLETE_DATA = 1;

	private VideoTeaserClickListener mVideoTeaserClickListener;

	private Broadcast mBroadcast;
	private boolean mShouldTrack;

	private SearchBroadcastPagerItem(Activity _act, int _pos, String _detailsURL)
	{
		super(_act, _pos);
		// mLoadInProgress is reset before anything else, so a failed load can be retried. Type -10
		// and a null broadcast both go to checkConnectivity and leave the existing view in place.
		this.mThreadResultListener = new ThreadResultListener()
		{
			@Override
			public void onResult(ThreadResult result)
			{
				mLoadInProgress = false;
				switch(result.getType())
				{
					case -10:
						checkConnectivity();
						break;
					case LOAD_COMPLETE_DATA:
						Broadcast broadcast = (Broadcast) result.getObject();
						if(broadcast != null)
						{
							mBroadcast = broadcast;
							buildView(broadcast);
						}
						else
						{
							checkConnectivity();
						}
						break;
				}
			}
		};
		this.mDetailURL = _detailsURL;
		this.mContext = _act.getApplicationContext();
		this.mVideoTeaserClickListener = new VideoTeaserClickListener(_act);
	}

	public static SearchBroadcastPagerItem newInstance(Activity _act, int _pos, String _detailsURL, IPagerItemDateHandler _dateHandler)
	{
		SearchBroadcastPagerItem item = new SearchBroadcastPagerItem(_act, _pos, _detailsURL);
		item.setPageDateHandler(_dateHandler);
		return item;
	}

	@Override
	public Bundle onSaveState()
	{
		return null;
	}

	@Override
	public void onRestoreState(Bundle _savedState)
	{
		// True for any non-null bundle; onSaveState returns null here.
		if(_savedState != null)
		{
			this.mRebuildDueToOrientationChange = true;
		}
		else
		{
			this.mRebuildDueToOrientationChange = false;
		}
	}

	@Override
	public void loadData(Bundle _args)
	{
		// Calls that overlap a running load are ignored. Absent keys default to false, and the
		// loader gets the CALL_BROADCASTS call type.
		if(!mLoadInProgress)
		{
			mLoadInProgress = true;
			boolean isErrorReload = false;
			boolean ignoreCache = false;
			if(_args != null)
			{
				if(_args.containsKey("isErrorReload"))
				{
					isErrorReload = _args.getBoolean("isErrorReload");
				}
				if(_args.containsKey("ignoreCache"))
				{
					ignoreCache = _args.getBoolean("ignoreCache");
				}
			}
			new LoaderThreadGeneric(this.mContext, LoaderThreadGeneric.CALL_BROADCASTS, this.mThreadResultListener, LOAD_COMPLETE_DATA, this.mDetailURL, isErrorReload,
					ignoreCache).execute();
		}
	}

	private void buildView(Broadcast _broadcast)
	{
		// Clearing first means each load result replaces the previous teaser instead of stacking
		// under it.
		this.mLlContainer.removeAllViews();

		addParagraphMultimediaToView(this.mLlContainer, _broadcast);

		// changeFontSize is reached only when the "font_new" preference is not FONT_SIZE_NORMAL.
		if(this.mPreferences.getInt("font_new", FONT_SIZE_NORMAL) != FONT_SIZE_NORMAL)
		{
			changeFontSize(FONT_SIZE_NORMAL);
		}

		this.mStatusView.setVisibility(View.GONE);
		this.mScrollView.setVisibility(View.VISIBLE);

	}

	/**
	 * The click listener and image are set up only when the content's class is exactly Broadcast;
	 * date and headline are set for any content.
	 */
	private void addParagraphMultimediaToView(LinearLayout _container, Content _content)
	{
		if(_container != null)
		{
			if(_content != null)
			{
				String url = null;
				Image image;
				LinearLayout container = (LinearLayout) this.mInflater.inflate(R.layout.search_container_broadcast, null);
				// The teaser is inflated with the container as parent but attachToRoot false. It
				// takes its layout params from the container without being attached, and is added
				// later to the inner content layout.
				View view = this.mInflater.inflate(R.layout.resort_video_teaser_big, container, false);
				view.setTag(_content);
				if(_content.getClass() == Broadcast.class)
				{
					view.setOnClickListener(this.mVideoTeaserClickListener);
					ImageView iv = (ImageView) view.findViewById(R.id.resort_teaser_iv_teaser);
					// The image URL comes from the first of gross16x9, mittel16x9 and gross4x3
					// that exists. If none gives a URL the view stays empty, while content without
					// media gets the empty-logo background.
					if(_content.getImagesContainsMedia())
					{
						image = _content.getFirstImageByKey("gross16x9");
						if(image == null)
						{
							image = _content.getFirstImageByKey("mittel16x9");
							if(image != null)
							{
								url = image.getVariantByKey("mittel16x9");
							}
							else
							{
								image = _content.getFirstImageByKey("gross4x3");
								if(image != null)
								{
									url = image.getVariantByKey("gross4x3");
								}
							}
						}
						else
						{
							url = image.getVariantByKey("gross16x9");
						}
						if(url != null)
						{
							this.mImageLoader.download(url, iv, true);
						}
					}
					else
					{
						iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
					}
				}
				TextView tvDate = (TextView) view.findViewById(R.id.resort_teaser_tv_date);
				tvDate.setText(_content.getDateString());
				TextView tvHeadline = (TextView) view.findViewById(R.id.resort_teaser_tv_headline);
				tvHeadline.setText(_content.getHeadline());
				((LinearLayout) container.findViewById(R.id.search_container_broadcast_ll_content)).addView(view);
				_container.addView(container);
			}
		}
		// This runs even when _container or _content is null, so any call consumes a pending track
		// request. It tracks mBroadcast, which the listener sets before calling buildView.
		if(this.mShouldTrack)
		{
			this.mShouldTrack = false;
			trackArticle();
		}
	}

	/**
	 * Only records the request; nothing is tracked until the view is next built.
	 */
	public void shouldTrack()
	{
		this.mShouldTrack = true;
	}

	@Override
	public void trackArticle()
	{
		super.trackArticle(this.mBroadcast);
	}
}
