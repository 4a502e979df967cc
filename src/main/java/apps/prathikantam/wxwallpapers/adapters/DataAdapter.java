/*
 * Feeds a RecyclerView with wallpaper thumbnails from a Data list, turns some positions into
 * banner-ad rows and asks a listener for more data as the end nears. getItemViewType picks the row
 * type from the position and settings held on Main, and onCreateViewHolder builds an AdViewHolder
 * or an ItemViewHolder to match. onBindViewHolder only loads images into item rows, because each
 * ad row sets up its banner once, in its constructor.
 */
package apps.prathikantam.wxwallpapers.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apps.prathikantam.wxwallpapers.Main;
import apps.prathikantam.wxwallpapers.R;
import apps.prathikantam.wxwallpapers.enmodels.Data;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter < RecyclerView.ViewHolder > {
    public static int TYPE_ITEM = 2;
    public static int TYPE_AD = 1;
    ArrayList < Data > data;
    public OnLoadMoreListener listener;
    Context context;

    public DataAdapter(ArrayList < Data > data, Context c) {
        this.data = data;
        this.context = c;

    }


    @Override
    public int getItemCount() {
        // Ad rows are counted here too: they take a slot in data, and the entry at an ad position
        // is never drawn.
        return this.data.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires when the fourth-to-last position is bound: with 20 entries, binding position 16
        // calls onLoadMore(16). With fewer than four entries it never fires, and it fires again
        // whenever that position is rebound.
        if ((this.data.size() - 4) == position) {
            if (listener != null) {
                listener.onLoadMore(position);
            }
        }
        if (holder.getItemViewType() == TYPE_ITEM) {
            final Data m = this.data.get(position);
            ItemViewHolder i = (ItemViewHolder) holder;
            // Decodes at most 500 by 500 pixels, shows the placeholder while loading and the
            // broken-image drawable if the load fails.
            Glide.with(context)
                    .load(m.Thumbnail)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_placeholder)
                            .override(500, 500)
                            .error(R.drawable.ic_broken_image)
                            .centerCrop())
                    .into(i.thumbnail);

        }
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public int getItemViewType(int position) {
        // With an interval of 6, positions 6, 12, 18 and so on become ads, as does
        // firstAdPosition. The position > 1 test keeps 0 and 1 from matching through the modulo
        // unless firstAdPosition names them.
        if (position == Main.firstAdPosition
                || (position > 1 && (position) % Main.adInterval == 0)) {
            return TYPE_AD;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v_h = null;
        if (viewType == TYPE_AD) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_ads_wrap, parent, false);
            // Counts ad holders created, not ads shown; a recycled ad holder is reused without
            // passing here.
            Main.adHolderCount++;
            v_h = new AdViewHolder(v1, context);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_liste, parent, false);
            v_h = new ItemViewHolder(v);
        }
        return v_h;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int lastPosition);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.label);
        }
    }


    public static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adWrap;
        AdViewHolder(View v,Context context) {
            super(v);
            // When either id equals "0", the holder stays empty and adWrap is left null.
            if (!Main.adUnitId.equals("0") && !Main.adAppId.equals("0")) {
                adWrap = v.findViewById(R.id.ad_items_wrap);
                AdView bannerAdView = new AdView(context);
                bannerAdView.setAdSize(AdSize.g);
                bannerAdView.setAdUnitId(Main.adUnitId);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final AdRequest adRequest = new AdRequest.Builder()
                        .build();
                bannerAdView.loadAd(adRequest);



                adWrap.addView(bannerAdView, params);
            }
        }
    }

}
