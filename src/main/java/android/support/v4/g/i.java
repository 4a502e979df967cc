/*
 * Static MotionEvent helpers: the pointer count, and whether the event's source includes every bit
 * of a given source mask.
 */
package android.support.v4.g;

import android.view.MotionEvent;

public final class i {
    @Deprecated
    public static int a(MotionEvent event) {
        return event.getPointerCount();
    }

    public static boolean a(MotionEvent motionEvent, int source) {
        return (motionEvent.getSource() & source) == source;
    }
}
