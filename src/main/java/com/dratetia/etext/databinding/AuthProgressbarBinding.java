/*
 * Binds the auth_progressbar layout: a ConstraintLayout root around one ProgressBar. The login
 * bindings call bind on the root of the included progress layout, and inflate offers a standalone
 * path. bind throws a NullPointerException if authProgressBar is missing.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

public final class AuthProgressbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar authProgressBar;

  @NonNull
  public final ConstraintLayout baseLayout;

  private AuthProgressbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar authProgressBar, @NonNull ConstraintLayout baseLayout) {
    this.rootView = rootView;
    this.authProgressBar = authProgressBar;
    this.baseLayout = baseLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthProgressbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthProgressbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the layout root. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.auth_progressbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthProgressbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // When called from a login binding, this searches only inside the included view passed as
      // rootView.
      id = R.id.authProgressBar;
      ProgressBar authProgressBar = rootView.findViewById(id);
      if (authProgressBar == null) {
        break missingId;
      }

      // The root is cast here, so an included view that is not a ConstraintLayout throws
      // ClassCastException.
      ConstraintLayout baseLayout = (ConstraintLayout) rootView;

      return new AuthProgressbarBinding((ConstraintLayout) rootView, authProgressBar, baseLayout);
    }
    // Names the missing inner view, for example package:id/authProgressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
