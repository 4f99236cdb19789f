/*
 * Runs a keyword search and shows the result pages in a SearchLayer fragment, loading more pages
 * as the user scrolls. A query comes from the launching or new intent or from the SearchView and
 * goes through onQueryTextSubmit to startSearch, which hands the query and page number to a
 * background loader. The loader reports back through mThreadResultListener. A first page builds a
 * fresh layer from the static SearchLayer.sResultContent list; later pages are appended to that
 * same list and the layer is notified. The static list is kept across a configuration change, and
 * the navigation adapter is handed over through the retained non-configuration instance.
 */
package de.obvovan.tagesschau;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import de.obvovan.tagesschau.controller.NavigationController;
import de.obvovan.tagesschau.dataset.DatasetSearch;
import de.obvovan.tagesschau.db.SearchSuggestionProvider;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.fragments.LayerFragment;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.Prefs;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Search extends MainActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Tag given to the loader and matched in the result switch, so the callback can tell which
     * request finished.
     */
    private final byte LOAD_COMPLETE_SEARCH = 1;
    /**
     * Shared statically so that fragments can reach the activity's listeners; SearchLayer installs
     * sNavScrollListener on its navigation list.
     */
    public static TeaserClickListener sTeaserClickListener;
    public static NavigationScrollListener sNavScrollListener;
    private Bundle mSavedInstanceState;
    private SearchRecentSuggestions mSuggestions;
    private SearchView mSearchView;
    private String mCurrentQueryText;
    private SearchLayer mSearchLayer;
    private TextView mTvStatus;
    private ListView mLvNavigation;
    private DatasetSearch mDsSearch;
    /**
     * Set by the scroll listener when the last navigation row is visible; paging only starts while
     * it is true.
     */
    private boolean mReloadPossible;
    /**
     * Guards startSearch against a second request while one is running; it is cleared in the
     * result callback.
     */
    private boolean mSearchInProgress;
    /**
     * Set in onSaveInstanceState so that onDestroy keeps the static result list for the recreated
     * activity.
     */
    private boolean mOrientationChanged;
    /**
     * Counts the pages already requested, which is also the number of the next page to fetch; it
     * is saved across recreation.
     */
    private int mCurrentPageIndex;
    private FragmentManager mFragmentManager;
    private ThreadResultListener mThreadResultListener = new ThreadResultListener() {
        @Override
        public void onResult(ThreadResult _result) {
            // Cleared first, so that a later scroll or submit can start a new request even when
            // this result is empty or invalid.
            mSearchInProgress = false;
            setProgressBarIndeterminateVisibility(false);
            switch (_result.getType()) {
                case LOAD_COMPLETE_SEARCH:
                    DatasetSearch ds = (DatasetSearch) _result.getObject();
                    if (ds != null) {
                        if (ds.getHasResults()) {
                            // mDsSearch is replaced only by a result with hits, so on a failed
                            // search it still holds the previous search text and total count.
                            mDsSearch = ds;
                            // Page 0 means a new query, so the old list is dropped and the branch
                            // below builds a new layer instead of appending to it.
                            if (mDsSearch.getResultPage() == 0) SearchLayer.sResultContent = null;

                            //wurde gerade erstes mal gesucht --> Fragment erzeugen
                            if (SearchLayer.sResultContent == null) {
                                SearchLayer.sResultContent = mDsSearch.getResultList();

                                mSearchLayer = new SearchLayer();
                                // A first-page result always replaces the shown layer, also the
                                // one the fragment manager restored after a recreation.
                                while (mFragmentManager.popBackStackImmediate()); //backstack leeren
                                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                transaction.replace(R.id.search_container, mSearchLayer, "layer");
                                transaction.commit();
                            } else { //es wurde weiterer Content geladen --> vorhandenes Fragment zum Nachladen weiterer Seiten benutzen

                                // The layer reference is only set in the branch above, so a later
                                // page is appended only if this instance created the layer.
                                if (mSearchLayer != null) {
                                    SearchLayer.sResultContent.addAll(mDsSearch.getResultList());
                                    mSearchLayer.notifyResultListChanged();
                                }
                            }
                        } else {
                            showMessage(R.string.error_status_no_search_content);
                            IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null); //TODO bei kein Suchergebnis auch OK Button drücken
                        }
                    } else {
                        showMessage(R.string.error_status_no_valid_data);
                        IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
                    }
                    break;
            }
        }
    };

    @Override
    protected boolean trackFirstStart() {
        return false;
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {

        // Window features must be requested before any content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.search);
        super.onCreate(_savedInstanceState);

        setProgressBarIndeterminateVisibility(false);
        mSavedInstanceState = _savedInstanceState;
        mFragmentManager = getFragmentManager();
        mLvNavigation = (ListView) findViewById(R.id.navigation_lv);
        mTvStatus = (TextView) findViewById(R.id.search_status_tv_message);

        sTeaserClickListener = new TeaserClickListener();
        sNavScrollListener = new NavigationScrollListener();

        mSuggestions = new SearchRecentSuggestions(this, "de.obvovan.tagesschau.SearchSuggestionProvider", SearchSuggestionProvider.MODE);

        // The query is passed in the intent as the standard SearchManager.QUERY extra; without it
        // the screen cannot search and closes below.
        mCurrentQueryText = getIntent().getStringExtra(android.app.SearchManager.QUERY);

        if (mCurrentQueryText != null) {

            mSuggestions.saveRecentQuery(mCurrentQueryText, null);

            // After recreation the fragment manager restores the layer and the static list
            // survives, so only the page counter is restored and no new request is sent.
            if (mSavedInstanceState != null) {
                mCurrentPageIndex = mSavedInstanceState.getInt("currentPage");
            } else {
                onQueryTextSubmit(mCurrentQueryText);
            }

            mAllowClick = true;

            final ActionBar bar = getActionBar();
            if (bar != null) {
                TextView tv = (TextView) bar.getCustomView().findViewById(R.id.actionbar_custom_tv_category_one);
                tv.setText(R.string.menu_item_search);
                View view = bar.getCustomView().findViewById(R.id.actionbar_custom_flipper_category);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _v) {
                        onBackPressed();
                    }
                });
                bar.setDisplayHomeAsUpEnabled(true);
            }
            mOrientationChanged = false;
        } else {
            Toast.makeText(getApplicationContext(), "Suchbegriff nicht erkannt.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent _intent) {

        // A new search intent reaches this running instance; submitting it resets the page to 0,
        // so its first page replaces the current layer.
        mCurrentQueryText = _intent.getStringExtra(android.app.SearchManager.QUERY);
        if (mCurrentQueryText != null) {
            onQueryTextSubmit(mCurrentQueryText);
        }

        super.onNewIntent(_intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mOrientationChanged = true;
        outState.putInt("currentPage", mCurrentPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        getMenuInflater().inflate(R.menu.actions_search, _menu);

        mSearchView = (SearchView) _menu.findItem(R.id.action_search).getActionView();
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setIconified(false);
        mSearchView.setQuery(mCurrentQueryText, false);
        mSearchView.setQueryHint(getResources().getString(R.string.menu_item_search));
        mSearchView.setOnCloseListener(this);
        mSearchView.setOnQueryTextListener(this);

        if (getResources().getBoolean(R.bool.hideLogoOnSearch)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            // Walks the SearchView's internal child views by position to restyle the icon and
            // text. If the layout differs, a cast or null access throws and is swallowed, leaving
            // the default look.
            LinearLayout searchLayout = (LinearLayout) mSearchView.getChildAt(0);
            ImageView icon_loupe = (ImageView) searchLayout.getChildAt(1);
            icon_loupe.setImageResource(R.drawable.ic_loupe);
            LinearLayout containerLl = (LinearLayout) searchLayout.getChildAt(2);
            LinearLayout leftContainer = (LinearLayout) containerLl.getChildAt(0);
            LinearLayout rightContainer = (LinearLayout) containerLl.getChildAt(1);
            TextView search_text = (TextView) leftContainer.getChildAt(1);
            search_text.setTextColor(Color.WHITE);
            search_text.setHintTextColor(Color.WHITE);
            ImageView icon_clear = (ImageView) leftContainer.getChildAt(2);
            icon_clear = (ImageView) rightContainer.getChildAt(0);
        } catch (Throwable e) {
        }
        // Configure the search info
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            mSearchView.setSearchableInfo(info);
        }

        // Taking focus away keeps the keyboard from opening when the menu is built.
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();

        return true;
    }

    //##############################################################################################
    //  ab hier: Handling der Back-Logik
    //##############################################################################################

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        switch (_item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen only when no layer is stacked; otherwise it returns false
                // and leaves the event unhandled here.
                if (mFragmentManager.getBackStackEntryCount() == 0) {
                    quitScreen();
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String _newText) {
        //auf widerkehrenden Text reagieren falls nötig
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String _query) {
        Prefs prefs = Prefs.getInstance();
        // Submitting the key from Prefs.getVzrtKey while the setting is off switches it on, clears
        // the view and returns to Home instead of searching. FLAG_ACTIVITY_CLEAR_TOP with
        // SINGLE_TOP reuses an existing Home and removes the activities above it.
        if (!prefs.isVzrtEnabled() && _query.equals(Prefs.getVzrtKey())) {
            prefs.setVzrtEnabled(true);
            if (mSearchView != null) {
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
            }

            Intent homeIntent = new Intent(this, Home.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.putExtra("package de.obvovan.tagesschau.EXTRA.SH_HOME", true);
            startActivity(homeIntent);

            return true;
        } else {
            // Resets to page 0, so startSearch requests page 0 and raises the counter to 1. If a
            // request is still running, startSearch ignores this call, but the query text and
            // counter have already changed.
            mCurrentQueryText = _query;
            mCurrentPageIndex = 0;
            mSuggestions.saveRecentQuery(mCurrentQueryText, null);
            startSearch();
        }
        // Returning true keeps the SearchView from sending the query once more as a search intent.
        return true;
    }

    @Override
    public boolean onClose() {
        CharSequence text = mSearchView.getQuery();
        boolean handled = false;
        // With text in the field, closing only clears it and returns true, so the view stays open;
        // with an empty field the whole screen closes.
        if (text != null && text.length() > 0) {
            mSearchView.setQuery("", false);
            handled = true;
        } else {
            quitScreen();
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // A back press is used up by the first step that applies: hiding an open navigation list,
        // then popping a stacked layer, and only then closing the screen.
        boolean doFirstBackPressActions = true;
        final Fragment f = mFragmentManager.findFragmentByTag("layer");
        if (f != null && f instanceof LayerFragment) {
            NavigationController nav = ((LayerFragment) f).getNavigationController();
            if (nav != null && nav.hideNavigationIfVisible()) {
                doFirstBackPressActions = false;
            }
        }

        if (doFirstBackPressActions && mFragmentManager.getBackStackEntryCount() > 0) {
            doFirstBackPressActions = false;
            mFragmentManager.popBackStack();
        }
        if (doFirstBackPressActions) {
            quitScreen();
        }
    }

    @Override
    protected void onDestroy() {
        // The static list is cleared only when the activity is really going away, not when it is
        // recreated after onSaveInstanceState.
        if (!mOrientationChanged) SearchLayer.sResultContent = null;
        super.onDestroy();
    }

    //##############################################################################################
    //  ab hier: Handling navigationsspezifischer Themen
    //##############################################################################################

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the navigation adapter across a configuration change; SearchLayer fetches it
        // through getLastNavigationAdapter when it restores its navigation list.
        return mLvNavigation.getAdapter();
    }

    public ListAdapter getLastNavigationAdapter() {
        return (ListAdapter) getLastNonConfigurationInstance();
    }

    private void startSearch() {
        if (!mSearchInProgress) {

            mSearchInProgress = true;
            mTvStatus.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(true);

            // add some request parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("query", mCurrentQueryText));
            // The post-increment sends the current page and then advances the counter, so the
            // first request sends "page"=0 and leaves the index at 1.
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(mCurrentPageIndex++)));

            // fetch the data and start an extra background thread for it
            new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_SEARCH, mThreadResultListener, LOAD_COMPLETE_SEARCH, false, nameValuePairs, false).execute();
        }
    }

    @Override
    protected int getLayerContainerId() {
        // Same container that the result layer is placed into when the first page arrives.
        return R.id.search_container;
    }

    private void quitScreen() {
        // overridePendingTransition must follow finish to replace the closing animation with a
        // fade.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showMessage(int _resourceId) {
        // The query is HTML-escaped and set in italics before it is put into the message; a null
        // query shows as "null" because of String.valueOf.
        Spanned spanned = Html.fromHtml(getString(_resourceId, "<i>" + TextUtils.htmlEncode(String.valueOf(mCurrentQueryText)) + "</i>"));
        // Once results are on screen the message appears as a dialog, and OK puts the last
        // successful search text back into the field. Before any results it is shown in the status
        // line instead.
        if (mSearchLayer != null) {
            //dynamische Suche
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIconAttribute(android.R.attr.alertDialogIcon);
            dialog.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface _dialog, int _whichButton) {
                    mSearchView.setQuery(mDsSearch.getSearchText(), false);
                }
            });

            dialog.setMessage(spanned);
            dialog.create().show();
        } else {
            //erste Suche
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(spanned);
        }
    }


    //############################ Anfang Listener ###################
    private class NavigationScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView _view, final int _firstVisibleItem, final int _visibleItemCount, final int _totalItemCount) {
            // True when the last row is visible: first 20 plus 5 visible equals a total of 25. An
            // empty list (0 + 0 == 0) also counts as the bottom.
            if (_firstVisibleItem + _visibleItemCount == _totalItemCount) {
                mReloadPossible = true;
            } else {
                mReloadPossible = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView _view, final int _scrollState) {
            // More results load only when scrolling stops at the bottom, no detail layer is
            // stacked, and more are available. The index counts the loaded pages: with index 2 and
            // a total of 60, 50 < 60 loads; with index 3, 75 < 60 stops.
            if (_scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mReloadPossible && mDsSearch != null && mFragmentManager.getBackStackEntryCount() == 0 && (mCurrentPageIndex * 25) < mDsSearch.getTotalResultCount()) {
                startSearch();
            }
        }
    }

//############################ Ende Listener #########################
}
