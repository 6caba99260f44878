/*
 * Holds typed references to the views of the fragment_forgot_password layout, so callers need no
 * findViewById calls of their own. Either inflate overload builds the layout and hands its root to
 * bind. bind looks up each required child by id, wraps the two included layouts in their own
 * binding classes, and passes everything to the private constructor. Every field is final and
 * points into the single view tree returned by getRoot. If a child is absent, bind throws a
 * NullPointerException naming that id instead of returning a partly filled binding.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dratetia.auth.utils.AuthCustomSpinner;
import com.dratetia.etext.R;

public final class FragmentForgotPasswordBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot; bind stores this same ScrollView in
   * authForgotPassword as well.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView authForgotPassword;

  /**
   * This is a binding for an included layout, not a raw view. bind finds the include's root by id
   * and hands it to AuthResetSuccessBinding.bind, so the include's children are reached through
   * this object.
   */
  @NonNull
  public final AuthResetSuccessBinding authResetSuccess;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView createAccLinkText;

  @NonNull
  public final TextInputEditText emailAddress;

  @NonNull
  public final TextInputLayout emailContainer;

  @NonNull
  public final ConstraintLayout emailPhoneLayout;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageView imageViewHelp;

  @NonNull
  public final TextInputEditText mobileHint;

  @NonNull
  public final TextInputLayout mobileHintLayout;

  @NonNull
  public final LinearLayout mobileLayout;

  @NonNull
  public final TextView optionEmailOrText;

  @NonNull
  public final RadioButton optionEmailRadio;

  @NonNull
  public final RadioButton optionTextMsgRadio;

  @NonNull
  public final TextView phoneDataCost;

  @NonNull
  public final ConstraintLayout phoneLayout;

  @NonNull
  public final TextInputEditText phoneNumber;

  /**
   * Same pattern as authResetSuccess: the included view found under resetEmailProgress is wrapped
   * in an AuthProgressbarBinding.
   */
  @NonNull
  public final AuthProgressbarBinding resetEmailProgress;

  @NonNull
  public final ConstraintLayout resetPasswordLayout;

  @NonNull
  public final RadioGroup resetPasswordOptions;

  @NonNull
  public final ConstraintLayout resetPasswordWithoutRadioBtn;

  @NonNull
  public final AuthCustomSpinner spinnerCountryCode;

  @NonNull
  public final ImageView spinnerImage;

  @NonNull
  public final RelativeLayout spinnerLayout;

  @NonNull
  public final TextView spinnerText;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final MaterialButton submitEmailPhoneNumber;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvHelperText;

  @NonNull
  public final TextView tvMobilePhoneLabel;

  @NonNull
  public final TextView tvProvideEmailPhone;

  /**
   * Private, so instances come only from bind, directly or through inflate. Arguments arrive in
   * the order bind passes them, so adding a view means changing the field list, this signature and
   * the call in bind together.
   */
  private FragmentForgotPasswordBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView authForgotPassword, @NonNull AuthResetSuccessBinding authResetSuccess,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView createAccLinkText,
      @NonNull TextInputEditText emailAddress, @NonNull TextInputLayout emailContainer,
      @NonNull ConstraintLayout emailPhoneLayout, @NonNull Guideline guideline1,
      @NonNull Guideline guideline2, @NonNull ImageView imageViewHelp,
      @NonNull TextInputEditText mobileHint, @NonNull TextInputLayout mobileHintLayout,
      @NonNull LinearLayout mobileLayout, @NonNull TextView optionEmailOrText,
      @NonNull RadioButton optionEmailRadio, @NonNull RadioButton optionTextMsgRadio,
      @NonNull TextView phoneDataCost, @NonNull ConstraintLayout phoneLayout,
      @NonNull TextInputEditText phoneNumber, @NonNull AuthProgressbarBinding resetEmailProgress,
      @NonNull ConstraintLayout resetPasswordLayout, @NonNull RadioGroup resetPasswordOptions,
      @NonNull ConstraintLayout resetPasswordWithoutRadioBtn,
      @NonNull AuthCustomSpinner spinnerCountryCode, @NonNull ImageView spinnerImage,
      @NonNull RelativeLayout spinnerLayout, @NonNull TextView spinnerText,
      @NonNull TextView subTitle, @NonNull MaterialButton submitEmailPhoneNumber,
      @NonNull TextView title, @NonNull TextView tvHelperText,
      @NonNull TextView tvMobilePhoneLabel, @NonNull TextView tvProvideEmailPhone) {
    this.rootView = rootView;
    this.authForgotPassword = authForgotPassword;
    this.authResetSuccess = authResetSuccess;
    this.constraintLayout = constraintLayout;
    this.createAccLinkText = createAccLinkText;
    this.emailAddress = emailAddress;
    this.emailContainer = emailContainer;
    this.emailPhoneLayout = emailPhoneLayout;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.imageViewHelp = imageViewHelp;
    this.mobileHint = mobileHint;
    this.mobileHintLayout = mobileHintLayout;
    this.mobileLayout = mobileLayout;
    this.optionEmailOrText = optionEmailOrText;
    this.optionEmailRadio = optionEmailRadio;
    this.optionTextMsgRadio = optionTextMsgRadio;
    this.phoneDataCost = phoneDataCost;
    this.phoneLayout = phoneLayout;
    this.phoneNumber = phoneNumber;
    this.resetEmailProgress = resetEmailProgress;
    this.resetPasswordLayout = resetPasswordLayout;
    this.resetPasswordOptions = resetPasswordOptions;
    this.resetPasswordWithoutRadioBtn = resetPasswordWithoutRadioBtn;
    this.spinnerCountryCode = spinnerCountryCode;
    this.spinnerImage = spinnerImage;
    this.spinnerLayout = spinnerLayout;
    this.spinnerText = spinnerText;
    this.subTitle = subTitle;
    this.submitEmailPhoneNumber = submitEmailPhoneNumber;
    this.title = title;
    this.tvHelperText = tvHelperText;
    this.tvMobilePhoneLabel = tvMobilePhoneLabel;
    this.tvProvideEmailPhone = tvProvideEmailPhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and is not attached;
   * use the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. The parent is still passed so that the root's layout params are generated for that
    // container.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the inflated root rather than the parent keeps getRoot pointing at this layout's
    // ScrollView.
    return bind(root);
  }

  /**
   * Accepts a tree already inflated from fragment_forgot_password. findViewById searches the whole
   * subtree under rootView, so nested views are found at any depth.
   */
  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    missingId: {
      // The cast throws ClassCastException if the tree's root is not a ScrollView. That same root
      // becomes both rootView and authForgotPassword.
      ScrollView scrollView = (ScrollView) rootView;

      // id is set before each lookup, so when a break leaves the block it still holds the id that
      // was not found. Lookups run in this fixed order, so only the first missing view is
      // reported.
      id = R.id.auth_reset_success;
      View authResetSuccess = rootView.findViewById(id);
      if (authResetSuccess == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so the included binding never receives a null
      // root.
      AuthResetSuccessBinding binding_authResetSuccess = AuthResetSuccessBinding.bind(authResetSuccess);

      id = R.id.constraint_layout;
      // findViewById's generic return type lets each result be assigned without an explicit cast.
      // A view of a different class under the same id therefore fails with ClassCastException at
      // the assignment, not at the null check.
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.createAccLinkText;
      TextView createAccLinkText = rootView.findViewById(id);
      if (createAccLinkText == null) {
        break missingId;
      }

      id = R.id.email_address;
      TextInputEditText emailAddress = rootView.findViewById(id);
      if (emailAddress == null) {
        break missingId;
      }

      id = R.id.emailContainer;
      TextInputLayout emailContainer = rootView.findViewById(id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.email_phone_layout;
      ConstraintLayout emailPhoneLayout = rootView.findViewById(id);
      if (emailPhoneLayout == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = rootView.findViewById(id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imageViewHelp;
      ImageView imageViewHelp = rootView.findViewById(id);
      if (imageViewHelp == null) {
        break missingId;
      }

      id = R.id.mobileHint;
      TextInputEditText mobileHint = rootView.findViewById(id);
      if (mobileHint == null) {
        break missingId;
      }

      id = R.id.mobileHintLayout;
      TextInputLayout mobileHintLayout = rootView.findViewById(id);
      if (mobileHintLayout == null) {
        break missingId;
      }

      id = R.id.mobileLayout;
      LinearLayout mobileLayout = rootView.findViewById(id);
      if (mobileLayout == null) {
        break missingId;
      }

      id = R.id.option_email_or_text;
      TextView optionEmailOrText = rootView.findViewById(id);
      if (optionEmailOrText == null) {
        break missingId;
      }

      id = R.id.option_email_radio;
      RadioButton optionEmailRadio = rootView.findViewById(id);
      if (optionEmailRadio == null) {
        break missingId;
      }

      id = R.id.option_text_msg_radio;
      RadioButton optionTextMsgRadio = rootView.findViewById(id);
      if (optionTextMsgRadio == null) {
        break missingId;
      }

      id = R.id.phone_data_cost;
      TextView phoneDataCost = rootView.findViewById(id);
      if (phoneDataCost == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      ConstraintLayout phoneLayout = rootView.findViewById(id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextInputEditText phoneNumber = rootView.findViewById(id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.resetEmailProgress;
      View resetEmailProgress = rootView.findViewById(id);
      if (resetEmailProgress == null) {
        break missingId;
      }
      // Like authResetSuccess, the include is wrapped only once it is known to be present.
      AuthProgressbarBinding binding_resetEmailProgress = AuthProgressbarBinding.bind(resetEmailProgress);

      id = R.id.reset_password_layout;
      ConstraintLayout resetPasswordLayout = rootView.findViewById(id);
      if (resetPasswordLayout == null) {
        break missingId;
      }

      id = R.id.reset_password_options;
      RadioGroup resetPasswordOptions = rootView.findViewById(id);
      if (resetPasswordOptions == null) {
        break missingId;
      }

      id = R.id.reset_password_without_radioBtn;
      ConstraintLayout resetPasswordWithoutRadioBtn = rootView.findViewById(id);
      if (resetPasswordWithoutRadioBtn == null) {
        break missingId;
      }

      id = R.id.spinnerCountryCode;
      AuthCustomSpinner spinnerCountryCode = rootView.findViewById(id);
      if (spinnerCountryCode == null) {
        break missingId;
      }

      id = R.id.spinner_image;
      ImageView spinnerImage = rootView.findViewById(id);
      if (spinnerImage == null) {
        break missingId;
      }

      id = R.id.spinner_layout;
      RelativeLayout spinnerLayout = rootView.findViewById(id);
      if (spinnerLayout == null) {
        break missingId;
      }

      id = R.id.spinner_text;
      TextView spinnerText = rootView.findViewById(id);
      if (spinnerText == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = rootView.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.submit_email_phone_number;
      MaterialButton submitEmailPhoneNumber = rootView.findViewById(id);
      if (submitEmailPhoneNumber == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_helper_text;
      TextView tvHelperText = rootView.findViewById(id);
      if (tvHelperText == null) {
        break missingId;
      }

      id = R.id.tv_mobile_phone_label;
      TextView tvMobilePhoneLabel = rootView.findViewById(id);
      if (tvMobilePhoneLabel == null) {
        break missingId;
      }

      id = R.id.tv_provide_email_phone;
      TextView tvProvideEmailPhone = rootView.findViewById(id);
      if (tvProvideEmailPhone == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast again for the private field; it
      // is the same object as scrollView.
      return new FragmentForgotPasswordBinding((ScrollView) rootView, scrollView,
          binding_authResetSuccess, constraintLayout, createAccLinkText, emailAddress,
          emailContainer, emailPhoneLayout, guideline1, guideline2, imageViewHelp, mobileHint,
          mobileHintLayout, mobileLayout, optionEmailOrText, optionEmailRadio, optionTextMsgRadio,
          phoneDataCost, phoneLayout, phoneNumber, binding_resetEmailProgress, resetPasswordLayout,
          resetPasswordOptions, resetPasswordWithoutRadioBtn, spinnerCountryCode, spinnerImage,
          spinnerLayout, spinnerText, subTitle, submitEmailPhoneNumber, title, tvHelperText,
          tvMobilePhoneLabel, tvProvideEmailPhone);
    }
    // Reachable only through a break. getResourceName turns the numeric id into its name in the
    // package:type/entry form, so a missing title view gives a message ending in that form of
    // title.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers see the same type as a null dereference, but the
    // message names the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
