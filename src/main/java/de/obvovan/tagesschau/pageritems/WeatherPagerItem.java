/*
 * Builds a weather page inside a pager. It starts a background load of one weather dataset; when a
 * DatasetWeather arrives, it inflates a two-pane layout with three tabs on the left and gallery
 * teasers on the right. buildView sizes the teasers and fills the right pane once.
 * onNewTabSelected then clears the left pane below its first child and runs the builder for the
 * current tab index, which tab clicks change. That index is the state shared by the click
 * listener, the builders, tracking and save/restore, while clicks on galleries and right-pane
 * teasers pass a byte type code to ImageClickListener.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.adapter.WeatherScreenAdapter;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetWeather;
import de.obvovan.tagesschau.dataset.items.City;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.Region;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.WeatherSubTopic;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.interfaces.ITrackable;
import de.obvovan.tagesschau.listener.GalleryFlingChangeIndicatorListener;
import de.obvovan.tagesschau.listener.ImageClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.util.CustomGalleryBig;
import de.obvovan.tagesschau.util.OnGalleryFlingListener;
import de.obvovan.tagesschau.widget.FontTextView;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles item clicks and the fling callbacks for its own galleries; the fling and scroll
 * callbacks that take no gallery argument do nothing.
 */
public class WeatherPagerItem extends DefaultPagerItem implements AdapterView.OnItemClickListener, OnGalleryFlingListener
{
  // weather special menu
  public static String sWeatherDetailsURL = "http://api.example/api/v1/wetter-rubrik.json";
  //

  private LinearLayout mLlPaneRight, mLlPaneLeft;
  /**
   * Holds only the adapter of the weather-trend gallery built in buildGermany; trackArticle walks
   * its images, and it stays null until that gallery is built.
   */
  private WeatherScreenAdapter mWeatherScreenAdapter;
  /**
   * Set in buildView before any tab is built; the width is the space left for a teaser and the
   * height is that width at a 16:9 ratio.
   */
  private int mAvailableTeaserWidth, mCalculatedTeaserHeight;
  private boolean mShouldTrack;

  private final byte LOAD_COMPLETE_WEATHER            = 1;

  private View.OnClickListener mClickListener;
  private ImageClickListener mImageClickListener;
  private TrackerLocator mTracker;
  
  /**
   * Index i of this array is the view id of the tab whose index constant equals i, so
   * mCurrentTabIndex can be compared directly with the loop counter in onNewTabSelected.
   */
  private int [] mTabIds;
  /**
   * Starts at 0, so a fresh page shows the Germany tab; onRestoreState can replace it before the
   * view is built.
   */
  private byte mCurrentTabIndex;
  private final byte TAB_GERMANY      = 0;
  private final byte TAB_EUROPE       = 1;
  private final byte TAB_TRAVEL       = 2;

