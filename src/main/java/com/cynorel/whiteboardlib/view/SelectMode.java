/*
 * Lets the user pick whiteboard shapes by tapping one or dragging a rectangle, then move, stretch,
 * scale, rotate, copy, delete, recolor or restack the selection. Touches arrive through
 * handleDown, handleMove and handleUp. While status is 0, a press starts a tap or rubber band and
 * the release runs selectByTouch. Once status is 1, handleTouch picks a handle from the points
 * array, each move goes through dragHandle, and the release completes the undo record. These steps
 * share selectedShapes, the 24-float points array, the incremental matrix that both handles and
 * shapes pass through, and bitmapCanvas, where the box, handles and knob are drawn; a lone image
 * takes the handle positions from its bounds mapped through its bitmapMatrix instead.
 */
package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.popup.FillingPopup;
import com.cynorel.whiteboardlib.popup.OperatePopupWindow;
import com.cynorel.whiteboardlib.shape.CurveShape2;
import com.cynorel.whiteboardlib.shape.GridShape;
import com.cynorel.whiteboardlib.shape.FilledPathShape;
import com.cynorel.whiteboardlib.shape.FreehandShape;
import com.cynorel.whiteboardlib.shape.ImageShape;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.PathShape;
import com.cynorel.whiteboardlib.shape.PointStrokeElement;
import com.cynorel.whiteboardlib.shape.RectangleShape;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.shape.TextShape;
import com.cynorel.whiteboardlib.shape.base.PathElement;
import com.cynorel.whiteboardlib.util.BitmapUtils;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.FloatArrays;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.util.PopupUtils;
import com.cynorel.whiteboardlib.view.action.GroupPaintAction;
import com.cynorel.whiteboardlib.view.action.HistoryAction;
import com.cynorel.whiteboardlib.view.action.InsertAction;
import com.cynorel.whiteboardlib.view.action.PaintAction;
import com.cynorel.whiteboardlib.view.action.SelectionAction;
import com.cynorel.whiteboardlib.view.action.ShapeMoveAction;
import com.cynorel.whiteboardlib.view.action.ZOrderAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectMode extends BaseSketchMode {

    /**
     * The current selection. Moving, scaling, rotation, recoloring, z-order changes and deletion
     * all act on this list, and selectByTouch, selectAll and selectShape clear it before filling
     * it again.
     */
    private List<Shape> selectedShapes;
    /**
     * This is opened on the press by beginMoveCommand and completed on release by onTouchUp.
     */
    HistoryAction moveCommand;
    /**
     * This is the previous pointer position, not the original press. handleMove overwrites it
     * after every move, so scale ratios, rotation angles and translations are all per-event
     * increments.
     */
    private float downX, downY;
    /**
     * Set only by handleDown to the press position; handleMove measures each move against it to
     * decide when a tap has turned into a rubber-band drag.
     */
    private float lastX, lastY;
    float centerX, centerY;
    /**
     * copySelection fills this with copies that it also appends to shapes. While activeHandle is
     * 7, moves translate only these copies. onTouchUp empties the list afterwards, and the copies
     * stay in shapes.
     */
    private List<Shape> copiedShapes;       //存储复制的元素
    /**
     * Besides the listed codes, delete sets 6, which onTouchUp and dragHandle read as a return to
     * status 0. The midpoint codes pair with points as 16 top (indices 16,17), 17 bottom (18,19),
     * 18 left (20,21) and 19 right (22,23).
     */
    private int activeHandle = 0;     //当前操作的控制点：0 无，1 整体移动，2/3/4/5 四个角点，7 复制，8 删除，9 旋转，16-19 四边中点
    /**
     * Edges of the selection box in canvas pixels. updateHandles derives the corners, knob line,
     * centre and edge midpoints in points from them; the knob position itself is left to
     * drawRotateHandle.
     */
    private float selLeft, selRight, selTop, selBottom;
    /**
     * Margin added on each side of the content bounds by selectByTouch and selectShape for
     * non-image shapes; selectAll and recalcBounds build the box without it.
     */
    float selectPadding = 20;
    private SketchView sketchView;
    /**
     * Holds the most recent incremental transform. scalePoints, rotatePoints and translatePoints
     * replace it and map the handle points through it, and their callers then apply the same
     * matrix to the shapes and to boundPath, so handles, box and shapes move in step.
     */
    private Matrix matrix = new Matrix();
    private Bitmap cursorBitmap, copyBitmap, deleteBitmap;  //游标，复制按钮图片，删除按钮图片
    /**
     * Radius of the rotate knob circle drawn by drawRotateHandle.
     */
    private final float knobRadius = 10;
    /**
     * Half the side of the square hit zone around each handle, so a press within 30 px on both
     * axes hits it; a third of it, 10 px, is the radius of the drawn handle circles.
     */
    private final float handleSize = 30;
    /**
     * Smallest distance, in px, that scaleByHandle lets a stretched edge come to the fixed
     * opposite edge before it clamps the scale.
     */
    final float selectPaddingMin = 30.f;
    private Paint markPaint;            //操作符的画笔
    /**
     * Extra hit margin used only for the bottom-right corner, widening its zone to 34 px on each
     * side of the point.
     */
    private final float handleRadius = 4.f;
    private Paint selectPaint;          //选中路径与虚线的画笔
    private Paint handlePaint;          //顶点控制按钮画笔
    private Path selectPath = new Path();
    private Path boundPath = new Path();    //矩形路径
    /**
     * Hit areas for the copy and delete buttons, sized from their bitmaps with the top-left at the
     * canvas origin; handleTouch tests a press against them only after every handle and the body
     * have missed.
     */
    private RectF copyRect, deleteRect;
    /**
     * Ten px dash, ten px gap, used for the rubber-band rectangle; the effect is dropped once a
     * selection is drawn and restored on the next fresh press.
     */
    final float dashPattern[] = {10, 10};
    /**
     * 0 means nothing is selected and a press starts a new tap or rubber band; 1 means a selection
     * exists and presses are routed to handleTouch.
     */
    private int status;
    /**
     * Rubber-band rectangle: left and top come from the press, right and bottom from the latest
     * move, so it may be inverted until selectByTouch swaps its edges.
     */
    private RectF selectRect = new RectF();
    private RectF selectBounds = new RectF();               //最大化包含选中的元素的矩形。
    /**
     * A fresh press sets 1, handleMove promotes it to 2 once the pointer has strayed far enough
     * from the press, and selectAll sets 2 directly.
     */
    private int selectMode = 1;         //单个选中(1)或者多个同时选定(2)
    // 0-7 四个角点，8-9 旋转按钮，10-13 旋转线端点，14-15 中心点，16-23 四边中点
    private float[] points = new float[24];
    /**
     * Ten dp converted to px in the constructor; updateHandles and updatePointsFromRect place
     * points[11] that far plus another 10 px above the top edge.
     */
    private float rotateOffset;          //旋转按钮到图片的y轴方向线段的长度
    /**
     * Created on first use by showColorPopup and showFillPopup, whose callbacks send the chosen
     * color to setLineColor and applyFillColor.
     */
    FillingPopup lineColorPopup;
    FillingPopup fillColorPopup;

    /**
     * Toolbar popup shown under the selection by updateToolbar; dragHandle, scaleByDistance and
     * scaleByHandle hide it while the selection is being changed.
     */
    OperatePopupWindow operaPopup;
    /**
     * Reused by moveShapes, which overwrites it with a fresh translation on each call.
     */
    Matrix translateMatrix = new Matrix();

    /**
     * The view is cast to SketchView, so only a SketchView can host this mode. The constructor
     * loads the button bitmaps, sizes their hit rectangles and builds the three paints used on the
     * overlay.
     */
    public SelectMode(View view, List<Shape> shapes, Board sketchDocument) {
        super(view, shapes, sketchDocument);
        selectedShapes = new ArrayList<>();
        copiedShapes = new ArrayList<>();
        sketchView = (SketchView) view;
        rotateOffset = DensityUtil.dpToPx(sketchView.getContext(), 10);
        operaPopup = new OperatePopupWindow(sketchView.getContext(), this, sketchView);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 200;
        options.outHeight = 200;
        // The cursor icon is decoded scaled to 50 by 50 px.
        cursorBitmap = BitmapUtils.decodeScaledResource(view.getContext(), R.drawable.ic_amdox_guangbiao, 50, 50);
        copyBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.mark_copy);
        deleteBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.mark_delete);
        // The button hit rectangles take the bitmaps' pixel sizes and sit with their top-left
        // corner at (0, 0).
        copyRect = new RectF(0, 0, copyBitmap.getWidth(), copyBitmap.getHeight());
        deleteRect = new RectF(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight());

        // Translucent filled paint for the rotate knob and the line joining it to the top edge.
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        markPaint.setColor(view.getResources().getColor(R.color.tran_mark_color));
        markPaint.setStrokeWidth(5);
        markPaint.setAntiAlias(true);
        markPaint.setStyle(Paint.Style.FILL);

        // Stroked, dashed paint for the rubber band and the selection box.
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        selectPaint.setColor(view.getResources().getColor(R.color.select_color));
        selectPaint.setStrokeWidth(5);
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setPathEffect(new DashPathEffect(dashPattern, 0));

        // Filled paint for the corner and midpoint handle circles.
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        handlePaint.setColor(view.getResources().getColor(R.color.select_color));
        handlePaint.setStrokeWidth(5);
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public int getActiveHandle() {
        return activeHandle;
    }

    /**
     * Public setter; the next handleMove and onTouchUp act on whatever code is set here.
     */
    public void setActiveHandle(int activeHandle) {
        this.activeHandle = activeHandle;
    }

    //根据矩阵映射，更新points
    private void mapPoints(float[] points) {
        matrix.mapPoints(points);
    }

    /**
     * Replaces matrix with a scale of (sx, sy) about (fx, fy) and maps all 24 point values through
     * it. For example, sx = 2 about (100, 100) moves a handle at (110, 100) to (120, 100).
     */
    private void scalePoints(float sx, float sy, float fx, float fy) {
        matrix.setScale(sx, sy, fx, fy);
        mapPoints(this.points);
    }


    /**
     * Replaces matrix with a rotation by degrees about (px, py) and maps the handle points,
     * leaving matrix ready for the same rotation to be applied to the shapes.
     */
    private void rotatePoints(float degrees, float px, float py) {
        matrix.setRotate(degrees, px, py);
        mapPoints(points);
    }

    /**
     * Replaces matrix with a translation by (dx, dy) and shifts every handle point by it;
     * dragHandle then applies the same matrix to each selected shape.
     */
    private void translatePoints(float dx, float dy) {
        matrix.reset();
        matrix.setTranslate(dx, dy);
        mapPoints(points);
    }

    /**
     * Entry point for a press. With nothing selected it starts a new tap or rubber band; otherwise
     * it records the press and lets handleTouch decide which handle, if any, was hit.
     */
    private void onTouchDown(MotionEvent ev) {
        if (status == 0) {
            // onTouchUp and selectShape clear the dash effect, so each fresh rubber band gets it
            // back here.
            selectPaint.setPathEffect(new DashPathEffect(dashPattern, 0));
            // Every new gesture starts as a tap; handleMove decides later whether it became a
            // drag.
            selectMode = 1;
            selectRect.left = ev.getX();
            selectRect.top = ev.getY();
            downX = ev.getX();
            downY = ev.getY();
        } else if (status == 1) {    //如果已经选中
            downX = ev.getX();
            downY = ev.getY();
            handleTouch(downX, downY, ev);
        }
    }

    /**
     * 记录选中元素操作前的状态
     */
    private void beginMoveCommand() {
        // The old state is snapshotted and the action pushed at press time. onTouchUp later stores
        // the new state into this same object through moveCommand, so the two calls must stay
        // paired.
        moveCommand = new HistoryAction(document);
        moveCommand.saveOldElements(selectedShapes);
        pushAction(moveCommand);

    }

    /**
     * Branches are tested in a fixed order: the four edge midpoints, the top-left corner, the
     * rotate knob, bottom-left, top-right, bottom-right, then the body and the copy and delete
     * buttons; the first match wins. A handle hit is a press within handleSize on both axes, so
     * with the top-left corner at (100, 50) a press at (120, 70) picks handle 2. A press that hits
     * nothing ends the selection and is replayed as a fresh press.
     */
    private void handleTouch(Float x, Float y, MotionEvent ev) {

        // Body bounds are read from the top-left, top-right and bottom-right points, giving an
        // axis-aligned body test in the non-image branch.
        float left = points[0], top = points[1],
                right = points[2], bottom = points[5];
        // A lone image gets its own branch because its body is tested with hitTestImage, which
        // follows the image's rotation and scale.
        if (selectedShapes.size() == 1 && selectedShapes.get(0).getType() == 12) {
            Logger.log(SketchView.TAG, "left-" + points[6] + "bottom-" + points[7]);
            ImageShape imageShape = (ImageShape) selectedShapes.get(0);
            // Raw event coordinates, later mapped into the image's own space by hitTestImage.
            float imgPoint[] = new float[]{ev.getX(), ev.getY()};
            // Each midpoint zone is a 60 by 60 px square centred on its entry in points.
            if (x >= points[16] - handleSize && x <= points[16] + handleSize && y >= points[17] - handleSize && y <= points[17] + handleSize) {
                activeHandle = 16;
                beginMoveCommand();
            } else if (x >= points[18] - handleSize && x <= points[18] + handleSize && y >= points[19] - handleSize && y <= points[19] + handleSize) {
                activeHandle = 17;
                beginMoveCommand();
            } else if (x >= points[20] - handleSize && x <= points[20] + handleSize && y >= points[21] - handleSize && y <= points[21] + handleSize) {
                activeHandle = 18;
                beginMoveCommand();
            } else if (x >= points[22] - handleSize && x <= points[22] + handleSize && y >= points[23] - handleSize && y <= points[23] + handleSize) {
                activeHandle = 19;
                beginMoveCommand();
            } else if (x >= points[18] - handleSize && x <= points[18] + handleSize && y >= points[19] - handleSize && y <= points[19] + handleSize) {
                activeHandle = 17;
                beginMoveCommand();
            } else if (x >= points[20] - handleSize && x <= points[20] + handleSize && y >= points[21] - handleSize && y <= points[21] + handleSize) {
                activeHandle = 18;
                beginMoveCommand();
            } else if (x >= points[22] - handleSize && x <= points[22] + handleSize && y >= points[23] - handleSize && y <= points[23] + handleSize) {
                activeHandle = 19;
                beginMoveCommand();
            } else if (x >= points[0] - handleSize && x <= points[0] + handleSize && y >= points[1] - handleSize && y <= points[1] + handleSize) {
                activeHandle = 2;
                beginMoveCommand();
            } else if (x >= points[8] - handleSize && x <= points[8] + handleSize && y >= points[9] - handleSize && y <= points[9] + handleSize) {
                if (activeHandle != 9) {
                    centerX = (points[0] + points[2]) / 2;
                    centerY = (points[1] + points[5]) / 2;
                }
                beginMoveCommand();
                activeHandle = 9;
            } else if (x >= points[6] - handleSize && x <= points[6] + handleSize && y >= points[7] - handleSize && y <= points[7] + handleSize) {
                activeHandle = 3;
                beginMoveCommand();
            } else if (x >= points[2] - handleSize && x <= points[2] + handleSize && y >= points[3] - handleSize && y <= points[3] + handleSize) {
                activeHandle = 4;
                beginMoveCommand();
            } else if (x >= points[4] - handleSize - handleRadius && x <= points[4] + handleSize + handleRadius && y >= points[5] - handleSize - handleRadius && y <= points[5] + handleSize + handleRadius) {
                activeHandle = 5;
                beginMoveCommand();
            } else if (hitTestImage(imageShape, imgPoint) && activeHandle == 7) {
                copySelection();
            } else if (hitTestImage(imageShape, imgPoint)) {    //如果选中图片里面的话 就进行图片操作模式。
                activeHandle = 1;
                beginMoveCommand();
            } else if (copyRect.contains(x, y)) {
                activeHandle = 7;
            } else if (deleteRect.contains(x, y)) {
                // delete acts at once and sets status to 0 itself.
                activeHandle = 8;
                delete();
            } else {
                // The press missed everything: hide the toolbar, wipe the overlay, drop the
                // selection highlight and fall back to status 0.
                operaPopup.dismiss();
                System.out.println("operaMode-status = 0");
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Text shapes receive a blur mask filter as a highlight when rubber-band or
                // select-all picks them; clearing it here removes that highlight.
                for (Shape shape : selectedShapes) {
                    if (shape.paint == null)
                        break;
                    shape.paint.setMaskFilter(null);
                }
                sketchView.refreshCanvas();
                selectPath.reset();
                activeHandle = 0;
                status = 0;
                // status is now 0, so this replay takes the first branch of onTouchDown and the
                // same press begins a new tap or rubber band.
                onTouchDown(ev);
            }

        } else {
            // Multi-shape selections and single non-image shapes use the axis-aligned box edges
            // for the body test.
            Logger.log(SketchView.TAG, "left-" + points[6] + "bottom-" + points[7]);
            if (x >= points[16] - handleSize && x <= points[16] + handleSize && y >= points[17] - handleSize && y <= points[17] + handleSize) {
                activeHandle = 16;
                beginMoveCommand();
            } else if (x >= points[18] - handleSize && x <= points[18] + handleSize && y >= points[19] - handleSize && y <= points[19] + handleSize) {
                activeHandle = 17;
                beginMoveCommand();
            } else if (x >= points[20] - handleSize && x <= points[20] + handleSize && y >= points[21] - handleSize && y <= points[21] + handleSize) {
                activeHandle = 18;
                beginMoveCommand();
            } else if (x >= points[22] - handleSize && x <= points[22] + handleSize && y >= points[23] - handleSize && y <= points[23] + handleSize) {
                activeHandle = 19;
                beginMoveCommand();
            } else if (x >= points[18] - handleSize && x <= points[18] + handleSize && y >= points[19] - handleSize && y <= points[19] + handleSize) {
                activeHandle = 17;
                beginMoveCommand();
            } else if (x >= points[20] - handleSize && x <= points[20] + handleSize && y >= points[21] - handleSize && y <= points[21] + handleSize) {
                activeHandle = 18;
                beginMoveCommand();
            } else if (x >= points[22] - handleSize && x <= points[22] + handleSize && y >= points[23] - handleSize && y <= points[23] + handleSize) {
                activeHandle = 19;
                beginMoveCommand();
            } else if (x >= points[0] - handleSize && x <= points[0] + handleSize && y >= points[1] - handleSize && y <= points[1] + handleSize) {
                activeHandle = 2;
                beginMoveCommand();
            } else if (x >= points[8] - handleSize && x <= points[8] + handleSize && y >= points[9] - handleSize && y <= points[9] + handleSize) {
                if (activeHandle != 9) {
                    centerX = (points[0] + points[2]) / 2;
                    centerY = (points[1] + points[5]) / 2;
                }
                beginMoveCommand();
                activeHandle = 9;
            } else if (x >= points[6] - handleSize && x <= points[6] + handleSize && y >= points[7] - handleSize && y <= points[7] + handleSize) {
                activeHandle = 3;
                beginMoveCommand();
            } else if (x >= points[2] - handleSize && x <= points[2] + handleSize && y >= points[3] - handleSize && y <= points[3] + handleSize) {
                activeHandle = 4;
                beginMoveCommand();
            } else if (x >= points[4] - handleSize - handleRadius && x <= points[4] + handleSize + handleRadius && y >= points[5] - handleSize - handleRadius && y <= points[5] + handleSize + handleRadius) {
                activeHandle = 5;
                beginMoveCommand();
            } else if (x >= left && x < right && y >= top && y <= bottom && activeHandle == 7) {
                // Same copy-mode rule as for images: a body press while activeHandle is 7 makes
                // the copies.
                copySelection();
            } else if (x >= left && x < right && y >= top && y <= bottom) {
                // A body press starts a whole-selection move; each later move translates by the
                // distance covered since the previous event.
                activeHandle = 1;
                beginMoveCommand();
            } else if (copyRect.contains(x, y)) {
                activeHandle = 7;
            } else if (deleteRect.contains(x, y)) {
                activeHandle = 8;
                delete();
            } else {
                if (selectedShapes.size() == 1 && selectMode == 1 && selectedShapes.get(0).getType() == 12) {
                    //图片的操作是一直需要判断图片内判定区。如果不在判定区，就进行下一步操作。
                    boolean isImage = hitTestImage((ImageShape) selectedShapes.get(0), new float[]{ev.getX(), ev.getY()});
                    if (isImage) {
                        activeHandle = 1;
                        beginMoveCommand();
                        return;
                    }
                }

                //不在选中范围，操作菜单隐藏。点其他地方都初始化
                operaPopup.dismiss();
                System.out.println("operaMode-status = 0");
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                for (Shape shape : selectedShapes) {
                    if (shape.paint == null)
                        break;
                    shape.paint.setMaskFilter(null);
                }
                sketchView.refreshCanvas();
                selectPath.reset();
                activeHandle = 0;
                status = 0;
                // Replays the press with status 0 so that it starts a new selection.
                onTouchDown(ev);
            }
        }
    }

    /**
     * 操作元素。
     *
     * @param operaMode 模式
     * @param x
     * @param y
     */
    private void dragHandle(int operaMode, Float x, Float y) {
        // The toolbar is hidden for any drag except a copy drag.
        if (operaPopup.isShowing() && operaMode != 7) {  //移动时操作菜单隐藏
            operaPopup.dismiss();
        }
        // Edge midpoints stretch along one axis against a fixed point on the opposite edge: top
        // (16) keeps the bottom-left corner's y, bottom (17) the top-left's y, left (18) the
        // top-right's x and right (19) the top-left's x. The last argument 1 means vertical and 0
        // horizontal.
        if (operaMode == 16) {//四个拉伸
            scaleByHandle(x, y, points[6], points[7], 1);
        } else if (operaMode == 17) {
            scaleByHandle(x, y, points[0], points[1], 1);
        } else if (operaMode == 18) {
            scaleByHandle(x, y, points[2], points[3], 0);
        } else if (operaMode == 19) {
            scaleByHandle(x, y, points[0], points[1], 0);
        } else if (operaMode == 2) {
            // Corner handles 2, 3, 4 and 5 all scale uniformly about the centre; which corner was
            // pressed does not change the calculation.
            scaleByDistance(x, y);
        } else if (operaMode == 9) {
            // The rotate knob turns the selection by the angle swept since the previous event.
            rotateSelection(x, y);
        } else if (operaMode == 3) {
            scaleByDistance(x, y);
        } else if (operaMode == 4) {
            scaleByDistance(x, y);
        } else if (operaMode == 5) {
            activeHandle = 5;
            scaleByDistance(x, y);
        } else if (operaMode == 1) {
            // Whole-selection move: both layers are cleared so the shapes and the overlay are
            // drawn afresh at their new place.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // downX and downY hold the previous event, so this is an increment; a move from (100,
            // 100) to (105, 98) translates by (5, -2).
            translatePoints(x - downX, y - downY);
            for (Shape element : selectedShapes) {
                // Freehand and path types also move their outline or path explicitly next to
                // applyMatrix. Types without a case, text (6) among them, fall to default and do
                // not move.
                switch (element.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                    case 11: {
                        FreehandShape drawnElement = (FreehandShape) element;
                        drawnElement.outline.transform(matrix); //修改元素位置操作
                        drawnElement.applyMatrix(matrix);
                        break;
                    }
                    case 4: {
                        PathElement pathElement = (PathElement) element;
                        pathElement.path.transform(matrix);
                        pathElement.applyMatrix(matrix);
                        break;
                    }
                    case 5:
                    case 13: {
                        FilledPathShape rectangleElement = (FilledPathShape) element;
                        rectangleElement.applyMatrix(matrix);
                        break;
                    }
                    case 10: {
                        CurveShape2 curveElement = (CurveShape2) element;
                        curveElement.applyMatrix(matrix);
                        break;
                    }
                    case 12: {
                        ImageShape photoElement = (ImageShape) element;
                        photoElement.applyMatrix(matrix);
                        break;
                    }
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                        element.applyMatrix(matrix);
                        break;
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                        element.applyMatrix(matrix);
                        break;
                    default:
                        break;
                }
            }
            // Handles are redrawn from the already translated points, and drawSelectPath moves the
            // kept boundPath by the same matrix.
            drawRotateHandle();
            drawHandleCircles();
            drawMidpointCircles();
            drawSelectPath();
        } else if (operaMode == 6) {
            // Code 6 is the one delete sets; here it only resets status.
            status = 0;
        } else if (operaMode == 7) {
            // Only the copies move, by the increment since the previous event; the originals stay
            // where they are.
            moveShapes(downX, downY, x, y, this.copiedShapes);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * 对选中元素进行缩放操作。
     */
    private void scaleSelectedShapes(float sx, float sy, float fx, float fy) {

        // The caller must already have set matrix to this scale, through scalePoints, since the
        // non-image cases apply matrix directly.
        for (Shape element : selectedShapes) {
            switch (element.getType()) {
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 11: {
                    FreehandShape drawnElement = (FreehandShape) element;
                    drawnElement.outline.transform(matrix); //修改元素位置操作
                    drawnElement.applyMatrixInPlace(matrix);
                    break;
                }
                case 4: {
                    PathElement pathElement = (PathElement) element;
                    pathElement.path.transform(matrix);
                    pathElement.applyMatrixInPlace(matrix);
                    break;
                }
                case 5:
                case 13: {
                    FilledPathShape rectangleElement = (FilledPathShape) element;
                    rectangleElement.applyMatrixInPlace(matrix);
                    break;
                }
                case 10: {
                    CurveShape2 curveElement = (CurveShape2) element;
                    curveElement.applyMatrixInPlace(matrix);
                    break;
                }
                case 12: {
                    ImageShape photoElement = (ImageShape) element;
                    Logger.log(SketchView.TAG, "centerf:" + points[14] + "-" + points[15]);

                    // Single-image mode scales the image itself about (fx, fy), rebuilds points
                    // from its new bounds and returns at once, so later list entries and the
                    // stroke-width step are skipped.
                    if (selectMode == 1) {

                        Matrix matrix1 = new Matrix();
                        matrix1.setScale(sx, sy, fx, fy);  //选中边框的提升
                        Logger.log(SketchView.TAG, "matrix1.setScale:" + sx + ":" + sy);
                        photoElement.applyMatrixInPlace(matrix1);
                        updatePointsFromRect(photoElement);
                        drawRotateHandle();
                        drawMidpointCircles();
                        drawImageHandles(photoElement);
                        drawImageBounds(photoElement);
                        return;
                    }
                    Matrix matrix1 = new Matrix();
                    // In a multi-selection an image is scaled about its own bounds centre in its
                    // local space: the scale comes first, then the existing bitmapMatrix, so the
                    // image grows in place along its own axes rather than about the group pivot.
                    matrix1.setScale(sx, sy, (photoElement.bounds.left + photoElement.bounds.right) / 2, (photoElement.bounds.top + photoElement.bounds.bottom) / 2);  //选中边框的提升
                    matrix1.postConcat(photoElement.bitmapMatrix);
                    photoElement.bitmapMatrix = matrix1;
                    photoElement.syncPoints();
                    break;
                }
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                    element.applyMatrixInPlace(matrix);
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    element.applyMatrixInPlace(matrix);
                    break;
                default:
                    break;
            }

            // Stroke width follows the scale on the changed axis: sx unless it is 1, as in a
            // vertical stretch, and then sy. A uniform factor of 1.2 turns a width of 5 into 6.
            if (sx != 1) {
                element.paint.setStrokeWidth(element.paint.getStrokeWidth() * sx);
            } else {
                element.paint.setStrokeWidth(element.paint.getStrokeWidth() * sy);
            }
        }
        // Redraw the overlay from the scaled points; boundPath picks up the same matrix in
        // drawSelectPath.
        drawRotateHandle();
        drawHandleCircles();
        drawMidpointCircles();
        drawSelectPath();
    }

    /**
     * Edge stretch for a lone image, done in the image's own untransformed space so that a rotated
     * image still stretches along its own sides. The inverse of bitmapMatrix carries the current
     * pointer, the previous pointer and all handle points back into that space; the ratio of their
     * distances to the opposite edge gives the factor, and the scale is placed before
     * bitmapMatrix.
     */
    private void scaleImage(float x, float y, float downX, float downY) {
        for (Shape shape : selectedShapes) {
            if (shape instanceof ImageShape) {
                ImageShape imageShape = (ImageShape) shape;

                // 逆矩阵与自身相乘单位矩阵
                Matrix inverse = new Matrix();
                // When bitmapMatrix cannot be inverted, Matrix.invert returns false and leaves
                // inverse as the identity it was created with.
                imageShape.bitmapMatrix.invert(inverse);

                // 用逆矩阵变换当前点坐标和down点坐标
                float[] currentPos = new float[]{x, y};
                float[] downPos = new float[]{downX, downY};
                float[] inverseP = new float[2];
                float[] inverseDownP = new float[2];
                inverse.mapPoints(inverseP, currentPos);
                inverse.mapPoints(inverseDownP, downPos);

                float[] inverseFixedPoints = new float[points.length];
                // points was produced by updatePointsFromRect, so mapping it back gives the
                // corners and midpoints of the image's bounds.
                inverse.mapPoints(inverseFixedPoints, points);

                if (activeHandle == 16) {    //上边中点
                    // Top edge against the fixed bottom y at index 5. With the bottom at 200,
                    // previous y 0 and current y -20, sy = (-20 - 200) / (0 - 200) = 1.1, pivoting
                    // on the bottom midpoint.
                    float sy = (inverseP[1] - inverseFixedPoints[5]) / (inverseDownP[1] - inverseFixedPoints[5]);
                    Matrix m = new Matrix();
                    m.setScale(1, sy, inverseFixedPoints[18], inverseFixedPoints[19]);
                    m.postConcat(imageShape.bitmapMatrix);
                    imageShape.bitmapMatrix = m;
                } else if (activeHandle == 17) { //下边中点
                    // Bottom edge against the fixed top y at index 1, pivoting on the top
                    // midpoint.
                    float sy = (inverseP[1] - inverseFixedPoints[1]) / (inverseDownP[1] - inverseFixedPoints[1]);
                    Matrix m = new Matrix();
                    m.setScale(1, sy, inverseFixedPoints[16], inverseFixedPoints[17]);
                    m.postConcat(imageShape.bitmapMatrix);
                    imageShape.bitmapMatrix = m;
                } else if (activeHandle == 18) { //左边中点
                    // Left edge against the fixed right x at index 2, pivoting on the right
                    // midpoint.
                    float sx = (inverseP[0] - inverseFixedPoints[2]) / (inverseDownP[0] - inverseFixedPoints[2]);
                    Matrix m = new Matrix();
                    m.setScale(sx, 1, inverseFixedPoints[22], inverseFixedPoints[23]);
                    m.postConcat(imageShape.bitmapMatrix);
                    imageShape.bitmapMatrix = m;
                } else if (activeHandle == 19) {//右边中点
                    // Right edge against the fixed left x at index 6, pivoting on the left
                    // midpoint.
                    float sx = (inverseP[0] - inverseFixedPoints[6]) / (inverseDownP[0] - inverseFixedPoints[6]);
                    Matrix m = new Matrix();
                    m.setScale(sx, 1, inverseFixedPoints[20], inverseFixedPoints[21]);
                    m.postConcat(imageShape.bitmapMatrix);
                    imageShape.bitmapMatrix = m;
                }

                // The image's own points are refreshed first; then points is rebuilt from the new
                // matrix so the next event reads current handle positions.
                imageShape.syncPoints();
                updatePointsFromRect(imageShape);
                drawRotateHandle();
                drawMidpointCircles();
                drawImageHandles(imageShape);
                drawImageBounds(imageShape);
            }
        }
    }

    /**
     * 操作元素进行伸缩操作
     *
     * @param x
     * @param y
     */
    private void scaleByDistance(float x, float y) {
        if (operaPopup.isShowing()) {
            operaPopup.dismiss();
        }
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //获取到中点的距离
        float sx = ShapeSketchTool.distance(new PointF(points[14], points[15]), new PointF(x, y)) /
                ShapeSketchTool.distance(new PointF(points[14], points[15]), new PointF(downX, downY));
        // Uniform factor: the distance from the centre (points[14], points[15]) to the current
        // pointer over the distance to the previous pointer, applied to both axes; a ratio of 60
        // to 50 gives 1.2.
        float sy = sx;
        //构建缩放矩阵
        if (selectedShapes.size() != 1 || selectedShapes.get(0).getType() != 12
                || selectMode != 1)
            scalePoints(sx, sy, points[14], points[15]);
        // For a lone image scalePoints is skipped, because scaleSelectedShapes rebuilds points
        // from the image itself; otherwise the points are scaled first and that matrix is reused
        // for the shapes.
        scaleSelectedShapes(sx, sy, points[14], points[15]);
    }

    /**
     * 对元素进行拉伸操作，进行控制点的设定
     *
     * @param x         拉伸操作的当前点的x坐标
     * @param y         拉伸操作的当前点的y坐标
     * @param fixedx    不变的点的x坐标
     * @param fixedy    不变的点的y坐标
     * @param operaMode 0 水平拉伸，其他为垂直拉伸
     */
    public void scaleByHandle(float x, float y, float fixedx, float fixedy, int operaMode) {
        if (operaPopup.isShowing()) {
            operaPopup.dismiss();
        }
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //获取到拉伸点与固定点的距离比，即缩放比例
        float sx = 1.0f, sy = 1.0f;
        // Plain ratio of distances to the fixed point. Vertical example: fixedy 300, previous y
        // 100 and current y 80 give sy = (80 - 300) / (100 - 300) = 1.1.
        if (operaMode == 0) {
            sx = (x - fixedx) / (downX - fixedx);
        } else {
            sy = (y - fixedy) / (downY - fixedy);
        }
        //构建缩放矩阵
        if (selectedShapes.size() == 1 && selectedShapes.get(0).getType() == 12) {
            // A lone image ignores these factors and stretches in its own space through
            // scaleImage.
            scaleImage(x, y, downX, downY);
            return;
        }
        // Top edge: if the drag ends within 30 px of the fixed edge or crosses below it, the scale
        // drops to 1; when the previous position was farther than 30 px away, sy shrinks so the
        // edge lands 30 px from the fixed one. Example: fixedy 300, downY 200 and y 290 give sy =
        // 30 / 100 = 0.3, putting the edge at 270.
        if (activeHandle == 16) {    //上边中点
            float thres = (y - fixedy);
            //如果超过30则不管，否则设置为30
            if (Math.abs(thres) < selectPaddingMin || y > fixedy) {
                sx = 1;
                sy = 1;
                if (downY < fixedy - selectPaddingMin) {
                    sy = Math.abs(selectPaddingMin / (downY - fixedy));
                }
            }
            // Moving back out of the 30 px band, from a previous position inside it to a current
            // one beyond it, sy becomes the current distance over 30; with downY 280, y 240 and
            // fixedy 300 that is 60 / 30 = 2.
            if (downY > fixedy - selectPaddingMin) {
                if (y < fixedy - selectPaddingMin) {
                    sx = 1;
                    sy = Math.abs(thres / selectPaddingMin);
                }
            }
        } else if (activeHandle == 17) { //下边中点
            // Bottom edge mirrors the top case with the fixed edge above it: crossing above it or
            // coming within 30 px resets or clamps sy the same way.
            float thres = y - fixedy;
            //如果超过30则不管，否则设置为30
            if (Math.abs(thres) < selectPaddingMin || y < fixedy) {
                sx = 1;
                sy = 1;
                if (downY > fixedy + selectPaddingMin) {
                    sy = Math.abs(selectPaddingMin / Math.abs(downY - fixedy));
                }
            }
            if (downY < fixedy + selectPaddingMin && y > fixedy + selectPaddingMin) {
                sx = 1;
                sy = Math.abs(thres / selectPaddingMin);
            }
        } else if (activeHandle == 18) { //左边中点
            // Left edge mirrors the top case on the x axis against the fixed right edge.
            float thres = x - fixedx;
            //如果超过30则不管，否则设置为30
            if (Math.abs(thres) < selectPaddingMin || x > fixedx) {
                sx = 1;
                sy = 1;
                if (downX < fixedx - selectPaddingMin) {
                    sx = Math.abs(selectPaddingMin / (downX - fixedx));
                }
            }
            if (downX > fixedx - selectPaddingMin && x < fixedx - selectPaddingMin) {
                sx = Math.abs(thres / selectPaddingMin);
                sy = 1;
            }
        } else if (activeHandle == 19) {//右边中点
            // Right edge mirrors the bottom case on the x axis against the fixed left edge.
            float thres = x - fixedx;
            //如果超过30则不管，否则设置为30
            if (Math.abs(thres) < selectPaddingMin || x < fixedx) {
                sx = 1;
                sy = 1;
                if (downX > fixedx + selectPaddingMin) {
                    sx = Math.abs(selectPaddingMin / Math.abs(downX - fixedx));
                }
            }
            if (downX < fixedx + selectPaddingMin && x > fixedx + selectPaddingMin) {
                sx = Math.abs(thres / selectPaddingMin);
                sy = 1;
            }
        }
        // The points must be scaled before scaleSelectedShapes runs, because that method transforms
        // the shapes with the matrix this call sets.
        scalePoints(sx, sy, fixedx, fixedy);
        Logger.log(getClass().getName(), "sx:" + sx + "sy:" + sy);
        scaleSelectedShapes(sx, sy, fixedx, fixedy);

    }

    /**
     * 旋转操作当前元素处理
     *
     * @param x
     * @param y
     */
    private void rotateSelection(float x, float y) {
        // The angle is found per event from the vectors running from the centre to the previous
        // pointer and to the current pointer, through the cosine of their dot product over their
        // lengths. Pointer coordinates are multiplied by SketchView.scale before the centre is
        // subtracted. Vectors (100, 0) and (0, 100) have a dot product of 0, so cos is 0 and the
        // angle is 90 degrees.
        double angle;
        Logger.log("postRotate:", "cx-" + centerX + "-cy-" + centerY);

        //根据按下点、当前点与中心点构成的向量求旋转角度
        PointF startF = new PointF();
        PointF endF = new PointF();

        startF.set(downX * SketchView.scale - points[14], downY * SketchView.scale - points[15]);
        endF.set(x * SketchView.scale - points[14], y * SketchView.scale - points[15]);

        //夹角= acos(VS/VT)  将向量变成单位向量，
        double vfromLen = SketchView.length(startF);
        double vtoLen = SketchView.length(endF);
        double cos = (startF.x * endF.x + startF.y * endF.y) / (vfromLen * vtoLen);
        // Rounding can push cos slightly above 1 for parallel vectors; clamping keeps Math.acos
        // from returning NaN.
        if (cos > 1) {
            cos = 1;
        }
        angle = Math.acos(cos); //求出夹角的弧度
        angle = angle * 180 / Math.PI;      //换算成夹角

        //判断旋转方向
        startF.x = (float) (startF.x / vfromLen);
        // Both vectors are normalised so that only the sign of the dot product with the end
        // vector's perpendicular decides the turn direction.
        startF.y = (float) (startF.y / vfromLen);
        endF.x = (float) (endF.x / vtoLen);
        endF.y = (float) (endF.y / vtoLen);
        PointF perpendicular = new PointF(endF.y, -endF.x);            //与endF垂直的向量，点乘结果大于0说明在endF顺时针方向
        float dot = startF.x * perpendicular.x + startF.y * perpendicular.y;
        // For example, start (1,0) and end (0,1) give perpendicular = (1,0) and a dot product of 1. The
        // angle stays +90, which on a y-down canvas turns clockwise, matching the pointer.
        if (dot > 0) {
            angle = angle;
        } else {
            angle = -angle;
        }

        //每次绕当前中点旋转指定角度
        if (selectMode != 1 || selectedShapes.size() != 1 || selectedShapes.get(0).getType() != 12)
            rotatePoints((float) angle, points[14], points[15]);

        // Both layers are cleared before the shapes and overlay are redrawn at the new angle.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Non-image shapes take the rotation through matrix, which rotatePoints set; types without
        // a case stay unrotated.
        for (Shape element : selectedShapes) {
            switch (element.getType()) {
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 11: {
                    FreehandShape drawnElement = (FreehandShape) element;
                    drawnElement.outline.transform(matrix); //修改元素位置操作
                    drawnElement.transformPoints(matrix);
                    break;
                }
                case 4: {
                    PathElement pathElement = (PathElement) element;
                    pathElement.path.transform(matrix);
                    pathElement.transformPoints(matrix);
                    break;
                }
                case 5:
                case 13: {
                    FilledPathShape rectangleElement = (FilledPathShape) element;
                    rectangleElement.transformPoints(matrix);
                    break;
                }
                case 10: {
                    CurveShape2 curveElement = (CurveShape2) element;
                    curveElement.transformPoints(matrix);
                    break;
                }
                case 12: {
                    ImageShape photoElement = (ImageShape) element;

                    if (selectMode == 1) {  //单个图片的时候
                        // A lone image is rotated about the centre in points and its handles are
                        // rebuilt from the result before returning, since rotatePoints was skipped
                        // for it.
                        Matrix matrix1 = new Matrix();
                        matrix1.postRotate((float) angle, points[14], points[15]);
                        photoElement.transformPoints(matrix1);
                        updatePointsFromRect(photoElement);
                        Logger.log(SketchView.TAG, "left-" + points[6] + "bottom-" + points[7]);
                        drawRotateHandle();
                        drawImageHandles(photoElement);
                        drawImageBounds(photoElement);
                        drawMidpointCircles();
                        return;
                    }
                    // In a multi-selection the image turns about the same group centre as the
                    // other shapes.
                    Matrix matrix1 = new Matrix();
                    matrix1.postRotate((float) angle, points[14], points[15]);
                    photoElement.applyMatrixInPlace(matrix1);
                    break;
                }
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                    element.applyMatrixInPlace(matrix);
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    element.applyMatrixInPlace(matrix);
                    break;
                default:
                    break;
            }
        }
        Logger.log("postRotate:", "cx-" + centerX + "-cy-" + centerY);
        Logger.log("postRotate:", "dAngle-" + angle);

        drawRotateHandle();
        drawHandleCircles();
        drawMidpointCircles();
        drawSelectPath();
    }

    /**
     * 对元素进行填充颜色
     */
    private void applyFillColor(int color) {
        // Paints are snapshotted before and after the change so the pushed PaintAction holds both
        // states; it also becomes document.currentPen.
        PaintAction colorAction = new PaintAction(document);
        colorAction.captureOriginalPaints(selectedShapes);
        // Shapes without a fill paint are left unchanged but are still part of both snapshots.
        for (Shape element : selectedShapes) {
            if (element.fillPaint != null)
                element.fillPaint.setColor(color);
        }
        colorAction.captureModifiedPaints(selectedShapes);
        pushAction(colorAction);
        document.currentPen = colorAction;
        sketchView.refreshCanvas();
    }

    /**
     * 对元素进行线迹颜色描边
     */
    public void setLineColor(int color) {
        // Outline color for the selection, recorded as a GroupPaintAction with before and after
        // snapshots.
        GroupPaintAction colorAction = new GroupPaintAction(document);
        colorAction.captureOriginalPaints(selectedShapes);
        for (Shape element : selectedShapes) {
            // Single-paint types recolor their paint, and multi-path types 24 to 28 recolor the
            // paint of each entry. Other types, such as 1, 6 and 12, keep their color.
            switch (element.getType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                    element.paint.setColor(color);
                    sketchView.refreshCanvas();
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28: {
                    MultiPathShape pathElement = (MultiPathShape) element;
                    for (MultiPathShape.StyledPath pathBean : pathElement.entries) {
                        pathBean.paint.setColor(color);
                    }
                    sketchView.refreshCanvas();
                    break;
                }
                default:
                    break;
            }
        }

        colorAction.captureModifiedPaints(selectedShapes);
        pushAction(colorAction);
        document.currentPen = colorAction;
    }

    public void bringForward() {
        // Indices are recorded before the list changes so the reorder can be reverted.
        ShapeMoveAction moveAction = new ShapeMoveAction(document);
        moveAction.recordIndices(selectedShapes, shapes);
        pushAction(moveAction);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Removing and re-adding the selection moves it to the end of shapes in selectedShapes
        // order; for example [A, B, C, D] with B and C selected becomes [A, D, B, C].
        shapes.removeAll(selectedShapes);
        shapes.addAll(selectedShapes);
        sketchView.refreshCanvas();
    }

    public void sendBackward() {
        ZOrderAction zAction = new ZOrderAction(document);
        zAction.recordIndices(selectedShapes, shapes);
        pushAction(zAction);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Same removal, but the selection is inserted at the front: [A, B, C, D] with B and C
        // selected becomes [B, C, A, D].
        shapes.removeAll(selectedShapes);
        shapes.addAll(0, selectedShapes);
        sketchView.refreshCanvas();
    }

    /**
     * 删除元素
     */
    public void delete() {
        // status goes to 0 at once, so the release that follows runs the no-selection branch of
        // onTouchUp.
        status = 0;
        InsertAction insertAction = new InsertAction(document);
        // Positions are recorded while the shapes are still in the list, before they are removed
        // below.
        insertAction.recordIndices(selectedShapes, shapes);
        pushAction(insertAction);
        if (selectedShapes != null) {
            for (Shape element : selectedShapes) {
                shapes.remove(element);
            }
        }
        selectedShapes.clear();
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Code 6 is what onTouchUp and dragHandle read as a return to status 0.
        activeHandle = 6;
        System.out.println("Delete-status = 0");
        sketchView.refreshCanvas();
    }

    /**
     * 复制选中元素
     */
    public void copySelection() {
        // New copies replace any earlier copy list; each copy starts at its source's position and
        // has its selection highlight cleared.
        copiedShapes.clear();
        for (Shape element : selectedShapes) {
            Shape shape = null;
            try {
                shape = element.copy();
                copiedShapes.add(shape);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            shape.paint.setMaskFilter(null);
        }
        // The copies are recorded as one SelectionAction and appended to shapes, so they are drawn
        // and selectable like any other shape.
        SelectionAction selAction = new SelectionAction(document);
        selAction.addElements(copiedShapes);
        pushAction(selAction);
        shapes.addAll(copiedShapes);
    }

    /**
     * 对元素进行移动
     *
     * @param prex
     * @param prey
     * @param x
     * @param y
     * @param copiedShapes
     */
    public void moveShapes(float prex, float prey, float x, float y, List<Shape> copiedShapes) {
        //获取矩阵，直接进行叠加
        translateMatrix.setTranslate(x - prex, y - prey);
        System.out.println("x-" + x + "  y-" + y + "    prex-" + prex + "   prey-" + prey);
        // Each shape is translated by (x - prex, y - prey); from (100, 100) to (110, 95) that is
        // (10, -5). Copy drags pass the previous event as the start, so the offsets add up over
        // the gesture.
        for (Shape shape : copiedShapes) {
            switch (shape.getType()) {
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 11: {
                    FreehandShape drawnElement = (FreehandShape) shape;
                    drawnElement.outline.transform(translateMatrix); //修改元素位置操作
                    drawnElement.applyMatrix(translateMatrix);
                    break;
                }
                case 4: {
                    PathElement pathElement = (PathElement) shape;
                    pathElement.path.transform(translateMatrix);
                    pathElement.applyMatrix(translateMatrix);
                    break;
                }
                case 5:
                case 13: {
                    FilledPathShape rectangleElement = (FilledPathShape) shape;
                    rectangleElement.applyMatrix(translateMatrix);
                    break;
                }
                case 10: {
                    CurveShape2 curveElement = (CurveShape2) shape;
                    curveElement.applyMatrix(translateMatrix);
                    break;
                }
                case 12: {
                    ImageShape photoElement = (ImageShape) shape;
                    photoElement.applyMatrix(translateMatrix);
                    break;
                }
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                    ((PathShape) shape).applyMatrix(translateMatrix);
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    ((MultiPathShape) shape).applyMatrix(translateMatrix);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void clearBuffer() {
        // Clears the base buffers, then resets the selection state through resetState.
        super.clearBuffer();
        activeHandle = 6;
        System.out.println("operaMode-status = 0");
        resetState();
    }

    /**
     * 状态初始化
     */
    public void resetState() {
        // Clears the overlay and both drawing canvases, empties document.undoShapes, hides the
        // toolbar and returns to status 0. selectedShapes is not cleared here; the next selection
        // pass clears it.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        SketchView.clearCanvas(overlayCanvas);
        SketchView.clearCanvas(mainCanvas);
        document.undoShapes.clear();

        sketchView.refreshCanvas();
        selectPath.reset();
        operaPopup.dismiss();
        status = 0;
        activeHandle = 0;
    }

    /**
     * Screen positions of an image's four corners and rotate knob. toArray and fromArray use the
     * same order as points[0..9] (top-left, top-right, bottom-right, bottom-left, knob), so one
     * Matrix.mapPoints call can move all five.
     */
    public static class ControlPoints {
        public PointF topLeft, bottomLeft, topRight, bottomRight, rotateHandle;

        public ControlPoints() {
            topLeft = new PointF();
            bottomLeft = new PointF();
            topRight = new PointF();
            bottomRight = new PointF();
            rotateHandle = new PointF();
        }

        @Override
        public Object clone() {
            // Returns a deep copy built by copyCorners rather than Object.clone.
            return this.copyCorners();
        }

        public float[] toArray() {
            return new float[]{
                    topLeft.x, topLeft.y, topRight.x, topRight.y,
                    bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y,
                    rotateHandle.x, rotateHandle.y
            };
        }

        /**
         * Reads the toArray layout back; the knob at indices 8 and 9 is read too.
         */
        public void fromArray(float[] points) {
            if (points.length < 8) return;
            topLeft.x = points[0];
            topLeft.y = points[1];
            topRight.x = points[2];
            topRight.y = points[3];
            bottomRight.x = points[4];
            bottomRight.y = points[5];
            bottomLeft.x = points[6];
            bottomLeft.y = points[7];
            rotateHandle.x = points[8];
            rotateHandle.y = points[9];
        }

        public ControlPoints copyCorners() {
            // Each point is a fresh PointF, so changing the copy never moves the original.
            ControlPoints cps = new ControlPoints();
            cps.topLeft = new PointF();
            cps.topLeft.x = topLeft.x;
            cps.topLeft.y = topLeft.y;
            cps.bottomLeft = new PointF();
            cps.bottomLeft.x = bottomLeft.x;
            cps.bottomLeft.y = bottomLeft.y;
            cps.topRight = new PointF();
            cps.topRight.x = topRight.x;
            cps.topRight.y = topRight.y;
            cps.bottomRight = new PointF();
            cps.bottomRight.x = bottomRight.x;
            cps.bottomRight.y = bottomRight.y;
            cps.rotateHandle = new PointF();
            cps.rotateHandle.x = rotateHandle.x;
            cps.rotateHandle.y = rotateHandle.y;
            return cps;
        }
    }

    /**
     * This runs the press logic. lastX/lastY keep the press position so that handleMove can tell
     * a tap from a drag by comparing against it.
     */
    @Override
    public void handleDown(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        onTouchDown(ev);
    }

    /**
     * Additional pointers are ignored by this mode.
     */
    @Override
    public void handlePointerDown(MotionEvent ev) {
    }

    @Override
    public void handlePointerUp(MotionEvent ev) {
    }

    @Override
    public void handleMove(MotionEvent ev) {
        // With no selection a move only updates the rubber band; with a selection it becomes a
        // drag of the handle chosen at the press.
        if (status == 0) {
            if (selectMode == 2) {
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                selectRect.right = ev.getX();
                selectRect.bottom = ev.getY();
                bitmapCanvas.drawRect(selectRect, selectPaint);
            } else {
                // A move counts as a drag once distanceBetween from the press exceeds 10; until
                // then the gesture remains a tap.
                float distans = StrokeDrawMode.distanceBetween(new PointF(lastX, lastY), new PointF(ev.getX(), ev.getY()));
                if (distans > 10) {
                    bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    selectRect.right = ev.getX();
                    selectRect.bottom = ev.getY();
                    bitmapCanvas.drawRect(selectRect, selectPaint);
                    // Once mode 2 is set it stays for the rest of the gesture, since the branch
                    // above no longer measures.
                    selectMode = 2;
                } else {
                    selectMode = 1;
                }
            }
        } else if (status == 1) {
            // activeHandle was fixed by handleTouch at the press; dragHandle applies this event's
            // increment for it.
            dragHandle(activeHandle, ev.getX(), ev.getY());
        }
        // The view is refreshed on every move, whichever branch ran.
        sketchView.refreshCanvas();
        downX = ev.getX();
        downY = ev.getY();
    }

    /**
     * The release finalises the gesture, so any pending selection or undo record is completed.
     */
    @Override
    public void handleUp(MotionEvent ev) {
        onTouchUp(ev);
    }

    @Override
    public int getModeId() {
        return 3;
    }

    @Override
    public void drawSelf(Canvas operCanvas) {
        Logger.log(SketchView.TAG, "selectModle-childOndraw");
        // The overlay bitmap is drawn first; then mainCanvas is cleared and drawShapes redraws the
        // shapes.
        operCanvas.drawBitmap(bitmap, 0, 0, null);
        SketchView.clearCanvas(mainCanvas);
        drawShapes();
    }

    @Override
    public void drawBack(Canvas backCanvas) {
        sketchView.drawBackground(backCanvas);
    }

    @Override
    public void drawOver(Canvas overCanvas) {
        // The overlay bitmap is stretched to fill the whole target canvas.
        overCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, overCanvas.getWidth(), overCanvas.getHeight()), null);
    }

    @Override
    public void onModeStart() {
        sketchView.refreshCanvas();//显示选中内容
    }

    /**
     * touch后进行的操作处理。
     *
     * @param event
     */
    private void onTouchUp(MotionEvent event) {
        // Ending a gesture with no selection: the rubber band is erased and the release point or
        // rectangle decides what gets selected.
        if (status == 0) {
            // The selection box is drawn solid; the dash returns at the next fresh press.
            selectPaint.setPathEffect(null);
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            selectByTouch(event);
            // No increment from an earlier gesture is left in matrix.
            matrix.reset();     //选中后就将矩阵置空
        } else if (status == 1) {           //选中元素之后的状态
            // Code 6, set by delete, ends the selection.
            if (activeHandle == 6) {
                status = 0;
                System.out.println("slectUP-status = 0");
            }

            // saveNewElements pairs with the saveOldElements call in beginMoveCommand. Every handle
            // listed here calls beginMoveCommand on press, so moveCommand is set.
            if (activeHandle == 1 || activeHandle == 5 || activeHandle == 4 || activeHandle == 2
                    || activeHandle == 3 || activeHandle == 16 || activeHandle == 17
                    || activeHandle == 18 || activeHandle == 19 || activeHandle == 9) {
                // The toolbar, hidden during the drag, is shown again under the changed selection.
                updateToolbar();
                moveCommand.saveNewElements(selectedShapes);
            }
            // After a rotation the box is rebuilt axis-aligned around the rotated content, and the
            // handle code is cleared so the next press tests the handles again.
            if (activeHandle == 9) {
                moveCommand.saveNewElements(selectedShapes);
                recalcBounds();
                activeHandle = 0;
            }

            // The copies stay in shapes; only the working list is emptied.
            if (activeHandle == 7) {
                //清除复制的元素
                copiedShapes.clear();
            }
        }
        System.out.println("slectUP-status_" + this.status);
    }

    /**
     * Maps the point into the image's untransformed space with the inverse of bitmapMatrix and
     * tests it against bounds, so rotated and scaled images are hit exactly. With bitmapMatrix
     * translating by (50, 50) and bounds (0, 0, 100, 100), a press at (120, 80) maps to (70, 30),
     * which is inside. A null image gives false.
     */
    public boolean hitTestImage(ImageShape imageShape, float[] p) {
        if (imageShape != null) {
            float pointsImg[] = new float[2];
            Matrix m = new Matrix();
            imageShape.bitmapMatrix.invert(m);
            m.mapPoints(pointsImg, p);
            return imageShape.bounds.contains(pointsImg[0], pointsImg[1]);
        }

        return false;
    }

    /**
     * 作用：选中线条元素
     *
     * @param ev
     */
    private void selectByTouch(MotionEvent ev) {
        // Sentinels for the union of hit bounds; starting at 100000 and 0 assumes coordinates lie
        // between those values.
        float minX = 100000;
        float maxX = 0;
        float minY = 100000;
        float maxY = 0;
        // Any earlier selection is discarded before the new pass.
        selectedShapes.clear();//清除当前选中元素。
        System.out.println("selectRectf-" + selectBounds.toString());
        // Tap mode scans shapes in list order and stops at the first hit, so where shapes overlap
        // the earliest in the list wins. Rubber-band mode collects every shape that passes its
        // type's test against the rectangle.
        if (selectMode == 1) {
            //单个元素选中：沿路径取点，判断触摸点是否在点的范围内，选中第一个命中的元素
            for (Shape element : shapes) {
                boolean isSelect = false;
                // PointStrokeElement width comes from its brush; other shapes use their paint's
                // stroke width.
                float strokeWidth = element instanceof PointStrokeElement ? ((PointStrokeElement) element).getBrush().getWidth() : element.paint.getStrokeWidth();

                //线条。
                if (element instanceof FreehandShape) {
                    FreehandShape drawnElement = (FreehandShape) element;

                    RectF pathRectf = new RectF();
                    // A cheap test against the stroke-padded bounds comes first; only presses
                    // inside them walk the path.
                    drawnElement.outline.computeBounds(pathRectf, false);
                    pathRectf.left -= strokeWidth / 2;
                    pathRectf.right += strokeWidth / 2;
                    pathRectf.top -= strokeWidth / 2;
                    pathRectf.bottom += strokeWidth / 2;
                    if (pathRectf.contains(ev.getX(), ev.getY())) {
                        PathMeasure mPathMeasure = new PathMeasure();
                        mPathMeasure.setPath(drawnElement.outline, false);
                        //有多个点，进行循环遍历
                        do {
                            // Samples every 2 px along each contour; a sample hits when the press
                            // lies within strokeWidth of it on both axes. For a contour of length
                            // 9 the samples fall at 2, 4, 6, 8 and 10, and PathMeasure pins 10 to
                            // the end of the path.
                            float len = mPathMeasure.getLength();
                            float[] pos = new float[2];
                            int step = 2;
                            int i = 0;
                            while (i <= len) {
                                i += step;
                                mPathMeasure.getPosTan(i, pos, null);
                                //进行判定
                                RectF rect = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                                // A hit selects the shape and uses its padded bounds as the box
                                // source.
                                if (rect.contains(ev.getX(), ev.getY())) {
                                    minX = pathRectf.left;
                                    minY = pathRectf.top;
                                    maxX = pathRectf.right;
                                    maxY = pathRectf.bottom;
                                    isSelect = true;
                                    break;
                                }
                            }
                        } while (mPathMeasure.nextContour());
                    }

                } else if (element instanceof PathElement) {
                    PathElement pathElement = (PathElement) element;

                    RectF mPathRectf = new RectF();
                    pathElement.path.computeBounds(mPathRectf, false);
                    mPathRectf.left -= strokeWidth / 2;
                    mPathRectf.right += strokeWidth / 2;
                    mPathRectf.top -= strokeWidth / 2;
                    mPathRectf.bottom += strokeWidth / 2;

                    if (mPathRectf.contains(ev.getX(), ev.getY())) {
                        PathMeasure mPathMeasure = new PathMeasure();
                        mPathMeasure.setPath(pathElement.path, false);
                        // Same 2 px sampling as for freehand strokes, over the first contour only.
                        float len = mPathMeasure.getLength();
                        float[] pos = new float[2];
                        int step = 2;
                        int i = 0;
                        while (i <= len) {
                            i += step;
                            mPathMeasure.getPosTan(i, pos, null);
                            //进行判定
                            RectF rect = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                            if (rect.contains(ev.getX(), ev.getY())) {
                                //直线相关信息赋值
                                minX = mPathRectf.left;
                                minY = mPathRectf.top;
                                maxX = mPathRectf.right;
                                maxY = mPathRectf.bottom;
                                isSelect = true;
                                break;
                            }
                        }
                    }
                } else if (element instanceof PathShape) {
                    PathShape pathElement = (PathShape) element;
                    RectF mPathRectf = new RectF();
                    pathElement.outline.computeBounds(mPathRectf, false);
                    mPathRectf.left -= strokeWidth / 2;
                    mPathRectf.right += strokeWidth / 2;
                    mPathRectf.top -= strokeWidth / 2;
                    mPathRectf.bottom += strokeWidth / 2;
                    if (mPathRectf.contains(ev.getX(), ev.getY())) {
                        PathMeasure mPathMeasure = new PathMeasure();
                        mPathMeasure.setPath(pathElement.outline, false);
                        // Same 2 px sampling over the first contour of the outline.
                        float len = mPathMeasure.getLength();
                        float[] pos = new float[2];
                        int step = 2;
                        int i = 0;
                        while (i <= len) {
                            i += step;
                            mPathMeasure.getPosTan(i, pos, null);
                            RectF rect = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                            if (rect.contains(ev.getX(), ev.getY())) {
                                //直线相关信息赋值
                                minX = mPathRectf.left;
                                minY = mPathRectf.top;
                                maxX = mPathRectf.right;
                                maxY = mPathRectf.bottom;
                                isSelect = true;
                                break;
                            }

                        }
                    }
                } else if (element instanceof MultiPathShape) {
                    //存在多个点
                    MultiPathShape pathElement = (MultiPathShape) element;
                    // The box grows over every entry whether or not that entry was hit, so a hit
                    // on any part boxes the whole shape.
                    RectF rect = new RectF(100000, 100000, 0, 0);
                    for (MultiPathShape.StyledPath pathBean : pathElement.entries) {
                        strokeWidth = pathBean.paint.getStrokeWidth();
                        Logger.log(SketchView.TAG, "partBean:" + pathBean.hashCode());
                        RectF mPathRectf = new RectF();
                        pathBean.outline.computeBounds(mPathRectf, false);
                        Logger.log(SketchView.TAG, "allPathrectF.bottom-:" + mPathRectf.bottom);
                        mPathRectf.left -= strokeWidth / 2;
                        mPathRectf.right += strokeWidth / 2;
                        mPathRectf.top -= strokeWidth / 2;
                        mPathRectf.bottom += strokeWidth / 2;
                        if (mPathRectf.contains(ev.getX(), ev.getY())) {
                            PathMeasure mPathMeasure = new PathMeasure();
                            mPathMeasure.setPath(pathBean.outline, false);

                            float len = mPathMeasure.getLength();
                            float[] pos = new float[2];
                            // Multi-path entries are sampled every 5 px with a hit margin of at
                            // least 20 px.
                            int step = 5;
                            strokeWidth = strokeWidth < 20 ? 20 : strokeWidth;
                            int i = 0;
                            while (i <= len) {
                                i += step;
                                mPathMeasure.getPosTan(i, pos, null);
                                RectF rect2 = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                                if (rect2.contains(ev.getX(), ev.getY())) {
                                    isSelect = true;
                                }
                            }

                            // Later contours of the entry are sampled the same way.
                            while (mPathMeasure.nextContour()) {
                                len = mPathMeasure.getLength();
                                int j = 0;
                                while (j <= len) {
                                    j += step;
                                    mPathMeasure.getPosTan(j, pos, null);
                                    RectF rect2 = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                                    if (rect2.contains(ev.getX(), ev.getY())) {
                                        isSelect = true;
                                    }
                                }
                            }
                        }

                        rect.left = Math.min(mPathRectf.left, rect.left);
                        rect.top = Math.min(mPathRectf.top, rect.top);
                        rect.right = Math.max(mPathRectf.right, rect.right);
                        rect.bottom = Math.max(mPathRectf.bottom, rect.bottom);

                    }
                    if (isSelect) {
                        minX = rect.left;
                        minY = rect.top;
                        maxX = rect.right;
                        maxY = rect.bottom;
                    }
                } else if (element instanceof FilledPathShape) {
                    FilledPathShape pathElement = (FilledPathShape) element;
                    RectF mPathRectf = new RectF();
                    pathElement.outline.computeBounds(mPathRectf, false);
                    mPathRectf.left -= strokeWidth / 2;
                    mPathRectf.right += strokeWidth / 2;
                    mPathRectf.top -= strokeWidth / 2;
                    mPathRectf.bottom += strokeWidth / 2;
                    if (mPathRectf.contains(ev.getX(), ev.getY())) {
                        PathMeasure mPathMeasure = new PathMeasure();
                        mPathMeasure.setPath(pathElement.outline, false);
                        float len = mPathMeasure.getLength();
                        float[] pos = new float[2];
                        int step = 2;
                        int i = 0;
                        while (i <= len) {
                            i += step;
                            mPathMeasure.getPosTan(i, pos, null);
                            RectF rect2 = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                            if (rect2.contains(ev.getX(), ev.getY())) {
                                //直线相关信息赋值
                                minX = mPathRectf.left;
                                minY = mPathRectf.top;
                                maxX = mPathRectf.right;
                                maxY = mPathRectf.bottom;
                                isSelect = true;
                                break;
                            }
                        }
                    }

                } else if (element instanceof ImageShape) {
                    ImageShape imageShape = (ImageShape) element;
                    float p[] = new float[2];

                    p[0] = ev.getX();
                    p[1] = ev.getY();

                    // An image hit hands over to selectShape, which draws the handles and sets
                    // status 1 itself, so the shared code below is skipped.
                    if (hitTestImage(imageShape, p)) {
                        selectShape(imageShape);
                        return;
                    }
                }
                if (isSelect) {
                    selectedShapes.add(element);
                    break;
                }
            }

        } else {
            //多元素选中处理
            //框选矩形的范围，之后对其他的元素进行判定
            if (selectRect.top > selectRect.bottom) {
                // Dragging up or left leaves top below bottom or left beyond right; the edges are
                // swapped so RectF contains and intersects work.
                float temp = selectRect.top;
                selectRect.top = selectRect.bottom;
                selectRect.bottom = temp;
            }
            if (selectRect.left > selectRect.right) {
                float temp = selectRect.left;
                selectRect.left = selectRect.right;
                selectRect.right = temp;
            }

            RectF mPathRectf = null;
            RectF tempRect = new RectF();
            PathMeasure mPathMeasure = new PathMeasure();

            List<SegmentHelper.SegmentMark> visibleMarks = Collections.synchronizedList(new ArrayList<>());
            List<SegmentHelper.SegmentMark> invisibleMarks = Collections.synchronizedList(new ArrayList<>());
            for (Shape element : shapes) {
                boolean isSelect = false;
                switch (element.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                    case 11: {
                        FreehandShape drawnElement = (FreehandShape) element;
                        float strokeWidth = element.paint.getStrokeWidth();
                        mPathRectf = new RectF();
                        // Bounds with exact = true; a stroke wholly inside the rectangle is
                        // selected without sampling.
                        drawnElement.outline.computeBounds(mPathRectf, true);
                        tempRect = new RectF(mPathRectf.left, mPathRectf.top, mPathRectf.right, mPathRectf.bottom);
                        System.out.println("mPathRectf-" + mPathRectf.toString());
                        if (selectRect.contains(mPathRectf)) {
                            isSelect = true;
                            minX = Math.min(minX, tempRect.left);
                            maxX = Math.max(maxX, tempRect.right);
                            minY = Math.min(minY, tempRect.top);
                            maxY = Math.max(maxY, tempRect.bottom);
                            break;
                        }

                        // Otherwise the path is cut into pieces, and the pieces whose
                        // stroke-padded bounds meet the rectangle are sampled every 10 px.
                        visibleMarks.clear();
                        invisibleMarks.clear();
                        drawnElement.outline.computeBounds(mPathRectf, false);
                        mPathRectf.left -= strokeWidth / 2;
                        mPathRectf.top -= strokeWidth / 2;
                        mPathRectf.right += strokeWidth / 2;
                        mPathRectf.bottom += strokeWidth / 2;
                        mPathMeasure.setPath(drawnElement.outline, false);
                        boolean touched = false;
                        do {
                            //将线条遍历分成几部分，每一部分分别判定，
                            float len = mPathMeasure.getLength();
                            // Piece length grows with path length: up to 600 px gives 100, up to
                            // 4000 gives 120, up to 20000 gives 140, and anything longer takes the
                            // 200 branch.
                            int pieceLength = 100;
                            if (len <= 600) {
                                pieceLength = 100;
                            } else if (len > 600 && len <= 4000) {
                                pieceLength = 120;
                            } else if (len > 4000 && len <= 20000) {
                                pieceLength = 140;
                            } else if (len > 20000 || len <= 40000) {
                                pieceLength = 200;
                            } else if (len > 40000) {
                                pieceLength = 1000;
                            }

                            // Pieces are counted rounding up: a length of 250 with pieces of 100
                            // gives 3, namely 0–100, 100–200 and 200–250.
                            int segCount = (int) (len / pieceLength);
                            segCount = len % pieceLength == 0 ? segCount : segCount + 1;
                            ArrayList<Float[]> segments = new ArrayList<>();
                            float premin = 0;
                            int preState = 0;   //0开始，1不可见，2可见
                            for (int i = 1; i <= segCount; i++) {
                                Float[] piece = new Float[2];
                                if (i == segCount) {
                                    piece[0] = premin;
                                    piece[1] = len;
                                } else {
                                    piece[0] = premin;
                                    piece[1] = (float) (i * pieceLength);
                                }

                                //线条按照每部分出现的位置进行测量，判断每段是否在框选矩形框之内
                                Float min = piece[0];
                                premin = piece[1];
                                Path segPath = new Path();
                                // getSegment with startWithMoveTo true copies this stretch of the
                                // contour into segPath.
                                mPathMeasure.getSegment(piece[0], piece[1], segPath, true);   //截取线段
                                PathMeasure segPathMeasure = new PathMeasure();
                                segPathMeasure.setPath(segPath, false);
                                segPath.computeBounds(mPathRectf, false);
                                mPathRectf.left -= strokeWidth / 2;
                                mPathRectf.top -= strokeWidth / 2;
                                mPathRectf.right += strokeWidth / 2;
                                mPathRectf.bottom += strokeWidth / 2;

                                float segLen = segPathMeasure.getLength();

                                // 检查这一段线段是否在框选矩形范围内
                                if (!mPathRectf.intersects(selectRect.left, selectRect.top, selectRect.right, selectRect.bottom)
                                        && !selectRect.contains(mPathRectf)) {
                                    if (preState == 2) { //前面线段是可见的
                                        visibleMarks.add(new SegmentHelper.SegmentMark(min + 0, 2));
                                    }
                                    preState = 1;
                                } else {
                                    float sampled = 0;
                                    // Samples step by 10 px and the last is clamped to the piece
                                    // length: a 25 px piece is sampled at 10, 20 and 25.
                                    while (sampled < segLen) {
                                        sampled += 10;
                                        if (sampled > segLen) {
                                            sampled = segLen;
                                        }
                                        float pos[] = new float[2];
                                        if (segLen < sampled) {
                                            segPathMeasure.getPosTan(0, pos, null);
                                        } else
                                            segPathMeasure.getPosTan(sampled, pos, null);
                                        float x = pos[0];
                                        float y = pos[1];

                                        RectF sampleRect = new RectF(x - strokeWidth / 2, y - strokeWidth / 2, x + strokeWidth / 2, y + strokeWidth / 2);
                                        // A sample counts when its half-stroke box meets the
                                        // rectangle at all.
                                        if (!selectRect.contains(sampleRect.left, sampleRect.top, sampleRect.right, sampleRect.bottom)
                                                && !selectRect.intersects(sampleRect.left, sampleRect.top, sampleRect.right, sampleRect.bottom)) {
                                            //当前点不在选区中
                                            if (preState == 2) { //前面线段是可见的
                                                SegmentHelper.SegmentMark segmentMark = new SegmentHelper.SegmentMark(min + sampled, 2);
                                                visibleMarks.add(segmentMark);
                                            }
                                            preState = 1;    //标记为不可见
                                        } else {
                                            if (preState == 1) {
                                                //当前点在选区中，标志
                                                SegmentHelper.SegmentMark segmentMark = new SegmentHelper.SegmentMark(min + sampled, 1);
                                                visibleMarks.add(segmentMark);
                                            }
                                            if (i > 1 && preState == 0) {
                                                //当前点在选区中，标志
                                                SegmentHelper.SegmentMark segmentMark = new SegmentHelper.SegmentMark(min + sampled, 1);
                                                visibleMarks.add(segmentMark);
                                            }
                                            preState = 2;
                                            // One touching sample is enough to select the shape.
                                            touched = true;
                                        }
                                    }
                                }
                            }

                            // A touched stroke adds its whole unpadded bounds to the box, not just
                            // the touching pieces.
                            if (touched) {
                                minX = Math.min(minX, tempRect.left);
                                maxX = Math.max(maxX, tempRect.right);
                                minY = Math.min(minY, tempRect.top);
                                maxY = Math.max(maxY, tempRect.bottom);
                                isSelect = true;
                            }

                        } while (mPathMeasure.nextContour());
                        break;
                    }
                    case 4: {
                        PathElement pathElement = (PathElement) element;
                        RectF mPathRectf1 = new RectF();
                        pathElement.path.computeBounds(mPathRectf1, true);
                        RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);
                        // Lines are selected when their bounds meet the rectangle, with no
                        // sampling along the path.
                        if (selectRect.contains(rectF) || selectRect.intersects(rectF.left, rectF.top, rectF.right, rectF.bottom)) {
                            minX = Math.min(minX, rectF.left);
                            maxX = Math.max(maxX, rectF.right);
                            minY = Math.min(minY, rectF.top);
                            maxY = Math.max(maxY, rectF.bottom);
                            isSelect = true;
                        }
                        break;
                    }
                    case 5:
                    case 13: {
                        FilledPathShape rectangleElement = (FilledPathShape) element;
                        RectF mPathRectf1 = new RectF();
                        rectangleElement.outline.computeBounds(mPathRectf1, true);
                        RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);

                        if (selectRect.contains(rectF) || selectRect.intersects(rectF.left, rectF.top, rectF.right, rectF.bottom)) {
                            minX = Math.min(minX, rectF.left);
                            maxX = Math.max(maxX, rectF.right);
                            minY = Math.min(minY, rectF.top);
                            maxY = Math.max(maxY, rectF.bottom);
                            isSelect = true;
                        }
                        break;
                    }
                    case 6: {
                        TextShape textElement = (TextShape) element;
                        Rect bounds = new Rect();
                        element.paint.getTextBounds(textElement.text, 0, textElement.text.length(), bounds);
                        // getTextBounds is relative to the text's origin; the dragged rectangle
                        // must hold the text where it stands.
                        bounds.offset(textElement.textX, textElement.textY);
                        float left = bounds.left;
                        float right = bounds.right;
                        float top = bounds.top;
                        // Text must lie fully inside the rectangle to be selected.
                        if (bounds.bottom <= selectRect.bottom && top >= selectRect.top && left >= selectRect.left && right <= selectRect.right) {
                            minX = Math.min(minX, bounds.left);
                            maxX = Math.max(maxX, bounds.right);
                            minY = Math.min(minY, bounds.top);
                            maxY = Math.max(maxY, bounds.bottom);
                            // A solid blur of the stroke width is the text's selection highlight;
                            // handleTouch clears it when the selection is dropped.
                            element.paint.setMaskFilter(new BlurMaskFilter(element.paint.getStrokeWidth(), BlurMaskFilter.Blur.SOLID));
                            isSelect = true;
                        }
                        break;
                    }
                    case 10: {
                        CurveShape2 curveElement = (CurveShape2) element;
                        RectF mPathRectf1 = new RectF();
                        curveElement.outline.computeBounds(mPathRectf1, true);
                        RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);
                        if (selectRect.contains(rectF) || selectRect.intersects(rectF.left, rectF.top, rectF.right, rectF.bottom)) {
                            minX = Math.min(minX, rectF.left);
                            maxX = Math.max(maxX, rectF.right);
                            minY = Math.min(minY, rectF.top);
                            maxY = Math.max(maxY, rectF.bottom);
                            isSelect = true;
                        }
                        break;
                    }
                    case 12: {
                        ImageShape photoElement = (ImageShape) element;
                        // Images are tested with the axis-aligned box around their stored control
                        // points, which selectShape sets to the image's corners on screen.
                        float[] xPoints = {photoElement.controlPoints.topLeft.x, photoElement.controlPoints.topRight.x,
                                photoElement.controlPoints.bottomRight.x, photoElement.controlPoints.bottomLeft.x};
                        float[] yPoints = {photoElement.controlPoints.topLeft.y, photoElement.controlPoints.topRight.y,
                                photoElement.controlPoints.bottomRight.y, photoElement.controlPoints.bottomLeft.y};
                        float photoLeft = FloatArrays.minOf(xPoints);
                        float photoRight = FloatArrays.maxOf(xPoints);
                        float photoTop = FloatArrays.minOf(yPoints);
                        float photoBottom = FloatArrays.maxOf(yPoints);
                        RectF mPathRectf1 = new RectF(photoLeft, photoTop, photoRight, photoBottom);
                        if (selectRect.intersects(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom)) {
                            minX = Math.min(minX, FloatArrays.minOf(xPoints));
                            maxX = Math.max(maxX, FloatArrays.maxOf(xPoints));
                            minY = Math.min(minY, FloatArrays.minOf(yPoints));
                            maxY = Math.max(maxY, FloatArrays.maxOf(yPoints));
                            // Images are added here directly instead of through isSelect.
                            selectedShapes.add(element);
                        }
                        break;
                    }
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23: {
                        PathShape pathElement = (PathShape) element;
                        RectF mPathRectf1 = new RectF();
                        pathElement.outline.computeBounds(mPathRectf1, true);
                        RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);
                        System.out.println("mPathRectf-" + mPathRectf1.toString());
                        if (selectRect.contains(rectF) || selectRect.intersects(rectF.left, rectF.top, rectF.right, rectF.bottom)) {
                            minX = Math.min(minX, rectF.left);
                            maxX = Math.max(maxX, rectF.right);
                            minY = Math.min(minY, rectF.top);
                            maxY = Math.max(maxY, rectF.bottom);
                            isSelect = true;
                        }
                        break;
                    }
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28: {
                        //存在多个点
                        MultiPathShape pathElement = (MultiPathShape) element;
                        RectF rect = new RectF(100000, 100000, 0, 0);
                        for (MultiPathShape.StyledPath pathBean : pathElement.entries) {
                            RectF mPathRectf1 = new RectF();
                            pathBean.outline.computeBounds(mPathRectf1, false);
                            Logger.log(SketchView.TAG, "cRectf" + mPathRectf1.toString());
                            if (selectRect.contains(mPathRectf1) || selectRect.intersects(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom)) {
                                PathMeasure mPathMeasure1 = new PathMeasure();
                                mPathMeasure1.setPath(pathBean.outline, false);
                                float len = mPathMeasure1.getLength();
                                float[] pos = new float[2];
                                RectF mPathRectf2;
                                float strokeWidth = pathBean.paint.getStrokeWidth();
                                // Entries are sampled every 5 px, with a hit margin of at least 20
                                // px even for thin strokes.
                                strokeWidth = strokeWidth < 20 ? 20 : strokeWidth;
                                int i = 0;
                                while (i <= len) {
                                    i += 5;
                                    mPathMeasure1.getPosTan(i, pos, null);
                                    mPathRectf2 = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                                    if (selectRect.contains(mPathRectf2) || selectRect.intersects(mPathRectf2.left, mPathRectf2.top, mPathRectf2.right, mPathRectf2.bottom)) {
                                        isSelect = true;
                                    }
                                }

                                while (mPathMeasure1.nextContour()) {
                                    len = mPathMeasure1.getLength();
                                    int j = 0;
                                    while (j <= len) {
                                        j += 5;
                                        mPathMeasure1.getPosTan(j, pos, null);
                                        mPathRectf2 = new RectF(pos[0] - strokeWidth, pos[1] - strokeWidth, pos[0] + strokeWidth, pos[1] + strokeWidth);
                                        if (selectRect.contains(mPathRectf2) || selectRect.intersects(mPathRectf2.left, mPathRectf2.top, mPathRectf2.right, mPathRectf2.bottom)) {
                                            isSelect = true;
                                        }
                                    }
                                }
                            }

                            //选中区域更新
                            rect.left = Math.min(mPathRectf1.left, rect.left);
                            rect.top = Math.min(mPathRectf1.top, rect.top);
                            rect.right = Math.max(mPathRectf1.right, rect.right);
                            rect.bottom = Math.max(mPathRectf1.bottom, rect.bottom);

                        }
                        if (isSelect) {
                            minX = Math.min(rect.left, minX);
                            minY = Math.min(rect.top, minY);
                            maxX = Math.max(rect.right, maxX);
                            maxY = Math.max(rect.bottom, maxY);
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (isSelect) {
                    selectedShapes.add(element);
                }
            }

            // A rubber band that caught exactly one shape, and that shape an image, is handled as
            // a single image with its own handles.
            if (selectedShapes.size() == 1) {
                //只选中一张图片时，按单个图片处理
                if (selectedShapes.get(0) instanceof ImageShape) {
                    selectShape(selectedShapes.get(0));
                    status = 1;
                    return;
                }
            }

        }


        // Nothing hit: the overlay is cleared and status stays 0.
        if (selectedShapes.size() == 0) {
            selectPath.reset();
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sketchView.refreshCanvas();
            return;
        } else {
            // The box is the union of the hit bounds widened by selectPadding (20 px) on every
            // side.
            float paddingLeft = minX - selectPadding;
            float paddingRight = maxX + selectPadding;
            float paddingTop = minY - selectPadding;
            float paddingBottom = maxY + selectPadding;
            selLeft = paddingLeft;
            selRight = paddingRight;
            selTop = paddingTop;
            selBottom = paddingBottom;
            selectPath.reset();
            RectF selectRectF = new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom);
            Logger.log(SketchView.TAG, "选中边界：" + selectRectF.toString());
            selectBounds = selectRectF;
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // updateHandles must run before drawRotateHandle, which reads the top-edge points it
            // sets.
            updateHandles();
            drawRotateHandle();
            drawBoundRect();
            drawHandleCircles();
            drawMidpointCircles();
            updateToolbar();
            sketchView.refreshCanvas();
        }
        status = 1;
    }

    /**
     * Selects every shape whose type has a case below, in list order, and boxes them without
     * padding. Text shapes also get the blur highlight.
     */
    public void selectAll() {
        selectMode = 2;
        selectedShapes.clear();
        float minX = 100000, minY = 100000, maxX = 0, maxY = 0;
        for (Shape element : shapes) {
            switch (element.getType()) {
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 11: {
                    FreehandShape drawnElement = (FreehandShape) element;
                    RectF rectF = new RectF();
                    drawnElement.outline.computeBounds(rectF, true);
                    RectF mPathRectf = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                    System.out.println("mPathRectf-" + rectF.toString());
                    //直线相关信息赋值
                    minX = Math.min(minX, mPathRectf.left);
                    maxX = Math.max(maxX, mPathRectf.right);
                    minY = Math.min(minY, mPathRectf.top);
                    maxY = Math.max(maxY, mPathRectf.bottom);

                    selectedShapes.add(element);
                    break;
                }
                case 4: {
                    PathElement pathElement = (PathElement) element;
                    RectF rectF = new RectF();
                    pathElement.path.computeBounds(rectF, true);
                    RectF mPathRectf = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                    minX = Math.min(minX, mPathRectf.left);
                    maxX = Math.max(maxX, mPathRectf.right);
                    minY = Math.min(minY, mPathRectf.top);
                    maxY = Math.max(maxY, mPathRectf.bottom);
                    selectedShapes.add(element);
                    break;
                }
                case 5:
                case 13: {
                    FilledPathShape rectangleElement = (FilledPathShape) element;
                    RectF rectF = new RectF();
                    rectangleElement.outline.computeBounds(rectF, true);
                    RectF rectF2 = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                    minX = Math.min(minX, rectF2.left);
                    maxX = Math.max(maxX, rectF2.right);
                    minY = Math.min(minY, rectF2.top);
                    maxY = Math.max(maxY, rectF2.bottom);
                    selectedShapes.add(element);
                    break;
                }
                case 6: {
                    TextShape textElement = (TextShape) element;
                    Rect bounds = new Rect();
                    element.paint.getTextBounds(textElement.text, 0, textElement.text.length(), bounds);
                    bounds.offset(textElement.textX, textElement.textY);
                    float left = bounds.left;
                    float right = bounds.right;
                    float top = bounds.top;
                    float bottom = bounds.bottom;
                    minX = Math.min(minX, bounds.left);
                    maxX = Math.max(maxX, bounds.right);
                    minY = Math.min(minY, bounds.top);
                    maxY = Math.max(maxY, bounds.bottom);
                    element.paint.setMaskFilter(new BlurMaskFilter(element.paint.getStrokeWidth(), BlurMaskFilter.Blur.SOLID));
                    selectedShapes.add(element);
                    break;
                }
                case 10: {
                    CurveShape2 curveElement = (CurveShape2) element;
                    RectF mPathRectf1 = new RectF();
                    curveElement.outline.computeBounds(mPathRectf1, true);
                    RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);
                    minX = Math.min(minX, rectF.left);
                    maxX = Math.max(maxX, rectF.right);
                    minY = Math.min(minY, rectF.top);
                    maxY = Math.max(maxY, rectF.bottom);
                    selectedShapes.add(element);
                    break;
                }
                case 12: {
                    ImageShape photoElement = (ImageShape) element;
                    float[] xPoints = {photoElement.controlPoints.topLeft.x, photoElement.controlPoints.topRight.x,
                            photoElement.controlPoints.bottomRight.x, photoElement.controlPoints.bottomLeft.x};
                    float[] yPoints = {photoElement.controlPoints.topLeft.y, photoElement.controlPoints.topRight.y,
                            photoElement.controlPoints.bottomRight.y, photoElement.controlPoints.bottomLeft.y};
                    float photoLeft = FloatArrays.minOf(xPoints);
                    float photoRight = FloatArrays.maxOf(xPoints);
                    float photoTop = FloatArrays.minOf(yPoints);
                    float photoBottom = FloatArrays.maxOf(yPoints);
                    RectF mPathRectf1 = new RectF(photoLeft, photoTop, photoRight, photoBottom);
                    minX = Math.min(minX, FloatArrays.minOf(xPoints));
                    maxX = Math.max(maxX, FloatArrays.maxOf(xPoints));
                    minY = Math.min(minY, FloatArrays.minOf(yPoints));
                    maxY = Math.max(maxY, FloatArrays.maxOf(yPoints));
                    selectedShapes.add(element);
                    break;
                }
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23: {
                    PathShape pathElement = (PathShape) element;
                    RectF mPathRectf1 = new RectF();
                    pathElement.outline.computeBounds(mPathRectf1, true);
                    RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);
                    System.out.println("mPathRectf-" + mPathRectf1.toString());
                    minX = Math.min(minX, rectF.left);
                    maxX = Math.max(maxX, rectF.right);
                    minY = Math.min(minY, rectF.top);
                    maxY = Math.max(maxY, rectF.bottom);
                    selectedShapes.add(element);
                    break;
                }
                case 24:
                case 25:
                case 26:
                case 27:
                case 28: {
                    //存在多个点
                    MultiPathShape pathElement = (MultiPathShape) element;
                    for (MultiPathShape.StyledPath pathBean : pathElement.entries) {
                        RectF mPathRectf1 = new RectF();
                        pathBean.outline.computeBounds(mPathRectf1, true);
                        RectF rectF = new RectF(mPathRectf1.left, mPathRectf1.top, mPathRectf1.right, mPathRectf1.bottom);
                        System.out.println("mPathRectf-" + mPathRectf1.toString());
                        minX = Math.min(minX, rectF.left);
                        maxX = Math.max(maxX, rectF.right);
                        minY = Math.min(minY, rectF.top);
                        maxY = Math.max(maxY, rectF.bottom);
                    }
                    selectedShapes.add(element);
                    break;
                }
                default:
                    break;
            }
        }

        // With no shapes, status and the overlay are left as they were.
        if (selectedShapes.isEmpty())
            return;

        selLeft = minX;
        selRight = maxX;
        selTop = minY;
        selBottom = maxY;
        selectPath.reset();
        RectF selectRectF = new RectF(minX, minY, maxX, maxY);
        selectBounds = selectRectF;
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        updateHandles();
        drawBoundRect();
        drawHandleCircles();
        drawMidpointCircles();
        updateToolbar();
        drawRotateHandle();
        sketchView.refreshCanvas();
        status = 1;
    }

    /**
     * 根据选中边界更新各个点的位置
     */
    private void updateHandles() {

        //四个角点
        points[0] = selLeft;
        // Corners run top-left, top-right, bottom-right, bottom-left as x,y pairs; with edges (10,
        // 20, 110, 220) they are (10, 20), (110, 20), (110, 220) and (10, 220).
        points[1] = selTop;

        points[2] = selRight;
        points[3] = selTop;

        points[4] = selRight;
        points[5] = selBottom;

        points[6] = selLeft;
        points[7] = selBottom;

        //旋转按钮与旋转线的端点
        points[10] = (points[2] + points[0]) / 2;
        // Points 10 to 13 mark the knob line, with (12, 13) at the top-edge midpoint; the knob
        // itself at 8 and 9 is left for drawRotateHandle.
        points[11] = points[1] - rotateOffset - 10;     //旋转按钮y值更新
        points[12] = (points[2] + points[0]) / 2;
        points[13] = points[1];

        //中心点
        points[14] = (selLeft + selRight) / 2;
        // The centre at 14 and 15 is the pivot for uniform scaling and rotation; for the example
        // box it is (60, 120).
        points[15] = (selTop + selBottom) / 2;

        //四周中点
        points[16] = (selLeft + selRight) / 2;
        // Edge midpoints follow in the order top, bottom, left, right, matching handle codes 16 to
        // 19.
        points[17] = selTop;

        points[18] = (selLeft + selRight) / 2;
        points[19] = selBottom;

        points[20] = selLeft;
        points[21] = (selTop + selBottom) / 2;

        points[22] = selRight;
        points[23] = (selTop + selBottom) / 2;


    }

    private void recalcBounds() {
        // Rebuilds an axis-aligned box, without padding, around the selected shapes as they now
        // stand; onTouchUp calls it after a rotation.
        float xmin = 100000, ymin = 100000, xmax = 0, ymax = 0;
        for (Shape element : selectedShapes) {
            RectF rectF = new RectF();
            switch (element.getType()) {
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 11: {
                    FreehandShape drawnElement = (FreehandShape) element;
                    drawnElement.outline.computeBounds(rectF, true);
                    xmin = Math.min(xmin, rectF.left);
                    xmax = Math.max(xmax, rectF.right);
                    ymin = Math.min(ymin, rectF.top);
                    ymax = Math.max(ymax, rectF.bottom);
                    break;
                }
                case 4: {
                    PathElement pathElement = (PathElement) element;
                    pathElement.path.computeBounds(rectF, true);
                    xmin = Math.min(xmin, rectF.left);
                    xmax = Math.max(xmax, rectF.right);
                    ymin = Math.min(ymin, rectF.top);
                    ymax = Math.max(ymax, rectF.bottom);
                    break;
                }
                case 5: {
                    RectangleShape rectangleElement = (RectangleShape) element;
                    rectangleElement.outline.computeBounds(rectF, true);
                    xmin = Math.min(xmin, rectF.left);
                    xmax = Math.max(xmax, rectF.right);
                    ymin = Math.min(ymin, rectF.top);
                    ymax = Math.max(ymax, rectF.bottom);
                    break;
                }
                case 10: {
                    FilledPathShape filledElement = (FilledPathShape) element;
                    filledElement.outline.computeBounds(rectF, true);
                    xmin = Math.min(xmin, rectF.left);
                    xmax = Math.max(xmax, rectF.right);
                    ymin = Math.min(ymin, rectF.top);
                    ymax = Math.max(ymax, rectF.bottom);
                    break;
                }
                case 12: {
                    // A lone image returns here and keeps the points that updatePointsFromRect
                    // built from its matrix.
                    if (selectedShapes.size() == 1)
                        return;
                    ImageShape photoElement = (ImageShape) element;
                    float[] xPoints = {photoElement.controlPoints.topLeft.x, photoElement.controlPoints.topRight.x,
                            photoElement.controlPoints.bottomRight.x, photoElement.controlPoints.bottomLeft.x};
                    float[] yPoints = {photoElement.controlPoints.topLeft.y, photoElement.controlPoints.topRight.y,
                            photoElement.controlPoints.bottomRight.y, photoElement.controlPoints.bottomLeft.y};
                    float photoLeft = FloatArrays.minOf(xPoints);
                    float photoRight = FloatArrays.maxOf(xPoints);
                    float photoTop = FloatArrays.minOf(yPoints);
                    float photoBottom = FloatArrays.maxOf(yPoints);
                    xmin = Math.min(xmin, photoLeft);
                    xmax = Math.max(xmax, photoRight);
                    ymin = Math.min(ymin, photoTop);
                    ymax = Math.max(ymax, photoBottom);
                    break;
                }
                case 13: {
                    GridShape outlineElement = (GridShape) element;
                    outlineElement.outline.computeBounds(rectF, true);
                    xmin = Math.min(xmin, rectF.left);
                    xmax = Math.max(xmax, rectF.right);
                    ymin = Math.min(ymin, rectF.top);
                    ymax = Math.max(ymax, rectF.bottom);
                    break;
                }
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23: {
                    PathShape pathElement = (PathShape) element;
                    pathElement.outline.computeBounds(rectF, true);
                    xmin = Math.min(xmin, rectF.left);
                    xmax = Math.max(xmax, rectF.right);
                    ymin = Math.min(ymin, rectF.top);
                    ymax = Math.max(ymax, rectF.bottom);
                    break;
                }
                case 24:
                case 25:
                case 26:
                case 27:
                case 28: {
                    //存在多个点
                    MultiPathShape pathElement = (MultiPathShape) element;
                    for (MultiPathShape.StyledPath pathBean : pathElement.entries) {
                        pathBean.outline.computeBounds(rectF, true);
                        xmin = Math.min(xmin, rectF.left);
                        xmax = Math.max(xmax, rectF.right);
                        ymin = Math.min(ymin, rectF.top);
                        ymax = Math.max(ymax, rectF.bottom);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        selLeft = xmin;
        selRight = xmax;
        selTop = ymin;
        selBottom = ymax;
        selectPath.reset();
        RectF selectRectF = new RectF(xmin, ymin, xmax, ymax);
        Logger.log(SketchView.TAG, "选中边界：" + selectRectF.toString());
        selectBounds = selectRectF;
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        updateHandles();
        drawRotateHandle();
        drawBoundRect();
        drawHandleCircles();
        drawMidpointCircles();
        updateToolbar();
        sketchView.refreshCanvas();

        status = 1;
    }

    //用当前矩阵变换边框后重新绘制
    private void drawSelectPath() {
        // boundPath keeps its shape between events; each call moves it by the latest increment, so
        // the dashed box follows the accumulated edits without being rebuilt.
        boundPath.transform(matrix);
        bitmapCanvas.drawPath(boundPath, selectPaint);
    }

    private void drawBoundRect() {
        // Rebuilds boundPath as the closed selectBounds rectangle and draws it; later increments
        // are applied to it by drawSelectPath.
        boundPath.reset();
        boundPath.moveTo(selectBounds.left, selectBounds.top);
        boundPath.lineTo(selectBounds.right, selectBounds.top);
        boundPath.lineTo(selectBounds.right, selectBounds.bottom);
        boundPath.lineTo(selectBounds.left, selectBounds.bottom);
        boundPath.lineTo(selectBounds.left, selectBounds.top);
        bitmapCanvas.drawPath(boundPath, selectPaint);
    }

    /**
     * 绘制图片的边界
     */
    private void drawImageBounds(ImageShape imageShape) {
        // Draws the image's quadrilateral from its control points, so the outline follows
        // rotation.
        boundPath.reset();
        boundPath.moveTo(imageShape.controlPoints.topLeft.x, imageShape.controlPoints.topLeft.y);
        boundPath.lineTo(imageShape.controlPoints.topLeft.x, imageShape.controlPoints.topLeft.y);
        boundPath.lineTo(imageShape.controlPoints.topRight.x, imageShape.controlPoints.topRight.y);
        boundPath.lineTo(imageShape.controlPoints.bottomRight.x, imageShape.controlPoints.bottomRight.y);
        boundPath.lineTo(imageShape.controlPoints.bottomLeft.x, imageShape.controlPoints.bottomLeft.y);
        boundPath.lineTo(imageShape.controlPoints.topLeft.x, imageShape.controlPoints.topLeft.y);
        bitmapCanvas.drawPath(boundPath, selectPaint);
    }

    private void drawRotateHandle() {

        Logger.log(SketchView.TAG, "drawRotateMark-STROKE_TYPE_PHOTO");
        //计算旋转按钮的位置：沿顶边的垂直方向偏移50

        //顶边的斜率
        double tan = (points[3] - points[13]) / (points[2] - points[12]);
        // The top-edge direction comes from the top-right corner and the top midpoint; its angle
        // sets the perpendicular along which the knob sits 50 px away.
        double tanGz = Math.atan(tan);

        //弧度换算成角度
        double degree = 180 * tanGz / Math.PI;

        float newx, newy;
        double cos = Math.cos(Math.toRadians(degree));
        double sin = Math.sin(Math.toRadians(degree));

        // When the top-right corner lies above the bottom-right one, the knob goes to the upper
        // side: for an unrotated box the angle is 0, cos 1 and sin 0, so the knob sits 50 px
        // straight above the top midpoint. Otherwise it goes to the opposite side.
        if (points[3] < points[5]) {
            newy = (float) (points[13] - cos * 50);
            newx = (float) (points[12] + 50 * sin);
        } else {
            newy = (float) (points[13] + cos * 50);
            newx = (float) (points[12] - 50 * sin);
        }

        // handleTouch hit-tests the rotate knob at this newly written position.
        points[8] = newx;
        points[9] = newy;


        bitmapCanvas.drawCircle(points[8], points[9], knobRadius, markPaint);
        bitmapCanvas.drawLine(points[12], points[13], points[8], points[9], markPaint);
    }

    private void updateToolbar() {

        // Sorts the selection into multi-path shapes, images and everything else, then shows or
        // hides the fill and outline color rows accordingly.
        boolean isShapeList = false;
        boolean isStroke = false;
        boolean isImage = false;
        for (Shape shape : selectedShapes) {
            if (shape instanceof MultiPathShape) {
                isShapeList = true;
            } else if (shape instanceof ImageShape) {
                isImage = true;
            } else {
                isStroke = true;
            }
        }
        View fillLayout = operaPopup.getContentView().findViewById(R.id.filling_llt);
        View colorLayout = operaPopup.getContentView().findViewById(R.id.frame_llt);
        // Fill and outline rows appear only for a pure multi-path selection; the outline row alone
        // for strokes with or without multi-paths; neither when any image is included or the
        // selection is empty.
        if (isShapeList == true && isStroke == false && isImage == false) {
            //单一图形 -修改颜色-复制或删除
            fillLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        } else if (isShapeList == false && isStroke == false && isImage == true) {
            //只有image -只有复制或删除
            fillLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        } else if (isShapeList == true && isStroke == true && isImage == false) {
            //单一形体 -复制、删除和修改颜色
            fillLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
        } else if (isShapeList == false && isStroke == true && isImage == false) {
            //单一笔形体 -复制、删除和修改颜色
            fillLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
        } else {
            fillLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        }

        // The toolbar is centred under the box: x is the middle of the top edge minus half the
        // popup width, y is the bottom-right corner plus 10 dp. With top corners at x 100 and 300
        // and a 200 px popup, x is 100.
        PopupUtils.showPopupAt(operaPopup, sketchView, (int) ((points[0] + points[2]) / 2 - operaPopup.getWidth() / 2),
                (int) (points[5] + DensityUtil.dpToPx(sketchView.getContext(), 10)));
    }

    /**
     * 显示线条颜色选择弹窗
     */
    public void showColorPopup() {
        // Created once and reused; its callback routes the chosen color to setLineColor.
        if (lineColorPopup == null) {
            lineColorPopup = new FillingPopup(sketchView.getContext(), new FillingPopup.ColorListener() {
                @Override
                public void setColor(int color) {
                    setLineColor(color);
                }
            });
        }
        View rootView = operaPopup.getContentView();
        float height = (float) rootView.getMeasuredHeight();  //获取popupwindow布局的高度
        int[] loc = new int[2];
        rootView.getLocationOnScreen(loc);
        View lineV = operaPopup.getFrameLayout();
        int[] loc1 = new int[2];
        lineV.getLocationOnScreen(loc1);
        int widthOffset = loc1[0];
        // The picker is placed under the toolbar, left-aligned with the outline-color view:
        // toolbar top plus its measured height, less 12 dp, plus 10 px.
        int heightOffset = loc[1] + (int) height - DensityUtil.dpToPx(sketchView.getContext(), 12) + 10;

        PopupUtils.showPopupAt(lineColorPopup, sketchView, widthOffset, heightOffset);
    }

    public void showFillPopup() {
        // Same lazy creation and placement as the outline picker, aligned with the fill view and
        // routed to applyFillColor.
        if (fillColorPopup == null) {
            fillColorPopup = new FillingPopup(sketchView.getContext(), new FillingPopup.ColorListener() {
                @Override
                public void setColor(int color) {
                    applyFillColor(color);
                }
            });
        }
        View rootView = operaPopup.getContentView();
        float height = (float) rootView.getMeasuredHeight();  //获取popupwindow布局的高度
        int[] loc = new int[2];
        rootView.getLocationOnScreen(loc);
        View fillv = operaPopup.getFillLayout();
        int[] loc1 = new int[2];
        fillv.getLocationOnScreen(loc1);
        int widthOffset = loc1[0];
        int heightOffset = loc[1] + (int) height - DensityUtil.dpToPx(sketchView.getContext(), 12) + 10;

        PopupUtils.showPopupAt(fillColorPopup, sketchView, widthOffset, heightOffset);
    }

    public void dismissColorPopup() {
        if (lineColorPopup != null)
            lineColorPopup.dismiss();
    }

    public void dismissFillPopup() {
        if (fillColorPopup != null)
            fillColorPopup.dismiss();
    }

    private void drawHandleCircles() {
        //设置角点圆
        Logger.log("drawCircle", points[0] + " " + points[1] + " " + points[2] + " " + points[3] + " " + points[4] + " " + points[5] + " " + points[6] + " " + points[7] + " ");
        // Corner circles have radius handleSize / 3 = 10 px and are drawn at the current corner
        // points.
        bitmapCanvas.drawCircle(points[0], points[1], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[2], points[3], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[4], points[5], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[6], points[7], handleSize / 3, handlePaint);
    }

    private void drawMidpointCircles() {
        //设置四周边界点圆
        bitmapCanvas.drawCircle(points[16], points[17], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[18], points[19], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[20], points[21], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[22], points[23], handleSize / 3, handlePaint);
    }

    /**
     * 绘制图片的角点圆
     */
    private void drawImageHandles(ImageShape imageShape) {
        // Draws from points, which updatePointsFromRect has already mapped into screen space for
        // the image.
        bitmapCanvas.drawCircle(points[0], points[1], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[2], points[3], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[4], points[5], handleSize / 3, handlePaint);
        bitmapCanvas.drawCircle(points[6], points[7], handleSize / 3, handlePaint);
    }

    /**
     * 根据image的变换矩阵更新点
     * @param imageShape
     */
    private void updatePointsFromRect(ImageShape imageShape){
        // Handle positions are first written in the image's local space from bounds, then all 24
        // values are mapped through bitmapMatrix in one call so they follow the image's scale and
        // rotation. With bounds (0, 0, 200, 100) and a translation of (50, 50), the centre ends at
        // (150, 100).
        points[0] = imageShape.bounds.left;
        points[1] = imageShape.bounds.top ;

        points[2] = imageShape.bounds.right;
        points[3] = imageShape.bounds.top;

        points[4] = imageShape.bounds.right;
        points[5] = imageShape.bounds.bottom;

        points[6] = imageShape.bounds.left;
        points[7] = imageShape.bounds.bottom;

        points[8] = (points[2] + points[0]) / 2;
        points[9] = points[1] - rotateOffset - 10;     //旋转按钮y值更新

        points[10] = (points[2] + points[0]) / 2;
        points[11] = points[1] - rotateOffset - 10;
        points[12] = (points[2] + points[0]) / 2;
        points[13] = points[1];

        //中心点
        points[14] = (imageShape.bounds.left + imageShape.bounds.right) / 2;
        points[15] = (imageShape.bounds.top + imageShape.bounds.bottom) / 2;

        //四周中点
        points[16] = (imageShape.bounds.left + imageShape.bounds.right) / 2;
        points[17] = imageShape.bounds.top;

        points[18] = (imageShape.bounds.left + imageShape.bounds.right) / 2;
        points[19] = imageShape.bounds.bottom;

        points[20] = imageShape.bounds.left;
        points[21] = (imageShape.bounds.top + imageShape.bounds.bottom) / 2;

        points[22] = imageShape.bounds.right;
        points[23] = (imageShape.bounds.top + imageShape.bounds.bottom) / 2;

        imageShape.bitmapMatrix.mapPoints(points);

    }

    /**
     * Selects exactly one shape, builds its box and handles and shows the toolbar. The instanceof
     * checks run in a fixed order, so a shape matching an earlier class is boxed by that branch.
     */
    public void selectShape(Shape selectShape) {
        selectPaint.setPathEffect(null);
        // Read from the shape's paint before its class is checked; multi-path shapes use this one
        // width for every entry.
        float strokeWidth = selectShape.paint.getStrokeWidth();
        // Any leftover increment is dropped.
        matrix.reset();

        selectedShapes.clear();
        selectedShapes.add(selectShape);
        if (selectShape instanceof FreehandShape) {
            FreehandShape drawnElement = (FreehandShape) selectShape;
            RectF selectRect = new RectF();
            drawnElement.outline.computeBounds(selectRect, false);
            selectRect.left -= strokeWidth / 2;
            selectRect.right += strokeWidth / 2;
            selectRect.top -= strokeWidth / 2;
            selectRect.bottom += strokeWidth / 2;
            // Box = path bounds padded by half the stroke and then by selectPadding.
            float paddingLeft = selectRect.left - selectPadding;
            float paddingRight = selectRect.right + selectPadding;
            float paddingTop = selectRect.top - selectPadding;
            float paddingBottom = selectRect.bottom + selectPadding;

            selLeft = paddingLeft;
            selRight = paddingRight;
            selTop = paddingTop;
            selBottom = paddingBottom;

            selectPath.reset();
            selectBounds = new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom);
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // drawBoundRect reads only selectBounds, so it may run before updateHandles;
            // drawRotateHandle must come after updateHandles.
            drawBoundRect();
            updateHandles();
            drawRotateHandle();
            drawHandleCircles();        //顶点控制按钮
            drawMidpointCircles();        //中点控制按钮
            updateToolbar();
            sketchView.refreshCanvas();
        } else if (selectShape instanceof PathElement) {      //直线画笔等
            PathElement pathElement = (PathElement) selectShape;
            RectF selectRect = new RectF();
            pathElement.path.computeBounds(selectRect, false);
            selectRect.left -= strokeWidth / 2;
            selectRect.right += strokeWidth / 2;
            selectRect.top -= strokeWidth / 2;
            selectRect.bottom += strokeWidth / 2;
            float paddingLeft = selectRect.left - selectPadding;
            float paddingRight = selectRect.right + selectPadding;
            float paddingTop = selectRect.top - selectPadding;
            float paddingBottom = selectRect.bottom + selectPadding;

            selLeft = paddingLeft;
            selRight = paddingRight;
            selTop = paddingTop;
            selBottom = paddingBottom;

            selectPath.reset();
            selectBounds = new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom);

            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBoundRect();
            updateHandles();
            drawRotateHandle();
            drawHandleCircles();
            drawMidpointCircles();
            updateToolbar();
            sketchView.refreshCanvas();

        } else if (selectShape instanceof PathShape) { //矩形画笔
            PathShape pathElement = (PathShape) selectShape;
            RectF selectRect = new RectF();
            pathElement.outline.computeBounds(selectRect, false);
            selectRect.left -= strokeWidth / 2;
            selectRect.right += strokeWidth / 2;
            selectRect.top -= strokeWidth / 2;
            selectRect.bottom += strokeWidth / 2;
            float paddingLeft = selectRect.left - selectPadding;
            float paddingRight = selectRect.right + selectPadding;
            float paddingTop = selectRect.top - selectPadding;
            float paddingBottom = selectRect.bottom + selectPadding;

            selLeft = paddingLeft;
            selRight = paddingRight;
            selTop = paddingTop;
            selBottom = paddingBottom;

            selectPath.reset();
            selectBounds = new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom);

            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBoundRect();
            updateHandles();
            drawRotateHandle();
            drawHandleCircles();
            drawMidpointCircles();
            updateToolbar();
            sketchView.refreshCanvas();

        } else if (selectShape instanceof MultiPathShape) {
            // Union over all entries of their stroke-padded bounds.
            float xmin = 100000, ymin = 100000, xmax = 0, ymax = 0;
            for (MultiPathShape.StyledPath pathBean : ((MultiPathShape) selectShape).entries) {
                RectF selectRect = new RectF();
                pathBean.outline.computeBounds(selectRect, false);
                selectRect.left -= strokeWidth / 2;
                selectRect.right += strokeWidth / 2;
                selectRect.top -= strokeWidth / 2;
                selectRect.bottom += strokeWidth / 2;
                xmin = Math.min(xmin, selectRect.left);
                xmax = Math.max(xmax, selectRect.right);
                ymin = Math.min(ymin, selectRect.top);
                ymax = Math.max(ymax, selectRect.bottom);
            }

            float paddingLeft = xmin - selectPadding;
            float paddingRight = xmax + selectPadding;
            float paddingTop = ymin - selectPadding;
            float paddingBottom = ymax + selectPadding;

            selLeft = paddingLeft;
            selRight = paddingRight;
            selTop = paddingTop;
            selBottom = paddingBottom;

            selectPath.reset();
            selectBounds = new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom);
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBoundRect();
            updateHandles();
            drawRotateHandle();
            drawHandleCircles();
            drawMidpointCircles();
            updateToolbar();
            sketchView.refreshCanvas();
        } else if (selectShape instanceof FilledPathShape) { //矩形画笔
            FilledPathShape pathElement = (FilledPathShape) selectShape;
            RectF selectRect = new RectF();
            pathElement.outline.computeBounds(selectRect, false);
            selectRect.left -= strokeWidth / 2;
            selectRect.right += strokeWidth / 2;
            selectRect.top -= strokeWidth / 2;
            selectRect.bottom += strokeWidth / 2;
            float paddingLeft = selectRect.left - selectPadding;
            float paddingRight = selectRect.right + selectPadding;
            float paddingTop = selectRect.top - selectPadding;
            float paddingBottom = selectRect.bottom + selectPadding;

            selLeft = paddingLeft;
            selRight = paddingRight;
            selTop = paddingTop;
            selBottom = paddingBottom;

            selectPath.reset();
            selectBounds = new RectF(paddingLeft, paddingTop, paddingRight, paddingBottom);

            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBoundRect();
            updateHandles();
            drawRotateHandle();
            drawHandleCircles();
            drawMidpointCircles();
            updateToolbar();
            sketchView.refreshCanvas();
        } else if (selectShape instanceof ImageShape) {
            ImageShape imageShape = (ImageShape) selectShape;
            //用图片边界初始化控制点
            imageShape.controlPoints.topLeft.x = imageShape.bounds.left;
            // Control points are reset to the untransformed bounds and then mapped through
            // bitmapMatrix, so they hold the image's corners on screen; the rubber band, selectAll
            // and recalcBounds read them.
            imageShape.controlPoints.topLeft.y = imageShape.bounds.top;

            imageShape.controlPoints.topRight.x = imageShape.bounds.right;
            imageShape.controlPoints.topRight.y = imageShape.bounds.top;

            imageShape.controlPoints.bottomRight.x = imageShape.bounds.right;
            imageShape.controlPoints.bottomRight.y = imageShape.bounds.bottom;

            imageShape.controlPoints.bottomLeft.x = imageShape.bounds.left;
            imageShape.controlPoints.bottomLeft.y = imageShape.bounds.bottom;


            // toArray also carries the knob, which is mapped along with the corners.
            float corners[] = imageShape.controlPoints.toArray();
            //先使用矩阵，对之前的点进行一次变换
            imageShape.bitmapMatrix.mapPoints(corners);
            imageShape.controlPoints.fromArray(corners);
            selectPath.reset();

            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawImageBounds(imageShape);

            // Images get no padding; their handles come straight from the mapped bounds.
            updatePointsFromRect(imageShape);

            drawRotateHandle();
            drawImageHandles(imageShape);
            drawMidpointCircles();
            updateToolbar();
            sketchView.refreshCanvas();
        }
        // status 1 is set whichever branch ran.
        status = 1;
    }
}
