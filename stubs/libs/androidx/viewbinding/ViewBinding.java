// Stand-in for androidx.viewbinding.ViewBinding (the viewbinding library, which no registry here serves).
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding class: holds the views of one layout, whose root it returns. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
