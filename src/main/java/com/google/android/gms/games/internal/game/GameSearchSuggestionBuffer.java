package com.google.android.gms.games.internal.game;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

/**
 * Buffer of game search suggestions backed by the given data holder.
 */
public final class GameSearchSuggestionBuffer extends AbstractDataBuffer {
    public GameSearchSuggestionBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    /**
     * Each call builds a new view object for that row of the holder.
     */
    public GameSearchSuggestion zzrc(int position) {
        return new GameSearchSuggestionRef(tu, position);
    }

    @Override
    public Object get(int x0) {
        return zzrc(x0);
    }
}
