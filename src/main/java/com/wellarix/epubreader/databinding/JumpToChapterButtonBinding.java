/*
 * Binds the jump_to_chapter_button layout to two fields. The RelativeLayout root doubles as
 * jumpToChapterHolder, and the ImageButton with id jump_to_chapter_big sits inside it. inflate
 * creates the tree and calls bind. bind finds the button and only then casts the root, and it
 * fails with a NullPointerException naming jump_to_chapter_big if the button is missing.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class JumpToChapterButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton jumpToChapterBig;

  @NonNull
  public final RelativeLayout jumpToChapterHolder;

  private JumpToChapterButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton jumpToChapterBig, @NonNull RelativeLayout jumpToChapterHolder) {
    this.rootView = rootView;
    this.jumpToChapterBig = jumpToChapterBig;
    this.jumpToChapterHolder = jumpToChapterHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JumpToChapterButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JumpToChapterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so that only the addView below adds the view.
    View root = inflater.inflate(R.layout.jump_to_chapter_button, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JumpToChapterButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // jump_to_chapter_big is the only lookup, so it is the only id the error path can report.
    missingId: {
      id = R.id.jump_to_chapter_big;
      ImageButton jumpToChapterBig = ViewBindings.findChildViewById(rootView, id);
      if (jumpToChapterBig == null) {
        break missingId;
      }

      // The cast follows the lookup. A layout that lacks the button and also has a root of another
      // type therefore throws NullPointerException, not ClassCastException.
      RelativeLayout jumpToChapterHolder = (RelativeLayout) rootView;

      return new JumpToChapterButtonBinding((RelativeLayout) rootView, jumpToChapterBig,
          jumpToChapterHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
