/*
 * Callback receiving a holder, its datum and position; returns a boolean.
 */
package com.ralrolor.last.view.recycler.adapter.listener;

public interface OnItemLongClickListener<VH, DATA> {
    boolean onItemLongClick(VH holder, DATA data, int position);
}
