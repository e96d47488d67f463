// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.ArrayList;
import java.util.List;

/** One page of a bucket's objects in key order; nextMarker continues a truncated page. */
public class ObjectListing {
    private final ListObjectsRequest request;
    private final List<S3ObjectSummary> objectSummaries = new ArrayList<>();
    private String nextMarker;

    public ObjectListing(ListObjectsRequest request) { this.request = request; }

    public String getBucketName() { return request.getBucketName(); }
    public String getPrefix() { return request.getPrefix(); }
    public String getMarker() { return request.getMarker(); }
    public List<S3ObjectSummary> getObjectSummaries() { return objectSummaries; }
    public boolean isTruncated() { return nextMarker != null; }
    public String getNextMarker() { return nextMarker; }
    public void setNextMarker(String nextMarker) { this.nextMarker = nextMarker; }
}
