/*
 * A RecyclerView adapter base that owns the row data list, wires click and long-click events for
 * items and child views, and tracks which rows are selected. Binding stores the ViewHolder and
 * position as view tags. The click handlers read those tags back to find the row and send the
 * event to the item, child or selection path. Selection is kept as IndexedItem entries in
 * selectedItems: select toggles them according to SelectMode, and CheckMode decides whether
 * binding shows them as the checked or the selected view state. Refreshes after data or mode
 * changes go through notifyDelayed, which posts notifyDataSetChanged to the main thread after a
 * short delay.
 */
package com.ralrolor.last.view.recycler.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrolor.last.R;
import com.ralrolor.last.view.recycler.adapter.listener.OnBindListener;
import com.ralrolor.last.view.recycler.adapter.listener.OnChildClickListener;
import com.ralrolor.last.view.recycler.adapter.listener.OnChildLongClickListener;
import com.ralrolor.last.view.recycler.adapter.listener.OnItemClickListener;
import com.ralrolor.last.view.recycler.adapter.listener.OnItemLongClickListener;
import com.ralrolor.last.view.recycler.adapter.listener.OnSelectListener;
import com.ralrolor.last.view.recycler.item.IndexedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 用于RecyclerView的列表数据Adapter。
 * 实现了选择操作，可以多选，也可以单选。
 *
 * @param <VH>       Holder
 * @param <DATA>     列表数据类
 */
