/*
 * Binds the magazine_download_all layout, a LinearLayout root with a label, an arrow image and a
 * progress bar, to typed fields. bind reuses the root as downloadAllContainer, looks up the three
 * children in order, and throws with the name of the first one absent. Both inflate overloads end
 * in bind.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class MagazineDownloadAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout downloadAllContainer;

  @NonNull
  public final TextView downloadAllLabel;

  @NonNull
  public final ImageView downloadArrowDown;

  @NonNull
  public final ProgressBar downloadProgressBar;

  private MagazineDownloadAllBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout downloadAllContainer, @NonNull TextView downloadAllLabel,
      @NonNull ImageView downloadArrowDown, @NonNull ProgressBar downloadProgressBar) {
    this.rootView = rootView;
    this.downloadAllContainer = downloadAllContainer;
    this.downloadAllLabel = downloadAllLabel;
    this.downloadArrowDown = downloadArrowDown;
    this.downloadProgressBar = downloadProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MagazineDownloadAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MagazineDownloadAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind gets the inflated LinearLayout itself; attaching happens
    // separately just below.
    View root = inflater.inflate(R.layout.magazine_download_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MagazineDownloadAllBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, reported below.
    int id;
    missingId: {
      // This cast runs before any id is set, so a root that is not a LinearLayout fails with
      // ClassCastException before any child lookup runs. downloadAllContainer and getRoot() then
      // share one object.
      LinearLayout downloadAllContainer = (LinearLayout) rootView;

      id = R.id.download_all_label;
      // The lookup searches only below the root, so the root's own id can never satisfy any of the
      // three child checks.
      TextView downloadAllLabel = ViewBindings.findChildViewById(rootView, id);
      if (downloadAllLabel == null) {
        break missingId;
      }

      id = R.id.download_arrow_down;
      ImageView downloadArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (downloadArrowDown == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      return new MagazineDownloadAllBinding((LinearLayout) rootView, downloadAllContainer,
          downloadAllLabel, downloadArrowDown, downloadProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
