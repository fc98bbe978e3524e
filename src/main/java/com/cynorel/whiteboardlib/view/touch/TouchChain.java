/*
 * Runs touch handlers as a chain: handlers are added in order, linkHandlers points each one at the
 * next, and events enter at the first.
 */
package com.cynorel.whiteboardlib.view.touch;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板事件处理的链条，作为事件处理链条的的开端，它能按顺序执行每个链条
 *
 */

public class TouchChain implements TouchHandler {
    public List<TouchHandler> handlers = new ArrayList<>();

    public void addHandler(TouchHandler handler){
        handlers.add(handler);
    }

    /**
     * 把所有事件链接起来，必须被调用，否则事件链不会执行。另外，如果处理链的上下顺位要改变，
     * 只需要在加载的时候把addHandler的顺序调整顺序就可以了，然后调用此方法进行链接即可。
     */
    public void linkHandlers(){
        for(int i=0;i<handlers.size();++i){
            TouchHandler handler = handlers.get(i);
            // The last handler gets no next, so an event that reaches it stops there.
            if(i < handlers.size()-1) {
                handler.setNext(handlers.get(i + 1));
            }
        }
    }


    @Override
    public void setNext(TouchHandler touchHandler) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // With no handlers added, get(0) throws IndexOutOfBoundsException.
        handlers.get(0).onTouchEvent(event);
    }
}
