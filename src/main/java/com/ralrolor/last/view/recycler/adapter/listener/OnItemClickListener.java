package com.ralrolor.last.view.recycler.adapter.listener;

/**
 * Item click. Returning true consumes the click, so the adapter does not select the item.
 */
public interface OnItemClickListener<VH, DATA> {
    /**
     * FilePickerActivity returns true for folders, so a tap enters a folder without selecting it.
     */
    boolean onItemClick(VH holder, DATA data, int position);
}
