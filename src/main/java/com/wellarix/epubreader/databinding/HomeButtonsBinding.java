/*
 * Binds the home_buttons layout to three fields. The LinearLayout root is exposed both through
 * getRoot and as homeButtonHolder, beside two TextViews with ids privacy_policy and show_sign_in.
 * inflate creates the views from the layout and passes the root to bind. bind casts the root,
 * finds both text views, and throws a NullPointerException naming the first id not found.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class HomeButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout homeButtonHolder;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView showSignIn;

  private HomeButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout homeButtonHolder, @NonNull TextView privacyPolicy,
      @NonNull TextView showSignIn) {
    this.rootView = rootView;
    this.homeButtonHolder = homeButtonHolder;
    this.privacyPolicy = privacyPolicy;
    this.showSignIn = showSignIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so that only the addView below can add the view, and only once.
    View root = inflater.inflate(R.layout.home_buttons, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The holder is the root, so it needs no lookup and is cast before id is ever assigned. A
      // non-LinearLayout root throws ClassCastException here. id is always set before any break
      // can happen.
      LinearLayout homeButtonHolder = (LinearLayout) rootView;

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      // show_sign_in is reached only when privacy_policy was found, so it is reported only when it
      // alone is missing.
      id = R.id.show_sign_in;
      TextView showSignIn = ViewBindings.findChildViewById(rootView, id);
      if (showSignIn == null) {
        break missingId;
      }

      // rootView and homeButtonHolder refer to the same LinearLayout.
      return new HomeButtonsBinding((LinearLayout) rootView, homeButtonHolder, privacyPolicy,
          showSignIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
