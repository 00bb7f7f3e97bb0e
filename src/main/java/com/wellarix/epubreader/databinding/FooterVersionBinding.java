/*
 * Holds typed references to the views of the footer_version layout: a LinearLayout root and the
 * TextView with id app_version. Either inflate overload builds the view tree and hands it to bind.
 * bind can also be called directly on a view that is already inflated. It fails with a
 * NullPointerException naming app_version when that text view is absent.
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

public final class FooterVersionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final LinearLayout versionHolder;

  private FooterVersionBinding(@NonNull LinearLayout rootView, @NonNull TextView appVersion,
      @NonNull LinearLayout versionHolder) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.versionHolder = versionHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object that versionHolder refers to, since the holder is the root itself.
    return rootView;
  }

  @NonNull
  public static FooterVersionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have no parent to resolve against, so they
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here. The parent only supplies layout parameters, and the
    // addView below does any attaching, so the view is added at most once.
    View root = inflater.inflate(R.layout.footer_version, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterVersionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout versionHolder = (LinearLayout) rootView;

      return new FooterVersionBinding((LinearLayout) rootView, appVersion, versionHolder);
    }
    // With app_version missing, the message reads "Missing required view with ID:
    // com.wellarix.epubreader:id/app_version".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
