/*
 * Drives the app end to end through AppDriver against the served test content: it opens a teaser
 * and checks what the article page shows and where its taps lead. Each test builds its own driver,
 * either through open or inline, and tearDown stops that driver's server. The static helpers find
 * the pager's current page by the position stored in its layout params, search that page depth
 * first for text, and click the nearest view upward that has a click listener. Assertions
 * therefore only look at the page the user sees. Screens the app starts are checked through the
 * intents Robolectric records.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.obvovan.tagesschau.audio.AudioPlayerService;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.social.twitter.TwitterDialog;
import de.obvovan.tagesschau.util.FloatingStyle;

/**
 * The article view: open a teaser, read it, links, media, comments, font size, share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class ArticleTest {

    /**
     * The first story's headline. It is the teaser text tapped on the main screen and also the
     * headline the opened article must show.
     */
    private static final String ONE = "Testmeldung eins: Rathaus bekommt ein Solardach";

    /**
     * Gives each test a fresh directory that is deleted afterwards; only the nine-story test
     * copies content into it.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private AppDriver mDriver;

    private Home mHome;

    @After
    public void tearDown() {
        // A test that failed inside the AppDriver constructor leaves mDriver null, so there is no
        // server to stop.
        if (mDriver != null) {
            mDriver.stop();
        }
    }

    /** Starts the app and taps the teaser with the headline on the main screen's current page. */
    private void open(String _teaser, String _text) throws Exception {
        // A new driver resets the app's static state and starts its own server, so tests don't
        // share loaded content.
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        mHome = mDriver.startApp();
        // tap waits for the teaser first. waitText then polls for up to AppDriver's 20 seconds
        // until the article text is on the current page.
        tap(_teaser);
        waitText(_text);
    }

    private ViewPager pager() {
        return pager(mHome);
    }

    static ViewPager pager(Activity _activity) {
        return (ViewPager) _activity.findViewById(R.id.pager);
    }

    private View page() {
        return page(mHome);
    }

    /** The page the pager shows (a page's position is kept in its layout params). */
    static View page(Activity _activity) {
        ViewPager pager = pager(_activity);
        try {
            // ViewPager keeps each child's adapter position in a non-public layout-params field.
            // Matching on that position, not on the child index, picks the page at getCurrentItem
            // whatever order the pages were added in.
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                    return child;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // If no child carries the current position yet, the whole pager is returned, so searches
        // run over every page built so far.
        return pager;
    }

    /** Swipes the pager to the page. */
    private void swipe(int _page) {
        pager().setCurrentItem(_page);
        // Idling 300 ms lets the page change and the posts it causes run before the caller looks
        // at the new page.
        AppDriver.idle(300);
    }

    private void waitText(String _text) {
        waitText(mHome, _text);
    }

    static void waitText(Activity _activity, String _text) {
        // If the text never appears, AppDriver.waitFor throws an AssertionError after 20 seconds.
        AppDriver.waitFor(() -> find(page(_activity), _text) != null);
    }

    /** The first shown text view under the view that holds the text. */
    static TextView find(View _view, String _text) {
        // Hidden subtrees are skipped, so text on a gone or invisible view never counts as shown.
        if (_view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches with contains, so a partial text such as "Testmeldung zwei" finds the full
        // headline; the first match in depth-first order wins.
        if (_view instanceof TextView && ((TextView) _view).getText().toString().contains(_text)) {
            return (TextView) _view;
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                TextView tv = find(((ViewGroup) _view).getChildAt(i), _text);
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    private void tap(String _text) {
        tap(mHome, _text);
    }

    /** Taps the text on the shown page: the nearest view around it that takes clicks gets it. */
    static void tap(Activity _activity, String _text) {
        // Waiting first means find has a view to return when the text arrives late.
        waitText(_activity, _text);
        click(find(page(_activity), _text));
    }

    /** Taps the view: the nearest view around it that takes clicks gets it. */
    static void click(View _view) {
        View v = _view;
        // The click goes to the first view from the text view upward that has a listener, just as
        // a row around a headline would get the tap.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the link text inside the text view that holds it. */
    private void tapLink(String _text, String _link) {
        TextView tv = find(page(), _text);
        Spanned text = (Spanned) tv.getText();
        // indexOf finds the first place the link text occurs. The spans over that single character
        // [at, at + 1) are taken, and the first one's onClick is called as a tap on the link
        // would.
        int at = text.toString().indexOf(_link);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(tv);
    }

    static Intent started(Class<?> _screen) {
        // Robolectric queues started intents; each call takes the next one not yet taken, so
        // consecutive calls check the screens in the order the app started them.
        Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(_screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private PopupWindow menu(int _item) {
        shadowOf(mHome).clickMenuItem(_item);
        AppDriver.idle(300);
        // Robolectric's latest popup window is the one the menu item just showed, as long as the
        // item shows one.
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    private String headline() {
        TextView tv = (TextView) page().findViewById(R.id.article_head_tv_headline);
        // An empty string, rather than null, when the page has no headline view, so startsWith in
        // a waitFor stays false instead of throwing.
        return tv != null ? tv.getText().toString() : "";
    }

    @Test
    public void teaserOpensArticleWithPanelAndBack() throws Exception {
        // The first paragraph only appears once the detail layer has replaced the section page.
        open(ONE, "Erster Absatz der Testmeldung eins.");
        assertTrue(mHome.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
        // head, text, subheading, an image the text flows beside, related items
        assertEquals(ONE, headline());
        assertNotNull(find(page(), "Test-Zwischenüberschrift"));
        TextView beside = (TextView) page().findViewById(R.id.article_floating_tv);
        assertEquals("Zweiter Absatz der Testmeldung eins.", beside.getText().toString());
        // Exactly one FloatingStyle span at the paragraph's start marks the text that flows beside
        // the image.
        assertEquals(1, ((Spanned) beside.getText()).getSpans(0, 1, FloatingStyle.class).length);
        assertNotNull(find(page(), "Testmeldung zwei: Brücke über den Fluss eröffnet"));
        assertNotNull(find(page(), "Test-Galerie"));

        // the panel lists the layer's stories (the stopper is none), one row per page
        ListView panel = (ListView) mHome.findViewById(R.id.navigation_lv);
        // Three panel rows and three pager pages: the panel and the pager count the same stories.
        assertEquals(3, panel.getAdapter().getCount());
        assertEquals(3, pager().getAdapter().getCount());

        // swipe to the next story
        swipe(1);
        waitText("Erster Absatz der Testmeldung zwei.");

        // a panel row opens its own story
        mHome.findViewById(R.id.navigation_rl_container).performClick();
        // Idling 1.5 s after the click on the panel container lets the panel open before a row is
        // clicked.
        AppDriver.idle(1500);
        // Position 2 with id 2 picks the third row, the third story.
        panel.performItemClick(panel.getChildAt(2), 2, 2);
        waitText("Erster Absatz der Testmeldung drei.");
        assertEquals("Testmeldung drei: Käserei stellt um", headline());

        // back returns to the section page
        mHome.onBackPressed();
        // One second lets the back navigation replace the detail layer with the section layer.
        AppDriver.idle(1000);
        assertTrue(mHome.getFragmentManager().findFragmentByTag("layer") instanceof ResortLayer);
        waitText(ONE);
    }

    @Test
    public void leavingRightAfterTheTapShowsTheArticleOnReturn() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        mHome = mDriver.startApp();
        tap(ONE);
        // The user leaves before the article's layer is swapped in, 600 ms after the tap.
        mDriver.mController.pause().saveInstanceState(new Bundle()).stop();
        // 1000 ms runs past the 600 ms swap time before the user returns.
        AppDriver.idle(1000);
        // Restart, start and resume play the return; the article must be shown afterwards.
        mDriver.mController.restart().start().resume();
        waitText("Erster Absatz der Testmeldung eins.");
    }

    @Test
    public void sectionTeaserOpensArticle() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        mHome = mDriver.startApp();
        waitText(ONE);
        // Page 2 of the main pager holds a teaser for story two.
        swipe(2);
        tap("Testmeldung zwei");
        waitText("Zweiter Absatz der Testmeldung zwei.");
        assertTrue(mHome.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
    }

    @Test
    public void linksOpenWebPageOrArticle() throws Exception {
        open(ONE, "Test-Absatz mit Linkbox.");
        // The link box, the external link and the web link in the text all point to this served
        // page.
        String web = mDriver.mServer.url() + "web/artikel.html";
        // link box row
        tap("Test-Link");
        Intent intent = started(WebPage.class);
        assertEquals(web, intent.getStringExtra("url"));
        assertEquals("Test-Link", intent.getStringExtra("title"));

        // the external link and a web link in the text of another story
        swipe(2);
        tap("Weiterlesen bei Test-Webseite");
        intent = started(WebPage.class);
        assertEquals(web, intent.getStringExtra("url"));
        assertEquals("Testmeldung drei: Käserei stellt um", intent.getStringExtra("title"));
        tapLink("Siehe Testmeldung zwei", "Test-Webseite");
        assertEquals(web, started(WebPage.class).getStringExtra("url"));

        // an internal .json link opens that article
        tapLink("Siehe Testmeldung zwei", "Testmeldung zwei");
        // The internal link replaces the page's article, so the headline is polled until it
        // changes.
        AppDriver.waitFor(() -> headline().startsWith("Testmeldung zwei"));
        // The back stack holds two entries once the linked article has opened.
        assertEquals(2, mHome.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void mediaGetTheirScreensExtras() throws Exception {
        open(ONE, "Zweiter Absatz der Testmeldung eins.");
        String server = mDriver.mServer.url();
        // the image beside the text
        click(page().findViewById(R.id.article_paragraph_teaser_media_iv_image));
        Intent intent = started(GalleryScreen.class);
        assertEquals(server + "api/multimedia/bilder/galerie-100.json",
                intent.getBundleExtra("extra").getString("detailsURL"));
        // the video of the text
        click(page().findViewById(R.id.article_floating_iv));
        intent = started(VideoPlayerScreen.class);
        assertEquals(server + "media/clip.mp4", intent.getBundleExtra("bundle").getString("url"));
        assertEquals(server + "api/multimedia/video/verwandte-100.json",
                intent.getBundleExtra("bundle").getString("related"));
        // the poll of the related items
        tap("Test-Umfrage");
        assertEquals(server + "api/letzteumfrage100.json", started(PollOverlay.class).getStringExtra("detailsURL"));
        // the audio of the related items goes to the player service
        View audio = tagged(page(), Audio.class);
        audio.performClick();
        // Comparing from the known URL, not from mUrl, keeps a null mUrl false instead of throwing
        // while the click reaches the service.
        AppDriver.waitFor(() -> server.concat("media/audio.mp3").equals(field(mDriver.mAudioService, "mUrl")));
    }

    /** The first view under the given one that takes clicks and carries a tag of the class. */
    private static View tagged(View _view, Class<?> _tag) {
        // A view must both take clicks and carry a tag of the class; a tagged view without a
        // listener is passed over and its children are searched.
        if (_view.hasOnClickListeners() && _tag.isInstance(_view.getTag())) {
            return _view;
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                View v = tagged(((ViewGroup) _view).getChildAt(i), _tag);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static Object field(AudioPlayerService _service, String _name) {
        try {
            // getDeclaredField only sees fields declared on AudioPlayerService itself, not
            // inherited ones.
            java.lang.reflect.Field f = AudioPlayerService.class.getDeclaredField(_name);
            f.setAccessible(true);
            return f.get(_service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void commentsLoadOnMore() throws Exception {
        // The count heading shows the comment area loaded; only the newest comment is shown before
        // "more" is tapped.
        open(ONE, "2 Kommentare zur Meldung");
        assertNotNull(find(page(), "Neuester Kommentar von testnutzer2"));
        tap("Weitere Kommentare laden");
        waitText("Test-Kommentar eins.");
        // Once every comment is loaded, the load-more row is gone.
        assertEquals(View.GONE, page().findViewById(R.id.article_meta_comment_area_load_more_incl).getVisibility());
    }

    @Test
    public void commentsComeTenAtATime() throws Exception {
        open(ONE, "Zweiter Absatz der Testmeldung eins.");
        swipe(1);
        tap("Weitere Kommentare laden");
        // Story two has twelve comments. The first "more" shows ten, 12 down to 3 (12 − 3 + 1 =
        // 10), so comment 2 must still be absent.
        waitText("Text der Meinung 3.");
        // the feed's newest first: 12 down to 3, then the rest on the next "more"
        assertEquals(null, find(page(), "Text der Meinung 2."));
        tap("Weitere Kommentare laden");
        waitText("Text der Meinung 1.");
        // The second "more" loads the last two, and the load-more row disappears.
        assertEquals(View.GONE, page().findViewById(R.id.article_meta_comment_area_load_more_incl).getVisibility());
    }

    @Test
    public void fontSizeAppliesToOpenAndLaterPages() throws Exception {
        open(ONE, "Erster Absatz der Testmeldung eins.");
        // The normal size is measured before the level changes; getTextSize gives pixels.
        float normal = find(page(), "Erster Absatz der Testmeldung eins.").getTextSize();
        // big, then biggest: each of the four items sets a level
        menu(R.id.action_font).getContentView().findViewById(R.id.article_menu_fontsize_popup_rl_item3).performClick();
        menu(R.id.action_font).getContentView().findViewById(R.id.article_menu_fontsize_popup_rl_item4).performClick();
        // The biggest level is expected 8 above the normal size, checked within 0.01.
        assertEquals(normal + 8, find(page(), "Erster Absatz der Testmeldung eins.").getTextSize(), 0.01);
        // the third story is built afterwards, from the normal size
        swipe(2);
        waitText("Erster Absatz der Testmeldung drei.");
        // A page built after the change must get the same size as the open one.
        assertEquals(normal + 8, find(page(), "Erster Absatz der Testmeldung drei.").getTextSize(), 0.01);
    }

    @Test
    public void shareMoreTwitterFacebook() throws Exception {
        open(ONE, "Erster Absatz der Testmeldung eins.");
        String link = mDriver.mServer.url() + "web/artikel.html";
        PopupWindow share = menu(R.id.action_share);
        assertTrue(share.isShowing());
        View v = share.getContentView();
        assertEquals(ONE, ((TextView) v.findViewById(R.id.article_menu_share_popup_tv_headline)).getText().toString());
        // The deep link line comes from a string resource filled with the app's package name.
        assertEquals(mHome.getString(R.string.popup_share_deeplink, mHome.getPackageName()),
                ((TextView) v.findViewById(R.id.article_menu_share_popup_tv_deeplink)).getText().toString());

        // "more": the system chooser with the article's text and link
        v.findViewById(R.id.article_menu_share_popup_tv_more).performClick();
        Intent chooser = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent under EXTRA_INTENT; that intent's text must carry
        // both the title and the link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Titel: " + ONE) && text.contains("Link: " + link));

        // twitter: the dialog gets the message with the short link of the stand-in shortener
        mHome.getSharedPreferences(TwitterDialog.SHARED_PREFERENCES_NAME, 0).edit()
                .putString(TwitterDialog.OAUTH_TOKEN, "t").putString(TwitterDialog.OAUTH_TOKEN_SECRET, "s").commit();
        // With a token and secret stored, the twitter tap leads to the dialog tagged "dlg".
        menu(R.id.action_share).getContentView().findViewById(R.id.article_menu_share_popup_iv_twitter).performClick();
        AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("dlg") != null);
        String message = ((DialogFragment) mHome.getFragmentManager().findFragmentByTag("dlg")).getArguments().getString("text");
        // The link follows the message's first line break. With no break, indexOf gives -1 and the
        // whole message is taken.
        String shortLink = message.substring(message.indexOf('\n') + 1);
        assertTrue(message, shortLink.startsWith(mDriver.mServer.url() + "s/"));
        HttpURLConnection con = (HttpURLConnection) new URL(shortLink).openConnection();
        // Redirects are not followed, so the test sees the shortener's own 302 and its Location
        // header.
        con.setInstanceFollowRedirects(false);
        assertEquals(302, con.getResponseCode());
        assertEquals(link, con.getHeaderField("Location"));

        // facebook without login: the settings
        mHome.getFragmentManager().beginTransaction().remove(mHome.getFragmentManager().findFragmentByTag("dlg")).commit();
        menu(R.id.action_share).getContentView().findViewById(R.id.article_menu_share_popup_iv_facebook).performClick();
        // Without a facebook login, the tap starts the settings screen.
        started(Preferences.class);
    }

    @Test
    public void twitterGetsLongLinkWithoutShortener() throws Exception {
        open(ONE, "Erster Absatz der Testmeldung eins.");
        // The shortener URL is switched after start; the message must then end in the long article
        // link.
        de.obvovan.tagesschau.model.Prefs.getSharedPreferences(mHome).edit()
                .putString(de.obvovan.tagesschau.util.TinyUrl.KEY_SHORTENER_URL, mDriver.mServer.url() + "kein-dienst?url=").commit();
        mHome.getSharedPreferences(TwitterDialog.SHARED_PREFERENCES_NAME, 0).edit()
                .putString(TwitterDialog.OAUTH_TOKEN, "t").putString(TwitterDialog.OAUTH_TOKEN_SECRET, "s").commit();
        menu(R.id.action_share).getContentView().findViewById(R.id.article_menu_share_popup_iv_twitter).performClick();
        AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("dlg") != null);
        String message = ((DialogFragment) mHome.getFragmentManager().findFragmentByTag("dlg")).getArguments().getString("text");
        assertTrue(message, message.endsWith("\n" + mDriver.mServer.url() + "web/artikel.html"));
    }

    @Test
    public void ninthStoryIsNoElectionPage() throws Exception {
        // a section with nine stories, on a copy of the test content
        File content = mFolder.newFolder("content");
        // Files.walk visits each directory before its entries, and copying a directory creates it
        // empty, so its files can follow. The root maps to the existing content folder, which the
        // isDirectory check skips.
        try (Stream<Path> files = Files.walk(AppDriver.TEST_CONTENT.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = content.toPath().resolve(AppDriver.TEST_CONTENT.toPath().relativize(from).toString());
                if (!Files.isDirectory(to)) {
                    Files.copy(from, to);
                }
            }
        }
        StringBuilder teasers = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Builds eight teasers, w1 to w8. Even numbers point at inland/artikel-100, odd at
            // ausland/artikel-200; for example i = 2 gives "w2" with the headline
            // Wirtschaftsmeldung 2.
            teasers.append(i > 1 ? "," : "").append("{\"type\": \"story\", \"sophoraId\": \"w").append(i)
                    .append("\", \"details\": \"{{SERVER}}/api/").append(i % 2 == 0 ? "inland/artikel-100" : "ausland/artikel-200")
                    .append(".json\", \"topline\": \"W\", \"headline\": \"Wirtschaftsmeldung ").append(i).append("\"}");
        }
        Path section = content.toPath().resolve("api/wirtschaft.json");
        // Fills the section's empty teaser list. If the file lacks exactly that text, it stays
        // unchanged.
        Files.writeString(section, Files.readString(section).replace("\"teasers\": []", "\"teasers\": [" + teasers + "]"));

        mDriver = new AppDriver(content);
        mHome = mDriver.startApp();
        waitText(ONE);
        // passing the audio page builds the election page beside it
        swipe(7);
        swipe(3);
        tap("Testmeldung drei");
        waitText("Erster Absatz der Testmeldung drei.");
        // The detail pager holds nine stories for this section.
        assertEquals(9, pager().getAdapter().getCount());
        // Clears earlier recorded starts, so the check below only sees what swiping to the last
        // page starts.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        // Index 8 is the ninth story; it must show its article and start no other screen.
        swipe(8);
        waitText("Erster Absatz der Testmeldung eins.");
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}
