// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.Set;
import java.util.TreeSet;

/** The regions that the store's buckets name, for their metadata and for their data. */
public class CtyunGetRegionsResult {
    private final Set<String> metadataRegions = new TreeSet<>();
    private final Set<String> dataRegions = new TreeSet<>();

    public Set<String> getMetadataRegions() { return metadataRegions; }
    public Set<String> getDataRegions() { return dataRegions; }
}
