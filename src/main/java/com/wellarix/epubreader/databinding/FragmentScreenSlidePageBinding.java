/*
 * Binds the fragment_screen_slide_page layout to two fields: its LinearLayout root, which also
 * serves as the content field, and the ObservableWebView with id webview inside it. inflate
 * creates the views and calls bind. bind returns the binding only when the web view is found, and
 * otherwise throws a NullPointerException naming webview.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.ObservableWebView;

public final class FragmentScreenSlidePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ObservableWebView webview;

  private FragmentScreenSlidePageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull ObservableWebView webview) {
    this.rootView = rootView;
    this.content = content;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenSlidePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenSlidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent contributes only layout parameters. The optional
    // addView below attaches the view once.
    View root = inflater.inflate(R.layout.fragment_screen_slide_page, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenSlidePageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // content is the root itself, so it is taken by a cast before any lookup and can never lead
      // to the missing-id path. A non-LinearLayout root throws ClassCastException instead.
      LinearLayout content = (LinearLayout) rootView;

      id = R.id.webview;
      ObservableWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when webview was found. rootView and content are the same object.
      return new FragmentScreenSlidePageBinding((LinearLayout) rootView, content, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
