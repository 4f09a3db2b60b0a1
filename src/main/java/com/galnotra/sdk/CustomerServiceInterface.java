/*
 * Declares the customer-service operations: setting a locale, opening FAQ, conversation and rating
 * screens for an Activity with Bundle options, and registering a listener. Rating actions come
 * back through RateActionListener, and notification counts come back through
 * CustomerServiceListener.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

public interface CustomerServiceInterface {

    public void setLocale(Locale locale);

    public void showFAQs(Activity activity, Bundle config);

    public void showConversation(Activity activity, Bundle config);

    public void showRate(Activity activity, String forceUrl, RateActionListener actionListener);

    public void setCustomerServiceListener(CustomerServiceListener listener);

    public interface RateActionListener {

        public void onAction(int action, Bundle data);

    }

    public interface CustomerServiceListener {
        /**
         * Called with the notification count whenever a customer service notification arrives.
         */
        public void onReceiveNotification(int count);
    }


}
