package com.galnotra.sdk.base.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.LogSQLiteHelper;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Logs and crashes are stored, uploaded by the log task and deleted once the server took them. */
@RunWith(RobolectricTestRunner.class)
public class LogCrashTest {

    /**
     * Lists the type of every entry in every upload the server took. An upload without a content
     * array adds nothing.
     */
    private static List<String> uploadedTypes(StubServer server) {
        List<String> types = new ArrayList<>();
        for (JSONObject upload : server.logUploads()) {
            JSONArray content = upload.optJSONArray("content");
            for (int i = 0; content != null && i < content.length(); i++) {
                types.add(content.optJSONObject(i).optString("type"));
            }
        }
        return types;
    }

    @Test
    public void logsAndCrashesOfBothProcessesAreUploadedThenDeleted() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(null);

        sdk.log("battle", "boss defeated", Collections.singletonMap("stage", "3"));
        // uncaught exceptions of the SDK's main thread and of a thread of the game's
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("sdk boom"));
        // A crash on a thread of the game's own reaches the same default handler.
        Thread gameThread = new Thread(() -> {
            throw new IllegalStateException("game boom");
        }, "game-thread");
        gameThread.start();
        // join ensures the crash is stored before the database is read.
        gameThread.join();
        LogSQLiteHelper logs = (LogSQLiteHelper) SDKRuntime.getInstance().getDBHelper(1);
        assertTrue(logs.queryLogs(10).size() >= 1);
        // Each uncaught exception stores one crash, two in all.
        assertEquals(2, logs.queryCrashes(10).size());

        // the log task's first run, half a second after the start
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Crashes are deleted only once uploaded, so an empty crash table together with the battle
        // log means the server took both.
        SdkHost.idleUntil(() -> logs.queryCrashes(10).isEmpty() && uploadedTypes(server).contains("battle"), 20000);
        List<String> types = uploadedTypes(server);
        assertEquals(2, Collections.frequency(types, "crash"));
        // the install report went once, and a later start does not send it again
        assertEquals(1, server.installReports().size());
        new CommonReporter().onCreate();
        SdkHost.idle();
        assertEquals(1, server.installReports().size());
    }
}
