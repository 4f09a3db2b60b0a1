/*
 * Finds a reachable proxy by starting TCP connects to every host:port pair read from a raw
 * resource list, and keeps the first one that connects for readers that may block until the check
 * is done. onCreate starts a check on a background thread, and so does every network change that
 * reports a non-null network. Each check resets state to unchecked, opens one non-blocking
 * SocketChannel per address on a shared Selector, and records the first completed connect through
 * setProxyAddress. Whether or not a proxy is found, onProxyCheckFinished then moves state to
 * checked and signals the condition, so getProxyAddressByWait returns once a check ends.
 */
package com.galnotra.sdk.base.network;

import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.observer.NetworkInfoChangeObserver;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
class IPCheckHelper implements LifeCycleInterface {
    private static final String TAG = "IPCheckHelper";

    /**
     * A check is running or none has finished yet; getProxyAddressByWait blocks while state holds
     * this value.
     */
    static final int STATE_UNCHECKED = 0;
    /**
     * The latest check has finished, whether or not it stored an address in mProxyAddress.
     */
    static final int STATE_CHECKED = 1;

    /**
     * Volatile so setProxyAddress and onProxyCheckFinished can test it without the lock before
     * rechecking it under the lock.
     */
    volatile int state = STATE_UNCHECKED;

    /**
     * A new check does not clear this, so getProxyAddress keeps returning the previous result
     * while the next check runs.
     */
    private volatile Pair<String, Integer> mProxyAddress;
    private final Lock mSocketAddressLock = new ReentrantLock();
    /**
     * Signalled each time state moves to checked, waking callers of getProxyAddressByWait.
     */
    private final Condition mIPReadCondition = mSocketAddressLock.newCondition();

    /**
     * A change to no network (null) leaves the current result in place; any other change starts a
     * fresh check.
     */
    private final NetworkInfoChangeObserver mObserver = new NetworkInfoChangeObserver() {

        @Override
        protected void onNetworkChange(NetworkInfo oldNetworkInfo, NetworkInfo newNetworkInfo) {
            if (newNetworkInfo != null) {
                checkProxyConnects();
            }
        }
    };

    @Override
    public void onCreate() {
        // Each call starts its own thread, so checks from onCreate and from network changes can
        // run at the same time.
        checkProxyConnects();
        SDKRuntime.getInstance().addObserver(mObserver);
    }

    @Override
    public void onDestroy() {
        SDKRuntime.getInstance().deleteObserver(mObserver);
    }

