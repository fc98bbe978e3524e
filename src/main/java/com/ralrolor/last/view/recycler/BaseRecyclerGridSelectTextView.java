/*
 * A RecyclerView whose rows and selection are handled by a SimpleSelectAdapter built from a
 * configurable item layout. The constructor works in a fixed order: it reads the item_layout
 * attribute, creates the adapter, asks the subclass to install a layout manager, and then attaches
 * the adapter. The data setters replace the adapter's list and schedule a delayed refresh, and the
 * selection queries read the adapter's selected IndexedItem list. Each public method copes with a
 * missing adapter by doing nothing or by returning an empty or null result.
 */
package com.ralrolor.last.view.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrolor.last.R;
import com.ralrolor.last.view.recycler.adapter.SimpleSelectAdapter;
import com.ralrolor.last.view.recycler.item.IndexedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseRecyclerGridSelectTextView<MODEL> extends RecyclerViewFx {
    private int itemLayoutRes;
    private SimpleSelectAdapter<MODEL> adapter;

    public BaseRecyclerGridSelectTextView(Context context) {
        this(context, null);

    }

    public BaseRecyclerGridSelectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerGridSelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setupAdapter passes itemLayoutRes to the adapter, so the attribute has to be read before
        // it.
        readAttributes(context, attrs);
        setupAdapter();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainAttributes(attrs, R.styleable.BaseRecyclerGridSelectTextView);

            //传入的布局
            itemLayoutRes = a.getResourceId(R.styleable.BaseRecyclerGridSelectTextView_item_layout, R.layout.item_recycler_grid_select);
        } catch (Exception e) {
            // Any failure while reading the attributes falls back to the default grid item layout,
            // so the adapter still has a layout to inflate.
            itemLayoutRes = R.layout.item_recycler_grid_select;
        } finally {
            if (a != null) {
                try {
                    a.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void setupAdapter() {
        //创建adapter
        adapter = new SimpleSelectAdapter<MODEL>(getContext(), itemLayoutRes, null, null);

        // setupLayoutManager runs inside this constructor, before any subclass field initializer
        // or constructor body has run, so an implementation cannot rely on its own fields being
        // set yet.
        setupLayoutManager();

        setAdapter(adapter);
    }


    /**
     * 布局管理器
     */
    protected abstract void setupLayoutManager();

    public void setDataList(List<MODEL> list) {
        if (adapter != null) {
            adapter.setDataList(list);
            adapter.notifyDelayed();
        }
    }

    public List<MODEL> getDataList() {
        if (adapter == null) {
            return new ArrayList<>();
        } else {
            return adapter.getDataList();
        }
    }

    public void setDataList(MODEL[] models) {
        if (adapter != null) {
            // The array must not be null, because Arrays.asList throws on a null array.
            adapter.setDataList(Arrays.asList(models));
            adapter.notifyDelayed();
        }
    }


    @Override
    public boolean isSelected() {
        // Overrides View.isSelected so it reports whether at least one row is selected in the
        // adapter, instead of reporting the view's own selected flag.
        return adapter != null && adapter.getSelectedItems().size() != 0;
    }

    public void setSelected(int position) {
        // Selects the row without calling the adapter's select listener.
        this.selectPosition(position, false);
    }

    public void selectPosition(int position, boolean notifySelectListener) {
        if (adapter != null) {
            adapter.selectPosition(position, notifySelectListener);
        }
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        addItemDecoration(itemDecoration);
    }

    @Override
    public SimpleSelectAdapter<MODEL> getAdapter() {
        return adapter;
    }


    /**
     * Returns null rather than an empty list when there is no adapter and when nothing is
     * selected. Otherwise it returns the non-null data of each selected entry, in the order of the
     * adapter's selection list.
     */
    public List<MODEL> getSelectModelList() {
        if (adapter == null) {
            return null;
        }
        List<IndexedItem<MODEL>> items = adapter.getSelectedItems();
        if (items.size() == 0) {
            return null;
        }
        List<MODEL> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndexedItem<MODEL> item = items.get(i);
            if (item == null) continue;
            MODEL model = item.getData();
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }
}
