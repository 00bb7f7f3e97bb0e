/*
 * Gives typed access to the views of the activity_mybooks layout, whether the layout is inflated
 * here or an existing root is wrapped. Both inflate overloads end in bind. bind looks up each
 * required child by resource ID and either returns a binding with every field set or throws on the
 * first view it cannot find. The root RelativeLayout is stored twice, as the private root that
 * getRoot returns and as the public activityMybooks field, so both name the same object. Every
 * field is final and set once in the private constructor, so a binding never changes which views
 * it points to.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

/**
 * The constructor is private, so instances come only from the static inflate and bind factories
 * below, and callers read the public fields directly.
 */
public final class ActivityMybooksBinding implements ViewBinding {
  /**
   * Returned by getRoot, and bind also stores the same object as activityMybooks.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not a child view: bind fills this by casting the root itself, so it can never cause a
   * missing-ID failure.
   */
  @NonNull
  public final RelativeLayout activityMybooks;

  @NonNull
  public final LinearLayout allowAccess;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final Button getStarted;

  @NonNull
  public final LinearLayout grantAccess;

  @NonNull
  public final Button grantAccessButton;

  @NonNull
  public final RelativeLayout guide;

  @NonNull
  public final RelativeLayout guideBg;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ProgressBar pbar;

  @NonNull
  public final RelativeLayout preloader;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final LinearLayout registerView;

  private ActivityMybooksBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityMybooks, @NonNull LinearLayout allowAccess,
      @NonNull ImageView backgroundView, @NonNull Button getStarted,
      @NonNull LinearLayout grantAccess, @NonNull Button grantAccessButton,
      @NonNull RelativeLayout guide, @NonNull RelativeLayout guideBg, @NonNull ListView listView,
      @NonNull ProgressBar pbar, @NonNull RelativeLayout preloader,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull LinearLayout registerView) {
    // Stores views that bind has already resolved and does no lookup or null check of its own, so
    // the non-null promise on every field rests on bind.
    this.rootView = rootView;
    this.activityMybooks = activityMybooks;
    this.allowAccess = allowAccess;
    this.backgroundView = backgroundView;
    this.getStarted = getStarted;
    this.grantAccess = grantAccess;
    this.grantAccessButton = grantAccessButton;
    this.guide = guide;
    this.guideBg = guideBg;
    this.listView = listView;
    this.pbar = pbar;
    this.preloader = preloader;
    this.pullToRefresh = pullToRefresh;
    this.registerView = registerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMybooksBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view gets no layout params from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMybooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand below, so root is the
    // layout's own root, as bind needs, rather than the parent that LayoutInflater returns when it
    // attaches.
    View root = inflater.inflate(R.layout.activity_mybooks, parent, false);
    // With attachToParent true, a null parent fails here at addView; when it is false, the parent
    // only supplies layout params during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMybooksBinding bind(@NonNull View rootView) {
    // Holds the last ID tried, so after a break it names exactly the view that was not found.
    int id;
    // Labeled block: any failed lookup breaks out to the throw after it, skipping the return.
    missingId: {
      // Cast with no lookup, so a root that is not a RelativeLayout fails with a
      // ClassCastException before any child is checked.
      RelativeLayout activityMybooks = (RelativeLayout) rootView;

      // Lookups run in a fixed order and stop at the first miss, so only one absent ID is reported
      // even when several are gone.
      id = R.id.allowAccess;
      LinearLayout allowAccess = ViewBindings.findChildViewById(rootView, id);
      if (allowAccess == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.get_started;
      Button getStarted = ViewBindings.findChildViewById(rootView, id);
      if (getStarted == null) {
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
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.pbar;
      ProgressBar pbar = ViewBindings.findChildViewById(rootView, id);
      if (pbar == null) {
        break missingId;
      }

      id = R.id.preloader;
      RelativeLayout preloader = ViewBindings.findChildViewById(rootView, id);
      if (preloader == null) {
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

      // Reached only after all twelve child lookups succeed, so no field of the new binding is
      // null.
      return new ActivityMybooksBinding((RelativeLayout) rootView, activityMybooks, allowAccess,
          backgroundView, getStarted, grantAccess, grantAccessButton, guide, guideBg, listView,
          pbar, preloader, pullToRefresh, registerView);
    }
    // Turns the numeric ID into a name of the form package:id/entry, for example one ending in
    // id/list_view, so the message names the layout entry that is gone.
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned; a layout that no longer matches these IDs fails at once
    // with this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
