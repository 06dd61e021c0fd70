/*
 * Dialog offering two actions and a close icon, reporting the chosen action through
 * OnCloseListener. The two action callbacks run in opposite order relative to dismiss. The picture
 * action calls the listener before dismissing. The collection action dismisses first and then
 * calls the listener. The close icon only dismisses.
 */
package com.brilalor.pigeon.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilalor.pigeon.R;

public class CollectionPicturesShowDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnCloseListener listener;
    /**
     * Callbacks for the two action texts. The close icon triggers neither.
     */
    public interface OnCloseListener {
        void onPictureClick();
        void onCollection();

    }

    private TextView pictureTxt;
    private TextView collectionTxt;
    private ImageView iv_close;

    public CollectionPicturesShowDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Without a listener, both action texts only dismiss the dialog.
     */
    public CollectionPicturesShowDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public CollectionPicturesShowDialog(@NonNull Context context, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_picture_dialog);
        // Touches outside the window do not dismiss it. The back key still cancels it, because
        // cancelable keeps its default.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        pictureTxt = findViewById(R.id.tv_picture_sub);
        collectionTxt = findViewById(R.id.tv_collection_used);
        iv_close = findViewById(R.id.iv_picture_colse);
        pictureTxt.setOnClickListener(this);
        collectionTxt.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_picture_sub: {
                if (listener != null) {
                    listener.onPictureClick();
                }
                dismiss();
                break;
            }
            case R.id.tv_collection_used: {
               dismiss();
                if (listener != null) {
                    listener.onCollection();
                }
                break;
            }
            case R.id.iv_picture_colse:{
                if(isShowing()) {
                    dismiss();
                }
                break;
            }
        }
    }
}
