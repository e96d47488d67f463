/*
 * Wraps an S3-compatible object storage client for Weex calls. init builds one AmazonS3Client from
 * keys, endpoint, timeouts and signing options, and every upload goes through that shared client,
 * so init must run first. uploadFiles validates a batch, then runs each file on a fixed thread
 * pool. Each worker posts a JSON result with its index, a presigned share URL and file info to a
 * Handler, which relays progress and signals completion after the last result. uploadFile sends
 * one file through TransferManager on its own thread, posting changing percentages and then the
 * final result or an error. md5 and random are standalone helpers.
 */
package com.zennotia.ctoossddkwx;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferProgress;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.taobao.weex.bridge.JSCallback;
import com.zennotia.ctoossddkwx.util.CallbackUtil;
import com.zennotia.ctoossddkwx.util.MD5Util;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CTOosManager {
    private static CTOosManager instance;
    private ExecutorService mExecutorService = null;
    /**
     * Shared client, created once by init and read by every upload; it stays null until init runs
     * with non-null params.
     */
    private AmazonS3 mClient = null;

    private CTOosManager() {}

    public static CTOosManager getInstance() {
        if (instance == null) {
            synchronized (CTOosManager.class) {
                if (instance == null) {
                    instance = new CTOosManager();
                }
            }
        }
        return instance;
    }

    public void init(JSONObject params) {
        // Once a client exists, later calls are ignored, even with different keys or endpoint;
        // null params leave the client unset.
        if (mClient == null && params != null) {
            ClientConfiguration config = new ClientConfiguration();
            JSONObject configObject = null;
            if (params.containsKey("config")) {
                configObject = params.getJSONObject("config");
                if (configObject != null) {
                    // 设置连接超时时间
                    if (configObject.containsKey("connectionTimeout")) {
                        // Timeout values are passed to ClientConfiguration as given, which
                        // measures them in milliseconds.
                        config.setConnectionTimeout(configObject.getIntValue("connectionTimeout"));
                    }
                    // 设置Socket超时时间
                    if (configObject.containsKey("socketTimeout")) {
                        config.setSocketTimeout(configObject.getIntValue("socketTimeout"));
                    }
                }
            }

            S3ClientOptions options = new S3ClientOptions();
            JSONObject optionObject = null;
            // Both switches stay false when "option" or either key is absent.
            boolean enableV4 = false, isPayloadSigningEnabled = false;
            if (params.containsKey("option")) {
                optionObject = params.getJSONObject("option");
                if (optionObject != null) {
                    if (optionObject.containsKey("enableV4")) {
                        enableV4 = optionObject.getBooleanValue("enableV4");
                    }
                    if (optionObject.containsKey("payloadSigningEnabled")) {
                        isPayloadSigningEnabled = optionObject.getBooleanValue("payloadSigningEnabled");
                    }
                }
            }
            // A system property is process-wide, so this switch applies to every S3 client in the
            // process, not only this one.
            System.setProperty("com.amazonaws.services.s3.enableV4", String.valueOf(enableV4));// Signature-V4签名算法开关
            options.setPayloadSigningEnabled(isPayloadSigningEnabled);

            String accessKey = params.getString("accessKey");
            String secretKey = params.getString("secretKey");
            mClient = new AmazonS3Client(new PropertiesCredentials(accessKey, secretKey), config);
            mClient.setEndpoint(params.getString("endpoint")); // 指定服务器endpoint
            mClient.setS3ClientOptions(options);
        }
    }

    public AmazonS3 getClient() {
        return mClient;
    }

    private ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            // The pool is sized to the CPU count, created on first use and then reused. For
            // example, 4 cores allow 4 concurrent puts, and further files queue.
            int nThreads = Runtime.getRuntime().availableProcessors();
            mExecutorService = Executors.newFixedThreadPool(nThreads);
        }
        return mExecutorService;
    }

    /**
     * Validation runs before any callback, and a single bad file aborts the whole batch before
     * anything uploads.
     */
    public void uploadFiles(JSONObject params, final JSCallback jsCallback) {
        if (params == null) {
            CallbackUtil.onCallback("onError", "params is null", jsCallback);
            return;
        }

        final String bucketName = params.getString("bucketName");
        if (TextUtils.isEmpty(bucketName)) {
            CallbackUtil.onCallback("onError", "bucketName is null", jsCallback);
            return;
        }
        JSONArray filesArray = params.getJSONArray("files");
        if (filesArray == null) {
            CallbackUtil.onCallback("onError", "files is null", jsCallback);
            return;
        }

        final List<PutObjectRequest> requests = new ArrayList<>();
        // Request order follows the array order, so position i here becomes the "index" reported
        // for that file.
        for (int i = 0; i < filesArray.size(); i++) {
            JSONObject item = filesArray.getJSONObject(i);
            // 文件不存在或是目录时报错
            File file = new File(item.getString("videoPath"));
            if (!file.exists() || !file.isFile()) {
                CallbackUtil.onCallback("onError", file.getAbsolutePath() + " is not exist or is dir", jsCallback);
                return;
            }

            // Each file uses the item's "objectKey", or else its own file name.
            String objectKey = (item.containsKey("objectKey") ? item.getString("objectKey") : file.getName());
            PutObjectRequest por = new PutObjectRequest(bucketName, objectKey, file);
            if (item.containsKey("metadata")) {
                // fastjson maps the metadata JSON onto ObjectMetadata as a bean.
                ObjectMetadata objectMetadata = JSON.toJavaObject(item.getJSONObject("metadata"), ObjectMetadata.class);
                por.setMetadata(objectMetadata);
            }
            requests.add(por);
        }
        // url过期时间
        long expire = 1000L * 60 * 60 * 24 * 7;
        if (params.containsKey("expire")) {
            expire = params.getLongValue("expire");
        }

        CallbackUtil.onKeepAliveCallback("onBegin", "", jsCallback);
        // The no-argument Handler binds to the calling thread's Looper, so results are handled on
        // the thread that called uploadFiles.
        Handler handler = new Handler() {
            // Counts the results of this batch alone, so batches in flight together don't mix.
            private int mUploadCount = 0;

            @Override
            public void handleMessage(Message msg) {
                // Workers always post code 1, failures included (as an errMsg), so a failed file
                // still counts toward completion.
                if (msg.what == 1) {
                    JSONObject fileResult = (JSONObject) msg.obj;
                    CallbackUtil.onKeepAliveCallback("onProgress", fileResult, jsCallback);
                    mUploadCount++;
                    // With 3 requests, whichever result arrives third triggers onCompleted,
                    // carrying only that file's result. With an empty files array no task runs, so
                    // only onBegin is sent.
                    if (mUploadCount == requests.size()) {
                        CallbackUtil.onKeepAliveCallback("onCompleted", fileResult, jsCallback);
                    }
                }
            }
        };
        for (int i = 0; i < requests.size(); i++) {
            // Results can arrive in any order, so the index lets the JavaScript side match each
            // one to its file.
            uploadFile(requests.get(i), i, expire, handler);
        }
    }

    /**
     * Worker for one batch item; it blocks on putObject inside a pool thread and never touches the
     * JavaScript callback directly.
     */
    private void uploadFile(final PutObjectRequest request, final int index, final long expire, final Handler handler) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject fileResult = new JSONObject();
                fileResult.put("index", index);
                try {
                    PutObjectResult por = mClient.putObject(request);
                    fileResult.put("result", JSON.toJSON(por));
                    // The URL is presigned for the same bucket and key, expiring "expire" ms from
                    // now.
                    fileResult.put("url", getShareUrl(request.getBucketName(), request.getKey(), expire));
                    fileResult.put("fileInfo", convertFileInfo(request.getFile()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fields filled before the failure remain, so a result may carry "result" but
                    // no "url" if presigning or hashing throws.
                    fileResult.put("errMsg", "Unable to upload file, upload was aborted.");
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = fileResult;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Checks run in this order: file, then objectKey, then bucketName, and the first failure ends
     * the call with a one-shot error.
     */
    public void uploadFile(JSONObject params, final JSCallback jsCallback) {
        if (params == null) {
            CallbackUtil.onCallback("onError", "params is null", jsCallback);
            return;
        }

        // 文件不存在或是目录时报错
        final File file = new File(params.getString("videoPath"));
        if (!file.exists() || !file.isFile()) {
            CallbackUtil.onCallback("onError", "file is not exist or is dir", jsCallback);
            return;
        }

        // An "objectKey" key present with a null or empty value fails the next check instead of
        // falling back to the file name.
        final String objectKey = (params.containsKey("objectKey") ? params.getString("objectKey") : file.getName());
        if (TextUtils.isEmpty(objectKey)) {
            CallbackUtil.onCallback("onError", "objectKey is null", jsCallback);
            return;
        }
        final String bucketName = params.getString("bucketName");
        if (TextUtils.isEmpty(bucketName)) {
            CallbackUtil.onCallback("onError", "bucketName is null", jsCallback);
            return;
        }

        CallbackUtil.onKeepAliveCallback("onBegin", "", jsCallback);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 0 is an error, 1 is a progress percentage, and 2 is the final result.
                if (msg.what == 0) {
                    // The one-shot invoke makes the error the last message this callback can
                    // receive.
                    CallbackUtil.onCallback("onError", (String) msg.obj, jsCallback);
                } else if (msg.what == 1) {
                    JSONObject progressJso = (JSONObject) msg.obj;
                    CallbackUtil.onKeepAliveCallback("onProgress", progressJso, jsCallback);
                } else if (msg.what == 2) {
                    JSONObject result = (JSONObject) msg.obj;
                    CallbackUtil.onKeepAliveCallback("onCompleted", result, jsCallback);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call builds its own TransferManager over the shared client.
                TransferManager manager = new TransferManager(mClient);
                Upload upload = manager.upload(bucketName, objectKey, file);
                try {
                    TransferProgress progress = upload.getProgress();
                    double sentPercent = -1;
                    // Polls until the upload is done and posts only changed values. For example,
                    // repeated reads of 12.5 produce one message.
                    while (!upload.isDone()) {
                        double percent = progress.getPercentTransferred();
                        if (percent == sentPercent) {
                            continue;
                        }
                        sentPercent = percent;
                        JSONObject progressJso = new JSONObject();
                        progressJso.put("percent", percent);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = progressJso;
                        handler.sendMessage(msg);
                        Log.i("upload", "percent:" + percent);
                    }

                    // If the upload failed, this call throws, and the catch sends code 0 instead
                    // of a result.
                    UploadResult result = upload.waitForUploadResult();
                    JSONObject fileResult = new JSONObject();
                    fileResult.put("result", JSON.toJSON(result));
                    fileResult.put("fileInfo", convertFileInfo(file));

                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = fileResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = "Unable to upload file, upload was aborted.";
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Declared to throw because of the MD5 step; a failure there sends the caller into its error
     * path.
     */
    private JSONObject convertFileInfo(File file) throws Exception {
        JSONObject fileInfo = new JSONObject();
        if (file != null) {
            fileInfo.put("fileName", file.getName());
            fileInfo.put("fileSize", file.length());
            fileInfo.put("filePath", file.getAbsolutePath());
            fileInfo.put("md5", MD5Util.md5HashCode(file.getAbsolutePath()));
        }
        return fileInfo;
    }

    /**
     * The expiry is relative to now. Uri.encode percent-encodes the whole URL, including ':' and
     * '/', so the receiver must decode it before use.
     */
    private String getShareUrl(String bucketName, String objectKey, long expireDt) {
        Date expirationDate = new Date(System.currentTimeMillis() + expireDt);
        String url = mClient.generatePresignedUrl(bucketName, objectKey, expirationDate).toString();
        return Uri.encode(url);
    }

    /**
     * Hashes the string's default-charset bytes; a null or empty input returns "", as does a
     * missing MD5 algorithm.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a signed byte into 0–255, and single digits are
                // zero-padded. For example, -1 gives "ff" and 5 gives "05", so the result is
                // always 32 lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a 32-character hex id: the MD5 of a random UUID's string form.
     */
    public static String random() {
        return CTOosManager.md5(UUID.randomUUID().toString());
    }
}
