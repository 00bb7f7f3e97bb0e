/*
 * Binds a list of Magazine items to RecyclerView rows, with no header rows and a single footer row
 * that shows the app version. Each content row shows the title, description, article count and a
 * thumbnail loaded by Picasso, plus an unread marker that appears when any article is unread.
 * Tapping a row passes that row's position back to MagazineFragment.itemClickHandler, and the
 * footer reads the version through the fragment's activity.
 */
package com.wellarix.epubreader.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.Magazine;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 {@link RecyclerView.Adapter} that can display a {@link Magazine}.
 */

public class MagazineAdaptor extends HeaderFooterRecyclerViewAdapter<MagazineAdaptor.ViewHolder, MagazineAdaptor.HeaderViewHolder, MagazineAdaptor.FooterViewHolder> {

    /**
     * The caller's list is stored as given and read directly for counting and binding, so the
     * adapter must be notified after the list changes.
     */
    public List<Magazine> magazines;
    MagazineFragment fragment;

    public MagazineAdaptor(MagazineFragment fragment, List<Magazine> items) {
        magazines = items;
        this.fragment = fragment;
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magazine_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected FooterViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    protected void onBindFooterItemViewHolder(FooterViewHolder holder, int position) {

        // If the package lookup fails, the label is left blank; otherwise it reads Version
        // followed by versionName, formatted with Locale.US.
        String versionName = "";
        try {
            PackageInfo pInfo = fragment.activity.getPackageManager().getPackageInfo(fragment.activity.getPackageName(), 0);
            versionName = String.format(Locale.US, "Version %s", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        holder.versionLabel.setText(versionName);
    }

    @Override
    public void onBindContentItemViewHolder(ViewHolder holder, int position) {
        // The position is also stored as the click tag below.
        Magazine magazineItem = magazines.get(position);
        holder.titleField.setText(magazineItem.title);
        holder.subtitleField.setText(magazineItem.description);
        holder.isreadView.setVisibility(magazineItem.read);
        holder.articleLenText.setText(Integer.toString(magazineItem.articles.size()));

        // A row without a thumbnail first cancels any Picasso load still pending for this recycled
        // ImageView, so an image meant for an earlier item cannot land in it, and then shows the
        // placeholder.
        if (magazineItem.thumb != null && !magazineItem.thumb.isEmpty()) {
            Picasso.get().load(magazineItem.thumb)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imageView);
        }
        else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.placeholder));
        }

        {
            // This replaces the marker visibility set from read above: the marker is hidden only
            // when every article has a nonzero read value. For read values 1, 0, 1 the loop stops
            // at the second article and the marker shows; an empty article list counts as all
            // read.
            boolean readAll = true;
            for (Article article : magazineItem.articles) {
                if (article.read == 0) {
                    readAll = false;
                    break;
                }
            }
            holder.isreadView.setVisibility(readAll ? View.GONE : View.VISIBLE);
        }

        // The position is read from the tag at tap time, so the handler receives the position from
        // this row's most recent bind.
        holder.itemHolder.setTag(position);
        holder.itemHolder.setOnClickListener(v -> {
            fragment.itemClickHandler((Integer)v.getTag());
        });
    }

    @Override
    protected HeaderViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Header rows are not used: getHeaderItemCount returns 0 and this returns no holder.
        return null;
    }

    @Override
    protected void onBindHeaderItemViewHolder(HeaderViewHolder holder, int position) { }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return magazines.size();
    }

    @Override
    protected int getFooterItemCount() {
        // Exactly one footer, the version label, follows all the magazines.
        return 1;
    }

    /**
     * Caches a row's views once per inflated item; this adapter never uses magazineMenu after
     * looking it up.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleField;
        public final TextView subtitleField;
        public final FrameLayout isreadView;
        public final LinearLayout magazineMenu;
        public final LinearLayout itemHolder;
        public final TextView articleLenText;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            titleField = view.findViewById(R.id.magazine_title);
            subtitleField = view.findViewById(R.id.magazine_subtitle);
            isreadView = view.findViewById(R.id.isread);
            articleLenText = view.findViewById(R.id.articleLen);
            magazineMenu = view.findViewById(R.id.magazine_right_menu);
            itemHolder = view.findViewById(R.id.magazine_item_holder);

        }

    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public final TextView versionLabel;

        public FooterViewHolder(View view) {
            super(view);
            versionLabel = view.findViewById(R.id.app_version);
        }

    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }

    }
}
