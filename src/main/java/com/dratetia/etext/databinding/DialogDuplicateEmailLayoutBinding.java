/*
 * Holds typed references to the views of the dialog_duplicate_email_layout resource, so callers
 * need no id lookups of their own. Both inflate overloads build the view tree from that layout and
 * pass its root to bind. bind fetches each required child by id, reuses the root itself as the
 * ConstraintLayout field, and builds the holder only when every lookup succeeds. A missing view
 * ends bind with a NullPointerException that names its id, so an instance never has a null field.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

/**
 * Binding class for {@code dialog_duplicate_email_layout.xml}.
 *
 * Each view with an {@code android:id} in the layout is exposed as a public final field in this class.
 */
public final class DialogDuplicateEmailLayoutBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout; bind stores this same object in duplicateEmailDialog,
   * so both fields refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView createAccountAnyway;

  @NonNull
  public final TextView description;

  @NonNull
  public final ConstraintLayout duplicateEmailDialog;

  @NonNull
  public final TextView forgotUsernameOrPassword;

  @NonNull
  public final TextView header;

  @NonNull
  public final MaterialButton signInDuplicateEmail;

  /**
   * Private, so bind is the only source of instances, and bind has already checked each argument
   * for null.
   */
  private DialogDuplicateEmailLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView createAccountAnyway, @NonNull TextView description,
      @NonNull ConstraintLayout duplicateEmailDialog, @NonNull TextView forgotUsernameOrPassword,
      @NonNull TextView header, @NonNull MaterialButton signInDuplicateEmail) {
    this.rootView = rootView;
    this.createAccountAnyway = createAccountAnyway;
    this.description = description;
    this.duplicateEmailDialog = duplicateEmailDialog;
    this.forgotUsernameOrPassword = forgotUsernameOrPassword;
    this.header = header;
    this.signInDuplicateEmail = signInDuplicateEmail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDuplicateEmailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the returned root stays unattached, so the caller must place it in a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDuplicateEmailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters, and attaching is left to addView
    // below; attachToParent true therefore needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_duplicate_email_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDuplicateEmailLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and reports its id.
    int id;
    missingId: {
      id = R.id.createAccountAnyway;
      TextView createAccountAnyway = rootView.findViewById(id);
      if (createAccountAnyway == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // The root view is this id's view, so it is cast instead of found; a root of another type
      // throws ClassCastException here, after the two earlier lookups.
      ConstraintLayout duplicateEmailDialog = (ConstraintLayout) rootView;

      id = R.id.forgotUsernameOrPassword;
      TextView forgotUsernameOrPassword = rootView.findViewById(id);
      if (forgotUsernameOrPassword == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.sign_in_duplicate_email;
      MaterialButton signInDuplicateEmail = rootView.findViewById(id);
      if (signInDuplicateEmail == null) {
        break missingId;
      }

      return new DialogDuplicateEmailLayoutBinding((ConstraintLayout) rootView,
          createAccountAnyway, description, duplicateEmailDialog, forgotUsernameOrPassword, header,
          signInDuplicateEmail);
    }
    // id is reassigned before each lookup, so it still holds the failing id here; e.g. if header
    // is absent but the earlier views are present, the message carries the resource name of
    // R.id.header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
