/*
 * Holds typed references to the views of the fragment_choose_account_type resource, a layout whose
 * root is a ScrollView. inflate builds the tree and passes the root to bind, which looks up each
 * child by id in a fixed order and reuses the root as the chooseAccountType field. It returns a
 * holder only after every lookup has succeeded. The first id not found makes bind throw a
 * NullPointerException carrying that id's resource name, so no field of a built instance is null.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

/**
 * Binding class for {@code fragment_choose_account_type.xml}.
 *
 * Each view with an {@code android:id} in the layout is exposed as a public final field in this class.
 */
public final class FragmentChooseAccountTypeBinding implements ViewBinding {
  /**
   * The ScrollView at the top of the layout; getRoot returns it, and chooseAccountType points to
   * the same object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCreateAdultAccount;

  @NonNull
  public final Button btnCreateChildAccount;

  @NonNull
  public final ScrollView chooseAccountType;

  @NonNull
  public final ConstraintLayout clAdultAccount;

  @NonNull
  public final AppCompatImageView imgAdultAccount;

  @NonNull
  public final AppCompatImageView imgChildAccount;

  @NonNull
  public final TextView tvAdultAccDetails;

  @NonNull
  public final TextView tvAdultAccount;

  @NonNull
  public final TextView tvChildAccDetails;

  @NonNull
  public final TextView tvChildAccount;

  /**
   * Reachable only through bind, which passes each view only after confirming it was found.
   */
  private FragmentChooseAccountTypeBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCreateAdultAccount, @NonNull Button btnCreateChildAccount,
      @NonNull ScrollView chooseAccountType, @NonNull ConstraintLayout clAdultAccount,
      @NonNull AppCompatImageView imgAdultAccount, @NonNull AppCompatImageView imgChildAccount,
      @NonNull TextView tvAdultAccDetails, @NonNull TextView tvAdultAccount,
      @NonNull TextView tvChildAccDetails, @NonNull TextView tvChildAccount) {
    this.rootView = rootView;
    this.btnCreateAdultAccount = btnCreateAdultAccount;
    this.btnCreateChildAccount = btnCreateChildAccount;
    this.chooseAccountType = chooseAccountType;
    this.clAdultAccount = clAdultAccount;
    this.imgAdultAccount = imgAdultAccount;
    this.imgChildAccount = imgChildAccount;
    this.tvAdultAccDetails = tvAdultAccDetails;
    this.tvAdultAccount = tvAdultAccount;
    this.tvChildAccDetails = tvChildAccDetails;
    this.tvChildAccount = tvChildAccount;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseAccountTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root has no parent when bind runs and the
    // caller must attach it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added by hand below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_choose_account_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds these ids, because findViewById searches rootView and all
   * its descendants; the root must still be this layout's ScrollView, or the cast below fails.
   */
  @NonNull
  public static FragmentChooseAccountTypeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and reports its id.
    int id;
    missingId: {
      // findViewById is generic, so its result is cast to the declared type on assignment; a view
      // with this id but another class throws ClassCastException here rather than reaching the
      // null check.
      id = R.id.btn_create_adult_account;
      Button btnCreateAdultAccount = rootView.findViewById(id);
      if (btnCreateAdultAccount == null) {
        break missingId;
      }

      id = R.id.btn_create_child_account;
      Button btnCreateChildAccount = rootView.findViewById(id);
      if (btnCreateChildAccount == null) {
        break missingId;
      }

      // The root needs no lookup; this cast runs after both button checks, so a missing button is
      // reported before a wrong root type can fail.
      ScrollView chooseAccountType = (ScrollView) rootView;

      id = R.id.cl_adult_account;
      ConstraintLayout clAdultAccount = rootView.findViewById(id);
      if (clAdultAccount == null) {
        break missingId;
      }

      id = R.id.img_adult_account;
      AppCompatImageView imgAdultAccount = rootView.findViewById(id);
      if (imgAdultAccount == null) {
        break missingId;
      }

      id = R.id.img_child_account;
      AppCompatImageView imgChildAccount = rootView.findViewById(id);
      if (imgChildAccount == null) {
        break missingId;
      }

      id = R.id.tv_adult_acc_details;
      TextView tvAdultAccDetails = rootView.findViewById(id);
      if (tvAdultAccDetails == null) {
        break missingId;
      }

      id = R.id.tv_adult_account;
      TextView tvAdultAccount = rootView.findViewById(id);
      if (tvAdultAccount == null) {
        break missingId;
      }

      id = R.id.tv_child_acc_details;
      TextView tvChildAccDetails = rootView.findViewById(id);
      if (tvChildAccDetails == null) {
        break missingId;
      }

      id = R.id.tv_child_account;
      TextView tvChildAccount = rootView.findViewById(id);
      if (tvChildAccount == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, which leaves rootView and
      // chooseAccountType holding the same ScrollView.
      return new FragmentChooseAccountTypeBinding((ScrollView) rootView, btnCreateAdultAccount,
          btnCreateChildAccount, chooseAccountType, clAdultAccount, imgAdultAccount,
          imgChildAccount, tvAdultAccDetails, tvAdultAccount, tvChildAccDetails, tvChildAccount);
    }
    // Example: if tv_adult_acc_details and tv_child_account are both missing, the checks stop at
    // the first, so only tv_adult_acc_details is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
