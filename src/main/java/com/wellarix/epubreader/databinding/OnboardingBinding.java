/*
 * Wraps the onboarding layout: a RelativeLayout root holding a hand image, an
 * OverlayWithHoleImageView, a message box and its text. inflate builds the tree and routes it
 * through bind. bind looks up the four children in turn and builds the object only when all are
 * present; otherwise it throws a NullPointerException with the missing view's resource name.
 * onboardingView is not a child but the root itself, so it always equals getRoot().
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.OverlayWithHoleImageView;

public final class OnboardingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView hand;

  @NonNull
  public final OverlayWithHoleImageView hole;

  @NonNull
  public final RelativeLayout messageBox;

  @NonNull
  public final TextView obText;

  @NonNull
  public final RelativeLayout onboardingView;

  private OnboardingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView hand,
      @NonNull OverlayWithHoleImageView hole, @NonNull RelativeLayout messageBox,
      @NonNull TextView obText, @NonNull RelativeLayout onboardingView) {
    this.rootView = rootView;
    this.hand = hand;
    this.hole = hole;
    this.messageBox = messageBox;
    this.obText = obText;
    this.onboardingView = onboardingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true, the parent must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null result breaks to the throw after this block, which reports the id set just before
    // that lookup.
    missingId: {
      id = R.id.hand;
      ImageView hand = ViewBindings.findChildViewById(rootView, id);
      if (hand == null) {
        break missingId;
      }

      id = R.id.hole;
      // The view under R.id.hole must be an OverlayWithHoleImageView or a subclass, or this
      // assignment throws a ClassCastException.
      OverlayWithHoleImageView hole = ViewBindings.findChildViewById(rootView, id);
      if (hole == null) {
        break missingId;
      }

      id = R.id.messageBox;
      RelativeLayout messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.ob_text;
      TextView obText = ViewBindings.findChildViewById(rootView, id);
      if (obText == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for, so this step cannot trigger the
      // missing-view exception.
      RelativeLayout onboardingView = (RelativeLayout) rootView;

      return new OnboardingBinding((RelativeLayout) rootView, hand, hole, messageBox, obText,
          onboardingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
