/*
 * Gives typed access to a small success message layout: an image and a text inside a root that
 * also serves as the container field. inflate builds the layout and calls bind, which resolves
 * both children by ID and throws, naming the first one missing.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

/**
 * The Class AuthCustomToastBinding.
 */
public final class AuthCustomToastBinding implements ViewBinding {
  /**
   * The inflated root. accountCreatedSuccessLayout refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The account created success layout. */
  @NonNull
  public final ConstraintLayout accountCreatedSuccessLayout;

  /** The img account success. */
  @NonNull
  public final ImageView imgAccountSuccess;

  /** The txt account created. */
  @NonNull
  public final TextView txtAccountCreated;

  private AuthCustomToastBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull ConstraintLayout accountCreatedSuccessLayout, @NonNull ImageView imgAccountSuccess,
                                 @NonNull TextView txtAccountCreated) {
    this.rootView = rootView;
    this.accountCreatedSuccessLayout = accountCreatedSuccessLayout;
    this.imgAccountSuccess = imgAccountSuccess;
    this.txtAccountCreated = txtAccountCreated;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthCustomToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthCustomToastBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the message's own root for bind. attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.auth_custom_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthCustomToastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type throws ClassCastException and
      // id is not read on that path.
      ConstraintLayout accountCreatedSuccessLayout = (ConstraintLayout) rootView;

      // If this lookup fails, id is img_account_success and the text lookup below is skipped.
      id = R.id.img_account_success;
      ImageView imgAccountSuccess = rootView.findViewById(id);
      if (imgAccountSuccess == null) {
        break missingId;
      }

      // Reaching this lookup means the image was found. A null here reports txtAccountCreated.
      id = R.id.txtAccountCreated;
      TextView txtAccountCreated = rootView.findViewById(id);
      if (txtAccountCreated == null) {
        break missingId;
      }

      return new AuthCustomToastBinding((ConstraintLayout) rootView, accountCreatedSuccessLayout,
          imgAccountSuccess, txtAccountCreated);
    }
    // The message carries the resource name of the ID assigned just before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
