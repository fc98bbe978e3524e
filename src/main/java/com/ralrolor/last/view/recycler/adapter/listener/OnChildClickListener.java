/*
 * Callback receiving a view, a holder, its datum and position.
 */
package com.ralrolor.last.view.recycler.adapter.listener;

import android.view.View;

public interface OnChildClickListener<VH, DATA> {
    void onChildClick(View view, VH holder, DATA data, int position);
}
