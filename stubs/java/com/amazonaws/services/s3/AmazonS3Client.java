// Stand-in for the OOS storage SDK and its service (not served here): one small working
// replacement of both. The client keeps the service's buckets, objects, bucket settings and access
// keys itself, in memory, one store per endpoint for the life of the process, and refuses what the
// service refuses with an AmazonS3Exception that carries the S3 error code.
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.identitymanagement.model.AccessKey;
import com.amazonaws.services.identitymanagement.model.AccessKeyMetadata;
import com.amazonaws.services.identitymanagement.model.DeleteAccessKeyRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysResult;
import com.amazonaws.services.identitymanagement.model.UpdateAccessKeyRequest;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.BucketCrossOriginConfiguration;
import com.amazonaws.services.s3.model.BucketLifecycleConfiguration;
import com.amazonaws.services.s3.model.BucketLoggingConfiguration;
import com.amazonaws.services.s3.model.BucketPolicy;
import com.amazonaws.services.s3.model.BucketWebsiteConfiguration;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.CtyunAccelerateConfiguration;
import com.amazonaws.services.s3.model.CtyunGetRegionsResult;
import com.amazonaws.services.s3.model.CtyunSetAccelerateConfigurationRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListMultipartUploadsRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.MultipartUploadListing;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.SetBucketLoggingConfigurationRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

public class AmazonS3Client implements AmazonS3 {
    /**
     * One store per endpoint string, shared by every client set to that endpoint for the life of
     * the process; the credentials are never checked against the store, unlike the real service,
     * which refuses requests it cannot authenticate.
     */
    private static final Map<String, Store> STORES = new HashMap<>();

    private final PropertiesCredentials credentials;
    private final ClientConfiguration configuration;
    private S3ClientOptions options;
    private String endpoint;
    private Store store;

    /**
     * Only keeps the credentials and configuration; the timeouts are never used, as no connection
     * is made.
     */
    public AmazonS3Client(PropertiesCredentials credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration;
    }

    /**
     * Picks or creates the in-memory store for this endpoint instead of pointing at a service;
     * store stays null until this runs, so the bucket, object and access key methods need this
     * call first.
     */
    @Override
    public void setEndpoint(String endpoint) {
        synchronized (STORES) {
            store = STORES.get(endpoint);
            if (store == null) {
                store = new Store();
                STORES.put(endpoint, store);
            }
        }
        this.endpoint = endpoint;
    }

    /**
     * The options are only kept; they change nothing here.
     */
    @Override
    public void setS3ClientOptions(S3ClientOptions options) {
        this.options = options;
    }

    //------------------------------buckets---------------------------------
    @Override
    public List<Bucket> listBuckets() {
        List<Bucket> buckets = new ArrayList<>();
        for (StoredBucket bucket : store.buckets.values()) {
            buckets.add(bucket.bucket);
        }
        return buckets;
    }

    @Override
    public Bucket createBucket(CreateBucketRequest request) {
        StoredBucket bucket = new StoredBucket(new Bucket(request.getBucketName(), new Owner(credentials.getAWSAccessKeyId())), request);
        if (store.buckets.putIfAbsent(request.getBucketName(), bucket) != null) {
            throw new AmazonS3Exception("The requested bucket name is not available", "BucketAlreadyExists");
        }
        return bucket.bucket;
    }

    @Override
    public String getBucketLocation(String bucketName) {
        return bucket(bucketName).request.getMetadataLocation();
    }

    /**
     * Always one full-control grant to the bucket owner, since the store keeps no ACLs of its own.
     */
    @Override
    public AccessControlList getBucketAcl(String bucketName) {
        return new AccessControlList(bucket(bucketName).bucket.getOwner());
    }

    @Override
    public void deleteBucket(String bucketName) {
        if (!bucket(bucketName).objects.isEmpty()) {
            throw new AmazonS3Exception("The bucket you tried to delete is not empty", "BucketNotEmpty");
        }
        store.buckets.remove(bucketName);
    }

    @Override
    public CtyunGetRegionsResult ctyunGetRegions() {
        CtyunGetRegionsResult result = new CtyunGetRegionsResult();
        for (StoredBucket bucket : store.buckets.values()) {
            if (bucket.request.getMetadataLocation() != null) {
                result.getMetadataRegions().add(bucket.request.getMetadataLocation());
            }
            if (bucket.request.getDataLocation() != null && bucket.request.getDataLocation().getLocation() != null) {
                result.getDataRegions().add(bucket.request.getDataLocation().getLocation());
            }
        }
        return result;
    }

