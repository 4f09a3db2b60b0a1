package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.stubs.server.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A native crash of the game leaves a tomb that the SDK reports at its next start. */
@RunWith(RobolectricTestRunner.class)
public class NativeCrashTest {

    /** The game's process in a child JVM: the handler loaded and installed, then waiting. */
    public static final class CrashingGame {
        public static void main(String[] args) throws Exception {
            NativeCrashHandler handler = new NativeCrashHandler();
            // The method is reached by reflection with setAccessible so it can be called from this
            // class.
            Method onAppLoad = NativeCrashHandler.class.getDeclaredMethod("onAppLoad", String.class);
            onAppLoad.setAccessible(true);
            onAppLoad.invoke(handler, args[0]);
            // "ready" tells the test the handler is installed, so the signal arrives after it.
            System.out.println("ready");
            // The process stays alive for the signal. Without a crash it exits 0 after 60 seconds,
            // and the exit check fails.
            Thread.sleep(60000);
        }
    }

    @Test
    public void aFatalSignalLeavesATombThatTheNextStartReports() throws Exception {
        File tomb = new File(SdkHost.app().getFilesDir(), "native_tomb");
        String javaHome = System.getProperty("java.home");
        // The child runs the built classes and native library. ErrorFile keeps the JVM's own crash
        // log under target.
        ProcessBuilder builder = new ProcessBuilder(javaHome + "/bin/java",
                "-cp", "target/classes" + File.pathSeparator + "target/test-classes",
                "-Djava.library.path=target/native", "-XX:ErrorFile=target/hs_err_%p.log",
                CrashingGame.class.getName(), tomb.getAbsolutePath());
        // libjsig chains signal handlers, so the game's handler and the JVM's can both see the
        // signal.
        builder.environment().put("LD_PRELOAD", javaHome + "/lib/libjsig.so");
        builder.redirectErrorStream(true);
        Process game = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8));
        // Stderr is merged into this stream, so a load error prints instead of "ready" and fails
        // here.
        assertEquals("ready", out.readLine());
        // SEGV is signal 11, which the tomb text names.
        new ProcessBuilder("kill", "-SEGV", Long.toString(game.pid())).start().waitFor();
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        assertNotEquals(0, game.exitValue());
        String written = new String(Files.readAllBytes(tomb.toPath()), StandardCharsets.UTF_8);
        // On failure, the message shows what the tomb held.
        assertTrue(written, written.startsWith("Fatal signal 11 (SIGSEGV)"));

        StubServer server = StubServer.start();
        SdkHost.start(null);
        // The SDK's start removes the tomb once it has read it.
        SdkHost.idleUntil(() -> !tomb.exists(), 20000);
        // Runs queued main-looper work for one second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Passes once any upload has a NativeCrash item whose info mentions SIGSEGV. It waits up
        // to 20 seconds.
        SdkHost.idleUntil(() -> {
            for (JSONObject upload : server.logUploads()) {
                JSONArray content = upload.optJSONArray("content");
                for (int i = 0; content != null && i < content.length(); i++) {
                    JSONObject item = content.optJSONObject(i);
                    if ("NativeCrash".equals(item.optString("type")) && item.optString("info").contains("SIGSEGV")) {
                        return true;
                    }
                }
            }
            return false;
        }, 20000);
    }
}
