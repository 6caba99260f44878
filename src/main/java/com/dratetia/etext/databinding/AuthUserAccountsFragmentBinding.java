/*
 * Gives typed access to the views of the auth_user_accounts_fragment layout: a ConstraintLayout
 * root with a RecyclerView and four text views. inflate builds the tree and passes it to bind,
 * which casts the root and finds each child by id. bind throws a NullPointerException naming the
 * first required view it cannot find.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

/**
 * All fields are final and non-null once an instance exists. The root ConstraintLayout is exposed
 * both as getRoot() and as authUserAccountFragment.
 */
public final class AuthUserAccountsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout authUserAccountFragment;

  /**
   * Only the view is exposed. Nothing in this binding sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rlvAccount;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtHeader;

  @NonNull
  public final TextView txtSignIn;

  /**
   * Private so that only bind creates instances, after every lookup has succeeded.
   */
  private AuthUserAccountsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout authUserAccountFragment, @NonNull RecyclerView rlvAccount,
      @NonNull TextView title, @NonNull TextView txtDescription, @NonNull TextView txtHeader,
      @NonNull TextView txtSignIn) {
    this.rootView = rootView;
    this.authUserAccountFragment = authUserAccountFragment;
    this.rlvAccount = rlvAccount;
    this.title = title;
    this.txtDescription = txtDescription;
    this.txtHeader = txtHeader;
    this.txtSignIn = txtSignIn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthUserAccountsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthUserAccountsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the ConstraintLayout root, which bind casts. The
    // manual addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.auth_user_accounts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthUserAccountsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the throw, with id still set to the id that
    // failed.
    missingId: {
      // The root needs no lookup; a root of another type throws ClassCastException here, before
      // any child is checked.
      ConstraintLayout authUserAccountFragment = (ConstraintLayout) rootView;

      id = R.id.rlvAccount;
      RecyclerView rlvAccount = rootView.findViewById(id);
      if (rlvAccount == null) {
        break missingId;
      }

      // This R.id.title is the same constant used by AuthResetPasswordBinding. This causes no
      // clash, because findViewById searches only under this rootView.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = rootView.findViewById(id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      TextView txtHeader = rootView.findViewById(id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txtSignIn;
      TextView txtSignIn = rootView.findViewById(id);
      if (txtSignIn == null) {
        break missingId;
      }

      return new AuthUserAccountsFragmentBinding((ConstraintLayout) rootView,
          authUserAccountFragment, rlvAccount, title, txtDescription, txtHeader, txtSignIn);
    }
    // Converts the failing id to its resource name for the message, for example one ending in
    // id/txtSignIn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
