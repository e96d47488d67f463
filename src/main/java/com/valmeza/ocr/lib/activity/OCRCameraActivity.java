/*
 * Landscape capture screen that shows a front- or back-side overlay frame, takes a picture, crops
 * it to the frame's proportional position, and returns it Base64-encoded through a statically
 * stored callback. navToCameraActivity has to run first, because it stores the caller's context
 * and callback in static fields and passes the type as an intent extra. onCreate sizes the
 * controls from the screen size, then either starts the preview or asks for camera permission. In
 * the second case onRequestPermissionsResult either starts the preview or reports the denial.
 * Close, capture and denial each report to the callback and then finish, and onDestroy clears the
 * static references.
 */
package com.valmeza.ocr.lib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valmeza.ocr.lib.R;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.constants.OcrType;
import com.valmeza.ocr.lib.utils.ImageUtil;
import com.valmeza.ocr.lib.utils.MyLog;
import com.valmeza.ocr.lib.view.CustomCameraPreview;

public class OCRCameraActivity extends Activity implements View.OnClickListener {

    /**
     * Permission set requested in onCreate when the camera has not yet been granted.
     */
    public static String[] permissions = {Manifest.permission.CAMERA};
    private static final int MY_PERMISSIONS_REQUEST = 1;
    RelativeLayout.LayoutParams layoutParams;
    public static Context mcontext;
    /**
     * Shared between the static launcher and the running instance; takePhoto copies it into a
     * local, so its worker thread keeps the reference even after onDestroy clears this field.
     */
    private static OCRCallback mOCRCallback;

    private int type;
    private View containerView;
    private ImageView cropView;
    private View optionView;
    private CustomCameraPreview customCameraPreview;
    private ImageView imgClose;
    private ImageView imgTakePhoto;

    public static void navToCameraActivity(Context context, int type, OCRCallback ocrCallback) {
        mcontext = context;
        mOCRCallback = ocrCallback;
        Intent intent = new Intent(context, OCRCameraActivity.class);
        // Required because OCRManager launches this screen from an application context, which is
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is absent; any type other than FRONT or BACK makes onCreate
        // return early at the switch below.
        type = getIntent().getIntExtra("type", 0);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_ocr_camera);
        containerView = this.findViewById(R.id.camera_crop_container);
        cropView = (ImageView) this.findViewById(R.id.camera_crop);
        optionView = this.findViewById(R.id.camera_option);
        customCameraPreview = (CustomCameraPreview) this.findViewById(R.id.ocr_camera_surface);
        imgClose = (ImageView) this.findViewById(R.id.camera_close);
        imgTakePhoto = (ImageView) this.findViewById(R.id.camera_take);

        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        float width;
        float height;
        // The display may still report portrait sizes while the landscape request takes effect, so
        // width always takes the longer side and height the shorter.
        if (screenWidth > screenHeight) {
            width = screenWidth;
            height = screenHeight;
        } else {
            width = screenHeight;
            height = screenWidth;
        }

        //设置拍照按钮的位置和尺寸
        int imgWidth = (int) (Math.min(screenWidth / 4.0f, screenHeight / 6.0f));
        // The button side is min(screenWidth/4, screenHeight/6); on a 1920x1080 landscape screen
        // that is min(480, 180) = 180 px, square.
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
        imgTakePhoto.setLayoutParams(imgParam);
        // Centres the capture button vertically: (1080 - 180) / 2 = 450.
        imgTakePhoto.setY((height - imgWidth) / 2.0f);

        //设置关闭按钮的位置和尺寸
        RelativeLayout.LayoutParams imgCloseParams =
                new RelativeLayout.LayoutParams(imgWidth, imgWidth);
        // Padding of a third on each side shrinks the close icon to the middle third of its
        // square.
        imgClose.setPadding(imgWidth / 3, imgWidth / 3, imgWidth / 3, imgWidth / 3);
        imgClose.setLayoutParams(imgCloseParams);
        // Places the close button 4/3 of a button width below the capture button: 450 + 240 = 690
        // in the example above.
        imgClose.setY(imgTakePhoto.getY() + 4 * imgWidth / 3);
        imgClose.setX(imgTakePhoto.getX());

        // The preview fills the landscape-sized area and is centred in its parent.
        layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        int cropHeight = (int) (0.75 * height);
        // The frame is 75% of the short side tall, with a 75:47 width to height ratio; for a
        // height of 1080 that gives 810 tall and 810*75/47 ≈ 1292 wide.
        int cropWidth = (int) (cropHeight * 75 / 47.0f);

