package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.stubs.billing.BillingActivity;
import com.galnotra.stubs.billing.BillingStandIn;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part of the start (PLAN.md, "Host and start"): both processes of the game in one JVM.
 */
public final class SdkHost {

    /**
     * Only static helpers; never instantiated.
     */
    private SdkHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the SDK as a game does, with the observer added in the game's process. */
    public static <T extends LilithSDK> T start(Class<T> sdkClass, SDKObserver observer) {
        Application app = app();
        // the device's id, as a device has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the manifest's normal permissions, which Android grants at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // no Google Play services on the device, whose advertising id Facebook's SDK asks for
        shadowOf(app).declareActionUnbindable(ExampleHost.ADVERTISING_ID_SERVICE);
        // the game's package is signed, as every installed app is
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("galnotra example".getBytes(StandardCharsets.UTF_8))};
        // The same intent builds the service and asks it for its binder, so the binder handed out
        // on bind belongs to this very instance.
        Intent bind = new Intent(app, SDKRemoteService.class);
        // Android holds the service that it binds
        sService = Robolectric.buildService(SDKRemoteService.class, bind).create().get();
        // Every bindService for this component gets sService's binder, so both processes talk to
        // the one service object rather than to a new one per bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SDKRemoteService.class),
                sService.onBind(bind));

        // Google Play's billing service, as the device binds it
        Intent billingIntent = new Intent(BillingStandIn.BIND_ACTION).setPackage(BillingStandIn.BIND_PACKAGE);
        sBilling = new BillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName(BillingStandIn.BIND_PACKAGE, "InAppBillingService"), sBilling);

        T sdk = LilithSDK.getInstance(sdkClass);
        // Game's process first: the observer is added while the process reports the game's name,
        // so it registers on the game's side.
        runAs(app.getPackageName());
        sdk.init(app);
        if (observer != null) {
            sdk.addSDKObserver(observer);
        }
        // The same object then starts again as the SDK's process. The process keeps reporting this
        // name after start returns.
        runAs(app.getPackageName() + ":lilith_sdk");
        sdk.init(app);
        // Runs what both inits posted before the test goes on.
        idle();
        return sdk;
    }

    private static SDKRemoteService sService;

    private static BillingStandIn sBilling;

    public static BillingStandIn billing() {
        return sBilling;
    }

    /**
     * Google Play's purchase screen that the activity started for a result: shown, and its answer
     * handed back to the activity.
     */
    public static void answerPurchaseScreen(Activity activity) {
        // Waits up to 20 s of wall time for the activity to start an IntentSender for a result.
        idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null, 20000);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Under Robolectric the sender is a RoboIntentSender; its saved intent builds the purchase
        // screen.
        Intent screenIntent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Activity screen = Robolectric.buildActivity(BillingActivity.class, screenIntent).setup().get();
        // The screen's result goes back under the original request code, as Android would deliver
        // it.
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    public static LilithSDK start(SDKObserver observer) {
        return start(LilithSDK.class, observer);
    }

    /** The device is on Wi-Fi. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Makes the running process report the given name. */
    public static void runAs(String processName) {
        ExampleHost.runAs(app(), processName);
    }

    /** Runs what the main looper holds as time goes by, until the condition holds or the time is out. */
    public static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) {
        // The timeout is wall time, not looper time. The do-while checks the condition at least
        // once, even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // Each round moves the main looper 20 ms forward, then runs what is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep, so work on other threads, which the looper does not run, can move
                // on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, and the wait ends without an error.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Reached only when the condition never held within the time.
        throw new AssertionError("timed out");
    }

    private static Intent lastStarted;

    /** The next activity that the SDK started, created and shown as Android would. */
    public static <A extends Activity> A next(Class<A> expected) {
        // getNextStartedActivity consumes the intent, so each started intent is returned by next
        // once; the lambda keeps it in lastStarted.
        idleUntil(() -> (lastStarted = shadowOf(app()).getNextStartedActivity()) != null, 20000);
        // Another class started instead fails with that class's name.
        if (!expected.getName().equals(lastStarted.getComponent().getClassName())) {
            throw new AssertionError("started " + lastStarted.getComponent().getClassName());
        }
        // CLEAR_TOP: an open screen of that class closes with the screens above it, as on Android
        if ((lastStarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The search starts at the bottom; the first match and every screen above it finish,
            // the match included, and the new instance takes its place.
            for (int i = 0; i < ACTIVITIES.size(); i++) {
                if (ACTIVITIES.get(i).get().getClass() == expected) {
                    for (ActivityController<?> above : ACTIVITIES.subList(i, ACTIVITIES.size())) {
                        above.get().finish();
                    }
                    // The idle destroys the finished screens before the new one is built; the
                    // started intent is kept across it.
                    Intent next = lastStarted;
                    idle();
                    lastStarted = next;
                    break;
                }
            }
        }
        // the screen below pauses, as under a new one on Android
        if (!ACTIVITIES.isEmpty() && !PAUSED.contains(top())) {
            top().pause();
            PAUSED.add(top());
        }
        // setup() takes the screen through create, start and resume, built from the started intent
        // so its extras arrive.
        ActivityController<A> controller = Robolectric.buildActivity(expected, lastStarted).setup();
        ACTIVITIES.add(controller);
        return controller.get();
    }

    /** the SDK's screens that the host shows, the top one last */
    private static final List<ActivityController<?>> ACTIVITIES = new ArrayList<>();
    /**
     * Screens that next paused and that are not resumed yet. idle resumes the top one from here
     * and does not pause a finishing one twice.
     */
    private static final List<ActivityController<?>> PAUSED = new ArrayList<>();

    /**
     * Needs at least one screen; an empty list throws.
     */
    private static ActivityController<?> top() {
        return ACTIVITIES.get(ACTIVITIES.size() - 1);
    }

    /** The intent that started the activity that {@link #next} returned last. */
    public static Intent lastStarted() {
        return lastStarted;
    }

    /** A player's tap: a moment after the last one. */
    public static void tap(View view) {
        // A second of system clock passes before every click, so no two taps share a time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** The login screen that the switch-account call opens, after a tap on the button with this text. */
    public static LoginActivity tapOnLoginScreen(LilithSDK sdk, Activity game, String button) {
        sdk.startSwitchAccount(game);
        LoginActivity login = next(LoginActivity.class);
        tap(withText(login.findViewById(R.id.login_btn_group), button));
        return login;
    }

    /** The view under root that shows the text, or the button that holds it. */
    public static View withText(View root, String text) {
        return ExampleHost.find(root, text);
    }

    /** Runs what the main looper holds; activities that finished are destroyed, as Android does. */
    public static void idle() {
        // Runs the looper first, so finishes posted by callbacks are seen below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Iterator<ActivityController<?>> it = ACTIVITIES.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                // Removal through the iterator, as the list is walked.
                it.remove();
                // A screen that next already paused is not paused again; dropping it from PAUSED
                // also keeps it out of the resume below.
                if (!PAUSED.remove(controller)) {
                    controller.pause();
                }
                controller.stop().destroy();
                // Runs what the destroy posted before the next screen is looked at.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The new top screen is resumed only if next paused it.
        if (!ACTIVITIES.isEmpty() && PAUSED.remove(top())) {
            top().resume();
        }
    }
}
