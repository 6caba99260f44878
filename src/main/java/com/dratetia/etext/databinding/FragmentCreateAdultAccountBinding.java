/*
 * Holds typed references to the views of the fragment_create_adult_account resource, a form made
 * of text inputs, checkboxes, two AuthCustomSpinner views, a WebView and an included layout.
 * inflate builds the tree and passes its root to bind. bind looks up every child by id in a fixed
 * order, reuses the root as authAdultAccountFragment and wraps the included view in its own
 * AuthProgressbarBinding. It builds the holder only once all lookups succeed; the first missing id
 * ends bind with a NullPointerException that names it, so a constructed holder has no null field.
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
 * Binding class for {@code fragment_create_adult_account.xml}.
 *
 * Each view with an {@code android:id} in the layout is exposed as a public final field in this class.
 */
public final class FragmentCreateAdultAccountBinding implements ViewBinding {
  /**
   * The ConstraintLayout at the top of the layout, returned by getRoot; authAdultAccountFragment
   * holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView account;

  @NonNull
  public final TextInputEditText adultRole;

  @NonNull
  public final TextInputLayout adultRoleLayout;

  /**
   * Declared with the spinner type from the auth utils package, so this id's layout entry must
   * inflate to an AuthCustomSpinner for bind to succeed.
   */
  @NonNull
  public final AuthCustomSpinner adultRoleSpinner;

  @NonNull
  public final CheckBox agreeTermsCheck;

  @NonNull
  public final TextView agreeTermsText;

  /**
   * Filled by no separate lookup: bind casts the root to fill it, so it is the same view as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout authAdultAccountFragment;

  @NonNull
  public final WebView authWebView;

  @NonNull
  public final CheckBox cbAgreeProductOffers;

  @NonNull
  public final ConstraintLayout clProductOffer;

  @NonNull
  public final ConstraintLayout clTnc;

  @NonNull
  public final TextInputEditText confirmEmailAddress;

  @NonNull
  public final TextInputLayout confirmEmailLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextInputEditText countryCode;

  @NonNull
  public final RelativeLayout countryCodeSpinner;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final AuthCustomSpinner countrySpinnerAdult;

  @NonNull
  public final MaterialButton createAccount;

  @NonNull
  public final TextView createAccountHeader;

  /**
   * A nested binding for the included layout rather than a raw View; reach the included layout's
   * views through this object's own fields.
   */
  @NonNull
  public final AuthProgressbarBinding createAccountProgress;

  @NonNull
  public final TextInputEditText emailAddress;

  @NonNull
  public final CheckBox emailAsUsername;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText firstName;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final ImageView imageViewHelp;

  @NonNull
  public final AppCompatAutoCompleteTextView institutionAdult;

  @NonNull
  public final TextInputLayout institutionLayoutAdult;

  @NonNull
  public final TextInputEditText lastName;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final TextInputEditText passwordAdult;

  @NonNull
  public final TextInputLayout passwordLayoutAdult;

  @NonNull
  public final TextView passwordRules;

  @NonNull
  public final TextView tvAgreeProductOffers;

  @NonNull
  public final TextInputEditText userName;

