// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.Date;

public class Bucket {
    private final String name;
    private final Owner owner;
    private final Date creationDate = new Date();

    public Bucket(String name, Owner owner) {
        this.name = name;
        this.owner = owner;
    }

    public String getName() { return name; }
    public Owner getOwner() { return owner; }
    public Date getCreationDate() { return creationDate; }
}
