/*
 * Drives the app as a device would for a command-line run: main starts the backend, turns the
 * arguments into system properties and runs the start test through JUnit, whose sandbox then reads
 * them back. The test keeps its own back stack in started, where current() is the newest
 * controller not yet destroyed; open() pushes onto it and closeFinished() pops finished ones,
 * handing results back for the requests recorded in forResult. run() advances the app's clock in
 * 100 ms steps, collecting every activity start and finish between steps, and ends with show(),
 * which prints and draws the screen only when its texts differ from lastScreen.
 */
package com.cydarex.qkvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Android system's part under Robolectric and no more. It starts the replacement backend,
 * creates the Application, launches the manifest's launcher activity, lets the app's own code run, performs the
 * taps given on the command line (a view's id name or its visible text) and, for each screen reached, prints the
 * screen's visible texts and writes a PNG to target/screens/. Not a test: surefire skips this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * The properties must be set before runClasses, since the test reads them inside the
     * Robolectric sandbox.
     */
    public static void main(String[] args) {
        backend.Server server = backend.Server.start(0);
        System.setProperty("qkvideo.baseUrl", server.baseUrl() + "/");
        System.out.println("backend: " + server.baseUrl());
        // The first argument is a comma-separated list of taps; when absent the empty value makes
        // start() skip the tap loop.
        System.setProperty("start.taps", args.length > 0 ? args[0] : "");
        System.setProperty("start.channel", args.length > 1 ? args[1] : "");
        System.setProperty("robolectric.bindRealServices", "true"); // bound services run, as on a device
        // Running through JUnit lets Robolectric's runner build the sandbox; the exit code is 0
        // only when the test passed.
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Controllers in the order opened; destroyed ones stay in the list, and current() skips them.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Activities started for a result (startActivityForResult with a request code): they answer the one below. */
    private final List<Intent.FilterComparison> forResult = new ArrayList<>();
    /**
     * Activity simple name plus its texts for the last screen printed; show() compares against it
     * and the tap error names it.
     */
    private String lastScreen = "";
    /**
     * Counts the PNGs written; the count prefixes each file name so the files sort in the order
     * the screens appeared.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Called here because this class runs under the plain RobolectricTestRunner, not
        // TestHost.Runner, whose beforeTest does it.
        TestHost.deviceParts();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first match is taken; a manifest without a launcher activity makes get(0) throw
        // IndexOutOfBoundsException.
        String launcher = found.get(0).activityInfo.name;
        System.out.println("launcher: " + launcher);
        Robolectric.setupContentProvider(SystemMediaStore.class, android.provider.MediaStore.AUTHORITY);
        // the phone's storage, mounted with 16 GB free
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available blocks: 8 << 20 is 8,388,608 blocks in all
        // and 4 << 20 is 4,194,304 free and available, half the total.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 8 << 20, 4 << 20, 4 << 20);
        // the manifest's permissions as installed (INTERNET ...) and as the user allowed them (storage ...)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the channel whose boot config the backend gives (e.g. test_ads), set as the app's debug setting sets it
        App.getWeakInstance().uid = System.getProperty("start.channel", "");
        // setClassName makes the launch intent explicit, since open() loads its class from the
        // component.
        open(launch.setClassName(RuntimeEnvironment.getApplication(), launcher));
        // 8000 ms of the app's clock, taken by run() as 80 steps of 100 ms.
        run(8000);
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isBlank()) continue;
            // find() searches the topmost window first, so a dialog's view is preferred over one
            // under it.
            View v = find(tap.trim());
            if (v == null) throw new AssertionError("no view with id or text '" + tap + "' on " + lastScreen);
            System.out.println("tap: " + tap);
            tap(v);
            // Each tap gets the same run, so the screen it leads to is printed before the next tap
            // is looked up.
            run(8000);
        }
    }

    /** Starts the activity as the system would: the one below is paused, the new one created and shown, the old one stopped. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = current();
        // Pause before the new activity is set up and stop after, the order the system uses; a
        // finishing activity below is not stopped, as closeFinished() destroys it.
        if (below != null) below.pause();
        started.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    private ActivityController<? extends Activity> current() {
        // Walks from the newest entry down and returns null once every activity is destroyed.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) return started.get(i);
        }
        return null;
    }

    /** Finished activities are destroyed, and the one below comes back to the front. */
    private void closeFinished() {
        // Walks from the top down, so an activity below that is itself finishing is still closed
        // later in the same pass.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                // Taken before destroy, since once c is destroyed current() already points below
                // it.
                boolean top = c == current();
                c.pause().stop().destroy();
                ActivityController<? extends Activity> now = current();
                // Only the top activity answers, and only when its intent was recorded as started
                // for a result; FilterComparison matches by filterEquals (action, data, type,
                // component, categories, not extras), and remove drops one record so each request
                // is answered once.
                if (top && now != null && forResult.remove(new Intent.FilterComparison(c.get().getIntent()))) {
                    shadowOf(now.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                // restart then resume brings the one below to the front unless it is finishing
                // too.
                if (top && now != null && !now.get().isFinishing()) now.restart().resume();
            }
        }
    }

    /** Lets the app run for the given time of its clock, starting the activities it asks for, showing each screen. */
    private void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            // The real 20 ms sleep leaves the app's own threads and the backend time to run
            // between steps.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Runs here on each step; a job runs once, as runScheduledJobs cancels it before
            // starting it.
            TestHost.runScheduledJobs();
            Intent next;
            ShadowActivity.IntentForResult asked;
            // Only records requests that carry a request code; the launch itself is taken from the
            // started-activity queues below.
            while (current() != null && (asked = shadowOf(current().get()).getNextStartedActivityForResult()) != null) {
                if (asked.requestCode >= 0) forResult.add(new Intent.FilterComparison(asked.intent));
            }
            // Starts made through the Application context, as opposed to an activity's own queue.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Implicit intents, which have no component, are dropped.
                if (next.getComponent() != null) open(next);
            }
            // Iterates a copy because open() adds to started while the loop runs.
            for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
                while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null) open(next);
                }
            }
            closeFinished();
        }
        // Shown once per run, so only the screen the app settled on after the whole period is
        // printed.
        show();
    }

    private List<View> roots() throws Exception {
        // WindowManagerGlobal's private mViews holds every window root (activity decors, dialogs,
        // popups) in the order added.
        Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
        f.setAccessible(true);
        // Copied so that removeIf does not touch the framework's own list.
        List<View> views = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
        views.removeIf(v -> !v.isShown());
        return views;
    }

    private void show() throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) return;
        StringBuilder texts = new StringBuilder();
        for (View root : roots) collectTexts(root, texts);
        // A shown root means at least one activity is alive, so current() is not null here.
        String name = current().get().getClass().getSimpleName();
        String screen = name + "|" + texts;
        // An unchanged screen prints nothing and writes no PNG.
        if (screen.equals(lastScreen)) return;
        lastScreen = screen;
        System.out.println("== screen: " + name);
        System.out.println(texts);
        // The third screen of a MainActivity would be written as
        // target/screens/3-MainActivity.png.
        File out = new File("target/screens/" + (++shots) + "-" + name + ".png");
        out.getParentFile().mkdirs();
        try {
            View screenRoot = current().get().getWindow().getDecorView();
            // Sized to the current activity's decor; later roots such as dialogs are drawn over
            // earlier ones at their screen positions.
            Bitmap b = Bitmap.createBitmap(screenRoot.getWidth(), screenRoot.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            int[] at = new int[2];
            for (View root : roots) {
                root.getLocationOnScreen(at);
                c.save();
                c.translate(at[0], at[1]);
                root.draw(c);
                c.restore();
            }
            try (FileOutputStream os = new FileOutputStream(out)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("(written " + out + ")");
        } catch (Throwable e) {
            System.out.println("(no PNG: " + e + ")");
        }
    }

    private static void collectTexts(View v, StringBuilder out) {
        // A hidden view, or one wholly clipped off screen, is skipped together with its subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    private View find(String key) throws Exception {
        List<View> roots = roots();
        // From the last root, the topmost window, down.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String key) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        // The id's resource entry name is tried before the text; the text must equal the key
        // exactly.
        if (v.getId() != View.NO_ID) {
            try {
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children from last to first, so among overlapping siblings the one drawn on top
            // wins.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's down and up at the view's centre, sent to its window. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates suit a dispatch to the window's root; a 200x48 view at (20, 100) is
        // tapped at (120, 124).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up 50 ms after down, a short tap and not a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
