/*
 * Wraps the settings layout and exposes its RelativeLayout root and nineteen views as final typed
 * fields. These are the andada, lora and roboto Buttons, the day and night ImageButtons, a
 * fontsize SeekBar, seven skip Buttons with their holder and label, the car mode views, and a font
 * size holder. inflate builds the tree from the layout and passes its root to bind. bind checks
 * eighteen children one after another and takes settingView from the root itself. Construction
 * happens only when every lookup succeeds; otherwise a NullPointerException names the first id not
 * found.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button andada;

  @NonNull
  public final RelativeLayout carModeHolder;

  @NonNull
  public final LinearLayout carPlayButton;

  @NonNull
  public final ImageButton day;

  @NonNull
  public final SeekBar fontsize;

  @NonNull
  public final Button lora;

  @NonNull
  public final ImageButton night;

  @NonNull
  public final Button roboto;

  @NonNull
  public final LinearLayout settingFontSizeHolder;

  /**
   * Refers to the same RelativeLayout as rootView, because bind fills it from the root rather than
   * from a lookup.
   */
  @NonNull
  public final RelativeLayout settingView;

  /**
   * Each of the seven skip fields is bound to its own id. This class keeps no collection of them,
   * so code that treats them as a set must name all seven.
   */
  @NonNull
  public final Button skip10;

  @NonNull
  public final Button skip15;

  @NonNull
  public final Button skip2;

  @NonNull
  public final Button skip20;

  @NonNull
  public final Button skip30;

  @NonNull
  public final Button skip5;

  @NonNull
  public final Button skip60;

  @NonNull
  public final RelativeLayout skipTimeHolder;

  @NonNull
  public final TextView skipTimeLabel;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private SettingsBinding(@NonNull RelativeLayout rootView, @NonNull Button andada,
      @NonNull RelativeLayout carModeHolder, @NonNull LinearLayout carPlayButton,
      @NonNull ImageButton day, @NonNull SeekBar fontsize, @NonNull Button lora,
      @NonNull ImageButton night, @NonNull Button roboto,
      @NonNull LinearLayout settingFontSizeHolder, @NonNull RelativeLayout settingView,
      @NonNull Button skip10, @NonNull Button skip15, @NonNull Button skip2, @NonNull Button skip20,
      @NonNull Button skip30, @NonNull Button skip5, @NonNull Button skip60,
      @NonNull RelativeLayout skipTimeHolder, @NonNull TextView skipTimeLabel) {
    this.rootView = rootView;
    this.andada = andada;
    this.carModeHolder = carModeHolder;
    this.carPlayButton = carPlayButton;
    this.day = day;
    this.fontsize = fontsize;
    this.lora = lora;
    this.night = night;
    this.roboto = roboto;
    this.settingFontSizeHolder = settingFontSizeHolder;
    this.settingView = settingView;
    this.skip10 = skip10;
    this.skip15 = skip15;
    this.skip2 = skip2;
    this.skip20 = skip20;
    this.skip30 = skip30;
    this.skip5 = skip5;
    this.skip60 = skip60;
    this.skipTimeHolder = skipTimeHolder;
    this.skipTimeLabel = skipTimeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root that the caller must add to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends its layout params while attachment waits for addView. That call needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run top to bottom and the first null ends the block, leaving id at that view. For
    // example, if car_mode_holder is missing, andada has resolved, nothing after it is searched,
    // and the message names R.id.car_mode_holder.
    missingId: {
      id = R.id.andada;
      Button andada = ViewBindings.findChildViewById(rootView, id);
      if (andada == null) {
        break missingId;
      }

      id = R.id.car_mode_holder;
      RelativeLayout carModeHolder = ViewBindings.findChildViewById(rootView, id);
      if (carModeHolder == null) {
        break missingId;
      }

      id = R.id.carPlayButton;
      LinearLayout carPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (carPlayButton == null) {
        break missingId;
      }

      id = R.id.day;
      ImageButton day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.fontsize;
      // The view under R.id.fontsize must be a SeekBar; another type under that id throws a
      // ClassCastException here.
      SeekBar fontsize = ViewBindings.findChildViewById(rootView, id);
      if (fontsize == null) {
        break missingId;
      }

      id = R.id.lora;
      Button lora = ViewBindings.findChildViewById(rootView, id);
      if (lora == null) {
        break missingId;
      }

      id = R.id.night;
      ImageButton night = ViewBindings.findChildViewById(rootView, id);
      if (night == null) {
        break missingId;
      }

      id = R.id.roboto;
      Button roboto = ViewBindings.findChildViewById(rootView, id);
      if (roboto == null) {
        break missingId;
      }

      id = R.id.setting_font_size_holder;
      LinearLayout settingFontSizeHolder = ViewBindings.findChildViewById(rootView, id);
      if (settingFontSizeHolder == null) {
        break missingId;
      }

      // The root is taken directly and cannot fail with the named exception. Its place in the
      // sequence does not change the order in which missing views are found.
      RelativeLayout settingView = (RelativeLayout) rootView;

      // The skip buttons are checked in the order skip10, skip15, skip2, skip20, skip30, skip5,
      // skip60. If both skip2 and skip60 are missing, the message names skip2, since it is reached
      // first.
      id = R.id.skip10;
      Button skip10 = ViewBindings.findChildViewById(rootView, id);
      if (skip10 == null) {
        break missingId;
      }

      id = R.id.skip15;
      Button skip15 = ViewBindings.findChildViewById(rootView, id);
      if (skip15 == null) {
        break missingId;
      }

      id = R.id.skip2;
      Button skip2 = ViewBindings.findChildViewById(rootView, id);
      if (skip2 == null) {
        break missingId;
      }

      id = R.id.skip20;
      Button skip20 = ViewBindings.findChildViewById(rootView, id);
      if (skip20 == null) {
        break missingId;
      }

      id = R.id.skip30;
      Button skip30 = ViewBindings.findChildViewById(rootView, id);
      if (skip30 == null) {
        break missingId;
      }

      id = R.id.skip5;
      Button skip5 = ViewBindings.findChildViewById(rootView, id);
      if (skip5 == null) {
        break missingId;
      }

      id = R.id.skip60;
      Button skip60 = ViewBindings.findChildViewById(rootView, id);
      if (skip60 == null) {
        break missingId;
      }

      id = R.id.skip_time_holder;
      RelativeLayout skipTimeHolder = ViewBindings.findChildViewById(rootView, id);
      if (skipTimeHolder == null) {
        break missingId;
      }

      id = R.id.skip_time_label;
      TextView skipTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (skipTimeLabel == null) {
        break missingId;
      }

      return new SettingsBinding((RelativeLayout) rootView, andada, carModeHolder, carPlayButton,
          day, fontsize, lora, night, roboto, settingFontSizeHolder, settingView, skip10, skip15,
          skip2, skip20, skip30, skip5, skip60, skipTimeHolder, skipTimeLabel);
    }
    // getResourceName maps the numeric id to its package:type/entry form, so the message reads
    // "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
