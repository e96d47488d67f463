// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.mobileconnectors.s3.transfermanager.model;

public class UploadResult {
    private final String bucketName;
    private final String key;
    private final String eTag;

    public UploadResult(String bucketName, String key, String eTag) {
        this.bucketName = bucketName;
        this.key = key;
        this.eTag = eTag;
    }

    public String getBucketName() { return bucketName; }
    public String getKey() { return key; }
    public String getETag() { return eTag; }
}
