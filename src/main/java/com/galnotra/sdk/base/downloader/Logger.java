/*
 * Routes error and debug logging to the SDK's LogUtils class through reflection, or to
 * android.util.Log when that class cannot be loaded. The class is looked up once, when Logger is
 * first initialized. Each logging method finds its matching LogUtils method on first use and
 * caches it in a static field. When a method lookup fails, the field stays null, the lookup is
 * tried again on the next call, and the message is not logged.
 */
package com.galnotra.sdk.base.downloader;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

final class Logger {
    /**
     * Stays null when LogUtils is missing, and then every method uses android.util.Log for the
     * rest of the process.
     */
    private static Class CLASS_LOG = null;

    /**
     * Each field caches the lookup for one signature and starts out null.
     */
    private static Method METHOD_RE_STRING_STRING = null;
    private static Method METHOD_RE_STRING_STRING_JSONOBJECT = null;
    private static Method METHOD_RE_STRING_STRING_THROWABLE = null;
    private static Method METHOD_D_STRING_STRING = null;

    /**
     * 通过反射调用LogUtils的方法输出日志，找不到该类时使用android.util.Log
     */
    static {
        try {
            CLASS_LOG = Class.forName("com.galnotra.sdk.common.util.LogUtils");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs at debug level. The target is invoked with a null receiver, so it must be a static
     * d(String, String).
     */
    public static void d(final String tag, final String msg) {
        if (CLASS_LOG == null) {
            Log.d(tag, msg);
        } else {
            // setAccessible lets a non-public method be called. A NoSuchMethodException leaves the
            // field null, so the message is dropped.
            if (METHOD_D_STRING_STRING == null){
                try {
                    METHOD_D_STRING_STRING = CLASS_LOG.getDeclaredMethod("d", String.class, String.class);
                    METHOD_D_STRING_STRING.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

            if (METHOD_D_STRING_STRING != null){
                try {
                    METHOD_D_STRING_STRING.invoke(null, tag, msg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Error log with only a tag and message. The fallback is Log.e.
     */
    public static void re(final String tag, final String msg) {
        if (CLASS_LOG == null) {
            Log.e(tag, msg);
        } else {
            if (METHOD_RE_STRING_STRING == null) {
                try {
                    METHOD_RE_STRING_STRING = CLASS_LOG.getDeclaredMethod("re", String.class, String.class);
                    METHOD_RE_STRING_STRING.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            if (METHOD_RE_STRING_STRING != null) {
                try {
                    METHOD_RE_STRING_STRING.invoke(null, tag, msg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The Throwable is passed through so its stack trace is logged.
     */
    public static void re(final String tag, final String msg, final Throwable tr) {
        if (CLASS_LOG == null) {
            Log.e(tag, msg, tr);
        } else {
            if (METHOD_RE_STRING_STRING_THROWABLE == null) {
                try {
                    METHOD_RE_STRING_STRING_THROWABLE = CLASS_LOG.getDeclaredMethod("re", String.class, String.class, Throwable.class);
                    METHOD_RE_STRING_STRING_THROWABLE.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            if (METHOD_RE_STRING_STRING_THROWABLE != null) {
                try {
                    METHOD_RE_STRING_STRING_THROWABLE.invoke(null, tag, msg, tr);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The fallback Log.e has no JSON overload, so the contexts object is logged only when LogUtils
     * is present.
     */
    public final static void re(String tag, String msg, JSONObject contexts) {
        if (CLASS_LOG == null) {
            Log.e(tag, msg);
        } else {
            if (METHOD_RE_STRING_STRING_JSONOBJECT == null) {
                try {
                    METHOD_RE_STRING_STRING_JSONOBJECT = CLASS_LOG.getDeclaredMethod("re", String.class, String.class, JSONObject.class);
                    METHOD_RE_STRING_STRING_JSONOBJECT.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            if (METHOD_RE_STRING_STRING_JSONOBJECT != null) {
                try {
                    METHOD_RE_STRING_STRING_JSONOBJECT.invoke(null, tag, msg, contexts);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
