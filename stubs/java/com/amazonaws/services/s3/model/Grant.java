// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class Grant {
    private final Owner grantee;
    private final String permission;

    public Grant(Owner grantee, String permission) {
        this.grantee = grantee;
        this.permission = permission;
    }

    public Owner getGrantee() { return grantee; }
    public String getPermission() { return permission; }
}
