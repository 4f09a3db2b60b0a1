package com.galnotra.sdk.base.customerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Customer service through Helpshift, in the game's process. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void faqsAndConversationOpenHelpshiftsScreens() throws Exception {
        LilithSDK sdk = SdkHost.start(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Bundle extra = new Bundle();
        extra.putString("server", "s1");
        extra.putStringArrayList("tags", new ArrayList<>(Arrays.asList("vip")));
        sdk.showFAQs(game, extra);
        Intent[] started = new Intent[1];
        SdkHost.idleUntil(() -> (started[0] = shadowOf(SdkHost.app()).getNextStartedActivity()) != null, 20000);
        Intent faqs = started[0];
        assertEquals("com.helpshift.support.activities.ParentActivity", faqs.getComponent().getClassName());

        sdk.showConversation(game, extra);
        SdkHost.idleUntil(() -> (started[0] = shadowOf(SdkHost.app()).getNextStartedActivity()) != null, 20000);
        Intent conversation = started[0];
        assertEquals("com.helpshift.support.activities.ParentActivity", conversation.getComponent().getClassName());
    }
}
