// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.Date;

public class S3ObjectSummary {
    private final String key;
    private final ObjectMetadata metadata;

    public S3ObjectSummary(String key, ObjectMetadata metadata) {
        this.key = key;
        this.metadata = metadata;
    }

    public String getKey() { return key; }
    public long getSize() { return metadata.getContentLength(); }
    public String getETag() { return metadata.getETag(); }
    public Date getLastModified() { return metadata.getLastModified(); }
}
