/*
 * Drives the legacy Android camera API for a scanning screen, through one shared instance from
 * getInstance. init hooks a SurfaceHolder callback; when the surface appears, openDriver opens the
 * camera and sets sizes, focus mode, focus area, orientation and zoom, and openCamera starts a
 * preview that copies every frame into mFrame. A picture comes either from takePictureAsync, where
 * a JPEG capture is decoded, rotated 90 degrees and passed to a CameraCallback, or from
 * takePictureSync, which crops the latest preview frame. mFocusState and mCameraStatus gate
 * focus() and capture, and onSensorChanged sets mIsMoving from accelerometer changes.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener so this same object receives the accelerometer readings handled
 * in onSensorChanged.
 */
public class MyCamera implements SensorEventListener {
    private static final String TAG = "MyCamera";

    /**
     * Values held in mFocusState; FOCUSING blocks both canFocus and canSnap until
     * myAutoFocusCallback records success or failure.
     */
    public static final int FOCUS_NOT_STARTED = 0;
    public static final int FOCUSING = 1;
    public static final int FOCUSING_SNAP_ON_FINISH = 2;
    public static final int FOCUS_SUCCESS = 3;
    public static final int FOCUS_FAIL = 4;

    private static final int IDLE = 0; // Preview is active
    private static final int SNAPSHOT_IN_PROGRESS = 1; // Still picture is being taken

    /**
     * Static and shared, and null whenever the camera is closed or failed to open; most methods
     * check it for null before use.
     */
    private static Camera mCamera;
    private int mCameraStatus = IDLE;
    private int mZoomRate = 20;
    private SurfaceView cameraView;
    private SurfaceHolder mSurfaceHolder;
    private int displayWidth;
    private int displayHeight;

    /**
     * Static so the static getFocusState and isFocusing can read it without an instance.
     */
    private static int mFocusState = FOCUS_NOT_STARTED;
    /**
     * Volatile so that changes made in the surface callbacks are seen by takePictureSync on
     * whatever thread calls it.
     */
    private volatile boolean haveSurface = false;
    private SurfaceHolder cameraHolder = null;
    /**
     * Compared with == against the Parameters constants in openCamera and myAutoFocusCallback, so
     * it must only be assigned those constants.
     */
    public String mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    private CameraCallback mCameraCb;
    /**
     * Set by takePictureAsync when capture must wait for focus; myAutoFocusCallback consumes and
     * clears it.
     */
    private boolean m_needTakePicAfterFocus;//拍照前，如果没对焦，对焦后拍照，否则直接拍照

    private Bitmap mCameraBmp;

    /**
     * mBuffer is the only buffer queued to the camera; mFrame keeps a copy of the last frame,
     * guarded by mFrameLock.
     */
    private byte[] mBuffer;
    private byte[] mFrame;
    private final Object mFrameLock = new Object();


    //连续对焦
    private Timer timerAutoFocus = null; // 声明定时器
    private TimerTask taskAutoFocus = null; // 定时任务


    //传感器
    public static boolean mIsMoving =false;

    /**
     * Created eagerly; init must run before the surface is created, because openDriver reads
     * cameraView and the display size it stores.
     */
    private static MyCamera instance = new MyCamera();


    //Zoom
    public Size mPreviewSize;
    /**
     * These zoom fields are filled by openDriver each time the camera opens.
     */
    public boolean supportSmoothZoom;
    public boolean supportZoom = false;
    public int maxZoom = 0;
    /** 是否打开闪光灯 */
    public boolean mIsFlashOpen = false;

    public static MyCamera getInstance() {
        return instance;
    }

