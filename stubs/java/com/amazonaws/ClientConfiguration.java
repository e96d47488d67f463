// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws;

/** Connection settings; only kept, as the store is in memory. */
public class ClientConfiguration {
    private int connectionTimeout;
    private int socketTimeout;

    public int getConnectionTimeout() { return connectionTimeout; }
    public void setConnectionTimeout(int connectionTimeout) { this.connectionTimeout = connectionTimeout; }
    public int getSocketTimeout() { return socketTimeout; }
    public void setSocketTimeout(int socketTimeout) { this.socketTimeout = socketTimeout; }
}
