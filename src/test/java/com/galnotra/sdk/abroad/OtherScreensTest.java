/*
 * Opens four screens without a server. The protocol page's text is checked and the page is
 * confirmed. The login screen must show the background set before it opens. The in-app browser
 * loads the given address under the given title. A resume link is then handed to the scheme
 * activity, which closes itself and starts the game's launcher activity.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.AbroadSchemeActivity;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The protocol page, the login background, the in-app browser and the resume link. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void protocolBackgroundBrowserAndResumeLink() throws Exception {
        LilithSDK sdk = SdkHost.start(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.startProtocolView(game);
        ProtocolActivity protocol = SdkHost.next(ProtocolActivity.class);
        // The agreement text is read from the screen itself and must begin with "User Agreement".
        assertTrue(((TextView) protocol.findViewById(R.id.protocol_content)).getText().toString().startsWith("User Agreement"));
        SdkHost.tap(protocol.findViewById(R.id.btn_confirm));

        // Set before startSwitchAccount, so the login screen reads it when it is created.
        sdk.setDefaultLoginBackground(R.drawable.lilith_sdk_abroad_lilith_login);
        sdk.startSwitchAccount(game);
        LoginActivity login = SdkHost.next(LoginActivity.class);
        View content = ((ViewGroup) login.findViewById(android.R.id.content));
        // The background is compared by the resource id it was created from, as Robolectric
        // records it.
        assertEquals(R.drawable.lilith_sdk_abroad_lilith_login, shadowOf(content.getBackground()).getCreatedFromResId());

        sdk.startBrowserActivity(game, "https://127.0.0.1/help", "Help");
        SDKBrowserActivity browser = SdkHost.next(SDKBrowserActivity.class);
        assertEquals("https://127.0.0.1/help",
                shadowOf((WebView) browser.findViewById(com.galnotra.sdk.R.id.view_browser_view)).getLastLoadedUrl());
        assertEquals("Help", ((TextView) browser.findViewById(com.galnotra.sdk.R.id.tv_title)).getText().toString());

        // the game's launcher, as the game has one
        ComponentName launcher = new ComponentName(game, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager knows no launcher for the game otherwise, so the resume link would
        // have nothing to start.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lilithsdk://com.galnotra.sdk?action=resume"));
        // Built directly and not through SdkHost.next, because the link comes from outside the SDK
        // and nothing started the activity from the SDK.
        Activity scheme = Robolectric.buildActivity(AbroadSchemeActivity.class, link).setup().get();
        assertTrue(scheme.isFinishing());
        // The resume link closes the scheme activity and starts the launcher registered above.
        assertEquals(launcher, shadowOf(SdkHost.app()).getNextStartedActivity().getComponent());
    }
}
