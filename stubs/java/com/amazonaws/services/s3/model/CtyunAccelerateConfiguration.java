// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.List;

public class CtyunAccelerateConfiguration {
    private String status;
    private List<String> ipWhiteLists;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public List<String> getIpWhiteLists() { return ipWhiteLists; }
    public void setIpWhiteLists(List<String> ipWhiteLists) { this.ipWhiteLists = ipWhiteLists; }
}
