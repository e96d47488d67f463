/*
 * Posts URL-encoded forms with an APPCODE authorization header, on a new thread for each call, and
 * reports the status and body through HttpCallback. readAll, also used by the picture picker,
 * gathers a stream into a byte array. Only IOException is caught: it is logged and turned into a
 * JSON body holding an EXCEPTION OcrResult. The status stays at whatever was reached, which is -1
 * if no response code arrived.
 */
package com.valmeza.ocr.lib.utils;

import com.alibaba.fastjson.JSON;
import com.valmeza.ocr.lib.callback.HttpCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPUtil {

    /**
     * 表单 POST，在子线程执行
     *
     * The callback gets the status and the body on the request's thread. A request that fails
     * before an answer gives status -1 and an EXCEPTION OcrResult as its body.
     */
    public static void post(final String url, final String appCode, final Map<String, String> params, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the status was read but reading the body then fails, the callback gets that
                // real status with the EXCEPTION body, for example 200 with code 1001.
                int status = -1;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Pairs follow the map's iteration order, with keys and values encoded as
                        // UTF-8 and joined by &: {a: "x y", b: null} gives a=x+y&b=null.
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // A connection that takes more than 15 s, or a read that stalls for more than
                    // 30 s, ends as an IOException.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", "APPCODE " + appCode);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, so error bodies
                    // reach the callback as well.
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        body = new String(readAll(in), "UTF-8");
                    }
                } catch (IOException e) {
                    MyLog.error(e.toString());
                    body = JSON.toJSONString(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), e.toString()));
                }
                callback.onCompeleted(status, body);
            }
        }).start();
    }

    /**
     * 读完流中的全部字节，流由调用方关闭
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads up to 4096 bytes at a time until the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            content.write(buffer, 0, n);
        }
        return content.toByteArray();
    }
}
