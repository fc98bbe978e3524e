/*
 * File entry keyed by its path. Two FileNodes are equal when TextUtils.equals matches their paths,
 * two nulls included; other types fall back to identity after the cast exception is printed.
 */
package com.cynorel.whiteboardlib.model;

import android.text.TextUtils;

import java.util.List;

public class FileNode {
    public String name;
    public String path;
    public List<ImageItem> children;
    public ImageItem parent;

    @Override
    public boolean equals(Object obj) {
        try {
            FileNode node = (FileNode) obj;
            return TextUtils.equals(node.path, path);
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
