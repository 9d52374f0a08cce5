/*
 * Gives typed access to five views of the activity_update layout, and builds that binding either
 * by inflating the layout or by wrapping a view tree that already exists. Each inflate and bind
 * overload ends in ViewDataBinding, which creates the binding for R.layout.activity_update. The
 * constructor only stores the views it is handed.
 */
package com.raldalor.signin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raldalor.signin.R;
import com.ruffian.library.widget.RConstraintLayout;
import com.ruffian.library.widget.RTextView;

public abstract class ActivityUpdateBinding extends ViewDataBinding {
    @NonNull
    public final RConstraintLayout cl;
    @NonNull
    public final ImageView close;
    @NonNull
    public final TextView content;
    @NonNull
    public final RTextView determine1;
    @NonNull
    public final ImageView image;

    /**
     * The five views arrive already found in the inflated tree and are kept final, so they stay
     * fixed for this binding.
     */
    protected ActivityUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RConstraintLayout cl, ImageView close, TextView content, RTextView determine1,
            ImageView image) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cl = cl;
        this.close = close;
        this.content = content;
        this.determine1 = determine1;
        this.image = image;
    }

    @NonNull
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the component set as default in DataBindingUtil, so callers can leave out the
        // deprecated component argument.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // As with LayoutInflater, attachToRoot adds the new root to root only when a parent is
        // given.
        return ViewDataBinding.<ActivityUpdateBinding>inflateInternal(inflater, R.layout.activity_update, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // to a view tree itself.
        return ViewDataBinding.<ActivityUpdateBinding>inflateInternal(inflater, R.layout.activity_update, null, false, component);
    }

    public static ActivityUpdateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityUpdateBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from activity_update, because bind resolves the
        // binding by that layout id.
        return (ActivityUpdateBinding)bind(component, view, R.layout.activity_update);
    }
}
