/*
 * Binds the tutorial layout: inflate builds it unattached, optionally adds it to a parent, and
 * passes the root to bind, which finds the hand ImageView and the tutorialText TextView by ID. If
 * either is absent, bind throws a NullPointerException naming that ID, so callers never get a
 * partly filled binding. The root must be a RelativeLayout for the cast in bind to succeed.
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

public final class TutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView hand;

  @NonNull
  public final TextView tutorialText;

  private TutorialBinding(@NonNull RelativeLayout rootView, @NonNull ImageView hand,
      @NonNull TextView tutorialText) {
    this.rootView = rootView;
    this.hand = hand;
    this.tutorialText = tutorialText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialBinding bind(@NonNull View rootView) {
    int id;
    // hand is checked before tutorial_text, so when both are missing only hand is named.
    missingId: {
      id = R.id.hand;
      ImageView hand = ViewBindings.findChildViewById(rootView, R.id.hand);
      if (hand == null) {
        break missingId;
      }

      id = R.id.tutorial_text;
      TextView tutorialText = ViewBindings.findChildViewById(rootView, R.id.tutorial_text);
      if (tutorialText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a RelativeLayout,
      // even after both children were found.
      return new TutorialBinding((RelativeLayout) rootView, hand, tutorialText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
