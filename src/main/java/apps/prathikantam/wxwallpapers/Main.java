/*
 * Holds app-wide state as static fields on the Application subclass: the request queue, the
 * wallpaper and details lists that the screens fill and read, ad placement numbers, the download
 * folder and pending downloads. onCreate sets these up once per process, before any activity runs.
 * On Android 8.0 and later it also registers the download notification channel. Only when the
 * FR00X125X5 preference does not read Default does it load AppConfig and initialize mobile ads.
 */
package apps.prathikantam.wxwallpapers;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import apps.prathikantam.wxwallpapers.adapters.DetailsPagerAdapter;
import apps.prathikantam.wxwallpapers.enmodels.Data;
import apps.prathikantam.wxwallpapers.net.Prefs;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class Main extends Application {

    public static Context context;
    public static RequestQueue requestQueue;
    /**
     * MainScreen fills this list with wallpaper entries and ad slot entries whose Thumbnail is
     * "NA", so after the first ad its indexes run ahead of details.
     */
    public static ArrayList<Data> wallpapers;
    public static ArrayList<apps.prathikantam.wxwallpapers.enmodels.Details> details;
    public static int adHolderCount = 0;
    /**
     * These defaults match a two-column grid; MainScreen.resetListing rewrites both values
     * whenever it applies the column count.
     */
    public static int firstAdPosition = 22;
    public static int adInterval = 41;
    public static String baseUrl;
    public static ApiParser wallpaperParser;
    public static String downloadDirectory;
    /**
     * MainScreen asks for confirmation before exiting while this list is not empty.
     */
    public static ArrayList<Integer> pendingDownloads;
    /**
     * These stay "0" until onCreate loads the config; adAppId and adUnitId keep "0" if
     * AppConfig.getPrasara returns null.
     */
    public static String adUnitId = "0";
    public static String adAppId = "0";
    public static String userKey = "0";

    public static ArrayList<Data> cachedWallpapers;
    public static ArrayList<apps.prathikantam.wxwallpapers.enmodels.Details> cachedDetails;

    /**
     * MainScreen calls notifyDataSetChanged on this, when it is set, after each wallpaper it
     * appends.
     */
    public static DetailsPagerAdapter refresher;
    public static DetailsPagerAdapter secondaryRefresher;
    public static int counter;

    public static String downloadChannelId = "apps.prathikantam.wxwallpapers.DOWNLOADS";

    /**
     * Looks up the channel first so an existing channel is left as it is, since the system keeps a
     * channel's settings once it exists. A null NotificationManager means nothing is created.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Create the NotificationChannel
        CharSequence name = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_info);

        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
        NotificationChannel channelExists = (mNotificationManager != null)
                        ? mNotificationManager.getNotificationChannel(downloadChannelId)
                        : null;

        if(channelExists == null) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(downloadChannelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Main.context = getApplicationContext();
        Main.requestQueue = Volley.newRequestQueue(getApplicationContext());
        wallpapers = new ArrayList<>();
        details = new ArrayList<>();
        cachedWallpapers = new ArrayList<>();
        wallpaperParser = new ApiParser();
        downloadDirectory = Environment.getExternalStorageDirectory() + "/WXWallpapers/";
        pendingDownloads = new ArrayList<>();
        // Notification channels exist only from API 26, hence this guard alongside the TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Prefs prefs = new Prefs();
        // If this key reads "Default", both config blocks below are skipped, leaving the ad ids
        // and userKey at "0".
        if(!prefs.getString("FR00X125X5").equals("Default")) {
            AppConfig.loadConfig();
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            userKey = AppConfig.getAhamText();
        }
        if(!prefs.getString("FR00X125X5").equals("Default")) {
            AppConfig.loadConfig();
            String[] prasara = AppConfig.getPrasara();
            if (prasara != null) {
                adAppId = prasara[0];
                adUnitId = prasara[1];
            }
            MobileAds.initialize(this, adAppId);
        }
    }

}
