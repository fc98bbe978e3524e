/*
 * A RecyclerView with two added behaviours. It calls back when scrolling comes to rest with the
 * adapter's last item attached, and its scrollToPosition, when a LinearLayoutManager is in use,
 * brings the target item's top to the top of the list. Targets above, inside and below the visible
 * range are handled differently. For a target below the range it sets scrollPending and
 * pendingPosition, and layoutScrollListener finishes the alignment on the next onScrolled callback
 * and then clears the flag.
 */
package com.ralrolor.last.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFx extends RecyclerView {
    private final List<OnLastItemListener> onLastItemListeners = new ArrayList<>();
    private boolean scrollPending = false; // 是否需要滚动的标记
    private int pendingPosition; // the position that scrollPending brings to the top

    public RecyclerViewFx(Context context) {
        this(context, null);
    }

    public RecyclerViewFx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both listener fields are instance initializers, which Java runs before this constructor
        // body, so they are already non-null here.
        addOnScrollListener(layoutScrollListener);
        addOnScrollListener(idleScrollListener);
    }

    // 监听底部最后一项可见，并回调出去。
    private OnScrollListener idleScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 注：newState为int型。
            if (newState == SCROLL_STATE_IDLE && onLastItemListeners.size() > 0) {
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager != null) {
                    // 屏幕中最后一个子项的位置
                    int lastChildIndex = layoutManager.getChildCount() - 1;
                    // 当前RecyclerView最后一项的位置
                    int lastItemPosition = layoutManager.getItemCount() - 1;
                    View lastChildView = layoutManager.getChildAt(lastChildIndex);
                    if (lastChildView != null) {
                        int childPosition = layoutManager.getPosition(lastChildView);
                        // For example, with 20 items the last position is 19, and the callback
                        // fires only when the last attached child is bound to position 19.
                        if (childPosition == lastItemPosition) {
                            for (int i = 0; i < onLastItemListeners.size(); i++) {
                                OnLastItemListener listener = onLastItemListeners.get(i);
                                if (listener != null) {
                                    listener.onLastItemVisible(lastChildView, childPosition);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 滚动到可见范围之外的位置后，再按目标项的顶部调整一次位置。
     */
    private OnScrollListener layoutScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Set only by scrollToPosition when the target lies past the last visible item. The
            // adjustment runs on the first scroll callback after that.
            if (scrollPending) {
                final LayoutManager layout = getLayoutManager();
                if (layout instanceof LinearLayoutManager) {
                    final LinearLayoutManager linearLayout = (LinearLayoutManager) layout;
                    // Children are laid out in adapter order, so the target's child index is its
                    // position minus the first visible position. For example, target 30 with first
                    // visible 22 gives child 8.
                    final int n = pendingPosition - linearLayout.findFirstVisibleItemPosition();
                    if ((n >= 0) && (n < getChildCount())) {
                        final View view = getChildAt(n);
                        final int top = view.getTop();
                        // Scrolling by the child's top offset moves that child's top edge to the
                        // top of the list.
                        scrollBy(0, top);
                    }
                }
                // The flag is cleared even when the target child is not attached, so a missed
                // alignment is not tried again.
                scrollPending = false;
            }
        }
    };

    @Override
    public synchronized void scrollToPosition(int position) {
        final LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            final LinearLayoutManager lm = (LinearLayoutManager) layout;
            final int min = lm.findFirstVisibleItemPosition();
            final int max = lm.findLastVisibleItemPosition();
            // Example with items 5 to 12 visible: position 3 uses the platform scroll. Position 8
            // scrolls by the top of child 3. Position 20 first uses the platform scroll and is
            // then aligned in layoutScrollListener. With any other layout manager, or with none,
            // the call does nothing.
            if (position <= min) {
                super.scrollToPosition(position);
            } else if (position <= max) {
                final int top = getChildAt(position - min).getTop();
                scrollBy(0, top);
            } else {
                scrollPending = true;
                pendingPosition = position;
                super.scrollToPosition(position);
            }
        }
    }

    public void addOnLastItemListener(OnLastItemListener listener) {
        onLastItemListeners.add(listener);
    }

    public interface OnLastItemListener {
        /**
         * 最后一个出现时回调
         *
         * @param view        当前视图
         * @param position    当前视图角标
         */
        void onLastItemVisible(View view, int position);
    }
}
