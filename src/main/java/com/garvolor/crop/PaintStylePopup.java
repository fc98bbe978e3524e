/*
 * A popup with two radio groups for stroke width and color. Each change is reported through
 * StyleListener. Width goes out as the plain numbers 2, 5, 9 or 13, and color as one of seven
 * parsed constants. The width default is checked before its listener exists. The color listener is
 * attached before red is checked, so that check can report red while the constructor runs.
 */
package com.garvolor.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.cynorel.whiteboardlib.util.ScreenUtil;

/**
 * 画笔窗口
 */
public class PaintStylePopup extends PopupWindow {


    private RadioGroup widthGroup;
    private RadioGroup colorGroup;
    private View rootView;
    private Context mContext;
    private StyleListener listener;
    /**
     * Width in dp; updateSize converts it to pixels.
     */
    final int popupWidth = 113;

    /**
     * Parsed as ARGB ints; six-digit strings get full alpha, so none of these equals 0.
     */
    public static final int colorWhite = Color.parseColor("#FFFFffff"); // 白
    public static final int colorBlack = Color.parseColor("#000000"); // 黑
    public static final int colorRed = Color.parseColor("#F73859"); //亮红
    public static final int colorYellow = Color.parseColor("#FFA800"); // 黄
    public static final int colorViolet = Color.parseColor("#AC73FF"); // 紫
    public static final int colorGreen = Color.parseColor("#00B8A9"); // 绿
    public static final int colorBlue = Color.parseColor("#64B5F6"); // 蓝

    public PaintStylePopup(Context context, StyleListener styleListener) {
        super(context);
        mContext = context;
        listener = styleListener;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pop_annotation, null);
        setContentView(rootView);
        setBackgroundDrawable(new BitmapDrawable());
        updateSize();
        bindListeners();
    }

    private void bindListeners() {
        widthGroup = (RadioGroup) rootView.findViewById(R.id.paint_width_rgp);
        widthGroup.check(R.id.radiobutton);
        widthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id not listed, including -1 from a cleared group, still reports width 2.
                int width = 2;

                if (checkedId == R.id.radiobutton) {
                    width = 2;
                } else if (checkedId == R.id.radiobutton1) {
                    width = 5;
                } else if (checkedId == R.id.radiobutton2) {
                    width = 9;
                } else if (checkedId == R.id.radiobutton3) {
                    width = 13;
                }

                listener.setWidth(width);
            }
        });
        // Checking the already checked button again changes nothing, so no width is reported here.
        widthGroup.check(R.id.radiobutton);
        colorGroup = (RadioGroup) rootView.findViewById(R.id.rgp);

        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 0 marks an unmatched id; since no constant is 0, unknown or cleared selections
                // report nothing.
                int color = 0;

                if (checkedId == R.id.while_rbn) color = colorWhite;
                else if (checkedId == R.id.back_rbn) color = colorBlack;
                else if (checkedId == R.id.red_rbt) color = colorRed;
                else if (checkedId == R.id.yellow_rbn) color = colorYellow;
                else if (checkedId == R.id.violet_rbn) color = colorViolet;
                else if (checkedId == R.id.green_rbn) color = colorGreen;
                else if (checkedId == R.id.blue_rbn) color = colorBlue;

                if (color != 0) {
                    listener.setColor(color);
                }
            }
        });
        colorGroup.check(R.id.red_rbt);
    }

    /**
     * Width is fixed from dp. Height is the content's natural measured height, so measure must run
     * before getMeasuredHeight is read.
     */
    public void updateSize() {
        setWidth(ScreenUtil.dp2px(mContext, popupWidth));
        getContentView().measure(0, 0);
        setHeight(getContentView().getMeasuredHeight());
    }

    /**
     * Receives the chosen color as an ARGB int and the width as a unitless count from the radio
     * buttons.
     */
    public interface StyleListener {
        public void setColor(int color);

        public void setWidth(int width);
    }
}
