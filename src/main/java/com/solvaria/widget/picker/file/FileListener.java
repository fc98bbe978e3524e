/*
 * Declares two callbacks: one receives a path string, the other a list of indexed files, a parent
 * item and an empty-folder flag.
 */
package com.solvaria.widget.picker.file;

import com.ralrolor.last.view.recycler.item.IndexedItem;

import java.io.File;
import java.util.List;

public interface FileListener {
    void onPathChanged(String path);

    void onFilesLoaded(List<IndexedItem<File>> files,
                       IndexedItem<File> parent,
                       boolean isEmptyFolder);
}
