/*
 * Turns camera frames into confirmed numeric readings through a static, single-instance pipeline.
 * init or initLSTM must run first, because they set up the shared TessOcr engine and create the
 * occurrence map that scanNum needs. scanNum calls cameraDataprocess, which rejects blurry frames,
 * gets candidate text regions from native TessBaseAPI helpers, runs OCR on each region and parses
 * phone numbers according to the current scan mode. scanNum reports a value only once it has been
 * seen twice or is already cached, and passes text rectangles, successes and errors to the
 * ScanResult callback. All this state is static and shared, and both processing methods
 * synchronize on the class.
 */
package com.cylalia.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Scanner {

    //-----------**************OCR 核心模块 START*******************---------------
    private static final boolean OCR_DEBUG = false;

    //-------------------***********SCAN 相关变量 START**********------------------
    private static int m_scanMode = 2; //当前扫描模式，默认扫描手机号

    public static final int SCAN_MODE_AUTO = 0;
    public static final int SCAN_MODE_TELLPHONE = 1;
    public static final int SCAN_MODE_CELLPHONE = 2;
    public static final int SCAN_MODE_NUM_ANY = 3;
    public static final int SCAN_MODE_QR = 4;

    private static boolean m_isEnableFlipScan = false; //是否启用正反扫描


    /**
     * Values accepted on first sight: scanNum reports any token found here without waiting for a
     * second frame, and adds every reported string to it; no code here removes entries.
     */
    private static HashSet<String> cache = new HashSet<String>(); //最终结果缓存
    private static TessOcr mOcr = null;
    private static Scanner instance = new Scanner();

    public static Scanner getInstance() {
        return instance;
    }

    /**
     * OCR库初始化
     *
     * @param dataPath 离线路径
     * @param context  上下文
     */
    public void init(String dataPath, Context context) {
        TessBaseAPI.setInputName(dataPath);
        TessBaseAPI.debug(context);

        mOcr = TessOcr.getInstance();
        mOcr.initOCR(0, context); //不用LSTM

        // Creating the map here is what makes scanNum usable, and replacing it drops counts from
        // any earlier session; scanNum must not run before one of the init methods.
        m_numOccurCount = new HashMap<String, Integer>();
    }

    /**
     * Same steps as init, but the caller chooses between the LSTM model and the numeric model when
     * the engine is first created.
     */
    public void initLSTM(String dataPath, Context context, boolean isUseLSTM) {
        TessBaseAPI.setInputName(dataPath);
        TessBaseAPI.debug(context);

        mOcr = TessOcr.getInstance();
        mOcr.initOCRLSTM(isUseLSTM, context);

        m_numOccurCount = new HashMap<String, Integer>();
    }


    //------------------------***********核心方法 START**********-------------------
    public void updateScanCache(List<String> strList) {
        // Preloaded strings count as confirmed, so a matching token is reported on the first frame
        // it appears in.
        for(String str:strList) {
            cache.add(str);
        }
    }

    public void setScanMode(int scanMode)
    {
        m_scanMode = scanMode;
    }

    /**
     * 此接口用于正反面号码扫描；
     * 开启后，只有一个候选区域时，会把图片正反拼接后识别扫描，和通常扫描模式有区别
     * @param enable
     */
    public void enableFlipScan(boolean enable)
    {
        m_isEnableFlipScan = enable;
    }

    /**
     * Delegates to TessOcr, which rebuilds its engine under a lock; an init method must have run
     * so mOcr is set.
     */
    public void enableLSTM(boolean enable) {
        mOcr.enableLSTM(enable);
    }

    public static TessOcr.OcrRet scanText(Pix pix) {
        return mOcr.scanText(pix);
    }

    public static void rotate(Pix pixSrc, float degree) {
        TessBaseAPI.cylaliaTunePix(pixSrc, degree);
    }

    public static double blurVar(Pix pix) {
        return TessBaseAPI.pixBlurredVar(pix);
    }

    public static boolean isInited() {
        return TessOcr.isInited();
    }

    // 最终扫描结果录入并回调
    // 扫描次数计数，累积超过1000项时，清空
    private static Map<String, Integer> m_numOccurCount;

    // 扫描后处理，包括去重，结果转回调事件
    public static synchronized void scanNum(Bitmap bmp, ScanResult result) {

        // cameraDataprocess also sets textAreaRects and errorInfo, which are read right after it
        // returns; holding this method's class lock across both steps keeps another frame from
        // overwriting them in between.
        String numStr = cameraDataprocess(bmp); //数值识别
        if (result != null) {
            result.textareas(textAreaRects); //先把文字区域返回
        }

        if (numStr.isEmpty()) { //无数值识别，直接返回
            if (result != null) {
                result.num(false, "", errorInfo);
            }
            return;
        }

        // 发现可疑项目
        String regs[] = numStr.split(",");
        // Tokens seen once wait in m_numOccurCount. Worked example: frame one yields X, which is
        // neither counted nor cached, so X is stored with count 1 and the callback gets "found X";
        // frame two yields X again, the map is cleared, and the whole numStr (not just X) is
        // reported as a success and cached.
        for (String reg : regs) {
            if (m_numOccurCount.containsKey(reg) || cache.contains(reg)) {
                m_numOccurCount.clear();

                // The markers cellnum, tellnum and too_small need the same confirmation as a
                // number but become failure callbacks with a message, and they are not cached.
                if (reg.compareTo("cellnum") == 0) {
                    errorInfo = "固话模式，无法识别手机号码";
                    if (result != null) {
                        result.num(false, "", "固话模式，无法识别手机号码");
                    }
                } else if (reg.compareTo("tellnum") == 0) {
                    errorInfo = "手机号码模式，无法识别固话号码";
                    if (result != null) {
                        result.num(false, "", "手机号码模式，无法识别固话号码");
                    }
                } else if (reg.compareTo("too_small") == 0) {
                    errorInfo = "字体太小，请将手机靠近号码";
                    if (result != null) {
                        result.num(false, "", "字体太小，请将手机靠近号码");
                    }
                } else {
                    errorInfo = "";
                    if (result != null) {
                        result.num(true, numStr, ""); //一次收集到所有结果，并且组成字符串返回
                    }
                    cache.add(numStr);
                }

                // Only the first confirmed token is acted on; later tokens of this frame are
                // ignored.
                break;
            } else {
                if (!m_numOccurCount.containsKey(reg)) {
                    // The cap is checked before each new insert: at 1000 entries one more is
                    // added, and at 1001 the map is emptied first, so it never holds more than
                    // 1001.
                    if (m_numOccurCount.size() > 1000) {
                        m_numOccurCount.clear();
                    }
                    m_numOccurCount.put(reg, 1);
                } else {
                    int count = m_numOccurCount.get(reg);
                    count++;
                    m_numOccurCount.put(reg, count);
                }

                if (result != null) {
                    // Each unconfirmed token produces its own failure callback, so one frame can
                    // call num several times.
                    result.num(false, "", "found " + reg);
                }
            }
        } // for process numStr
    } //scanNum

    private static double lastBlurVar = 0;
    /**
     * Counts down over consecutive blurry frames, so in a long run of blurry frames every 30th one
     * still reaches OCR.
     */
    private static volatile int blurCount = 30;
    private static long clearTime = 0;
    private static boolean allClear = false;
    // 扫描图片正式处理
    // 核心数据处理
    private static ArrayList<Rect> textAreaRects = null;
    private static float pixAngle = 0;

    /**
     * Passed to the region finder on the next frame; cameraDataprocess flips it after long OCR
     * text and resets it to true after short text.
     */
    private static boolean do_blur = true;
    /**
     * Matched text height as a scaled share of frame height; set only when a single candidate
     * matched a phone number.
     */
    static int fontRate = 0;
    /**
     * Last failure reason, public and shared by every caller; scanNum forwards it when nothing was
     * found.
     */
    public static String errorInfo = "";
    private static Bitmap processedBmp = null;

    /**
     * Returns the parsed number, the marker too_small, or an empty string; every exit after the
     * copy recycles both the native Pix and the bitmap copy.
     */
    private static synchronized String cameraDataprocess(Bitmap bmp) {

        // Cleared first so a rejected frame never leaves the previous frame's rectangles for
        // scanNum to report; a null bitmap therefore yields null rectangles.
        textAreaRects = null;
        processedBmp = null;

        if (null == bmp) {
            errorInfo = "bmp is null";
            return "";
        }

        long startScan = System.currentTimeMillis();
        // Immutable copy, so recycling it below never touches the caller's bitmap.
        Bitmap bmpSrc = bmp.copy(bmp.getConfig(), false); //缓存图片内容，不影响原始图片
        Pix pix = ReadFile.readBitmap(bmpSrc);

        //-------------------***********图片质量检测 START**********------------------
        boolean blur = true;
        lastBlurVar = blurVar(pix);
        blur = lastBlurVar < 1.5; //越大，图像越清晰
        // Trace: blurCount starts at 30; blurry frames 1 to 29 bring it down to 1 and are
        // rejected, the 30th brings it to 0, resets it to 30 and is processed anyway. Any sharp
        // frame resets the count.
        if (blur) {
            allClear = false;
            clearTime = 0;
            blurCount--;
            if (blurCount > 0) {
                errorInfo = "image is blur";
                pix.recycle();
                bmpSrc.recycle();
                return "";
            } else {
                blurCount = 30;
            }
        } else {
            blurCount = 30;
        }

        //-------------------***********OCR 核心处理 START**********------------------

        Pixa pixNowCollection = Pixa.createPixa(0); //存储OCR 候选节点

        // Fills pixNowCollection with candidate images and returns the text area rectangles; the
        // angle is read right after this call.
        textAreaRects = TessBaseAPI.cylaliaPix(pix, pixNowCollection, false, do_blur);
        pixAngle = TessBaseAPI.cylaliaAngle();


        //--------------------********扫描结果过滤**********--------------------------

        // 所有区域扫描，返回文字结果
        if (textAreaRects.isEmpty() || pixNowCollection.size() == 0) {
            // Either list being empty means there is nothing to read; the native side supplies the
            // reason.
            errorInfo = TessBaseAPI.errorInfo();
            pix.recycle();
            pixNowCollection.recycle();
            bmpSrc.recycle();
            return "";
        }

        processedBmp = WriteFile.writeBitmap(pix); //生成结果图片

        //-----------------------********OCR结果返回**********--------------------------
        String result = "";
        String resultWithoutFilter = "";
        String result_tmp = "";
        int textHeight = 0;
        // Candidates are read in collection order, and in the phone modes the loop stops at the
        // first one whose text parses as a number.
        for (int i = 0; i < pixNowCollection.size(); ++i) {
            Pix tmpPix = pixNowCollection.getPix(i);

            //正反面扫描
            TessOcr.OcrRet ocrRet = null;
            // With exactly one candidate, a native helper fills an image of the same height that
            // is 20 plus twice the candidate width wide, for example 220 pixels for a 100-pixel
            // candidate, and that image is recognised instead.
            if (m_isEnableFlipScan && pixNowCollection.size() == 1) {
                Pix pixFlip = new Pix(20 + 2 * tmpPix.getWidth(), tmpPix.getHeight(), tmpPix.getDepth());
                TessBaseAPI.cylaliaBuildOriAndRotationPix(tmpPix, pixFlip);
                ocrRet = scanText(pixFlip);
                pixFlip.recycle();
            } else {
                ocrRet = scanText(tmpPix);
            }

            //模糊处理切换
            if (ocrRet.text.length() > 5) { //如果结果比较长，交替切换模糊处理
                // Text longer than 5 characters flips do_blur each time, so a run of long readings
                // alternates the next frames between true and false; anything shorter forces it
                // back to true.
                do_blur = !do_blur;
            } else {
                do_blur = true;
            }

            // 过滤不可靠数值
            if (ocrRet.text.isEmpty() || ocrRet.confidence < 20) {
                // Confidence is Tesseract's mean word confidence from 0 to 100; readings under 20
                // or with no text are dropped and never join result_tmp.
                tmpPix.recycle();
                continue;
            }

            // Kept readings are joined with spaces so the fallback parse after the loop can find a
            // number split across regions.
            result_tmp += ocrRet.text + " ";
            resultWithoutFilter += ocrRet.text + "(no." + (i + 1) + " " + ocrRet.confidence + ") &";

            //------------------------合并号码扫描 START ------------------------
            int rst = 1;
            // Only the phone modes try each candidate alone; NUM_ANY and QR rely on the joined
            // parse after the loop.
            if (m_scanMode == SCAN_MODE_CELLPHONE
                    || m_scanMode == SCAN_MODE_TELLPHONE
                    || m_scanMode == SCAN_MODE_AUTO) {
                String phoneNum = "";
                phoneNum = getPhoneNum(ocrRet.text);
                if (phoneNum != "") {
                    rst = 0;
                    result = phoneNum;
                    // The matching candidate's height feeds the font size check below.
                    textHeight = tmpPix.getHeight();
                    break;
                }
            }
            //------------------------合并号码扫描 END   ------------------------

            if (rst != 0) {
                tmpPix.recycle();
                continue;
            }

        }// end of for

        // Fallback when no single candidate matched: parse all kept readings together. textHeight
        // stays 0 on this path, so the size check is skipped.
        if (!result_tmp.isEmpty() && result.isEmpty()) {
            String phoneNum = "";
            phoneNum = getPhoneNum(result_tmp);
            result = phoneNum;
        }

        int heightPix = pix.getHeight();
        if (textHeight > 0 && heightPix >  0) {
            // Worked numbers: a 30-pixel line in a 300-pixel frame gives 100*30*1.39/300 = 13.9,
            // truncated to 13, below 20, so the number is replaced by too_small; a 50-pixel line
            // gives 23 and is kept.
            fontRate =  (int) (100 * textHeight * 1.39 / heightPix);
            if (fontRate < 20) {
                result = "too_small";
            }
        }

        if (!result.isEmpty()) {
            errorInfo = "";
        }

        pix.recycle();
        pixNowCollection.recycle();
        bmpSrc.recycle();

        return result;

    } //---end of data process

    /**
     * The parse rules depend on m_scanMode at the moment of the call.
     */
    private static String getPhoneNum(String text) {
        return PhoneNumParser.getNum(text, m_scanMode);
    }
} //---end of scanner
