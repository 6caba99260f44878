/*
 * Gives typed, direct access to every view of the auth_reset_password layout, so callers need no
 * lookups of their own. Both inflate overloads build the view tree and pass its root to bind. bind
 * finds each required child by id and wraps the two included sub-layouts in their own binding
 * classes, AuthResetPasswordSuccessfulBinding and AuthProgressbarBinding. It then hands all of
 * these to the private constructor. The root must be a ConstraintLayout, and it fills both
 * rootView and clAuthResetPwdScreen. If any lookup returns null, bind throws a
 * NullPointerException naming that resource, so no partly filled instance is ever returned.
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
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dratetia.etext.R;

/**
 * Every field is final and set once in the constructor, and bind reaches the constructor only
 * after every lookup has succeeded, so no field of a returned instance is null.
 */
public final class AuthResetPasswordBinding implements ViewBinding {
  /**
   * Same object as clAuthResetPwdScreen, because bind takes both from the one rootView argument.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bgPasswordRules;

  @NonNull
  public final TextView bottomErrorMessage;

  @NonNull
  public final MaterialButton changePassword;

  @NonNull
  public final ConstraintLayout clAuthResetPwdScreen;

  @NonNull
  public final TextInputLayout confirmPasswordContainer;

  @NonNull
  public final TextInputEditText confirmPasswordText;

  @NonNull
  public final ScrollView lytMain;

  /**
   * A nested binding over the included success layout, not a View; its views are reached through
   * its fields, for example lytSuccessfull.btnSignIn, and its root through
   * lytSuccessfull.getRoot().
   */
  @NonNull
  public final AuthResetPasswordSuccessfulBinding lytSuccessfull;

  @NonNull
  public final TextView passwordCondTitle;

  @NonNull
  public final TextInputLayout passwordContainer;

  @NonNull
  public final TextView passwordRule1;

  @NonNull
  public final ImageView passwordRule1State;

  @NonNull
  public final TextView passwordRule2;

  @NonNull
  public final ImageView passwordRule2State;

  @NonNull
  public final TextView passwordRule3;

  @NonNull
  public final ImageView passwordRule3State;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final TextView resetPasswordHeader;

