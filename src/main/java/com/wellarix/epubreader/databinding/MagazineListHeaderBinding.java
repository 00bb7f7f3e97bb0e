/*
 * Wraps the magazine_list_header layout and exposes its root and five child views as final typed
 * fields. Callers can call inflate, which builds the tree from the layout and passes its root to
 * bind. They can also call bind on a tree they already have. bind resolves every child before it
 * constructs the object, so an instance never holds a null view. A missing child ends in a
 * NullPointerException instead.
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

public final class MagazineListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView filterButton;

  @NonNull
  public final LinearLayout filterMenuButton;

  @NonNull
  public final LinearLayout headerSwitch;

  @NonNull
  public final ImageView listFilterArticle;

  @NonNull
  public final ImageView listFilterMagazine;

  private MagazineListHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView filterButton,
      @NonNull LinearLayout filterMenuButton, @NonNull LinearLayout headerSwitch,
      @NonNull ImageView listFilterArticle, @NonNull ImageView listFilterMagazine) {
    this.rootView = rootView;
    this.filterButton = filterButton;
    this.filterMenuButton = filterMenuButton;
    this.headerSwitch = headerSwitch;
    this.listFilterArticle = listFilterArticle;
    this.listFilterMagazine = listFilterMagazine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MagazineListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a parent and is left detached for
    // the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MagazineListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it supply layout params without attaching the view. Attaching
    // happens by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.magazine_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MagazineListHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id still naming that view. For example, if
    // the first two lookups succeed and header_switch is absent, the message ends with the
    // resource name of R.id.header_switch.
    missingId: {
      id = R.id.filter_button;
      TextView filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.filter_menu_button;
      LinearLayout filterMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (filterMenuButton == null) {
        break missingId;
      }

      id = R.id.header_switch;
      LinearLayout headerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (headerSwitch == null) {
        break missingId;
      }

      id = R.id.list_filter_article;
      ImageView listFilterArticle = ViewBindings.findChildViewById(rootView, id);
      if (listFilterArticle == null) {
        break missingId;
      }

      id = R.id.list_filter_magazine;
      ImageView listFilterMagazine = ViewBindings.findChildViewById(rootView, id);
      if (listFilterMagazine == null) {
        break missingId;
      }

      // The root is cast here, so a tree whose root is not a LinearLayout fails with a
      // ClassCastException even when every child was found.
      return new MagazineListHeaderBinding((LinearLayout) rootView, filterButton, filterMenuButton,
          headerSwitch, listFilterArticle, listFilterMagazine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
