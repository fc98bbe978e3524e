/*
 * Mutable state for one SketchView: pens and the current pen, shapes with undo and redo lists,
 * cache and buffer bitmaps, draw mode, pen size and layers. Every field is public and shared by
 * reference.
 */
package com.cynorel.whiteboardlib.model;

import android.graphics.Bitmap;

import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.view.SketchView;
import com.cynorel.whiteboardlib.view.action.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Board {
    public SketchView sketchView;
    public List<BaseAction> pens;
    public BaseAction currentPen;

    public List<Shape> shapes;
    public List<Shape> undoShapes;
    public List<Shape> redoShapes;

    public Bitmap cacheBitmap;
    public Bitmap bufferBitmap;

    public int drawMode;
    public int penSize;
    public List<Layer> layers;

    public Board(SketchView sketchView) {
        this.sketchView = sketchView;
        // These are synchronized wrappers, so iterating them still needs a lock on the list
        // itself.
        undoShapes = Collections.synchronizedList(new ArrayList<Shape>());
        redoShapes = Collections.synchronizedList(new ArrayList<Shape>());
        layers = Collections.synchronizedList(new ArrayList<Layer>());
        // Copy-on-write lets a loop over shapes read a snapshot while other code adds or removes
        // shapes.
        shapes = new CopyOnWriteArrayList<>();
        pens = Collections.synchronizedList(new ArrayList<BaseAction>());
        bufferBitmap = null;
        cacheBitmap = null;
        drawMode = 2;
        penSize = 1;
    }
}
