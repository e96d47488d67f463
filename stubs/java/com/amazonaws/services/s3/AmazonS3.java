// Stand-in for the OOS storage SDK and its service (not served here): see AmazonS3Client.
package com.amazonaws.services.s3;

import com.amazonaws.services.identitymanagement.model.AccessKey;
import com.amazonaws.services.identitymanagement.model.DeleteAccessKeyRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysResult;
import com.amazonaws.services.identitymanagement.model.UpdateAccessKeyRequest;
import com.amazonaws.services.s3.model.AccessControlList;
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
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.SetBucketLoggingConfigurationRequest;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;

public interface AmazonS3 {
    void setEndpoint(String endpoint);

    void setS3ClientOptions(S3ClientOptions options);

    List<Bucket> listBuckets();

    Bucket createBucket(CreateBucketRequest request);

    String getBucketLocation(String bucketName);

    AccessControlList getBucketAcl(String bucketName);

    void deleteBucket(String bucketName);

    CtyunGetRegionsResult ctyunGetRegions();

    PutObjectResult putObject(PutObjectRequest request);

    ObjectMetadata getObject(GetObjectRequest request, File destinationFile);

    ObjectListing listObjects(ListObjectsRequest request);

    void deleteObject(String bucketName, String key);

    URL generatePresignedUrl(String bucketName, String key, Date expiration);

    void setBucketPolicy(String bucketName, String policyText);

    BucketPolicy getBucketPolicy(String bucketName);

    void deleteBucketPolicy(String bucketName);

    void setBucketWebsiteConfiguration(String bucketName, BucketWebsiteConfiguration configuration);

    BucketWebsiteConfiguration getBucketWebsiteConfiguration(String bucketName);

    void deleteBucketWebsiteConfiguration(String bucketName);

    void setBucketLoggingConfiguration(SetBucketLoggingConfigurationRequest request);

    BucketLoggingConfiguration getBucketLoggingConfiguration(String bucketName);

    void setBucketLifecycleConfiguration(String bucketName, BucketLifecycleConfiguration configuration);

    BucketLifecycleConfiguration getBucketLifecycleConfiguration(String bucketName);

    void deleteBucketLifecycleConfiguration(String bucketName);

    void setBucketCrossOriginConfiguration(String bucketName, BucketCrossOriginConfiguration configuration);

    BucketCrossOriginConfiguration getBucketCrossOriginConfiguration(String bucketName);

    void deleteBucketCrossOriginConfiguration(String bucketName);

    void ctyunSetAccelerate(CtyunSetAccelerateConfigurationRequest request);

    CtyunAccelerateConfiguration ctyunGetAccelerate(String bucketName);

    MultipartUploadListing listMultipartUploads(ListMultipartUploadsRequest request);

    AccessKey ctyunCreateAccessKey();

    ListAccessKeysResult ctyunListAccessKeys(ListAccessKeysRequest request);

    void ctyunUpdateAccessKey(UpdateAccessKeyRequest request);

    void ctyunDeleteAccessKey(DeleteAccessKeyRequest request);
}
