/*
 * Starts the app from the splash screen on a device where no first-run flag is stored, so the
 * splash opens Introduce. The test checks that the "what's new" text appears after the server has
 * answered, with the progress bar gone. It then checks that the button stores the flag
 * Device.mainScreen writes, starts MainScreen and finishes.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import apps.prathikantam.wxwallpapers.net.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first run's "what's new" screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceTest {

    @Test
    public void showsWhatsNewAndTheButtonEndsTheFirstRun() throws Exception {
        Device.prepare("introduce-test-device");
        Introduce intro = (Introduce) Device.start();
        TextView whatsNew = intro.findViewById(R.id.intron_whats_new);
        Device.waitUntil(() -> whatsNew.getVisibility() == View.VISIBLE);
        // The counts in the text come from the server's data: the same 60 wallpapers and 5
        // categories the other tests page through.
        assertTrue(whatsNew.getText().toString().contains("60 wallpapers in 5 categories"));
        assertEquals(View.GONE, intro.findViewById(R.id.intron_progress).getVisibility());

        intro.findViewById(R.id.intron_button).performClick();
        assertEquals("true", new Prefs().getString("FR00X125X5"));
        assertEquals(MainScreen.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
