package com.google.android.gms.games.internal.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class ProfileSettingsEntityCreator implements Parcelable.Creator {
    static void zza(ProfileSettingsEntity object, Parcel dest, int flags) {
        // The version code is written between ids 7 and 8; readers go by id, so this order is
        // harmless, but every id must stay unique.
        int headerPosition = zzb.zzcn(dest);
        zzb.zza(dest, 1, object.getStatus(), flags, false);
        zzb.zza(dest, 2, object.zzbff(), false);
        zzb.zza(dest, 3, object.zzbfp());
        zzb.zza(dest, 4, object.zzbfi());
        zzb.zza(dest, 5, object.zzbfn());
        // The profile image is a nested parcelable and carries the same flags.
        zzb.zza(dest, 6, object.zzbfo(), flags, false);
        zzb.zza(dest, 7, object.zzbfq());
        zzb.zzc(dest, 1000, object.getVersionCode());
        zzb.zza(dest, 8, object.zzbfr());
        zzb.zzaj(dest, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return zzll(in);
    }

    @Override
    public Object[] newArray(int size) {
        return zzrg(size);
    }

    public ProfileSettingsEntity zzll(Parcel in) {
        int versionCode = 0;
        // Every flag left out of the parcel reads as false.
        boolean autoSignIn = false;
        int end = zza.zzcm(in);
        StockProfileImageEntity profileImage = null;
        boolean sharingEnabled = false;
        boolean profileCreated = false;
        boolean profileVisible = false;
        boolean manageApiEnabled = false;
        String playerId = null;
        Status status = null;
        // Read fields by id until the end of the object; unknown ids are skipped.
        while (in.dataPosition() < end) {
            int header = zza.zzcl(in);
            switch (zza.zzgm(header)) {
                case 1:
                    status = zza.zza(in, header, Status.CREATOR);
                    break;
                case 2:
                    playerId = zza.zzq(in, header);
                    break;
                case 3:
                    // Ids 3, 4, 5, 7 and 8 are booleans and must keep the meaning they have in the
                    // writer.
                    manageApiEnabled = zza.zzc(in, header);
                    break;
                case 4:
                    profileCreated = zza.zzc(in, header);
                    break;
                case 5:
                    profileVisible = zza.zzc(in, header);
                    break;
                case 6:
                    // A missing image leaves profileImage null.
                    profileImage = zza.zza(in, header, StockProfileImageEntity.CREATOR);
                    break;
                case 7:
                    sharingEnabled = zza.zzc(in, header);
                    break;
                case 8:
                    autoSignIn = zza.zzc(in, header);
                    break;
                case 1000:
                    versionCode = zza.zzg(in, header);
                    break;
                default:
                    // Unknown ids are skipped so parcels with extra fields still load.
                    zza.zzb(in, header);
                    break;
            }
        }
        // Reading must stop exactly at end; otherwise the parcel is rejected.
        if (in.dataPosition() == end) {
            return new ProfileSettingsEntity(versionCode, status, playerId, manageApiEnabled, profileCreated, profileVisible, profileImage, sharingEnabled, autoSignIn);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, in);
    }

    public ProfileSettingsEntity[] zzrg(int size) {
        return new ProfileSettingsEntity[size];
    }
}
