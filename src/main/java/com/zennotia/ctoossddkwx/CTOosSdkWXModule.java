/*
 * Exposes object-storage operations to Weex scripts as module methods, each a thin wrapper over
 * the AmazonS3 client fetched from CTOosManager.getInstance().getClient() on every call. init and
 * the two upload methods hand their options and callback straight to that manager. The others bind
 * JSON options onto SDK request or configuration classes with fastjson, call the client, and turn
 * the SDK result back into JSON with JSON.toJSON. No client is held in this class, so every call
 * depends on what the manager returns at that moment. When getClient() returns null, the setters
 * do nothing and the getters pass null to the conversion instead of calling the service.
 */
package com.zennotia.ctoossddkwx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.services.identitymanagement.model.DeleteAccessKeyRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysRequest;
import com.amazonaws.services.identitymanagement.model.UpdateAccessKeyRequest;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.BucketCrossOriginConfiguration;
import com.amazonaws.services.s3.model.BucketLifecycleConfiguration;
import com.amazonaws.services.s3.model.BucketLoggingConfiguration;
import com.amazonaws.services.s3.model.BucketPolicy;
import com.amazonaws.services.s3.model.BucketWebsiteConfiguration;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.CtyunAccelerateConfiguration;
import com.amazonaws.services.s3.model.CtyunBucketDataLocation;
import com.amazonaws.services.s3.model.CtyunSetAccelerateConfigurationRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListMultipartUploadsRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.MultipartUploadListing;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.SetBucketLoggingConfigurationRequest;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.List;

/**
 * Methods marked uiThread = false run off the UI thread and can hand their return value
 * synchronously back to the calling script. The void methods use the default threading and take no
 * callback, so the script never learns whether they succeeded.
 */
public class CTOosSdkWXModule extends WXModule {

    //------------------------------设置---------------------------------
    @JSMethod
    public void init(JSONObject options) {
        // Options go unchanged to the shared manager instance, the same instance that every method
        // below asks for its client.
        CTOosManager.getInstance().init(options);
    }

    //------------------------------公共---------------------------------
    @JSMethod
    public void uploadFile(JSONObject options, JSCallback callback) {
        // The upload work, and any reply through callback, are left to the manager; this method
        // returns nothing itself.
        CTOosManager.getInstance().uploadFile(options, callback);
    }

    @JSMethod
    public void uploadFiles(JSONObject options, JSCallback callback) {
        // Same hand-off as uploadFile, using the multi-file form of the options.
        CTOosManager.getInstance().uploadFiles(options, callback);
    }


    private CtyunBucketDataLocation dataLocation = null;


