/*
 * Builds date-range strings, formats phone numbers and times for display, converts images to and
 * from Base64, shrinks photos as they load, and starts the camera with its output going to a fixed
 * file in the app's pictures folder. Every range string and every parsed time goes through the one
 * shared yyyy-MM-dd HH:mm:ss formatter.
 */
package com.brilalor.pigeon.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.brilalor.pigeon.extension.GlobalUtil
import com.permissionx.guolindev.PermissionX
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 日期区间、号码显示、拍照取件的图片处理。
 * 区间以 yyyy-MM-dd HH:mm:ss 表示；近一周、近一个月从 xxxEndTime（较早的一端，当天零点）
 * 到 xxxStartTime（今天结束）。
 */
object BitmapChangeUtils {

    private const val CAMERA_REQUEST_CODE = 1001
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Steps back daysAgo whole days from now and sets the clock to 00:00:00. Milliseconds stay as
     * they were, but the format drops them.
     */
    private fun dayStart(daysAgo: Int): String = Calendar.getInstance().run {
        add(Calendar.DAY_OF_MONTH, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        dateFormat.format(time)
    }

    fun getDayStartTime(): String = dayStart(0)

    fun getDayEndTime(): String = Calendar.getInstance().run {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        dateFormat.format(time)
    }

    fun getWeekStartTime(): String = getDayEndTime()

    /**
     * Six days back plus today covers seven calendar days. The month range uses 29 the same way to
     * cover thirty days.
     */
    fun getWeekEndTime(): String = dayStart(6)

    fun getMonthStartTime(): String = getDayEndTime()

    fun getMonthEndTime(): String = dayStart(29)

    /**
     * mode 1: 138 1234 5678；mode 2: 138-1234-5678
     */
    fun getPhoneContent(phone: String, mode: Int): String {
        val spaced = GlobalUtil.addPhoneBlank(phone)
        // Any mode other than 1 gives the dashed form, not only 2.
        return if (mode == 1) spaced else spaced.replace(' ', '-')
    }

    /**
     * 列表里的通知时间，如 05-20 14:30
     */
    fun getStringDateContent(date: String?): String = reformat(date, "MM-dd HH:mm")

    /**
     * 详情里的时间，如 2021-05-20 14:30
     */
    fun getStringDateDetail(date: String?): String = reformat(date, "yyyy-MM-dd HH:mm")

    private fun reformat(date: String?, pattern: String): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            // The input is parsed with the shared full format, so text without seconds, or any
            // other text that fails to parse, comes back unchanged. Null or empty input gives an
            // empty string.
            SimpleDateFormat(pattern, Locale.getDefault()).format(dateFormat.parse(date)!!)
        } catch (e: Exception) {
            date
        }
    }

    fun base64ToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        // DEFAULT decoding also accepts line breaks in the text. Bytes that are not an image make
        // decodeByteArray return null.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // Encoded as JPEG at quality 80, then as a single line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * 按 480x800 以内缩小读取
     */
    fun getSmallBitmap(path: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only the width and height are read and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample doubles while one more halving still leaves at least 480 by 800. A 1920x3200
        // photo goes to 2, then 4, and stops there because 4 already yields exactly 480x800.
        while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
            sample *= 2
        }
        options.inSampleSize = sample
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    fun createFile(dirPath: String) {
        File(dirPath).mkdirs()
    }

    fun removeFileList(dirPath: String) {
        File(dirPath).listFiles()?.forEach { it.delete() }
    }

    fun bitmapPath(context: Context): String =
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/"

    fun bitmapName(): String = "yunge_camera.jpg"

    /**
     * 取得相机权限后拍照，照片写入 bitmapPath + bitmapName，结果回到 activity 的 onActivityResult(1001)
     */
    fun requestCarmePermission(activity: Activity) {
        // The cast needs the caller to be a FragmentActivity.
        PermissionX.init(activity as FragmentActivity)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // The folder must exist before the camera app writes into it. The file name
                    // never changes, so each new photo replaces the last one.
                    createFile(bitmapPath(activity))
                    val file = File(bitmapPath(activity), bitmapName())
                    val uri = FileProvider.getUriForFile(activity, "com.brilalor.pigeon.fileProvider", file)
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    activity.startActivityForResult(intent, CAMERA_REQUEST_CODE)
                }
            }
    }
}
