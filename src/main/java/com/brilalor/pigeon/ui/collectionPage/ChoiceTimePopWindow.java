/*
 * A drop-down popup offers time ranges (today, week, month, all) and reports the chosen one to a
 * listener as 1, 2, 3 or 4. A style string supplied by the caller decides which rows are visible.
 * The constructor stores the listener and the style and inflates the layout. initView then finds
 * the rows, applies the style and registers this class as the click handler for every row. onClick
 * maps the clicked row's id to its code and closes the popup.
 */
package com.brilalor.pigeon.ui.collectionPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brilalor.pigeon.R;

public class ChoiceTimePopWindow extends PopupWindow implements View.OnClickListener {
    public interface onChoiceTimeListenter {
        void getChoiceTime(int time);
    }

    private View conentView;
    /**
     * This defaults to "1", but the constructor always overwrites it. A null style passed there
     * makes the String switch in showView throw NullPointerException.
     */
    private String style = "1";
    private Context context;

    private LinearLayout ll_all_time;
    private LinearLayout ll_week_time;
    private LinearLayout ll_month_time;
    private LinearLayout ll_today_time;
    private View view_today_time;
    private View view_week_time;
    private View view_month_time;

    private onChoiceTimeListenter onListenter;


    public ChoiceTimePopWindow(Activity context, String style, onChoiceTimeListenter onListenter) {
        this.context = context;
        this.onListenter = onListenter;
        // The style must be set before initView runs, because initView passes it to showView to
        // decide which rows are visible.
        this.style = style;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.layout_choice_time_point, null);
        initView();
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的大小和View
        this.setWidth(dp2px(146));
        this.setHeight(dp2px(120));
        this.setContentView(conentView);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0));

        // Applies the enter and exit animations from the AnimationPreview style.
        this.setAnimationStyle(R.style.AnimationPreview);

    }

    private void initView() {
        ll_all_time = (LinearLayout) conentView.findViewById(R.id.ll_all_time);
        // The week row is found by the id ll_aweek_time, the same id that onClick matches for
        // week.
        ll_week_time = (LinearLayout) conentView.findViewById(R.id.ll_aweek_time);
        ll_month_time = (LinearLayout) conentView.findViewById(R.id.ll_month_time);
        ll_today_time = (LinearLayout) conentView.findViewById(R.id.ll_today_time);
        view_today_time = conentView.findViewById(R.id.view_time_today);
        view_week_time = conentView.findViewById(R.id.view_time_week);
        view_month_time = conentView.findViewById(R.id.view_time_month);


        showView(style);

        ll_all_time.setOnClickListener(this);
        ll_week_time.setOnClickListener(this);
        ll_month_time.setOnClickListener(this);
        ll_today_time.setOnClickListener(this);
    }

    /**
     * Each known style hides one choice. "1" hides today, "2" hides week and "3" hides month. "4"
     * hides all, plus the view paired with month while keeping the month row itself. Any other
     * value changes nothing and leaves the layout's own visibility. For example, style "2" shows
     * today, month and all.
     */
    private void showView(String style) {
        switch (style) {
            case "1":
                ll_today_time.setVisibility(View.GONE);
                view_today_time.setVisibility(View.GONE);
                ll_week_time.setVisibility(View.VISIBLE);
                view_week_time.setVisibility(View.VISIBLE);
                ll_month_time.setVisibility(View.VISIBLE);
                view_month_time.setVisibility(View.VISIBLE);
                ll_all_time.setVisibility(View.VISIBLE);
                break;

            case "2":
                ll_today_time.setVisibility(View.VISIBLE);
                view_today_time.setVisibility(View.VISIBLE);
                ll_week_time.setVisibility(View.GONE);
                view_week_time.setVisibility(View.GONE);
                ll_month_time.setVisibility(View.VISIBLE);
                view_month_time.setVisibility(View.VISIBLE);
                ll_all_time.setVisibility(View.VISIBLE);
                break;

            case "3":
                ll_today_time.setVisibility(View.VISIBLE);
                view_today_time.setVisibility(View.VISIBLE);
                ll_week_time.setVisibility(View.VISIBLE);
                view_week_time.setVisibility(View.VISIBLE);
                ll_month_time.setVisibility(View.GONE);
                view_month_time.setVisibility(View.GONE);
                ll_all_time.setVisibility(View.VISIBLE);
                break;

            case "4":
                ll_today_time.setVisibility(View.VISIBLE);
                view_today_time.setVisibility(View.VISIBLE);
                ll_week_time.setVisibility(View.VISIBLE);
                view_week_time.setVisibility(View.VISIBLE);
                ll_month_time.setVisibility(View.VISIBLE);
                view_month_time.setVisibility(View.GONE);
                ll_all_time.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    // 显示窗口
    public void showPopupWindow(View parent) {
        // The showAsDropDown offsets are in pixels, so the vertical offset of 37 is not scaled by
        // screen density.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 37, Gravity.RIGHT);
        } else {
            this.dismiss();
        }
    }

    /**
     * Dismisses only while the popup is showing, so a second call does nothing.
     */
    private void colsePopWindow() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }


    /**
     * dp换算px
     */
    public int dp2px(int dp) {
        // Example: at density 3.0, dp2px(146) = 438 and dp2px(120) = 360 pixels, which is the
        // window size set in the constructor.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        // Row codes are today 1, week 2, month 3 and all 4, and they are separate from the style
        // codes. The popup closes only when a listener is present, so with a null listener a tap
        // leaves it open.
        switch (view.getId()) {
            case R.id.ll_all_time:
                if (onListenter != null) {
                    onListenter.getChoiceTime(4);
                    colsePopWindow();
                }
                break;

            case R.id.ll_aweek_time:
                if (onListenter != null) {
                    onListenter.getChoiceTime(2);
                    colsePopWindow();
                }
                break;

            case R.id.ll_month_time:
                if (onListenter != null) {
                    onListenter.getChoiceTime(3);
                    colsePopWindow();
                }
                break;

            case R.id.ll_today_time:
                if (onListenter != null) {
                    onListenter.getChoiceTime(1);
                    colsePopWindow();
                }
                break;

            default:
                break;
        }
    }
}
