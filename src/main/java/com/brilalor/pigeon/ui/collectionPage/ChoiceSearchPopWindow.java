/*
 * A drop-down popup lets the user pick one of three search styles and passes the choice to a
 * listener as 1, 2 or 3. The constructor inflates the layout, sizes the window to nearly the full
 * screen width and a fixed height, and then wires each option in initview. Picking any option
 * notifies the listener if one was given and closes the popup either way. showPopupWindow toggles
 * between showing the popup under an anchor view and dismissing it.
 */
package com.brilalor.pigeon.ui.collectionPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.brilalor.pigeon.R;

public class ChoiceSearchPopWindow extends PopupWindow implements View.OnClickListener{
    public interface onChoiceTimeListenter {
        void getSearchStyle(int style);
    }

    private View conentView;
    private Context context;

    private onChoiceTimeListenter onListenter;


    public ChoiceSearchPopWindow(Activity context, onChoiceTimeListenter onListenter) {
        this.context = context;
        this.onListenter = onListenter;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.choice_search_style, null);
        // The width is the display width minus 16dp converted to pixels. dp2px reads the context
        // field, so that field has to be assigned before this point, as it is above.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的大小和View
        this.setWidth(w - dp2px(16));
        this.setHeight(dp2px(132));
        this.setContentView(conentView);
        // 设置弹出窗体外部可点击
        this.setOutsideTouchable(true);
        this.update();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0));

        initview();
    }

    private void initview(){
        // Option codes: phone 1, accode 2, packNo 3.
        conentView.findViewById(R.id.tv_search_style_phone).setOnClickListener(view -> {
            if (onListenter != null){
                onListenter.getSearchStyle(1);
            }
            this.dismiss();
        });

        conentView.findViewById(R.id.tv_search_style_accode).setOnClickListener(view -> {
            if (onListenter != null){
                onListenter.getSearchStyle(2);
            }
            this.dismiss();
        });

        conentView.findViewById(R.id.tv_search_style_packNo).setOnClickListener(view -> {
            if (onListenter != null){
                onListenter.getSearchStyle(3);
            }
            this.dismiss();
        });
    }



    // 显示窗口
    public void showPopupWindow(View parent) {
        // Calling this while the popup is showing dismisses it instead, so repeated taps on the
        // anchor open and close it.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0, Gravity.BOTTOM);
        } else {
            this.dismiss();
        }
    }

    private void colsePopWindow() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }




    /**
     * dp换算px
     */
    public int dp2px(int dp) {
        // Example: at display density 2.0, dp2px(132) = 264 pixels. The cast truncates any
        // fractional result toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
}
