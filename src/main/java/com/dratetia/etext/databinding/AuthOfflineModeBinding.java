/*
 * Binds the auth_offline_mode layout: a RelativeLayout root holding two text views and a button.
 * inflate loads the layout and hands its root to bind. bind finds each child by id and throws a
 * NullPointerException naming the first one missing. The root doubles as the authOfflineMode
 * field.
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

public final class AuthOfflineModeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, since bind casts the root for both.
   */
  @NonNull
  public final RelativeLayout authOfflineMode;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView header;

  @NonNull
  public final MaterialButton offlineOk;

  private AuthOfflineModeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout authOfflineMode, @NonNull TextView description,
      @NonNull TextView header, @NonNull MaterialButton offlineOk) {
    this.rootView = rootView;
    this.authOfflineMode = authOfflineMode;
    this.description = description;
    this.header = header;
    this.offlineOk = offlineOk;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthOfflineModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthOfflineModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout root and not the parent.
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.auth_offline_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthOfflineModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // The root is used directly without a lookup. A root that is not a RelativeLayout fails here
      // with ClassCastException.
      RelativeLayout authOfflineMode = (RelativeLayout) rootView;

      // The id is stored before each search, so after a break it names the view that was not
      // found.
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

      id = R.id.offline_ok;
      MaterialButton offlineOk = rootView.findViewById(id);
      if (offlineOk == null) {
        break missingId;
      }

      return new AuthOfflineModeBinding((RelativeLayout) rootView, authOfflineMode, description,
          header, offlineOk);
    }
    // Builds a message such as package:id/offline_ok when the button is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
