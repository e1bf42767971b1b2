/*
 * The activity is made visible so its window and decor view get a real size, and that decor view
 * is then drawn into a bitmap of the same size. main wraps the JUnit run so it can be launched as
 * a program, with exit code 1 on any failure.
 */
package com.dorlenex.htmlquiz.launch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlenex.htmlquiz.MainActivity;
import com.dorlenex.htmlquiz.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, its host here. Launches MainActivity, prints the cards
 * that the screen shows and saves the screen as target/main-screen.png.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchMain {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(LaunchMain.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getTitle());
        ViewGroup grid = activity.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            System.out.println("карточка " + (i + 1) + ": " + ((TextView) card.findViewById(R.id.grid_text)).getText()
                    + ", рейтинг " + ((RatingBar) card.findViewById(R.id.grid_rating)).getRating());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view, which the qualifiers make 360 by 640 dp at xhdpi,
        // that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because GraphicsMode is NATIVE.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("снимок экрана: target/main-screen.png");
    }
}
