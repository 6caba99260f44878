/*
 * Holds typed references to the views of the auth_login_etext_global_fragment layout, whose top
 * view is a ConstraintLayout. That top view is also exposed as baseLayout. inflate creates the
 * tree unattached, optionally adds it to the parent, and calls bind. bind resolves eighteen IDs in
 * a fixed order and wraps the view at R.id.progressBar in an AuthProgressbarBinding. It aborts
 * with a NullPointerException naming the first ID that returns null. Once bind succeeds, every
 * public field is a final, non-null reference for the life of the binding.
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

public final class AuthLoginEtextGlobalFragmentBinding implements ViewBinding {
    /**
     * Returned by getRoot. The public baseLayout field is this same ConstraintLayout, cast
     * separately in bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final WebView authLoginWebViewEtext;

    /**
     * Not looked up by ID: bind fills it by casting the root view itself.
     */
    @NonNull
    public final ConstraintLayout baseLayout;

    @NonNull
    public final Spinner environmentSelectionSpinner;

    @NonNull
    public final TextInputEditText etPassword;

    @NonNull
    public final TextInputEditText etUsername;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView imgLogo;

    @NonNull
    public final ConstraintLayout loginLayout;

    @NonNull
    public final ImageView passwordVisibilityToggle;

    /**
     * Stores a nested AuthProgressbarBinding rather than a View. Callers reach the progress views
     * through this binding's own fields.
     */
    @NonNull
    public final AuthProgressbarBinding progressBar;

    @NonNull
    public final ScrollView rootScrollerView;

    @NonNull
    public final MaterialButton signInEnable;

    @NonNull
    public final TextView tvAgree;

    @NonNull
    public final TextInputLayout tvPassword;

    @NonNull
    public final TextView tvSignInErrorMsg;

    @NonNull
    public final TextView tvSignInHelp;

    @NonNull
    public final TextView tvTermsOfUsePrivacy;

    @NonNull
    public final TextInputLayout tvUserName;

    private AuthLoginEtextGlobalFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull WebView authLoginWebViewEtext, @NonNull ConstraintLayout baseLayout,
            @NonNull Spinner environmentSelectionSpinner, @NonNull TextInputEditText etPassword,
            @NonNull TextInputEditText etUsername, @NonNull Guideline guideline,
            @NonNull ImageView imgLogo, @NonNull ConstraintLayout loginLayout,
            @NonNull ImageView passwordVisibilityToggle, @NonNull AuthProgressbarBinding progressBar,
            @NonNull ScrollView rootScrollerView, @NonNull MaterialButton signInEnable,
            @NonNull TextView tvAgree, @NonNull TextInputLayout tvPassword,
            @NonNull TextView tvSignInErrorMsg, @NonNull TextView tvSignInHelp,
            @NonNull TextView tvTermsOfUsePrivacy, @NonNull TextInputLayout tvUserName) {
        this.rootView = rootView;
        this.authLoginWebViewEtext = authLoginWebViewEtext;
        this.baseLayout = baseLayout;
        this.environmentSelectionSpinner = environmentSelectionSpinner;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
        this.guideline = guideline;
        this.imgLogo = imgLogo;
        this.loginLayout = loginLayout;
        this.passwordVisibilityToggle = passwordVisibilityToggle;
        this.progressBar = progressBar;
        this.rootScrollerView = rootScrollerView;
        this.signInEnable = signInEnable;
        this.tvAgree = tvAgree;
        this.tvPassword = tvPassword;
        this.tvSignInErrorMsg = tvSignInErrorMsg;
        this.tvSignInHelp = tvSignInHelp;
        this.tvTermsOfUsePrivacy = tvTermsOfUsePrivacy;
        this.tvUserName = tvUserName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthLoginEtextGlobalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthLoginEtextGlobalFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly, so the view handed to bind is always this layout's
        // root. A non-null parent only shapes its layout parameters.
        View root = inflater.inflate(R.layout.auth_login_etext_global_fragment, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthLoginEtextGlobalFragmentBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its ID.
        int id;
        // Any null lookup breaks out of this labeled block with id naming the failing ID. Reaching
        // the return means every lookup succeeded.
        missingId: {
            id = R.id.auth_login_web_view_etext;
            WebView authLoginWebViewEtext = rootView.findViewById(id);
            if (authLoginWebViewEtext == null) {
                break missingId;
            }

            // baseLayout is the root cast, so it needs no ID. Because this cast follows the web
            // view lookup, a missing auth_login_web_view_etext is reported before a wrong root
            // type raises ClassCastException.
            ConstraintLayout baseLayout = (ConstraintLayout) rootView;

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

            id = R.id.guideline;
            Guideline guideline = rootView.findViewById(id);
            if (guideline == null) {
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

            // This ID is looked up as a plain View, since it is wrapped in a nested binding on the
            // next line rather than stored directly.
            id = R.id.progressBar;
            View progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }
            // Reached only after the null check, so AuthProgressbarBinding.bind always receives an
            // existing view.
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

            id = R.id.tv_agree;
            TextView tvAgree = rootView.findViewById(id);
            if (tvAgree == null) {
                break missingId;
            }

            // R.id.tv_password is assigned to a TextInputLayout. A view of an unrelated class at
            // this ID throws ClassCastException instead of producing the missing-view message.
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

            id = R.id.tv_terms_of_use_privacy;
            TextView tvTermsOfUsePrivacy = rootView.findViewById(id);
            if (tvTermsOfUsePrivacy == null) {
                break missingId;
            }

            // This is the last required lookup. If only tv_userName is absent, the exception names
            // it after all earlier checks pass.
            id = R.id.tv_userName;
            TextInputLayout tvUserName = rootView.findViewById(id);
            if (tvUserName == null) {
                break missingId;
            }

            // rootView is passed twice, as rootView and as baseLayout. The progress argument is
            // the nested binding, not the raw view.
            return new AuthLoginEtextGlobalFragmentBinding((ConstraintLayout) rootView,
                    authLoginWebViewEtext, baseLayout, environmentSelectionSpinner, etPassword,
                    etUsername, guideline, imgLogo, loginLayout, passwordVisibilityToggle,
                    binding_progressBar, rootScrollerView, signInEnable, tvAgree, tvPassword,
                    tvSignInErrorMsg, tvSignInHelp, tvTermsOfUsePrivacy, tvUserName);
        }
        // Example: with et_username missing, id holds R.id.et_username when the block exits, and
        // getResourceName supplies its package:id/et_username form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
