/*
 * Keeps one shared Play Games API client and relays its connection events to weakly held
 * listeners. initInActivity builds a new client for an activity with this object as its callback
 * target, and connect either starts a connection or replays onConnected if one already exists.
 * Each client callback copies the live listeners under the lock and then calls them without
 * holding it. A small state field tracks sign-out, and isConnected reports false while a sign-out
 * is pending or done. invoke exposes isConnected and signOut by string key to callers that only
 * hold the base manager type.
 */
package com.galnotra.sdk.base.strategy.login.google_games;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.common.constant.ErrorConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GoogleGamesLoginManager extends BaseManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Only STATE_NOT_SIGNED_OUT lets isConnected pass through to the client's own status; the
     * other two values force it to false.
     */
    private static final int STATE_NOT_SIGNED_OUT = 0;

    private static final int STATE_SIGNING_OUT = 1;

    private static final int STATE_SIGNED_OUT = 2;

    private GoogleApiClient mGoogleApiClient;

    /**
     * The field is volatile because the sign-out result callback and onConnected write it without
     * holding the lock, and other threads read it inside synchronized methods.
     */
    private volatile int mState = STATE_NOT_SIGNED_OUT;

    /**
     * Guarded by this object's lock in register and unregister; the callback paths read it through
     * getCopiedList without the lock.
     */
    private final List<WeakReference<ConnectionListener>> mListenerList = new ArrayList<>();

    /**
     * Built once and passed to addApi each time initInActivity creates a client, so every client
     * gets the same settings: no Google+ requirement and no connecting popup.
     */
    private final Games.GamesOptions mOptions = Games.GamesOptions.builder()
            .setRequireGooglePlus(false)
            .setShowConnectingPopup(false)
            .build();

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // Drops every listener reference; the client itself is left as it is.
        mListenerList.clear();
    }

    @Override
    public Object invoke(String key, Object... args) {
        // "isConnected" returns a Boolean at once. "signOut" needs a Callback (or null) as
        // args[0], otherwise the cast throws; after starting the sign-out it still falls through,
        // and super.invoke's value is returned.
        if ("isConnected".equals(key)) {
            return isConnected();
        } else if ("signOut".equals(key) && args != null && args.length > 0) {
            signOut((Callback)args[0]);
        }
        return super.invoke(key, args);
    }

    private synchronized boolean isConnected() {
        // For example, after a successful signOut the state is STATE_SIGNED_OUT, so this returns
        // false even before the client finishes disconnecting, until initInActivity or onConnected
        // resets the state.
        return mState == STATE_NOT_SIGNED_OUT && mGoogleApiClient != null ? mGoogleApiClient.isConnected() : false;
    }

    private synchronized void signOut(final Callback callback) {
        // isConnected takes the same lock again, which Java's reentrant monitors allow. With no
        // client, or no connection, the callback gets false and ERR_UNKNOWN right away.
        if (mGoogleApiClient != null && isConnected()) {
            // Set before the asynchronous call, so isConnected reports false while the sign-out is
            // in flight.
            mState = STATE_SIGNING_OUT;
            Games.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(@NonNull Status status) {
                    // Runs later and outside this method's lock. On success the client is
                    // disconnected and the state ends at SIGNED_OUT. On failure the state goes
                    // back to NOT_SIGNED_OUT, so the still-open client counts as connected again.
                    if (status != null && status.isSuccess()) {
                        mGoogleApiClient.disconnect();
                        mState = STATE_SIGNED_OUT;
                        if (callback != null) {
                            callback.onCallback(true, ErrorConstants.ERR_SUCCESS, null);
                        }
                    } else {
                        mState = STATE_NOT_SIGNED_OUT;
                        if (callback != null) {
                            callback.onCallback(false, ErrorConstants.ERR_UNKNOWN, null);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCallback(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        }
    }

    synchronized void connect() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // An existing connection produces no new client callback, so the callback is
                // replayed with a null bundle. That lets listeners continue the login, and it also
                // resets any sign-out state.
                onConnected(null);
            } else if (!mGoogleApiClient.isConnecting()){
                mGoogleApiClient.connect();
            }
        } else {
            // Without a client (initInActivity not yet called with an activity), every listener
            // gets onError with ERR_UNKNOWN so a pending login does not hang.
            List<ConnectionListener> listeners = getCopiedList();
            if (listeners != null && !listeners.isEmpty()) {
                for (ConnectionListener listener : listeners) {
                    if (listener != null) {
                        listener.onError(ErrorConstants.ERR_UNKNOWN, null);
                    }
                }
            }
        }
    }

    synchronized String getCurrentAccountName() {
        // Returns null when there is no client or GET_ACCOUNTS is not granted. Callers treat null
        // or empty as a failed login.
        return mGoogleApiClient != null && ActivityCompat.checkSelfPermission(SDKRuntime.getInstance().getApplicationContext(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED ? Games.getCurrentAccountName(mGoogleApiClient) : null;
    }

    /**
     * Each call disconnects the client and replaces it with a fresh one bound to this activity,
     * and resets the state. This method does not take the lock.
     */
    void initInActivity(Activity activity) {
        // A null activity leaves the current client and state untouched.
        if (activity != null) {
            if (mGoogleApiClient != null) {
                // The previous client is disconnected before its only reference here is
                // overwritten.
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API, mOptions)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
            // Clears any earlier sign-out so isConnected reflects the new client.
            mState = STATE_NOT_SIGNED_OUT;
        }
    }

    /**
     * Listeners are matched by identity, so registering the same listener twice adds no second
     * entry. They are held weakly, so a listener that never unregisters does not stay reachable
     * through this list.
     */
    synchronized void registerListener(ConnectionListener listener) {
        for (WeakReference<ConnectionListener> weakRef : mListenerList) {
            if (weakRef != null && weakRef.get() == listener) {
                return;
            }
        }
        mListenerList.add(new WeakReference<>(listener));
    }

    /**
     * Only the first match is removed. Returning right after remove keeps the for-each iterator
     * from going on over a modified list, which would throw ConcurrentModificationException.
     */
    synchronized void unRegisterListener(ConnectionListener listener) {
        for (WeakReference<ConnectionListener> weakRef : mListenerList) {
            if (weakRef != null && weakRef.get() == listener) {
                mListenerList.remove(weakRef);
                return;
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // A new connection means any earlier sign-out no longer applies, so isConnected can report
        // true again.
        mState = STATE_NOT_SIGNED_OUT;
        // Listeners run on the copy and outside the lock, so they may register or unregister, or
        // call back into this manager, during dispatch.
        List<ConnectionListener> listeners = getCopiedList();
        if (listeners != null && !listeners.isEmpty()) {
            for (ConnectionListener listener : listeners) {
                if (listener != null) {
                    listener.onConnected(bundle);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The cause code is forwarded unchanged to each live listener.
        List<ConnectionListener> listeners = getCopiedList();
        if (listeners != null && !listeners.isEmpty()) {
            for (ConnectionListener listener : listeners) {
                if (listener != null) {
                    listener.onConnectionSuspended(i);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The ConnectionResult is forwarded as is, so a listener can start its resolution.
        List<ConnectionListener> listeners = getCopiedList();
        if (listeners != null && !listeners.isEmpty()) {
            for (ConnectionListener listener : listeners) {
                if (listener != null) {
                    listener.onConnectionFailed(connectionResult);
                }
            }
        }
    }

    /**
     * Returns a new list of strong references taken under the lock. References that were already
     * cleared are skipped, and the result is an empty list, never null, when none are alive.
     */
    private synchronized List<ConnectionListener> getCopiedList() {
        List<ConnectionListener> list = new ArrayList<>();
        if (mListenerList.size() > 0) {
            for (WeakReference<ConnectionListener> weakRef : mListenerList) {
                if (weakRef != null) {
                    ConnectionListener listener = weakRef.get();
                    if (listener != null) {
                        list.add(listener);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Adds onError to the client's callbacks; connect uses it to report ERR_UNKNOWN when no client
     * has been built yet.
     */
    interface ConnectionListener extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        void onError(int errorCode, String errorText);

    }

}
