/*
 * Checks that once the Application has started exactly one job is pending, and that running it
 * through TestHost.runScheduledJobs sends one batch of type "user" to EventsHost. batches() counts
 * the batches by their query type, so batches of other types that the reporter sends meanwhile do
 * not change the count.
 */
package com.cydarex.qkvideo.service;

import android.app.job.JobScheduler;

import com.cydarex.qkvideo.TestHost;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.dmp.report.EventsHost;

import static org.junit.Assert.assertEquals;

@RunWith(TestHost.Runner.class)
public class MyJobServiceTest {

    @Test
    public void theJobScheduledAtStartRunsOnceAndSendsTheUserEvent() throws Exception {
        EventsHost.reset();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        TestHost.runScheduledJobs();

        // The count must reach exactly one; a second user batch would keep the wait going until it
        // times out.
        TestHost.idleUntil("the user event at the events host", () -> batches("user") == 1);
    }

    /** The batches of the type at the events host (the process's reporter may send an earlier screen's events meanwhile). */
    private static long batches(String type) {
        long n = 0;
        for (JsonElement batch : EventsHost.batches()) {
            // Reads each batch's query.type; a batch without it throws.
            if (type.equals(batch.getAsJsonObject().getAsJsonObject("query").get("type").getAsString())) n++;
        }
        return n;
    }
}
