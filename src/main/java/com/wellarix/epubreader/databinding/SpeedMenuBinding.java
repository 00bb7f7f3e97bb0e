/*
 * Binds the speed_menu layout to typed fields. inflate creates the tree, and bind looks up three
 * Buttons and a holder RelativeLayout by ID, then stores them with the root. bind stops and throws
 * at the first missing child, so a returned binding always has all four views set. The root is
 * cast to RelativeLayout, so the layout's top element must be one.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class SpeedMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button normalButton;

  @NonNull
  public final Button slowButton;

  @NonNull
  public final RelativeLayout speedMenuHolder;

  @NonNull
  public final Button streetButton;

  private SpeedMenuBinding(@NonNull RelativeLayout rootView, @NonNull Button normalButton,
      @NonNull Button slowButton, @NonNull RelativeLayout speedMenuHolder,
      @NonNull Button streetButton) {
    this.rootView = rootView;
    this.normalButton = normalButton;
    this.slowButton = slowButton;
    this.speedMenuHolder = speedMenuHolder;
    this.streetButton = streetButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeedMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeedMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand, so bind always receives the layout's
    // own root rather than the parent.
    View root = inflater.inflate(R.layout.speed_menu, parent, false);
    // Attaching needs a non-null parent; the one-argument inflate passes false, so it never takes
    // this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeedMenuBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is updated before each one, so breaking out leads to a
    // message naming the view that was not found.
    missingId: {
      id = R.id.normal_button;
      Button normalButton = ViewBindings.findChildViewById(rootView, R.id.normal_button);
      if (normalButton == null) {
        break missingId;
      }

      id = R.id.slow_button;
      Button slowButton = ViewBindings.findChildViewById(rootView, R.id.slow_button);
      if (slowButton == null) {
        break missingId;
      }

      id = R.id.speed_menu_holder;
      // speedMenuHolder is a child found by ID and is a different view from rootView, even though
      // both are RelativeLayouts.
      RelativeLayout speedMenuHolder = ViewBindings.findChildViewById(rootView, R.id.speed_menu_holder);
      if (speedMenuHolder == null) {
        break missingId;
      }

      id = R.id.street_button;
      Button streetButton = ViewBindings.findChildViewById(rootView, R.id.street_button);
      if (streetButton == null) {
        break missingId;
      }

      return new SpeedMenuBinding((RelativeLayout) rootView, normalButton, slowButton,
          speedMenuHolder, streetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
