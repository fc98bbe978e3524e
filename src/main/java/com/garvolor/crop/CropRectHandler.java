/*
 * Builds a crop rectangle from touch events in two phases. While status is init, a drag from the
 * down point draws the rectangle, kept ordered whatever the drag direction; lifting the finger
 * switches to edit. In edit, each down picks a corner, side or interior region within touchSlop of
 * the rectangle. Later moves either resize the chosen edges, keeping each side at least 50 long,
 * or translate the whole rectangle kept inside imageSize. lastX and lastY, updated after every
 * event, give the per-event step used for translation.
 */
package com.garvolor.crop;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

/***
 * 主视图裁剪框的手势管理，  包括裁剪框的缩放时和移动的时候处理
 */
public class CropRectHandler implements CropTouchHandler {

    /**
     * Start point of the current gesture, used as the fixed corner while drawing.
     */
    public float downX;
    public float downY;
    /**
     * Position of the previous event; dragHandle reads it before onTouch overwrites it.
     */
    public float lastX;
    public float lastY;
    /**
     * Reused for the translation in the interior drag.
     */
    Matrix matrix = new Matrix();
    /**
     * Half the width of the hit bands around corners and edges.
     */
    float touchSlop = 10;
    RectF tempRect = new RectF();

    /**
     * Only STATUS_INIT and STATUS_EDIT are acted on; other values make moves and ups do nothing.
     */
    private int status = 0;
    private final static int STATUS_INIT = 0; // 初始化中 正在绘制裁剪区域
    private final static int STATUS_EDIT = 1; // 编辑状态

    /**
     * 0 means no region was hit, so moves change nothing.
     */
    private int handleType = 0;
    private final static int HANDLE_TYPE_INSIDE = 1;
    private final static int HANDLE_TYPE_LEFT_SIDE = 2;
    private final static int HANDLE_TYPE_TOP_SIDE = 3;
    private final static int HANDLE_TYPE_RIGHT_SIDE = 4;
    private final static int HANDLE_TYPE_BOTTOM_SIDE = 5;
    private final static int HANDLE_TYPE_LEFT_TOP = 7;
    private final static int HANDLE_TYPE_RIGHT_TOP = 8;
    private final static int HANDLE_TYPE_LEFT_BOTTOM = 9;
    private final static int HANDLE_TYPE_RIGHT_BOTTOM = 10;
    /**
     * Mutated in place and returned as is by getCropRect, so callers see live values.
     */
    RectF cropRect = new RectF();
    /**
     * Bounds checked only by the interior drag; x is the width and y the height.
     */
    Point imageSize;

