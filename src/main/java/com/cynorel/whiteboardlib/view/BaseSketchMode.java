/*
 * Base for sketch modes chained as visitors. Each touch or canvas callback carries a layer, and
 * the mode whose modeId matches handles it through its abstract handle and draw hooks; otherwise
 * the callback passes to the next linked mode. Modes share the board's shapes list and an
 * off-screen bitmap sized to the view at construction. They keep the latest touch position divided
 * by SketchView.scale, and record actions in the board's pen history, trimmed to ten entries.
 */
package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.view.action.BaseAction;
import com.cynorel.whiteboardlib.view.visitor.CanvasContext;
import com.cynorel.whiteboardlib.view.visitor.ShapeVisitor;
import com.cynorel.whiteboardlib.view.visitor.TouchContext;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSketchMode implements ShapeVisitor {
	public volatile List<Shape> shapes;
	public float scaledX;
	public float scaledY;
	public float downX;
	public float downY;
	public float scaledStartX;
	public float scaledStartY;
	public ShapeVisitor nextMode;
	public Canvas overlayCanvas;
	public Paint secondaryPaint;
	public Paint paint;
	public Canvas mainCanvas;
	public Bitmap bitmap;
	public Canvas bitmapCanvas;
	public SketchView sketchView;
	public ShapeVisitor fallbackMode;
	public Board document;

	/**
	 * The layer number that this mode answers to in the visitor chain; modes start at 0 until
	 * setModeId changes it.
	 */
	public int modeId = 0;

	public BaseSketchMode(View sketchView, List<Shape> shapes,
			Board document) {
		this.sketchView = (SketchView) sketchView;
		this.shapes = shapes;
		this.document = document;
		// The view must already be measured, because Bitmap.createBitmap throws on a zero width or
		// height.
		bitmap = Bitmap.createBitmap(sketchView.getMeasuredWidth(),
				sketchView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setMainCanvas(Canvas canvas) {
		mainCanvas = canvas;
	}

	public void setOverlayCanvas(Canvas canvas) {
		overlayCanvas = canvas;
	}

	public void setDocument(Board document) {
		this.document = document;
		// The mode then holds the board's own list, so shapes that either side adds show up for
		// both.
		shapes = document.shapes;
	}

	public void onModeStart() {
	};

	/**
	 * 添加action
	 * 
	 * @param action
	 */
	public void pushAction(BaseAction action) {
		// Drops every pen entry after the current one before appending, so a new action discards
		// the redo tail. Example: pens [a,b,c,d] with currentPen b and status 0 gives index 2,
		// removes c and d, and yields [a,b,action]. When the status is 1, b itself is removed too.
		// A currentPen that is not in the list leaves index at -1, and nothing is removed.
		int index = document.pens.lastIndexOf(document.currentPen);
		if (document.currentPen != null
				&& document.currentPen.status != 1) {
			index++;
		}
		List<BaseAction> remove = new ArrayList<BaseAction>();
		for (int i = 0; i < document.pens.size(); i++) {
			if (index == i) {
				index++;
				remove.add(document.pens.get(i));
			}
		}
		document.pens.removeAll(remove);

		document.currentPen = action;
		document.pens.add(action);
		// The history keeps at most ten actions, and the oldest one is dropped first.
		if (document.pens.size() > 10) {
			document.pens.remove(0);
		}

	}

	public void clearBuffer() {
		// CLEAR mode erases the whole buffer bitmap to transparent whatever the colour argument
		// is.
		bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	@Override
	public void touch(TouchContext context) {
		// Uses the pointer that caused this event and divides by the view scale, so the
		// coordinates are in unscaled drawing space.
		scaledX = context.event.getX(context.event.getActionIndex())
				/ SketchView.scale;
		scaledY = context.event.getY(context.event.getActionIndex())
				/ SketchView.scale;

	}

	@Override
	public void afterTouch(TouchContext context) {
		// These coordinates are raw view coordinates of the primary pointer, unlike scaledX and
		// scaledY.
		downX = context.event.getX();
		downY = context.event.getY();
	}

	@Override
	public void beginTouch(TouchContext context) {
		scaledX = context.event.getX(context.event.getActionIndex())
				/ SketchView.scale;
		scaledY = context.event.getY(context.event.getActionIndex())
				/ SketchView.scale;
		// Callbacks are routed as written: beginTouch to handleDown, pointerDown to handlePointerDown,
		// moveTouch to handleMove, endTouch to handleUp, pointerUp to
		// handlePointerUp.
		if (context.layer == getModeId()) {
			handleDown(context.event);
		} else if (nextMode != null) {
			// When no next mode is linked, an event for another layer is dropped silently.
			nextMode.beginTouch(context);
		}
	}

	@Override
	public void pointerDown(TouchContext context) {
		if (context.layer == getModeId()) {
			handlePointerDown(context.event);
		} else if (nextMode != null) {
			nextMode.pointerDown(context);
		}
	}

	@Override
	public void moveTouch(TouchContext context) {
		if (context.layer == getModeId()) {
			handleMove(context.event);
		} else if (nextMode != null) {
			nextMode.moveTouch(context);
		}
	}

	@Override
	public void endTouch(TouchContext context) {
		if (context.layer == getModeId()) {
			handleUp(context.event);
		} else if (nextMode != null) {
			nextMode.endTouch(context);
		}

	}

	@Override
	public void pointerUp(TouchContext context) {
		if (context.layer == getModeId()) {
			handlePointerUp(context.event);
		} else if (nextMode != null) {
			nextMode.pointerUp(context);
		}

	}

	@Override
	public void drawCanvas(CanvasContext context) {
		if (context.layer == getModeId()) {
			drawSelf(context.canvas);
		} else if (nextMode != null) {
			nextMode.drawCanvas(context);
		}
	}

	@Override
	public void beginCanvas(CanvasContext context) {
		if (context.layer == getModeId()) {
			drawBack(context.canvas);
		} else if (nextMode != null) {
			nextMode.beginCanvas(context);
		}
	}

	@Override
	public void endCanvas(CanvasContext context) {
		if (context.layer == getModeId()) {
			drawOver(context.canvas);
		} else if (nextMode != null) {
			nextMode.endCanvas(context);
		}

	}

	public void drawShapes() {
		// The canvas is cleared first, and the shapes are redrawn in list order, so later shapes
		// cover earlier ones.
		SketchView.clearCanvas(mainCanvas);
		for (int i = 0; i < shapes.size(); i++) {
			Shape shape = shapes.get(i);
			shape.draw(mainCanvas);
		}
	}

	@Override
	public void linkNext(ShapeVisitor next) {
		nextMode = next;
	}

	public abstract void handleDown(MotionEvent event);

	public abstract void handlePointerDown(MotionEvent event);

	public abstract void handleMove(MotionEvent event);

	public abstract void handlePointerUp(MotionEvent event);

	public abstract void handleUp(MotionEvent event);

	public abstract void drawSelf(Canvas canvas);

	public abstract void drawBack(Canvas canvas);

	public abstract void drawOver(Canvas canvas);

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}
}
