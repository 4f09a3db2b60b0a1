/*
 * Checks the register and verify handlers that SDKRuntime hands out, against the local server. A
 * successful registration stores a user whose token matches the server's account. A repeated
 * registration and a password request for an unknown address each reach the matching observer's
 * onFail. Observer callbacks append to results, and the waits count its entries.
 */
package com.galnotra.sdk.base.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.RegisterObserver;
import com.galnotra.sdk.base.observer.VerifyObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests of the SDK's process reach the stand-in server and its answers reach the observers. */
@RunWith(RobolectricTestRunner.class)
public class ProtoHandlerTest {

    private final List<String> results = new ArrayList<>();

    private final RegisterObserver registerObserver = new RegisterObserver() {
        @Override
        protected void onSuccess(int errCode, Map<String, String> request) {
            results.add("registered " + request.get("player_id"));
        }

        @Override
        protected void onFail(int errCode, Map<String, String> request) {
            results.add("register failed " + errCode);
        }
    };

    private final VerifyObserver verifyObserver = new VerifyObserver() {
        @Override
        protected void onFail(int cmd, int errCode, Map<String, String> request) {
            results.add("code failed " + cmd + " " + errCode);
        }
    };

    @Test
    public void registerStoresTheServersUserAndServerErrorsReachTheObserver() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(null);
        // Both observers are added before any request, so the answers to the requests below reach
        // them.
        SDKRuntime.getInstance().addObserver(registerObserver, 0);
        SDKRuntime.getInstance().addObserver(verifyObserver, 0);

        RegisterHandler register = (RegisterHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.REGISTER_HANDLER);
        register.register("ann@example.org", "secret1", LoginType.TYPE_LILITH_LOGIN);
        // A single result means the first registration has been answered.
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        User user = sdk.queryCurrentUser();
        assertNotNull(user);
        assertEquals(user.getAppToken(), server.account(user.getAppUid()).token);

        // Registering the same address again and requesting a password for an unknown one run
        // concurrently, so the test waits for three results in all.
        register.register("ann@example.org", "other", LoginType.TYPE_LILITH_LOGIN);
        ((VerifyHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.VERIFY_HANDLER)).sendFindPassRequest("nobody@example.org", 1);
        SdkHost.idleUntil(() -> results.size() == 3, 20000);
        // Sorting makes the check independent of which answer arrives first.
        Collections.sort(results);
        assertEquals("[code failed 21 101, register failed 103, registered ann@example.org]", results.toString());
    }
}
