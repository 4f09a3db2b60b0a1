/*
 * Polls for the in-app notification count through one shared instance. startPolling stores the api
 * data and runs an HSPolling task that posts to countHandler. Each of those messages fetches
 * notification data, but only while the app is in the foreground. Failed fetches reach
 * FailureHandler, which hands the status code to the poller to steer its HTTP backoff.
 * resetInterval and stopPolling do nothing until startPolling has built a poller.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.poller.Delay;
import com.helpshift.support.util.HSPolling;
import com.helpshift.support.util.SupportNotification;
import com.helpshift.util.HelpshiftContext;
import com.helpshift.util.HttpBackoff;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

final public class InAppNotificationPollerHelper {
    private HSPolling notificationCountPoller;
    /**
     * Each message posted by the poller starts one fetch if the app is in the foreground; in the
     * background that tick is skipped. This relies on startPolling having set data before the
     * poller runs.
     */
    private Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HSLifecycleCallbacks.getInstance();
            boolean isForeground = HSLifecycleCallbacks.isForeground();
            if (isForeground) {
                Handler handler = SupportNotification.getNotifHandler(HelpshiftContext.getApplicationContext(), notificationCountPoller);
                data.getNotificationData(handler, new FailureHandler());
            }
        }
    };
    private HSApiData data;

    private InAppNotificationPollerHelper() {

    }

    public static InAppNotificationPollerHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * JVM class initialization creates INSTANCE once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class LazyHolder {
        private static final InAppNotificationPollerHelper INSTANCE = new InAppNotificationPollerHelper();
    }

    public void startPolling(HSApiData data) {
        this.data = data;
        // Only the first call builds the poller; later calls swap the api data the handler uses and
        // start it again, as stopPolling may have stopped it.
        if (notificationCountPoller == null) {
            // The settings give a 5-second base interval, doubled by the multiplier up to a
            // one-minute cap, with 10% randomness added.
            HttpBackoff httpBackoff = new HttpBackoff.Builder()
                    .setBaseInterval(Delay.of(5L, TimeUnit.SECONDS))
                    .setMaxInterval(Delay.of(1L, TimeUnit.MINUTES))
                    .setRandomness(0.1f)
                    .setMultiplier(2.0f)
                    .setRetryPolicy(HttpBackoff.RetryPolicy.FAILURE)
                    .build();
            notificationCountPoller = new HSPolling(countHandler, httpBackoff);
            notificationCountPoller.startRepeatingTask();
        } else {
            notificationCountPoller.stopRepeatingTask();
            notificationCountPoller.startRepeatingTask();
        }
    }

    public void resetInterval() {
        if (notificationCountPoller != null) {
            notificationCountPoller.resetInterval();
        }
    }

    public void stopPolling() {
        if (notificationCountPoller != null) {
            notificationCountPoller.stopRepeatingTask();
        }
    }

    //A handler catching the error message sent to the api call for fetch notification count
    private class FailureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object data = msg.obj;
            // Only a HashMap holding an Integer under "status" updates the poller; any other
            // message is ignored.
            if (data instanceof HashMap) {
                HashMap dataMap = ((HashMap) data);
                Object status = dataMap.get("status");
                if (status instanceof Integer) {
                    int statusCode = (Integer) status;
                    // The poller is non-null here, because this handler is only created from
                    // countHandler, which runs only after the poller exists.
                    notificationCountPoller.updateResponseStatusCode(statusCode);
                }
            }
        }
    }
}
