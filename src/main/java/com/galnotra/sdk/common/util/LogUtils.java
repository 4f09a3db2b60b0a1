package com.galnotra.sdk.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.database.LogSQLiteHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 日志打印工具，根据日志类型打印到logcat中，所有级别的日志都会
 * 写入日志文件，文件按整点分隔，日志目录只保留10M，超过10M会删除最旧的日志文件直到
 * 小于10M为止。
 */
public final class LogUtils {

    /**
     * 日志输出的tag前缀
     */
    private static final String TAG_PREFIX = "LILITH_";

    /**
     * 日志类型常量
     */
    private static final int V = 0; // VERBOSE
    private static final int D = 1; // DEBUG
    private static final int I = 2; // INFO
    private static final int W = 3; // WARNING
    private static final int E = 4; // ERROR
    private static final int WTF = 5;
    /**
     * Level values are keys into LEVEL_MAP and cases in log().
     */
    private static final int RE = 6; // REPORT_ERROR

    /**
     * 日志文件的名称前缀
     */
    private static final String LOG_FILE_PREFIX = "log_sdk_";

    /**
     * 指定文件保存最大大小10M
     */
    private static final long MAX_DISK_SPACE = 10 * 1024 * 1024;

    /**
     * 日志类型对应的字符表示
     */
    private static final Map<Integer, String> LEVEL_MAP =
        new ConcurrentHashMap<Integer, String>();

    /**
     * 日志时间格式
     */
    public static final SimpleDateFormat LOG_SDF =
        new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * 日志文件时间格式
     */
    public static final SimpleDateFormat LOG_FILE_SDF =
        new SimpleDateFormat("yyyy_MM_dd_HH");

    /**
     * 日志缓存，增加性能
     */
    private static final List<String> CACHE_LIST = Collections
        .synchronizedList(new ArrayList<String>());


    /**
     * Number of cached entries that triggers a write to file.
     */
    private static final int MAX_CACHE_SIZE = 20;

    /**
     * 事件子线程
     */
    private static final HandlerThread mSubThread =
            new HandlerThread("LOG_SUB_THREAD");
    
    /**
     * 文件线程
     */
    private static final HandlerThread mFileThread = 
        new HandlerThread("LOG_FILE_THREAD");

    /**
     * 跟子线程绑定的handler，用于执行任务
     */
    private static Handler mSubHandler;
    
    /**
     * 文件线程Handler
     */
    private static Handler mFileHandler;

    static {
        synchronized (LogUtils.class) {
            // The time zone is fixed at class load. A later change to the default time zone is not
            // picked up.
            LOG_SDF.setTimeZone(TimeZone.getDefault());
            LOG_FILE_SDF.setTimeZone(TimeZone.getDefault());
            LEVEL_MAP.put(V, "V");
            LEVEL_MAP.put(D, "D");
            LEVEL_MAP.put(I, "I");
            LEVEL_MAP.put(W, "W");
            LEVEL_MAP.put(E, "E");
            LEVEL_MAP.put(WTF, "WTF");
            LEVEL_MAP.put(RE, "E[R]");

            // Both threads must be started before getLooper() is called, because getLooper() waits
            // until the thread's looper exists. This runs at class load, so the first call to any
            // method here starts both threads and binds the handlers that every later log() posts
            // to.
            mSubThread.start();
            mFileThread.start();
            mSubHandler = new Handler(mSubThread.getLooper());
            mFileHandler = new Handler(mFileThread.getLooper());
        }
    }

