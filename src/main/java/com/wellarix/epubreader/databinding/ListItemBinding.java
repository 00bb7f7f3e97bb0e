/*
 * Exposes the list_item layout as typed, final view fields so row code can reach its texts,
 * buttons, progress ring and holders without doing its own lookups. Both inflate overloads end in
 * bind, which resolves twenty-one child views one at a time and hands them, with the root, to the
 * private constructor. The root SwipeLayout is also published as swipe, so swipe and getRoot()
 * return the same object. Every field is required: bind either returns a fully populated binding
 * or throws, so a caller never sees a null field.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daimajia.swipe.SwipeLayout;
import com.wellarix.epubreader.R;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final TextView actionLabel;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final Button delete;

  @NonNull
  public final LinearLayout deleteButtonHolder;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final RingProgressBar donutProgress;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final LinearLayout downloadView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout itemHolder;

  @NonNull
  public final RelativeLayout loadingView;

  @NonNull
  public final RelativeLayout mainHolder;

  @NonNull
  public final LinearLayout resumeHolder;

  @NonNull
  public final LinearLayout sectionHolder;

  @NonNull
  public final TextView sizeLabel;

  @NonNull
  public final TextView statusText;

  /**
   * Same object as rootView and getRoot(); bind obtains it by casting the root rather than by a
   * lookup.
   */
  @NonNull
  public final SwipeLayout swipe;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout versionHolder;

  private ListItemBinding(@NonNull SwipeLayout rootView, @NonNull ImageView actionImage,
      @NonNull TextView actionLabel, @NonNull TextView appVersion, @NonNull Button delete,
      @NonNull LinearLayout deleteButtonHolder, @NonNull TextView descText,
      @NonNull TextView detailText, @NonNull RingProgressBar donutProgress,
      @NonNull ImageView downloadIcon, @NonNull TextView downloadText,
      @NonNull LinearLayout downloadView, @NonNull ImageView imageView,
      @NonNull LinearLayout itemHolder, @NonNull RelativeLayout loadingView,
      @NonNull RelativeLayout mainHolder, @NonNull LinearLayout resumeHolder,
      @NonNull LinearLayout sectionHolder, @NonNull TextView sizeLabel,
      @NonNull TextView statusText, @NonNull SwipeLayout swipe, @NonNull TextView titleText,
      @NonNull LinearLayout versionHolder) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.actionLabel = actionLabel;
    this.appVersion = appVersion;
    this.delete = delete;
    this.deleteButtonHolder = deleteButtonHolder;
    this.descText = descText;
    this.detailText = detailText;
    this.donutProgress = donutProgress;
    this.downloadIcon = downloadIcon;
    this.downloadText = downloadText;
    this.downloadView = downloadView;
    this.imageView = imageView;
    this.itemHolder = itemHolder;
    this.loadingView = loadingView;
    this.mainHolder = mainHolder;
    this.resumeHolder = resumeHolder;
    this.sectionHolder = sectionHolder;
    this.sizeLabel = sizeLabel;
    this.statusText = statusText;
    this.swipe = swipe;
    this.titleText = titleText;
    this.versionHolder = versionHolder;
  }

  /**
   * The return type narrows ViewBinding's View to SwipeLayout, so callers can use the root's swipe
   * methods without casting.
   */
  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout attributes on the root tag produce no layout params, because
    // building them needs a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so bind always receives the inflated SwipeLayout and
    // never the parent.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, reported below.
    int id;
    missingId: {
      id = R.id.action_image;
      // findChildViewById searches only the views below rootView, not rootView itself; its generic
      // result is cast on assignment, so a view with this id but of another class throws
      // ClassCastException instead of the missing-view error.
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.action_label;
      TextView actionLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionLabel == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      // Checks run in field order and stop at the first null, so if both delete and titleText are
      // absent, the exception names delete.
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

      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.donut_progress;
      RingProgressBar donutProgress = ViewBindings.findChildViewById(rootView, id);
      if (donutProgress == null) {
        break missingId;
      }

      id = R.id.downloadIcon;
      ImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.download_text;
      TextView downloadText = ViewBindings.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.download_view;
      LinearLayout downloadView = ViewBindings.findChildViewById(rootView, id);
      if (downloadView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.item_holder;
      LinearLayout itemHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemHolder == null) {
        break missingId;
      }

      id = R.id.loading_view;
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_holder;
      RelativeLayout mainHolder = ViewBindings.findChildViewById(rootView, id);
      if (mainHolder == null) {
        break missingId;
      }

      id = R.id.resume_holder;
      LinearLayout resumeHolder = ViewBindings.findChildViewById(rootView, id);
      if (resumeHolder == null) {
        break missingId;
      }

      id = R.id.section_holder;
      LinearLayout sectionHolder = ViewBindings.findChildViewById(rootView, id);
      if (sectionHolder == null) {
        break missingId;
      }

      id = R.id.size_label;
      TextView sizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeLabel == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Taken by a cast, not a lookup, so it never sets id; a root that is not a SwipeLayout
      // throws ClassCastException here, after the earlier lookups have already succeeded.
      SwipeLayout swipe = (SwipeLayout) rootView;

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.version_holder;
      LinearLayout versionHolder = ViewBindings.findChildViewById(rootView, id);
      if (versionHolder == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is passed twice, once as rootView and
      // once as swipe.
      return new ListItemBinding((SwipeLayout) rootView, actionImage, actionLabel, appVersion,
          delete, deleteButtonHolder, descText, detailText, donutProgress, downloadIcon,
          downloadText, downloadView, imageView, itemHolder, loadingView, mainHolder, resumeHolder,
          sectionHolder, sizeLabel, statusText, swipe, titleText, versionHolder);
    }
    // Reached only through a break, so id holds the first view found missing. The name has the
    // full form, e.g. "com.wellarix.epubreader:id/titleText".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at bind time with the view's name, instead of later as a bare null
    // dereference in the code using the binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
