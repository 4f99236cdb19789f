/*
 * Tests the image gallery screen reached from an article image, from the weather page and after
 * rotation, plus the slideshow interval set through the settings slider. openArticleGallery starts
 * the app, taps the first story and the image tagged with the gallery's feed URL, and builds
 * GalleryScreen from the started intent with an ActivityController, so tests can apply
 * configuration changes. Slideshow timing is checked by idling the main looper for set durations.
 * findTag and clickRow walk view trees to find tappable views by tag, or settings rows by title;
 * each test creates the driver that tearDown stops.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import de.obvovan.tagesschau.listener.ImageClickListener;

/**
 * Image galleries: an article's image opens its gallery, the slideshow runs at the interval set in
 * the settings, the weather page opens its galleries. Native graphics: the weather page hands a
 * colour as its placeholder image, which Android's BitmapFactory decodes to null and Robolectric's
 * legacy one refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Set by every test, directly or through openArticleGallery, so tearDown can stop it without a
     * null check.
     */
    private AppDriver mDriver;

    @After
    public void tearDown() {
        mDriver.stop();
    }

    @Test
    public void articleImageOpensGalleryWhosePagerStripAndTextsFollow() throws Exception {
        GalleryScreen gallery = (GalleryScreen) openArticleGallery().get();
        // The test gallery holds three images; the pager and the thumbnail strip list the same
        // count.
        assertEquals(3, pager(gallery).getAdapter().getCount());
        assertEquals(3, strip(gallery).getAdapter().getCount());
        assertShows(gallery, "1 / 3", "Testbild eins zeigt das Rathaus.");
        assertEquals("Test-Galerie", text(gallery, R.id.gallery_screen_description_tv_headline));
        // The credit is shown with a leading © sign.
        assertEquals("\u00A9 Test-Fotografin", text(gallery, R.id.gallery_screen_description_tv_copyright));

        // Swiping to the second image moves the strip; that image has no credits, and the first
        // one's are not shown for it.
        pager(gallery).setCurrentItem(1);
        // The idle lets the page change reach the strip and the description texts.
        AppDriver.idle(200);
        assertShows(gallery, "2 / 3", "Test-Galerie (2)");
        assertEquals(1, strip(gallery).getSelectedItemPosition());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_screen_description_tv_copyright).getVisibility());

        // A tap on the third thumbnail shows the third image.
        Gallery strip = strip(gallery);
        // Position 2 selects the third thumbnail; the child view passed in only fills the view
        // argument.
        strip.performItemClick(strip.getChildAt(0), 2, 2);
        AppDriver.idle(200);
        assertEquals(2, pager(gallery).getCurrentItem());
        assertShows(gallery, "3 / 3", "Test-Galerie (3)");
    }

    @Test
    public void slideshowRunsAtTheIntervalSetInSettings() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        Home home = mDriver.startApp();
        shadowOf(home).clickMenuItem(R.id.action_info);
        // follow() returns the activity the previous action started.
        Activity preferences = mDriver.follow();
        ListView headers = (ListView) preferences.findViewById(android.R.id.list);
        headers.performItemClick(null, 0, 0);
        Activity settings = mDriver.follow();
        AppDriver.idle(200);
        assertTrue(clickRow(settings.getWindow().getDecorView(), "Diashow-Intervall"));
        Activity slider = mDriver.follow();
        assertTrue(slider instanceof PreferenceSlider);

        // The user drags the bar to 2 seconds and lets go, then closes the slider.
        SeekBar bar = (SeekBar) slider.findViewById(R.id.preference_slider_sb_seekbar);
        // The bar's progress is in milliseconds, so 2000 reads as "2 Sekunden".
        bar.setProgress(2000);
        // The value is taken when the bar is let go; Cancel then only closes the slider, since the
        // slideshow below runs at 2 s.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTexts(slider, "2 Sekunden");
        slider.findViewById(R.id.preference_slider_bt_cancel).performClick();
        settings.onBackPressed();
        preferences.onBackPressed();

        GalleryScreen gallery = (GalleryScreen) openArticleGallery(home).get();
        // Every 2 s (not the 4 s default) the next image shows, after the last the first.
        View play = gallery.getWindow().getDecorView().findViewById(R.id.action_play);
        assertTrue(play.isShown());
        play.performClick();
        // Worked timing: at 1.5 s image 0 still shows, at 2.5 s image 1, at 4.5 s image 2, and at
        // 6.5 s it wraps back to image 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, pager(gallery).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pager(gallery).getCurrentItem());
        assertShows(gallery, "2 / 3", "Test-Galerie (2)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertShows(gallery, "3 / 3", "Test-Galerie (3)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertShows(gallery, "1 / 3", "Testbild eins zeigt das Rathaus.");

        // Play again pauses.
        play.performClick();
        // Paused at image 0, four more seconds must leave the pager there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, pager(gallery).getCurrentItem());
    }

    @Test
    public void weatherPageOpensItsGalleries() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        Home home = mDriver.startApp();
        ListView nav = (ListView) home.findViewById(R.id.navigation_lv);
        // The first tap shows the navigation, the second one goes to the weather page.
        nav.performItemClick(nav.getChildAt(5), 5, 5);
        AppDriver.idle(500);
        nav.performItemClick(nav.getChildAt(5), 5, 5);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("Pollenflug"));

        // Indexed by the teaser's type byte from 1 to 6; index 0 is unused.
        String[] titles = {"", "Wettertrend", "Radar", "Satellit", "Wetterbilder", "Biowetter", "Pollenflug"};
        for (byte type = 1; type <= 6; type++) {
            // Tags are compared with equals, so a Byte tag matches here, but an Integer 1 would
            // not.
            View teaser = findTag(home.getWindow().getDecorView(), Byte.valueOf(type));
            // List-like teasers react to item clicks on their first child; the others take a plain
            // click.
            if (teaser instanceof AdapterView) {
                ((AdapterView<?>) teaser).performItemClick(((AdapterView<?>) teaser).getChildAt(0), 0, 0);
            } else {
                teaser.performClick();
            }
            Activity gallery = mDriver.follow();
            String title = titles[type];
            AppDriver.waitFor(() -> "1 / 1".equals(text(gallery, R.id.gallery_screen_description_tv_status)));
            assertEquals(title, text(gallery, R.id.gallery_screen_description_tv_headline));
            // Back closes each gallery before the next teaser is tapped on Home.
            gallery.onBackPressed();
        }
    }

    @Test
    public void rotationKeepsTheShownImage() throws Exception {
        // The retained gallery is shown at once, at the kept image.
        ActivityController<GalleryScreen> controller = openArticleGallery();
        GalleryScreen shown = controller.get();
        pager(controller.get()).setCurrentItem(2);
        AppDriver.idle(200);

        // "+land" adds the landscape qualifier; configurationChange then recreates the activity
        // within the same controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppDriver.idle(500);
        GalleryScreen rotated = controller.get();
        // The first instance is destroyed, and the new one must show the kept third image.
        assertTrue(shown.isDestroyed());
        assertEquals(2, pager(rotated).getCurrentItem());
        assertShows(rotated, "3 / 3", "Test-Galerie (3)");
    }

    @Test
    public void runningSlideshowGoesOnAfterRotation() throws Exception {
        ActivityController<GalleryScreen> controller = openArticleGallery();
        controller.get().getWindow().getDecorView().findViewById(R.id.action_play).performClick();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The default interval is 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(1, pager(controller.get()).getCurrentItem());
    }

    @Test
    public void failedWeatherLoadGivesUp() throws Exception {
        // A weather feed that is not there: one reload, then the screen closes.
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        Home home = mDriver.startApp();
        // ImageClickListener reads the feed URL from the view's tag, so a plain view with a
        // missing feed's URL is enough.
        View teaser = new View(home);
        teaser.setTag(mDriver.mServer.url() + "wetter/fehlt.json");
        new ImageClickListener(home).onClick(teaser, ImageClickListener.TYPE_RADAR);
        Activity gallery = mDriver.follow();
        // After the failed loads the gallery finishes itself.
        AppDriver.waitFor(gallery::isFinishing);
    }

    private ActivityController<GalleryScreen> openArticleGallery() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        return openArticleGallery(mDriver.startApp());
    }

    /**
     * Opens the first top story and taps the image in its second paragraph.
     */
    private ActivityController<GalleryScreen> openArticleGallery(Home _home) {
        String headline = "Testmeldung eins: Rathaus bekommt ein Solardach";
        // Home loads its teasers after start, so the headline may not be tappable at once.
        AppDriver.waitFor(() -> AppDriver.tappable(_home.getWindow().getDecorView(), headline) != null);
        AppDriver.tappable(_home.getWindow().getDecorView(), headline).performClick();
        // The article's gallery image is tagged with this feed URL.
        String url = mDriver.mServer.url() + "api/multimedia/bilder/galerie-100.json";
        AppDriver.waitFor(() -> findTag(_home.getWindow().getDecorView(), url) != null);
        findTag(_home.getWindow().getDecorView(), url).performClick();
        // Building from the started intent keeps the controller, which the rotation tests need for
        // configurationChange.
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        ActivityController<GalleryScreen> controller = Robolectric.buildActivity(GalleryScreen.class, next).setup();
        // "1 / 3" shows once the gallery feed has loaded.
        AppDriver.waitFor(() -> "1 / 3".equals(text(controller.get(), R.id.gallery_screen_description_tv_status)));
        return controller;
    }

    private static ViewPager pager(Activity _gallery) {
        return (ViewPager) _gallery.findViewById(R.id.pager);
    }

    private static Gallery strip(Activity _gallery) {
        return (Gallery) _gallery.findViewById(R.id.gallery_screen_gv_navigation);
    }

    /**
     * The counter and the caption of the description panel (it fades out after a while).
     */
    private static void assertShows(Activity _gallery, String _counter, String _caption) {
        assertEquals(_counter, text(_gallery, R.id.gallery_screen_description_tv_status));
        assertEquals(_caption, text(_gallery, R.id.gallery_screen_description_tv_text));
    }

    private static String text(Activity _activity, int _id) {
        return ((TextView) _activity.findViewById(_id)).getText().toString();
    }

    private static void assertTexts(Activity _activity, String... _texts) {
        List<String> texts = AppDriver.texts(_activity);
        for (String text : _texts) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    /**
     * Taps the settings row with the title, in whichever list of the screen shows it.
     */
    private static boolean clickRow(View _view, String _title) {
        // Rows are read with getItemAtPosition, so a preference matches by title even if its row
        // has no child view yet.
        if (_view instanceof ListView) {
            ListView list = (ListView) _view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof Preference && _title.equals(String.valueOf(((Preference) item).getTitle()))) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        // Searches depth-first and stops at the first click, so at most one row is clicked;
        // returns false if no list holds the title.
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) _view).getChildAt(i), _title)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The first shown view with the tag that reacts to taps.
     */
    private static View findTag(View _view, Object _tag) {
        // Skips the whole subtree of any view that is not visible.
        if (_view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches only a view with an equal tag that has a click listener or is an AdapterView; a
        // tagged view that does not react to taps is passed over and its children are searched.
        if (_tag.equals(_view.getTag()) && (_view.hasOnClickListeners() || _view instanceof AdapterView)) {
            return _view;
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                View v = findTag(((ViewGroup) _view).getChildAt(i), _tag);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

}