  /**
   * Creates the shared click listener and helpers only; no views exist yet, as they are built once
   * data arrives.
   */
  private WeatherPagerItem(Activity _act, int _pos)
  {
    super(_act, _pos);
    
    mClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View _v)
      {
        // Each tab case rebuilds and tracks only when the tab actually changes, so tapping the
        // already selected tab does nothing.
        switch (_v.getId())
        {
          case R.id.double_pane_tabs_tab_tv_one :
            if (mCurrentTabIndex != TAB_GERMANY)
            {
              mCurrentTabIndex = TAB_GERMANY;
            
              onNewTabSelected();
              trackTab();
            }
            break;
          case R.id.double_pane_tabs_tab_tv_two :
            if (mCurrentTabIndex != TAB_EUROPE)
            {
              mCurrentTabIndex = TAB_EUROPE;
            
              onNewTabSelected();
              trackTab();
            }
            break;
          case R.id.double_pane_tabs_tab_tv_three :
            if (mCurrentTabIndex != TAB_TRAVEL)
            {
              mCurrentTabIndex = TAB_TRAVEL;
            
              onNewTabSelected();
              trackTab();
            }
            break;
          // Right-pane teasers carry their byte type as tag, so a fresh view tagged with the
          // details URL is passed along with that type instead of the teaser view itself.
          case R.id.weather_teaser_rightpane_ll_main :
          {
            byte type = (Byte)_v.getTag();

            View dummy = new View(mContext);
            dummy.setTag(WeatherPagerItem.sWeatherDetailsURL);
            mImageClickListener.onClick(dummy, type);
            break;
          }
        }
      }
    };
    
    // Order must follow the tab constants: position 0 is Germany, 1 Europe, 2 Travel.
    mTabIds = new int[] {R.id.double_pane_tabs_tab_tv_one, R.id.double_pane_tabs_tab_tv_two, R.id.double_pane_tabs_tab_tv_three};
    // This loader, tinted with a semi-transparent colour, serves the right-pane teasers and the
    // Europe teaser image.
    mImageLoader = new ImageLoader(_act.getResources().getColor(R.color.deep_blue_with_transparency));
    mImageClickListener = new ImageClickListener(_act);
    mTracker = new TrackerLocator(_act);
  }

  /**
   * Use this to create a new WeatherPagerItem for a weather special menu-item.
   *
   * @return WeatherPagerItem instance
   */
  public static WeatherPagerItem newInstance(Activity _act, int _pos, IPagerItemDateHandler _dateHandler)
  {
    // The constructor is private, so this is the way to obtain an item, and the date handler is
    // attached before it is returned.
    WeatherPagerItem item = new WeatherPagerItem(_act, _pos);
    item.setPageDateHandler(_dateHandler);
    
    return item;
  }

  @Override public Bundle onSaveState()
  {
    Bundle outState = new Bundle();
    // Only the tab index goes into the bundle; the dataset is not stored.
    outState.putByte("tab", mCurrentTabIndex);
    
    return outState;
  }
  
  @Override public void onRestoreState(Bundle _savedState)
  {
    if (_savedState != null)
    {
      // A non-null bundle is taken as a rebuild after an orientation change; the restored index
      // then picks the tab that onNewTabSelected builds in the next buildView.
      mRebuildDueToOrientationChange = true;

      mCurrentTabIndex = _savedState.getByte("tab");
    }
    else
    {
      mRebuildDueToOrientationChange = false;
    }
  }
  
  @Override public void loadData(Bundle _args)
  {
    // Both flags default to false and are overridden only by keys present in the arguments; a null
    // bundle gives a load with neither flag set.
    boolean isErrorReload = false;
    boolean ignoreCache = false;

    if (_args != null)
    {
      if (_args.containsKey("isErrorReload")) isErrorReload = _args.getBoolean("isErrorReload");
      if (_args.containsKey("ignoreCache")) ignoreCache = _args.getBoolean("ignoreCache");
    }

    // The byte 1 is the request code handed to the loader together with the weather call type and
    // the inherited result listener.
    new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_WEATHER, mBaseThreadResultListener, (byte) 1, sWeatherDetailsURL, isErrorReload, ignoreCache).execute(); 
  }

  @Override public void changeFontSize() {}

  @Override protected void onReceiveData(int _requestCode, DatasetBasic _ds)
  {
    super.onReceiveData(_requestCode, _ds);

    // Any other dataset type leaves the view untouched; the tab builders cast mDataset to
    // DatasetWeather and so rely on it holding weather data.
    if (_ds instanceof DatasetWeather) buildView((DatasetWeather)_ds);
  }

  @Override public void onItemClick(AdapterView<?> _gallery, View _view, int _pos, long _rowId)
  {
    // Mirrors the right-pane case of the click listener: the URL travels as the tag of a new view,
    // the gallery's own tag gives the byte type (1 for the trend gallery, 4 for the weather
    // pictures) and the clicked position is passed too.
    View dummy = new View(mContext);
    dummy.setTag(sWeatherDetailsURL);
    byte type = (Byte)_gallery.getTag();
    mImageClickListener.onClick( dummy , type, _pos );    
  }

  @Override public void onGalleryFling(boolean _isForward) {}

  @Override public void onGalleryScroll() {}

  @Override public void onGalleryFling(boolean _isForward, Gallery _gallery, int _position, TextView _text)
  {
    // Expects the gallery to hold a WeatherScreenAdapter, as both galleries in buildGermany do. A
    // position at or past the list size leaves the text unchanged; for position 2 of a 5-image
    // list the topbar shows the fixed prefix plus that image's formatted date.
    WeatherScreenAdapter adapter = (WeatherScreenAdapter)_gallery.getAdapter();
    ArrayList<Image> list = adapter.getAdapterList();
    if (list != null && list.size() > _position)
    {
      Image image = list.get(_position);
      _text.setText("Die Wetterbilder: " + image.getDateFormatted());
    }
  }
  private void buildView(DatasetWeather _ds)
  {
    // Clears the previous build so a new dataset or rebuild starts from an empty container.
    mLlContainer.removeAllViews();

    Resources res = mContext.getResources();
    // getWidth returns 0 before the container has been laid out, so the display width is used
    // instead.
    mAvailableTeaserWidth = mLlContainer.getWidth();

    if (mAvailableTeaserWidth == 0) mAvailableTeaserWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();

    // Subtracts the outer margin, two teaser spacings, one column spacing and the stamp width from
    // the width found above.
    mAvailableTeaserWidth = mAvailableTeaserWidth -
                            res.getDimensionPixelOffset(R.dimen.teaser_margin_left_to_outer_boarder) -
                            res.getDimensionPixelOffset(R.dimen.teaser_spacing) * 2 -
                            res.getDimensionPixelOffset(R.dimen.additional_column_spacing) * 1 -
                            res.getDimensionPixelOffset(R.dimen.video_teaser_stamp_width);

    // For a remaining width of 640 pixels the height is 640 / 16 * 9 = 360 pixels; any fraction is
    // cut off by the int cast.
    mCalculatedTeaserHeight = (int)(mAvailableTeaserWidth / 16.0f * 9.0f);
    
    View v = mInflater.inflate(R.layout.double_pane_with_tabs, null);

    mLlPaneLeft = (LinearLayout)v.findViewById(R.id.double_pane_tabs_left_ll);
    mLlPaneRight = (LinearLayout)v.findViewById(R.id.double_pane_tabs_right_ll);

    // Tab listeners are set only here, once per buildView; later tab switches reuse these views.
    for (int i = 0; i < mTabIds.length; i++)
    {
      View item = mLlPaneLeft.findViewById(mTabIds[i]);
      item.setOnClickListener(mClickListener);
    }
    
    mLlContainer.addView(v);

    // The right pane is filled once per dataset in a fixed order: radar (type 2), satellite (3),
    // then, only when the dataset has bio topics, bio (5) and pollen (6); tab switches never touch
    // it.
    buildGalleryTeaser(_ds.getRadarGallery(), (byte) 2);
    buildGalleryTeaser(_ds.getSatGallery(), (byte) 3);

    if (_ds.getHasBioTopics())
    {
      buildHealthGalleryTeaser(_ds.getBioList(), (byte) 5);
      buildHealthGalleryTeaser(_ds.getPollenList(), (byte) 6);
    }
    
    // Must run after the panes are found and added, since it reads mLlPaneLeft and builds the tab
    // given by mCurrentTabIndex, which may be a restored one.
    onNewTabSelected();

    // The status view is hidden and the scroll view shown only after all content has been added.
    mStatusView.setVisibility(View.GONE);
    mScrollView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Called from buildView and from tab clicks: it marks the selected tab, removes every left-pane
   * child after the first, and rebuilds the content for mCurrentTabIndex. An index outside 0 to 2
   * leaves the pane with just its first child.
   */
  private void onNewTabSelected()
  {
    // set header topbar as slected 
    
    for (int i = 0; i < mTabIds.length; i++)
    {
      // Exactly the tab at mCurrentTabIndex is marked selected and the others cleared; ids not
      // found are skipped.
      View item = mLlPaneLeft.findViewById(mTabIds[i]);
      if (item != null)
      {
        if (i == mCurrentTabIndex) item.setSelected(true);
        else item.setSelected(false);
      }
    }
    
    // and build the items for the current selected tab
    mLlPaneLeft.removeViews(1, mLlPaneLeft.getChildCount() - 1);
    
    switch (mCurrentTabIndex)
    {
      case TAB_GERMANY :
        buildGermany();
        break;
      case TAB_EUROPE :
        buildEurope();
        break;
      case TAB_TRAVEL :
        buildTravel();
        break;
    }
  }
  
  private void buildGermany()
  {
    // The big teaser is always added, even when the dataset has no video; it then keeps its layout
    // defaults and has no click listener.
    View v = mInflater.inflate(R.layout.weather_teaser_big, mLlPaneLeft, false);

    DatasetWeather ds = (DatasetWeather)mDataset;
    Video video = ds.getWeatherVideo();
    if (video != null)
    {
      // The video object is stored as tag for the inherited video teaser click listener.
      v.setTag(video);
      v.setOnClickListener(mVideoTeaserClickListener);
      
      TextView tv = (TextView)v.findViewById(R.id.resort_teaser_tv_date);
      tv.setText(video.getDateString());
      
      tv = (TextView)v.findViewById(R.id.resort_teaser_tv_headline);
      tv.setText(video.getHeadline());
      
      // A separate loader is built here with -1, while mImageLoader was built in the constructor
      // with a colour.
      ImageLoader imageLoader = new ImageLoader(mContext, -1);
      ImageView iv = (ImageView)v.findViewById(R.id.resort_teaser_iv_teaser);
      
      // Lookup falls back from the "gross16x9" key to "grossgalerie16x9" and the downloaded
      // variant follows the same order; with neither key, no image is loaded and the height is
      // left alone.
      Image image = video.getFirstImageByKey("gross16x9");
      if (image == null) image = video.getFirstImageByKey("grossgalerie16x9");
      if (image != null)
      {
        iv.getLayoutParams().height = mCalculatedTeaserHeight;
        
        if (image.getVariantContainsKey("gross16x9")) imageLoader.download(image.getVariantByKey("gross16x9"), iv, true);
        else imageLoader.download(image.getVariantByKey("grossgalerie16x9"), iv, true);
      }
    }
    
    mLlPaneLeft.addView(v);
    
    // Gallery weather trend
    ImageGallery iGallery = ds.getWeatherTrend();
    if (iGallery != null)
    {
      ArrayList<Image> images = iGallery.getImages();
      if (images != null && images.size() > 0)
      {
        v = mInflater.inflate(R.layout.resort_teaser_gallery, mLlPaneLeft, false);

        TextView tv = (TextView)v.findViewById(R.id.resort_teaser_gallery_tv_topbar);
        tv.setText(iGallery.getHeadline());
        
        LinearLayout indicator = (LinearLayout)v.findViewById(R.id.resort_teaser_gallery_ll_indicator);
        CustomGalleryBig gallery = (CustomGalleryBig)v.findViewById(R.id.resort_teaser_gv_gallery);
        // Tag 1 marks this as the trend gallery for onItemClick; keeping its adapter in
        // mWeatherScreenAdapter lets trackArticle report its images.
        gallery.setTag(Byte.valueOf((byte) 1));
        
        gallery.setAdapter(mWeatherScreenAdapter = new WeatherScreenAdapter(mContext, images, mAvailableTeaserWidth, mCalculatedTeaserHeight, false));
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(new GalleryFlingChangeIndicatorListener(mContext, gallery, indicator, 0, images.size()));
        
        LinearLayout container = (LinearLayout)v.findViewById(R.id.resort_teaser_gallery_ll_description);
        container.setVisibility(View.VISIBLE);
        
        // The five Germany texts are shown in this order, with a headline view inserted just
        // before the last one, whose key is "de-vs-3t-txt".
        String [] keys = new String[5];
        keys[0] = "de-vs-tx";
        keys[1] = "de-vs-tt-text";
        keys[2] = "de-vs-wi";
        keys[3] = "de-vs-tn-txt";
        keys[4] = "de-vs-3t-txt";
        for (String key : keys)
        {
          if (key.equals("de-vs-3t-txt"))
          {
            tv = (TextView)mInflater.inflate(R.layout.weather_text_headline, null);
            tv.setText(R.string.weather_text_headline);
            container.addView(tv);
          }
  
          tv = (TextView)mInflater.inflate(R.layout.weather_text, null);
          tv.setText(ds.getWeatherTextGermanyByKey(key));
          
          container.addView(tv);
        }
        
        mLlPaneLeft.addView(v);
      }
    }

    // Gallery weather pictures
    ImageGallery iGallery1 = ds.getWeatherPictures();
    if (iGallery1 != null)
    {
      ArrayList<Image> images = iGallery1.getImages();
      if (images != null && images.size() > 0)
      {
        Image image = images.get(0);
        v = mInflater.inflate(R.layout.resort_teaser_gallery, mLlPaneLeft, false);
        
        TextView tv = (TextView)v.findViewById(R.id.resort_teaser_gallery_tv_topbar);
        // The topbar starts with the first image's date; the indicator listener gets this page and
        // that text view, and onGalleryFling with a TextView rewrites it for the chosen position.
        tv.setText("Die Wetterbilder: " + image.getDateFormatted());

        LinearLayout container = (LinearLayout)v.findViewById(R.id.resort_teaser_gallery_ll_container);
        container.setBackgroundResource(R.color.transparent);
        
        LinearLayout indicator = (LinearLayout)v.findViewById(R.id.resort_teaser_gallery_ll_indicator);
        CustomGalleryBig gallery = (CustomGalleryBig)v.findViewById(R.id.resort_teaser_gv_gallery);
        // Tag 4 identifies the weather pictures gallery; its adapter is not kept, so trackArticle
        // does not report these images.
        gallery.setTag(Byte.valueOf((byte) 4));
        
        gallery.setAdapter(new WeatherScreenAdapter(mContext, images, mAvailableTeaserWidth, mCalculatedTeaserHeight, false));
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(new GalleryFlingChangeIndicatorListener(mContext, gallery, indicator, 0, images.size(), this, tv, true));
        
        mLlPaneLeft.addView(v);
      }
    }
  }
  
  private void buildEurope()
  {
    View v = mInflater.inflate(R.layout.weather_teaser_big, mLlPaneLeft, false);
    
    View videoTeaser = v.findViewById(R.id.resort_teaser_ll_container);
    // The video part of the big teaser is always hidden on this tab. The teaser view itself is
    // always added, as it also holds the Europe texts.
    videoTeaser.setVisibility(View.GONE);
    
    DatasetWeather ds = (DatasetWeather)mDataset;
    String url;
    
    // Without the "eu_vs_img" key the teaser gets no image, tag or click listener but is still
    // added below.
    if (ds.getWeatherTextEuropeContains("eu_vs_img"))
    {
      // video teaser
      url = ds.getWeatherTextEuropeByKey("eu_vs_img");
      // The tag here is a string from the Europe texts, not a Video object as on the Germany tab.
      v.setTag(ds.getWeatherTextEuropeByKey("eu-vs-wo-video"));
      v.setOnClickListener(mVideoTeaserClickListener);
      
      ImageView iv = (ImageView)v.findViewById(R.id.resort_teaser_iv_teaser);
      // Same 16:9 height as the Germany teaser, loaded with the tinted shared loader rather than a
      // separate one.
      iv.getLayoutParams().height = mCalculatedTeaserHeight;
      mImageLoader.download(url, iv, true);
      
      ImageView view = (ImageView)v.findViewById(R.id.resort_teaser_iv_teaser_meta);
      
    }
    mLlPaneLeft.addView(v);

    FontTextView tv;
    String text;

    String [] keys = new String[3];
    keys[0] = "eu-vs-t";
    keys[1] = "eu-vs-tx";
    keys[2] = "eu-vs-wo-text";

    // Each key is appended to the one text view: the current text gets a newline when not empty,
    // then the new text follows. With empty starting text and texts A, B, C the result is
    // "A\nB\nC".
    for (String key : keys)
    {
      tv = (FontTextView)v.findViewById(R.id.resort_teaser_tv_text);
      tv.setVisibility(View.VISIBLE);
      
      if (tv.getText().length() > 0) tv.setText(tv.getText() + "\n");

      text = ds.getWeatherTextEuropeByKey(key);
      
      tv.setText(tv.getText() + text);
    }
    
    // container
    LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.weather_container, mLlPaneLeft, false);

    // list of cities
    ArrayList<City> cities = ds.getCities();
    // Without a city list the tab ends after the texts. Each city first inflates a small spacer
    // into the table and then adds its row, so a spacer precedes every row.
    if (cities != null)
    {
    	LinearLayout container = (LinearLayout)mInflater.inflate(R.layout.weather_container, mLlPaneLeft, false);
    	mLlPaneLeft.addView(container);
    	
    	FontTextView ft;
    	
    	LinearLayout container1 = (LinearLayout)container.findViewById(R.id.weather_container_ll);
    	// topline & header
    	LinearLayout area = (LinearLayout)mInflater.inflate(R.layout.weather_list_topline_and_header, null);
    	
    	ft = (FontTextView)area.findViewById(R.id.weather_list_tAH_tv_header);
    	ft.setText("Aktuelle Temperaturen weltweit\n");
    	
    	ft = (FontTextView)area.findViewById(R.id.weather_list_tAH_tv_topline);
    	// Dashes in the dataset date string become vertical bars, so "a-b" shows as "a|b".
    	ft.setText(ds.getDatasetDateString().replace('-', '|'));
    	
    	container1.addView(area);
    	
    	// table
    	TableLayout table = (TableLayout)mInflater.inflate(R.layout.weather_list_three_columns, null);
    	
    	// The table's first row serves as the header, filled with the city, weather and
    	// temperature labels.
    	tv = (FontTextView)table.findViewById(R.id.weather_list_tC_tv_left);
    	tv.setText(mActivity.getResources().getString(R.string.city));
    	
    	tv = (FontTextView)table.findViewById(R.id.weather_list_tC_tv_middle);
    	tv.setText(mActivity.getResources().getString(R.string.weather));
    	
    	tv = (FontTextView)table.findViewById(R.id.weather_list_tC_tv_right);
    	tv.setText(mActivity.getResources().getString(R.string.temperature));
      
    	container1.addView(table);
    							 
    	City city;
    	for (int i = 0; i < cities.size(); i++)
    	{
    		city = cities.get(i);
    		
    		// inflate the item
    		v = mInflater.inflate(R.layout.weather_list_table_row, table, false);
    		
    		tv = (FontTextView)v.findViewById(R.id.weather_list_tC_tv_left);
    		tv.setText(city.getCityName());
    		
    		tv = (FontTextView)v.findViewById(R.id.weather_list_tC_tv_middle);
    		tv.setText(city.getWeatherShort());
    		
    		tv = (FontTextView)v.findViewById(R.id.weather_list_tC_tv_right);
    		tv.setText(city.getTemperature());
    		
    		mInflater.inflate(R.layout.home_list_spacer_small, table);
      	
    		table.addView(v);
    	}

    }
  }
  
  private void buildTravel()
  {
    DatasetWeather ds = (DatasetWeather)mDataset;
    
    // Nothing is shown on this tab unless the dataset reports travel topics and returns a key
    // array.
    if (ds.getHasTravelTopics())
    {
      String [] keys = ds.getWeatherTravelKeys();
      
      if (keys != null)
      {
        LinearLayout container = (LinearLayout)mInflater.inflate(R.layout.weather_container, null);
        mLlPaneLeft.addView(container);
        
        TextView tv;
        
        container = (LinearLayout)container.findViewById(R.id.weather_container_ll);
        // topline & header
        LinearLayout area = (LinearLayout)mInflater.inflate(R.layout.weather_list_topline_and_header_big, null);
        
        tv = (TextView)area.findViewById(R.id.weather_list_tAH_tv_header);
        tv.setText("Aktuell");
        
        // The "Stand" entry gives the date for the topline and for both seasonal lists, and the
        // loop below skips it so it does not become a section. A null date leaves the layout's
        // topline text unchanged.
        String date = ds.getWeatherTravelByKey("Stand");
        date = ds.getDateString(date);
        if (date != null)
        {
          tv = (TextView)area.findViewById(R.id.weather_list_tAH_tv_topline);
          tv.setText(date);
        }
        
        container.addView(area);

        View v;
        for (String key : keys)
        {
          if (key.equals("Stand")) continue;

          String text = ds.getWeatherTravelByKey(key);
          
          v = mInflater.inflate(R.layout.weather_list_header_and_teaser, null);
          
          tv = (TextView)v.findViewById(R.id.weather_list_hAT_tv_header);
          tv.setText(key);
          
          tv= (TextView)v.findViewById(R.id.weather_list_hAT_tv_teaser);
          tv.setText(text);
          
          container.addView(v);
        }
        
        // Water temperature and snow lists are each added only when the dataset flags them, after
        // the travel sections.
        if (ds.getHasWaterTemp())
        {
          buildSeasonalList("Wassertemperaturen", ds.getWaterTempList(), date);
        }
        
        if (ds.getHasSnowData())
        {
          buildSeasonalList("Schneehöhen", ds.getSnowDataList(), date);
        }
      }
    }
  }
  
  /**
   * Builds one seasonal block and adds it to the left pane only when the region list is non-null;
   * otherwise nothing is added.
   */
  private void buildSeasonalList(String _title, ArrayList<Region> _list, String _date)
  {
    LinearLayout container;
    TextView tv;
    View v;
    
    v = mInflater.inflate(R.layout.weather_travel_seasonal, null);
    
    tv = (TextView)v.findViewById(R.id.weather_list_tAH_tv_header);
    tv.setText(_title);
    
    tv = (TextView)v.findViewById(R.id.weather_list_tAH_tv_topline);
    tv.setText(_date);
    
    LinearLayout llMain = (LinearLayout)v.findViewById(R.id.weather_travel_seasonal_ll_maincontent);
    LinearLayout llInternational = (LinearLayout)v.findViewById(R.id.weather_travel_seasonal_ll_internationalcontent);
    
    if (_list != null)
    {
      Region region;
      String value;
      TableLayout table;
      String [] locations;
      
      for (int i = 0; i < _list.size(); i++)
      {
        region = _list.get(i);
        
        value = region.getRegionName();
        
        container = null;
        // Regions named "International", in any letter case, go to the international area; every
        // other region, including one with a null name, goes to the main area.
        if (value != null && value.equalsIgnoreCase("International")) container = llInternational;
        else container = llMain;
        
        tv = (TextView)mInflater.inflate(R.layout.weather_text_header, null);
        tv.setText(value);
        container.addView(tv);
        
        if (region.getHasLocations())
        {
          locations = region.getLocations();
          
          if (locations != null)
          {
            View item = null;
            table = (TableLayout)mInflater.inflate(R.layout.weather_list_two_columns, null);
            container.addView(table);
        
            // With three locations, the first fills the row already in the two-column table layout
            // and two inflated rows are appended, each pairing a location with its value.
            for (int j = 0; j < locations.length; j++)
            {
              // add any row except the initial (at 0), which is part of the table layout itself
              if (j > 0)
              {
                item = mInflater.inflate(R.layout.weather_list_table_row_two_items, null);
              }
              else item = table;
              
              tv = (TextView)item.findViewById(R.id.weather_list_tC_tv_left);
              tv.setText(locations[j]);
              
              tv = (TextView)item.findViewById(R.id.weather_list_tC_tv_middle);
              tv.setText(region.getValueByLocation(locations[j]));
              
              if (item != table) table.addView(item);
            }

            // A small spacer follows each region table, added straight into the chosen container.
            mInflater.inflate(R.layout.home_list_spacer_small, container);
          }
        }
      }

      mLlPaneLeft.addView(v);
    }
  }

  private void buildGalleryTeaser(ImageGallery _iGallery, byte _type)
  {
    // A null gallery adds no teaser.
    if (_iGallery == null) return;

    View v = mInflater.inflate(R.layout.weather_teaser_rightpane, mLlPaneRight, false);
    // The byte type in the tag is read back by the click listener's right-pane case.
    v.setTag(_type);
    v.setOnClickListener(mClickListener);
    
    if (_iGallery.getGalleryImageCount().equals("0"))
    {
      String.valueOf(_iGallery.getImageCount());
    }
    
    // set headline
    TextView tv = (TextView)v.findViewById(R.id.weather_teaser_rightpane_tv_topbar);
    tv.setText(_iGallery.getShortTitleSpanned());

    ImageView imageView = (ImageView)v.findViewById(R.id.weather_teaser_rightpane_iv);
    
    // Only a banner with a "gross4x3" variant whose URL is longer than two characters is
    // downloaded; otherwise the image view keeps its layout default.
    Image banner = _iGallery.getFirstTeaserImageByKey("gross4x3");
    if (banner != null)
    {
      String url = banner.getVariantByKey("gross4x3");
      if (url != null && url.length() > 2) mImageLoader.download(url, imageView);
    }
    
    mLlPaneRight.addView(v);
  }

  private void buildHealthGalleryTeaser(ArrayList<WeatherSubTopic> _list, byte _type)
  {
    // A null or empty list adds no teaser; only the first topic's URL is used for the image.
    if (_list == null || _list.size() <= 0) return;

    View v = mInflater.inflate(R.layout.weather_teaser_rightpane, mLlPaneRight, false);
    v.setTag(_type);
    v.setOnClickListener(mClickListener);
    
    int count = _list.size();
    
    WeatherSubTopic topic = _list.get(0);
    
    // set headline
    TextView tv = (TextView)v.findViewById(R.id.weather_teaser_rightpane_tv_topbar);
    // Type 5 gets the bio headline, any other type the pollen headline.
    tv.setText(_type == 5 ? "Biowetter" : "Pollenflug");

    String imageUrl;
    imageUrl = topic.getURL();
    if (imageUrl != null && imageUrl.length() > 2)
    {
      ImageView imageView = (ImageView)v.findViewById(R.id.weather_teaser_rightpane_iv);
      mImageLoader.download(imageUrl, imageView);
    }

    mLlPaneRight.addView(v);
  }

  /**
   * Sends the pixel list belonging to the tab just selected; the click listener calls it after the
   * tab is rebuilt.
   */
  private void trackTab()
  {
    ArrayList<String> trackingPixels = null;
    
    switch (mCurrentTabIndex)
    {
      case TAB_GERMANY :
        trackingPixels = ((DatasetWeather)mDataset).getTrackingPixelsGermany();
        break;
      case TAB_EUROPE :
        trackingPixels = ((DatasetWeather)mDataset).getTrackingPixelsEurope();
        break;
      case TAB_TRAVEL :
        trackingPixels = ((DatasetWeather)mDataset).getTrackingPixelsTraveling();
        break;
    }
    
    mTracker.trackFromList(trackingPixels, true);
  }
  
  /**
   * Marks that tracking should be done.
   */
  public void shouldTrack()
  {
    // trackArticle also sets this flag when no dataset is present.
    mShouldTrack = true;
  }

  @Override public void trackArticle()
  {
    trackArticle(mDataset);
  }
  
  /**
   * The session event is logged only when a context is present and tracking is enabled. When the
   * dataset is missing, only mShouldTrack is set.
   */
  @Override protected void trackArticle(ITrackable _trackable)
  {
    if (mContext != null && mTracker.isTrackingEnabled())
    {
      IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
    }

    if (mDataset != null)
    {
      ArrayList<String> _pixels = mDataset.getTrackingPixels();
      
      if (_pixels != null) mTracker.trackFromList(_pixels, true);
      
      if (mWeatherScreenAdapter != null)
      {
        List<Image> list = mWeatherScreenAdapter.getAdapterList();
        // Each trend image is reported by its "gross16x9" variant when present, otherwise by its
        // "gross4x3" variant.
        for (Image image : list)
        {
          if (image.getVariantContainsKey("gross16x9")) mTracker.trackResource(image.getVariantByKey("gross16x9"));
          else mTracker.trackResource(image.getVariantByKey("gross4x3"));
        }
      }
    }
    else mShouldTrack = true;
  }
}
