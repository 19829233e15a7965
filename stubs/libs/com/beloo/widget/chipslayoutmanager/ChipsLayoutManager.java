// Replaces ChipsLayoutManager (com.beloo.widget.chipslayoutmanager), which no registry serves.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout: items are placed left to right and wrap onto the next row when the row is full;
 * the rows scroll vertically. Each item sits in its row according to the child gravity (top,
 * centre or bottom). All items are laid out at once, which suits short lists such as a page's words.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    /** Orientation: items in rows (the only one laid out here). */
    public static final int HORIZONTAL = 1;
    /** Row strategy: items packed from the row's start (the only one laid out here). */
    public static final int STRATEGY_DEFAULT = 1;

    private int mChildGravity = Gravity.TOP;
    private boolean mScrollingEnabled = true;
    private int mScrollOffset;
    private int mContentHeight;
    private int mPendingPosition = RecyclerView.NO_POSITION;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final ChipsLayoutManager mManager = new ChipsLayoutManager();

        /** Gravity of an item inside its row (its vertical part is used). */
        public Builder setChildGravity(int gravity) {
            mManager.mChildGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            mManager.mScrollingEnabled = enabled;
            return this;
        }

        /** Only HORIZONTAL (rows) is laid out. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /** Only STRATEGY_DEFAULT (rows packed from the start) is laid out. */
        public Builder setRowStrategy(int rowStrategy) {
            return this;
        }

        /** The last row is laid out like the others. */
        public Builder withLastRow(boolean withLastRow) {
            return this;
        }

        public ChipsLayoutManager build() {
            return mManager;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            mScrollOffset = 0;
            mContentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        List<View> views = new ArrayList<>(itemCount);
        List<Rect> frames = new ArrayList<>(itemCount);
        int rowStart = 0;
        int rowTop = top;
        int rowHeight = 0;
        int x = left;
        int pendingTop = -1;
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            if (x + width > right && i > rowStart) {
                alignRow(frames, rowStart, i, rowHeight);
                rowTop += rowHeight;
                rowStart = i;
                rowHeight = 0;
                x = left;
            }
            if (i == mPendingPosition) {
                pendingTop = rowTop;
            }
            views.add(view);
            frames.add(new Rect(x, rowTop, x + width, rowTop + height));
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        alignRow(frames, rowStart, itemCount, rowHeight);
        mContentHeight = rowTop + rowHeight - top;

        if (pendingTop >= 0) {
            mScrollOffset = pendingTop - top;
        }
        mPendingPosition = RecyclerView.NO_POSITION;
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, getMaxScrollOffset()));
        for (int i = 0; i < itemCount; i++) {
            Rect frame = frames.get(i);
            layoutDecoratedWithMargins(views.get(i), frame.left, frame.top - mScrollOffset, frame.right, frame.bottom - mScrollOffset);
        }
    }

    /** Moves the items of one row (from..to-1) down inside the row as the child gravity says. */
    private void alignRow(List<Rect> frames, int from, int to, int rowHeight) {
        int vertical = mChildGravity & Gravity.VERTICAL_GRAVITY_MASK;
        for (int i = from; i < to; i++) {
            Rect frame = frames.get(i);
            int space = rowHeight - frame.height();
            if (vertical == Gravity.CENTER_VERTICAL) {
                frame.offset(0, space / 2);
            } else if (vertical == Gravity.BOTTOM) {
                frame.offset(0, space);
            }
        }
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxScrollOffset() {
        return Math.max(0, mContentHeight - getVerticalSpace());
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(mScrollOffset + dy, getMaxScrollOffset()));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    /** Scrolls so that the row holding the item is at the top (as far as the content allows). */
    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }
}
