/*
 * Exposes the views of the library_menu layout as public final fields: a RelativeLayout root with
 * buttons logout and refresh, a TextView nav_title_text and a LinearLayout shadow. Creation runs
 * through inflate, which builds the tree from the layout, to bind, which looks up the four views
 * in the order logout, nav_title_text, refresh, shadow. The binding is returned only if all four
 * are found. Otherwise bind throws a NullPointerException whose message gives the full resource
 * name of the first missing view.
 */
package com.wellarix.epubreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellarix.epubreader.R;

public final class LibraryMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button logout;

  @NonNull
  public final TextView navTitleText;

  @NonNull
  public final Button refresh;

  @NonNull
  public final LinearLayout shadow;

  private LibraryMenuBinding(@NonNull RelativeLayout rootView, @NonNull Button logout,
      @NonNull TextView navTitleText, @NonNull Button refresh, @NonNull LinearLayout shadow) {
    this.rootView = rootView;
    this.logout = logout;
    this.navTitleText = navTitleText;
    this.refresh = refresh;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false, so the view is attached only by the addView below and at
    // most once.
    View root = inflater.inflate(R.layout.library_menu, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or NullPointerException is thrown
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: with only refresh missing, logout and nav_title_text are found, id is set to
    // R.id.refresh, and the lookup returns null. The break then leads to a message ending in
    // id/refresh, and shadow is never searched for.
    missingId: {
      id = R.id.logout;
      Button logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.nav_title_text;
      TextView navTitleText = ViewBindings.findChildViewById(rootView, id);
      if (navTitleText == null) {
        break missingId;
      }

      id = R.id.refresh;
      Button refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.shadow;
      LinearLayout shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The unchecked cast throws ClassCastException
      // for a root that is not a RelativeLayout.
      return new LibraryMenuBinding((RelativeLayout) rootView, logout, navTitleText, refresh,
          shadow);
    }
    // getResourceName turns the numeric id into the package:type/entry form that the message
    // shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
