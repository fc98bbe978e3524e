/*
 * Shows a small fixed-size popup from the pop_selectall layout whose whole content view acts as
 * one button, passing taps to the listener given. initView builds and configures the window, and
 * setupSize then sets its width.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.ScreenUtil;

/**
 * PopupWindow实现弹出层效果
 *  1  继承自PopupWindow
 *  2  设置布局的填充
 *  3  设置窗体的高度和宽度
 *  4  设置显示隐藏的动画
 */

public class SelectAllPopupWindow extends PopupWindow {

    View.OnClickListener clickListener;
    Context context;

    public SelectAllPopupWindow(Context context, View.OnClickListener clickListener){
        this.clickListener = clickListener;
        this.context = context;
        initView();
        setupSize();
    }

    public void setupSize(){
        // Width is 43 dp through ScreenUtil, while the 46 dp height set in initView goes through
        // DensityUtil.
        setWidth(ScreenUtil.dp2px(context,43));
    }

    public void initView(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_selectall, null);
        setContentView(v);
        // The listener sits on the root view, so a tap anywhere in the popup reaches it.
        v.setOnClickListener(clickListener);
        v.measure(0, 0);
        setHeight(DensityUtil.dp2px(context,46));
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

}
