/*
 * Feeds a RecyclerView with one cell per CategoryItem, each showing a name and an icon, and
 * forwards taps to a ToolClickListener as the cell's position. onCreateViewHolder and
 * onBindViewHolder delegate to createToolViewHolder and bindTool, which inflate item_tool and fill
 * a ToolViewHolder.
 */
package com.cynorel.whiteboardlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.CategoryItem;

import java.util.List;

/**
 * Declared with the raw adapter type, so onBindViewHolder must cast each holder to ToolViewHolder.
 */
public class ToolAdapter extends RecyclerView.Adapter {
    Context mContext;
    List<CategoryItem> tools;
    ToolClickListener listener;
    public ToolAdapter(List<CategoryItem> tools, Context context, ToolClickListener toolClickListener) {
        this.tools = tools;
        mContext = context;
        listener = toolClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createToolViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTool((ToolViewHolder) holder, position);
    }

    public ToolViewHolder createToolViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_tool, parent, false);
        return new ToolViewHolder(v);
    }

    public void bindTool(ToolViewHolder holder, final int position) {
        CategoryItem tool = tools.get(position);
        holder.nameView.setText(tool.name);
        // sortOrder is passed as a drawable resource id, so it must hold one.
        holder.iconView.setImageResource(tool.sortOrder);
        // The click handler is replaced on every bind, reports the position passed to that bind,
        // and needs a non-null listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onToolClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return tools.size();
    }

    public interface ToolClickListener {
        void onToolClick(int position);
    }

    /**
     * Static, so it holds no adapter reference; it looks up its icon and name views once per
     * inflated cell.
     */
    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ToolViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }
}