  @NonNull
  public final RelativeLayout userRoleLayout;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Private so only bind creates instances; many parameters share a type, so only their position
   * tells them apart.
   */
  private FragmentCreateAdultAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView account, @NonNull TextInputEditText adultRole,
      @NonNull TextInputLayout adultRoleLayout, @NonNull AuthCustomSpinner adultRoleSpinner,
      @NonNull CheckBox agreeTermsCheck, @NonNull TextView agreeTermsText,
      @NonNull ConstraintLayout authAdultAccountFragment, @NonNull WebView authWebView,
      @NonNull CheckBox cbAgreeProductOffers, @NonNull ConstraintLayout clProductOffer,
      @NonNull ConstraintLayout clTnc, @NonNull TextInputEditText confirmEmailAddress,
      @NonNull TextInputLayout confirmEmailLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextInputEditText countryCode, @NonNull RelativeLayout countryCodeSpinner,
      @NonNull TextInputLayout countryLayout, @NonNull AuthCustomSpinner countrySpinnerAdult,
      @NonNull MaterialButton createAccount, @NonNull TextView createAccountHeader,
      @NonNull AuthProgressbarBinding createAccountProgress, @NonNull TextInputEditText emailAddress,
      @NonNull CheckBox emailAsUsername, @NonNull TextInputLayout emailLayout,
      @NonNull TextInputEditText firstName, @NonNull TextInputLayout firstNameLayout,
      @NonNull ImageView imageViewHelp, @NonNull AppCompatAutoCompleteTextView institutionAdult,
      @NonNull TextInputLayout institutionLayoutAdult, @NonNull TextInputEditText lastName,
      @NonNull TextInputLayout lastNameLayout, @NonNull TextInputEditText passwordAdult,
      @NonNull TextInputLayout passwordLayoutAdult, @NonNull TextView passwordRules,
      @NonNull TextView tvAgreeProductOffers, @NonNull TextInputEditText userName,
      @NonNull RelativeLayout userRoleLayout, @NonNull TextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.account = account;
    this.adultRole = adultRole;
    this.adultRoleLayout = adultRoleLayout;
    this.adultRoleSpinner = adultRoleSpinner;
    this.agreeTermsCheck = agreeTermsCheck;
    this.agreeTermsText = agreeTermsText;
    this.authAdultAccountFragment = authAdultAccountFragment;
    this.authWebView = authWebView;
    this.cbAgreeProductOffers = cbAgreeProductOffers;
    this.clProductOffer = clProductOffer;
    this.clTnc = clTnc;
    this.confirmEmailAddress = confirmEmailAddress;
    this.confirmEmailLayout = confirmEmailLayout;
    this.constraintLayout = constraintLayout;
    this.countryCode = countryCode;
    this.countryCodeSpinner = countryCodeSpinner;
    this.countryLayout = countryLayout;
    this.countrySpinnerAdult = countrySpinnerAdult;
    this.createAccount = createAccount;
    this.createAccountHeader = createAccountHeader;
    this.createAccountProgress = createAccountProgress;
    this.emailAddress = emailAddress;
    this.emailAsUsername = emailAsUsername;
    this.emailLayout = emailLayout;
    this.firstName = firstName;
    this.firstNameLayout = firstNameLayout;
    this.imageViewHelp = imageViewHelp;
    this.institutionAdult = institutionAdult;
    this.institutionLayoutAdult = institutionLayoutAdult;
    this.lastName = lastName;
    this.lastNameLayout = lastNameLayout;
    this.passwordAdult = passwordAdult;
    this.passwordLayoutAdult = passwordLayoutAdult;
    this.passwordRules = passwordRules;
    this.tvAgreeProductOffers = tvAgreeProductOffers;
    this.userName = userName;
    this.userRoleLayout = userRoleLayout;
    this.usernameLayout = usernameLayout;
  }

  /**
   * Returns the view bind received, not a fresh inflation.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateAdultAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment; the caller must add
    // getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateAdultAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; parent only lets it build layout parameters,
    // and the manual addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_create_adult_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root, or the cast below fails; each
   * findViewById searches rootView and all its descendants.
   */
  @NonNull
  public static FragmentCreateAdultAccountBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and reports its id.
    int id;
    missingId: {
      // Ids are checked in the order the fields are declared, so this order, not where a view sits
      // in the layout, decides which missing view gets reported.
      id = R.id.account;
      ImageView account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.adult_role;
      TextInputEditText adultRole = rootView.findViewById(id);
      if (adultRole == null) {
        break missingId;
      }

      id = R.id.adult_role_layout;
      TextInputLayout adultRoleLayout = rootView.findViewById(id);
      if (adultRoleLayout == null) {
        break missingId;
      }

      id = R.id.adult_role_spinner;
      // findViewById is generic, so the cast to AuthCustomSpinner happens on assignment; a
      // different view class under this id throws ClassCastException instead of reaching the null
      // check.
      AuthCustomSpinner adultRoleSpinner = rootView.findViewById(id);
      if (adultRoleSpinner == null) {
        break missingId;
      }

      // The R.id names mix camelCase and underscores, as with agreeTermsCheck and agreeTerms_text;
      // each constant must match the XML id spelling exactly, or this code does not compile.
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

      // The root fills this field by a cast rather than a lookup; the cast runs after six checks,
      // so a missing view among those is reported before a wrong root type surfaces as
      // ClassCastException.
      ConstraintLayout authAdultAccountFragment = (ConstraintLayout) rootView;

      // bind never creates views; it only finds ones already in rootView's tree, whether inflate
      // or another caller built them.
      id = R.id.auth_web_view;
      WebView authWebView = rootView.findViewById(id);
      if (authWebView == null) {
        break missingId;
      }

      id = R.id.cb_agreeProductOffers;
      CheckBox cbAgreeProductOffers = rootView.findViewById(id);
      if (cbAgreeProductOffers == null) {
        break missingId;
      }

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

      // Unlike authAdultAccountFragment, this ConstraintLayout comes from a lookup, so an absent
      // R.id.constraintLayout stops bind here.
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

      id = R.id.country_spinner_adult;
      AuthCustomSpinner countrySpinnerAdult = rootView.findViewById(id);
      if (countrySpinnerAdult == null) {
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

      id = R.id.createAccountProgress;
      // Typed as plain View, since this method only checks that the view is present and never its
      // concrete class.
      View createAccountProgress = rootView.findViewById(id);
      if (createAccountProgress == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind never receives null; it is given
      // just the included subtree, not rootView.
      AuthProgressbarBinding binding_createAccountProgress = AuthProgressbarBinding.bind(createAccountProgress);

      id = R.id.email_address;
      TextInputEditText emailAddress = rootView.findViewById(id);
      if (emailAddress == null) {
        break missingId;
      }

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

      id = R.id.institution_adult;
      // The institution input is an AppCompatAutoCompleteTextView rather than a TextInputEditText
      // like the other inputs, so assigning it to another type fails.
      AppCompatAutoCompleteTextView institutionAdult = rootView.findViewById(id);
      if (institutionAdult == null) {
        break missingId;
      }

      id = R.id.institution_layout_adult;
      TextInputLayout institutionLayoutAdult = rootView.findViewById(id);
      if (institutionLayoutAdult == null) {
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

      id = R.id.password_adult;
      TextInputEditText passwordAdult = rootView.findViewById(id);
      if (passwordAdult == null) {
        break missingId;
      }

      id = R.id.password_layout_adult;
      TextInputLayout passwordLayoutAdult = rootView.findViewById(id);
      if (passwordLayoutAdult == null) {
        break missingId;
      }

      id = R.id.password_rules;
      TextView passwordRules = rootView.findViewById(id);
      if (passwordRules == null) {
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

      id = R.id.user_role_layout;
      RelativeLayout userRoleLayout = rootView.findViewById(id);
      if (userRoleLayout == null) {
        break missingId;
      }

      // Last required lookup; once it passes, every argument for the constructor is known to be
      // non-null.
      id = R.id.username_layout;
      TextInputLayout usernameLayout = rootView.findViewById(id);
      if (usernameLayout == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; since many share a type, swapping
      // firstName and lastName, for example, would still compile but fill the wrong fields. The
      // nested binding is passed here, not the raw included view.
      return new FragmentCreateAdultAccountBinding((ConstraintLayout) rootView, account, adultRole,
          adultRoleLayout, adultRoleSpinner, agreeTermsCheck, agreeTermsText,
          authAdultAccountFragment, authWebView, cbAgreeProductOffers, clProductOffer, clTnc,
          confirmEmailAddress, confirmEmailLayout, constraintLayout, countryCode, countryCodeSpinner,
          countryLayout, countrySpinnerAdult, createAccount, createAccountHeader,
          binding_createAccountProgress, emailAddress, emailAsUsername, emailLayout, firstName,
          firstNameLayout, imageViewHelp, institutionAdult, institutionLayoutAdult, lastName,
          lastNameLayout, passwordAdult, passwordLayoutAdult, passwordRules, tvAgreeProductOffers,
          userName, userRoleLayout, usernameLayout);
    }
    // For instance, if only user_role_layout and username_layout were absent, the checks stop at
    // user_role_layout, so the message names that id and username_layout is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
