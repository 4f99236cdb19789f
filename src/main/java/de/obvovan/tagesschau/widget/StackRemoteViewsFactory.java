package de.obvovan.tagesschau.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetTs24;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.pageritems.Ts24PagerItem;
import de.obvovan.tagesschau.util.UrlFinder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Manages the views in the widget, only headline, link to image and video data
 *
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
	private Context mContext;
	private int mAppWidgetId;
	/**
	 * Per factory, so every widget keeps its own count. It starts at 1 so that a single
	 * placeholder item, showing the connection hint, renders before any data loads.
	 */
	private int mItemCount = 1;
	private ArrayList<Video> mWidgetItems = new ArrayList<Video>();

	public StackRemoteViewsFactory(Context _context, Intent _intent)
	{
		this.mContext = _context;
		this.mAppWidgetId = _intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate()
	{
		// nothing to set up here, the items are loaded in onDataSetChanged()
	}

	@Override
	public void onDestroy()
	{
		mWidgetItems.clear();               
		// Back to the single placeholder item.
		mItemCount = 1;
	}

	@Override
	public int getCount()
	{
		return mItemCount;
	}

	@Override
	public RemoteViews getViewAt(int _position)
	{
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
		// Positions beyond the loaded list, such as the placeholder, only show the connection
		// hint.
		if(_position < mWidgetItems.size())
		{
			// ok, there was an online update before, now we got items, so get the data from there
			final Video video = mWidgetItems.get(_position);
			rv.setTextViewText(R.id.widget_item_tv_headline, video.getHeadline());

			// try to get the 16x9 teaser image, medium size first, small size otherwise
			Image image = video.getFirstImageByKey("mittel16x9");
			if(image == null) image = video.getFirstImageByKey("klein16x9");  
			if(image != null)
			{
				String imageURL;
				// An image found under the small key may lack the medium variant, so the URL falls
				// back to the small one.
				if(image.getVariantContainsKey("mittel16x9")) imageURL = image.getVariantByKey("mittel16x9");
				else imageURL = image.getVariantByKey("klein16x9");

				try 
				{
					URL url = new URL(imageURL);
					// The network load runs synchronously; factory callbacks may do long-running
					// work.
					InputStream in = url.openConnection().getInputStream();
					try
					{
						Bitmap bmp = BitmapFactory.decodeStream(in);
						rv.setImageViewBitmap(R.id.widget_item_iv_teaser, bmp);
					}
					finally
					{
						in.close();
					}
				} 
				catch (MalformedURLException _e) 
				{
					_e.printStackTrace();
				} 
				catch (IOException e) 
				{
					// offline, show the connection hint instead of the headline
					rv.setTextViewText(R.id.widget_item_tv_headline, mContext.getString(R.string.dialog_title_connection));
				}
			}

			// set datas to play the video from the widget
			Bundle vItemExtrasBundle = new Bundle();
			if(video != null)
			{
                String date = video.getBroadcastDateStringRaw();
                // The broadcast date wins; the general date is used only when no broadcast date is
                // set.
                if (date == null) {
                    date = video.getDateStringRaw();
                }

				String videoUrl = UrlFinder.findVideoUrl(mContext, video);
                // These extras reach AppStackWidgetProvider.onReceive through the fill-in intent,
                // which wraps them under "bundle" for the player.
                vItemExtrasBundle.putString("url", videoUrl);
				vItemExtrasBundle.putString("title", video.getHeadline());
				vItemExtrasBundle.putString("related", video.getRelatedVideosURL());
				vItemExtrasBundle.putString("details", video.getDetailsURL());
				vItemExtrasBundle.putString("sophoraId", video.getSophoraId());
				vItemExtrasBundle.putString("bDate", date);
				vItemExtrasBundle.putLong("startMilli", video.getStartMilli());
				vItemExtrasBundle.putLong("endMilli", video.getEndMilli());
				vItemExtrasBundle.putLong("duration", video.getDurationInMilliseconds());
			}
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(vItemExtrasBundle);

			rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
		}
		else rv.setTextViewText(R.id.widget_item_tv_headline, mContext.getString(R.string.dialog_title_connection));
		return rv;
	}

	@Override
	public RemoteViews getLoadingView()
	{
		return new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public long getItemId(int _position)
	{
		return _position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public void onDataSetChanged()
	{
		ConnectionHandler vConHandler = ConnectionHandler.getInstance(mContext);
		// Blocking fetch. If it returns null or has no video list, the previous items and count
		// stay.
		DatasetTs24 ds = vConHandler.getVideoTs24(Ts24PagerItem.getTs24URL(), true);
		if(ds != null)
		{
			ArrayList<Video> videos = ds.getVideos();
			if (videos != null)
			{
				mWidgetItems = videos;
				if (ds.getTsIn100SecInVideoList())
				{
					for (int i = 0; i < videos.size(); i++)
					{
						Video video = videos.get(i);
						// Removes only the first matching entry. Breaking right after the removal
						// keeps the index loop valid.
						if (video.getHeadline().contains("100 Sekunden"))
						{
							videos.remove(i);
							break;
						}
					}
				}
				// Set after the removal, so the count matches the list size.
				mItemCount = videos.size();
			}
		}
	}
}
