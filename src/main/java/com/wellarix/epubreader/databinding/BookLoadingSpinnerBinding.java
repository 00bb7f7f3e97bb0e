/*
 * Gives typed access to the book_loading_spinner layout. bind needs only the loading_image child,
 * because the holder field is the root RelativeLayout itself rather than a separate descendant.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class BookLoadingSpinnerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView loadingImage;

  @NonNull
  public final RelativeLayout loadingImageHolder;

  private BookLoadingSpinnerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView loadingImage, @NonNull RelativeLayout loadingImageHolder) {
    this.rootView = rootView;
    this.loadingImage = loadingImage;
    this.loadingImageHolder = loadingImageHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The first overload delegates here with a null parent and false, which gives a detached root
   * with no parent layout params.
   */
  @NonNull
  public static BookLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_loading_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookLoadingSpinnerBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This is the only lookup that can fail, so any thrown error names loading_image.
      id = R.id.loading_image;
      ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      // The holder is the root view itself, taken by cast instead of a child lookup, so
      // loadingImageHolder and getRoot() return the same object.
      RelativeLayout loadingImageHolder = (RelativeLayout) rootView;

      return new BookLoadingSpinnerBinding((RelativeLayout) rootView, loadingImage,
          loadingImageHolder);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
