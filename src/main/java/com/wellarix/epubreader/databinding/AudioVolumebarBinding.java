/*
 * Gives typed access to the audio_volumebar layout, which holds three RelativeLayout children.
 * inflate builds the tree from the layout resource and passes its root to bind. bind looks up
 * progress_bar1, progress_bar2 and progress_bar_track in that order. It wraps them with the root,
 * or throws when one is absent.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class AudioVolumebarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout progressBar1;

  @NonNull
  public final RelativeLayout progressBar2;

  @NonNull
  public final RelativeLayout progressBarTrack;

  private AudioVolumebarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout progressBar1, @NonNull RelativeLayout progressBar2,
      @NonNull RelativeLayout progressBarTrack) {
    this.rootView = rootView;
    this.progressBar1 = progressBar1;
    this.progressBar2 = progressBar2;
    this.progressBarTrack = progressBarTrack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioVolumebarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false, so the inflater only borrows the parent's layout params,
   * then adds the root itself; passing true with a null parent therefore fails at addView.
   */
  @NonNull
  public static AudioVolumebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audio_volumebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioVolumebarBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // Each found view stays in a local scoped to this block, and only a complete set of three
    // reaches the constructor. For example, with progress_bar1 present and progress_bar2 missing,
    // id still holds R.id.progress_bar2 when the break lands, so that name is reported.
    missingId: {
      id = R.id.progress_bar1;
      RelativeLayout progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.progress_bar2;
      RelativeLayout progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progress_bar_track;
      RelativeLayout progressBarTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTrack == null) {
        break missingId;
      }

      return new AudioVolumebarBinding((RelativeLayout) rootView, progressBar1, progressBar2,
          progressBarTrack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
