/*
 * Exercises the storage module's calls under Robolectric, with an activity-backed instance and a
 * first init made before each test. Bucket, object, bucket-setting and access-key calls return
 * JSON and report failures as AmazonS3Exception, and the tests check the error code. Uploads
 * report through a RecordingCallback whose event list the test holds directly. await idles the
 * main Looper until the expected last event type appears, so event assertions must come after it.
 * Small helpers flatten results into lists or strings so a whole result can be compared in one
 * assertion.
 */
package com.zennotia.ctoossddkwx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.taobao.weex.WXSDKInstance;
import com.zennotia.RecordingCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CTOosSdkWXModuleTest {
    /**
     * A fresh directory per test holds the source and target files, so names like movie.mp4 can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CTOosSdkWXModule module = new CTOosSdkWXModule();
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * This is the same list object as callback.events, so events.clear() between phases also
     * empties what the callback has recorded.
     */
    private final List<JSONObject> events = callback.events;

    @Before
    public void initModule() {
        // The module gets a WXSDKInstance over a set-up activity before init runs.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // The later checks depend on these values: bucket owners and ACL grantees read "AK", and
        // presigned URL signatures are HMACs keyed with "SK".
        module.init(json("{endpoint:'oos.test', accessKey:'AK', secretKey:'SK', config:{connectionTimeout:3000, socketTimeout:3000}, option:{enableV4:true, payloadSigningEnabled:true}}"));
    }

    @Test
    public void onlyFirstInitBuildsTheClient() {
        // A second init with other keys is ignored: the bucket made next is still owned by "AK",
        // so the first client stays in use.
        module.init(json("{endpoint:'other.test', accessKey:'AK2', secretKey:'SK2'}"));
        JSONObject bucket = module.createBucket(json("{bucketName:'init'}"));
        assertEquals("AK", bucket.getJSONObject("owner").getString("id"));
        assertTrue(names(module.listBuckets()).contains("init"));
    }

    @Test
    public void uploadFileSendsProgressAndFileInfo() throws Exception {
        module.createBucket(json("{bucketName:'single'}"));
        byte[] bytes = new byte[20000];
        bytes[7] = 7;
        File file = file("movie.mp4", bytes);
        // videoPath is built from the File's string form, which is absolute because it sits under
        // the temporary folder root.
        module.uploadFile(json("{bucketName:'single', objectKey:'m/movie.mp4', videoPath:'" + file + "'}"), callback);
        await("onCompleted");
        assertEquals("onBegin", events.get(0).getString("type"));
        double last = -1;
        // subList(1, size - 1) skips the first event (onBegin) and the last (onCompleted), so
        // every event in between must be onProgress with a percent strictly above the one before.
        for (JSONObject event : events.subList(1, events.size() - 1)) {
            assertEquals("onProgress", event.getString("type"));
            assertTrue(event.getJSONObject("data").getDoubleValue("percent") > last);
            last = event.getJSONObject("data").getDoubleValue("percent");
        }
        // Requiring more than two events proves at least one progress report, and the last percent
        // never goes above 100.
        assertTrue(events.size() > 2 && last <= 100);
        JSONObject data = events.get(events.size() - 1).getJSONObject("data");
        // The returned eTag must equal the MD5 hex of the 20000 bytes, the same value the module
        // reports as fileInfo.md5.
        assertEquals(DigestUtils.md5Hex(bytes), data.getJSONObject("result").getString("eTag"));
        assertEquals(DigestUtils.md5Hex(bytes), data.getJSONObject("fileInfo").getString("md5"));
        assertEquals(20000L, data.getJSONObject("fileInfo").getLongValue("fileSize"));

        events.clear();
        // Three failures in call order: a missing file, no bucketName, and the unknown bucket
        // 'ghost'. errors() keeps only onError data, so any onBegin or onProgress from the third
        // upload does not enter the comparison.
        module.uploadFile(json("{bucketName:'single', videoPath:'" + new File(folder.getRoot(), "none.mp4") + "'}"), callback);
        module.uploadFile(json("{videoPath:'" + file + "'}"), callback);
        module.uploadFile(json("{bucketName:'ghost', videoPath:'" + file + "'}"), callback);
        await("onError");
        assertEquals("[file is not exist or is dir, bucketName is null, Unable to upload file, upload was aborted.]", errors(events).toString());
    }

    @Test
    public void uploadFilesSendsOneProgressPerFileAndPresignedUrls() throws Exception {
        module.createBucket(json("{bucketName:'batch'}"));
        File first = file("a.png", "first".getBytes());
        File second = file("b.png", "second".getBytes());
        long now = System.currentTimeMillis() / 1000;
        // expire is in milliseconds: 60000 should put the URL's Expires at now + 60 seconds. The
        // second file has no objectKey, so its key falls back to the file name b.png.
        module.uploadFiles(json("{bucketName:'batch', expire:60000, files:[{videoPath:'" + first + "', objectKey:'k/a.png'},"
                + "{videoPath:'" + second + "', metadata:{contentType:'image/png'}}]}"), callback);
        await("onCompleted");
        // One onBegin, one onProgress per file and one onCompleted give exactly 4 events. The two
        // progress events may come in either order, so each is matched by its index and seen[]
        // confirms both arrived.
        assertEquals(4, events.size());
        boolean[] seen = new boolean[2];
        for (JSONObject event : events.subList(1, 3)) {
            JSONObject data = event.getJSONObject("data");
            int index = data.getIntValue("index");
            seen[index] = true;
            File file = index == 0 ? first : second;
            assertEquals(file.getAbsolutePath(), data.getJSONObject("fileInfo").getString("filePath"));
            // The URL is decoded before parsing so that the path and the Base64 Signature compare
            // in their plain form.
            Uri url = Uri.parse(Uri.decode(data.getString("url")));
            String resource = "/batch/" + (index == 0 ? "k/a.png" : "b.png");
            assertEquals(resource, url.getPath());
            long expires = Long.parseLong(url.getQueryParameter("Expires"));
            // The two extra seconds allow the clock to tick between taking now and signing.
            assertTrue(expires >= now + 60 && expires <= now + 62);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("SK".getBytes(), "HmacSHA1"));
            // The expected signature is rebuilt by hand: HMAC-SHA1 with "SK" over the verb, empty
            // Content-MD5 and Content-Type lines, the expiry, and the /bucket/key resource.
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(("GET\n\n\n" + expires + "\n" + resource).getBytes()));
            assertEquals(signature, url.getQueryParameter("Signature"));
            assertEquals("AK", url.getQueryParameter("AWSAccessKeyId"));
        }
        assertTrue(seen[0] && seen[1]);
        JSONObject listing = module.listObjects(json("{bucketName:'batch'}"));
        // Listing keys come back in sorted order, and "b.png" sorts before "k/a.png".
        assertEquals("[b.png, k/a.png]", keys(listing).toString());

        events.clear();
        // If any listed file is missing, the whole batch fails at once with a single onError and
        // no await is needed. Nothing is uploaded, so key 'x' never appears and the count stays 2.
        module.uploadFiles(json("{bucketName:'batch', files:[{videoPath:'" + first + "', objectKey:'x'}, {videoPath:'/no/such.png'}]}"), callback);
        assertEquals(1, events.size());
        assertEquals("onError", events.get(0).getString("type"));
        assertEquals(2, keys(module.listObjects(json("{bucketName:'batch'}"))).size());
    }

    @Test
    public void failedUploadsStillCountTowardCompletion() throws Exception {
        File file = file("c.png", "c".getBytes());
        // Both files go to the unknown bucket 'ghost'. Each failure still takes the place of a
        // progress event, so the batch still ends with onCompleted.
        module.uploadFiles(json("{bucketName:'ghost', files:[{videoPath:'" + file + "'}, {videoPath:'" + file + "'}]}"), callback);
        await("onCompleted");
        assertEquals(4, events.size());
        // subList(1, 4) includes the final onCompleted, so its data must carry the same errMsg as
        // the two per-file events.
        for (JSONObject event : events.subList(1, 4)) {
            assertEquals("Unable to upload file, upload was aborted.", event.getJSONObject("data").getString("errMsg"));
        }

        // Two batches in flight at once each complete once, after their own files.
        events.clear();
        RecordingCallback other = new RecordingCallback();
        module.uploadFiles(json("{bucketName:'ghost', files:[{videoPath:'" + file + "'}, {videoPath:'" + file + "'}]}"), callback);
        module.uploadFiles(json("{bucketName:'ghost', files:[{videoPath:'" + file + "'}]}"), other);
        // await watches only one list, so this loop polls until both callbacks together hold 4 + 3
        // = 7 events.
        for (int i = 0; i < 500 && events.size() + other.events.size() < 7; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Each callback sees only its own batch, with one onProgress per file, and reaches
        // onCompleted exactly once.
        assertEquals("[onBegin, onProgress, onProgress, onCompleted] [onBegin, onProgress, onCompleted]", types(events) + " " + types(other.events));
    }

    @Test
    public void bucketsAreMadeListedAndDeleted() throws Exception {
        // The bucket is created with separate metadata and data locations. getBucketLocation
        // returns the metadata one, and ctyunGetRegions must list each location under its own
        // kind.
        JSONObject bucket = module.createBucket(json("{bucketName:'b4', metadataLocation:'ChengDu', dataLocation:{type:'Specified', location:'ShenYang'}}"));
        assertEquals("b4", bucket.getString("name"));
        assertTrue(names(module.listBuckets()).contains("b4"));
        assertEquals("ChengDu", module.getBucketLocation("b4"));
        JSONObject grant = module.getBucketAcl("b4").getJSONArray("grants").getJSONObject(0);
        assertEquals("AK", grant.getJSONObject("grantee").getString("id"));
        assertEquals("FullControl", grant.getString("permission"));
        JSONObject regions = module.ctyunGetRegions();
        assertTrue(regions.getJSONArray("metadataRegions").contains("ChengDu"));
        assertTrue(regions.getJSONArray("dataRegions").contains("ShenYang"));
        // Creating the same bucket name again throws BucketAlreadyExists rather than returning the
        // existing bucket.
        assertEquals("BucketAlreadyExists", assertThrows(AmazonS3Exception.class, () -> module.createBucket(json("{bucketName:'b4'}"))).getErrorCode());

        // A null metadata argument is accepted, and the object is stored without extra metadata.
        module.putObject(file("d.txt", "d".getBytes()).getPath(), "b4", "d.txt", null);
        // A bucket can only be deleted once it is empty: the object is removed first, and after
        // deletion any lookup throws NoSuchBucket.
        assertEquals("BucketNotEmpty", assertThrows(AmazonS3Exception.class, () -> module.deleteBucket("b4")).getErrorCode());
        module.deleteObject("b4", "d.txt");
        module.deleteBucket("b4");
        assertFalse(names(module.listBuckets()).contains("b4"));
        assertEquals("NoSuchBucket", assertThrows(AmazonS3Exception.class, () -> module.getBucketLocation("b4")).getErrorCode());
    }

    @Test
    public void objectsArePutListedGotAndDeleted() throws Exception {
        module.createBucket(json("{bucketName:'b5'}"));
        byte[] bytes = "hello object".getBytes(StandardCharsets.UTF_8);
        File source = file("hello.txt", bytes);
        // Metadata is given as contentType plus a userMetadata map, and getObject later returns
        // both.
        JSONObject put = module.putObject(source.getPath(), "b5", "docs/a.txt", json("{contentType:'text/plain', userMetadata:{owner:'me'}}"));
        assertEquals(DigestUtils.md5Hex(bytes), put.getString("eTag"));
        module.putObject(source.getPath(), "b5", "docs/b.txt", null);
        module.putObject(source.getPath(), "b5", "img/c.png", null);

        // The prefix excludes img/c.png, and maxKeys 1 returns one key and marks the page
        // truncated. The nextMarker fed back in yields docs/b.txt as the last page.
        JSONObject page = module.listObjects(json("{bucketName:'b5', prefix:'docs/', maxKeys:1}"));
        assertEquals(Collections.singletonList("docs/a.txt"), keys(page));
        assertTrue(page.getBooleanValue("truncated"));
        page = module.listObjects(json("{bucketName:'b5', prefix:'docs/', maxKeys:1, marker:'" + page.getString("nextMarker") + "'}"));
        assertEquals(Collections.singletonList("docs/b.txt"), keys(page));
        assertFalse(page.getBooleanValue("truncated"));

        File target = new File(folder.getRoot(), "copy.txt");
        // getObject writes the content to the given path and returns only the metadata as JSON.
        JSONObject metadata = module.getObject(target.getPath(), "b5", "docs/a.txt");
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        assertEquals("text/plain", metadata.getString("contentType"));
        assertEquals("me", metadata.getJSONObject("userMetadata").getString("owner"));
        assertEquals(bytes.length, metadata.getIntValue("contentLength"));

        module.deleteObject("b5", "docs/a.txt");
        // After the delete, reading the key throws NoSuchKey.
        assertEquals("NoSuchKey", assertThrows(AmazonS3Exception.class, () -> module.getObject(target.getPath(), "b5", "docs/a.txt")).getErrorCode());
    }

    @Test
    public void bucketSettingsAreKeptGivenBackAndDeleted() {
        // Each setting follows a set, get, delete cycle. After a delete, the getter returns null
        // instead of throwing.
        module.createBucket(json("{bucketName:'b6'}"));
        module.setBucketPolicy("b6", "{\"Version\":\"2012-10-17\"}");
        assertEquals("{\"Version\":\"2012-10-17\"}", module.getBucketPolicy("b6").getString("policyText"));
        module.deleteBucketPolicy("b6");
        assertNull(module.getBucketPolicy("b6"));

        module.setBucketWebsiteConfiguration("b6", json("{indexDocumentSuffix:'index.html', errorDocument:'404.html'}"));
        assertEquals("index.html", module.getBucketWebsiteConfiguration("b6").getString("indexDocumentSuffix"));
        module.deleteBucketWebsiteConfiguration("b6");
        assertNull(module.getBucketWebsiteConfiguration("b6"));

        module.setBucketLoggingConfiguration(json("{bucketName:'b6', loggingConfiguration:{destinationBucketName:'logs', logFilePrefix:'b6/'}}"));
        assertEquals("logs", module.getBucketLoggingConfiguration("b6").getString("destinationBucketName"));

        // A lifecycle rule expiring objects under tmp/ after 7 days; expirationInDays must
        // round-trip as the number 7.
        module.setBucketLifecycleConfiguration("b6", json("{rules:[{id:'old', prefix:'tmp/', status:'Enabled', expirationInDays:7}]}"));
        assertEquals(7, module.getBucketLifecycleConfiguration("b6").getJSONArray("rules").getJSONObject(0).getIntValue("expirationInDays"));
        module.deleteBucketLifecycleConfiguration("b6");
        assertNull(module.getBucketLifecycleConfiguration("b6"));

        module.setBucketCrossOriginConfiguration("b6", json("{rules:[{allowedOrigins:['*'], allowedMethods:['GET'], maxAgeSeconds:60}]}"));
        assertEquals("GET", module.getBucketCrossOriginConfiguration("b6").getJSONArray("rules").getJSONObject(0).getJSONArray("allowedMethods").getString(0));
        module.deleteBucketCrossOriginConfiguration("b6");
        assertNull(module.getBucketCrossOriginConfiguration("b6"));

        // The accelerate setting is read back by status only. Logging and accelerate have no
        // delete step here.
        module.ctyunSetAccelerate("b6", json("{status:'Enabled', ipWhiteLists:['10.0.0.0/8']}"));
        assertEquals("Enabled", module.ctyunGetAccelerate("b6").getString("status"));

        JSONObject uploads = module.listMultipartUploads("b6");
        assertEquals("b6", uploads.getString("bucketName"));
        // A new bucket reports its name and an empty multipartUploads array.
        assertTrue(uploads.getJSONArray("multipartUploads").isEmpty());
    }

    @Test
    public void accessKeysAreCreatedListedUpdatedAndDeleted() {
        JSONObject key = module.ctyunCreateAccessKey();
        String id = key.getString("accessKeyId");
        // A new key comes with a 40-character secret and starts out Active.
        assertEquals(40, key.getString("secretAccessKey").length());
        assertEquals("Active", key.getString("status"));

        module.ctyunUpdateAccessKey(json("{accessKeyId:'" + id + "', status:'Inactive', primary:true}"));
        JSONObject listed = find(module.ctyunListAccessKeys(new JSONObject()), id);
        assertEquals("Inactive", listed.getString("status"));
        assertTrue(listed.getBooleanValue("primary"));
        // Listings show status and the primary flag but never the secret.
        assertFalse(listed.containsKey("secretAccessKey"));

        module.ctyunDeleteAccessKey(json("{accessKeyId:'" + id + "'}"));
        assertNull(find(module.ctyunListAccessKeys(new JSONObject()), id));
        // Deleting a key twice makes the second call throw NoSuchAccessKey.
        assertEquals("NoSuchAccessKey", assertThrows(AmazonS3Exception.class,
                () -> module.ctyunDeleteAccessKey(json("{accessKeyId:'" + id + "'}"))).getErrorCode());
    }

    private static JSONObject json(String text) {
        // fastjson's default parser accepts unquoted field names and single-quoted strings, which
        // keeps the inline test JSON short.
        return JSON.parseObject(text);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Files.write replaces any existing file of that name in the test's folder.
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Lets the upload threads and the main looper run until the last event is of that type. */
    private void await(String type) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. The list must already hold one event,
        // since get(size - 1) on an empty list throws.
        for (int i = 0; i < 500 && !type.equals(events.get(events.size() - 1).getString("type")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs callbacks posted just as the loop ended, and also runs after a
        // timeout, so the assertions see every recorded event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> types(List<JSONObject> events) {
        List<String> types = new ArrayList<>();
        for (JSONObject event : events) {
            types.add(event.getString("type"));
        }
        return types;
    }

    /**
     * Keeps only the data of onError events, in the order they were recorded.
     */
    private static List<Object> errors(List<JSONObject> events) {
        List<Object> errors = new ArrayList<>();
        for (JSONObject event : events) {
            if ("onError".equals(event.getString("type"))) {
                errors.add(event.get("data"));
            }
        }
        return errors;
    }

    private static List<String> names(JSONArray buckets) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buckets.size(); i++) {
            names.add(buckets.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /**
     * Reads the key of each entry in objectSummaries, keeping the listing's order.
     */
    private static List<String> keys(JSONObject listing) {
        List<String> keys = new ArrayList<>();
        JSONArray summaries = listing.getJSONArray("objectSummaries");
        for (int i = 0; i < summaries.size(); i++) {
            keys.add(summaries.getJSONObject(i).getString("key"));
        }
        return keys;
    }

    /**
     * A linear scan of accessKeyMetadata by id that returns null when the id is absent, which the
     * deletion check relies on.
     */
    private static JSONObject find(JSONObject keys, String id) {
        for (Object key : keys.getJSONArray("accessKeyMetadata")) {
            if (id.equals(((JSONObject) key).getString("accessKeyId"))) {
                return (JSONObject) key;
            }
        }
        return null;
    }
}
