/*
 * Gives typed access to the auth_tool_bar layout, whose root is an androidx.appcompat Toolbar
 * holding a close icon and a title text. bind looks up the two children by id and casts the root.
 * It returns a filled instance or throws a NullPointerException naming the missing id.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

/**
 * The Toolbar root is exposed twice, as getRoot() and as loginHelpToolbar, and all fields are
 * final and non-null once bind returns.
 */
public final class AuthToolBarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final Toolbar loginHelpToolbar;

  @NonNull
  public final TextView titleHeader;

  /**
   * Private so that only bind, after its checks, can create instances.
   */
  private AuthToolBarBinding(@NonNull Toolbar rootView, @NonNull ImageView closeIcon,
      @NonNull Toolbar loginHelpToolbar, @NonNull TextView titleHeader) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.loginHelpToolbar = loginHelpToolbar;
    this.titleHeader = titleHeader;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the Toolbar root that bind expects, not
    // the parent. It is attached afterwards only on request.
    View root = inflater.inflate(R.layout.auth_tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthToolBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // closeIcon is checked before the root cast. With a missing closeIcon and a non-Toolbar
      // root, the missing-view NullPointerException is thrown, not a ClassCastException.
      id = R.id.closeIcon;
      ImageView closeIcon = rootView.findViewById(id);
      if (closeIcon == null) {
        break missingId;
      }

      // Not looked up; the root is the toolbar, and the cast fails with ClassCastException if it
      // is some other view type.
      Toolbar loginHelpToolbar = (Toolbar) rootView;

      id = R.id.title_header;
      TextView titleHeader = rootView.findViewById(id);
      if (titleHeader == null) {
        break missingId;
      }

      return new AuthToolBarBinding((Toolbar) rootView, closeIcon, loginHelpToolbar, titleHeader);
    }
    // Reached only by a break, with id holding the failed lookup. The message then names it, for
    // example one ending in id/title_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
