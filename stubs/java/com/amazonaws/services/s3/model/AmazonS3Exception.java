// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

/** A request that the service refuses, with its S3 error code (NoSuchBucket, NoSuchKey, ...). */
public class AmazonS3Exception extends RuntimeException {
    private final String errorCode;

    public AmazonS3Exception(String message, String errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public String getErrorCode() { return errorCode; }
}
