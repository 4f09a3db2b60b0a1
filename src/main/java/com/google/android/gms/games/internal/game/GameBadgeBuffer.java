package com.google.android.gms.games.internal.game;

import com.google.android.gms.common.data.AbstractDataBuffer;

/**
 * Buffer of game badges; each get returns a fresh view onto the row at that position.
 */
public final class GameBadgeBuffer extends AbstractDataBuffer {
    public GameBadge zzqz(int position) {
        return new GameBadgeRef(tu, position);
    }

    @Override
    public Object get(int x0) {
        return zzqz(x0);
    }

    /**
     * Built with a null holder, so this instance holds no rows.
     */
    protected GameBadgeBuffer() {
        super(null);
    }
}
