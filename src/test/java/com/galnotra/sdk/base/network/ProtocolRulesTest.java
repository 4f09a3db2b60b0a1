/*
 * Checks two helpers that requests rely on. JsonResponse.parseData treats a body as success only
 * without an error object, and gives -1 as the code for a body that is not JSON.
 * buildRequestParams joins pairs in map order with form encoding.
 */
package com.galnotra.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.common.constant.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the SDK's protocol that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void jsonResponsesAreSuccessOnlyWithoutAnErrorObject() {
        HttpsEngine.JsonResponse ok = HttpsEngine.JsonResponse.parseData("{\"app_uid\":5}");
        assertTrue(ok.isSuccess());
        assertEquals(5, ok.getData().optInt("app_uid"));

        HttpsEngine.JsonResponse error = HttpsEngine.JsonResponse.parseData("{\"error\":{\"code\":107,\"message\":\"token illegal\"}}");
        assertFalse(error.isSuccess());
        assertEquals(107, error.getErrCode());
        assertEquals("token illegal", error.getErrMsg());

        HttpsEngine.JsonResponse bad = HttpsEngine.JsonResponse.parseData("<html>");
        assertFalse(bad.isSuccess());
        assertEquals(-1, bad.getErrCode());
    }

    @Test
    public void requestParamsAreJoinedAndEncodedInMapOrder() {
        // A LinkedHashMap keeps insertion order, and the expected string depends on that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("player_id", "a b@c");
        params.put("pass", "x&y");
        // A space becomes a plus sign, the at sign %40 and the ampersand %26. An empty map gives
        // an empty string, and null gives null.
        assertEquals("player_id=a+b%40c&pass=x%26y", Constants.HttpsConstants.buildRequestParams(params));
        assertEquals("", Constants.HttpsConstants.buildRequestParams(new LinkedHashMap<String, String>()));
        assertNull(Constants.HttpsConstants.buildRequestParams(null));
    }
}
