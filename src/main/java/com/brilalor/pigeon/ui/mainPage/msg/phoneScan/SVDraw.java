/*
 * Draws a scan overlay on a transparent SurfaceView that sits above other surfaces: a dimmed frame
 * around a scan rectangle, corner brackets, a pulsing horizontal line and an optional touch
 * marker. surfaceChanged computes the rectangle geometry once into static fields that every
 * instance shares, and surfaceCreated/surfaceDestroyed track whether a surface exists. Drawing
 * follows a fixed order: lockScreen obtains a canvas, then clearScreen, drawScanRect or fillRect2
 * draw into it, and unlockScreen posts it. Each drawing call does nothing while no canvas is held.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.brilalor.pigeon.MicroLogicApplication;
import com.brilalor.pigeon.R;

public class SVDraw extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SVDraw";

    /**
     * Guards the one-time geometry calculation; being static, it stays set for the rest of the
     * process, so later surfaces, including those of new instances, keep the first rectangle.
     */
    public static boolean m_firstInit = false;
    public static Rect m_scan_rect = null;
    public static Rect m_scan_rect_min = null;
    public static Rect m_scan_rect_max = null;
    public static Rect m_surface_rect = null;

    public static int m_forcus_line_w = 0;
    public static int m_forcus_line_h = 0;
    public static int m_forcus_line_start_x = 0;
    public static int m_forcus_line_start_y = 0;
    public static int m_forcus_line_stop_x = 0;
    public static int m_forcus_line_stop_y = 0;

    public static final int PARSED_BMP_OFFSET_X = 0;
    public static final int PARSED_BMP_OFFSET_Y = 30;

    /**
     * Rates relative to the surface size; of these, only SCAN_RECT_W_RATE, SCAN_RECT_H_RATE,
     * SCAN_RECT_X_RATE and SCAN_RECT_Y_RATE are read here, and only during the first geometry
     * calculation.
     */
    public static  float SCAN_RECT_W_RATE_DEFAULT = 0.92f;
    public static  float SCAN_RECT_H_RATE_DEFAULT_BIG = 0.18333334f;
    public static  float SCAN_RECT_H_RATE_DEFAULT_SMALL = 0.15166667f;

    public static  float SCAN_RECT_W_RATE_DEFAULT_BIG = 0.92f;
    public static  float SCAN_RECT_W_RATE_DEFAULT_SMALL = 0.78f;
    public static  float SCAN_RECT_H_RATE_DEFAULT = 0.18333334f;


    public static  float SCAN_RECT_W_RATE = 0.92f;
    public static  float SCAN_RECT_H_RATE = 0.18333334f;

    public static  float SCAN_RECT_QR_WW_DEFAULT = 0.75f;
    public static  float SCAN_RECT_QR_WH_DEFAULT= 0.55f;
    public static  float SCAN_RECT_X_RATE = 0.5f; //水平居中
    public static  float SCAN_RECT_Y_RATE_DEFAULT = 0.10f;
    public static  float SCAN_RECT_Y_RATE = 0.10f;

    /**
     * Alpha for the focus line in the next frame, stepped by 20 on each drawScanRect call in the
     * direction of forcusAlphaFlag (-1 falling, 1 rising).
     */
    private int forcusAlpha = 0xff;
    private int forcusAlphaFlag = -1;
    private SVDraw m_surfaceDraw;
    private Context mContext;
    private Rect touchRect = null;

    protected SurfaceHolder sh = null;
    /**
     * Volatile, so a write from the holder callbacks is visible to lockScreen whichever thread
     * calls it.
     */
    private volatile boolean haveSurface = false;
    private Canvas mCanvas;


    /**
     * Transparent pixel format plus setZOrderOnTop composites this surface above the window's
     * other surfaces, so any area left transparent shows what lies beneath.
     */
    public SVDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        sh = getHolder();
        sh.addCallback(this);
        sh.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // m_surface_rect is refreshed on every change, while the scan rectangles below are
        // computed only on the first call.
        Rect tmp = sh.getSurfaceFrame();
        m_surface_rect = new Rect(0, 0, tmp.width(), tmp.height());

        if (!m_firstInit) {
            m_firstInit = true;

            int surfaceViewW = tmp.width();
            int surfaceViewH = tmp.height();
            int scanRectW = (int) (surfaceViewW * SCAN_RECT_W_RATE);
            // The height is derived from the surface width, not its height; for a 1080x1920
            // surface, W = (int)(1080*0.92) = 993 and H = (int)(1080*0.18333334) = 198.
            int scanRectH = (int) (surfaceViewW * SCAN_RECT_H_RATE);
            int scanRectX = (int) ((surfaceViewW - scanRectW) * SCAN_RECT_X_RATE);
            int scanRectY = (int) ((surfaceViewH - scanRectH) * SCAN_RECT_Y_RATE);

            // Continuing the example: X = (int)((1080-993)*0.5) = 43 and Y =
            // (int)((1920-198)*0.10) = 172, giving the rect (43, 172, 1036, 370).
            m_scan_rect = new Rect(scanRectX, scanRectY, scanRectW + scanRectX, scanRectH + scanRectY);
            // The max and min rects share the scan rect's left, top and bottom but are as wide as
            // the full surface and half of it; drawScanRect reads only the max rect, and only to
            // size the corner brackets.
            m_scan_rect_max = new Rect(scanRectX, scanRectY, m_surface_rect.width() + scanRectX, scanRectH + scanRectY);
            m_scan_rect_min = new Rect(scanRectX, scanRectY, m_surface_rect.width() / 2 + scanRectX, scanRectH + scanRectY);

            // The focus line is inset 3 px on each side and centred vertically; in the example it
            // runs from x 46 to 1033 at y 172 + 198/2 = 271.
            m_forcus_line_w = m_scan_rect.right - m_scan_rect.left - 6;
            m_forcus_line_h = m_scan_rect.bottom - m_scan_rect.top - 6;
            m_forcus_line_start_x = m_scan_rect.left + 3;
            m_forcus_line_start_y = m_scan_rect.top + m_scan_rect.height() / 2;
            m_forcus_line_stop_x = m_forcus_line_start_x + m_forcus_line_w;
            m_forcus_line_stop_y = m_scan_rect.top + m_scan_rect.height() / 2;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        haveSurface = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        haveSurface = false;
    }

    public void lockScreen(Rect rect) {

        // Without a surface, mCanvas is cleared so every draw call becomes a no-op until the next
        // successful lock.
        if (!haveSurface) {
            mCanvas = null;
            return;
        }

        // A null rect locks the whole surface; otherwise only the given dirty rect is redrawn.
        if(rect == null){
            mCanvas = sh.lockCanvas();
        }
        else {
            mCanvas = sh.lockCanvas(rect);
        }
    }

    public void unlockScreen(){
        if (mCanvas == null) {
            return;
        }

        // Each successful lockScreen must be matched by this call, which posts the frame and
        // releases the canvas.
        sh.unlockCanvasAndPost(mCanvas);
        mCanvas = null;
    }

    public void clearScreen() {
        if (mCanvas == null) {
            return;
        }
        Paint paint = new Paint();
        // CLEAR mode erases every pixel to transparent, so the overlay from the previous frame
        // does not remain under the new one.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mCanvas.drawColor(Color.TRANSPARENT);
    }

    public void setTouchPoint(int x, int y) {
        // (-1, -1) hides the marker; any other point gives a 130x130 box centred on it, e.g. (500,
        // 800) gives (435, 735, 565, 865).
        if (x == -1 && y == -1) {
            touchRect = null;
        } else {
            touchRect = new Rect(x - 65, y - 65, x + 65, y + 65);
        }
    }

    public void drawScanRect(int type, boolean flag) {

        if (mCanvas == null) {
            return;
        }

        // The max rect padded by 3 px; in the example its height is 198 + 6 = 204, so squareSize
        // below is 204 / 6 = 34.
        Rect TRect = new Rect(m_scan_rect_max.left - 3, m_scan_rect_max.top - 3, m_scan_rect_max.right + 3, m_scan_rect_max.bottom + 3);

        Paint paintScan = new Paint();
        paintScan.setStyle(Paint.Style.FILL);
        paintScan.setColor(Color.BLACK);
        paintScan.setAntiAlias(true);
        paintScan.setAlpha(80);

        // Four bands (above, left, right, below) cover everything outside m_scan_rect in black at
        // alpha 80 of 255, leaving the scan area undimmed.
        Rect rect = new Rect(0, 0, m_surface_rect.width(), m_scan_rect.top);
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(0, m_scan_rect.top, m_scan_rect.left, m_scan_rect.bottom);
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(m_scan_rect.right, m_scan_rect.top, m_surface_rect.width(), m_scan_rect.bottom);
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(0, m_scan_rect.bottom, m_surface_rect.width(), m_surface_rect.height());
        mCanvas.drawRect(rect, paintScan);


        int squareSize = TRect.height() / 6;
        int lineWidth = 10;
        int lineOffset = 3;

        paintScan.setColor(0x30FFFFFF);
        paintScan.setStyle(Paint.Style.STROKE);
        paintScan.setStrokeWidth(1);
        // A 1 px outline inset 3 px inside the scan rect, white at alpha 0x30.
        rect = new Rect(m_scan_rect.left + lineOffset, m_scan_rect.top + lineOffset, m_scan_rect.right - lineOffset, m_scan_rect.bottom - lineOffset);
        mCanvas.drawRect(rect, paintScan);

        paintScan.setAntiAlias(true);
        // Cyan is used only when Constants.OCR_DEBUG is set and MyCamera.isFocusing() returns
        // true.
        if(Constants.OCR_DEBUG && MyCamera.isFocusing()) {
            paintScan.setColor(Color.CYAN);
        }
        else {
            paintScan.setColor(ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color));
        }
        paintScan.setStyle(Paint.Style.FILL);
        paintScan.setStrokeWidth(2);

        //左上
        rect = new Rect(m_scan_rect.left, m_scan_rect.top, m_scan_rect.left + squareSize, m_scan_rect.top + lineWidth);
        // Each corner gets two bars flush with the scan rect corner, one squareSize long and
        // lineWidth thick and one the other way round, e.g. 34x10 and 10x34, forming an L.
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(m_scan_rect.left, m_scan_rect.top, m_scan_rect.left + lineWidth, m_scan_rect.top + squareSize);
        mCanvas.drawRect(rect, paintScan);

        //右上
        rect = new Rect(m_scan_rect.right - squareSize, m_scan_rect.top, m_scan_rect.right, m_scan_rect.top + lineWidth);
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(m_scan_rect.right - lineWidth, m_scan_rect.top, m_scan_rect.right, m_scan_rect.top + squareSize);
        mCanvas.drawRect(rect, paintScan);

        //左下
        rect = new Rect(m_scan_rect.left, m_scan_rect.bottom - lineWidth, m_scan_rect.left + squareSize, m_scan_rect.bottom);
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(m_scan_rect.left, m_scan_rect.bottom - squareSize, m_scan_rect.left + lineWidth, m_scan_rect.bottom);
        mCanvas.drawRect(rect, paintScan);

        //右下
        rect = new Rect(m_scan_rect.right - squareSize, m_scan_rect.bottom - lineWidth, m_scan_rect.right, m_scan_rect.bottom );
        mCanvas.drawRect(rect, paintScan);
        rect = new Rect(m_scan_rect.right - lineWidth, m_scan_rect.bottom - squareSize, m_scan_rect.right, m_scan_rect.bottom);
        mCanvas.drawRect(rect, paintScan);

        if (Constants.OCR_DEBUG && MyCamera.isFocusing()) {
            paintScan.setColor(Color.CYAN);
        } else {
           paintScan.setColor(Color.WHITE);
        }

        // pulse the focus line's alpha between 50 and 255
        paintScan.setAlpha(forcusAlpha);
        // The current value is applied before stepping: 255, 235 … 55, then 35 clamps to 50 and
        // turns upward; 70 … 230, then 250 sets 255 and turns downward.
        forcusAlpha += forcusAlphaFlag * 20;
        if (forcusAlpha <= 50) {
            forcusAlpha = 50;
            forcusAlphaFlag = 1;
        } else if (forcusAlpha >= 250) {
            forcusAlpha = 255;
            forcusAlphaFlag = -1;
        }
        paintScan.setStrokeWidth(3.5F);

        // A further 5 px inset on each end, so in the example the line spans x 51 to 1028 at y
        // 271.
        mCanvas.drawLine(m_forcus_line_start_x+5, m_forcus_line_start_y, m_forcus_line_stop_x-5, m_forcus_line_stop_y, paintScan);

        if (touchRect != null) {
            paintScan.setColor(Color.WHITE);
            paintScan.setStyle(Paint.Style.STROKE);
            // Corner ticks 20 px long and 2 px thick at each corner of touchRect, followed by a
            // cross through its centre spanning the middle third (offsets 43 to 86 in the 130 px
            // box).
            mCanvas.drawRect(touchRect.left, touchRect.top, touchRect.left + 20, touchRect.top + 2, paintScan);
            mCanvas.drawRect(touchRect.left, touchRect.top, touchRect.left + 2, touchRect.top + 20, paintScan);
            mCanvas.drawRect(touchRect.right - 20, touchRect.top, touchRect.right, touchRect.top + 2, paintScan);
            mCanvas.drawRect(touchRect.right - 2, touchRect.top, touchRect.right, touchRect.top + 20, paintScan);
            mCanvas.drawRect(touchRect.left, touchRect.bottom - 2, touchRect.left + 20, touchRect.bottom, paintScan);
            mCanvas.drawRect(touchRect.left, touchRect.bottom - 20, touchRect.left + 2, touchRect.bottom, paintScan);
            mCanvas.drawRect(touchRect.right - 20, touchRect.bottom - 2, touchRect.right, touchRect.bottom, paintScan);
            mCanvas.drawRect(touchRect.right - 2, touchRect.bottom - 20, touchRect.right, touchRect.bottom, paintScan);

            mCanvas.drawLine(touchRect.left + touchRect.width() / 3, touchRect.top + touchRect.height() / 2, touchRect.left + touchRect.width() * 2 / 3, touchRect.top + touchRect.height() / 2, paintScan);
            mCanvas.drawLine(touchRect.left + touchRect.width() / 2, touchRect.top + touchRect.height() / 3, touchRect.left + touchRect.width() / 2, touchRect.top + touchRect.height() * 2 / 3, paintScan);
        }

        // Once focusing stops, the marker is dropped after this frame, so setTouchPoint must be
        // called again to show it.
        if (!MyCamera.isFocusing()) {
            touchRect = null;
        }
    }


    public void fillRect2(int left, int top, int right, int bottom, int color) {

        if (mCanvas == null) {
            return;
        }

        Paint paintFill = new Paint();
        paintFill.setAntiAlias(true);
        paintFill.setColor(color);
        paintFill.setStyle(Paint.Style.FILL);
        // This alpha replaces the alpha in color, so 0xFFFF0000 is drawn red at 80/255 opacity.
        paintFill.setAlpha(80);
        paintFill.setStrokeWidth(1);
        Rect rect = new Rect(left, top, right, bottom);
        mCanvas.drawRect(rect, paintFill);
    }
}