    //------------------------------存储桶管理---------------------------------
    @JSMethod(uiThread = false)
    public JSONArray listBuckets() {
        // The list stays null when there is no client, so a missing client yields the conversion
        // of null rather than an empty array.
        List<Bucket> buckets = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            buckets = client.listBuckets();
        }
        return (JSONArray) JSON.toJSON(buckets);
    }

    @JSMethod(uiThread = false)
    public JSONObject ctyunGetRegions() {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        // Keeps the service call behind the client check while still converting and returning the
        // result in a single expression.
        return (JSONObject) JSON.toJSON(client != null ? client.ctyunGetRegions() : null);
    }

    @JSMethod(uiThread = false)
    public JSONObject createBucket(JSONObject options) {
        Bucket bucket = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null && options != null) {
            // The request's region is read from the metadataLocation key, not from a key named
            // region. For example, {"bucketName":"b1","metadataLocation":"r1"} creates b1 in
            // region r1 with no data location.
            String bucketName = options.getString("bucketName");
            String region = options.getString("metadataLocation");
            CtyunBucketDataLocation location = null;
            // Both the containsKey test and the null test are needed. A missing key and a key
            // mapped to null each leave location null, and that null is passed to the request as
            // is.
            if (options.containsKey("dataLocation")) {
                JSONObject json = options.getJSONObject("dataLocation");
                if (json != null) {
                    location = JSON.toJavaObject(json, CtyunBucketDataLocation.class);
                }
            }
            bucket = client.createBucket(new CreateBucketRequest(bucketName, region, location));
        }
        return (JSONObject) JSON.toJSON(bucket);
    }

    @JSMethod(uiThread = false)
    public String getBucketLocation(String bucketName) {
        String bucketLocation = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            bucketLocation = client.getBucketLocation(bucketName);
        }
        return bucketLocation;
    }

    @JSMethod(uiThread = false)
    public JSONObject getBucketAcl(String bucketName) {
        AccessControlList accessControlList = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            accessControlList = client.getBucketAcl(bucketName);
        }
        return (JSONObject) JSON.toJSON(accessControlList);
    }

    @JSMethod(uiThread = false)
    public JSONObject listObjects(JSONObject options) {
        ObjectListing objectListing = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null && options != null) {
            // fastjson binds option keys to the request's bean properties by name, so keys such as
            // bucketName or prefix must match the setters of ListObjectsRequest.
            ListObjectsRequest listObjectsRequest = JSON.toJavaObject(options, ListObjectsRequest.class);
            objectListing = client.listObjects(listObjectsRequest);
        }
        return (JSONObject) JSON.toJSON(objectListing);
    }

    @JSMethod
    public void deleteBucket(String bucketName) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.deleteBucket(bucketName);
        }
    }

    @JSMethod
    public void setBucketPolicy(String bucketName, String policyJson) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            // policyJson is sent exactly as given; no parsing or checking happens on this side.
            client.setBucketPolicy(bucketName, policyJson);
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject getBucketPolicy(String bucketName) {
        BucketPolicy bucketPolicy = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            bucketPolicy = client.getBucketPolicy(bucketName);
        }
        return (JSONObject) JSON.toJSON(bucketPolicy);
    }

    @JSMethod
    public void deleteBucketPolicy(String bucketName) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.deleteBucketPolicy(bucketName);
        }
    }

    @JSMethod
    public void setBucketWebsiteConfiguration(String bucketName, JSONObject options) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null && options != null) {
            // Website settings are bound from options by property name. A null options object
            // skips the call, just as a null client does.
            client.setBucketWebsiteConfiguration(bucketName, JSON.toJavaObject(options, BucketWebsiteConfiguration.class));
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject getBucketWebsiteConfiguration(String bucketName) {
        BucketWebsiteConfiguration bucketWebsiteConfiguration = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            bucketWebsiteConfiguration = client.getBucketWebsiteConfiguration(bucketName);
        }
        return (JSONObject) JSON.toJSON(bucketWebsiteConfiguration);
    }

    @JSMethod
    public void deleteBucketWebsiteConfiguration(String bucketName) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.deleteBucketWebsiteConfiguration(bucketName);
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject listMultipartUploads(String bucketName) {
        MultipartUploadListing multipartUploadListing = null;
        // Only the bucket is named, so prefix, key marker and upload-id marker stay unset on this
        // request.
        ListMultipartUploadsRequest request = new ListMultipartUploadsRequest(bucketName);
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            multipartUploadListing = client.listMultipartUploads(request);
        }
        return (JSONObject) JSON.toJSON(multipartUploadListing);
    }

    @JSMethod
    public void setBucketLoggingConfiguration(JSONObject options) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null && options != null) {
            // This is the bucket whose logging is being configured. Where the logs are written is
            // carried inside loggingConfiguration.
            String targetBucketName = options.getString("bucketName");
            BucketLoggingConfiguration loggingConfiguration = null;
            JSONObject json = options.getJSONObject("loggingConfiguration");
            // If the loggingConfiguration key is missing, the configuration stays null, and the
            // request is still sent with that null.
            if (json != null) {
                loggingConfiguration = JSON.toJavaObject(json, BucketLoggingConfiguration.class);
            }
            client.setBucketLoggingConfiguration(new SetBucketLoggingConfigurationRequest(targetBucketName, loggingConfiguration));
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject getBucketLoggingConfiguration(String bucketName) {
        BucketLoggingConfiguration loggingConfiguration = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            loggingConfiguration = client.getBucketLoggingConfiguration(bucketName);
        }
        return (JSONObject) JSON.toJSON(loggingConfiguration);
    }

    @JSMethod
    public void setBucketLifecycleConfiguration(String bucketName, JSONObject options) {
        // Lifecycle rules come from options, bound by property name onto
        // BucketLifecycleConfiguration.
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.setBucketLifecycleConfiguration(bucketName,
                    JSON.toJavaObject(options, BucketLifecycleConfiguration.class));
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject getBucketLifecycleConfiguration(String bucketName) {
        BucketLifecycleConfiguration bucketLifecycleConfiguration = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            bucketLifecycleConfiguration = client.getBucketLifecycleConfiguration(bucketName);
        }
        return (JSONObject) JSON.toJSON(bucketLifecycleConfiguration);
    }

    @JSMethod
    public void deleteBucketLifecycleConfiguration(String bucketName) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.deleteBucketLifecycleConfiguration(bucketName);
        }
    }

    @JSMethod
    public void ctyunSetAccelerate(String bucketName, JSONObject options) {
        // The configuration and the request are built from options before the client check, so
        // this conversion runs even when there is no client.
        CtyunAccelerateConfiguration accelerateConfiguration = JSON.toJavaObject(options, CtyunAccelerateConfiguration.class);
        CtyunSetAccelerateConfigurationRequest request = new CtyunSetAccelerateConfigurationRequest(bucketName, accelerateConfiguration);
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.ctyunSetAccelerate(request);
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject ctyunGetAccelerate(String bucketName) {
        CtyunAccelerateConfiguration accelerateConfiguration = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            accelerateConfiguration = client.ctyunGetAccelerate(bucketName);
        }
        return (JSONObject) JSON.toJSON(accelerateConfiguration);
    }

    @JSMethod
    public void setBucketCrossOriginConfiguration(String bucketName,JSONObject options) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            // CORS rules are bound from options by property name onto
            // BucketCrossOriginConfiguration.
            BucketCrossOriginConfiguration bucketCrossOriginConfiguration = JSON.toJavaObject(options, BucketCrossOriginConfiguration.class);
            client.setBucketCrossOriginConfiguration(bucketName,bucketCrossOriginConfiguration);
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject getBucketCrossOriginConfiguration(String bucketName) {
        BucketCrossOriginConfiguration bucketCrossOriginConfiguration = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            bucketCrossOriginConfiguration = client.getBucketCrossOriginConfiguration(bucketName);
        }
        return (JSONObject) JSON.toJSON(bucketCrossOriginConfiguration);
    }

    @JSMethod
    public void deleteBucketCrossOriginConfiguration(String bucketName){
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.deleteBucketCrossOriginConfiguration(bucketName);
        }
    }

    //------------------------------对象控制---------------------------------
    @JSMethod(uiThread = false)
    public JSONObject putObject(String path, String bucketName, String key, JSONObject options) {
        // The file at path becomes the upload body.
        File file = new File(path);
        PutObjectRequest request = new PutObjectRequest(bucketName, key, file);
        // Object metadata, such as content type, comes from options and is bound onto
        // ObjectMetadata.
        request.setMetadata(JSON.toJavaObject(options, ObjectMetadata.class));
        PutObjectResult result = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            result = client.putObject(request);
        }
        return (JSONObject) JSON.toJSON(result);
    }

    @JSMethod(uiThread = false)
    public JSONObject getObject(String path, String bucketName, String key) {
        // The object's content is written into the file at path, and only the returned metadata
        // goes back to the script.
        File file = new File(path);
        GetObjectRequest request = new GetObjectRequest(bucketName, key);
        ObjectMetadata metadata = null;
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            metadata = client.getObject(request, file);
        }
        return (JSONObject) JSON.toJSON(metadata);
    }

    @JSMethod
    public void deleteObject(String bucketName, String key) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null) {
            client.deleteObject(bucketName, key);
        }
    }

    //------------------------------AccessKey管理---------------------------------
    @JSMethod(uiThread = false)
    public JSONObject ctyunCreateAccessKey() {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        return (JSONObject) JSON.toJSON(client != null ? client.ctyunCreateAccessKey() : null);
    }

    @JSMethod
    public void ctyunDeleteAccessKey(JSONObject options) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null && options != null) {
            // Options are bound onto the IAM DeleteAccessKeyRequest by property name, so the key
            // to delete is named inside options.
            client.ctyunDeleteAccessKey(JSON.toJavaObject(options, DeleteAccessKeyRequest.class));
        }
    }

    @JSMethod
    public void ctyunUpdateAccessKey(JSONObject options) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        if (client != null && options != null) {
            // Uses the same binding as the delete, this time onto UpdateAccessKeyRequest, which
            // carries the key id and its new status.
            client.ctyunUpdateAccessKey(JSON.toJavaObject(options, UpdateAccessKeyRequest.class));
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject ctyunListAccessKeys(JSONObject options) {
        AmazonS3 client = CTOosManager.getInstance().getClient();
        // Null options are handled like a missing client: no service call is made, and null goes
        // to the conversion.
        return (JSONObject) JSON.toJSON(client != null && options != null
                ? client.ctyunListAccessKeys(JSON.toJavaObject(options, ListAccessKeysRequest.class)) : null);
    }

}
