/*
 * Binds the sixteen required child views of the article_audio_player layout. They sit under a
 * RelativeLayout root and include playback buttons, skip labels, time labels, a speed button, a
 * progress area and an AudioPlayerSeekBar. Callers inflate through either inflate overload or wrap
 * an existing view with bind, and every path ends in bind. bind looks each child up by ID in a
 * fixed order and throws on the first one that is absent. The root has no field of its own apart
 * from the private one, so callers reach it only through getRoot.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;
import com.wellarix.epubreader.ui.AudioPlayerSeekBar;

/**
 * Instances exist only through the static factories, and each holds one set of views for the life
 * of the binding.
 */
public final class ArticleAudioPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView audioName;

  @NonNull
  public final ImageButton fastForward;

  @NonNull
  public final ImageButton loop;

  @NonNull
  public final LinearLayout playerHolder;

  @NonNull
  public final ImageButton playpause;

  /**
   * Declared as a RelativeLayout, so callers get a container here, not a ProgressBar widget with
   * progress methods.
   */
  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final LinearLayout progressBarHolder;

  @NonNull
  public final ImageButton rewind;

  /**
   * The seek bar is typed as the app's AudioPlayerSeekBar, so the view the layout declares with
   * this ID must be that class, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final AudioPlayerSeekBar seekbar;

  @NonNull
  public final ImageButton skipBack;

  @NonNull
  public final TextView skipBackLabel;

  @NonNull
  public final ImageButton skipForward;

  @NonNull
  public final TextView skipForwardLabel;

  @NonNull
  public final Button speedButton;

  @NonNull
  public final TextView timeLeft;

  @NonNull
  public final TextView timeNow;

  private ArticleAudioPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView audioName, @NonNull ImageButton fastForward, @NonNull ImageButton loop,
      @NonNull LinearLayout playerHolder, @NonNull ImageButton playpause,
      @NonNull RelativeLayout progressBar, @NonNull LinearLayout progressBarHolder,
      @NonNull ImageButton rewind, @NonNull AudioPlayerSeekBar seekbar,
      @NonNull ImageButton skipBack, @NonNull TextView skipBackLabel,
      @NonNull ImageButton skipForward, @NonNull TextView skipForwardLabel,
      @NonNull Button speedButton, @NonNull TextView timeLeft, @NonNull TextView timeNow) {
    // Every argument comes from bind after its lookup succeeded, and the constructor checks none
    // of them again.
    this.rootView = rootView;
    this.audioName = audioName;
    this.fastForward = fastForward;
    this.loop = loop;
    this.playerHolder = playerHolder;
    this.playpause = playpause;
    this.progressBar = progressBar;
    this.progressBarHolder = progressBarHolder;
    this.rewind = rewind;
    this.seekbar = seekbar;
    this.skipBack = skipBack;
    this.skipBackLabel = skipBackLabel;
    this.skipForward = skipForward;
    this.skipForwardLabel = skipForwardLabel;
    this.speedButton = speedButton;
    this.timeLeft = timeLeft;
    this.timeNow = timeNow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so that root is the layout root itself; if attachToParent
    // is true the view is added below, and a null parent then throws at addView.
    View root = inflater.inflate(R.layout.article_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleAudioPlayerBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a lookup fails it still holds the ID that could
    // not be found.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, falling through to
    // the throw.
    missingId: {
      id = R.id.audio_name;
      TextView audioName = ViewBindings.findChildViewById(rootView, id);
      if (audioName == null) {
        break missingId;
      }

      id = R.id.fast_forward;
      ImageButton fastForward = ViewBindings.findChildViewById(rootView, id);
      if (fastForward == null) {
        break missingId;
      }

      id = R.id.loop;
      ImageButton loop = ViewBindings.findChildViewById(rootView, id);
      if (loop == null) {
        break missingId;
      }

      id = R.id.player_holder;
      LinearLayout playerHolder = ViewBindings.findChildViewById(rootView, id);
      if (playerHolder == null) {
        break missingId;
      }

      id = R.id.playpause;
      ImageButton playpause = ViewBindings.findChildViewById(rootView, id);
      if (playpause == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_holder;
      LinearLayout progressBarHolder = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHolder == null) {
        break missingId;
      }

      id = R.id.rewind;
      ImageButton rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.seekbar;
      // Generic lookup whose result is cast to the custom seek bar type at this assignment.
      AudioPlayerSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.skip_back;
      ImageButton skipBack = ViewBindings.findChildViewById(rootView, id);
      if (skipBack == null) {
        break missingId;
      }

      id = R.id.skip_back_label;
      TextView skipBackLabel = ViewBindings.findChildViewById(rootView, id);
      if (skipBackLabel == null) {
        break missingId;
      }

      id = R.id.skip_forward;
      ImageButton skipForward = ViewBindings.findChildViewById(rootView, id);
      if (skipForward == null) {
        break missingId;
      }

      id = R.id.skip_forward_label;
      TextView skipForwardLabel = ViewBindings.findChildViewById(rootView, id);
      if (skipForwardLabel == null) {
        break missingId;
      }

      id = R.id.speed_button;
      Button speedButton = ViewBindings.findChildViewById(rootView, id);
      if (speedButton == null) {
        break missingId;
      }

      id = R.id.time_left;
      TextView timeLeft = ViewBindings.findChildViewById(rootView, id);
      if (timeLeft == null) {
        break missingId;
      }

      id = R.id.time_now;
      TextView timeNow = ViewBindings.findChildViewById(rootView, id);
      if (timeNow == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups return non-null views; the root is cast to
      // RelativeLayout here, so a different root type fails only now.
      return new ArticleAudioPlayerBinding((RelativeLayout) rootView, audioName, fastForward, loop,
          playerHolder, playpause, progressBar, progressBarHolder, rewind, seekbar, skipBack,
          skipBackLabel, skipForward, skipForwardLabel, speedButton, timeLeft, timeNow);
    }
    // getResourceName gives the package:type/entry name, for example one ending in id/time_now if
    // that view is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that is out of step with this binding fails here instead of leaving null fields
    // behind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
