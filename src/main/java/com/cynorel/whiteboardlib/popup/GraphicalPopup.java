/*
 * Sub-popup of MoreToolPopup that shows two grids of shape tools. A tap puts the parent's sketch
 * view into mode 7 and sets a drawing type chosen by the item's icon key. loadShapes and
 * loadSolids fill both lists once, in initView, and ToolAdapter displays them. The back image
 * closes this popup and reopens the parent through MoreToolPopup.show. Every dismiss sets
 * MoreToolPopup.popupState to 1. parentPopup.sketchView is read on every tap, so it must be set by
 * the time a tool is tapped.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.adapter.ToolAdapter;
import com.cynorel.whiteboardlib.model.CategoryItem;
import com.cynorel.whiteboardlib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形工具的弹窗
 */
public class GraphicalPopup extends PopupWindow {
    private View contentView;
    private ImageView returnImage;
    Context mContext;
    /**
     * Passed to every CategoryItem built here, so all items carry the value 1.
     */
    int category = 1;
    int spanCount = 2;
    List<CategoryItem> shapeItems = new ArrayList<>();
    List<CategoryItem> solidItems = new ArrayList<>();
    ToolAdapter shapeAdapter, solidAdapter;
    private RecyclerView universalList;
    private RecyclerView assistList;
    private TextView categoryText;
    private TextView category1Text;

