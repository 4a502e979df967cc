/*
 * Runs a live wallpaper that shows images fetched from a server and changes them on a timer or on
 * a chosen touch gesture. onCreate reads the server root, token, category, last shown id, gesture
 * and frequency from shared preferences, and each ChangerEngine then follows later changes to most
 * of those keys. Drawing goes through scheduleDraw, which posts tick on the service Handler. From
 * tick, drawLoadingState fetches a batch with fetchWallpapers when the list is empty or used up,
 * loads the entry at currentIndex with Glide, and crossfades it in. The outer fields, including
 * currentId, wallpapers and the drawing and loading flags, are shared by every engine the service
 * creates.
 */
package apps.prathikantam.wxwallpapers.servcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import apps.prathikantam.wxwallpapers.R;
import apps.prathikantam.wxwallpapers.c.Fonts;
import apps.prathikantam.wxwallpapers.enmodels.WXL;
import apps.prathikantam.wxwallpapers.net.DoubleTapDetector;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangerService extends WallpaperService {

    /**
     * Id of the entry last shown, saved under LICCVAKSJ2693 and sent with each list request. The
     * value "1" is the reset state: showNext, fetchWallpapers and a category change set it back to
     * "1", and drawRemoteWallpaper does nothing while it holds.
     */
    public String currentId = "1";
    /**
     * Batch from the last fetch. On each reset it is replaced with a new list rather than cleared.
     */
    public ArrayList<WXL> wallpapers;
    public String token;
    /**
     * Index into wallpapers of the entry to show; it goes back to 0 whenever the list is replaced.
     */
    int currentIndex = 0;
    /**
     * Request URLs are built by appending path parts to this value, so it has to end with a slash
     * for them to be well formed.
     */
    String baseUrl = "";
    /**
     * Canvas size recorded at the last lock and sent as the width and height of fetch requests;
     * both are 0 until the first draw.
     */
    int surfaceWidth = 0, surfaceHeight = 0;
    private Handler handler = new Handler();
    private String category = "All";
    private boolean touchEnabled = false;
    private String touchAction = "";
    private String frequency = "";
    /**
     * Minutes between automatic changes, derived from frequency by frequencyToMinutes.
     */
    private Integer intervalMinutes = 1440;
    /**
     * True while a Glide load is in flight. While it is set, touches only show a toast and
     * becoming visible does not queue a draw.
     */
    private boolean loading = false;
    /**
     * True while a draw holds the locked canvas; tick skips its work while it is set.
     */
    private boolean drawing = false;

    /**
     * Turns the stored frequency label back into minutes. It formats each known option with the
     * same resources and compares the text, so a match depends on the current strings. For
     * example, the label built from 12 and wxlive_hours gives 720. A label that matches no option
     * falls back to 1440, one day.
     */
    int frequencyToMinutes() {
        if (frequency.equals(getString(R.string.wxlive_freq_opts_format, 2, getString(R.string.wxlive_days))))
            return 2880;
        if (frequency.equals(getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_day))))
            return 1440;
        if (frequency.equals(getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_hour))))
            return 60;
        if (frequency.equals(getString(R.string.wxlive_freq_opts_format, 12, getString(R.string.wxlive_hours))))
            return 720;
        if (frequency.equals(getString(R.string.wxlive_freq_opts_format, 5, getString(R.string.wxlive_mins))))
            return 5;
        if (frequency.equals(getString(R.string.wxlive_freq_opts_format, 15, getString(R.string.wxlive_mins))))
            return 15;
        return 1440;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Same preferences file the engines watch. The category, frequency, action and touch keys
        // read here are also handled by onSharedPreferenceChanged.
        SharedPreferences mPreferences = getSharedPreferences("WX_Sanketa", Context.MODE_PRIVATE);
        if (mPreferences != null) {
            // The root and the token are stored Base64-encoded and decoded as UTF-8. When a key is
            // missing, the "Default" fallback string is what gets decoded.
            baseUrl = new String(Base64.decode(mPreferences.getString("HSTZLICCVAKSJ2693", "Default"), Base64.DEFAULT), StandardCharsets.UTF_8);
            token = new String(Base64.decode(mPreferences.getString("TOKZLICCVAKSJ2693", "Default"), Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        assert mPreferences != null;
        String userCategory = mPreferences.getString("TLIVSJSUIFC25", "Default");
        currentId = mPreferences.getString("LICCVAKSJ2693", "1");
        assert userCategory != null;
        // The "Default" fallback means no saved choice, so category keeps "All".
        if (!userCategory.equals("Default"))
            category = userCategory;
        touchAction = mPreferences.getString("ACTCODJD5D22", getString(R.string.wxlive_act_dtap));
        // With no saved label, the one-day option is used, which frequencyToMinutes maps to 1440.
        frequency = mPreferences.getString("FREQCTXJD2S5", getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_day)));
        intervalMinutes = frequencyToMinutes();
        touchEnabled = mPreferences.getBoolean("DCXZLICCVAKSJ2693", false);
        handler = new Handler();
        wallpapers = new ArrayList<>();
    }

    @Override
    public Engine onCreateEngine() {
        // Each call builds a new engine, for example one for a preview and one for the home
        // screen, and all of them share this service's fields.
        return new ChangerEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws onto one wallpaper surface and turns gestures and preference changes into changes of
     * the shared wallpaper state.
     */
    class ChangerEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Last size reported by onSurfaceChanged; the drawing code reads the locked canvas size
         * instead.
         */
        int width = 0, height = 0;
        GestureDetector doubleTapDetector, longPressDetector;
        DoubleTapDetector twoFingerDetector;
        private SharedPreferences prefs = null;
        private Bitmap currentBitmap = null;
        private Bitmap nextBitmap = null;
        /**
         * Posted by scheduleDraw. drawLoadingState and onVisibilityChanged remove any copies still
         * pending.
         */
        private final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };

        ChangerEngine() {
            // The system sends touch events, and so the gestures, only once they are asked for.
            setTouchEventsEnabled(true);
            prefs = getSharedPreferences("WX_Sanketa", Context.MODE_PRIVATE);
            // Registered here and unregistered in this engine's onDestroy.
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Each detector moves to the next entry and queues a redraw. onTouchEvent feeds events
            // only to the detector that matches touchAction.
            doubleTapDetector = new GestureDetector(ChangerService.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    showNext();
                    scheduleDraw();
                    return true;
                }
            });
            longPressDetector = new GestureDetector(ChangerService.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    showNext();
                    scheduleDraw();
                }
            });
            twoFingerDetector = new DoubleTapDetector() {
                @Override
                public void onDoubleTap() {
                    showNext();
                    scheduleDraw();
                }
            };
        }

        /**
         * Moves currentIndex on by one and wraps to 0 after the last entry, so with 3 entries it
         * goes 0, 1, 2, 0. With exactly one entry it clears the list and requests a fresh batch
         * from the start. An empty list is left as it is. Only the index changes here; the new
         * entry is loaded by the next drawLoadingState.
         */
        void showNext() {
            if (wallpapers.size() > 0) {
                if (wallpapers.size() > 1) {
                    if (currentIndex >= wallpapers.size() - 1) {
                        currentIndex = 0;
                    } else if (currentIndex > wallpapers.size() - 1) {
                        return;
                    } else
                        currentIndex = currentIndex + 1;
                } else if (wallpapers.size() == 1) {
                    // A one-entry batch cannot advance, so the position resets to "1" and a new
                    // list is requested at the last canvas size.
                    currentIndex = 0;
                    currentId = "1";
                    wallpapers = new ArrayList<>();
                    fetchWallpapers(surfaceWidth, surfaceHeight);
                }
            }
        }

        /**
         * Requests a batch for the category, token and current id at size w by h, then rebuilds
         * wallpapers from the reply. The reply is a JSON object whose values each describe one
         * WXL, and list order follows names(). Each entry is handed to DownloadTask as soon as it
         * is read.
         */
        void fetchWallpapers(final int w, final int h) {
            new VolleyRequest(baseUrl + "wxlive/" + category + "/" + token + "/" + currentId + "/" + String.valueOf(w) + "/" + String.valueOf(h) + "/Generate.dx", new VolleyRequest.Callback() {
                @Override
                public void onSuccess(String data) {
                    // When a position other than "1" gets the reply "1000", the list restarts from
                    // "1" with an empty batch and asks again; that second reply comes back through
                    // this same callback. A "1000" reply while currentId is already "1" changes
                    // nothing.
                    if (!currentId.equals("1")) {
                        if (data.equals("1000")) {
                            currentId = "1";
                            wallpapers = new ArrayList<>();
                            currentIndex = 0;
                            fetchWallpapers(w, h);
                        }
                    }
                    if (!data.equals("1000")) {
                        // Any other reply replaces the batch and resets the index, even if parsing
                        // then fails and leaves the list short or empty.
                        wallpapers = new ArrayList<>();
                        currentIndex = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            for (int i = 0; i < jsonObject.length(); i++) {
                                String keyId = jsonObject.names().getString(i);
                                String value = jsonObject.getString(keyId);
                                // getString returns a nested object as JSON text, which Gson then
                                // maps onto WXL.
                                WXL wxl = new Gson().fromJson(value, WXL.class);
                                // Starts a download of the image at the requested size before the
                                // entry is added to the list.
                                new DownloadTask(ChangerService.this, w, h).execute(wxl.URL);
                                wallpapers.add(wxl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Draws once the batch is in place; in a preview this only redraws the
                        // text.
                        scheduleDraw();
                    }
                }

                // On error the list and index stay as they were and no redraw is queued.
                @Override
                public void onError(VolleyError error) {

                }
            });
        }

        /**
         * Fades the incoming bitmap up and the outgoing one down by 7 of alpha per frame, drawing
         * every frame on the calling thread. i runs 0, 7, …, 252 while j runs from 255 down to 3,
         * which makes 37 frames. A null target draws a single frame with both alphas at 0.
         */
        void crossfade(Bitmap from, Bitmap to) {
            if (to == null) {
                drawFrame(0, 0);
            } else {
                for (int i = 0, j = 255; i < 256; i += 7, j -= 7)
                    drawFrame(i, j);
            }
        }

        /**
         * Saves the shown id together with the current time. checkRefreshDue measures the change
         * interval from that time, and onCreate reads the id back on a later start; apply writes
         * asynchronously.
         */
        void saveCurrentId(String id) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LICCVAKSJ2693", id);
            editor.putLong("JLIVJSISLX25", System.currentTimeMillis());
            editor.apply();
        }

        /**
         * Locks the surface and paints currentBitmap at alpha f2, then nextBitmap over it at alpha
         * f1. With no currentBitmap, nextBitmap is painted opaque and f1 and f2 are ignored. The
         * canvas is posted in finally, so the surface is released even if drawing throws.
         */
        void drawFrame(int f1, int f2) {
            Paint p1 = new Paint();
            p1.setAlpha(255);
            Paint p2 = new Paint();
            p2.setAlpha(0);
            Canvas c = null;
            try {
                c = getSurfaceHolder().lockCanvas();
                // tick checks this flag to avoid starting a draw while the canvas is locked; a
                // surface that gives no canvas is not locked.
                drawing = c != null;
                if (c != null) {
                    if (currentBitmap == null) {
                        p2.setAlpha(255);
                        c.drawBitmap(nextBitmap, 0, 0, p2);
                    } else {
                        p1.setAlpha(f2);
                        c.drawBitmap(currentBitmap, 0, 0, p1);
                        p2.setAlpha(f1);
                        c.drawBitmap(nextBitmap, 0, 0, p2);
                    }
                }
            } finally {
                if (c != null) {
                    getSurfaceHolder().unlockCanvasAndPost(c);
                    drawing = false;
                }
            }
        }

        /**
         * True only when an active network exists and reports itself connected; with no active
         * network, getActiveNetworkInfo returns null.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Writes the two preview messages centred horizontally, one at mid height and one 25% of
         * the height above the bottom. On a 2000-pixel-high canvas they sit at y 1000 and y 1500.
         * No image is drawn.
         */
        void drawPreviewText() {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimension(R.dimen.font_14));
            Typeface typeface = Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName());
            paint.setTypeface(typeface);
            Canvas c = null;
            try {
                c = getSurfaceHolder().lockCanvas();
                if (c != null) {
                    c.drawText(getString(R.string.wxlive_preview), c.getWidth() / 2f, c.getHeight() / 2f, paint);
                    c.drawText(getString(R.string.wxlive_preview_fetching), c.getWidth() / 2f, c.getHeight() - (c.getHeight() * 25 / 100f), paint);
                }
            } finally {
                if (c != null) {
                    getSurfaceHolder().unlockCanvasAndPost(c);
                }
            }
        }

        /**
         * Outside a preview, queues tick 25 ms later on the Handler, so drawing runs on the
         * Handler's thread. A preview draws only its text at once and never loads images.
         */
        void scheduleDraw() {
            if (!isPreview()) {
                handler.postDelayed(refreshTask, 25);
            } else drawPreviewText();
        }

        /**
         * Skips the frame while another draw holds the canvas. With a connection it goes through
         * drawLoadingState, which loads entries and moves through the list; without one it goes
         * through drawRemoteWallpaper.
         */
        void tick() {
            if (!drawing) {
                if (isNetworkAvailable())
                    drawLoadingState();
                else drawRemoteWallpaper();
            }
        }

        /**
         * Does nothing while currentId is "1". Otherwise it locks the canvas, records its size,
         * and asks Glide for the image of currentId at that size from the Render_Requestor path,
         * centre-cropped and with the fetched data cached on disk. The canvas is posted in
         * finally, before Glide calls back.
         */
        void drawRemoteWallpaper() {
            if (!currentId.equals("1")) {
                SurfaceHolder sh = getSurfaceHolder();
                Canvas c = null;
                Paint paint = new Paint();
                try {
                    c = sh.lockCanvas();
                    drawing = c != null;
                    if (c != null) {
                        surfaceWidth = c.getWidth();
                        surfaceHeight = c.getHeight();
                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setAntiAlias(true);
                        paint.setTextSize(getResources().getDimension(R.dimen.font_14));
                        String requestor = baseUrl + "Render_Requestor/" + currentId + "/" + token + "/" + String.valueOf(surfaceWidth) + "/" + String.valueOf(surfaceHeight) + "/Load.wx";
                        Canvas finalC = c;
                        Glide.with(ChangerService.this)
                                .asBitmap()
                                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .override(c.getWidth(), c.getHeight()))
                                .load(requestor)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        finalC.drawBitmap(resource, 0, 0, paint);
                                        // Clears loading so touches work again, then queues the
                                        // next tick; the bitmap becomes the one the next crossfade
                                        // starts from.
                                        loading = false;
                                        scheduleDraw();
                                        currentBitmap = resource;
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                        // Set when the load starts, so touch gestures are held off
                                        // until it ends.
                                        loading = true;
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // A failed load only clears the flag; no retry is queued
                                        // here.
                                        loading = false;
                                    }
                                });
                    }
                } finally {
                    if (c != null) {
                        sh.unlockCanvasAndPost(c);
                        drawing = false;
                    }
                }
            }
        }

        /**
         * Moves to the next entry once intervalMinutes have passed since the time saved with the
         * last shown id. With a 60-minute interval and 65 minutes elapsed, it moves on. toMinutes
         * truncates, so 59.9 minutes counts as 59. A missing time, read as 0, never triggers a
         * change.
         */
        void checkRefreshDue() {
            long savedTime = prefs.getLong("JLIVJSISLX25", 0);
            if (savedTime != 0) {
                long elapsed = System.currentTimeMillis() - savedTime;
                long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsed);
                if (elapsedMinutes >= intervalMinutes)
                    showNext();
            }
        }

        /**
         * Sends the newly shown currentId and the token to the cwipe path; the reply and any error
         * are not used.
         */
        void notifyWipe() {
            new VolleyRequest(baseUrl + "cwipe/" + token + "/" + currentId + "/Act.wx", new VolleyRequest.Callback() {
                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

        /**
         * Main step of each tick. It locks the canvas to record its size, writes the loading
         * messages if no image has been shown yet, and posts the canvas at once. With a batch in
         * hand, it then checks whether the interval has passed, loads the entry at currentIndex if
         * its id differs from currentId, and pre-downloads the entry after it; with no batch it
         * fetches one. Finally it drops pending ticks and requests a new batch when the index sits
         * on the last entry.
         */
        void drawLoadingState() {
            SurfaceHolder sh = getSurfaceHolder();
            try {
                Canvas c = sh.lockCanvas();
                drawing = c != null;
                if (c != null) {
                    surfaceWidth = c.getWidth();
                    surfaceHeight = c.getHeight();
                    if (currentBitmap == null) {
                        Paint paint = new Paint();
                        Typeface typeface = Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName());
                        paint.setTypeface(typeface);
                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setAntiAlias(true);
                        paint.setTextSize(getResources().getDimension(R.dimen.font_14));
                        c.drawText(getString(R.string.wxlive_homescreen_loading), c.getWidth() / 2f, c.getHeight() / 2f, paint);
                        c.drawText(getString(R.string.wxlive_homescreen_message), c.getWidth() / 2f, c.getHeight() - (c.getHeight() * 25 / 100f), paint);
                    }
                    // Posted before any image work, so the surface is free for crossfade to lock
                    // it again when Glide delivers.
                    getSurfaceHolder().unlockCanvasAndPost(c);
                    drawing = false;
                    if (wallpapers.size() > 0) {
                        checkRefreshDue();
                        // checkRefreshDue may have moved currentIndex just before this read.
                        WXL wxl = wallpapers.get(currentIndex);
                        try {
                            // An entry whose id already equals currentId is not loaded again.
                            if (!currentId.equals(wxl.ID)) {
                                Glide.with(ChangerService.this).asBitmap()
                                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                                                .override(c.getWidth(), c.getHeight()))
                                        .load(wxl.URL).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // Order matters here. currentId and its saved copy change
                                        // first, then crossfade draws the old image under the new
                                        // one, and only after that does nextBitmap become
                                        // currentBitmap, the image the next fade starts from.
                                        nextBitmap = resource;
                                        currentId = wxl.ID;
                                        saveCurrentId(service().currentId);
                                        crossfade(currentBitmap, nextBitmap);
                                        notifyWipe();
                                        currentBitmap = nextBitmap;
                                        loading = false;
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                        loading = true;
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        loading = false;
                                        // A failed image skips to the next entry and queues
                                        // another tick, so the cycle moves past it.
                                        showNext();
                                        scheduleDraw();
                                    }
                                });
                            }
                            // Pre-downloads the following entry at canvas size; the last entry has
                            // no following entry.
                            if (currentIndex < wallpapers.size() - 1) {
                                int nextOne = currentIndex + 1;
                                new DownloadTask(ChangerService.this, c.getWidth(), c.getHeight()).execute(wallpapers.get(nextOne).URL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        fetchWallpapers(surfaceWidth, surfaceHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops any ticks queued in the meantime. New ones come only from scheduleDraw calls
            // in callbacks, gestures, surface creation or visibility changes.
            handler.removeCallbacks(refreshTask);
            // At the last entry a new batch is requested ahead of time. An empty list gives -1
            // here, which never equals the index.
            if (currentIndex == wallpapers.size() - 1) {
                fetchWallpapers(surfaceWidth, surfaceHeight);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Keeps the shared fields in step with settings saved while the wallpaper runs. A new
         * category discards the batch and position, so the next draw fetches from the start of
         * that category. A new frequency label is turned into minutes again, and the action and
         * touch keys replace the gesture choice and the switch. Other keys, including the id and
         * time written by saveCurrentId, are ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("TLIVSJSUIFC25")) {
                currentId = "1";
                wallpapers = new ArrayList<>();
                currentIndex = 0;
                // Falls back to "All" here, while onCreate goes through its "Default" check.
                category = sharedPreferences.getString(key, "All");
            }
            if (key.equals("FREQCTXJD2S5")) {
                frequency = sharedPreferences.getString(key, getString(R.string.wxlive_freq_opts_format, 1, getString(R.string.wxlive_day)));
                intervalMinutes = frequencyToMinutes();
            }
            if (key.equals("ACTCODJD5D22")) {
                touchAction = sharedPreferences.getString(key, getString(R.string.wxlive_act_dtap));
            }
            if (key.equals("DCXZLICCVAKSJ2693")) {
                touchEnabled = sharedPreferences.getBoolean(key, false);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // First draw for a new surface; in a preview this writes the preview text at once.
            scheduleDraw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (touchEnabled) {
                if (!loading) {
                    if (touchAction.equals(getString(R.string.wxlive_act_dtap)))
                        doubleTapDetector.onTouchEvent(event);
                    if (touchAction.equals(getString(R.string.wxlive_act_lpress)))
                        longPressDetector.onTouchEvent(event);
                    if (touchAction.equals(getString(R.string.wxlive_act_two_finger_dtap)))
                        twoFingerDetector.onTouchEvent(event);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.live_wall_loading, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Becoming visible while idle queues a draw. Becoming hidden, or visible during a
            // load, drops pending ticks, so a surface shown mid-load waits for a later
            // scheduleDraw.
            if (visible && !loading)
                scheduleDraw();
            else handler.removeCallbacks(refreshTask);
        }

        /**
         * Returns the outer service, used from the anonymous Glide targets where this refers to
         * the target.
         */
        final ChangerService service() {
            return ChangerService.this;
        }
    }
}
