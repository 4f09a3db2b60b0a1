package com.google.android.gms.games.internal.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class MostRecentGameInfoEntityCreator implements Parcelable.Creator {
    static void zza(MostRecentGameInfoEntity object, Parcel dest, int flags) {
        // Ids 1 to 6 and 1000 must stay in step with the cases in zzlk.
        int headerPosition = zzb.zzcn(dest);
        zzb.zza(dest, 1, object.zzbjq(), false);
        zzb.zza(dest, 2, object.zzbjr(), false);
        // The timestamp is written as a long, so it must be read back with the long reader.
        zzb.zza(dest, 3, object.zzbjs());
        zzb.zza(dest, 4, object.zzbjt(), flags, false);
        zzb.zza(dest, 5, object.zzbju(), flags, false);
        zzb.zza(dest, 6, object.zzbjv(), flags, false);
        zzb.zzc(dest, 1000, object.getVersionCode());
        // Closes the header so the reader's end marks this object's last byte.
        zzb.zzaj(dest, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return zzlk(in);
    }

    @Override
    public Object[] newArray(int size) {
        return zzrf(size);
    }

    public MostRecentGameInfoEntity zzlk(Parcel in) {
        // Absent fields stay at zero or null; timestampMillis defaults to zero.
        int versionCode = 0;
        Uri gameIconUri = null;
        int end = zza.zzcm(in);
        Uri gameHiResUri = null;
        Uri gameFeaturedUri = null;
        long timestampMillis = 0;
        String gameName = null;
        String gameId = null;
        // Read fields by id until the end of the object; unknown ids are skipped.
        while (in.dataPosition() < end) {
            int header = zza.zzcl(in);
            switch (zza.zzgm(header)) {
                case 1:
                    gameId = zza.zzq(in, header);
                    break;
                case 2:
                    gameName = zza.zzq(in, header);
                    break;
                case 3:
                    // Id 3 holds a long, matching the long written for it.
                    timestampMillis = zza.zzi(in, header);
                    break;
                case 4:
                    gameIconUri = zza.zza(in, header, Uri.CREATOR);
                    break;
                case 5:
                    gameHiResUri = zza.zza(in, header, Uri.CREATOR);
                    break;
                case 6:
                    gameFeaturedUri = zza.zza(in, header, Uri.CREATOR);
                    break;
                case 1000:
                    versionCode = zza.zzg(in, header);
                    break;
                default:
                    // Unknown ids are skipped whole, so newer writers can add fields.
                    zza.zzb(in, header);
                    break;
            }
        }
        // Any position other than end means a field overran its declared size.
        if (in.dataPosition() == end) {
            return new MostRecentGameInfoEntity(versionCode, gameId, gameName, timestampMillis, gameIconUri, gameHiResUri, gameFeaturedUri);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, in);
    }

    public MostRecentGameInfoEntity[] zzrf(int size) {
        return new MostRecentGameInfoEntity[size];
    }
}
