/*
 * Exercises the Details screen, a ViewPager over Main's static wallpaper lists, opened from the
 * main grid or from a category's grid. The tests check each page's bound texts, quality badge and
 * star tag, and loading more pages near the end. They also cover favourite toggling with the pager
 * held by a fake drag, downloads with notifications and a re-download prompt, and
 * set/share/open-with handing on a FileProvider URI. Assertions read Main.details,
 * Main.cachedDetails and Main.pendingDownloads directly, since the screen writes its results
 * there.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The details viewer, favourite, download, and set, share and open with. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private MainScreen main;
    private RecyclerView grid;

    @Before
    public void start() throws Exception {
        Device.prepare("details-device");
        main = Device.mainScreen();
        grid = main.findViewById(R.id.items_rv);
    }

    @After
    public void servePagesOfTwenty() {
        System.clearProperty("wxstub.pageSize");
    }

    /**
     * Taps the main grid row, then builds the Details activity from the intent that tap started.
     */
    private Details open(int position) {
        Device.tap(grid, position);
        return (Details) Device.next(main);
    }

    private static int resourceOf(ImageView view) {
        // Reads which drawable resource the image view was created from, so badges and stars
        // compare as resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void assertBound(Details details, apps.prathikantam.wxwallpapers.enmodels.Details item) {
        // Checks the size, FC and DC texts against the model. The star is checked through the
        // view's tag, which holds the drawable id shown.
        assertEquals(item.Syz, ((TextView) details.findViewById(R.id.wx_size)).getText().toString());
        assertEquals(item.FC, ((TextView) details.findViewById(R.id.wx_fc)).getText().toString());
        assertEquals(item.DC, ((TextView) details.findViewById(R.id.wx_dc)).getText().toString());
        assertEquals(item.Fav ? R.drawable.ic_star_accent : R.drawable.ic_star_border,
                details.findViewById(R.id.fav_button).getTag());
    }

    @Test
    public void opensAtTheTappedWallpaperBindsEachPageLoadsMoreAndShowsInfo() {
        // Two pages give 41 grid rows, 40 wallpapers plus one ad slot, so grid row 23 exists.
        Device.scrollToEnd(grid);
        Device.waitUntil(() -> main.adapter.getItemCount() == 41);
        Details details = open(23);
        ViewPager pager = details.findViewById(R.id.preview);
        // Grid row 23 lies past the ad slot at 22, and ad slots are not pages, so the pager opens
        // at 23 - 1 = 22.
        assertEquals(22, pager.getCurrentItem());
        // Wallpapers count down from 1060 at index 0, so index 22 is 1060 - 22 = 1038.
        assertEquals("1038", String.valueOf(Main.details.get(22).ID));
        assertBound(details, Main.details.get(22));

        // The badge each resolution served on pages 23 to 30 must show.
        Map<String, Integer> tiers = new HashMap<>();
        tiers.put("3840x2160", R.drawable.ic_4k);
        tiers.put("3000x3000", R.drawable.ic_4k);
        tiers.put("2560x1440", R.drawable.ic_fhd);
        tiers.put("1920x1080", R.drawable.ic_fhd);
        tiers.put("1440x2560", R.drawable.ic_hd);
        tiers.put("1280x720", R.drawable.ic_hd);
        tiers.put("1080x1920", R.drawable.ic_hd);
        tiers.put("800x600", R.drawable.ic_sd);
        for (int page = 23; page < 31; page++) {
            pager.setCurrentItem(page);
            // Idling lets the page-change callback rebind the shared info views for the new page
            // before they are asserted.
            shadowOf(Looper.getMainLooper()).idle();
            apps.prathikantam.wxwallpapers.enmodels.Details item = Main.details.get(page);
            assertBound(details, item);
            assertEquals((int) tiers.get(item.WRes + "x" + item.HRes), resourceOf(details.findViewById(R.id.wx_quality)));
        }

        // Three wallpapers follow 36 (ad slots are not pages): the next page is asked for.
        pager.setCurrentItem(36);
        // Sixty is three pages of 20 in both the model list and the pager's adapter.
        Device.waitUntil(() -> Main.details.size() == 60 && pager.getAdapter().getCount() == 60);

        assertInfo(details, Main.details.get(36));

        // Three follow 56: the page after the last is asked for, and 1000 ends the list. The next
        // page is still bound to its own wallpaper.
        pager.setCurrentItem(56);
        // endReached is private, so the helper below reads it by reflection.
        Device.waitUntil(() -> endReached(details));
        // Settled there, as a finished swipe leaves it, so that the star's fake drag stays on it.
        pager.setCurrentItem(59, false);
        shadowOf(Looper.getMainLooper()).idle();
        apps.prathikantam.wxwallpapers.enmodels.Details last = Main.details.get(59);
        assertBound(details, last);
        assertEquals(R.drawable.ic_4k, resourceOf(details.findViewById(R.id.wx_quality)));
        assertInfo(details, last);
        View star = details.findViewById(R.id.fav_button);
        star.performClick();
        // The favourite must land on 59 and not on its neighbour 58, which shows the fake drag
        // kept the pager still during the request.
        Device.waitUntil(() -> star.getTag().equals(R.drawable.ic_star_accent));
        assertTrue(last.Fav);
        assertFalse(Main.details.get(58).Fav);
    }

    private static void assertInfo(Details details, apps.prathikantam.wxwallpapers.enmodels.Details item) {
        // The info button opens a dialog whose text must be the item's HTML content rendered to
        // plain text.
        details.findViewById(R.id.details_info).performClick();
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_content);
        assertEquals(Html.fromHtml(item.Content).toString(), info.getText().toString());
    }

    private static boolean endReached(Details details) {
        try {
            // Reflection ties this helper to the field name. A rename makes getDeclaredField fail,
            // and the helper rethrows that as IllegalStateException.
            Field endReached = Details.class.getDeclaredField("endReached");
            endReached.setAccessible(true);
            return endReached.getBoolean(details);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void fromACategoryItPagesThatCategory() {
        // Category pages of 5 make 12 wallpapers arrive as 5, 5 and 2.
        System.setProperty("wxstub.pageSize", "5");
        CategoryVue vue = Robolectric.buildActivity(CategoryVue.class,
                new Intent().putExtra("title", "Nature").putExtra("image", "")).setup().get();
        // Ten cached items means two pages had loaded before the grid is tapped.
        Device.waitUntil(() -> Main.cachedDetails.size() == 10);
        Device.tap(vue.findViewById(R.id.catview_rv), 0);
        Details details = (Details) Device.next(vue);
        ViewPager pager = details.findViewById(R.id.preview);
        // Page 6 is close enough to the end of 10 to fetch the last page, bringing the cache to
        // 12.
        pager.setCurrentItem(6);
        Device.waitUntil(() -> Main.cachedDetails.size() == 12);
        assertBound(details, Main.cachedDetails.get(6));
        // The last fetched item carries the category name in FC, which shows the extra page came
        // from this category.
        assertEquals("Nature", Main.cachedDetails.get(11).FC);

        // The star toggles the category's wallpaper and leaves the main list as it was.
        apps.prathikantam.wxwallpapers.enmodels.Details main6 = Main.details.get(6);
        boolean fav = Main.cachedDetails.get(6).Fav;
        details.findViewById(R.id.fav_button).performClick();
        Device.waitUntil(() -> Main.cachedDetails.get(6).Fav != fav);
        assertSame(main6, Main.details.get(6));
    }

    @Test
    public void theStarTogglesTheFavouriteOnTheServerHoldingThePagerStill() {
        Details details = open(0);
        ViewPager pager = details.findViewById(R.id.preview);
        View star = details.findViewById(R.id.fav_button);
        assertEquals(R.drawable.ic_star_border, star.getTag());
        star.performClick();
        // The pager is fake-dragged while the favourite request is in flight, and the drag ends
        // with the reply.
        assertTrue(pager.isFakeDragging());
        Device.waitUntil(() -> star.getTag().equals(R.drawable.ic_star_accent));
        assertEquals(R.drawable.ic_star_accent, resourceOf((ImageView) star));
        assertTrue(Main.details.get(0).Fav);
        assertFalse(pager.isFakeDragging());

        star.performClick();
        // A second click clears the favourite, so the star works as a toggle on the server.
        Device.waitUntil(() -> star.getTag().equals(R.drawable.ic_star_border));
        assertFalse(Main.details.get(0).Fav);
    }

    @Test
    public void downloadWritesTheFileWithNotificationsAsksBeforeAgainAndRefusesOutsideNames() {
        Details details = open(1);
        apps.prathikantam.wxwallpapers.enmodels.Details item = Main.details.get(1);
        // The file is removed first so the first click downloads at once instead of asking.
        File file = new File(Main.downloadDirectory, item.FXIF);
        file.delete();
        details.findViewById(R.id.down_btn).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.inprogress).getVisibility());
        // The item is pending while its download runs, and the wait below ends when the list
        // empties.
        assertEquals(1, Main.pendingDownloads.size());
        Device.waitUntil(() -> Main.pendingDownloads.isEmpty());
        // The saved file's length must equal the byte count the model gives for the wallpaper.
        assertEquals((long) item.SBytes, file.length());
        assertEquals(View.VISIBLE, details.findViewById(R.id.notinprogress).getVisibility());
        NotificationManager notifications = details.getSystemService(NotificationManager.class);
        // The finished download's notification is posted under the wallpaper's ID.
        Notification done = shadowOf(notifications).getNotification(item.ID);
        assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(item.FXIF, done.extras.getString(Notification.EXTRA_TEXT));

        // The server's download count before the prompt, so the confirmed re-download can be seen
        // as exactly one more.
        int downloads = Device.server.downloadsOf(item.ID);
        details.findViewById(R.id.down_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = ask.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Already downloaded", title.getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitUntil(() -> Device.server.downloadsOf(item.ID) == downloads + 1 && Main.pendingDownloads.isEmpty());

        // A name that climbs out of the download directory is refused with a toast. Nothing is
        // queued and no file is written outside.
        item.FXIF = "../outside.png";
        details.findViewById(R.id.down_btn).performClick();
        assertEquals("Could not load this wallpaper.", ShadowToast.getTextOfLatestToast());
        assertTrue(Main.pendingDownloads.isEmpty());
        assertFalse(new File(Main.downloadDirectory, item.FXIF).exists());
    }

    @Test
    public void setShareAndOpenWithDownloadFirstThenHandOnAContentUri() {
        Details details = open(2);
        apps.prathikantam.wxwallpapers.enmodels.Details item = Main.details.get(2);
        new File(Main.downloadDirectory, item.FXIF).delete();
        // The FileProvider authority prefix that every handed-on URI must carry.
        String uri = "content://apps.prathikantam.wxwallpapers.provider/";

        // Set first downloads the missing file, then starts a chooser. The intent it wraps, under
        // EXTRA_INTENT, is what gets checked.
        details.findViewById(R.id.set_wall_btn).performClick();
        Device.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent set = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
        assertTrue(set.getDataString().startsWith(uri) && set.getDataString().endsWith(item.FXIF));

        details.findViewById(R.id.wx_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(uri));

        // Open with starts ACTION_VIEW directly, without a chooser, so the intent is read as is.
        details.findViewById(R.id.wx_open_with).performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertTrue(view.getDataString().startsWith(uri));
    }
}
