// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.identitymanagement.model;

/** Lists every access key of the store. */
public class ListAccessKeysRequest {
}