    /**
     * Owner popup. Its sketchView receives the tool choices, and its show() reopens it when the
     * back image is tapped.
     */
    MoreToolPopup parentPopup;
    public GraphicalPopup(Context context, MoreToolPopup popup) {
        mContext = context;
        parentPopup = popup;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        contentView = inflater.inflate( R.layout.pop_graphical, null );
        setContentView( contentView );
        returnImage = (ImageView) contentView.findViewById( R.id.return_img );
        returnImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first, so popupState is 1 before the parent shows again.
                dismiss();
                parentPopup.show();
            }
        } );
        universalList = (RecyclerView) contentView.findViewById( R.id.universal_rv );
        assistList = (RecyclerView) contentView.findViewById( R.id.assist_rv );
        categoryText = (TextView) contentView.findViewById( R.id.category_tv );
        category1Text = (TextView) contentView.findViewById( R.id.category1_tv );
        GridLayoutManager assistManager = new GridLayoutManager( mContext, 7 );
        // Both grids have 7 columns and no span lookup, so each item takes one cell. The 18 shapes
        // fill two full rows and 4 cells of a third; the 5 solids fill part of one row.
        GridLayoutManager universalManager = new GridLayoutManager( mContext, 7 );
        universalList.setLayoutManager( universalManager );
        assistList.setLayoutManager( assistManager );
        // An empty background, so outside taps can close the popup.
        setBackgroundDrawable( new BitmapDrawable() );
        // Sets a fixed 298 dp width with height wrapping content; this must match the getWidth
        // override below.
        updateSize();
        setAnimationStyle( R.style.mypopwindow_anim_style );
        // Focusable, so the popup takes input while shown and a tap outside closes it.
        setFocusable( true );


        shapeAdapter = new ToolAdapter( shapeItems, mContext, new ToolAdapter.ToolClickListener() {
            @Override
            public void onToolClick(int position) {
                // Mode 7 is set on every tap, before the type and even for a key that matches no
                // branch.
                parentPopup.sketchView.getInstant().setMode( 7 );
                CategoryItem categoryItem = shapeItems.get( position );
                // Matches on the exact icon key set in loadShapes. The first branch writes
                // drawMode 3 straight into the state instead of calling setStrokeType.
                if (categoryItem.icon.equals( "zhixian" )) {
                    parentPopup.sketchView.getInstant().getState().drawMode = 3;
                } else if (categoryItem.icon.equals( "xvxian" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 8 );
                } else if (categoryItem.icon.equals( "jiantou" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 9 );

                } else if (categoryItem.icon.equals( "shuangjiantou" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 11 );
                } else if (categoryItem.icon.equals( "yuanxing" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 4 );
                } else if (categoryItem.icon.equals( "tuoyuanxing" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 10 );
                } else if (categoryItem.icon.equals( "juxing" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 5 );
                } else if (categoryItem.icon.equals( "yuanjiaojuxing" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 13 );
                } else if (categoryItem.icon.equals( "xianduan" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 7 );
                } else if (categoryItem.icon.equals( "parallelogram" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 14 );
                } else if (categoryItem.icon.equals( "diamond" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 15 );
                } else if (categoryItem.icon.equals( "trapezoid" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 16 );
                } else if (categoryItem.icon.equals( "triangle" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 17 );
                } else if (categoryItem.icon.equals( "rightTriangle" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 18 );
                } else if (categoryItem.icon.equals( "pentagon" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 19 );
                } else if (categoryItem.icon.equals( "hexagon" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 20 );
                }
                else if (categoryItem.icon.equals( "tianzige" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 21 );
                }
                else if (categoryItem.icon.equals( "sector" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 22 );
                }
                else if (categoryItem.icon.equals( "five-pointed—star" )) {
                    // This key has a long dash after "pointed", the same as its entry in
                    // loadShapes. equals compares exactly, so the two must stay identical.
                    parentPopup.sketchView.getInstant().setStrokeType( 23 );
                }
                // Closes after each pick; the overridden dismiss then sets popupState to 1.
                dismiss();
            }
        } );

        solidAdapter = new ToolAdapter( solidItems, mContext, new ToolAdapter.ToolClickListener() {
            @Override
            public void onToolClick(int position) {
                parentPopup.sketchView.getInstant().setMode( 7 );
                // position indexes solidItems directly, so the adapter order must stay the same as
                // the list order.
                CategoryItem categoryItem = solidItems.get( position );
                if (categoryItem.icon.equals( "lifangti" )) {
                    // As with the first shape, the first solid writes drawMode 24 straight into
                    // the state.
                    parentPopup.sketchView.getInstant().getState().drawMode = 24;
                } else if (categoryItem.icon.equals( "yuanzhuti" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 25 );
                } else if (categoryItem.icon.equals( "yuanzhuiti" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 26 );
                } else if (categoryItem.icon.equals( "sanlingzhui" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 27 );
                } else if (categoryItem.icon.equals( "silingzhui" )) {
                    parentPopup.sketchView.getInstant().setStrokeType( 28 );
                }
                dismiss();
            }
        } );


        universalList.setAdapter( shapeAdapter );
        assistList.setAdapter( solidAdapter );

        // The adapters already hold these lists. Filling them here and then calling
        // notifyDataSetChanged makes the new items appear.
        loadShapes();
        loadSolids();
        shapeAdapter.notifyDataSetChanged();
        solidAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to shapeItems and never clears it, so a second call adds duplicates. The order here
     * sets the grid order and the positions used by the click handler.
     */
    public void loadShapes() {
        shapeItems.add( new CategoryItem( category, "zhixian", R.drawable.tuxing1, "直线" ) );
        shapeItems.add( new CategoryItem( category, "xvxian", R.drawable.tuxing2, "虚线" ) );
        shapeItems.add( new CategoryItem( category, "xianduan", R.drawable.tuxing3, "线段" ) );
        shapeItems.add( new CategoryItem( category, "jiantou", R.drawable.tuxing4, "箭头" ) );
        shapeItems.add( new CategoryItem( category, "shuangjiantou", R.drawable.tuxing5, "双箭头" ) );
        shapeItems.add( new CategoryItem( category, "yuanxing", R.drawable.tuxing6, "圆形" ) );
        shapeItems.add( new CategoryItem( category, "tuoyuanxing", R.drawable.tuxing7, "椭圆形" ) );
        shapeItems.add( new CategoryItem( category, "juxing", R.drawable.tuxing8, "矩形" ) );
        shapeItems.add( new CategoryItem( category, "yuanjiaojuxing", R.drawable.tuxing9, "圆角矩形" ) );
        shapeItems.add( new CategoryItem( category, "parallelogram", R.drawable.tuxing10, "平行四边形" ) );
        shapeItems.add( new CategoryItem( category, "diamond", R.drawable.tuxing11, "菱形" ) );
        shapeItems.add( new CategoryItem( category, "trapezoid", R.drawable.tuxing12, "梯形" ) );
        shapeItems.add( new CategoryItem( category, "triangle", R.drawable.tuxing14, "三角形" ) );
        shapeItems.add( new CategoryItem( category, "rightTriangle", R.drawable.tuxing15, "直角三角形" ) );
        shapeItems.add( new CategoryItem( category, "pentagon", R.drawable.tuxing16, "五边形" ) );
        shapeItems.add( new CategoryItem( category, "hexagon", R.drawable.tuxing17, "六边形" ) );
        shapeItems.add( new CategoryItem( category, "five-pointed—star", R.drawable.tuxing19, "五角星" ) );
        shapeItems.add( new CategoryItem( category, "tianzige", R.drawable.tuxing20, "田字格" ) );

    }

    /**
     * Appends the five solids. Their order sets the positions read by solidAdapter's click
     * handler.
     */
    public void loadSolids() {
        solidItems.add( new CategoryItem( category, "lifangti", R.drawable.tuxing21, "立方体" ) );
        solidItems.add( new CategoryItem( category, "yuanzhuti", R.drawable.tuxing22, "圆柱体" ) );
        solidItems.add( new CategoryItem( category, "yuanzhuiti", R.drawable.tuxing23, "圆锥体" ) );
        solidItems.add( new CategoryItem( category, "sanlingzhui", R.drawable.tuxing24, "三菱锥" ) );
        solidItems.add( new CategoryItem( category, "silingzhui", R.drawable.tuxing25, "四凌锥" ) );
    }

    /**
     * Always reports 298 dp, whatever was passed to setWidth. showAnchored reads this to centre
     * the popup: if dp2px gives 596 px, xPos loses 298 px.
     */
    @Override
    public int getWidth() {
        return DensityUtil.dp2px( mContext, 298 );
    }



    public void updateSize() {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth( DensityUtil.dp2px( mContext, 298 ) );
    }

    @Override
    public void dismiss() {
        // super runs first, then the state is set to 1. MoreToolPopup's own dismiss writes 0, so
        // the popup that closes last decides the value.
        super.dismiss();
        MoreToolPopup.popupState=1;
    }
}