    //------------------------------objects---------------------------------
    @Override
    public PutObjectResult putObject(PutObjectRequest request) {
        StoredBucket bucket = bucket(request.getBucketName());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream in = request.getFile() != null ? new FileInputStream(request.getFile()) : request.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] data = content.toByteArray();
        ObjectMetadata metadata = request.getMetadata() != null ? request.getMetadata() : new ObjectMetadata();
        if (metadata.getContentType() == null) {
            metadata.setContentType("application/octet-stream");
        }
        metadata.setContentLength(data.length);
        metadata.setETag(DigestUtils.md5Hex(data));
        metadata.setLastModified(new Date());
        bucket.objects.put(request.getKey(), new StoredObject(data, metadata));
        return new PutObjectResult(metadata.getETag());
    }

    @Override
    public ObjectMetadata getObject(GetObjectRequest request, File destinationFile) {
        StoredObject object = object(request.getBucketName(), request.getKey());
        try (OutputStream out = new FileOutputStream(destinationFile)) {
            out.write(object.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return object.metadata;
    }

    @Override
    public ObjectListing listObjects(ListObjectsRequest request) {
        NavigableMap<String, StoredObject> objects = bucket(request.getBucketName()).objects;
        if (request.getMarker() != null) {
            objects = objects.tailMap(request.getMarker(), false);
        }
        int maxKeys = request.getMaxKeys() != null ? request.getMaxKeys() : 1000;
        ObjectListing listing = new ObjectListing(request);
        List<S3ObjectSummary> summaries = listing.getObjectSummaries();
        for (Map.Entry<String, StoredObject> entry : objects.entrySet()) {
            if (request.getPrefix() != null && !entry.getKey().startsWith(request.getPrefix())) {
                continue;
            }
            if (summaries.size() == maxKeys) {
                listing.setNextMarker(summaries.get(maxKeys - 1).getKey());
                break;
            }
            summaries.add(new S3ObjectSummary(entry.getKey(), entry.getValue().metadata));
        }
        return listing;
    }

    /**
     * A missing key throws NoSuchKey here, whereas S3 answers a delete of a key that does not
     * exist with success.
     */
    @Override
    public void deleteObject(String bucketName, String key) {
        object(bucketName, key);
        bucket(bucketName).objects.remove(key);
    }

    /**
     * Query-string authentication (version 2): the access key id, the expiry in epoch seconds and
     * an HMAC-SHA1 signature with the secret key over the method, expiry and resource.
     */
    @Override
    public URL generatePresignedUrl(String bucketName, String key, Date expiration) {
        long expires = expiration.getTime() / 1000;
        String resource = "/" + bucketName + "/" + key;
        byte[] signature = new HmacUtils(HmacAlgorithms.HMAC_SHA_1, credentials.getAWSSecretKey())
                .hmac("GET\n\n\n" + expires + "\n" + resource);
        try {
            return new URL((endpoint.contains("://") ? endpoint : "http://" + endpoint) + resource
                    + "?AWSAccessKeyId=" + URLEncoder.encode(credentials.getAWSAccessKeyId(), "UTF-8")
                    + "&Expires=" + expires + "&Signature=" + URLEncoder.encode(Base64.encodeBase64String(signature), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    //------------------------------bucket settings---------------------------------
    @Override
    public void setBucketPolicy(String bucketName, String policyText) {
        // Any text is stored as the policy; S3 rejects a malformed policy document, and this store
        // does not.
        bucket(bucketName).settings.put("policy", new BucketPolicy(policyText));
    }

    @Override
    public BucketPolicy getBucketPolicy(String bucketName) {
        return (BucketPolicy) bucket(bucketName).settings.get("policy");
    }

    @Override
    public void deleteBucketPolicy(String bucketName) {
        bucket(bucketName).settings.remove("policy");
    }

    @Override
    public void setBucketWebsiteConfiguration(String bucketName, BucketWebsiteConfiguration configuration) {
        bucket(bucketName).settings.put("website", configuration);
    }

    @Override
    public BucketWebsiteConfiguration getBucketWebsiteConfiguration(String bucketName) {
        return (BucketWebsiteConfiguration) bucket(bucketName).settings.get("website");
    }

    @Override
    public void deleteBucketWebsiteConfiguration(String bucketName) {
        bucket(bucketName).settings.remove("website");
    }

    @Override
    public void setBucketLoggingConfiguration(SetBucketLoggingConfigurationRequest request) {
        bucket(request.getBucketName()).settings.put("logging", request.getLoggingConfiguration());
    }

    @Override
    public BucketLoggingConfiguration getBucketLoggingConfiguration(String bucketName) {
        return (BucketLoggingConfiguration) bucket(bucketName).settings.get("logging");
    }

    @Override
    public void setBucketLifecycleConfiguration(String bucketName, BucketLifecycleConfiguration configuration) {
        bucket(bucketName).settings.put("lifecycle", configuration);
    }

    @Override
    public BucketLifecycleConfiguration getBucketLifecycleConfiguration(String bucketName) {
        return (BucketLifecycleConfiguration) bucket(bucketName).settings.get("lifecycle");
    }

    @Override
    public void deleteBucketLifecycleConfiguration(String bucketName) {
        bucket(bucketName).settings.remove("lifecycle");
    }

    @Override
    public void setBucketCrossOriginConfiguration(String bucketName, BucketCrossOriginConfiguration configuration) {
        bucket(bucketName).settings.put("cors", configuration);
    }

    @Override
    public BucketCrossOriginConfiguration getBucketCrossOriginConfiguration(String bucketName) {
        return (BucketCrossOriginConfiguration) bucket(bucketName).settings.get("cors");
    }

    @Override
    public void deleteBucketCrossOriginConfiguration(String bucketName) {
        bucket(bucketName).settings.remove("cors");
    }

    @Override
    public void ctyunSetAccelerate(CtyunSetAccelerateConfigurationRequest request) {
        bucket(request.getBucketName()).settings.put("accelerate", request.getAccelerateConfiguration());
    }

    @Override
    public CtyunAccelerateConfiguration ctyunGetAccelerate(String bucketName) {
        return (CtyunAccelerateConfiguration) bucket(bucketName).settings.get("accelerate");
    }

    /**
     * Always an empty listing for an existing bucket, as the store keeps no multipart uploads.
     */
    @Override
    public MultipartUploadListing listMultipartUploads(ListMultipartUploadsRequest request) {
        return new MultipartUploadListing(bucket(request.getBucketName()).bucket.getName());
    }

    //------------------------------access keys---------------------------------
    @Override
    public AccessKey ctyunCreateAccessKey() {
        AccessKey key = new AccessKey(random().substring(0, 20).toUpperCase(), random().substring(0, 8) + random());
        store.accessKeys.put(key.getAccessKeyId(), key);
        return key;
    }

    @Override
    public ListAccessKeysResult ctyunListAccessKeys(ListAccessKeysRequest request) {
        ListAccessKeysResult result = new ListAccessKeysResult();
        for (AccessKey key : store.accessKeys.values()) {
            result.getAccessKeyMetadata().add(new AccessKeyMetadata(key.getAccessKeyId(), key.getStatus(), key.isPrimary()));
        }
        return result;
    }

    @Override
    public void ctyunUpdateAccessKey(UpdateAccessKeyRequest request) {
        AccessKey key = accessKey(request.getAccessKeyId());
        if (request.getStatus() != null) {
            key.setStatus(request.getStatus());
        }
        if (request.getPrimary() != null) {
            key.setPrimary(request.getPrimary());
        }
    }

    @Override
    public void ctyunDeleteAccessKey(DeleteAccessKeyRequest request) {
        store.accessKeys.remove(accessKey(request.getAccessKeyId()).getAccessKeyId());
    }

    //------------------------------the store---------------------------------
    private StoredBucket bucket(String bucketName) {
        StoredBucket bucket = bucketName == null ? null : store.buckets.get(bucketName);
        if (bucket == null) {
            throw new AmazonS3Exception("The specified bucket does not exist", "NoSuchBucket");
        }
        return bucket;
    }

    private StoredObject object(String bucketName, String key) {
        StoredObject object = key == null ? null : bucket(bucketName).objects.get(key);
        if (object == null) {
            throw new AmazonS3Exception("The specified key does not exist", "NoSuchKey");
        }
        return object;
    }

    private AccessKey accessKey(String accessKeyId) {
        AccessKey key = accessKeyId == null ? null : store.accessKeys.get(accessKeyId);
        if (key == null) {
            throw new AmazonS3Exception("The specified access key does not exist", "NoSuchAccessKey");
        }
        return key;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static class Store {
        final Map<String, StoredBucket> buckets = new ConcurrentSkipListMap<>();
        final Map<String, AccessKey> accessKeys = new ConcurrentSkipListMap<>();
    }

    private static class StoredBucket {
        final Bucket bucket;
        final CreateBucketRequest request;
        final ConcurrentSkipListMap<String, StoredObject> objects = new ConcurrentSkipListMap<>();
        final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<String, Object>());

        StoredBucket(Bucket bucket, CreateBucketRequest request) {
            this.bucket = bucket;
            this.request = request;
        }
    }

    private static class StoredObject {
        final byte[] data;
        final ObjectMetadata metadata;

        StoredObject(byte[] data, ObjectMetadata metadata) {
            this.data = data;
            this.metadata = metadata;
        }
    }
}
