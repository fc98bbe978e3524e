package com.cynorel.whiteboardlib.shape;

/**
 * Rows and columns default to 20 and are public.
 */
public class GridShape extends FilledPathShape {
    public int gridRows = 20;
    public int gridColumns = 20;

    public GridShape() {
        super();
    }

    @Override
    public int getType() {
        // Type code for the grid.
        return 13;
    }
}
