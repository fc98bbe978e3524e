/*
 * Places a 42 dp pen button over a sketch that can be dragged around the screen, and toggles the
 * sketch's stroke colour between red and a saved colour when it is tapped. init builds the button
 * and attaches a touch listener to the outer layout. That listener uses redPenBounds to decide
 * whether a press starts a drag, moves the button while keeping it on screen, and blocks sketch
 * input during the drag. The click handler reads the moved flag that the listener sets, so a drag
 * does not also toggle. updateVisibility shows or hides the button when the page mode changes into
 * or out of mode 1.
 */
package com.cynorel.whiteboardlib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvolor.widget.InterceptRelativeLayout;
import com.cynorel.whiteboardlib.popup.PaintPopupWindow;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.cynorel.whiteboardlib.view.SketchView;

public class RedPenHelper {
    /**
     * 0 means off and 1 means the red pen is on; a tap flips between them through enable and
     * disable.
     */
    private int state = 0;
    private Context context;
    private ImageView redPenImage;
    /**
     * Rectangle of the button in the layout's coordinates, rewritten on every drag step so it
     * follows the image; init hands this same object to interceptLayout.setRectF.
     */
    public RectF redPenBounds;
    /**
     * Colour that disable restores; enable copies the sketch's current colour here before
     * switching to red.
     */
    private int savedStrokeColor;
    Point screenSize;
    private SketchView sketchView;
    InterceptRelativeLayout interceptLayout;
    /**
     * dragging holds from a press inside redPenBounds until the next up. moved records whether the
     * current gesture left the 4 px slop. The last-touch pair gives each move's delta, and the
     * down pair is the origin for the slop test.
     */
    boolean dragging = false;
    boolean moved = false;
    float lastTouchX,lastTouchY,downX,downY;

