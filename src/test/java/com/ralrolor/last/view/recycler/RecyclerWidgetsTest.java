/*
 * Tests the recycler widgets under Robolectric without attaching them to a window.
 * RecyclerGridSelectTextView is tested for showing items in three columns and for selecting one at
 * a time. Its OpenState setting is tested for turning scrolling on and off. DividerDecoration is
 * tested for adding a drawn band below items, and RecyclerViewFx for bringing a scrolled-to item
 * to the top. The computation scheduler runs on the test thread, and settle then idles the main
 * looper and lays each list out at 300×200, so adapter refreshes and clicks show before each
 * check.
 */
package com.ralrolor.last.view.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrolor.last.R;
import com.ralrolor.last.view.recycler.adapter.SimpleSelectAdapter;
import com.ralrolor.last.view.recycler.decoration.DividerDecoration;
import com.ralrolor.last.view.recycler.layout_manager.OpenGridLayoutManager;
import com.ralrolor.last.view.recycler.layout_manager.OpenLinearLayoutManager;
import com.ralrolor.last.view.recycler.layout_manager.OpenStaggerGridLayoutManager;
import com.ralrolor.last.view.recycler.layout_manager.OpenState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class RecyclerWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The adapters refresh after a timer: run it on the test thread; its main-thread part runs in settle. */
    @Before
    public void timersOnThisThread() {
        // The trampoline scheduler runs computation-scheduler work right away on the calling
        // thread; the @After method undoes it for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetTimers() {
        RxJavaPlugins.reset();
    }

    private static void settle(RecyclerView view) {
        // Posted main-thread work runs first, so the following layout sees the updated data.
        shadowOf(Looper.getMainLooper()).idle();
        // The views have no parent, so they are measured and laid out by hand at exactly 300×200.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
    }

    private RecyclerGridSelectTextView<String> grid(int items) {
        RecyclerGridSelectTextView<String> grid = new RecyclerGridSelectTextView<>(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_layout, "@android:layout/simple_list_item_1").build());
        // No item animator, so selection changes appear in the next layout without animating.
        grid.setItemAnimator(null);
        List<String> data = new ArrayList<>();
        for (int i = 0; i < items; i++) data.add("item" + i);
        grid.setDataList(data);
        return grid;
    }

    @Test
    public void gridSelectViewShowsItemsAndSelectsOneByClick() {
        RecyclerGridSelectTextView<String> grid = grid(4);
        settle(grid);
        assertEquals(4, grid.getChildCount());
        TextView second = (TextView) grid.getLayoutManager().findViewByPosition(1);
        assertEquals("item1", second.getText().toString());
        assertEquals("the item_layout attribute is used", android.R.id.text1, second.getId());
        // The item at position 3 starts right where position 1 ends, so it opens the second row
        // and a row holds three items.
        assertEquals("three columns", grid.getChildAt(3).getTop(), second.getBottom());

        second.performClick();
        settle(grid);
        assertTrue(grid.isSelected());
        assertEquals(Arrays.asList("item1"), grid.getSelectModelList());
        assertTrue(grid.getLayoutManager().findViewByPosition(1).isSelected());
        // Clicking item 3 replaces item 1, so one item is selected at a time.
        grid.getLayoutManager().findViewByPosition(3).performClick();
        settle(grid);
        assertEquals(Arrays.asList("item3"), grid.getSelectModelList());
        assertFalse(grid.getLayoutManager().findViewByPosition(1).isSelected());
    }

    @Test
    public void openStateTurnsScrollingOnAndOff() {
        RecyclerGridSelectTextView<String> grid = grid(60);
        settle(grid);
        // Under the default state N, the 50 px scroll does nothing.
        grid.scrollBy(0, 50);
        assertEquals("the grid is set to OpenState.N", 0, grid.computeVerticalScrollOffset());
        // State Y lets the grid scroll vertically and also report horizontal scrolling.
        grid.getLayoutManager().setOpenState(OpenState.Y);
        grid.scrollBy(0, 50);
        assertEquals(50, grid.computeVerticalScrollOffset());
        assertTrue(grid.getLayoutManager().canScrollHorizontally());
        grid.getLayoutManager().setOpenState(OpenState.UNK);
        assertFalse("UNK keeps the vertical grid's own answer", grid.getLayoutManager().canScrollHorizontally());

        assertTrue(new OpenLinearLayoutManager(context).canScrollVertically());
        // The other two managers, built without a state change, still answer as their plain
        // layouts would.
        assertFalse(new OpenStaggerGridLayoutManager(context, Robolectric.buildAttributeSet().build(), 0, 0).canScrollHorizontally());
    }

    @Test
    public void dividerDrawsBelowEachItem() {
        RecyclerGridSelectTextView<String> grid = grid(6);
        // A red divider 6 px tall.
        grid.setItemDecoration(new DividerDecoration(Color.RED, 6));
        settle(grid);
        View first = grid.getChildAt(0);
        // The divider adds 6 px between the first row's bottom and the next row's top.
        assertEquals(first.getBottom() + 6, grid.getChildAt(3).getTop());
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // Two px inside the item the bitmap is transparent, while 3 px below it at both x 2 and x
        // 298 it is red, so the divider spans the full width.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, first.getBottom() - 2));
        assertEquals(Color.RED, bitmap.getPixel(2, first.getBottom() + 3));
        assertEquals(Color.RED, bitmap.getPixel(298, first.getBottom() + 3));
    }

    @Test
    public void recyclerViewFxScrollsTheItemToTheTop() {
        RecyclerViewFx list = new RecyclerViewFx(context);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        list.setLayoutManager(layout);
        // SimpleSelectAdapter with 50 integers, added straight to its data list before the adapter
        // is attached.
        SimpleSelectAdapter<Integer> adapter = new SimpleSelectAdapter<>(context, R.layout.item_recycler_grid_select, null, null);
        for (int i = 0; i < 50; i++) adapter.getDataList().add(i);
        list.setAdapter(adapter);
        settle(list);
        // Targets go forward (2, 30) and then back (10). Each must end as the first visible item
        // with its top at 0.
        for (int target : new int[]{2, 30, 10}) {
            list.scrollToPosition(target);
            settle(list);
            assertEquals(target, layout.findFirstVisibleItemPosition());
            assertEquals(0, layout.findViewByPosition(target).getTop());
        }
    }
}
