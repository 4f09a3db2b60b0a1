package com.google.android.gms.games.internal.api;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;

/**
 * Implements the Stats API by forwarding player stats loads to the games client.
 */
public final class StatsImpl implements Stats {
  @Override
  public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient apiClient,
      final boolean forceReload) {
    return apiClient.zzc(new LoadsImpl(apiClient) {
      @Override
      protected void zza(GamesClientImpl gamesClient) throws RemoteException {
        // forceReload is handed on unchanged; this object receives the loaded stats.
        gamesClient.zze(this, forceReload);
      }
    });
  }

  private static abstract class LoadsImpl extends Games.BaseGamesApiMethodImpl {
    private LoadsImpl(GoogleApiClient apiClient) {
      super(apiClient);
    }

    @Override
    public Result zzc(Status status) {
      // Failure results are built by zzcu, which keeps the status.
      return zzcu(status);
    }

    public LoadPlayerStatsResult zzcu(final Status status) {
      return new LoadPlayerStatsResult() {
        @Override
        public Status getStatus() {
          return status;
        }

        @Override
        public void release() {
          // no-op
        }

        // On failure there are no stats, so callers must handle null here, unlike the empty buffer
        // that event loads return.
        @Override
        public PlayerStats getPlayerStats() {
          return null;
        }
      };
    }
  }
}
