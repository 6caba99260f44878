/*
 * Gives typed references to the views of the fragment_eula_policy layout: two buttons, a web view
 * and a progress-bar include wrapped in its own binding. Both inflate overloads inflate the layout
 * and pass its root to bind. bind looks up each view by id and throws if any is absent, so no
 * partial binding is returned.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.dratetia.etext.R;

public final class FragmentEulaPolicyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as the root returned by getRoot, set by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout authEulaPolicy;

  @NonNull
  public final MaterialButton btnAgree;

  @NonNull
  public final MaterialButton btnDecline;

  @NonNull
  public final AuthProgressbarBinding eulaProgressBar;

  @NonNull
  public final WebView webView;

  private FragmentEulaPolicyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout authEulaPolicy, @NonNull MaterialButton btnAgree,
      @NonNull MaterialButton btnDecline, @NonNull AuthProgressbarBinding eulaProgressBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.authEulaPolicy = authEulaPolicy;
    this.btnAgree = btnAgree;
    this.btnDecline = btnDecline;
    this.eulaProgressBar = eulaProgressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEulaPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEulaPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout's root, not the parent; attaching,
    // when asked for, follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_eula_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEulaPolicyBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup here, so a root of another type fails with
      // ClassCastException even when views are also missing.
      ConstraintLayout authEulaPolicy = (ConstraintLayout) rootView;

      id = R.id.btnAgree;
      MaterialButton btnAgree = rootView.findViewById(id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      MaterialButton btnDecline = rootView.findViewById(id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.eula_progressBar;
      View eulaProgressBar = rootView.findViewById(id);
      if (eulaProgressBar == null) {
        break missingId;
      }
      // Wraps the include's root so callers use the typed AuthProgressbarBinding rather than a
      // bare View.
      AuthProgressbarBinding binding_eulaProgressBar = AuthProgressbarBinding.bind(eulaProgressBar);

      id = R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentEulaPolicyBinding((ConstraintLayout) rootView, authEulaPolicy, btnAgree,
          btnDecline, binding_eulaProgressBar, webView);
    }
    // If only webView is missing, the message ends with the resource name of R.id.webView,
    // obtained through getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
