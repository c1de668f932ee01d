/*
 * Reads a courier barcode or QR code from the camera preview and hands its text back to the
 * caller. onCreate limits the MultiFormatReader to a set of linear formats plus QR and registers
 * for surface callbacks. The camera opens once the surface exists, or on resume if the surface is
 * still there, and it closes on pause or when the surface goes. Each preview frame is decoded as
 * luminance. The first frame that decodes closes the camera, returns RESULT_OK with the text under
 * "expresscode" and finishes; frames without a code are dropped.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.liu.tongtonger.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描快递单号：相机预览，逐帧解码条码/二维码，
 * 解出第一个码后以 RESULT_OK 和 "expresscode" 返回；按返回键则不带数据取消
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * Non-null only while the camera is open; openCamera and closeCamera both test it, so repeated
	 * opens or closes do nothing.
	 */
	private Camera camera;
	/**
	 * Set only between surfaceCreated and surfaceDestroyed; the preview needs it, so onResume
	 * reopens the camera only while it is set.
	 */
	private SurfaceHolder holder;
	/**
	 * One reader for all frames, so the hints from onCreate are set once and decodeWithState
	 * reuses them.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
				BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
				BarcodeFormat.UPC_A, BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE));
		// Makes the reader spend more time on each frame looking for a code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start the holder is still null, and surfaceCreated opens the camera once the
		// surface arrives.
		if (holder != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// Releases the camera before the activity pauses, so it is not held while this screen is
		// in the background.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// Both surfaceCreated and onResume may call this, and the guard keeps a second Camera.open
		// from happening.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			// A failure to attach the preview surface is only logged.
			Log.e(TAG, e.toString());
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first, so no frame reaches onPreviewFrame after the camera
			// is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// PlanarYUVLuminanceSource reads only the first width*height bytes as luminance. For
		// example, a 640x480 preview uses the first 307200 bytes of data.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Closing before finish stops further frames, so only one result is delivered.
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("expresscode", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有条码，等下一帧
		} finally {
			// Runs after both a hit and a miss, so no state from one frame carries into the next.
			reader.reset();
		}
	}
}
