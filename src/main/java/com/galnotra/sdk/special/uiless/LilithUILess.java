/*
 * Provides the SDK's interface-free entry points. Account flows are handed to dedicated activities
 * started from the caller's activity, while Google Games and quick-login actions go to the remote
 * service from the parent SDK. An activity launch does nothing when the activity, or a required
 * login type, is null, and sends no callback or error. Each remote method looks up the service
 * anew; failures reach the callback or, for the connection check, come back as false.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.service.RemoteService;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Inherits getRemoteService from LilithSDK, which every remote method here calls first.
 */
public class LilithUILess extends LilithSDK implements UILessInterface {

    @Override
    public void startLogin(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
            // startActivity returns at once, and this method reports no outcome to the caller.
            activity.startActivity(intent);
        }
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        if (activity != null) {
            // This one-argument overload opens SwitchLoginActivity, not the typed switch screen
            // below, and passes no login type.
            Intent intent = new Intent(activity, SwitchLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {

        if (activity != null && loginType != null) {
            Intent intent = new Intent(activity, UILessSwitchLoginActivity.class);
            // The receiving activity must read the type under this exact key.
            intent.putExtra("login_type", loginType);
            activity.startActivity(intent);
        }
    }

    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        if (activity != null && loginType != null) {
            Intent intent = new Intent(activity, UILessBindActivity.class);
            // The key here is "bind_type", not "login_type", although the same LoginType is
            // passed.
            intent.putExtra("bind_type", loginType);
            activity.startActivity(intent);
        }
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, UILessAccoutnActionActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * If the remote service is missing, a non-null callback still hears back, with failure, code
     * -1 and an "errMsg"; if the call throws a RemoteException, with failure and -1.
     */
    @Override
    public void releaseQuickLoginAccount(SDKRemoteCallback callback) {
        // Fetched on each call rather than kept in a field, so availability is judged at call
        // time.
        RemoteService remoteService = getRemoteService();
        if (remoteService != null) {
            try {
                // The callback itself is handed to the service, so any success answer comes from
                // the service side.
                remoteService.releaseQuickLoginAccount(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (callback != null) {
                    // Unlike the missing-service branch, this uses onCallback with a null Bundle,
                    // so no "errMsg" is supplied.
                    callback.onCallback(false, ErrorConstants.ERR_UNKNOWN, null);
                }
            }
        } else {
            if (callback != null) {
                Bundle args = new Bundle();
                args.putString("errMsg", "Service unavailable");
                try {
                    // onResult can itself throw RemoteException; if it does, the exception is only
                    // printed and the callback never hears back.
                    callback.onResult(false, ErrorConstants.ERR_UNKNOWN, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public boolean isGoogleGamesConnected() {
        RemoteService remoteService = getRemoteService();
        if (remoteService != null) {
            try {
                return remoteService.isGoogleGamesConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached when the service is missing or the call throws, so false can mean not connected
        // or unknown.
        return false;
    }
    /**
     * Same failure contract as releaseQuickLoginAccount: a missing service or a RemoteException
     * gives the callback false and -1.
     */
    @Override
    public void signOutGoogleGames(SDKRemoteCallback callback) {
        RemoteService remoteService = getRemoteService();
        if (remoteService != null) {
            try {
                remoteService.signOutGoogleGames(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (callback != null) {
                    // Reports through onCallback with a null Bundle, as releaseQuickLoginAccount
                    // does, with no "errMsg".
                    callback.onCallback(false, ErrorConstants.ERR_UNKNOWN, null);
                }
            }
        } else {
            if (callback != null) {
                Bundle args = new Bundle();
                args.putString("errMsg", "Service unavailable");
                try {
                    callback.onResult(false, ErrorConstants.ERR_UNKNOWN, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
