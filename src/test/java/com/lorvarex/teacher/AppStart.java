/*
 * Walks the first launch from start to finish. Each next screen is built from the Intent its
 * predecessor started, so the run follows the app's own navigation instead of naming each
 * activity. The messaging token is delivered before the launcher is built. Each wait spins the
 * main looper through AppTestCase.waitFor until a network answer has changed the screen. The
 * snapshots use one fixed size, so images from different runs can be compared.
 */
package com.lorvarex.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorvarex.teacher.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, in Robolectric with the server stand-in: Firebase's provider
 * and a messaging token, the launcher, sign-in with the seed teacher, then Home. Saves a PNG of
 * each screen under target/screens and prints its name. Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Runs before any activity exists, so the token is already present when the launcher
        // starts.
        deliverToken("start-token");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: SplashActivity (the launcher, no content)");
        // getNextStartedActivity takes the Intent the launcher started off the queue, and the
        // sign-in screen is built from it.
        Activity login = show(shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.activity_login_editText_user_id)).setText("T017");
        ((EditText) login.findViewById(R.id.activity_login_editText_password)).setText("teach123");
        save(login);
        login.findViewById(R.id.activity_login_button_login).performClick();
        // peek leaves the Intent queued, so the getNextStartedActivity call below can still take
        // it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity home = show(shadowOf(login).getNextStartedActivity());
        GridView grid = home.findViewById(R.id.activity_home_gridview);
        // Waits until the grid has an adapter, so the snapshot is not taken of an empty grid.
        waitFor(() -> grid.getAdapter() != null);
        save(home);
    }

    /**
     * Needs an Intent with an explicit component, because the class is resolved by name from it.
     */
    private static Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        return activity;
    }

    private static void save(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A fixed 1080 by 1920 layout gives every PNG the same size whatever screen Robolectric
        // emulates.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens if it is absent, and a file for the same activity class is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
