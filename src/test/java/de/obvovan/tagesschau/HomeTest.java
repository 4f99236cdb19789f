/*
 * Robolectric tests that drive the Home activity through AppDriver, which serves a per-test copy
 * of the test content and lets the test wait, find views and collect texts. Each test calls
 * start() first. It copies the content into a temporary folder and launches the app. Tests then
 * move the ViewPager by swiping or through the navigation panel and poll until a page shows the
 * expected text. Some tests rewrite a served file with change() and refresh, or take the network
 * away, to check reloading and error states. The per-test driver is stopped after every test.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import de.obvovan.tagesschau.pageritems.Ts24PagerItem;
import de.obvovan.tagesschau.views.AdjustViewBoundsImageView;

/**
 * The main screen: the section pages HomePagerAdapter builds, reached by swipe and by the
 * navigation panel, the top-teaser tiles, and refreshing a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class HomeTest {

    /**
     * Headline from the served inland feed. It is awaited on the Inland, regional and audio pages.
     * Tests that replace it in api/inland.json put it back when they loop.
     */
    private static final String INLAND = "Testmeldung eins: Rathaus bekommt ein Solardach";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Root of the served copy made by start(). change() and the offline test resolve feed paths
     * against it.
     */
    private File mContent;

    private AppDriver mDriver;

    private Home mHome;

    @After
    public void stop() {
        // Runs after each test, so no server or activity from one test remains in the next.
        mDriver.stop();
    }

    @Test
    public void categoryPageBySwipe() throws Exception {
        start();
        // Pager positions used here: 1 is Inland, 2 is Ausland, 3 Wirtschaft, 4 Kultur, 7 Audio.
        // swipeTo passes through each position on the way.
        swipeTo(2);
        waitForText("Testmeldung zwei: Brücke über den Fluss eröffnet");
        assertEquals("Ausland", headerLabel());
        swipeTo(1);
        waitForText(INLAND);
        assertEquals("Inland", headerLabel());
    }

    @Test
    public void regionalPageByPanelListsStatesAndOpensTeaser() throws Exception {
        start();
        // Panel row 9 is the regional page. It lists the states, and its teasers include the
        // inland headline.
        pick(9);
        waitForText("Testbundesland");
        assertTrue(shows(INLAND));
        // its teaser opens in the detail layer
        View teaser = AppDriver.find(page(), v -> v instanceof TextView && INLAND.equals(((TextView) v).getText().toString()));
        // The click listener sits on an ancestor of the headline text, so this climbs parents
        // until it reaches the clickable teaser row.
        while (!teaser.hasOnClickListeners()) {
            teaser = (View) teaser.getParent();
        }
        teaser.performClick();
        // A teaser click adds a DetailLayer fragment under the tag "layer", and this polls until
        // it is there.
        AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void culturePageBySwipe() throws Exception {
        start();
        swipeTo(4);
        waitForText("Test-Kultur");
        assertEquals("Kultur", headerLabel());
        // the first row's second image ends within the page
        View second = page().findViewById(R.id.culture_teasers_rl_two).findViewById(R.id.resort_teaser_iv_teaser);
        // Both arrays take screen coordinates, x at index 0 and y at index 1, for the tile image
        // and for the page.
        int[] tile = new int[2];
        int[] shown = new int[2];
        second.getLocationOnScreen(tile);
        page().getLocationOnScreen(shown);
        // The tile's right edge, its x plus its width, must not pass the page's right edge.
        assertTrue(tile[0] + second.getWidth() <= shown[0] + page().getWidth());
        // the first tile's wrapping headline gets the height of its lines
        TextView headline = (TextView) page().findViewById(R.id.culture_teasers_rl_one).findViewById(R.id.resort_teaser_tv_headline);
        assertTrue(headline.getLineCount() > 1);
        // The height must cover the bottom of the last line plus the top and bottom padding. For
        // example, a last line ending at 80 px with 8 px padding on each side needs a height of at
        // least 96, or the last line is cut off.
        assertTrue(headline.getHeight() >= headline.getLayout().getLineBottom(headline.getLineCount() - 1) + headline.getTotalPaddingTop() + headline.getTotalPaddingBottom());
    }

    @Test
    public void weatherPageTabs() throws Exception {
        start();
        // Panel row 5 is the weather page. Its first tab shows "Test-Wetter 0.".
        pick(5);
        waitForText("Test-Wetter 0.");
        assertTrue(pageTexts().containsAll(List.of("Das Wetter", "Radar", "Satellit", "Biowetter", "Pollenflug")));
        page().findViewById(R.id.double_pane_tabs_tab_tv_two).performClick();
        waitForText("Test-Wetter 6.");
        // The tab switch replaces the first tab's content rather than adding to it.
        assertFalse(shows("Test-Wetter 0."));
        page().findViewById(R.id.double_pane_tabs_tab_tv_three).performClick();
        waitForText("Test-Wetter 8.");
    }

    @Test
    public void ts24PageFromTheTopTeaserTile() throws Exception {
        start();
        waitForText("tagesschau in 100 Sekunden");
        page().findViewById(R.id.resort_video_teasers_ts24).performClick();
        // The ts24 tile switches the pager to position 6 instead of starting a player.
        AppDriver.waitFor(() -> pager().getCurrentItem() == 6);
        waitForText("Test-Video A");
        // The ts24 page's feed address is taken from the local test server.
        assertTrue(Ts24PagerItem.sTS24URL.startsWith(mDriver.mServer.url()));
        // the other tiles play their video
        swipeTo(0);
        waitForText("tagesschau in 100 Sekunden");
        page().findViewById(R.id.resort_video_teasers_ts100).performClick();
        // The shadow application records started activities, and this takes the next one it
        // recorded.
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(VideoPlayerScreen.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void audioPageListBySwipe() throws Exception {
        start();
        swipeTo(7);
        waitForText(INLAND);
        assertEquals("Audio", headerLabel());
        assertEquals(View.VISIBLE, page().findViewById(R.id.audio_teaser_ll_content).getVisibility());
    }

    @Test
    public void electionOpensTheConfiguredWebPageEachTime() throws Exception {
        start();
        pick(8);
        assertWebPage();
        swipeTo(9);
        swipeTo(8);
        assertWebPage();
    }

    @Test
    public void backFromTheElectionPageShowsTheSectionBefore() throws Exception {
        start();
        swipeTo(7);
        waitForText(INLAND);
        pick(8);
        // Home starts the web page for a result. Handing back RESULT_CANCELED acts like the user
        // pressing back there.
        Intent web = shadowOf(mHome).getNextStartedActivityForResult().intent;
        shadowOf(mHome).receiveResult(web, android.app.Activity.RESULT_CANCELED, null);
        AppDriver.idle(300);
        // The pager must go back to the section shown before the pick, 7, not stay on 8.
        assertEquals(7, pager().getCurrentItem());
        assertEquals("Audio", headerLabel());
        waitForText(INLAND);
    }

    @Test
    public void panelSlidesInAndOutAndMarksTheCurrentSection() throws Exception {
        start();
        View container = mHome.findViewById(R.id.navigation_rl_container);
        // A negative translationX means the panel starts slid out to the left.
        assertTrue(container.getTranslationX() < 0);
        // a row tapped while the panel is out only brings it in
        ListView nav = navigation();
        // performItemClick takes the row view, its position and its id. Here the position and id
        // are both 3.
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        AppDriver.idle(800);
        assertEquals(0f, container.getTranslationX(), 0f);
        // This first tap only slides the panel in; the pager stays at 0.
        assertEquals(0, pager().getCurrentItem());
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        AppDriver.idle(800);
        assertEquals(3, pager().getCurrentItem());
        // Picking a section also slides the panel out again.
        assertTrue(container.getTranslationX() < 0);
        waitForText("Testmeldung drei: Käserei stellt um");
        assertEquals("Wirtschaft", headerLabel());
        // The row of the current section gets the selected background and the other rows the
        // unselected one.
        assertEquals(R.drawable.selector_navigation_item_selected, background(nav.getChildAt(3)));
        assertEquals(R.drawable.selector_navigation_item_unselected, background(nav.getChildAt(0)));
        // the strip beside the list toggles it
        container.performClick();
        AppDriver.idle(800);
        assertEquals(0f, container.getTranslationX(), 0f);
        // While the panel is in, the current row switches to the reverse variant of the selected
        // background.
        assertEquals(R.drawable.selector_navigation_item_selected_reverse, background(nav.getChildAt(3)));
        container.performClick();
        AppDriver.idle(800);
        assertTrue(container.getTranslationX() < 0);
    }

    @Test
    @Config(qualifiers = "w700dp-h400dp-land")
    public void panelStaysInTheMultiPaneLayout() throws Exception {
        start();
        // The landscape multi-pane layout has no sliding container. The list is always shown, so
        // one tap picks a section.
        assertEquals(null, mHome.findViewById(R.id.navigation_rl_container));
        ListView nav = navigation();
        nav.performItemClick(nav.getChildAt(2), 2, 2);
        AppDriver.idle(1500);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(0f, nav.getTranslationX(), 0f);
        waitForText("Testmeldung zwei: Brücke über den Fluss eröffnet");
        assertEquals(R.drawable.selector_navigation_item_selected, background(nav.getChildAt(2)));
    }

    @Test
    public void actionBarRefreshShowsChangedContent() throws Exception {
        start();
        swipeTo(1);
        waitForText(INLAND);
        change("api/inland.json", INLAND, "Geänderte Inlandsmeldung");
        // clickMenuItem returns true only if the activity handled the refresh item.
        assertTrue(shadowOf(mHome).clickMenuItem(R.id.action_refresh));
        waitForText("Geänderte Inlandsmeldung");
    }

    @Test
    public void stopperShowsEachOfItsBanners() throws Exception {
        start();
        swipeTo(1);
        waitForText(INLAND);
        // %s takes the image name, so the two calls below make one banner per name, "rot" and
        // "gruen".
        String banner = "{\"type\": \"image\", \"variants\": [{\"stopperL\": \"{{SERVER}}/img/%s.png\"}]}";
        // This replaces the empty teaser list of the inland feed with one stopper teaser that
        // carries both banners.
        change("api/inland.json", "\"teasers\": []", "\"teasers\": [{\"type\": \"stopper\", \"sophoraId\": \"stopper-1\", "
                + "\"details\": \"{{SERVER}}/api/wirtschaft/artikel-300.json\", \"banner\": ["
                + String.format(banner, "rot") + ", " + String.format(banner, "gruen") + "]}]");
        assertTrue(shadowOf(mHome).clickMenuItem(R.id.action_refresh));
        AppDriver.waitFor(() -> AppDriver.find(mHome.getWindow().getDecorView(), v -> v instanceof AdjustViewBoundsImageView) != null);
        View first = AppDriver.find(mHome.getWindow().getDecorView(), v -> v instanceof AdjustViewBoundsImageView);
        // Both banner images must end up as the two children of one parent.
        assertEquals(2, ((ViewGroup) first.getParent()).getChildCount());
    }

    @Test
    public void pullToReloadShowsChangedContentAndResetsTheBox() throws Exception {
        start();
        swipeTo(1);
        waitForText(INLAND);
        TextView label = (TextView) mHome.findViewById(R.id.resort_reload_text);
        View arrow = mHome.findViewById(R.id.resort_reload_iv_arrow);
        // The loop runs twice to check that the reload box resets well enough for a second pull to
        // work.
        for (String headline : new String[] {"Erste neue Meldung", "Zweite neue Meldung"}) {
            change("api/inland.json", INLAND, headline);
            // Without release the pull must show the release prompt and the arrow.
            pull(false);
            assertEquals("Zum Aktualisieren loslassen", label.getText().toString());
            assertEquals(View.VISIBLE, arrow.getVisibility());
            pull(true);
            waitForText(headline);
            AppDriver.idle(200);
            assertEquals("Zum Aktualisieren herunterziehen", label.getText().toString());
            assertEquals(View.VISIBLE, arrow.getVisibility());
            // After reloading, the box collapses back to height 0 and its label and arrow are
            // reset.
            assertEquals(0, mHome.findViewById(R.id.home_reload).getLayoutParams().height);
            // The headline is restored so the next round's change() finds INLAND to replace.
            change("api/inland.json", headline, INLAND);
        }
    }

    @Test
    public void offlineAndFailedStatusEachRetry() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        swipeTo(2);
        waitForText("Keine Internetverbindung. Bitte prüfen Sie Ihre Verbindung.");
        View retry = page().findViewById(R.id.fragment_status_bt);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // back online, but the server fails
        shadowOf(cm).setActiveNetworkInfo(online);
        // Moving the feed file away makes the server fail for that path while the network is back.
        Path feed = mContent.toPath().resolve("api/ausland.json");
        Path away = mContent.toPath().resolve("ausland.away");
        Files.move(feed, away);
        retry.performClick();
        waitForText("Es konnten keine gültigen Daten geladen werden.");
        Files.move(away, feed);
        // The button is looked up again rather than reusing the earlier reference.
        page().findViewById(R.id.fragment_status_bt).performClick();
        waitForText("Testmeldung zwei: Brücke über den Fluss eröffnet");
    }

    @Test
    public void refreshWhileOfflineKeepsThePageAndOffersRetry() throws Exception {
        start();
        swipeTo(1);
        waitForText(INLAND);
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // An offline refresh keeps the loaded page and offers a retry in an alert dialog.
        shadowOf(mHome).clickMenuItem(R.id.action_refresh);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Keine Internetverbindung. Bitte prüfen Sie Ihre Verbindung.",
                shadowOf(dialog).getMessage().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        change("api/inland.json", INLAND, "Meldung nach dem Verbindungsproblem");
        // The positive button retries. Now online, it loads the changed feed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForText("Meldung nach dem Verbindungsproblem");
    }

    // ------------------------------------------------------------------------

    /**
     * Starts the app on a copy of the test content, so that a test can change what is served.
     */
    private void start() throws IOException {
        // newFolder fails if "content" already exists, so start() works once per test.
        mContent = mTmp.newFolder("content");
        Path from = AppDriver.TEST_CONTENT.toPath();
        // Files.walk yields parents before their children, so each directory exists before files
        // are copied into it. The root itself maps to mContent, which already exists.
        try (Stream<Path> paths = Files.walk(from)) {
            // Casting the iterator method reference to Iterable lets the stream be used in a
            // for-each loop. The try-with-resources block closes the walk.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = mContent.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        mDriver = new AppDriver(mContent);
        mHome = mDriver.startApp();
    }

    /**
     * Replaces every occurrence of _old in the UTF-8 file. If _old is absent, the file is
     * rewritten unchanged and nothing fails here.
     */
    private void change(String _file, String _old, String _new) throws IOException {
        Path p = mContent.toPath().resolve(_file);
        Files.write(p, new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace(_old, _new)
                .getBytes(StandardCharsets.UTF_8));
    }

    private ViewPager pager() {
        return (ViewPager) mHome.findViewById(R.id.pager);
    }

    private ListView navigation() {
        return (ListView) mHome.findViewById(R.id.navigation_lv);
    }

    /**
     * Swipes page by page to the given section.
     */
    private void swipeTo(int _pos) {
        // Moves one position at a time with a 300 ms idle per step, so each page in between is
        // shown. For example, from 7 to 9 it sets 8 and then 9; from 9 to 8 it steps by -1.
        while (pager().getCurrentItem() != _pos) {
            int next = pager().getCurrentItem() + (pager().getCurrentItem() < _pos ? 1 : -1);
            pager().setCurrentItem(next);
            AppDriver.idle(300);
        }
    }

    /**
     * Opens the navigation panel and picks a section.
     */
    private void pick(int _row) {
        // Tapping the strip slides the panel in first, because a row tapped while the panel is out
        // only brings the panel in.
        mHome.findViewById(R.id.navigation_rl_container).performClick();
        AppDriver.idle(800);
        ListView nav = navigation();
        nav.performItemClick(nav.getChildAt(_row), _row, _row);
        AppDriver.idle(800);
        // Panel rows map one-to-one onto pager positions, so the pick must land on position _row.
        assertEquals(_row, pager().getCurrentItem());
    }

    private void assertWebPage() {
        // This consumes the intent that the pick or the swipe started.
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), started.getComponent().getClassName());
        assertEquals("Wahl", started.getStringExtra(WebPage.KEY_TITLE));
        // Builds and sets up the WebPage from that intent, to check what its WebView actually
        // loaded.
        WebPage web = (WebPage) org.robolectric.Robolectric.buildActivity(WebPage.class, started).setup().get();
        assertEquals(mDriver.mServer.url() + "web/wahl.html",
                shadowOf((WebView) web.findViewById(R.id.webpage_wv)).getLastLoadedUrl());
        web.finish();
    }

    /**
     * Pulls the current page down by 300 px below its teasers, and lets go if asked.
     */
    private void pull(boolean _release) {
        View sv = page().findViewById(R.id.fragment_sv);
        // Starts 320 px above the bottom of the scroll view. The moves go from top+50 to top+300
        // in 50 px steps, six of them. With a height of 1000, top is 680 and the finger stops at
        // 980.
        int top = sv.getHeight() - 320;
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, top, 0));
        for (int y = top + 50; y <= top + 300; y += 50) {
            sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        if (_release) {
            sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, top + 300, 0));
        }
    }

    private String headerLabel() {
        ViewFlipper flipper = (ViewFlipper) mHome.findViewById(R.id.actionbar_custom_flipper_category);
        // The flipper's current child is the label of the section shown.
        return ((TextView) flipper.getCurrentView()).getText().toString();
    }

    private static int background(View _row) {
        // Returns the drawable resource id the row's background was created from, as the
        // Robolectric shadow records it.
        return shadowOf(_row.getBackground()).getCreatedFromResId();
    }

    /**
     * The view of the current page.
     */
    private View page() {
        ViewPager pager = pager();
        // The pager also keeps neighbouring pages as children, so child order does not tell which
        // page is current. Each page's helper view carries its position as tag. With no match this
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (Integer.valueOf(pager.getCurrentItem()).equals(page.findViewById(R.id.fragment_dummy_helper).getTag())) {
                return page;
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private void waitForText(String _text) {
        AppDriver.waitFor(() -> shows(_text));
    }

    /**
     * Whether a shown text of the current page holds the given text.
     */
    private boolean shows(String _text) {
        // Substring match, so a text counts as shown if any collected text contains it.
        return pageTexts().stream().anyMatch(t -> t.contains(_text));
    }

    private List<String> pageTexts() {
        List<String> texts = new ArrayList<String>();
        AppDriver.collect(page(), texts);
        return texts;
    }
}
