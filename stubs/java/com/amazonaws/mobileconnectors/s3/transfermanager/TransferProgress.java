// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public class TransferProgress {
    private final long totalBytes;
    private volatile long bytesTransferred;

    TransferProgress(long totalBytes) { this.totalBytes = totalBytes; }

    void add(long bytes) { bytesTransferred += bytes; }

    public double getPercentTransferred() {
        return totalBytes == 0 ? 100 : 100.0 * bytesTransferred / totalBytes;
    }
}
