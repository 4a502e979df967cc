/*
 * Drives the category list and a category's grid (CategoryVue) under Robolectric against the local
 * server that Device prepares. The tests check item counts, refreshes, the extras a tap sends, and
 * paging to the end. A refresh is detected by the adapter instance changing. Tests set
 * wxstub-prefixed system properties to change the server's replies, and the @After method clears
 * them so the next test sees the defaults.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The category list and a category's grid. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void start() throws Exception {
        Device.prepare("category-device");
        Device.start();
    }

    @After
    public void serveTheDefaults() {
        System.clearProperty("wxstub.pageSize");
        System.clearProperty("wxstub.token");
    }

    @Test
    public void categoriesListRefreshesWithoutDoublingAndATapOpensTheCategory() throws Exception {
        Category category = Robolectric.buildActivity(Category.class).setup().get();
        RecyclerView list = category.findViewById(R.id.cats_rv);
        // The list fills asynchronously, so the test waits for the server's five categories.
        Device.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Categories", category.getTitle().toString());
        Device.refresh(category.findViewById(R.id.swiperefreshcats));
        // A refresh shows up as a new adapter object. The count still being 5 afterwards shows the
        // reload replaced the rows and did not append to them.
        RecyclerView.Adapter<?> before = list.getAdapter();
        Device.waitUntil(() -> list.getAdapter() != before);
        assertEquals(5, list.getAdapter().getItemCount());

        // Row 4 is the last of the five categories.
        Device.tap(list, 4);
        TextView name = list.getLayoutManager().findViewByPosition(4).findViewById(R.id.catname);
        assertEquals("Deep Sea", name.getText().toString());
        Intent open = shadowOf(category).getNextStartedActivity();
        assertEquals(CategoryVue.class.getName(), open.getComponent().getClassName());
        assertEquals("Deep Sea", open.getStringExtra("title"));
        // The preview extra is an absolute URL on the server, built from the category's first
        // wallpaper id.
        assertEquals(Device.server.url() + "image/1060/preview.png", open.getStringExtra("image"));

        // A name with a space reaches the stub form-encoded and comes back with its wallpapers.
        CategoryVue vue = Robolectric.buildActivity(CategoryVue.class, open).setup().get();
        assertEquals("DEEP SEA", vue.getTitle().toString());
        RecyclerView grid = vue.findViewById(R.id.catview_rv);
        // Every one of the category's 12 wallpapers arrives, which shows the space in "Deep Sea"
        // was sent encoded.
        Device.waitUntil(() -> grid.getAdapter().getItemCount() == 12);
        ImageView preview = vue.findViewById(R.id.category_preview);
        Device.waitUntil(() -> preview.getDrawable() != null);
    }

    @Test
    public void aCategoryPagesUntilTheEndRefreshesAndATapOpensDetailsForIt() throws Exception {
        // With pages of 5, the 12 wallpapers arrive as 5 + 5 + 2.
        System.setProperty("wxstub.pageSize", "5");
        Intent open = new Intent().putExtra("title", "Nature").putExtra("image", "");
        // A code in reply ends the progress bar too.
        System.setProperty("wxstub.token", "ember");
        CategoryVue refused = Robolectric.buildActivity(CategoryVue.class, open).setup().get();
        Device.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, refused.findViewById(R.id.catview_progress).getVisibility());
        System.clearProperty("wxstub.token");

        // A second screen, built after the token property is cleared, receives real pages.
        CategoryVue vue = Robolectric.buildActivity(CategoryVue.class, open).setup().get();
        RecyclerView grid = vue.findViewById(R.id.catview_rv);
        pageToEnd(vue, grid);

        Device.tap(grid, 3);
        Intent details = shadowOf(vue).getNextStartedActivity();
        assertNotNull(details);
        assertEquals("Nature", details.getStringExtra("catview"));
        // Details gets the category title, so it can page that category, and the tapped grid
        // position.
        assertEquals(3, details.getIntExtra("position", -1));

        RecyclerView.Adapter<?> before = grid.getAdapter();
        Device.refresh(vue.findViewById(R.id.swiperefreshcatsvues));
        Device.waitUntil(() -> grid.getAdapter() != before);
        // The refresh pages afresh, on new lists, to the end again.
        pageToEnd(vue, grid);
        // Twelve and not 24 shows the refresh emptied the cached list before paging again.
        assertEquals(12, Main.cachedDetails.size());
        assertEquals(View.GONE, vue.findViewById(R.id.catview_progress).getVisibility());
    }

    /**
     * Scrolls repeatedly until the screen reports no more pages, then checks the full count and
     * the static page counter.
     */
    private static void pageToEnd(CategoryVue vue, RecyclerView grid) {
        // Each pass scrolls to the end, which asks for the next page, and then runs the looper,
        // until hasMore turns false.
        Device.waitUntil(() -> {
            Device.scrollToEnd(grid);
            return !vue.hasMore;
        });
        // One more scroll after the end must add nothing, so the count stays 12.
        Device.scrollToEnd(grid);
        assertEquals(12, grid.getAdapter().getItemCount());
        // CategoryVue.page is static, so after a refresh reaching the same 4 shows the refresh
        // reset the counter rather than carrying it on.
        assertEquals(4, CategoryVue.page);
    }
}
