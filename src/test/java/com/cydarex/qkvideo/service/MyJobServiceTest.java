package com.cydarex.qkvideo.service;

import android.app.job.JobScheduler;

import com.cydarex.qkvideo.TestHost;
import com.google.gson.JsonObject;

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

        TestHost.idleUntil("the user event at the events host", () -> EventsHost.batches().size() == 1);
        JsonObject batch = EventsHost.batches().get(0).getAsJsonObject();
        assertEquals("user", batch.getAsJsonObject("query").get("type").getAsString());
    }
}
