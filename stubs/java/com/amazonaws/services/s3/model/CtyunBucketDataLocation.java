// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

/** Where a bucket keeps its data: a type and the region it names. */
public class CtyunBucketDataLocation {
    private String type;
    private String location;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
}
