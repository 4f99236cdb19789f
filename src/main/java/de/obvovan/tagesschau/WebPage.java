/*
 * Shows a web page, given by a URL and a title in the starting Intent, in an in-app WebView. The
 * custom client keeps every link inside the view, records the current URL as each page starts, and
 * shows the view once the first page finishes. The current URL and the scroll position are saved
 * on configuration changes. On restore, the last URL is loaded again and the page is scrolled back
 * once it has finished loading. Back navigates the WebView history before it closes the screen.
 */
package de.obvovan.tagesschau;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Activity for showing a web page defined as an {@link Intent}.
 *
 */
public class WebPage extends BaseActivity {

  /**
   * key to seacht in {@link Intent}
   */
  public final static String KEY_TITLE = "title";
  
  /**
   * key to seacht in {@link Intent}
   */
  public final static String KEY_URL = "url";
  
  private String mBaseUrl;
  /**
   * Updated in onPageStarted; used by refresh and saved as the URL to restore.
   */
  private String mCurrentUrl;
  private WebView mWebView;
  /**
   * Holds a restored scroll position until the first finished page applies it once.
   */
  private int mScrollPositionY;
  
  // savedInstanceState keys
  private final String KEY_SCROLL = "scroll";
  
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle _savedInstanceState) {
    
    // actionbar - show progress in content
    mIsAfterFirstStart = true;

    // Window features must be requested before setContentView, so these calls come first.
    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setProgressBarIndeterminateVisibility(false);  
    this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    
    setContentView(R.layout.web_page);
    
    super.onCreate(_savedInstanceState);
    
    TextView tv = (TextView) findViewById(R.id.actionbar_custom_tv_category_one);
    
    // The custom category area in the action bar works as a back button.
    findViewById(R.id.actionbar_custom_flipper_category).setOnClickListener(
      new View.OnClickListener() {
        
        @Override
        public void onClick(View _v) {
          onBackPressed();
        }
      });
    
    ActionBar bar = getActionBar();
    
    bar.setDisplayShowTitleEnabled(false);
    bar.setDisplayHomeAsUpEnabled(true);
    bar.setDisplayShowCustomEnabled(true);
    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    
    mWebView = (WebView) findViewById(R.id.webpage_wv);

    Intent intent = getIntent();
    tv.setText(intent.getStringExtra(KEY_TITLE));

    if (_savedInstanceState == null) {
    	mBaseUrl = intent.getStringExtra(KEY_URL);
    	if (mBaseUrl == null) {
    		mBaseUrl = "http://www.tagesschau.de";
    	} else if (!mBaseUrl.startsWith("http")) {
    		mBaseUrl = "http://" + mBaseUrl;
    	}
    } else {
    	// After recreation, the last loaded URL is used instead of the Intent's URL, together with
    	// its scroll position.
    	mBaseUrl = _savedInstanceState.getString(KEY_URL);
    	mScrollPositionY = _savedInstanceState.getInt(KEY_SCROLL);
    }

    initWebView();
  }

  @Override
  protected boolean trackFirstStart() {
      return true;
  }

  @Override
  protected boolean recreateOnConfigurationChange() {
      return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu _menu) {
    
    MenuInflater inflater = getMenuInflater();       
    inflater.inflate(R.menu.actions_webpage, _menu);
    
    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu _menu) {
    return super.onPrepareOptionsMenu(_menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem _item) {

    switch (_item.getItemId()) {
      case android.R.id.home:
          quitScreen();
          break;
      case R.id.action_refresh:
          // Refresh reloads the page that last started loading, which may differ from the base
          // URL.
          mWebView.loadUrl(mCurrentUrl);
          break;
      default:
        break;
    }
    
    return true;
  }
  
  @Override
  public void onBackPressed() {
    // Back goes through the WebView history first and closes the screen only when there is nothing
    // left to go back to.
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      quitScreen();
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle _outState) {
    // track current url to prevent reloading
    _outState.putString(KEY_URL, mCurrentUrl);
    
    // track scroll pos to restore after reload
    _outState.putInt(KEY_SCROLL, mWebView.getScrollY());
    
    super.onSaveInstanceState(_outState);
  }
  
  private void initWebView() {
    
    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    // Kept invisible until the first page finishes, so no half-loaded page is shown.
    mWebView.setVisibility(View.INVISIBLE);
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setBuiltInZoomControls(true);
    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    mWebView.setWebViewClient(new CustomWebViewClient());
    mWebView.loadUrl(mBaseUrl);
  }
  
  private void quitScreen() {
    finish();
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }
  
  /**
   * Keeps navigation inside this WebView and drives the action-bar progress spinner and scroll
   * restore.
   */
  private class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
      // Loading the URL itself and returning true keeps every link click inside this WebView
      // instead of an outside browser.
      mWebView.loadUrl(_url);
      
      return true;
    }
    
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      super.doUpdateVisitedHistory(view, url, isReload);
      checkHistory();
    }
        
    @SuppressWarnings("deprecation")
    @Override
    public void onPageFinished(WebView view, String url) {
      
      checkHistory();

      // The restored position is applied once and then reset to 0, so later page loads start at
      // the top.
      if (mScrollPositionY > 0) {
        mWebView.scrollTo(0, mScrollPositionY);
        mScrollPositionY = 0;
      }
      
      if (mWebView.getVisibility() != View.VISIBLE) {
        mWebView.setVisibility(View.VISIBLE);
      }

      // actionbar - turn off progress
      setProgressBarIndeterminateVisibility(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

      // actionbar - turn on progress if not on first start
      if (mCurrentUrl != null) {
        setProgressBarIndeterminateVisibility(true);
      }

      mCurrentUrl = url;
      super.onPageStarted(view, url, favicon);
    }
    
    // history state is queried but not shown in the menu
    private void checkHistory() {
      if (mWebView.canGoBack()) {
      }
      
      if (mWebView.canGoForward()) {
      }
    }
  }
}
