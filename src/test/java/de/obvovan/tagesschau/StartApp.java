/*
 * Starts the app on the content folder named by the content system property, stubs/content if
 * unset, prints every text of the main screen and writes a PNG of it to target/start.png. Native
 * graphics and a fixed 400 by 700 dp screen let the views draw into a real bitmap.
 */
package de.obvovan.tagesschau;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app on a content folder, prints what the main screen
 * shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver(new File(System.getProperty("content", "stubs/content")));
        Home home = driver.startApp();
        System.out.println("Main screen:");
        for (String text : AppDriver.texts(home)) {
            System.out.println("  " + text);
        }
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        driver.stop();
    }
}
