/*
 * Runs the downloader singleton end to end against a local server. It covers a download checked by
 * MD5, a resume from a stale progress file, an MD5 failure, an in-memory download, file size
 * queries and CDN lookups. At the end the manager is cleared and shut down until its worker
 * threads end. The listener turns each callback into a string in events, which await polls. events
 * is a copy-on-write list because the callbacks arrive from worker threads.
 */
package com.galnotra.sdk.base.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galnotra.sdk.SdkHost;
import com.galnotra.stubs.server.StubServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's downloads from the file server and the CDN, as a game calls the downloader. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * volatile so that extras written on a worker thread are visible to the test thread.
     */
    private volatile Bundle lastExtra;

    private final DownloadTask.Listener listener = new DownloadTask.Listener() {
        @Override
        public void onDownloadStart(String url, String storePath, long totalLength, double percent) {
            events.add("start " + totalLength);
        }

        @Override
        public void onDownloadProgress(String url, String storePath, long totalLength, double percent, double speed) {
            // Only the first progress callback is recorded, so events keeps a fixed size however
            // often progress is reported.
            if (!events.contains("progress")) {
                events.add("progress");
            }
        }

        @Override
        public void onDownloadSuccess(String url, String storePath, long totalLength, Bundle extra) {
            lastExtra = extra;
            events.add("success " + storePath);
        }

        @Override
        public void onDownloadFail(String url, String storePath, long totalLength, double percent, int errCode, String errMsg) {
            events.add("fail " + errCode);
        }
    };

    /**
     * Waits up to a minute for an event with the given prefix. On timeout it rethrows with the
     * events seen so far, so the failure shows what did arrive.
     */
    private void await(String prefix) {
        try {
            SdkHost.idleUntil(() -> events.stream().anyMatch(e -> e.startsWith(prefix)), 60000);
        } catch (AssertionError e) {
            throw new AssertionError(prefix + " not in " + events);
        }
    }

    @Test
    public void downloadsQueriesAndCdnTasks() throws Exception {
        StubServer server = StubServer.start();
        // 300 KiB plus 17 bytes from a fixed seed, so the length is not a round number and the
        // bytes are the same on every run.
        byte[] content = new byte[300 * 1024 + 17];
        new Random(7).nextBytes(content);
        server.putFile("patch.bin", content);
        String url = "http://127.0.0.1/files/patch.bin";
        File dir = SdkHost.app().getFilesDir();
        SdkHost.onWifi();
        DownloadManager manager = DownloadManager.getInstance();
        manager.init(SdkHost.app());

        // several blocks into a file, checked against its MD5
        manager.postDownloadTask(new DownloadTask.Builder().setURL(url).setTargetFile(dir.getPath(), "a.bin")
                .setMD5(StubServer.md5(content)).setListener(listener).build());
        await("success");
        assertEquals("start " + content.length, events.get(0));
        assertTrue(events.contains("progress"));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "a.bin").toPath()));

        // a resume whose temp file is shorter than its saved progress downloads every block again
        try (DataOutputStream cfg = new DataOutputStream(new FileOutputStream(new File(dir, "c.bin.cfg")))) {
            // The progress file is written as three longs, the total length first, next to an
            // empty temp file, so the saved state does not match the bytes on disk.
            cfg.writeLong(content.length);
            cfg.writeLong(0);
            cfg.writeLong(-1);
        }
        assertTrue(new File(dir, "c.bin.tmp").createNewFile());
        // events is cleared before each task so that await and the checks see only that task's
        // callbacks.
        events.clear();
        manager.postDownloadTask(new DownloadTask.Builder().setURL(url).setTargetFile(dir.getPath(), "c.bin")
                .setMD5(StubServer.md5(content)).setListener(listener).build());
        await("success");
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "c.bin").toPath()));

        // a wrong MD5 fails
        events.clear();
        manager.postDownloadTask(new DownloadTask.Builder().setURL(url).setTargetFile(dir.getPath(), "b.bin")
                .setMD5("00000000000000000000000000000000").setListener(listener).build());
        await("fail");
        assertTrue(events.toString(), events.contains("fail " + DownloadConstants.ERR_FILE_MD5_MISMATCH));

        // without a target the bytes come back in memory
        events.clear();
        manager.postDownloadTask(new DownloadTask.Builder().setURL(url).setListener(listener).build());
        await("success");
        // With no target file set, the whole body comes back in the success extras under output.
        assertArrayEquals(content, lastExtra.getByteArray("output"));

        // the size of a file, and of none
        long[] size = new long[1];
        int[] error = new int[1];
        DownloadTask.QuerySizeListener sizeListener = new DownloadTask.QuerySizeListener() {
            @Override
            public void onQuerySuccess(long s) {
                size[0] = s;
            }

            @Override
            public void onQueryFail(int errCode, String errMsg) {
                error[0] = errCode;
            }
        };
        manager.queryFileSize(url, sizeListener);
        // Zero in either slot means no answer yet, so each wait needs a non-zero result; error is
        // reset to 0 before the next failing query.
        SdkHost.idleUntil(() -> size[0] != 0, 20000);
        assertEquals(content.length, size[0]);
        manager.queryFileSize("http://127.0.0.1/files/missing.bin", sizeListener);
        SdkHost.idleUntil(() -> error[0] != 0, 60000);
        // A missing file reports a network error, while an ftp address is rejected as a parameter
        // error.
        assertEquals(DownloadConstants.ERR_NETWORK, error[0]);
        error[0] = 0;
        manager.queryFileSize("ftp://127.0.0.1/files/patch.bin", sizeListener);
        SdkHost.idleUntil(() -> error[0] != 0, 20000);
        assertEquals(DownloadConstants.ERR_PARAM, error[0]);

        // through the CDN lookup, and a lookup error
        events.clear();
        DownloadTask.Config config = new DownloadTask.Config();
        // The CDN task is given only the file name, and the downloaded file lands in dir under
        // that same name.
        manager.postLilithCdnDownloadTask(dir.getPath(), "patch.bin", config, listener);
        await("success");
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "patch.bin").toPath()));
        events.clear();
        server.setCdnError(DownloadConstants.ERR_SERVER_OVER_RETRY);
        manager.postLilithCdnDownloadTask(dir.getPath(), "patch.bin", config, listener);
        await("fail");
        // The list holds nothing but the fail entry, so a lookup error produces no start or
        // progress callback.
        assertEquals("[fail " + DownloadConstants.ERR_SERVER_OVER_RETRY + "]", events.toString());

        manager.clearDownloadTasks();
        manager.cancelCurrentDownloadTask();
        assertEquals(0, manager.getDownloadQueueCount());
        manager.uninit();
        // its workers end
        SdkHost.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("lilith_sdk_download_")
                || t.getName().startsWith("lilith_sdk_output_")), 20000);
    }
}
