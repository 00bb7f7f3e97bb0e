/*
 * Gives typed access to the fragment_magazine layout: a RelativeLayout root holding a RecyclerView
 * with id list_view and a SwipeRefreshLayout with id pullToRefresh. inflate turns the layout into
 * views and delegates to bind. bind looks up both children and returns the binding, or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class FragmentMagazineBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  private FragmentMagazineBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView listView, @NonNull SwipeRefreshLayout pullToRefresh) {
    this.rootView = rootView;
    this.listView = listView;
    this.pullToRefresh = pullToRefresh;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMagazineBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root keeps no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagazineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, so the view can only be added by the addView call
    // below.
    View root = inflater.inflate(R.layout.fragment_magazine, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagazineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // list_view is checked before pullToRefresh, so when both are missing the exception names
    // list_view.
    missingId: {
      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      // The unchecked cast fixes the root's type. A layout whose root is not a RelativeLayout
      // fails here with ClassCastException.
      return new FragmentMagazineBinding((RelativeLayout) rootView, listView, pullToRefresh);
    }
    // id still holds the lookup that failed, for example R.id.pullToRefresh when only the refresh
    // container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
