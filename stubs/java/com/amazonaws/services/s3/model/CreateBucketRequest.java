// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class CreateBucketRequest {
    private final String bucketName;
    private final String metadataLocation;
    private final CtyunBucketDataLocation dataLocation;

    public CreateBucketRequest(String bucketName, String metadataLocation, CtyunBucketDataLocation dataLocation) {
        this.bucketName = bucketName;
        this.metadataLocation = metadataLocation;
        this.dataLocation = dataLocation;
    }

    public String getBucketName() { return bucketName; }
    public String getMetadataLocation() { return metadataLocation; }
    public CtyunBucketDataLocation getDataLocation() { return dataLocation; }
}
