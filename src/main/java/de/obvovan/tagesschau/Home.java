package de.obvovan.tagesschau;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.obvovan.tagesschau.config.ConfigController;
import de.obvovan.tagesschau.controller.NavigationController;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.fragments.LayerFragment;
import de.obvovan.tagesschau.interfaces.IIndexPagerItemListener;
import de.obvovan.tagesschau.interfaces.IOnReporterRecordButtonClickListener;

/**
 * The main screen: it shows the resorts in a {@link ResortLayer} and stacks a {@link DetailLayer}
 * for a tapped teaser, a pushed story or the breaking news.
 */
public class Home extends MainActivity implements IOnReporterRecordButtonClickListener, IIndexPagerItemListener {

    private static final String EXTRA_SHOW_HOME = "package de.obvovan.tagesschau.EXTRA.SH_HOME";

    /**
     * Opens the tapped teaser's article; recreated in every onCreate.
     */
    public static View.OnClickListener sTeaserClickListener;

    /**
     * Pages of the main pager that already made their first load.
     */
    public static SparseBooleanArray sHandledResortPositions = new SparseBooleanArray();

    /**
     * Set when a push without URL started the app: the breaking news open once the index is loaded.
     */
    static boolean sCallDueBreakingNews;

    private FragmentManager mFragmentManager;

    private ListView mLvNavigation;

    private String mPushUrl, mPushMessage;

    @Override
    protected boolean trackFirstStart() {
        return true;
    }

    @Override
    protected int getLayerContainerId() {
        return R.id.home_container;
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        setContentView(R.layout.home);
        super.onCreate(_savedInstanceState);

        mFragmentManager = getFragmentManager();
        mLvNavigation = (ListView) findViewById(R.id.navigation_lv);
        sTeaserClickListener = new TeaserClickListener();

        if (_savedInstanceState == null) {
            mFragmentManager.beginTransaction().replace(R.id.home_container, new ResortLayer(), "layer").commit();
        }
        readPushExtras(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A mandatory update from the config refresh closes the app; otherwise the config is loaded
        // again once 5 hours have passed.
        if (de.obvovan.tagesschau.util.Prefs.getInstance().getShouldCloseApp()) {
            finish();
        } else {
            ConfigController.getInstance(getApplicationContext()).callConfig();
        }
    }

    @Override
    protected void onNewIntent(Intent _intent) {
        super.onNewIntent(_intent);
        setIntent(_intent);

        if (_intent.getBooleanExtra(EXTRA_SHOW_HOME, false) || _intent.getBooleanExtra("keyPush", false)) {
            // Shows the front page anew, so that it is built with the current settings; for a
            // push, its loaded index then opens the pushed story (onIndexPageLoaded).
            while (mFragmentManager.popBackStackImmediate());
            mFragmentManager.beginTransaction().replace(R.id.home_container, new ResortLayer(), "layer").commit();
        }
        readPushExtras(_intent);
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);
        // Back from the election page (request 1 of NavigationController): the pager returns to
        // the page the user was on.
        Fragment f = mFragmentManager.findFragmentByTag("layer");
        if (_requestCode == 1 && f instanceof LayerFragment) {
            NavigationController nav = ((LayerFragment) f).getNavigationController();
            if (nav != null) {
                nav.setCurrentPage(nav.getCurrentPageIndex());
            }
        }
    }

    private void readPushExtras(Intent _intent) {
        if (_intent.hasExtra("keyPushUrl")) {
            mPushUrl = _intent.getStringExtra("keyPushUrl");
            mPushMessage = _intent.getStringExtra("keyPushMessage");
        }
    }

    @Override
    public void onIndexPageLoaded(DatasetIndex _page) {
        if (mPushUrl == null && !sCallDueBreakingNews) {
            return;
        }
        DetailLayer.sMapContent.add(new DetailContainer(_page, null));

        Bundle args = new Bundle();
        args.putInt(DetailLayer.KEY_LIST_INDEX, DetailLayer.sMapContent.size() - 1);
        args.putString(DetailLayer.KEY_SOPHORA_ID, mPushUrl);
        args.putBoolean("keyPush", true);
        args.putString("keyPushUrl", mPushUrl);
        args.putString("keyPushMessage", mPushMessage);
        mPushUrl = null;
        mPushMessage = null;
        sCallDueBreakingNews = false;

        Fragment f = new DetailLayer();
        f.setArguments(args);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.home_container, f, "layer");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onReporterRecordButtonClick() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.vizrt_camera_hint)
                .setPositiveButton(R.string.vizrt_record, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        startActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
                    }
                })
                .setNegativeButton(R.string.vizrt_hint_cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order: the navigation, the search field, a detail layer, a resort
        // other than the first; then the app.
        Fragment f = mFragmentManager.findFragmentByTag("layer");
        if (f instanceof LayerFragment) {
            NavigationController nav = ((LayerFragment) f).getNavigationController();
            if (nav != null && nav.hideNavigationIfVisible()) {
                return;
            }
        }
        if (f instanceof ResortLayer && ((ResortLayer) f).checkSearchShouldBeClosed()) {
            return;
        }
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
            return;
        }
        if (f instanceof ResortLayer && ((ResortLayer) f).checkShouldGoBackToHome()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mLvNavigation.getAdapter();
    }

    public ListAdapter getLastNavigationAdapter() {
        return (ListAdapter) getLastNonConfigurationInstance();
    }
}
