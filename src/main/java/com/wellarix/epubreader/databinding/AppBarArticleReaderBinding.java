/*
 * Gives typed access to the app_bar_article_reader layout, whose CoordinatorLayout root holds one
 * required Toolbar. The inflate overloads inflate the layout detached, optionally add it to a
 * parent, and hand the root to bind. bind resolves the toolbar by ID, casts the root, or throws
 * with the missing ID's resource name.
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

public final class AppBarArticleReaderBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private AppBarArticleReaderBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarArticleReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarArticleReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so the returned view is the layout root that bind casts,
    // not the parent; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.app_bar_article_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarArticleReaderBinding bind(@NonNull View rootView) {
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
    // With no toolbar no binding is built, and the exception message carries the resource name of
    // R.id.toolbar.
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(R.id.toolbar)));
    }

    // The root cast comes after the toolbar check, so a root that is not a CoordinatorLayout fails
    // with a ClassCastException only once the toolbar is found.
    return new AppBarArticleReaderBinding((CoordinatorLayout) rootView, toolbar);
  }
}
