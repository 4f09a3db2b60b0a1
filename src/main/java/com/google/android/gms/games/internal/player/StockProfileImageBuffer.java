package com.google.android.gms.games.internal.player;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

/**
 * Buffer of stock profile images backed by the given data holder.
 */
public class StockProfileImageBuffer extends AbstractDataBuffer {
    public StockProfileImageBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    /**
     * Returns a new view onto the row at position each time it is called.
     */
    public StockProfileImage zzrh(int position) {
        return new StockProfileImageRef(tu, position);
    }

    @Override
    public Object get(int x0) {
        return zzrh(x0);
    }
}
