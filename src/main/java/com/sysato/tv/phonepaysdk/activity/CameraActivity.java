/*
 * Shows a camera preview screen for scanning. It fills an optional prompt from
 * ScannerInfoProvider, animates a scan line and obtains the camera permission. It then opens the
 * camera on a SurfaceView through CameraManager and starts a CaptureHandler. Setup runs from
 * onResume or from a granted permission result, and it completes either at once or in
 * surfaceCreated, depending on hasSurface. Once the camera is open, the crop view's bounds are
 * turned into camera coordinates and exposed through getters along with the manager and handler.
 * onPause quits the handler and closes the driver, so each resume builds a new manager.
 */
package com.sysato.tv.phonepaysdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tv.phonepaysdk.R;
import com.sysato.tv.phonepaysdk.camera.CameraManager;
import com.sysato.tv.phonepaysdk.data.ScannerInfoProvider;
import com.sysato.tv.phonepaysdk.scan.CaptureHandler;
import com.sysato.tv.phonepaysdk.scan.CaptureLifecycle;
import com.sysato.tv.phonepaysdk.scan.InactivityTimer;
import com.sysato.tv.phonepaysdk.scan.ScanActionHandler;
import com.sysato.tv.phonepaysdk.model.ScannerInfoModel;

import java.io.IOException;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = CameraActivity.class.getName();
	/**
	 * Created in initCamera2 after the driver opens. It is cleared in setupCamera and onPause, so
	 * each new CameraManager gets its own handler.
	 */
	private CaptureHandler handler;

	private RelativeLayout cropView = null;
	/**
	 * Holds coordinates in camera resolution, not screen pixels. It stays null until the camera
	 * has opened successfully once.
	 */
	private Rect framingRect = null;

	/**
	 * Set by surfaceCreated and by a permission grant, and cleared by surfaceDestroyed.
	 * setupCamera uses it to choose between opening the camera now and waiting for the surface
	 * callback.
	 */
	private boolean hasSurface = false;
	/**
	 * setupCamera and the teardown in onPause both depend on this flag, so cameraManager is only
	 * touched once permission is held.
	 */
	private boolean hasCameraPermission = false;

    private SurfaceView preview;
    private RelativeLayout captureContainer;

    private ImageView scanLine;

	private CameraManager cameraManager;

	private CaptureLifecycle lifecycle;

	private InactivityTimer inactivityTimer;

    private LinearLayout promptContainer;
    private TextView prompt;
    private Button promptButton;

	private ScannerInfoModel scannerInfoModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

        promptContainer = (LinearLayout) findViewById(R.id.camera_prompt_container);
        prompt = (TextView) findViewById(R.id.camera_prompt);
        promptButton = (Button) findViewById(R.id.camera_prompt_btn);

        scannerInfoModel = ScannerInfoProvider.getScannerInfo();
        // With no model or no scannerInfo, the whole prompt area is hidden. Otherwise the text and
        // the button are each hidden on their own when their value is empty.
        if (null != scannerInfoModel && null != scannerInfoModel.scannerInfo) {
        	final ScannerInfoModel.ScannerInfo scannerInfo = scannerInfoModel.scannerInfo;
			if (!TextUtils.isEmpty(scannerInfo.info)) {
				prompt.setText(scannerInfo.info);
			} else {
				prompt.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(scannerInfo.url)) {
				// The listener captures the final scannerInfo, so a click uses the URL read at
				// creation time.
				promptButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScanActionHandler.getInstance().handleAction(scannerInfo.url);
					}
				});

				// An empty buttonValue keeps the label from the layout.
				if (!TextUtils.isEmpty(scannerInfo.buttonValue)) {
					promptButton.setText(scannerInfo.buttonValue);
				}
			} else {
				promptButton.setVisibility(View.GONE);
			}
		} else {
        	promptContainer.setVisibility(View.GONE);
		}

        preview = (SurfaceView) findViewById(R.id.capture_preview);
        preview.setVisibility(View.VISIBLE);

        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		lifecycle = new CaptureLifecycle(this);
		inactivityTimer = new InactivityTimer(this);

		// Moves the line down from the top to 90% of the parent's height, with X fixed. One pass
		// takes 2000 ms and repeats without end (-1). RESTART jumps the line back to the top after
		// each pass.
		final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(2000);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		if (hasCameraPermission()) {
			hasCameraPermission = true;
		}

		if (!hasCameraPermission) {
			// The request code 3001 is matched in onRequestPermissionsResult. Until the user
			// grants it, onResume skips camera setup.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3001);
		}
	}

	public boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request delivers empty arrays
		if (requestCode == 3001 && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Forcing hasSurface makes setupCamera open the camera on the preview holder at once
			// instead of adding a callback and waiting for surfaceCreated.
			hasSurface = true;
			hasCameraPermission = true;
			setupCamera();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasCameraPermission) {
			setupCamera();
		}
		// This runs whether or not the camera was set up.
		lifecycle.onResume();
	}

	/**
	 * Called from both onResume and a granted permission result. The isOpen guard makes a second
	 * call return while the camera is open, so a working manager is not replaced.
	 */
	private void setupCamera() {
		// A fresh manager is made on each setup unless the current one is still open. The previous
		// one was closed in onPause.
		if (cameraManager != null && cameraManager.isOpen()) {
			return;
		}
		cameraManager = new CameraManager(getApplication());
		// Clearing the handler lets initCamera2 build a new CaptureHandler tied to the new
		// manager.
		handler = null;

		if (hasSurface) {
			// The surface already exists, so surfaceCreated() won't be called; init the camera here.
			initCamera2(preview.getHolder());
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			preview.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// The handler is stopped and dropped before the camera driver is closed below.
			handler.quit();
			handler = null;
		}
		lifecycle.onPause();
		// cameraManager is only created once permission is held, so without this guard it could
		// still be null here.
		if (hasCameraPermission) {
			inactivityTimer.close();
			cameraManager.closeDriver();
			// The callback was added only on the setupCamera path where no surface existed.
			if (!hasSurface) {
				preview.getHolder().removeCallback(this);
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		lifecycle.onDestroy();
		super.onDestroy();
	}

	// Opens the camera on the given surface and starts capturing.
	private void initCamera2(SurfaceHolder surfaceHolder) {
		// surfaceCreated passes its holder here even when it is null, so a null holder ends in
		// this exception, which nothing catches.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returns without change if a surface callback arrives after the camera is already open.
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				// The value 768 is passed through unchanged.
				handler = new CaptureHandler(this, cameraManager, 768);
			}
			// This must follow openDriver because it reads the camera resolution. It may throw
			// ArithmeticException if the container has zero width or height; that is a
			// RuntimeException, so the catch below shows the error dialog.
			calculateFramingRect();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// Both failure paths end here. The dialog finishes the activity whether it is
			// confirmed or cancelled.
			showCameraError();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraError();
		}
	}

	// Maps the crop view's on-screen bounds into camera resolution coordinates.
	private void calculateFramingRect() {
		// The view's x axis is scaled by the camera height and its y axis by the camera width, so
		// the camera frame is treated as turned 90 degrees. Example: resolution 1920x1080,
		// container 720x1280, crop at 240,600 and 600x600. Then left = 240*1080/720 = 360, top =
		// 600*1920/1280 = 900, right = 360+900 = 1260 and bottom = 900+900 = 1800.
		final int cameraHeight = cameraManager.getCameraResolution().y;
		final int cameraWidth = cameraManager.getCameraResolution().x;
		final int[] cropViewLocation = new int[] { 0, 0 };
		cropView.getLocationInWindow(cropViewLocation);
		final int clientLeft = cropViewLocation[0];
		// The window y minus the status bar height. If the reflection lookup fails, nothing is
		// subtracted.
		final int clientTop = cropViewLocation[1] - getStatusBarHeight();
		final int clientWidth = cropView.getWidth();
		final int clientHeight = cropView.getHeight();
		final int infoWidth = captureContainer.getWidth();
		final int infoHeight = captureContainer.getHeight();

		// Multiplying before dividing keeps precision; integer division then truncates the result.
		int left = clientLeft * cameraHeight / infoWidth;
		int top = clientTop * cameraWidth / infoHeight;
		int right = left + clientWidth * cameraHeight / infoWidth;
		int bottom = top + clientHeight * cameraWidth / infoHeight;

		framingRect = new Rect(left, top, right, bottom);
	}

	private void showCameraError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.open_camera_error);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Only the first creation opens the camera. Later calls while hasSurface is set are
		// ignored.
		if (!hasSurface) {
			hasSurface = true;
			initCamera2(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next setupCamera will add the callback and wait for a new surface.
		hasSurface = false;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Returns null until calculateFramingRect has run after a successful camera open.
	 */
	public Rect getFramingRect() {
		return framingRect;
	}

	// Reads the system status bar height via reflection; 0 if unavailable.
	protected int getStatusBarHeight() {
		int statusBarHeight = 0;

		try {
			// Instantiates the internal dimen class and reads its status_bar_height field as a
			// resource id, parsed from its string form. That id is then turned into pixels. Any
			// exception along the way leaves the result at 0.
			final Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			final Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());

			statusBarHeight = getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
		}

		return statusBarHeight;
	}
}
