/*
 * Runs network diagnostics for a list of URLs and returns the findings as plain text lines. For
 * each URL, diagnose collects a DNS lookup and then a traceroute. The traceroute runs a bundled
 * traceroute executable copied from raw resources, or, if that cannot be done, pings with rising
 * TTL values. Every external command goes through exec, which starts a process and schedules its
 * forced termination on a private HandlerThread. onCreate must run before diagnose, because exec
 * does nothing while that handler is null; onDestroy stops the thread.
 */
package com.galnotra.sdk.base.diagnose;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class NetworkDiagnoser implements LifeCycleInterface {
    /**
     * Background looper used only to time out child processes; it is created in onCreate and quit
     * in onDestroy.
     */
    private HandlerThread mExecManageThread = null;
    private Handler mExecManageHandler = null;

    /**
     * 对需要url列表进行网络诊断
     *
     * @param url_list 诊断的目标url，如：http(s)://www.bing.com
     * @return 诊断信息列表
     */
    List<String> diagnose(Context context, List<URL> url_list) {
        // For each URL the output is a header line, the DNS lines, the traceroute lines and an
        // empty separator line; null URLs are skipped, and a null or empty list gives an empty
        // result.
        List<String> result = new ArrayList<>();
        if (null != url_list && !url_list.isEmpty()) {
            for (URL url : url_list) {
                if (null != url) {
                    result.add("Diagnosing address " + url.toString());

                    // DNS look up
                    final List<String> dnsLookUp = dnsLookUp(url.toString());
                    if (null != dnsLookUp) {
                        result.addAll(dnsLookUp);
                    }

                    // Traceroute
                    List<String> traceroute = traceroute(context, url.toString());
                    if (null != traceroute) {
                        result.addAll(traceroute);
                    }
                    result.add("");
                }
            }
        }
        return result;
    }

    /**
     * 用一个可执行程序来执行traceroute
     */
    private List<String> traceroute(Context context, String url) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            String ip = null;
            try {
                // Only one resolved address is traced; if the URL cannot be parsed the exception
                // is printed, ip stays null and the unreachable message is added instead.
                ip = Constants.HttpsConstants.queryIPAddress(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(ip)) {
                result.add(url + " is unreachable or not in url format");
            } else {
                if (null != context) {
                    int result_id = R.raw.traceroute;
                    // The executable is copied into the app's private files directory on each
                    // call, so the chmod below is needed before it can run.
                    File traceExecute = new File(context.getFilesDir(), "traceroute");
                    if (FileUtils.copyRawToPath(context, result_id, traceExecute)) {
                        // 增加执行权限
                        exec("chmod 700 " + traceExecute.getPath(), result, 5000);
                        exec(traceExecute.getPath() + " -n -N 16 -w 5 -m 10 -q 3 " + ip, result, 30000);
                        // The header is inserted at index 0 after the run so it comes before the
                        // chmod and trace output.
                        result.add(0, "tracerouting with excutable file to " + url);
                        return result;
                    }
                }
                // 如果文件拷贝失败，调用ping的方式来模拟 traceroute 的逻辑
                List<String> ping_result_list = tracerouteWithPing(ip);
                if (null != ping_result_list && !ping_result_list.isEmpty()) {
                    result.add("Copy executable file failed, start traceroute with ping");
                    result.addAll(ping_result_list);
                }
            }
        }
        return result;
    }

    /**
     * Receives an IP address despite the parameter name; it pings with TTL 1 through 10, adding a
     * blank line and a header before each block, and stops at the first TTL with no output, so if
     * TTL 4 is silent only the blocks for TTL 1 to 3 are returned.
     */
    private List<String> tracerouteWithPing(String url) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            for (int ttl = 1; ttl <= 10; ttl++) {
                List<String> ping_list = icmpPing(url, ttl);
                if (ping_list.isEmpty()) {
                    // 没有ping结果的情况下认为无法ping通，直接返回
                    return result;
                } else {
                    result.add("");
                    result.add("Ping " + url + " with ttl " + ttl);
                    result.addAll(ping_list);
                }
            }
        }
        return result;
    }

    private List<String> dnsLookUp(String url) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            List<String> ip_list = null;
            try {
                // All resolved addresses are listed here, while traceroute uses a single one.
                ip_list = Constants.HttpsConstants.queryIPAddresses(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (null != ip_list && !ip_list.isEmpty()) {
                result.add("DNS looking up to " + url);
                result.addAll(ip_list);
            } else {
                result.add(url + " is unreachable or not in url format");
            }
        }
        return result;
    }

    private List<String> icmpPing(String url, int ttl) {
        List<String> result = new ArrayList<>();
        if (ttl > 0 && !TextUtils.isEmpty(url)) {
            // Three echo requests, with the process killed after 5000 ms.
            exec("ping -c 3 -t " + ttl + " " + url, result, 5000);
        }
        return result;
    }

    /**
     * Runs cmd and appends each non-empty output line, with stdout and stderr merged, tagged with
     * the milliseconds since start; a line read 1200 ms in ends with " time:1200ms". A delayed
     * task on the handler thread destroys the process after maxWaitingTime, which ends the read
     * loop, and the process is also destroyed after a normal exit. Exceptions are printed and
     * swallowed, so callers see only the lines already collected.
     */
    private void exec(String cmd, List<String> result, long maxWaitingTime) {
        if (!TextUtils.isEmpty(cmd) && null != mExecManageHandler && maxWaitingTime >= 0) {
            try {
                final long startTime = SystemClock.uptimeMillis();
                final Process process = exec(cmd);
                mExecManageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != process) {
                            try {
                                process.destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, maxWaitingTime);
                if (null != result) {
                    InputStream is = process.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    for (String line = br.readLine(); null != line; line = br.readLine()) {
                        if (!TextUtils.isEmpty(line)) {
                            result.add(line
                                    + " " + "time:" + (SystemClock.uptimeMillis() - startTime) + "ms");
                        }
                    }
                    br.close();
                } else {
                    // With no list to fill, this blocks until the process exits or the delayed
                    // destroy fires.
                    process.waitFor();
                }
                if (null != process) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on whitespace only, with no quoting, so no argument may contain spaces; an empty or
     * null command returns null.
     */
    private Process exec(String command) throws IOException {
        Process p = null;
        if (null != command && !command.isEmpty()) {
            StringTokenizer st = new StringTokenizer(command);
            String[] cmdarray = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); ++i) {
                cmdarray[i] = st.nextToken();
            }
            p = exec(cmdarray);
        }
        return p;
    }

    private Process exec(String[] commandArray) throws IOException {
        Process p = null;
        if (null != commandArray && 0 != commandArray.length) {
            ProcessBuilder builder = new ProcessBuilder(commandArray);
            // Errors are merged into the input stream so one reader sees both, and directory(null)
            // keeps the current process's working directory.
            p = builder.redirectErrorStream(true).directory(null).start();
        }
        return p;
    }

    @Override
    public void onCreate() {
        mExecManageThread = new HandlerThread("lilith_sdk_net_diagnose_process_manage");
        mExecManageThread.start();
        mExecManageHandler = new Handler(mExecManageThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (null != mExecManageThread) {
            // Quitting the looper discards pending destroy tasks, so processes still running at
            // that point are no longer ended by their timer.
            mExecManageThread.quit();
        }
    }
}
