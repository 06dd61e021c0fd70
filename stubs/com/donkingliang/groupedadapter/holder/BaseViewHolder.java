// Stand-in for BaseViewHolder of GroupedRecyclerViewAdapter (com.donkingliang), which no registry serves: a row holder with view setters by id.
package com.donkingliang.groupedadapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) itemView.findViewById(viewId)).setTextColor(color);
    }

    public void setVisible(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
    }

    public void setVisible(int viewId, boolean visible) {
        setVisible(viewId, visible ? View.VISIBLE : View.GONE);
    }
}