    /**
     * 检查代理服务器地址
     */
    private void checkProxyConnects() {
        new Thread() {
            @Override
            public void run() {
                // Reset under the lock, so readers arriving from now on wait until this check
                // finishes.
                mSocketAddressLock.lock();
                try {
                    state = STATE_UNCHECKED;
                } finally {
                    mSocketAddressLock.unlock();
                }

                final List<SocketChannel> channelList = new ArrayList<>();
                Selector selector = null;
                try {
                    // An empty list ends the run here; the finally block still marks the check as
                    // finished.
                    final List<Pair<String, Integer>> addressList = parseIpList();
                    if (addressList == null || addressList.isEmpty()) {
                        return;
                    }
                    selector = Selector.open();
                    for (Pair<String, Integer> pair : addressList) {
                        checkConnect(pair, selector, channelList);
                    }
                    // No channel could be opened (bad entries, failed lookups or no network), so
                    // there is nothing to wait for.
                    if (channelList.isEmpty()) {
                        return;
                    }

                    Pair<String, Integer> resultPair;
                    // A channel stops counting only when handleSelectionKey cancels its key after
                    // a failed connect.
                    int pending = channelList.size();
                    while (pending > 0) {
                        // Waits up to 20 seconds per round; a round with no ready key just loops
                        // again.
                        int count = selector.select(20 * 1000L);
                        if (count > 0) {
                            final Set<SelectionKey> keys = selector.selectedKeys();
                            final Iterator<SelectionKey> iterator = keys.iterator();
                            while (iterator.hasNext()) {
                                final SelectionKey key = iterator.next();
                                resultPair = handleSelectionKey(key);
                                // Removed from the selected set so the same readiness is not
                                // handled again after the next select.
                                iterator.remove();
                                if (resultPair != null) {
                                    // The first channel to connect wins; returning skips the
                                    // remaining keys, and the finally block closes every channel,
                                    // the winner included.
                                    setProxyAddress(resultPair);
                                    return;
                                }
                                // A cancelled key means that address refused or failed, so one
                                // fewer channel is pending.
                                if (!key.isValid()) {
                                    pending--;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtils.w(TAG, "warning:", e);
                } finally {
                    // Runs on every exit path; after setProxyAddress it finds state already
                    // checked and does nothing.
                    onProxyCheckFinished();
                    if (!channelList.isEmpty()) {
                        for (SocketChannel channel : channelList) {
                            if (channel != null) {
                                try {
                                    channel.close();
                                } catch (IOException e) {
                                    LogUtils.w(TAG, "warning:", e);
                                }
                            }
                        }
                    }

                    if (selector != null) {
                        try {
                            selector.close();
                        } catch (IOException e) {
                            LogUtils.w(TAG, "warning:", e);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Reads the debug or release list, chosen by isDebug(). Each line is trimmed and split on
     * colons: "host:443" gives ("host", 443). Lines without a colon are ignored, only the first
     * two parts are used, and an unparsable port is logged and skipped. Returns an empty list, not
     * null, when nothing parses.
     */
    private List<Pair<String, Integer>> parseIpList() {
        List<Pair<String, Integer>> pairs = new ArrayList<>();
        final int resId;
        if (SDKRuntime.getInstance().isDebug()) {
            resId = R.raw.lilith_sdk_debug_ips;
        } else {
            resId = R.raw.lilith_sdk_ips;
        }
        InputStream inputStream = SDKRuntime.getInstance()
                .getApplicationContext()
                .getResources()
                .openRawResource(resId);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] strings = line.trim().split(":");
                if (strings != null && strings.length >= 2) {
                    final String ip = strings[0];
                    try {
                        final int port = Integer.parseInt(strings[1]);
                        pairs.add(new Pair<String, Integer>(ip, port));
                    } catch (NumberFormatException e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
        return pairs;
    }

    /**
     * Completes a connect the selector reported ready and returns the address attached at
     * registration, or null when the key is neither connectable nor writable, or the connect
     * failed.
     */
    private Pair<String, Integer> handleSelectionKey(SelectionKey key) {
        if (key == null) {
            return null;
        }
        if (key.isConnectable() || key.isWritable()) {
            try {
                ((SocketChannel) key.channel()).finishConnect();
            } catch (IOException e) {
                // refused or unreachable: this address is no proxy
                key.cancel();
                return null;
            }
            Object attachment = key.attachment();
            if (attachment instanceof Pair) {
                return (Pair) attachment;
            }
        }
        return null;
    }

    /**
     * Skips entries with an empty host or a negative port, and skips every entry while the device
     * has no network info. The host lookup blocks the check thread. Channels added to channelList
     * are closed by the check thread's finally block; a channel whose setup fails is closed here.
     */
    private void checkConnect(Pair<String, Integer> addr, Selector selector, List<SocketChannel> channelList) {
        if (selector == null || addr == null
                || TextUtils.isEmpty(addr.first) || addr.second < 0) {
            return;
        }
        if (DeviceUtils.getNetworkInfo(SDKRuntime.getInstance().getApplicationContext()) == null) {
            return;
        }

        SocketChannel channel = null;
        try {
            final InetAddress address = InetAddress.getByName(addr.first);
            final SocketAddress socketAddress = new InetSocketAddress(address, addr.second);
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            // Registered before connect, so a pending connect is reported as OP_CONNECT; addr
            // rides along as the key's attachment.
            channel.register(selector, SelectionKey.OP_CONNECT, addr);
            if (channel.connect(socketAddress)) {
                // connected at once: no connect event follows, so wait for it to be writable
                channel.register(selector, SelectionKey.OP_WRITE, addr);
            }
            LogUtils.d(TAG, "checking proxy address, ip=" + addr.first + ", port=" + addr.second);
            if (channelList != null) {
                channelList.add(channel);
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "warning:", e);
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException closeError) {
                    LogUtils.w(TAG, "warning:", closeError);
                }
            }
        }
    }

    /**
     * The unlocked test is repeated under the lock, so this cannot overwrite a result that
     * setProxyAddress stored in between.
     */
    private void onProxyCheckFinished() {
        if (state == STATE_UNCHECKED) {
            mSocketAddressLock.lock();
            try {
                if (state == STATE_UNCHECKED) {
                    // checking is finished even if no proxy was found, so wake up the waiting readers
                    state = STATE_CHECKED;
                    mIPReadCondition.signalAll();
                }
            } finally {
                mSocketAddressLock.unlock();
            }
        }
    }

    /**
     * Stores the address only if nothing was stored since the last reset, so the first ready
     * channel handled wins.
     */
    private void setProxyAddress(Pair<String, Integer> address) {
        if (state == STATE_UNCHECKED) {
            mSocketAddressLock.lock();
            try {
                if (state == STATE_UNCHECKED) {
                    mProxyAddress = address;
                    state = STATE_CHECKED;
                    mIPReadCondition.signalAll();
                    LogUtils.d(TAG, "proxy address detected, ip=" + mProxyAddress.first
                            + ", port=" + mProxyAddress.second);
                }
            } finally {
                mSocketAddressLock.unlock();
            }
        }
    }

    /**
     * Returns a copy without waiting, or null if no check has found a proxy; during a new check it
     * may return the earlier result.
     */
    Pair<String, Integer> getProxyAddress() {
        if (mProxyAddress != null) {
            mSocketAddressLock.lock();
            try {
                Pair<String, Integer> address = new Pair<String, Integer>(mProxyAddress.first, mProxyAddress.second);
                return address;
            } finally {
                mSocketAddressLock.unlock();
            }
        }
        return null;
    }

    /**
     * After await it calls itself to recheck state, so a spurious wakeup, or a new check that
     * reset state in the meantime, leads to another wait; the reentrant lock lets the nested call
     * lock again. An interrupt returns null.
     */
    Pair<String, Integer> getProxyAddressByWait() {
        mSocketAddressLock.lock();
        try {
            if (state == STATE_UNCHECKED) {
                mIPReadCondition.await();
                return getProxyAddressByWait();
            }
            if (mProxyAddress != null) {
                Pair<String, Integer> address = new Pair<String, Integer>(mProxyAddress.first, mProxyAddress.second);
                return address;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mSocketAddressLock.unlock();
        }
        return null;
    }

}
