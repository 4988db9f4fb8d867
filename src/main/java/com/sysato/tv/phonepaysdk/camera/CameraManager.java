package com.sysato.tv.phonepaysdk.camera;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The back camera's driver for the scan screens: preview on a surface, one frame at a time. */
public class CameraManager {
    private Camera camera;
    private Point cameraResolution;

    public CameraManager(Application application) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the back camera, shows its preview on the surface, held upright, and reads its preview size. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no back camera");
        }
        try {
            opened.setPreviewDisplay(holder);
            opened.setDisplayOrientation(90);
            Camera.Size size = opened.getParameters().getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
            camera = opened;
        } finally {
            if (camera != opened) {
                opened.release();
            }
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** The next preview frame (NV21, cameraResolution sized) goes to the callback. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /** The preview size: x is its width, y its height, as the sensor lies (landscape). */
    public Point getCameraResolution() {
        return cameraResolution;
    }
}
