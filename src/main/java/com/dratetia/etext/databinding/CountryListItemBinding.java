/*
 * Binds the country_list_item layout, whose only view is a root TextView, so the binding holds
 * that one TextView under two names. inflate builds the view and passes it to bind, which checks
 * it for null, casts it and wraps it. No child lookups take place, so no missing-id error can
 * arise here.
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

/**
 * rootView and countryName always refer to the same TextView, since bind passes the one root for
 * both.
 */
public final class CountryListItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView countryName;

    /**
     * Private so that instances come only from bind.
     */
    private CountryListItemBinding(@NonNull TextView rootView, @NonNull TextView countryName) {
        this.rootView = rootView;
        this.countryName = countryName;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the TextView itself is returned; it is added to the
        // parent afterwards only when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.country_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountryListItemBinding bind(@NonNull View rootView) {
        // Explicit check despite the @NonNull annotation. A null argument fails here with the
        // message "rootView" instead of during the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout has no children, so the root itself is the country name view. A root that is
        // not a TextView throws ClassCastException.
        TextView countryName = (TextView) rootView;
        return new CountryListItemBinding((TextView) rootView, countryName);
    }
}
