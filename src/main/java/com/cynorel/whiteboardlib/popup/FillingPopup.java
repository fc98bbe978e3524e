/*
 * Shows a group of colour radio buttons, sends the chosen fill colour to a ColorListener, and
 * closes. Each checked id maps to a PaintPopupWindow colour constant. An id that matches no button
 * leaves the colour at 0, and nothing is sent. Dismissing clears the check so the same colour can
 * be picked again next time, because RadioGroup reports only changes.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.cynorel.whiteboardlib.R;

public class FillingPopup extends PopupWindow {
    private RadioGroup colorGroup;
    private View contentView;
    private Context mContext;
       private  ColorListener colorListener;
    final  int colorLimit=100;
    public FillingPopup(Context context, ColorListener colorListener) {
        super( context );
        mContext = context;
        initView();
        // Set after initView. The check listener reads it only when a button is checked, which
        // happens after construction.
        this.colorListener = colorListener;
        setOnDismissListener( new OnDismissListener() {
            @Override
            public void onDismiss() {
                // clearCheck reports id -1 to the check listener. -1 matches no button, so no
                // colour is sent.
                clearSelection();
            }
        } );
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        contentView = inflater.inflate( R.layout.pop_filling, null );
        setContentView( contentView );
        setBackgroundDrawable( new BitmapDrawable() );
        adjustSize();
        bindColorGroup();
    }



    private void bindColorGroup() {
        colorGroup = (RadioGroup) contentView.findViewById( R.id.rgp );
        colorGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int color = 0;
                if (checkedId == R.id.while_rbn) {
                    color = PaintPopupWindow.COLOR_WHITE;

                } else if (checkedId == R.id.back_rbn) {
                    color = PaintPopupWindow.COLOR_BLACK;

                } else if (checkedId == R.id.red_rbt) {
                    color = PaintPopupWindow.COLOR_RED;
                } else if (checkedId == R.id.yellow_rbn) {
                    color = PaintPopupWindow.COLOR_YELLOW;
                } else if (checkedId == R.id.green_rbn) {
                    color = PaintPopupWindow.COLOR_GREEN;
                } else if (checkedId == R.id.violet_rbn) {
                    color = PaintPopupWindow.COLOR_VIOLET;
                } else if (checkedId == R.id.blue_rbn) {
                    color = PaintPopupWindow.COLOR_BLUE;
                } else if (checkedId == R.id.green_rbn1) {
                    color = PaintPopupWindow.COLOR_GREEN_TRANSPARENT;
                }

                // 0 means no button matched, for example the -1 sent by clearCheck, so the
                // listener is skipped. The popup still closes.
                if (color != 0) {
                    colorListener.setColor( color );

                }
                dismiss();
            }
        } );

    }


    private void clearSelection() {
        colorGroup.clearCheck();
    }

    public void adjustSize() {
        // Measures the content without limits so the width fits its natural size; the height wraps
        // the content.
        getContentView().measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
        setWidth( getContentView().getMeasuredWidth() );
        setHeight( WindowManager.LayoutParams.WRAP_CONTENT);
    }


    public interface ColorListener {
        void setColor(int color);
    }
}
