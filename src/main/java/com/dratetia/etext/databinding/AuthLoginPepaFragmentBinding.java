/*
 * Binds the views of the auth_login_pepa_fragment layout to typed final fields, so callers can
 * reach them without doing their own lookups. Both inflate overloads inflate the layout and hand
 * its root to bind. bind finds each required view by id, wraps the included progress layout in an
 * AuthProgressbarBinding, and passes everything to the private constructor. If any required view
 * is missing, bind stops with a NullPointerException that names it, so an instance exists only
 * when all lookups succeeded. The root must be a ConstraintLayout, because bind casts it and
 * exposes it both through getRoot and as baseLayout.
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
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dratetia.etext.R;

public final class AuthLoginPepaFragmentBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. It is the same object as baseLayout, because bind
   * takes both from rootView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView authLoginWebViewPepa;

  @NonNull
  public final ConstraintLayout baseLayout;

  @NonNull
  public final ConstraintLayout createAccountSignHelpLayout;

  @NonNull
  public final Spinner environmentSelectionSpinner;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ConstraintLayout loginLayout;

  @NonNull
  public final ImageView passwordVisibilityToggle;

  @NonNull
  public final TextView pikeSymbol;

  /**
   * A nested binding for the included progress layout rather than a View. Its root and inner
   * ProgressBar are reached through that binding's own fields.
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
   * Private, so bind is the only caller, and every argument has already passed its null check or
   * cast there.
   */
  private AuthLoginPepaFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView authLoginWebViewPepa, @NonNull ConstraintLayout baseLayout,
      @NonNull ConstraintLayout createAccountSignHelpLayout,
      @NonNull Spinner environmentSelectionSpinner, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etUsername, @NonNull ImageView imgLogo,
      @NonNull ConstraintLayout loginLayout, @NonNull ImageView passwordVisibilityToggle,
      @NonNull TextView pikeSymbol, @NonNull AuthProgressbarBinding progressBar,
      @NonNull ScrollView rootScrollerView, @NonNull MaterialButton signInEnable,
      @NonNull TextView tvAgreeTermsOfUse, @NonNull TextView tvCreateAccount,
      @NonNull TextInputLayout tvPassword, @NonNull TextView tvSignInErrorMsg,
      @NonNull TextView tvSignInHelp, @NonNull TextInputLayout tvUserName) {
    this.rootView = rootView;
    this.authLoginWebViewPepa = authLoginWebViewPepa;
    this.baseLayout = baseLayout;
    this.createAccountSignHelpLayout = createAccountSignHelpLayout;
    this.environmentSelectionSpinner = environmentSelectionSpinner;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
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
  public static AuthLoginPepaFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthLoginPepaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can build layout params for the root from its layout
    // attributes, and attaches separately. With attachToRoot true, inflate would return the parent
    // instead of the root, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.auth_login_pepa_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthLoginPepaFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // Each step stores its id before searching, so after a break, id names the first view in this
    // order that was not found. If a layout lacks several views, reordering these checks changes
    // which name is reported.
    missingId: {
      id = R.id.auth_login_web_view_pepa;
      WebView authLoginWebViewPepa = rootView.findViewById(id);
      if (authLoginWebViewPepa == null) {
        break missingId;
      }

      // The root itself is the base layout, so no lookup is done. A root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view exception.
      ConstraintLayout baseLayout = (ConstraintLayout) rootView;

      id = R.id.create_account_sign_help_layout;
      ConstraintLayout createAccountSignHelpLayout = rootView.findViewById(id);
      if (createAccountSignHelpLayout == null) {
        break missingId;
      }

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
      // Found as a plain View because it is the root of an included layout.
      // AuthProgressbarBinding.bind then casts it to ConstraintLayout and looks up authProgressBar
      // inside it, throwing its own NullPointerException if that inner view is absent.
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

      // Reached only when every lookup succeeded. The root is cast again to fill the constructor's
      // rootView parameter.
      return new AuthLoginPepaFragmentBinding((ConstraintLayout) rootView, authLoginWebViewPepa,
          baseLayout, createAccountSignHelpLayout, environmentSelectionSpinner, etPassword,
          etUsername, imgLogo, loginLayout, passwordVisibilityToggle, pikeSymbol, binding_progressBar,
          rootScrollerView, signInEnable, tvAgreeTermsOfUse, tvCreateAccount, tvPassword,
          tvSignInErrorMsg, tvSignInHelp, tvUserName);
    }
    // Turns the saved id into a full resource name of the form package:id/et_password, for example
    // when the password field is the first missing view, so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
