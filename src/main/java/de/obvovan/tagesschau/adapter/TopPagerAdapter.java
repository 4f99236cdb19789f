/*
 * Pages a strip of video teasers, each page inflated from one layout whose direct children are
 * teaser slots. Page 0 shows fixed teasers filled from the dataset: the livestream, a ts24 image,
 * a hundred-second video and the first weather video. Later pages show the dataset's top
 * broadcasts, stored after as many null placeholders as a page has slots, so page p reads list
 * indices slotsPerPage*p up to slotsPerPage*p + slotsPerPage - 1. The page count is the list size
 * divided by the slot count, rounded up.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;
import de.obvovan.tagesschau.handler.ImageHandlerView;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.LoaderThreadImage;

import java.util.ArrayList;
import java.util.List;

public class TopPagerAdapter extends PagerAdapter {

	private View.OnClickListener 	mVideoTeaserClickListener;
	private View.OnClickListener 	mClickListener;
	private LayoutInflater 			mInflater;
	private ImageLoader 			mImageLoader;
	private DatasetIndex			mDs;
	private List<Broadcast>			mItems;
	/**
	 * Computed once in the constructor; later changes to the dataset do not change the page count.
	 */
	private int						mPages;
	
	public TopPagerAdapter(
			Context _context, 
			DatasetIndex _ds,
			View.OnClickListener _vClickListener, 
			View.OnClickListener _mClickListener,
			ImageLoader _imgLoader) {
		mItems 						= new ArrayList<Broadcast>();
		mInflater 					= LayoutInflater.from(_context);
		
		// Inflating the layout once, only to count its direct children, gives the number of slots
		// per page.
		int items_per_page 			= ((LinearLayout) mInflater.inflate(R.layout.resort_video_teasers, null)).getChildCount();
		
		for (int i=0;i<items_per_page; i++) {
			mItems.add(null);
		}
		
		mItems.addAll(_ds.getShowOnTopBroadcasts());
		
		mDs 						= _ds;
		
		mVideoTeaserClickListener 	= _vClickListener;
		mClickListener 				= _mClickListener;
		mImageLoader 				= _imgLoader;
		// Example: with 4 slots and 6 top broadcasts the list holds 10 entries, so mPages =
		// ceil(10/4) = 3; page 1 shows broadcasts 0 to 3, and page 2 shows broadcasts 4 and 5 and
		// blanks its last two slots.
		mPages 						= (int) Math.ceil((double)mItems.size()/(double)items_per_page);
	}
	
	@Override
	public Object instantiateItem(ViewGroup _container, int _position) {
		View v = mInflater.inflate(R.layout.resort_video_teasers, _container, false);
		// A view for a position at or beyond the list size is returned invisible and is never
		// added to the container.
		if (_position >= mItems.size()) {
			v.setVisibility(View.INVISIBLE);
		} else {
			v.setVisibility(View.VISIBLE);
			if (_position == 0) {
				initiateStandardItem(v);
			} else {
				// Takes the slot count from the freshly inflated page, which matches the
				// constructor's count because both come from the same layout.
				initiateBroadcastItem(v,_position, ((LinearLayout)v).getChildCount());
			}
			_container.addView(v);
		}
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup _container, int _position, Object _object) {
		_container.removeView((View) _object);
	}
	
	@Override
	public int getCount() {
		return mPages;
	}
	
	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		return _view == _object;
	}

	private void initiateBroadcastItem(View _view, int _position, int _viewItemsPerPage) {
		View viewItem = null;
		for (int i=0; i<_viewItemsPerPage; i++) {
			// Slots follow these four ids in order, and the list index for slot i on page p is
			// slotsPerPage*p + i.
			switch (i) {
			case 0:  viewItem = _view.findViewById(R.id.resort_video_teasers_livestream); break;
			case 1:  viewItem = _view.findViewById(R.id.resort_video_teasers_ts24); break;
			case 2:  viewItem = _view.findViewById(R.id.resort_video_teasers_ts100); break;
			case 3:  viewItem = _view.findViewById(R.id.resort_video_teasers_weather); break;
			}
			if (viewItem != null) {
				TextView tv = (TextView) viewItem.findViewById(R.id.resort_video_teaser_tv);
				ImageView iv = (ImageView) viewItem.findViewById(R.id.resort_video_teaser_iv);
				Image image = null;
				// An index past the list end blanks the slot by clearing its tag, click listener,
				// text, text background and image, so it shows nothing and cannot be clicked.
				if ((_viewItemsPerPage*_position + i) < mItems.size()) {
					tv.setText(mItems.get(_viewItemsPerPage*_position + i).getHeadline());
					// The placeholder stays until the loader thread delivers the broadcast image.
					iv.setImageResource(R.drawable.platzhalter);
					image = mItems.get(_viewItemsPerPage*_position + i).getFirstImageByKey("klein16x9");
					viewItem.setTag(mItems.get(_viewItemsPerPage*_position + i));
					viewItem.setOnClickListener(mVideoTeaserClickListener);
				} else {
					viewItem.setTag(null);
					viewItem.setOnClickListener(null);
					tv.setText("");
					tv.setBackgroundResource(0);
					iv.setImageResource(0);
				}
				// Broadcast images are fetched on a new LoaderThreadImage per slot rather than
				// through mImageLoader.
				if (image != null) {
					Context context = viewItem.getContext();
					LoaderThreadImage imageThread = new LoaderThreadImage(
							context, image.getVariantByKey("klein16x9"), 
							new ImageHandlerView(context, iv, false));
					imageThread.start();
				}
			}
		}
	}

	private void initiateStandardItem(View _view) {

		View item = _view.findViewById(R.id.resort_video_teasers_livestream);
		if (item != null) {
			TextView tv = (TextView) item.findViewById(R.id.resort_video_teaser_tv);
			tv.setText("Livestream");
			
			ArrayList<VideoLivestream> streams = mDs.getLivestreams();
			// With a null or empty list the livestream slot keeps its label but gets no tag, click
			// listener or image.
			if (streams != null) {
				for (int i=0;i<streams.size(); i++) {
					VideoLivestream stream = streams.get(i);
					// Takes the first live stream, with the last stream as a fallback.
					if (stream.getIsLive() || i==streams.size()-1) {
						item.setTag(stream);
						item.setOnClickListener(mVideoTeaserClickListener);
						ImageView iv = (ImageView) item.findViewById(R.id.resort_video_teaser_iv);
						Image image = stream.getFirstImageByKey("mittel16x9");
						if (image != null) {
							mImageLoader.download(image.getVariantByKey("mittel16x9"), iv, true);
						}
						break;
					}
				}
			}
		}
		
		item = _view.findViewById(R.id.resort_video_teasers_ts24);
		if (item != null) {
			// The ts24 slot uses mClickListener and carries no tag, unlike the other slots, which
			// pass their content as the tag to mVideoTeaserClickListener.
			item.setOnClickListener(mClickListener);
			TextView tv = (TextView) item.findViewById(R.id.resort_video_teaser_tv);
			tv.setText(R.string.resort_ts24);
			ImageView iv = (ImageView) item.findViewById(R.id.resort_video_teaser_iv);
			Image image = mDs.getTs24Image();
			if (image != null) {
				// The image is downloaded only when it has a mittel16x9 variant; otherwise the
				// slot keeps the image from its layout.
				if (image.getVariantContainsKey("mittel16x9")) {
					mImageLoader.download(image.getVariantByKey("mittel16x9"), iv);
				}
			}
		}
		
		item = _view.findViewById(R.id.resort_video_teasers_ts100);
		if (item != null) {
			TextView tv = (TextView) item.findViewById(R.id.resort_video_teaser_tv);
			tv.setText("");
			ImageView iv = (ImageView) item.findViewById(R.id.resort_video_teaser_iv);
			Video video = mDs.getTsHundredSecVideo();
			if (video != null) {
				item.setTag(video);
				item.setOnClickListener(mVideoTeaserClickListener);
				tv.setText(video.getHeadline());
				Image image = video.getFirstImageByKey("mittel16x9");
				// Falls back to a gross16x9 image when no mittel16x9 image exists; the variant
				// downloaded then depends on which keys that image contains.
				if (image == null) {
					image = video.getFirstImageByKey("gross16x9");
				}
				if (image != null) {
					if (image.getVariantContainsKey("mittel16x9")) {
						mImageLoader.download(image.getVariantByKey("mittel16x9"), iv, true);
					} else {
						mImageLoader.download(image.getVariantByKey("gross16x9"), iv, true);
					}
				}
			}
		}

		item = _view.findViewById(R.id.resort_video_teasers_weather);
		if (item != null) {
			TextView tv = (TextView) item.findViewById(R.id.resort_video_teaser_tv);
			tv.setText("Wetter");
			ImageView iv = (ImageView) item.findViewById(R.id.resort_video_teaser_iv);
			Video video = null;
			ArrayList<Content> weather = mDs.getWeatherContent();
			if (weather != null && weather.size()>0) {
				// The cast requires the first weather entry to be a Video; any other Content type
				// throws ClassCastException.
				video = (Video)weather.get(0);
			}
			if (video != null) {
				item.setTag(video);
				item.setOnClickListener(mVideoTeaserClickListener);
				Image image = video.getFirstImageByKey("klein16x9");
				if (image != null) {
					if ( image.getVariantContainsKey("klein16x9") ) {
						mImageLoader.download(image.getVariantByKey("klein16x9"), iv, true);
					}
				}
			}
		}
		
	}
	
}
