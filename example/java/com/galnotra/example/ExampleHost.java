package com.galnotra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.stubs.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host of the example game: Robolectric stands in for the Android device. It starts the
 * stand-in server, starts the game's two processes, and plays the player's part on the SDK's
 * screens (accepts the protocol and taps the guest login). The device's storage and the server's
 * accounts are kept in target/example-data, so a second run logs the same player in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyLoad.ON)
public class ExampleHost {

    /**
     * The intent action of the advertising id service; it is added to the unbindable actions in
     * run().
     */
    public static final String ADVERTISING_ID_SERVICE = "com.google.android.gms.ads.identifier.service.START";

    static {
        // Android binds services: the SDK's service is created and bound as the manifest declares it
        System.setProperty("robolectric.bindRealServices", "true");
        // StubServer keeps its accounts in this file, so a second run finds the account made by
        // the first.
        System.setProperty("stub.data", "target/example-data/server.json");
    }

    /**
     * The app's storage kept between runs: it is copied into the data dir before the SDK starts
     * and copied back at the end.
     */
    private static final File DEVICE = new File("target/example-data/device");

    @Test
    public void run() throws Exception {
        // The server is started before anything of the game runs, so the SDK's requests find it.
        StubServer.start();
        // the device has no Google Play services, whose advertising id Facebook's SDK asks for at
        // the game's start: Android refuses to bind a service that no app has
        ((ShadowInstrumentation) Shadow.extract(ShadowInstrumentation.getInstrumentation()))
                .getUnbindableActions().add(ADVERTISING_ID_SERVICE);
        // With LazyLoad.ON the application is created by this first call, after the advertising id
        // action is made unbindable.
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        // The device reports the same ANDROID_ID on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-0001");
        // Restored before the SDK's process is started below, so init sees last run's databases
        // and preferences.
        copy(DEVICE, app.getDataDir());

        // the game's process is running (Robolectric created it); its screen asks for a login
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // Android starts the SDK's process
        runAs(app, app.getPackageName() + ":lilith_sdk");
        // Both processes share this JVM: onCreate runs a second time, now under the SDK's process
        // name.
        app.onCreate();

        // The login must end within 60000 ms, one minute.
        long end = System.currentTimeMillis() + 60000;
        // Ends as soon as the observer has received a line, or at the deadline.
        while (game.received.isEmpty() && System.currentTimeMillis() < end) {
            // Runs the main looper's pending tasks, which start the SDK's screens and deliver
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                play(started);
            }
            // Lets work off the main looper go on between two rounds.
            Thread.sleep(20);
        }
        // Saved back so the next run restores the same player.
        copy(app.getDataDir(), DEVICE);
        StubServer.stop();
        // Checked only after the storage is saved and the server is stopped.
        if (game.received.isEmpty()) {
            throw new AssertionError("the observer received nothing");
        }
    }

    /** The player on the SDK's screens: accept the protocol, log in as a guest. */
    private static void play(Intent intent) throws Exception {
        // The started component is taken as an activity class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("screen: " + screen.getSimpleName());
        // Runs the screen's posted work so its views exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View accept = find(activity.getWindow().getDecorView(), "Accept");
        View guest = find(activity.getWindow().getDecorView(), "Guest");
        // The protocol screen is answered first; a screen with neither button is only recorded.
        if (accept != null) {
            accept.performClick();
            // the protocol's answer goes back to the screen that asked for it
            shadowOf(sLast).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        } else if (guest != null) {
            guest.performClick();
        }
        // The screen a later protocol answer is sent back to.
        sLast = activity;
    }

    /**
     * The screen played last; null until the first screen has been played.
     */
    private static Activity sLast;

    /** The view under root that shows the text, or the button that holds it. */
    public static View find(View root, String text) {
        // contentEquals compares with any CharSequence, so styled text matches too. The search
        // goes depth first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View view = root;
            // Climbs to the nearest clickable ancestor. The top view is returned when none is
            // clickable.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Makes the running process report the given name. */
    public static void runAs(Context context, String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = processName;
        info.pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only this one process is listed, under this pid, so a lookup of the current process's
        // name gets processName.
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Copies the databases and preferences of the app's storage. */
    private static void copy(File from, File to) throws IOException {
        // Only these two directories are copied. A missing one is skipped.
        for (String dir : new String[] {"databases", "shared_prefs"}) {
            Path source = from.toPath().resolve(dir);
            if (!Files.isDirectory(source)) {
                continue;
            }
            Path target = to.toPath().resolve(dir);
            Files.createDirectories(target);
            try (Stream<Path> files = Files.list(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Top-level entries only. Existing files are replaced, and files that exist
                    // only in the target are kept.
                    Files.copy(file, target.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
