/*
 * Binds user_type_dialog, a ConstraintLayout root with a header and two text views. inflate builds
 * the tree and bind looks up the three children in order. bind then constructs the binding, or
 * throws naming the first id it could not find.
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

import com.dratetia.etext.R;

public final class UserTypeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout authUserTypeDialog;

  @NonNull
  public final TextView tvExternal;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvInternal;

  /**
   * Private, so instances come only from bind.
   */
  private UserTypeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout authUserTypeDialog, @NonNull TextView tvExternal,
      @NonNull TextView tvHeader, @NonNull TextView tvInternal) {
    this.rootView = rootView;
    this.authUserTypeDialog = authUserTypeDialog;
    this.tvExternal = tvExternal;
    this.tvHeader = tvHeader;
    this.tvInternal = tvInternal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserTypeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserTypeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.user_type_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserTypeDialogBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root itself is kept as authUserTypeDialog; this cast fails if the layout's root is not
      // a ConstraintLayout.
      ConstraintLayout authUserTypeDialog = (ConstraintLayout) rootView;

      // id is set before each lookup so that, after a break, it still identifies the missing view.
      id = R.id.tv_external;
      TextView tvExternal = rootView.findViewById(id);
      if (tvExternal == null) {
        break missingId;
      }

      // R.id.tv_header is also used by GenericDialogBinding. findViewById only searches below
      // rootView, so each binding finds the header in its own tree.
      id = R.id.tv_header;
      TextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_internal;
      TextView tvInternal = rootView.findViewById(id);
      if (tvInternal == null) {
        break missingId;
      }

      return new UserTypeDialogBinding((ConstraintLayout) rootView, authUserTypeDialog, tvExternal,
          tvHeader, tvInternal);
    }
    // Reachable only via a break; the id's resource name makes the exception message identify the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
