/*
 * Wraps the onboarding_with_button layout and exposes its RelativeLayout root and seven views as
 * final fields. These are the hand, hole, message box and text also found in the onboarding
 * binding, plus the gotit Button and a title TextView. inflate creates the tree from the layout
 * and passes the root to bind. bind looks up six children in declaration order and only then
 * constructs the object. A missing child throws a NullPointerException naming it, while
 * onboardingView is the root itself rather than a looked-up child.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.OverlayWithHoleImageView;

public final class OnboardingWithButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button gotit;

  @NonNull
  public final ImageView hand;

  @NonNull
  public final OverlayWithHoleImageView hole;

  @NonNull
  public final RelativeLayout messageBox;

  @NonNull
  public final TextView obText;

  @NonNull
  public final TextView obTextTitle;

  @NonNull
  public final RelativeLayout onboardingView;

  private OnboardingWithButtonBinding(@NonNull RelativeLayout rootView, @NonNull Button gotit,
      @NonNull ImageView hand, @NonNull OverlayWithHoleImageView hole,
      @NonNull RelativeLayout messageBox, @NonNull TextView obText, @NonNull TextView obTextTitle,
      @NonNull RelativeLayout onboardingView) {
    this.rootView = rootView;
    this.gotit = gotit;
    this.hand = hand;
    this.hole = hole;
    this.messageBox = messageBox;
    this.obText = obText;
    this.obTextTitle = obTextTitle;
    this.onboardingView = onboardingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingWithButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root that the caller must add to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingWithButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the parent's layout params while deferring attachment to addView,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.onboarding_with_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingWithButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // For example, if gotit, hand and hole resolve but messageBox does not, the break leaves id at
    // R.id.messageBox and the message ends with that resource name. Later lookups are not
    // attempted.
    missingId: {
      id = R.id.gotit;
      Button gotit = ViewBindings.findChildViewById(rootView, id);
      if (gotit == null) {
        break missingId;
      }

      id = R.id.hand;
      ImageView hand = ViewBindings.findChildViewById(rootView, id);
      if (hand == null) {
        break missingId;
      }

      id = R.id.hole;
      // The view found under R.id.hole must be an OverlayWithHoleImageView, or this assignment
      // throws a ClassCastException.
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

      id = R.id.ob_text_title;
      TextView obTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (obTextTitle == null) {
        break missingId;
      }

      // The root is reused here instead of looked up, so this step adds no failure case.
      RelativeLayout onboardingView = (RelativeLayout) rootView;

      return new OnboardingWithButtonBinding((RelativeLayout) rootView, gotit, hand, hole,
          messageBox, obText, obTextTitle, onboardingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
