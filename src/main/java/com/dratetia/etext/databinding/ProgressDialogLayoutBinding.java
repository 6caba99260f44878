/*
 * Binds the progress_dialog_layout, whose ConstraintLayout root holds one included progress bar
 * layout exposed through its own AuthProgressbarBinding. inflate creates the tree, and bind
 * locates the include by id and wraps it before building the object. If the include is absent,
 * bind throws with the id's resource name.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

public final class ProgressDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout authProgressDialog;

  /**
   * Reached through the nested binding rather than as a view, so callers use progressBar's own
   * fields to get at the bar.
   */
  @NonNull
  public final AuthProgressbarBinding progressBar;

  private ProgressDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout authProgressDialog, @NonNull AuthProgressbarBinding progressBar) {
    this.rootView = rootView;
    this.authProgressDialog = authProgressDialog;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's root; when attachToParent is true the caller must supply
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.progress_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    missingId: {
      // The same root object backs both rootView and authProgressDialog; a root of another class
      // fails this cast.
      ConstraintLayout authProgressDialog = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      View progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }
      // Wrapped only after the null check, so AuthProgressbarBinding.bind never receives null.
      AuthProgressbarBinding binding_progressBar = AuthProgressbarBinding.bind(progressBar);

      return new ProgressDialogLayoutBinding((ConstraintLayout) rootView, authProgressDialog,
          binding_progressBar);
    }
    // Only a missing progressBar include leads here, since it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
