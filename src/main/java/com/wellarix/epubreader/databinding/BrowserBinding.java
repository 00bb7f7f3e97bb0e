/*
 * Gives typed access to the browser layout: a LinearLayout root holding one WebView, which bind
 * finds and keeps in a public field.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class BrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView myBrowser;

  private BrowserBinding(@NonNull LinearLayout rootView, @NonNull WebView myBrowser) {
    this.rootView = rootView;
    this.myBrowser = myBrowser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. Attaching happens through addView, so
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static BrowserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // With a single lookup, the block exits only when my_browser is absent, and the error then
    // names that id.
    missingId: {
      id = R.id.my_browser;
      WebView myBrowser = ViewBindings.findChildViewById(rootView, id);
      if (myBrowser == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, because the constructor and
      // getRoot() are typed to it.
      return new BrowserBinding((LinearLayout) rootView, myBrowser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
