package com.solvaria.widget;

/**
 * Ids of the data-binding properties of this package (the class data binding generates).
 */
public class BR {
    /**
     * Bindings report changes of currentDir under this id.
     */
    public static final int currentDir = 1;
}
