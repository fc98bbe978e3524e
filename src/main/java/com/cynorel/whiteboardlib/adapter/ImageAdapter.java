/*
 * Shows images in a grid of square cells sized from the screen width, with an optional camera cell
 * in front and a checkmark and mask on selected images. setImages replaces the data and clears the
 * selection. toggleSelection and selectByPaths change the selection list that ImageViewHolder.bind
 * reads on each redraw. When showCamera is on, every image index shifts by one and position 0 uses
 * a separate view type. Images load through Picasso from a file path or, when the item name
 * contains "assets", from the app's assets.
 */
package com.cynorel.whiteboardlib.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; both must stay below the 2 given by
     * getViewTypeCount.
     */
    private static final int ITEM_TYPE_CAMERA = 0;
    private static final int ITEM_TYPE_NORMAL = 1;
    /**
     * Side of each square cell in pixels: the screen width divided by the column count.
     */
    final int columnWidth;
    private Context mContext;
    private LayoutInflater inflater;
    private boolean showCamera = false;
    /**
     * Read only by bind, and its setter does not notify, so a change shows only on cells that
     * redraw afterwards.
     */
    private boolean showCheckbox = true;
    private final int mode;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Selected items in the order they were added; contains and remove match them through
     * ImageItem.equals.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();

    public ImageAdapter(Context context, boolean showCamera, int colNum, int mode) {
        mContext = context;
        this.mode = mode;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // Display.getSize exists from API 13, so older systems fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }

        // Example: a 1080-pixel-wide screen with colNum 3 gives 360-pixel cells; colNum must be
        // positive, since 0 throws ArithmeticException.
        columnWidth = width / colNum;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setShowCamera(boolean showCamera) {
        // Returns early when nothing changes; a change adds or removes the front cell and shifts
        // every image index by one, so the grid must redraw.
        if (this.showCamera == showCamera) return;

        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public boolean getShowCamera() {
        return showCamera;
    }

    public void toggleSelection(ImageItem image) {
        // Adds the image if absent or removes it if present, then redraws so the checkmark and
        // mask follow the change.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * 传一列原始图片名称，选中相应图片
     *
     * @param origin
     */
    public void selectByPaths(ArrayList<String> origin) {
        // origin must not be null. Each path is matched case-insensitively against the current
        // images, unmatched paths are skipped, and matches are appended to the existing selection
        // without a duplicate check.
        for (String s : origin) {
            ImageItem image = findImageByPath(s);
            if (image != null) {
                selectedImages.add(image);
            }
        }
        // Redraws whenever the selection is non-empty after the loop, even if the selection
        // consists only of items chosen before this call.
        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 根据原始图片名称查找
     *
     * @param path
     * @return
     */
    private ImageItem findImageByPath(String path) {
        if (images != null && images.size() > 0) {
            for (ImageItem image : images) {
                // Returns the first match, so of two images whose paths differ only in case, the
                // earlier one is found.
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * 设置数据集
     *
     * @param images
     */
    public void setImages(List<ImageItem> images) {
        // The selection is cleared before the data changes, so bind never marks items taken from
        // the old list.
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            // Null or empty input clears the held list, which may be a list an earlier call passed
            // in, rather than storing null.
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with the camera on gets the camera type, so camera views are recycled
        // separately from image cells.
        return showCamera && position == 0 ? ITEM_TYPE_CAMERA : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Example: 10 images with the camera on give 11 cells.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public ImageItem getImage(int i) {
        // With the camera on, cell 0 is null and cell 3 maps to images[2]; with it off, cell i
        // maps to images[i].
        return showCamera ? (i == 0 ? null : images.get(i - 1)) : images.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The camera cell is inflated fresh on every call and the recycled view is ignored; it has
        // no holder, so it gets no checkmark or image binding.
        if (getShowCamera() && i == 0) {
            return inflater.inflate(R.layout.list_item_camera, viewGroup, false);
        }
        ImageViewHolder holder;
        // The holder stored as the tag on first inflate is reused for recycled cells.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
            holder = new ImageViewHolder(view);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }

        if (holder != null) {
            holder.bind(getImage(i));
        }

        return view;

    }

    class ImageViewHolder {
        ImageView imageView;
        ImageView checkmarkView;
        View maskView;

        ImageViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            checkmarkView = (ImageView) view.findViewById(R.id.checkmark);
            maskView = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(final ImageItem data) {
            if (data == null) return;
            // Both states set the checkmark and mask explicitly, because a recycled cell may still
            // show the previous item's state.
            if (showCheckbox) {
                checkmarkView.setVisibility(View.VISIBLE);
                if (selectedImages.contains(data)) {
                    checkmarkView.setImageResource(R.drawable.btn_selected);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    checkmarkView.setImageResource(R.drawable.btn_unselected);
                    maskView.setVisibility(View.GONE);
                }
            } else {
                checkmarkView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }


            // The source test reads the item's name, not its path: a name containing "assets"
            // loads the path from the app's assets, and any other name treats the path as a file
            // that must exist.
            if (!data.name.contains("assets")) {
                File imageFile = new File(data.path);
                if (imageFile.exists()) {
                    // The shared tag lets Picasso pause, resume or cancel all grid loads together;
                    // each load is resized to columnWidth square and center-cropped.
                    Picasso.with(mContext)
                            .load(imageFile)
                            .placeholder(R.drawable.default_error)
                            .tag("MultiImageSelectorFragment")
                            .resize(columnWidth, columnWidth)
                            .centerCrop()
                            .into(imageView);

                } else {
                    // A missing file shows the error drawable, not the recycled cell's picture.
                    Picasso.with(mContext).cancelRequest(imageView);
                    imageView.setImageResource(R.drawable.default_error);
                }
            } else {
                Picasso.with(mContext)
                        .load("file:///android_asset/" + data.path)
                        .placeholder(R.drawable.default_error)
                        .tag("MultiImageSelectorFragment")
                        .resize(columnWidth, columnWidth)
                        .centerCrop()
                        .into(imageView);
            }

        }


    }
}
