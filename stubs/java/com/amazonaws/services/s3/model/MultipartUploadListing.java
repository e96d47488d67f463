// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.ArrayList;
import java.util.List;

/** The multipart uploads in progress in a bucket: the replacement starts none. */
public class MultipartUploadListing {
    private final String bucketName;
    private final List<Object> multipartUploads = new ArrayList<>();

    public MultipartUploadListing(String bucketName) { this.bucketName = bucketName; }

    public String getBucketName() { return bucketName; }
    public List<Object> getMultipartUploads() { return multipartUploads; }
}
