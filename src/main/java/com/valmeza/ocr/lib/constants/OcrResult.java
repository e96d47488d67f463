/*
 * Holds a result code, a message and an optional base64 image, which stays null unless the
 * three-argument constructor or setImage sets it. The getters let fastjson serialise it, as
 * HTTPUtil does for failures, and the no-argument constructor with the setters allows the reverse.
 */
package com.valmeza.ocr.lib.constants;

/**
 * 识别结果：结果码、信息、图片（base64）
 */
public class OcrResult {
    private String code;
    private String msg;
    private String image;

    public OcrResult() {
    }

    public OcrResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public OcrResult(String code, String msg, String image) {
        this(code, msg);
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
