// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.identitymanagement.model;

/** What a listing shows of an access key: never its secret. */
public class AccessKeyMetadata {
    private final String accessKeyId;
    private String status;
    private boolean primary;

    public AccessKeyMetadata(String accessKeyId, String status, boolean primary) {
        this.accessKeyId = accessKeyId;
        this.status = status;
        this.primary = primary;
    }

    public String getAccessKeyId() { return accessKeyId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public boolean isPrimary() { return primary; }
    public void setPrimary(boolean primary) { this.primary = primary; }
}
