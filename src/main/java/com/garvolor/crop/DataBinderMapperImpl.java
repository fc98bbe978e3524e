/*
 * Data binding mapper for a module with no binding layouts of its own: both getDataBinder
 * overloads return null, and the framework relies on the dependency mappers listed in
 * collectDependencies.
 */
package com.garvolor.crop;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get returns the default 0 for any layout id and the tag checks below never fire.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(0);


  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if(LAYOUT_IDS.get(layoutId) > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    // A null or empty view array returns null before the tag check reads its first element.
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
  public List<DataBinderMapper> collectDependencies() {
    // The two dependency mappers are returned so the framework also consults them for layouts
    // bound outside this module.
    List<DataBinderMapper> result = new ArrayList<>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.solvaria.widget.DataBinderMapperImpl());
    return result;
  }
}
