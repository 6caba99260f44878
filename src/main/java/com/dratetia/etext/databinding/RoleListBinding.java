/*
 * Binds role_list, a layout whose root is a single TextView, so no child lookups are needed.
 */
package com.dratetia.etext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dratetia.etext.R;

import java.util.Objects;

public final class RoleListBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView roleName;

  private RoleListBinding(@NonNull TextView rootView, @NonNull TextView roleName) {
    this.rootView = rootView;
    this.roleName = roleName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoleListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the returned view the TextView root; when attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.role_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoleListBinding bind(@NonNull View rootView) {
    // With no findViewById calls there is no labeled block. requireNonNull fails at once with the
    // message rootView if it is given null.
    Objects.requireNonNull(rootView, "rootView");

    // The root itself is the role name view, so roleName and getRoot return the same object. A
    // root of another class fails this cast with ClassCastException.
    TextView roleName = (TextView) rootView;

    return new RoleListBinding((TextView) rootView, roleName);
  }
}
