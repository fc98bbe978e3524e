package com.ralrolor.last.view.recycler.adapter.listener;

import com.ralrolor.last.view.recycler.item.IndexedItem;

/**
 * Told of each selection change; holder is null when the selection came from selectPosition.
 */
public interface OnSelectListener<VH, DATA> {
    void onSelect(VH holder, IndexedItem<DATA> item, boolean selected);
}
