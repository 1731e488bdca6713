/*
 * Boots the app in Robolectric through the real activity lifecycle, then draws each of the four
 * ViewPager pages into a bitmap and saves it as a PNG under target/, printing each path. The
 * screen is fixed at 360 by 640 dp at xhdpi, and native graphics mode makes the decor view draw
 * real pixels instead of blank bitmaps.
 */
package com.ralmeto.tosguide;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (not a test; surefire's default run skips the name): starts the app in
 * Robolectric as a launcher tap does, MyApplication then MainActivity, on the databases as they
 * are, and writes a PNG of each tab page to target/. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets one second of main-looper time pass so posted and delayed work from startup runs
        // before the first capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = activity.findViewById(R.id.vp_guide);
        View decor = activity.getWindow().getDecorView();
        String[] names = {"guide", "category", "craft", "team"};
        for (int i = 0; i < names.length; i++) {
            // Passing false skips the page-change animation, and the next idle lets the new page
            // lay out before it is drawn.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The bitmap takes the decor view's laid-out size, so each PNG covers the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Names carry index and page, e.g. tab-1-category.png; the target folder must already
            // exist, as it does in a Maven build.
            File png = new File("target", "tab-" + i + "-" + names[i] + ".png").getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(png);
        }
    }
}
