/*
 * Gives typed access to the authentication screen's views: the background layout, a nested toolbar
 * binding, a plain view and a frame that hosts content. inflate builds the layout and calls bind.
 * bind casts the root, resolves each child by ID in order and throws, naming the first one absent.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

/**
 * The Class ActivityAuthenticationBinding.
 */
public final class ActivityAuthenticationBinding implements ViewBinding {
  /**
   * The inflated root. authBackground refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The auth background. */
  @NonNull
  public final ConstraintLayout authBackground;

  /** The tool bar. */
  @NonNull
  public final AuthToolBarBinding toolBar;

  /** The view. */
  @NonNull
  public final View view;

  /** The view container. */
  @NonNull
  public final FrameLayout viewContainer;

  private ActivityAuthenticationBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull ConstraintLayout authBackground, @NonNull AuthToolBarBinding toolBar,
                                        @NonNull View view, @NonNull FrameLayout viewContainer) {
    this.rootView = rootView;
    this.authBackground = authBackground;
    this.toolBar = toolBar;
    this.view = view;
    this.viewContainer = viewContainer;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params while returning the new
    // view, not the parent, for bind to use. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthenticationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as the background layout. This cast comes before any lookup, so a
      // root of another type fails with ClassCastException rather than with the missing-ID
      // message.
      ConstraintLayout authBackground = (ConstraintLayout) rootView;

      id = R.id.tool_bar;
      View toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }
      // The toolbar's sub-view is bound through its own binding class. This binding exposes that
      // nested binding, not the raw view.
      AuthToolBarBinding binding_toolBar = AuthToolBarBinding.bind(toolBar);

      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view_container;
      FrameLayout viewContainer = rootView.findViewById(id);
      if (viewContainer == null) {
        break missingId;
      }

      return new ActivityAuthenticationBinding((ConstraintLayout) rootView, authBackground,
          binding_toolBar, view, viewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
