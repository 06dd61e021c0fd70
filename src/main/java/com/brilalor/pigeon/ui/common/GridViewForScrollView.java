/*
 * GridView that asks for all the height its rows need.
 */
package com.brilalor.pigeon.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.Nullable;

// 高度按全部内容测量的GridView，全部内容都被展现出来，不需要自身产生滚动效果；固定3列
public class GridViewForScrollView extends GridView {

    public GridViewForScrollView(Context context) {
        super(context);
    }

    public GridViewForScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the size must fit in 30 bits.
        // MAX_VALUE >> 2 is the largest such size, and AT_MOST lets the grid take as much of it as
        // its rows need.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public int getNumColumns() {
        // Callers reading the column count get 3, whatever the XML sets.
        return 3;
    }
}
