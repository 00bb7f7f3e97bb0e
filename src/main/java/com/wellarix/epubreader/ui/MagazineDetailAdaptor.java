/*
 * Binds a list of articles to a RecyclerView with article rows followed by a single footer and no
 * header rows, through the content and footer hooks of HeaderFooterRecyclerViewAdapter. Each row
 * shows the article's title, subtitle, audio label, read marker and download-state icon, and has
 * swipe-menu buttons whose clicks are handed back to MagazineDetailActivity. The footer shows the
 * app version, an empty-list notice chosen by the activity's magazine filter, and a download-all
 * control that counts articles not yet downloaded. Download state is read from the
 * MagazineDownloader singleton's current article. The row for that article gets a looping alpha
 * animation, kept in the shared anim field and cancelled again whenever its holder is rebound or
 * reattached.
 */
package com.wellarix.epubreader.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.wellarix.epubreader.MagazineDetailActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.business.MagazineDownloader;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MagazineDetailAdaptor extends HeaderFooterRecyclerViewAdapter<MagazineDetailAdaptor.ViewHolder, MagazineDetailAdaptor.HeaderViewHolder, MagazineDetailAdaptor.FooterViewHolder> {

    /**
     * Held by reference, so changes the activity makes to the same list show up at the next bind.
     * Positions stored as view tags index into this list, so it must still match the positions
     * that were last bound when a click arrives.
     */
    public List<Article> articles;


    /**
     * Supplies resources, shared preferences and package info, and receives every row and footer
     * action.
     */
    MagazineDetailActivity activity;

    /**
     * Only one animation is tracked at a time. A bind or attach of the row that carries it cancels
     * it before possibly starting a new one, so at most the row of the article being downloaded
     * keeps pulsing.
     */
    Animation anim;
    public boolean canDownload = true;

    public MagazineDetailAdaptor(MagazineDetailActivity activity, List<Article> articles) {
        this.articles = articles;
        this.activity = activity;
    }

    @Override
    protected int getContentItemCount() {
        // Only article rows are counted here; the footer row is added on top of this by
        // getFooterItemCount.
        return articles.size();
    }

    @Override
    protected FooterViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_version, parent, false);
        return new FooterViewHolder(v);
    }

    @Override
    protected HeaderViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    @Override
    protected MagazineDetailAdaptor.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item, parent, false);
        return new MagazineDetailAdaptor.ViewHolder(v);
    }

    @Override
    protected void onBindHeaderItemViewHolder(HeaderViewHolder holder, int position) {

    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getFooterItemCount() {
        // Exactly one footer row, present even when the list is empty, which is where the
        // empty-list notice is shown.
        return 1;
    }

    @Override
    protected void onBindFooterItemViewHolder(FooterViewHolder holder, int position) {

        // Stays empty if the package lookup fails, which leaves the version label blank instead of
        // failing the bind.
        String version = "";
        try {

            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = String.format(Locale.US,"Version %s", pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        holder.versionLabel.setText(version);
        // Footer holders can be recycled, so the notice and close button are hidden before the
        // checks below decide whether to show anything.
        holder.notificationView.setVisibility(View.GONE);
        int magazineFilter = activity.getSharedPref().magazineFilter();
        holder.closeBtn.setVisibility(View.GONE);
        if(getContentItemCount() == 0) {
            holder.notificationView.setVisibility(View.VISIBLE);

            // Only filter values 1 and 2 set text. Any other value shows the notice with whatever
            // title and subtitle text the views already hold.
            if(magazineFilter == 1) {
                holder.title.setText(R.string.not_read_yet_title);
                holder.subTitle.setText(R.string.not_read_yet_subtitle);
            } else if(magazineFilter == 2) {
                holder.title.setText(R.string.read_all_title);
                holder.subTitle.setText(R.string.read_all_subtitle);
            }
        }
        // Default state for the download-all area: hidden button, no spinner, arrow visible. The
        // checks below change it only when there are articles.
        holder.downloadAllBtn.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.downloadArrowDown.setVisibility(View.VISIBLE);
        if(this.getContentItemCount() > 0) {

            List<Article> articlesToDownload = new ArrayList<>();

            // Collects every article whose downloaded flag is exactly 0. For example, 5 articles
            // with 2 downloaded give 3, and the label reads the download-all text with 3.
            for(Article article : this.articles) {

                if(article.downloaded == 0) {
                    articlesToDownload.add(article);
                }
            }

            int totalDownloadableArticle = articlesToDownload.size();

            if(totalDownloadableArticle > 0) {
                holder.downloadAllBtn.setVisibility(View.VISIBLE);
                holder.downloadAllLabel.setText(activity.getString(R.string.download_all_label, totalDownloadableArticle));
                // The lambda captures this bind's list, so it keeps downloading that set until the
                // footer is bound again.
                holder.downloadAllBtn.setOnClickListener(view -> {
                    activity.downloadArticles(articlesToDownload);
                });

            }

            // While any download is running, the label switches to the downloading text with the
            // same count, and the spinner replaces the arrow.
            if(MagazineDownloader.getInstance().article != null) {
                holder.downloadAllLabel.setText(activity.getString(R.string.downloading_all_label, totalDownloadableArticle));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadArrowDown.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        // Every optional view is reset before the article's state is applied, because a recycled
        // holder still shows the previous article's buttons, badges and texts.
        Article article = articles.get(position);

        holder.deleteBtn.setTag(position);
        holder.toggleReadBtn.setTag(position);
        holder.downloadBtn.setTag(position);
        holder.downloadBtn.setVisibility(View.GONE);
        holder.deleteBtn.setVisibility(View.GONE);
        holder.updateBadgeBorderView.setVisibility(View.GONE);
        holder.updateBadgeView.setVisibility(View.GONE);

        holder.toggleReadBtn.setText(activity.getResources().getString(R.string.mark_as_read));
        holder.downloadBtn.setText(activity.getResources().getString(R.string.download));
        holder.updateBadgeBorderView.setVisibility(View.GONE);
        holder.updateBadgeView.setVisibility(View.GONE);


        // An updatable article shows the download button relabelled as update. A downloaded
        // article without an update gets no download button.
        if(article.canUpdate()) {
            holder.downloadBtn.setVisibility(View.VISIBLE);
            holder.downloadBtn.setText(activity.getResources().getString(R.string.update));
        }

        holder.titleField.setText(article.alternativeTitle);
        holder.subtitleField.setText(article.subtitle);
        holder.isreadView.setVisibility(article.read);

        String audioDuration = "";
        // A non-empty duration gets a prefix, so "12:30" becomes "Audio: 12:30". An empty one
        // stays empty, which leaves the label blank.
        if(article.audioDuration.length() > 0) {
            audioDuration = "Audio: " + article.audioDuration;
        } else {

            audioDuration = article.audioDuration;
        }


        holder.audioLabel.setText(audioDuration);

        // The unread marker shows by default. Only read == 1 hides it and turns the toggle into
        // mark-as-unread.
        holder.isreadView.setVisibility(View.VISIBLE);
        if(article.read == 1) {
            holder.isreadView.setVisibility(View.GONE);
            holder.toggleReadBtn.setText(activity.getResources().getString(R.string.mark_as_unread));
        }

        holder.subtitleField.setVisibility(View.VISIBLE);

        // A null or empty subtitle collapses its field instead of leaving a blank line.
        if(article.subtitle == null || article.subtitle.equals("")) {
            holder.subtitleField.setVisibility(View.GONE);
        }

        // If this recycled holder's icon carries the tracked animation, it is stopped here, so a
        // row reused for another article does not keep pulsing.
        if(anim != null && holder.cloudImg.getAnimation() == anim) {
            anim.cancel();
            anim.reset();
            holder.cloudImg.clearAnimation();
        }

        // A downloaded article shows the checkmark: tinted primary with the update badge when an
        // update exists, otherwise tinted yellow, and delete is offered. An article not downloaded
        // shows the cloud and the download button.
        if(article.downloaded == 1) {

            Drawable checkmark = ContextCompat.getDrawable(activity, R.drawable.downloaded);

            if(article.canUpdate()) {
                if(checkmark != null) {
                    DrawableCompat.setTint(checkmark, activity.getResources().getColor(R.color.colorPrimary));

                }

                holder.updateBadgeBorderView.setVisibility(View.VISIBLE);
                holder.updateBadgeView.setVisibility(View.VISIBLE);

            } else {
                if(checkmark != null) {
                    DrawableCompat.setTint(checkmark, activity.getResources().getColor(R.color.circle_yellow));
                }
            }


            holder.cloudImg.setImageDrawable(checkmark);
            holder.deleteBtn.setVisibility(View.VISIBLE);

        } else {
            holder.downloadBtn.setVisibility(View.VISIBLE);
            holder.cloudImg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.cloud));
        }

        // The article currently being downloaded overrides the icon chosen above with the
        // downloading image and a newly loaded looping animation. That animation replaces the one
        // held in anim, so only the newest one can be cancelled through it.
        if(MagazineDownloader.getInstance().article != null) {

            if(Objects.equals(MagazineDownloader.getInstance().article.articleId, article.articleId)) {
                holder.cloudImg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.downloading));
                anim = AnimationUtils.loadAnimation(activity, R.anim.alpha_loop_animation);
                holder.cloudImg.startAnimation(anim);
            }
        }


        // Cancelling first stops a still-running Picasso load for this view's previous article
        // from overwriting the placeholder.
        if(article.thumbnail ==  null || article.thumbnail.equals("")) {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.placeholder));

        } else {
            // A failed load falls back to the same placeholder.
            Picasso.get().load(article.thumbnail).noFade().error(R.drawable.placeholder).into(holder.imageView);

        }

        // The position is stored as a tag and read back at click time, so each listener resolves
        // the article that was last bound to this holder.
        holder.imageView.setTag(position);

        holder.imageView.setOnClickListener(
                view -> {
                    int _pos = (int) view.getTag();
                    activity.openArticle(articles.get(_pos));
                });


        holder.contentHolder.setTag(position);
        holder.contentHolder.setOnClickListener(view -> {
            int _pos = (int) view.getTag();
            activity.openArticle(articles.get(_pos));
        });

        // Delete only resets the downloaded flag to 0 and persists it. The swipe menu is then
        // closed and the activity asked to refresh the list, which rebinds the row with the cloud
        // icon.
        holder.deleteBtn.setOnClickListener(view -> {
            int _pos = (int) view.getTag();
            articles.get(_pos).downloaded = 0;
            DatabaseHandler.getInstance().updateArticle(articles.get(_pos));
            holder.swipeLayout.close();
            activity.updateList();


        });

        holder.toggleReadBtn.setOnClickListener(view -> {
            int _pos = (int) view.getTag();
            Article _article = articles.get(_pos);
            // Flips 0 to 1, and any non-zero value to 0.
            int read = _article.read == 0 ?  1 : 0;
            activity.markAs(_article, read);
            holder.swipeLayout.close();

        });

        holder.downloadBtn.setOnClickListener(view -> {
            int _pos = (int) view.getTag();
            // The activity receives the position, not the article, so it resolves the article from
            // its own list.
            activity.downloadArticle(_pos);
            holder.swipeLayout.close();
        });



        holder.rightMenuText.setTag(position);
        holder.rightMenuText.setOnClickListener(
                view -> {
                    // The clicked view itself is passed so the activity can anchor its menu to it.
                    activity.addRightMenu(view);
                });
    }


    /**
     * Resets the shared download animation and restarts it on the attached
     * holder if it shows the article currently being downloaded.
     * @param holder view holder to be processed
     */
    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // The footer holder is not a ViewHolder, so only article rows pass this check. The adapter
        // position is used directly as an index into articles, which relies on article rows
        // starting at position 0.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ViewHolder) {
            Article article = articles.get(holder.getAdapterPosition());

            if(anim != null && ((ViewHolder) holder).cloudImg.getAnimation() == anim) {
                anim.cancel();
                anim.reset();
                ((ViewHolder) holder).cloudImg.clearAnimation();
            }

            if(MagazineDownloader.getInstance().article != null) {

                if(Objects.equals(MagazineDownloader.getInstance().article.articleId, article.articleId)) {
                    ((ViewHolder) holder).cloudImg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.downloading));
                    anim = AnimationUtils.loadAnimation(activity, R.anim.alpha_loop_animation);
                    ((ViewHolder) holder).cloudImg.startAnimation(anim);
                }
            }
        }


    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Looks up the footer_version views once per holder, so each footer bind only sets their
     * state.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public final TextView versionLabel;
        public final LinearLayout notificationView;
        public final ImageView closeBtn;
        public final TextView title;
        public final TextView subTitle;
        public final TextView downloadAllLabel;
        public final LinearLayout downloadAllBtn;
        public final ProgressBar progressBar;
        public final ImageView downloadArrowDown;

        public FooterViewHolder(View itemView) {
            super(itemView);

            versionLabel = itemView.findViewById(R.id.app_version);
            notificationView = itemView.findViewById(R.id.magazine_notification);
            closeBtn = itemView.findViewById(R.id.close_btn);
            title = itemView.findViewById(R.id.not_title);
            subTitle = itemView.findViewById(R.id.not_description);
            downloadAllLabel = itemView.findViewById(R.id.download_all_label);
            downloadAllBtn = itemView.findViewById(R.id.download_all_container);
            progressBar = itemView.findViewById(R.id.download_progress_bar);
            downloadArrowDown = itemView.findViewById(R.id.download_arrow_down);
        }
    }


    /**
     * Caches the article_item views once per holder. onBindContentItemViewHolder resets and sets
     * them on every bind, because these holders are reused for different articles.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;
        public final TextView titleField;
        public final TextView subtitleField;
        public final TextView audioLabel;
        public final FrameLayout isreadView;
        public final SwipeLayout swipeLayout;
        public final TextView rightMenuText;
        public final ImageView cloudImg;
        public final Button toggleReadBtn;
        public final Button downloadBtn;
        public final Button deleteBtn;
        public final LinearLayout deleteButtonHolder;
        public final LinearLayout contentHolder;
        public final FrameLayout updateBadgeBorderView;
        public final FrameLayout updateBadgeView;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            deleteBtn = itemView.findViewById(R.id.delete);
            deleteButtonHolder = itemView.findViewById(R.id.delete_button_holder);
            imageView = itemView.findViewById(R.id.imageView);
            titleField = itemView.findViewById(R.id.article_title);
            subtitleField = itemView.findViewById(R.id.article_subtitle);
            audioLabel = itemView.findViewById(R.id.audio_label);
            isreadView = itemView.findViewById(R.id.isread);
            rightMenuText = itemView.findViewById(R.id.right_menu);
            cloudImg = itemView.findViewById(R.id.cloud_image);
            updateBadgeBorderView = itemView.findViewById(R.id.update_badge_border);
            updateBadgeView = itemView.findViewById(R.id.update_badge);
            toggleReadBtn = itemView.findViewById(R.id.toggle_read);
            downloadBtn = itemView.findViewById(R.id.download_update);
            contentHolder = itemView.findViewById(R.id.content_holder);

        }
    }


}
