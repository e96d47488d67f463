// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class BucketLoggingConfiguration {
    private String destinationBucketName;
    private String logFilePrefix;

    public String getDestinationBucketName() { return destinationBucketName; }
    public void setDestinationBucketName(String destinationBucketName) { this.destinationBucketName = destinationBucketName; }
    public String getLogFilePrefix() { return logFilePrefix; }
    public void setLogFilePrefix(String logFilePrefix) { this.logFilePrefix = logFilePrefix; }
}
