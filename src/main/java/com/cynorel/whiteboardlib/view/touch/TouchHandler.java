package com.cynorel.whiteboardlib.view.touch;

import android.view.MotionEvent;

/**
 * 白板触摸事件处理链条中每个链条的模板类。
 *
 */

public interface TouchHandler {
    /**
     * 给当前链条分配下一个处理链条
     *
     * @param touchHandler 下一个处理链条
     */
    void setNext(TouchHandler touchHandler);

    /**
     * 处理事件的过程
     *
     * @param event 当前事件对象
     */
    void onTouchEvent(MotionEvent event);
}
