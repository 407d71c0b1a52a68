/*
 * Scans a QR code from the camera preview and uses the decoded text as the serial for a bind
 * request. Frames are requested one at a time: onPreviewFrame hands each one to a background
 * decode thread, and the result is posted back to the main thread, which either asks for the next
 * frame or starts binding. mBinding stops further frames while a bind is outstanding. UpdateViews
 * clears it and resumes scanning on failure, or stores the terminal data and closes the screen on
 * success. The camera opens once a surface exists and the activity is resumed, and is released in
 * onPause.
 */
package com.lanravik.imhereobd.ScanLife;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.BindTiminalByQRcode;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.ToastUtil;

/**
 * 扫描车友卡二维码绑定盒子：相机预览帧交给 ZXing 解码，解出序列号后响一声，
 * 调用 bindTiminalByQRcode (命令 60)。绑定成功后保存终端信息并通知 75 (BOUND_TN)。
 */
public class CaptureActivity extends Activity implements BaseViewCallBack, SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView preview_view;
	private TextView txtResult;
	private Camera mCamera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reopens the camera only when
	 * a surface is already there.
	 */
	private boolean mHasSurface = false;
	/** 解出一个结果后停止解码，直到服务器回复 */
	private boolean mBinding = false;
	/**
	 * Preview size read when the camera opens; onPreviewFrame expects at least width times height
	 * luminance bytes per frame.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;

	/**
	 * All decoding runs on this one thread's handler, so decodes are serialized and mReader is
	 * never used by two threads at once.
	 */
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Brings decode results back to the main thread, where requestFrame and onDecoded run.
	 */
	private final Handler mHandler = new Handler();
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanlife_main_layout);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		// Started in onCreate and quit in onDestroy, so the thread survives pause/resume cycles
		// while the camera does not.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mDecodeThread.quit();
		super.onDestroy();
	}

	private void openCamera(SurfaceHolder holder) {
		// Returns early if a camera is already held, so calls from both surfaceCreated and
		// onResume open it at most once.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back-facing camera; that case shows the
			// error text instead of throwing.
			mCamera = Camera.open();
			if (mCamera == null) {
				txtResult.setText(R.string.scan_camera_error);
				return;
			}
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// The first one-shot request starts the frame loop; every later request comes from a
			// decode result or a bind failure.
			requestFrame();
		} catch (Exception e) {
			// Any exception releases whatever was opened and nulls mCamera, so the next onResume
			// can try again.
			closeCamera();
			txtResult.setText(R.string.scan_camera_error);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The preview callback is cleared before stopping, so no pending callback is left on
			// the camera being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Nulling mCamera makes requestFrame a no-op and lets openCamera run again.
			mCamera = null;
		}
	}

	/** 每次只要一帧，解码完再要下一帧 */
	private void requestFrame() {
		// No frame is requested while a bind is in flight or the camera is closed; this is what
		// pauses scanning.
		if (mCamera != null && !mBinding) {
			// One-shot: the camera delivers a single frame and then drops the callback, so frames
			// never pile up on the decode thread.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The size is copied into finals, so the decode uses the same dimensions the frame was
		// checked against.
		final int width = mPreviewWidth;
		final int height = mPreviewHeight;
		// A preview frame begins with width*height luminance bytes; for example, 640x480 needs at
		// least 307200 bytes. A missing or short frame just asks for another.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			requestFrame();
			return;
		}
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				// decode returns null when no QR code is found in the frame.
				final String text = decode(data, width, height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(text)) {
							requestFrame();
						} else {
							onDecoded(text);
						}
					}
				});
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height) with no horizontal
		// flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			// Not-found, checksum and format failures all derive from ReaderException and become a
			// null result.
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset clears the reader's state between frames, whether or not decoding succeeded.
			mReader.reset();
		}
	}

	private void onDecoded(String sn) {
		// Drops a second result that was already queued before mBinding was set.
		if (mBinding) {
			return;
		}
		mBinding = true;
		playBeep();
		txtResult.setText(getString(R.string.scan_result) + sn);
		// The serial is trimmed before sending; the reply comes back through UpdateViews because
		// this activity is passed as the callback.
		HttpProtocolFactory.getIns().bindTiminalByQRcode(sn.trim(), this);
	}

	private void playBeep() {
		// MediaPlayer.create returns null when the sound cannot be loaded; the beep is then
		// skipped and the bind goes ahead.
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			// Each beep gets its own player, released when playback completes.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	@Override
	public void UpdateViews(int cmd, Object param, Object extra) {
		// Only the bind reply (cmd 60) is handled; any other notification is ignored.
		if (cmd != 60) {
			return;
		}
		// param 0 means success. Any other value is handled as a failure, and only param 1 reads a
		// server message from extra.
		if (Integer.valueOf(0).equals(param)) {
			BindTiminalByQRcode.Result o = (BindTiminalByQRcode.Result) extra;
			// When data is null the bind still counts as success, but no terminal information is
			// stored.
			if (o.data != null) {
				// 与登录时保存终端信息的方式相同 (DataMgr.getTeminalByInfo)
				DataMgr.mTerminalID = o.data.timinalUserId;
				// 请求里用的是 HttpProtocolFactory 在 init 时取的副本，绑定后一并更新
				HttpProtocolFactory.mTerminalID = o.data.timinalUserId;
				DataMgr.mDeviceType = o.data.deviceType;
				DataMgr.mDeviceNO = o.data.deviceNo;
				DataMgr d = DataMgr.getIns();
				// Besides the static fields used right away, each value is written through the
				// DataMgr instance's save methods.
				d.saveTiminalUserId2Xml(o.data.timinalUserId);
				d.saveGsmsn2Xml(o.data.gsmsn);
				d.saveDeviceType2Xml(o.data.deviceType);
				d.saveDeviceNO2Xml(o.data.deviceNo);
				d.saveDeviceService(o.service);
			}
			ToastUtil.show(this, R.string.scan_bind_success);
			// Listeners registered with ViewMgr learn that a terminal is now bound before this
			// screen closes.
			ViewMgr.getIns().NotifyUpdate(ViewMgr.BOUND_TN, 0, 0);
			finish();
		} else {
			if (Integer.valueOf(1).equals(param)) {
				BindTiminalByQRcode.Result o = (BindTiminalByQRcode.Result) extra;
				// Falls back to the generic failure text when res or its msg is missing.
				String msg = o.res == null ? null : o.res.msg;
				ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.scan_bind_failure) : msg);
			}
			// 失败后继续扫描
			txtResult.setText(R.string.scan_hint);
			mBinding = false;
			// mBinding must be cleared before requestFrame, since requestFrame refuses to ask for
			// a frame while a bind is in progress.
			requestFrame();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surfaceCreated opens the camera; further calls are ignored until
		// surfaceDestroyed resets the flag.
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is closed in onPause; this only stops onResume from reopening it
		// without a surface.
		mHasSurface = false;
	}
}
