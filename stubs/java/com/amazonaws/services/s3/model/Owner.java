// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class Owner {
    private final String id;

    public Owner(String id) { this.id = id; }

    public String getId() { return id; }
    public String getDisplayName() { return id; }
}
