/*
 * Runs one scan screen's capture loop. The constructor limits the zxing reader to the formats that
 * the mode bits pick, starts a decode thread and the camera preview, and asks for one frame. Each
 * frame is decoded on that thread, and the outcome comes back as a message on the main looper. A
 * failed decode asks for the next frame. The first success goes to ScanActionHandler and finishes
 * the activity. quit stops the loop and the preview and drops outcomes still queued.
 */
package com.sysato.tv.phonepaysdk.scan;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sysato.tv.phonepaysdk.activity.CameraActivity;
import com.sysato.tv.phonepaysdk.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs a scan screen's capture: asks the camera for a preview frame, decodes it on its own thread
 * (zxing) and asks for the next until a code is read, which it hands to ScanActionHandler and then
 * closes the screen. The mode says what is read: BARCODE_MODE, QRCODE_MODE or both.
 */
public final class CaptureHandler extends Handler {
    /**
     * These are bit flags that can be combined: a mode of BARCODE_MODE | QRCODE_MODE (0x300) sets
     * both bits, so both branches below add formats.
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private static final int DECODED = 1;
    private static final int DECODE_FAILED = 2;

    private final Activity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureHandler(Activity activity, CameraManager cameraManager, int mode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((mode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF));
        }
        if ((mode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        // The thread must be started before its looper is taken, because getLooper returns null
        // for a HandlerThread that is not yet running.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        cameraManager.startPreview();
        // Only one frame is in flight at a time; the next one is asked for only after a failed
        // decode, in handleMessage.
        requestFrame();
    }

    private void requestFrame() {
        cameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // The size is read here, with the frame, and passed along, so the decode thread
                // never touches the camera manager.
                final int width = cameraManager.getCameraResolution().x;
                final int height = cameraManager.getCameraResolution().y;
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, width, height);
                    }
                });
            }
        });
    }

    /**
     * The frame lies as the sensor does; turned a quarter clockwise it stands as the upright screen
     * on which the scan screen measured its framing rect, and only that part is read.
     */
    private void decode(byte[] data, int width, int height) {
        // This copies only the luminance plane (width * height bytes), turned clockwise: source
        // pixel (x, y) lands in row x, column height-1-y of a buffer that is height wide. For
        // example, with width 4 and height 3, pixel (0,0) goes to index 2, the top right corner.
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                upright[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        // The upright buffer is height wide and width tall. intersect narrows area in place to its
        // overlap with the framing rect.
        Rect area = new Rect(0, 0, height, width);
        Rect framing = activity instanceof CameraActivity ? ((CameraActivity) activity).getFramingRect() : null;
        // A framing rect that misses the frame entirely falls back to reading the whole frame.
        if (framing != null && !area.intersect(framing)) {
            area.set(0, 0, height, width);
        }
        // The data width and height are swapped to describe the rotated buffer; area is the crop
        // that gets read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, height, width,
                area.left, area.top, area.width(), area.height(), false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            obtainMessage(DECODED, result).sendToTarget();
        } catch (ReaderException e) {
            obtainMessage(DECODE_FAILED).sendToTarget();
        } finally {
            // This clears what decodeWithState kept, so the next frame starts from a fresh reader.
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Outcomes that arrive after quit or after the first success are dropped, so a late frame
        // cannot call back twice or finish the activity again.
        if (!running) {
            return;
        }
        if (msg.what == DECODED) {
            // The flag is cleared before the callback runs, so any DECODED message that follows is
            // ignored.
            running = false;
            ScanActionHandler.getInstance().handleResult((Result) msg.obj);
            activity.finish();
        } else if (msg.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    /** Stops the capture before the camera is closed. */
    public void quit() {
        // running goes false before anything else. A decode still in flight can still post a
        // message after removeMessages, and the running check drops it.
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        removeMessages(DECODED);
        removeMessages(DECODE_FAILED);
    }
}
