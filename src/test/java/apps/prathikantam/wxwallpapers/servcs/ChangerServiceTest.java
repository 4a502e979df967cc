/*
 * Drives ChangerService's engine by hand against the stub server, in the way the system would.
 * attach creates the service and engine, gives the engine a bare wrapper and the bitmap-backed
 * Surface through reflection, then reports the surface changed and created. The tests read what
 * the engine did from the stub server's record for the user, from fields of the service and from
 * the surface bitmap's pixels. They steer it through the WX_Sanketa preferences, editing them
 * before the engine is told to act. Touch tests feed MotionEvents built by event and twoFingerTap.
 */
package apps.prathikantam.wxwallpapers.servcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import apps.prathikantam.wxwallpapers.Device;
import apps.prathikantam.wxwallpapers.Main;
import apps.prathikantam.wxwallpapers.enmodels.WXL;
import apps.prathikantam.wxwallpapers.net.DoubleTapDetector;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

/** The live wallpaper service, driven as the system drives one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangerServiceTest {

    /** The device's wallpaper surface: a canvas on a bitmap. */
    static class Surface extends BaseSurfaceHolder {
        /**
         * 108 by 192 is the size attach reports, so (54, 96) is the centre pixel that waitForShown
         * reads.
         */
        final Bitmap bitmap = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        /**
         * When false, lockCanvas returns null, so the engine sees a surface that gives no canvas.
         */
        boolean valid = true;

        @Override
        public Canvas lockCanvas() {
            return valid ? new Canvas(bitmap) : null;
        }

        /**
         * Nothing needs posting, since drawing into the canvas has already written the bitmap.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    private SharedPreferences prefs;
    private ChangerService service;
    private ChangerService.ChangerEngine engine;
    private Surface surface;

    @Before
    public void start() throws Exception {
        Device.prepare("live-device");
        Device.mainScreen();
        // The tests edit these preferences to steer the engine and read the current id back from
        // them.
        prefs = Main.context.getSharedPreferences("WX_Sanketa", Context.MODE_PRIVATE);
    }

    /**
     * getDeclaredField sees only fields declared on the given type, not inherited ones, so callers
     * name the declaring class, such as WallpaperService.Engine for the engine's fields.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Creates the service and its engine, attaches it and its surface as the system does. */
    private void attach(boolean preview) throws Exception {
        service = Robolectric.setupService(ChangerService.class);
        engine = (ChangerService.ChangerEngine) service.onCreateEngine();
        // allocateInstance makes the framework's wrapper without running its constructor, so its
        // fields hold defaults until they are set below.
        Class<?> wrapperType = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapperType);
        set(wrapperType, wrapper, "mIsPreview", preview);
        set(android.service.wallpaper.WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
        // The engine's own surface holder is replaced, so every canvas it locks draws into the
        // bitmap.
        surface = new Surface();
        set(android.service.wallpaper.WallpaperService.Engine.class, engine, "mSurfaceHolder", surface);
        // The reported size matches the bitmap, 108 by 192, and is given before the surface is
        // reported created.
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 108, 192);
        engine.onSurfaceCreated(surface);
    }

    private void waitForShown(String id, int colour) {
        // Waits until the server records the id as shown for this user, the service holds it as
        // current, and the centre pixel is near the expected colour; only then is the stored
        // current id checked.
        Device.waitUntil(() -> id.equals(Device.server.shownBy(Main.userKey)) && id.equals(service.currentId)
                && near(surface.bitmap.getPixel(54, 96), colour));
        assertEquals(id, prefs.getString("LICCVAKSJ2693", null));
    }

    /** The crossfade ends with the new image at alpha 252 over the old one. */
    private static boolean near(int pixel, int colour) {
        // Compares blue, green and red, the low three bytes, each within 8, and ignores alpha.
        // With the new image at 252 of 255 over any old one, a channel is off by at most 255 × 3 /
        // 255 = 3.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (colour >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static MotionEvent event(int action, long time, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers sit on row 90 at x 40 and 60, 20 pixels apart.
            coords[i].x = 40 + 20 * i;
            coords[i].y = 90;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * ACTION_POINTER_UP is 6, and pointer index 1 goes into the index bits above shift 8: 6 | 256
     * = 262, the second finger lifting.
     */
    private static final int TWO_FINGER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * One two-finger tap: the first finger goes down, the second finger lifts 20 ms later in an
     * event reporting two pointers, and the last finger lifts at 40 ms. No pointer-down is sent
     * for the second finger.
     */
    private static void twoFingerTap(Consumer<MotionEvent> target, long time) {
        target.accept(event(MotionEvent.ACTION_DOWN, time, 1));
        target.accept(event(TWO_FINGER_UP, time + 20, 2));
        target.accept(event(MotionEvent.ACTION_UP, time + 40, 1));
    }

    @Test
    public void drawsAndAdvancesOnTheIntervalAndEachGestureTellingTheServer() throws Exception {
        attach(false);
        Field flags = android.service.wallpaper.WallpaperService.Engine.class.getDeclaredField("mWindowFlags");
        flags.setAccessible(true);
        // The not-touchable flag must be clear, or touches would not reach the engine.
        assertEquals(0, flags.getInt(engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        waitForShown("1001", 0x2E7D32);

        // A day passes on the device's clock.
        prefs.edit().putLong("JLIVJSISLX25", System.currentTimeMillis() - Duration.ofMinutes(1441).toMillis()).commit();
        // The stored time is 1441 minutes back, one more than a 1440-minute day, so on the
        // visibility change the interval has passed and 1002 follows.
        engine.onVisibilityChanged(true);

        waitForShown("1002", 0x00838F);

        // The double tap is two down-up pairs, each 30 ms long, with the second starting 90 ms
        // after the first.
        prefs.edit().putBoolean("DCXZLICCVAKSJ2693", true).putString("ACTCODJD5D22", "Double tap").commit();
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, now, 1));
        engine.onTouchEvent(event(MotionEvent.ACTION_UP, now + 30, 1));
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, now + 90, 1));
        engine.onTouchEvent(event(MotionEvent.ACTION_UP, now + 120, 1));
        waitForShown("1003", 0xF9A825);

        prefs.edit().putString("ACTCODJD5D22", "Long press").commit();
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 1));
        // The down gets no up, and a second of main looper time passes for the long press to
        // register.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForShown("1004", 0xC62828);

        prefs.edit().putString("ACTCODJD5D22", "Two finger double tap").commit();
        now = SystemClock.uptimeMillis();
        twoFingerTap(engine::onTouchEvent, now);
        // The second tap starts 100 ms after the first, a gap the detector test below counts as a
        // double tap.
        twoFingerTap(engine::onTouchEvent, now + 100);
        // 1005 ends its batch, so the next batch is asked for at once and may follow it.
        Device.waitUntil(() -> Integer.parseInt(Device.server.shownBy(Main.userKey)) >= 1005);
    }

    @Test
    public void aSurfaceNotYetValidLeavesLaterTicksDrawing() throws Exception {
        attach(false);
        service.baseUrl = Device.server.url() + "gone/";
        surface.valid = false;
        // A frame asked for while lockCanvas returns null draws nothing; the test then checks that
        // later frames still draw once the surface is valid.
        engine.drawFrame(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surface.valid = true;
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawn());
    }

    private boolean drawn() {
        int[] pixels = new int[108 * 192];
        surface.bitmap.getPixels(pixels, 0, 108, 0, 0, 108, 192);
        // A new bitmap starts as all zero pixels, so any non-zero pixel means something was drawn.
        return java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel != 0);
    }

    @Test
    public void aNewCategoryAndAnEndOfListStartFromTheFirst() throws Exception {
        // Despite the stored current id of 1060, the start is expected to show 1001.
        prefs.edit().putString("LICCVAKSJ2693", "1060").commit();
        attach(false);
        waitForShown("1001", 0x2E7D32);

        // After the stored type changes to Space, a visibility change is expected to start from
        // 1003.
        prefs.edit().putString("TLIVSJSUIFC25", "Space").commit();
        engine.onVisibilityChanged(true);
        waitForShown("1003", 0xF9A825);
    }

    @Test
    public void inPreviewItOnlyDrawsThePreviewText() throws Exception {
        attach(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In preview the list stays empty, yet something is drawn.
        assertTrue(service.wallpapers.isEmpty());
        assertTrue(drawn());
    }

    @Test
    public void frequencyLabelsGiveTheirMinutes() throws Exception {
        attach(true);
        String[] labels = {"5 minutes", "15 minutes", "1 hour", "12 hours", "1 day", "2 days", "3 weeks"};
        // The last label, 3 weeks, is expected to give 1440 minutes, the same as 1 day.
        int[] minutes = {5, 15, 60, 720, 1440, 2880, 1440};
        for (int i = 0; i < labels.length; i++) {
            prefs.edit().putString("FREQCTXJD2S5", labels[i]).commit();
            assertEquals(minutes[i], service.frequencyToMinutes());
        }
    }

    @Test
    public void showNextWrapsAndASingleEntryIsFetchedAgain() throws Exception {
        attach(true);
        // With three entries, showNext steps the index from 1 to 2, then wraps from 2 back to 0.
        service.wallpapers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            service.wallpapers.add(new WXL());
        }
        service.currentIndex = 1;
        engine.showNext();
        assertEquals(2, service.currentIndex);
        engine.showNext();
        assertEquals(0, service.currentIndex);

        service.wallpapers = new ArrayList<>();
        service.wallpapers.add(new WXL());
        // With a single entry, showNext sets currentId to 1, and a fetch refills the list; the
        // test waits for five entries, the first with ID 1001.
        service.currentId = "1030";
        engine.showNext();
        assertEquals("1", service.currentId);
        Device.waitUntil(() -> service.wallpapers.size() == 5);
        assertEquals("1001", service.wallpapers.get(0).ID);
    }

    @Test
    public void checkRefreshDueAdvancesOnlyOnceTheIntervalHasPassed() throws Exception {
        attach(true);
        prefs.edit().putString("FREQCTXJD2S5", "1 hour").commit();
        service.wallpapers = new ArrayList<>();
        service.wallpapers.add(new WXL());
        service.wallpapers.add(new WXL());
        // The interval is 1 hour, or 60 minutes. The first call and a call with a time 30 minutes
        // back both leave the index at 0; only a time 90 minutes back moves it to 1.
        engine.checkRefreshDue();
        assertEquals(0, service.currentIndex);
        prefs.edit().putLong("JLIVJSISLX25", System.currentTimeMillis() - 30 * 60000).commit();
        engine.checkRefreshDue();
        assertEquals(0, service.currentIndex);
        prefs.edit().putLong("JLIVJSISLX25", System.currentTimeMillis() - 90 * 60000).commit();
        engine.checkRefreshDue();
        assertEquals(1, service.currentIndex);
    }

    @Test
    public void twoFingerDoubleTapCountsOnlyWithinTheTimeout() {
        int[] taps = {0};
        // A bare detector that counts how often onDoubleTap fires.
        DoubleTapDetector detector = new DoubleTapDetector() {
            @Override
            public void onDoubleTap() {
                taps[0]++;
            }
        };
        // Taps starting at 1000 and 1100 ms, 100 ms apart, count once. Taps starting at 10000 and
        // 10600, 600 ms apart, add none, and the first of them comes 8900 ms after the earlier
        // taps, too late to pair with them.
        twoFingerTap(detector::onTouchEvent, 1000);
        twoFingerTap(detector::onTouchEvent, 1100);
        assertEquals(1, taps[0]);
        twoFingerTap(detector::onTouchEvent, 10000);
        twoFingerTap(detector::onTouchEvent, 10600);
        assertEquals(1, taps[0]);
    }
}
