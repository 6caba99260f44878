/*
 * Gives typed, final references to the views of the fragment_create_child_account layout, so
 * callers avoid repeated id lookups. Both inflate overloads build the view tree and pass its root
 * to bind, and bind can also be called directly on a root inflated elsewhere. bind resolves every
 * required view by id in a fixed order and wraps the nested progress-bar include in its own
 * AuthProgressbarBinding. It then hands everything to the private constructor. If any id has no
 * view under the root it throws, so a caller never receives a partly filled binding.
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

public final class FragmentCreateChildAccountBinding implements ViewBinding {
  /**
   * Backing value for getRoot; bind stores this same object again in authChildAccountFragment.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView account;

  @NonNull
  public final CheckBox agreeTermsCheck;

  @NonNull
  public final TextView agreeTermsText;

  /**
   * Not a child lookup: bind casts the root view into this field, so it is the same instance that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout authChildAccountFragment;

  @NonNull
  public final WebView authWebView;

  @NonNull
  public final CheckBox cbAgreeProductOffers;

  @NonNull
  public final TextInputLayout childFirstNameLayout;

  @NonNull
  public final TextInputLayout childLastNameLayout;

  @NonNull
  public final TextInputEditText childRole;

  @NonNull
  public final TextInputLayout childRoleLayout;

  @NonNull
  public final AuthCustomSpinner childRoleSpinner;

  @NonNull
  public final ConstraintLayout clProductOffer;

  @NonNull
  public final ConstraintLayout clTnc;

  @NonNull
  public final TextInputEditText confirmEmailAddress;

  @NonNull
  public final TextInputLayout confirmEmailLayout;

  /**
   * Looked up by id beneath the root, unlike authChildAccountFragment, which is the root obtained
   * by a cast.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextInputEditText countryCode;

  /**
   * Typed as RelativeLayout, so only container methods are available through it; the same holds
   * for userRoleLayout.
   */
  @NonNull
  public final RelativeLayout countryCodeSpinner;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final AuthCustomSpinner countrySpinner;

  @NonNull
  public final MaterialButton createAccount;

  @NonNull
  public final TextView createAccountHeader;

  /**
   * Holds the binding of an included layout rather than a view; reach the include's views through
   * this object's own fields.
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
  public final TextInputEditText etFirstName;

  @NonNull
  public final TextInputEditText etLastName;

  @NonNull
  public final ImageView imageViewHelp;

  @NonNull
  public final AppCompatAutoCompleteTextView institutionChild;

  @NonNull
  public final TextInputLayout institutionLayoutChild;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout passwordLayout;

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
   * Private so that only bind can build an instance. It stores the references with no checks and
   * relies on bind having resolved each one. The argument order must match the call in bind,
   * because many parameters share a type and a swap would still compile.
   */
  private FragmentCreateChildAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView account, @NonNull CheckBox agreeTermsCheck,
      @NonNull TextView agreeTermsText, @NonNull ConstraintLayout authChildAccountFragment,
      @NonNull WebView authWebView, @NonNull CheckBox cbAgreeProductOffers,
      @NonNull TextInputLayout childFirstNameLayout, @NonNull TextInputLayout childLastNameLayout,
      @NonNull TextInputEditText childRole, @NonNull TextInputLayout childRoleLayout,
      @NonNull AuthCustomSpinner childRoleSpinner, @NonNull ConstraintLayout clProductOffer,
      @NonNull ConstraintLayout clTnc, @NonNull TextInputEditText confirmEmailAddress,
      @NonNull TextInputLayout confirmEmailLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextInputEditText countryCode, @NonNull RelativeLayout countryCodeSpinner,
      @NonNull TextInputLayout countryLayout, @NonNull AuthCustomSpinner countrySpinner,
      @NonNull MaterialButton createAccount, @NonNull TextView createAccountHeader,
      @NonNull AuthProgressbarBinding createAccountProgress,
      @NonNull TextInputEditText emailAddress, @NonNull CheckBox emailAsUsername,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputEditText etFirstName,
      @NonNull TextInputEditText etLastName, @NonNull ImageView imageViewHelp,
      @NonNull AppCompatAutoCompleteTextView institutionChild,
      @NonNull TextInputLayout institutionLayoutChild, @NonNull TextInputEditText password,
      @NonNull TextInputLayout passwordLayout, @NonNull TextView passwordRules,
      @NonNull TextView tvAgreeProductOffers, @NonNull TextInputEditText userName,
      @NonNull RelativeLayout userRoleLayout, @NonNull TextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.account = account;
    this.agreeTermsCheck = agreeTermsCheck;
    this.agreeTermsText = agreeTermsText;
    this.authChildAccountFragment = authChildAccountFragment;
    this.authWebView = authWebView;
    this.cbAgreeProductOffers = cbAgreeProductOffers;
    this.childFirstNameLayout = childFirstNameLayout;
    this.childLastNameLayout = childLastNameLayout;
    this.childRole = childRole;
    this.childRoleLayout = childRoleLayout;
    this.childRoleSpinner = childRoleSpinner;
    this.clProductOffer = clProductOffer;
    this.clTnc = clTnc;
    this.confirmEmailAddress = confirmEmailAddress;
    this.confirmEmailLayout = confirmEmailLayout;
    this.constraintLayout = constraintLayout;
    this.countryCode = countryCode;
    this.countryCodeSpinner = countryCodeSpinner;
    this.countryLayout = countryLayout;
    this.countrySpinner = countrySpinner;
    this.createAccount = createAccount;
    this.createAccountHeader = createAccountHeader;
    this.createAccountProgress = createAccountProgress;
    this.emailAddress = emailAddress;
    this.emailAsUsername = emailAsUsername;
    this.emailLayout = emailLayout;
    this.etFirstName = etFirstName;
    this.etLastName = etLastName;
    this.imageViewHelp = imageViewHelp;
    this.institutionChild = institutionChild;
    this.institutionLayoutChild = institutionLayoutChild;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.passwordRules = passwordRules;
    this.tvAgreeProductOffers = tvAgreeProductOffers;
    this.userName = userName;
    this.userRoleLayout = userRoleLayout;
    this.usernameLayout = usernameLayout;
  }

  /**
   * Returns the outermost view of the layout, the one to hand to a fragment or add to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the new tree is detached and the root's layout attributes have no
   * container to build layout parameters from.
   */
  @NonNull
  public static FragmentCreateChildAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, supplies layout parameters for the root; attachToParent decides
   * whether the root is also added to it.
   */
  @NonNull
  public static FragmentCreateChildAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because LayoutInflater returns the parent instead of the
    // inflated root when attaching, and bind needs the root itself to cast it and search beneath
    // it.
    View root = inflater.inflate(R.layout.fragment_create_child_account, parent, false);
    // Callers must pass a non-null parent whenever attachToParent is true, since addView is called
    // on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree inflated from this layout, because findViewById searches the given view and
   * all its descendants. The root must be a ConstraintLayout. The cast happens only after the
   * first three lookups, so a root of another type that also lacks R.id.account fails with the
   * missing-view exception instead of a ClassCastException.
   */
  @NonNull
  public static FragmentCreateChildAccountBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block runs each check in sequence; a break skips the return and falls to the
    // code after the block, which is reached only on failure. When several views are missing, only
    // the first in this order is reported: with both et_first_name and password absent, the
    // message names et_first_name.
    missingId: {
      // Checked first, so an empty ConstraintLayout passed as root is reported as missing this id.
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

      // The root itself serves as this view, with no id lookup; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout authChildAccountFragment = (ConstraintLayout) rootView;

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

      id = R.id.child_first_name_layout;
      TextInputLayout childFirstNameLayout = rootView.findViewById(id);
      if (childFirstNameLayout == null) {
        break missingId;
      }

      id = R.id.child_last_name_layout;
      TextInputLayout childLastNameLayout = rootView.findViewById(id);
      if (childLastNameLayout == null) {
        break missingId;
      }

      id = R.id.child_role;
      TextInputEditText childRole = rootView.findViewById(id);
      if (childRole == null) {
        break missingId;
      }

      id = R.id.child_role_layout;
      TextInputLayout childRoleLayout = rootView.findViewById(id);
      if (childRoleLayout == null) {
        break missingId;
      }

      id = R.id.child_role_spinner;
      AuthCustomSpinner childRoleSpinner = rootView.findViewById(id);
      if (childRoleSpinner == null) {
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

      id = R.id.createAccountProgress;
      // The include is fetched as a plain View because only its root is needed here; the next step
      // wraps it so callers get typed access through that binding.
      View createAccountProgress = rootView.findViewById(id);
      if (createAccountProgress == null) {
        break missingId;
      }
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

      id = R.id.et_first_name;
      TextInputEditText etFirstName = rootView.findViewById(id);
      if (etFirstName == null) {
        break missingId;
      }

      id = R.id.et_last_name;
      TextInputEditText etLastName = rootView.findViewById(id);
      if (etLastName == null) {
        break missingId;
      }

      id = R.id.imageView_help;
      ImageView imageViewHelp = rootView.findViewById(id);
      if (imageViewHelp == null) {
        break missingId;
      }

      id = R.id.institution_child;
      AppCompatAutoCompleteTextView institutionChild = rootView.findViewById(id);
      if (institutionChild == null) {
        break missingId;
      }

      id = R.id.institution_layout_child;
      TextInputLayout institutionLayoutChild = rootView.findViewById(id);
      if (institutionLayoutChild == null) {
        break missingId;
      }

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

      id = R.id.username_layout;
      TextInputLayout usernameLayout = rootView.findViewById(id);
      if (usernameLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is passed twice, once as rootView and
      // once as authChildAccountFragment.
      return new FragmentCreateChildAccountBinding((ConstraintLayout) rootView, account,
          agreeTermsCheck, agreeTermsText, authChildAccountFragment, authWebView,
          cbAgreeProductOffers, childFirstNameLayout, childLastNameLayout, childRole, childRoleLayout,
          childRoleSpinner, clProductOffer, clTnc, confirmEmailAddress, confirmEmailLayout,
          constraintLayout, countryCode, countryCodeSpinner, countryLayout, countrySpinner,
          createAccount, createAccountHeader, binding_createAccountProgress, emailAddress,
          emailAsUsername, emailLayout, etFirstName, etLastName, imageViewHelp, institutionChild,
          institutionLayoutChild, password, passwordLayout, passwordRules, tvAgreeProductOffers,
          userName, userRoleLayout, usernameLayout);
    }
    // getResourceName turns the numeric id left by the last failed lookup into its full resource
    // name, so the message names the layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull promise on every field instead of returning a binding with null
    // references.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
