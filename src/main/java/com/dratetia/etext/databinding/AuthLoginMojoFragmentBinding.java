/*
 * Maps the views of the auth_login_mojo_fragment layout onto typed, non-null fields: the sign-in
 * and sign-up buttons, the credential inputs, a WebView, several nested layouts and the progress
 * bar. inflate builds the tree and passes its root to bind. bind must find every listed id under
 * that root before the private constructor runs, and the first absent id aborts with a
 * NullPointerException that names it. The root doubles as baseLayout, and the progress bar is
 * exposed through a nested AuthProgressbarBinding.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dratetia.etext.R;

public final class AuthLoginMojoFragmentBinding implements ViewBinding {
  /**
   * This is the same ConstraintLayout instance as baseLayout, because bind casts the root once for
   * each field; getRoot returns this one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView authLoginWebViewMojo;

  @NonNull
  public final ConstraintLayout baseLayout;

  @NonNull
  public final TextView button2;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final Spinner environmentSelectionSpinner;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ConstraintLayout googleLayout;

  @NonNull
  public final Guideline guidelineOne;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgLogoName;

  @NonNull
  public final ConstraintLayout loginLayout;

  @NonNull
  public final ConstraintLayout orLayout;

  @NonNull
  public final ImageView passwordVisibilityToggle;

  @NonNull
  public final TextView pikeSymbol;

  /**
   * Not a View but a nested AuthProgressbarBinding that wraps the view found under id progressBar.
   */
  @NonNull
  public final AuthProgressbarBinding progressBar;

  @NonNull
  public final ScrollView rootScrollerView;

  /**
   * Typed as AppCompatButton, so the view under sign_in_enable must be one or a subclass;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton signInEnable;

  @NonNull
  public final TextView signTitleText;

  @NonNull
  public final AppCompatButton signUpEnable;

  /**
   * Held as a plain View, so any view type under textView3 is accepted; code that needs TextView
   * methods must cast it itself.
   */
  @NonNull
  public final View textView3;

  /**
   * Also a plain View, so bind only checks that something exists under textView4, not its class.
   */
  @NonNull
  public final View textView4;

  @NonNull
  public final TextView textView5;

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
   * Private and reached only from bind once every argument has been found; it only stores the
   * references and does no checks of its own.
   */
  private AuthLoginMojoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView authLoginWebViewMojo, @NonNull ConstraintLayout baseLayout,
      @NonNull TextView button2, @NonNull ConstraintLayout constraintLayout2,
      @NonNull Spinner environmentSelectionSpinner, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etUsername, @NonNull ConstraintLayout googleLayout,
      @NonNull Guideline guidelineOne, @NonNull ImageView imageView2, @NonNull ImageView imgLogo,
      @NonNull ImageView imgLogoName, @NonNull ConstraintLayout loginLayout,
      @NonNull ConstraintLayout orLayout, @NonNull ImageView passwordVisibilityToggle,
      @NonNull TextView pikeSymbol, @NonNull AuthProgressbarBinding progressBar,
      @NonNull ScrollView rootScrollerView, @NonNull AppCompatButton signInEnable,
      @NonNull TextView signTitleText, @NonNull AppCompatButton signUpEnable,
      @NonNull View textView3, @NonNull View textView4, @NonNull TextView textView5,
      @NonNull TextView tvAgreeTermsOfUse, @NonNull TextView tvCreateAccount,
      @NonNull TextInputLayout tvPassword, @NonNull TextView tvSignInErrorMsg,
      @NonNull TextView tvSignInHelp, @NonNull TextInputLayout tvUserName) {
    this.rootView = rootView;
    this.authLoginWebViewMojo = authLoginWebViewMojo;
    this.baseLayout = baseLayout;
    this.button2 = button2;
    this.constraintLayout2 = constraintLayout2;
    this.environmentSelectionSpinner = environmentSelectionSpinner;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.googleLayout = googleLayout;
    this.guidelineOne = guidelineOne;
    this.imageView2 = imageView2;
    this.imgLogo = imgLogo;
    this.imgLogoName = imgLogoName;
    this.loginLayout = loginLayout;
    this.orLayout = orLayout;
    this.passwordVisibilityToggle = passwordVisibilityToggle;
    this.pikeSymbol = pikeSymbol;
    this.progressBar = progressBar;
    this.rootScrollerView = rootScrollerView;
    this.signInEnable = signInEnable;
    this.signTitleText = signTitleText;
    this.signUpEnable = signUpEnable;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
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
  public static AuthLoginMojoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root is detached and its root layout
    // attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthLoginMojoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so parent only supplies layout params during inflation. The attach
    // happens in the addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.auth_login_mojo_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if an id is missing the exception arrives with the root already
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static AuthLoginMojoFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Each null lookup breaks out of this block, skipping the return and falling through to the
    // throw. Since the lookups run in a fixed order, only the first missing id is reported: with
    // both google_layout and textView5 absent, the message names google_layout.
    missingId: {
      id = R.id.auth_login_web_view_mojo;
      // A view found under this id but of another type fails at this assignment with
      // ClassCastException, before the null check, because the generic result of findViewById is
      // cast on assignment; every typed lookup below behaves the same way.
      WebView authLoginWebViewMojo = rootView.findViewById(id);
      if (authLoginWebViewMojo == null) {
        break missingId;
      }

      // The root is not looked up but becomes baseLayout by cast, so it can never be named as
      // missing. A root that is not a ConstraintLayout throws ClassCastException here, and only
      // after the WebView lookup has passed.
      ConstraintLayout baseLayout = (ConstraintLayout) rootView;

      id = R.id.button2;
      TextView button2 = rootView.findViewById(id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = rootView.findViewById(id);
      if (constraintLayout2 == null) {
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

      id = R.id.google_layout;
      ConstraintLayout googleLayout = rootView.findViewById(id);
      if (googleLayout == null) {
        break missingId;
      }

      id = R.id.guideline_one;
      Guideline guidelineOne = rootView.findViewById(id);
      if (guidelineOne == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.img_logo_name;
      ImageView imgLogoName = rootView.findViewById(id);
      if (imgLogoName == null) {
        break missingId;
      }

      id = R.id.login_layout;
      ConstraintLayout loginLayout = rootView.findViewById(id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.orLayout;
      ConstraintLayout orLayout = rootView.findViewById(id);
      if (orLayout == null) {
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
      // Kept as a plain View so it can be wrapped by AuthProgressbarBinding.bind below; a null
      // here is reported as progressBar before that nested bind runs.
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
      AppCompatButton signInEnable = rootView.findViewById(id);
      if (signInEnable == null) {
        break missingId;
      }

      id = R.id.sign_title_text;
      TextView signTitleText = rootView.findViewById(id);
      if (signTitleText == null) {
        break missingId;
      }

      id = R.id.sign_up_enable;
      AppCompatButton signUpEnable = rootView.findViewById(id);
      if (signUpEnable == null) {
        break missingId;
      }

      id = R.id.textView3;
      // A plain View lookup that matches the field type, so only the presence of this id is
      // checked, not its class.
      View textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      View textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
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

      // Reached only when all lookups returned non-null, and the root is cast again for rootView.
      // The argument order must match the constructor's parameters because several share a type:
      // swapping signInEnable and signUpEnable would still compile but would bind the wrong
      // buttons.
      return new AuthLoginMojoFragmentBinding((ConstraintLayout) rootView, authLoginWebViewMojo,
          baseLayout, button2, constraintLayout2, environmentSelectionSpinner, etPassword,
          etUsername, googleLayout, guidelineOne, imageView2, imgLogo, imgLogoName, loginLayout,
          orLayout, passwordVisibilityToggle, pikeSymbol, binding_progressBar, rootScrollerView,
          signInEnable, signTitleText, signUpEnable, textView3, textView4, textView5,
          tvAgreeTermsOfUse, tvCreateAccount, tvPassword, tvSignInErrorMsg, tvSignInHelp,
          tvUserName);
    }
    // Reached only via a break, so id names the failed lookup. getResourceName yields the
    // package:id/name form, for example ending in id/orLayout. This local can reuse the label's
    // name because labels live in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
