/*
 * Gives typed access to the views of one account list row: the name and last-accessed texts and
 * the password-reset button. Both inflate overloads create the row from its layout and pass it to
 * bind. bind resolves each child by ID and either returns a complete instance or throws, naming
 * the first ID it could not find.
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
 * The Class AccountListItemBinding.
 */
public final class AccountListItemBinding implements ViewBinding {
  /**
   * Top view of the inflated row. getRoot returns it, and bind requires it to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The account name. */
  @NonNull
  public final TextView accountName;

  /** The last accessed date. */
  @NonNull
  public final TextView lastAccessedDate;

  /** The reset account password. */
  @NonNull
  public final MaterialButton resetAccountPassword;

  /** The root. */
  @NonNull
  public final ConstraintLayout root;

  private AccountListItemBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull TextView accountName, @NonNull TextView lastAccessedDate, @NonNull MaterialButton resetAccountPassword,
                                 @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.accountName = accountName;
    this.lastAccessedDate = lastAccessedDate;
    this.resetAccountPassword = resetAccountPassword;
    this.root = root;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the row gets no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountListItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_list_item, parent, false);
    // attachToParent true requires a non-null parent. The row is added here, after inflating with
    // false, so that bind receives the row itself rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountListItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID just searched.
    // The code after the block turns that ID into its error message.
    missingId: {
      id = R.id.account_name;
      TextView accountName = rootView.findViewById(id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.last_accessed_date;
      TextView lastAccessedDate = rootView.findViewById(id);
      if (lastAccessedDate == null) {
        break missingId;
      }

      id = R.id.reset_account_password;
      MaterialButton resetAccountPassword = rootView.findViewById(id);
      if (resetAccountPassword == null) {
        break missingId;
      }

      // This is the same object as rootView, so the root field and getRoot return one view. The
      // cast happens only after all three lookups succeed.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new AccountListItemBinding((ConstraintLayout) rootView, accountName, lastAccessedDate,
          resetAccountPassword, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
