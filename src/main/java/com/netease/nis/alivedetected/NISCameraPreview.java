/*
 * Camera preview surface: once its surface exists it opens the front camera, picks the supported
 * preview size closest to the view's shape and starts the preview; the camera is released when
 * the surface goes or release is called.
 */
package com.netease.nis.alivedetected;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.nis.alivedetected.e.DetectorUtils;
import com.netease.nis.basesdk.Logger;

public class NISCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    public Camera.Size previewSize;

    public NISCameraPreview(Context context) {
        this(context, null);
    }

    public NISCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NISCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int cameraId = DetectorUtils.findFrontCameraId();
        if (cameraId == -1) {
            Logger.e("CameraPreview", "no front camera");
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // The front camera's sensor lies sideways on a portrait view, so width and height swap.
            previewSize = DetectorUtils.chooseOptimalSize(parameters.getSupportedPreviewSizes(), true, getWidth(), getHeight());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.e("CameraPreview", "open camera failed:" + e.getMessage());
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
