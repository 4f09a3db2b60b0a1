/*
 * Checks start-up across the game's process and the SDK's process, which share one JVM, and then
 * the thread manager on its own. In the first test, settings are queued on the instance before
 * SdkHost.start. That call inits once as the game's process, adding the observer, and once as
 * ":lilith_sdk". The test then checks that the queued settings arrived, that broadcasts from the
 * SDK's runtime turn into observer calls in order, and that killSDKProcess stops working after
 * unInit.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each observer callback appends one line, so the order and arguments of all calls can be
     * compared as one string.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Only four callbacks are overridden, so no other callback can add to results.
     */
    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add("login " + appUid + " " + appToken + " " + loginType);
        }

        @Override
        protected void onLoginFailed(LoginType loginType, int errCode) {
            results.add("login failed " + loginType + " " + errCode);
        }

        @Override
        protected void onBindFinish(boolean bSuccess, long appUid, String appToken, LoginType loginType) {
            results.add("bind " + bSuccess + " " + appUid);
        }

        @Override
        protected void onPayFinish(boolean bSuccess, int price, String itemID, PayType payType) {
            results.add("pay " + bSuccess + " " + price + " " + itemID);
        }
    };

    @Test
    public void initInBothProcessesHandsOverWhatWasQueuedAndAnswersQueries() {
        // The setters run before any init, so the SDK must hold them until SdkHost.start inits
        // each process.
        LilithSDK sdk = LilithSDK.getInstance();
        Bundle config = new Bundle();
        config.putString("server", "s1");
        sdk.setInitConfig(config);
        sdk.setLocale(Locale.FRANCE);
        sdk.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // After start, the process name stays the SDK's (":lilith_sdk"), because that was the last
        // runAs before the final init.
        SdkHost.start(observer);

        assertNotNull(sdk.getRemoteService());
        // the queued locale reaches the SDK process's resources
        assertEquals(Locale.FRANCE, SdkHost.app().getResources().getConfiguration().locale);
        assertEquals("s1", SDKRuntime.getInstance().getOuterConfig().getString("server"));
        // No login has happened, so both user queries give null.
        assertNull(sdk.queryCurrentUser());
        assertNull(sdk.queryCurrentUserInfo());
        assertTrue(sdk.clearAutoLogin());

        // results that the SDK's process broadcasts reach the observer of the game's process
        SDKRuntime runtime = SDKRuntime.getInstance();
        // Every broadcast below uses the action this call derives from the application, so the
        // game process's receiver matches it.
        String action = Constants.BroadcastConstants.getRequiredAction(SdkHost.app());
        // "type" picks the callback: 3 gives a login result, 4 a bind and 5 a pay. With no
        // "success" false, this one is read as a finished login for uid 7 with token "t".
        runtime.sendBroadcast(new Intent(action).putExtra("type", 3).putExtra("uid", 7L)
                .putExtra("token", "t").putExtra("login_type", LoginType.TYPE_QUICK_LOGIN));
        // The same type with "success" false becomes onLoginFailed, and the -2 comes from this
        // intent's last extra.
        runtime.sendBroadcast(new Intent(action).putExtra("type", 3).putExtra("success", false)
                .putExtra("login_type", LoginType.TYPE_QUICK_LOGIN).putExtra("", -2));
        runtime.sendBroadcast(new Intent(action).putExtra("type", 4).putExtra("success", true).putExtra("uid", 7L));
        runtime.sendBroadcast(new Intent(action).putExtra("type", 5).putExtra("success", false)
                .putExtra("price", 99).putExtra("item_id", "gem"));
        // Broadcasts are delivered on the main looper, so results stay empty until this idle.
        SdkHost.idle();
        assertEquals("[login 7 t TYPE_QUICK_LOGIN, login failed TYPE_QUICK_LOGIN -2, bind true 7, pay false 99 gem]",
                results.toString());

        // a second create of the SDK's runtime, its log timer already running
        runtime.onCreate(SdkHost.app());
        // Moves the main looper's clock on by one second, so the runtime's timed work runs with
        // both creates done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        sdk.killSDKProcess(0);
        SdkHost.idle();
        // Both processes share this JVM's pid, so a kill from either one is recorded against
        // Process.myPid().
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // once the SDK's process is uninitialised, its runtime no longer kills it
        ShadowProcess.clearKilledProcesses();
        // Without the clear above, the kill recorded earlier would make the next assertFalse fail.
        sdk.unInit();
        sdk.killSDKProcess(0);
        SdkHost.idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void threadsAndPoolsRunWorkAgainAfterADestroyAndACreate() throws Exception {
        ThreadManager threads = new ThreadManager();
        threads.onCreate();
        // Both getters run before the first destroy, so the handler thread and the short-task pool
        // exist when it stops them.
        threads.getSubThreadHandler();
        threads.getShortTaskExecutor();
        threads.onDestroy();
        threads.onCreate();
        // The count of 2 needs both the handler and the executor to run after the re-create;
        // otherwise await returns false after 5 seconds.
        CountDownLatch ran = new CountDownLatch(2);
        threads.getSubThreadHandler().post(ran::countDown);
        threads.getShortTaskExecutor().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        threads.onDestroy();
    }
}
