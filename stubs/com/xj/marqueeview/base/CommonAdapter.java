// Stand-in for CommonAdapter of MarqueeView (com.xj.marqueeview), which no registry serves: makes one view per item from a layout.
package com.xj.marqueeview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonAdapter<T> {
    private final Context context;
    private final int layoutId;
    private final List<T> items;

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    protected abstract void convert(ViewHolder viewHolder, T item, int position);

    public int getCount() {
        return items.size();
    }

    public View getView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        convert(viewHolder, items.get(position), position);
        return viewHolder.itemView;
    }
}
