package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.widget.AppStackWidgetProvider;
import de.obvovan.tagesschau.widget.StackWidgetService;

/**
 * The home-screen widget with the 24-hour channel's videos, after the user has opened the app
 * once. The run plays the home screen: it creates the widget, binds its collection's service and
 * taps items.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private AppDriver mDriver;

    private AppWidgetManager mManager;

    /** The widget collection's factory the home screen bound. */
    private RemoteViewsService.RemoteViewsFactory mFactory;

    private MediaPlayer mPlayer;

    @Before
    public void setUp() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        Home home = mDriver.startApp();
        AppDriver.waitFor(() -> home.findViewById(R.id.resort_video_teasers_ts100) != null);
        mManager = AppWidgetManager.getInstance(AppDriver.app());
        ShadowMediaPlayer.setCreateListener((_player, _shadow) -> mPlayer = _player);
    }

    @After
    public void tearDown() {
        if (mFactory != null) {
            mFactory.onDestroy();
        }
        mDriver.stop();
    }

    /** The channel's videos, each with headline and image; the "100 Sekunden" video is left out. */
    @Test
    public void listsChannelVideosWithImages() {
        List<View> items = load(addWidget());
        assertEquals(List.of("Test-Video A", "Test-Video E"), headlines(items));
        for (View item : items) {
            assertNotNull(((ImageView) item.findViewById(R.id.widget_item_iv_teaser)).getDrawable());
        }
    }

    @Test
    public void tapPlaysVideoAndHomeLeadsToMainScreen() {
        int id = addWidget();
        tap(id, load(id).get(1));
        VideoPlayerScreen screen = (VideoPlayerScreen) mDriver.follow();
        AppDriver.waitFor(() -> mPlayer != null && mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(mDriver.mServer.url() + "media/clip-hd.mp4"), shadowOf(mPlayer).getDataSource());
        AppDriver.waitFor(() -> VideoPlayerScreen.sVideoItem != null);
        assertEquals("Test-Video E", VideoPlayerScreen.sVideoItem.getHeadline());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertTrue(mDriver.follow() instanceof Splash);
        AppDriver.waitFor(() -> mDriver.follow() instanceof Home);
    }

    /** Made in a new run before the app starts, the widget loads from the settings an earlier run stored. */
    @Test
    public void widgetMadeBeforeTheAppRunsListsAndPlays() {
        AppDriver.resetStatics();
        ConnectionHandler.BASE_URL = null;
        VideoPlayerScreen.sVideoItem = null;
        int id = addWidget();
        List<View> items = load(id);
        assertEquals(List.of("Test-Video A", "Test-Video E"), headlines(items));
        tap(id, items.get(1));
        assertTrue(mDriver.follow() instanceof VideoPlayerScreen);
        AppDriver.waitFor(() -> VideoPlayerScreen.sVideoItem != null);
        assertEquals("Test-Video E", VideoPlayerScreen.sVideoItem.getHeadline());
    }

    /** Of two widgets, the one that is removed takes nothing from the other's list. */
    @Test
    public void removingOneOfTwoWidgetsLeavesTheOthersList() {
        load(addWidget());
        Intent other = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, addWidget());
        RemoteViewsService.RemoteViewsFactory removed = Robolectric.buildService(StackWidgetService.class, other)
                .create().get().onGetViewFactory(other);
        removed.onCreate();
        removed.onDestroy();
        assertEquals(2, mFactory.getCount());
    }

    /** Made offline, the widget refreshes once the network is back; later changes leave it. */
    @Test
    public void refreshesWhenNetworkComesBack() {
        setOnline(false);
        int id = addWidget();
        assertEquals(List.of(AppDriver.app().getString(R.string.dialog_title_connection)), headlines(load(id)));

        RemoteViews offline = views(id);
        setOnline(true);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(200);
        assertNotSame(offline, views(id));
        assertEquals(List.of("Test-Video A", "Test-Video E"), headlines(load(id)));
        assertTrue(Prefs.getSharedPreferences(AppDriver.app()).getBoolean("widgetOnline", false));

        RemoteViews online = views(id);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(200);
        assertSame(online, views(id));
    }

    /** The user puts the widget on the home screen. */
    private int addWidget() {
        return shadowOf(mManager).createWidget(AppStackWidgetProvider.class, R.layout.widget_layout);
    }

    /** The views the provider gave the widget last (ShadowAppWidgetManager keeps them). */
    private RemoteViews views(int _id) {
        Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(mManager), "widgetInfos");
        return ReflectionHelpers.getField(widgets.get(_id), "lastRemoteViews");
    }

    /**
     * The home screen binds the service given to the widget's collection, has it load its data
     * and shows its items.
     */
    private List<View> load(int _id) {
        if (mFactory == null) {
            Intent intent = null;
            for (Object action : (List<?>) ReflectionHelpers.getField(views(_id), "mActions")) {
                if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                    intent = ReflectionHelpers.getField(action, "mIntent");
                }
            }
            mFactory = Robolectric.buildService(StackWidgetService.class, intent).create().get().onGetViewFactory(intent);
            mFactory.onCreate();
        }
        // The factory runs on the host's binder thread.
        List<RemoteViews> remote = new ArrayList<RemoteViews>();
        Thread binder = new Thread(() -> {
            mFactory.onDataSetChanged();
            for (int i = 0; i < mFactory.getCount(); i++) {
                remote.add(mFactory.getViewAt(i));
            }
        });
        binder.start();
        try {
            binder.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        List<View> items = new ArrayList<View>();
        for (RemoteViews item : remote) {
            // Shown as items of a collection, which lets their fill-in intents apply.
            item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            items.add(item.apply(AppDriver.app(), new FrameLayout(AppDriver.app())));
        }
        return items;
    }

    /** A tap on an item sends the widget's click template with the item's fill-in. */
    private void tap(int _id, View _item) {
        PendingIntent template = (PendingIntent) shadowOf(mManager).getViewFor(_id).findViewById(R.id.stack_view).getTag();
        RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) _item.getTag(com.android.internal.R.id.fillInIntent);
        try {
            template.send(AppDriver.app(), 0, response.getLaunchOptions(_item).first);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        AppDriver.idle(200);
    }

    private static List<String> headlines(List<View> _items) {
        List<String> headlines = new ArrayList<String>();
        for (View item : _items) {
            headlines.add(((TextView) item.findViewById(R.id.widget_item_tv_headline)).getText().toString());
        }
        return headlines;
    }

    private static void setOnline(boolean _online) {
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(_online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
