package com.valmeza.ocr.lib.callback;

/**
 * 请求结果回调
 */
public interface HttpCallback {
    /**
     * @param status HTTP status, -1 when the request failed before an answer
     * @param repStr the answer's body, a JSON OcrResult
     */
    void onCompeleted(int status, String repStr);
}
