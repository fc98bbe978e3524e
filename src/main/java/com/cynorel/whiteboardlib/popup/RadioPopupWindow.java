/*
 * Shows a vertical list of text rows, with or without icons, and reports which row was tapped.
 * Rows are MenuItem values added through addItem into one list that the window and its ItemAdapter
 * share, so new rows appear once the adapter is notified. Each row is forced to 25 dp tall, and
 * refreshSize sizes the window to fit the rows present at that moment. Callers add items, call
 * refreshSize and then show the window; showAsDropDown notifies the adapter again after showing.
 */
package com.cynorel.whiteboardlib.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow实现弹出层效果
 *  1  继承自PopupWindow
 *  2  设置布局的填充
 *  3  设置窗体的高度和宽度
 *  4  设置显示隐藏的动画
 */

public class RadioPopupWindow extends PopupWindow {

    /**
     * Receives the position from the last bind and the row's view.
     */
    public interface ItemClickListener {
        public void onItemClick(int position, View view);
    }

    public static class MenuItem {
        int iconRes;
        String text;

        public MenuItem(String text, int iconRes) {
            this.iconRes = iconRes;
            this.text = text;
        }
    }

    Context mContext;
    RecyclerView recyclerView;
    List<MenuItem> items;
    ItemAdapter adapter;
    View contentView;
    public ItemClickListener itemClickListener;
    boolean showIcon;
    int itemLayoutId;

    /**
     * Fields are set before initViews, which copies them into the adapter it creates.
     */
    public RadioPopupWindow(Context context, boolean showIcon, int itemLayoutId,
                            ItemClickListener itemClickListener) {
        mContext = context;
        this.showIcon = showIcon;
        this.itemClickListener = itemClickListener;
        this.itemLayoutId = itemLayoutId;
        initViews();
    }

    public static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        Context mContext;
        List<MenuItem> items;
        ItemClickListener itemClickListener;
        boolean showIcon;
        int itemLayoutId;

        public ItemAdapter(Context mContext, List<MenuItem> items,
                           ItemClickListener itemClickListener, boolean showIcon, int itemLayoutId) {
            this.mContext = mContext;
            this.items = items;
            this.showIcon = showIcon;
            this.itemClickListener = itemClickListener;
            this.itemLayoutId = itemLayoutId;
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv);
                iconView = (ImageView) itemView.findViewById(R.id.iv);
            }

            TextView textView;
            ImageView iconView;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating against the parent without attaching yields RecyclerView.LayoutParams,
            // which the cast needs; the height is then fixed at 25 dp.
            View view = LayoutInflater.from(mContext).inflate(itemLayoutId, viewGroup, false);
            RecyclerView.LayoutParams layout = (RecyclerView.LayoutParams) view.getLayoutParams();
            layout.height = DensityUtil.dp2px(mContext, 25);
            view.setLayoutParams(layout);
            ItemViewHolder holder = new ItemViewHolder(view);
            // Icon visibility is set once per holder, since showIcon is fixed for the adapter.
            // GONE removes the icon from the layout rather than leaving a gap.
            if (showIcon) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder viewHolder, int i) {
            ViewGroup.LayoutParams layout = viewHolder.itemView.getLayoutParams();
            layout.height = DensityUtil.dp2px(mContext, 25);
            viewHolder.itemView.setLayoutParams(layout);
            // The listener captures the position at bind time and is replaced on every rebind, so
            // it always reports the latest bind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(i, viewHolder.itemView);
                }
            });
            MenuItem item = items.get(i);
            // The icon resource is set even when the icon view is hidden.
            viewHolder.iconView.setImageResource(item.iconRes);
            viewHolder.textView.setText(item.text);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private void initViews() {
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // This list object is shared with the adapter, so items added by addItem reach it without
        // creating a new adapter.
        this.items = new ArrayList<>();
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.radio_pop_view, null);
        setContentView(contentView);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        adapter = new ItemAdapter(mContext, items, itemClickListener, showIcon, itemLayoutId);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void refreshSize(int panelHeight) {
        int itemHeight = DensityUtil.dp2px(mContext, 25);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is 25 dp per row plus 14 dp. For example, if dp2px gives 50 for 25 and 28 for 14,
        // three items make 3 × 50 + 28 = 178 px. Items added after this call are not counted until
        // it runs again.
        setHeight(itemHeight * items.size() + DensityUtil.dp2px(mContext, 14));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Notifies after showing so the rows drawn for display reflect the current list.
        adapter.notifyDataSetChanged();
    }

}
