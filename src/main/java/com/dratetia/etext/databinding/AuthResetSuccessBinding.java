/*
 * Gives typed access to the views of the auth_reset_success layout, whose root is a ScrollView.
 * inflate creates the tree and passes it to bind. bind casts the root, looks up five required
 * children by id, and returns a filled instance or throws a NullPointerException naming the first
 * id it could not find.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

/**
 * Holds final, non-null references set once by the private constructor. The root ScrollView
 * appears both as getRoot() and as authResetMailSent.
 */
public final class AuthResetSuccessBinding implements ViewBinding {
  /**
   * Same object as authResetMailSent.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView authResetMailSent;

  @NonNull
  public final ImageView imageViewHelp;

  @NonNull
  public final TextView resetMessage;

  @NonNull
  public final TextView resetSuccessTitle;

  @NonNull
  public final MaterialButton returnToSignIn;

  /**
   * tvEmaildId is a plain TextView here; nothing in this binding sets its text.
   */
  @NonNull
  public final TextView tvEmaildId;

  private AuthResetSuccessBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView authResetMailSent, @NonNull ImageView imageViewHelp,
      @NonNull TextView resetMessage, @NonNull TextView resetSuccessTitle,
      @NonNull MaterialButton returnToSignIn, @NonNull TextView tvEmaildId) {
    this.rootView = rootView;
    this.authResetMailSent = authResetMailSent;
    this.imageViewHelp = imageViewHelp;
    this.resetMessage = resetMessage;
    this.resetSuccessTitle = resetSuccessTitle;
    this.returnToSignIn = returnToSignIn;
    this.tvEmaildId = tvEmaildId;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthResetSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthResetSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent only after inflation, so inflate can return the layout root
    // itself. Attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.auth_reset_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthResetSuccessBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding the failing id, which the throw after the
    // block reports.
    missingId: {
      // The root is taken as this view directly; a non-ScrollView root throws ClassCastException
      // here.
      ScrollView authResetMailSent = (ScrollView) rootView;

      // Lookups run in the order imageView_help, resetMessage, resetSuccessTitle, returnToSignIn,
      // tv_emaildId. When several views are missing, only the first in this order is reported.
      id = R.id.imageView_help;
      ImageView imageViewHelp = rootView.findViewById(id);
      if (imageViewHelp == null) {
        break missingId;
      }

      id = R.id.resetMessage;
      TextView resetMessage = rootView.findViewById(id);
      if (resetMessage == null) {
        break missingId;
      }

      id = R.id.resetSuccessTitle;
      TextView resetSuccessTitle = rootView.findViewById(id);
      if (resetSuccessTitle == null) {
        break missingId;
      }

      id = R.id.returnToSignIn;
      MaterialButton returnToSignIn = rootView.findViewById(id);
      if (returnToSignIn == null) {
        break missingId;
      }

      id = R.id.tv_emaildId;
      TextView tvEmaildId = rootView.findViewById(id);
      if (tvEmaildId == null) {
        break missingId;
      }

      return new AuthResetSuccessBinding((ScrollView) rootView, authResetMailSent, imageViewHelp,
          resetMessage, resetSuccessTitle, returnToSignIn, tvEmaildId);
    }
    // getResourceName maps the numeric id back to its package:type/entry name, so the message
    // names the view, for example one ending in id/resetMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
