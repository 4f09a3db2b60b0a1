/*
 * Does the downloader's HTTP work over HttpURLConnection: it reads a remote file's size from
 * Content-Length, fetches one byte range into a caller buffer, and asks a server for a download
 * URL and MD5 for a named file. init must run first, because it stores the Context that every
 * connectivity check needs and builds the TLS context set on each HTTPS connection. Each public
 * method checks the network first, then opens its own connection and disconnects it in finally.
 * The CDN lookup falls back from a fixed host to an HTTP DNS query and then to each IP that query
 * returns.
 */
package com.galnotra.sdk.base.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import com.galnotra.sdk.common.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HttpDownloaderImpl implements HttpDownloader {
    private final static String METHOD_GET = "GET";
    private final static String METHOD_POST = "POST";
    /**
     * Timeouts are in milliseconds: 5 s to connect, 10 s to read short requests, and 200 s to read
     * a range body, which can be large.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int READ_REQUEST_TIMEOUT = 10000;
    private static final String FILE_REQUEST_CDN_CHECK = "/cdn/download";
    private static final int READ_FILE_TIMEOUT = 200 * 1000;

    private static final String HTTP_DNS_HOST = "203.107.1.1";
    /**
     * Format arguments, in order: the DNS host, the account segment, and the host name to resolve.
     */
    private static final String HTTP_DNS_URL = "http://%s/%s/d?host=%s";
    private static final String HTTP_DNS_ACCOUNT_ID = "HTTPDNS_ACCOUNT_ID";

    private static final int CDN_CHECK_PORT = 8086;
    private static final String CDN_CHECK_URL = "files.cdn.example";
    private static final java.lang.String JSON_KEY_URL = "url";
    private static final java.lang.String JSON_KEY_MD5 = "md5";
    private static final String TAG = "HttpDownloaderImpl";

    /**
     * Built by init; if a request runs over HTTPS before init, these are still null.
     */
    private SSLContext mSSLContext = null;

    private HostnameVerifier mHostnameVerifier = null;

    /**
     * Held weakly so the Context is not kept alive; once it is cleared, every network check
     * reports ERR_NETWORK.
     */
    private WeakReference<Context> mContextRef = null;

    HttpDownloaderImpl() {
    }

    /**
     * Recurses with retry - 1 after each failed attempt, so retry = 2 allows attempts at 2, 1 and
     * 0, and the call with -1 returns ERR_NETWORK. Each retry repeats the connectivity check
     * without waiting. On success the size is stored under "length".
     */
    @Override
    public Result getRemoteFileLength(URL url, int retry, DownloadTask.Config config) {
        // Passing false means no 1.5 s wait when the network is down. Without a config, mobile
        // networks are refused.
        final Result checkResult = checkNetworkInfoByWait(false, config != null ? config.isAllowUseMobile() : false);
        if (!checkResult.isSuccess()) {
            return checkResult;//网络连接失败
        }
        Result result = new Result();
        if (url == null) {
            throw new IllegalArgumentException();
        }
        String protocol = url.getProtocol();
        if (!protocol.equals("http") && !protocol.equals("https")) {
            throw new IllegalArgumentException();
        }
        if (retry < 0) {
            result.errCode = DownloadConstants.ERR_NETWORK;
            return result;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
            }
            connection.setRequestMethod(METHOD_GET);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_REQUEST_TIMEOUT);
            // Reading a header makes the connection send the request. A missing header gives null,
            // and parseLong(null) throws NumberFormatException, so the length stays -1.
            String cl = connection.getHeaderField("Content-Length");
            long contentLength = -1;
            try {
                contentLength = Long.parseLong(cl);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A zero, negative or missing length counts as a failure. It is logged with
            // ERR_NETWORK in place of an HTTP status, then retried.
            if (contentLength <= 0) {
                onHttpRequestFailed(url, DownloadConstants.ERR_NETWORK);
                return getRemoteFileLength(url, retry - 1, config);
            }
            result.errCode = DownloadConstants.ERR_SUCCESS;
            result.params.putLong("length", contentLength);
        } catch (IOException e) {
            LOGRE(e, "warning: request to url %s", url.getHost());
            return getRemoteFileLength(url, retry - 1, config);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Fills buffer[0 .. rangeTo-rangeFrom] with the bytes of the inclusive range. It returns
     * ERR_PARAM for bad input and ERR_NETWORK for any connection, status or short-read failure.
     * This check passes true, so an offline device is checked once more after 1.5 s.
     */
    @Override
    public Result downloadRemoteToBuffer(URL url, long rangeFrom, long rangeTo, byte[] buffer, DownloadTask.Config config) {
        final Result checkResult = checkNetworkInfoByWait(true, config != null ? config.isAllowUseMobile() : false);
        if (!checkResult.isSuccess()) {
            return checkResult;//网络连接失败
        }
        final Result result = new Result();
        // The range is inclusive, so rangeFrom = 100 and rangeTo = 199 need at least 100 bytes of
        // buffer.
        if (url == null || buffer == null || buffer.length < (rangeTo - rangeFrom + 1)) {
            result.errCode = DownloadConstants.ERR_PARAM;
            return result;
        }
        String protocol = url.getProtocol();
        if (!protocol.equals("http") && !protocol.equals("https")) {
            result.errCode = DownloadConstants.ERR_PARAM;
            return result;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
            }

            connection.setRequestMethod(METHOD_GET);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_FILE_TIMEOUT);
            // HTTP Range bounds are inclusive, for example "bytes=100-199" for 100 bytes.
            connection.setRequestProperty("Range", "bytes=" + rangeFrom + "-" + rangeTo);
            final int responseCode = connection.getResponseCode();
            // A 200 reply carries the body from byte 0. It is accepted only when the range also
            // starts at 0, and only the first len bytes are read from it.
            if ((responseCode == HttpURLConnection.HTTP_OK && rangeFrom == 0)
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                //206表示PartialContent下载文件流成功; 200 is the whole file, which starts the
                //range only when the range starts at 0

                InputStream in = null;
                try {
                    in = connection.getInputStream();
                    // The cast to int limits a single range to what an int and a Java array can
                    // hold.
                    int len = (int) (rangeTo - rangeFrom + 1);
                    int offset = 0;
                    int readLen = 0;
                    // read may return fewer bytes than asked for, so the loop advances offset
                    // until exactly len bytes are in place.
                    while (offset < len) {
                        readLen = in.read(buffer, offset, len - offset);
                        // If the stream ends before len bytes arrive, the IOException is thrown on
                        // purpose so that the catch below reports ERR_NETWORK.
                        if (readLen < 0) {
                            throw new IOException("unexpected end of stream");
                        }
                        offset += readLen;
                    }
                    result.errCode = DownloadConstants.ERR_SUCCESS;

                } catch (IOException e) {
                    e.printStackTrace();
                    result.errCode = DownloadConstants.ERR_NETWORK;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                result.errCode = DownloadConstants.ERR_NETWORK;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.errCode = DownloadConstants.ERR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Always allows mobile data and never waits. It returns a Result holding "url" and "md5" from
     * the first response that parses. A failed first request with a non-network error is returned
     * as is. Otherwise the host is resolved over HTTP DNS and each returned IP is tried with the
     * same POST body.
     */
    @Override
    public Result getAvailableCdn(String mPatchName, int patchVersion) {
        final Result checkResult = checkNetworkInfoByWait(false, true);
        if (!checkResult.isSuccess()) {
            return checkResult;//网络连接失败
        } else {
            final Result cdnCheckResult = new Result();
            if (mPatchName == null || mPatchName.length() <= 0 || patchVersion < 0) {
                cdnCheckResult.errCode = DownloadConstants.ERR_PARAM;
            } else {
                final StringBuilder builder = new StringBuilder();
                // Builds a form body such as "file=<name>&retry=<version>&pack_name=<package>".
                // The one-argument URLEncoder.encode uses the platform default charset.
                builder.append("file=").append(URLEncoder.encode(mPatchName))
                        .append("&retry=").append(patchVersion);
                if (mContextRef != null) {
                    final Context context = mContextRef.get();
                    if (context != null) {
                        builder.append("&pack_name=")
                                .append(URLEncoder.encode(context.getPackageName()));
                    }
                }
                // pack_name is left out when the Context has been cleared, but the request still
                // goes ahead as long as the reference object exists.
                if (mContextRef == null) {
                    cdnCheckResult.errCode = DownloadConstants.ERR_NETWORK;
                } else {
                    // the config's lilith_sdk_server_host, when set, stands in for the CDN and DNS hosts
                    final String serverHost = AppUtils.getConfigValue(mContextRef.get(), "lilith_sdk_server_host", (String) null);
                    String requestBody = builder.toString();
                    Result result = new Result();
                    try {
                        // Port 8086 and the path /cdn/download are used both with the configured
                        // or default host name here and with the resolved IPs below.
                        final URL url = new URL("http", serverHost != null ? serverHost : CDN_CHECK_URL, CDN_CHECK_PORT, FILE_REQUEST_CDN_CHECK);
                        result = sendHttpRequestSync(METHOD_POST, url, requestBody);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        result.errCode = DownloadConstants.ERR_PARAM;
                    }

                    // Any non-null parse result ends the lookup, including a server error object.
                    // A null parse, meaning an empty body or a body that is not JSON, falls
                    // through to the DNS fallback, as does a network failure.
                    if (result.isSuccess()) {
                        final String response = result.params.getString("response");
                        Result cdnCheckInnerResult = parseFromResponse(response);
                        if (cdnCheckInnerResult != null) {
                            return cdnCheckInnerResult;
                        }
                    } else if (result.errCode != DownloadConstants.ERR_NETWORK) {
                        return result;
                    }

                    //查询域名的IP
                    Result httpdnsResult = new Result();
                    try {
                        // The configured server host, when present, replaces the DNS host, while
                        // the name being resolved stays the default CDN host.
                        final URL url = new URL(String.format(HTTP_DNS_URL, serverHost != null ? serverHost : HTTP_DNS_HOST,
                                HTTP_DNS_ACCOUNT_ID, CDN_CHECK_URL));
                        httpdnsResult = sendHttpRequestSync(METHOD_GET, url, null);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        httpdnsResult.errCode = DownloadConstants.ERR_PARAM;
                    }

                    // Any other outcome, including ERR_PARAM from a malformed URL, has no
                    // "response", so the IP list stays empty and ERR_NETWORK is returned below.
                    if (httpdnsResult.errCode == DownloadConstants.ERR_NETWORK) {//请求httpdns失败
                        return httpdnsResult;
                    } else {
                        List<String> ipList = new ArrayList<>();
                        try {
                            String response = httpdnsResult.params.getString("response");
                            if (response != null && response.length() > 0) {
                                // Expects an object such as {"ips":["a","b"]}. Empty strings are
                                // skipped, and malformed JSON leaves the list empty.
                                JSONObject shuntInfo = new JSONObject(response);
                                if (shuntInfo.has("ips")) {
                                    JSONArray jsonArray = shuntInfo.optJSONArray("ips");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String ip = jsonArray.optString(i);
                                            if (ip != null && ip.length() > 0) {
                                                ipList.add(ip);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // IPs are tried in the order returned. A failed request or a null parse
                        // moves on to the next one, and the first non-null parse result is
                        // returned.
                        if (!ipList.isEmpty()) {
                            for (String ip : ipList) {
                                try {
                                    URL url = new URL("http", ip, CDN_CHECK_PORT, FILE_REQUEST_CDN_CHECK);
                                    final Result ipRequestResult = sendHttpRequestSync(METHOD_POST, url, requestBody);
                                    if (ipRequestResult.isSuccess()) {
                                        String response = ipRequestResult.params.getString("response");
                                        Result ipCdnResult = parseFromResponse(response);
                                        if (ipCdnResult != null) {
                                            return ipCdnResult;
                                        }
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every IP was tried and none gave a usable response.
                            cdnCheckResult.errCode = DownloadConstants.ERR_NETWORK;
                        } else {
                            httpdnsResult.errCode = DownloadConstants.ERR_NETWORK;
                            return httpdnsResult;
                        }
                    }
                }
            }
            return cdnCheckResult;
        }
    }

    /**
     * Returns null when the body is null, empty or not a JSON object, which tells the caller to
     * try elsewhere. Otherwise it returns a Result: the server's error code and message when an
     * "error" key is present, or success with "url" and "md5".
     */
    private Result parseFromResponse(String response) {
        Result result = new Result();
        if (response != null && response.length() > 0) {
            try {
                JSONObject dataObj = new JSONObject(response);
                // If "error" is not an object, or has neither code nor message, the result is
                // ERR_UNKNOWN with no message.
                if (dataObj.has("error")) {
                    result.errCode = DownloadConstants.ERR_UNKNOWN;
                    result.errMsg = null;

                    String errMsg = null;
                    int errCode = DownloadConstants.ERR_UNKNOWN;
                    JSONObject errObj = dataObj.optJSONObject("error");
                    if (errObj != null && errObj.has("code")) {
                        errCode = errObj.optInt("code");
                    }
                    if (errObj != null && errObj.has("message")) {
                        errMsg = errObj.optString("message");
                    }
                    // A server code that happens to equal ERR_UNKNOWN is kept only when a message
                    // came with it. Otherwise the defaults above stand, and the outcome is the
                    // same either way.
                    if (errCode != DownloadConstants.ERR_UNKNOWN || errMsg != null) {
                        result.errCode = errCode;
                        result.errMsg = errMsg;
                    }
                    return result;
                } else {
                    String url = null;
                    String md5 = null;
                    if (dataObj.has(JSON_KEY_URL)) {
                        url = dataObj.optString(JSON_KEY_URL);
                    }
                    if (dataObj.has(JSON_KEY_MD5)) {
                        md5 = dataObj.optString(JSON_KEY_MD5);
                    }
                    // Both fields must be non-empty. {"url":"u","md5":""} returns a Result that
                    // was never set to success, and it is still non-null, so the caller stops
                    // searching.
                    if (url != null && url.length() > 0
                            && md5 != null && md5.length() > 0) {
                        result.errCode = DownloadConstants.ERR_SUCCESS;
                        result.params.putString("url", url);
                        result.params.putString("md5", md5);
                    }
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 检查网络情况
     *
     * @param canWait 无网络时是否等待1.5秒后再检查一次
     * @param allowUseMobile 是否允许使用移动网络
     * @return 网络可用时返回0，不允许使用移动网络时返回22，否则返回-2
     */
    private Result checkNetworkInfoByWait(boolean canWait, boolean allowUseMobile) {
        // Without init, or after the Context has been collected, the network counts as
        // unavailable.
        final Result result = new Result();

        if (mContextRef == null){
            result.errCode = DownloadConstants.ERR_NETWORK;
            return result;
        }
        final Context context = mContextRef.get();
        if (context == null) {
            result.errCode = DownloadConstants.ERR_NETWORK;
            return result;
        }

        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, and it must be connected, not merely connecting.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (!allowUseMobile) {
                // Every mobile subtype listed here is refused when mobile use is not allowed. Any
                // other connected type counts as usable.
                if(info.getType() == ConnectivityManager.TYPE_MOBILE
                        || info.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                        || info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
                        || info.getType() == ConnectivityManager.TYPE_MOBILE_MMS
                        || info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL){
                    result.errCode = DownloadConstants.ERR_NETWORK_IS_MOBILE;
                    return result;
                }
            }

            result.errCode = DownloadConstants.ERR_SUCCESS;
            return result;
        } else {
            // The retry passes canWait = false, so there is at most one 1.5 s sleep, on the
            // calling thread. An interrupt cuts the sleep short and the check runs again
            // immediately.
            if (canWait) {
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return checkNetworkInfoByWait(false, allowUseMobile);
            } else {
                result.errCode = DownloadConstants.ERR_NETWORK;
                return result;
            }
        }
    }

    /**
     * Writes nothing for a null or empty string, so a POST with no body sends an empty request
     * body.
     */
    private void writeStringToStream(String string, OutputStream out) {
        if (string == null || out == null || string.length() <= 0) {
            return;
        }

        // Uses the platform default charset. Closing the writer also closes the connection's
        // output stream, which must happen before the response is read.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try {
            writer.write(string);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if the stream is null or a read fails partway. The stream is closed in either
     * case.
     */
    private String handleInputStream(InputStream inputStream) {
        String responseString = null;
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputStr = null;
            StringBuilder builder = new StringBuilder();
            try {
                // readLine drops line terminators, so a response spread over several lines is
                // joined with no separator. This is harmless for the JSON bodies parsed here.
                while ((inputStr = reader.readLine()) != null) {
                    builder.append(inputStr);
                }
                responseString = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseString;
    }

    /**
     * Sends one GET or POST and, on 200 or 206, puts the body text under "response". Any other
     * method or a null URL gives ERR_PARAM, while a non-success status or an IOException gives
     * ERR_NETWORK. It does not check connectivity; callers do that.
     */
    private Result sendHttpRequestSync(String method, URL url, String requestBody) {
        Result result = new Result();
        if (url == null
                || (!METHOD_GET.equals(method) && !METHOD_POST.equals(method))) {
            result.errCode = DownloadConstants.ERR_PARAM;
            return result;
        }

        boolean bPost = METHOD_POST.equals(method);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
            }
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_REQUEST_TIMEOUT);
            // Output is enabled only for POST, so that the body can be written below.
            connection.setDoOutput(bPost);

            // The body is fully written and its stream closed before connect and getResponseCode
            // send the request.
            if (bPost) {
                writeStringToStream(requestBody, connection.getOutputStream());
            }

            connection.connect();

            final int responseCode = connection.getResponseCode();
            // If reading the body fails, the errCode set below still stays ERR_SUCCESS, and
            // "response" holds null.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                //200或是206表示请求成功
                result.errCode = DownloadConstants.ERR_SUCCESS;
                InputStream inputStream = connection.getInputStream();
                String response = handleInputStream(inputStream);
                result.params.putString("response", response);
            } else {
                // Logs the HTTP status together with the host's resolved IP.
                onHttpRequestFailed(url, responseCode);
                result.errCode = DownloadConstants.ERR_NETWORK;
            }

        } catch (IOException e) {
            LOGRE(e, "warning: request to url %s", url.getHost());
            result.errCode = DownloadConstants.ERR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds a log context {"ip": address} for a failed request. The address is an empty string
     * when the host cannot be resolved.
     */
    private void onHttpRequestFailed(URL url, int responseCode) {
        if (url != null) {
            JSONObject contexts = new JSONObject();

            try {
                // This is a blocking DNS lookup on the calling thread.
                String ipAddress = queryIPAddr(url);
                if (ipAddress == null) {
                    ipAddress = "";
                }
                contexts.put("ip", ipAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LOGRE(contexts, url.getProtocol() + " request to " + url.getHost()
                    + " failed, responseCode = " + responseCode);
        }
    }

    private String queryIPAddr(URL url) {
        if (url != null) {
            String addr = url.getHost();
            try {
                // For a literal IP host, no lookup is needed and the same address comes back.
                InetAddress address = InetAddress.getByName(addr);
                return address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Must be called before any request. A null context throws instead of storing the reference. A
     * missing TLS algorithm or a failed key setup is rethrown as RuntimeException.
     */
    @Override
    public void init(Context context) {
        if (context != null) {
            mContextRef = new WeakReference<Context>(context);
        } else {
            throw new NullPointerException("context should not be null");
        }

        try {//https请求使用系统默认的证书和主机名校验
            mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // Passing null key and trust managers to init selects the platform defaults.
            mSSLContext = SSLContext.getInstance("TLS");
            mSSLContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void uninit() {
    }

    /**
     * Each overload formats msg with args through String.format, then sends it to Logger at error
     * level. The three overloads differ only in what is passed along with the message: nothing, a
     * Throwable, or a JSON context.
     */
    private static void LOGRE(String msg, Object... args) {
        Logger.re(TAG, String.format(msg, args));
    }

    private static void LOGRE(Throwable tr, String msg, Object... args) {
        Logger.re(TAG, String.format(msg, args), tr);
    }

    private static void LOGRE(JSONObject contexts, String msg, Object... args) {
        Logger.re(TAG, String.format(msg, args), contexts);
    }
}
