/*
 * Shows one category's wallpapers in a grid, loading them page by page from the server and
 * inserting full-row ad placeholders. Replies are JSON objects keyed by wallpaper ID. Each entry
 * goes into Main.cachedWallpapers as Data and into Main.cachedDetails as Details. The adapter is
 * bound on page 1 and notified on later pages. The static page counter advances after each parsed
 * batch. The adapter's load-more callback requests that page while hasMore holds, and
 * pull-to-refresh resets the lists, the counter and hasMore. Tapping a wallpaper row opens Details
 * with its position and the category title.
 */
package apps.prathikantam.wxwallpapers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import apps.prathikantam.wxwallpapers.adapters.DataAdapter;
import apps.prathikantam.wxwallpapers.enmodels.Data;
import apps.prathikantam.wxwallpapers.c.CustomTypefaceSpan;
import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.net.Prefs;
import apps.prathikantam.wxwallpapers.net.RecyclerItemClickListener;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryVue extends AppCompatActivity {
    RecyclerView wallsList;
    DataAdapter wallAdapter;
    ProgressBar progressBar;
    GridLayoutManager gridLayoutManager;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Grid column count, replaced in onCreate by a stored preference and also used as the span of
     * ad rows.
     */
    int spanCount = 2;
    /**
     * Cleared when the server answers "1000", which stops load-more requests until a refresh sets
     * it again.
     */
    boolean hasMore;
    /**
     * Static, so it is shared by every instance; onCreate and refresh reset it to 1, and each
     * fully parsed batch adds one.
     */
    public static int page = 1;

    private DataAdapter.OnLoadMoreListener loadMoreListener;

    public CategoryVue() {
        hasMore = true;
    }

    private void loadWalls(int page, String category, String subCat) {
        // The page and the category title, passed as subCat, go into the URL through
        // Main.wallpaperParser.
        new VolleyRequest(Main.wallpaperParser.buildCategoryListUrl(category, String.valueOf(page), subCat), new VolleyRequest.Callback() {
            @Override
            public void onError(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                // The indicators stop on every reply, including the coded ones below.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // Reply codes: "0" means nothing, "1000" end of list, "3000" and "2000" show a
                // toast. All of them return before the adapter update.
                if (result.equals("0")) {
                    return;
                } else if (result.equals("1000")) {
                    hasMore = false;
                    progressBar.setVisibility(View.GONE);
                    return;
                } else if (result.equals("3000")) {
                    Toast.makeText(CategoryVue.this, R.string.wx_timeout_error, Toast.LENGTH_SHORT).show();
                    return;
                } else if (result.equals("2000")) {
                    Toast.makeText(CategoryVue.this, R.string.wx_version_expired, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!result.isEmpty()) {
                        try {
                            JSONObject batch = new JSONObject(result);

                            for (int i = 0; i < batch.length(); i++) {

                                // The index the next entry will take, counting earlier ad
                                // placeholders, so ad positions use the adapter's numbering.
                                int itemPosition = Main.cachedWallpapers.size();

                                // names() lists the object's keys; index i picks the key for this
                                // entry.
                                String wallkey = batch.names().getString(i);
                                JSONObject walljson = batch.getJSONObject(wallkey);

                                // add a later ad item

                                Data adD = new Data();

                                // The key is copied into the entry as "ID", so both parsed objects
                                // carry it.
                                walljson.put("ID", wallkey);

                                // A placeholder goes in first at firstAdPosition and at every
                                // later index divisible by adInterval; e.g. with firstAdPosition 4
                                // and adInterval 10, placeholders land at indices 4, 10, 20 and so
                                // on, each followed by the wallpaper.
                                if (itemPosition == Main.firstAdPosition ||
                                        (itemPosition > Main.firstAdPosition && itemPosition % Main.adInterval == 0)) {

                                    adD.Thumbnail = "NA";
                                    adD.Fav = false;
                                    Main.cachedWallpapers.add(adD);
                                    Main.cachedWallpapers.add(Main.wallpaperParser.parseData(walljson.toString()));
                                } else {

                                    Main.cachedWallpapers.add(Main.wallpaperParser.parseData(walljson.toString()));
                                }


                                // Details get one entry per wallpaper and none for placeholders.
                                apps.prathikantam.wxwallpapers.enmodels.Details dd = Main.wallpaperParser.parseDetails(walljson.toString());
                                Main.cachedDetails.add(dd);

                                // When set, Main.secondaryRefresher is notified after each entry
                                // rather than once per batch.
                                if (Main.secondaryRefresher != null) {
                                    Main.secondaryRefresher.notifyDataSetChanged();
                                }


                            }
                            // Reached only if the whole batch parsed; a JSONException leaves the
                            // counter unchanged, so the same page is requested again next time.
                            CategoryVue.page++;

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }

                // page here is this method's parameter, the page that was requested, not the
                // static counter just incremented; page 1 gets a fresh adapter over the current
                // shared list plus the load-more listener.
                if (page == 1) {
                    wallAdapter = new DataAdapter(Main.cachedWallpapers, CategoryVue.this);
                    wallAdapter.setListener(loadMoreListener);
                    wallsList.setLayoutManager(gridLayoutManager);
                    wallsList.setAdapter(wallAdapter);
                } else {
                    wallAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_vue);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Resets the shared static counter for this new screen.
        page = 1;

        progressBar = findViewById(R.id.catview_progress);

        // Column count from a stored int preference, 2 when none is saved.
        spanCount = new Prefs().getInt("LYTS2S65S2", 2);

        final ImageView catvuePreview = findViewById(R.id.category_preview);

        String title;
        String imageVue;
        Intent currIntent = getIntent();

        title = currIntent.getStringExtra("title");
        imageVue = currIntent.getStringExtra("image");

        // Null or empty extras become "", so the uppercase title and the span below always have a
        // string, and Glide receives an empty path.
        if (title == null || title.equals("")) {
            title = "";
        }

        if (imageVue == null || imageVue.equals("")) {
            imageVue = "";
        }

        SpannableString s = new SpannableString(title.toUpperCase());

        // The span covers title.length() characters of the uppercased text.
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Bold.getFileName())), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setTitle(s);


        Glide.with(CategoryVue.this)
                .load(imageVue)
                .apply(new RequestOptions().centerCrop())
                .into(catvuePreview);

        wallsList = findViewById(R.id.catview_rv);

        // New shared lists for this category; the adapter below is bound to these instances.
        Main.cachedWallpapers = new ArrayList<>();
        Main.cachedDetails = new ArrayList<>();

        wallAdapter = new DataAdapter(Main.cachedWallpapers, CategoryVue.this);
        gridLayoutManager = new GridLayoutManager(CategoryVue.this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ad slots take the full row
                if (position == Main.firstAdPosition ||
                        (position > 1 && position % Main.adInterval == 0)) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        wallsList.setLayoutManager(gridLayoutManager);
        wallsList.setAdapter(wallAdapter);
        // Declares that content changes do not change the RecyclerView's own size.
        wallsList.setHasFixedSize(true);

        final String categoryTitle = title;

        wallsList.addOnItemTouchListener(new RecyclerItemClickListener(CategoryVue.this, wallsList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Details opens only for wallpaper rows (DataAdapter.TYPE_ITEM), and only
                        // once both lists hold data.
                        if ((Main.cachedWallpapers.size() > 0) && (Main.cachedDetails.size() > 0)
                                && (wallAdapter.getItemViewType(position) == DataAdapter.TYPE_ITEM)) {
                            Intent detailIntent = new Intent(CategoryVue.this, Details.class);
                            // position is the adapter position, so it counts ad rows too.
                            detailIntent.putExtra("position", position);
                            detailIntent.putExtra("catview", categoryTitle);
                            startActivity(detailIntent);
                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        //Empty
                    }
                }
        ));

        //Initial loading
        loadWalls(page, AppConfig.getSanketaList().WallsOnCategories, title);

        loadMoreListener = new DataAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int lastPosition) {
                // Requests stop once hasMore is false; the page sent is whatever the static
                // counter holds at that moment.
                if (hasMore) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadWalls(CategoryVue.page, AppConfig.getSanketaList().WallsOnCategories, categoryTitle);
                }

            }
        };

        swipeRefresh = findViewById(R.id.swiperefreshcatsvues);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // Restarts from page 1 on new lists, so onSuccess binds a new adapter, and pages
                // afresh.
                Main.cachedWallpapers = new ArrayList<>();
                Main.cachedDetails = new ArrayList<>();
                // Set again so paging can resume after an earlier "1000".
                hasMore = true;
                page = 1;
                loadWalls(page, AppConfig.getSanketaList().WallsOnCategories, categoryTitle);
            }
        });

    }
}
