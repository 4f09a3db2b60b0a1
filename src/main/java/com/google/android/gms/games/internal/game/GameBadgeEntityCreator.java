package com.google.android.gms.games.internal.game;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class GameBadgeEntityCreator implements Parcelable.Creator {
    static void zza(GameBadgeEntity object, Parcel dest, int flags) {
        // Field ids written here must match the ids read in zzli, or fields are lost on the other
        // side.
        int headerPosition = zzb.zzcn(dest);
        zzb.zzc(dest, 1, object.getType());
        zzb.zza(dest, 2, object.getTitle(), false);
        zzb.zza(dest, 3, object.getDescription(), false);
        zzb.zza(dest, 4, object.getIconImageUri(), flags, false);
        // The version code goes out as id 1000, apart from the numbered data fields.
        zzb.zzc(dest, 1000, object.getVersionCode());
        // Closes the header opened above so a reader knows where this object ends.
        zzb.zzaj(dest, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return zzli(in);
    }

    @Override
    public Object[] newArray(int size) {
        return zzra(size);
    }

    public GameBadgeEntity zzli(Parcel in) {
        Uri iconImageUri = null;
        // Fields missing from the parcel keep these defaults: zero or null.
        int versionCode = 0;
        int end = zza.zzcm(in);
        String description = null;
        String title = null;
        int type = 0;
        // Read fields by id until the end of the object; unknown ids are skipped.
        while (in.dataPosition() < end) {
            int header = zza.zzcl(in);
            switch (zza.zzgm(header)) {
                case 1:
                    type = zza.zzg(in, header);
                    break;
                case 2:
                    title = zza.zzq(in, header);
                    break;
                case 3:
                    description = zza.zzq(in, header);
                    break;
                case 4:
                    iconImageUri = zza.zza(in, header, Uri.CREATOR);
                    break;
                case 1000:
                    versionCode = zza.zzg(in, header);
                    break;
                default:
                    // Skipping unknown ids lets a reader accept parcels that carry extra fields.
                    zza.zzb(in, header);
                    break;
            }
        }
        // Stopping short of or past end means the data was malformed, so it is rejected.
        if (in.dataPosition() == end) {
            return new GameBadgeEntity(versionCode, type, title, description, iconImageUri);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, in);
    }

    public GameBadgeEntity[] zzra(int size) {
        return new GameBadgeEntity[size];
    }
}
