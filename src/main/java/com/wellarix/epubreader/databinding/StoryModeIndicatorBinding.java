/*
 * Wraps the story_mode_indicator layout, whose one exposed view is the root itself, so bind needs
 * no child lookups and only checks for null and casts. inflate creates the tree unattached,
 * optionally adds it to a parent, and passes it to bind.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.wellarix.epubreader.R;

public final class StoryModeIndicatorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout storyModeIndicator;

  private StoryModeIndicatorBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout storyModeIndicator) {
    this.rootView = rootView;
    this.storyModeIndicator = storyModeIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoryModeIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoryModeIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.story_mode_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoryModeIndicatorBinding bind(@NonNull View rootView) {
    // With no ID lookups, this check is the only place a null root is reported, using the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The indicator field and rootView are the same object: the layout's top element is the
    // indicator.
    RelativeLayout storyModeIndicator = (RelativeLayout) rootView;

    return new StoryModeIndicatorBinding((RelativeLayout) rootView, storyModeIndicator);
  }
}
