// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class CtyunSetAccelerateConfigurationRequest {
    private final String bucketName;
    private final CtyunAccelerateConfiguration accelerateConfiguration;

    public CtyunSetAccelerateConfigurationRequest(String bucketName, CtyunAccelerateConfiguration accelerateConfiguration) {
        this.bucketName = bucketName;
        this.accelerateConfiguration = accelerateConfiguration;
    }

    public String getBucketName() { return bucketName; }
    public CtyunAccelerateConfiguration getAccelerateConfiguration() { return accelerateConfiguration; }
}
