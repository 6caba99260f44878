/*
 * Gives typed access to every view of the create-account form: the name, email, password and
 * username inputs with their layouts, the country and role pickers, the institution field, the
 * terms and offers checkboxes, a web view, the submit button and a nested progress binding. Both
 * inflate overloads build the layout and pass it to bind. bind looks up each child by ID in a
 * fixed order; at the first one absent it stops and throws with that ID's resource name. When
 * every lookup succeeds, the found views go to the private constructor, which stores them in final
 * fields that callers read directly.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dratetia.auth.utils.AuthCustomSpinner;
import com.dratetia.etext.R;

/**
 * The Class AuthCreateAccountFragmentBinding.
 */
public final class AuthCreateAccountFragmentBinding implements ViewBinding {
  /**
   * Inflated root of the form. getRoot returns it, and createAccountLayout refers to the same
   * object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The account. */
  @NonNull
  public final ImageView account;

  /** The agree terms check. */
  @NonNull
  public final CheckBox agreeTermsCheck;

  /** The agree terms text. */
  @NonNull
  public final TextView agreeTermsText;

  /** The auth web view. */
  @NonNull
  public final WebView authWebView;

  /** The cb agree product offers. */
  @NonNull
  public final CheckBox cbAgreeProductOffers;

  /** The cl product offer. */
  @NonNull
  public final ConstraintLayout clProductOffer;

  /** The cl tnc. */
  @NonNull
  public final ConstraintLayout clTnc;

  /** The confirm email address. */
  @NonNull
  public final TextInputEditText confirmEmailAddress;

  /** The confirm email layout. */
  @NonNull
  public final TextInputLayout confirmEmailLayout;

  /** The confirm password. */
  @NonNull
  public final TextInputEditText confirmPassword;

  /** The confirm password layout. */
  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  /** The constraint layout. */
  @NonNull
  public final ConstraintLayout constraintLayout;

  /** The country code. */
  @NonNull
  public final TextInputEditText countryCode;

  /** The country code spinner. */
  @NonNull
  public final RelativeLayout countryCodeSpinner;

  /** The country layout. */
  @NonNull
  public final TextInputLayout countryLayout;

  /** The country spinner. */
  @NonNull
  public final AuthCustomSpinner countrySpinner;

  /** The create account. */
  @NonNull
  public final MaterialButton createAccount;

  /** The create account header. */
  @NonNull
  public final TextView createAccountHeader;

  /** The create account layout. */
  @NonNull
  public final ConstraintLayout createAccountLayout;

  /** The create account progress. */
  @NonNull
  public final AuthProgressbarBinding createAccountProgress;

  /** The email address. */
  @NonNull
  public final TextInputEditText emailAddress;

  /** The email as username. */
  @NonNull
  public final CheckBox emailAsUsername;

  /** The email layout. */
  @NonNull
  public final TextInputLayout emailLayout;

  /** The et role layout. */
  @NonNull
  public final TextInputLayout etRoleLayout;

  /** The first name. */
  @NonNull
  public final TextInputEditText firstName;

  /** The first name layout. */
  @NonNull
  public final TextInputLayout firstNameLayout;

  /** The image view help. */
  @NonNull
  public final ImageView imageViewHelp;

  /** The institution. */
  @NonNull
  public final AppCompatAutoCompleteTextView institution;

  /** The institution layout. */
  @NonNull
  public final TextInputLayout institutionLayout;

  /** The last name. */
  @NonNull
  public final TextInputEditText lastName;

  /** The last name layout. */
  @NonNull
  public final TextInputLayout lastNameLayout;

  /** The password. */
  @NonNull
  public final TextInputEditText password;

  /** The password layout. */
  @NonNull
  public final TextInputLayout passwordLayout;

  /** The password rules. */
  @NonNull
  public final TextView passwordRules;

  /** The role layout. */
  @NonNull
  public final RelativeLayout roleLayout;

  /** The tv agree product offers. */
  @NonNull
  public final TextView tvAgreeProductOffers;

  /** The user name. */
  @NonNull
  public final TextInputEditText userName;

  /** The user role. */
  @NonNull
  public final TextInputEditText userRole;

  /** The user role spinner. */
  @NonNull
  public final AuthCustomSpinner userRoleSpinner;

