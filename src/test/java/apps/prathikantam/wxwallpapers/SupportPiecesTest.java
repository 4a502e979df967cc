/*
 * Checks two classes of the project's support package only through what they return or draw, under
 * Robolectric with native graphics. The first test builds a two-pointer touchscreen MotionEvent
 * and checks the int and boolean results of i.a for it. The second builds d from the app theme,
 * draws it through the draw helper at two values passed to c, and compares the pixels.
 */
package apps.prathikantam.wxwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The project's own support-package pieces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportPiecesTest {

    @Test
    public void motionEventPointerCountAndSourceTest() {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        assertEquals(2, android.support.v4.g.i.a(event));
        // SOURCE_TOUCHSCREEN is 0x1002 and SOURCE_CLASS_POINTER is 0x0002, which is part of it, so
        // both are expected to give true for this event.
        assertTrue(android.support.v4.g.i.a(event, InputDevice.SOURCE_TOUCHSCREEN));
        assertTrue(android.support.v4.g.i.a(event, InputDevice.SOURCE_CLASS_POINTER));
        // SOURCE_MOUSE shares the pointer class bit with the touchscreen, but not all its bits.
        assertFalse(android.support.v4.g.i.a(event, InputDevice.SOURCE_MOUSE));
    }

    /**
     * Passes progress to c and draws onto a fresh 24 by 24 bitmap. The pixels come back row by
     * row, so the pixel at (x, y) sits at index y * 24 + x.
     */
    private static int[] draw(android.support.v7.d.a.d arrow, float progress) {
        arrow.c(progress);
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        arrow.draw(new Canvas(bitmap));
        int[] pixels = new int[24 * 24];
        bitmap.getPixels(pixels, 0, 24, 0, 0, 24, 24);
        return pixels;
    }

    @Test
    public void drawerArrowReadsTheThemeAndDrawsBarsThenArrow() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        android.support.v7.d.a.d arrow = new android.support.v7.d.a.d(themed);
        assertEquals(24, arrow.getIntrinsicWidth());
        assertEquals(24, arrow.getIntrinsicHeight());
        // The intrinsic size matches the 24 by 24 bitmap the helper draws into, so these bounds
        // cover every pixel.
        arrow.setBounds(0, 0, 24, 24);
        arrow.a(Color.RED);
        arrow.a(true);
        arrow.b(3f);

        int[] bars = draw(arrow, 0f);
        int[] head = draw(arrow, 1f);
        assertTrue(Arrays.stream(bars).anyMatch(pixel -> pixel == Color.RED));
        assertTrue(Arrays.stream(head).anyMatch(pixel -> pixel == Color.RED));
        // Both drawings must hold pure red, yet differ somewhere pixel for pixel.
        assertFalse(Arrays.equals(bars, head));
        // At 0 the three bars are level: the middle row is drawn across its width.
        assertEquals(Color.RED, bars[12 * 24 + 12]);
    }
}
