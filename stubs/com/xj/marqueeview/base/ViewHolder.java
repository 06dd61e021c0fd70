// Stand-in for ViewHolder of MarqueeView (com.xj.marqueeview), which no registry serves: finds the views of one marquee item.
package com.xj.marqueeview.base;

import android.view.View;

public class ViewHolder {
    final View itemView;

    ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }
}
