/*
 * Shows wallpapers in a paged grid, fetching one page at a time from the server for the current
 * category and appending each entry to the shared Main.wallpapers and Main.details lists. loadPage
 * is the single fetch path: category switches, swipe refresh, column changes and scrolling to the
 * end each reset pageNumber or the lists as needed and then call it. Its callback increments
 * pageNumber only after a page parses. Ad slots go into Main.wallpapers at positions that
 * resetListing sets for the column count, and both span lookups give those positions a full row.
 * The drawer opens categories and other screens, and a double back press exits.
 */
package apps.prathikantam.wxwallpapers;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.prathikantam.wxwallpapers.adapters.DataAdapter;
import apps.prathikantam.wxwallpapers.c.CustomTypefaceSpan;
import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.enmodels.Data;
import apps.prathikantam.wxwallpapers.net.Prefs;
import apps.prathikantam.wxwallpapers.net.RecyclerItemClickListener;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds the next page to request; it is static, so it outlives this activity until onDestroy
     * resets it to 1.
     */
    public static Integer pageNumber = 1;
    public DataAdapter adapter;
    /**
     * Static like pageNumber; onDestroy resets it to the Home value from AppConfig.
     */
    public static String currentCategory = "home";
    SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Prefs prefs;
    /**
     * Only 2 and 3 are handled by resetListing, the options menu toggle and the menu icon;
     * onCreate restores it from the LYTS2S65S2 preference.
     */
    private int spanCount = 2;
    private LinearLayout noItemsNotice;
    private Menu menu;

    private ProgressBar progressBar;
    /**
     * Set false when the server answers "1000"; while it is false, scrolling to the end requests
     * nothing.
     */
    private boolean hasMoreItems = true;
    private DataAdapter.OnLoadMoreListener loadMoreListener;

    /**
     * Fetches one page and appends it. page is captured so the callback can tell the first page,
     * which gets a new adapter, from later pages, which only notify the existing one.
     */
    private void loadPage(int page, final String category) {
        new VolleyRequest(Main.wallpaperParser.buildListUrl(category, String.valueOf(page)), new VolleyRequest.Callback() {
            @Override
            public void onSuccess(String string) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // Each status string below ends the callback early, so neither pageNumber nor the
                // adapter changes for them.
                if(string.equals("0")) {
                    // Do Nothing
                    return;
                } else if(string.equals("1000")) {
                    // For an empty first page, installs an adapter over the empty list so the grid
                    // clears and load-more stays wired, then shows the no-items notice.
                    if(pageNumber == 1 && Main.details.size() == 0) {
                        // Notify that no items found
                        noItemsNotice.setVisibility(View.VISIBLE);
                        adapter = new DataAdapter(Main.wallpapers, MainScreen.this);
                        adapter.setListener(loadMoreListener);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.swapAdapter(adapter, true);
                    }
                    // No further pages are requested for this category until a reset sets
                    // hasMoreItems true again.
                    hasMoreItems = false;
                    progressBar.setVisibility(View.GONE);
                    return;
                } else if(string.equals("3000")) {
                    // Time out error
                    Toast.makeText(MainScreen.this, R.string.wx_timeout_error, Toast.LENGTH_SHORT).show();
                    return;
                } else if(string.equals("2000")) {
                    // Version Not Supported
                    Toast.makeText(MainScreen.this, R.string.wx_version_expired, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!string.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // Each top-level key is a wallpaper ID and its value holds that
                        // wallpaper's fields. The key is copied into the object as "ID" before
                        // both parsers read it.
                        for (int i = 0; i < jsonObject.length(); i++) {
                            // j is the list size before this entry, so it is the index the next
                            // slot would take.
                            int j = Main.wallpapers.size();
                            String wallpaperId = jsonObject.names().getString(i);
                            JSONObject innerObj = jsonObject.getJSONObject(wallpaperId);
                            Data wxItem;
                            Data adSpace = new Data();
                            innerObj.put("ID", wallpaperId);

                            // Places an ad slot when the next index is the first ad position, or a
                            // later multiple of the interval. With two columns (22, 41): once 22
                            // entries exist, the ad takes index 22 and the wallpaper 23, and later
                            // ads land at 41, 82 and 123. With three columns (21, 40) they land at
                            // 21, 40 and 80.
                            if((j == Main.firstAdPosition) || (j > Main.firstAdPosition && j % Main.adInterval == 0)) {
                                // The "NA" thumbnail marks the slot. details gets no matching
                                // entry, so from here on a wallpapers index exceeds the matching
                                // details index by the number of ad slots before it.
                                adSpace.Thumbnail = "NA";
                                adSpace.Fav = false;
                                Main.wallpapers.add(adSpace);
                                wxItem = Main.wallpaperParser.parseData(innerObj.toString());
                            } else {
                                wxItem = Main.wallpaperParser.parseData(innerObj.toString());
                            }
                            Main.wallpapers.add(wxItem);

                            // Adds one Details entry per wallpaper, in the same order as the
                            // wallpaper entries.
                            apps.prathikantam.wxwallpapers.enmodels.Details item = Main.wallpaperParser.parseDetails(innerObj.toString());
                            Main.details.add(item);

                            // Lets a details pager that is already open see entries appended by
                            // later pages.
                            if(Main.refresher != null) {
                                Main.refresher.notifyDataSetChanged();
                            }
                        }

                        // Reached only when the whole page parsed. On a JSONException, the entries
                        // appended before the failure stay and the same page is requested again
                        // next time.
                        pageNumber++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Page 1 gets a fresh adapter built on the current Main.wallpapers object, which
                // loadCategory, resetListing and swipe refresh replace; later pages reuse the
                // adapter.
                if(page == 1) {
                    adapter = new DataAdapter(Main.wallpapers, MainScreen.this);
                    adapter.setListener(loadMoreListener);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    noItemsNotice.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // On a failure only the spinners stop. pageNumber and hasMoreItems are unchanged,
                // so the next load-more or refresh asks for the same page.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Clears both shared lists and starts the category at page 1. Unlike resetListing, it leaves
     * the ad positions and the adapter as they are.
     */
    private void loadCategory(String category, int labelResource) {
        Main.wallpapers = new ArrayList<>();
        Main.details = new ArrayList<>();
        SpannableString actionTitle = new SpannableString(getResources().getString(labelResource));
        // Shows the title in the SemiBold asset font across its whole length.
        actionTitle.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getAssets(), Fonts.FontStyle.SemiBold.getFileName())),
                0, actionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionTitle);
        currentCategory = category;
        hasMoreItems = true;
        pageNumber = 1;
        progressBar.setVisibility(View.VISIBLE);
        loadPage(pageNumber, currentCategory);
    }

    /**
     * spanCount is set first so that resetListing picks the ad positions for the new column count
     * before the reload. The span lookup reads the spanCount field on every call, so ad rows match
     * the current column count.
     */
    private void changeColumns(int columns) {
        spanCount = columns;

        // When its page 1 response arrives, it installs a fresh adapter, replacing the one set at
        // the end of this method.
        reloadList();

        prefs.putInt("LYTS2S65S2", columns);
        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad slots take a whole row and every other position takes one cell. With two
                // columns and the defaults, positions 22, 41 and 82 span two cells, while position
                // 0 never does because of the position > 1 test.
                if(
                    (position == Main.firstAdPosition)
                    ||(position > 1 && position % Main.adInterval == 0))
                { return spanCount; } else { return 1; }

            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the lists through resetListing and fetches page 1 again, setting hasMoreItems so
     * load-more works after an earlier "1000".
     */
    private void reloadList() {
        progressBar.setVisibility(View.VISIBLE);
        hasMoreItems = true;
        resetListing();
        loadPage(pageNumber, currentCategory);
    }

    /**
     * These ad positions keep every row of wallpapers full. With two columns, 22 wallpapers fill
     * 11 rows before the ad at 22, 18 fill 9 rows before 41, and 40 fill 20 rows between multiples
     * of 41. With three columns, 21 fill 7 rows, 18 fill 6, and 39 fill 13 between multiples of
     * 40. Any other spanCount leaves the lists, page and adapter untouched.
     */
    private void resetListing() {
        if(spanCount == 2) {
            Main.firstAdPosition = 22;
            Main.adInterval = 41;
            Main.details = new ArrayList<>();
            Main.wallpapers = new ArrayList<Data>();
            pageNumber = 1;
            adapter = new DataAdapter(Main.wallpapers, MainScreen.this);
        }
        if(spanCount == 3) {
            Main.firstAdPosition = 21;
            Main.adInterval = 40;
            Main.details = new ArrayList<>();
            Main.wallpapers = new ArrayList<Data>();
            pageNumber = 1;
            adapter = new DataAdapter(Main.wallpapers, MainScreen.this);
        }
    }

    /**
     * The flags start Exiter in a new task that replaces the current one, and keep it out of the
     * recents list.
     */
    private void exitApp() {
        Intent intent = new Intent(MainScreen.this, Exiter.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        String category;
        Intent intent;

        // Each list category takes its request key from AppConfig.getSanketaList() and reloads
        // from page 1 through loadCategory.
        if (id == R.id.nav_featured) {
            category = AppConfig.getSanketaList().Home;
            loadCategory(category, R.string.nav_featured);
        } else if (id == R.id.nav_ep) {
            category = AppConfig.getSanketaList().EditorPicks;
            loadCategory(category, R.string.nav_editor);
        } else if (id == R.id.nav_favs) {
            category = AppConfig.getSanketaList().Favourites;
            loadCategory(category, R.string.nav_favourites);
        } else if (id == R.id.nav_mf) {
            category = AppConfig.getSanketaList().MostFavourite;
            loadCategory(category, R.string.nav_most_favourite);
        } else if (id == R.id.nav_md) {
            category = AppConfig.getSanketaList().MostDownloaded;
            loadCategory(category, R.string.nav_most_download);
        } else if (id == R.id.nav_gallery) {
            // Creates the download folder if it is absent, then passes the first file in it to
            // MediaScanViewer. An empty folder, or a null from listFiles, shows a notice instead.
            String dirStr = Main.downloadDirectory;
            File dir = new File(dirStr);
            if(!dir.exists()) { dir.mkdirs(); }
            File[] fileNames = dir.listFiles();

            if(fileNames != null && fileNames.length >= 1) {
                // Asks the media scanner to scan the external storage root before the viewer
                // opens.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

                new MediaScanViewer(MainScreen.this, fileNames[0]);
            } else {
                Toast.makeText(MainScreen.this, R.string.show_info_no_mywalls, Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.nav_cats) {
            intent = new Intent(this, Category.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n Try Wx Wallpapers - Awesome collection of wallpapers!\n Download from: http://downloads.example");
            intent.setType("text/plain");
            startActivity(intent);
        } else if (id == R.id.nav_send) {
            intent = new Intent(this, WView.class);
            intent.putExtra("title", "Feedback");
            // Builds the feedback URL from baseUrl, then users/, then the AppConfig.getAhamText
            // value, then /feedback.wx.
            intent.putExtra("url", Main.baseUrl + "users/" + AppConfig.getAhamText() +"/feedback.wx");
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, About.class);
            startActivity(intent);
        } else if(id == R.id.nav_wxlive) {
            // Devices without the live wallpaper feature get an explanation dialog instead of
            // WXLive.
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER)) {
                intent = new Intent(this, WXLive.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));
                alertDialogBuilder.setTitle(R.string.wxlive_unsupported);
                alertDialogBuilder.setMessage(R.string.wxlive_unsupported_message);
                alertDialogBuilder.setPositiveButton(R.string.button_okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // do nothing
                            }
                        });

                alertDialogBuilder.create().show();
            }
        }
        // Every branch reaches this, so the drawer always closes after a selection.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * This is static and starts at 0, so the first back press after the process starts always
     * shows the toast.
     */
    private static long lastBackPressTime;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // Exiting needs two presses within 2000 ms. For example, a press at t=10000 stores the
            // time; a press at t=11500 gives 10000+2000 > 11500, so the app exits; a press at
            // t=12500 gives a smaller sum, so the toast shows again and the timer restarts.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {

                // Pending downloads turn the exit into a Yes/No choice; No and cancel both leave
                // the screen as it is.
                if(Main.pendingDownloads.size() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));
                    alertDialogBuilder.setTitle(R.string.downloads_pending);
                    alertDialogBuilder.setMessage(R.string.downloads_pending_msg);
                    alertDialogBuilder.setNegativeButton(R.string.button_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // do nothing
                                }
                            });

                    alertDialogBuilder.setPositiveButton(R.string.button_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    exitApp();
                                }
                            });
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alertDialogBuilder.create().show();
                } else {
                    exitApp();
                }
            } else {
                Toast.makeText(getBaseContext(), R.string.press_again_to_exit , Toast.LENGTH_SHORT).show();
            }
            // Updated on every press, including the one that shows the toast.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SpannableString actionTitle = new SpannableString(getResources().getString(R.string.nav_featured));
        actionTitle.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getAssets(), Fonts.FontStyle.SemiBold.getFileName())),
                0, actionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionTitle);

        prefs = new Prefs();
        // Falls back to 2 columns when the preference has never been written.
        spanCount = prefs.getInt("LYTS2S65S2", 2);

        // Main.baseUrl is first set here, and the feedback URL and the updates check build on it.
        Main.baseUrl = AppConfig.getSanketaList().Host;
        // Both values are stored Base64-encoded only when either key still reads "Default", so
        // later launches keep the first values written.
        if(prefs.getString("HSTZLICCVAKSJ2693").equals("Default")
            || prefs.getString("TOKZLICCVAKSJ2693").equals("Default")) {
            prefs.putString("HSTZLICCVAKSJ2693", Base64.encodeToString(Main.baseUrl.getBytes(), Base64.DEFAULT));
            prefs.putString("TOKZLICCVAKSJ2693", Base64.encodeToString(AppConfig.getAhamText().getBytes(), Base64.DEFAULT));
        }

        noItemsNotice = findViewById(R.id.no_items_notice);
        // Must run before the layout manager is built, so the span lookup and the first page use
        // ad positions for the restored column count. It also creates the first adapter.
        resetListing();

        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(
                    (position == Main.firstAdPosition)
                    ||(position > 1 && position % Main.adInterval == 0))
                { return spanCount; } else { return 1; }

            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        TextView versionTV = headerLayout.findViewById(R.id.versioninfo);

        // Hidden until the updates check answers. A click opens the market page for this package
        // and falls back to the store's web page when no app handles market links.
        final Button updateButton = headerLayout.findViewById(R.id.update_button);
        updateButton.setVisibility(View.GONE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        new VolleyRequest(
                Main.baseUrl + AppConfig.getSanketaList().Updates,
                new VolleyRequest.Callback() {
                    @Override
                    public void onSuccess(String string) {
                        // Any answer other than "firefly" reveals the update button; errors leave
                        // it hidden.
                        if(!string.equals("firefly")) {
                            updateButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // Do Nothing
                    }
                });

        recyclerView = findViewById(R.id.items_rv);
        progressBar = findViewById(R.id.progressBar);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        RecyclerItemClickListener onTouchListener = new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Open the details screen for a wallpaper item
                        if(Main.wallpapers.size() > 0 && Main.details.size() > 0) {
                            if(adapter.getItemViewType(position) == DataAdapter.TYPE_ITEM) {
                                Intent detailsIntent = new Intent(MainScreen.this, Details.class);
                                detailsIntent.putExtra("position", position);
                                startActivity(detailsIntent);
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
        recyclerView.addOnItemTouchListener(onTouchListener);

        progressBar.setVisibility(View.VISIBLE);
        // The first page is requested before loadMoreListener is assigned below; loadPage's
        // callback reads the field only when the response arrives.
        loadPage(pageNumber, currentCategory);

        loadMoreListener = new DataAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int lastPosition) {
                // Ignored once hasMoreItems is false, so the adapter's end-of-list signal stops
                // fetching after the last page.
                if(hasMoreItems) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadPage(pageNumber, currentCategory);
                }
            }
        };

        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the lists and reloads page 1 but keeps the ad positions from the
                // last resetListing.
                swipeRefresh.setRefreshing(true);
                Main.wallpapers = new ArrayList<>();
                Main.details = new ArrayList<>();
                hasMoreItems = true;
                pageNumber = 1;
                progressBar.setVisibility(View.VISIBLE);
                loadPage(pageNumber, currentCategory);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_screen, menu);
        // menu.getItem(0) is the column toggle, and its icon shows the current column count.
        if(spanCount == 2) { menu.getItem(0).setIcon(R.drawable.ic_wx_layout_two); }
        else if(spanCount == 3) { menu.getItem(0).setIcon(R.drawable.ic_wx_layout_three); }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the static paging state, which would otherwise carry over into the next
        // MainScreen instance.
        pageNumber = 1;
        currentCategory = AppConfig.getSanketaList().Home;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // Toggles between 2 and 3 columns. The icon is set before changeColumns, which stores
            // the new count in preferences.
            if(spanCount == 3) {
                menu.getItem(0).setIcon(R.drawable.ic_wx_layout_two);
                changeColumns(2);
            }

            else if(spanCount == 2) {
                menu.getItem(0).setIcon(R.drawable.ic_wx_layout_three);
                changeColumns(3);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
