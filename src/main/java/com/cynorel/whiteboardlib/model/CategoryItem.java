/*
 * Plain holder pairing a category number with an icon string, a sort order and a name.
 */
package com.cynorel.whiteboardlib.model;

public class CategoryItem {
    public int category;
    public String icon;
    public int sortOrder;
    public String name;

    public CategoryItem(int category, String icon, int sortOrder, String name) {
        this.category = category;
        this.icon = icon;
        this.sortOrder = sortOrder;
        this.name = name;
    }
}
