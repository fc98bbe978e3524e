/*
 * An image view for choosing a crop region on a source bitmap and drawing notes over it, then
 * saving the cropped result. In model 0, touches go to CropRectHandler, the area outside its
 * rectangle is dimmed by four cover rects, and lifting the finger shows the popup next to the
 * rectangle. In model 1, touches go to the annotation layer, whose bitmap onDraw paints over the
 * image. save composites the annotation bitmap onto the source bitmap, cuts out the crop
 * rectangle, and writes a PNG on an IO thread, then reports through SaveListener on the main
 * thread. The host view, popup, source bitmap, listener and output path must be set before the
 * touch and save paths that use them.
 */
package com.garvolor.crop;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.cynorel.whiteboardlib.util.DateUtils;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CropViwe extends AppCompatImageView implements AnnotationListener {
    public CropRectHandler cropModelHandler;
    Point screenSize;
    BitmapFactory.Options decodeOptions;
    /**
     * Four dimmed strips around the crop rectangle; together they cover everything outside it.
     */
    RectF coverLeft = new RectF();
    RectF coverTop = new RectF();
    RectF coverRight = new RectF();
    RectF coverBottom = new RectF();
    Paint strokePaint;
    Paint coverPaint;
    RectF cropRect;
    Bitmap resBitmap;
    Bitmap bufferBitmap;
    Canvas bufferCanvas;
    String path =null;
    public float handleRadius;
    /**
     * 0 sends touches to the crop handler and 1 sends them to the annotation layer.
     */
    private int model = 0;
    /**
     * The hint text is drawn on the first onDraw only, so the next redraw removes it.
     */
    int hintDrawn = 0;
    AnnotationLayer annotationLayer;
    /***
     * 裁剪框与弹窗之间的间距
     */
    float edgeMargin = 20.0F;
    View hostView;
    SaveListener saveListener;
    public View getHostView() {

        return hostView;
    }
    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    public SaveListener getSaveListener() {
        return saveListener;
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public CropViwe(Context context) {
        this(context, null);
    }

    public CropViwe(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropViwe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    public CropModelPopup getCropModelPop() {
        return cropModelPop;
    }

    public void setCropModelPop(CropModelPopup cropModelPop) {
        this.cropModelPop = cropModelPop;
    }
    public CropModelPopup cropModelPop;
    private void initView() {
        // Corner and edge handles are circles with a radius of 4 dp.
        handleRadius = DensityUtil.dpToPx(getContext(), 4.0F);
        annotationLayer = new AnnotationLayerImpl(getContext(), this);
        decodeOptions = new BitmapFactory.Options();
        screenSize = ScreenUtil.getScreenSize(getContext());
        cropModelHandler = new CropRectHandler(screenSize);
        // The crop rect starts with zero size at the screen center, so the cover rects initially
        // dim the whole screen: the top strip down to the center and the bottom strip from there.
        cropRect = new RectF();
        cropRect.left = screenSize.x / 2;
        cropRect.top = screenSize.y / 2;
        cropRect.right = screenSize.x / 2;
        cropRect.bottom = screenSize.y / 2;
        updateCover(cropRect);

        // A screen-sized RGB_565 buffer and its canvas.
        bufferBitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.RGB_565);
        bufferCanvas = new Canvas(bufferBitmap);

        strokePaint = new Paint();
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeMiter(2.3f);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 3.0F));
        strokePaint.setTextSize(DensityUtil.dpToPx(getContext(), 50.0F));
        strokePaint.setTextAlign(Paint.Align.CENTER);

        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setColor(getResources().getColor(R.color.cover));
        coverPaint.setStyle(Paint.Style.FILL);

    }

    public int getModel() {
        return model;
    }

    /**
     * Entering model 1 hands the handler's current rectangle to the layer, which needs one before
     * any stroke can be clipped.
     */
    public void setModel(int model) {
        if (model == 1) {//选择了涂鸦，将裁切框坐标设给涂鸦
            annotationLayer.setCropRect(cropModelHandler.getCropRect());
        }
        this.model = model;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any other model value routes the touch to neither the layer nor the handler.
        if (model == 1) {
            annotationLayer.onTouch(event);
        } else if (model == 0) {
            cropModelHandler.onTouch(event);
            RectF cropRect = cropModelHandler.getCropRect();
            // A new drag in crop mode hides the popup; it is shown again when the finger lifts.
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                cropModelPop.dismiss();
            }
        }
        if(event.getAction()==MotionEvent.ACTION_UP&&getModel()==0){
            RectF cropRect = cropModelHandler.getCropRect();
            Point screenSize = ScreenUtil.getScreenSize(getContext());
            int x;
            float y;
            // The popup goes below the rectangle if the bottom edge plus the anchor and popup
            // heights stays above the screen bottom, and above the top edge otherwise.
            if (cropRect.bottom + cropModelPop.anchorView.getMeasuredHeight() + cropModelPop.paintPopup.getHeight()<screenSize.y) {
                // Centers the popup horizontally on the rectangle; for example, left 100, right
                // 500 and popup width 200 give x = 300 - 100 = 200.
                x= (int) ((cropRect.right + cropRect.left) / 2) - cropModelPop.getWidth() / 2;
                y=    cropRect.bottom+edgeMargin;
            } else {
                x= (int) ((cropRect.right + cropRect.left) / 2) - cropModelPop.getWidth() / 2;
                // Above the rectangle, the popup's root height plus the margin is subtracted so
                // its bottom edge sits edgeMargin above the top edge.
                y= cropRect.top-cropModelPop.rootView.getMeasuredHeight()-edgeMargin;
            }
            cropModelPop.showAtLocation(getHostView(), Gravity.NO_GRAVITY, x, (int) y);
        }
        // The cover is rebuilt from the handler's rectangle after every event in every model.
        cropRect = cropModelHandler.getCropRect();
        updateCover(cropRect);
        invalidate();
        // Returning true consumes every touch, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The annotation bitmap is drawn over the image but under the dimmed cover.
        canvas.drawBitmap(annotationLayer.getBitmap(), 0, 0, null);
        canvas.drawRect(coverLeft, coverPaint);
        canvas.drawRect(coverTop, coverPaint);
        canvas.drawRect(coverRight, coverPaint);
        canvas.drawRect(coverBottom, coverPaint);
        drawHandles(cropModelHandler.getCropRect(), canvas);
        if (hintDrawn == 0) {
            Point screenSize = ScreenUtil.getScreenSize(getContext());
            Paint.FontMetrics fm = strokePaint.getFontMetrics();
            // Moves the text baseline so the text's vertical center sits at half the screen
            // height.
            float baseLineY = (fm.bottom - fm.top) / 2 - fm.bottom + screenSize.y / 2;
            strokePaint.setColor(getContext().getResources().getColor(R.color.white));
            canvas.drawText("请拖拽一个区域", cropRect.centerX(), baseLineY, strokePaint);
            hintDrawn = 1;
        }
    }

    /**
     * Only top and bottom are floored; the left and right strips span just the crop rectangle's
     * height, while the top and bottom strips span the full screen width.
     */
    void updateCover(RectF cropRect) {
        coverLeft.left = 0;
        coverLeft.top = (float) Math.floor(cropRect.top);
        coverLeft.right = cropRect.left;
        coverLeft.bottom = (float) Math.floor(cropRect.bottom);

        coverTop.left = 0;
        coverTop.top = 0;
        // For example, a crop rect of (100,200,300,400) on a 1080-wide screen gives a top strip of
        // (0,0,1080,200) and a left strip of (0,200,100,400).
        coverTop.right = screenSize.x;
        coverTop.bottom = (float) Math.floor(cropRect.top);

        coverRight.left = cropRect.right;
        coverRight.top = (float) Math.floor(cropRect.top);
        coverRight.right = screenSize.x;
        coverRight.bottom = (float) Math.floor(cropRect.bottom);

        coverBottom.left = 0;
        coverBottom.top = (float) Math.floor(cropRect.bottom);
        coverBottom.right = screenSize.x;
        coverBottom.bottom = screenSize.y;
    }

    void drawHandles(RectF cropRect, Canvas canvas) {
        // strokePaint is shared with the hint text, so its style and color are set here before
        // each use.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        canvas.drawRect(cropRect, strokePaint);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(getContext().getResources().getColor(R.color.c1486FA));

        // The first four circles mark the middles of the left, top, right and bottom edges, and
        // the last four mark the corners.
        float x = cropRect.left;
        float y = (cropRect.top + cropRect.bottom) / 2;
        float centerX = (cropRect.left + cropRect.right) / 2;
        float topY = cropRect.top;
        float rightX = cropRect.right;
        float centerY = (cropRect.top + cropRect.bottom) / 2;
        float bottomY = cropRect.bottom;

        canvas.drawCircle(x, y, handleRadius, strokePaint);
        canvas.drawCircle(centerX, topY, handleRadius, strokePaint);
        canvas.drawCircle(rightX, centerY, handleRadius, strokePaint);
        canvas.drawCircle(centerX, bottomY, handleRadius, strokePaint);
        canvas.drawCircle(cropRect.left, cropRect.top, handleRadius, strokePaint);
        canvas.drawCircle(cropRect.right, cropRect.top, handleRadius, strokePaint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, handleRadius, strokePaint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, handleRadius, strokePaint);
    }

    BitmapRegionDecoder regionDecoder = null;

    /**
     * The crop rectangle's screen coordinates are used directly as pixel coordinates in resBitmap,
     * truncated to int.
     */
    public Bitmap getCrop() {
        Point screenSize = ScreenUtil.getScreenSize(this.getContext());
        Bitmap bitmap = resBitmap;
        // Annotations are drawn into resBitmap itself, so it must be mutable, and the strokes stay
        // in it after this call.
        Canvas canvas = new Canvas(bitmap);
        // Matching densities keeps drawBitmap from rescaling the annotation bitmap onto the
        // source.
        annotationLayer.getBitmap().setDensity(bitmap.getDensity());
        canvas.drawBitmap(annotationLayer.getBitmap(), 0, 0, null);

        BitmapRegionDecoder regionDecoder = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The composite is encoded to lossless PNG in memory so BitmapRegionDecoder can decode
        // just the crop region from it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        try {
            regionDecoder = BitmapRegionDecoder.newInstance(isBm, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RectF rect = cropModelHandler.getCropRect();
        Bitmap crop = regionDecoder.decodeRegion(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), new BitmapFactory.Options());
        // The decoder is released once the single region has been decoded.
        regionDecoder.recycle();
        return crop;
    }
    public  void setOutPutPath(String path){
        this.path=path;
    }
    /**
     * Below Android M, or when the permission is already granted, the save starts at once;
     * otherwise it waits for the permission request.
     */
    public void save() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                //应用本身不具备该权限
                XXPermissions.with(this.getContext()).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The save runs only when every requested permission was granted.
                        if (all) {
                            saveCropImage();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the user blocked future requests, and a different
                        // message is shown.
                        if (never) {
                            Toast.makeText(getContext(), "被永久拒绝授权，请手动授予录音和日历权限", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getContext(), "权限获取失败，请允许权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            } else {
                saveCropImage();
            }
        } else {
            saveCropImage();
        }
    }

    /**
     * saveListener must be set before saving, since both outcomes call it. The file name is the
     * prefix plus the current time string, as a PNG in the output path.
     */
    private void saveCropImage() {
        // The file write and crop run on an IO thread and the callbacks run on the main thread;
        // any exception thrown in subscribe, including a null output path, reaches onError.
        Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) throws IOException {
                // Creates the output directory and any missing parents before the file is opened.
                new File(path).mkdirs();
                FileOutputStream fos = new FileOutputStream(new File(path, "Example_Screenshot" + DateUtils.formatTimestamp() + ".png"));
                getCrop().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                emitter.onSuccess(new Object());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Object>() {
            @Override
            public void onSuccess(Object obj) {
                // On success the listener is notified, the popup is closed and a toast is shown,
                // all on the main thread.
                saveListener.onSaved();
                cropModelPop.dismiss();
                Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the listener is notified and the toast shows the exception's message;
                // the popup stays open.
                saveListener.onSaveFailed();
                Toast.makeText(getContext(), "保存错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    @Override
    public void setAnnotationColor(int color) {
        annotationLayer.setAnnotationColor(color);
    }

    @Override
    public void setAnnotationWidth(int width) {
        annotationLayer.setAnnotationWidth(width);
    }

     /**
      * Both callbacks are invoked on the main thread after a save attempt ends.
      */
     public interface SaveListener {
        void onSaved();
        void onSaveFailed();

    }

    /**
     * The bitmap is both shown and kept as the base that getCrop draws annotations into.
     */
    public void setResBitmap(Bitmap resBitmap) {
        this.setImageBitmap(resBitmap);
        this.resBitmap = resBitmap;
    }
}
