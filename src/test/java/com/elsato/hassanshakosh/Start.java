/*
 * Finds the activity the launcher would start, builds and resumes it, then runs the main looper
 * until idle; MenuActivityTest launches its menu the same way. The test draws that screen, paints
 * any showing dialog centred on top, lists the entry names of the app's own view ids and writes
 * the picture as a PNG.
 */
package com.elsato.hassanshakosh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// Starts the app as the launcher does, prints the screen and dialog that are up and saves a
// picture of them as target/screen.png: mvn test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Throws if the manifest declares no launcher activity or names a class that is not an
     * Activity.
     */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Without this, work posted to the main looper during setup would not have run yet when
        // callers inspect the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String ids(View view) {
        // Ids of 0 or below and framework ids such as android.R.id.content are skipped, so only
        // this app's names are printed, depth first, each followed by a space.
        boolean own = view.getId() > 0 && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName());
        String names = own ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names += ids(((ViewGroup) view).getChildAt(i));
            }
        }
        return names;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " with " + ids(activity.findViewById(android.R.id.content)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog: a 320 by 470 screen and a 280 by 200 dialog give an offset of
            // 20, 135.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("dialog: " + ids(dialog.findViewById(android.R.id.content)));
        }
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
