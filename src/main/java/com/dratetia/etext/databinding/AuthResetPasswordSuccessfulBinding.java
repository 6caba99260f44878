/*
 * Gives typed access to the views of the auth_reset_password_successful layout, whose root is a
 * ScrollView. AuthResetPasswordBinding.bind calls bind on the included view under
 * R.id.lytSuccessfull, and this binding can also be inflated on its own. bind casts the root,
 * looks up each required child by id in a fixed order, and throws a NullPointerException naming
 * the first id it cannot find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

/**
 * Fields are final and all non-null once bind returns. The root ScrollView is exposed twice, as
 * getRoot() and as authResetPwdSuccessful.
 */
public final class AuthResetPasswordSuccessfulBinding implements ViewBinding {
  /**
   * Same object as authResetPwdSuccessful, since bind passes the one rootView for both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView authResetPwdSuccessful;

  @NonNull
  public final MaterialButton btnSignIn;

  @NonNull
  public final ConstraintLayout clSuccessImageDarkLayout;

  /**
   * A Guideline is a ConstraintLayout helper view with no visible content. It is still required
   * here, and bind fails if it is absent.
   */
  @NonNull
  public final Guideline guidelineFirst;

  @NonNull
  public final TextView successDescription;

  @NonNull
  public final TextView successHeader;

  @NonNull
  public final ImageView successLogo;

  private AuthResetPasswordSuccessfulBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView authResetPwdSuccessful, @NonNull MaterialButton btnSignIn,
      @NonNull ConstraintLayout clSuccessImageDarkLayout, @NonNull Guideline guidelineFirst,
      @NonNull TextView successDescription, @NonNull TextView successHeader,
      @NonNull ImageView successLogo) {
    this.rootView = rootView;
    this.authResetPwdSuccessful = authResetPwdSuccessful;
    this.btnSignIn = btnSignIn;
    this.clSuccessImageDarkLayout = clSuccessImageDarkLayout;
    this.guidelineFirst = guidelineFirst;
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
  public static AuthResetPasswordSuccessfulBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthResetPasswordSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that inflate returns the ScrollView root, not the parent. The
    // view is added to the parent afterwards only if the caller asked for it.
    View root = inflater.inflate(R.layout.auth_reset_password_successful, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthResetPasswordSuccessfulBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves id at the failed lookup and jumps past the return to the throw below.
    missingId: {
      // The root is cast without a lookup. A root that is not a ScrollView throws
      // ClassCastException rather than the missing-view error.
      ScrollView authResetPwdSuccessful = (ScrollView) rootView;

      id = R.id.btnSignIn;
      // findViewById searches only rootView and its descendants, so ids such as success_header are
      // resolved within this layout alone.
      MaterialButton btnSignIn = rootView.findViewById(id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.cl_success_image_dark_layout;
      ConstraintLayout clSuccessImageDarkLayout = rootView.findViewById(id);
      if (clSuccessImageDarkLayout == null) {
        break missingId;
      }

      id = R.id.guideline_first;
      Guideline guidelineFirst = rootView.findViewById(id);
      if (guidelineFirst == null) {
        break missingId;
      }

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

      return new AuthResetPasswordSuccessfulBinding((ScrollView) rootView, authResetPwdSuccessful,
          btnSignIn, clSuccessImageDarkLayout, guidelineFirst, successDescription, successHeader,
          successLogo);
    }
    // Builds the error text from the resource name of the id that failed, for example one ending
    // in id/btnSignIn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
