package com.cydarex.qkvideo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.cydarex.qkvideo.bean.AppConfigBean;

import butterknife.internal.DebouncingOnClickListener;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import store.CacheStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: one replacement backend per JVM that the app's setting points at, and waiting
 * for the app's own threads while the main looper runs.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Robolectric, with the replacement backend started once per JVM (outside the sandbox, before any Application)
     * and the app's setting pointed at it; bound services run, as in the start.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            System.setProperty("robolectric.bindRealServices", "true");
            if (System.getProperty("qkvideo.baseUrl") == null) {
                System.setProperty("qkvideo.baseUrl", backend.Server.start(0).baseUrl() + "/");
            }
        }

        /** Each test starts with the device's parts in place, once its Application exists. */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            super.beforeTest(sandbox, method, bootstrappedMethod);
            sandbox.bootstrappedClass(TestHost.class).getMethod("deviceParts").invoke(null);
        }
    }

    /**
     * The device's parts that Robolectric leaves out. Its media player learns what an HLS source holds from the
     * playlist itself (the backend's URL or a downloaded file): its duration is the sum of its segments; a source
     * that cannot be read fails to load. Binding the Cling UPnP service reaches that service, as on a device; every
     * other service is bound for real.
     */
    public static void deviceParts() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int millis = playlistMillis(ReflectionHelpers.getField(source, "dataSource"));
            return millis < 0 ? null : new ShadowMediaPlayer.MediaInfo(millis, 100);
        });
        AndroidUpnpServiceImpl upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
        ComponentName cling = new ComponentName(RuntimeEnvironment.getApplication(), AndroidUpnpServiceImpl.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(cling), cling, upnp.onBind(new Intent()));
        // ButterKnife turns clicks back on by a post to the main looper, which is emptied between tests: a test that
        // ends right after a click would leave every later test's clicks off, which no new process does
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The playlist's length (its #EXTINF seconds added up) in milliseconds, or -1 where it cannot be read. */
    private static int playlistMillis(String where) {
        try {
            String text;
            if (where.startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) new URL(where).openConnection();
                if (c.getResponseCode() != 200) return -1;
                try (InputStream in = c.getInputStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else {
                text = Files.readString(new File(where.replaceFirst("^file://", "")).toPath());
            }
            if (!text.startsWith("#EXTM3U")) return -1;
            double seconds = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            }
            return (int) (seconds * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The replacement backend's base URL, ending in a slash. */
    public static String backend() {
        return System.getProperty("qkvideo.baseUrl");
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; fails after ten seconds of real time, stretched
     * on a loaded machine by its load per core (the app's threads and the backend then get a share of the cores, and
     * the same work takes longer in real time, not in the app's clock).
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        double load = java.lang.management.ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage() / Runtime.getRuntime().availableProcessors();
        long end = System.nanoTime() + (long) (10_000_000_000L * Math.max(1, load));
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the main screen as after the user accepted the agreement, and waits for its tabs. */
    public static ActivityController<MainActivity> startMain() {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        CacheStore.getInstance().saveAppConfig(config);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the tabs", () -> main.get().mainVp.getAdapter() != null);
        return main;
    }

    /** The shown view under root whose text is the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs each job the app has scheduled, once, as the system's JobScheduler does when the job is due. */
    @SuppressWarnings("unchecked")
    public static void runScheduledJobs() throws Exception {
        android.app.job.JobScheduler scheduler = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class);
        for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            Class<? extends android.app.job.JobService> service = (Class<? extends android.app.job.JobService>) Class.forName(job.getService().getClassName());
            org.robolectric.Robolectric.buildService(service).create().get().onStartJob(null);
        }
    }
}
