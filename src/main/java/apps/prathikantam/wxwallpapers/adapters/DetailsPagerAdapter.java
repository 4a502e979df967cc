/*
 * Backs a ViewPager of zoomable full-size previews, one page per Details entry. instantiateItem
 * inflates a page, starts a Glide load of the entry's Preview into its PhotoView and hides that
 * page's spinner once the load ends either way. The page view itself is the key object, which
 * isViewFromObject compares and destroyItem removes from the container.
 */
package apps.prathikantam.wxwallpapers.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import apps.prathikantam.wxwallpapers.R;
import apps.prathikantam.wxwallpapers.enmodels.Details;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;

public class DetailsPagerAdapter extends PagerAdapter {
    /**
     * Overwritten by every instantiateItem call, so it only points at the loader of the page
     * created most recently.
     */
    private ProgressBar progressBar;
    private Context context;
    ArrayList < Details > details;
    public DetailsPagerAdapter(Context context, ArrayList<Details> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.detailsviewpager,container,false);
         PhotoView photoView = view.findViewById(R.id.photo_view);
        // Taps on the photo are received and ignored.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(final View view, float x, float y) {

            }
        });
        progressBar = view.findViewById(R.id.photoloader);
        // Each page hides its own loader, not the one of the page created last
        final ProgressBar pageLoader = progressBar;
        Details m = null;
        // If position is outside the list, m stays null: the page is returned without being added
        // to the container and no image loads.
        try {
            m = details.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (m != null) {
            Glide.with(this.context)
                    .load(m.Preview)
                    .listener(new RequestListener < Drawable > () {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target < Drawable > target, boolean isFirstResource) {
                            pageLoader.setVisibility(View.GONE);
                            // Returning false lets Glide still place the error drawable into the
                            // PhotoView.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target < Drawable > target, DataSource dataSource, boolean isFirstResource) {
                            pageLoader.setVisibility(View.GONE);
                            // Returning false lets Glide set the loaded image on the PhotoView as
                            // usual.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().error(R.drawable.ic_broken_image))
                    .into(photoView);
            container.addView(view,0);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
