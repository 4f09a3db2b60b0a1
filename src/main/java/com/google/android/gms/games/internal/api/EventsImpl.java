package com.google.android.gms.games.internal.api;

import android.annotation.SuppressLint;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.internal.GamesClientImpl;

/**
 * Implements the Events API by turning each call into a games client request; loads return pending
 * results, increments return nothing.
 */
public final class EventsImpl implements Events {
  @Override
  @SuppressLint("MissingRemoteException")
  public void increment(GoogleApiClient apiClient, final String eventId, final int incrementAmount) {
    // The false argument is passed as given; a null client ends the call silently, so an increment
    // can be dropped without any error.
    GamesClientImpl gamesClient = Games.zzc(apiClient, false);
    if (gamesClient == null) {
      return;
    }
    // While disconnected the increment is queued through the api client to run once a client is
    // available, instead of being sent now.
    if (!gamesClient.isConnected()) {
      apiClient.zzd(new UpdateImpl(apiClient) {
        @Override
        public void zza(GamesClientImpl gamesClient) {
          gamesClient.zzn(eventId, incrementAmount);
        }
      });
      return;
    }
    // Connected clients get the increment directly, with no pending result to wait on.
    gamesClient.zzn(eventId, incrementAmount);
  }

  @Override
  public PendingResult<LoadEventsResult> load(GoogleApiClient apiClient, final boolean forceReload) {
    return apiClient.zzc(new LoadImpl(apiClient) {
      @Override
      public void zza(GamesClientImpl gamesClient) throws RemoteException {
        // The method object itself is passed so the client can deliver the loaded events back to
        // this pending result.
        gamesClient.zzd(this, forceReload);
      }
    });
  }

  @Override
  public PendingResult<LoadEventsResult> loadByIds(GoogleApiClient apiClient,
      final boolean forceReload, final String... eventIds) {
    return apiClient.zzc(new LoadImpl(apiClient) {
      @Override
      public void zza(GamesClientImpl gamesClient) throws RemoteException {
        // An empty eventIds array is passed through unchanged; the varargs are never checked here.
        gamesClient.zza(this, forceReload, eventIds);
      }
    });
  }

  /**
   * Base for fire-and-forget updates; a failure result carries only the status.
   */
  private static abstract class UpdateImpl extends Games.BaseGamesApiMethodImpl<Result> {
    private UpdateImpl(GoogleApiClient apiClient) {
      super(apiClient);
    }

    @Override
    public Result zzc(final Status status) {
      return new Result() {
        @Override
        public Status getStatus() {
          return status;
        }
      };
    }
  }

  /**
   * Base for event loads; on failure the result holds an empty event buffer rather than null.
   */
  private static abstract class LoadImpl extends Games.BaseGamesApiMethodImpl {
    private LoadImpl(GoogleApiClient apiClient) {
      super(apiClient);
    }

    public LoadEventsResult zzbo(final Status status) {
      return new LoadEventsResult() {
        @Override
        public EventBuffer getEvents() {
          // The empty buffer is built from a data holder made with the value 14, so callers can
          // iterate it without a null check.
          return new EventBuffer(DataHolder.zzft(14));
        }

        @Override
        public Status getStatus() {
          return status;
        }

        // Nothing is released because the failure result owns no live data.
        @Override
        public void release() {
          // no-op
        }
      };
    }

    @Override
    public Result zzc(final Status status) {
      return zzbo(status);
    }
  }
}
