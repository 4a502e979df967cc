/*
 * Walks the app's start as a user would see it, one screen at a time. start builds Splashscreen.
 * For each activity it idles the main looper until that activity starts another or three seconds
 * pass, records the screen with show, then asks Device.next for the started activity. A screen
 * that starts nothing in that time ends the walk. show prints the screen's visible text through
 * describe, adds a dialog if one is showing, and writes the window as a PNG named after the
 * activity class.
 */
package apps.prathikantam.wxwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (not part of the default test run): the stub server and the
 * device's part from Device, then Main and the launcher Splashscreen, then each activity the app
 * starts, until it waits for the user. Prints each screen it reached and saves its picture under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.prepare("start-device");
        Activity screen = Robolectric.buildActivity(Splashscreen.class).setup().get();
        while (screen != null) {
            Activity current = screen;
            // The three-second limit is per screen. Between checks, idling the main looper runs
            // the work posted to it, and the 10 ms sleep gives other threads time.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end && shadowOf(current).peekNextStartedActivity() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            show(current);
            // The inner loop also ends on the timeout, so the started activity is checked again
            // here; none found means null, which ends the outer loop.
            screen = shadowOf(current).peekNextStartedActivity() == null ? null : Device.next(current);
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder text = new StringBuilder("== " + name + ": " + activity.getTitle() + "\n");
        View root = activity.getWindow().getDecorView();
        describe(root, text);
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), text);
        }
        System.out.print(text);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The picture takes the decor view's laid-out size and draws only the activity window, so
        // a dialog shows in the text but not in the PNG.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void describe(View view, StringBuilder text) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText().toString().trim()).append("\n");
        }
        // A RecyclerView that has an adapter is reported as its item count alone, and its children
        // are not visited.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            text.append("  list of ").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items\n");
            return;
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the printed lines follow the
            // view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
