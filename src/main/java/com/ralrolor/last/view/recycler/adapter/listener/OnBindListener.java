/*
 * Callback receiving a holder, its datum and the datum's position.
 */
package com.ralrolor.last.view.recycler.adapter.listener;

public interface OnBindListener<VH, DATA> {
    void onBind(VH holder, DATA data, int position);
}
