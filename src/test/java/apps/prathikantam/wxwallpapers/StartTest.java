/*
 * Tests the application class Main and the Splashscreen start against what Device prepares before
 * each test. The first test checks what Main sets up and where the start leads, on the first run
 * and on later ones. Each other test breaks one step of the start: the server's reply, the
 * connection, the network or the storage permission. It then checks the dialog that is shown and
 * what its buttons do. The dialog and click helpers read the latest dialog and press its buttons.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import apps.prathikantam.wxwallpapers.net.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Main and Splashscreen, and the start's error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void device() throws Exception {
        Device.prepare("start-test-device");
    }

    @After
    public void serveTheAppsToken() {
        // The maintenance test sets this property, and clearing it after every test keeps it from
        // reaching the next one.
        System.clearProperty("wxstub.token");
    }

    /**
     * Asserts that the latest dialog is showing with the given title and button texts; a null
     * negative skips the check of that button.
     */
    private static AlertDialog dialog(String title, String positive, String negative) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView titleView = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(title, titleView.getText().toString());
        assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        if (negative != null) {
            assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog buttons hand their listeners to a handler on the main looper, so without
        // this idle the click's effect would not yet have happened when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunStoresTheConfigAndOpensIntroduceThenLaterRunsOpenMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Both exist once the application is created, before any activity runs.
        assertNotNull(Main.requestQueue);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(Main.downloadChannelId));

        Activity first = Device.start();
        assertEquals(Introduce.class, first.getClass());
        String user = Main.userKey;
        // The stored config's host is the stub server's url, so the start stored the config it was
        // served.
        assertEquals(Device.server.url(), AppConfig.getSanketaList().Host);

        // The same device id keeps its user number; the flag of a finished first run opens MainScreen.
        new Prefs().putString("FR00X125X5", "true");
        // The field is overwritten before onCreate, so equality afterwards shows that onCreate set
        // the user number again rather than leaving the old value in place.
        Main.userKey = "0";
        ((Main) app).onCreate();
        assertEquals(user, Main.userKey);
        assertEquals(MainScreen.class, Device.start().getClass());
        assertEquals(user, Main.userKey);
    }

    @Test
    public void aShortReplyShowsTheMaintenanceMessageAndOkCloses() {
        System.setProperty("wxstub.token", "ember");
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // The dialog shows only once the reply has arrived, so the test waits for it instead of
        // reading it straight after setup.
        Device.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = dialog("Under maintenance", "OK", null);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("maintenance"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedInitAsksToRetryAndARetryGoesOn() throws Exception {
        // Binding port 0 takes a free port, and the try closes the socket at once, so requests
        // sent through that proxy port are refused and the start's request fails.
        try (ServerSocket nobody = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(nobody.getLocalPort()));
        }
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Device.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The proxy port is pointed back at the stub server before Retry, so the retried request
        // gets through.
        System.setProperty("http.proxyPort", String.valueOf(Device.server.port()));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitUntil(splash::isFinishing);
        assertEquals(Introduce.class, Device.next(splash).getClass());
    }

    @Test
    public void withoutNetworkTheStartAsksToRetryOrClose() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the dialog is already up when setup returns, so here it is read
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);

        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        click(dialog("WX requires internet", "Retry", "Close"), DialogInterface.BUTTON_POSITIVE);
        // Retry starts a fresh Splashscreen and finishes this one.
        assertEquals(Splashscreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second Splashscreen is needed because the first has finished; on it, Close only
        // finishes the activity.
        Splashscreen again = Robolectric.buildActivity(Splashscreen.class).setup().get();
        click(dialog("WX requires internet", "Retry", "Close"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRefusedStoragePermissionAsksAgainOrCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With the permission denied, setup asks for it with request code 1, the code that the
        // results passed below reuse.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);

        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = dialog("Storage permission required", "Enable", "Close");
        // The first request is kept so that Enable can be shown to ask again: a different last
        // request object means a new request was made.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());

        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        click(dialog("Storage permission required", "Enable", "Close"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());

        // Granted, the start goes on to Init and Introduce.
        Splashscreen granted = Robolectric.buildActivity(Splashscreen.class).setup().get();
        granted.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The test waits for the splash to finish before it reads the activity that came next.
        Device.waitUntil(granted::isFinishing);
        assertEquals(Introduce.class, Device.next(granted).getClass());
    }
}
