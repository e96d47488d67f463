// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.auth;

public class PropertiesCredentials {
    private final String accessKey;
    private final String secretKey;

    public PropertiesCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getAWSAccessKeyId() { return accessKey; }
    public String getAWSSecretKey() { return secretKey; }
}
