// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.identitymanagement.model;

import java.util.ArrayList;
import java.util.List;

public class ListAccessKeysResult {
    private final List<AccessKeyMetadata> accessKeyMetadata = new ArrayList<>();

    public List<AccessKeyMetadata> getAccessKeyMetadata() { return accessKeyMetadata; }
}
