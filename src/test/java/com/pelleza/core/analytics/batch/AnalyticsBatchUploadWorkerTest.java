/*
 * Runs AnalyticsBatchUploadWorker's createWork against the shared test backend. An event logged
 * through the initialised SDK must be uploaded into the backend's analytics_batches collection and
 * leave the stored batch empty. The same test then checks that a missing handler class yields a
 * failure result and that the API class "Segment" makes createWork throw.
 */
package com.pelleza.core.analytics.batch;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.pelleza.internal.AnalyticsEvent;
import com.pelleza.internal.AnalyticsEventType;
import com.pelleza.internal.LinkEventLogger;
import com.pelleza.link.Plaid;
import com.pelleza.link.configuration.LinkConfiguration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBatchUploadWorkerTest extends BackendTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubSession.install();
    }

    private AnalyticsBatchUploadWorker worker(Data input) {
        // Each case gets a fresh worker with a random id, the given input and an empty tag list.
        return new AnalyticsBatchUploadWorker(context, new WorkerParameters(UUID.randomUUID(), input,
                Collections.emptyList(), null, 1, null, null, null, null, null));
    }

    private static Data.Builder input(String handlerClass) {
        // This input is shared by every case; the handler class comes from the caller so that a
        // null one can be tried.
        return new Data.Builder().putString("analyticsBatchHandlerClass", handlerClass)
                .putString("analyticsFileNames", LinkEventLogger.ANALYTICS_PREFERENCES).putString("segmentKey", "write-key-1")
                .putString("libraryNameKey", "link-android").putString("libraryVersionKey", "3.2.0");
    }

    @Test
    public void uploadsTheStoredBatch() throws Exception {
        Plaid.INSTANCE.isCreated().set(false); // the SDK is process-wide: start it on this test's app
        Plaid.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // A session with a link token and the backend's endpoint is started before logging, and
        // the logged event is the one the worker must upload.
        Plaid.INSTANCE.getComponent().linkSessionStore().start(new LinkConfiguration("link-token-1", backend.endpoint(), Collections.emptyMap()));
        Plaid.INSTANCE.getComponent().getEventLogger().logEvent(new AnalyticsEvent(AnalyticsEventType.TRACK, "session-1", "link_activity_resumed"));

        AtomicReference<ListenableWorker.Result> result = new AtomicReference<>();
        worker(input(AnalyticsBatchHandler.class.getName()).putString("analyticsApiClass", "v").build())
                .createWork().subscribe(result::set);
        // The upload may finish after subscribe returns, so the test polls until the result is
        // set.
        waitFor(() -> result.get() != null);
        assertEquals(ListenableWorker.Result.success(), result.get());
        JSONArray uploaded = backend.collection("analytics_batches").getJSONObject(0).getJSONArray("batch");
        assertEquals("link_activity_resumed", uploaded.getJSONObject(0).getString("event"));
        // A successful upload must leave the stored batch as an empty array; the default of "[]"
        // also matches if the key has been removed.
        assertEquals("[]", context.getSharedPreferences(LinkEventLogger.ANALYTICS_PREFERENCES, Context.MODE_PRIVATE)
                .getString(LinkEventLogger.BATCH, "[]"));

        assertEquals(ListenableWorker.Result.failure(), worker(input(null).build()).createWork().blockingGet());
        // assertThrows wraps only the createWork call, so this API class must throw while the
        // Single is being built, not on subscription.
        assertThrows(IllegalArgumentException.class, () ->
                worker(input(AnalyticsBatchHandler.class.getName()).putString("analyticsApiClass", "Segment").build()).createWork());
    }
}