  /**
   * Also a nested binding rather than a View, built by AuthProgressbarBinding.bind from the view
   * found under R.id.resetPasswordProgress.
   */
  @NonNull
  public final AuthProgressbarBinding resetPasswordProgress;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final TextView username;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private AuthResetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bgPasswordRules, @NonNull TextView bottomErrorMessage,
      @NonNull MaterialButton changePassword, @NonNull ConstraintLayout clAuthResetPwdScreen,
      @NonNull TextInputLayout confirmPasswordContainer,
      @NonNull TextInputEditText confirmPasswordText, @NonNull ScrollView lytMain,
      @NonNull AuthResetPasswordSuccessfulBinding lytSuccessfull,
      @NonNull TextView passwordCondTitle, @NonNull TextInputLayout passwordContainer,
      @NonNull TextView passwordRule1, @NonNull ImageView passwordRule1State,
      @NonNull TextView passwordRule2, @NonNull ImageView passwordRule2State,
      @NonNull TextView passwordRule3, @NonNull ImageView passwordRule3State,
      @NonNull TextInputEditText passwordText, @NonNull TextView resetPasswordHeader,
      @NonNull AuthProgressbarBinding resetPasswordProgress, @NonNull TextView title,
      @NonNull TextView txtUserName, @NonNull TextView username) {
    this.rootView = rootView;
    this.bgPasswordRules = bgPasswordRules;
    this.bottomErrorMessage = bottomErrorMessage;
    this.changePassword = changePassword;
    this.clAuthResetPwdScreen = clAuthResetPwdScreen;
    this.confirmPasswordContainer = confirmPasswordContainer;
    this.confirmPasswordText = confirmPasswordText;
    this.lytMain = lytMain;
    this.lytSuccessfull = lytSuccessfull;
    this.passwordCondTitle = passwordCondTitle;
    this.passwordContainer = passwordContainer;
    this.passwordRule1 = passwordRule1;
    this.passwordRule1State = passwordRule1State;
    this.passwordRule2 = passwordRule2;
    this.passwordRule2State = passwordRule2State;
    this.passwordRule3 = passwordRule3;
    this.passwordRule3State = passwordRule3State;
    this.passwordText = passwordText;
    this.resetPasswordHeader = resetPasswordHeader;
    this.resetPasswordProgress = resetPasswordProgress;
    this.title = title;
    this.txtUserName = txtUserName;
    this.username = username;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root's layout_ attributes then have no parent to build
   * LayoutParams from until the view is added somewhere.
   */
  @NonNull
  public static AuthResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, then adds the view by hand. With true,
    // LayoutInflater.inflate would return the parent instead of the layout root, and bind needs
    // the root itself. The parent is still passed so that it can supply matching LayoutParams.
    View root = inflater.inflate(R.layout.auth_reset_password, parent, false);
    // parent is dereferenced here, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthResetPasswordBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup. A break leaves it at the id that failed, and the
    // message after the block reports that id.
    int id;
    // Labelled block: every failed lookup breaks out to the throw below, and the return at its end
    // is reached only when all lookups succeed.
    missingId: {
      id = R.id.bgPasswordRules;
      ConstraintLayout bgPasswordRules = rootView.findViewById(id);
      if (bgPasswordRules == null) {
        break missingId;
      }

      id = R.id.bottomErrorMessage;
      TextView bottomErrorMessage = rootView.findViewById(id);
      if (bottomErrorMessage == null) {
        break missingId;
      }

      id = R.id.change_password;
      MaterialButton changePassword = rootView.findViewById(id);
      if (changePassword == null) {
        break missingId;
      }

      // No lookup here, because this view is the root itself. The cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      ConstraintLayout clAuthResetPwdScreen = (ConstraintLayout) rootView;

      id = R.id.confirm_password_container;
      TextInputLayout confirmPasswordContainer = rootView.findViewById(id);
      if (confirmPasswordContainer == null) {
        break missingId;
      }

      id = R.id.confirm_password_text;
      TextInputEditText confirmPasswordText = rootView.findViewById(id);
      if (confirmPasswordText == null) {
        break missingId;
      }

      id = R.id.lytMain;
      ScrollView lytMain = rootView.findViewById(id);
      if (lytMain == null) {
        break missingId;
      }

      id = R.id.lytSuccessfull;
      // Found as a plain View because its typed children are resolved by
      // AuthResetPasswordSuccessfulBinding.bind. That method casts this view to ScrollView and
      // throws if any of its own children are missing.
      View lytSuccessfull = rootView.findViewById(id);
      if (lytSuccessfull == null) {
        break missingId;
      }
      // Runs before the remaining lookups. A missing child inside the success layout therefore
      // reports that child's id, even when a later view in this layout is also missing.
      AuthResetPasswordSuccessfulBinding binding_lytSuccessfull = AuthResetPasswordSuccessfulBinding.bind(lytSuccessfull);

      id = R.id.password_cond_title;
      TextView passwordCondTitle = rootView.findViewById(id);
      if (passwordCondTitle == null) {
        break missingId;
      }

      id = R.id.password_container;
      TextInputLayout passwordContainer = rootView.findViewById(id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.password_rule1;
      TextView passwordRule1 = rootView.findViewById(id);
      if (passwordRule1 == null) {
        break missingId;
      }

      id = R.id.password_rule1_state;
      ImageView passwordRule1State = rootView.findViewById(id);
      if (passwordRule1State == null) {
        break missingId;
      }

      id = R.id.password_rule2;
      TextView passwordRule2 = rootView.findViewById(id);
      if (passwordRule2 == null) {
        break missingId;
      }

      id = R.id.password_rule2_state;
      ImageView passwordRule2State = rootView.findViewById(id);
      if (passwordRule2State == null) {
        break missingId;
      }

      id = R.id.password_rule3;
      TextView passwordRule3 = rootView.findViewById(id);
      if (passwordRule3 == null) {
        break missingId;
      }

      id = R.id.password_rule3_state;
      ImageView passwordRule3State = rootView.findViewById(id);
      if (passwordRule3State == null) {
        break missingId;
      }

      id = R.id.password_text;
      TextInputEditText passwordText = rootView.findViewById(id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.reset_password_header;
      TextView resetPasswordHeader = rootView.findViewById(id);
      if (resetPasswordHeader == null) {
        break missingId;
      }

      id = R.id.resetPasswordProgress;
      View resetPasswordProgress = rootView.findViewById(id);
      if (resetPasswordProgress == null) {
        break missingId;
      }
      // Handed to AuthProgressbarBinding.bind, so the progress layout's own required views are
      // checked there rather than here.
      AuthProgressbarBinding binding_resetPasswordProgress = AuthProgressbarBinding.bind(resetPasswordProgress);

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtUserName;
      TextView txtUserName = rootView.findViewById(id);
      if (txtUserName == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter. It is the same object already held in
      // clAuthResetPwdScreen.
      return new AuthResetPasswordBinding((ConstraintLayout) rootView, bgPasswordRules,
          bottomErrorMessage, changePassword, clAuthResetPwdScreen, confirmPasswordContainer,
          confirmPasswordText, lytMain, binding_lytSuccessfull, passwordCondTitle,
          passwordContainer, passwordRule1, passwordRule1State, passwordRule2, passwordRule2State,
          passwordRule3, passwordRule3State, passwordText, resetPasswordHeader,
          binding_resetPasswordProgress, title, txtUserName, username);
    }
    // getResourceName turns the numeric id into its package:type/entry form. For example, a
    // missing title view makes the message end in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
