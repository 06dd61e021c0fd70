/*
 * Owns the single Tesseract engine used for recognition and prepares its model files. An init
 * method first checks that the required zipped model assets exist, ending the app through a dialog
 * if not, then looks for the extracted .traineddata files under tessdata in the app's external
 * files directory. If they are present the engine is created at once; otherwise a progress dialog
 * is shown and a worker thread unzips the assets and creates the engine, setting inited when done.
 * Every engine that starts is put in single-line mode with a digit-and-punctuation whitelist.
 * scanText and enableLSTM share a lock so recognition never runs while the engine is being
 * replaced.
 */
package com.cylalia.scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TessOcr
{
    private static final String TAG = "TessOcr";

    /**
     * Volatile because the worker thread sets it while other threads poll it through isInited;
     * enableLSTM does not change it.
     */
    private static volatile boolean inited = false;

    public static boolean isInited() {
        return inited;
    }

    private static final String DEFAULT_LANGUAGE_EXT = "num2020050202"; //数字模型
    private static final String DEFAULT_LANGUAGE = "lstm20210220";  //LSTM 模型
    /**
     * Language name passed to init; Tesseract loads tessdata/<name>.traineddata from the data
     * path, which is why the extracted file names are built from these same constants.
     */
    private static String INIT_LAUN = DEFAULT_LANGUAGE_EXT;
    /**
     * Tesseract engine mode: 0 is legacy-only, 1 is LSTM-only and the initial 3 is the default.
     * initOCRLSTM and enableLSTM set it, while initOCR uses the two-argument init and never reads
     * it.
     */
    private static int ocrMode = 3;

    private static final String EXTENSION = ".traineddata";

    private static final String TESSDATA = "tessdata";

    public TessBaseAPI baseApi;
    private static TessOcr instance = new TessOcr();

    private File mEngDataExt;
    private File mEngData;
    private ProgressDialog m_pDialog;

    private File mDatapath;
    private Context context;

    /**
     * Guards baseApi during recognition and replacement; the initOCR worker, enableLSTM and
     * scanText take it.
     */
    private ReentrantLock lock = new ReentrantLock();

    public static final int V_PROJECT = 1;
    public static final int H_PROJECT = 2;

    /**
     * Passed as tessedit_char_whitelist, so recognition can only return these characters.
     */
    private static final String blackWords = "0123456789:)-";

    public static TessOcr getInstance() {
        return instance;
    }

    /**
     * Only the asset root is searched, and the name is trimmed before comparing; a listing failure
     * counts as absent.
     */
    private boolean isFileExists(String fileName) {
        AssetManager assManager = context.getAssets();
        String[] names = null;
        try {
            names = assManager.list(""); //资产根目录
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unzips the named asset into outFile, returning false if the asset cannot be opened or
     * reading fails.
     */
    private boolean loadTessData(String assetsName, File outFile ) {
        try {
            outFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        boolean res = true;

        try {
            inputStream = assetManager.open(assetsName);
            if(inputStream==null) return false;
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zEntry;
            // 200,000-byte read buffer; progress goes to m_pDialog after each chunk, so the dialog
            // must exist before this runs.
            byte[] bytes = new byte[200 * 1000];
            try {
                while((zEntry=zipInputStream.getNextEntry())!=null){
                    int fileSize = 0;
                    int offset = 0;
                    int total = 0;

                    fileSize = (int) zEntry.getSize();
                    // A new stream per entry truncates outFile, so each entry's data replaces the
                    // previous one.
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    try {
                    while ((offset=zipInputStream.read(bytes, 0, bytes.length)) > 0) {
                        fileOutputStream.write(bytes, 0, offset);
                        total += offset;

                        // Example: 200,000 of 1,000,000 bytes gives 20. ZipEntry.getSize returns
                        // -1 when the size is unknown, giving a negative value, and total*100
                        // overflows int past about 21 MB; both cases are shown as 100.
                        int progress = total * 100 / fileSize;

                        if (progress < 0 || progress > 100)
                            progress = 100;

                        m_pDialog.setProgress(progress);
                    }

                    } finally {
                        fileOutputStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                res = false;
                e.printStackTrace();
            } catch (IOException e) {
                res = false;
                e.printStackTrace();
            }

            try {
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }catch(IOException e){
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    //错误信息弹出框
    private void showScanResultDialog(String message){
        // Error dialog whose only button ends the whole process with System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("异常:");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        });
        builder.show();
    }


    /**
     * This path always loads the numeric model, with no engine mode argument.
     */
    public void initOCR(int nInitMode, final Context context) {
        this.context = context;
        boolean is_exit_data = isFileExists("data");
        if (is_exit_data==false) {
            showScanResultDialog("识别库不存在,APP将退出!");
            return;
        }

        Log.i(TAG, TessBaseAPI.getVersionV2());
        INIT_LAUN = DEFAULT_LANGUAGE_EXT;

        mDatapath = context.getExternalFilesDir(null); //应用专属外部存储目录，不用额外申请权限
        // Null when external storage is unavailable; initialisation then stops without a message
        // and inited stays false.
        if (null == mDatapath) return;

        if (!mDatapath.exists()) {
            mDatapath.mkdir();
        }

        File tessData = new File(mDatapath, TESSDATA);
        if (!tessData.exists()) {
            tessData.mkdir();
        }

        mEngDataExt = new File(tessData, DEFAULT_LANGUAGE_EXT + EXTENSION);
        if (null == mEngDataExt) return;

        // Presence of the extracted file is the only check; its contents are not verified.
        if (mEngDataExt.exists()) {
            final String datapath = mDatapath.getAbsolutePath();

            baseApi = new TessBaseAPI();

            if (!baseApi.init(datapath, INIT_LAUN)) {
                Log.i("AD_DEMO", "TessBaseAPI init fail: " + datapath + INIT_LAUN);
                return;
            } else {
                Log.i("AD_DEMO", "----------------------------------" + datapath + INIT_LAUN);
                // Page segmentation mode 7 treats the image as a single text line.
                baseApi.setPageSegMode(7);
                baseApi.setVariable("tessedit_char_whitelist", blackWords);

                inited = true;
            }
        } else {
            //初始化，包括拷贝模型到手机存储空间
            m_pDialog = new ProgressDialog(context);
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            m_pDialog.setTitle("初次运行");
            m_pDialog.setMessage("创建图像文字分析环境中，请稍等");
            m_pDialog.setProgress(100);
            m_pDialog.setIndeterminate(false);
            m_pDialog.setCancelable(false);
            m_pDialog.show();

            // 拷贝离线文件：把assets目录下的压缩包解压到app的外部文件目录下
            new Thread() {
                // Extraction runs off the calling thread; until it finishes baseApi is unset and
                // isInited is false, so callers must wait for inited before scanning.
                public void run() {
                    try {
                        if (!loadTessData("data", mEngDataExt)) {
                            // Deleting the partial file makes the next start take the extraction
                            // path again instead of loading an incomplete model.
                            mEngDataExt.delete();
                            return;
                        }

                        final String datapath = mDatapath.getAbsolutePath();

                        // Held while the engine is built so scanText cannot use a half-built
                        // baseApi.
                        lock.lock();
                        try {
                        baseApi = new TessBaseAPI();

                        if (!baseApi.init(datapath, INIT_LAUN)) {
                            Log.i("AD_DEMO", "TessBaseAPI init fail: " + datapath + INIT_LAUN);
                            return;
                        } else {
                            Log.i("AD_DEMO", "----------------------------------" + datapath + INIT_LAUN);
                            baseApi.setPageSegMode(7);
                            baseApi.setVariable("tessedit_char_whitelist", blackWords);
                            inited = true;
                        }
                        } finally {
                            lock.unlock();
                        }

                    } catch (Exception e) {
                        m_pDialog.dismiss();
                    } finally {
                        // The dialog is dismissed on every exit of the worker, including the early
                        // returns.
                        m_pDialog.dismiss();
                    }
                }
            }.start();
        }
    }

    /**
     * Needs both the data and data_lstm assets; the flag picks which model and engine mode are
     * loaded, while both model files are extracted and kept.
     */
    public void initOCRLSTM(boolean isEnableLSTM, final Context context) {
        this.context = context;

        boolean is_exit_data = isFileExists("data");
        if (is_exit_data==false) {
            showScanResultDialog("识别库不存在,APP将退出!");
            return;
        }

        is_exit_data = isFileExists("data_lstm");
        if (is_exit_data==false) {
            showScanResultDialog("识别库不存在,APP将退出!");
            return;
        }

        Log.i(TAG, TessBaseAPI.getVersionV2());

        if (isEnableLSTM) {
            ocrMode = 1;
            INIT_LAUN = DEFAULT_LANGUAGE;
        } else {
            INIT_LAUN = DEFAULT_LANGUAGE_EXT;
            ocrMode = 0;
        }

        mDatapath = context.getExternalFilesDir(null); //应用专属外部存储目录，不用额外申请权限
        if (null == mDatapath) return;

        if (!mDatapath.exists()) {
            mDatapath.mkdir();
        }

        File tessData = new File(mDatapath, TESSDATA);
        if (!tessData.exists()) {
            tessData.mkdir();
        }

        mEngData = new File(tessData, DEFAULT_LANGUAGE + EXTENSION);
        if (null == mEngData) return;

        mEngDataExt = new File(tessData, DEFAULT_LANGUAGE_EXT + EXTENSION);
        if (null == mEngDataExt) return;

        // Either file missing sends both through extraction again.
        if (mEngData.exists() && mEngDataExt.exists()) {
            final String datapath = mDatapath.getAbsolutePath();

            baseApi = new TessBaseAPI();

            if (!baseApi.init(datapath, INIT_LAUN, ocrMode)) {
                Log.i("AD_DEMO", "TessBaseAPI init fail: " + datapath + INIT_LAUN + ocrMode);
                return;
            } else {
                Log.i("AD_DEMO", "----------------------------------" + datapath + INIT_LAUN + ocrMode);
                baseApi.setPageSegMode(7);
                baseApi.setVariable("tessedit_char_whitelist", blackWords);

                inited = true;
            }
        } else {
            //初始化，包括拷贝模型到手机存储空间
            m_pDialog = new ProgressDialog(context);
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            m_pDialog.setTitle("初次运行");
            m_pDialog.setMessage("创建图像文字分析环境中，请稍等");
            m_pDialog.setProgress(100);
            m_pDialog.setIndeterminate(false);
            m_pDialog.setCancelable(false);
            m_pDialog.show();

            // 拷贝离线文件：把assets目录下的压缩包解压到app的外部文件目录下
            new Thread() {
                public void run() {
                    try {
                        // Extraction results are not checked here; the init call below decides
                        // whether the engine starts.
                        loadTessData("data_lstm", mEngData);
                        loadTessData("data", mEngDataExt);

                        final String datapath = mDatapath.getAbsolutePath();

                        baseApi = new TessBaseAPI();

                        if (!baseApi.init(datapath, INIT_LAUN, ocrMode)) {
                            Log.i("AD_DEMO", "TessBaseAPI init fail: " + datapath + INIT_LAUN + ocrMode);
                            return;
                        } else {
                            Log.i("AD_DEMO", "----------------------------------" + datapath + INIT_LAUN + ocrMode);
                            baseApi.setPageSegMode(7);
                            baseApi.setVariable("tessedit_char_whitelist", blackWords);
                            inited = true;
                        }
                    } catch (Exception e) {
                        m_pDialog.dismiss();
                    } finally {
                        m_pDialog.dismiss();
                    }
                }
            }.start();
        }
    }

    /**
     * Switches model at runtime by ending the current engine and building a new one; it relies on
     * context and baseApi from an earlier init and holds the lock so scanText waits for the swap.
     */
    public void enableLSTM(boolean isEnable) {
        lock.lock();
        try {
            if (!isEnable) {
                INIT_LAUN = DEFAULT_LANGUAGE_EXT;
                ocrMode = 0;
            } else {
                ocrMode = 1;
                INIT_LAUN = DEFAULT_LANGUAGE;
            }

            mDatapath = context.getExternalFilesDir(null); //应用专属外部存储目录，不用额外申请权限
            final String datapath = mDatapath.getAbsolutePath();

            // end releases the native engine before its replacement is created.
            baseApi.end();
            baseApi = null;

            baseApi = new TessBaseAPI();

            if (!baseApi.init(datapath, INIT_LAUN, ocrMode)) {
                Log.i("AD_DEMO", "TessBaseAPI init fail: " + datapath + INIT_LAUN + ocrMode);
                return;
            } else {
                Log.i("AD_DEMO", "----------------------------------" + datapath + INIT_LAUN + ocrMode);
                baseApi.setPageSegMode(7);
                baseApi.setVariable("tessedit_char_whitelist", blackWords);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Non-static inner class, so every instance is tied to a TessOcr; scanText creates and fills
     * them.
     */
    public class OcrRet {
        public OcrRet() {
        }

        public String text;
        public int confidence;
    }

    /**
     * Holds the lock for the whole set, read and clear sequence; clear drops the image and results
     * so the next call starts fresh.
     */
    public OcrRet scanText(Pix pix) {
        OcrRet ret = new OcrRet();
        lock.lock();
        try {
            baseApi.setImage(pix);

            ret.text = baseApi.getUTF8Text();
            ret.confidence = baseApi.meanConfidence();
            baseApi.clear();
        } finally {
            lock.unlock();
        }
        return ret;
    }
}
