package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class AppUtils {

    /**
     * get app(parent application) version code
     */
    public static final int getVersionCode(Context c) {
        // Stays 0 when the context is null or the package is not found.
        int code = 0;
            try {
                if(c != null) {
                    PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                    if(packageInfo != null) {
                        code = packageInfo.versionCode;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return code;
    }

    /**
     * get app(parent application) version name
     */
    public static final String getVersionName(Context c) {
        String versionName = null;
        try{
            if(c !=  null){
                PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                if(packageInfo != null) {
                    versionName = packageInfo.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * call {@link #getConfigValue(Context, String, Class, Object)} to obtain the sdk version code config
     * @param c the application context for finding resources by name of the given context package name
     * @return the int value config
     */
    public static final int getSDKVersionCode(Context c) {
        // Reads the integer resource lilith_sdk_version_code from the app package; 0 if it is
        // absent.
        return getConfigValue(c, "lilith_sdk_version_code", Integer.class, 0);
    }

    public static final String getSDKVersionName(Context c) {
        // Null if the string resource is absent.
        return getConfigValue(c, "lilith_sdk_version_name", String.class, null);
    }


    /**
     * obtain the config previously setting in the parsed APK resources
     * @param c the application context for finding resources by name of the given context package name
     * @param key such as the resource id 'R.string.xxx'
     * @return the string value config
     */
    public static final String getConfigValue(Context c, String key, String defVal) {
        return getConfigValue(c, key, String.class, defVal);
    }

    /**
     * obtain the config previously setting in the parsed APK resources
     * @param c the application context for finding resources by name of the given context package name
     * @param key such as the resource id 'R.string.xxx'
     * @return the boolean value config
     */
    public static final boolean getConfigValue(Context c, String key, boolean defVal) {
        return getConfigValue(c, key, Boolean.class, defVal);
    }

    /**
     * obtain the config previously setting in the parsed APK resources
     * @param c the application context for finding resources by name of the given context package name
     * @param key such as the resource id 'R.integer.xxx'
     * @return the int value config
     */
    public static final int getConfigValue(Context c, String key, int defVal) {
        return getConfigValue(c, key, Integer.class, defVal);
    }

    /**
     * obtain the config previously setting in the parsed APK resources
     * @param c  the application context for finding resources by name of the given context package name
     * @param key such as the string resource id 'R.string.xxx'
     * @param retType indicating the value you want to return
     * @param defVal the value will be returned while the target config not found
     * @param <T> the return type
     * @return the target config
     * @throws IllegalArgumentException while the given return type not valid
     */
    public static final <T>T getConfigValue(Context c, String key, Class<T> retType, T defVal) {
        String contentType = null;
        // Starts as the default so any lookup failure returns defVal unchanged.
        Object ret = defVal;
        if(retType != null) {
            if(String.class.isAssignableFrom(retType)) {
                contentType = "string";
            } else if(Integer.class.isAssignableFrom(retType)
                    || Long.class.isAssignableFrom(retType)) {
                // Long maps to the integer resource type too; its value is widened to a Long below.
                contentType = "integer";
            } else if(Boolean.class.isAssignableFrom(retType)) {
                contentType = "bool";
            }
        }
        // Reached when retType is null or not String, Integer, Long or Boolean; that case throws
        // instead of returning defVal.
        if(!TextUtils.isEmpty(contentType)) {
            if(c != null && !TextUtils.isEmpty(key)) {
                Resources r = c.getResources();
                // getIdentifier returns 0 when no resource of this name and type exists in the
                // package, so the id > 0 check below keeps defVal.
                int id = r.getIdentifier(key, contentType, c.getPackageName());
                if(id > 0) {
                    try {
                        if("string".equals(contentType)) {
                            ret = r.getString(id);
                        } else if("integer".equals(contentType)) {
                            int value = r.getInteger(id);
                            ret = Long.class.isAssignableFrom(retType) ? (Object) (long) value : value;
                        } else if("bool".equals(contentType)) {
                            ret = r.getBoolean(id);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Unchecked cast; it is correct for String, Integer, Long and Boolean because the value
            // read matches contentType and retType.
            return (T) ret;
        } else {
            throw new IllegalArgumentException("return type not valid...");
        }
    }


    /**
     * get the application name of the parent app
     * @return the application name, maybe null while not obtained
     */
    public static final String getAppName(Context c) {
        String appName = null;
        if(c != null) {
            try {
                ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), 0);
                if(applicationInfo != null) {
                    CharSequence tmp = c.getPackageManager().getApplicationLabel(applicationInfo);
                    if(tmp != null) {
                        appName = tmp.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return appName;
    }

    /**
     * get the channel id, see @channel.properties
     */
    public static final String getChannelID(Context c) {
        // Null when the context is null, the asset is missing or unreadable, or it has no
        // channel_id key.
        String channelID = null;
        if(c != null) {
            InputStream is = null;
            try {
                is = c.getAssets().open("channel.properties");
                Properties properties = new Properties();
                properties.load(is);
                channelID = properties.getProperty("channel_id", null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(is != null) {
                    try {
                        // Closed in finally so the stream is released even when load throws.
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return channelID;
    }

    /**
     * obtain the application's locale for indicating the region of the user's language used
     *
     * @param c the given application context
     * @return current locale of the user
     */
    public static final Locale getAppLocale(Context c) {
        Locale locale = null;
        // The loop runs once; break skips the fallback, so Locale.getDefault() is used only when
        // the configuration locale cannot be read.
        do {
            if (c != null) {
                Resources resources = c.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        locale = configuration.locale;
                        if (locale != null) {
                            break;
                        }
                    }
                }
            }
            locale = Locale.getDefault();
        } while (false);
        return locale;
    }


    public static final ActivityInfo getMainActivityInfo(Context c) {
        ActivityInfo mainActivityInfo = null;
        if (c != null) {
            Intent mainIntent = new Intent();
            mainIntent.setPackage(c.getPackageName());
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> infos = c.getPackageManager().queryIntentActivities(mainIntent, 0);
            // When several launcher activities match, the first result is taken; null if there is
            // none.
            if (infos != null && !infos.isEmpty() && infos.get(0) != null) {
                mainActivityInfo = infos.get(0).activityInfo;
            }
        }
        return mainActivityInfo;
    }


    /**
     * reads the comment stored at the end of the APK file: the last 2 bytes hold the comment length
     * (little endian), and the 2 bytes right before the comment hold that length plus 2
     */
    public static final String getApkComment(Context c) {
        String comment = null;
        if (c != null) {
            String path = c.getPackageCodePath();
            if (!TextUtils.isEmpty(path)) {
                RandomAccessFile file = null;
                try {
                    // Opened read-only; the file is closed in finally on every path.
                    file = new RandomAccessFile(path, "r");
                    final int commentLengthLength = 2;
                    file.seek(file.length() - commentLengthLength);
                    // The stored value is little endian but readShort reads big endian, so the
                    // bytes are swapped. Example: bytes 0x05 0x00 read as 0x0500 and become 5.
                    // Lengths of 0x8000 or more come out negative and are rejected by the check
                    // below.
                    int guardCommentLength = Short.reverseBytes(file.readShort());
                    if (guardCommentLength > 0) {
                        // Skips back over the comment and both length fields. Example: a 5-byte
                        // comment in a 100-byte file seeks to 100 - 5 - 2 - 2 = 91.
                        file.seek(file.length() - guardCommentLength - commentLengthLength - commentLengthLength);
                        int commentLengthWithCount = Short.reverseBytes(file.readShort());
                        // The leading field must equal the trailing length plus 2; any other tail
                        // is treated as having no comment, and null is returned.
                        if (commentLengthWithCount == (guardCommentLength + commentLengthLength)) {
                            //valid comment
                            byte[] commentBytes = new byte[guardCommentLength];

                            // A single read may return fewer bytes than the array holds; the
                            // result is not checked.
                            file.read(commentBytes);
                            // Decoded with the platform default charset.
                            comment = new String(commentBytes);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return comment;
    }
}
