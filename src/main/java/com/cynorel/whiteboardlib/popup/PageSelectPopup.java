/*
 * Lists sketch pages from a SketchAdapter supplied by the caller, in a ListView. The height is
 * fixed at 330 dp, and the caller sets the width through setPopupWidth. showAtAnchor drops the
 * popup below an anchor, offset 10 dp up or down depending on the platform level.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.adapter.SketchAdapter;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.ScreenUtil;

public class PageSelectPopup extends PopupWindow {
    private View contentView;
    Context mContext;
    SketchAdapter pageAdapter;
    public final int defaultWidth=144;
    ListView pageList;

    public PageSelectPopup(Context context, SketchAdapter pageAdapter) {
        mContext = context;
        this.pageAdapter=pageAdapter;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        contentView = inflater.inflate( R.layout.pop_page_select, null );
        setContentView( contentView );
        pageList =(ListView)contentView.findViewById( R.id.sketch_data_gv);
        // The list shows whatever the caller's adapter holds; this popup adds no data of its own.
        pageList.setAdapter( pageAdapter );
        setBackgroundDrawable( new BitmapDrawable() );
        updateHeight();
        setAnimationStyle( R.style.mypopwindow_anim_style );
        setFocusable( true );
    }


    public void updateHeight() {
        setHeight(DensityUtil.dp2px( mContext, 330 ) );
    }

    /**
     * initView sets no width, and the implicit super() leaves it at 0, so call this before
     * showAtAnchor.
     */
    public void setPopupWidth(int width){
        setWidth(width);
    }

    public void showAtAnchor(View anchor){
        // Same split as MoreToolPopup.showAnchored: level 24 and above raises the popup 10 dp, and
        // lower levels push it down 10 dp.
        if(Build.VERSION.SDK_INT>=24){
            showAsDropDown(anchor,0,-ScreenUtil.dp2px(mContext,10));
        }else{
            showAsDropDown(anchor,0,ScreenUtil.dp2px(mContext,10));
        }
    }

}
