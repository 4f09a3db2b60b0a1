/*
 * STAND-IN for Google Play services (play-services-games is not served): a plain sign-in stand-in
 * with the members the SDK calls. The player's Google account is the device's account of type
 * "com.google" in Android's AccountManager; ids and tokens are computed from it and the scope.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Games {

    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        // The client stays connected here, unlike Play services, which signs the player out.
        return new PendingResult<>(new Status(client.isConnected() ? 0 : 4));
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }

    public static final class GamesOptions {

        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setRequireGooglePlus(boolean require) {
                return this;
            }

            public Builder setShowConnectingPopup(boolean show) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
