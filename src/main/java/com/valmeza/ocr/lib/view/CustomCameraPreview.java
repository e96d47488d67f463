/*
 * Shows the default back camera on a SurfaceView. created opens the camera, binds it to this
 * view's holder and starts the preview. focus and takePhoto act only while a camera is open. When
 * the surface is destroyed, the preview stops and the camera is released and cleared.
 * surfaceCreated does nothing, so opening the camera is left to whoever calls created.
 */
package com.valmeza.ocr.lib.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valmeza.ocr.lib.utils.MyLog;

import java.io.IOException;

/**
 * 相机预览：后置摄像头，表面销毁时释放相机
 */
public class CustomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CustomCameraPreview(Context context) {
        this(context, null);
    }

    public CustomCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * 打开后置摄像头并在本视图上预览
     */
    public void created() {
        // open with no argument opens the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            // A failure to bind the display is only logged, and the preview is still started.
            MyLog.error(e.getMessage());
        }
        camera.startPreview();
    }

    public void focus() {
        if (camera != null) {
            // With a null callback, the result of the focus is not reported.
            camera.autoFocus(null);
        }
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            // The shutter and raw callbacks are null, so only the JPEG data reaches the callback.
            camera.takePicture(null, null, callback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field turns focus and takePhoto into no-ops and lets created open the
            // camera again.
            camera = null;
        }
    }
}
