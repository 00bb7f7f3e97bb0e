/*
 * Binds a list of Article records into swipeable rows followed by one footer row showing the app
 * version name, using a header/footer-aware RecyclerView adapter. Each content bind first resets a
 * reused row to defaults, then sets the read marker, the download or update buttons, the cloud
 * icon state and the thumbnail from the article. The row position is stored in view tags, so click
 * handlers look up the article when they are clicked. Row actions are forwarded to the owning
 * MagazineFragment, which saves the change and refreshes the list. One shared Animation pulses the
 * icon of the article that MagazineDownloader is currently fetching; it is stopped on rebind and
 * restarted when a row is attached.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.business.MagazineDownloader;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Article;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ArticleAdaptor extends HeaderFooterRecyclerViewAdapter<ArticleAdaptor.ViewHolder, ArticleAdaptor.HeaderViewHolder, ArticleAdaptor.FooterViewHolder>
{
    /**
     * Holds the last alpha-loop animation started; a row compares its icon's animation against it
     * to decide whether to stop it before reuse.
     */
    Animation anim;

    public List<Article> articles;

    MagazineFragment fragment;

    public boolean canDownload = true;

    /**
     * The list is kept by reference, so later changes to it show up in the next count and bind.
     */
    public ArticleAdaptor(MagazineFragment fragment, List<Article> articles)
    {
        this.articles = articles;
        this.fragment = fragment;
    }

    /**
     * No header holder is built; getHeaderItemCount below reports zero headers.
     */
    @Override
    protected HeaderViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected FooterViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
        return new FooterViewHolder(itemView);
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderItemViewHolder(HeaderViewHolder holder, int position) {

    }

    /**
     * Shows "Version " followed by the package's versionName; if the package lookup fails, the
     * label is set to empty.
     */
    @Override
    protected void onBindFooterItemViewHolder(FooterViewHolder holder, int position) {
        String versionInfo;
        try {
            PackageInfo pInfo = fragment.activity.getPackageManager().getPackageInfo(fragment.activity.getPackageName(), 0);
            versionInfo = String.format(Locale.US, "Version %s", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionInfo = "";
        }

        holder.versionLabel.setText(versionInfo);


    }

    @Override
    public void onBindContentItemViewHolder(ViewHolder holder, final int position)
    {
        final Article entry = articles.get(position);

        // These tags carry the position that the click listeners below read when clicked; they are
        // refreshed on every bind because holders are reused for other rows.
        holder.deleteBtn.setTag(position);
        holder.toggleReadBtn.setTag(position);
        holder.downloadBtn.setTag(position);

        // Defaults for a reused row: both buttons hidden and labels reset, then switched on below
        // only when the article needs them.
        holder.downloadBtn.setVisibility(View.GONE);
        holder.deleteBtn.setVisibility(View.GONE);
        holder.toggleReadBtn.setText(fragment.activity.getResources().getString(R.string.mark_as_read));
        holder.downloadBtn.setText(fragment.activity.getResources().getString(R.string.download));

        // An updatable article shows the button relabelled as update, whether or not it is
        // downloaded.
        if (entry.canUpdate())
        {
            holder.downloadBtn.setVisibility(View.VISIBLE);
            holder.downloadBtn.setText(fragment.activity.getResources().getString(R.string.update));
        }

        holder.titleField.setText(entry.alternativeTitle);
        holder.subtitleField.setText(entry.subtitle);
        holder.isreadView.setVisibility(entry.read);


        // A non-empty duration gets a prefix, so "12:30" becomes "Audio: 12:30"; an empty one
        // leaves the label blank.
        String durationText = entry.audioDuration;
        if (entry.audioDuration.length() > 0)
        {
            durationText = "Audio: " + entry.audioDuration;
        }
        holder.audioLabel.setText(durationText);

        // The unread marker is visible by default and hidden only when read is 1, in which case
        // the toggle offers mark as unread instead.
        holder.updateBadgeBorderView.setVisibility(View.GONE);
        holder.updateBadgeView.setVisibility(View.GONE);
        holder.isreadView.setVisibility(View.VISIBLE);
        if (entry.read == 1)
        {
            holder.isreadView.setVisibility(View.GONE);
            holder.toggleReadBtn.setText(fragment.activity.getResources().getString(R.string.mark_as_unread));
        }

        holder.subtitleField.setVisibility(View.VISIBLE);
        // Null and empty subtitles both collapse the field.
        if (entry.subtitle == null || entry.subtitle.equals(""))
        {
            holder.subtitleField.setVisibility(View.GONE);
        }

        // If this reused row is still running the shared pulse from a previous article, it is
        // stopped before the icon is replaced.
        if (anim != null && holder.cloudImg.getAnimation() == anim)
        {
            anim.cancel();
            anim.reset();
            holder.cloudImg.clearAnimation();
        }

        // Downloaded articles get the downloaded icon and the delete button: tinted primary with
        // the update badge when canUpdate is true, yellow otherwise; other articles show the
        // download button and the cloud icon.
        if (entry.downloaded == 1)
        {

            Drawable drawable = ContextCompat.getDrawable(fragment.activity, R.drawable.downloaded);

            if (entry.canUpdate())
            {
                if (drawable != null)
                {
                    DrawableCompat.setTint(drawable, fragment.getResources().getColor(R.color.colorPrimary));
                }
                holder.updateBadgeBorderView.setVisibility(View.VISIBLE);
                holder.updateBadgeView.setVisibility(View.VISIBLE);
            } else{
                if (drawable != null)
                {
                    DrawableCompat.setTint(drawable, fragment.getResources().getColor(R.color.circle_yellow));
                }
            }
            holder.cloudImg.setImageDrawable(drawable);
            holder.deleteBtn.setVisibility(View.VISIBLE);
        }
        else{
            holder.downloadBtn.setVisibility(View.VISIBLE);
            holder.cloudImg.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.cloud));
        }

        // 当前正在下载
        if (MagazineDownloader.getInstance().article != null && Objects.equals(MagazineDownloader.getInstance().article.articleId, entry.articleId))
        {
            // The row of the article being downloaded gets the downloading image and a new looping
            // animation, which replaces the shared anim, so only the last row started is tracked.
            holder.cloudImg.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.downloading));
            anim = AnimationUtils.loadAnimation(fragment.activity, R.anim.alpha_loop_animation);
            holder.cloudImg.startAnimation(anim);
        }

        // Null or empty thumbnails cancel any pending Picasso load for this reused ImageView, so
        // an earlier row's image cannot arrive later, then show the placeholder; failed loads also
        // fall back to it.
        if (entry.thumbnail != null && !entry.thumbnail.equals(""))
        {
            Picasso.get()
                    .load(entry.thumbnail)
                    .noFade()
                    .error(R.drawable.placeholder)
                    .into(holder.imageView);
        }
        else{
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.placeholder));
        }

        // The image and the content area both open the article through the fragment, using the
        // tagged position.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener((View v) -> fragment.itemClickHandler((int) v.getTag()));
        holder.contentHolder.setTag(position);
        holder.contentHolder.setOnClickListener((View v) -> fragment.itemClickHandler((int) v.getTag()));


        // Delete only clears the downloaded flag and saves the article, then closes the swipe menu
        // and asks the fragment to rebuild the list.
        holder.deleteBtn.setOnClickListener((View v) -> {
            int clickedPosition = (int) v.getTag();
            Article articleToDelete = articles.get(clickedPosition);
            articleToDelete.downloaded = 0;
            DatabaseHandler.getInstance().updateArticle(articleToDelete);
            holder.swipeLayout.close();

            fragment.updateList();
        });

        // Flips the read state: any non-zero read value is marked 0, and 0 is marked 1.
        holder.toggleReadBtn.setOnClickListener((View v)->{
            int clickedPosition = (int) v.getTag();
            Article currentArticle = articles.get(clickedPosition);
            int markTo = 1;
            if (currentArticle.read != 0)
            {
                markTo = 0;
            }
            fragment.markAs(currentArticle, markTo);
            holder.swipeLayout.close();
        });

        // Download and update both go through the fragment with the row position.
        holder.downloadBtn.setOnClickListener((View v)->{
            int clickedPosition = (int) v.getTag();
            fragment.downloadArticle(clickedPosition);
            holder.swipeLayout.close();
        });


        // The fragment's handler receives the clicked view and reads the tagged position from it.
        holder.rightMenuText.setTag(position);
        holder.rightMenuText.setOnClickListener(fragment::addRightMenu);
    }


    /**
     * A row coming back on screen repeats the downloading check, so the pulse restarts on the
     * article currently being fetched; non-content holders such as the footer return early.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (!(holder instanceof ViewHolder))
        {
            return;
        }

        // With no header rows, the adapter position indexes articles directly.
        Article entry = articles.get(holder.getAdapterPosition());

        if (anim != null && ((ViewHolder) holder).cloudImg.getAnimation() == anim)
        {
            anim.cancel();
            anim.reset();
            ((ViewHolder) holder).cloudImg.clearAnimation();
        }
        // 当前正在下载
        if (MagazineDownloader.getInstance().article != null && Objects.equals(MagazineDownloader.getInstance().article.articleId, entry.articleId))
        {
            ((ViewHolder) holder).cloudImg.setImageDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.downloading));
            anim = AnimationUtils.loadAnimation(fragment.activity, R.anim.alpha_loop_animation);
            ((ViewHolder) holder).cloudImg.startAnimation(anim);
        }

    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    /**
     * One footer, the version row, follows the articles.
     */
    @Override
    protected int getFooterItemCount() {
        return 1;
    }

    @Override
    protected int getContentItemCount() {
        return articles.size();
    }


    /**
     * Looks up every row view once at inflation so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        final public SwipeLayout swipeLayout;
        final public Button deleteBtn;
        final public Button toggleReadBtn;
        final public Button downloadBtn;
        final public LinearLayout deleteButtonHolder;
        final public ImageView imageView;
        final public TextView titleField;
        final public TextView subtitleField;
        final public TextView audioLabel;
        final public FrameLayout isreadView;
        final public TextView rightMenuText;
        final public ImageView cloudImg;
        final public FrameLayout updateBadgeBorderView;
        final public FrameLayout updateBadgeView;

        final public LinearLayout contentHolder;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipe);
            deleteBtn = itemView.findViewById(R.id.delete);
            toggleReadBtn = itemView.findViewById(R.id.toggle_read);
            downloadBtn = itemView.findViewById(R.id.download_update);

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

            contentHolder = itemView.findViewById(R.id.content_holder);
        }



    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder{

        final public TextView versionLabel;
        public FooterViewHolder(View itemView) {
            super(itemView);

            versionLabel = itemView.findViewById(R.id.app_version);
        }
    }
}
