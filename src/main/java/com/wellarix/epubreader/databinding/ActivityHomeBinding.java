/*
 * Holds typed references to every view the home layout needs: two background ImageViews, a
 * LoginView, a privacy-policy WebView with its ProgressBar and RelativeLayout holder, a plain View
 * rootUrl, and the TextViews hdpi, mdpi, xhdpi, xxhdpi, xxxhdpi, sw600, phone, tablet and version.
 * The static inflate overloads inflate the layout and pass the root to bind(). bind() resolves
 * sixteen children by ID in a fixed order and only then builds the binding. The root
 * RelativeLayout is also exposed as activityHome, so both fields hold one object.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.LoginView;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Same object as activityHome, returned by getRoot().
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityHome;

  @NonNull
  public final ImageView backgroundBlurView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final TextView hdpi;

  @NonNull
  public final LoginView loginView;

  @NonNull
  public final TextView mdpi;

  @NonNull
  public final TextView phone;

  @NonNull
  public final ProgressBar privacyPolicyProgressBar;

  @NonNull
  public final WebView privacyPolicyWebView;

  @NonNull
  public final RelativeLayout privacyPolicyWebViewHolder;

  /**
   * Typed only as View, so callers must cast it before using any methods of a subclass.
   */
  @NonNull
  public final View rootUrl;

  @NonNull
  public final TextView sw600;

  @NonNull
  public final TextView tablet;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView xhdpi;

  @NonNull
  public final TextView xxhdpi;

  @NonNull
  public final TextView xxxhdpi;

  /**
   * Private, so instances come only from bind(), which passes a non-null view for each argument.
   */
  private ActivityHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityHome, @NonNull ImageView backgroundBlurView,
      @NonNull ImageView backgroundView, @NonNull TextView hdpi, @NonNull LoginView loginView,
      @NonNull TextView mdpi, @NonNull TextView phone,
      @NonNull ProgressBar privacyPolicyProgressBar, @NonNull WebView privacyPolicyWebView,
      @NonNull RelativeLayout privacyPolicyWebViewHolder, @NonNull View rootUrl,
      @NonNull TextView sw600, @NonNull TextView tablet, @NonNull TextView version,
      @NonNull TextView xhdpi, @NonNull TextView xxhdpi, @NonNull TextView xxxhdpi) {
    this.rootView = rootView;
    this.activityHome = activityHome;
    this.backgroundBlurView = backgroundBlurView;
    this.backgroundView = backgroundView;
    this.hdpi = hdpi;
    this.loginView = loginView;
    this.mdpi = mdpi;
    this.phone = phone;
    this.privacyPolicyProgressBar = privacyPolicyProgressBar;
    this.privacyPolicyWebView = privacyPolicyWebView;
    this.privacyPolicyWebViewHolder = privacyPolicyWebViewHolder;
    this.rootUrl = rootUrl;
    this.sw600 = sw600;
    this.tablet = tablet;
    this.version = version;
    this.xhdpi = xhdpi;
    this.xxhdpi = xxhdpi;
    this.xxxhdpi = xxxhdpi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // This cast happens before any lookup. A root that is not a RelativeLayout throws
      // ClassCastException instead of the missing-view error.
      RelativeLayout activityHome = (RelativeLayout) rootView;

      // Lookups run in constructor-argument order. If several views are absent, only the first one
      // in this order is reported.
      id = R.id.backgroundBlurView;
      ImageView backgroundBlurView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBlurView == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.hdpi;
      TextView hdpi = ViewBindings.findChildViewById(rootView, id);
      if (hdpi == null) {
        break missingId;
      }

      // The generic lookup is assigned to LoginView. An element with this ID but of another view
      // type would fail with ClassCastException, not with the missing-view error.
      id = R.id.loginView;
      LoginView loginView = ViewBindings.findChildViewById(rootView, id);
      if (loginView == null) {
        break missingId;
      }

      id = R.id.mdpi;
      TextView mdpi = ViewBindings.findChildViewById(rootView, id);
      if (mdpi == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.privacy_policy_progress_bar;
      ProgressBar privacyPolicyProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyProgressBar == null) {
        break missingId;
      }

      id = R.id.privacy_policy_web_view;
      WebView privacyPolicyWebView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyWebView == null) {
        break missingId;
      }

      id = R.id.privacy_policy_web_view_holder;
      RelativeLayout privacyPolicyWebViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyWebViewHolder == null) {
        break missingId;
      }

      // Any view type is accepted for this ID, because the field is declared as plain View.
      id = R.id.root_url;
      View rootUrl = ViewBindings.findChildViewById(rootView, id);
      if (rootUrl == null) {
        break missingId;
      }

      id = R.id.sw600;
      TextView sw600 = ViewBindings.findChildViewById(rootView, id);
      if (sw600 == null) {
        break missingId;
      }

      id = R.id.tablet;
      TextView tablet = ViewBindings.findChildViewById(rootView, id);
      if (tablet == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.xhdpi;
      TextView xhdpi = ViewBindings.findChildViewById(rootView, id);
      if (xhdpi == null) {
        break missingId;
      }

      id = R.id.xxhdpi;
      TextView xxhdpi = ViewBindings.findChildViewById(rootView, id);
      if (xxhdpi == null) {
        break missingId;
      }

      id = R.id.xxxhdpi;
      TextView xxxhdpi = ViewBindings.findChildViewById(rootView, id);
      if (xxxhdpi == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null views.
      return new ActivityHomeBinding((RelativeLayout) rootView, activityHome, backgroundBlurView,
          backgroundView, hdpi, loginView, mdpi, phone, privacyPolicyProgressBar,
          privacyPolicyWebView, privacyPolicyWebViewHolder, rootUrl, sw600, tablet, version, xhdpi,
          xxhdpi, xxxhdpi);
    }
    // Example: if loginView is missing but the four views checked before it exist, id equals
    // R.id.loginView here. Its resource name then goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
