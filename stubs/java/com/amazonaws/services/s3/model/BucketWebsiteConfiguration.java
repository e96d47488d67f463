// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

public class BucketWebsiteConfiguration {
    private String indexDocumentSuffix;
    private String errorDocument;

    public String getIndexDocumentSuffix() { return indexDocumentSuffix; }
    public void setIndexDocumentSuffix(String indexDocumentSuffix) { this.indexDocumentSuffix = indexDocumentSuffix; }
    public String getErrorDocument() { return errorDocument; }
    public void setErrorDocument(String errorDocument) { this.errorDocument = errorDocument; }
}
