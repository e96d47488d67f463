// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class SetBucketLoggingConfigurationRequest {
    private final String bucketName;
    private final BucketLoggingConfiguration loggingConfiguration;

    public SetBucketLoggingConfigurationRequest(String bucketName, BucketLoggingConfiguration loggingConfiguration) {
        this.bucketName = bucketName;
        this.loggingConfiguration = loggingConfiguration;
    }

    public String getBucketName() { return bucketName; }
    public BucketLoggingConfiguration getLoggingConfiguration() { return loggingConfiguration; }
}
