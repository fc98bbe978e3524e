/*
 * Like the child click callback, but returns a boolean result.
 */
package com.ralrolor.last.view.recycler.adapter.listener;

import android.view.View;

public interface OnChildLongClickListener<VH, DATA> {
    boolean onChildLongClick(View view, VH holder, DATA data, int position);
}
