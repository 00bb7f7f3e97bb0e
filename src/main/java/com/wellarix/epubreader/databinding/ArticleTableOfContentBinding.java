/*
 * Binds the article_table_of_content layout, a LinearLayout root with two required descendants: a
 * ScrollView and an inner LinearLayout. The root itself is exposed again as tocItems, so getRoot
 * and tocItems return the same view. Both inflate overloads end in bind, which throws naming the
 * first absent ID.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class ArticleTableOfContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView mainDrawerScroll;

  @NonNull
  public final LinearLayout mainDrawerView;

  /**
   * Not a child: bind fills this with the root, so adding views to it adds them directly under the
   * root.
   */
  @NonNull
  public final LinearLayout tocItems;

  private ArticleTableOfContentBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView mainDrawerScroll, @NonNull LinearLayout mainDrawerView,
      @NonNull LinearLayout tocItems) {
    this.rootView = rootView;
    this.mainDrawerScroll = mainDrawerScroll;
    this.mainDrawerView = mainDrawerView;
    this.tocItems = tocItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleTableOfContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleTableOfContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root stays the LinearLayout; a true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.article_table_of_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleTableOfContentBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried, so a failed lookup leads to a message naming the missing view.
    int id;
    missingId: {
      id = R.id.main_drawer_scroll;
      ScrollView mainDrawerScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainDrawerScroll == null) {
        break missingId;
      }

      id = R.id.main_drawer_view;
      LinearLayout mainDrawerView = ViewBindings.findChildViewById(rootView, id);
      if (mainDrawerView == null) {
        break missingId;
      }

      // Set by casting the root, not by a lookup, so it can never take the missing-ID path; a root
      // that is not a LinearLayout throws a ClassCastException instead.
      LinearLayout tocItems = (LinearLayout) rootView;

      return new ArticleTableOfContentBinding((LinearLayout) rootView, mainDrawerScroll,
          mainDrawerView, tocItems);
    }
    // getResourceName gives the full package:id/entry name of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
