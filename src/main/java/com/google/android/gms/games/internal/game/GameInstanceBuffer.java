package com.google.android.gms.games.internal.game;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

/**
 * Buffer of game instances backed by the given data holder.
 */
public final class GameInstanceBuffer extends AbstractDataBuffer {
    public GameInstanceBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    /**
     * Returns a new view onto the row at position, not a copy of its data.
     */
    public GameInstance zzrb(int position) {
        return new GameInstanceRef(tu, position);
    }

    @Override
    public Object get(int x0) {
        return zzrb(x0);
    }
}
