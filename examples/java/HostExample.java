/*
 * Runs a JSON script against the host under Robolectric and prints one line for each outcome. run
 * loads the script, starts the application through CandooAppProxy and a first Page screen, and
 * optionally fills the media store and sets the camera inputs. It then executes each step (call,
 * tap, pick, start or wait) and calls settle after it. settle drives the main looper and acts as
 * the system would: it answers permission requests, builds started screens, tears down finishing
 * ones and tracks the showing dialog. Module instances live in modules, and Page forwards
 * permission results to them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.zennotia.candoosdkwx.CandooAppProxy;
import com.zennotia.standin.GalleryProvider;
import com.zennotia.standin.OcrService;
import com.zennotia.standin.StandInCamera;
import com.zennotia.standin.StandInMediaRecorder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example host: plays the uni-app host under Robolectric and runs one script of JS calls, taps,
 * picks and waits (mvn -q test -Dtest=HostExample -Dscript=examples/oos.json), printing one line for
 * each thing that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Static so that the static nested Page can reach it. call fills it lazily with one instance
     * per class, and insertion order decides the order in which Page forwards results.
     */
    private static final Map<Class<?>, Object> modules = new LinkedHashMap<>();

    /**
     * Index 0 is the Page built in run and is never removed, because closeScreens stops above it.
     * The last entry is the top screen, which receives taps and picks.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Compared by identity because the shadow reports the same last request on every pass. When
     * add returns false, that request has already been answered.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Each picker intent is stored under the screen that was on top when it was seen. A later pick
     * step then hands it to receiveResult as the request being answered.
     */
    private final Map<Activity, Intent> pickers = new IdentityHashMap<>();
    /**
     * Written by print, possibly from callback threads other than the test thread, and read by the
     * settle loop, so it is volatile.
     */
    private volatile long lastPrint;
    /**
     * The dialog that is showing, set and cleared by watchDialog. While it is non-null, taps go to
     * its window.
     */
    private Dialog dialog;
    /**
     * Base directory for relative paths in the script, so those paths do not depend on the working
     * directory.
     */
    private File folder;
    private JSONObject script;

    /** The host's page: Weex hands its permission results on to every module. */
    public static class Page extends Activity {
        /**
         * Only modules that are WXModule receive the result; classes built through a Context
         * constructor are skipped.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (Object module : modules.values()) {
                if (module instanceof WXModule) {
                    ((WXModule) module).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Test
    public void run() throws Exception {
        File file = new File(System.getProperty("script", "examples/oos.json"));
        folder = file.getAbsoluteFile().getParentFile();
        script = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        Application application = RuntimeEnvironment.getApplication();
        new CandooAppProxy().onCreate(application);
        // setup takes the Page through create, start and resume. Every module is built on this
        // screen.
        screens.add(Robolectric.buildActivity(Page.class).setup());
        if (script.containsKey("gallery")) {
            GalleryProvider.install();
            JSONArray files = script.getJSONArray("gallery");
            for (int i = 0; i < files.size(); i++) {
                // Dates step back one second per file, so the first listed file is the newest:
                // with now at t, three files get t, t-1 and t-2.
                addToGallery(path(files.getString(i)), System.currentTimeMillis() / 1000 - i);
            }
        }
        if (script.getBooleanValue("ocrService")) {
            OcrService.start();
        }
        JSONObject camera = script.getJSONObject("camera");
        if (camera != null) {
            // A missing picture or video key passes null to the setter.
            StandInCamera.setPicture(camera.containsKey("picture") ? path(camera.getString("picture")) : null);
            StandInMediaRecorder.setSampleVideo(camera.containsKey("video") ? path(camera.getString("video")) : null);
        }
        // Keys are checked in the order call, tap, pick, start, wait, so a step that has two of
        // them does only the first. A step with none of them throws and ends the run.
        for (Object item : script.getJSONArray("steps")) {
            JSONObject step = (JSONObject) item;
            print("> " + JSON.toJSONString(step, SerializerFeature.WriteMapNullValue));
            if (step.containsKey("call")) {
                call(step.getString("call"), step.getJSONArray("args"));
            } else if (step.containsKey("tap")) {
                tap(step.getString("tap"), step.getIntValue("index"));
            } else if (step.containsKey("pick")) {
                Activity top = top();
                // A pick whose value is null cancels, giving RESULT_CANCELED with no data.
                // Otherwise the result is RESULT_OK with a file Uri for the path.
                Intent result = step.getString("pick") == null ? null : new Intent().setData(Uri.fromFile(path(step.getString("pick"))));
                shadowOf(top).receiveResult(pickers.remove(top), result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            } else if (step.containsKey("start")) {
                // The new screen is started from the first screen, and launchScreens in settle
                // then builds it.
                screens.get(0).get().startActivity(new Intent(application, Class.forName(step.getString("start"))));
            } else if (step.containsKey("wait")) {
                // Advances the main looper's clock by that many milliseconds and runs every task
                // that falls due within that span.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLongValue("wait")));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            // Each step ends with settle, so its output and any screens it opens are in place
            // before the next step runs.
            settle();
        }
    }

    private void call(String name, JSONArray args) throws Exception {
        // The name is a class name and a method name joined at the last dot: "a.b.Mod.open" gives
        // class a.b.Mod and method open.
        int dot = name.lastIndexOf('.');
        Class<?> type = Class.forName(name.substring(0, dot));
        Object target = modules.get(type);
        // The first use of a class builds it. A WXModule is built through its no-argument
        // constructor with a WXSDKInstance on the first screen; any other class through a
        // constructor that takes a Context.
        if (target == null) {
            if (WXModule.class.isAssignableFrom(type)) {
                target = type.getConstructor().newInstance();
                ((WXModule) target).mWXSDKInstance = new WXSDKInstance(screens.get(0).get());
            } else {
                target = type.getConstructor(android.content.Context.class).newInstance(screens.get(0).get());
            }
            modules.put(type, target);
        }
        // Among the public methods with that name, the last one that getMethods lists is kept. For
        // a WXModule, only methods marked @JSMethod count.
        Method method = null;
        for (Method candidate : type.getMethods()) {
            if (candidate.getName().equals(name.substring(dot + 1))
                    && (!(target instanceof WXModule) || candidate.isAnnotationPresent(JSMethod.class))) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + name + (target instanceof WXModule ? " with @JSMethod" : ""));
        }
        // Parameters are filled left to right. Interface types get a proxy and use up no JSON
        // argument. Other types take the next argument, resolved and then cast by fastjson, or
        // null once the arguments run out.
        Object[] values = new Object[method.getParameterCount()];
        int next = 0;
        for (int i = 0; i < values.length; i++) {
            Class<?> parameter = method.getParameterTypes()[i];
            if (parameter.isInterface()) {
                values[i] = Proxy.newProxyInstance(parameter.getClassLoader(), new Class<?>[]{parameter}, (proxy, callback, arguments) -> {
                    // Object's own methods run on this test instance. Any other method prints its
                    // name and its first argument as JSON, for example invoke {"code":0}, or null
                    // when it is called with no arguments.
                    if (callback.getDeclaringClass() == Object.class) {
                        return callback.invoke(this, arguments);
                    }
                    print(callback.getName() + " " + JSON.toJSONString(arguments == null ? null : arguments[0]));
                    return null;
                });
            } else {
                Object value = args == null || next >= args.size() ? null : resolve(args.get(next++));
                values[i] = TypeUtils.cast(value, parameter, ParserConfig.getGlobalInstance());
            }
        }
        // Only exceptions thrown by the method itself are printed and let the run continue. Lookup
        // or argument errors from invoke end the run.
        try {
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                print("return " + JSON.toJSONString(result));
            }
        } catch (InvocationTargetException e) {
            print("throws " + e.getCause());
        }
    }

    /** Gives each string that starts with ./ or ../, at any depth, as a path in the script's folder. */
    @SuppressWarnings("unchecked")
    private Object resolve(Object value) {
        if (value instanceof String && (((String) value).startsWith("./") || ((String) value).startsWith("../"))) {
            return path((String) value).getPath();
        }
        // Maps and lists are rewritten in place and returned as the same object; other values come
        // back unchanged.
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(resolve(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolve(list.get(i)));
            }
        }
        return value;
    }

    /**
     * Touches the centre of the n-th view with that id, as a finger would, in the window on top; where
     * the view with that id takes no clicks itself (a tab bar), the n-th view inside it that does.
     * What lies over that point takes the touch.
     */
    private void tap(String idName, int index) {
        Activity top = top();
        // A showing dialog takes the touch instead of the screen beneath it. The id is still
        // looked up in the top screen's resources.
        View decor = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        String name = dialog != null ? "dialog" : top.getClass().getSimpleName();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        List<View> found = new ArrayList<>();
        // Matches are collected depth first, each parent before its children, and index counts in
        // that order.
        find(decor, view -> view.getId() == id, found);
        // Only a single unclickable match is swapped for its clickable descendants. The container
        // is not added back, because it fails isClickable. With a tab bar id, index 2 taps its
        // third clickable view.
        if (found.size() == 1 && !found.get(0).isClickable()) {
            find(found.remove(0), View::isClickable, found);
        }
        if (index >= found.size()) {
            throw new IllegalArgumentException("no view " + idName + " #" + index + " on " + name);
        }
        View view = found.get(index);
        if (!view.isShown()) {
            throw new IllegalArgumentException(idName + " #" + index + " is not shown on " + name);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is the centre in window coordinates: a view at (100, 400) sized 200 by 80 is
        // touched at (200, 440).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up share one timestamp, which makes a plain tap. Both go to the decor view,
        // whose own hit test chooses the receiver.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void find(View view, Predicate<View> match, List<View> found) {
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }

    /** A row of the phone's gallery for that file, as the system's media scanner would make it. */
    private static void addToGallery(File file, long date) throws Exception {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        boolean video = mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        if (video) {
            try (IsoFile mp4 = new IsoFile(file.getPath())) {
                MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
                // Duration in milliseconds is the unit count times 1000 over the timescale: 90000
                // units at 30000 per second give 3000. Multiplying first keeps sub-second
                // precision.
                values.put(MediaStore.Video.Media.DURATION, header.getDuration() * 1000 / header.getTimescale());
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Runs the main looper and waits for background work, until nothing has been printed for a
     * while (five seconds at most), launching and closing screens and answering permission requests
     * as the system would.
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The quiet window counts from now, so each settle waits at least 300 ms. Every print
        // pushes it back, up to the cap of 5 s from the start.
        lastPrint = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastPrint < 300) {
            // Posted main-thread work runs first, so the requests and launches it makes are seen
            // later in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            answerPermissions();
            launchScreens();
            closeScreens();
            watchDialog();
            Thread.sleep(20);
        }
    }

    private void answerPermissions() {
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                // Without a grant key, every requested permission is denied.
                List<String> grant = script.containsKey("grant") ? script.getJSONArray("grant").toJavaList(String.class) : Collections.emptyList();
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    String permission = request.requestedPermissions[i];
                    boolean granted = grant.contains(permission);
                    if (granted) {
                        // The choice is recorded on the application as well, so later permission
                        // checks agree with the result that was delivered.
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                    } else {
                        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
                    }
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                print("permissions " + JSON.toJSONString(request.requestedPermissions) + " " + JSON.toJSONString(results));
                // The result goes straight to the requesting screen; on Page it reaches every
                // WXModule.
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launchScreens() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue;
            }
            // An implicit intent, such as a picker's, opens no screen. It waits in pickers until a
            // pick step answers it.
            if (intent.getComponent() == null) {
                print("picker " + intent.getAction());
                pickers.put(top(), intent);
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The orientation declared in the manifest sets the qualifier before the screen is
            // built, so only screens declared landscape load landscape resources.
            boolean landscape = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
            // The old top screen pauses before the new one is set up and resumed.
            screens.get(screens.size() - 1).pause();
            screens.add(Robolectric.buildActivity(type, intent).setup());
            print("screen " + type.getSimpleName());
        }
    }

    private void closeScreens() {
        // Walks down from the top, so removals do not shift the entries still to visit, and stops
        // above index 0.
        for (int i = screens.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                // Only a finishing top screen resumes the one below it. A finishing screen lower
                // in the stack is only stopped and destroyed.
                if (i == screens.size() - 1) {
                    screen.pause();
                    screens.get(i - 1).resume();
                }
                screen.stop().destroy();
                screens.remove(i);
                print("finished " + screen.get().getClass().getSimpleName());
            }
        }
    }

    /** Taps go to a dialog while it shows over the screen on top. */
    private void watchDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dismissed dialog is cleared before checking for a new one, so the dismissal prints
        // first.
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
            print("dismissed");
        }
        // Comparing with the current dialog stops one dialog from being reported on every pass.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            ViewGroup content = dialog.findViewById(android.R.id.content);
            // Reports the class of the view that was set as the dialog's content.
            print("dialog " + content.getChildAt(0).getClass().getSimpleName());
        }
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private File path(String name) {
        File file = new File(name);
        // Absolute names stay as given. Relative names resolve against the script's folder and are
        // normalised: ../v/a.mp4 with folder /p/examples gives /p/v/a.mp4.
        return file.isAbsolute() ? file : new File(folder, name).toPath().normalize().toFile();
    }

    private void print(String line) {
        System.out.println(line);
        // Updating the timestamp keeps settle waiting while output is still arriving.
        lastPrint = System.currentTimeMillis();
    }
}
