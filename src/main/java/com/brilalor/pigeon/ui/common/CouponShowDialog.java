/*
 * Coupon prompt with a content text and two buttons. A state value picks the cancel label. Submit
 * calls onClick and then dismisses. Cancel dismisses first and then calls onFinish. With the one-
 * or three-argument constructor the listener stays null, so both buttons only dismiss.
 */
package com.brilalor.pigeon.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilalor.pigeon.R;

public class CouponShowDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private String content;
    private OnCloseListener listener;
    /**
     * Read only in initView, to choose the cancel label.
     */
    private Integer state ;
    public interface OnCloseListener {
        void onClick();
        void onFinish();
    }

    private TextView contentTxt;
    private TextView submitTxt;
    private TextView cancelTxt;

    public CouponShowDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public CouponShowDialog(@NonNull Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    /**
     * This is the only constructor that sets the listener and state.
     */
    public CouponShowDialog(@NonNull Context context,int themeResId, Integer state, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
        this.state = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_couponshow_dialog);
        // Outside touches are ignored, but the back key can still cancel without calling either
        // callback.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = findViewById(R.id.tv_coupon_content);
        submitTxt = findViewById(R.id.tv_coupon_submit);
        cancelTxt = findViewById(R.id.tv_coupon_cancel);
        submitTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
        contentTxt.setText(content);
        // state may be null when the one- or three-argument constructor is used.
        // 1 picks the refuse label, and any other value picks the no-coupon label.
        if (state != null && state == 1){
            cancelTxt.setText("残忍拒绝");
        }else {
            cancelTxt.setText("不使用优惠券");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_coupon_cancel:{
                // The dialog is already gone when onFinish runs.
                dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
                break;
            }
            case R.id.tv_coupon_submit:{
                // onClick runs while the dialog is still showing.
                if (listener!= null){
                    listener.onClick();
                }
                dismiss();
                break;
            }
        }
    }


}
