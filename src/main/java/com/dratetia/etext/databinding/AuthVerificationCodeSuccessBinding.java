/*
 * Gives typed access to the views of the auth_verification_code_success layout, whose root is a
 * ScrollView. inflate creates the tree and passes it to bind. bind casts the root and looks up
 * four required children in a fixed order, throwing a NullPointerException that names the first
 * missing id.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

/**
 * Final, non-null references set once by the private constructor. The root ScrollView appears as
 * both getRoot() and authNoVerified.
 */
public final class AuthVerificationCodeSuccessBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final ScrollView authNoVerified;

  @NonNull
  public final MaterialButton next;

  @NonNull
  public final TextView successDescription;

  @NonNull
  public final TextView successHeader;

  @NonNull
  public final ImageView successLogo;

  /**
   * Private so that instances come only from bind, after all views have been found.
   */
  private AuthVerificationCodeSuccessBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView authNoVerified, @NonNull MaterialButton next,
      @NonNull TextView successDescription, @NonNull TextView successHeader,
      @NonNull ImageView successLogo) {
    this.rootView = rootView;
    this.authNoVerified = authNoVerified;
    this.next = next;
    this.successDescription = successDescription;
    this.successHeader = successHeader;
    this.successLogo = successLogo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthVerificationCodeSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthVerificationCodeSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so that the ScrollView root is returned, then added
    // to the parent only when requested; that case needs a non-null parent.
    View root = inflater.inflate(R.layout.auth_verification_code_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthVerificationCodeSuccessBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup the break skips the return, and id still holds the failed id for the
    // message after the block.
    missingId: {
      // Taken from the root directly; a non-ScrollView root throws ClassCastException rather than
      // the missing-view error.
      ScrollView authNoVerified = (ScrollView) rootView;

      id = R.id.next;
      MaterialButton next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      // success_description, success_header and success_logo share their ids with
      // AuthResetPasswordSuccessfulBinding. findViewById searches only this rootView, so each
      // binding finds its own views.
      id = R.id.success_description;
      TextView successDescription = rootView.findViewById(id);
      if (successDescription == null) {
        break missingId;
      }

      id = R.id.success_header;
      TextView successHeader = rootView.findViewById(id);
      if (successHeader == null) {
        break missingId;
      }

      id = R.id.success_logo;
      ImageView successLogo = rootView.findViewById(id);
      if (successLogo == null) {
        break missingId;
      }

      return new AuthVerificationCodeSuccessBinding((ScrollView) rootView, authNoVerified, next,
          successDescription, successHeader, successLogo);
    }
    // getResourceName turns the numeric id into a readable name such as one ending in id/next,
    // which the exception message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
