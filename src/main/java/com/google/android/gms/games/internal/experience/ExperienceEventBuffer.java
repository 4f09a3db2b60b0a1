package com.google.android.gms.games.internal.experience;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

/**
 * A DataBuffer to hold {@link ExperienceEvent} objects.
 */
public final class ExperienceEventBuffer extends AbstractDataBuffer {

  public ExperienceEventBuffer(DataHolder dataHolder) {
    super(dataHolder);
  }

  @Override
  public Object get(int position) {
    // Returns the typed event for the same position.
    return zzqx(position);
  }

  public ExperienceEvent zzqx(int position) {
    // Each call makes a new reference view over the shared data holder; no row is copied.
    return new ExperienceEventRef(tu, position);
  }

}
