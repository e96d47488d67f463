/*
 * Receives one outcome: success with the result, or error with its code and message.
 */
package com.valmeza.ocr.lib.callback;

import com.valmeza.ocr.lib.constants.OcrResult;

/**
 * 识别结果回调
 */
public interface OCRCallback {
    void onSuccess(OcrResult ocrResult);

    void onError(OcrResult ocrResult);
}
