// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang), which no registry serves: a RecyclerView adapter over groups of header, children and footer.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    // The item view type keeps the kind in its two low bits and the child view type above them.
    private static final int HEADER = 0;
    private static final int CHILD = 1;
    private static final int FOOTER = 2;

    protected Context mContext;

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

    public int getChildViewType(int groupPosition, int childPosition) {
        return 0;
    }

    private int groupSize(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    private int groupStart(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += groupSize(i);
        }
        return position;
    }

    private int childStart(int groupPosition) {
        return groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0);
    }

    public int getGroupPositionForPosition(int position) {
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            position -= groupSize(i);
            if (position < 0) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionForGroupHeader(int groupPosition) {
        return hasHeader(groupPosition) ? groupStart(groupPosition) : -1;
    }

    @Override
    public int getItemCount() {
        return groupStart(getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        int group = getGroupPositionForPosition(position);
        int child = position - childStart(group);
        if (child < 0) {
            return HEADER;
        }
        if (child < getChildrenCount(group)) {
            return getChildViewType(group, child) << 2 | CHILD;
        }
        return FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int kind = viewType & 3;
        // Headers and footers always get layout type 0 here, whereas the library lets
        // getHeaderViewType and getFooterViewType pick a type per group.
        int layout = kind == HEADER ? getHeaderLayout(0) : kind == FOOTER ? getFooterLayout(0) : getChildLayout(viewType >> 2);
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int group = getGroupPositionForPosition(position);
        int child = position - childStart(group);
        if (child < 0) {
            onBindHeaderViewHolder(holder, group);
        } else if (child < getChildrenCount(group)) {
            onBindChildViewHolder(holder, group, child);
        } else {
            onBindFooterViewHolder(holder, group);
        }
    }

    public void notifyGroupChanged(int groupPosition) {
        notifyItemRangeChanged(groupStart(groupPosition), groupSize(groupPosition));
    }

    public void notifyHeaderChanged(int groupPosition) {
        if (hasHeader(groupPosition)) {
            notifyItemChanged(groupStart(groupPosition));
        }
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        // The library skips a child position outside the group; here, and in the three methods
        // below, the summed position is notified as it is.
        notifyItemChanged(childStart(groupPosition) + childPosition);
    }

    public void notifyChildRangeChanged(int groupPosition, int childPosition, int count) {
        notifyItemRangeChanged(childStart(groupPosition) + childPosition, count);
    }

    public void notifyChildInserted(int groupPosition, int childPosition) {
        notifyItemInserted(childStart(groupPosition) + childPosition);
    }

    public void notifyChildRemoved(int groupPosition, int childPosition) {
        notifyItemRemoved(childStart(groupPosition) + childPosition);
    }
}
