/*
 * Shows a list of Board items as numbered thumbnails, each with a delete button, and reports taps
 * to a SketchListener instead of changing the list itself. The list passed to the constructor is
 * held and read directly, so getCount and getSketch follow changes the caller makes to it. Each
 * getView builds a new holder, looks up its views and attaches click handlers that capture that
 * row's position. selectedPosition tracks the chosen board across taps and deletions, while
 * highlightPosition, set from outside, decides which thumbnail gets a border.
 */
package com.cynorel.whiteboardlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shehuan.niv.NiceImageView;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.util.ScreenUtil;

import java.util.List;

public class SketchAdapter extends BaseAdapter {
    String TAG = "SketchAdapter";

    private Context mContext;
    float screenRatio;
    private LayoutInflater inflater;
    /**
     * Index of the board last chosen; the row tap and delete handlers update it, but changes the
     * caller makes to the list do not.
     */
    public int selectedPosition;
    /**
     * Row drawn with border width 3, while every other row gets 0; the delete handler never moves
     * it.
     */
    public int highlightPosition;
    public SketchListener listener;
    /**
     * Held by reference; the adapter never adds or removes entries, only sets a board's
     * cacheBitmap.
     */
    List<Board> sketches;


    public SketchAdapter(Context context, List<Board> sketches, SketchListener listener) {
        mContext = context;
        screenRatio = (float) ScreenUtil.getScreenSize(mContext).x / ScreenUtil.getScreenSize(mContext).y;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.sketches = sketches;
    }


    @Override
    public int getCount() {
        return sketches.size();
    }

    @Override
    public Object getItem(int i) {
        return getSketch(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public Board getSketch(int i) {
        return sketches.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view only logs its measured width, and a new one is inflated; either way the
        // holder below is rebuilt, since none is stored as a tag.
        if (view != null) {
            Logger.log(TAG,"convertView,size:"+view.getMeasuredWidth());
        } else {
            view = inflater.inflate(R.layout.grid_item_sketch_data, parent, false);
        }

        SketchViewHolder holder = new SketchViewHolder();

        // initViews must run first, because it fills the holder that bindData writes into and
        // attaches click handlers bound to this position.
        initViews(view, holder, position);
        bindData(holder, position);
        return view;
    }

    private void bindData(SketchViewHolder holder, int position) {
        if (getSketch(position) != null) {
            // The image view takes whatever bitmap the board holds at this point.
            holder.sketchImage.setImageBitmap(getSketch(position).cacheBitmap);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.sketchImage.getLayoutParams();
            // A board without a cached bitmap gets a blank 200dp-square RGB_565 bitmap stored on
            // the board, so the width below has a value and later binds reuse it.
            if (getSketch(position).cacheBitmap == null) {
                getSketch(position).cacheBitmap = Bitmap.createBitmap(ScreenUtil.dpToPx(mContext, 200.0F), ScreenUtil.dpToPx(mContext, 200.0F), Bitmap.Config.RGB_565);
            }
            // The thumbnail width follows the cached bitmap's width in pixels.
            layoutParams.width = getSketch(position).cacheBitmap.getWidth();
            //TODO 缺少4:3比例适配
        }


        // Labels are 1-based: position 0 shows "1".
        holder.numberView.setText((position + 1) + "");
        if (position == highlightPosition) {
            holder.sketchImage.setBorderWidth(3);
        } else {
            holder.sketchImage.setBorderWidth(0);
        }

        holder.sketchImage.setCornerRadius(3);
        Logger.log(TAG,"position-"+position);
        //TODO 缺少4:3比例适配
    }

    private void initViews(View view, SketchViewHolder holder, final int position) {
        holder.rootView = view.findViewById(R.id.grid_sketch_root_view);
        holder.layoutView = view.findViewById(R.id.grid_sketch_lay);
        // The tap records this row as selected before telling the listener, and it calls the
        // listener without a null check.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                listener.onSelected(getSketch(position), selectedPosition);
            }
        });
        holder.sketchImage = view.findViewById(R.id.grid_sketch);
        holder.deleteView = view.findViewById(R.id.grid_delete);
        // The adapter does not remove the board itself. It updates selectedPosition and reports
        // onItemDeleted(selectedPosition, deleted position) for the listener to act on.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one board, selectedPosition is kept pointing at a surviving
                // board. Example: boards 0 to 4 with 3 selected, deleting 1 moves the selection to
                // 2 and reports onItemDeleted(2, 1), then onSelected(board 2, 2). Deleting a board
                // after the selection only reports the deletion.
                if (getCount() > 1 && listener != null) {
                    if (position == 0) {
                        // Deleting the selected first board keeps the selection at 0 and reports
                        // the deletion before reading board 0, so if the listener removed it in
                        // onItemDeleted, the board now at 0 is the one selected.
                        if (position == selectedPosition) {
                            listener.onItemDeleted(selectedPosition, position);
                            listener.onSelected(getSketch(position), position);
                            selectedPosition = position;
                        } else if (selectedPosition > position) {
                            selectedPosition--;
                            listener.onItemDeleted(selectedPosition, position);
                            listener.onSelected(getSketch(selectedPosition), selectedPosition);
                        } else {
                            listener.onItemDeleted(selectedPosition, position);
                        }
                    } else {
                        // Deleting the selected board at a later position selects the one before
                        // it first: with board 2 selected and deleted, onSelected(board 1, 1)
                        // comes before onItemDeleted(1, 2).
                        if (position == selectedPosition) {
                            listener.onSelected(getSketch(position - 1), position - 1);
                            selectedPosition = position - 1;
                            listener.onItemDeleted(selectedPosition, position);
                        } else if (selectedPosition > position) {
                            selectedPosition--;
                            listener.onItemDeleted(selectedPosition, position);
                            listener.onSelected(getSketch(selectedPosition), selectedPosition);
                        } else {
                            listener.onItemDeleted(selectedPosition, position);
                        }
                    }


                } else if (getCount() == 1 && listener != null) {
                    // With one board left, the deletion is reported with the unchanged selection
                    // and then onLastItemDeleted follows; with a null listener, neither branch
                    // runs.
                    listener.onItemDeleted(selectedPosition, position);
                    listener.onLastItemDeleted();
                }
            }
        });
        holder.numberView = (TextView) view.findViewById(R.id.grid_number);
    }

    /**
     * Built anew on each getView call and not stored on the view, so it lives only for one bind.
     */
    class SketchViewHolder {
        View rootView;
        View layoutView;
        NiceImageView sketchImage;
        ImageView deleteView;
        TextView numberView;
    }

    public interface SketchListener {
        /**
         * Called after onItemDeleted when the delete button of the only board is tapped.
         */
        void onLastItemDeleted();

        /**
         * Receives the board read from the adapter's list at the moment of the call, together with
         * its index.
         */
        void onSelected(Board item, int selectedPosition);

        /**
         * Receives the selection index after the adapter has adjusted it, and the index of the
         * board whose delete was tapped; removing that board is left to the listener.
         */
        void onItemDeleted(int selectedPosition, int deletedPosition);
    }

}
