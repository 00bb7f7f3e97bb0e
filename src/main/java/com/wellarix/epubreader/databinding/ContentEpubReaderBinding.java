/*
 * Gives typed access to the content_epub_reader layout: a RelativeLayout root holding a
 * FullAudioPlayer and two RelativeLayouts, pagerHolder and settingBgLayer. bind first casts the
 * root, which it uses both as rootView and as contentEpubReader. It then looks up the three
 * children in order and throws a NullPointerException naming the first one not found.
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
import com.wellarix.epubreader.ui.FullAudioPlayer;

public final class ContentEpubReaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as getRoot(), assigned from the root cast in bind.
   */
  @NonNull
  public final RelativeLayout contentEpubReader;

  @NonNull
  public final FullAudioPlayer fullAudioPlayer;

  @NonNull
  public final RelativeLayout pagerHolder;

  @NonNull
  public final RelativeLayout settingBgLayer;

  private ContentEpubReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentEpubReader, @NonNull FullAudioPlayer fullAudioPlayer,
      @NonNull RelativeLayout pagerHolder, @NonNull RelativeLayout settingBgLayer) {
    this.rootView = rootView;
    this.contentEpubReader = contentEpubReader;
    this.fullAudioPlayer = fullAudioPlayer;
    this.pagerHolder = pagerHolder;
    this.settingBgLayer = settingBgLayer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentEpubReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true adds the root with addView after inflation, so a null parent is allowed
   * only with false.
   */
  @NonNull
  public static ContentEpubReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_epub_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentEpubReaderBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    RelativeLayout contentEpubReader = (RelativeLayout) rootView;

    // The root cast above runs first, so a root that is not a RelativeLayout throws
    // ClassCastException before any child is checked.
    int id;
    missingId: {
      id = R.id.full_audio_player;
      FullAudioPlayer fullAudioPlayer = ViewBindings.findChildViewById(rootView, id);
      if (fullAudioPlayer == null) {
        break missingId;
      }

      // For example, with full_audio_player found and pagerHolder missing, id equals
      // R.id.pagerHolder at the break. The error then names pagerHolder, and setting_bg_layer is
      // never looked up.
      id = R.id.pagerHolder;
      RelativeLayout pagerHolder = ViewBindings.findChildViewById(rootView, id);
      if (pagerHolder == null) {
        break missingId;
      }

      id = R.id.setting_bg_layer;
      RelativeLayout settingBgLayer = ViewBindings.findChildViewById(rootView, id);
      if (settingBgLayer == null) {
        break missingId;
      }

      return new ContentEpubReaderBinding((RelativeLayout) rootView, contentEpubReader,
          fullAudioPlayer, pagerHolder, settingBgLayer);
    }
    // getResourceName converts the kept id into the resource's name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
