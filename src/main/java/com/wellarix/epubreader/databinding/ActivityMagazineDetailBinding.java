/*
 * Holds typed references to the views of the magazine detail layout: the LinearLayouts allowAccess
 * and grantAccess, grantAccessButton, a RecyclerView list and a SwipeRefreshLayout named
 * pullToRefresh. Both inflate overloads inflate the layout and pass the root to bind(). bind()
 * resolves the five children by ID and builds the binding only when every one is present.
 * Otherwise it throws a NullPointerException naming the first ID that was not found.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class ActivityMagazineDetailBinding implements ViewBinding {
  /**
   * The root layout itself, returned by getRoot(). It is not one of the looked-up children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout allowAccess;

  @NonNull
  public final LinearLayout grantAccess;

  @NonNull
  public final Button grantAccessButton;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  /**
   * Private, so instances come only from bind(), which passes non-null views found under the root.
   */
  private ActivityMagazineDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout allowAccess, @NonNull LinearLayout grantAccess,
      @NonNull Button grantAccessButton, @NonNull RecyclerView listView,
      @NonNull SwipeRefreshLayout pullToRefresh) {
    this.rootView = rootView;
    this.allowAccess = allowAccess;
    this.grantAccess = grantAccess;
    this.grantAccessButton = grantAccessButton;
    this.listView = listView;
    this.pullToRefresh = pullToRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMagazineDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMagazineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The explicit addView below attaches the view, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_magazine_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMagazineDetailBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // Lookups run in this fixed order, and the first failure ends the block. Later views are
      // then never searched for.
      id = R.id.allowAccess;
      LinearLayout allowAccess = ViewBindings.findChildViewById(rootView, id);
      if (allowAccess == null) {
        break missingId;
      }

      id = R.id.grantAccess;
      LinearLayout grantAccess = ViewBindings.findChildViewById(rootView, id);
      if (grantAccess == null) {
        break missingId;
      }

      id = R.id.grant_access_button;
      Button grantAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (grantAccessButton == null) {
        break missingId;
      }

      id = R.id.list_view;
      // The generic lookup is assigned to RecyclerView. An element with this ID but of another
      // type would throw ClassCastException, not the missing-view error.
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five lookups succeed. A root of another
      // type throws ClassCastException here, not earlier.
      return new ActivityMagazineDetailBinding((LinearLayout) rootView, allowAccess, grantAccess,
          grantAccessButton, listView, pullToRefresh);
    }
    // Example: if only pullToRefresh is absent, the four earlier lookups pass and id equals
    // R.id.pullToRefresh. Its resource name then goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
