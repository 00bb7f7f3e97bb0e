/*
 * Binds the snapped_seekbar layout to typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up five RelativeLayout children by ID and wraps them, with the root,
 * in an immutable holder. The root must itself be a RelativeLayout, because bind casts it. Callers
 * either inflate a fresh layout or call bind on a view inflated elsewhere, and both paths end in
 * the same lookup.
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

public final class SnappedSeekbarBinding implements ViewBinding {
  /**
   * Top of the inflated layout, returned by getRoot so callers can place it on screen.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout segment1;

  @NonNull
  public final RelativeLayout segment2;

  @NonNull
  public final RelativeLayout segment3;

  @NonNull
  public final RelativeLayout segment4;

  @NonNull
  public final RelativeLayout segment5;

  private SnappedSeekbarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout segment1, @NonNull RelativeLayout segment2,
      @NonNull RelativeLayout segment3, @NonNull RelativeLayout segment4,
      @NonNull RelativeLayout segment5) {
    this.rootView = rootView;
    this.segment1 = segment1;
    this.segment2 = segment2;
    this.segment3 = segment3;
    this.segment4 = segment4;
    this.segment5 = segment5;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnappedSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached and the root's XML layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnappedSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach fixed at false and then adding the view by hand keeps the returned
    // view equal to the layout's own root. Inflating with true would return the parent instead,
    // which bind could not use.
    View root = inflater.inflate(R.layout.snapped_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnappedSeekbarBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to one error path. id records which view
    // was being looked for, so the exception names the first missing child; for example segment3
    // if segments 1 and 2 were found.
    missingId: {
      id = R.id.segment1;
      RelativeLayout segment1 = ViewBindings.findChildViewById(rootView, R.id.segment1);
      if (segment1 == null) {
        break missingId;
      }

      id = R.id.segment2;
      RelativeLayout segment2 = ViewBindings.findChildViewById(rootView, R.id.segment2);
      if (segment2 == null) {
        break missingId;
      }

      id = R.id.segment3;
      RelativeLayout segment3 = ViewBindings.findChildViewById(rootView, R.id.segment3);
      if (segment3 == null) {
        break missingId;
      }

      id = R.id.segment4;
      RelativeLayout segment4 = ViewBindings.findChildViewById(rootView, R.id.segment4);
      if (segment4 == null) {
        break missingId;
      }

      id = R.id.segment5;
      RelativeLayout segment5 = ViewBindings.findChildViewById(rootView, R.id.segment5);
      if (segment5 == null) {
        break missingId;
      }

      return new SnappedSeekbarBinding((RelativeLayout) rootView, segment1, segment2, segment3,
          segment4, segment5);
    }
    // getResourceName turns the numeric ID back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
