/*
 * Binds the magazine_item layout, a LinearLayout root, to typed fields for seven child views: two
 * LinearLayout holders, three text views, an image and a FrameLayout. Both inflate overloads send
 * the inflated root to bind, which resolves each child by id in field order. It either builds a
 * binding with all seven set or throws naming the first absent id. Unlike the download-all
 * binding, this binding publishes no field for the root, which is reached only through getRoot().
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class MagazineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView articleLen;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout isread;

  @NonNull
  public final LinearLayout magazineItemHolder;

  @NonNull
  public final LinearLayout magazineRightMenu;

  @NonNull
  public final TextView magazineSubtitle;

  @NonNull
  public final TextView magazineTitle;

  private MagazineItemBinding(@NonNull LinearLayout rootView, @NonNull TextView articleLen,
      @NonNull ImageView imageView, @NonNull FrameLayout isread,
      @NonNull LinearLayout magazineItemHolder, @NonNull LinearLayout magazineRightMenu,
      @NonNull TextView magazineSubtitle, @NonNull TextView magazineTitle) {
    this.rootView = rootView;
    this.articleLen = articleLen;
    this.imageView = imageView;
    this.isread = isread;
    this.magazineItemHolder = magazineItemHolder;
    this.magazineRightMenu = magazineRightMenu;
    this.magazineSubtitle = magazineSubtitle;
    this.magazineTitle = magazineTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MagazineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MagazineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so bind receives the inflated LinearLayout rather than the
    // parent; attaching, when asked for, follows as a separate addView.
    View root = inflater.inflate(R.layout.magazine_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MagazineItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, reported below.
    int id;
    missingId: {
      id = R.id.articleLen;
      // If magazine_title is the only absent view, the six earlier lookups succeed and the
      // exception names magazine_title, the last check.
      TextView articleLen = ViewBindings.findChildViewById(rootView, id);
      if (articleLen == null) {
        break missingId;
      }

      id = R.id.imageView;
      // ListItemBinding looks up the same R.id.imageView constant; each binding searches only
      // under its own root, so the shared name does not clash.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.isread;
      FrameLayout isread = ViewBindings.findChildViewById(rootView, id);
      if (isread == null) {
        break missingId;
      }

      id = R.id.magazine_item_holder;
      LinearLayout magazineItemHolder = ViewBindings.findChildViewById(rootView, id);
      if (magazineItemHolder == null) {
        break missingId;
      }

      id = R.id.magazine_right_menu;
      LinearLayout magazineRightMenu = ViewBindings.findChildViewById(rootView, id);
      if (magazineRightMenu == null) {
        break missingId;
      }

      id = R.id.magazine_subtitle;
      TextView magazineSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (magazineSubtitle == null) {
        break missingId;
      }

      id = R.id.magazine_title;
      TextView magazineTitle = ViewBindings.findChildViewById(rootView, id);
      if (magazineTitle == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass; a root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      return new MagazineItemBinding((LinearLayout) rootView, articleLen, imageView, isread,
          magazineItemHolder, magazineRightMenu, magazineSubtitle, magazineTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
