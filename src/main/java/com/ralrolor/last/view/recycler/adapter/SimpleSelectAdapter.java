package com.ralrolor.last.view.recycler.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrolor.last.view.recycler.adapter.listener.OnItemClickListener;
import com.ralrolor.last.view.recycler.adapter.listener.OnSelectListener;

/**
 * ListSelectAdapter over one item layout whose root TextView shows each datum as text. It selects
 * one item at a time and shows it through View.setSelected; both modes can be changed by the
 * setters.
 */
public class SimpleSelectAdapter<DATA> extends ListSelectAdapter<RecyclerView.ViewHolder, DATA> {
    private final int layoutRes;

    public SimpleSelectAdapter(Context context, int layoutRes, OnItemClickListener<RecyclerView.ViewHolder, DATA> itemClickListener, OnSelectListener<RecyclerView.ViewHolder, DATA> selectListener) {
        super(context);
        this.layoutRes = layoutRes;
        setOnItemClickListener(itemClickListener);
        setSelectListener(selectListener);
        setSelectMode(SelectMode.SINGLE);
        setCheckMode(CheckMode.SELECT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A bare holder is enough, as binding only sets the root's text.
        return new RecyclerView.ViewHolder(inflater.inflate(layoutRes, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A root that is not a TextView gets no text; a null datum shows as "null".
        if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(String.valueOf(dataList.get(position)));
        }
        // The base class's binding runs after the text is set.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
