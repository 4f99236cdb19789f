/*
 * Shows a single audio item found by search as a pager page. loadData starts a LoaderThreadGeneric
 * for the detail URL. The ThreadResultListener built in the constructor receives the result,
 * stores it in mAudio and calls buildView, which fills the inherited container with a head area
 * and one teaser. Tracking can be asked for before or after the data arrives: shouldTrack either
 * tracks at once or sets mShouldTrack, and the listener clears that flag after building the view.
 * loadData and the listener share mLoadInProgress, so only one load runs at a time.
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
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Correspondent;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.VideoTeaserClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;

public class SearchAudioPagerItem extends BasicCategoryPagerItem
{
	public static final byte FONT_SIZE_SMALL = -1;
	public static final byte FONT_SIZE_NORMAL = 0;
	public static final byte FONT_SIZE_BIG = 1;
	public static final byte FONT_SIZE_BIGGEST = 2;

	private TrackerLocator mTracker;
	private ThreadResultListener mThreadResultListener;
	/**
	 * Detail URL handed to the loader on every loadData call; it is set once, in the constructor.
	 */
	private String mDetailURL;
	private Context mContext;

	/**
	 * Request code given to the loader; the listener matches the result type against it to know
	 * the object is an Audio.
	 */
	private final byte LOAD_COMPLETE_DATA = 1;

	private VideoTeaserClickListener mVideoTeaserClickListener;

	private Audio mAudio;
	/**
	 * Set when tracking is requested before mAudio is loaded; the listener clears it and tracks
	 * once the view is built.
	 */
	private boolean mShouldTrack;

	private SearchAudioPagerItem(Activity _act, int _pos, String _detailsURL)
	{
		super(_act, _pos);
		// mLoadInProgress is cleared first on every result, so a later loadData can start again
		// even after a failure. A result type of -10 and a null object both end in
		// checkConnectivity and leave the current view untouched.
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
						Audio audio = (Audio) result.getObject();
						if(audio != null)
						{
							mAudio = audio;
							buildView(audio);
							if(mShouldTrack)
							{
								mShouldTrack = false;
								trackArticle();
							}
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
		// The loader thread is given the application context, not the Activity.
		this.mContext = _act.getApplicationContext();
		this.mVideoTeaserClickListener = new VideoTeaserClickListener(_act);
	}

	/**
	 * Items are built only through here, so the page date handler is set right after the private
	 * constructor and before the item is returned.
	 */
	public static SearchAudioPagerItem newInstance(Activity _act, int _pos, String _detailsURL, IPagerItemDateHandler _dateHandler)
	{
		SearchAudioPagerItem item = new SearchAudioPagerItem(_act, _pos, _detailsURL);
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
		// The flag is true whenever any bundle is supplied, whatever it holds; onSaveState here
		// returns null.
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
		// Calls made while a load is pending are dropped, not queued. Missing keys, or a null
		// _args, leave both options false: a bundle holding only ignoreCache=true gives
		// isErrorReload=false and ignoreCache=true.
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
			new LoaderThreadGeneric(this.mContext, LoaderThreadGeneric.CALL_SINGLE_AUDIO, this.mThreadResultListener, LOAD_COMPLETE_DATA, this.mDetailURL, isErrorReload,
					ignoreCache).execute();
		}
	}

	private void buildView(Audio _audio)
	{
		// Old content is removed first, so a reload replaces the page instead of adding a second
		// copy.
		this.mLlContainer.removeAllViews();

		LinearLayout container = (LinearLayout) this.mInflater.inflate(R.layout.article_container, null);

		View head = this.mInflater.inflate(R.layout.article_head_area, null);
		TextView tvDate = (TextView) head.findViewById(R.id.article_head_tv_date);
		TextView tvHeadline = (TextView) head.findViewById(R.id.article_head_tv_headline);
		// Pipes in the date text become dashes. A result of length 0 or 1 counts as no usable
		// date, and the fixed fallback text is shown.
		String date = _audio.getDateString().replace('|', '-');
		if(date.length() > 1)
		{
			tvDate.setText("Stand: " + date + " Uhr");
		}
		else
		{
			tvDate.setText("Stand: undefinierter Zeitpunkt");
		}
		tvHeadline.setText(_audio.getHeadline());
		container.addView(head);

		addParagraphMultimediaToView(container, _audio);

		this.mLlContainer.addView(container);

		// changeFontSize runs only when the stored "font_new" preference differs from
		// FONT_SIZE_NORMAL.
		if(this.mPreferences.getInt("font_new", FONT_SIZE_NORMAL) != FONT_SIZE_NORMAL)
		{
			changeFontSize(FONT_SIZE_NORMAL);
		}

		// The status view is hidden and the scroll view shown only after the content is in place.
		this.mStatusView.setVisibility(View.GONE);
		this.mScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one clickable teaser and adds it to _container, storing the content as the view's tag
	 * for the click listener. A null container or null content adds nothing. Date and headline are
	 * filled for any content, but image and click handling happen only when the class is exactly
	 * Audio or Video, so subclasses get neither.
	 */
	private void addParagraphMultimediaToView(LinearLayout _container, Content _content)
	{
		if(_container != null)
		{
			if(_content != null)
			{
				String url = null;
				Image image;
				View view = this.mInflater.inflate(R.layout.article_paragraph_teaser, null);
				view.setTag(_content);
				view.findViewById(R.id.article_paragraph_teaser_ll_overlay).setVisibility(View.VISIBLE);
				if(_content.getClass() == Audio.class)
				{
					Audio audio = (Audio) _content;
					boolean imageHandled = false;
					view.setOnClickListener(this.mAudioTeaserClickListener);
					ImageView iv = (ImageView) view.findViewById(R.id.article_paragraph_teaser_iv);
					iv.setImageResource(R.drawable.audio_overlay_big);
					// The image is taken from the first key found among gross16x9, mittel16x9 and
					// gross4x3, using the variant with the same key. If an image is found but its
					// variant is null, url stays null and the correspondent logo is tried next.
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
							imageHandled = true;
						}
					}
					// fall back to the correspondent's logo
					if(imageHandled == false)
					{
						Correspondent correspondent = audio.getCorrespondent();
						if(correspondent != null)
						{
							// Logo lookup prefers logo362x200 over logo150x85. url is still null
							// here, because this block is reached only when no media image was
							// downloaded.
							Image logoImage = correspondent.getFirstLogoByKey("logo362x200");
							if(logoImage != null)
							{
								url = logoImage.getVariantByKey("logo362x200");
							}
							else
							{
								image = correspondent.getFirstLogoByKey("logo150x85");
								if(image != null)
								{
									url = image.getVariantByKey("logo150x85");
								}
							}
							if(url != null)
							{
								this.mImageLoader.download(url, iv, true);
								imageHandled = true;
							}
						}
					}
					// When neither a media image nor a logo URL was found, the empty-logo drawable
					// is set as background behind the overlay drawable.
					if(imageHandled == false)
					{
						iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
					}
				}
				else if(_content.getClass() == Video.class)
				{
					view.setOnClickListener(this.mVideoTeaserClickListener);
					ImageView iv = (ImageView) view.findViewById(R.id.article_paragraph_teaser_iv);
					view.findViewById(R.id.article_paragraph_teaser_iv_meta).setVisibility(View.VISIBLE);
					// Video has no logo fallback. If media is present but no variant URL is found,
					// the image view gets neither a download nor a background.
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
				TextView tvDate = (TextView) view.findViewById(R.id.article_paragraph_teaser_tv_date);
				tvDate.setText(_content.getDateString());
				TextView tvHeadline = (TextView) view.findViewById(R.id.article_paragraph_teaser_tv_headline);
				tvHeadline.setText(_content.getHeadline());
				_container.addView(view);
			}
		}
	}

	/**
	 * An audio that is already loaded is tracked now; otherwise tracking waits for the listener,
	 * so one call leads to one track in either order.
	 */
	public void shouldTrack()
	{
		if(this.mAudio != null)
		{
			trackArticle();
		}
		else
		{
			this.mShouldTrack = true;
		}
	}

	/**
	 * Passes the loaded audio to the base class; mAudio is null until loading finishes.
	 */
	@Override
	public void trackArticle()
	{
		super.trackArticle(this.mAudio);
	}
}
