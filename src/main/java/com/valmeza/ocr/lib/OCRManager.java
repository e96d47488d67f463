/*
 * Validates an OCR request, then sends the user to either a camera capture screen or a picture
 * picker, and posts the resulting Base64 image to a remote recognition endpoint together with a
 * token and the host app's label and package name. processOcr checks the recognition type, then
 * the token, then the source tag, and reports the first failure through the caller's onError
 * without going further. The app label and package name are read before navigation and handed
 * through the screen callbacks to processOcrExt. The HTTP reply is parsed into an OcrResult, and
 * only a code of "0000" reaches onSuccess.
 */
package com.valmeza.ocr.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.HttpCallback;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.constants.OcrType;
import com.valmeza.ocr.lib.utils.HTTPUtil;
import com.valmeza.ocr.lib.utils.MyLog;

import java.util.HashMap;

public class OCRManager {

    //阿里云市场接口的APPCODE
    private static final byte[] APPCODE = "YOUR_APPCODE_PLACEHOLDER".getBytes();
    /**
     * Endpoint that processOcrExt posts to; it is static and not final, so every instance shares
     * whatever value it holds.
     */
    private static String URL = "https://hiddenapis.market.alicloudapi.com/ocr/verification";
    private Context context;
    private String token = null;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public OCRManager(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not retained by the manager.
        this.context = context.getApplicationContext();
        MyLog.init(context);
    }


    /**
     * 统一调用方法
     *
     * @param ocrType     识别类型
     * @param token       token
     * @param sourceTag   0：调用相机拍照，1：调用相册
     * @param ocrCallBack 识别结果回调函数
     */
    public void processOcr(int ocrType, String token, int sourceTag, OCRCallback ocrCallBack) {
        MyLog.info("[processOcr] ocrType: " + ocrType + "  token: " + token);

        if (!OcrType.checkOcrType(ocrType)) {
            MyLog.error("不支持类型，ocrType=" + ocrType);
            ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(),
                    "不支持类型，ocrType=" + ocrType));
            return;
        }

        // A null or empty token is rejected before any screen is opened.
        if (token == null || "".equals(token)) {
            ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "token is null"));
            return;
        }

        // Only 0 (camera) and 1 (album) are accepted; the branches below handle exactly these two
        // values.
        if (sourceTag != 1 && sourceTag != 0) {
            ocrCallBack.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "from=" + sourceTag + " it must be 0 or 1"));
            return;
        }

        String packageId = "";
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        // If the package lookup throws, appName and packageId stay empty strings and the request
        // still goes ahead with them.
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int stringId = packInfo.applicationInfo.labelRes;
            // A labelRes of 0 means there is no label resource id, so the label is loaded through
            // PackageManager; otherwise the string resource is resolved directly.
            appName = stringId == 0 ? packInfo.applicationInfo.loadLabel(packageManager).toString()
                    : context.getResources().getString(stringId);
            packageId = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            MyLog.error(e.getMessage());
        }


        if (sourceTag == 0) {
            // appName and packageId are reassigned above, so final copies are needed before the
            // anonymous callback can capture them.
            final String finalAppName = appName;
            final String finalPackageId = packageId;
            // Only the camera path receives ocrType, which it uses to choose the front or back
            // overlay frame.
            OCRCameraActivity.navToCameraActivity(context, ocrType, new OCRCallback() {
                @Override
                public void onSuccess(OcrResult ocrResult) {
                    MyLog.info("扫描图片完成, code: " + ocrResult.getCode());
                    processOcrExt(ocrResult, token, finalAppName, finalPackageId, ocrCallBack);
                }

                @Override
                public void onError(OcrResult ocrResult) {
                    MyLog.error("code: " + ocrResult.getCode() + " /errorMsg: " + ocrResult.getMsg());
                    ocrCallBack.onError(ocrResult);
                }
            });
        } else if (sourceTag == 1) {
            final String finalAppName = appName;
            final String finalPackageId = packageId;
            OCRPickPictureActivity.navToActivity(context, new OCRCallback() {
                @Override
                public void onSuccess(OcrResult ocrResult) {
                    processOcrExt(ocrResult, token, finalAppName, finalPackageId, ocrCallBack);
                }

                @Override
                public void onError(OcrResult ocrResult) {
                    MyLog.error("code: " + ocrResult.getCode() + "  errorMsg: " + ocrResult.getMsg());
                    ocrCallBack.onError(ocrResult);
                }
            });
        }
    }


    /**
     * 请求后台
     */
    private void processOcrExt(final OcrResult ocrResult, final String token, String appName,
                               String packageId, final OCRCallback ocrCallBack) {

        final String image = ocrResult.getImage();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("appName", appName);
        params.put("packageId", packageId);
        params.put("file", image);

        // The stored bytes are turned back into a String on each request and passed to
        // HTTPUtil.post as the app code.
        String appCode = new String(APPCODE);
        HTTPUtil.post(OCRManager.URL, appCode, params, new HttpCallback() {

            @Override
            public void onCompeleted(int status, String repStr) {
                MyLog.info("status:" + status + " \nrepStr: " + repStr);
                OcrResult result = JSON.parseObject(repStr, OcrResult.class);
                // Puts the captured image back on the parsed result, so the success result still
                // carries the image that was sent.
                result.setImage(image);
                if ("0000".equals(result.getCode())) {
                    ocrCallBack.onSuccess(result);
                } else {
                    // result.getMsg() is serialized as a JSON string, so a message bad arrives in
                    // the error as "bad", quotes included; the image is attached here as well.
                    ocrCallBack.onError(new OcrResult(OCRErrorCode.SERVER_ERROR.getValue(),
                            JSONObject.toJSONString(result.getMsg()), image));
                }
            }
        });
    }

}
