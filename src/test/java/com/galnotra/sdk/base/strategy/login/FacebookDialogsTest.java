/*
 * Drives each Facebook dialog the SDK offers after a Facebook login, and checks both directions:
 * what the dialog was opened with, and what the game's callback got back. The dialogs are like,
 * like in a browser, app invite, game request, link share, and photo share from a path or from a
 * picker. Each dialog step calls an SDK method, then answer() hands the next ActionHandleActivity
 * to FacebookApp with a result bundle and gets the dialog's arguments back as a string to search.
 * Callbacks pile up in order in one list, so each waitForCallbacks count is the running total
 * rather than the count for one dialog.
 */
package com.galnotra.sdk.base.strategy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.login.FacebookApp;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Facebook's dialogs, with the host answering as the Facebook app. */
@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest {

    /**
     * One "uid type" entry per finished login; logInWithFacebook waits for the size to be exactly
     * 1, so it can only serve as the test's first login.
     */
    private final List<String> results = new ArrayList<>();

    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add(appUid + " " + loginType);
        }
    };

    private LilithSDK sdk;
    private Activity game;

    private final List<String> callbacks = new ArrayList<>();

    private final SDKRemoteCallback callback = new SDKRemoteCallback() {
        @Override
        public void onCallback(boolean success, int errCode, Bundle data) {
            // The bundle's printed form is appended when data is present, so assertions can look
            // for key=value pairs inside "Bundle[{...}]".
            callbacks.add(success + " " + errCode + (data == null ? "" : " " + data));
        }
    };

    @Before
    public void startGame() throws Exception {
        // Runs before each test: stub server first, then the Facebook app settings on the host
        // application, then the SDK and a bare game activity to launch screens from.
        StubServer.start();
        FacebookApp.keepAppSettings(SdkHost.app());
        sdk = SdkHost.start(observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void logInWithFacebook(String userId, String token) {
        // The LoginActivity that the Facebook tap opens is the one FacebookApp signs in, with the
        // given user id and token.
        LoginActivity login = SdkHost.tapOnLoginScreen(sdk, game, "Facebook");
        FacebookApp.logIn(login, userId, token);
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
    }

    private String answer(Bundle results) {
        // The parameter shadows the results field: it is the bundle the dialog returns to the SDK,
        // while the returned string is what the dialog was opened with.
        return FacebookApp.answerDialog(SdkHost.next(ActionHandleActivity.class), results);
    }

    private void waitForCallbacks(int count) {
        SdkHost.idleUntil(() -> callbacks.size() == count, 20000);
    }

    @Test
    public void dialogsGetWhatTheGamePassedAndTheGameGetsTheirResults() throws Exception {
        logInWithFacebook("100004", "fb-token-4");

        Bundle liked = new Bundle();
        liked.putBoolean("object_is_liked", true);
        liked.putInt("like_count", 42);
        // The answered keys object_is_liked and like_count reach the game as like_is_liked and
        // like_total_count, so 42 in gives like_total_count=42 out.
        sdk.facebookLike(game, "https://www.facebook.com/galnotra", callback);
        String likeArgs = answer(liked);
        assertTrue(likeArgs, likeArgs.contains("https://www.facebook.com/galnotra"));
        waitForCallbacks(1);
        assertTrue(callbacks.get(0), callbacks.get(0).startsWith("true 0 Bundle[{")
                && callbacks.get(0).contains("like_is_liked=true") && callbacks.get(0).contains("like_total_count=42"));
        // The overload without a callback still opens an ActionHandleActivity that is answered
        // here, but adds nothing to callbacks, so the next wait is for 2.
        sdk.facebookLike(game, "https://www.facebook.com/galnotra");
        answer(liked);

        // The browser path passes through an ActionHandleActivity first, then opens
        // SDKBrowserActivity with the page in its extra_url extra.
        sdk.facebookLikeWithBrowser(game, "https://www.facebook.com/galnotra");
        SdkHost.next(ActionHandleActivity.class);
        assertEquals("https://www.facebook.com/galnotra",
                SdkHost.next(SDKBrowserActivity.class).getIntent().getStringExtra("extra_url"));

        Bundle invited = new Bundle();
        invited.putBoolean("didComplete", true);
        sdk.facebookAppInvite(game, "https://127.0.0.1/preview.png", callback);
        assertTrue(answer(invited).contains("https://127.0.0.1/preview.png"));
        waitForCallbacks(2);
        assertTrue(callbacks.get(1), callbacks.get(1).startsWith("true 0"));

        // Two recipient keys, to[0] and to[1], are expected to come back as share_target_count=2
        // in the third callback.
        Bundle requested = new Bundle();
        requested.putString("request", "req-1");
        requested.putString("to[0]", "200");
        requested.putString("to[1]", "201");
        sdk.facebookGameRequest(game, "gift", "A gift", "For you", "ext-1", 1, callback);
        String request = answer(requested);
        // The dialog is expected to carry the title and message, the first argument as req_id
        // inside JSON, and app_users.
        assertTrue(request, request.contains("A gift") && request.contains("For you")
                && request.contains("\"req_id\":\"gift\"") && request.contains("app_users"));
        waitForCallbacks(3);
        assertTrue(callbacks.get(2), callbacks.get(2).startsWith("true 0") && callbacks.get(2).contains("share_target_count=2"));

        // Link share takes no callback, so an empty answer is enough and the callback count stays
        // at 3.
        sdk.facebookShareLink(game, "https://127.0.0.1/news", null, "News", null);
        String link = answer(new Bundle());
        assertTrue(link, link.contains("https://127.0.0.1/news") && link.contains("News"));

        File photo = new File(SdkHost.app().getCacheDir(), "photo.png");
        // A real 64x48 PNG is written so the share has an image file to read; the dialog's
        // arguments are expected to name FacebookContentProvider.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        sdk.facebookSharePhoto(game, photo.getPath());
        assertTrue(answer(new Bundle()).contains("FacebookContentProvider"));

        // no file: the player picks one
        sdk.facebookSharePhoto(game);
        // With no path, the share activity starts a picker for a result; the test answers it with
        // RESULT_OK and the same photo's file Uri, and only then answers the Facebook dialog on
        // that same activity.
        ActionHandleActivity share = SdkHost.next(ActionHandleActivity.class);
        ShadowActivity.IntentForResult picker = shadowOf(share).getNextStartedActivityForResult();
        shadowOf(share).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(FacebookApp.answerDialog(share, new Bundle()).contains("FacebookContentProvider"));
    }
}
