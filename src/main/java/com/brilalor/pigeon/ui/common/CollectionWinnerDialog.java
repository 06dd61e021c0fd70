/*
 * Confirmation dialog whose message depends on a count. Only the confirm text calls back, through
 * cancleColl, after the dialog is dismissed. The cancel text and the close icon both just dismiss
 * it.
 */
package com.brilalor.pigeon.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilalor.pigeon.R;

public class CollectionWinnerDialog extends Dialog  implements View.OnClickListener{

    private Context mContext;
    /**
     * This public field can replace the listener after construction. It is read at click time, so
     * a replacement made while the dialog is showing takes effect.
     */
    public onClickListenter onClickListenter;
    private Integer count;
    public interface onClickListenter {
        void cancleColl();
    }

    /**
     * Leaves count and listener null. The layout's own message is shown, and confirming only
     * dismisses.
     */
    public CollectionWinnerDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public CollectionWinnerDialog(@NonNull Context context, int themeResId,Integer num, onClickListenter listener) {
        super(context, themeResId);
        this.mContext = context;
        this.onClickListenter = listener;
        this.count = num;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cancle_collection_dialog);
        setCanceledOnTouchOutside(false);
        initView();

    }

    private void initView() {
        findViewById(R.id.iv_cancle_coll_colse).setOnClickListener(this);
        findViewById(R.id.tv_cancle_coll).setOnClickListener(this);
        findViewById(R.id.tv_sure_coll).setOnClickListener(this);
        TextView infoTxt = findViewById(R.id.tv_cancle_coll_content);
        // count is unboxed here only when non-null. 0 gives the unmark prompt, and a positive
        // value gives the resend prompt with that number. A negative or null value keeps the
        // layout's text.
        if (count!=null && count==0){
            infoTxt.setText("是否取消 “已取件” 标记？"+"取消后取件图片将不做保留！");
        }else if (count!=null && count>0 ){
            infoTxt.setText("将对选中的"+count+"个号码重新发送短信进行催件，短信内容与原内容保持一致~");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancle_coll: {
                if(isShowing()) {
                    dismiss();
                }
               break;
            }
            case R.id.iv_cancle_coll_colse:{
                if(isShowing()) {
                    dismiss();
                }
                break;
            }
            // Dismiss runs before the callback, so the callback sees a closed dialog and may open
            // another one.
            case R.id.tv_sure_coll:{
                if(isShowing()) {
                    dismiss();
                }
                if (onClickListenter!=null){
                    onClickListenter.cancleColl();
                }
                break;
            }
        }
    }
}
