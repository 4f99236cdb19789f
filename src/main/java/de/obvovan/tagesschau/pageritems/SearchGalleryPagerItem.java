/*
 * Shows one image gallery found by search as a pager page. loadData requests the gallery for the
 * detail URL. The constructor's listener stores it in mImageGallery and calls buildView, which
 * adds a head area, a horizontal Gallery backed by ArticleGalleryAdapter, and a spacer.
 * shouldTrack keeps its request in mShouldTrack, and buildView carries it out at its end.
 * mLoadInProgress, shared with the listener, allows one load at a time.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.adapter.ArticleGalleryAdapter;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.ImageClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;

public class SearchGalleryPagerItem extends BasicCategoryPagerItem
{
	public static final byte FONT_SIZE_SMALL = -1;
	public static final byte FONT_SIZE_NORMAL = 0;
	public static final byte FONT_SIZE_BIG = 1;
	public static final byte FONT_SIZE_BIGGEST = 2;

	private TrackerLocator mTracker;
	private ThreadResultListener mThreadResultListener;
	private String mDetailURL;
	private Context mContext;

	private final byte LOAD_COMPLETE_DATA = 1;

	/**
	 * Receives taps on gallery items, with the tapped position, through the item click listener
	 * set in buildView.
	 */
	private ImageClickListener mImageClickListener;

	private ImageGallery mImageGallery;
	private boolean mShouldTrack;

	private SearchGalleryPagerItem(Activity _act, int _pos, String _detailsURL)
	{
		super(_act, _pos);
		// Same result handling as the other search pages: the in-progress flag is cleared first,
		// and type -10 or a null gallery leads to checkConnectivity.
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
						ImageGallery gallery = (ImageGallery) result.getObject();
						if(gallery != null)
						{
							mImageGallery = gallery;
							buildView(gallery);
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
		this.mImageClickListener = new ImageClickListener(_act);
	}

	public static SearchGalleryPagerItem newInstance(Activity _act, int _pos, String _detailsURL, IPagerItemDateHandler _dateHandler)
	{
		SearchGalleryPagerItem item = new SearchGalleryPagerItem(_act, _pos, _detailsURL);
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
		// Extra calls during a pending load are dropped; options missing from _args stay false.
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
			new LoaderThreadGeneric(this.mContext, LoaderThreadGeneric.CALL_IMAGE_GALLERY, this.mThreadResultListener, LOAD_COMPLETE_DATA, this.mDetailURL, isErrorReload,
					ignoreCache).execute();
		}
	}

	private void buildView(ImageGallery _gallery)
	{
		this.mLlContainer.removeAllViews();

		LinearLayout container = (LinearLayout) this.mInflater.inflate(R.layout.article_container, null);

		View head = this.mInflater.inflate(R.layout.article_head_area, null);
		TextView tvDate = (TextView) head.findViewById(R.id.article_head_tv_date);
		TextView tvHeadline = (TextView) head.findViewById(R.id.article_head_tv_headline);
		// Pipes become dashes; an empty or single-character date falls back to the undefined-time
		// text.
		String date = _gallery.getDateString().replace('|', '-');
		if(date.length() > 1)
		{
			tvDate.setText("Stand: " + date + " Uhr");
		}
		else
		{
			tvDate.setText("Stand: undefinierter Zeitpunkt");
		}
		tvHeadline.setText(_gallery.getHeadline());
		container.addView(head);

		View view = this.mInflater.inflate(R.layout.article_paragraph_gallery, null);
		TextView tvGalleryHeadline = (TextView) view.findViewById(R.id.article_paragraph_gallery_tv_headline);
		// The gallery block repeats the gallery's own headline, already shown in the head area.
		tvGalleryHeadline.setText(_gallery.getHeadline());

		Gallery galleryView = (Gallery) view.findViewById(R.id.article_paragraph_gallery_gv);
		galleryView.setAdapter(new ArticleGalleryAdapter(mContext, _gallery.getImages(), _gallery.getDetailsURL()));
		// With more than one image the gallery opens on index 1, so three images start on the
		// second one; with a single image it stays at index 0. getImages() is dereferenced here,
		// so it must not be null.
		if(_gallery.getImages().size() > 1)
		{
			galleryView.setSelection(1);
		}
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> _gallery, View _view, int _pos, long _position)
			{
				mImageClickListener.onClick(_view, _pos);
			}
		});
		container.addView(view);

		// Passing container as root attaches the spacer directly below the gallery.
		this.mInflater.inflate(R.layout.home_list_spacer, container);

		this.mLlContainer.addView(container);

		if(this.mPreferences.getInt("font_new", FONT_SIZE_NORMAL) != FONT_SIZE_NORMAL)
		{
			changeFontSize(FONT_SIZE_NORMAL);
		}
		this.mStatusView.setVisibility(View.GONE);
		this.mScrollView.setVisibility(View.VISIBLE);
		// The flag is checked only after the view is visible, so each request leads to one track,
		// and only after a successful build.
		if(this.mShouldTrack)
		{
			this.mShouldTrack = false;
			trackArticle();
		}
	}

	/**
	 * Only records the request; if the gallery is already shown, tracking waits for the next
	 * buildView.
	 */
	public void shouldTrack()
	{
		this.mShouldTrack = true;
	}

	@Override
	public void trackArticle()
	{
		super.trackArticle(this.mImageGallery);
	}
}
