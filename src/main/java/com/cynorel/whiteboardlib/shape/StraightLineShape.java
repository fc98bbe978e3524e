/*
 * FreehandShape subtype whose only own behaviour is type code 3.
 */
package com.cynorel.whiteboardlib.shape;

public class StraightLineShape extends FreehandShape {

    @Override
    public int getType() {
        return 3;
    }
}
