/*
 * Binds the auth_progress_dialog layout: a ConstraintLayout root with a ProgressBar and a message
 * TextView. inflate loads the layout and passes its root to bind. bind requires both children and
 * throws a NullPointerException naming the first one absent. The root is exposed both through
 * getRoot and as baseLayout.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

public final class AuthProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar authProgressBar;

  @NonNull
  public final TextView authTvMsg;

  @NonNull
  public final ConstraintLayout baseLayout;

  private AuthProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar authProgressBar, @NonNull TextView authTvMsg,
      @NonNull ConstraintLayout baseLayout) {
    this.rootView = rootView;
    this.authProgressBar = authProgressBar;
    this.authTvMsg = authTvMsg;
    this.baseLayout = baseLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root. Attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.auth_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthProgressDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // Looked up first, so if both views are missing, the reported name is authProgressBar.
      id = R.id.authProgressBar;
      ProgressBar authProgressBar = rootView.findViewById(id);
      if (authProgressBar == null) {
        break missingId;
      }

      id = R.id.auth_tv_msg;
      TextView authTvMsg = rootView.findViewById(id);
      if (authTvMsg == null) {
        break missingId;
      }

      // Taken from the root after both lookups succeed. A non-ConstraintLayout root throws
      // ClassCastException here.
      ConstraintLayout baseLayout = (ConstraintLayout) rootView;

      return new AuthProgressDialogBinding((ConstraintLayout) rootView, authProgressBar, authTvMsg,
          baseLayout);
    }
    // Resolves the stored id to its resource name, for example package:id/auth_tv_msg, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
