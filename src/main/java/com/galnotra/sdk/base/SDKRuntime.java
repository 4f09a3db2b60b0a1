/*
 * Holds one process-wide SDK runtime that reads the app's configuration, creates and tears down
 * the SDK's component centers, and hands them out through getters that throw until onCreate has
 * set them up. onCreate installs a crash handler, fills the config Bundle, starts a connectivity
 * receiver, creates each component in a fixed order and marks the status CREATED, which wakes
 * waitForCreate callers; it then runs doAfterCreate each time it gets a non-null context. Stored
 * crash and log rows move from the log database to the log server through LogTimerTask, which runs
 * once 500 ms after creation and then every 30 minutes, and a run that finds rows also starts a
 * report upload. Remote callbacks wait under time-and-sequence keys until their single result is
 * delivered, and observer events travel as arrays whose first element is the event code.
 */
package com.galnotra.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.database.LogSQLiteHelper;
import com.galnotra.sdk.base.diagnose.Diagnoser;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.input.EventRecorder;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.VersionCheckManager;
import com.galnotra.sdk.base.model.LogItem;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.base.report.ReporterCenter;
import com.galnotra.sdk.base.service.RemoteCallback;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.FileUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK运行时环境
 */
@SuppressWarnings("rawtypes")
public class SDKRuntime
{
    private static final String TAG = "SDKRuntime";
    
    /**
     * Month-to-millisecond pattern with no year; the static block below sets it to the device's
     * default time zone when the class loads.
     */
    public static final SimpleDateFormat ACCURATE_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    
    static
    {
        synchronized (SDKRuntime.class)
        {
            ACCURATE_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        }
    }
    
    /**
     * Values of mStatus. Each getter below throws only while the value is STATUS_UNCREATED, so
     * after STATUS_DESTROYED the getters still return the destroyed components.
     */
    public static final int STATUS_UNCREATED = 0;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_DESTROYED = 2;
    
    private static SDKRuntime INSTANCE = null;
    
    /**
     * 获取运行时环境单例
     * 
     * @return 运行实例
     */
    public static SDKRuntime getInstance()
    {
        // Built lazily on first use. The null check is repeated inside the class lock so that a
        // caller which waited for the lock sees the instance built by the caller before it. The
        // constructor only allocates components; onCreate must still be called with a context.
        if (INSTANCE == null)
        {
            synchronized (SDKRuntime.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new SDKRuntime();
                }
            }
        }
        
        return INSTANCE;
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    private final Lock mStatusLock = new ReentrantLock();
    
    /**
     * Signalled by setState when the status becomes STATUS_CREATED; waitForCreate blocks on it.
     */
    private final Condition mStatusCreatedCondition = mStatusLock.newCondition();
    
    private void setState(int state)
    {
        // The status is written under mStatusLock, the lock waitForCreate re-checks it under, so a
        // waiter can't miss the change. Only STATUS_CREATED wakes waiters; a move to
        // STATUS_DESTROYED leaves any still blocked.
        mStatusLock.lock();
        try
        {
            mStatus = state;
            
            if (mStatus == STATUS_CREATED)
            {
                mStatusCreatedCondition.signalAll();
            }
        }
        finally
        {
            mStatusLock.unlock();
        }
    }
    
    public void waitForCreate()
    {
        // Fast path. mStatus is volatile, so a caller arriving after creation returns at once
        // without taking the lock.
        if (mStatus != STATUS_CREATED)
        {
            mStatusLock.lock();
            try
            {
                // The status is read again under the lock, so a signal that came before the lock
                // was taken is not waited for. An interrupt ends the wait and stays set on the
                // thread for the caller to see.
                while (mStatus != STATUS_CREATED)
                {
                    mStatusCreatedCondition.await();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            finally
            {
                mStatusLock.unlock();
            }
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    /** 配置信息 */
    private final Bundle mConfigInfo = new Bundle();
    
    /** 外挂配置信息 */
    private final Bundle mOuterConfig = new Bundle();
    
    /** 是否是调试模式 */
    public boolean isDebug()
    {
        // Reads the flag that initConfigInfo copied into mConfigInfo. Before onCreate the Bundle
        // is empty, so this, isForeign and showLilith all return false.
        return mConfigInfo.getBoolean("lilith_sdk_is_debug", false);
    }
    
    /** 是否是国外版SDK */
    public boolean isForeign()
    {
        return mConfigInfo.getBoolean("lilith_sdk_is_foreign", false);
    }
    
    /** 是否显示Lilith入口 */
    public boolean showLilith()
    {
        return mConfigInfo.getBoolean("lilith_sdk_show_lilith", false);
    }
    
    /** 获取SDK运行的Application Context */
    public Context getApplicationContext()
    {
        // Null until onCreate stores the weak reference, and again once the referenced context has
        // been collected; the helpers below return null or do nothing in that case.
        return mContextRef == null ? null : mContextRef.get();
    }
    
    /** 获取SharedPreferences */
    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        Context context = getApplicationContext();
        // Returns null when no context is held, instead of throwing like the component getters do
        // before creation.
        return context == null ? null : context.getSharedPreferences(name, mode);
    }
    
    public String getPackageName()
    {
        Context context = getApplicationContext();
        return context == null ? null : context.getPackageName();
    }
    
    /** 获取Http引擎 */
    public HttpsEngine getHttpsEngine()
    {
        // Like every getter in this group, this throws only in STATUS_UNCREATED. After onDestroy
        // it still returns the component, which has been destroyed by then.
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find HttpsEngine before create!");
        }
        
        return mHttpsEngine;
    }
    
    /** 获取线程管理器 */
    public ThreadManager getThreadManager()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find ThreadManager before create!");
        }
        
        return mThreadManager;
    }
    
