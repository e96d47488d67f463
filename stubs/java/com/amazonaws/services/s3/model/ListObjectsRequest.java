// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class ListObjectsRequest {
    private String bucketName;
    private String prefix;
    private String marker;
    private Integer maxKeys;

    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getMarker() { return marker; }
    public void setMarker(String marker) { this.marker = marker; }
    public Integer getMaxKeys() { return maxKeys; }
    public void setMaxKeys(Integer maxKeys) { this.maxKeys = maxKeys; }
}
