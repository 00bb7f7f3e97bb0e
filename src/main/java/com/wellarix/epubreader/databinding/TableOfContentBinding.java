/*
 * Binds the table_of_content layout: inflate creates the tree, and bind resolves five children by
 * ID and stores them with the LinearLayout root. The tocItems field is not looked up but is the
 * root itself, so anything added to tocItems goes directly under the root. Lookups stop at the
 * first missing child and throw an exception naming it, so a returned binding never holds a null
 * view.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class TableOfContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView mainDrawerScroll;

  @NonNull
  public final LinearLayout mainDrawerView;

  @NonNull
  public final TextView normalMode;

  @NonNull
  public final LinearLayout storyModeMenu;

  @NonNull
  public final TextView storyOnlyMode;

  /**
   * Same object as rootView, assigned by cast in bind rather than found by ID.
   */
  @NonNull
  public final LinearLayout tocItems;

  private TableOfContentBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView mainDrawerScroll, @NonNull LinearLayout mainDrawerView,
      @NonNull TextView normalMode, @NonNull LinearLayout storyModeMenu,
      @NonNull TextView storyOnlyMode, @NonNull LinearLayout tocItems) {
    this.rootView = rootView;
    this.mainDrawerScroll = mainDrawerScroll;
    this.mainDrawerView = mainDrawerView;
    this.normalMode = normalMode;
    this.storyModeMenu = storyModeMenu;
    this.storyOnlyMode = storyOnlyMode;
    this.tocItems = tocItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableOfContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableOfContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added afterwards, so root is the LinearLayout that bind
    // expects rather than the parent.
    View root = inflater.inflate(R.layout.table_of_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableOfContentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that breaking out reports the exact missing view; for
    // example, if story_mode_menu is absent after three views were found, the message names
    // story_mode_menu.
    missingId: {
      id = R.id.main_drawer_scroll;
      ScrollView mainDrawerScroll = ViewBindings.findChildViewById(rootView, R.id.main_drawer_scroll);
      if (mainDrawerScroll == null) {
        break missingId;
      }

      id = R.id.main_drawer_view;
      LinearLayout mainDrawerView = ViewBindings.findChildViewById(rootView, R.id.main_drawer_view);
      if (mainDrawerView == null) {
        break missingId;
      }

      id = R.id.normal_mode;
      TextView normalMode = ViewBindings.findChildViewById(rootView, R.id.normal_mode);
      if (normalMode == null) {
        break missingId;
      }

      id = R.id.story_mode_menu;
      LinearLayout storyModeMenu = ViewBindings.findChildViewById(rootView, R.id.story_mode_menu);
      if (storyModeMenu == null) {
        break missingId;
      }

      id = R.id.story_only_mode;
      TextView storyOnlyMode = ViewBindings.findChildViewById(rootView, R.id.story_only_mode);
      if (storyOnlyMode == null) {
        break missingId;
      }

      // tocItems needs no lookup and cannot be missing, so it is assigned after all the checks
      // have passed.
      LinearLayout tocItems = (LinearLayout) rootView;

      return new TableOfContentBinding((LinearLayout) rootView, mainDrawerScroll, mainDrawerView,
          normalMode, storyModeMenu, storyOnlyMode, tocItems);
    }
    // Reached only through a break, with id holding the last ID tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
