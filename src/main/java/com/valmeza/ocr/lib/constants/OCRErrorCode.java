/*
 * Result codes as four-digit strings carried in OcrResult's code; getValue returns the string, so
 * CANCEL gives "1003".
 */
package com.valmeza.ocr.lib.constants;

/**
 * 结果码
 */
public enum OCRErrorCode {
    SUCCESS("0000"),
    EXCEPTION("1001"),
    SERVER_ERROR("1002"),
    CANCEL("1003"),
    CAMERA_PERMISSION_EXCEPTION("1004");

    private final String value;

    OCRErrorCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
