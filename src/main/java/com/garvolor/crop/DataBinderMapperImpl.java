package com.garvolor.crop;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.d {
  /**
   * The table is empty, so the tag check never fires and both methods always return null.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(0);


  @Override
  public ViewDataBinding a(androidx.databinding.e bindingComponent, View view, int layoutId) {
    if(LAYOUT_IDS.get(layoutId) > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding a(androidx.databinding.e bindingComponent, View[] view, int layoutId) {
    if(view == null ||view.length == 0) {
      return null;
    }
    if(LAYOUT_IDS.get(layoutId) > 0) {
      if(view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<androidx.databinding.d> jR() {
    // Only the two other mappers named here are returned.
    List<androidx.databinding.d> result = new ArrayList<>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.solvaria.widget.DataBinderMapperImpl());
    return result;
  }
}