    /**
     * Camera sizes are matched against the surface size with width and height swapped. An exact
     * match returns at once; otherwise the smallest sum of differences wins. For a 1080x1920
     * surface the target is 1920x1080; from {1280x720, 1600x1200} the deltas are 640+360=1000 and
     * 320+120=440, so 1600x1200 is chosen. An empty list returns null.
     */
    protected Size getCloselyPreSize(int surfaceWidth,int surfaceHeight,
                                            List<Size> preSizeList) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        ReqTmpWidth = surfaceHeight;
        ReqTmpHeight = surfaceWidth;
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for(Size size : preSizeList){
            if((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)){
                return size;
            }
        }

        // 得到与传入的宽高差值之和最小的size
        int deltaMin = Integer.MAX_VALUE;
        Size retSize = null;
        for (Size size : preSizeList) {
            int delta = Math.abs(size.width - ReqTmpWidth) + Math.abs(size.height - ReqTmpHeight);
            if (delta == 0) {
                retSize = size;
                break;
            }
            if (delta < deltaMin) {
                retSize = size;
                deltaMin = delta;
            }
        }
        return retSize;
    }

    /**
     * Order matters: openDriver must set mCamera and mPreviewSize before openCamera uses them,
     * openFlash reapplies the stored flash flag to the new camera, and haveSurface is set last so
     * takePictureSync only runs once the frame buffers exist.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            cameraHolder = holder;
            openDriver();
            openCamera();
            openFlash(mIsFlashOpen);
            haveSurface = true;

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
        }

        // haveSurface is cleared before the camera is released so takePictureSync stops reading
        // frames first.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            haveSurface = false;
            closeDriver();
        }
    };

   /**
    * 初始化相机参数
    */
    private void openDriver() {

        // Any failure shows a toast and releases the camera, leaving mCamera null so openCamera
        // and the other methods skip their work.
        try {
            mCamera = Camera.open();
            android.hardware.Camera.Parameters parameters = mCamera.getParameters();
            supportSmoothZoom = parameters.isSmoothZoomSupported();
            //是否支持缩放.
            supportZoom = parameters.isZoomSupported();
            //获取最大缩放值.
            maxZoom = parameters.getMaxZoom();

            List<Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();

            Size optimalSize = getCloselyPreSize(displayWidth, displayHeight, mSupportedPreviewSizes);

            if (optimalSize != null) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            }

            // Read back from the parameters so mPreviewSize holds the size actually in effect, the
            // default one when no closest size was found; it sets the buffer length and the
            // YuvImage size.
            mPreviewSize = parameters.getPreviewSize();




            List<Camera.Size> mSupportedPictureSizes = parameters.getSupportedPictureSizes();

            Size optimalSizeP = getCloselyPreSize(displayWidth, displayHeight, mSupportedPictureSizes);

            if (optimalSizeP != null) {
                parameters.setPictureSize(optimalSizeP.width, optimalSizeP.height);
                //设置保存图片的格式
                parameters.setPictureFormat(ImageFormat.JPEG);

            }

            // Continuous-picture focus is preferred; otherwise AUTO is used and openCamera starts
            // one focus pass itself.
            if (parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            else
            {
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                Log.i(TAG, " camera not support continuous picture ");
            }

            // Focuses on the centre of the scan rectangle, mapped by calculateTapArea; 1000 is the
            // largest weight a Camera.Area accepts.
            if (parameters.getMaxNumFocusAreas() > 0 && SVDraw.m_scan_rect != null && SVDraw.m_surface_rect != null)
            {
                Rect rect = calculateTapArea(SVDraw.m_scan_rect.left + SVDraw.m_scan_rect.width()/2, SVDraw.m_scan_rect.top + SVDraw.m_scan_rect.height()/2, 1.f);
                List<Camera.Area> meteringAreas = new ArrayList();
                meteringAreas.add(new Camera.Area(rect, 1000));
                parameters.setFocusAreas(meteringAreas);
            }

            if (cameraView.getContext().getResources().getConfiguration().orientation!= Configuration.ORIENTATION_LANDSCAPE){
                parameters.set("orientation", "portrait");
            }else{
                parameters.set("orientation", "landscape");
            }



            // Initial zoom is mZoomRate percent of maxZoom with integer division: maxZoom 60 and
            // rate 20 give 12. zoomRate is also stored so getZoom reports it.
            if(supportZoom && (maxZoom != 0)) {
                zoomRate = mZoomRate;
                int zoomValue = maxZoom * zoomRate / 100;
                parameters.setZoom(zoomValue);
            }

            mCamera.setParameters(parameters);
            // Rotates the preview for portrait display, matching the 90-degree rotation applied to
            // captured bitmaps.
            mCamera.setDisplayOrientation(90);
        } catch (Exception a) {
            Toast.makeText(cameraView.getContext(), "Camera打开异常" + a, Toast.LENGTH_LONG).show();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    //开启SurfaceView
    private void openCamera() {
        // Does nothing unless openDriver succeeded and a surface holder exists.
        if (mCamera != null && cameraHolder != null) {
            try {
                mCamera.setPreviewDisplay(cameraHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Buffer size is width*height*bitsPerPixel/8. For a 1920x1080 preview in NV21 (12
            // bits) that is 3,110,400 bytes. This one buffer is queued again on every frame; each
            // frame is copied into mFrame, which holds the latest preview frame that takePictureSync reads.
            int length = mPreviewSize.height
                    * mPreviewSize.width
                    * ImageFormat.getBitsPerPixel(mCamera.getParameters()
                    .getPreviewFormat()) / 8;
            mBuffer = new byte[length];
            mFrame = new byte[length];
            mCamera.addCallbackBuffer(mBuffer);
            // The buffer must be queued again after each frame, or the camera stops delivering
            // frames. The copy and the JPEG compression in takePictureSync both hold mFrameLock,
            // so compression never reads a half-copied frame; Math.min keeps the copy inside both
            // arrays.
            mCamera.setPreviewCallbackWithBuffer(new PreviewCallback() {
                @Override
                public synchronized void onPreviewFrame(byte[] data, Camera camera) {
                    if (mCamera != null) {
                        synchronized (mFrameLock) {
                            System.arraycopy(data, 0, mFrame, 0, Math.min(data.length, mFrame.length));
                        }
                        mCamera.addCallbackBuffer(mBuffer);
                        return;
                    }
                }
            });
            mCamera.startPreview();
            // In continuous mode cancelAutoFocus leaves the camera's own continuous focusing
            // running; in AUTO mode one focus pass is started, and its result arrives in
            // myAutoFocusCallback.
            if (mFocusMode == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                mCamera.cancelAutoFocus();
            } else {
                mCamera.autoFocus(myAutoFocusCallback);
            }
            clearFocusState();
            clearCameraState();

        }

    }

    /**
     * Stops any scheduled focus task, then detaches the preview callback before stopping and
     * releasing; mCamera is null afterwards.
     */
    public void closeDriver() {
        stopAutoFocus();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private SensorManager mSensorManager;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private boolean mInitialized = false;
    private Sensor mAccel;
    private boolean disableSensorLesten = false;
    public double movingVar = 0.0;


    /**
     * Stores the screen size that getCloselyPreSize matches against; the camera only opens later,
     * when the holder reports surfaceCreated.
     */
    public void init(SurfaceView cameraView, int screenWidth, int screenHeight) {
        this.cameraView = cameraView;
        displayHeight = screenHeight;
        displayWidth = screenWidth;
        mSurfaceHolder = cameraView.getHolder();
        mSurfaceHolder.addCallback(surfaceCallback);
        mSurfaceHolder.setFormat(-2);

        //ACCELEROMETER
        mSensorManager = (SensorManager)cameraView.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Only looked up here; registerSensor starts delivery of its readings.
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    /**
     * Logs the type and name of every sensor the manager lists.
     */
    private void showSensorInfo(SensorManager mgr)
    {
        List<Sensor> list = mgr.getSensorList(Sensor.TYPE_ALL);

        for (Sensor sensor : list)
        {
            Log.i(TAG, "Sensor type " + sensor.getType() + " name " + sensor.getName());
        }

    }

    /**
     * mIsMoving is reset on register and on unregister so a stale reading does not carry over.
     */
    private void registerSensor()
    {
        mIsMoving = false;
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor()
    {
        mIsMoving = false;
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;

    }

    private void setFocusState(int state) {
        mFocusState = state;
    }

    public static int getFocusState() {
        return mFocusState;
    }

    public static boolean isFocusing() {
        return mFocusState == FOCUSING;
    }

    /**
     * Same condition as canSnap: false while a focus pass runs or a still capture is pending.
     */
    public boolean canFocus() {
        return mFocusState != FOCUSING && mCameraStatus != SNAPSHOT_IN_PROGRESS;
    }

    private void clearCameraState() {
        mCameraStatus = IDLE;

    }

    private void setCameraState(int state) {
        mCameraStatus = state;
    }

    private boolean canSnap() {
        return mCameraStatus != SNAPSHOT_IN_PROGRESS && mFocusState != FOCUSING;
    }

    int m_focusFailCount = 0;

    //对焦结束回调
    private myAutoFocusCallback myAutoFocusCallback = new myAutoFocusCallback();
    /**
     * Records the focus result, then takes a pending picture whether or not focus succeeded.
     * Because focus() switches to AUTO mode, continuous mode is put back here and focusing
     * cancelled so continuous focusing resumes.
     */
    private class myAutoFocusCallback implements Camera.AutoFocusCallback
    {
        public void onAutoFocus(boolean focused, Camera camera) {

            if (focused) {
                setFocusState(FOCUS_SUCCESS);
            } else {
                setFocusState(FOCUS_FAIL);
            }

            if (m_needTakePicAfterFocus) {
                m_needTakePicAfterFocus = false;
                if(mCamera != null)
                {
                    //如果没对上焦，直接拍
                    setCameraState(SNAPSHOT_IN_PROGRESS);
                    mCamera.takePicture(null, null, pictureCallback);
                }
            }

            if (mFocusMode == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                mCamera.cancelAutoFocus();
                Camera.Parameters pa = mCamera.getParameters();//取出配置.
                pa.setFocusMode(mFocusMode);
                mCamera.setParameters(pa);
                mCamera.cancelAutoFocus();

            }

        }
    };




    /** Handle "jpeg" callbacks. */
    public final PictureCallback pictureCallback = new PictureCallback(){

        // Decodes the JPEG, rotates it 90 degrees to match the portrait preview and keeps it for
        // getPicture. Preview is restarted because it stops after takePicture, and the state
        // returns to IDLE so the next focus or capture is allowed.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(90);

            Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
            mCameraBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

            if(mCameraCb != null )
            {
                mCameraCb.snapDone(mCameraBmp);
            }

            camera.startPreview();
            setCameraState(IDLE);
        }
    };

    public interface CameraCallback {
        void snapDone(Bitmap bitmap);
    }

    //拍照
    public boolean takePictureAsync(CameraCallback cb){

        // Returns false only when no camera is open. Otherwise it captures now if nothing is busy,
        // or calls focus() and marks the capture as pending; while a focus pass is running focus()
        // returns early, but the flag makes that pass's callback take the picture. During a
        // capture already in progress nothing is queued, yet true is returned and the new callback
        // receives that capture.
        if(mCamera == null )
            return false;

        mCameraCb = cb;
        if (canSnap())
        {
            setCameraState(SNAPSHOT_IN_PROGRESS);
            mCamera.takePicture(null, null, pictureCallback);
        }
        else
        {
            focus();
            if (mCameraStatus != SNAPSHOT_IN_PROGRESS)
                m_needTakePicAfterFocus = true;
        }

        return true;
    }

    public Bitmap getPicture()
    {
        return  mCameraBmp;
    }

    /**
     * Crops the latest preview frame, in unrotated preview coordinates, and reads it as NV21. For
     * a 1920x1080 preview with top 100, left 200, height 500 and width 800, the rectangle is
     * (200,100)-(1000,600), compressed at quality 100, then rotated to a 500x800 bitmap. Returns
     * null without a surface or before openCamera created the buffers.
     */
    public Bitmap takePictureSync(int top, int left, int height, int width){

        if(!haveSurface)
            return null;
        Bitmap bmTemp= null;

        if(mBuffer != null)
        {
            System.gc();
            YuvImage image = new YuvImage(mFrame, ImageFormat.NV21,
                    mPreviewSize.width, mPreviewSize.height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            synchronized (mFrameLock) {
                image.compressToJpeg(new Rect(left, top, left + width, top + height), 100, stream);
            }
            bmTemp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(90);
            bmTemp = Bitmap.createBitmap(bmTemp, 0, 0, bmTemp.getWidth(), bmTemp.getHeight(), matrix, true);
            System.gc();
        }
        return bmTemp;

    }

    /**
     * pause and resume only toggle whether onSensorChanged ignores readings; resume also resets
     * the focus and camera states.
     */
    public synchronized void pause()
    {
        if(!disableSensorLesten) {
            disableSensorLesten = true;
        }
    }

    public synchronized void resume()
    {
        if(disableSensorLesten) {

            disableSensorLesten = false;
            clearFocusState();
            clearCameraState();
        }
    }

    /**
     * Zoom as a percentage of maxZoom: rate 50 with maxZoom 99 gives 49. Exceptions from the
     * camera, including a closed one, are swallowed, but zoomRate is still updated.
     */
    int zoomRate = 0;
    //设置缩放比例
    public synchronized void zoom(int rate)
    {
        if (!supportZoom || maxZoom == 0)
            return;

        zoomRate = rate;
        int zoomValue = maxZoom * zoomRate / 100;

        try{
            Parameters parameters = mCamera.getParameters();
            parameters.setZoom(zoomValue);

            mCamera.setParameters(parameters);
        }catch (Exception a){

        }

    }

    public synchronized int getZoom()
    {
        return zoomRate;
    }


    //对焦
    public synchronized void focus(){
        if(!canFocus())
            return;

        if (mCamera != null) {
            try {
                setFocusState(FOCUSING);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                if (parameters.getMaxNumFocusAreas() > 0 && SVDraw.m_scan_rect != null && SVDraw.m_surface_rect != null)
                {
                    Rect rect = calculateTapArea(SVDraw.m_scan_rect.left + SVDraw.m_scan_rect.width()/2, SVDraw.m_scan_rect.top + SVDraw.m_scan_rect.height()/2, 1.f);
                    List<Camera.Area> meteringAreas = new ArrayList();
                    meteringAreas.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(meteringAreas);
                }

                mCamera.cancelAutoFocus();
                mCamera.setParameters(parameters);
                mCamera.autoFocus(myAutoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
                setFocusState(FOCUS_FAIL);
            }
        }

    }



    /**
     * Maps a surface point into the camera's -1000..1000 area space, swapping axes because the
     * preview is rotated 90 degrees. On a 1080x1920 surface the centre (540,960) gives raw values
     * 0 and 0, which clamp turns into (-150,-150)-(150,150). Callers must ensure
     * SVDraw.m_surface_rect is set.
     */
    private static Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int left = clamp(Float.valueOf((((y) / SVDraw.m_surface_rect.height()) * 2000 - 1000)).intValue(), areaSize);
        int top = clamp(Float.valueOf(((SVDraw.m_surface_rect.width() - x)/SVDraw.m_surface_rect.width()) * 2000 - 1000).intValue(), areaSize);
        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    /**
     * Centres the square on x when it fits; otherwise pins it to the edge. With size 300, x=900
     * gives 700 (span 700..1000), x=-900 gives -1000 (span -1000..-700), and x=100 gives -50.
     */
    private static  int clamp(int x, int areaSize)
    {
        int result;
        if (Math.abs(x) + areaSize > 1000)
        {
            if (x > 0 )
            {
                result = 1000 - areaSize;
            }
            else
            {
                result = - 1000;
            }
        }
        else
        {
            result = x - areaSize / 2;
        }

        return result;
    }

    /**
     * 闪光灯.
     */
    public synchronized boolean openFlash(boolean isOpen) {
        // Sets torch or off without checking supported modes, and records mIsFlashOpen so
        // surfaceCreated can reapply it; with no camera it returns false and leaves the flag
        // unchanged.
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameter = mCamera.getParameters();
        // 开启闪光灯.
        if (isOpen) {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        mIsFlashOpen = isOpen;
        mCamera.setParameters(parameter);
        return true;
    }

    /**
     * Runs focus() once on the timer thread; running is true only during that call.
     */
    class MyTimerTask extends TimerTask{

        /***是否正在连续对焦**/
        private boolean running;


        public boolean isRun() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            focus();
            running = false;
        }
    }

    private void restartAutoFocus(){
        stopAutoFocus();
        startAutoFocus(1000);
    }

    /**
     * Schedules one focus run after delay milliseconds, only if no timer or task exists;
     * restartAutoFocus clears both first, so it always schedules a run one second later.
     */
    private void startAutoFocus(int delay) {
        if(timerAutoFocus == null && taskAutoFocus == null)
        {
            timerAutoFocus = new Timer();
            taskAutoFocus = new MyTimerTask();
            timerAutoFocus.schedule(taskAutoFocus, delay);
        }

    }

    /**
     * Both references are nulled so startAutoFocus can schedule again.
     */
    private void stopAutoFocus() {
        if (timerAutoFocus != null){
            timerAutoFocus.cancel();
            timerAutoFocus.purge();
            timerAutoFocus = null;

        }
        if (taskAutoFocus != null){
            taskAutoFocus.cancel();
            taskAutoFocus = null;
        }
    }


    //根据加速度变化判断手机是否在移动
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first reading seeds the last values, so it never counts as movement. A change above
        // 0.15 on any axis sets mIsMoving: going from (0, 9.8, 0.1) to (0.2, 9.8, 0.1) gives
        // deltaX 0.2, so moving. The flag is only cleared by registerSensor and unregisterSensor.
        if(disableSensorLesten)
            return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        double moveRange = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        //x 左右方向， y 上下方向 z 前后方向
        if (deltaX > 0.15f || deltaY > 0.15f || deltaZ > 0.15f) {
            mIsMoving = true;
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    /**
     * 设置闪光灯模式
     *
     * @param bOpen true：打开闪光灯模式
     */
    public boolean setFlashLight(boolean bOpen) {
        // Unlike openFlash, checks supported modes and leaves mIsFlashOpen untouched. Returns true
        // when the flash is already in the wanted mode or was switched to it, and false with no
        // camera, no flash modes, or the wanted mode unsupported. For example, asking for on while
        // the mode is off and torch is supported sets torch and returns true.
        if (mCamera == null)
        {
            return false;
        }

        Parameters parameter = mCamera.getParameters();
        if (parameter == null)
        {
            return false;
        }

        List<String> flashLightModes = parameter.getSupportedFlashModes();
        if (flashLightModes == null || flashLightModes.size() == 0)
        {
            return false;
        }

        String flashMode = parameter.getFlashMode();
        boolean operateResult = false;
        if (bOpen)
        {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode))
            {
                operateResult = true;
            }
            else if (flashLightModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
            {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                mCamera.setParameters(parameter);
                operateResult = true;
            }
        }
        else
        {
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode))
            {
                operateResult = true;
            }
            else if (flashLightModes.contains(Camera.Parameters.FLASH_MODE_OFF))
            {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameter);

                operateResult = true;
            }
        }

        return operateResult;
    }
}
