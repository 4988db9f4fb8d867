/*
 * Supplies a camera preview fragment and runs the camera only while three conditions hold: the
 * camera permission is granted, the preview surface exists and the fragment is resumed. onResume,
 * the permission result and surfaceCreated each try start, which opens the driver and creates a
 * CaptureHandler for barcodes and QR codes. onPause and surfaceDestroyed call stop, which releases
 * both.
 */
package com.sysato.tv.phonepaysdk.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.phonepaysdk.R;
import com.sysato.tv.phonepaysdk.camera.CameraManager;
import com.sysato.tv.phonepaysdk.scan.CaptureHandler;

/** The camera preview that NexusCameraActivity places under its scan frame. */
public class CameraFragments {

    /** The preview, or null on a device without a camera. */
    public static Fragment create() {
        return Camera.getNumberOfCameras() > 0 ? new CameraFragment() : null;
    }

    /** The camera's preview and its capture, once the camera may be used and the surface exists. */
    public static class CameraFragment extends Fragment implements SurfaceHolder.Callback {
        private SurfaceHolder surface;
        private CameraManager cameraManager;
        private CaptureHandler handler;
        private boolean permissionRequested;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            SurfaceView view = new SurfaceView(getActivity());
            view.getHolder().addCallback(this);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                start();
            } else if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 3001);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // 3001 only has to match the code passed to requestPermissions. A cancelled request
            // arrives with no results and is ignored.
            if (requestCode == 3001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                start();
            }
        }

        @Override
        public void onPause() {
            stop();
            super.onPause();
        }

        private void start() {
            // Any missing condition returns early, and a non-null cameraManager means the camera
            // is already running, so repeated calls open it only once.
            if (surface == null || cameraManager != null || !isResumed()) {
                return;
            }
            cameraManager = new CameraManager(getActivity().getApplication());
            try {
                cameraManager.openDriver(surface);
                handler = new CaptureHandler(getActivity(), cameraManager, CaptureHandler.BARCODE_MODE | CaptureHandler.QRCODE_MODE);
            } catch (Exception e) {
                // stop clears the half-made state so that a later start can try again.
                stop();
                Toast.makeText(getActivity(), R.string.open_camera_error, Toast.LENGTH_SHORT).show();
            }
        }

        private void stop() {
            // The capture handler quits before the camera it was given is released.
            if (handler != null) {
                handler.quit();
                handler = null;
            }
            if (cameraManager != null) {
                cameraManager.closeDriver();
                cameraManager = null;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder;
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                start();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the surface first keeps start from reusing it until surfaceCreated runs
            // again.
            surface = null;
            stop();
        }
    }
}
