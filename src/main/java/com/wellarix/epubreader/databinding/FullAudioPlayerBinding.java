/*
 * Collects the views of the full_audio_player layout into public final fields. The RelativeLayout
 * root holds playback buttons, skip controls with labels, a speed button, time labels, a seek bar
 * and holder layouts. inflate creates the tree and hands it to bind, which looks each view up by
 * id in declaration order. Every field but nowPlaying must be present, or bind throws a
 * NullPointerException naming the first missing id. nowPlaying is read without that check and
 * stays null when the layout lacks it, so callers must test it before use.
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

public final class FullAudioPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView audioName;

  @NonNull
  public final ImageButton fastForward;

  @NonNull
  public final ImageButton loop;

  @Nullable
  public final TextView nowPlaying;

  @NonNull
  public final LinearLayout playerHolder;

  @NonNull
  public final ImageButton playpause;

  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final LinearLayout progressBarHolder;

  @NonNull
  public final ImageButton rewind;

  /**
   * Typed as AudioPlayerSeekBar, so the view with id seekbar must be of that class for bind to
   * succeed.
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

  /**
   * Private, so instances come only from bind, after the sixteen required views have been checked
   * for null.
   */
  private FullAudioPlayerBinding(@NonNull RelativeLayout rootView, @NonNull TextView audioName,
      @NonNull ImageButton fastForward, @NonNull ImageButton loop, @Nullable TextView nowPlaying,
      @NonNull LinearLayout playerHolder, @NonNull ImageButton playpause,
      @NonNull RelativeLayout progressBar, @NonNull LinearLayout progressBarHolder,
      @NonNull ImageButton rewind, @NonNull AudioPlayerSeekBar seekbar,
      @NonNull ImageButton skipBack, @NonNull TextView skipBackLabel,
      @NonNull ImageButton skipForward, @NonNull TextView skipForwardLabel,
      @NonNull Button speedButton, @NonNull TextView timeLeft, @NonNull TextView timeNow) {
    this.rootView = rootView;
    this.audioName = audioName;
    this.fastForward = fastForward;
    this.loop = loop;
    this.nowPlaying = nowPlaying;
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
  public static FullAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so the view is added at most once, by the addView below.
    View root = inflater.inflate(R.layout.full_audio_player, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullAudioPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first missing required view ends the search. If skip_back and time_now are both missing,
    // id still holds R.id.skip_back at the break, so the message names skip_back and time_now is
    // never searched for.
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

      // Optional view: not present in every layout variant
      TextView nowPlaying = ViewBindings.findChildViewById(rootView, R.id.now_playing);

      // id was last set to R.id.loop and is left unchanged by the nowPlaying lookup above, so the
      // missing-id path can never report now_playing.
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
      // The lookup result is cast to AudioPlayerSeekBar where it is assigned. A view with this id
      // of another class makes bind throw ClassCastException rather than break.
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

      // All sixteen required views were found by this point. nowPlaying is passed through as
      // found, possibly null, and the root is cast to RelativeLayout without a check.
      return new FullAudioPlayerBinding((RelativeLayout) rootView, audioName, fastForward, loop,
          nowPlaying, playerHolder, playpause, progressBar, progressBarHolder, rewind, seekbar,
          skipBack, skipBackLabel, skipForward, skipForwardLabel, speedButton, timeLeft, timeNow);
    }
    // Reached only through a break. id is converted to its resource name so the message names the
    // view, for example "com.wellarix.epubreader:id/seekbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