        // The container matches the frame's width, so its left and right edges mark the horizontal
        // crop bounds used in takePhoto.
        LinearLayout.LayoutParams containerViewLp = new LinearLayout.LayoutParams(cropWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(containerViewLp);

        LinearLayout.LayoutParams cropViewLp = new LinearLayout.LayoutParams(cropWidth, cropHeight);
        cropView.setLayoutParams(cropViewLp);

        switch (type) {
            case OcrType.FRONT:
                cropView.setImageResource(R.mipmap.ocr_camera_front);
                break;
            case OcrType.BACK:
                cropView.setImageResource(R.mipmap.ocr_camera_back);
                break;
            // An unrecognized type returns here, so no click listeners are attached and the
            // preview is never started.
            default:
                return;
        }

        customCameraPreview.setLayoutParams(layoutParams);
        customCameraPreview.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgTakePhoto.setOnClickListener(this);

        if (ContextCompat.checkSelfPermission(OCRCameraActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //没有相机权限时，申请相机权限
            ActivityCompat.requestPermissions(OCRCameraActivity.this, permissions, MY_PERMISSIONS_REQUEST);
        } else {
            // Permission is already granted, so the preview can start at once.
            customCameraPreview.created();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ocr_camera_surface) {
            // Tapping the preview triggers a focus.
            customCameraPreview.focus();
        } else if (v.getId() == R.id.camera_close) {
            // Closing reports a CANCEL error to the caller before the screen finishes.
            OcrResult result = new OcrResult(OCRErrorCode.CANCEL.getValue(), "用户取消");
            mOCRCallback.onError(result);
            finish();
        } else if (v.getId() == R.id.camera_take) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // Disables all three controls so no second capture, focus or close can start while the
        // picture is being taken.
        imgTakePhoto.setEnabled(false);
        customCameraPreview.setEnabled(false);
        imgClose.setEnabled(false);

        final OCRCallback callback = mOCRCallback;
        customCameraPreview.takePhoto(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                // Decoding and cropping run on a new thread rather than in the camera callback.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap previewBmp = null;
                        // Null picture data leaves previewBmp null and leads to the failure
                        // branch.
                        if (data != null) {
                            previewBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            camera.stopPreview();
                        }

                        if (previewBmp != null) {
                            // 按裁剪框相对预览的位置比例裁剪照片
                            float left = ((float) containerView.getLeft() - customCameraPreview.getLeft()) / customCameraPreview.getWidth();
                            left = left >= 0 ? left : 0;
                            float top = (float) cropView.getTop() / customCameraPreview.getHeight();

                            float right = (float) containerView.getRight() / customCameraPreview.getWidth();
                            float bottom = (float) cropView.getBottom() / customCameraPreview.getHeight();
                            // The fractions are multiplied by the photo's own pixel size, so the
                            // crop follows the frame when the photo resolution differs from the
                            // preview; 0.156 of a 4000 px wide photo starts the crop at x 625.
                            Bitmap cropBitmap = Bitmap.createBitmap(previewBmp, (int) (previewBmp.getWidth() * left), (int) (previewBmp.getHeight() * top),
                                    (int) ((right - left) * previewBmp.getWidth()), (int) ((bottom - top) * previewBmp.getHeight()));

                            // The crop is encoded before either bitmap is recycled, so the result
                            // string no longer depends on them.
                            String image = ImageUtil.bitmapToBase64(cropBitmap);
                            OcrResult result = new OcrResult(OCRErrorCode.SUCCESS.getValue(), "拍照成功");
                            result.setImage(image);
                            callback.onSuccess(result);
                            // Both bitmaps are recycled only after the callback has received the
                            // encoded string.
                            if (previewBmp != null && !previewBmp.isRecycled()) {
                                previewBmp.recycle();
                            }
                            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                                cropBitmap.recycle();
                            }

                        } else {
                            callback.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "拍照失败"));
                        }

                        // Reached after both success and failure, so the screen closes once a
                        // capture has been reported.
                        finish();
                    }
                }).start();


            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // permissions and grantResults are parallel arrays, so index i of one matches index i
            // of the other.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    //被拒绝
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        MyLog.info("PERMISSION:" + permission);
                        Toast.makeText(this, permission + "权限被拒绝了，请手动添加", Toast.LENGTH_SHORT).show();
                        OcrResult result = new OcrResult(OCRErrorCode.CAMERA_PERMISSION_EXCEPTION.getValue(), "相机权限被拒绝了，请手动添加");
                        mOCRCallback.onError(result);
                        // A denial reports CAMERA_PERMISSION_EXCEPTION and closes the screen,
                        // because there is no preview to show.
                        finish();
                    }
                } else {
                    //授权成功
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        // Once permission arrives the preview starts and the listeners are
                        // attached again.
                        customCameraPreview.created();
                        customCameraPreview.setOnClickListener(this);
                        imgClose.setOnClickListener(this);
                        imgTakePhoto.setOnClickListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button while the controls are enabled; after a capture has
        // disabled them, it falls through to the default behaviour and nothing is reported.
        if (imgClose.isEnabled()) {
            onClick(imgClose);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback and context, so the finished screen does not keep the
        // caller's objects reachable.
        if (mOCRCallback != null) {
            mOCRCallback = null;
        }
        if (mcontext != null) {
            mcontext = null;
        }
        super.onDestroy();

    }
}
