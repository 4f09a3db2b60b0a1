package com.facebook.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.NativeProtocol;
import com.galnotra.sdk.SdkHost;

import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of a Facebook login (PLAN.md): the answer that Facebook's login screen gives to
 * the activity that started it, as the Facebook app would. It sits in Facebook's package because the
 * login result is package-private there.
 */
public final class FacebookApp {

    private FacebookApp() {
    }

    /**
     * Facebook's settings for the game's app, kept on the device from an earlier start: the web
     * pages of the like and invite dialogs. The stand-in server cannot hand them over under this
     * host, because the Facebook SDK opens its GET requests in chunked mode, which the JVM's
     * HttpURLConnection turns into a refused write.
     */
    public static void keepAppSettings(Context context) {
        // The app id is looked up by resource name. getString throws if the resource is missing.
        String appId = context.getString(context.getResources()
                .getIdentifier("lilith_sdk_facebook_app_id", "string", context.getPackageName()));
        // Each config maps a dialog action to the web path the SDK opens.
        String dialogs = "{\"data\":["
                + "{\"name\":\"com.facebook.platform.action.request.LIKE_DIALOG|LIKE_DIALOG\",\"url\":\"/dialog/like\",\"versions\":[20140701]},"
                + "{\"name\":\"com.facebook.platform.action.request.APPINVITES_DIALOG|APP_INVITES_DIALOG\",\"url\":\"/dialog/app_invites\",\"versions\":[20140701]}]}";
        // The key ends in the app id so the SDK finds these settings for that app. commit writes
        // at once, so the settings exist before the SDK reads them.
        context.getSharedPreferences("com.facebook.internal.preferences.APP_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("com.facebook.internal.APP_SETTINGS." + appId, "{\"android_dialog_configs\":" + dialogs + "}")
                .commit();
    }

    /**
     * Facebook's dialog that the activity started answers with these results; what the dialog was
     * given comes back as text.
     */
    public static String answerDialog(Activity activity, Bundle results) {
        // The results go back wrapped as Facebook's protocol result intent for the started
        // request.
        Intent request = started(activity).intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(request, results, null));
        // Idling lets the SDK's callbacks run before the arguments are read.
        SdkHost.idle();
        // Percent-escapes and JSON-escaped slashes are undone, so the returned text compares as
        // plain text.
        return Uri.decode(String.valueOf(NativeProtocol.getMethodArgumentsFromIntent(request))).replace("\\/", "/");
    }

    /** The player signs in to Facebook as this user, who gets this token. */
    public static void logIn(Activity activity, String userId, String token) {
        ShadowActivity.IntentForResult started = started(activity);
        // This is the request the SDK put in the intent, so the token carries its app id and
        // permissions.
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // The constructor arguments passed as null are left empty.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId,
                request.getPermissions(), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null);
        Bundle extras = new Bundle();
        extras.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        SdkHost.idle();
    }

    /** The player backs out of Facebook's login screen. */
    public static void cancel(Activity activity) {
        // A cancel carries no data intent.
        shadowOf(activity).receiveResult(started(activity).intent, Activity.RESULT_CANCELED, null);
        SdkHost.idle();
    }

    /**
     * Each call takes the next recorded start, so call it once per Facebook screen. It waits up to
     * 20 seconds.
     */
    private static ShadowActivity.IntentForResult started(Activity activity) {
        // A one-element array lets the lambda store what it finds.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Facebook's screen is the one started for a result
        SdkHost.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].requestCode >= 0, 20000);
        // Android's own record of the start, which the host does not show
        shadowOf(SdkHost.app()).getNextStartedActivity();
        return started[0];
    }
}
