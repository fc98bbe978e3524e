package com.cynorel.whiteboardlib.model;

import android.text.TextUtils;

/**
 * One image of the picker: its file path and its name.
 */
public class ImageItem {
    public String path;
    public String name;

    public ImageItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Equality is by path only, as in FileNode; the picker's selection relies on it.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            // An object of another class lands in the catch and falls back to identity.
            ImageItem item = (ImageItem) obj;
            return TextUtils.equals(item.path, path);
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
