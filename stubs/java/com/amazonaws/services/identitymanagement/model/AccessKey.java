// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.identitymanagement.model;

/** A new access key with its secret, as created. */
public class AccessKey extends AccessKeyMetadata {
    private final String secretAccessKey;

    public AccessKey(String accessKeyId, String secretAccessKey) {
        super(accessKeyId, "Active", false);
        this.secretAccessKey = secretAccessKey;
    }

    public String getSecretAccessKey() { return secretAccessKey; }
}
