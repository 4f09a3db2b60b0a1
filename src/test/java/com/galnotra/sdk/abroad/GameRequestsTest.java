/*
 * Pulls a player's game requests a page at a time through facebookPullGameRequests, before and
 * after a guest login. The callback writes success, error code and the response into the answer
 * slots. pull clears the success slot and waits until the callback fills it again, then returns
 * the response. With three requests sent and one received, the pages show a page size of two.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's game requests, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {

    /**
     * Slots: 0 success, 1 error code, 2 the GameRequestResponse, or null when the callback has no
     * params.
     */
    private final Object[] answer = new Object[3];

    private final SDKRemoteCallback callback = new SDKRemoteCallback() {
        @Override
        public void onCallback(boolean success, int errCode, Bundle params) {
            answer[0] = success;
            answer[1] = errCode;
            answer[2] = params == null ? null : params.getSerializable("GameRequestResponse");
        }
    };

    private GameRequestResponse pull(LilithSDK sdk, String type, int page) {
        // Cleared so the wait below only ends on this call's answer and not on an earlier one.
        answer[0] = null;
        sdk.facebookPullGameRequests(type, page, callback);
        SdkHost.idleUntil(() -> answer[0] != null, 20000);
        return (GameRequestResponse) answer[2];
    }

    @Test
    public void requestsComePagedAndTheLastPageSaysNoMoreFollow() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // Before any login there is no response, and the error code is 4.
        assertEquals(null, pull(sdk, "gift", 1));
        assertEquals(4, answer[1]);

        SdkHost.tapOnLoginScreen(sdk, game, "Guest");
        SdkHost.idleUntil(() -> sdk.queryCurrentUser() != null, 20000);
        long me = sdk.queryCurrentUser().getAppUid();
        // The three requests name this player as the second argument and another uid as the third.
        // They come back in the to-list, and the one with 600 as the second argument comes back in
        // the from-list.
        for (int i = 0; i < 3; i++) {
            server.addGameRequest("gift", me, 500 + i, "gold " + i);
        }
        server.addGameRequest("gift", 600, me, "from a friend");

        GameRequestResponse first = pull(sdk, "gift", 1);
        // Three to-entries with two per page: page 1 holds "gold 0" and "gold 1" and says more
        // follow, and page 2 starts at "gold 2" and says none follow.
        assertEquals(2, first.getToDataList().size());
        assertTrue(first.toDataHasNext());
        assertFalse(first.fromDataHasNext());
        assertEquals(600, first.getFromDataList().get(0).uid);
        GameRequestResponse second = pull(sdk, "gift", 2);
        assertEquals("gold 2", second.getToDataList().get(0).ext);
        assertFalse(second.toDataHasNext());

        // Page 0 is refused with error code 3, and no response is read.
        pull(sdk, "gift", 0);
        assertEquals(3, answer[1]);
    }
}
