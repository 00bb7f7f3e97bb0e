/*
 * Gives typed access to the car_mode layout: a ConstraintLayout root with eighteen required
 * descendants. They are five ImageButtons, four Buttons, an ImageView, four TextViews and four
 * containers. inflate builds the tree and hands its root to bind, which looks up every child by id
 * in field order and passes them all to the private constructor. If any lookup returns null, no
 * binding is made and a NullPointerException names that id. The binding holds only references and
 * sets no listeners, so callers wire up behaviour through the public fields.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

/**
 * Private and reached only through getRoot(), typed as ConstraintLayout to match the cast in bind.
 */
public final class CarModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton carCloseButton;

  @NonNull
  public final ImageView carCover;

  @NonNull
  public final ImageButton carLoop;

  @NonNull
  public final Button carNormalButton;

  @NonNull
  public final ImageButton carPlayButton;

  @NonNull
  public final ImageButton carSkipBack;

  @NonNull
  public final ImageButton carSkipForward;

  @NonNull
  public final Button carSlowButton;

  @NonNull
  public final Button carSpeed;

  /**
   * carSpeedMenu, carSpeedMenuBg and carSpeedMenuHolder are three different container types
   * (LinearLayout, FrameLayout and RelativeLayout), and each must exist under its own id.
   */
  @NonNull
  public final LinearLayout carSpeedMenu;

  @NonNull
  public final FrameLayout carSpeedMenuBg;

  @NonNull
  public final RelativeLayout carSpeedMenuHolder;

  @NonNull
  public final Button carStreetButton;

  @NonNull
  public final TextView carTimeText;

  @NonNull
  public final TextView carTitleText;

  @NonNull
  public final TextView skipBackLabel;

  @NonNull
  public final TextView skipForwardLabel;

  @NonNull
  public final FrameLayout topbar;

  /**
   * Takes all nineteen views by position. Several share a type, so swapping two ImageButton or
   * TextView arguments would still compile but bind the wrong views.
   */
  private CarModeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton carCloseButton,
      @NonNull ImageView carCover, @NonNull ImageButton carLoop, @NonNull Button carNormalButton,
      @NonNull ImageButton carPlayButton, @NonNull ImageButton carSkipBack,
      @NonNull ImageButton carSkipForward, @NonNull Button carSlowButton, @NonNull Button carSpeed,
      @NonNull LinearLayout carSpeedMenu, @NonNull FrameLayout carSpeedMenuBg,
      @NonNull RelativeLayout carSpeedMenuHolder, @NonNull Button carStreetButton,
      @NonNull TextView carTimeText, @NonNull TextView carTitleText,
      @NonNull TextView skipBackLabel, @NonNull TextView skipForwardLabel,
      @NonNull FrameLayout topbar) {
    this.rootView = rootView;
    this.carCloseButton = carCloseButton;
    this.carCover = carCover;
    this.carLoop = carLoop;
    this.carNormalButton = carNormalButton;
    this.carPlayButton = carPlayButton;
    this.carSkipBack = carSkipBack;
    this.carSkipForward = carSkipForward;
    this.carSlowButton = carSlowButton;
    this.carSpeed = carSpeed;
    this.carSpeedMenu = carSpeedMenu;
    this.carSpeedMenuBg = carSpeedMenuBg;
    this.carSpeedMenuHolder = carSpeedMenuHolder;
    this.carStreetButton = carStreetButton;
    this.carTimeText = carTimeText;
    this.carTitleText = carTitleText;
    this.skipBackLabel = skipBackLabel;
    this.skipForwardLabel = skipForwardLabel;
    this.topbar = topbar;
  }

  /**
   * Returns the same ConstraintLayout that bind received, so adding it to a hierarchy shows every
   * bound view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a detached tree: with no parent, the root gets no parent layout params and is not
   * added anywhere.
   */
  @NonNull
  public static CarModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against the parent to get layout params but never lets the inflater attach. addView
   * runs only when attachToParent is true, and then it needs a non-null parent.
   */
  @NonNull
  public static CarModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.car_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarModeBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // Lookups follow field order from carCloseButton to topbar, and the first null stops the
    // search. For example, if carCover and topbar are both absent, the break after carCover leaves
    // id at R.id.carCover, so the message names carCover and topbar is never checked.
    missingId: {
      id = R.id.carCloseButton;
      ImageButton carCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (carCloseButton == null) {
        break missingId;
      }

      id = R.id.carCover;
      ImageView carCover = ViewBindings.findChildViewById(rootView, id);
      if (carCover == null) {
        break missingId;
      }

      id = R.id.carLoop;
      ImageButton carLoop = ViewBindings.findChildViewById(rootView, id);
      if (carLoop == null) {
        break missingId;
      }

      // Ids mix naming styles, some camelCase like carLoop and some snake_case like
      // car_normal_button. Each lookup must therefore use the exact resource name shown, not the
      // field name.
      id = R.id.car_normal_button;
      Button carNormalButton = ViewBindings.findChildViewById(rootView, id);
      if (carNormalButton == null) {
        break missingId;
      }

      id = R.id.carPlayButton;
      ImageButton carPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (carPlayButton == null) {
        break missingId;
      }

      id = R.id.carSkipBack;
      ImageButton carSkipBack = ViewBindings.findChildViewById(rootView, id);
      if (carSkipBack == null) {
        break missingId;
      }

      id = R.id.carSkipForward;
      ImageButton carSkipForward = ViewBindings.findChildViewById(rootView, id);
      if (carSkipForward == null) {
        break missingId;
      }

      id = R.id.car_slow_button;
      Button carSlowButton = ViewBindings.findChildViewById(rootView, id);
      if (carSlowButton == null) {
        break missingId;
      }

      id = R.id.carSpeed;
      Button carSpeed = ViewBindings.findChildViewById(rootView, id);
      if (carSpeed == null) {
        break missingId;
      }

      id = R.id.car_speed_menu;
      LinearLayout carSpeedMenu = ViewBindings.findChildViewById(rootView, id);
      if (carSpeedMenu == null) {
        break missingId;
      }

      id = R.id.car_speed_menu_bg;
      FrameLayout carSpeedMenuBg = ViewBindings.findChildViewById(rootView, id);
      if (carSpeedMenuBg == null) {
        break missingId;
      }

      id = R.id.car_speed_menu_holder;
      RelativeLayout carSpeedMenuHolder = ViewBindings.findChildViewById(rootView, id);
      if (carSpeedMenuHolder == null) {
        break missingId;
      }

      id = R.id.car_street_button;
      Button carStreetButton = ViewBindings.findChildViewById(rootView, id);
      if (carStreetButton == null) {
        break missingId;
      }

      id = R.id.carTimeText;
      TextView carTimeText = ViewBindings.findChildViewById(rootView, id);
      if (carTimeText == null) {
        break missingId;
      }

      id = R.id.carTitleText;
      TextView carTitleText = ViewBindings.findChildViewById(rootView, id);
      if (carTitleText == null) {
        break missingId;
      }

      id = R.id.skipBackLabel;
      TextView skipBackLabel = ViewBindings.findChildViewById(rootView, id);
      if (skipBackLabel == null) {
        break missingId;
      }

      id = R.id.skipForwardLabel;
      TextView skipForwardLabel = ViewBindings.findChildViewById(rootView, id);
      if (skipForwardLabel == null) {
        break missingId;
      }

      id = R.id.topbar;
      FrameLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a missing child is reported before a
      // wrongly typed root would raise ClassCastException.
      return new CarModeBinding((ConstraintLayout) rootView, carCloseButton, carCover, carLoop,
          carNormalButton, carPlayButton, carSkipBack, carSkipForward, carSlowButton, carSpeed,
          carSpeedMenu, carSpeedMenuBg, carSpeedMenuHolder, carStreetButton, carTimeText,
          carTitleText, skipBackLabel, skipForwardLabel, topbar);
    }
    // getResourceName maps the integer kept in id back to its resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
