/*
 * Checks MainScreen's grid, drawer lists, column switch, update button, downloaded-wallpaper
 * viewer, share and feedback links, and back handling. Each test starts from Device.mainScreen
 * with the first page loaded. Counts are checked through the adapter and the static lists in Main
 * and MainScreen. Ad slots sit in the grid as extra rows, so grid positions and wallpaper indices
 * differ. Properties with the wxstub prefix change the server's replies, and the static ad ids are
 * reset after each test so no test's configuration reaches the next.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import apps.prathikantam.wxwallpapers.adapters.DataAdapter;
import apps.prathikantam.wxwallpapers.net.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The main screen's grid, drawer, columns, update, my walls, share, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainScreen main;
    private RecyclerView grid;

    @Before
    public void start() throws Exception {
        Device.prepare("main-screen-device");
        main = Device.mainScreen();
        grid = main.findViewById(R.id.items_rv);
    }

    @After
    public void serveTheDefaults() {
        System.clearProperty("wxstub.token");
        System.clearProperty("wxstub.budgetNanos");
        System.clearProperty("wxstub.version");
        System.clearProperty("wxstub.community");
        System.clearProperty("wxstub.ads");
        // Main's ad ids are static, so the ad test's ids are reset here before the next test.
        Main.adUnitId = "0";
        Main.adAppId = "0";
    }

    /**
     * Scrolls to the last row, which asks for the next page, and waits until the adapter holds the
     * expected number of rows.
     */
    private void loadMore(int expected) {
        Device.scrollToEnd(grid);
        Device.waitUntil(() -> main.adapter.getItemCount() == expected);
    }

    private void refresh() throws Exception {
        Device.refresh(main.findViewById(R.id.swiperefresh));
    }

    /**
     * Calls the navigation listener directly with the menu item, which skips opening the drawer.
     */
    private void select(int id) {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    @Test
    public void gridPagesToTheEndWithFullRowAdSlotsAndATapOpensDetails() {
        assertEquals(20, main.adapter.getItemCount());
        assertEquals("1060", Main.wallpapers.get(0).ID);
        // Forty-one is two pages of 20 plus one ad slot at position 22.
        loadMore(41);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(DataAdapter.TYPE_AD, main.adapter.getItemViewType(22));
        // Ad slots are entries in Main.wallpapers, marked by the thumbnail "NA".
        assertEquals("NA", Main.wallpapers.get(22).Thumbnail);
        // In two columns an ad slot spans both cells, so it fills a row; the wallpaper after it
        // takes one cell.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(22));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(23));
        // Three pages of 20 plus ad slots at 22 and 41 make 62. Main.details holds only the 60
        // wallpapers.
        loadMore(62);
        assertEquals(DataAdapter.TYPE_AD, main.adapter.getItemViewType(41));
        assertEquals(60, Main.details.size());

        // The fourth page is past the end: 1000 stops the loading.
        Device.scrollToEnd(grid);
        // The fourth request gets 1000, which hides the progress bar. A further scroll and a
        // second of looper time must add no rows.
        Device.waitUntil(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Device.scrollToEnd(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(62, main.adapter.getItemCount());

        // Tapping an ad slot starts nothing.
        Device.tap(grid, 22);
        assertNull(shadowOf(main).getNextStartedActivity());
        Device.tap(grid, 23);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        // The intent carries the grid position, ad slot included; Details works out the pager page
        // from it.
        assertEquals(23, details.getIntExtra("position", -1));
    }

    @Test
    public void adSlotsHoldTheAdStandInWhenTheConfigNamesAdIds() {
        // Once this property is set, a start followed by rerunning the application's onCreate
        // gives Main.adUnitId the unit id the configuration names.
        System.setProperty("wxstub.ads", "app-id%wx%unit-id");
        Device.mainScreen();
        ((Main) main.getApplication()).onCreate();
        assertEquals("unit-id", Main.adUnitId);
        MainScreen withAds = Device.mainScreen();
        RecyclerView adsGrid = withAds.findViewById(R.id.items_rv);
        Device.scrollToEnd(adsGrid);
        Device.waitUntil(() -> withAds.adapter.getItemCount() == 41);
        adsGrid.scrollToPosition(22);
        shadowOf(Looper.getMainLooper()).idle();
        // The slot's first child must be an AdView, and the slot must be as wide as the grid.
        android.view.ViewGroup slot = (android.view.ViewGroup) adsGrid.getLayoutManager().findViewByPosition(22);
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(adsGrid.getWidth(), slot.getWidth());
    }

    @Test
    public void refreshStartsAgainFromPageOneAndTheServersCodesShowToasts() throws Exception {
        loadMore(41);
        refresh();
        Device.waitUntil(() -> main.adapter.getItemCount() == 20);
        // After a refresh only the first page's 20 rows remain, and the static pageNumber reads 2.
        assertEquals(2, (int) MainScreen.pageNumber);

        // Each code ends the refresh's spinner too.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        // This token makes the server reply with a code instead of wallpapers. Each code must show
        // its toast and stop the spinner.
        System.setProperty("wxstub.token", "ember");
        refresh();
        Device.waitUntil(() -> "This version is no longer supported. Please update.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        System.clearProperty("wxstub.token");
        // A zero time budget on the server brings out the time-out toast, and the spinner must
        // stop again.
        System.setProperty("wxstub.budgetNanos", "0");
        refresh();
        Device.waitUntil(() -> "The request timed out. Try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void drawerListsSetTheirTitleAndList() throws Exception {
        // Other users make 1010 the most favourite and 1020 the most downloaded.
        int top = 0;
        for (int id = 1001; id <= 1060; id++) {
            top = Math.max(top, Device.server.downloadsOf(id));
        }
        for (int other = 0; other <= top; other++) {
            Device.get("favourite/" + (900 + other) + "/firefly/1010/Do.wx");
            Device.get("image/1020/full.png");
        }
        int[] items = {R.id.nav_ep, R.id.nav_mf, R.id.nav_md, R.id.nav_favs, R.id.nav_featured};
        String[] titles = {"Editor's picks", "Most favourite", "Most downloaded", "Favourites", "Featured"};
        // Null marks a list the server returns empty, where the no-items notice must show instead
        // of a first ID.
        String[] firsts = {"1057", "1010", "1020", null, "1060"};
        int[] sizes = {15, 20, 20, 0, 20};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(titles[i], main.getTitle().toString());
            View notice = main.findViewById(R.id.no_items_notice);
            if (firsts[i] == null) {
                Device.waitUntil(() -> notice.getVisibility() == View.VISIBLE);
            } else {
                String first = firsts[i];
                Device.waitUntil(() -> Main.wallpapers.size() > 0 && first.equals(Main.wallpapers.get(0).ID));
                assertEquals(View.GONE, notice.getVisibility());
            }
            // Main.details holds each list's wallpapers without ad slots; the editor's picks are
            // 15 and the new user has no favourites.
            assertEquals(sizes[i], Main.details.size());
        }
    }

    @Test
    public void columnsSwitchBetweenTwoAndThreeAndAreKept() {
        // Paged to its end first: the new column count pages again from the first page.
        loadMore(41);
        loadMore(62);
        Device.scrollToEnd(grid);
        Device.waitUntil(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem columns = toolbar.getMenu().findItem(R.id.action_settings);
        main.onOptionsItemSelected(columns);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.ic_wx_layout_three, shadowOf(columns.getIcon()).getCreatedFromResId());
        // The first ad moves to 21, a multiple of 3, so in three columns the slot still starts a
        // row. In two columns it is 22, a multiple of 2.
        assertEquals(21, Main.firstAdPosition);
        assertEquals(40, Main.adInterval);
        // The column count is stored, with 2 as the default when nothing is stored.
        assertEquals(3, (int) new Prefs().getInt("LYTS2S65S2", 2));
        Device.waitUntil(() -> main.adapter.getItemCount() == 20);
        loadMore(42);

        // A new MainScreen reads the stored count and opens with three columns.
        MainScreen next = Device.mainScreen();
        RecyclerView nextGrid = next.findViewById(R.id.items_rv);
        assertEquals(3, ((GridLayoutManager) nextGrid.getLayoutManager()).getSpanCount());

        main.onOptionsItemSelected(columns);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.ic_wx_layout_two, shadowOf(columns.getIcon()).getCreatedFromResId());
        assertEquals(22, Main.firstAdPosition);
    }

    @Test
    public void theUpdateButtonShowsOnlyForAnotherVersionAndOpensTheStore() {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The button stays hidden when the server's version matches the app's.
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.update_button).getVisibility());

        // This property makes the server report a different version, so a new MainScreen shows the
        // update button.
        System.setProperty("wxstub.version", "ember");
        MainScreen next = Device.mainScreen();
        View update = ((android.support.design.widget.NavigationView) next.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.update_button);
        Device.waitUntil(() -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        assertEquals("market://details?id=apps.prathikantam.wxwallpapers",
                shadowOf(next).getNextStartedActivity().getDataString());
    }

    @Test
    public void myWallsScansAndOpensTheFirstDownloadOrSaysThereIsNone() throws Exception {
        File dir = new File(Main.downloadDirectory);
        // Any earlier downloads are deleted first, so the first selection finds none and shows the
        // toast.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        select(R.id.nav_gallery);
        assertEquals("No downloaded wallpapers yet", ShadowToast.getTextOfLatestToast());

        // With one file present, the gallery item has the media scanner index it. It then views
        // the media URI the scanner returned.
        assertTrue(new File(dir, "WX_1060.png").createNewFile());
        select(R.id.nav_gallery);
        Device.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("content://media/"));
        assertTrue(Device.MediaScanner.scanned.contains(new File(dir, "WX_1060.png").getAbsolutePath()));
    }

    @Test
    public void shareFeedbackAndAbout() {
        select(R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Try Wx Wallpapers"));

        select(R.id.nav_send);
        Intent feedback = shadowOf(main).getNextStartedActivity();
        // Feedback opens WView on a per-user URL built from Main.userKey. A WView started with no
        // extras finishes at once.
        WView page = Robolectric.buildActivity(WView.class, feedback).setup().get();
        assertEquals("Feedback", page.getTitle().toString());
        assertEquals(Device.server.url() + "users/" + Main.userKey + "/feedback.wx",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(Robolectric.buildActivity(WView.class, new Intent()).setup().get().isFinishing());

        select(R.id.nav_about);
        About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.join_telegram_wx).performClick();
        assertEquals(Device.server.url() + "community", shadowOf(about).getNextStartedActivity().getDataString());

        // With the community switched off, a new MainScreen start reloads the configuration and
        // About hides the join button.
        System.setProperty("wxstub.community", "Off");
        Device.mainScreen();
        About off = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(View.GONE, off.findViewById(R.id.join_telegram_wx).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressAskingFirstWithDownloadsPending() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // The drawer's close animation is stepped by hand: 60 frames of 50 ms run 3 seconds of
        // looper time.
        for (int frame = 0; frame < 60; frame++) { // the drawer's closing animation
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open only closes the drawer and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The first back press with the drawer closed toasts; the second starts Exiter.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertEquals(Exiter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With a download pending, back asks first. The negative button stays on the screen and
        // the positive button exits.
        Main.pendingDownloads.add(1060);
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = ask.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Downloads pending", title.getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Exiter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
