/*
 * Robolectric tests for PermissionManager's request for camera, audio and both storage
 * permissions. The listener records each answer as success:msg. With all four granted, the manager
 * answers true at once and makes no request. Otherwise it asks only for the missing ones under
 * request code 0x20 and answers when a result for that code comes back.
 */
package com.zennotia.candoosdkwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private final List<String> answers = new ArrayList<>();
    private final PermissionManager.OnPermissionListener listener = (success, msg) -> answers.add(success + ":" + msg);

    @Test
    public void allGrantedAnswersAtOnceWithoutRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager.getInstance().requestPermissions(activity, listener);
        assertEquals(Arrays.asList("true:"), answers);
        // No system request was made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void requestsOnlyMissingAndReportsFirstDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager manager = PermissionManager.getInstance();
        manager.requestPermissions(activity, listener);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x20, request.requestCode);
        // Only the two permissions not granted are asked for.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertEquals(0, answers.size());

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // A result under another code is ignored.
        manager.onRequestPermissionsResult(0x21, request.requestedPermissions, new int[]{denied, denied});
        assertEquals(0, answers.size());
        // The first denied permission decides the message, here the storage write one.
        manager.onRequestPermissionsResult(0x20, request.requestedPermissions, new int[]{granted, denied});
        // Each matching result answers again; with both granted, the answer is true with an empty
        // message.
        manager.onRequestPermissionsResult(0x20, request.requestedPermissions, new int[]{granted, granted});
        assertEquals(Arrays.asList("false:存储卡写权限被禁止啦！", "true:"), answers);
    }
}
