// Stand-in for the device's cameras (a Robolectric shadow of android.hardware.Camera): a back
// camera (id 0) and a front camera (id 1); takePicture hands the JPEG bytes of the picture file
// that the run names, or of a plain solid picture of the parameters' picture size. As on a device,
// autoFocus fails while no preview runs, and open fails while the cameras are busy (held by another
// app, which a test can set). Everything else is Robolectric's own camera.
package com.zennotia.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    private static File picture;
    private static boolean busy;

    @RealObject
    private Camera real;

    /** The picture file that the camera takes from now on; null for a solid picture. */
    public static void setPicture(File file) {
        picture = file;
    }

    /** While busy, opening a camera fails as it does while another app holds it. */
    public static void setBusy(boolean value) {
        busy = value;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        if (!isPreviewing()) {
            throw new RuntimeException("autoFocus failed");
        }
        super.autoFocus(callback);
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = cameraId == 1 ? 270 : 90;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, real);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpegBytes(), real);
        }
    }

    private byte[] jpegBytes() {
        try {
            if (picture != null) {
                return Files.readAllBytes(picture.toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Camera.Size size = real.getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
