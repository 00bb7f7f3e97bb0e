/*
 * Holds typed references to the views of the EPUB reader layout: a DrawerLayout root, a
 * LinearLayout navigation panel and a TableOfContent view. Both inflate overloads lead into
 * bind(). bind() looks up the children by ID beneath the root and builds the binding only if each
 * one exists. The drawerLayout field and the private root hold the same object.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.TableOfContent;

public final class ActivityEpubReaderBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout navView;

  @NonNull
  public final TableOfContent tableOfContent;

  private ActivityEpubReaderBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout navView,
      @NonNull TableOfContent tableOfContent) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.tableOfContent = tableOfContent;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEpubReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEpubReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the addView below is the only attach. With
    // attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_epub_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEpubReaderBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a DrawerLayout therefore fails with
      // ClassCastException, not with the missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      LinearLayout navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.table_of_content;
      TableOfContent tableOfContent = ViewBindings.findChildViewById(rootView, id);
      if (tableOfContent == null) {
        break missingId;
      }

      return new ActivityEpubReaderBinding((DrawerLayout) rootView, drawerLayout, navView,
          tableOfContent);
    }
    // Turns the failed ID into its full resource name for the message. For example, it names
    // table_of_content when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