    /** 获取Handler */
    public BaseProtoHandler getHandler(int type)
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find Handler before create!");
        }
        
        return mHandlerCenter.getComponent(type);
    }
    
    /** 获取Handler中心 */
    public HandlerCenter getHandlerCenter()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find Handler Center before create!");
        }
        
        return mHandlerCenter;
    }
    
    /** 获取Manager */
    public BaseManager getManager(int type)
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find Manager before create!");
        }
        
        return mManagerCenter.getComponent(type);
    }
    
    /** 获取Manager中心 */
    public ManagerCenter getManagerCenter()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find Manager Center before create!");
        }
        
        return mManagerCenter;
    }
    
    /** 获取数据库Helper */
    public SQLiteOpenHelper getDBHelper(int type)
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find DBHelper before create!");
        }
        
        return mDBCenter.getComponent(type);
    }
    
    /** 获取上报器 */
    public BaseReporter getReporter(int type)
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find Reporter before create!");
        }
        
        return mReportCenter.getComponent(type);
    }
    
    /** 获取上报器中心 */
    public ReporterCenter getReporterCenter()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find ReporterCenter before create!");
        }
        
        return mReportCenter;
    }
    
    /** 获取事件记录器 */
    public EventRecorder getEventRecorder()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find EventRecorder before create!");
        }
        
        return mEventRecorder;
    }
    
    /** 获取网络诊断器 */
    public Diagnoser getDiagnoser()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find Diagnoser before create!");
        }
        
        return mDiagnoser;
    }
    
    /** 获取只读SDK配置信息 */
    public Bundle getReadableConfigInfo()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find readable ConfigInfo before create!");
        }
        
        // Hands out a copy, so a caller's puts never reach mConfigInfo. getWritableConfigInfo is
        // the one that returns the live Bundle.
        Bundle copy = new Bundle();
        copy.putAll(mConfigInfo);
        return copy;
    }
    
    /** 获取可写SDK配置信息 */
    public Bundle getWritableConfigInfo()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find writable ConfigInfo before create!");
        }
        
        // The live Bundle. A caller's puts are seen by isDebug, isForeign,
        // wrapIdentifierInfoToParams and every later readable copy.
        return mConfigInfo;
    }
    
    /** 获取外挂配置信息 */
    public Bundle getOuterConfig()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find OuterConfigInfo before create!");
        }
        
        // A fresh copy of the outer config that onNewOuterConfig has merged so far.
        Bundle copy = new Bundle();
        copy.putAll(mOuterConfig);
        return copy;
    }
    
    /** 获取Activity记录 */
    public ActivityRecord getActivityRecord()
    {
        if (mStatus == STATUS_UNCREATED)
        {
            throw new LilithSDKException("Can not find ActivityRecord before create!");
        }
        
        return mActivityRecord;
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    /** 当前状态 */
    private volatile int mStatus = STATUS_UNCREATED;
    
    /**
     * Thirty minutes in milliseconds (1000 * 60 * 30 = 1,800,000). It is both the first delay and
     * the period of the log timer.
     */
    private static final long LOG_POST_INTERVAL = 1000 * 60 * 30;
    
    /**
     * Static lock held for the whole of LogTimerTask.run. A timer run and a postLogs run therefore
     * never query, send or delete rows at the same moment; the second one waits.
     */
    private static final Lock sLogLock = new ReentrantLock();
    
    /**
     * One background timer thread runs mLogTimerTask. onDestroy cancels it, and after that it
     * accepts no new tasks.
     */
    private final Timer mLogTimer = new Timer();
    
    /** Set on the main thread once mLogTimerTask is scheduled, which a task may be only once. */
    private boolean mLogTimerScheduled = false;
    /**
     * A single task instance, limited to 15 rows per run, shared by the periodic timer and by
     * postLogs.
     */
    private final LogTimerTask mLogTimerTask = new LogTimerTask(15);
    
    private final class LogTimerTask extends TimerTask
    {
        /** 预定发送最大日志数目 */
        private int mCount;
        
        /**
         * mCount is the row limit for each run; a value of zero or less makes run return before
         * querying anything.
         */
        LogTimerTask(int count)
        {
            mCount = count;
        }
        
        @Override
        public void run()
        {
            sLogLock.lock();
            try
            {
                LogUtils.d(TAG, "Timer log task starting...");
                
                // Returns without sending if a component is missing or the limit isn't positive.
                // The report upload at the end is then skipped as well.
                if ((mDBCenter == null) || (mHttpsEngine == null) || (mCount <= 0))
                {
                    return;
                }
                
                /** 需要发送的日志 */
                List<LogItem> logItems = new ArrayList<LogItem>();
                LogSQLiteHelper helper = (LogSQLiteHelper) mDBCenter.getComponent(DBCenter.LOG_DB);
                
                // 查询要发送崩溃内容
                List<LogItem> tmpCrashes = helper.queryCrashes(mCount);
                if (tmpCrashes != null && !tmpCrashes.isEmpty())
                {
                    logItems.addAll(tmpCrashes);
                }
                
                // 查询要发送的日志
                int leftLogCount = mCount - logItems.size();
                if (leftLogCount > 0)
                {
                    List<LogItem> tmpLogs = helper.queryLogs(leftLogCount);
                    if (tmpLogs != null && !tmpLogs.isEmpty())
                    {
                        logItems.addAll(tmpLogs);
                    }
                }
                
                //判断是否有待发送内容
                if (logItems.isEmpty())
                {
                    // With nothing queued, the run ends here and no report upload is started.
                    return;
                }
                
                // The builder keeps the ids of the rows it packs. Only those ids are deleted after
                // a successful post, so rows written while the upload runs stay for a later run.
                LogItem.Builder builder = new LogItem.Builder(getApplicationContext()).appendAll(logItems);
                String logs = builder.buildString();
                
                LogUtils.d(TAG, "Begin sending log items, count = " + logItems.size());
                
                // A blocking post on the current thread, which here is the timer thread or a
                // long-task executor thread, never the main thread.
                HttpsEngine.Response response = mHttpsEngine.postHttpRequestSync(Constants.HttpsConstants.getLogURL(),
                        Constants.HttpsConstants.PORT_LOG, "/log/client_log", logs, null, 3, true);
                
                // A null response, or any code other than 200 or 206, leaves every row in the
                // database, so the same rows are picked up again on the next run.
                if (response == null
                        || (response.getResponseCode() != 200 && response.getResponseCode() != 206))
                {
                    LogUtils.d(TAG, "Failed sending log items, response code = "
                            + (response == null ? "" : response.getResponseCode()));
                }
                else
                {
                    helper.deleteByIds(builder.getIds());
                    LogUtils.d(TAG, "Finish sending log items...");
                }
                
                // 同时发送事件上报
                startReportTask(10, false);
            }
            finally
            {
                sLogLock.unlock();
            }
        }
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    public void postLogs()
    {
        // Runs one upload now on the long-task executor, not on the caller's thread, and does
        // nothing before onCreate. It reuses the timer's task body, so it has the same 15-row
        // limit and waits on sLogLock if a timer run is in progress.
        if (mStatus != STATUS_UNCREATED && mThreadManager != null
                && mThreadManager.getLongTaskExecutor() != null)
        {
            mThreadManager.getLongTaskExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mLogTimerTask != null)
                    {
                        mLogTimerTask.run();
                    }
                }
            });
        }
    }
    
    /**
     * 发送广播
     * 
     * @param intent
     */
    public void sendBroadcast(Intent intent)
    {
        // Dropped without notice when no context is held, either before onCreate or after the
        // context is collected.
        Context context = getApplicationContext();
        if (context != null)
        {
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * 通知Observers有事件发生
     * 
     * @param what
     *            事件类型
     * @param objects
     *            产生事件的原始数据
     */
    @SuppressWarnings("unchecked")
    public void notifyObservers(int what, Object... objects)
    {
        // Packs the event code and the payload into one array. notifyObservers(5, a, b) gives [5,
        // a, b], and a call with no payload or a null array gives [5]. Observers read the code at
        // index 0, the same shape NetworkInfoReceiver sends.
        Object[] msgArr = new Object[1 + (objects == null ? 0 : objects.length)];
        msgArr[0] = what;
        for (int i = 0; i < msgArr.length - 1; i++)
        {
            msgArr[i + 1] = objects[i];
        }
        
        mObservable.notifyObservers(msgArr);
    }
    
    /**
     * 添加观察者
     * 
     * @param observer
     *            观察者实体
     */
    @SuppressWarnings("unchecked")
    public void addObserver(BaseObserver observer)
    {
        // Null observers are ignored here and in the overloads below. The threadType and Handler
        // forms pass their delivery choice to BaseObservable unchanged.
        if (observer != null)
        {
            mObservable.addObserver(observer);
        }
    }
    
    /**
     * 添加观察者
     * 
     * @param observer
     *            观察者实体
     * @param threadType
     *            线程类型
     */
    @SuppressWarnings("unchecked")
    public void addObserver(BaseObserver observer, int threadType)
    {
        if (observer != null)
        {
            mObservable.addObserver(observer, threadType);
        }
    }
    
    /**
     * 添加观察者
     * 
     * @param observer
     *            观察者实体
     * @param handler
     *            回调消息Handler
     */
    @SuppressWarnings("unchecked")
    public void addObserver(BaseObserver observer, Handler handler)
    {
        if (observer != null)
        {
            mObservable.addObserver(observer, handler);
        }
    }
    
    /**
     * 删除某个观察者
     * 
     * @param observer
     *            观察者实体
     */
    @SuppressWarnings("unchecked")
    public void deleteObserver(BaseObserver observer)
    {
        if (observer != null)
        {
            mObservable.deleteObserver(observer);
        }
    }
    
    /**
     * 在指定延迟后结束主进程
     * 
     * @param delayMillis
     *            延迟时间（毫秒）
     */
    public void postKillProcess(long delayMillis)
    {
        // The status is checked when the delay ends, not when the kill is posted, so an onDestroy
        // in between means the process is not killed. The Runnable goes to the main Looper and
        // runs only if the main thread is still processing messages.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mStatus == STATUS_CREATED)
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            
        }, delayMillis);
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    /** 远程回调锁 */
    private final Lock mCallbackLock = new ReentrantLock();
    
    /** 远程回调缓存 */
    private final Map<String, RemoteCallback> mCallbackMap = new ConcurrentHashMap<String, RemoteCallback>();
    
    /**
     * 缓存远程回调接口（SDK进程 -----> 远程进程）
     * 
     * @param cb
     *            远程回调接口
     * @return 远程回调缓存ID
     */
    public String registerRemoteCallback(RemoteCallback cb)
    {
        // Keys have the form millis_seq, where seq is one more than the highest seq among stored
        // keys from the same millisecond. With "5000_1" and "5000_2" stored at time 5000 the new
        // key is "5000_3"; at a millisecond with no stored keys it ends in "_1". A null callback
        // stores nothing and returns null.
        String key = null;
        
        // The lock makes the scan and the put a single step, so two registrations in the same
        // millisecond can't pick the same sequence number. callbackRemote takes the same lock when
        // it removes an entry.
        mCallbackLock.lock();
        try
        {
            if (cb != null)
            {
                long current = System.currentTimeMillis();
                
                int maxSeq = 0;
                Pair<Long, Integer> tmp = null;
                for (String existKey : mCallbackMap.keySet())
                {
                    tmp = parseRemoteCallbackKey(existKey);
                    if (tmp != null)
                    {
                        if (tmp.first == current)
                        {
                            if (maxSeq < tmp.second)
                            {
                                maxSeq = tmp.second;
                            }
                        }
                    }
                }
                
                key = current + "_" + (maxSeq + 1);
                
                mCallbackMap.put(key, cb);
            }
        }
        finally
        {
            mCallbackLock.unlock();
        }
        
        return key;
    }
    
    /**
     * 回调远程接口（远程进程 -----> SDK进程）
     * 
     * @param key
     *            远程回调缓存ID
     * @param bSuccess
     *            是否成功
     * @param errCode
     *            错误码
     * @param dataParams
     *            数据
     */
    public void callbackRemote(String key, boolean bSuccess, int errCode, Bundle dataParams)
    {
        // Each key delivers one result. The entry is removed after onResult, whether the call
        // returned or threw RemoteException, so a second call with the same key finds nothing and
        // does nothing. An unknown key is ignored.
        RemoteCallback cb = mCallbackMap.get(key);
        if (cb != null)
        {
            try
            {
                cb.onResult(bSuccess, errCode, dataParams);
            }
            catch (RemoteException e)
            {
                LogUtils.w(TAG, "warning:", e);
            }
            finally
            {
                mCallbackLock.lock();
                try
                {
                    mCallbackMap.remove(key);
                }
                finally
                {
                    mCallbackLock.unlock();
                }
            }
        }
    }
    
    /**
     * 解析远程回调Key
     * 
     * @param key
     * @return Pair(long, int), 第一个表示Create的时间，第二个表示序列号
     */
    private Pair<Long, Integer> parseRemoteCallbackKey(String key)
    {
        // Splits on '_' and parses the first two parts. "5000_3" gives (5000, 3). An empty key, a
        // key without '_', or a non-numeric part such as "abc_1" gives null, the last after a
        // logged warning.
        Pair<Long, Integer> result = null;
        
        if (!TextUtils.isEmpty(key))
        {
            String[] tmpArr = key.split("_");
            if (tmpArr != null && tmpArr.length >= 2)
            {
                try
                {
                    result = new Pair<Long, Integer>(Long.parseLong(tmpArr[0]), Integer.parseInt(tmpArr[1]));
                }
                catch (NumberFormatException e)
                {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
        
        return result;
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    /** 上一个UncaughtExceptionHandler */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    
    /** 异常Handler */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            // Records the crash through LogUtils first, then passes the same thread and throwable
            // to the handler that was the default before onCreate, so that earlier handler still
            // runs. When there was none, the crash is only recorded.
            long threadId = 0;
            String threadName = "";
            if (thread != null)
            {
                threadId = thread.getId();
                threadName = thread.getName();
            }
            
            LogUtils.crash(threadId, threadName, throwable);
            
            if (mDefaultUncaughtExceptionHandler != null)
            {
                //交给系统处理
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    };
    
    //////////////////////////////////////////////////////////////////////////
    
    /** 上下文信息（弱引用） */
    private WeakReference<Context> mContextRef;
    
    /**
     * Each component field is built once in the constructor and never reassigned. Apart from
     * mObservable, every one has onCreate called in onCreate and onDestroy called in onDestroy.
     */
    private HttpsEngine mHttpsEngine;
    
    private BaseObservable mObservable;
    
    private ThreadManager mThreadManager;
    
    private HandlerCenter mHandlerCenter;
    
    private ManagerCenter mManagerCenter;
    
    private DBCenter mDBCenter;
    
    private ReporterCenter mReportCenter;
    
    private ActivityRecord mActivityRecord;
    
    private EventRecorder mEventRecorder;
    
    private Diagnoser mDiagnoser;
    
    /** 用户自定义网络诊断地址 */
    private final List<URL> mUserSetDiagnoseUrls = new ArrayList<URL>();
    
    //////////////////////////////////////////////////////////////////////////
    
    private SDKRuntime()
    {
        // Only allocates the components. None of them gets a Context here; the first context
        // arrives with onCreate.
        mHttpsEngine = new HttpsEngine();
        mObservable = new BaseObservable<BaseObserver>();
        mThreadManager = new ThreadManager();
        mHandlerCenter = new HandlerCenter();
        mManagerCenter = new ManagerCenter();
        mDBCenter = new DBCenter();
        mReportCenter = new ReporterCenter();
        mActivityRecord = new ActivityRecord();
        mEventRecorder = new EventRecorder();
        mDiagnoser = new Diagnoser();
    }
    
    public void onCreate(Context applicationContext)
    {
        // Setup runs only while the status is STATUS_UNCREATED, so a second call, or a call after
        // onDestroy, skips it. doAfterCreate still runs on every call with a non-null context. A
        // null context only logs the elapsed time.
        final long beginTime = System.currentTimeMillis();
        
        if (applicationContext != null)
        {
            if (mStatus == STATUS_UNCREATED)
            {
                //替换异常处理器
                mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                // The earlier default was read on the line above, before this replacement. Reading
                // it afterwards would return mExceptionHandler itself, and its hand-off would then
                // call itself.
                Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
                
                //初始化Context
                mContextRef = new WeakReference<Context>(applicationContext);
                
                // 1. 生成配置信息
                initConfigInfo(applicationContext);
                
                // 2. 查询网络状态并监听网络变化
                mNetworkInfoReceiver = new NetworkInfoReceiver();
                // A first snapshot is taken before the receiver is registered, so the first
                // broadcast can hand observers the state from before. If initConfigInfo threw for
                // a missing app id, none of this runs.
                mNetworkInfoReceiver.refreshNetworkInfo();
                applicationContext.registerReceiver(mNetworkInfoReceiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                
                // 3. 创建线程管理器
                mThreadManager.onCreate();
                
                // 4.创建HttpsEngine
                mHttpsEngine.onCreate();
                
                // 5.创建Handler中心
                mHandlerCenter.onCreate();
                
                // 6.创建Manager中心
                mManagerCenter.onCreate();
                
                // 7.创建DB中心
                mDBCenter.onCreate();
                
                // 8.创建上报中心
                mReportCenter.onCreate();
                
                // 9.创建活动记录器
                mActivityRecord.onCreate();
                
                //10.创建事件记录器
                mEventRecorder.onCreate();
                
                //11.创建网络诊断器
                mDiagnoser.onCreate();
                
                // Set only after every component has been created, so waitForCreate callers, and
                // getters that stop throwing from this point on, see a fully built runtime.
                setState(STATUS_CREATED);
            }
            
            // Runs outside the status check, so every call re-registers strategies, re-initializes
            // managers and reporters, re-checks the version and re-reads any crash file. Only the
            // log timer is protected against starting twice.
            doAfterCreate(applicationContext);
        }
        
        final long usedTime = System.currentTimeMillis() - beginTime;
        LogUtils.d(TAG, "Create finished, interval = " + usedTime);
    }
    
    /**
     * 初始化配置信息
     * 
     * @param applicationContext
     */
    private void initConfigInfo(Context applicationContext)
    {
        if (applicationContext != null)
        {
            // Flags and switches below are always stored, as false when the app's config lacks
            // them. Optional ids are stored only when non-empty, so getString on a missing one
            // returns null.
            mConfigInfo.putString("pack_name", applicationContext.getPackageName());
            
            mConfigInfo.putBoolean(
                    "lilith_sdk_is_debug",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_is_debug", false));
            
            mConfigInfo.putBoolean(
                    "lilith_sdk_is_foreign",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_is_foreign", false));
            
            mConfigInfo.putBoolean(
                    "lilith_sdk_show_lilith",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_show_lilith", false));
            
            String appId = AppUtils.getConfigValue(applicationContext, "lilith_sdk_app_id", null);
            if (TextUtils.isEmpty(appId))
            {
                // A missing app id aborts onCreate here. The crash handler and context are already
                // set by then, but no component has been created and the status stays
                // STATUS_UNCREATED.
                throw new LilithSDKException(
                        "Please specify app id for lilith sdk in your config file(/res/values/lilith_sdk_meta_info.xml)...");
            }
            else
            {
                mConfigInfo.putString("app_id", appId);
            }
            
            String gameId = AppUtils.getConfigValue(applicationContext, "lilith_sdk_game_id", null);
            if (!TextUtils.isEmpty(gameId))
            {
                mConfigInfo.putString("game_id", gameId);
            }
            
            String wechatAppId = AppUtils.getConfigValue(applicationContext,
                    "lilith_sdk_wechat_app_id", null);
            if (!TextUtils.isEmpty(wechatAppId))
            {
                mConfigInfo.putString("lilith_sdk_wechat_app_id", wechatAppId);
            }
            
            String qqAppId = AppUtils.getConfigValue(applicationContext, "lilith_sdk_qq_app_id",
                    null);
            if (!TextUtils.isEmpty(qqAppId))
            {
                // Only the part after the first seven characters is stored, so the configured
                // value needs at least seven characters; a shorter one makes substring throw.
                mConfigInfo.putString("lilith_sdk_qq_app_id", qqAppId.substring(7));
            }
            
            String payssionApikey = AppUtils.getConfigValue(applicationContext,
                    "lilith_sdk_payssion_api_key", null);
            if (!TextUtils.isEmpty(payssionApikey))
            {
                mConfigInfo.putString("lilith_sdk_payssion_api_key", payssionApikey);
            }
            
            String googleClientId = AppUtils.getConfigValue(applicationContext,
                    "lilith_sdk_google_server_client_id", null);
            if (!TextUtils.isEmpty(googleClientId))
            {
                mConfigInfo.putString("lilith_sdk_google_server_client_id", googleClientId);
            }
            
            String facebookApplicationId = AppUtils.getConfigValue(applicationContext,
                    "lilith_sdk_facebook_app_id", null);
            if (!TextUtils.isEmpty(facebookApplicationId))
            {
                mConfigInfo.putString("lilith_sdk_facebook_app_id", facebookApplicationId);
            }
            
            String facebookAppInviteUrl = AppUtils.getConfigValue(applicationContext,
                    "lilith_sdk_facebook_app_invite_url", null);
            if (!TextUtils.isEmpty(facebookAppInviteUrl))
            {
                mConfigInfo.putString("lilith_sdk_facebook_app_invite_url", facebookAppInviteUrl);
            }
            
            int googlePlayServicesVersion = AppUtils.getConfigValue(applicationContext,
                    "lilith_sdk_google_play_services_version", 0);
            // Zero, which is the default for a missing entry, and negative values leave the key
            // unset, so getInt on it returns 0.
            if (googlePlayServicesVersion > 0)
            {
                mConfigInfo.putInt("lilith_sdk_google_play_services_version",
                        googlePlayServicesVersion);
            }
            
            // 登陆切换开关
            mConfigInfo.putBoolean(
                    "lilith_sdk_switcher_login_quick",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_quick", false));
            mConfigInfo.putBoolean(
                    "lilith_sdk_switcher_login_lilith",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_lilith", false));
            mConfigInfo.putBoolean(
                    "lilith_sdk_switcher_login_mobile",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_mobile", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_login_fb",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_fb", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_login_google_plus",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_google_plus", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_login_google",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_google", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_login_wechat",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_wechat", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_login_qq",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_qq", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_login_auto",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_login_auto", false));
            
            // 支付开关
            mConfigInfo.putBoolean("lilith_sdk_switcher_pay_ali",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_pay_ali", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_pay_wechat",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_pay_wechat", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_pay_union",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_pay_union", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_pay_google",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_pay_google", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_pay_play_phone",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_pay_play_phone", false));
            mConfigInfo.putBoolean("lilith_sdk_switcher_pay_my_card",
                    AppUtils.getConfigValue(applicationContext, "lilith_sdk_switcher_pay_my_card", false));
        }
    }
    
    /**
     * 覆盖本地配置信息
     */
    private void initLocalConfig()
    {
        final String localConfigFileAbsPath = FileUtils.getSDCardPath() + "lilith_sdk_local.properties";
        final File localConfigFile = new File(localConfigFileAbsPath);
        if (localConfigFile.exists())
        {
            BufferedInputStream bis = null;
            try
            {
                bis = new BufferedInputStream(new FileInputStream(localConfigFile));
                Properties prop = new Properties();
                prop.load(bis);
                
                // 是否是调试模式
                String value = prop.getProperty("lilith_sdk_is_debug");
                if (!TextUtils.isEmpty(value) && "true".equals(value.trim()))
                {
                    mConfigInfo.putBoolean("lilith_sdk_is_debug", true);
                }
            }
            catch (IOException e)
            {
                LogUtils.w(TAG, "warning:", e);
            }
            finally
            {
                if (bis != null)
                {
                    try
                    {
                        bis.close();
                    }
                    catch (IOException e)
                    {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        }
    }
    
    /**
     * 将标识信息封装到参数中
     *
     * @param params
     */
    public void wrapIdentifierInfoToParams(Map<String, String> params)
    {
        if (params != null)
        {
            // Goes through getReadableConfigInfo, so it throws before onCreate. A missing game id
            // is put into the map as a null value.
            Bundle readableConfigInfo = getReadableConfigInfo();
            
            params.put("pack_name", readableConfigInfo.getString("pack_name"));
            params.put("app_id", readableConfigInfo.getString("app_id"));
            params.put("game_id", readableConfigInfo.getString("game_id"));
        }
    }
    
    /**
     * 将标识信息封装到参数中
     * 
     * @param params
     */
    public void wrapIdentifierInfoToParams(JSONObject params)
    {
        if (params != null)
        {
            Bundle readableConfigInfo = getReadableConfigInfo();
            
            try
            {
                // JSONObject.put with a null value removes the key, so when there is no game id
                // the object ends up without "game_id" at all.
                params.put("pack_name", readableConfigInfo.getString("pack_name"));
                params.put("app_id", readableConfigInfo.getString("app_id"));
                params.put("game_id", readableConfigInfo.getString("game_id"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void onNewOuterConfig(Bundle bundle)
    {
        if (bundle != null)
        {
            // Merges into the stored outer config: keys already present are overwritten and all
            // other keys stay. Unlike the getters, this works before onCreate too.
            mOuterConfig.putAll(bundle);
        }
    }
    
    private void doAfterCreate(Context applicationContext)
    {
        // 1.初始化依赖信息
        initDependencies();
        
        // 2.加载Manager类
        mManagerCenter.initManagers();
        
        // 3.加载Reporter类
        mReportCenter.initReporters();
        
        // 4.设置屏幕方向
        ActivityInfo ai = AppUtils.getMainActivityInfo(applicationContext);
        if (ai != null)
        {
            // Copies the orientation declared for the main activity into BaseActivity. When no
            // main activity info is found, the orientation is left as it was.
            BaseActivity.setOrientation(ai.screenOrientation);
        }
        
        if (isDebug() && applicationContext != null)
        {
            // In debug mode, which comes from the app's config, each onCreate shows two short
            // toasts: a warning, and the SDK version name followed by its code in brackets.
            Toast.makeText(applicationContext.getApplicationContext(),
                    "Attention!Debug Mode!!DONT PUBLISH THIS!!",
                    Toast.LENGTH_SHORT).show();
            Toast.makeText(applicationContext.getApplicationContext(),
                    "SDK Version: " + AppUtils.getSDKVersionName(applicationContext.getApplicationContext()) + "("
                            + AppUtils.getSDKVersionCode(applicationContext.getApplicationContext()) + ")",
                    Toast.LENGTH_SHORT).show();
        }
        
        // 5.检查，是否有新版本
        VersionCheckManager versionManager = (VersionCheckManager) mManagerCenter.getComponent(ManagerCenter.VERSION_CHECK_MANAGER);
        // The cast assumes the component stored under VERSION_CHECK_MANAGER is a
        // VersionCheckManager; managers were loaded just above.
        versionManager.checkVersion();
        
        // 6.是否有native crash
        final File tomb = new File(applicationContext.getFilesDir(), "native_tomb");
        // A file named native_tomb in the app's files directory is read on its own thread, so
        // startup doesn't wait on it. Its lines are joined with '|' (lines "a" and "b" become
        // "a|b") and sent through LogUtils.re under the tag NativeCrash.
        if (tomb.exists())
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    BufferedReader br = null;
                    try
                    {
                        br = new BufferedReader(new FileReader(tomb));
                        String line = null;
                        StringBuilder sb = new StringBuilder();
                        while ((line = br.readLine()) != null)
                        {
                            if (sb.length() > 0)
                            {
                                sb.append('|');
                            }
                            sb.append(line);
                        }

                        String message = sb.toString();

                        if (!TextUtils.isEmpty(message))
                        {
                            LogUtils.re("NativeCrash", message);
                        }
                        
                        // Deleted only after a complete read, so a read error leaves the file to
                        // be tried again on the next onCreate. An empty file is deleted without
                        // anything being logged.
                        tomb.delete();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (br != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
        
        // 7.延迟提交日志
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            // Runs on the main thread 500 ms after doAfterCreate: one upload right away through
            // postLogs, then the 30-minute timer.
            @Override
            public void run()
            {
                // 8.立即提交一次日志
                postLogs();
                
                // 9.开始日志循环任务, once: a later onCreate finds it scheduled already
                if (!mLogTimerScheduled)
                {
                    // The flag is read and set only on the main thread, so repeated onCreate calls
                    // schedule the task just once. Timer throws IllegalStateException when a task
                    // already scheduled is scheduled again.
                    mLogTimerScheduled = true;
                    mLogTimer.schedule(mLogTimerTask, LOG_POST_INTERVAL, LOG_POST_INTERVAL);
                }
            }
        }, 500);
    }
    
    /**
     * 初始化依赖信息
     */
    private void initDependencies()
    {
        // Fills DependencyManager with strategy class names keyed by login and pay type: one set
        // when the foreign flag is on, another otherwise. Both sets fill the quick-login type and
        // one other login type, but with different classes.
        if (isForeign())
        {
            // 登陆策略依赖
            DependencyManager.put(LoginType.TYPE_QUICK_LOGIN,
                    "com.galnotra.sdk.abroad.strategy.login.AbroadQuickLoginStrategy");
            DependencyManager.put(LoginType.TYPE_LILITH_LOGIN,
                    "com.galnotra.sdk.abroad.strategy.login.AbroadLilithLoginStrategy");
            DependencyManager.put(LoginType.TYPE_FACEBOOK_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy");
            DependencyManager.put(LoginType.TYPE_GOOGLE_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy");
            DependencyManager.put(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginStrategy");
            
            // 支付依赖
            DependencyManager.put(PayType.TYPE_GOOGLE, "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy");
            DependencyManager.put(PayType.TYPE_PLAY_PHONE,
                    "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayStrategy");
            DependencyManager.put(PayType.TYPE_MY_CARD, "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayStrategy");
        }
        else
        {
            // 登陆依赖
            DependencyManager.put(LoginType.TYPE_QUICK_LOGIN,
                    "com.galnotra.sdk.domestic.strategy.login.DomesticQuickLoginStrategy");
            DependencyManager.put(LoginType.TYPE_LILITH_LOGIN,
                    "com.galnotra.sdk.domestic.strategy.login.DomesticLilithLoginStrategy");
            DependencyManager.put(LoginType.TYPE_MOBILE_LOGIN,
                    "com.galnotra.sdk.domestic.strategy.login.MobileLoginStrategy");
            DependencyManager.put(LoginType.TYPE_WECHAT_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy");
            DependencyManager.put(LoginType.TYPE_QQ_LOGIN, "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy");
            
            // 支付依赖
            DependencyManager.put(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");
            DependencyManager.put(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy");
            DependencyManager.put(PayType.TYPE_UNION, "com.galnotra.sdk.base.strategy.pay.union.UnionPayStrategy");
            DependencyManager.put(PayType.TYPE_PAYSSION,
                    "com.galnotra.sdk.base.strategy.pay.paypayssion.PayssionPayStrategy");
        }
    }
    
    public void onDestroy()
    {
        // The status changes first, so startReportTask and a pending postKillProcess stop acting
        // before the teardown starts. waitForCreate callers are not woken by this change.
        setState(STATUS_DESTROYED);
        
        // Stops future timer runs. A run already in progress keeps going to its end and holds
        // sLogLock until then.
        mLogTimer.cancel();
        
        mHttpsEngine.onDestroy();
        
        mObservable.deleteObservers();
        
        mHandlerCenter.onDestroy();
        
        mManagerCenter.onDestroy();
        
        mDBCenter.onDestroy();
        
        mReportCenter.onDestroy();
        
        mThreadManager.onDestroy();
        
        mActivityRecord.onDestroy();
        
        mEventRecorder.onDestroy();
        
        mDiagnoser.onDestroy();
        
        if (mNetworkInfoReceiver != null)
        {
            SDKRuntime.getInstance().getApplicationContext().unregisterReceiver(mNetworkInfoReceiver);
        }
        
        LogUtils.postWriteTask();
    }
    
    /**
     * 开启上报任务
     * 
     * @param count
     *            上报个数
     * @param bDesc
     *            是否倒序查询
     */
    public void startReportTask(final int count, final boolean bDesc)
    {
        // Acts only in STATUS_CREATED, and the upload runs on the long-task executor. bDesc picks
        // queryReportsDesc instead of queryReports.
        if (mStatus == STATUS_CREATED)
        {
            mThreadManager.getLongTaskExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Serialized on the instance monitor rather than on sLogLock, so two report
                    // uploads never overlap each other but a report upload can run alongside a log
                    // upload.
                    synchronized (SDKRuntime.this)
                    {
                        LogSQLiteHelper helper = (LogSQLiteHelper) mDBCenter.getComponent(DBCenter.LOG_DB);
                        
                        List<LogItem> items = null;
                        if (bDesc)
                        {
                            items = helper.queryReportsDesc(count);
                        }
                        else
                        {
                            items = helper.queryReports(count);
                        }
                        
                        if (!(items == null || items.isEmpty()))
                        {
                            LogUtils.d(TAG, "Begin sending report items, count = " + items.size());
                            
                            LogItem.Builder builder = new LogItem.Builder(getApplicationContext())
                                    .appendAll(items);
                            JSONObject json = builder.buildObject();
                            if (json != null)
                            {
                                try
                                {
                                    // Report uploads add a top-level "sender" of "cp", which the
                                    // log upload does not. As there, rows are deleted only on a
                                    // 200 or 206 reply and are otherwise kept for a later upload.
                                    json.put("sender", "cp");
                                    HttpsEngine.Response response = mHttpsEngine.postHttpRequestSync(
                                            Constants.HttpsConstants.getLogURL(),
                                            Constants.HttpsConstants.PORT_LOG,
                                            "/log/client_log", json.toString(), null,
                                            3, true);
                                    if (response == null
                                            || (response.getResponseCode() != 200 && response.getResponseCode() != 206))
                                    {
                                        LogUtils.d(TAG, "Failed sending report items, response code = "
                                                + (response == null ? "" : response.getResponseCode()));
                                    }
                                    else
                                    {
                                        helper.deleteByIds(builder.getIds());
                                        LogUtils.d(TAG, "Finish sending report items...");
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    private NetworkInfoReceiver mNetworkInfoReceiver;
    
    /**
     * 网络状态接收器
     */
    private final class NetworkInfoReceiver extends BroadcastReceiver
    {
        /**
         * The last NetworkInfo seen. refreshNetworkInfo writes it in onCreate and on each
         * connectivity broadcast, and those broadcasts arrive on the main thread.
         */
        private NetworkInfo mNetworkInfo;
        
        public void refreshNetworkInfo()
        {
            mNetworkInfo = DeviceUtils.getNetworkInfo(getApplicationContext());
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
            {
                // The old value is saved before the refresh, so observers get both in one array,
                // [101, before, after]. This is the same shape notifyObservers(101, before, after)
                // would build.
                final NetworkInfo oldNetworkInfo = mNetworkInfo;
                
                refreshNetworkInfo();
                
                // 101: 网络状态变化
                mObservable.notifyObservers(new Object[] { 101, oldNetworkInfo, mNetworkInfo });
            }
        }
    }
    
}