    public CropRectHandler(Point point){
        imageSize = point;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHandleType() {
        return handleType;
    }

    public void setHandleType(int handleType) {
        this.handleType = handleType;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Masking strips the pointer index, so secondary-finger down and up actions match no case
        // and only update lastX and lastY.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: // 第一个手指放下

                downX = event.getX();
                downY = event.getY();
                // Each new down picks the handle. If it hits no region, no handle is picked and the
                // drag leaves the rectangle as it is.
                if (getStatus() == STATUS_EDIT) {
                    selectHandle(downX, downY);
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // For example, down at (100, 80) and a move to (40, 120) give left 40, right 100,
                // top 80, bottom 120.
                if (getStatus() == STATUS_INIT) {
                    if (event.getX() > downX) {
                        cropRect.left = downX;
                        cropRect.right = event.getX();

                    } else {

                        cropRect.left = event.getX();
                        cropRect.right = downX;
                    }

                    if (event.getY() > downY) {
                        cropRect.top = downY;
                        cropRect.bottom = event.getY();

                    } else {

                        cropRect.top = event.getY();
                        cropRect.bottom = downY;
                    }
                } else if (getStatus() == STATUS_EDIT) {
                    dragHandle(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only the first up after drawing changes state; later ups keep edit status.
                if (getStatus() == STATUS_INIT) {// 完成绘制裁剪区域
                    setStatus(STATUS_EDIT);

                }
        }

        // Updated after the switch so dragHandle sees the previous position, not the current one.
        lastX = event.getX();
        lastY = event.getY();

    }

    @Override
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Corner squares are 2 * touchSlop wide and centered on the corners; side bands and the
     * interior leave those squares out. Corners are tested first. With rect (100, 100, 300, 300),
     * a touch at (105, 95) is LEFT_TOP and (200, 95) is TOP_SIDE. RectF.contains is false for an
     * inverted rect, so a rectangle 20 or less across has no side or interior hits.
     */
    private void selectHandle(float x, float y) {

        RectF leftTopRect = new RectF(cropRect.left - touchSlop, cropRect.top - touchSlop, cropRect.left + touchSlop, cropRect.top + touchSlop);
        RectF rightTopRect = new RectF(cropRect.right - touchSlop, cropRect.top - touchSlop, cropRect.right + touchSlop, cropRect.top + touchSlop);
        RectF rightBottomRect = new RectF(cropRect.right - touchSlop, cropRect.bottom - touchSlop, cropRect.right + touchSlop, cropRect.bottom + touchSlop);
        RectF leftBottomRect = new RectF(cropRect.left - touchSlop, cropRect.bottom - touchSlop, cropRect.left + touchSlop, cropRect.bottom + touchSlop);
        RectF leftSideRect = new RectF(cropRect.left - touchSlop, cropRect.top + touchSlop, cropRect.left + touchSlop, cropRect.bottom - touchSlop);
        RectF topSideRect = new RectF(cropRect.left + touchSlop, cropRect.top - touchSlop, cropRect.right - touchSlop, cropRect.top + touchSlop);
        RectF rightSideRect = new RectF(cropRect.right - touchSlop, cropRect.top + touchSlop, cropRect.right + touchSlop, cropRect.bottom - touchSlop);
        RectF bottomSideRect = new RectF(cropRect.left + touchSlop, cropRect.bottom - touchSlop, cropRect.right - touchSlop, cropRect.bottom + touchSlop);
        RectF insideRect = new RectF(cropRect.left + touchSlop, cropRect.top + touchSlop, cropRect.right - touchSlop, cropRect.bottom - touchSlop);

        if (leftTopRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_LEFT_TOP);
        } else if (rightTopRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_RIGHT_TOP);
        } else if (rightBottomRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_RIGHT_BOTTOM);
        } else if (leftBottomRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_LEFT_BOTTOM);
        } else if (leftSideRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_LEFT_SIDE);
        } else if (topSideRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_TOP_SIDE);
        } else if (rightSideRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_RIGHT_SIDE);
        } else if (bottomSideRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_BOTTOM_SIDE);
        } else if (insideRect.contains(x, y)) {
            setHandleType(HANDLE_TYPE_INSIDE);
        } else {
            setHandleType(0);
        }
    }

    /**
     * Each moved edge stops 50 short of its opposite edge. For example, with right at 300,
     * dragging the left edge to x 280 sets left to 250. Edge drags are not limited to imageSize.
     */
    private void dragHandle(float x, float y) {

        float originLeft = cropRect.left;
        float originTop = cropRect.top;
        float originRight = cropRect.right;
        float originBottom = cropRect.bottom;

        if (getHandleType() == HANDLE_TYPE_LEFT_TOP) {

            if (x < cropRect.right - 50.0F) {
                cropRect.left = x;
            } else {
                cropRect.left = cropRect.right - 50.0F;
            }
            if (y < cropRect.bottom - 50.0F) {
                cropRect.top = y;
            } else {
                cropRect.top = cropRect.bottom - 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_RIGHT_TOP) {

            if (x > cropRect.left + 50.0F) {
                cropRect.right = x;
            } else {
                cropRect.right = cropRect.left + 50.0F;
            }
            if (y < cropRect.bottom - 50.0F) {
                cropRect.top = y;
            } else {
                cropRect.top = cropRect.bottom - 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_RIGHT_BOTTOM) {

            if (x > cropRect.left + 50.0F) {
                cropRect.right = x;
            } else {
                cropRect.right = cropRect.left + 50.0F;
            }
            if (y > cropRect.top + 50.0F) {
                cropRect.bottom = y;
            } else {
                cropRect.bottom = cropRect.top + 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_LEFT_BOTTOM) {

            if (x < cropRect.right - 50.0F) {
                cropRect.left = x;
            } else {
                cropRect.left = cropRect.right - 50.0F;
            }
            if (y > cropRect.top + 50.0F) {
                cropRect.bottom = y;
            } else {
                cropRect.bottom = cropRect.top + 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_LEFT_SIDE) {

            if (x < cropRect.right - 50.0F) {
                cropRect.left = x;
            } else {
                cropRect.left = cropRect.right - 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_TOP_SIDE) {

            if (y < cropRect.bottom - 50.0F) {
                cropRect.top = y;
            } else {
                cropRect.top = cropRect.bottom - 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_RIGHT_SIDE) {

            if (x > cropRect.left + 50.0F) {
                cropRect.right = x;
            } else {
                cropRect.right = cropRect.left + 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_BOTTOM_SIDE) {

            if (y > cropRect.top + 50.0F) {
                cropRect.bottom = y;
            } else {
                cropRect.bottom = cropRect.top + 50.0F;
            }

        } else if (getHandleType() == HANDLE_TYPE_INSIDE) {

            // The rectangle moves by the change since the previous event. An edge at or past the
            // image bounds is snapped to the bound with the opposite edge shifted alike, and further
            // outward motion on that axis is zeroed. For example, left -3 and right 197 become 0
            // and 200, and a leftward move gives xSize 0, while a move back inward still applies.
            float xSize = x - lastX;
            float ySize = y - lastY;

            //防止裁剪框超出图片范围
            if(cropRect.left <= 0){
                cropRect.right -= cropRect.left;
                cropRect.left = 0;
                if(x < lastX){
                    xSize = 0;
                }
            }
            if(cropRect.top <= 0.0){
                cropRect.bottom -= cropRect.top;
                cropRect.top = 0.0f;
                if(y < lastY){
                    ySize = 0;
                }

            }
            // The left edge is shifted by the overflow but floored at 0, so a rectangle wider than
            // the image ends at 0..imageSize.x. For example, left 50 and right 530 with width 500
            // become 20 and 500.
            if(cropRect.right >= imageSize.x){
                cropRect.left = Math.max(0, cropRect.left - (cropRect.right - imageSize.x));
                cropRect.right = imageSize.x;
                if(x > lastX){
                    xSize = 0;
                }
            }
            if(cropRect.bottom >= imageSize.y){
                cropRect.top = Math.max(0, cropRect.top - (cropRect.bottom - imageSize.y));
                cropRect.bottom = imageSize.y;
                if(y > lastY){
                    ySize = 0;
                }
            }

            // Clamping runs before the shift, so an edge can end up past a bound by one event's
            // step; the next move snaps it back.
            matrix.setTranslate(xSize, ySize);
            // A pure translation adds xSize to left and right and ySize to top and bottom in
            // place.
            matrix.mapRect(cropRect);

        }
    }

}
