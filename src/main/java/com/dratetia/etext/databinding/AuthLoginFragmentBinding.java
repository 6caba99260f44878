/*
 * Maps the views of the auth_login_fragment layout onto typed, non-null fields, so callers reach
 * the login form, WebView, spinner and buttons without doing their own lookups. Instances come
 * only from inflate or bind. inflate builds the view tree and passes its root to bind, which
 * resolves every required id under that root and then either constructs the binding or throws
 * naming the first absent id. The root must be a ConstraintLayout, and the progress bar is exposed
 * as a nested AuthProgressbarBinding.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dratetia.etext.R;

public final class AuthLoginFragmentBinding implements ViewBinding {
  /**
   * This is the same object as baseLayoutGeneric, because bind casts the root once for each field;
   * getRoot returns this one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView authLoginWebView;

  @NonNull
  public final ConstraintLayout baseLayoutGeneric;

  @NonNull
  public final Spinner environmentSelectionSpinner;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final Guideline guidelineOne;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ConstraintLayout loginLayout;

  @NonNull
  public final ImageView passwordVisibilityToggle;

  @NonNull
  public final TextView pikeSymbol;

  /**
   * Holds a nested AuthProgressbarBinding that wraps the view found under id progressBar, not that
   * view itself.
   */
  @NonNull
  public final AuthProgressbarBinding progressBar;

  @NonNull
  public final ScrollView rootScrollerView;

  @NonNull
  public final MaterialButton signInEnable;

  @NonNull
  public final TextView tvAgreeTermsOfUse;

  @NonNull
  public final TextView tvCreateAccount;

  @NonNull
  public final TextInputLayout tvPassword;

  @NonNull
  public final TextView tvSignInErrorMsg;

  @NonNull
  public final TextView tvSignInHelp;

  @NonNull
  public final TextInputLayout tvUserName;

  /**
   * Private, so every instance comes from bind after each argument has been found non-null; it
   * only stores the references.
   */
  private AuthLoginFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView authLoginWebView, @NonNull ConstraintLayout baseLayoutGeneric,
      @NonNull Spinner environmentSelectionSpinner, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etUsername, @NonNull Guideline guidelineOne,
      @NonNull ImageView imgLogo, @NonNull ConstraintLayout loginLayout,
      @NonNull ImageView passwordVisibilityToggle, @NonNull TextView pikeSymbol,
      @NonNull AuthProgressbarBinding progressBar, @NonNull ScrollView rootScrollerView,
      @NonNull MaterialButton signInEnable, @NonNull TextView tvAgreeTermsOfUse,
      @NonNull TextView tvCreateAccount, @NonNull TextInputLayout tvPassword,
      @NonNull TextView tvSignInErrorMsg, @NonNull TextView tvSignInHelp,
      @NonNull TextInputLayout tvUserName) {
    this.rootView = rootView;
    this.authLoginWebView = authLoginWebView;
    this.baseLayoutGeneric = baseLayoutGeneric;
    this.environmentSelectionSpinner = environmentSelectionSpinner;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.guidelineOne = guidelineOne;
    this.imgLogo = imgLogo;
    this.loginLayout = loginLayout;
    this.passwordVisibilityToggle = passwordVisibilityToggle;
    this.pikeSymbol = pikeSymbol;
    this.progressBar = progressBar;
    this.rootScrollerView = rootScrollerView;
    this.signInEnable = signInEnable;
    this.tvAgreeTermsOfUse = tvAgreeTermsOfUse;
    this.tvCreateAccount = tvCreateAccount;
    this.tvPassword = tvPassword;
    this.tvSignInErrorMsg = tvSignInErrorMsg;
    this.tvSignInHelp = tvSignInHelp;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthLoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthLoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so parent only supplies layout params during inflation and the
    // explicit addView below does the attaching; attachToParent true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.auth_login_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so on a missing id the exception is thrown with the root already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static AuthLoginFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this block, skipping the return and reaching the throw with id
    // still holding the failed id. The lookups run in a fixed order and stop at the first miss, so
    // with both et_password and tv_userName absent the message names only et_password.
    missingId: {
      id = R.id.auth_login_web_view;
      // A view found under this id but of another type fails at this assignment with
      // ClassCastException, before the null check, because the generic result of findViewById is
      // cast on assignment.
      WebView authLoginWebView = rootView.findViewById(id);
      if (authLoginWebView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it is never reported as missing; a root that is
      // not a ConstraintLayout throws ClassCastException here, but only once the WebView lookup
      // has passed.
      ConstraintLayout baseLayoutGeneric = (ConstraintLayout) rootView;

      id = R.id.environment_selection_spinner;
      Spinner environmentSelectionSpinner = rootView.findViewById(id);
      if (environmentSelectionSpinner == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_username;
      TextInputEditText etUsername = rootView.findViewById(id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.guideline_one;
      Guideline guidelineOne = rootView.findViewById(id);
      if (guidelineOne == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.login_layout;
      ConstraintLayout loginLayout = rootView.findViewById(id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.password_visibility_toggle;
      ImageView passwordVisibilityToggle = rootView.findViewById(id);
      if (passwordVisibilityToggle == null) {
        break missingId;
      }

      id = R.id.pikeSymbol;
      TextView pikeSymbol = rootView.findViewById(id);
      if (pikeSymbol == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // Looked up as a plain View because it is wrapped by AuthProgressbarBinding.bind below
      // rather than stored directly.
      View progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }
      AuthProgressbarBinding binding_progressBar = AuthProgressbarBinding.bind(progressBar);

      id = R.id.root_scroller_view;
      ScrollView rootScrollerView = rootView.findViewById(id);
      if (rootScrollerView == null) {
        break missingId;
      }

      id = R.id.sign_in_enable;
      MaterialButton signInEnable = rootView.findViewById(id);
      if (signInEnable == null) {
        break missingId;
      }

      id = R.id.tv_agree_terms_of_use;
      TextView tvAgreeTermsOfUse = rootView.findViewById(id);
      if (tvAgreeTermsOfUse == null) {
        break missingId;
      }

      id = R.id.tv_create_account;
      TextView tvCreateAccount = rootView.findViewById(id);
      if (tvCreateAccount == null) {
        break missingId;
      }

      id = R.id.tv_password;
      TextInputLayout tvPassword = rootView.findViewById(id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_sign_in_error_msg;
      TextView tvSignInErrorMsg = rootView.findViewById(id);
      if (tvSignInErrorMsg == null) {
        break missingId;
      }

      id = R.id.tv_sign_in_help;
      TextView tvSignInHelp = rootView.findViewById(id);
      if (tvSignInHelp == null) {
        break missingId;
      }

      id = R.id.tv_userName;
      TextInputLayout tvUserName = rootView.findViewById(id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the root is cast again for the private
      // rootView field.
      return new AuthLoginFragmentBinding((ConstraintLayout) rootView, authLoginWebView,
          baseLayoutGeneric, environmentSelectionSpinner, etPassword, etUsername, guidelineOne,
          imgLogo, loginLayout, passwordVisibilityToggle, pikeSymbol, binding_progressBar,
          rootScrollerView, signInEnable, tvAgreeTermsOfUse, tvCreateAccount, tvPassword,
          tvSignInErrorMsg, tvSignInHelp, tvUserName);
    }
    // Reached only through a break, so id is the failed lookup. getResourceName gives the
    // package:id/name form, for example ending in id/et_password. This local can share the label's
    // name because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
