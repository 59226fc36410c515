/*
 * The app's start on its stand-in host (Robolectric): starts the stand-in servers, points the app
 * at them, launches the activity of the manifest's launcher intent, idles until HomeActivity is
 * shown, then prints the texts on that screen and writes a picture of it to target/home.png.
 * Run it with the README's start command.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * follow fails with an AssertionError if HomeActivity is not asked for within 30 seconds, and the
 * extra three-second idle lets later answers reach the screen before its texts and picture are
 * taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        StandIns.start();
        StandIns.launchMain();
        Activity home = StandIns.follow(HomeActivity.class, 30000);
        StandIns.idleUntil(() -> false, 3000);

        View root = home.getWindow().getDecorView();
        System.out.println("== " + home.getClass().getSimpleName());
        for (String text : StandIns.texts(root)) System.out.println(text);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/home.png");
    }
}
