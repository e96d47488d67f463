// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3;

/** Signing options; only kept, as the store is in memory. */
public class S3ClientOptions {
    private boolean payloadSigningEnabled;

    public boolean isPayloadSigningEnabled() { return payloadSigningEnabled; }
    public void setPayloadSigningEnabled(boolean payloadSigningEnabled) { this.payloadSigningEnabled = payloadSigningEnabled; }
}