    /**
     * 打印VERBOSE日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int v(String tag, String msg) {
        return log(tag, msg, V);
    }

    /**
     * 打印VERBOSE日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int v(String tag, String msg, Throwable tr) {
        return log(tag, msg, tr, V);
    }

    /**
     * 打印DEBUG日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int d(String tag, String msg) {
        return log(tag, msg, D);
    }

    /**
     * 打印DEBUG日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int d(String tag, String msg, Throwable tr) {
        return log(tag, msg, tr, D);
    }

    /**
     * 打印INFO日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int i(String tag, String msg) {
        return log(tag, msg, I);
    }

    /**
     * 打印INFO日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int i(String tag, String msg, Throwable tr) {
        return log(tag, msg, tr, I);
    }

    /**
     * 打印WARNING日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int w(String tag, String msg) {
        return log(tag, msg, W);
    }

    /**
     * 打印WARNING日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int w(String tag, String msg, Throwable tr) {
        return log(tag, msg, tr, W);
    }

    /**
     * 打印ERROR日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int e(String tag, String msg) {
        return log(tag, msg, E);
    }

    /**
     * 打印ERROR日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int e(String tag, String msg, Throwable tr) {
        return log(tag, msg, tr, E);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param bImmediate 是否立即上传
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, boolean bImmediate) {
        // Defaults to no context. The entry stays in the database until uploaded.
        return re(tag, msg, (JSONObject) null, bImmediate);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg) {
        return re(tag, msg, false);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param context context 场景什么的
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, JSONObject context) {
        return re(tag, msg, context, false);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param context context 场景什么的
     * @param bImmediate 是否立即上传
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, JSONObject context,
                               boolean bImmediate) {
        // The database record is written only when both tag and msg are non-empty. The logcat
        // write below always happens. Any failure while storing is caught, so it never blocks
        // logcat output.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            try {
                long current = System.currentTimeMillis();
                // 1：日志数据库
                LogSQLiteHelper helper =
                    (LogSQLiteHelper) SDKRuntime.getInstance()
                        .getDBHelper(DBCenter.LOG_DB);
                helper.insertLog(current, parseLog(tag, msg, context)
                    .toString());
                doAfterInsertLog(helper, bImmediate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return log(tag, msg, RE);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, Throwable tr) {
        return re(tag, msg, tr, false);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @param bImmediate 是否立即上传
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, Throwable tr,
                               boolean bImmediate) {
        return re(tag, msg, tr, (JSONObject) null, bImmediate);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @param context context 场景什么的
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, Throwable tr,
                               JSONObject context) {
        return re(tag, msg, tr, context, false);
    }

    /**
     * 打印REPORT_ERROR日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @param context context 场景什么的
     * @param bImmediate 是否立即上传
     * @return 写入logcat的字节数
     */
    public static final int re(String tag, String msg, Throwable tr,
                               JSONObject context, boolean bImmediate) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            try {
                long current = System.currentTimeMillis();
                LogSQLiteHelper helper =
                    (LogSQLiteHelper) SDKRuntime.getInstance()
                        .getDBHelper(DBCenter.LOG_DB);
                StringBuilder sb = new StringBuilder(msg);
                if (tr != null) {
                    sb.append(";")
                        .append(tr.getMessage());
                }

                String message = sb.toString();
                if (!TextUtils.isEmpty(message)) {
                    // Newlines become '|' so the stored record stays on one line. For example, msg
                    // "a\nb" with throwable message "x" is stored as "a|b;x". A null throwable
                    // message is appended as "null". Logcat still receives the unchanged msg and
                    // tr.
                    message = message.replace('\n', '|');
                }

                helper.insertLog(current, parseLog(tag, message, context)
                    .toString());
                doAfterInsertLog(helper, bImmediate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This logs under RE, which logcat shows at error level and the file marks as "E[R]".
        return log(tag, msg, tr, RE);
    }

    /**
     * 打印WTF日志
     * @param tag tag
     * @param msg msg
     * @return 写入logcat的字节数
     */
    public static final int wtf(String tag, String msg) {
        return log(tag, msg, WTF);
    }

    /**
     * 打印WTF日志
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @return 写入logcat的字节数
     */
    public static final int wtf(String tag, String msg, Throwable tr) {
        return log(tag, msg, tr, WTF);
    }

    /**
     * 打印unchecked exception日志
     * @param threadId threadId
     * @param threadName threadName
     * @param ex Throwable
     */
    public static final void crash(long threadId, String threadName, Throwable ex) {
        crash(threadId, threadName, ex, false);
    }

    /**
     * 打印unchecked exception日志
     * @param threadId threadId
     * @param threadName threadName
     * @param ex Throwable
     * @param bImmediate 是否立即上传
     */
    public static final void crash(long threadId, String threadName,
                                   Throwable ex, boolean bImmediate) {
        // A null throwable stores nothing and writes nothing to logcat.
        if (null != ex) {
            try {
                long current = System.currentTimeMillis();
                LogSQLiteHelper helper =
                    (LogSQLiteHelper) SDKRuntime.getInstance()
                        .getDBHelper(DBCenter.LOG_DB);
                helper.insertCrash(current,
                    parseThrowable(ex, threadId, threadName).toString());
                doAfterInsertLog(helper, bImmediate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构造log
     * @param tag 类型
     * @param message 信息
     * @param context 上下文
     * @return JSONObject
     */
    private static final JSONObject parseLog(String tag, String message,
                                             JSONObject context) {
        JSONObject log = new JSONObject();
        try {
            log.put("type", tag);
            // The network type is read when the record is built.
            log.put("net_type", DeviceUtils.getNetworkType(SDKRuntime
                .getInstance().getApplicationContext()));
            log.put("info", message);
            // The "context" key is left out when no context is supplied.
            if (context != null) {
                log.put("context", context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return log;
    }



    /**
     * 在插入日志后调用
     * @param helper 数据库助手
     * @param bImmediate 是否立即上传
     */
    private static final void doAfterInsertLog(LogSQLiteHelper helper,
                                               boolean bImmediate) {
        // When bImmediate is false, the record stays in the database until some other upload sends
        // it.
        if (bImmediate) {
            SDKRuntime.getInstance().postLogs();
        }
    }

    /**
     * 解析异常信息
     * @param t Throwable
     * @param threadId 线程id
     * @param threadName 线程名称
     * @return JSONObject
     */
    private static final JSONObject parseThrowable(Throwable t, long threadId,
                                                   String threadName) {
        JSONObject log = new JSONObject();
        try {
            log.put("type", "crash");
            log.put("net_type", DeviceUtils.getNetworkType(SDKRuntime
                .getInstance().getApplicationContext()));
            // The trace is flattened into one string joined by '|'. For example:
            // "java.lang.IllegalStateException: x|  at A.b(A.java:1)|Caused by: ...".
            log.put("info", parseThrowableToString(t, "|"));
            JSONObject json = new JSONObject();
            json.put("thread_id", threadId);
            json.put("thread_name", threadName);
            log.put("context", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return log;

    }

    /**
     * 解析异常信息
     * @param tr Throwable
     * @param divider 分隔符
     * @return 字符串表示
     */
    private static final String parseThrowableToString(Throwable tr,
                                                       String divider) {
        // Returns null for a null throwable. The recursion below ends when a cause is null.
        if (tr == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(tr.toString());
        sb.append(divider);

        StackTraceElement[] stack = tr.getStackTrace();
        if (stack != null) {
            for (int i = 0; i < stack.length; i++) {
                sb.append("  at ");
                sb.append(stack[i].toString());
                sb.append(divider);
            }
        }

        Throwable cause = tr.getCause();
        if (cause != null) {
            sb.append("Caused by: ");
            // Each cause is appended after "Caused by: " by recursing down the chain.
            sb.append(parseThrowableToString(cause, divider));
        }

        return sb.toString();
    }


    /**
     * 打印log到logcat
     * @param tag tag
     * @param msg msg
     * @param level 日志级别
     * @return 写入logcat的字节数
     */
    private static int log(final String tag, final String msg,
                           final int level) {
        int ret = 0;
        String tagstr = TAG_PREFIX + tag;
        switch (level) {
            case V:
                ret = Log.v(tagstr, msg);
                break;
            case D:
                ret = Log.d(tagstr, msg);
                break;
            case I:
                ret = Log.i(tagstr, msg);
                break;
            case W:
                ret = Log.w(tagstr, msg);
                break;
            case E:
                ret = Log.e(tagstr, msg);
                break;
            case WTF:
                ret = Log.wtf(tagstr, msg);
                break;
            case RE:
                ret = Log.e(tagstr, msg);
                break;

            // An unknown level writes nothing to logcat and returns 0, but the entry is still
            // cached.
            default:
                break;
        }
        // Formatting and caching happen on LOG_SUB_THREAD, so the caller returns right after the
        // logcat write. The file timestamp comes from when this task runs, not from when log() was
        // called.
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                writeLogToCache(tag, msg, level);
            }
        });
        return ret;
    }
    
    /**
     * 向HandlerThread发送向SD中写入日志信息的任务
     */
    public static void postWriteTask() {
            // The file thread writes a private snapshot of the cache, so the shared CACHE_LIST can
            // be cleared here without waiting for disk I/O. Writes run in the order they were
            // posted, on LOG_FILE_THREAD.
            final List<String> writeList = new ArrayList<String>();
            writeList.addAll(CACHE_LIST);
            mFileHandler.post(new Runnable() {
                @Override
                public void run() {
                    writeLogToSdCard(writeList);
                    
                }
            });
            
            
            CACHE_LIST.clear();
    }

    /**
     * 打印log到logcat
     * @param tag tag
     * @param msg msg
     * @param tr Throwable
     * @param level 日志级别
     * @return 写入logcat的字节数
     */
    private static int log(final String tag, final String msg,
                           final Throwable tr, final int level) {
        int ret = 0;
        String tagstr = TAG_PREFIX + tag;
        switch (level) {
            case V:
                ret = Log.v(tagstr, msg, tr);
                break;
            case D:
                ret = Log.d(tagstr, msg, tr);
                break;
            case I:
                ret = Log.i(tagstr, msg, tr);
                break;
            case W:
                ret = Log.w(tagstr, msg, tr);
                break;
            case E:
                ret = Log.e(tagstr, msg, tr);
                break;
            case WTF:
                ret = Log.wtf(tagstr, msg, tr);
                break;
            case RE:
                ret = Log.e(tagstr, msg, tr);
                break;

            default:
                break;
        }
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                // The file entry puts the stack trace on the lines after the message.
                writeLogToCache(tag,
                    msg + "\n" + Log.getStackTraceString(tr), level);
            }
        });

        return ret;
    }

    /**
     * 将日志写入缓存
     * @param tag tag
     * @param msg msg
     * @param level 日志级别
     */
    private static void writeLogToCache(final String tag, final String msg,
                                        final int level) {
        // LEVEL_MAP.get returns null for an unknown level, and String.format writes it as "null".
        String log = String.format("%s %s/%s: %s",
            LOG_SDF.format(new Date()), LEVEL_MAP.get(level), tag, msg);
        CACHE_LIST.add(log);
        // REPORT_ERROR entries flush at once. Other entries flush only when the cache reaches
        // MAX_CACHE_SIZE. For example, with 19 entries cached, the 20th entry posts all 20 to the
        // file thread.
        if (level == RE || CACHE_LIST.size() >= MAX_CACHE_SIZE) {
            postWriteTask();
        }
    }

    /**
     * 将日志写入sd卡
     */
    private static void writeLogToSdCard(List<String> list){
        // When there is nothing to write or no SD card is mounted, the snapshot is dropped and
        // never written.
        if (null == list || list.isEmpty()
                || !FileUtils.isSDCardMounted()) {
              return;
         }


            File logdir = new File(FileUtils.getSDCardLogPath());
            if (!logdir.exists()) {
                logdir.mkdirs();
            }

            // mkdirs() can fail, so existence is checked again before writing.
            if (!logdir.exists() || !logdir.isDirectory()) {
                return;
            }

            try {
                File file = getLogFile(0);
                boolean newFile = !file.exists();
                if(newFile){
                    file.createNewFile();
                }
                if (file.exists()) {
                    // FileWriter opens in append mode, so each batch adds to the current hour's
                    // file. The PrintWriter flushes on every println.
                    PrintWriter pw =
                        new PrintWriter(new BufferedWriter(new FileWriter(
                            file, true)), true);
                    for (String log : list) {
                        pw.println(log);
                    }
                    pw.close();
                    // Pruning runs only when this write created the file, so at most once for each
                    // hourly file. Files from FileUtils.getFirstFile are deleted until the
                    // directory holds no more than MAX_DISK_SPACE (10 * 1024 * 1024 = 10,485,760
                    // bytes).
                    if (newFile) {
                        long filesize = FileUtils.getFileSize(logdir);
                        while (filesize > MAX_DISK_SPACE) {
                            file = FileUtils.getFirstFile(logdir);
                            if (null != file && file.exists()) {
                                // The loop stops if a delete fails or no file is left, so a file
                                // that cannot be deleted cannot keep it spinning.
                                if (!file.delete()) {
                                    break;
                                }
                            } else {
                                break;
                            }
                            filesize = FileUtils.getFileSize(logdir);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    /**
     * 读取缓存数据
     * @return 日志list
     */
    public static List<String> getCacheList() {
        // Returns a copy of the cache, so changing it does not affect the cache. Entries already
        // handed to the file thread are not included.
        List<String> list = new ArrayList<String>();
        list.addAll(CACHE_LIST);
        return list;
    }

    /**
     * 获取指定时间的日志文件
     * @param hour 获取指定小时前的日志
     * @return 文件
     */
    public static File getLogFile(int hour) {
        Date date = new Date();
        // The multiplier is long, so large hour values do not overflow int. For example, hour = 2
        // moves the time back 7,200,000 ms. hour = 0 gives the current hour's file, named log_sdk_
        // plus the yyyy_MM_dd_HH pattern.
        date = new Date(date.getTime() - hour * 3600L * 1000);
        return new File(FileUtils.getSDCardLogPath() + LOG_FILE_PREFIX
                + LOG_FILE_SDF.format(date));
    }
    

}
