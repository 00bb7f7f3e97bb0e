/*
 * Wraps the magazine_notification layout and exposes its root and four views as final typed
 * fields. inflate builds the tree and always passes its root to bind. bind looks up each child by
 * id and throws a NullPointerException that names the first one absent. The magazineNotification
 * field is not looked up: it is the root itself, so it and getRoot() return the same object.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class MagazineNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final LinearLayout magazineNotification;

  @NonNull
  public final TextView notDescription;

  @NonNull
  public final TextView notTitle;

  private MagazineNotificationBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeBtn,
      @NonNull LinearLayout magazineNotification, @NonNull TextView notDescription,
      @NonNull TextView notTitle) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.magazineNotification = magazineNotification;
    this.notDescription = notDescription;
    this.notTitle = notTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MagazineNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MagazineNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. The view is attached by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.magazine_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MagazineNotificationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null from any lookup jumps past the return to the throw, which uses whichever id was set
    // last.
    missingId: {
      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // No id is set for this step, so a root of the wrong type fails here with a
      // ClassCastException rather than the named-view exception. That happens before the remaining
      // lookups run.
      LinearLayout magazineNotification = (LinearLayout) rootView;

      id = R.id.not_description;
      TextView notDescription = ViewBindings.findChildViewById(rootView, id);
      if (notDescription == null) {
        break missingId;
      }

      id = R.id.not_title;
      TextView notTitle = ViewBindings.findChildViewById(rootView, id);
      if (notTitle == null) {
        break missingId;
      }

      return new MagazineNotificationBinding((LinearLayout) rootView, closeBtn,
          magazineNotification, notDescription, notTitle);
    }
    // For example, if close_btn resolves but not_description does not, id holds
    // R.id.not_description and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
