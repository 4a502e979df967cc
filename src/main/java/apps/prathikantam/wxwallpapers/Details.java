/*
 * Shows one wallpaper at a time in a swipeable pager, with a bottom sheet to favourite it, view
 * its info, download it, share it, open it or set it as wallpaper. Item data comes from static
 * lists on Main: the main list or the category list, chosen once from the launch intent. Every
 * action first turns the page position into an index in that list. An action that needs the file
 * on disk records a pending action, downloads through DownloadTask with a progress notification
 * under id 1, and runs the action again from the completion callback once the file exists. When
 * the pager nears the end of its list, the next page is fetched with Volley, appended to both the
 * grid and details lists, and the shared adapter is notified.
 */
package apps.prathikantam.wxwallpapers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.prathikantam.wxwallpapers.adapters.DetailsPagerAdapter;
import apps.prathikantam.wxwallpapers.enmodels.Data;
import apps.prathikantam.wxwallpapers.net.Logger;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;
import apps.prathikantam.wxwallpapers.servcs.DownloadTask;
import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.c.ParallaxPageTransformer;
import apps.prathikantam.wxwallpapers.widgets.DetailPager;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Details extends AppCompatActivity {
    private DetailPager pager;
    private String baseUrl;
    private TextView sizeText;
    private ImageView qualityIcon;
    /**
     * Set once a page reply is "1000". After that, onPageSelected stops asking for more pages for
     * the rest of this activity's life.
     */
    private boolean endReached = false;
    /**
     * Chooses which shared lists every lookup uses. True reads Main.cachedDetails and pages by
     * CategoryVue.page; false reads Main.details and pages by MainScreen.pageNumber. Fixed in
     * onCreate from the "catview" extra.
     */
    private boolean fromCategory = false;
    private String categoryName;
    /**
     * Two rows of the bottom sheet, only one visible at a time. The in-progress row shows while
     * the current wallpaper's ID is in Main.pendingDownloads, the other row otherwise.
     */
    private LinearLayout inProgressLayout, notInProgressLayout;
    /**
     * Builder behind the progress notification with id 1. Each startDownload replaces it, so
     * progress and title changes from every running task go to the most recently created builder.
     */
    private NotificationCompat.Builder progressBuilder;
    /**
     * Action to run again when a download finishes: one of the RequestCodes values, or 0 once the
     * completion callback clears it. It is a single field, so the value read at completion is
     * whichever was recorded last.
     */
    private int pendingAction;
    /**
     * Assigned in showProgressNotification and showDownloadNotification. The download callbacks
     * use it, which works because startDownload calls showProgressNotification before the task
     * starts.
     */
    private NotificationManagerCompat notificationManager;

    // View Click Listeners
    private View.OnClickListener setWallpaperClickListener;
    /**
     * Each of these listeners is rebuilt in onPageSelected with the newly selected position and
     * reattached to its button, so a tap always acts on the page on screen.
     */
    private View.OnClickListener infoClickListener;
    private View.OnClickListener openWithClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener downloadClickListener;

    /**
     * Mutable copy of the preview thumbnail, used as the progress notification's large icon.
     */
    private Bitmap currentBitmap = null;

    /**
     * Reads the launch position, binds the bottom sheet to that item, then installs the pager. The
     * first binds pass positionInterception true because the launch position goes through
     * getAdjustedPosition. Later binds from onPageSelected pass false because pager positions
     * already index the details list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar detailsToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(detailsToolbar);

        // Get reference for the base url
        baseUrl = Main.baseUrl;

        // Get reference for the view pager
        pager = findViewById(R.id.preview);
        pager.setPageTransformer(false, new ParallaxPageTransformer());
        Intent dataIntent = getIntent();
        // Falls back to 1 when the intent carries no position.
        final int position = dataIntent.getIntExtra("position", 1);

        // A non-null "catview" extra switches the whole screen to the category lists. The extra is
        // kept as the category name for later page requests.
        if (dataIntent.getStringExtra("catview") != null) {
            fromCategory = true;
            categoryName = dataIntent.getStringExtra("catview");
        }

        // Initialize in progress / not in progress
        inProgressLayout = findViewById(R.id.inprogress);
        notInProgressLayout = findViewById(R.id.notinprogress);

        // Assign ad unit
        if (!Main.adUnitId.equals("0") && !Main.adAppId.equals("0")) {
            LinearLayout adWrap = findViewById(R.id.details_ad_view_wrap);
            AdView mAdView = new AdView(Details.this);
            mAdView.setAdSize(AdSize.a);
            mAdView.setAdUnitId(Main.adUnitId);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
            adWrap.addView(mAdView, lp);
        }


        // Fixes for the bottom sheet
        View bottomSheet = findViewById(R.id.bottomview);
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // The sheet cannot be swiped away, so the action buttons stay reachable; collapsed, it
        // rests at the card peek height.
        sheetBehavior.setHideable(false);
        sheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.card_peek_height));

        // The size text and quality icon are fields because bindQualityInfo updates them on every
        // page change.
        sizeText = bottomSheet.findViewById(R.id.wx_size);
        qualityIcon = bottomSheet.findViewById(R.id.wx_quality);

        // Category / Directory Name
        TextView dc = findViewById(R.id.wx_dc);
        TextView fc = findViewById(R.id.wx_fc);

        // Reference the item
        bindCategoryText(fc, dc, position, true);

        // Update the progress / not in progress visibility
        updateProgressVisibility(position, true);

        // Set Click Listener for Info button
        final ImageButton infoButton = bottomSheet.findViewById(R.id.details_info);

        final ImageButton downloadButton = bottomSheet.findViewById(R.id.down_btn);
        final ImageButton share = bottomSheet.findViewById(R.id.wx_share);
        final ImageButton openWith = bottomSheet.findViewById(R.id.wx_open_with);

        // Context.getDrawable(int) exists from Lollipop on. Older devices get a flat accent colour
        // instead of the ripple background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            downloadButton.setBackground(getDrawable(R.drawable.rip_accent_btn_bg));
        } else {
            downloadButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

        // Assign Default Click Listeners
        infoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(position, true);
            }
        };

        downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plain download button records DOWNLOAD, which the completion callback does
                // not act on, so nothing runs after the file arrives.
                pendingAction = RequestCodes.DOWNLOAD;
                confirmDownload(position, true);
            }
        };

        setWallpaperClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsWallpaper(position, true);
            }
        };

        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWallpaper(position, true);
            }
        };

        openWithClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWith(position, true);
            }
        };

        infoButton.setOnClickListener(infoClickListener);
        downloadButton.setOnClickListener(downloadClickListener);
        share.setOnClickListener(shareClickListener);
        openWith.setOnClickListener(openWithClickListener);

        final Button setWallpaper = findViewById(R.id.set_wall_btn);
        // The bold font is loaded from assets here, and again in bindQualityInfo for the size
        // text.
        setWallpaper.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Bold.getFileName()));
        setWallpaper.setOnClickListener(setWallpaperClickListener);

        final ImageButton fav = findViewById(R.id.fav_button);

        // Set Favourite icon
        updateFavIcon(position, fav, true);

        // Bind quality info
        bindQualityInfo(position, true);

        // Set Favourite Listener
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle Favourite Status
                toggleFavourite(position, fav, true);
            }
        });

        // The adapter is stored on Main so the page loaders below can call notifyDataSetChanged on
        // it after appending items.
        if (fromCategory) {
            // Assign wallpaper list
            Main.secondaryRefresher = new DetailsPagerAdapter(this, Main.cachedDetails);
        } else {
            // Assign wallpaper list
            Main.refresher = new DetailsPagerAdapter(this, Main.details);
        }
        // On every page change this rebinds the whole sheet, using the pager position directly as
        // the list index.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Once the server reports the end of the list, no more data is requested; the
                // bottom sheet is still rebound on each page change.
                if (!endReached) {

                    // Check to see if we need to load more data
                    if (fromCategory) {
                        // Loading starts only when exactly three items remain after the selected
                        // one. For example, with 20 items, selecting position 16 gives 20 - 17 =
                        // 3. The pager pages the details list, which holds no ad placeholders.
                        if (Main.cachedDetails.size() - (position + 1) == 3) {
                            loadMoreData();
                        }
                    } else {
                        if (Main.details.size() - (position + 1) == 3) {
                            loadMoreData();
                        }
                    }
                }

                // Update download pending / completed status accordingly
                updateProgressVisibility(position, false);

                // Update favourite icon
                updateFavIcon(position, fav, false);

                // Update quality icon and resolution
                bindQualityInfo(position, false);

                // Display proper category information in view
                bindCategoryText(fc, dc, position, false);

                // Update fav status change listener
                fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggle Favourite Status
                        toggleFavourite(position, fav, false);
                    }
                });

                // Update default click listeners
                infoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInfoDialog(position, false);
                    }
                };

                downloadClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDownload(position, false);
                    }
                };

                setWallpaperClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAsWallpaper(position, false);
                    }
                };

                shareClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareWallpaper(position, false);
                    }
                };

                openWithClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWith(position, false);
                    }
                };

                // Assign new click listeners
                setWallpaper.setOnClickListener(setWallpaperClickListener);
                infoButton.setOnClickListener(infoClickListener);
                downloadButton.setOnClickListener(downloadClickListener);
                share.setOnClickListener(shareClickListener);
                openWith.setOnClickListener(openWithClickListener);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter pages the details list, so the launch position is shifted the same way as
        // the initial binds before it picks the starting page.
        int adjustedPosition = getAdjustedPosition(position);

        if (fromCategory) {
            pager.setAdapter(Main.secondaryRefresher);
        } else {
            pager.setAdapter(Main.refresher);
        }

        // Opens on the launched wallpaper's page instead of the first one.
        pager.setCurrentItem(adjustedPosition);
    }

    /**
     * Toggles the favourite status of the wallpaper
     *
     * @param position             - Position of the wallpaper to toggle favourite status
     * @param fav                  - Instance of fav button to update icon
     * @param positionInterception - Whether to need to intercept position for ads to be calculated
     */
    private void toggleFavourite(final int position, final ImageButton fav, final boolean positionInterception) {
        // The list index is resolved before the request, so the item read here is the same one
        // updated when the reply arrives.
        int adjustedPosition;

        if (positionInterception) {
            adjustedPosition = getAdjustedPosition(position);
        } else {
            adjustedPosition = position;
        }
        String ID;
        if (fromCategory) {
            ID = String.valueOf(Main.cachedDetails.get(adjustedPosition).ID);
        } else {
            ID = String.valueOf(Main.details.get(adjustedPosition).ID);
        }
        // Every path through the request reaches pager.endFakeDrag(), on success and on error alike, so the
        // two calls stay paired.
        pager.beginFakeDrag();
        // While the fake drag is active, ViewPager consumes real touch events, so the user cannot
        // swipe away before the reply. The callback updates the captured index i, not whatever
        // page is current then.
        final int i = adjustedPosition;
        // The request path joins the favourite action segment, the AppConfig text, the literal
        // "firefly" segment and the wallpaper ID.
        new VolleyRequest(baseUrl + AppConfig.getSanketaList().FavouriteAction + "/" + AppConfig.getAhamText() + "/firefly/" + ID + "/Do.wx", new VolleyRequest.Callback() {
            @Override
            public void onSuccess(String value) {
                // Only the exact replies "added" and "removed" change anything. Any other text
                // leaves the model and icon as they were, but the fake drag still ends below.
                if (value.equals("added")) {
                    Toast.makeText(Details.this, "Added to Favourites", Toast.LENGTH_SHORT).show();
                    apps.prathikantam.wxwallpapers.enmodels.Details det;
                    if(fromCategory){
                        det = Main.cachedDetails.get(i);
                        det.Fav = true;
                        // The list it came from is written back, only when the index exists in it.
                        // An empty or shorter list is left alone instead of throwing.
                        if(Main.cachedDetails.size() > 0 && Main.cachedDetails.size() > i){
                            Main.cachedDetails.set(i, det);
                        }
                    }else{
                        det = Main.details.get(i);
                        det.Fav = true;
                        if(Main.details.size() > 0 && Main.details.size() > i){
                            Main.details.set(i, det);
                        }
                    }
                    // The tag mirrors the drawable id, so the current star state can be read back
                    // from the button.
                    fav.setImageResource(R.drawable.ic_star_accent);
                    fav.setTag(R.drawable.ic_star_accent);
                } else if (value.equals("removed")) {
                    Toast.makeText(Details.this, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                    apps.prathikantam.wxwallpapers.enmodels.Details det;
                    if(fromCategory){
                        det = Main.cachedDetails.get(i);
                        det.Fav = false;
                        if(Main.cachedDetails.size() > 0 && Main.cachedDetails.size() > i){
                            Main.cachedDetails.set(i, det);
                        }
                    }else{
                        det = Main.details.get(i);
                        det.Fav = false;
                        if(Main.details.size() > 0 && Main.details.size() > i){
                            Main.details.set(i, det);
                        }
                    }
                    fav.setImageResource(R.drawable.ic_star_border);
                    fav.setTag(R.drawable.ic_star_border);
                }
                pager.endFakeDrag();
            }

            @Override
            public void onError(VolleyError e) {
                pager.endFakeDrag();
            }
        });
    }


    /**
     * Binds quality info to the view
     * This method retrieves size and
     * resolution information and binds
     * them to the views and updates
     * the icon accordingly
     *
     * @param position             - Position of the wallpaper to update information
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void bindQualityInfo(int position, boolean positionInterception) {
        int adjustedPosition;

        if (positionInterception) {
            adjustedPosition = getAdjustedPosition(position);
        } else {
            adjustedPosition = position;
        }
        apps.prathikantam.wxwallpapers.enmodels.Details dets;
        if (fromCategory) {
            dets = Main.cachedDetails.get(adjustedPosition);
        } else {
            dets = Main.details.get(adjustedPosition);
        }
        // Syz is shown exactly as stored; no size formatting happens here.
        sizeText.setText(dets.Syz);
        sizeText.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Bold.getFileName()));

        // Width alone decides 4K; the lower tiers need both width and height. For example,
        // 3840x1600 gives 4K, 2560x1440 gives FHD, 1920x800 gives HD (800 is below 1080 but at
        // least 720), and 1024x768 gives SD.
        if (dets.WRes >= 3000) {
            qualityIcon.setImageResource(R.drawable.ic_4k);
        } else if (dets.WRes >= 1920 && dets.HRes >= 1080) {
            qualityIcon.setImageResource(R.drawable.ic_fhd);
        } else if (dets.WRes >= 1080 && dets.HRes >= 720) {
            qualityIcon.setImageResource(R.drawable.ic_hd);
        } else {
            qualityIcon.setImageResource(R.drawable.ic_sd);
        }
    }

    /**
     * Shows information dialog from the API Response data
     *
     * @param position             - The position of the item to show the info of
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void showInfoDialog(int position, boolean positionInterception) {
        int dataToFetchIndex;
        if (positionInterception) {
            dataToFetchIndex = getAdjustedPosition(position);
        } else {
            dataToFetchIndex = position;
        }
        // An out-of-range index throws instead of reaching the null check.
        apps.prathikantam.wxwallpapers.enmodels.Details dets;
        if (fromCategory) {
            dets = Main.cachedDetails.get(dataToFetchIndex);
        } else {
            dets = Main.details.get(dataToFetchIndex);
        }
        if (dets != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            // Inflated without a parent because the dialog supplies its own container through
            // setView.
            View dialogLayout = inflater.inflate(R.layout.dialog_info, null, false);

            TextView dialogInfoText = dialogLayout.findViewById(R.id.dialog_info_content);

            dialogInfoText.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName()));
            // Content is parsed as HTML, so tags in it become styled text in the dialog.
            dialogInfoText.setText(Html.fromHtml(dets.Content));
            builder.setView(dialogLayout);
            builder.create().show();
        } else {
            Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open the image with other installed apps
     *
     * @param position             - The position of the item to open
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void openWith(int position, boolean positionInterception) {
        int dataToFetchIndex;
        if (positionInterception) {
            dataToFetchIndex = getAdjustedPosition(position);
        } else {
            dataToFetchIndex = position;
        }
        apps.prathikantam.wxwallpapers.enmodels.Details dets;
        if (fromCategory) {
            dets = Main.cachedDetails.get(dataToFetchIndex);
        } else {
            dets = Main.details.get(dataToFetchIndex);
        }

        // The file name comes from the item's FXIF field. A file that resolves inside the download
        // directory and already exists opens at once, with no network check.
        File f = new File(Main.downloadDirectory, dets.FXIF);
        if (isInDownloadDirectory(f) && f.exists()) {
            openFile(f);
        } else {
            // Without the file, it downloads first. OPEN_WITH is recorded so the completion
            // callback calls openWith again, which then finds the file and opens it.
            if (isNetworkConnected()) {
                // hasStoragePermission also starts the system request when the permission is
                // missing, so after granting it the user has to tap again.
                if (hasStoragePermission()) {
                    pendingAction = RequestCodes.OPEN_WITH;
                    confirmDownload(position, positionInterception);
                } else {
                    Toast.makeText(this, R.string.storage_permission_requires, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sets the image as wallpaper
     *
     * @param position             - The position of the item to set as wallpaper
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void setAsWallpaper(int position, boolean positionInterception) {
        int dataToFetchIndex;
        if (positionInterception) {
            dataToFetchIndex = getAdjustedPosition(position);
        } else {
            dataToFetchIndex = position;
        }
        apps.prathikantam.wxwallpapers.enmodels.Details dets;
        if (fromCategory) {
            dets = Main.cachedDetails.get(dataToFetchIndex);
        } else {
            dets = Main.details.get(dataToFetchIndex);
        }

        File f = new File(Main.downloadDirectory, dets.FXIF);
        if (isInDownloadDirectory(f) && f.exists()) {
            Uri fileUri = Uri.fromFile(f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
            }

            // Needs no network or permission when the file is already on disk.
            setWallpaperFrom(fileUri);
        } else {
            if (isNetworkConnected()) {
                if (hasStoragePermission()) {
                    // SET_WALLPAPER makes the completion callback call setAsWallpaper again, which
                    // then takes the branch above with the new file.
                    pendingAction = RequestCodes.SET_WALLPAPER;
                    confirmDownload(position, positionInterception);
                } else {
                    Toast.makeText(this, R.string.storage_permission_requires, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shares the image with other installed apps
     *
     * @param position             - The position of the item to share
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void shareWallpaper(int position, boolean positionInterception) {
        int dataToFetchIndex;
        if (positionInterception) {
            dataToFetchIndex = getAdjustedPosition(position);
        } else {
            dataToFetchIndex = position;
        }
        apps.prathikantam.wxwallpapers.enmodels.Details dets;
        if (fromCategory) {
            dets = Main.cachedDetails.get(dataToFetchIndex);
        } else {
            dets = Main.details.get(dataToFetchIndex);
        }

        // Same lookup and path check as setAsWallpaper, so sharing reuses a downloaded file when
        // there is one.
        File f = new File(Main.downloadDirectory, dets.FXIF);
        if (isInDownloadDirectory(f) && f.exists()) {
            Uri fileUri = Uri.fromFile(f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
            }

            shareImage(fileUri);
        } else {
            if (isNetworkConnected()) {
                if (hasStoragePermission()) {
                    // SHARE makes the completion callback call shareWallpaper again once the file
                    // is on disk.
                    pendingAction = RequestCodes.SHARE;
                    confirmDownload(position, positionInterception);
                } else {
                    Toast.makeText(this, R.string.storage_permission_requires, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Show pop up before downloading
     *
     * @param position             - The position of the item to download
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void confirmDownload(int position, boolean positionInterception) {
        int dataToFetchIndex;
        if (positionInterception) {
            dataToFetchIndex = getAdjustedPosition(position);
        } else {
            dataToFetchIndex = position;
        }
        apps.prathikantam.wxwallpapers.enmodels.Details details;
        if (fromCategory) {
            details = Main.cachedDetails.get(dataToFetchIndex);
        } else {
            details = Main.details.get(dataToFetchIndex);
        }
        final String url = details.URL;
        final int id = details.ID;
        final String smUri = details.SMURI;
        final String fileName = details.FXIF;
        // SBytes must parse as a long, or Long.valueOf throws NumberFormatException before any
        // dialog appears.
        final long fileSize = Long.valueOf(details.SBytes);

        // The raw position is kept, not the adjusted one. It is passed on together with
        // positionInterception, so startDownload and its completion callback adjust it the same
        // way again.
        final int index = position;

        // Check if file is present in the device before downloading
        File downloadedFile = new File(Main.downloadDirectory, fileName);

        // A name that resolves outside the download directory ends here with an error toast,
        // before any dialog or download.
        if (!isInDownloadDirectory(downloadedFile)) {
            Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // Ask before downloading again if the complete file already exists
        if ((downloadedFile.exists()) && (downloadedFile.length() == fileSize)) {

            // Display AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));

            // A file counts as complete only at exactly the expected byte count, so a partial or
            // differently sized file downloads again without asking.
            builder.setTitle(R.string.details_wallpaper_already_exists_title);
            builder.setMessage(R.string.details_wallapaper_already_exists_msg);

            // Choosing No or cancelling does nothing, so a recorded pendingAction stays set until
            // some later download finishes.
            builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    startDownload(index, positionInterception, id, fileName, url, smUri);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });

            builder.create().show();

        } else {
            // Missing or incomplete files skip the prompt and download straight away.
            startDownload(position, positionInterception, id, fileName, url, smUri);
        }

    }

    /**
     * Download the Wallpaper
     *
     * @param position             - The position of the item to download
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void startDownload(final int position, final boolean positionInterception, final int id, final String fileName, String url, final String smUri) {
        // When storage is mounted but the permission is missing, nothing more happens here beyond
        // the request hasStoragePermission starts. Only unmounted storage shows the error dialog
        // below.
        if (isStorageMounted()) {
            if (hasStoragePermission()) {
                // Posts the progress notification under id 1 before the task runs and keeps its
                // builder for the callbacks.
                progressBuilder = showProgressNotification(1);
                // The task is started with the URL and file name. Its listener does the sheet,
                // pending-list and notification bookkeeping below.
                new DownloadTask(new DownloadTask.DownloadListener() {
                    @Override
                    public void onProgress(String value) {
                        // Progress arrives as text and is parsed as a whole percentage out of 100.
                        // A value that is not an integer throws here. Updates stop once no
                        // downloads are pending.
                        if (Main.pendingDownloads.size() > 0) {
                            progressBuilder.setProgress(100, Integer.parseInt(value), false);
                            notificationManager.notify(1, progressBuilder.build());
                        }
                    }

                    @Override
                    public void onStarted() {
                        notInProgressLayout.setVisibility(View.GONE);
                        inProgressLayout.setVisibility(View.VISIBLE);
                        // Adding the ID is what updateProgressVisibility checks when the user
                        // pages back to this wallpaper, so its progress row stays visible.
                        Main.pendingDownloads.add(id);

                        if (Main.pendingDownloads.size() == 1) {
                            // Use the preview as notification icon when there are no concurrent downloads
                            Glide
                                    .with(Details.this)
                                    .asBitmap()
                                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(16)))
                                    .load(smUri)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            // The copy uses the same config and is mutable. The
                                            // builder gets the icon, but it shows only with the
                                            // next progress notify.
                                            currentBitmap = resource.copy(resource.getConfig(), true);
                                            if (currentBitmap != null) {
                                                progressBuilder.setLargeIcon(currentBitmap);
                                            }
                                        }
                                    });
                        }

                        // Runs after the ID was added, so a count above one means another download
                        // is already running.
                        updateDownloadProgress();

                    }

                    @Override
                    public void onCancelled() {
                        // remove(int) removes by index, so the ID is first looked up with indexOf.
                        // The progress notification is then cleared for every download, not only
                        // this one.
                        Main.pendingDownloads.remove(Main.pendingDownloads.indexOf(id));

                        // Clear the notification
                        notificationManager.cancel(1);
                    }

                    @Override
                    public void onFinished(String value) {
                        notInProgressLayout.setVisibility(View.VISIBLE);
                        inProgressLayout.setVisibility(View.GONE);
                        if (Main.pendingDownloads.size() > 0) {
                            try {
                                // The removal is wrapped, so any failure here is only printed and
                                // the rest of the completion still runs.
                                int indexForRemoval = Main.pendingDownloads.indexOf(id);
                                Main.pendingDownloads.remove(indexForRemoval);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Show download complete notification
                        showDownloadNotification(id, value);

                        // Cancels id 1 when this was the last pending download; otherwise it
                        // retitles the progress builder for the remaining count.
                        updateNotification();

                        // Each replay calls the same action method again; this time the file
                        // exists, so it acts on it directly instead of downloading.
                        if (pendingAction == RequestCodes.SET_WALLPAPER) {
                            setAsWallpaper(position, positionInterception);
                        }

                        if (pendingAction == RequestCodes.OPEN_WITH) {
                            openWith(position, positionInterception);
                        }

                        if (pendingAction == RequestCodes.SHARE) {
                            shareWallpaper(position, positionInterception);
                        }

                        // Cleared so a later download that records no action does not repeat this
                        // one.
                        pendingAction = 0;
                    }

                    @Override
                    public void onStopped() {
                        Main.pendingDownloads.remove(Main.pendingDownloads.indexOf(id));

                        // Clear the notification
                        notificationManager.cancel(1);
                    }
                }).execute(url, fileName);
            }
        } else {
            AlertDialog.Builder error = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));
            error.setTitle(R.string.storage_media_not_found);
            error.setMessage(R.string.storage_unreadable_and_writable);
            error.setPositiveButton(R.string.button_okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            error.create().show();
        }
    }

    /**
     * Checks that the file lies inside the download directory
     *
     * @param f - File to check
     * @return * True if the file resolves to a location within the download directory
     */
    private boolean isInDownloadDirectory(File f) {
        // Canonical paths resolve ".", ".." and symbolic links. A name such as "../x.jpg"
        // therefore ends up outside the base and fails.
        try {
            String base = new File(Main.downloadDirectory).getCanonicalPath();
            String path = f.getCanonicalPath();
            // The base gets a trailing separator before the prefix test. Otherwise a sibling such
            // as /sdcard/WXold would match /sdcard/WX. The base directory itself fails, because
            // its own path lacks that separator.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Any error resolving either path counts as outside the directory.
            return false;
        }
    }

    /**
     * Open the downloaded file with other app's in phone
     *
     * @param f - File to Open
     */
    private void openFile(File f) {
        // Despite its name, the variable holds a MIME type, looked up from the text after the
        // first dot. "a.jpg" looks up "jpg", while "a.b.jpg" looks up "b.jpg".
        String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getName().substring((f.getName().indexOf(".") + 1)));
        Intent install = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    f);

            install.setDataAndType(photoURI, extension);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Every activity that can handle the view intent gets an explicit read and write grant
            // on the content URI, since the user may pick any of them.
            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Below N a plain file URI works. NEW_TASK is added only on this branch.
            install.setDataAndType(Uri.fromFile(f), extension);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(install);
    }

    /**
     * Update the category text and directory name in the bottom sheet
     *
     * @param fc                   - Category Name
     * @param dc                   - Directory Name/Category Name for Category View
     * @param position             - Position of the item whose data we are binding
     * @param positionInterception - Whether or not to intercept the positon
     */
    private void bindCategoryText(TextView fc, TextView dc, int position, boolean positionInterception) {
        int adjustedPos;
        if (positionInterception) {
            adjustedPos = getAdjustedPosition(position);
        } else {
            adjustedPos = position;
        }

        String fcd, dcd;
        if (fromCategory) {
            // Both labels come from the same item of the active list, so the two views always
            // describe one wallpaper.
            fcd = Main.cachedDetails.get(adjustedPos).FC;
            dcd = Main.cachedDetails.get(adjustedPos).DC;
        } else {
            fcd = Main.details.get(adjustedPos).FC;
            dcd = Main.details.get(adjustedPos).DC;
        }

        fc.setText(fcd);
        dc.setText(dcd);
    }

    /**
     * Shares the image with other installed apps
     *
     * @param fileUri - Uri of the file to be shared
     */
    private void shareImage(Uri fileUri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_act)));
    }

    /**
     * Set Image as wallpaper
     *
     * @param fileUri - Uri of the file to be set
     */
    private void setWallpaperFrom(Uri fileUri) {
        // ACTION_ATTACH_DATA with an image type lists apps that accept the image, wallpaper
        // setters among them. The read grant lets the chosen app open a content URI.
        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        attachIntent.setDataAndType(fileUri, "image/*");
        attachIntent.putExtra("mimeType", "image/*");

        startActivity(Intent.createChooser(attachIntent, "Set as:"));
    }

    /**
     * Show notification when the download completed
     *
     * @param id    - id of the notification to show
     * @param value - Name of the downloaded file
     */
    private void showDownloadNotification(int id, String value) {
        NotificationCompat.Builder downloadControlBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel, so Main.downloadChannelId is used
            // there.
            downloadControlBuilder = new NotificationCompat.Builder(Details.this, Main.downloadChannelId);
        } else {
            downloadControlBuilder = new NotificationCompat.Builder(Details.this);
        }

        downloadControlBuilder.setContentTitle(getString(R.string.download_complete));
        downloadControlBuilder.setSmallIcon(R.drawable.ic_wxnotify);
        downloadControlBuilder.setContentText(value);

        // The path is the directory string followed directly by value; no separator is added here.
        File f = new File(Main.downloadDirectory + value);

        String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getName().substring((f.getName().indexOf(".") + 1)));
        Intent install = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    f);

            install.setDataAndType(photoURI, extension);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            install.setDataAndType(Uri.fromFile(new File(Main.downloadDirectory + value)), extension);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Tapping the notification opens the downloaded file. FLAG_UPDATE_CURRENT refreshes an
        // existing matching pending intent with this intent's extras.
        PendingIntent installIntent = PendingIntent.getActivity(getApplicationContext(), 0, install, PendingIntent.FLAG_UPDATE_CURRENT);

        downloadControlBuilder.setContentIntent(installIntent);

        // Auto-cancel removes the entry once the user taps it.
        downloadControlBuilder.setAutoCancel(true);

        notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(id, downloadControlBuilder.build());
    }

    /**
     * Update the icon according to whther the
     * content is set as favourite or not
     *
     * @param position             - Position of the item whose data we are binding
     * @param fav                  - Favourite Button
     * @param positionInterception - Whether or not to intercept the positon
     */
    private void updateFavIcon(int position, ImageButton fav, boolean positionInterception) {
        int adjustedPosition;

        if (positionInterception) {
            adjustedPosition = getAdjustedPosition(position);
        } else {
            adjustedPosition = position;
        }
        apps.prathikantam.wxwallpapers.enmodels.Details dets;
        if (fromCategory) {
            dets = Main.cachedDetails.get(adjustedPosition);
        } else {
            dets = Main.details.get(adjustedPosition);
        }
        int drawableId;
        // The star reflects only the cached Fav flag, which toggleFavourite sets after the server
        // confirms.
        if (dets.Fav) {
            drawableId = R.drawable.ic_star_accent;
        } else drawableId = R.drawable.ic_star_border;

        fav.setImageResource(drawableId);
        fav.setTag(drawableId);
    }

    /**
     * Gets the adjusted position for the item
     *
     * @param position - Adapter position of the item
     */
    private int getAdjustedPosition(int position) {
        // Maps an adapter position in the ad-including grid to a details index. With
        // firstAdPosition 4 and adInterval 10: position 4 stays 4; position 6 becomes 5 through
        // the first branch; position 25 skips the first branch and loses 25/10 + 1 = 3, giving 22.
        int adjustedPos = position;

        // Skip the ad slots placed in the adapter list
        if (adjustedPos > Main.firstAdPosition && adjustedPos < Main.adInterval) {
            adjustedPos -= 1;
        }

        if (adjustedPos >= Main.adInterval) {
            adjustedPos -= (adjustedPos / Main.adInterval) + 1;
        }
        return adjustedPos;
    }

    /**
     * Updates the progress / not in progress view visibilty
     *
     * @param position             - Position of the item to update visibilty
     * @param positionInterception - Whether to intercept the position for ads to be delegated
     */
    private void updateProgressVisibility(int position, boolean positionInterception) {
        int adjustedPosition;
        int wallId;
        if (positionInterception) {
            adjustedPosition = getAdjustedPosition(position);
        } else {
            adjustedPosition = position;
        }
        if (fromCategory) {
            wallId = Main.cachedDetails.get(adjustedPosition).ID;
        } else {
            wallId = Main.details.get(adjustedPosition).ID;
        }
        // pendingDownloads holds wallpaper IDs. The row shows progress for this item whenever its
        // download is running, even one started from another page.
        int pendingIndex = Main.pendingDownloads.indexOf(wallId);

        if (pendingIndex > -1) {
            notInProgressLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.VISIBLE);
        } else {
            inProgressLayout.setVisibility(View.GONE);
            notInProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the download status notification
     *
     * @param id - Notification id to show
     * @return * Notification builder object
     */
    private NotificationCompat.Builder showProgressNotification(int id) {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder =
                    new NotificationCompat.Builder(Details.this, Main.downloadChannelId);
            builder.setContentTitle(getString(R.string.download_in_progress));
            builder.setSmallIcon(R.drawable.ic_wxnotify);
            // The "progress" category is set only on the O branch; both branches share the title
            // and small icon.
            builder.setCategory("progress");
        } else {
            builder =
                    new NotificationCompat.Builder(Details.this);
            builder.setContentTitle(getString(R.string.download_in_progress));
            builder.setSmallIcon(R.drawable.ic_wxnotify);
        }

        // Determinate bar with max 100, starting at 0; onProgress moves it forward.
        builder.setProgress(100, 0, false);

        // Stored so the download callbacks can post to and cancel id 1 later.
        notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(id, builder.build());

        return builder;
    }

    /**
     * Method that checks the network connection
     *
     * @return * True / False if the device has network access
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * Method that updates the notification context according the increase or decrease in number of concurrent downloads
     */
    private void updateNotification() {
        // Only the builder's title changes; it reaches the screen with the next notify from
        // onProgress. For example, three pending downloads give the multi-file format filled with
        // "3", and one pending download gives the plain in-progress title.
        if (Main.pendingDownloads.size() == 0) {
            notificationManager.cancel(1);
        } else {
            if (Main.pendingDownloads.size() > 1) {
                progressBuilder.setContentTitle(getString(R.string.download_progress_files_format, String.valueOf(Main.pendingDownloads.size())));
            } else if (Main.pendingDownloads.size() == 1) {
                progressBuilder.setContentTitle(getString(R.string.download_in_progress));
            }
        }
    }

    /**
     * Updates the Progress bar context
     */
    private void updateDownloadProgress() {
        if (Main.pendingDownloads.size() > 1) {
            progressBuilder.setContentTitle(getString(R.string.download_progress_files_format, String.valueOf(Main.pendingDownloads.size())));
        }
    }

    /**
     * Checks for the media in phone
     *
     * @return * True if external storage is mounted.
     */
    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Checks for the storage permssion in phone and requests it when missing
     *
     * @return * True if app has storage permissions
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is missing, it fires the request with code 1, the code
            // onRequestPermissionsResult checks, and returns false at once without waiting for the
            // answer.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }

            return true;
        } else return true;
    }

    /**
     * Method that handles the user's denial for storage permission request
     *
     * @param requestCode  - Permssion request code
     * @param permissions  - Permissions requested
     * @param grantResults - User's permission status
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled, and only a denial gets a response. Close or cancel
        // finishes the activity; Enable asks again through hasStoragePermission.
        if (requestCode == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder error = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));
                error.setTitle(R.string.storage_permission_requires);
                error.setMessage(R.string.storage_permission_requires_explain);

                error.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });

                error.setPositiveButton(R.string.button_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hasStoragePermission();
                    }
                });

                error.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });

                error.create().show();
            }
        }
    }

    /**
     * Method that parses and loads data from the server
     */
    private void loadMoreData() {
        // Picks the loader matching the list the pager shows, so new items land in the list the
        // adapter reads.
        if (fromCategory) {
            loadCategoryPage();
        } else {
            loadPage();
        }
    }

    /**
     * Method that parses and loads new data from the server responsible for adding cateory items
     */
    private void loadCategoryPage() {
        // Requests the category page numbered by the shared CategoryVue.page counter, with the
        // fixed "108" argument and the saved category name.
        new VolleyRequest(Main.wallpaperParser.buildCategoryListUrl("108", String.valueOf(CategoryVue.page), categoryName), new VolleyRequest.Callback() {

            @Override
            public void onSuccess(String value) {
                Logger.log(value);
                // Reply codes are compared as exact strings before any parsing. "0" is ignored,
                // "1000" stops further paging, "3000" and "2000" only show a toast, and any other
                // non-empty text is parsed as JSON.
                if (value.equals("0")) {

                } else if (value.equals("1000")) {
                    endReached = true;
                } else if (value.equals("3000")) {
                    Toast.makeText(Details.this, R.string.wx_timeout_error, Toast.LENGTH_SHORT).show();
                } else if (value.equals("2000")) {
                    Toast.makeText(Details.this, R.string.wx_version_expired, Toast.LENGTH_SHORT).show();
                } else {
                    if (!value.isEmpty()) {
                        try {
                            JSONObject data = new JSONObject(value);
                            // Each top-level key is one wallpaper, taken in the order names()
                            // returns. The key is written into the object as "ID" before either
                            // parser sees it.
                            for (int i = 0; i < data.length(); ++i) {
                                // Measured again on every pass, because each pass adds one or two
                                // grid entries.
                                int currentIndex = Main.cachedWallpapers.size();
                                String key = data.names().getString(i);

                                JSONObject obj = data.getJSONObject(key);

                                // Ad Space
                                Data adSpace = new Data();
                                obj.put("ID", key);
                                // When the next grid index equals firstAdPosition, or lies past it
                                // and is a multiple of adInterval, a placeholder with Thumbnail
                                // "NA" goes in first. With firstAdPosition 4 and adInterval 10,
                                // sizes 4 and 10 each get a placeholder followed by the wallpaper
                                // at 5 and 11.
                                if (currentIndex != Main.firstAdPosition && !(currentIndex > Main.firstAdPosition && currentIndex % Main.adInterval == 0)) {
                                    Data wallpaper = Main.wallpaperParser.parseData(obj.toString());
                                    Main.cachedWallpapers.add(wallpaper);
                                } else {
                                    adSpace.Thumbnail = "NA";
                                    adSpace.Fav = false;
                                    Main.cachedWallpapers.add(adSpace);
                                    Data wallpaper = Main.wallpaperParser.parseData(obj.toString());
                                    Main.cachedWallpapers.add(wallpaper);
                                }

                                apps.prathikantam.wxwallpapers.enmodels.Details info = Main.wallpaperParser.parseDetails(obj.toString());
                                // The details list gets only the wallpaper. It grows by one per
                                // key while the grid list grows by one or two.
                                Main.cachedDetails.add(info);

                                // The adapter is notified after every appended item, not once per
                                // page.
                                if (Main.secondaryRefresher != null)
                                    Main.secondaryRefresher.notifyDataSetChanged();

                            }

                            // The page counter moves on only when the whole reply parsed. On a
                            // JSONException, items already appended stay, and the same page is
                            // requested next time.
                            CategoryVue.page++;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Failures are ignored. A retry happens only when a later page change again leaves
            // exactly three items after the selected one.
            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    /**
     * Method that parses and loads new data from the server responsible for main data
     */
    private void loadPage() {
        // Same flow as loadCategoryPage for the main lists, keyed by MainScreen.currentCategory
        // and the shared MainScreen.pageNumber counter.
        new VolleyRequest(Main.wallpaperParser.buildListUrl(MainScreen.currentCategory, String.valueOf(MainScreen.pageNumber)), new VolleyRequest.Callback() {
            @Override
            public void onSuccess(String value) {
                // Same reply codes as the category loader: "1000" ends paging, "3000" and "2000"
                // show a toast, "0" is ignored.
                if (value.equals("0")) {

                } else if (value.equals("1000")) {
                    endReached = true;
                } else if (value.equals("3000")) {
                    Toast.makeText(Details.this, R.string.wx_timeout_error, Toast.LENGTH_SHORT).show();
                } else if (value.equals("2000")) {
                    Toast.makeText(Details.this, R.string.wx_version_expired, Toast.LENGTH_SHORT).show();
                } else {
                    if (!value.isEmpty()) {
                        try {
                            JSONObject data = new JSONObject(value);
                            for (int i = 0; i < data.length(); ++i) {
                                int currentIndex = Main.wallpapers.size();
                                String key = data.names().getString(i);

                                JSONObject obj = data.getJSONObject(key);

                                // Ad Space
                                Data adSpace = new Data();
                                obj.put("ID", key);
                                // Same placeholder rule as the category loader, applied to
                                // Main.wallpapers, so grid positions line up with
                                // getAdjustedPosition.
                                if (currentIndex != Main.firstAdPosition && !(currentIndex > Main.firstAdPosition && currentIndex % Main.adInterval == 0)) {
                                    Data wallpaper = Main.wallpaperParser.parseData(obj.toString());
                                    Main.wallpapers.add(wallpaper);
                                } else {
                                    adSpace.Thumbnail = "NA";
                                    adSpace.Fav = false;
                                    Main.wallpapers.add(adSpace);
                                    Data wallpaper = Main.wallpaperParser.parseData(obj.toString());
                                    Main.wallpapers.add(wallpaper);
                                }

                                apps.prathikantam.wxwallpapers.enmodels.Details info = Main.wallpaperParser.parseDetails(obj.toString());
                                // Main.details grows by exactly one per key, which keeps pager
                                // positions and details indexes the same.
                                Main.details.add(info);

                                if (Main.refresher != null)
                                    Main.refresher.notifyDataSetChanged();

                            }

                            // Advanced only after the whole reply parsed without a JSONException.
                            MainScreen.pageNumber += 1;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Network errors leave the lists and the page number unchanged.
            @Override
            public void onError(VolleyError e) {

            }
        });
    }
}
