/*
 * Gives typed access to the app_bar_epub_reader layout: a CoordinatorLayout root with one required
 * Toolbar. It has the same shape as AppBarArticleReaderBinding but inflates its own layout
 * resource. Both inflate overloads pass through bind, which finds the toolbar by ID or throws
 * naming it.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class AppBarEpubReaderBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private AppBarEpubReaderBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarEpubReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarEpubReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so this returns the layout root; when attachToParent is true the root
    // is added afterwards, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.app_bar_epub_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarEpubReaderBinding bind(@NonNull View rootView) {
    // The toolbar is searched among the root's descendants by R.id.toolbar, which names this
    // layout's toolbar here.
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
    // A missing toolbar throws instead of yielding a binding, so getRoot and toolbar are always
    // non-null on any instance.
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(R.id.toolbar)));
    }

    // The root must be a CoordinatorLayout, or this cast throws a ClassCastException.
    return new AppBarEpubReaderBinding((CoordinatorLayout) rootView, toolbar);
  }
}
