/*
 * Shows a list of Cats entries in a RecyclerView, each row holding a name in a bold asset font and
 * a center-cropped image loaded by Glide. onCreateViewHolder hands off to createCatHolder, which
 * inflates items_catse into a CatViewHolder, and onBindViewHolder casts back to that holder and
 * fills it from the entry at the same position, so only one row type exists.
 */
package apps.prathikantam.wxwallpapers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.prathikantam.wxwallpapers.R;
import apps.prathikantam.wxwallpapers.enmodels.Cats;
import apps.prathikantam.wxwallpapers.c.Fonts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CatsAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied, so the row count and each bind read whatever the caller's
     * list holds at that moment.
     */
    ArrayList < Cats > cats;
   Context context;
    public CatsAdapter( ArrayList < Cats > cats, Context c) {
        this.cats = cats;
        this.context = c;

    }
    public class CatViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        TextView name;
        public CatViewHolder(View v) {
            super(v);
            preview = v.findViewById(R.id.catspreview);
            name = v.findViewById(R.id.catname);
        }
    }

    @Override
    public int getItemCount() {
        return this.cats.size();
    }

    public CatViewHolder createCatHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);

        View v;
            v = inflater.inflate(R.layout.items_catse, parent, false);

        return (new CatViewHolder(v));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CatViewHolder.
        bindCatHolder((CatViewHolder) holder, position);
    }

    public void bindCatHolder(CatViewHolder holder, int position) {
        Cats m = this.cats.get(position);
        holder.name.setText(m.name);
        // The typeface is created from the asset file again on every bind.
        holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), Fonts.FontStyle.Bold.getFileName()));
        Glide.with(context)
                .load(m.image)
                .apply(new RequestOptions()
                        .centerCrop())
                .into(holder.preview);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createCatHolder(parent,viewType);
    }


}
