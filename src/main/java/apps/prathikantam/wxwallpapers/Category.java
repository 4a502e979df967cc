/*
 * Lists wallpaper categories fetched as a JSON array from a URL built from Main.baseUrl and
 * AppConfig values, and turns each element into a Cats through Main.wallpaperParser.
 * loadCategories runs on create and on each pull-to-refresh; its reply replaces the categories
 * list and binds a new CatsAdapter over it. Tapping a row opens CategoryVue with that category's
 * name and image. The activity also gives Main.cachedWallpapers and Main.cachedDetails new lists
 * on create and sets them to null on destroy.
 */
package apps.prathikantam.wxwallpapers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;

import apps.prathikantam.wxwallpapers.adapters.CatsAdapter;
import apps.prathikantam.wxwallpapers.enmodels.Cats;
import apps.prathikantam.wxwallpapers.c.CustomTypefaceSpan;
import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.net.RecyclerItemClickListener;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;

public class Category extends AppCompatActivity {

    private ProgressBar progressBar;
    private RecyclerView categoryList;

    private CatsAdapter categoryAdapter;

    private ArrayList<Cats> categories;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        SpannableString s = new SpannableString(getResources().getString(R.string.nav_categories));

        // The title uses the semi-bold asset font over its full length.
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getAssets(), Fonts.FontStyle.SemiBold.getFileName())), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setTitle(s);

        // Empty shared lists; onDestroy sets both back to null.
        Main.cachedWallpapers = new ArrayList<>();
        Main.cachedDetails = new ArrayList<>();

        progressBar = findViewById(R.id.progressCatBar);
        categoryList = findViewById(R.id.cats_rv);
        categories = new ArrayList<>();

        // view adapter setup
        categoryAdapter = new CatsAdapter(categories, Category.this);
        categoryList.setLayoutManager(new LinearLayoutManager(Category.this));
        categoryList.setAdapter(categoryAdapter);

        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(Category.this, categoryList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps are ignored until a reply has filled the list; the name and image
                        // go to CategoryVue as the "title" and "image" extras.
                        if (categories.size() > 0) {
                            Intent catviewActivity = new Intent(Category.this, CategoryVue.class);
                            catviewActivity.putExtra("title", categories.get(position).name);
                            catviewActivity.putExtra("image", categories.get(position).image);
                            startActivity(catviewActivity);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        //Empty
                    }
                }
        ));


        // The first request goes out before refreshLayout is assigned just below; both callbacks
        // use refreshLayout when the reply comes.
        loadCategories();

        refreshLayout = findViewById(R.id.swiperefreshcats);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // The click handler reads this field, so until the new reply arrives the old rows
                // stay on screen but taps on them are ignored.
                categories = new ArrayList<>();
                loadCategories();
            }
        });
    }

    private void loadCategories() {

    new VolleyRequest(Main.baseUrl + AppConfig.getSanketaList().Categories + "/" + AppConfig.getAhamText() + "/firefly/List.wx", new VolleyRequest.Callback() {
            @Override
            public void onError(VolleyError error) {
                // On a network error the current rows stay, and only the progress and refresh
                // indicators stop.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                refreshLayout.setRefreshing(false);
                // A reply of "0" hides the progress bar and leaves the list as it is; an empty
                // reply only stops the refresh indicator.
                if (result.equals("0")) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    if (!result.isEmpty()) {
                        try {
                            JSONArray batch = new JSONArray(result);
                            // Each reply fills a list of its own, so a refresh answered together
                            // with the first load does not append to the same list.
                            categories = new ArrayList<>();

                            for (int i = 0; i < batch.length(); i++) {
                                Cats w2 = Main.wallpaperParser.parseCats(batch.getJSONObject(i).toString());
                                categories.add(w2);
                            }

                            progressBar.setVisibility(View.GONE);
                            // A new adapter is needed because categories now points to a different
                            // list from the one the previous adapter holds.
                            categoryAdapter = new CatsAdapter(categories, Category.this);
                            categoryList.setAdapter(categoryAdapter);
                            categoryAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Nulls the shared lists set up in onCreate before the activity is torn down.
        Main.cachedDetails = null;
        Main.cachedWallpapers = null;

        super.onDestroy();
    }
}
