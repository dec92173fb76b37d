package com.cydarex.qkvideo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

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
     * and the app's setting pointed at it.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            if (System.getProperty("qkvideo.baseUrl") == null) {
                System.setProperty("qkvideo.baseUrl", backend.Server.start(0).baseUrl() + "/");
            }
        }
    }

    /** The replacement backend's base URL, ending in a slash. */
    public static String backend() {
        return System.getProperty("qkvideo.baseUrl");
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after ten seconds of real time. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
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
