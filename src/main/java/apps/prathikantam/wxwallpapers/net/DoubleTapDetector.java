/*
 * Recognizes a double tap made with two fingers and calls onDoubleTap when two two-finger taps
 * land inside the timeout. Subclasses supply the reaction and feed each touch event to
 * onTouchEvent.
 */
package apps.prathikantam.wxwallpapers.net;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class DoubleTapDetector {

    private long lastTapTime = 0;
    private boolean tapPending = false;
    private byte tapCount = 0;

    /**
     * The platform double-tap timeout plus 100 ms, measured from the first tap's down time, not
     * from the last release.
     */
    private static final int doubleTapTimeout =
        ViewConfiguration.getDoubleTapTimeout() + 100;

    private void reset(long now) {
        lastTapTime = now;
        tapPending = false;
        tapCount = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (lastTapTime == 0 || event.getEventTime() - lastTapTime > doubleTapTimeout) {
                    reset(event.getDownTime());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() != 2) {
                    lastTapTime = 0;
                } else {
                    // Counts two-finger releases; a release with any other pointer count cancels
                    // the sequence by clearing lastTapTime.
                    tapCount++;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!tapPending) {
                    tapPending = true;
                } else {
                    // For example, the first tap's up sets tapPending with tapCount at 1; the
                    // second tap's pointer-up raises it to 2, and this up fires if still under the
                    // timeout.
                    if (tapCount == 2 && event.getEventTime() - lastTapTime < doubleTapTimeout) {
                        onDoubleTap();
                        lastTapTime = 0;
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    public abstract void onDoubleTap();
}
