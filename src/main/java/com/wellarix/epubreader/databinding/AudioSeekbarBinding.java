/*
 * Gives typed access to the audio_seekbar layout. inflate builds its view tree and passes the root
 * to bind. bind finds two RelativeLayout descendants by id and stores them, with the root, in
 * final fields. Callers read the children from the public fields and place getRoot() in their own
 * hierarchy.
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

public final class AudioSeekbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout progressBar2;

  @NonNull
  public final RelativeLayout progressBarTrack;

  private AudioSeekbarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout progressBar2, @NonNull RelativeLayout progressBarTrack) {
    this.rootView = rootView;
    this.progressBar2 = progressBar2;
    this.progressBarTrack = progressBarTrack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the new root gets layout params that suit it.
   * Attaching happens afterwards through addView, so passing attachToParent true needs a non-null
   * parent.
   */
  @NonNull
  public static AudioSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audio_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioSeekbarBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order, so when both children are absent the error names progress_bar2.
    missingId: {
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

      // The root cast throws ClassCastException if the layout's top view is not a RelativeLayout.
      return new AudioSeekbarBinding((RelativeLayout) rootView, progressBar2, progressBarTrack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
