/*
 * Exercises ListSelectAdapter through a minimal anonymous subclass whose rows are bare
 * CheckedTextViews. The tests bind and click rows by hand, as a RecyclerView would, then read back
 * each row's checked or selected state, the adapter's selected positions and the select-listener
 * events. Each test sets the data, the select mode and the check mode before any click, since
 * every later assertion depends on them.
 */
package com.ralrolor.last.view.recycler.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrolor.last.view.recycler.item.IndexedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListSelectAdapterTest {
    /**
     * A CheckedTextView row lets one view report both isChecked and isSelected, whichever the
     * check mode drives. The count is read from the adapter's own dataList.
     */
    private final ListSelectAdapter<RecyclerView.ViewHolder, String> adapter = new ListSelectAdapter<RecyclerView.ViewHolder, String>(RuntimeEnvironment.getApplication()) {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new CheckedTextView(mContext)) {
            };
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };
    private final List<String> events = new ArrayList<>();

    /** Binds a row as the RecyclerView would. */
    private CheckedTextView bind(int position) {
        // A fresh holder on each call means a row's state comes only from what onBindViewHolder
        // sets for that position, never from an earlier bind.
        RecyclerView.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(adapter.mContext), 0);
        adapter.onBindViewHolder(h, position);
        return (CheckedTextView) h.itemView;
    }

    /** Clicks a bound row and binds it again. */
    private CheckedTextView click(int position) {
        // Binding again after the click shows what the adapter now holds for the row, not what the
        // click changed on the old view alone.
        bind(position).performClick();
        return bind(position);
    }

    /**
     * Positions are kept in the order getSelectedItems returns them, which the multi-mode test
     * expects to be the order of selection.
     */
    private List<Integer> selected() {
        List<Integer> list = new ArrayList<>();
        for (IndexedItem<String> item : adapter.getSelectedItems()) list.add(item.getPosition());
        return list;
    }

    @Test
    public void singleModeKeepsOneItemAndShowsItChecked() {
        adapter.setDataList(Arrays.asList("a", "b", "c"));
        adapter.setSelectMode(ListSelectAdapter.SelectMode.SINGLE);
        adapter.setCheckMode(ListSelectAdapter.CheckMode.CHECKED);
        // Records each change as the data plus the flag, so "a" with true becomes "atrue".
        adapter.setSelectListener((vh, item, on) -> events.add(item.getData() + on));

        assertTrue(click(0).isChecked());
        assertTrue(click(2).isChecked());
        // Selecting row 2 in single mode dropped row 0, so a rebind shows row 0 unchecked.
        assertFalse(bind(0).isChecked());
        assertEquals(Arrays.asList(2), selected());
        assertFalse("clicking the selected item again unselects it", click(2).isChecked());
        // There is no "afalse" entry: dropping row 0 when row 2 was picked is expected to send no
        // event, only the clicked row's changes.
        assertEquals(Arrays.asList("atrue", "ctrue", "cfalse"), events);
    }

    @Test
    public void multiModeTogglesEachItemAndShowsItSelected() {
        adapter.setDataList(Arrays.asList("a", "b", "c"));
        adapter.setSelectMode(ListSelectAdapter.SelectMode.MULTI);
        adapter.setCheckMode(ListSelectAdapter.CheckMode.SELECT);

        assertTrue(click(0).isSelected());
        assertTrue(click(2).isSelected());
        CheckedTextView one = click(1);
        assertTrue(one.isSelected());
        // In SELECT check mode only the selected state is set, and checked stays false.
        assertFalse(one.isChecked());
        assertFalse(click(0).isSelected());
        // The clicks on 0, 2, 1 and 0 leave 2 and 1, in the order they were selected.
        assertEquals(Arrays.asList(2, 1), selected());
    }

    @Test
    public void anItemClickListenerReturningTrueKeepsTheClickAndNoneModeSelectsNothing() {
        adapter.setDataList(Arrays.asList("a", "b"));
        adapter.setSelectMode(ListSelectAdapter.SelectMode.SINGLE);
        adapter.setCheckMode(ListSelectAdapter.CheckMode.SELECT);
        // Returning true for position 0 consumes that click, so row 0 stays unselected while row 1
        // still selects.
        adapter.setOnItemClickListener((vh, data, position) -> position == 0);
        assertFalse(click(0).isSelected());
        assertTrue(click(1).isSelected());

        // Row 1 was selected just before this line, yet after switching to NONE getSelectedItems
        // must be empty, even with selectPosition(1, true) called.
        adapter.setSelectMode(ListSelectAdapter.SelectMode.NONE);
        adapter.selectPosition(1, true);
        assertTrue(adapter.getSelectedItems().isEmpty());
    }
}
