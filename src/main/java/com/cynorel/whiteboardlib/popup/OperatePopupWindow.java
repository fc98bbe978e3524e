/*
 * Shows a panel of action rows (frame, fill, copy, send backward, bring forward, delete) and
 * forwards each tap to the SelectMode passed in. The constructor inflates pop_selectoperate, wires
 * every row to onClick and installs a dismiss listener. onClick first repaints the rows through
 * updateSelection. It then closes whichever of the color and fill popups does not match the tap,
 * sets the active handle on SelectMode and calls the matching action. The active handle is the
 * shared state: copy toggles it between 7 and 0, and every other action sets it to 0.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.cynorel.whiteboardlib.view.SelectMode;

/**
 * PopupWindow实现弹出层效果
 *  1  继承自PopupWindow
 *  2  设置布局的填充
 *  3  设置窗体的高度和宽度
 */

public class OperatePopupWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;

    /**
     * Receives every action; onClick and the dismiss listener call it without a null check, so it
     * must be set before the window is tapped or closed.
     */
    SelectMode operateListener;

    private LinearLayout frameLayout, fillLayout, copyLayout,
            bottomLayout, topLayout, deleteLayout;

    private ImageView copyIcon;
    private TextView copyText;

    /**
     * Panel width in dp; setupSize turns it into the pixel width.
     */
    final int panelWidth = 260;

    private View anchorView;
    private Context mContext;

    public OperatePopupWindow(Context context, SelectMode operateListener, View anchorView) {
        super(context);
        this.anchorView = anchorView;
        this.mContext = context;
        initViews();
        this.operateListener = operateListener;
        // Whenever the window closes, by any route, both sub-popups are closed and the row
        // highlights cleared, so the next show starts with no row marked.
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                OperatePopupWindow.this.operateListener.dismissColorPopup();
                OperatePopupWindow.this.operateListener.dismissFillPopup();
                resetSelection();
            }
        });
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.pop_selectoperate, null);
        setContentView(contentView);
        frameLayout = (LinearLayout) contentView.findViewById(R.id.frame_llt);
        fillLayout = (LinearLayout) contentView.findViewById(R.id.filling_llt);
        copyLayout = (LinearLayout) contentView.findViewById(R.id.copy_llt);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_llt);
        topLayout = (LinearLayout) contentView.findViewById(R.id.top_llt);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.delete_llt);

        copyIcon = (ImageView) contentView.findViewById(R.id.copy_iv);
        copyText = (TextView) contentView.findViewById(R.id.copy_tv);

        frameLayout.setOnClickListener(this);
        fillLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        // A non-null background lets the popup close on outside touches and the back key on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setupSize();
    }

    public LinearLayout getFillLayout() {
        return fillLayout;
    }

    public LinearLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Width comes from panelWidth passed through ScreenUtil.dp2px, and the height wraps the
     * inflated rows.
     */
    public void setupSize() {
        setWidth(ScreenUtil.dp2px(mContext, panelWidth));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Clears the other rows to white and marks the tapped one with bg_press. It runs before
     * onClick changes the handle, so for copy it reads the old state. If the handle is already 7,
     * the tap will turn copy off and the row is drawn plain; otherwise the tap turns copy on and
     * the row, icon and text switch to the enabled look.
     */
    private void updateSelection(View view) {
        frameLayout.setBackgroundResource(R.color.white);
        fillLayout.setBackgroundResource(R.color.white);
        frameLayout.setBackgroundResource(R.color.white);
        bottomLayout.setBackgroundResource(R.color.white);
        topLayout.setBackgroundResource(R.color.white);
        view.setBackgroundResource(R.drawable.bg_press);
        deleteLayout.setBackgroundResource(R.color.white);

        if (view == copyLayout) {
            // 7 is the copy handle
            if (operateListener.getActiveHandle() == 7) {
                copyLayout.setBackgroundResource(R.color.white);
                copyIcon.setImageResource(R.drawable.ic_amdox_copy);
                copyText.setTextColor(mContext.getResources().getColor(R.color.c666666));
            } else {
                copyLayout.setBackgroundResource(R.drawable.bg_copy_enable);
                copyIcon.setImageResource(R.drawable.ic_amdox_copy_enable);
                copyText.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            // Any tap other than copy puts the copy row back to its plain icon, text color and
            // background.
            copyText.setTextColor(mContext.getResources().getColor(R.color.c666666));
            copyIcon.setImageResource(R.drawable.ic_amdox_copy);
            copyLayout.setBackgroundResource(R.color.white);
        }

    }

    /**
     * Returns every row to white and the copy icon and text to their plain look; the dismiss
     * listener calls it on every close.
     */
    public void resetSelection() {
        frameLayout.setBackgroundResource(R.color.white);
        fillLayout.setBackgroundResource(R.color.white);
        frameLayout.setBackgroundResource(R.color.white);
        bottomLayout.setBackgroundResource(R.color.white);
        topLayout.setBackgroundResource(R.color.white);
        copyText.setTextColor(mContext.getResources().getColor(R.color.c666666));
        copyIcon.setImageResource(R.drawable.ic_amdox_copy);
        copyLayout.setBackgroundResource(R.color.white);
    }

    @Override
    public void onClick(View view) {
        updateSelection(view);
        // Only the tapped row's sub-popup survives: a frame tap keeps the color popup, a fill tap
        // keeps the fill popup, and any other tap closes both.
        if (view != frameLayout) {
            operateListener.dismissColorPopup();
        }
        if (view != fillLayout) {
            operateListener.dismissFillPopup();
        }
        if (view == frameLayout) {
            operateListener.setActiveHandle(0);
            operateListener.showColorPopup();

        } else if (view == fillLayout) {
            operateListener.setActiveHandle(0);
            operateListener.showFillPopup();

        } else if (view == copyLayout) {
            // Copy toggles: a tap while the handle is 7 clears it to 0, otherwise it sets 7.
            // updateSelection already drew the matching look from this same reading.
            if (operateListener.getActiveHandle() == 7)
                operateListener.setActiveHandle(0);
            else
                operateListener.setActiveHandle(7);
        } else if (view == bottomLayout) {
            operateListener.setActiveHandle(0);
            operateListener.sendBackward();
        } else if (view == topLayout) {
            operateListener.setActiveHandle(0);
            operateListener.bringForward();
        } else if (view == deleteLayout) {
            operateListener.setActiveHandle(0);
            operateListener.delete();
            // Closing here runs the dismiss listener, which also clears the sub-popups and
            // highlights.
            dismiss();
        }
    }

}
