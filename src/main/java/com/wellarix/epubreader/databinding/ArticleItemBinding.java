/*
 * Binds the article_item layout to fifteen typed view fields for one article item. The root of
 * that layout is a SwipeLayout from the imported swipe library. Both inflate overloads inflate the
 * layout without attaching it, optionally add it to a parent, and pass the root to bind. bind
 * resolves fourteen children by ID in field order and throws on the first one that is missing. The
 * swipe field is not looked up but is the root cast to SwipeLayout, so getRoot and swipe return
 * the same object.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daimajia.swipe.SwipeLayout;
import com.wellarix.epubreader.R;

/**
 * Fields are public and final, so code that uses the binding reads views straight from them, and
 * each binding stays tied to one inflated item.
 */
public final class ArticleItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same SwipeLayout that bind also stores in swipe.
   */
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final TextView articleSubtitle;

  @NonNull
  public final TextView articleTitle;

  @NonNull
  public final TextView audioLabel;

  @NonNull
  public final ImageView cloudImage;

  @NonNull
  public final LinearLayout contentHolder;

  @NonNull
  public final Button delete;

  @NonNull
  public final LinearLayout deleteButtonHolder;

  @NonNull
  public final Button downloadUpdate;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout isread;

  @NonNull
  public final TextView rightMenu;

  /**
   * Filled from the root, not from a child lookup, so it always equals getRoot.
   */
  @NonNull
  public final SwipeLayout swipe;

  @NonNull
  public final Button toggleRead;

  @NonNull
  public final FrameLayout updateBadge;

  @NonNull
  public final FrameLayout updateBadgeBorder;

  private ArticleItemBinding(@NonNull SwipeLayout rootView, @NonNull TextView articleSubtitle,
      @NonNull TextView articleTitle, @NonNull TextView audioLabel, @NonNull ImageView cloudImage,
      @NonNull LinearLayout contentHolder, @NonNull Button delete,
      @NonNull LinearLayout deleteButtonHolder, @NonNull Button downloadUpdate,
      @NonNull ImageView imageView, @NonNull FrameLayout isread, @NonNull TextView rightMenu,
      @NonNull SwipeLayout swipe, @NonNull Button toggleRead, @NonNull FrameLayout updateBadge,
      @NonNull FrameLayout updateBadgeBorder) {
    // Assigns views that bind has already resolved; the non-null annotations hold only because
    // bind rejects a missing view before it calls this.
    this.rootView = rootView;
    this.articleSubtitle = articleSubtitle;
    this.articleTitle = articleTitle;
    this.audioLabel = audioLabel;
    this.cloudImage = cloudImage;
    this.contentHolder = contentHolder;
    this.delete = delete;
    this.deleteButtonHolder = deleteButtonHolder;
    this.downloadUpdate = downloadUpdate;
    this.imageView = imageView;
    this.isread = isread;
    this.rightMenu = rightMenu;
    this.swipe = swipe;
    this.toggleRead = toggleRead;
    this.updateBadge = updateBadge;
    this.updateBadgeBorder = updateBadgeBorder;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, which leaves the item detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so root is the item's own SwipeLayout; a true attachToParent with a null
    // parent fails at addView below.
    View root = inflater.inflate(R.layout.article_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleItemBinding bind(@NonNull View rootView) {
    // Tracks the ID under lookup, so when a lookup fails the throw below can name the view that
    // was missing.
    int id;
    // Any break leaves this block before the return is reached, which leads to the throw.
    missingId: {
      id = R.id.article_subtitle;
      // The lookups stop at the first null, so one error names one missing view even when several
      // are absent.
      TextView articleSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (articleSubtitle == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.audio_label;
      TextView audioLabel = ViewBindings.findChildViewById(rootView, id);
      if (audioLabel == null) {
        break missingId;
      }

      id = R.id.cloud_image;
      ImageView cloudImage = ViewBindings.findChildViewById(rootView, id);
      if (cloudImage == null) {
        break missingId;
      }

      id = R.id.content_holder;
      LinearLayout contentHolder = ViewBindings.findChildViewById(rootView, id);
      if (contentHolder == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.delete_button_holder;
      LinearLayout deleteButtonHolder = ViewBindings.findChildViewById(rootView, id);
      if (deleteButtonHolder == null) {
        break missingId;
      }

      id = R.id.download_update;
      Button downloadUpdate = ViewBindings.findChildViewById(rootView, id);
      if (downloadUpdate == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.isread;
      FrameLayout isread = ViewBindings.findChildViewById(rootView, id);
      if (isread == null) {
        break missingId;
      }

      id = R.id.right_menu;
      TextView rightMenu = ViewBindings.findChildViewById(rootView, id);
      if (rightMenu == null) {
        break missingId;
      }

      // Cast with no lookup; a root of another class throws a ClassCastException here, partway
      // through the checks, instead of the missing-ID exception.
      SwipeLayout swipe = (SwipeLayout) rootView;

      id = R.id.toggle_read;
      Button toggleRead = ViewBindings.findChildViewById(rootView, id);
      if (toggleRead == null) {
        break missingId;
      }

      id = R.id.update_badge;
      FrameLayout updateBadge = ViewBindings.findChildViewById(rootView, id);
      if (updateBadge == null) {
        break missingId;
      }

      id = R.id.update_badge_border;
      FrameLayout updateBadgeBorder = ViewBindings.findChildViewById(rootView, id);
      if (updateBadgeBorder == null) {
        break missingId;
      }

      // Reached only after all fourteen child lookups succeed; the root is passed twice, as
      // rootView and as swipe.
      return new ArticleItemBinding((SwipeLayout) rootView, articleSubtitle, articleTitle,
          audioLabel, cloudImage, contentHolder, delete, deleteButtonHolder, downloadUpdate,
          imageView, isread, rightMenu, swipe, toggleRead, updateBadge, updateBadgeBorder);
    }
    // Resolves the failing ID to its resource name, for example one ending in id/toggle_read, to
    // go in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned with null fields; a mismatched layout fails here with this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
