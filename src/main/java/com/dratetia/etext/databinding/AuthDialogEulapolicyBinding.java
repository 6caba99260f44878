/*
 * Holds typed references to the views of the auth_dialog_eulapolicy layout. inflate builds the
 * view tree and passes it to bind, which finds two buttons and two text views by ID and stores
 * them in final fields. The top view must be a RelativeLayout. If any of the four IDs is absent,
 * bind throws a NullPointerException that names the first missing ID.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

public final class AuthDialogEulapolicyBinding implements ViewBinding {
    /**
     * The layout's top view, returned by getRoot. The public root field holds the same object,
     * cast the same way in bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MaterialButton btnCancel;

    @NonNull
    public final MaterialButton btnDecline;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView header;

    @NonNull
    public final RelativeLayout root;

    private AuthDialogEulapolicyBinding(@NonNull RelativeLayout rootView,
            @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnDecline,
            @NonNull TextView description, @NonNull TextView header,
            @NonNull RelativeLayout root) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnDecline = btnDecline;
        this.description = description;
        this.header = header;
        this.root = root;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthDialogEulapolicyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthDialogEulapolicyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. A non-null parent therefore only supplies
        // layout parameters, and the returned view is the layout's own root rather than the
        // parent, which is what bind needs.
        View root = inflater.inflate(R.layout.auth_dialog_eulapolicy, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthDialogEulapolicyBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its ID.
        int id;
        // Each successful lookup falls through to the next one. A null result breaks out of this
        // labeled block with id still holding the ID that failed.
        missingId: {
            id = R.id.btn_cancel;
            MaterialButton btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_decline;
            MaterialButton btnDecline = rootView.findViewById(id);
            if (btnDecline == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = rootView.findViewById(id);
            if (header == null) {
                break missingId;
            }

            // This cast runs only after all four lookups pass, so a non-RelativeLayout root with
            // every ID present fails here with ClassCastException.
            RelativeLayout root = (RelativeLayout) rootView;

            return new AuthDialogEulapolicyBinding((RelativeLayout) rootView, btnCancel,
                    btnDecline, description, header, root);
        }
        // Example: with header missing, id is R.id.header and getResourceName returns its
        // package:id/header form, which is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
