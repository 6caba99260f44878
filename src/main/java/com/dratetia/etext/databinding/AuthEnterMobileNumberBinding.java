/*
 * Holds typed references to the views of the auth_enter_mobile_number layout, with a ScrollView as
 * the top view. inflate creates the tree without attaching it, optionally adds it to the parent,
 * then hands it to bind. bind checks nineteen IDs one after another and casts the root partway
 * through the sequence. The first ID whose lookup returns null stops the sequence and is reported
 * in a NullPointerException. After a successful bind, every public field is non-null and final, so
 * callers can use them without checks for as long as they hold the binding.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public final class AuthEnterMobileNumberBinding implements ViewBinding {
    /**
     * The ScrollView returned by getRoot. The public root field refers to the same instance.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final RelativeLayout addNoSpinnerLayout;

    @NonNull
    public final ImageView addSpinnerImage;

    @NonNull
    public final Guideline guidelineOne;

    @NonNull
    public final TextInputEditText mobileHint;

    /**
     * Holds the ConstraintLayout found at R.id.mobile_layout.
     */
    @NonNull
    public final ConstraintLayout mobileLayout;

    /**
     * Holds the LinearLayout found at R.id.mobileLayout, a separate ID from mobile_layout, stored
     * under the name mobileLayout1.
     */
    @NonNull
    public final LinearLayout mobileLayout1;

    @NonNull
    public final TextView mobileNumberDescription;

    @NonNull
    public final TextView mobileNumberHeader;

    @NonNull
    public final TextView phoneDataCost;

    @NonNull
    public final ConstraintLayout phoneLayout;

    /**
     * In this layout the view at R.id.phone_number is an editable TextInputEditText.
     */
    @NonNull
    public final TextInputEditText phoneNumber;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ScrollView root;

    @NonNull
    public final MaterialButton sendVerificationCode;

    @NonNull
    public final TextView skip;

    @NonNull
    public final AuthCustomSpinner spinnerCountryCode;

    @NonNull
    public final TextView tvHelperTextAddNo;

    @NonNull
    public final TextView tvMobilePhoneLabel;

    @NonNull
    public final TextView txtCountryCode;

    @NonNull
    public final TextInputLayout verificationCodeInputLayout;

    private AuthEnterMobileNumberBinding(@NonNull ScrollView rootView,
            @NonNull RelativeLayout addNoSpinnerLayout, @NonNull ImageView addSpinnerImage,
            @NonNull Guideline guidelineOne, @NonNull TextInputEditText mobileHint,
            @NonNull ConstraintLayout mobileLayout, @NonNull LinearLayout mobileLayout1,
            @NonNull TextView mobileNumberDescription, @NonNull TextView mobileNumberHeader,
            @NonNull TextView phoneDataCost, @NonNull ConstraintLayout phoneLayout,
            @NonNull TextInputEditText phoneNumber, @NonNull ProgressBar progressBar,
            @NonNull ScrollView root, @NonNull MaterialButton sendVerificationCode,
            @NonNull TextView skip, @NonNull AuthCustomSpinner spinnerCountryCode,
            @NonNull TextView tvHelperTextAddNo, @NonNull TextView tvMobilePhoneLabel,
            @NonNull TextView txtCountryCode, @NonNull TextInputLayout verificationCodeInputLayout) {
        this.rootView = rootView;
        this.addNoSpinnerLayout = addNoSpinnerLayout;
        this.addSpinnerImage = addSpinnerImage;
        this.guidelineOne = guidelineOne;
        this.mobileHint = mobileHint;
        this.mobileLayout = mobileLayout;
        this.mobileLayout1 = mobileLayout1;
        this.mobileNumberDescription = mobileNumberDescription;
        this.mobileNumberHeader = mobileNumberHeader;
        this.phoneDataCost = phoneDataCost;
        this.phoneLayout = phoneLayout;
        this.phoneNumber = phoneNumber;
        this.progressBar = progressBar;
        this.root = root;
        this.sendVerificationCode = sendVerificationCode;
        this.skip = skip;
        this.spinnerCountryCode = spinnerCountryCode;
        this.tvHelperTextAddNo = tvHelperTextAddNo;
        this.tvMobilePhoneLabel = tvMobilePhoneLabel;
        this.txtCountryCode = txtCountryCode;
        this.verificationCodeInputLayout = verificationCodeInputLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthEnterMobileNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthEnterMobileNumberBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly. A non-null parent only provides layout parameters,
        // and bind receives the layout's own ScrollView rather than the parent.
        View root = inflater.inflate(R.layout.auth_enter_mobile_number, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthEnterMobileNumberBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its ID.
        int id;
        // The block has only one normal exit, the return at its end. Every null lookup jumps past
        // it to the error path, leaving id set to the ID just tried.
        missingId: {
            id = R.id.add_no_spinner_layout;
            // findViewById casts its result to the declared type at assignment, so a view of
            // another class at this ID throws ClassCastException instead of being reported as
            // missing.
            RelativeLayout addNoSpinnerLayout = rootView.findViewById(id);
            if (addNoSpinnerLayout == null) {
                break missingId;
            }

            id = R.id.add_spinner_image;
            ImageView addSpinnerImage = rootView.findViewById(id);
            if (addSpinnerImage == null) {
                break missingId;
            }

            id = R.id.guideline_one;
            Guideline guidelineOne = rootView.findViewById(id);
            if (guidelineOne == null) {
                break missingId;
            }

            id = R.id.mobileHint;
            TextInputEditText mobileHint = rootView.findViewById(id);
            if (mobileHint == null) {
                break missingId;
            }

            // The field is named mobileLayout but is filled from R.id.mobile_layout.
            // R.id.mobileLayout is looked up separately just below.
            id = R.id.mobile_layout;
            ConstraintLayout mobileLayout = rootView.findViewById(id);
            if (mobileLayout == null) {
                break missingId;
            }

            id = R.id.mobileLayout;
            LinearLayout mobileLayout1 = rootView.findViewById(id);
            if (mobileLayout1 == null) {
                break missingId;
            }

            id = R.id.mobile_number_description;
            TextView mobileNumberDescription = rootView.findViewById(id);
            if (mobileNumberDescription == null) {
                break missingId;
            }

            id = R.id.mobile_number_header;
            TextView mobileNumberHeader = rootView.findViewById(id);
            if (mobileNumberHeader == null) {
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

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast before the last seven lookups. A root that is not a ScrollView
            // throws ClassCastException even if one of those later IDs is also missing, whereas a
            // missing earlier ID is reported first.
            ScrollView root = (ScrollView) rootView;

            id = R.id.send_verification_code;
            MaterialButton sendVerificationCode = rootView.findViewById(id);
            if (sendVerificationCode == null) {
                break missingId;
            }

            id = R.id.skip;
            TextView skip = rootView.findViewById(id);
            if (skip == null) {
                break missingId;
            }

            id = R.id.spinnerCountryCode;
            // The lookup returns the custom AuthCustomSpinner, so the layout must use that class
            // at this ID.
            AuthCustomSpinner spinnerCountryCode = rootView.findViewById(id);
            if (spinnerCountryCode == null) {
                break missingId;
            }

            id = R.id.tv_helper_text_add_no;
            TextView tvHelperTextAddNo = rootView.findViewById(id);
            if (tvHelperTextAddNo == null) {
                break missingId;
            }

            id = R.id.tv_mobile_phone_label;
            TextView tvMobilePhoneLabel = rootView.findViewById(id);
            if (tvMobilePhoneLabel == null) {
                break missingId;
            }

            id = R.id.txt_country_code;
            TextView txtCountryCode = rootView.findViewById(id);
            if (txtCountryCode == null) {
                break missingId;
            }

            // This is the last required lookup. If only this view is absent, all eighteen earlier
            // lookups succeed and the message names verification_code_input_layout.
            id = R.id.verification_code_input_layout;
            TextInputLayout verificationCodeInputLayout = rootView.findViewById(id);
            if (verificationCodeInputLayout == null) {
                break missingId;
            }

            // rootView is passed twice, once as the private rootView and once as the public root.
            // Both casts target the same ScrollView.
            return new AuthEnterMobileNumberBinding((ScrollView) rootView, addNoSpinnerLayout,
                    addSpinnerImage, guidelineOne, mobileHint, mobileLayout, mobileLayout1,
                    mobileNumberDescription, mobileNumberHeader, phoneDataCost, phoneLayout,
                    phoneNumber, progressBar, root, sendVerificationCode, skip, spinnerCountryCode,
                    tvHelperTextAddNo, tvMobilePhoneLabel, txtCountryCode,
                    verificationCodeInputLayout);
        }
        // id holds whichever ID broke out of the block. getResourceName turns it into a readable
        // package:id/name string for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
