/*
 * Runs one session of the app instead of asserting anything. It starts a driver on the folder
 * named by the lotto.folder property, draws the whole window into a bitmap saved as a PNG, and
 * prints the visible texts of the top page one per line.
 */
package jalnero.lotto;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs LottozoApp against the stand-in draw-file server serving the folder
 * in -Dlotto.folder (or an empty one), writes the screen to target/screen.png and prints the texts
 * of the page on top. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String folder = System.getProperty("lotto.folder");
        // An unset or empty property serves a fresh empty folder.
        AppDriver driver = new AppDriver(folder == null || folder.isEmpty() ? null : new File(folder));
        try {
            driver.start();
            View screen = driver.app.getWindow().getDecorView();
            // Under native graphics mode this draw produces real pixels in the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            new File("target").mkdirs();
            try(OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            for(String text : AppDriver.texts(driver.topPage()))
                System.out.println(text);
        } finally {
            // finally stops the server even when the start or the file write fails.
            driver.stop();
        }
    }
}
