package com.cynorel.whiteboardlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.R;

/**
 * A switch drawn as a thumb bitmap that slides horizontally. Dragging moves the thumb, and
 * releasing snaps it to one end.
 */
public class ToggleButton extends View {
	private Bitmap               offscreenBitmap;                 // off-screen bitmap sized to the view
	private Bitmap               slideBitmap;                    // bitmap for the toggle switch that slides back and forth
	private int                  backgroundColor;
	private Canvas               bitmapCanvas;

	// touch and toggle-switch position variables
	private int                  touchThreshold;                 // touch threshold for switch animation
	private float                slideOffset;                    // current location of toggle switch during animation
	private int                  slideRange;                     // total range over which switch will slide
	private int                  thumbWidth;                     // toggle button thumb width

	// switch/toggle state variables
	private boolean              checked = false;                // true if switch is checked (right side), false otherwise
	private boolean              toggleRequested = false;        // true if user has toggled the switch
	private OnToggleStateChangedListener     listener = null;    // notified when state changes

    interface OnToggleStateChangedListener {
        public void onStateChanged(ToggleButton toggle, boolean checked);
    }
    
    public ToggleButton(Context context, AttributeSet attrs) {
       super(context, attrs);

       setBackgroundAndSlideResource(R.drawable.ic_amdox_huakuai);

       this.backgroundColor = R.color.gray;
       // The thumb resource must decode to a bitmap, because the thumb width is read from it here.
       thumbWidth = slideBitmap.getWidth();
    }

    public void setOnToggleStateChangedListener(OnToggleStateChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Sets the state without notifying the listener. The checked position comes from slideRange,
     * which onMeasure sets.
     */
    public void setToggleState(boolean toggle){
        if(toggle){
            slideOffset = slideRange;
        } else {
            slideOffset = 0;
        }
        this.checked = toggle;
        invalidate();
    }


    private void setBackgroundAndSlideResource(int slideRes) {
        // Load toggle switch slide bitmap from the drawable
        slideBitmap  = BitmapFactory.decodeResource(getResources(), slideRes);

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       int finalWidth, finalHeight;

       int specMode = MeasureSpec.getMode(widthMeasureSpec);

       // An unspecified or AT_MOST width measures as a fixed 200 px whatever the limit. A height
       // that is not exact takes the thumb's height.
       if (specMode == MeasureSpec.EXACTLY) {
          // Require this width
          finalWidth = MeasureSpec.getSize(widthMeasureSpec);
       } else {

          finalWidth = 0;
          if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
             // Can't be bigger than...
             finalWidth = 200;
          }

       }

       specMode = MeasureSpec.getMode(heightMeasureSpec);

       // An exact height is taken, else the thumb's
          finalHeight = slideBitmap.getHeight();
       if (specMode == MeasureSpec.EXACTLY) {
          finalHeight = MeasureSpec.getSize(heightMeasureSpec);
       }
       
       // slideRange is how far the thumb's left edge can travel. A 200 px view with a 50 px thumb
       // gives 150.
       slideRange = finalWidth -thumbWidth;
       // A release right of the middle turns the switch on.
       touchThreshold = finalWidth;

       // A new offscreen bitmap is allocated on every measure pass. createBitmap needs both sizes
       // to be non-zero.
       offscreenBitmap = Bitmap.createBitmap(
         finalWidth, finalHeight, Bitmap.Config.ARGB_4444);
       bitmapCanvas = new Canvas(offscreenBitmap);

       setMeasuredDimension(finalWidth, finalHeight);
   
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
       
       canvas.drawBitmap(
         offscreenBitmap, 
         new Rect(0,0,offscreenBitmap.getWidth(),offscreenBitmap.getHeight()), 
         new Rect(0,0,bitmapCanvas.getWidth(),bitmapCanvas.getHeight()),
         null);

       drawToggle(canvas);
    }

    private void drawToggle(Canvas canvas) {

        // Clamps the drag position to the range 0 to slideRange before drawing.
        if (slideOffset < 0) {
            // Bound toggle switch offset to fit inside allotted space
            slideOffset = 0;
        } else if (slideOffset > slideRange) {
            slideOffset = slideRange;
        }

        canvas.drawBitmap(slideBitmap, slideOffset, 0, null);
        // The state is decided only after a release. Offset 0 means unchecked and any other offset
        // means checked. The listener fires only when the state actually changes.
        if (toggleRequested) {
            toggleRequested = false;
            boolean oldChecked = checked;

            if (slideOffset == 0) {
                checked = false;
            } else {
                checked = true;
            }

            if (oldChecked !=  checked && listener != null) {
                listener.onStateChanged(this, checked);
            }
        }
    }


    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       
       int action = event.getAction();
       switch(action) {
           case MotionEvent.ACTION_DOWN:
               // When touch begins, move toggle switch to touch location

               slideOffset = event.getX() - thumbWidth/2;

               break;

           case MotionEvent.ACTION_MOVE:
               // While touch continues, continue to move the toggle switch
               slideOffset = event.getX()- thumbWidth/2;

               break;

           case MotionEvent.ACTION_UP:
               if (event.getX() > touchThreshold / 2) {
                   // If user ends touch past the threshold, slide to right (turn switch on)
                   slideOffset = slideRange;
               } else {
                   // Otherwise slide to left (turn switch off)
                   slideOffset = 0;
               }

               // Certify that the user has requested a toggle
               toggleRequested = true;
               break;
       }
       invalidate();
       // Consumes every event so the rest of the gesture keeps arriving here. Every action,
       // handled or not, triggers a redraw.
       return true;
    }
}