  /** The username layout. */
  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * The constructor is private, so instances come only from bind. Its parameters follow the same
   * alphabetical field order that bind uses. Swapping two arguments of the same type, such as two
   * TextInputEditText views, would still compile but would store each view in the other's field.
   */
  private AuthCreateAccountFragmentBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull ImageView account, @NonNull CheckBox agreeTermsCheck,
                                           @NonNull TextView agreeTermsText, @NonNull WebView authWebView,
                                           @NonNull CheckBox cbAgreeProductOffers, @NonNull ConstraintLayout clProductOffer,
                                           @NonNull ConstraintLayout clTnc, @NonNull TextInputEditText confirmEmailAddress,
                                           @NonNull TextInputLayout confirmEmailLayout,
                                           @NonNull TextInputEditText confirmPassword,
                                           @NonNull TextInputLayout confirmPasswordLayout,
                                           @NonNull ConstraintLayout constraintLayout, @NonNull TextInputEditText countryCode,
                                           @NonNull RelativeLayout countryCodeSpinner, @NonNull TextInputLayout countryLayout,
                                           @NonNull AuthCustomSpinner countrySpinner, @NonNull MaterialButton createAccount,
                                           @NonNull TextView createAccountHeader,
                                           @NonNull ConstraintLayout createAccountLayout,
                                           @NonNull AuthProgressbarBinding createAccountProgress,
                                           @NonNull TextInputEditText emailAddress, @NonNull CheckBox emailAsUsername,
                                           @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout etRoleLayout,
                                           @NonNull TextInputEditText firstName, @NonNull TextInputLayout firstNameLayout,
                                           @NonNull ImageView imageViewHelp,
                                           @NonNull AppCompatAutoCompleteTextView institution,
                                           @NonNull TextInputLayout institutionLayout, @NonNull TextInputEditText lastName,
                                           @NonNull TextInputLayout lastNameLayout, @NonNull TextInputEditText password,
                                           @NonNull TextInputLayout passwordLayout, @NonNull TextView passwordRules,
                                           @NonNull RelativeLayout roleLayout, @NonNull TextView tvAgreeProductOffers,
                                           @NonNull TextInputEditText userName, @NonNull TextInputEditText userRole,
                                           @NonNull AuthCustomSpinner userRoleSpinner,
                                           @NonNull TextInputLayout usernameLayout) {
    // Each assignment stores a reference to a view inside rootView's tree. The binding adds no
    // state beyond these references.
    this.rootView = rootView;
    this.account = account;
    this.agreeTermsCheck = agreeTermsCheck;
    this.agreeTermsText = agreeTermsText;
    this.authWebView = authWebView;
    this.cbAgreeProductOffers = cbAgreeProductOffers;
    this.clProductOffer = clProductOffer;
    this.clTnc = clTnc;
    this.confirmEmailAddress = confirmEmailAddress;
    this.confirmEmailLayout = confirmEmailLayout;
    this.confirmPassword = confirmPassword;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.constraintLayout = constraintLayout;
    this.countryCode = countryCode;
    this.countryCodeSpinner = countryCodeSpinner;
    this.countryLayout = countryLayout;
    this.countrySpinner = countrySpinner;
    this.createAccount = createAccount;
    this.createAccountHeader = createAccountHeader;
    this.createAccountLayout = createAccountLayout;
    this.createAccountProgress = createAccountProgress;
    this.emailAddress = emailAddress;
    this.emailAsUsername = emailAsUsername;
    this.emailLayout = emailLayout;
    this.etRoleLayout = etRoleLayout;
    this.firstName = firstName;
    this.firstNameLayout = firstNameLayout;
    this.imageViewHelp = imageViewHelp;
    this.institution = institution;
    this.institutionLayout = institutionLayout;
    this.lastName = lastName;
    this.lastNameLayout = lastNameLayout;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.passwordRules = passwordRules;
    this.roleLayout = roleLayout;
    this.tvAgreeProductOffers = tvAgreeProductOffers;
    this.userName = userName;
    this.userRole = userRole;
    this.userRoleSpinner = userRoleSpinner;
    this.usernameLayout = usernameLayout;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthCreateAccountFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment. The caller then places getRoot
    // into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthCreateAccountFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the form's own root, which bind
    // needs. parent still contributes layout params when present.
    View root = inflater.inflate(R.layout.auth_create_account_fragment, parent, false);
    // A non-null parent is required whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthCreateAccountFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID of the step currently being checked. On a failed lookup it is the only record
    // of which view was missing.
    int id;
    // Each lookup below breaks out of this labeled block when findViewById returns null, which
    // skips every later lookup. Only a full pass reaches the return inside the block.
    missingId: {
      // Lookups run in alphabetical order of field name, so when several views are absent the
      // first in that order is reported. For example, if both password and user_name are missing,
      // the error names password.
      id = R.id.account;
      ImageView account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.agreeTermsCheck;
      CheckBox agreeTermsCheck = rootView.findViewById(id);
      if (agreeTermsCheck == null) {
        break missingId;
      }

      id = R.id.agreeTerms_text;
      TextView agreeTermsText = rootView.findViewById(id);
      if (agreeTermsText == null) {
        break missingId;
      }

      // The web view is resolved like any other child. A layout without auth_web_view fails here,
      // before the checkbox lookups that follow.
      id = R.id.auth_web_view;
      WebView authWebView = rootView.findViewById(id);
      if (authWebView == null) {
        break missingId;
      }

      // The offers checkbox and its text, tv_agree_product_offers, are looked up far apart because
      // the order follows the field names alphabetically.
      id = R.id.cb_agreeProductOffers;
      CheckBox cbAgreeProductOffers = rootView.findViewById(id);
      if (cbAgreeProductOffers == null) {
        break missingId;
      }

      // findViewById's generic result is assigned to ConstraintLayout. A view of a different class
      // under this ID would therefore throw ClassCastException here instead of breaking to the
      // missing-ID message.
      id = R.id.cl_product_offer;
      ConstraintLayout clProductOffer = rootView.findViewById(id);
      if (clProductOffer == null) {
        break missingId;
      }

      id = R.id.cl_tnc;
      ConstraintLayout clTnc = rootView.findViewById(id);
      if (clTnc == null) {
        break missingId;
      }

      // The email and confirm-email fields each come as an input plus its wrapping layout, looked
      // up under two separate IDs. Both halves must be present.
      id = R.id.confirm_email_address;
      TextInputEditText confirmEmailAddress = rootView.findViewById(id);
      if (confirmEmailAddress == null) {
        break missingId;
      }

      id = R.id.confirm_email_layout;
      TextInputLayout confirmEmailLayout = rootView.findViewById(id);
      if (confirmEmailLayout == null) {
        break missingId;
      }

      id = R.id.confirm_password;
      TextInputEditText confirmPassword = rootView.findViewById(id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.confirm_password_layout;
      TextInputLayout confirmPasswordLayout = rootView.findViewById(id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      // This view is stored in its own field, separate from createAccountLayout, which holds the
      // root.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.country_code;
      TextInputEditText countryCode = rootView.findViewById(id);
      if (countryCode == null) {
        break missingId;
      }

      // country_code_spinner is taken as a RelativeLayout, not a spinner. The spinner view itself
      // comes from country_spinner two steps later.
      id = R.id.country_code_spinner;
      RelativeLayout countryCodeSpinner = rootView.findViewById(id);
      if (countryCodeSpinner == null) {
        break missingId;
      }

      id = R.id.country_layout;
      TextInputLayout countryLayout = rootView.findViewById(id);
      if (countryLayout == null) {
        break missingId;
      }

      // AuthCustomSpinner comes from the auth utils package. The lookup only checks presence and
      // type; it sets up no adapter or listener.
      id = R.id.country_spinner;
      AuthCustomSpinner countrySpinner = rootView.findViewById(id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.create_account;
      MaterialButton createAccount = rootView.findViewById(id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.create_account_header;
      TextView createAccountHeader = rootView.findViewById(id);
      if (createAccountHeader == null) {
        break missingId;
      }

      // The root doubles as createAccountLayout. This cast runs after eighteen lookups, so an
      // unexpected root type shows up as ClassCastException only once those have passed.
      ConstraintLayout createAccountLayout = (ConstraintLayout) rootView;

      id = R.id.createAccountProgress;
      // The progress view is found as a plain View and then handed to AuthProgressbarBinding.bind.
      // The field holds that nested binding, not the view.
      View createAccountProgress = rootView.findViewById(id);
      if (createAccountProgress == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from here unchanged. It is not turned into
      // this class's missing-ID message.
      AuthProgressbarBinding binding_createAccountProgress = AuthProgressbarBinding.bind(createAccountProgress);

      id = R.id.email_address;
      TextInputEditText emailAddress = rootView.findViewById(id);
      if (emailAddress == null) {
        break missingId;
      }

      // emailAsUsername is a checkbox, distinct from the username input found later under
      // user_name. Both are required.
      id = R.id.emailAsUsername;
      CheckBox emailAsUsername = rootView.findViewById(id);
      if (emailAsUsername == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.et_role_layout;
      TextInputLayout etRoleLayout = rootView.findViewById(id);
      if (etRoleLayout == null) {
        break missingId;
      }

      // The first-name and last-name inputs each pair with a TextInputLayout. Because the lookups
      // are separate, a layout that keeps an input but drops its wrapper still fails.
      id = R.id.first_name;
      TextInputEditText firstName = rootView.findViewById(id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.first_name_layout;
      TextInputLayout firstNameLayout = rootView.findViewById(id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.imageView_help;
      ImageView imageViewHelp = rootView.findViewById(id);
      if (imageViewHelp == null) {
        break missingId;
      }

      // institution is typed as AppCompatAutoCompleteTextView rather than TextInputEditText, so
      // callers can use its adapter-based suggestion API.
      id = R.id.institution;
      AppCompatAutoCompleteTextView institution = rootView.findViewById(id);
      if (institution == null) {
        break missingId;
      }

      id = R.id.institution_layout;
      TextInputLayout institutionLayout = rootView.findViewById(id);
      if (institutionLayout == null) {
        break missingId;
      }

      id = R.id.last_name;
      TextInputEditText lastName = rootView.findViewById(id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.last_name_layout;
      TextInputLayout lastNameLayout = rootView.findViewById(id);
      if (lastNameLayout == null) {
        break missingId;
      }

      // password, password_layout and password_rules are three separate required views. A layout
      // that drops the rules text fails at that lookup.
      id = R.id.password;
      TextInputEditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = rootView.findViewById(id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.password_rules;
      TextView passwordRules = rootView.findViewById(id);
      if (passwordRules == null) {
        break missingId;
      }

      // role_layout is resolved as a RelativeLayout, separate from et_role_layout, the
      // TextInputLayout fetched earlier.
      id = R.id.role_layout;
      RelativeLayout roleLayout = rootView.findViewById(id);
      if (roleLayout == null) {
        break missingId;
      }

      id = R.id.tv_agree_product_offers;
      TextView tvAgreeProductOffers = rootView.findViewById(id);
      if (tvAgreeProductOffers == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextInputEditText userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // user_role is a text input, distinct from user_role_spinner, and both are required.
      id = R.id.user_role;
      TextInputEditText userRole = rootView.findViewById(id);
      if (userRole == null) {
        break missingId;
      }

      id = R.id.user_role_spinner;
      AuthCustomSpinner userRoleSpinner = rootView.findViewById(id);
      if (userRoleSpinner == null) {
        break missingId;
      }

      // This is the last lookup. When it fails, id equals R.id.username_layout and the message
      // names that resource.
      id = R.id.username_layout;
      TextInputLayout usernameLayout = rootView.findViewById(id);
      if (usernameLayout == null) {
        break missingId;
      }

      // Reaching this return means every lookup and the nested bind succeeded. The root is cast
      // again here because the constructor takes it as a ConstraintLayout.
      return new AuthCreateAccountFragmentBinding((ConstraintLayout) rootView, account,
          agreeTermsCheck, agreeTermsText, authWebView, cbAgreeProductOffers, clProductOffer, clTnc,
          confirmEmailAddress, confirmEmailLayout, confirmPassword, confirmPasswordLayout,
          constraintLayout, countryCode, countryCodeSpinner, countryLayout, countrySpinner,
          createAccount, createAccountHeader, createAccountLayout, binding_createAccountProgress,
          emailAddress, emailAsUsername, emailLayout, etRoleLayout, firstName, firstNameLayout,
          imageViewHelp, institution, institutionLayout, lastName, lastNameLayout, password,
          passwordLayout, passwordRules, roleLayout, tvAgreeProductOffers, userName, userRole,
          userRoleSpinner, usernameLayout);
    }
    // getResourceName expands the numeric ID into package, type and entry form, so the message
    // names the absent view by its resource name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch a narrower exception type will not
    // intercept a layout mismatch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
