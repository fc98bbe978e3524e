/*
 * Shows a popup of general tools below an anchor view, centred on a parent anchor view. Tapping
 * the "tuxing" item opens a GraphicalPopup, built once and reused, and closes this popup; any
 * other item goes to ToolListener.onToolSelected. The static popupState is shared with
 * GraphicalPopup. It starts at -1, this popup's dismiss writes 0, and the child's dismiss writes
 * 1. showAnchored places both popups, and the child reopens this one through show().
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.adapter.ToolAdapter;
import com.cynorel.whiteboardlib.model.CategoryItem;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.view.SketchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多工具的弹窗
 */
public class MoreToolPopup extends PopupWindow {
    private View contentView;
    Context mContext;
    int category = 1;
    int spanCount = 2;
    List<CategoryItem> toolItems = new ArrayList<>();
    List<CategoryItem> assistItems = new ArrayList<>();
    ToolAdapter toolAdapter, assistAdapter;
    private RecyclerView universalList;
    private RecyclerView assistList;
    /**
     * Public because GraphicalPopup reads it to apply the chosen shape tools.
     */
    public SketchView sketchView;
    private ToolListener toolListener;
    //初始为-1，本弹窗关闭时为0，图形子弹窗关闭时为1
    public static int popupState = -1;
    GraphicalPopup graphicalPopup;
    private View anchorView;
    private View parentAnchorView;

    public MoreToolPopup(Context context,View anchor,View parentAnchor, SketchView sketchView, ToolListener toolListener) {
        mContext = context;
        this.toolListener = toolListener;
        anchorView=anchor;
        parentAnchorView=parentAnchor;
        this.sketchView = sketchView;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        contentView = inflater.inflate( R.layout.pop_moretool, null );
        setContentView( contentView );
        universalList = (RecyclerView) contentView.findViewById( R.id.universal_rv );
        assistList = (RecyclerView) contentView.findViewById( R.id.assist_rv );
        GridLayoutManager assistManager = new GridLayoutManager( mContext, 7 );
        // Returns the full 7 spans for every position, so the assist grid shows one item per row.
        assistManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 7;
            }
        } );

        // No span lookup here, so each tool takes one of 7 cells; the three tools fill part of one
        // row.
        GridLayoutManager universalManager = new GridLayoutManager( mContext, 7 );
        universalList.setLayoutManager( universalManager );
        assistList.setLayoutManager( assistManager );
        setBackgroundDrawable( new BitmapDrawable() );
        updateSize();
        setAnimationStyle( R.style.mypopwindow_anim_style );
        setFocusable( true );


        toolAdapter = new ToolAdapter( toolItems, mContext, new ToolAdapter.ToolClickListener() {
            @Override
            public void onToolClick(int position) {
                CategoryItem categoryItem = toolItems.get( position );
                if(categoryItem.icon.equals( "tuxing" )){
                    openGraphicalPopup();
                }else {
                    toolListener.onToolSelected( categoryItem );
                }

            }
        } );

        // Taps here do nothing, and loadTools adds nothing to assistItems, so this grid stays
        // empty.
        assistAdapter = new ToolAdapter( assistItems, mContext, new ToolAdapter.ToolClickListener() {
            @Override
            public void onToolClick(int position) {

            }
        } );


        universalList.setAdapter( toolAdapter );
        assistList.setAdapter( assistAdapter );

        // The adapter already holds toolItems; the notify call shows the items added by loadTools.
        loadTools();
        toolAdapter.notifyDataSetChanged();
    }

    public void openGraphicalPopup(){
        // Built on first use. Later taps reuse the same popup and its already filled lists.
        if(graphicalPopup==null){
            graphicalPopup = new GraphicalPopup(mContext,this);
        }
        // The child is shown first and this popup is dismissed second, so popupState is 0 once
        // this method returns.
        showAnchored(graphicalPopup,  anchorView, mContext, parentAnchorView);
        this.dismiss();
    }

    /**
     * Appends and never clears, so repeated calls duplicate the tools. The order sets the
     * positions read in the click handler.
     */
    public void loadTools() {
        toolItems.add( new CategoryItem( category, "tuxing", R.drawable.gongju1, "图形" ) );
        toolItems.add( new CategoryItem( category, "jietu", R.drawable.gongju2, "截图" ) );
        toolItems.add( new CategoryItem( category, "charutupian", R.drawable.gongju21, "插入图片" ) );

    }



    public void updateSize() {
       setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
       // A fixed 123 dp width. getWidth is not overridden here, so showAnchored reads this value.
       setWidth( DensityUtil.dp2px( mContext, 123 ) );
    }


    public interface ToolListener {
        void onToolSelected(CategoryItem categoryItem);
    }

    /**
     * Shows the popup below anchorView, horizontally centred on parentAnchorView. Example: parent
     * at x=400 with width 80, anchor at x=100, popup width 246 gives xPos = 400 - 100 - 123 + 40 =
     * 217.
     */
    public static void showAnchored(PopupWindow popup,  View anchorView, Context context, View parentAnchorView) {
        int[] location = new int[2];
        int[] parentLocation = new int[2];
        anchorView.getLocationInWindow(location);
        parentAnchorView.getLocationInWindow(parentLocation);
        // Measuring with 0, which is MeasureSpec.UNSPECIFIED with size 0, gives the content its
        // natural height. That height then replaces WRAP_CONTENT.
        popup.getContentView().measure(0, 0);
        int height = popup.getContentView().getMeasuredHeight();
        popup.setHeight(height);
        // showAsDropDown offsets are relative to anchorView, so the anchor's x is subtracted to
        // centre the popup on the parent anchor.
        int xPos = parentLocation[0] - location[0] - popup.getWidth() / 2 + parentAnchorView.getWidth() / 2;

        // At API level N (24) and above the popup is raised 10 dp, and below that it is lowered 10
        // dp. Gravity.LEFT lines up the popup's left edge with the anchor before xPos is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            popup.showAsDropDown(anchorView, xPos, -DensityUtil.dp2px(context, 10), Gravity.LEFT);
        } else {
            popup.showAsDropDown(anchorView, xPos, DensityUtil.dp2px(context, 10), Gravity.LEFT);
        }

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // 0 marks this popup as closed. openGraphicalPopup calls this after the child is shown.
        MoreToolPopup.popupState=0;
    }

    public void show(){
        // Reuses the anchors given to the constructor; GraphicalPopup calls this to come back
        // here.
        showAnchored(this, anchorView, mContext, parentAnchorView);
    }


}
