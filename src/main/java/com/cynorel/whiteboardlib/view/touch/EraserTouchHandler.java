/*
 * Switches to the eraser when a single large contact touches down, and hands other touch-downs to
 * the next handler.
 */
package com.cynorel.whiteboardlib.view.touch;

import android.view.MotionEvent;

import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.view.BaseSketchMode;
import com.cynorel.whiteboardlib.view.EraserMode;
import com.cynorel.whiteboardlib.view.SketchView;

/**
 * 橡皮擦事件处理
 *
 */

public class EraserTouchHandler implements TouchHandler {
    SketchView sketchView;

    public EraserTouchHandler(SketchView sketchView) {
        this.sketchView = sketchView;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; moves, ups and other actions are neither handled nor
        // passed on.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (isLargeTouch(event)) {
                // 5 为橡皮擦模式
                if (sketchView.getInstant().getModeById(sketchView.getInstant().state.penSize).getModeId() == 5) {
                    // Already in eraser mode, so the mode is left unchanged.
                    return;
                }
                Logger.log("checkIsInRectErasure", "");
                // The mode is captured before setMode(5) changes state.penSize, so the eraser can
                // return to it later.
                BaseSketchMode preMode = sketchView.getInstant().getModeById(sketchView.getInstant().state.penSize);
                //反手直接跳转橡皮擦模式
                sketchView.getInstant().setMode(5);

                ((EraserMode) sketchView.getInstant().getModeById(5)).isBackHand = true;
                //记录一下上一个模式
                sketchView.getInstant().getModeById(5).fallbackMode = preMode;


            } else {
                // Small or multi-finger touch-downs go on down the chain; the last handler has no
                // next, so the event stops there.
                if (next != null) {
                    next.onTouchEvent(event);
                }

            }
        }
    }

    /**
     * A touch is large only with exactly one pointer whose touch-major length exceeds 6, e.g. 8.5
     * gives true and 5 gives false; two or more pointers give false.
     */
    private boolean isLargeTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            return false;
        }

        boolean isLarge = false;
        for (int i = 0; i < pointerCount; ++i) {
            Logger.log(SketchView.TAG, "getTouchMajor-" + event.getTouchMajor(i));
            if (event.getTouchMajor(i) > 6) {
                isLarge = true;

                break;
            }
        }
        return isLarge;
    }

    TouchHandler next;

    @Override
    public void setNext(TouchHandler touchHandler) {
        next = touchHandler;
    }
}
