/*
 * Holds typed references to the views of the auth_input_verification_code layout, with a
 * ConstraintLayout as its top view. inflate creates the tree and passes it to bind. bind looks up
 * each ID in a fixed order. Two of the found views are not stored directly but wrapped by the bind
 * methods of AuthProgressbarBinding and AuthVerificationCodeSuccessBinding, so their inner views
 * are reached through those nested bindings. The first ID that cannot be found is reported in a
 * NullPointerException.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class AuthInputVerificationCodeBinding implements ViewBinding {
    /**
     * Returned by getRoot. The public root field is the same ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * In this layout R.id.phone_number is a plain TextView, not an editable field.
     */
    @NonNull
    public final TextView phoneNumber;

    @NonNull
    public final TextView phoneNumberDesc;

    /**
     * Stores the nested binding built from the view at R.id.resetVerificationProgress, not the
     * view itself.
     */
    @NonNull
    public final AuthProgressbarBinding resetVerificationProgress;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ScrollView rootScrollerView;

    @NonNull
    public final TextView subTitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView tvVerificationPhoneDataCost;

    @NonNull
    public final TextInputLayout verificationCodeInputLayout;

    @NonNull
    public final TextInputEditText verificationCodeText;

    /**
     * Stores the nested binding made from the view at R.id.verification_success_view.
     */
    @NonNull
    public final AuthVerificationCodeSuccessBinding verificationSuccessView;

    @NonNull
    public final MaterialButton verifyCode;

    private AuthInputVerificationCodeBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView phoneNumber, @NonNull TextView phoneNumberDesc,
            @NonNull AuthProgressbarBinding resetVerificationProgress,
            @NonNull ConstraintLayout root, @NonNull ScrollView rootScrollerView,
            @NonNull TextView subTitle, @NonNull TextView title,
            @NonNull TextView tvVerificationPhoneDataCost,
            @NonNull TextInputLayout verificationCodeInputLayout,
            @NonNull TextInputEditText verificationCodeText,
            @NonNull AuthVerificationCodeSuccessBinding verificationSuccessView,
            @NonNull MaterialButton verifyCode) {
        this.rootView = rootView;
        this.phoneNumber = phoneNumber;
        this.phoneNumberDesc = phoneNumberDesc;
        this.resetVerificationProgress = resetVerificationProgress;
        this.root = root;
        this.rootScrollerView = rootScrollerView;
        this.subTitle = subTitle;
        this.title = title;
        this.tvVerificationPhoneDataCost = tvVerificationPhoneDataCost;
        this.verificationCodeInputLayout = verificationCodeInputLayout;
        this.verificationCodeText = verificationCodeText;
        this.verificationSuccessView = verificationSuccessView;
        this.verifyCode = verifyCode;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthInputVerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthInputVerificationCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly, so bind always gets the layout's own root. A non-null
        // parent only shapes the layout parameters.
        View root = inflater.inflate(R.layout.auth_input_verification_code, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthInputVerificationCodeBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its ID.
        int id;
        // A null lookup leaves this labeled block with id set to the failing ID. Only a complete
        // pass reaches the return inside it.
        missingId: {
            id = R.id.phone_number;
            TextView phoneNumber = rootView.findViewById(id);
            if (phoneNumber == null) {
                break missingId;
            }

            id = R.id.phone_number_desc;
            TextView phoneNumberDesc = rootView.findViewById(id);
            if (phoneNumberDesc == null) {
                break missingId;
            }

            id = R.id.resetVerificationProgress;
            // Looked up as a plain View because only its presence is checked here. Its contents
            // are bound on the next line.
            View resetVerificationProgress = rootView.findViewById(id);
            if (resetVerificationProgress == null) {
                break missingId;
            }
            // Runs only after the null check, so the nested bind always receives a real view. Its
            // own lookups apply to the subtree under that view.
            AuthProgressbarBinding binding_resetVerificationProgress = AuthProgressbarBinding.bind(resetVerificationProgress);

            // The cast runs after the progress lookup and before the scroller lookup. A root that
            // is not a ConstraintLayout throws ClassCastException at this point.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.root_scroller_view;
            ScrollView rootScrollerView = rootView.findViewById(id);
            if (rootScrollerView == null) {
                break missingId;
            }

            id = R.id.sub_title;
            TextView subTitle = rootView.findViewById(id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tv_verification_phone_data_cost;
            TextView tvVerificationPhoneDataCost = rootView.findViewById(id);
            if (tvVerificationPhoneDataCost == null) {
                break missingId;
            }

            id = R.id.verification_code_input_layout;
            TextInputLayout verificationCodeInputLayout = rootView.findViewById(id);
            if (verificationCodeInputLayout == null) {
                break missingId;
            }

            id = R.id.verification_code_text;
            TextInputEditText verificationCodeText = rootView.findViewById(id);
            if (verificationCodeText == null) {
                break missingId;
            }

            id = R.id.verification_success_view;
            // Like the progress view, this is checked as a plain View and then wrapped in
            // AuthVerificationCodeSuccessBinding.
            View verificationSuccessView = rootView.findViewById(id);
            if (verificationSuccessView == null) {
                break missingId;
            }
            AuthVerificationCodeSuccessBinding binding_verificationSuccessView = AuthVerificationCodeSuccessBinding.bind(verificationSuccessView);

            id = R.id.verify_code;
            MaterialButton verifyCode = rootView.findViewById(id);
            if (verifyCode == null) {
                break missingId;
            }

            // The two nested bindings replace their raw views in the argument list. rootView
            // appears both as rootView and as root.
            return new AuthInputVerificationCodeBinding((ConstraintLayout) rootView, phoneNumber,
                    phoneNumberDesc, binding_resetVerificationProgress, root, rootScrollerView,
                    subTitle, title, tvVerificationPhoneDataCost, verificationCodeInputLayout,
                    verificationCodeText, binding_verificationSuccessView, verifyCode);
        }
        // Example: if verify_code is missing, every earlier lookup has already passed, so id is
        // R.id.verify_code and the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
