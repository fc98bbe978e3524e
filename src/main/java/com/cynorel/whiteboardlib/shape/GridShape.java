package com.cynorel.whiteboardlib.shape;

/**
 * Rounded rectangle: the x and y corner radii r1 and r2 default to 20 and are public.
 */
public class GridShape extends FilledPathShape {
    public int r1 = 20;
    public int r2 = 20;

    public GridShape() {
        super();
    }

    @Override
    public int getType() {
        // Type code for the grid.
        return 13;
    }
}
