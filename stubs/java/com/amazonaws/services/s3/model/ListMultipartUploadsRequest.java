// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class ListMultipartUploadsRequest {
    private final String bucketName;

    public ListMultipartUploadsRequest(String bucketName) { this.bucketName = bucketName; }

    public String getBucketName() { return bucketName; }
}