public abstract class ListSelectAdapter<VH extends RecyclerView.ViewHolder, DATA> extends RecyclerView.Adapter<VH> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * The field is final, so the instance never changes: setDataList copies into it rather than
     * replacing it, and getDataList returns this same live list.
     */
    protected final List<DATA> dataList;
    private OnItemClickListener<VH, DATA> itemClickListener;
    private OnItemLongClickListener<VH, DATA> longClickListener;
    private OnSelectListener<VH, DATA> selectListener;
    protected OnBindListener<VH, DATA> bindListener;
    private SelectMode selectMode = SelectMode.NONE;
    private CheckMode checkMode = CheckMode.NONE;

    /**
     * Created lazily by getSelectedItems. Code that reads the field directly treats null as no
     * selection.
     */
    private List<IndexedItem<DATA>> selectedItems;

    private int[] childClickIds;
    private int[] childLongClickIds;

    private OnChildClickListener<VH, DATA> childClickListener;
    private OnChildLongClickListener<VH, DATA> childLongClickListener;

    public Context mContext;
    protected LayoutInflater inflater;

    public ListSelectAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
    }

    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // This method is final and delegates to the platform, which forwards to the two-argument
        // method, so every bind, including payload updates, does a full rebind.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * 当需要刷新布局的时候，才调用该方法
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        DATA data = dataList.get(position);
        boolean selected = false;
        //点击监听
        if (hasChildClickIds()) {
            for (int i = 0; i < childClickIds.length; i++) {
                View view = holder.itemView.findViewById(childClickIds[i]);
                if (view != null) {
                    // onClick and onLongClick recover the row from these two tags. The position is
                    // the one at bind time, so it is only current until the next rebind.
                    view.setTag(R.id.view_tag_holder, holder);
                    view.setTag(R.id.view_tag_position, position);
                    view.setOnClickListener(this);
                }
            }
        }
        // The row itself is clickable when there is an item click listener or selection is
        // enabled, because a click that the listener does not consume becomes a selection toggle.
        if (itemClickListener != null || !SelectMode.NONE.equals(selectMode)) {
            holder.itemView.setTag(R.id.view_tag_holder, holder);
            holder.itemView.setTag(R.id.view_tag_position, position);
            holder.itemView.setOnClickListener(this);
        } else {
            // Clearing the listener matters because holders are recycled and may still carry one
            // from an earlier bind.
            holder.itemView.setOnClickListener(null);
        }
        //长按监听
        if (hasChildLongClickIds()) {
            for (int i = 0; i < childLongClickIds.length; i++) {
                View view = holder.itemView.findViewById(childLongClickIds[i]);
                if (view != null) {
                    view.setTag(R.id.view_tag_holder, holder);
                    view.setTag(R.id.view_tag_position, position);
                    view.setOnLongClickListener(this);
                }
            }
        }
        // The long-click path reads the same tags, and on the item view those tags are written
        // only by the click branch above. Without them onLongClick returns false.
        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(this);
        } else {
            holder.itemView.setOnLongClickListener(null);
        }

        //item状态 select or check
        if (!CheckMode.NONE.equals(checkMode)) {
            if (selectedItems != null) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    IndexedItem<DATA> item = selectedItems.get(i);
                    // A row counts as selected when any entry matches both its position and its
                    // data, as decided by IndexedItem.matches.
                    if (item.matches(position, data)) {
                        selected = true;
                        break;
                    }
                }
            }
            switch (checkMode) {
                case CHECKED:
                    setCheckedState(holder.itemView, selected);
                    break;
                case SELECT:
                    setSelectedState(holder.itemView, selected);
                    break;
            }
        } else {
            // With no check mode, both visual states are cleared so a recycled view does not keep
            // an old highlight, and onItemStateChanged receives false.
            setCheckedState(holder.itemView, false);
            setSelectedState(holder.itemView, false);
        }
        onItemStateChanged(holder, position, checkMode, selected);

        // The bind listener runs last, after the states are set, so it can override them.
        if (bindListener != null) {
            bindListener.onBind(holder, data, position);
        }
    }

    protected void setCheckedState(View itemView, boolean checked) {
        if (itemView instanceof Checkable) {
            Checkable checkable = (Checkable) itemView;
            // Calls setChecked only when the state changes, and does nothing for views that do not
            // implement Checkable.
            if (checkable.isChecked() != checked) {
                checkable.setChecked(checked);
            }
        }
    }

    protected void setSelectedState(View itemView, boolean selected) {
        if (itemView.isSelected() != selected) {
            itemView.setSelected(selected);
        }
    }


    @Override
    public void onClick(View v) {
        Object vhs = v.getTag(R.id.view_tag_holder);
        Object pos = v.getTag(R.id.view_tag_position);
        if (vhs != null && pos != null) {
            RecyclerView.ViewHolder h = (RecyclerView.ViewHolder) vhs;
            int p = (int) pos;
            DATA d = dataList.get(p);
            // The clicked view is treated as the row itself when its id equals the item view's id.
            // Any other tagged view is treated as a child.
            if (v.getId() == h.itemView.getId()) {
                // If the item click listener returns true it consumes the click. Otherwise the
                // click toggles selection and notifies the select listener.
                if (itemClickListener == null || !itemClickListener.onItemClick((VH) h, d, p)) {
                    select((VH) h, p, true);
                }
            } else if (childClickListener != null && hasChildClickIds()) {
                childClickListener.onChildClick(v, (VH) h, d, p);
            }
        } else {
            // Reached when a view has this adapter as its listener but lacks the tags set in
            // onBindViewHolder.
            Log.e(getClass().getName(), "onClick(v) " + (vhs == null ? "viewholder == null ! " : "") + (pos == null ? "position == null !" : ""));
        }
    }

    public boolean hasChildClickIds() {
        return childClickIds != null && childClickIds.length > 0;
    }


    @Override
    public boolean onLongClick(View v) {
        Object vhs = v.getTag(R.id.view_tag_holder);
        Object pos = v.getTag(R.id.view_tag_position);
        if (vhs == null || pos == null) {
            return false;
        }
        RecyclerView.ViewHolder h = (RecyclerView.ViewHolder) vhs;
        int p = (int) pos;
        // Returns the listener's result so the platform knows whether the long press was consumed.
        // It returns false when no matching listener is set.
        if (v.getId() == h.itemView.getId()) {
            if (longClickListener != null) {
                return longClickListener.onItemLongClick((VH) h, dataList.get(p), p);
            }
        } else if (childLongClickListener != null && hasChildLongClickIds()) {
            return childLongClickListener.onChildLongClick(v, (VH) h, dataList.get(p), p);
        }
        return false;
    }

    public boolean hasChildLongClickIds() {
        return childLongClickIds != null && childLongClickIds.length > 0;
    }

    public void selectPosition(int position, boolean notifySelectListener) {
        // Programmatic selection passes no ViewHolder, so the select listener receives null for
        // it.
        select(null, position, notifySelectListener);
    }

    /**
     * @param notifySelectListener true-回调OnSelectListener事件。 false-不回调OnSelectListener事件。
     */
    public void select(VH vh, int position, boolean notifySelectListener) {
        // Out-of-range positions are ignored, which means every position is ignored when the list
        // is empty.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        DATA data = dataList.get(position);
        boolean selected;
        IndexedItem<DATA> item;
        List<IndexedItem<DATA>> items = getSelectedItems();
        switch (selectMode) {
            // Example for SINGLE: with row 2 selected, select(5) removes row 2, refreshes row 2,
            // adds row 5, refreshes row 5 and reports 5 as selected. Calling select(5) again
            // removes it, refreshes row 5 and reports it as deselected.
            case SINGLE: {
                if (items.size() > 0) {
                    selected = false;
                    item = items.get(0);
                    if (!item.matches(position, data)) {
                        items.remove(item);
                        notifyItemChanged(item.getPosition());
                        item = new IndexedItem<>(position, data);
                        selected = true;
                    }
                } else {
                    selected = true;
                    item = new IndexedItem<>(position, data);
                }
                if (selected) {
                    items.add(item);
                } else {
                    items.remove(item);
                }
                notifyItemChanged(item.getPosition());
                if (notifySelectListener) {
                    notifySelectListener(vh, item, selected);
                }
            }
            break;
            case MULTI: {
                if (items.size() > 0) {
                    selected = false;
                    // MULTI toggles one entry: a matching entry is removed and reported as
                    // deselected; otherwise a new entry is appended and reported as selected.
                    int pos = indexOfSelected(position, data);
                    if (pos >= 0) {
                        item = items.get(pos);
                    } else {
                        selected = true;
                        item = new IndexedItem<>(position, data);
                    }
                } else {
                    selected = true;
                    item = new IndexedItem<>(position, data);
                }
                if (selected) {
                    items.add(item);
                } else {
                    items.remove(item);
                }
                notifyItemChanged(item.getPosition());
                if (notifySelectListener) {
                    notifySelectListener(vh, item, selected);
                }
            }
            break;
            case NONE:
            default: {
                // In NONE mode any leftover selection is dropped with a full refresh, and the
                // select listener is not called.
                if (items.size() != 0) {
                    items.clear();
                    notifyDataSetChanged();
                }
                //none mode
            }
            break;
        }
    }

    private int indexOfSelected(int position, DATA data) {
        if (selectedItems == null) {
            return -1;
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            IndexedItem<DATA> indexedItem = selectedItems.get(i);
            if (indexedItem.matches(position, data)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hook called at the end of every bind with the computed state; selected is always false when
     * checkMode is NONE. It does nothing by default.
     */
    public void onItemStateChanged(VH vh, int position, CheckMode mode, boolean selected) {

    }

    private void notifySelectListener(VH vh, IndexedItem<DATA> item, boolean selected) {
        if (selectListener != null) {
            selectListener.onSelect(vh, item, selected);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<VH, DATA> listener) {
        itemClickListener = listener;
    }

    public void setSelectListener(OnSelectListener<VH, DATA> selectListener) {
        this.selectListener = selectListener;
    }

    public List<DATA> getDataList() {
        return dataList;
    }

    /**
     * Replaces the contents without notifying the RecyclerView, so the caller has to trigger a
     * refresh, for example with notifyDelayed. A null list just empties the data.
     */
    public void setDataList(List<DATA> list) {
        clearDataList();
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public void clearDataList() {
        dataList.clear();
    }

    public List<IndexedItem<DATA>> getSelectedItems() {
        if (selectedItems == null) {
            // Double-checked lazy creation, so concurrent first calls share one list.
            synchronized (this) {
                if (selectedItems == null) {
                    selectedItems = new ArrayList<>();
                }
            }
        }
        return selectedItems;
    }

    /**
     * Changing either mode clears the current selection, so no selection carries over from one
     * mode to the next.
     */
    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
        resetSelection();
    }

    public void setCheckMode(CheckMode checkMode) {
        this.checkMode = checkMode;
        resetSelection();
    }

    /**
     * 重置所有选择状态
     */
    public void resetSelection() {
        // Does nothing before the selection list has been created, since there is nothing to clear
        // or redraw.
        if (selectedItems != null) {
            selectedItems.clear();
            notifyDelayed(); //延迟刷新
        }
    }

    /**
     * 延迟刷新
     */
    public Disposable notifyDelayed() {
        // Uses a delay of 2 milliseconds.
        return notifyDelayed(2);
    }

    /**
     * 延迟刷新
     *
     * @param delay 延迟时间（单位：毫秒）
     */
    public Disposable notifyDelayed(long delay) {
        // The returned Disposable can be disposed to cancel a refresh that has not run yet.
        return subscribeDelayed(delay, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 延迟执行任务
     */
    private Disposable subscribeDelayed(long delay, final Runnable runnable) {
        // The delay is timed on the computation scheduler, and the runnable is delivered to the
        // Android main thread, where notifyDataSetChanged must run. Errors are only printed.
        return Observable.just(runnable)
                .subscribeOn(Schedulers.computation())
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Runnable>() {
                    @Override
                    public void accept(Runnable runnable) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    /**
     * NONE disables selection, SINGLE keeps at most one entry, and MULTI keeps any number of
     * entries.
     */
    public enum SelectMode {
        NONE, SINGLE, MULTI
    }

    /**
     * Chooses the view state used to show selection: CHECKED uses Checkable.setChecked, SELECT
     * uses View.setSelected, and NONE shows neither.
     */
    public enum CheckMode {
        SELECT, CHECKED, NONE
    }
}
