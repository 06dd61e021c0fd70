// Stand-in for SideBarLayout (com.lzj.sidebar), which no registry serves: an A-Z index bar that reports the touched letter.
package com.lzj.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SideBarLayout extends LinearLayout {
    private OnSideBarLayoutListener listener;
    private int touched = -1;

    public interface OnSideBarLayoutListener {
        void onSideBarScrollUpdateItem(String letter);
    }

    public SideBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Letters and grey or black colours are fixed here; the library takes its text colours and
        // sizes from XML attributes, which this stub ignores.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(letter));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.GRAY);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setSideBarLayout(OnSideBarLayoutListener listener) {
        this.listener = listener;
    }

    // Highlights the letter of the list's current position.
    public void OnItemScrollUpdateText(String letter) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            boolean current = view.getText().toString().equals(letter);
            view.setTextColor(current ? Color.BLACK : Color.GRAY);
            view.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = -1;
        }
        int index = Math.max(0, Math.min(getChildCount() - 1, (int) (event.getY() * getChildCount() / getHeight())));
        if (index != touched) {
            touched = index;
            String letter = ((TextView) getChildAt(index)).getText().toString();
            OnItemScrollUpdateText(letter);
            if (listener != null) {
                listener.onSideBarScrollUpdateItem(letter);
            }
        }
        return true;
    }
}
