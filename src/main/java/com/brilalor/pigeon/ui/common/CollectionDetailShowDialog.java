/*
 * Dialog that shows a text block above a list of detail items in a RecyclerView. It spans the full
 * screen width and wraps its height. All data comes from the five-argument constructor. The
 * one-argument constructor leaves content, item list and layout manager null, and initView passes
 * those nulls on.
 */
package com.brilalor.pigeon.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.pigeon.R;
import com.brilalor.pigeon.model.CollectionItemDetail;
import com.brilalor.pigeon.ui.collectionPage.CollectionItemDetailAdapter;

import java.util.ArrayList;

public class CollectionDetailShowDialog extends Dialog {

    private Context mContext;
    private String content;
    private ArrayList<CollectionItemDetail.NotifiItemDetial> itemData;
    private LinearLayoutManager linearLayoutManager;

    private TextView contentTxt;
    private RecyclerView recyclerView;

    public CollectionDetailShowDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The caller supplies the layout manager. A RecyclerView LayoutManager can be attached to only
     * one RecyclerView at a time, so each dialog needs its own instance.
     */
    public CollectionDetailShowDialog(@NonNull Context context, int themeResId, String content, ArrayList<CollectionItemDetail.NotifiItemDetial> itemData, LinearLayoutManager linearLayoutManager) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.itemData = itemData;
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detailshow_dialog);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        Window dialogWindow = getWindow();
        // The width is the screen width from the context's display metrics. The height -2 is
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        dialogWindow.setLayout( width, -2);
        initView();
    }

    private void initView() {
        contentTxt = findViewById(R.id.tv_notifity_content);
        recyclerView = findViewById(R.id.recycler_view_detail);
        findViewById(R.id.iv_collection_close).setOnClickListener(v -> {
            dismiss();
        });

        contentTxt.setText(content);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created on each onCreate from the list held since construction.
        CollectionItemDetailAdapter adapter = new CollectionItemDetailAdapter(mContext, itemData);
        recyclerView.setAdapter(adapter);

         // This tells the RecyclerView that adapter content changes do not alter its own size.
         recyclerView.setHasFixedSize(true);
    }

}
