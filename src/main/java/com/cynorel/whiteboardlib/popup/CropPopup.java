/*
 * Shows a bitmap full screen in a CropViwe and lets the user switch between two crop models, save
 * the result to a picked folder, or cancel. The constructor inflates the layout and wires the
 * CropViwe listeners. setRootView or setSketchView must be called before save is tapped, because
 * the folder picker finds its fragment from rootView. setBitmap hands the image to the crop view,
 * and a successful save closes the popup.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;

import com.garvolor.crop.CropModelPopup;
import com.garvolor.crop.CropViwe;
import com.solvaria.widget.picker.file.FilePicker;
import com.solvaria.widget.picker.file.PickerConfig;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.fragment.WhiteboardFragment;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.cynorel.whiteboardlib.view.SketchView;

import java.io.File;

public class CropPopup extends PopupWindow {
    Context context;
    View rootView;
    View contentView;
    CropViwe cropView;

    /**
     * Also passes the host view to the crop view. cropView is bound in the constructor, so this
     * can be called at any time after construction.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
        cropView.setHostView(rootView);

    }

    /**
     * The sketch view is the anchor of the crop popups, and its fragment hosts the folder picker.
     */
    public void setSketchView(SketchView sketchView) {
        setRootView(sketchView);
    }

    public CropPopup(Context context) {
        this.context = context;
        initView();
    }


    /**
     * Passes the image straight to the crop view; this popup keeps no reference of its own.
     */
    public void setBitmap(Bitmap bitmap) {
        cropView.setResBitmap(bitmap);
    }

    private void initView() {
        LayoutInflater inflater= (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
        contentView= inflater.inflate( R.layout.pop_crop, null );
        setContentView( contentView );
        // PopupWindow needs a non-null background for setOutsideTouchable to close it on outside
        // taps on older platforms, so an empty drawable is set.
        setBackgroundDrawable( new BitmapDrawable() );
        // Sizes the popup to the whole screen, using the x and y that ScreenUtil reports.
        adjustSize();
        // Must run after setContentView, because the crop view is looked up inside contentView.
        bindCropView();
        setOutsideTouchable( true );
    }

    private void adjustSize() {
        Point p = ScreenUtil.getScreenSize( context );
        setWidth( p.x );
        setHeight( p.y );
    }


    private void bindCropView() {
        cropView = ((CropViwe) contentView.findViewById( R.id.crop_view ));
        // Only a successful save closes the popup; a failed save leaves it open.
        cropView.setSaveListener( new CropViwe.SaveListener() {
            @Override
            public void onSaved() {
                dismiss();
            }

            @Override
            public void onSaveFailed() {

            }
        } );
        cropView.setCropModelPop( new CropModelPopup( context, cropView, new CropModelPopup.ActionListener() {
            @Override
            public void onAnnotationClick() {
                // Toggles the model: 1 becomes 0, and any other value, 0 included, becomes 1.
                if (cropView.getModel() == 1) {
                    cropView.setModel( 0 );
                } else {
                    cropView.setModel( 1 );
                }
            }

            @Override
            public void save() {
                // The fragment that holds the root view starts the picker and forwards its result.
                // The picker starts in the photo directory and returns a folder, not a file.
                FilePicker.create( FragmentManager.findFragment( rootView ), 1 )
                        .setPath( new File( WhiteboardFragment.photoDirPath ) )
                        .setPickType( PickerConfig.PathKind.FOLDER ).setSingleCallback( new FilePicker.SinglePickCallback() {
                    @Override
                    public void onFilePicked(File file) {
                        // The picked folder becomes the output path before save runs, so the save
                        // listener above can then dismiss the popup.
                        cropView.setOutPutPath( file.getPath() );
                        cropView.save();
                    }
                } ).open();
            }

            @Override
            public void cancel() {
                // Closes the popup without saving.
                dismiss();
            }

        } ) );
    }




}
