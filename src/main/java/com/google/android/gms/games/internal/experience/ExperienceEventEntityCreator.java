package com.google.android.gms.games.internal.experience;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.games.GameEntity;

/**
 * Parcelable Creator for {@link ExperienceEventEntity}.
 */
public class ExperienceEventEntityCreator implements Parcelable.Creator {

  /**
   * Writes fields by id, with 1000 holding the version code; the order of writing does not matter,
   * but the ids must match those read in zzlh.
   */
  static void zza(ExperienceEventEntity entity, Parcel parcel, int flags) {
    // Starts a header whose length is filled in by zzaj once all fields are written.
    int position = zzb.zzcn(parcel);
    zzb.zza(parcel, 1, entity.zzbiv(), false);
    zzb.zza(parcel, 2, entity.getGame(), flags, false);
    zzb.zza(parcel, 3, entity.zzbiw(), false);
    zzb.zza(parcel, 4, entity.zzbix(), false);
    zzb.zza(parcel, 5, entity.getIconImageUrl(), false);
    zzb.zza(parcel, 6, entity.getIconImageUri(), flags, false);
    zzb.zza(parcel, 7, entity.zzbiy());
    zzb.zzc(parcel, 1000, entity.getVersionCode());
    zzb.zza(parcel, 8, entity.zzbiz());
    zzb.zza(parcel, 9, entity.zzbja());
    zzb.zzc(parcel, 10, entity.getType());
    zzb.zzc(parcel, 11, entity.zzbjb());
    zzb.zzaj(parcel, position);
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    return zzlh(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return zzqy(size);
  }

  public ExperienceEventEntity zzlh(Parcel parcel) {
    // Position is the end offset of this object's data, read from its header.
    int position = zza.zzcm(parcel);
    int versionCodeValue = 0;
    String expEventIdValue = null;
    GameEntity gameValue = null;
    String displayTitleValue = null;
    String displayDescriptionValue = null;
    String iconImageUrlValue = null;
    Uri iconImageUriValue = null;
    long createdTimestampValue = 0;
    long updatedTimestampValue = 0;
    long xpEarnedValue = 0;
    int typeValue = 0;
    int newXpValue = 0;
    // Fields can come in any order; a missing field keeps its default of 0 or null.
    while (parcel.dataPosition() < position) {
      int field = zza.zzcl(parcel);
      switch (zza.zzgm(field)) {
        case 1:
          expEventIdValue = zza.zzq(parcel, field);
          break;
        case 2:
          gameValue = zza.zza(parcel, field, GameEntity.CREATOR);
          break;
        case 3:
          displayTitleValue = zza.zzq(parcel, field);
          break;
        case 4:
          displayDescriptionValue = zza.zzq(parcel, field);
          break;
        case 5:
          iconImageUrlValue = zza.zzq(parcel, field);
          break;
        case 6:
          iconImageUriValue = zza.zza(parcel, field, Uri.CREATOR);
          break;
        case 7:
          createdTimestampValue = zza.zzi(parcel, field);
          break;
        case 8:
          updatedTimestampValue = zza.zzi(parcel, field);
          break;
        case 9:
          xpEarnedValue = zza.zzi(parcel, field);
          break;
        case 10:
          typeValue = zza.zzg(parcel, field);
          break;
        case 11:
          newXpValue = zza.zzg(parcel, field);
          break;
        case 1000:
          versionCodeValue = zza.zzg(parcel, field);
          break;
        default:
          // Unknown field ids are skipped, so data written with extra fields can still be read.
          zza.zzb(parcel, field);
          break;
      }
    }
    // Reading past the declared end means the data is malformed, so parsing fails instead of
    // returning a partial object.
    if (parcel.dataPosition() != position) {
      throw new zza.zza_2(
          "Overread allowed size end=" + position, parcel);
    }
    return new ExperienceEventEntity(versionCodeValue,
                                     expEventIdValue,
                                     gameValue,
                                     displayTitleValue,
                                     displayDescriptionValue,
                                     iconImageUrlValue,
                                     iconImageUriValue,
                                     createdTimestampValue,
                                     updatedTimestampValue,
                                     xpEarnedValue,
                                     typeValue,
                                     newXpValue);
  }

  public ExperienceEventEntity[] zzqy(int size) {
    return new ExperienceEventEntity[size];
  }

}
