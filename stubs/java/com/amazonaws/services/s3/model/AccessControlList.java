// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.Collections;
import java.util.List;

/** A bucket's ACL: its owner holds full control. */
public class AccessControlList {
    private final Owner owner;

    public AccessControlList(Owner owner) { this.owner = owner; }

    public Owner getOwner() { return owner; }
    public List<Grant> getGrants() { return Collections.singletonList(new Grant(owner, "FullControl")); }
}
