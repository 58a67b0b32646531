/*
 * Walks the app screen by screen under Robolectric. It starts from the launcher activity, or from
 * the class given in start.activity, and for each screen builds the activity, prints its visible
 * texts and writes a PNG of its window. It then waits for the next activity that screen starts and
 * repeats. The walk ends after five screens, or when a screen starts nothing that names a
 * component.
 */
package com.example.xdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start (not a test): runs the app in Robolectric with the server stand-in on
 * 127.0.0.1, starting the launcher activity, or the one named by -Dstart.activity, and follows
 * the screens it opens, printing each one's texts and saving a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity is built.
        TestSupport.useServer();
        System.out.println("server stand-in on https://127.0.0.1:" + TestSupport.server().getPort());
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // Resolves the launcher entry through the package manager, the same way a launcher
            // finds it.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            name = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name;
        }
        File dir = new File("target/start");
        dir.mkdirs();
        // The cap of five screens stops a loop of screens that open each other.
        for (int screen = 1; name != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class)).setup().get();
            // Idling the main looper lets posted work and layout finish before the texts are read
            // and the window is drawn.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            System.out.println("== screen " + screen + ": " + name);
            printTexts(activity.getWindow().getDecorView());
            View decor = activity.getWindow().getDecorView();
            // Native graphics mode makes this draw produce real pixels for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Named by position and class, for example 1-LoginActivity.png.
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
            Intent next = null;
            // Polls up to 50 times, which is 5 seconds of looper time plus about 1 second of real
            // sleep. This still catches screens that start the next one only after background
            // work.
            for (int i = 0; i < 50 && next == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
            // An intent without a component, such as an implicit one, ends the walk.
            name = next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
        }
    }

    private static void printTexts(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // If the text is empty the hint is printed in brackets; a view with neither text nor
            // hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
