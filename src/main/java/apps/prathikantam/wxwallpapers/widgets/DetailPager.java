/*
 * A ViewPager with just the two view constructors, so it can be made in code or inflated from a
 * layout.
 */
package apps.prathikantam.wxwallpapers.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The wallpaper pager of the details screen.
 */
public class DetailPager extends ViewPager {

    public DetailPager(Context context) {
        super(context);
    }

    public DetailPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
