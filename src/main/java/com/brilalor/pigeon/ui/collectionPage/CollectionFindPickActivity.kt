/*
 * Shows the pickup photo for one record. start puts the evidence string into the intent, and
 * onCreate reads it back and passes it to observer. observer sends the lookup through the view
 * model, then fills in the returned time and the decoded image. The title bar arrow and the back
 * button both just finish the activity.
 */
package com.brilalor.pigeon.ui.collectionPage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil

class CollectionFindPickActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(
            this ,
            InjectorUtil.msgViewModelFactory
        ).get(
            MessageViewModel::class.java
        )
    }

    companion object {

        private const val FIND_PIC_KEY = "FIND_PIC_KEY"
        /**
         * The evidence string is the only extra, and onCreate reads it back under the same key.
         */
        fun start(context: Context, evidence: String) {
            val intent = Intent(context , CollectionFindPickActivity::class.java).apply {
                putExtra(FIND_PIC_KEY , evidence)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pic)
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text =
            "取件照片"
        // getStringExtra gives null if the activity was started without this extra, so the !!
        // throws. Going through start always supplies it.
        observer(intent.getStringExtra(FIND_PIC_KEY)!!)
        findViewById<ImageView>(R.id.titleBarNavigateBefore).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_goback).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }

    private fun observer(evidence : String) {
        viewModel.notifyItemFindPic(evidence)
        // The observer is attached only when none is present and is tied to this activity. A later
        // call sends a new request, and its reply reaches the first observer through the same
        // LiveData.
        if (!viewModel.requestCollectionItemFindPicLiveData.hasObservers()) {
            viewModel.requestCollectionItemFindPicLiveData.observe(this, Observer { result ->
                val info = result.getOrNull()
                // A null result means the request itself failed and only shows a toast.
                if (info != null) {
                    val collectionItemFindPic =
                        (info as CollectionItemFindPic)
                    // Any code other than "200" shows the server error toast and leaves the views
                    // unchanged.
                    when (collectionItemFindPic.code) {
                        "200" -> {
                            //还得考虑没有图片的情况 
                            if (!TextUtils.isEmpty(collectionItemFindPic.itemData?.pic)) {
                                findViewById<TextView>(R.id.tv_pick_time).text =
                                    collectionItemFindPic.itemData?.createTime
                                val findBitmap =
                                    BitmapChangeUtils.base64ToBitmap(collectionItemFindPic.itemData?.pic)
                                findViewById<ImageView>(R.id.iv_collection_find_pic)
                                    .setImageBitmap(findBitmap)
                            } else
                                "查看图片失败".showToast()
                        }
                        else -> {
                            "服务器异常".showToast()
                        }


                    }
                } else
                    "接口请求异常".showToast()
            })
        }
    }
}
