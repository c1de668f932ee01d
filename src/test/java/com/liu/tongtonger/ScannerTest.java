/*
 * Checks barcode scanning: a synthetic camera frame that shows a Code 128 barcode is pushed
 * through CaptureActivity's preview callback, which must return the code and finish.
 * ScanPackageActivity must then start that scanner for a result and add the returned code as a row
 * of its list.
 */
package com.liu.tongtonger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.liu.tongtonger.activity.CaptureActivity;
import com.liu.tongtonger.activity.ScanPackageActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class ScannerTest extends AppTestBase {

    private static final String CODE = "SJ2404270009001";

    /** An NV21 640x480 preview frame showing the barcode of CODE on white. */
    private static byte[] frame() {
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of its size:
        // 640*480*3/2 = 460800 bytes. A fill of 128 makes the chroma neutral, and the loop below
        // overwrites every Y byte.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // The 600x200 bars are drawn with an offset of 20 and 140, so they cover x 20..619 and y
        // 140..339, centered in the 640x480 frame; every other pixel is white (255).
        BitMatrix bars = new Code128Writer().encode(CODE, BarcodeFormat.CODE_128, 600, 200);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int bx = x - 20;
                int by = y - 140;
                boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
                nv21[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void aFrameWithABarcodeReturnsItsCode() {
        // Registers camera 0, so the activity finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().visible().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so its callbacks are called by hand, as
        // when the preview surface appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the activity's private field camera by reflection; renaming that field breaks this
        // test.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(CODE, shadowOf(capture).getResultIntent().getStringExtra("expresscode"));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void scanPackageAsksTheScannerAndAppendsTheCode() throws Exception {
        Intent intent = new Intent(app, ScanPackageActivity.class).putExtra("param", server.order("4").toString());
        ScanPackageActivity scan = Robolectric.buildActivity(ScanPackageActivity.class, intent).setup().get();
        click(scan, R.id.btn_scan);
        IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The scanner has to be started with request code 10001.
        assertEquals(10001, asked.requestCode);
        // A new intent for the same component stands in for the one that was started, as the
        // result's origin.
        shadowOf(scan).receiveResult(new Intent(scan, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("expresscode", CODE));
        ListView list = scan.findViewById(R.id.list_orders);
        // After the scan the list holds two rows, the scanned code at position 1.
        assertEquals(2, list.getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_excode);
        assertEquals(CODE, row.getText().toString());
    }
}
