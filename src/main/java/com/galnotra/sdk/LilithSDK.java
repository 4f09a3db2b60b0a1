/*
 * Acts as the app-facing client of an SDK that runs in two processes: the app's main process and a
 * separate process named after the package plus SDK_PROCESS_NAME. init works out which process it
 * is running in and sets up that side. In the main process it binds to SDKRemoteService and
 * forwards config, locale, reporting, user queries and logging over the RemoteService binder.
 * Calls made before the binder connects are either kept in PendingInfo (latest config, locale and
 * orientation) or queued in mPendingRunnables, and doAfterRemoteServiceReady replays them on
 * connection; other calls return false or null, or do nothing, while disconnected. Results from
 * the SDK process arrive as broadcasts, which SDKBroadCastReceiver turns into Object[] payloads
 * for the registered SDKObserver instances.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.diagnose.DiagnoseDialog;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.report.ReporterCenter;
import com.galnotra.sdk.base.service.RemoteService;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ReporterConstants;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lilith SDK客户端类
 */
public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface {

    private static final String TAG = "LilithSDK";
    private static final String SDK_PROCESS_NAME = ":lilith_sdk";
    /**
     * Single shared instance, possibly of a subclass; getInstance(Class) replaces it when the held
     * object is not an instance of the requested class.
     */
    private static LilithSDK INSTANCE = null;

    /**
     * Any existing instance satisfies LilithSDK.class, including a subclass instance, so this
     * never replaces a subclass created earlier.
     */
    public static LilithSDK getInstance() {
        return getInstance(LilithSDK.class);
    }

    /**
     * Double-checked creation rebuilds the instance through the class's no-argument constructor
     * whenever none exists or the current one is not of type clazz; setAccessible lets protected
     * or private constructors be used. Example: after getInstance() created a plain LilithSDK,
     * getInstance(SubSDK.class) replaces it with a SubSDK, and a later getInstance() returns that
     * SubSDK. Returns null for a null class; if construction throws, the stack trace is printed
     * and the previous INSTANCE value is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends LilithSDK> T getInstance(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        if (INSTANCE == null || !clazz.isAssignableFrom(INSTANCE.getClass())) {
            synchronized (clazz) {
                if (INSTANCE == null || !clazz.isAssignableFrom(INSTANCE.getClass())) {
                    try {
                        Constructor<T> constructor = clazz.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        INSTANCE = constructor.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (T) INSTANCE;
    }

    /**
     * Name of the running process, found in init; stays null before init, which makes
     * isMainProcess and isSDKProcess both false.
     */
    private String mProcessName;
    /**
     * Binder proxy to the SDK process, set in onServiceConnected and cleared in
     * onServiceDisconnected; methods that use it check for null to decide between calling now,
     * deferring, or returning a failure value.
     */
    private RemoteService mRemoteService = null;
    /**
     * Observers notified by SDKBroadCastReceiver; not used in the SDK process.
     */
    private final BaseObservable<SDKObserver> mObservable = new BaseObservable<SDKObserver>();
    private CustomerServiceProxy mCustomerServiceProxy;
    private ReporterCenter mReportCenter;
    private SDKBroadCastReceiver mReceiver;
    /**
     * Latest locale, orientation and config requested while disconnected, one slot each, flushed
     * by doAfterRemoteServiceReady.
     */
    private final PendingInfo mPendingInfo = new PendingInfo();
    /**
     * Merge of every bundle passed to setInitConfig, kept locally whether or not the remote call
     * succeeded; getInitConfig hands out copies.
     */
    private Bundle mConfig = new Bundle();
    /**
     * Deferred calls, run in FIFO order once the binder connects; a thread-safe unbounded queue,
     * so offers from any thread are accepted.
     */
    private final Queue<Runnable> mPendingRunnables = new LinkedBlockingQueue<Runnable>();

    /**
     * The process default handler from before onMainProcessCreate replaced it; mExceptionHandler
     * chains to it so the app's existing crash behaviour still runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private NativeCrashHandler mNativeCrashHandler;
    /**
     * Sends the crash to the SDK process first, and only if connected, then delegates, so the
     * outcome is still decided by the previous handler.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            log(thread, ex);
            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        }
    };

    /**
     * Protected so instances come through getInstance, which reaches it by reflection; the report
     * center is created here but initialised only in the main process.
     */
    protected LilithSDK() {
        mReportCenter = new ReporterCenter();
    }

    /**
     * 初始化SDK
     */
    public final void init(Application application) {
        // onCreate and getContext come from the superclass; without a context after onCreate no
        // process-specific setup happens.
        onCreate(application);
        Context context = getContext();
        if (context != null) {
            // Finds this process's name by matching its pid against the running processes.
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo != null && processInfo.pid == pid) {
                    mProcessName = processInfo.processName;
                    break;
                }
            }
            // Example: for package com.example.game the SDK process is com.example.game:lilith_sdk
            // and the main process com.example.game; any other process gets neither setup.
            if (isSDKProcess()) {
                onSDKProcessCreate(context);
            } else if (isMainProcess()) {
                onMainProcessCreate(context);
            }
        }
    }

    /**
     * 注销SDK
     */
    public final void unInit() {
        // Mirrors init: superclass teardown first, then the side chosen by the process name
        // recorded during init.
        onDestroy();
        if (isSDKProcess()) {
            onSDKProcessDestroy();
        } else if (isMainProcess()) {
            onMainProcessDestroy();
        }
    }

    /**
     * 获取SDK配置的副本
     */
    public Bundle getInitConfig() {
        // Returns a copy so callers cannot alter mConfig; empty if setInitConfig was never called.
        Bundle b = new Bundle();
        b.putAll(mConfig);
        return b;
    }

    /**
     * 增加网络诊断的url
     */
    public void addDiagnoseUrl(final URL url) {
        // Null URLs are ignored, and the URL crosses as a Serializable under "url". While
        // disconnected the call is queued; the queued runnable looks up the service again when it
        // runs and drops the call if the service is still missing or the call throws.
        if (url != null) {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("url", url);
            RemoteService service = getRemoteService();
            if (service != null) {
                try {
                    service.addDiagnoseUrl(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                mPendingRunnables.offer(new Runnable() {
                    @Override
                    public void run() {
                        RemoteService service = getRemoteService();
                        if (service != null) {
                            try {
                                service.addDiagnoseUrl(bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 增加SDK观察者。
     * 在SDK独立进程中调用无效。
     */
    public void addSDKObserver(SDKObserver ob) {
        // Ignored in the SDK process; notifications come only from the receiver that
        // onMainProcessCreate registers.
        if (!isSDKProcess()) {
            mObservable.addObserver(ob);
        }
    }

    /**
     * 增加SDK观察者，回调消息通过handler分发。
     * 在SDK独立进程中调用无效。
     */
    public void addSDKObserver(SDKObserver ob, Handler handler) {
        if (!isSDKProcess()) {
            mObservable.addObserver(ob, handler);
        }
    }

    /**
     * 删除SDK观察者
     */
    public void removeSDKObserver(SDKObserver ob) {
        if (!isSDKProcess()) {
            mObservable.deleteObserver(ob);
        }
    }

    /**
     * 当前app是否在主进程中
     */
    public final boolean isMainProcess() {
        // Compares the trimmed process name with the package name exactly; false before init or
        // without a context.
        Context context = getContext();
        return context != null
                && !TextUtils.isEmpty(mProcessName)
                && mProcessName.trim().equals(context.getPackageName());
    }

    /**
     * 当前app是否在SDK独立进程中
     */
    public final boolean isSDKProcess() {
        Context context = getContext();
        return context != null
                && !TextUtils.isEmpty(mProcessName)
                && mProcessName.trim().equals(context.getPackageName() + SDK_PROCESS_NAME);
    }

    /**
     * 注销SDK独立进程
     * @param delayMills 注销SDK进程的延时时间
     */
    public final void killSDKProcess(long delayMills) {
        // Does nothing when not connected; otherwise asks the SDK process to quit after
        // delayMills, and a RemoteException is only printed.
        if (mRemoteService != null) {
            try {
                mRemoteService.quitSDKProcess(delayMills);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void doAfterRemoteServiceReady() {
        // Replays deferred work in a fixed order (config, locale, orientation, then queued
        // runnables), so the SDK process has its configuration before queued reports or diagnose
        // URLs reach it.
        if (mRemoteService != null) {
            // An empty config is not sent and stays pending. Each slot is cleared only after its
            // remote call succeeds; on RemoteException it stays set and is tried again on the next
            // connection.
            if (mPendingInfo.hasPendingConfig
                    && mPendingInfo.pendingConfig != null
                    && !mPendingInfo.pendingConfig.isEmpty()) {
                try {
                    mRemoteService.setInitConfig(mPendingInfo.pendingConfig);
                    mPendingInfo.setPendingConfig(false, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (mPendingInfo.hasPendingLocal
                    && mPendingInfo.pendingLocal != null) {
                try {
                    mRemoteService.setLocale(
                            mPendingInfo.pendingLocal.getLanguage(),
                            mPendingInfo.pendingLocal.getCountry());
                    mPendingInfo.setPendingLocal(false, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (mPendingInfo.hasPendingOrientation) {
                try {
                    mRemoteService.setOrientation(mPendingInfo.pendingOrientation);
                    mPendingInfo.setPendingOrientation(false, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Runnables are removed before they run, so a queued call that fails is not retried.
            Runnable runnable;
            while ((runnable = mPendingRunnables.poll()) != null) {
                runnable.run();
            }
        }
    }

    /**
     * Runs only in the SDK process, where the SDK-side runtime is started instead of any binder or
     * receiver.
     */
    protected void onSDKProcessCreate(Context context) {
        SDKRuntime.getInstance().onCreate(context);
    }

    protected void onSDKProcessDestroy() {
        SDKRuntime.getInstance().onDestroy();
    }

    /**
     * Main-process setup order: crash handlers first so later failures are captured, then customer
     * service, then the broadcast receiver before the service is bound, then reporters.
     */
    protected void onMainProcessCreate(Context context) {
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
        mNativeCrashHandler = new NativeCrashHandler();
        mNativeCrashHandler.onCreate();
        // Takes the first customer service implementation that loads by name. The first candidate
        // needs API 16 (JELLY_BEAN) or later, the fallback API 14 (ICE_CREAM_SANDWICH) or later,
        // and a missing class only prints a stack trace.
        Class<?> clazz = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                clazz = Class.forName("com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (clazz == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    clazz = Class.forName("com.galnotra.sdk.base.customerservice.daike.DaikeCustomerService");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // The class must extend CustomerServiceProxy and be instantiable without arguments;
        // otherwise mCustomerServiceProxy stays null and the customer service methods do nothing.
        if (clazz != null && CustomerServiceProxy.class.isAssignableFrom(clazz)) {
            try {
                mCustomerServiceProxy = (CustomerServiceProxy) clazz.newInstance();
                mCustomerServiceProxy.setCaller(this);
                mCustomerServiceProxy.onCreate(context);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        mReceiver = new SDKBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the action from Constants.BroadcastConstants.getRequiredAction is accepted, and
        // onReceive checks it again.
        filter.addAction(Constants.BroadcastConstants.getRequiredAction(context));
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // only the app itself holds this signature permission, so no other app can send here
            context.registerReceiver(mReceiver, filter,
                    context.getPackageName() + ".permission.LILITH_SDK_BROADCAST", null);
        }
        // BIND_AUTO_CREATE creates the service if needed; the connection callback then fills
        // mRemoteService and flushes pending work.
        Intent intent = new Intent(context, SDKRemoteService.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (mReportCenter != null) {
            mReportCenter.onCreate();
            mReportCenter.initReporters();
        }

        // when the main process exits, we kill the sdk process
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Asks for an immediate quit; does nothing if the binder is not connected when the
                // hook runs.
                killSDKProcess(0);
            }
        });
    }

    /**
     * The native crash handler is stopped first. The receiver, binding, reporters and customer
     * service are released only when a context exists and the receiver was registered, that is,
     * after onMainProcessCreate ran.
     */
    protected void onMainProcessDestroy() {
        if (mNativeCrashHandler != null) {
            mNativeCrashHandler.onDestroy();
        }
        Context context = getContext();
        if (context != null && mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            context.unbindService(mConnection);
            if (mReportCenter != null) {
                mReportCenter.onDestroy();
            }

            if (mCustomerServiceProxy != null) {
                mCustomerServiceProxy.onDestroy();
            }
        }
    }

    /**
     * Tears down the main-process pieces and kills this process 300 ms later. The Handler uses the
     * calling thread's Looper, which is the main thread when called from onReceive.
     */
    private void quitMainProcess() {
        onMainProcessDestroy();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 300);
    }

    /**
     * Null configs are ignored. While disconnected a copy is stored, so later changes to the
     * caller's bundle are not sent. Each call replaces the stored copy, so after
     * setInitConfig({a}) then setInitConfig({b}) before connecting only {b} is sent, while mConfig
     * holds both a and b.
     */
    public void setInitConfig(Bundle config) {
        if (config != null) {
            if (mRemoteService != null) {
                try {
                    mRemoteService.setInitConfig(config);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Bundle b = new Bundle();
                b.putAll(config);
                mPendingInfo.setPendingConfig(true, b);
            }
            // Merged locally even when the remote call failed.
            mConfig.putAll(config);
        }
    }

    @Override
    public void setLocale(Locale locale) {
        // The superclass records the locale first; a null locale stops there and reaches neither
        // the customer service nor the SDK process.
        super.setLocale(locale);
        if (locale != null) {
            if (mCustomerServiceProxy != null) {
                mCustomerServiceProxy.setLocale(locale);
            }
            if (mRemoteService != null) {
                try {
                    // Only language and country cross to the SDK process; any variant or script in
                    // the Locale is dropped.
                    mRemoteService.setLocale(locale.getLanguage(), locale.getCountry());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                mPendingInfo.setPendingLocal(true, locale);
            }
        }
    }

    /**
     * The value is passed as is, with no range check; while disconnected only the latest value is
     * kept.
     */
    public void setOrientation(int orientation) {
        if (mRemoteService != null) {
            try {
                mRemoteService.setOrientation(orientation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mPendingInfo.setPendingOrientation(true, orientation);
        }
    }

    @Override
    public void setCustomerServiceListener(CustomerServiceListener listener) {
        // These customer service methods do nothing when no implementation was loaded, which
        // includes every process other than the main one.
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.setCustomerServiceListener(listener);
        }
    }

    @Override
    public void showFAQs(Activity activity, Bundle extra) {
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showFAQs(activity, extra);
        }
    }

    @Override
    public void showConversation(Activity activity, Bundle extra) {
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showConversation(activity, extra);
        }
    }

    @Override
    public void showRate(Activity activity, String url, RateActionListener listener) {
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showRate(activity, url, listener);
        }
    }

    /**
     * 查询当前用户
     */
    public User queryCurrentUser() {
        // Returns null when disconnected, when the remote call fails, or when it returns no
        // bundle; the user arrives as a Serializable under "User".
        if (mRemoteService != null) {
            try {
                Bundle b = mRemoteService.queryCurrentUser();
                if (b != null) {
                    return (User) b.getSerializable("User");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 查询当前用户的详细信息
     */
    public UserInfo queryCurrentUserInfo() {
        // Same pattern as queryCurrentUser, using the "UserInfo" key.
        if (mRemoteService != null) {
            try {
                Bundle b = mRemoteService.queryCurrentUserInfo();
                if (b != null) {
                    return (UserInfo) b.getSerializable("UserInfo");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * true means only that the remote call completed; false when disconnected or when the call
     * threw.
     */
    public boolean clearAutoLogin() {
        if (mRemoteService != null) {
            try {
                mRemoteService.clearAutoLogin();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 见{@link #report(int, String, String, String...)}
     */
    public boolean report(String category, String action, String... label) {
        // Goes through reportAll instead of the flags overload. Nothing is queued while
        // disconnected, so false means the event was not delivered.
        if (mRemoteService != null) {
            try {
                mRemoteService.reportAll(category, action, label);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 数据上报方法
     *
     * @return true:上报请求已交给SDK进程；false:SDK进程不可用或调用失败
     */
    public boolean report(int flags, String category, String action, String... label) {
        if (mRemoteService != null) {
            try {
                mRemoteService.report(flags, category, action, label);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Same contract as report: true once the SDK process accepted the call, false and not queued
     * otherwise; other is passed through unchanged.
     */
    public boolean reportWithRevenue(String category, String action, String label, double revenue, String... other) {
        if (mRemoteService != null) {
            try {
                mRemoteService.reportAllWithRevenue(category, action, label, revenue, other);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean reportWithRevenue(int flags, String category, String action, String label, double revenue, String... other) {
        if (mRemoteService != null) {
            try {
                mRemoteService.reportWithRevenue(flags, category, action, label, revenue, other);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Uses the common reporter flag with a null action; reportToLilithImmediate differs only by
     * the action "immediate".
     */
    public boolean reportToLilith(String category, String... label) {
        return report(ReporterConstants.COMMON_REPORTER, category, null, label);
    }

    public boolean reportToLilithImmediate(String category, String... label) {
        return report(ReporterConstants.COMMON_REPORTER, category, "immediate", label);
    }

    // 数据统计(Activity 的onResume，onPause)
    public void reportResume(final Activity activity) {
        // Unlike the report methods, resume and pause are queued while disconnected and replayed
        // in the order they were made.
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.reportResume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mPendingRunnables.offer(new Runnable() {
                @Override
                public void run() {
                    RemoteService service = getRemoteService();
                    if (service != null) {
                        try {
                            service.reportResume();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void reportPause(final Activity activity) {
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.reportPause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mPendingRunnables.offer(new Runnable() {
                @Override
                public void run() {
                    RemoteService service = getRemoteService();
                    if (service != null) {
                        try {
                            service.reportPause();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Not queued: while disconnected the key event is neither sent nor handled. The KeyEvent
     * crosses as a Parcelable under "key_event", and the returned flags go to
     * handleKeyUpEventFlag.
     */
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_event", event);
                long result = service.onKeyUp(keyCode, bundle);
                handleKeyUpEventFlag(activity, keyCode, event, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a result of 3 has bit 0 set (3 & 1 == 1) and shows the dialog, while 2 does not; a
     * null activity also skips it.
     */
    private void handleKeyUpEventFlag(Activity activity, int keyCode, KeyEvent event, long result) {
        // lowest bit set: show the network diagnose dialog
        if (result != 0 && (result & 1L) == 1L && activity != null) {
            // isForeign comes from the superclass. The dialog's diagnose action looks up the
            // service again when triggered and returns false if it has disconnected or the call
            // throws.
            new DiagnoseDialog(activity, isForeign()) {
                @Override
                protected boolean doReportDiagnose() {
                    RemoteService service = getRemoteService();
                    if (service != null) {
                        try {
                            return service.doDiagnose();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            }.show();
        }
    }

    /**
     * Crashes are dropped when the SDK process is not connected; a null thread is reported with id
     * 0, and the Throwable crosses as a Serializable under "ex".
     */
    public void log(Thread thread, Throwable ex) {
        if (ex != null) {
            long id = 0;
            String name = "";
            if (thread != null) {
                id = thread.getId();
                name = thread.getName();
            }
            if (mRemoteService != null) {
                Bundle b = new Bundle();
                b.putSerializable("ex", ex);
                try {
                    mRemoteService.logCrash(id, name, b);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void log(String tag, String msg, Map<String, String> context) {
        // Skipped silently when tag or message is null or empty, or the binder is missing.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && mRemoteService != null) {
            try {
                mRemoteService.log(tag, msg, context);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * null means disconnected or failed, which callers must tell apart from an empty list returned
     * by the SDK process.
     */
    public List<String> getUnHandledTransactions() {
        if (mRemoteService != null) {
            try {
                return mRemoteService.getUnHandledTransactions();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void startBrowserActivity(Activity activity, String url, String title) {
        // Needs a non-empty URL and an activity; the title extra is added only when non-empty.
        // CLEAR_TOP clears anything above an existing SDKBrowserActivity in its task.
        if (!TextUtils.isEmpty(url) && activity != null) {
            Intent intent = new Intent(activity, SDKBrowserActivity.class);
            intent.putExtra("extra_url", url);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("extra_title", title);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public RemoteService getRemoteService() {
        return mRemoteService;
    }

    /**
     * Each connection, including a reconnection after the service restarts, flushes pending work
     * again. After a disconnect mRemoteService is null, so setters go back to PendingInfo and
     * other calls fail fast.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemoteService = RemoteService.Stub.asInterface(service);
            doAfterRemoteServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRemoteService = null;
        }
    };

    /**
     * Turns SDK-process broadcasts into observer notifications. Each payload is an Object[] whose
     * first element is the type, and observers must read the rest by position.
     */
    private final class SDKBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = Constants.BroadcastConstants.getRequiredAction(context);
            if (broadcastAction != null && broadcastAction.equals(intent.getAction())) {
                // A missing type reads as -1 and falls through to default, doing nothing.
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case Constants.BroadcastConstants.TYPE_QUIT:
                        quitMainProcess();
                        break;
                    case Constants.BroadcastConstants.TYPE_LOGIN:
                        // Success is assumed when the "success" extra is absent. The success array
                        // is {type, uid as long, token, login_type}; the failure array is {type,
                        // false, login_type, an int}, so observers can tell them apart by whether
                        // the second element is a Boolean.
                        if (!intent.hasExtra("success") || intent.getBooleanExtra("success", false)) {
                            mObservable.notifyObservers(new Object[]{type, intent.getLongExtra("uid", 0),
                                    intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                        } else {
                            mObservable.notifyObservers(new Object[]{type, false, intent.getSerializableExtra("login_type"),
                                    intent.getIntExtra("", -1)});
                        }
                        break;
                    case Constants.BroadcastConstants.TYPE_BIND: {
                        // Bind always carries the success flag, giving {type, success, uid, token,
                        // login_type} whether it succeeded or not.
                        mObservable.notifyObservers(new Object[]{type, intent.getBooleanExtra("success", false), intent.getLongExtra("uid", 0),
                                intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                    }
                    break;
                    case Constants.BroadcastConstants.TYPE_PAY: {
                        // Pay gives {type, success, price as int (0 if absent), item_id,
                        // pay_type}.
                        mObservable.notifyObservers(new Object[]{type, intent.getBooleanExtra("success", false),
                                intent.getIntExtra("price", 0),
                                intent.getStringExtra("item_id"),
                                intent.getSerializableExtra("pay_type")});
                    }
                    break;
                    case Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT:
                        // Same payload shapes and success rule as TYPE_LOGIN.
                        if (!intent.hasExtra("success") || intent.getBooleanExtra("success", false)) {
                            mObservable.notifyObservers(new Object[]{type, intent.getLongExtra("uid", 0),
                                    intent.getStringExtra("token"), intent.getSerializableExtra("login_type")});
                        } else {
                            mObservable.notifyObservers(new Object[]{type, false, intent.getSerializableExtra("login_type"),
                                    intent.getIntExtra("", -1)});
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One slot per setting: a new set replaces the old value, and clearing resets it to null or -1
     * so a stale value is not sent again.
     */
    private final class PendingInfo {

        private boolean hasPendingLocal = false;
        private Locale pendingLocal = null;
        private boolean hasPendingOrientation = false;
        private int pendingOrientation = -1;
        private boolean hasPendingConfig = false;
        private Bundle pendingConfig = null;

        /**
         * Synchronized so each flag and its value change together when callers are on different
         * threads.
         */
        private synchronized void setPendingLocal(boolean hasPendingLocal, Locale pendingLocal) {
            this.hasPendingLocal = hasPendingLocal;
            if (this.hasPendingLocal) {
                this.pendingLocal = pendingLocal;
            } else {
                this.pendingLocal = null;
            }
        }

        private synchronized void setPendingOrientation(boolean hasPendingOrientation, int pendingOrientation) {
            this.hasPendingOrientation = hasPendingOrientation;
            if (this.hasPendingOrientation) {
                this.pendingOrientation = pendingOrientation;
            } else {
                this.pendingOrientation = -1;
            }
        }

        private synchronized void setPendingConfig(boolean hasPendingConfig, Bundle b) {
            this.hasPendingConfig = hasPendingConfig;
            if (this.hasPendingConfig) {
                this.pendingConfig = b;
            } else {
                this.pendingConfig = null;
            }
        }
    }
}
