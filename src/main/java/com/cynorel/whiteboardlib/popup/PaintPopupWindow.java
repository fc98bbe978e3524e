/*
 * Builds a pen settings panel from three radio groups (pen type, color and stroke width) and
 * pushes each choice out as soon as it is checked. Color and width go straight to the SketchView
 * given through setSketchView. The type goes to the PaintTypeListener, and each color change is
 * also reported to the ColorListener. The default checks are made before any listener is attached,
 * so nothing fires during construction, and setSketchView applies the white default itself. The
 * sketch view and both listeners must be set before the user taps, because the handlers call them
 * without checks.
 */
package com.cynorel.whiteboardlib.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.view.SketchView;

/**
 * PopupWindow实现弹出层效果
 * 1 继承自PopupWindow
 * 2 设置布局的填充
 * 3 设置窗体的高度和宽度
 * 4 设置显示隐藏的动画
 */

public class PaintPopupWindow extends PopupWindow {

    /**
     * Stroke colors keyed by the color radio buttons; COLOR_WHITE is also the default that
     * setSketchView applies.
     */
    public static final int COLOR_WHITE = Color.parseColor("#FFffff");
    public static final int COLOR_BLACK = Color.parseColor("#000000");
    public static final int COLOR_RED = Color.parseColor("#F73859");
    public static final int COLOR_YELLOW = Color.parseColor("#FFA800");
    public static final int COLOR_LIGHT_BLUE = Color.parseColor("#64B5F6");
    public static final int COLOR_VIOLET = Color.parseColor("#AC73FF");
    public static final int COLOR_GREEN = Color.parseColor("#00B8A9");
    /**
     * Eight hex digits are read with alpha first, so this is the same green with zero alpha.
     */
    public static final int COLOR_GREEN_TRANSPARENT = Color.parseColor("#0000B8A9");
    /**
     * Same value as COLOR_LIGHT_BLUE.
     */
    public static final int COLOR_BLUE = Color.parseColor("#64B5F6");

    private Activity activity;

    private View contentView;

    private RadioGroup colorGroup, widthGroup, typeGroup;

    private SketchView sketchView;

    final int panelHeight = 235;

    public interface PaintTypeListener {
        public void onPaintTypeChanged(int type);
    }

    PaintTypeListener paintTypeListener;

    public interface ColorListener {
        public void onColorChanged(int color);
    }

    ColorListener colorListener;

    public PaintPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
        onInit();
    }

    /**
     * Empty hook run at the end of the constructor, after all views and listeners exist; a
     * subclass can override it.
     */
    public void onInit() {
    }

    public void setPaintTypeListener(PaintTypeListener paintTypeListener) {
        this.paintTypeListener = paintTypeListener;
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    public void setSketchView(SketchView sketchView) {
        this.sketchView = sketchView;
        // Matches the color radio checked in initViews. That check never reached the sketch view
        // because no listener was attached yet.
        this.sketchView.setStrokeColor(COLOR_WHITE);
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(R.layout.pop_paint, null);
        setContentView(contentView);
        // Returning false leaves every touch to normal handling; this listener consumes nothing.
        contentView.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        // A zero measure spec is UNSPECIFIED, so the content reports its natural size, which
        // becomes the window's fixed height and width.
        contentView.measure(0, 0);
        setHeight(contentView.getMeasuredHeight());
        setWidth(contentView.getMeasuredWidth());
        typeGroup = (RadioGroup) contentView.findViewById(R.id.paint_type_rgp);
        colorGroup = (RadioGroup) contentView.findViewById(R.id.paint_color_rgp);
        widthGroup = (RadioGroup) contentView.findViewById(R.id.paint_width_rgp);
        // Defaults are checked before the change listeners are set, so these checks trigger no
        // callbacks.
        typeGroup.check(R.id.yuanbi_rbn);
        colorGroup.check(R.id.while_rbn);
        widthGroup.check(R.id.radiobutton);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.gangbi_rbn) {
                    paintTypeListener.onPaintTypeChanged(1);
                    paintType = 1;
                } else if (checkedId == R.id.yuanbi_rbn) {
                    paintTypeListener.onPaintTypeChanged(2);
                    paintType = 2;
                } else if (checkedId == R.id.yingguangbi_rbn) {
                    // This type first checks yellow and width radiobutton3. Unless those are
                    // already checked, the checks fire the color and width listeners: the stroke
                    // becomes COLOR_YELLOW at 13 dp and ColorListener hears of the change before
                    // onPaintTypeChanged(3).
                    colorGroup.check(R.id.yellow_rbn);
                    widthGroup.check(R.id.radiobutton3);
                    paintTypeListener.onPaintTypeChanged(3);
                    paintType = 3;
                } else if (checkedId == R.id.tuanbi_rbn) {
                    paintTypeListener.onPaintTypeChanged(4);
                    paintType = 4;
                }else if (checkedId == R.id.wenli_rbn) {
                    paintTypeListener.onPaintTypeChanged(5);
                    paintType = 5;
                }
            }

        });

        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.while_rbn) {
                    sketchView.setStrokeColor(COLOR_WHITE);
                } else if (checkedId == R.id.back_rbn) {
                    sketchView.setStrokeColor(COLOR_BLACK);
                } else if (checkedId == R.id.red_rbt) {
                    sketchView.setStrokeColor(COLOR_RED);
                } else if (checkedId == R.id.yellow_rbn) {
                    sketchView.setStrokeColor(COLOR_YELLOW);
                } else if (checkedId == R.id.yellow1_rbn) {
                    sketchView.setStrokeColor(COLOR_LIGHT_BLUE);
                } else if (checkedId == R.id.violet_rbn) {
                    sketchView.setStrokeColor(COLOR_VIOLET);
                } else if (checkedId == R.id.green_rbn) {
                    sketchView.setStrokeColor(COLOR_GREEN);
                }

                // Reads the field back after setting it, so an unmatched id reports the unchanged
                // previous color.
                colorListener.onColorChanged(sketchView.strokeColor);

            }
        });
        widthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to dp: radiobutton through radiobutton5 give 2, 5, 9,
                // 13, 17 and 21, and any other id gives 2. For example, radiobutton2 passes 9 to
                // DensityUtil.dp2px before setSize.
                int w = 2;
                if (checkedId == R.id.radiobutton) {
                    w = 2;
                } else if (checkedId == R.id.radiobutton1) {
                    w = 5;
                } else if (checkedId == R.id.radiobutton2) {
                    w = 9;
                } else if (checkedId == R.id.radiobutton3) {
                    w = 13;
                } else if (checkedId == R.id.radiobutton4) {
                    w = 17;
                } else if (checkedId == R.id.radiobutton5) {
                    w = 21;
                }

                sketchView.setSize(DensityUtil.dp2px(activity, w));
            }

        });

        // Being focusable with a non-null background lets the popup take the back key and close on
        // outside touches.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    /**
     * Last type code sent to PaintTypeListener, from 1 to 5. It stays 0 until the user changes the
     * type, because the default check comes before the listener.
     */
    public int paintType;

}
