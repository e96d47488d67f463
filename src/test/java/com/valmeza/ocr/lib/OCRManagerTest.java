/*
 * Robolectric tests for OCRManager.processOcr, which checks its arguments and then starts
 * OCRCameraActivity (from 0) or OCRPickPictureActivity (from 1). It answers through an
 * OCRCallback. Each answer becomes one string in results: a success carries its code, its message
 * and whether an image came back, and an error carries its code and message. The tests assert on
 * the order and text of these strings. Because the screens send their picture on worker threads,
 * await polls results while idling the main looper. Before each test, OcrService is started and a
 * fresh OCRManager is built.
 */
package com.valmeza.ocr.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.zennotia.standin.OcrService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OCRManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Synchronized because answers arrive from worker threads while the test thread reads the
     * list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final OCRCallback callback = new OCRCallback() {
        @Override
        public void onSuccess(OcrResult ocrResult) {
            results.add("success " + ocrResult.getCode() + " " + ocrResult.getMsg() + " " + (ocrResult.getImage() != null));
        }

        @Override
        public void onError(OcrResult ocrResult) {
            results.add("error " + ocrResult.getCode() + " " + ocrResult.getMsg());
        }
    };
    private final Application application = RuntimeEnvironment.getApplication();
    private OCRManager manager;

    @Before
    public void setUp() throws Exception {
        OcrService.start();
        // Each test gets a new manager built on a freshly set-up Activity.
        manager = new OCRManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    @Config(qualifiers = "land")
    public void cameraTakesCropsAndSendsOrCancels() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        manager.processOcr(0, "token", 0, callback);
        OCRCameraActivity screen = launch(OCRCameraActivity.class);
        ImageView crop = screen.findViewById(R.id.camera_crop);
        // ocrType 0 shows the front-of-card frame and ocrType 1 the back frame, as the next check
        // of type 1 confirms.
        assertEquals(R.mipmap.ocr_camera_front, shadowOf(crop.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.camera_take).performClick();
        // The shot is sent on a worker thread, so this waits for the first result.
        await(1);
        // A success has code 0000 and a JSON message, and the trailing true means an image came
        // back.
        assertTrue(results.get(0), results.get(0).startsWith("success 0000 {"));
        assertTrue(results.get(0).contains("\"appName\":\"Candoo\"") && results.get(0).endsWith(" true"));
        assertTrue(screen.isFinishing());

        manager.processOcr(1, "token", 0, callback);
        screen = launch(OCRCameraActivity.class);
        assertEquals(R.mipmap.ocr_camera_back, shadowOf(((ImageView) screen.findViewById(R.id.camera_crop)).getDrawable()).getCreatedFromResId());
        // Closing without a shot answers at once with the cancel code and the message 用户取消.
        screen.findViewById(R.id.camera_close).performClick();
        assertEquals("error " + OCRErrorCode.CANCEL.getValue() + " 用户取消", results.get(1));

        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        manager.processOcr(0, "token", 0, callback);
        screen = launch(OCRCameraActivity.class);
        // No system dialog appears under Robolectric, so the test feeds the denial back under the
        // request code the screen used.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(results.get(2).startsWith("error " + OCRErrorCode.CAMERA_PERMISSION_EXCEPTION.getValue()));
    }

    @Test
    @Config(qualifiers = "land")
    public void cameraLeftByBackOrDestroyedWhileSendingStillAnswers() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        manager.processOcr(0, "token", 0, callback);
        // Back counts as a cancel, the same as the close button.
        launch(OCRCameraActivity.class).onBackPressed();
        assertEquals("[error " + OCRErrorCode.CANCEL.getValue() + " 用户取消]", results.toString());

        manager.processOcr(0, "token", 0, callback);
        ActivityController<OCRCameraActivity> controller =
                Robolectric.buildActivity(OCRCameraActivity.class, shadowOf(application).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.camera_take).performClick();
        // Destroys the screen right after the tap to check that the send already under way still
        // reaches the callback.
        controller.destroy();
        await(2);
        // Exactly two results, the earlier cancel and one success, so destroying the screen added
        // no error.
        assertTrue(results.toString(), results.size() == 2 && results.get(1).startsWith("success 0000 {"));
    }

    @Test
    public void pickedPictureIsSentOrCancelled() throws Exception {
        File picture = folder.newFile("card.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 25 PNG, whose size the success message must echo.
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(picture);
        // The key order in the returned JSON isn't fixed, so both width-first and height-first are
        // accepted.
        assertTrue(results.get(0), results.get(0).matches("success 0000 \\{.*\"width\":40.*\"height\":25.*} true|success 0000 \\{.*\"height\":25.*\"width\":40.*} true"));

        pick(null);
        assertEquals("error " + OCRErrorCode.CANCEL.getValue() + " 用户取消", results.get(1));

        // An empty text file is still sent; the refusal comes back as SERVER_ERROR with the
        // server's message, quoted.
        pick(folder.newFile("notes.txt"));
        assertEquals("error " + OCRErrorCode.SERVER_ERROR.getValue() + " \"file is not the base64 of an image\"", results.get(2));

        // Reinstalls this package with no label resource and a literal nonLocalizedLabel, to check
        // that appName is read from that label too.
        PackageInfo literalLabel = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        literalLabel.applicationInfo.labelRes = 0;
        literalLabel.applicationInfo.nonLocalizedLabel = "Literal";
        shadowOf(application.getPackageManager()).installPackage(literalLabel);
        pick(picture);
        assertTrue(results.get(3), results.get(3).contains("\"appName\":\"Literal\""));

        // Binds a free port and closes it at once, then points https.proxyPort at it, so the next
        // send fails with ConnectException.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        pick(picture);
        assertTrue(results.get(4), results.get(4).startsWith("error " + OCRErrorCode.SERVER_ERROR.getValue() + " \"java.net.ConnectException"));
    }

    @Test
    public void badInputIsRefusedAtOnce() {
        // Each bad argument (ocrType 2, an empty token, from 3) is refused synchronously with code
        // EXCEPTION.
        manager.processOcr(2, "token", 0, callback);
        manager.processOcr(0, "", 0, callback);
        manager.processOcr(1, "token", 3, callback);
        String exception = "error " + OCRErrorCode.EXCEPTION.getValue() + " ";
        assertEquals("[" + exception + "不支持类型，ocrType=2, " + exception + "token is null, " + exception + "from=3 it must be 0 or 1]", results.toString());
        // None of these calls starts a screen.
        assertEquals(null, shadowOf(application).getNextStartedActivity());
    }

    private void pick(File file) throws Exception {
        int before = results.size();
        // from 1 opens the picture picker instead of the camera.
        manager.processOcr(0, "token", 1, callback);
        OCRPickPictureActivity screen = launch(OCRPickPictureActivity.class);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A null file stands for the user backing out of the picker: RESULT_CANCELED and no data.
        shadowOf(screen).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        assertTrue(screen.isFinishing());
        // Waits for one result more than before, so each pick must add exactly one.
        await(before + 1);
    }

    /**
     * Checks that the expected screen was started, builds it from that intent, and lets 100 ms of
     * main-looper time pass so posted setup work runs.
     */
    private <T extends Activity> T launch(Class<T> type) {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** Lets the worker threads and the main looper run until there are that many results. */
    private void await(int count) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms (about 5 seconds) and leaves the following assertion
        // to report what arrived.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
