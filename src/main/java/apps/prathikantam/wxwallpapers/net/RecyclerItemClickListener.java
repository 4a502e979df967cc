/*
 * Turns touches on a RecyclerView into item click and long-click callbacks that carry the touched
 * child and its adapter position. A GestureDetector watches the intercepted events: a long press
 * is reported from inside its callback, and a single tap is reported in onInterceptTouchEvent when
 * the detector returns true.
 */
package apps.prathikantam.wxwallpapers.net;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gd;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView rv,
                                     final OnItemClickListener listener) {
        this.listener = listener;
        gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent event) {
                View child = rv.findChildViewUnder(event.getX(), event.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, rv.getChildAdapterPosition(child));
                }
            }


            // Reporting the tap lets onInterceptTouchEvent fire the click
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());


        // The detector only sees events that land on a child while a listener is set, because the
        // checks before it short-circuit.
        if (child != null && listener != null && gd.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }

        // Never intercepts, so scrolling and the children's own touch handling go on as usual.
        return false;

    }

    @Override
    public void onTouchEvent(RecyclerView r, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


}
