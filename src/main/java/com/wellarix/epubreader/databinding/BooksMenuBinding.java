/*
 * Gives typed access to the books_menu layout: a RelativeLayout root holding a TextView, four
 * ImageButtons and a LinearLayout. bind casts the root once and uses it for both rootView and
 * actionBarBg. It then looks up the six children in declaration order, and either builds the
 * binding or throws naming the first missing id. inflate is the usual entry point, while bind on
 * its own serves a tree that was inflated elsewhere.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class BooksMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root, so any change made through it also shows through getRoot().
   */
  @NonNull
  public final RelativeLayout actionBarBg;

  @NonNull
  public final ImageButton hideStory;

  @NonNull
  public final ImageButton library;

  @NonNull
  public final TextView navTitleText;

  @NonNull
  public final ImageButton settings;

  @NonNull
  public final LinearLayout shadow;

  @NonNull
  public final ImageButton sidebar;

  private BooksMenuBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout actionBarBg,
      @NonNull ImageButton hideStory, @NonNull ImageButton library,
      @NonNull TextView navTitleText, @NonNull ImageButton settings,
      @NonNull LinearLayout shadow, @NonNull ImageButton sidebar) {
    this.rootView = rootView;
    this.actionBarBg = actionBarBg;
    this.hideStory = hideStory;
    this.library = library;
    this.navTitleText = navTitleText;
    this.settings = settings;
    this.shadow = shadow;
    this.sidebar = sidebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooksMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true adds the root with addView after inflation, so it needs a non-null parent.
   */
  @NonNull
  public static BooksMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.books_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooksMenuBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    RelativeLayout actionBarBg = (RelativeLayout) rootView;

    // The cast above runs before this block, so a root of another type fails with
    // ClassCastException before any id is checked.
    int id;
    missingId: {
      // Order matters only for the error. If hideStory and settings are both absent, hideStory is
      // reported because it is checked first.
      id = R.id.hideStory;
      ImageButton hideStory = ViewBindings.findChildViewById(rootView, id);
      if (hideStory == null) {
        break missingId;
      }

      id = R.id.library;
      ImageButton library = ViewBindings.findChildViewById(rootView, id);
      if (library == null) {
        break missingId;
      }

      id = R.id.nav_title_text;
      TextView navTitleText = ViewBindings.findChildViewById(rootView, id);
      if (navTitleText == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageButton settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.shadow;
      LinearLayout shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.sidebar;
      ImageButton sidebar = ViewBindings.findChildViewById(rootView, id);
      if (sidebar == null) {
        break missingId;
      }

      // rootView is cast again here, so both of these arguments refer to one view.
      return new BooksMenuBinding((RelativeLayout) rootView, actionBarBg, hideStory, library,
          navTitleText, settings, shadow, sidebar);
    }
    // At this point id holds the value of the failed lookup, and getResourceName turns it into the
    // resource's name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
