// Replaces GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter.adapter), which no registry serves.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * RecyclerView adapter over groups: each group is an optional header, its children, and an
 * optional footer, one after the other. Subclasses give the counts, layouts and bindings.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnChildClickListener mOnChildClickListener;

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    /** The groups changed: redraws everything. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- positions

    private int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    /** The group the adapter position falls in, or -1. */
    public int getGroupPositionForPosition(int position) {
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += countGroupItem(i);
            if (position < count) {
                return i;
            }
        }
        return -1;
    }

    /** The adapter position of the group's first item (its header when it has one). */
    public int getPositionForGroupHeader(int groupPosition) {
        // The library gives -1 for a group without a header or outside the range. This stub gives
        // where the group's items start even with no header, 0 for a negative group, and the total
        // item count for a group past the end.
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += countGroupItem(i);
        }
        return position;
    }

    private int getChildPositionForPosition(int groupPosition, int position) {
        int offset = position - getPositionForGroupHeader(groupPosition);
        return hasHeader(groupPosition) ? offset - 1 : offset;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header, footer and child each get one fixed type here, so getHeaderLayout,
        // getFooterLayout and getChildLayout always receive these constants. The library lets
        // subclasses give each group's items their own view types.
        int groupPosition = getGroupPositionForPosition(position);
        int childPosition = getChildPositionForPosition(groupPosition, position);
        if (childPosition < 0) {
            return TYPE_HEADER;
        }
        if (childPosition >= getChildrenCount(groupPosition)) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == TYPE_HEADER) {
            layoutId = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layoutId = getFooterLayout(viewType);
        } else {
            layoutId = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        if (viewType == TYPE_CHILD) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mOnChildClickListener != null && position != RecyclerView.NO_POSITION) {
                        int groupPosition = getGroupPositionForPosition(position);
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder,
                                groupPosition, getChildPositionForPosition(groupPosition, position));
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int type = holder.getItemViewType();
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, groupPosition);
        } else {
            onBindChildViewHolder(holder, groupPosition, getChildPositionForPosition(groupPosition, position));
        }
    }
}
