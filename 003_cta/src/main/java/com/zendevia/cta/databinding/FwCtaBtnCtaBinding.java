/*
 * Inflates the call-to-action button layout straight into a given parent and exposes its
 * MaterialButton with id cta. Because inflate attaches the layout to the parent, it then binds
 * against the parent, which becomes the binding's root. bind finds the button among the root's
 * children and throws a NullPointerException naming the missing id resource when it is absent.
 */
package com.zendevia.cta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.R;
import com.google.android.material.button.MaterialButton;

public final class FwCtaBtnCtaBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final MaterialButton cta;

    private FwCtaBtnCtaBinding(@NonNull View rootView, @NonNull MaterialButton cta) {
        this.rootView = rootView;
        this.cta = cta;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FwCtaBtnCtaBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The return value is ignored because the layout is attached to parent and the lookup runs
        // on parent.
        inflater.inflate(R.layout.fw_cta__btn_cta, parent);
        return bind(parent);
    }

    @NonNull
    public static FwCtaBtnCtaBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the successful return, keeping id set for the
        // error message.
        missingId: {
            id = R.id.cta;
            MaterialButton cta = ViewBindings.findChildViewById(rootView, id);
            if (cta == null) {
                break missingId;
            }

            return new FwCtaBtnCtaBinding(rootView, cta);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
