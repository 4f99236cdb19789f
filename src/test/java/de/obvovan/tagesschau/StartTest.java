/*
 * Starts the app on the test content and checks the main screen's first content: the top story's
 * headline and the breaking news text, and that a launch with the first-start flag and jingle both
 * off still reaches the main screen.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.obvovan.tagesschau.model.Prefs;

/**
 * The launch screen opens the main screen with the served top news.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithTopNews() throws Exception {
        AppDriver driver = new AppDriver(AppDriver.TEST_CONTENT);
        List<String> texts = AppDriver.texts(driver.startApp());
        // The message lists every text on screen, so a failure shows what was there instead.
        assertTrue(texts.toString(), texts.contains("Testmeldung eins: Rathaus bekommt ein Solardach"));
        assertTrue(texts.contains("Test-Eilmeldung"));
        driver.stop();
    }

    @Test
    public void startsWithJingleTurnedOff() throws Exception {
        AppDriver driver = new AppDriver(AppDriver.TEST_CONTENT);
        // Written before startApp, so the launch sees a repeat start with the jingle off.
        Prefs.getSharedPreferences(null).edit().putBoolean("firstAppStart", false)
                .putBoolean(AppDriver.app().getString(R.string.preferences_key_PLAY_SPLASH_SOUND), false).commit();
        assertTrue(driver.startApp() instanceof Home);
        driver.stop();
    }
}
