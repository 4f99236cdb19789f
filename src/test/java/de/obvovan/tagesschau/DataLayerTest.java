/*
 * Runs LoaderThreadGeneric and IndexHandler directly against the driver's server, without any
 * screen. load() starts a loader with a listener that stores its ThreadResult in mResult, and
 * polls until the result is set. The tests check the config load and its stored base URL, the
 * parsed index feed, an index with null and empty entries, and a failed load.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.obvovan.tagesschau.config.ConfigController;
import de.obvovan.tagesschau.config.DatasetConfig;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.json.IndexHandler;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;

/**
 * The data layer against the stand-in server: config, feeds and failed loads reach their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private AppDriver mDriver;

    /**
     * The listener may run on another thread, so the result passes through an AtomicReference;
     * each test makes a single load.
     */
    private final AtomicReference<ThreadResult> mResult = new AtomicReference<ThreadResult>();

    @Before
    public void serve() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
    }

    @After
    public void stop() {
        mDriver.stop();
    }

    private ThreadResult load(byte _type, String _param) {
        // The byte type selects what is loaded; the other arguments are the same for every test.
        new LoaderThreadGeneric(AppDriver.app(), _type, mResult::set, (byte) 1, _param, false, true).execute();
        AppDriver.waitFor(() -> mResult.get() != null);
        return mResult.get();
    }

    @Test
    public void configLoadReachesListenerAndIsStored() {
        // Type 1 yields a DatasetConfig whose main base URL is the server's.
        ThreadResult result = load((byte) 1, "");
        assertEquals(1, result.getType());
        assertEquals(mDriver.mServer.url(), ((DatasetConfig) result.getObject()).getBaseURLMain());

        // callConfig has to store base_url in the preferences and set the static
        // ConnectionHandler.BASE_URL to the server URL plus "api/".
        ConfigController.getInstance(AppDriver.app()).callConfig();
        AppDriver.waitFor(() -> mDriver.mServer.url().equals(Prefs.getSharedPreferences(null).getString("base_url", null)));
        assertEquals(mDriver.mServer.url() + "api/", ConnectionHandler.BASE_URL);
    }

    @Test
    public void indexFeedGivesItsTeasers() {
        ConnectionHandler.getInstance(AppDriver.app());
        // BASE_URL is static, so it is set here, after getInstance, so that this load reads from
        // the server's api/ path.
        ConnectionHandler.BASE_URL = mDriver.mServer.url() + "api/";
        ThreadResult result = load((byte) 2, null);
        DatasetIndex index = (DatasetIndex) result.getObject();
        assertEquals("Testmeldung eins: Rathaus bekommt ein Solardach", index.getStoryTeaser().get(0).getHeadline());
    }

    @Test
    public void nullTrackingEntriesAndAnEmptyGroupKeepTheIndexAndItsStories() throws Exception {
        // Adds a null tracking pixel, an empty additionalNews group and a null pixel in the first
        // top story to the test index; parsing must still give the first headline.
        JSONObject json = new JSONObject(Files.readString(new File(AppDriver.TEST_CONTENT, "api/index.json").toPath()));
        json.getJSONArray("trackingPixels").put(JSONObject.NULL);
        json.getJSONArray("additionalNews").put(new JSONObject());
        json.getJSONArray("topstories").getJSONObject(0).put("trackingPixels", new JSONArray().put(JSONObject.NULL));
        DatasetIndex index = IndexHandler.getDatasetIndex(json);
        assertEquals("Testmeldung eins: Rathaus bekommt ein Solardach", index.getStoryTeaser().get(0).getHeadline());
    }

    @Test
    public void failedLoadReachesListenerAsLoadFailed() throws Exception {
        // The quizzes, which the server does not have: their tracking pixels are read from no dataset.
        ThreadResult result = load((byte) 25, null);
        // A failure reports type LOAD_FAILED and carries the requested type, 25, as its object.
        assertEquals(LoaderThreadGeneric.LOAD_FAILED, result.getType());
        assertEquals((byte) 25, result.getObject());
    }
}
