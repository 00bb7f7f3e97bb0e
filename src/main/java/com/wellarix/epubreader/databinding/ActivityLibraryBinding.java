/*
 * Holds typed references to the views of the library layout: the LinearLayouts allowAccess and
 * grantAccess, grantAccessButton, a TabLayout and a ViewPager2 named vpPager. Inflating the layout
 * or binding an existing view both end in bind(). bind() resolves the five children by ID and
 * builds the binding only when all of them exist. Otherwise it throws a NullPointerException that
 * names the first missing ID.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.wellarix.epubreader.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityLibraryBinding implements ViewBinding {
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
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 vpPager;

  /**
   * Private, so instances come only from bind(), after every child has been found.
   */
  private ActivityLibraryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout allowAccess,
      @NonNull LinearLayout grantAccess, @NonNull Button grantAccessButton,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 vpPager) {
    this.rootView = rootView;
    this.allowAccess = allowAccess;
    this.grantAccess = grantAccess;
    this.grantAccessButton = grantAccessButton;
    this.tabLayout = tabLayout;
    this.vpPager = vpPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The explicit addView below attaches the view, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLibraryBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // No cast of the root comes before these lookups. A missing child is therefore reported even
      // when the root is not a LinearLayout.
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

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.vpPager;
      ViewPager2 vpPager = ViewBindings.findChildViewById(rootView, id);
      if (vpPager == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five lookups succeed. A root of another
      // type throws ClassCastException at this point.
      return new ActivityLibraryBinding((LinearLayout) rootView, allowAccess, grantAccess,
          grantAccessButton, tabLayout, vpPager);
    }
    // Example: if grantAccess and allowAccess exist but grant_access_button does not, id equals
    // R.id.grant_access_button. That resource name then appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
