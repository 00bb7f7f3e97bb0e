/*
 * Binds the fragment_audiobook layout, whose root is a RelativeLayout, to eight typed fields: a
 * button, a list, a pull-to-refresh container, a progress bar and several layout groups. inflate
 * builds the view tree from the layout and passes it to bind. bind fetches each view by id in a
 * fixed order and builds the instance only when all eight are found. Callers then reach the tree
 * through getRoot and the public final fields.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class FragmentAudiobookBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button getStarted;

  @NonNull
  public final RelativeLayout guide;

  @NonNull
  public final RelativeLayout guideBg;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final ProgressBar pbar;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final LinearLayout registerView;

  @NonNull
  public final RelativeLayout spinner;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentAudiobookBinding(@NonNull RelativeLayout rootView, @NonNull Button getStarted,
      @NonNull RelativeLayout guide, @NonNull RelativeLayout guideBg,
      @NonNull RecyclerView listView, @NonNull ProgressBar pbar,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull LinearLayout registerView,
      @NonNull RelativeLayout spinner) {
    this.rootView = rootView;
    this.getStarted = getStarted;
    this.guide = guide;
    this.guideBg = guideBg;
    this.listView = listView;
    this.pbar = pbar;
    this.pullToRefresh = pullToRefresh;
    this.registerView = registerView;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudiobookBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudiobookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on. inflate uses parent only for layout parameters, and the
    // explicit addView below does the attaching, so the view is never added twice.
    View root = inflater.inflate(R.layout.fragment_audiobook, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudiobookBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the view that
    // was not found. Views are checked in declaration order and the first missing one ends the
    // search. For example, if both guide and spinner are absent, the message names guide and
    // spinner is never searched for.
    missingId: {
      id = R.id.get_started;
      Button getStarted = ViewBindings.findChildViewById(rootView, id);
      if (getStarted == null) {
        break missingId;
      }

      id = R.id.guide;
      RelativeLayout guide = ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      id = R.id.guide_bg;
      RelativeLayout guideBg = ViewBindings.findChildViewById(rootView, id);
      if (guideBg == null) {
        break missingId;
      }

      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.pbar;
      ProgressBar pbar = ViewBindings.findChildViewById(rootView, id);
      if (pbar == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.register_view;
      LinearLayout registerView = ViewBindings.findChildViewById(rootView, id);
      if (registerView == null) {
        break missingId;
      }

      id = R.id.spinner;
      RelativeLayout spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null. The root is cast to RelativeLayout
      // without a check, so any other root type throws ClassCastException here.
      return new FragmentAudiobookBinding((RelativeLayout) rootView, getStarted, guide, guideBg,
          listView, pbar, pullToRefresh, registerView, spinner);
    }
    // Reached only through a break. The numeric id is turned into its full resource name, for
    // example "com.wellarix.epubreader:id/spinner", to make the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
