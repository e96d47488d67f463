// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.io.File;
import java.io.InputStream;

/** An object's content from a file, or from a stream. */
public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private File file;
    private InputStream inputStream;
    private ObjectMetadata metadata;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public PutObjectRequest(String bucketName, String key, InputStream inputStream, ObjectMetadata metadata) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
        this.metadata = metadata;
    }

    public String getBucketName() { return bucketName; }
    public String getKey() { return key; }
    public File getFile() { return file; }
    public InputStream getInputStream() { return inputStream; }
    public ObjectMetadata getMetadata() { return metadata; }
    public void setMetadata(ObjectMetadata metadata) { this.metadata = metadata; }
}
