/*
 * General confirm dialog set up by constructors and chainable setters. initView reads all of these
 * values once, during onCreate, so setters take effect only if they are called before the dialog
 * is first created. Clicks are reported through OnCloseListener with confirm true for submit and
 * false for cancel.
 */
package com.brilalor.pigeon.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilalor.pigeon.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private String content;
    private String title;
    private String positiveName;
    private String negativeName;
    private OnCloseListener listener;
    private Context mContext;
    private TextView titleTxt;
    private TextView cancelTxt;
    private TextView submitTxt;
    private TextView contentTxt;
    /**
     * Only the five-argument constructor can set this. Otherwise it stays false, and the cancel
     * text is hidden and has no click handler.
     */
    private boolean needNegative;

    public CommonDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CommonDialog(@NonNull Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
    }

    public CommonDialog(@NonNull Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public CommonDialog(@NonNull Context context, int themeResId, boolean needNegative, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
        this.needNegative = needNegative;
    }

    /**
     * Sets only cancelability and a cancel listener. Content is null, so the content view shows
     * empty text, and submit has no listener.
     */
    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) without calling it, so only the layout's title
     * view changes. A String argument selects this method, while a non-String CharSequence goes to
     * Dialog's version instead.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    public CommonDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commom_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        if (needNegative) {
            cancelTxt.setOnClickListener(this);
        } else {
            cancelTxt.setVisibility(View.GONE);
        }
        contentTxt.setText(content);
        // TextUtils.isEmpty covers null and "". In either case the layout's default label or title
        // stays.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: {
                // With no listener, tapping submit leaves the dialog open.
                if (listener != null) {
                    listener.onClick(this, true);
                    // The listener receives the dialog and may dismiss it itself. This check then
                    // skips a second dismiss.
                    if(isShowing()) {
                        dismiss();
                    }
                }
                break;
            }
            case R.id.cancel: {
                if (listener != null) {
                    listener.onClick(this, false);
                }
                // Cancel dismisses whether or not a listener exists.
                dismiss();
                break;
            }
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
