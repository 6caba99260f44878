/*
 * Gives typed access to the country header: its name text, a divider view and a spinner image.
 * inflate builds the layout and calls bind, which resolves each child by ID and throws, naming the
 * first one it cannot find.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

/**
 * The Class AuthCountryHeaderBinding.
 */
public final class AuthCountryHeaderBinding implements ViewBinding {
  /**
   * The inflated root. The public root field holds this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The country name header. */
  @NonNull
  public final TextView countryNameHeader;

  /** The root. */
  @NonNull
  public final ConstraintLayout root;

  /** The spinner divider. */
  @NonNull
  public final View spinnerDivider;

  /** The spinner image. */
  @NonNull
  public final ImageView spinnerImage;

  private AuthCountryHeaderBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull TextView countryNameHeader, @NonNull ConstraintLayout root,
                                   @NonNull View spinnerDivider, @NonNull ImageView spinnerImage) {
    this.rootView = rootView;
    this.countryNameHeader = countryNameHeader;
    this.root = root;
    this.spinnerDivider = spinnerDivider;
    this.spinnerImage = spinnerImage;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthCountryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthCountryHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // If given, parent only supplies layout params here. Attaching happens below, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.auth_country_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthCountryHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.country_name_header;
      TextView countryNameHeader = rootView.findViewById(id);
      if (countryNameHeader == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, after the name text is found. A root of
      // another type throws ClassCastException at this point instead of producing the missing-ID
      // message.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.spinnerDivider;
      View spinnerDivider = rootView.findViewById(id);
      if (spinnerDivider == null) {
        break missingId;
      }

      // If this last lookup fails, id still holds spinner_image and the error below names that
      // resource.
      id = R.id.spinner_image;
      ImageView spinnerImage = rootView.findViewById(id);
      if (spinnerImage == null) {
        break missingId;
      }

      return new AuthCountryHeaderBinding((ConstraintLayout) rootView, countryNameHeader, root,
          spinnerDivider, spinnerImage);
    }
    // Turns the numeric ID left by the failed step into its resource name. For example, a missing
    // divider puts the name of R.id.spinnerDivider into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
