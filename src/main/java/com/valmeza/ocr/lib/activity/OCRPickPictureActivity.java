/*
 * Opens the system content picker for images and passes the chosen image to the callback given to
 * navToActivity, read in full and base64-encoded without line breaks. The callback sits in a
 * static field, so navToActivity has to set it before the screen starts, and onDestroy clears it.
 * The outcome is SUCCESS with the image, EXCEPTION if reading fails, or CANCEL when nothing usable
 * comes back, and the screen then finishes.
 */
package com.valmeza.ocr.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.utils.HTTPUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从相册选择一张图片，图片内容以 base64 交给回调
 */
public class OCRPickPictureActivity extends Activity {

    private static final int PICK_PICTURE_REQUEST = 2;
    /**
     * Shared between navToActivity and the screen it starts; a later call replaces it.
     */
    private static OCRCallback mOCRCallback;

    public static void navToActivity(Context context, OCRCallback ocrCallback) {
        mOCRCallback = ocrCallback;
        Intent intent = new Intent(context, OCRPickPictureActivity.class);
        // NEW_TASK allows the start from a context that is not an activity, such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PICTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the screen does not finish for them.
        if (requestCode != PICK_PICTURE_REQUEST) {
            return;
        }

        // Any result other than RESULT_OK with a Uri counts as a cancel.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                String image = Base64.encodeToString(HTTPUtil.readAll(in), Base64.NO_WRAP);
                mOCRCallback.onSuccess(new OcrResult(OCRErrorCode.SUCCESS.getValue(), "选择成功", image));
            } catch (IOException e) {
                mOCRCallback.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), e.toString()));
            }
        } else {
            mOCRCallback.onError(new OcrResult(OCRErrorCode.CANCEL.getValue(), "用户取消"));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        mOCRCallback = null;
        super.onDestroy();
    }
}
