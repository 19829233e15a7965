// Replaces StickyHeaderLayout (com.donkingliang.groupedadapter.widget), which no registry serves.
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * FrameLayout around a RecyclerView whose adapter is a GroupedRecyclerViewAdapter: while sticky,
 * a copy of the header of the group at the top of the list stays pinned over it, pushed up by the
 * next group's header as that one arrives.
 */
public class StickyHeaderLayout extends FrameLayout {
    private RecyclerView mRecyclerView;
    private boolean mSticky = true;
    private GroupedRecyclerViewAdapter mAdapter;
    private BaseViewHolder mStickyHolder;
    private int mStickyGroup = -1;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            updateStickyHeader();
        }
    };

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mStickyGroup = -1;
            post(mUpdate);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public StickyHeaderLayout(Context context) {
        super(context);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first RecyclerView child is tracked, and any other child is added without
        // complaint. The library's StickyHeaderLayout instead throws IllegalArgumentException
        // unless its one direct child is a RecyclerView.
        if (mRecyclerView == null && child instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) child;
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    updateStickyHeader();
                }
            });
        }
    }

    public void setSticky(boolean sticky) {
        mSticky = sticky;
        updateStickyHeader();
    }

    private void updateStickyHeader() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (!mSticky || !(adapter instanceof GroupedRecyclerViewAdapter) || mRecyclerView.getChildCount() == 0) {
            hideStickyHeader();
            return;
        }
        GroupedRecyclerViewAdapter grouped = (GroupedRecyclerViewAdapter) adapter;
        if (grouped != mAdapter) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mObserver);
            }
            if (mStickyHolder != null) {
                removeView(mStickyHolder.itemView);
                mStickyHolder = null;
            }
            mAdapter = grouped;
            mAdapter.registerAdapterDataObserver(mObserver);
            mStickyGroup = -1;
        }

        int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0));
        int group = position == RecyclerView.NO_POSITION ? -1 : grouped.getGroupPositionForPosition(position);
        if (group < 0 || !grouped.hasHeader(group)) {
            hideStickyHeader();
            return;
        }
        if (mStickyHolder == null) {
            // This stub makes a single holder of type TYPE_HEADER and rebinds it for every group.
            // The library takes each group's header view type from the adapter, so headers with
            // their own view types are not shown with their own layouts here.
            mStickyHolder = grouped.onCreateViewHolder(this, GroupedRecyclerViewAdapter.TYPE_HEADER);
            addView(mStickyHolder.itemView);
        }
        if (group != mStickyGroup) {
            grouped.onBindHeaderViewHolder(mStickyHolder, group);
            mStickyGroup = group;
        }
        View sticky = mStickyHolder.itemView;
        sticky.setVisibility(View.VISIBLE);

        // The next group's header pushes the pinned one up once it reaches its bottom edge.
        float offset = 0;
        if (group + 1 < grouped.getGroupCount() && grouped.hasHeader(group + 1)) {
            int nextHeader = grouped.getPositionForGroupHeader(group + 1);
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View child = mRecyclerView.getChildAt(i);
                if (mRecyclerView.getChildAdapterPosition(child) == nextHeader) {
                    if (child.getTop() < sticky.getHeight()) {
                        offset = child.getTop() - sticky.getHeight();
                    }
                    break;
                }
            }
        }
        sticky.setTranslationY(mRecyclerView.getTop() - getPaddingTop() + offset);
    }

    private void hideStickyHeader() {
        if (mStickyHolder != null) {
            mStickyHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }
}
