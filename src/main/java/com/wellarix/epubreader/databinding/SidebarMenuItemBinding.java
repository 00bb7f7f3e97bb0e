/*
 * Wraps the sidebar_menu_item layout and exposes its RelativeLayout root and seven children as
 * final typed fields. The children are two ImageViews, three title TextViews, a LinearLayout
 * wrapper and a RelativeLayout title container. inflate builds the tree and hands the root to
 * bind. bind looks up all seven children and constructs the object only when none is missing;
 * otherwise it throws a NullPointerException naming the first missing id. The root is reachable
 * only through getRoot().
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class SidebarMenuItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView audiIcon;

  @NonNull
  public final LinearLayout sidebarMenuItemWrapper;

  @NonNull
  public final TextView sidebarSubSubTitle;

  @NonNull
  public final TextView sidebarSubTitle;

  @NonNull
  public final TextView sidebarTitle;

  @NonNull
  public final RelativeLayout sidebarTitleContainer;

  @NonNull
  public final ImageView storyIcon;

  private SidebarMenuItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView audiIcon,
      @NonNull LinearLayout sidebarMenuItemWrapper, @NonNull TextView sidebarSubSubTitle,
      @NonNull TextView sidebarSubTitle, @NonNull TextView sidebarTitle,
      @NonNull RelativeLayout sidebarTitleContainer, @NonNull ImageView storyIcon) {
    this.rootView = rootView;
    this.audiIcon = audiIcon;
    this.sidebarMenuItemWrapper = sidebarMenuItemWrapper;
    this.sidebarSubSubTitle = sidebarSubSubTitle;
    this.sidebarSubTitle = sidebarSubTitle;
    this.sidebarTitle = sidebarTitle;
    this.sidebarTitleContainer = sidebarTitleContainer;
    this.storyIcon = storyIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SidebarMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root has no parent and no parent layout params, so the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SidebarMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. The addView below attaches the view and fails if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.sidebar_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SidebarMenuItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each null lookup breaks here with id naming that view, and later lookups are skipped. For
    // example, if audi_icon and sidebar_menu_item_wrapper resolve but sidebar_sub_sub_title does
    // not, the message ends with the resource name of R.id.sidebar_sub_sub_title.
    missingId: {
      id = R.id.audi_icon;
      ImageView audiIcon = ViewBindings.findChildViewById(rootView, id);
      if (audiIcon == null) {
        break missingId;
      }

      id = R.id.sidebar_menu_item_wrapper;
      LinearLayout sidebarMenuItemWrapper = ViewBindings.findChildViewById(rootView, id);
      if (sidebarMenuItemWrapper == null) {
        break missingId;
      }

      id = R.id.sidebar_sub_sub_title;
      TextView sidebarSubSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (sidebarSubSubTitle == null) {
        break missingId;
      }

      id = R.id.sidebar_sub_title;
      TextView sidebarSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (sidebarSubTitle == null) {
        break missingId;
      }

      id = R.id.sidebar_title;
      TextView sidebarTitle = ViewBindings.findChildViewById(rootView, id);
      if (sidebarTitle == null) {
        break missingId;
      }

      id = R.id.sidebar_title_container;
      RelativeLayout sidebarTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (sidebarTitleContainer == null) {
        break missingId;
      }

      id = R.id.story_icon;
      ImageView storyIcon = ViewBindings.findChildViewById(rootView, id);
      if (storyIcon == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a tree with any other root type throws a
      // ClassCastException after all lookups succeed.
      return new SidebarMenuItemBinding((RelativeLayout) rootView, audiIcon, sidebarMenuItemWrapper,
          sidebarSubSubTitle, sidebarSubTitle, sidebarTitle, sidebarTitleContainer, storyIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
