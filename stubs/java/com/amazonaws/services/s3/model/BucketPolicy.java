// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class BucketPolicy {
    private final String policyText;

    public BucketPolicy(String policyText) { this.policyText = policyText; }

    public String getPolicyText() { return policyText; }
}
