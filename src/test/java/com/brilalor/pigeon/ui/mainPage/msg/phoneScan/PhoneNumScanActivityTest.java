/*
 * Runs the number-scanning page against a simulated camera. openScanPage sets the camera's focus,
 * flash, preview size and zoom limits, builds the page and fires its surface callbacks. show then
 * draws a number in black on a white portrait picture, turns it into an NV21 preview frame and
 * hands it to the page through the camera's last queued buffer. Three shadows cover graphics the
 * tests need: grayscale JPEG encoding from a frame's luma, exact right-angle bitmap rotation, and
 * surfaces sized like their views. show and camera need openScanPage to have run first, and
 * closeScanPage takes the page down after each test.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.pigeon.AppTest;
import com.brilalor.pigeon.R;
import com.brilalor.pigeon.extension.GlobalUtil;
import com.brilalor.pigeon.model.CallNumModel;
import com.brilalor.pigeon.ui.MainActivity;
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.cylalia.scanner.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The scan page on a 1080x1920 phone whose camera looks at printed phone numbers: the test makes
 * each preview frame from a picture of the number, as the camera would see it held upright.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi",
        shadows = {PhoneNumScanActivityTest.PhoneYuvImage.class, PhoneNumScanActivityTest.PhoneBitmap.class,
                PhoneNumScanActivityTest.PhoneSurfaceView.class})
public class PhoneNumScanActivityTest extends AppTest {

    @Test
    public void scanFromHomeListsNumbersThenSends() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        login("13700070001", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.click_call_btn).performClick();
        PhoneNumScanActivity scan = openScanPage(nextStartedActivity());

        scan.findViewById(R.id.send_msg_btn).performClick();
        // With no scanned number yet, sending is refused with a toast.
        assertEquals(scan.getString(R.string.send_msg_list_empty), ShadowToast.getTextOfLatestToast());

        show(scan, "13915070001");
        // The list gains its first entry once the number in the frame has been read; the wait is
        // long to give recognition time.
        waitUntil(60000, () -> scan.getDataSet().size() == 1);
        assertEquals("13915070001", tip(scan));
        // Rows show the number grouped 3-4-4, so 13915070001 reads 139 1507 0001.
        assertEquals("139 1507 0001", rowText(scan, 0, R.id.input_phone_text));
        // The index is the day of the month padded to two digits, followed by -1 for the first
        // number, so on the 5th it reads 05-1.
        assertEquals(String.format("%02d-1", java.time.LocalDate.now().getDayOfMonth()), rowText(scan, 0, R.id.index_text));
        assertEquals(View.GONE, row(scan, 0).findViewById(R.id.tvScanOnlyText).getVisibility());

        // the same number again asks whether it is another parcel
        scanAgain();
        // No second frame is shown here: after the five-second pause the page finds the same
        // number again, asks whether it belongs to a different parcel, and also says so aloud.
        waitUntil(60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "当前号码已输入1次,请确认是否有不同的包裹".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(spoken().contains("号码重复"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming adds the duplicate as a second entry, whose repeat count shows 2.
        waitUntil(8000, () -> scan.getDataSet().size() == 2);
        assertEquals("2", rowText(scan, 1, R.id.tv_repeat_num));

        // One tap on the focal control switches to 2x. The setting is stored in SCAN_ZOOM_NUM and
        // applied as camera zoom level 24 of the 60 allowed in openScanPage.
        scan.findViewById(R.id.set_focal_text).performClick();
        assertEquals("2x", ((TextView) scan.findViewById(R.id.set_focal_text)).getText().toString());
        assertEquals("2", GlobalUtil.INSTANCE.getSCAN_ZOOM_NUM());
        assertEquals(24, camera().getParameters().getZoom());
        // The light button switches the flash to torch mode, and the voice button turns spoken
        // feedback off.
        scan.findViewById(R.id.light_img_bnt).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        scan.findViewById(R.id.voice_btn).performClick();
        assertFalse(GlobalUtil.INSTANCE.getENABLE_SCAN_VOICE());

        scan.findViewById(R.id.save_msg_btn).performClick();
        // Saving brings up the saved-group fragment under the tag savedMsgGroup.
        waitUntil(8000, () -> scan.getSupportFragmentManager().findFragmentByTag("savedMsgGroup") != null);
        scan.findViewById(R.id.send_msg_btn).performClick();
        Intent send = nextStartedActivity();
        assertEquals(SendMsgActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("scan", send.getStringExtra("FROM_WHERE"));
        // The send page is started from the scan page, and the config list holds both copies of
        // the number followed by an empty entry.
        assertEquals(java.util.Arrays.asList("13915070001", "13915070001", ""), numbers());
    }

    @Test
    public void aFrameIsLeftToItsCaller() {
        // copy with false gives an immutable 40x30 bitmap.
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        // The bitmap belongs to the caller, so the scanner must not recycle it.
        Scanner.scanNum(frame, null);
        assertFalse(frame.isRecycled());
    }

    @Test
    public void scanIntoSendRow() {
        login("13700070002", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(8000, () -> GlobalUtil.INSTANCE.getMSG_CONFIG().getSmsAndCallTpl() != null);
        main.findViewById(R.id.send_message_btn).performClick();
        SendMsgActivity send = Robolectric.buildActivity(SendMsgActivity.class, nextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send.findViewById(R.id.scanBtn).performClick();
        PhoneNumScanActivity scan = openScanPage(nextStartedActivity());
        // Opened from a send row, the scan page shows a confirm button.
        assertTrue(scan.findViewById(R.id.confirm_text).isShown());

        show(scan, "13915070002");
        waitUntil(60000, () -> scan.getDataSet().size() == 1);
        scan.findViewById(R.id.confirm_text).performClick();
        // Confirming finishes the scan page and starts the send page again, whose row then shows
        // the grouped number.
        assertTrue(scan.isFinishing());
        assertEquals(SendMsgActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        waitUntil(8000, () -> showsText(send, "139 1507 0002"));
        assertEquals(java.util.Arrays.asList("13915070002", ""), numbers());
    }

    private static List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        // Collects the phone numbers of the message config's call list in list order; an entry
        // with no number gives an empty string.
        for (CallNumModel.NUM n : GlobalUtil.INSTANCE.getMSG_CONFIG().getCallNumList()) numbers.add(n.getPhoneNum());
        return numbers;
    }

    private boolean showsText(Activity activity, String text) {
        try {
            // viewWithText reports a missing view by throwing an AssertionError; catching it turns
            // the lookup into a plain true or false that a wait can poll.
            return viewWithText(activity, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    // ---- the phone: camera, surfaces, speech ----

    private ActivityController<PhoneNumScanActivity> scanPage;

    /** Leaves the scan page as Android would, so that its scans stop before the next test's start. */
    @After
    public void closeScanPage() {
        // Null when the test never opened a scan page.
        if (scanPage != null) {
            scanPage.pause();
            // The surfaces are destroyed between pause and stop. Each callback gets null, since no
            // holder is passed at this point.
            for (SurfaceHolder.Callback c : surfaceCallbacks(scanPage.get())) c.surfaceDestroyed(null);
            scanPage.stop().destroy();
            // waits for a scan still under way
            synchronized (Scanner.class) {
                scanPage = null;
            }
        }
    }

    private PhoneNumScanActivity openScanPage(Intent intent) {
        // Every sound the page loads reports a length of 300 ms and no preparation delay, so its
        // media players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The parameters are set on a camera that is opened and released before the page opens:
        // two focus modes, off and torch flash, a 1920x1080 preview size and zoom up to level 60.
        Camera probe = Camera.open();
        Camera.Parameters p = probe.getParameters();
        shadowOf(p).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(p).addSupportedPreviewSize(1920, 1080);
        p.set("zoom-supported", "true");
        p.set("max-zoom", "60");
        probe.release();
        // setup runs create, start and resume; the controller is kept so that closeScanPage can
        // tear the page down.
        scanPage = Robolectric.buildActivity(PhoneNumScanActivity.class, intent).setup();
        PhoneNumScanActivity scan = scanPage.get();
        SurfaceView view = scan.findViewById(R.id.surfaceView);
        // Robolectric creates no surfaces by itself, so each callback is first told the surface
        // exists and then given its format and the view's size, in the order Android uses.
        for (SurfaceHolder.Callback c : surfaceCallbacks(scan)) {
            c.surfaceCreated(view.getHolder());
            c.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        return scan;
    }

    /** What listens to the camera preview's surface and to the frame drawn over it. */
    private static List<SurfaceHolder.Callback> surfaceCallbacks(PhoneNumScanActivity scan) {
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
        // Covers both the camera preview's view and the overlay view drawn on top of it.
        for (int id : new int[] {R.id.surfaceView, R.id.drawOnSurface}) {
            SurfaceView view = scan.findViewById(id);
            // The cast holds because PhoneSurfaceView hands out a FakeSurfaceHolder.
            callbacks.addAll(((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks());
        }
        return callbacks;
    }

    private static Camera camera() {
        try {
            // Reads the static field mCamera of MyCamera, hence get(null); any reflective failure
            // fails the test.
            java.lang.reflect.Field f = MyCamera.class.getDeclaredField("mCamera");
            f.setAccessible(true);
            return (Camera) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds a printed number in the scan frame: a preview frame (NV21, sensor turned 90 degrees) lands in the queued buffer. */
    private void show(PhoneNumScanActivity scan, String number) {
        // A portrait 1080x1920 scene, white, with the number in 100-point black sans serif at
        // baseline point 160, 310.
        BufferedImage scene = new BufferedImage(1080, 1920, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scene.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1080, 1920);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 100));
        g.drawString(number, 160, 310);
        g.dispose();
        // An NV21 frame of 1920x1080 holds 2,073,600 luma bytes followed by 1,036,800 interleaved
        // chroma bytes, 3,110,400 in all; filling everything with 128 leaves the chroma neutral.
        byte[] frame = new byte[1920 * 1080 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 1080; y++) {
            for (int x = 0; x < 1920; x++) {
                // Frame pixel (x, y) takes scene pixel (1079 - y, x), so turning the landscape
                // frame 90 degrees clockwise gives back the upright scene: frame pixel (0, 0) is
                // the scene's top right corner.
                int rgb = scene.getRGB(1079 - y, x);
                // Luma uses weights of 299, 587 and 114 per thousand, so white gives 255 and black
                // gives 0.
                frame[y * 1920 + x] = (byte) (((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000);
            }
        }
        List<byte[]> buffers = shadowOf(camera()).getAddedCallbackBuffers();
        // Writes into the last buffer the page queued on the camera and delivers it as a preview
        // frame; if no buffer is queued, get throws.
        byte[] buffer = buffers.get(buffers.size() - 1);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera()).invokePreviewCallback(buffer);
    }

    /** The user waits out the pause after a number is read. */
    private void scanAgain() {
        // Advances the main looper's clock by five seconds and runs everything scheduled within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String tip(Activity scan) {
        return ((TextView) scan.findViewById(R.id.text_tip)).getText().toString();
    }

    /** The list's row of the index-th number (its first row is the count header). */
    private static View row(PhoneNumScanActivity scan, int index) {
        // The number at index 0 is held by the second child.
        return ((RecyclerView) scan.findViewById(R.id.recyclerView)).getChildAt(index + 1);
    }

    private static String rowText(PhoneNumScanActivity scan, int index, int id) {
        return ((TextView) row(scan, index).findViewById(id)).getText().toString();
    }

    private static List<String> spoken() {
        // Everything spoken by the most recent TextToSpeech instance, in order.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** The phone's JPEG encoder for camera frames (Robolectric's legacy graphics have none). */
    @Implements(YuvImage.class)
    public static class PhoneYuvImage {
        @RealObject
        YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // Only the luma plane is read, and each pixel of rect becomes a gray of that
            // brightness, using the frame width as row stride. For rect.left 100 and rect.top 50
            // on a 1920-wide frame, the first byte read is 50 * 1920 + 100 = 96100. quality is not
            // used.
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            byte[] data = real.getYuvData();
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    int l = data[(rect.top + y) * real.getWidth() + rect.left + x] & 255;
                    image.setRGB(x, y, l * 0x010101);
                }
            }
            try {
                // ImageIO.write returns false when no JPEG writer is found, and an IOException is
                // reported the same way.
                return ImageIO.write(image, "jpg", stream);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Turns bitmaps by a right angle pixel for pixel, as the phone's graphics do. */
    @Implements(Bitmap.class)
    public static class PhoneBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
            float[] v = new float[9];
            if (m != null) m.getValues(v);
            // Only a matrix with skew x of -1 and skew y of 1, the form a 90 degree rotation
            // takes, is handled here; a null matrix or any other goes to the legacy
            // implementation.
            if (m == null || v[Matrix.MSKEW_X] != -1 || v[Matrix.MSKEW_Y] != 1) {
                return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
            }
            int[] in = new int[width * height];
            src.getPixels(in, 0, width, x, y, width, height);
            int[] out = new int[width * height];
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    // Source row r, column c goes to row c, column height - 1 - r of the result, a
                    // clockwise turn: in a source 3 wide and 2 high, row 0 column 0 lands at row 0
                    // column 1 of a result 2 wide and 3 high.
                    out[c * height + height - 1 - r] = in[r * width + c];
                }
            }
            // The rotated result is ARGB_8888, with width and height swapped.
            return Bitmap.createBitmap(out, height, width, Bitmap.Config.ARGB_8888);
        }
    }

    /** Surfaces with the size of their view. */
    @Implements(SurfaceView.class)
    public static class PhoneSurfaceView extends ShadowSurfaceView {
        @RealObject
        SurfaceView view;

        /**
         * One holder per shadowed view, kept so that the callbacks added to it are the ones
         * surfaceCallbacks later reads.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                // Reports the view's size at the time of the call, so the frame follows layout
                // changes.
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