    /**
     * outerView must be an InterceptRelativeLayout, or the cast throws ClassCastException. The
     * listener is installed before redPenBounds and redPenImage exist, so a touch that reached it
     * before init ends would find them null.
     */
    public  void init(final Context context, View outerView, final SketchView sketchView){
        this.context = context;
        this.sketchView = sketchView;

        interceptLayout = (InterceptRelativeLayout) outerView;

        interceptLayout.onInterceptRelativeLayoutTouchListener = new InterceptRelativeLayout.OnInterceptRelativeLayoutTouchListener() {
            @Override
            public void onInterceptTouch(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        moved = false;
                        // Event coordinates are in the layout's own space, the same space as the
                        // button's x and y. A press inside the button's square starts a drag;
                        // presses elsewhere leave dragging false.
                        if (redPenBounds.contains(ev.getX(),ev.getY())){
                            dragging = true;
                            lastTouchX = downX = ev.getX();
                            lastTouchY = downY = ev.getY();
                            // Blocks drawing on the sketch for the whole drag; ACTION_UP turns it
                            // back on.
                            sketchView.touchDisabled = true;
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // More than 4 px on either axis from the down point marks the gesture as
                        // moved, and onClick then ignores it.
                        if (Math.abs(ev.getX()-downX)>4 || Math.abs(ev.getY()-downY)>4 ) {
                            moved = true;
                        }
                        if (dragging) {
                            interceptLayout.intercept = true;
                            // The delta is taken from the previous event, not from the down point,
                            // so each step moves the image only by the finger's latest motion.
                            float dx = ev.getX() - lastTouchX;
                            float dy = ev.getY() - lastTouchY;

                            Logger.log("redPenImg-size", "" + (redPenImage.getX() + dx) + "--" + (redPenImage.getY() + dy));

                            // Side of the button in pixels, for example 126 px at density 3. The
                            // clamps below keep the whole square inside screenSize, not just its
                            // top-left corner.
                            float size = ScreenUtil.dip2px(context, (float) 42.0);
                            // A side edge clamps x and then y to the top and bottom edges; the
                            // top and bottom branches are reached only with x inside. Example: x
                            // 10 with dx -25 puts x at 0.
                            if (redPenImage.getX() + dx < 0F) {
                                redPenImage.setX(0);
                                redPenImage.setY(Math.max(0, Math.min(screenSize.y - size, redPenImage.getY() + dy)));
                                redPenImage.requestLayout();
                                // Every branch stores the current touch, so the next move measures
                                // from here even after a clamp.
                                lastTouchX = ev.getX();
                                lastTouchY = ev.getY();

                                redPenBounds.left = 0;
                                redPenBounds.top = redPenImage.getY();
                                redPenBounds.right = redPenBounds.left + ScreenUtil.dip2px(context, (float) 42.0);
                                redPenBounds.bottom = redPenBounds.top + ScreenUtil.dip2px(context, (float) 42.0);
                            } else if (redPenImage.getX() + dx + size > screenSize.x) {
                                redPenImage.setX(screenSize.x-size);
                                redPenImage.setY(Math.max(0, Math.min(screenSize.y - size, redPenImage.getY() + dy)));
                                redPenImage.requestLayout();
                                lastTouchX = ev.getX();
                                lastTouchY = ev.getY();

                                redPenBounds.left = screenSize.x-size;
                                redPenBounds.top = redPenImage.getY();
                                redPenBounds.right = redPenBounds.left + ScreenUtil.dip2px(context, (float) 42.0);
                                redPenBounds.bottom = redPenBounds.top + ScreenUtil.dip2px(context, (float) 42.0);
                            } else if ( redPenImage.getY() + dy < 0F){
                                redPenImage.setX(redPenImage.getX() + dx);
                                redPenImage.setY(0);
                                redPenImage.requestLayout();
                                lastTouchX = ev.getX();
                                lastTouchY = ev.getY();

                                redPenBounds.left = redPenImage.getX();
                                redPenBounds.top = 0;
                                redPenBounds.right = redPenBounds.left + ScreenUtil.dip2px(context, (float) 42.0);
                                redPenBounds.bottom = redPenBounds.top + ScreenUtil.dip2px(context, (float) 42.0);
                            } else if (redPenImage.getY() + dy +size > screenSize.y){
                                redPenImage.setX(redPenImage.getX() + dx);
                                redPenImage.setY(screenSize.y - size);
                                redPenImage.requestLayout();
                                lastTouchX = ev.getX();
                                lastTouchY = ev.getY();

                                redPenBounds.left = redPenImage.getX();
                                redPenBounds.top = screenSize.y - size;
                                redPenBounds.right = redPenBounds.left + ScreenUtil.dip2px(context, (float) 42.0);
                                redPenBounds.bottom = redPenBounds.top + ScreenUtil.dip2px(context, (float) 42.0);
                            } else {
                                redPenImage.setX(redPenImage.getX() + dx);
                                redPenImage.setY(redPenImage.getY() + dy);
                                redPenImage.requestLayout();
                                lastTouchX = ev.getX();
                                lastTouchY = ev.getY();

                                redPenBounds.left = redPenImage.getX();
                                redPenBounds.top = redPenImage.getY();
                                redPenBounds.right = redPenBounds.left + ScreenUtil.dip2px(context, (float) 42.0);
                                redPenBounds.bottom = redPenBounds.top + ScreenUtil.dip2px(context, (float) 42.0);
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Runs on every up, even for a press that never started a drag.
                        sketchView.touchDisabled = false;
                        dragging = false;
                        break;
                    }

                }
            }
        };
        redPenImage = new ImageView(context);

        redPenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gesture that travelled more than 4 px is treated as a drag, not a tap.
                if (moved) return;
                if (state==1){
                    disable();
                }else{
                    enable();
                }
            }
        });
        redPenImage.setImageResource(R.drawable.ic_amdox_redpendisable);
        // Fixed 42 dp square; the move handler clamps with the same size.
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(context,(float)42.0),ScreenUtil.dip2px(context,(float)42.0));
        screenSize = ScreenUtil.getScreenSize(context);
        // Integer division centres the button. On a 1080x1920 screen with size 126, x = 540 - 63 =
        // 477 and y = 960 - 63 = 897.
        redPenImage.setX(screenSize.x/2-rparams.width/2);
        redPenImage.setY(screenSize.y/2-rparams.height/2);
        redPenBounds = new RectF(redPenImage.getX(),redPenImage.getY(),redPenImage.getX()+rparams.width,redPenImage.getY()+rparams.height);
        interceptLayout.setRectF(redPenBounds);
        // Added at the end of the child list, so it draws above the layout's other children.
        interceptLayout.addView(redPenImage,interceptLayout.getChildCount(),rparams);
    }

    /**
     * Puts back whatever enable or setSavedStrokeColor last stored.
     */
    public void disable(){
        sketchView.setStrokeColor(savedStrokeColor);
        state = 0;
        redPenImage.setImageResource(R.drawable.ic_amdox_redpendisable);
    }

    /**
     * Saves the current colour before overwriting it with red, so a later disable can restore it.
     */
    public void enable(){
        savedStrokeColor = sketchView.strokeColor;
        sketchView.setStrokeColor(PaintPopupWindow.COLOR_RED);
        state = 1;
        redPenImage.setImageResource(R.drawable.ic_amdox_redpenenable);
    }

    public void updateVisibility(int modeId){
        // Compares the current page's mode with the incoming one, so call this before the mode
        // switches. Only a change into or out of mode 1 changes visibility.
        if (sketchView.getInstant().getState().penSize!=1 && modeId==1){
            redPenImage.setVisibility(View.VISIBLE);
        }else if (sketchView.getInstant().getState().penSize==1 && modeId!=1){
            redPenImage.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a caller change the colour that the next disable restores.
     */
    public void setSavedStrokeColor(int savedStrokeColor) {
        this.savedStrokeColor = savedStrokeColor;
    }
}
