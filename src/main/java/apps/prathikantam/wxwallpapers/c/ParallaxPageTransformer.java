/*
 * Gives ViewPager pages a parallax effect by sliding the loader and photo views against the scroll
 * while a page is near the centre.
 */
package apps.prathikantam.wxwallpapers.c;

import android.support.v4.view.ViewPager;
import android.view.View;

import apps.prathikantam.wxwallpapers.R;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {

        int pageWidth = page.getWidth();

        if (position < -1f || !(position <= 1f)) {
            page.setAlpha(1f);

        } else {
            View loader = page.findViewById(R.id.photoloader);
            // pageWidth / 3 is integer division: a 1080-pixel page at position 0.5 shifts the
            // loader by -180.
            loader.setTranslationX(-position * (pageWidth / 3));
            page.findViewById(R.id.photo_view).setTranslationX(-position * (pageWidth / 2));
        }
    }
}
