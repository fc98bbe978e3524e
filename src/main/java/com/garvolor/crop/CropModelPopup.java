/*
 * A popup for the crop screen with annotation, save and cancel entries. It owns a PaintStylePopup
 * and forwards that popup's color and width choices to the CropViwe given at construction,
 * converting width from dp to pixels. An annotation click closes the paint popup and clears the
 * highlight when the CropViwe reports model 1; otherwise it opens the paint popup beside the
 * anchor. Save and cancel go to the ActionListener. Dismissing this popup also dismisses the paint
 * popup and resets the annotation highlight.
 */
package com.garvolor.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.ScreenUtil;

/**
 * 裁剪页面多功能窗口
 */
public class CropModelPopup extends PopupWindow implements View.OnClickListener {

    public View rootView;
    private LinearLayout annotationLayout;
    private LinearLayout saveLayout;
    private LinearLayout cancelLayout;
    private ImageView annotationIcon;
    private TextView annotationText;

    public PaintStylePopup paintPopup;
    AnnotationListener annotationListener;
    ActionListener listener;

    View anchorView;
    private Context mContext;

    /**
     * Width in dp; applySize converts it to pixels.
     */
    final int popupWidth = 170;

    /**
     * The CropViwe is stored as the annotation listener, and onClick casts it back to read its
     * model and crop handler, so the field must keep holding a CropViwe.
     */
    public CropModelPopup(Context context, CropViwe cropViwe, ActionListener actionListener) {
        super(context);
        annotationListener = cropViwe;
        listener = actionListener;
        mContext = context;
        initView();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // initView has already built paintPopup, so it is non-null whenever this popup can
                // be dismissed.
                paintPopup.dismiss();
                resetState();
            }
        });
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pop_cropmodel, null);
        // Zero specs are UNSPECIFIED, so the content gets its natural measured size.
        rootView.measure(0, 0);
        setContentView(rootView);
        annotationLayout = (LinearLayout) rootView.findViewById(R.id.annotation_llt);
        saveLayout = (LinearLayout) rootView.findViewById(R.id.save_llt);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.cancel_llt);
        annotationIcon = (ImageView) rootView.findViewById(R.id.annotation_iv);
        annotationText = (TextView) rootView.findViewById(R.id.annotation_tv);
        anchorView = rootView.findViewById(R.id.root);
        annotationLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        setBackgroundDrawable(new BitmapDrawable());

        applySize();
        // Color is passed on unchanged, while width arrives as a dp count (2, 5, 9 or 13) and
        // reaches the CropViwe in pixels.
        paintPopup = new PaintStylePopup(mContext, new PaintStylePopup.StyleListener() {
            @Override
            public void setColor(int color) {
                annotationListener.setAnnotationColor(color);
            }

            @Override
            public void setWidth(int width) {
                annotationListener.setAnnotationWidth(DensityUtil.dp2px(mContext, width));
            }
        });

    }

    public void applySize() {
        setWidth(ScreenUtil.dp2px(mContext, popupWidth));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface ActionListener {
        public void cancel();

        public void save();

        public void onAnnotationClick();
    }

    /**
     * Only the annotation entry gets a pressed look; save and cancel just get a white background.
     */
    private void highlightView(View view) {
        if (view == annotationLayout) {
            view.setBackgroundResource(R.drawable.crop_bg_press);
            annotationText.setTextColor(mContext.getResources().getColor(R.color.white));
            annotationIcon.setImageResource(R.drawable.ic_amdox_crop_notation_press);
        } else {
            view.setBackgroundResource(R.color.white);
        }
    }

    /**
     * 重置状态
     */
    public void resetState() {
        annotationText.setTextColor(mContext.getResources().getColor(R.color.c666666));
        annotationIcon.setImageResource(R.drawable.ic_amdox_crop_notation_normal);
        annotationLayout.setBackgroundResource(R.color.white);
    }

    @Override
    public void onClick(View v) {
        // Highlighting runs before the id check, so the reset in the model 1 branch below undoes
        // it at once.
        highlightView(v);
        int id = v.getId();
        if (id == R.id.annotation_llt) {
            if (((CropViwe) annotationListener).getModel() == 1) {
                resetState();
                paintPopup.dismiss();
            } else {
                int[] location = new int[2];

                anchorView.getLocationOnScreen(location);
                paintPopup.getHeight();
                // The anchor's screen y is compared with the crop rectangle's top. When the anchor
                // is above it, the paint popup opens below the anchor if anchor height plus popup
                // height exceeds that top, else above it. For example, with anchor height 40,
                // popup height 200 and top 150, 240 > 150 places it below.
                if (location[1] < (((CropViwe) annotationListener).cropModelHandler).getCropRect().top) {
                    if ((anchorView.getHeight() + paintPopup.getHeight()) > (((CropViwe) annotationListener).cropModelHandler).getCropRect().top) {
                        // Each placement leaves a 7 dp gap between the anchor and the paint popup.
                        paintPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight() + DensityUtil.dp2px(mContext, 7));
                    } else {
                        paintPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] - paintPopup.getHeight() - DensityUtil.dp2px(mContext, 7));
                    }
                } else {
                    paintPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight() + DensityUtil.dp2px(mContext, 7));
                }


            }
            listener.onAnnotationClick();
        } else if (id == R.id.save_llt) {
            listener.save();
        } else if (id == R.id.cancel_llt) {
            // Both popups close before cancel is reported; onDismiss dismisses the paint popup
            // again and resets the highlight.
            paintPopup.dismiss();
            dismiss();
            listener.cancel();
        }
    }
}
