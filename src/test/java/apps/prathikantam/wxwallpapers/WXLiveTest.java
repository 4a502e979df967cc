/*
 * Tests the WXLive settings screen against the stub server that Device prepares, with MainScreen
 * already open. open builds a fresh WXLive and waits for its loading layout to go, after which the
 * spinners hold the server's choices and any stored ones. The tests check the defaults, and that
 * Set stores the choices and opens the system's live wallpaper chooser. They also check that a
 * missing list keeps the stored type, that an active ChangerService only gets its settings saved,
 * and that the drawer entry depends on the live wallpaper feature.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import apps.prathikantam.wxwallpapers.net.Prefs;
import apps.prathikantam.wxwallpapers.servcs.ChangerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live wallpaper's settings. */
@RunWith(RobolectricTestRunner.class)
public class WXLiveTest {

    private MainScreen main;

    @Before
    public void start() throws Exception {
        Device.prepare("wxlive-device");
        // MainScreen serves as the context for the wallpaper manager and as the drawer to select
        // from.
        main = Device.mainScreen();
    }

    private WXLive open() {
        WXLive live = Robolectric.buildActivity(WXLive.class).setup().get();
        // Each call builds a new activity, so a second open shows only what an earlier one stored.
        Device.waitUntil(() -> live.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return live;
    }

    @Test
    public void choicesComeFromTheServerAndSetSavesThemAndOpensTheChooser() {
        WXLive live = open();
        Spinner type = live.findViewById(R.id.spinner_type);
        Spinner frequency = live.findViewById(R.id.spinner_frequency);
        Spinner action = live.findViewById(R.id.spinner_action);
        CheckBox box = live.findViewById(R.id.checkBox);
        Button set = live.findViewById(R.id.set_wx_live_walls);
        // Six types come from the server. Before anything is stored, the defaults are All and 1
        // day, and the action chooser is hidden.
        assertEquals(6, type.getAdapter().getCount());
        assertEquals("All", type.getSelectedItem());
        assertEquals("1 day", frequency.getSelectedItem());
        assertEquals(View.GONE, live.findViewById(R.id.wx_act_choose).getVisibility());
        assertEquals("Gesture disabled", box.getText().toString());
        assertEquals("Set live wallpaper", set.getText().toString());

        // Checking the box shows the action chooser and changes the box's text.
        box.performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.wx_act_choose).getVisibility());
        assertEquals("Gesture enabled", box.getText().toString());
        // Positions 3, 1 and 2 are the ones the second open reads back as Space, 15 minutes and
        // Two finger double tap.
        type.setSelection(3);
        frequency.setSelection(1);
        action.setSelection(2);
        set.performClick();
        // ChangerService is not the current wallpaper here, so Set tells the user to pick WX Live
        // and starts the chooser.
        assertEquals("Choose WX Live in the list", ShadowToast.getTextOfLatestToast());
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(live).getNextStartedActivity().getAction());
        assertEquals("Space", new Prefs().getString("TLIVSJSUIFC25"));

        WXLive again = open();
        assertEquals("Space", ((Spinner) again.findViewById(R.id.spinner_type)).getSelectedItem());
        assertEquals("15 minutes", ((Spinner) again.findViewById(R.id.spinner_frequency)).getSelectedItem());
        assertEquals("Two finger double tap", ((Spinner) again.findViewById(R.id.spinner_action)).getSelectedItem());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void withoutTheServersListSetKeepsTheStoredSource() {
        new Prefs().putString("TLIVSJSUIFC25", "Space");
        // With the base url moved under gone/, WXLive has no list from the server, yet the stored
        // Space must survive a Set.
        Main.baseUrl = Device.server.url() + "gone/";
        WXLive live = open();
        live.findViewById(R.id.set_wx_live_walls).performClick();
        assertEquals("Space", new Prefs().getString("TLIVSJSUIFC25"));
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(live).getNextStartedActivity().getAction());
    }

    @Test
    public void withTheServiceActiveSetOnlyUpdates() {
        // The chooser, a system part, makes ChangerService the wallpaper.
        shadowOf(main.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager wallpapers = WallpaperManager.getInstance(main);
        wallpapers.setWallpaperComponent(new ComponentName(main, ChangerService.class));
        WXLive live = open();
        Button set = live.findViewById(R.id.set_wx_live_walls);
        // With ChangerService as the current wallpaper, the button reads Update, and Set only
        // saves: a toast appears and no chooser starts.
        assertEquals("Update live wallpaper", set.getText().toString());
        set.performClick();
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void theDrawerOpensItOrTellsTheDeviceHasNoLiveWallpapers() {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_wxlive));
        assertEquals(WXLive.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Without the live wallpaper feature, the same drawer item shows a dialog instead of
        // starting WXLive.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, false);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_wxlive));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Live wallpapers not supported", title.getText().toString());
        // getNextStartedActivity removes the intent it returns, so this null concerns only the
        // second selection.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
