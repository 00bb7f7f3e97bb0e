/*
 * Wraps the mybooks_onboarding layout, whose root is a RelativeLayout, and exposes the root and
 * three children as final typed fields. inflate creates the tree from the layout and hands the
 * root to bind. bind can also be called on an existing tree. Construction only happens after all
 * three lookups succeed, so no field is ever null.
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

public final class MybooksOnboardingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView hand;

  @NonNull
  public final RelativeLayout messageBox;

  @NonNull
  public final TextView obText;

  private MybooksOnboardingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView hand,
      @NonNull RelativeLayout messageBox, @NonNull TextView obText) {
    this.rootView = rootView;
    this.hand = hand;
    this.messageBox = messageBox;
    this.obText = obText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MybooksOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached, and the caller must place getRoot() into a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MybooksOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards keeps the parent's layout params on the root. A
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.mybooks_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MybooksOnboardingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The lookups run in the order hand, messageBox, ob_text, and the first missing one stops the
    // rest. If only ob_text is absent, the error names R.id.ob_text.
    missingId: {
      id = R.id.hand;
      ImageView hand = ViewBindings.findChildViewById(rootView, id);
      if (hand == null) {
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

      // Throws a ClassCastException if the bound tree's root is not a RelativeLayout.
      return new MybooksOnboardingBinding((RelativeLayout) rootView, hand, messageBox, obText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
