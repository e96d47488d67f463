/*
 * checkOcrType accepts exactly the two side codes, 0 and 1, and rejects every other int.
 */
package com.valmeza.ocr.lib.constants;

/**
 * 识别类型：身份证正面、反面
 */
public class OcrType {
    public static final int FRONT = 0;
    public static final int BACK = 1;

    public static boolean checkOcrType(int ocrType) {
        return ocrType == FRONT || ocrType == BACK;
    }
}
