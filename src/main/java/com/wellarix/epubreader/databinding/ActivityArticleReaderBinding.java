/*
 * Holds typed references to the views of the article reader layout: a DrawerLayout root, an
 * ArticleTableOfContent view and a LinearLayout navigation panel. Callers either inflate the
 * layout or bind an existing root, and both paths end in bind(). bind() resolves each child by ID
 * and builds the binding only when every child is found. The root is also stored as drawerLayout,
 * so both fields refer to the same object.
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
import com.wellarix.epubreader.ui.ArticleTableOfContent;

public final class ActivityArticleReaderBinding implements ViewBinding {
  /**
   * Same object as drawerLayout and returned by getRoot().
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ArticleTableOfContent articleTableOfContent;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout navView;

  private ActivityArticleReaderBinding(@NonNull DrawerLayout rootView,
      @NonNull ArticleTableOfContent articleTableOfContent, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout navView) {
    this.rootView = rootView;
    this.articleTableOfContent = articleTableOfContent;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArticleReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that suit it. Attaching happens
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_article_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleReaderBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.article_table_of_content;
      ArticleTableOfContent articleTableOfContent = 
          ViewBindings.findChildViewById(rootView, id);
      if (articleTableOfContent == null) {
        break missingId;
      }

      // The root itself must be a DrawerLayout. Otherwise this cast throws ClassCastException,
      // after the table-of-contents lookup has already passed.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      LinearLayout navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityArticleReaderBinding((DrawerLayout) rootView, articleTableOfContent,
          drawerLayout, navView);
    }
    // id still holds the ID of the lookup that failed. For example, it is nav_view when only the
    // navigation panel is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
