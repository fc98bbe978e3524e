/*
 * Pairs an int id with a value; the one-argument constructor leaves data null.
 */
package com.cynorel.whiteboardlib.model;

public class IdentifiedData<T> {
    public int id;

    public T data;

    public IdentifiedData(int id) {
        this.id = id;
    }

    public IdentifiedData(int id, T data) {
        this.id = id;
        this.data = data;
    }
}
