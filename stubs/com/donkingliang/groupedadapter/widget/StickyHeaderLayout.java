// Stand-in for StickyHeaderLayout of GroupedRecyclerViewAdapter (com.donkingliang), which no registry serves: holds the RecyclerView and pins a copy of the top group's header.
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class StickyHeaderLayout extends FrameLayout {
    private RecyclerView recyclerView;
    private BaseViewHolder header;
    /**
     * Starts false here, so nothing is pinned until setSticky(true) is called; the library's
     * layout is sticky by default.
     */
    private boolean sticky;

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (recyclerView == null && child instanceof RecyclerView) {
            recyclerView = (RecyclerView) child;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    updateHeader();
                }
            });
        }
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        updateHeader();
    }

    private void updateHeader() {
        GroupedRecyclerViewAdapter adapter = null;
        int group = -1;
        if (sticky && recyclerView != null && recyclerView.getChildCount() > 0
                && recyclerView.getAdapter() instanceof GroupedRecyclerViewAdapter) {
            adapter = (GroupedRecyclerViewAdapter) recyclerView.getAdapter();
            int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            group = position < 0 ? -1 : adapter.getGroupPositionForPosition(position);
        }
        int headerPosition = group < 0 ? -1 : adapter.getPositionForGroupHeader(group);
        if (headerPosition < 0) {
            if (header != null) {
                header.itemView.setVisibility(INVISIBLE);
            }
            return;
        }
        if (header == null) {
            header = adapter.onCreateViewHolder(this, adapter.getItemViewType(headerPosition));
            addView(header.itemView);
        }
        adapter.onBindViewHolder(header, headerPosition);
        header.itemView.setVisibility(VISIBLE);
        // The next group's header pushes the pinned copy up as it reaches it.
        float offset = 0;
        for (int i = 1; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            int childGroup = position < 0 ? group : adapter.getGroupPositionForPosition(position);
            if (childGroup != group) {
                if (adapter.getPositionForGroupHeader(childGroup) == position) {
                    offset = Math.min(0, child.getTop() - header.itemView.getHeight());
                }
                break;
            }
        }
        header.itemView.setTranslationY(offset);
    }
}
