/*
 * Holds the settings a picker screen needs: the item layout and view ids, file and folder icons,
 * the starting directory, selection and check modes, and the kind of path to pick. It is
 * Serializable so it can travel in an intent extra, and it extends BaseObservable so bound views
 * can observe it. Only a change of the current directory notifies observers.
 */
package com.solvaria.widget.picker.file;

import android.os.Environment;

import androidx.databinding.BaseObservable;

import com.solvaria.widget.BR;
import com.solvaria.widget.R;
import com.ralrolor.last.view.recycler.adapter.ListSelectAdapter;

import java.io.File;
import java.io.Serializable;

public class PickerConfig extends BaseObservable implements Serializable {

    public enum PathKind {
        FILE,
        FOLDER,
        FILE_OR_FOLDER
    }

    /**
     * Layout, view-id and icon resources are fixed at construction; none has a setter.
     */
    private int itemLayout = R.layout.recycler_item_file_picker;
    private int iconId = R.id.picker_recycler_item_icon;
    private int nameId = R.id.picker_recycler_item_name;
    private int descId = R.id.picker_recycler_item_desc;
    private int selectId = R.id.picker_recycler_item_select;

    private int fileIcon = R.mipmap.icon_file;
    private int folderIcon = R.mipmap.icon_folder;

    /**
     * Evaluated when each instance is created, so every new config starts at the external storage
     * root.
     */
    private File currentDir = Environment.getExternalStorageDirectory();
    private ListSelectAdapter.SelectMode selectionMode = ListSelectAdapter.SelectMode.SINGLE;
    private ListSelectAdapter.CheckMode viewMode = ListSelectAdapter.CheckMode.SELECT;
    private PathKind pickType = PathKind.FILE;

    /**
     * @return the currentDir
     */
    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Rejects unreadable directories by returning false and leaving the old value and observers
     * untouched. A null argument throws before any check. On success it notifies BR.currentDir so
     * bound views refresh.
     */
    public boolean setCurrentDir(File currentDir) {
        if (!currentDir.canRead()) {
            return false;
        }
        this.currentDir = currentDir;
        this.notifyPropertyChanged(BR.currentDir);
        return true;
    }

    public ListSelectAdapter.SelectMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * Unlike setCurrentDir, this sends no change notification.
     */
    public void setSelectionMode(ListSelectAdapter.SelectMode selectionMode) {
        this.selectionMode = selectionMode;
    }


    /**
     * @return the viewMode
     */
    public ListSelectAdapter.CheckMode getViewMode() {
        return viewMode;
    }

    public PathKind getPickType() {
        return pickType;
    }

    /**
     * When the selection mode is MULTI, FilePicker.open() overwrites this value with FILE.
     */
    public void setPickType(PathKind pickType) {
        this.pickType = pickType;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }

    public int getDescId() {
        return descId;
    }

    public int getSelectId() {
        return selectId;
    }

    public int getFileIcon() {
        return fileIcon;
    }

    public int getFolderIcon() {
        return folderIcon;
    }
}
