/*
 * Maps a layout id to its data binding for activity_update, the one bound layout here. Any other
 * layout id returns null, so no binding is made for it.
 */
package com.raldalor.signin;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raldalor.signin.databinding.ActivityUpdateBindingImpl;

/**
 * Hands each data-bound layout of this app to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_update) {
      return new ActivityUpdateBindingImpl(component, view);
    }
    return null;
  }
}
