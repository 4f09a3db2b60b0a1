package com.google.android.gms.games.internal.notification;

import com.google.android.gms.common.data.AbstractDataBuffer;

/**
 * Buffer of game notifications; get wraps the row at that position.
 */
public final class GameNotificationBuffer extends AbstractDataBuffer {
    public GameNotification zzre(int position) {
        return new GameNotificationRef(tu, position);
    }

    @Override
    public Object get(int x0) {
        return zzre(x0);
    }

    /**
     * Built with a null holder, so this instance holds no rows.
     */
    protected GameNotificationBuffer() {
        super(null);
    }
}
