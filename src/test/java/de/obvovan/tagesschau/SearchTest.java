/*
 * Drives searches through Robolectric from the search field in Home's action bar and in Search.
 * Each test starts AppDriver on a content folder and submits a query. It then follows to the
 * Search activity and checks the navigation list, the result pages and the messages shown.
 * Robolectric only records started activities, so searchIn hands a recorded search intent to the
 * shown Search, and scrollToEnd calls Search's static scroll listener as a user's scroll would.
 * ShadowSearchables builds SearchableInfo from the manifest, which the search field and the
 * suggestions helper need. contentWithArticles copies the test content and adds articles, so
 * paging past 25 can be tried.
 */
package de.obvovan.tagesschau;

import static de.obvovan.tagesschau.AppDriver.app;
import static de.obvovan.tagesschau.AppDriver.texts;
import static de.obvovan.tagesschau.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.util.Prefs;

/**
 * Search from Home's search field: result pages, more results, a teaser in a result, messages,
 * recent-query suggestions and the reporter unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp", shadows = SearchTest.ShadowSearchables.class)
public class SearchTest {

    private static final String ARTICLE_ONE = "Testmeldung eins: Rathaus bekommt ein Solardach";
    private static final String ARTICLE_TWO = "Testmeldung zwei: Brücke über den Fluss eröffnet";

    /**
     * Set in each test, through searchFromHome or directly; stop() runs after every test.
     */
    private AppDriver mDriver;

    /**
     * The Home that searchFromHome starts; the suggestion test reads Home's suggestions through
     * it.
     */
    private Home mHome;

    @After
    public void stop() {
        mDriver.stop();
    }

    @Test
    public void queryFromHomeShowsHitsOfEveryKind() throws Exception {
        Search search = searchFromHome(AppDriver.TEST_CONTENT, "test");
        // stories, video, audio, gallery and broadcast of the served content
        assertEquals(8, navigation(search).getCount());
        assertTrue(texts(search).containsAll(java.util.List.of(ARTICLE_ONE, ARTICLE_TWO, "Testmeldung drei: Käserei stellt um",
                "Test-Galerie", "tagesschau")));
        waitFor(() -> texts(search).contains("Erster Absatz der Testmeldung zwei."));
        // a swipe to the broadcast shows its page with the broadcast's teaser
        int broadcast = SearchLayer.sResultContent.indexOf(SearchLayer.sResultContent.stream()
                .filter(c -> c instanceof Broadcast).findFirst().get());
        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(broadcast);
        // The position of the first Broadcast in SearchLayer's result content is its page's
        // position in the pager. The page has loaded once a shown view tagged with that Broadcast
        // appears.
        waitFor(() -> AppDriver.find(search.getWindow().getDecorView(), v -> v.isShown() && v.getTag() instanceof Broadcast) != null);
    }

    @Test
    public void teaserInAResultOpensItsArticle() throws Exception {
        Search search = searchFromHome(AppDriver.TEST_CONTENT, "Brücke");
        // The query has one hit, yet its page shows a teaser for the other article.
        assertEquals(1, navigation(search).getCount());
        waitFor(() -> teaser(search, ARTICLE_ONE) != null);
        teaser(search, ARTICLE_ONE).performClick();
        waitFor(() -> texts(search).contains("Erster Absatz der Testmeldung eins."));
        // The article opens in a DetailLayer inside Search, not in a new activity.
        assertTrue(search.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
    }

    @Test
    public void scrollingToTheEndLoadsTheNext25() throws Exception {
        Search search = searchFromHome(contentWithArticles(30), "Zusatzmeldung");
        ListView list = navigation(search);
        // A page holds 25 hits of the 30 served articles.
        assertEquals(25, list.getCount());
        // Reporting the end of the list loads the next page, whose last 5 make 30.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 30);
        // Article i is dated day 31 − i, so article 30 is the oldest, and the test expects it as
        // the last row.
        assertEquals("Zusatzmeldung 30", ((Content) list.getItemAtPosition(29)).getHeadline());
    }

    @Test
    public void aQueryInSearchAlsoPagesOn() throws Exception {
        Search search = searchFromHome(contentWithArticles(30), "Brücke");
        // A query from Search's own field arrives as a new search intent, and paging must still
        // work for it.
        searchIn(search, "Zusatzmeldung");
        ListView list = navigation(search);
        waitFor(() -> list.getCount() == 25);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 30);
        assertEquals("Zusatzmeldung 30", ((Content) list.getItemAtPosition(29)).getHeadline());
    }

    @Test
    public void newQueryInSearchReplacesTheResults() throws Exception {
        Search search = searchFromHome(AppDriver.TEST_CONTENT, "Brücke");
        searchIn(search, "Galerie");
        // Waits until the new hit shows and the old one is gone, so the list holds only the new
        // results.
        waitFor(() -> texts(search).contains("Test-Galerie") && !texts(search).contains(ARTICLE_TWO));
        assertEquals(1, navigation(search).getCount());
    }

    @Test
    public void noHitAndFailedLoadShowMessages() throws Exception {
        Search search = searchFromHome(AppDriver.TEST_CONTENT, "Zeppelin");
        waitFor(() -> texts(search).contains("Zu Zeppelin wurden keine Ergebnisse gefunden."));
        // With the server stopped, the next query's load fails and the failure message shows.
        mDriver.mServer.stop();
        searchIn(search, "Flughafen");
        waitFor(() -> texts(search).contains("Es konnten keine gültigen Daten geladen werden."));
    }

    @Test
    public void afterARecreationBackLeavesTheArticleAndANewQueryReplacesTheResults() throws Exception {
        Search search = searchFromHome(AppDriver.TEST_CONTENT, "Brücke");
        waitFor(() -> teaser(search, ARTICLE_ONE) != null);
        teaser(search, ARTICLE_ONE).performClick();
        waitFor(() -> texts(search).contains("Erster Absatz der Testmeldung eins."));
        // Recreating Search while the article is shown rebuilds the activity and its layers.
        search.recreate();
        AppDriver.idle(500);
        // Robolectric's shadow keeps the controller in a private field, and after recreate() that
        // controller holds the new instance.
        Search again = (Search) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(search), "controller")).get();
        again.onBackPressed();
        AppDriver.idle(500);
        // Back closes the article and returns to the SearchLayer under the same tag.
        assertTrue(again.getFragmentManager().findFragmentByTag("layer") instanceof SearchLayer);
        searchIn(again, "Galerie");
        // A new query must still replace the results after the recreation.
        waitFor(() -> texts(again).contains("Test-Galerie") && !texts(again).contains(ARTICLE_TWO));
    }

    @Test
    public void recentQueriesComeBackAsSuggestions() throws Exception {
        // Submitting the query stores it as a recent query; back then returns to Home.
        searchFromHome(AppDriver.TEST_CONTENT, "Brücke").onBackPressed();
        // The joined suggestions for a prefix must contain the whole earlier query.
        waitFor(() -> suggestions(mHome, "Brü").contains("Brücke"));
    }

    @Test
    public void secretQueryUnlocksTheReporterBlock() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        Home home = mDriver.startApp();
        // The key from Prefs, submitted as a query, must turn the flag on.
        searchView(home).setQuery(Prefs.getVzrtKey(), true);
        assertTrue(Prefs.getInstance().isVzrtEnabled());
        // Home restarts itself with a recorded intent, which is handed to the running Home.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(home, intent);
        waitFor(() -> home.findViewById(R.id.vizrt_record_btn) != null && home.findViewById(R.id.vizrt_record_btn).isShown());
        home.findViewById(R.id.vizrt_record_btn).performClick();
        // The tap on the record button opens a dialog whose message is the camera hint.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.vizrt_camera_hint), message.getText().toString());
    }

    /**
     * Starts the app on the folder, types the query into Home's search field and returns the
     * search screen once its first results show.
     */
    private Search searchFromHome(File _content, String _query) throws Exception {
        mDriver = new AppDriver(_content);
        mHome = mDriver.startApp();
        searchView(mHome).setQuery(_query, true);
        // follow() is polled until it reaches Search, and the activity reached is then read back
        // from mDriver.mActivity.
        waitFor(() -> mDriver.follow() instanceof Search);
        Search search = (Search) mDriver.mActivity;
        // Results count as shown when the list has rows or any text shows, such as the no-hit
        // message.
        waitFor(() -> navigation(search).getCount() > 0 || !texts(search).isEmpty());
        // Gives the first page time to settle before the test reads it.
        AppDriver.idle(500);
        return search;
    }

    /**
     * Submits the query in Search's field; a search intent the field sends comes back to the shown
     * Search (singleTop), as Android delivers it.
     */
    private static void searchIn(Search _search, String _query) {
        searchView(_search).setQuery(_query, true);
        Intent sent = shadowOf(app()).getNextStartedActivity();
        // Robolectric only records the intent the field starts. Only a search action is delivered,
        // as the system brings it to the singleTop Search; otherwise nothing happens.
        if (sent != null && Intent.ACTION_SEARCH.equals(sent.getAction())) {
            new Instrumentation().callActivityOnNewIntent(_search, sent);
        }
    }

    /** The search field in the activity's action bar. */
    private static SearchView searchView(Activity _activity) {
        // The first SearchView in the decor's view tree.
        return (SearchView) AppDriver.find(_activity.getWindow().getDecorView(), v -> v instanceof SearchView);
    }

    private static ListView navigation(Activity _activity) {
        return (ListView) _activity.findViewById(R.id.navigation_lv);
    }

    /** What the user's scroll to the end of the list reports to its listener. */
    private static void scrollToEnd(ListView _list) {
        // Moves the list to its last row; the scroll listener still has to be called by hand.
        _list.setSelection(_list.getCount() - 1);
        AbsListView.OnScrollListener l = Search.sNavScrollListener;
        // Reports the last five rows as visible, so first plus visible equals the total: with 25
        // rows this is onScroll(list, 20, 5, 25).
        l.onScroll(_list, _list.getCount() - 5, 5, _list.getCount());
        // The idle state follows, as when a user's scroll ends.
        l.onScrollStateChanged(_list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The suggestions that the search field's list asks for the typed text (the list itself asks
     * only while its window shows).
     */
    private static String suggestions(Activity _activity, String _typed) {
        SearchManager manager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
        StringBuilder b = new StringBuilder();
        // getSuggestions is a hidden SearchManager method, called by reflection with the
        // SearchableInfo that ShadowSearchables builds; the try closes the cursor.
        try (Cursor c = ReflectionHelpers.callInstanceMethod(manager, "getSuggestions",
                from(SearchableInfo.class, manager.getSearchableInfo(_activity.getComponentName())), from(String.class, _typed))) {
            while (c.moveToNext()) {
                // Collects each suggestion's first text column, one suggestion per line.
                b.append(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))).append('\n');
            }
        }
        return b.toString();
    }

    /** The shown view that holds a story teaser for the headline. */
    private static View teaser(Activity _activity, String _headline) {
        // Only a shown, clickable view tagged with a Story of that headline counts.
        return AppDriver.find(_activity.getWindow().getDecorView(), v -> v.isShown() && v.hasOnClickListeners()
                && v.getTag() instanceof Story && _headline.equals(((Story) v.getTag()).getHeadline()));
    }

    /** The test content plus the given number of articles with the word "Zusatzmeldung". */
    private static File contentWithArticles(int _count) throws Exception {
        Path dir = Files.createTempDirectory("searchcontent");
        // Files.walk lists each folder before its contents, so copying a folder creates it before
        // its files go in; the root itself resolves onto dir.
        try (Stream<Path> files = Files.walk(AppDriver.TEST_CONTENT.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dir.resolve(AppDriver.TEST_CONTENT.toPath().relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createDirectories(dir.resolve("api/extra"));
        for (int i = 1; i <= _count; i++) {
            // Each article's JSON has the headline Zusatzmeldung i and a day of 31 − i, so i = 1
            // gets day 30 and i = 30 gets day 01.
            Files.writeString(dir.resolve("api/extra/artikel-" + i + ".json"), String.format(
                    "{\"details\": \"{{SERVER}}/api/extra/artikel-%1$d.json\", \"date\": \"2024-03-%2$02dT07:15:00+01:00\","
                    + " \"topline\": \"Extra\", \"headline\": \"Zusatzmeldung %1$d\", \"copytext\": [{\"paragraphStyle\": \"absatz\","
                    + " \"text\": \"Text der Zusatzmeldung %1$d.\"}]}", i, 31 - i));
        }
        return dir.toFile();
    }

    /**
     * The system's searchables as Android builds them from the manifest: an activity's
     * default_searchable leads to the searchable activity, whose android.app.searchable XML gives
     * the info (Robolectric's SearchManager has none).
     */
    @Implements(SearchManager.class)
    public static class ShadowSearchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName _activity) throws Exception {
            PackageManager pm = app().getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(_activity, PackageManager.GET_META_DATA);
            // The activity's default_searchable meta-data names the searchable activity; without
            // it, the activity's own meta-data is read.
            String target = ai.metaData == null ? null : ai.metaData.getString("android.app.default_searchable");
            if (target != null) {
                // A name with a leading dot is relative to the package, as in the manifest:
                // .Search becomes the package name followed by .Search.
                ai = pm.getActivityInfo(new ComponentName(ai.packageName, target.startsWith(".") ? ai.packageName + target : target),
                        PackageManager.GET_META_DATA);
            }
            // Null when the activity has no searchable XML, and then no info is returned.
            XmlResourceParser xml = ai.loadXmlMetaData(pm, "android.app.searchable");
            // SearchableInfo.getActivityMetaData is hidden and is called by reflection to parse
            // the XML for that activity.
            return xml == null ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    from(Context.class, app()), from(XmlPullParser.class, xml), from(ComponentName.class, new ComponentName(ai.packageName, ai.name)));
        }
    }
}
