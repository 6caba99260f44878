/*
 * Gives typed access to the generic_dialog layout, a ConstraintLayout root holding a button and
 * three text views. inflate builds the layout and delegates to bind. bind checks each child by id
 * and then builds the binding, or throws naming the first id it could not find.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

public final class GenericDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout authGenericDialog;

  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvSubheader;

  /**
   * Private, so instances come only from bind, which passes views in this order.
   */
  private GenericDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout authGenericDialog, @NonNull MaterialButton btnOk,
      @NonNull TextView tvDescription, @NonNull TextView tvHeader, @NonNull TextView tvSubheader) {
    this.rootView = rootView;
    this.authGenericDialog = authGenericDialog;
    this.btnOk = btnOk;
    this.tvDescription = tvDescription;
    this.tvHeader = tvHeader;
    this.tvSubheader = tvSubheader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; parent only supplies layout
    // params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.generic_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericDialogBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root itself serves as authGenericDialog. A root that is not a ConstraintLayout fails
      // this cast before any lookup runs.
      ConstraintLayout authGenericDialog = (ConstraintLayout) rootView;

      // Each id is stored before its lookup so the throw after the block can report it; order
      // decides which missing view is named first.
      id = R.id.btn_ok;
      MaterialButton btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_subheader;
      TextView tvSubheader = rootView.findViewById(id);
      if (tvSubheader == null) {
        break missingId;
      }

      return new GenericDialogBinding((ConstraintLayout) rootView, authGenericDialog, btnOk,
          tvDescription, tvHeader, tvSubheader);
    }
    // Turns the remembered id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
