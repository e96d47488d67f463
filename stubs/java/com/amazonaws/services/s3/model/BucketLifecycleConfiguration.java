// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3.model;

import java.util.List;

public class BucketLifecycleConfiguration {
    private List<Rule> rules;

    public List<Rule> getRules() { return rules; }
    public void setRules(List<Rule> rules) { this.rules = rules; }

    /** Objects under prefix expire after expirationInDays while the rule's status is Enabled. */
    public static class Rule {
        private String id;
        private String prefix;
        private String status;
        private int expirationInDays;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPrefix() { return prefix; }
        public void setPrefix(String prefix) { this.prefix = prefix; }
        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
        public int getExpirationInDays() { return expirationInDays; }
        public void setExpirationInDays(int expirationInDays) { this.expirationInDays = expirationInDays; }
    }
}
