/*
 * Pairs a data value with an int position and gives the pair value equality: two items are equal
 * when both position and data match, and hashCode mixes the same two fields so that equal items
 * hash alike.
 */
package com.ralrolor.last.view.recycler.item;

import java.util.Arrays;

public class IndexedItem<D> {
    private int position;
    private D data;

    public IndexedItem(int position, D data) {
        this.position = position;
        this.data = data;
    }

    public int getPosition() {
        return position;
    }

    public D getData() {
        return this.data;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // Anything that is not an IndexedItem, including null, falls back to identity
            // comparison.
            if (!(obj instanceof IndexedItem)) {
                return super.equals(obj);
            }

            IndexedItem other = (IndexedItem) obj;
            Object otherData = other.getData();
            return this.matches(other.position, otherData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    public boolean matches(int position, Object data) {
        int ownPosition = this.getPosition();

        if (ownPosition == position) {
            Object ownData = this.getData();
            // Null data matches only null; otherwise the argument's equals decides. For example,
            // (3, "a") matches an item at 3 holding "a" but not one at 4.
            if (data == null) {
                return ownData == null;
            } else {
                return data.equals(ownData);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{position, data});
    }
}
