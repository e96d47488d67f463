// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;

public class TransferManager {
    private final AmazonS3 s3;

    public TransferManager(AmazonS3 s3) { this.s3 = s3; }

    public Upload upload(String bucketName, String key, File file) {
        return new Upload(s3, bucketName, key, file);
    }
}
