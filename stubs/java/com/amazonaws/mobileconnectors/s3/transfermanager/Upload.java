// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * One file's upload on its own thread: the store reads the file in chunks, each counted in the
 * progress after a short pause, as a network link would pace it.
 */
public class Upload {
    private static final int CHUNK = 8192;
    private static final long CHUNK_MILLIS = 5;

    private final TransferProgress progress;
    private final Thread thread;
    private volatile UploadResult result;
    private volatile RuntimeException failure;

    Upload(final AmazonS3 s3, final String bucketName, final String key, final File file) {
        progress = new TransferProgress(file.length());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FilterInputStream(new FileInputStream(file)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        try {
                            Thread.sleep(CHUNK_MILLIS);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        int n = super.read(b, off, Math.min(len, CHUNK));
                        progress.add(Math.max(n, 0));
                        return n;
                    }
                }) {
                    String eTag = s3.putObject(new PutObjectRequest(bucketName, key, in, null)).getETag();
                    result = new UploadResult(bucketName, key, eTag);
                } catch (IOException e) {
                    failure = new UncheckedIOException(e);
                } catch (RuntimeException e) {
                    failure = e;
                }
            }
        });
        thread.start();
    }

    public boolean isDone() { return !thread.isAlive(); }

    public TransferProgress getProgress() { return progress; }

    /** Waits for the end of the transfer: its result, or the failure that ended it. */
    public UploadResult waitForUploadResult() throws InterruptedException {
        thread.join();
        if (failure != null) {
            throw failure;
        }
        return result;
    }
}
