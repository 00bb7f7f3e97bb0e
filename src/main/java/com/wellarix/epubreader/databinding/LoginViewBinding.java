/*
 * Binds the login_view layout, a RelativeLayout root, to typed fields for two EditText inputs with
 * their hint texts, two buttons, a WebView inside a holder, two progress bars, a header text and
 * an image. Both inflate overloads pass the inflated root to bind, which looks up each required
 * child in field order and throws on the first one missing. formHolder is the one exception: it is
 * fetched without a check and may be null, so code using it must test for null, while every other
 * field can be used directly.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class LoginViewBinding implements ViewBinding {
  /**
   * No public field aliases the root here, so getRoot() is the only way to reach it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView emailHint;

  @NonNull
  public final RelativeLayout emailHolder;

  @NonNull
  public final Button forgetPassButton;

  @NonNull
  public final WebView forgotPassWebView;

  @NonNull
  public final RelativeLayout forgotPassWebViewHolder;

  /**
   * Null when the inflated layout has no view with this id; bind never fails because of it.
   */
  @Nullable
  public final LinearLayout formHolder;

  @NonNull
  public final TextView loginHeaderText;

  @NonNull
  public final ProgressBar loginProgressBar;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextView passwordHint;

  @NonNull
  public final RelativeLayout passwordHolder;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final ProgressBar webViewProgressBar;

  @NonNull
  public final ImageView yellowCircleImage;

  private LoginViewBinding(@NonNull RelativeLayout rootView, @NonNull EditText email,
      @NonNull TextView emailHint, @NonNull RelativeLayout emailHolder,
      @NonNull Button forgetPassButton, @NonNull WebView forgotPassWebView,
      @NonNull RelativeLayout forgotPassWebViewHolder, @Nullable LinearLayout formHolder,
      @NonNull TextView loginHeaderText, @NonNull ProgressBar loginProgressBar,
      @NonNull EditText password, @NonNull TextView passwordHint,
      @NonNull RelativeLayout passwordHolder, @NonNull Button signInButton,
      @NonNull ProgressBar webViewProgressBar, @NonNull ImageView yellowCircleImage) {
    this.rootView = rootView;
    this.email = email;
    this.emailHint = emailHint;
    this.emailHolder = emailHolder;
    this.forgetPassButton = forgetPassButton;
    this.forgotPassWebView = forgotPassWebView;
    this.forgotPassWebViewHolder = forgotPassWebViewHolder;
    this.formHolder = formHolder;
    this.loginHeaderText = loginHeaderText;
    this.loginProgressBar = loginProgressBar;
    this.password = password;
    this.passwordHint = passwordHint;
    this.passwordHolder = passwordHolder;
    this.signInButton = signInButton;
    this.webViewProgressBar = webViewProgressBar;
    this.yellowCircleImage = yellowCircleImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Narrowing the return type to RelativeLayout gives callers the root's own class without a
    // cast.
    return rootView;
  }

  @NonNull
  public static LoginViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes produce no layout params, because building
    // them needs a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind receives the RelativeLayout root itself, which the cast in
    // bind relies on; attaching happens separately below.
    View root = inflater.inflate(R.layout.login_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginViewBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, reported below.
    int id;
    missingId: {
      id = R.id.email;
      // A view with this id but of another class makes the generic lookup's result fail its cast
      // on assignment with ClassCastException, not with the missing-view error.
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_hint;
      TextView emailHint = ViewBindings.findChildViewById(rootView, id);
      if (emailHint == null) {
        break missingId;
      }

      id = R.id.email_holder;
      RelativeLayout emailHolder = ViewBindings.findChildViewById(rootView, id);
      if (emailHolder == null) {
        break missingId;
      }

      id = R.id.forget_pass_button;
      Button forgetPassButton = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassButton == null) {
        break missingId;
      }

      id = R.id.forgot_pass_web_view;
      WebView forgotPassWebView = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassWebView == null) {
        break missingId;
      }

      id = R.id.forgot_pass_web_view_holder;
      RelativeLayout forgotPassWebViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassWebViewHolder == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      LinearLayout formHolder = ViewBindings.findChildViewById(rootView, R.id.form_holder);

      // The formHolder lookup just above leaves id untouched, so if this check fails, id names
      // login_header_text and not form_holder.
      id = R.id.login_header_text;
      TextView loginHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (loginHeaderText == null) {
        break missingId;
      }

      id = R.id.login_progress_bar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_hint;
      TextView passwordHint = ViewBindings.findChildViewById(rootView, id);
      if (passwordHint == null) {
        break missingId;
      }

      id = R.id.password_holder;
      RelativeLayout passwordHolder = ViewBindings.findChildViewById(rootView, id);
      if (passwordHolder == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.webView_progress_bar;
      ProgressBar webViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (webViewProgressBar == null) {
        break missingId;
      }

      id = R.id.yellow_circle_image;
      ImageView yellowCircleImage = ViewBindings.findChildViewById(rootView, id);
      if (yellowCircleImage == null) {
        break missingId;
      }

      // formHolder is passed through as found and may be null; every other argument has passed a
      // null check.
      return new LoginViewBinding((RelativeLayout) rootView, email, emailHint, emailHolder,
          forgetPassButton, forgotPassWebView, forgotPassWebViewHolder, formHolder, loginHeaderText,
          loginProgressBar, password, passwordHint, passwordHolder, signInButton, webViewProgressBar,
          yellowCircleImage);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
