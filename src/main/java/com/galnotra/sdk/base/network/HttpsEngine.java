/*
 * Sends HTTP and HTTPS GET and POST requests through HttpURLConnection and hands the outcome
 * either to an HttpRequestListener or back as a Response. The public overloads build a URL from a
 * host, port and path or from a full URL string. They encode parameter maps through
 * Constants.HttpsConstants.buildRequestParams and funnel into four core methods. Those cores open
 * the connection, write any body, read the status and recurse to retry non-success codes. onCreate
 * must run before any HTTPS request, because it builds the SSL context and hostname verifier the
 * cores install on each connection, and it starts the IPCheckHelper whose proxy address
 * getFinalHost prefers over the configured host. JsonResponse separately turns a reply body into
 * an error code and message.
 */
package com.galnotra.sdk.base.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsEngine implements LifeCycleInterface {

    /**
     * Milliseconds, applied to every attempt separately, so retries multiply the worst-case wait.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Milliseconds allowed while waiting for response data; an expired read throws an IOException,
     * which the core methods' catch blocks treat as a failed request without retrying.
     */
    private static final int READ_TIMEOUT = 10000;

    private static final String TAG = "HttpsEngine";

    /**
     * Appears only in the "received" debug log so successive log lines can be told apart; onCreate
     * resets it to 0 and each attempt, retries included, advances it by one.
     */
    private volatile long mSeq = 0;

    /**
     * Null until onCreate, yet every HTTPS connection calls getSocketFactory on it, so HTTPS
     * requests depend on onCreate having run first.
     */
    private SSLContext mSSLContext = null;

    /**
     * Installed on each HTTPS connection; onCreate defines the fallback check it performs.
     */
    private HostnameVerifier mHostnameVerifier = null;

    /**
     * Supplies the proxy address returned by getProxy and used by getFinalHost; created and
     * started in onCreate, stopped in onDestroy.
     */
    private IPCheckHelper mIPCheckHelper = null;

    /**
     * Writes the body as text in the platform default charset. A null or empty str, or a null
     * stream, writes nothing, so the POST then goes out with an empty body. Closing the writer
     * also closes os. Write errors are only logged, so the caller still goes on to read a status
     * code.
     */
    private void writeStringToStream(String str, OutputStream os) {
        if (!TextUtils.isEmpty(str) && (os != null)) {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            try {
                bw.write(str);
                bw.flush();
            } catch (IOException e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                try {
                    bw.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
    }

    /**
     * Like writeStringToStream but gzip-compresses the text. The gzip trailer is written by close
     * rather than flush, so the finally block is what completes the compressed stream. This class
     * sets no Content-Encoding header, so the receiving endpoint has to expect a gzip body on this
     * path.
     */
    private void writeStringToStreamWithGzip(String str, OutputStream os) {
        if (!TextUtils.isEmpty(str) && (os != null)) {
            BufferedWriter bos = null;
            try {
                bos = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
                bos.write(str);
                bos.flush();
            } catch (IOException e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        }
    }

    /**
     * Joins the body line by line; readLine drops line terminators, so a body "a\nb\n" comes back
     * as "ab". Returns null for a null stream or when a read fails, and "" for an empty body.
     */
    private String handleInputStream(InputStream is) {
        String responseMsg = null;
        if (is != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            try {
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                responseMsg = sb.toString();
            } catch (IOException e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
        return responseMsg;
    }

    /**
     * Core POST with a listener. Despite the name it blocks the calling thread and invokes the
     * listener before returning. Returns true once a server reply was delivered (200/206, or the
     * last failing code), and false for a null url, a negative retryCount, no network or an
     * IOException. retryCount n allows up to n+1 attempts: with 2 and replies 500, 500, 500 it
     * opens three connections, calls onFail(500) once and returns true.
     */
    public boolean postHttpRequestAsync(URL url, String request, final Bundle extra,
            final HttpRequestListener httpRequestListener,
            int retryCount, boolean zip) {
        boolean ret = false;

        // A null url or negative retryCount returns false without ever calling the listener.
        if (url != null && retryCount >= 0) {
            // A null network info counts as offline: the listener gets ERR_NETWORK, but the method
            // still returns false.
            if (DeviceUtils.getNetworkInfo(SDKRuntime.getInstance().getApplicationContext()) == null) {
                if (httpRequestListener != null) {
                    httpRequestListener.onFail(RemoteConstants.ERR_NETWORK, null, extra);
                }
            } else {
                final long requestSendTime = System.currentTimeMillis();
                // 写请求
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) url.openConnection();
                    // Plain http URLs skip this and keep the platform defaults; HTTPS URLs need
                    // both fields from onCreate.
                    if (con instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) con).setSSLSocketFactory(mSSLContext.getSocketFactory());
                        ((HttpsURLConnection) con).setHostnameVerifier(mHostnameVerifier);
                    }
                    con.setRequestMethod("POST");
                    con.setUseCaches(false);
                    con.setConnectTimeout(CONNECTION_TIMEOUT);
                    con.setReadTimeout(READ_TIMEOUT);
                    // Required before getOutputStream; without it that call throws
                    // ProtocolException, which would land in the IOException handler.
                    con.setDoOutput(true);
                    OutputStream os = con.getOutputStream();
                    // zip decides whether the body is gzip-compressed; the request itself is
                    // unchanged otherwise.
                    if (zip) {
                        writeStringToStreamWithGzip(request, os);
                    } else {
                        writeStringToStream(request, os);
                    }
                    con.connect();

                    // 得到服务器的返回数据
                    //getOutputStream会隐含的进行connect（即：如同调用connect方法），所以在开发中不调用connect()也可以
                    final int responseCode = con.getResponseCode();
                    LogUtils.d(TAG, "HttpsRequest received, seq=" + (mSeq++)
                            + ",responseCode=" + responseCode
                            + ",interval=" + (System.currentTimeMillis() - requestSendTime));

                    // Only 200 and 206 count as success; any other code, 201 or 204 included, goes
                    // to the retry branch.
                    if (responseCode == HttpURLConnection.HTTP_OK ||
                            responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        // The body is read only when a listener will receive it; without one the
                        // connection is closed with the body unread.
                        if (null != httpRequestListener) {
                            InputStream is = con.getInputStream();
                            final String responseMsg = handleInputStream(is);
                            httpRequestListener.onSuccess(responseCode, responseMsg, extra);
                        }

                        ret = true;
                    } else {
                        //重试
                        if (retryCount <= 0) {
                            //上报日志
                            onHttpRequestFailed(url, responseCode);
                            // On the last attempt the listener gets the HTTP status with null
                            // message and exception, and true reports that the server did answer.
                            if (null != httpRequestListener) {
                                httpRequestListener.onFail(responseCode, null, extra);
                            }
                            ret = true;
                        } else {
                            // Each retry opens a fresh connection while this one stays open until
                            // the nested call returns and the finally block disconnects it; the
                            // last attempt's result becomes this call's result.
                            ret = postHttpRequestAsync(url, request, extra, httpRequestListener,
                                    retryCount - 1, zip);
                        }
                    }
                } catch (IOException e) {
                    // Any IOException, such as a timeout, a refused connection or a TLS failure,
                    // is reported as ERR_UNKNOWN with the exception, is not retried, and leaves
                    // ret false.
                    LogUtils.re(TAG, "warning:", e);
                    if (null != httpRequestListener) {
                        httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                    }
                } finally {
                    if (null != con) {
                        // Runs on every path, including after a nested retry, so each attempt
                        // releases its own connection.
                        con.disconnect();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Synchronous POST core. Returns null when url is null, retryCount is negative or there is no
     * network, so callers must null-check before isSuccess. Otherwise the Response holds 200/206
     * with the body, the last failing HTTP code with a null body, or ERR_NETWORK with the
     * IOException. Each failing attempt is logged through onHttpRequestFailed before the retry
     * decision, so retryCount 1 with two 503 replies logs twice and returns 503.
     */
    public Response postHttpRequestSync(URL url, String request, Bundle extra,
            int retryCount, boolean zip) {
        Response response = null;

        if (url != null && retryCount >= 0
                && DeviceUtils.getNetworkInfo(SDKRuntime.getInstance().getApplicationContext()) != null) {
            final long requestSendTime = System.currentTimeMillis();
            // 写请求
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                if (con instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) con).setSSLSocketFactory(mSSLContext.getSocketFactory());
                    ((HttpsURLConnection) con).setHostnameVerifier(mHostnameVerifier);
                }
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setConnectTimeout(CONNECTION_TIMEOUT);
                con.setReadTimeout(READ_TIMEOUT);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                if (zip) {
                    writeStringToStreamWithGzip(request, os);
                } else {
                    writeStringToStream(request, os);
                }
                con.connect();

                // 得到服务器的返回数据
                //getOutputStream会隐含的进行connect（即：如同调用connect方法），所以在开发中不调用connect()也可以
                final int responseCode = con.getResponseCode();
                LogUtils.d(TAG, "HttpsRequest received, seq=" + (mSeq++)
                        + ",responseCode=" + responseCode
                        + ",interval=" + (System.currentTimeMillis() - requestSendTime));


                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // responseMsg is null here if reading the body failed, even though the code
                    // says success.
                    InputStream is = con.getInputStream();
                    final String responseMsg = handleInputStream(is);
                    response = new Response(responseCode, responseMsg, extra, null);
                } else {
                    //上报日志
                    onHttpRequestFailed(url, responseCode);

                    // Recursion gives up to retryCount+1 attempts; the nested Response, which may
                    // carry ERR_NETWORK if a later attempt threw, is returned as is.
                    if (retryCount > 0) {
                        response =
                                postHttpRequestSync(url, request, extra, retryCount - 1, zip);
                    } else {
                        response = new Response(responseCode, null, extra, null);

                    }
                }
            } catch (IOException e) {
                LogUtils.re(TAG, "warning:", e);

                // An IOException becomes ERR_NETWORK here, whereas the listener cores report
                // ERR_UNKNOWN; it is not retried.
                response = new Response(RemoteConstants.ERR_NETWORK, null, extra, e);
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        return response;
    }

    /**
     * Core GET with a listener, with the same contract as postHttpRequestAsync: it blocks the
     * calling thread, returns true once a reply was delivered and false for a null url, a negative
     * retryCount, no network or an IOException. No body is written, so any query must already be
     * part of url. Each failing attempt is logged through onHttpRequestFailed before the retry
     * decision.
     */
    public boolean getHttpRequestAsync(URL url, final Bundle extra,
            final HttpRequestListener httpRequestListener, int retryCount) {
        boolean ret = false;

        if (url != null && retryCount >= 0) {
            if (DeviceUtils.getNetworkInfo(SDKRuntime.getInstance().getApplicationContext()) == null) {
                if (httpRequestListener != null) {
                    httpRequestListener.onFail(RemoteConstants.ERR_NETWORK, null, extra);
                }
            } else {
                final long requestSendTime = System.currentTimeMillis();
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) url.openConnection();
                    if (con instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) con).setSSLSocketFactory(mSSLContext.getSocketFactory());
                        ((HttpsURLConnection) con).setHostnameVerifier(mHostnameVerifier);
                    }
                    con.setRequestMethod("GET");
                    con.setUseCaches(false);
                    con.setConnectTimeout(CONNECTION_TIMEOUT);
                    con.setReadTimeout(READ_TIMEOUT);
                    // Opens the connection explicitly because no output stream is requested here;
                    // getResponseCode would connect on its own as well.
                    con.connect();

                    // 得到服务器的返回数据
                    final int responseCode = con.getResponseCode();
                    LogUtils.d(TAG, "HttpsRequest received, seq=" + (mSeq++)
                            + ",responseCode=" + responseCode
                            + ",interval=" + (System.currentTimeMillis() - requestSendTime));
                    if (responseCode == HttpURLConnection.HTTP_OK
                            || responseCode == HttpURLConnection.HTTP_PARTIAL) {

                        if (null != httpRequestListener) {
                            InputStream is = con.getInputStream();
                            final String responseMsg = handleInputStream(is);
                            httpRequestListener.onSuccess(responseCode, responseMsg, extra);
                        }

                        ret = true;
                    } else {
                        onHttpRequestFailed(url, responseCode);
                        //重试
                        if (retryCount <= 0) {
                            //上报日志
                            onHttpRequestFailed(url, responseCode);
                            if (null != httpRequestListener) {
                                httpRequestListener.onFail(responseCode, null, extra);
                            }
                            ret = true;
                        } else {
                            ret = getHttpRequestAsync(url, extra, httpRequestListener,
                                    retryCount - 1);
                        }
                    }

                } catch (IOException e) {
                    LogUtils.re(TAG, "warning:", e);
                    if (null != httpRequestListener) {
                        httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                    }
                } finally {
                    if (null != con) {
                        con.disconnect();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Synchronous GET core with the same result rules as postHttpRequestSync: null for a null url,
     * a negative retryCount or no network; otherwise a Response with the body, the last failing
     * code or ERR_NETWORK.
     */
    public Response getHttpRequestSync(URL url, final Bundle extra,
            int retryCount) {
        Response response = null;

        if (url != null && retryCount >= 0
                && DeviceUtils.getNetworkInfo(SDKRuntime.getInstance().getApplicationContext()) != null) {
            final long requestSendTime = System.currentTimeMillis();
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                if (con instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) con).setSSLSocketFactory(mSSLContext.getSocketFactory());
                    ((HttpsURLConnection) con).setHostnameVerifier(mHostnameVerifier);
                }
                con.setRequestMethod("GET");
                con.setUseCaches(false);
                con.setConnectTimeout(CONNECTION_TIMEOUT);
                con.setReadTimeout(READ_TIMEOUT);
                con.connect();

                // 得到服务器的返回数据
                final int responseCode = con.getResponseCode();
                LogUtils.d(TAG, "HttpsRequest received, seq=" + (mSeq++)
                        + ",responseCode=" + responseCode
                        + ",interval=" + (System.currentTimeMillis() - requestSendTime));

                if (responseCode == HttpURLConnection.HTTP_OK ||
                        responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    InputStream is = con.getInputStream();
                    final String responseMsg = handleInputStream(is);
                    response = new Response(responseCode, responseMsg, extra, null);
                } else {
                    //上报日志
                    onHttpRequestFailed(url, responseCode);

                    if (retryCount > 0) {
                        response = getHttpRequestSync(url, extra, retryCount - 1);
                    } else {
                        response = new Response(responseCode, null, extra, null);

                    }
                }
            } catch (IOException e) {
                LogUtils.re(TAG, "warning:", e);

                // As in the POST core, an IOException maps to ERR_NETWORK and ends the retries.
                response = new Response(RemoteConstants.ERR_NETWORK, null, extra, e);

            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        return response;
    }

    /**
     * Callbacks for the listener methods, called on the thread that issued the request. onSuccess
     * gets 200 or 206 and the body, which may be null if reading failed. onFail gets either an
     * HTTP status with a null exception, or ERR_NETWORK/ERR_UNKNOWN with a null exception or the
     * one thrown. extra is the same Bundle the caller passed in.
     */
    public interface HttpRequestListener {
        void onSuccess(int responseCode, String responseMsg, Bundle extra);

        void onFail(int responseCode, Exception exception, Bundle extra);
    }

    /**
     * Result of a synchronous request: the status or error code, the body, the caller's extra
     * Bundle and any exception. Every field can be replaced through its setter.
     */
    public static final class Response {

        private int responseCode;

        private String responseMsg;

        private Bundle extra;

        private Exception exception;

        public Response(int responseCode, String responseMsg, Bundle extra, Exception exception) {
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
            this.extra = extra;
            this.exception = exception;
        }


        /**
         * Decided only from the stored code, 200 or 206, so an error code that never came from a
         * server reply fails it.
         */
        public boolean isSuccess() {
            return responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_PARTIAL;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }

        public void setResponseMsg(String responseMsg) {
            this.responseMsg = responseMsg;
        }

        public Bundle getExtra() {
            return extra;
        }

        public void setExtra(Bundle extra) {
            this.extra = extra;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * Parsed JSON reply. A body counts as an error when its top-level object has an "error" key;
     * errCode and errMsg then come from that object's "code" and "message".
     */
    public static final class JsonResponse {

        private JSONObject data;

        private String jsonResponse;

        private int errCode;

        private String errMsg;

        /**
         * Private so that instances exist only through parseData, which always fills errCode.
         */
        private JsonResponse(String jsonResponse) {
            this.jsonResponse = jsonResponse;
        }

        /**
         * Never throws JSONException and never returns null. Traces: '{"ok":1}' gives ERR_SUCCESS
         * with errMsg null; '{"error":{"code":7,"message":"m"}}' gives 7 and "m"; '{"error":{}}'
         * keeps ERR_UNKNOWN with a null message; unparseable text leaves data null and
         * ERR_UNKNOWN.
         */
        public static final JsonResponse parseData(String jsonString) {
            JsonResponse jsonResponse = new JsonResponse(jsonString);
            try {
                jsonResponse.data = new JSONObject(jsonResponse.jsonResponse);
                if (jsonResponse.data.has("error")) {
                    jsonResponse.errCode = RemoteConstants.ERR_UNKNOWN;
                    jsonResponse.errMsg = null;
                    // getJSONObject throws when "error" is not an object, sending control to the
                    // catch with ERR_UNKNOWN while data stays set.
                    JSONObject error = jsonResponse.data.getJSONObject("error");
                    if (error != null && error.has("code")) {
                        // If "message" is missing, getString throws after errCode was already set,
                        // and the catch resets it: '{"error":{"code":7}}' ends as ERR_UNKNOWN with
                        // errMsg null.
                        jsonResponse.errCode = error.getInt("code");
                        jsonResponse.errMsg = error.getString("message");
                    }
                } else {
                    jsonResponse.errCode = RemoteConstants.ERR_SUCCESS;
                    jsonResponse.errMsg = null;
                }
            } catch (JSONException e) {
                LogUtils.w(TAG, "warning:", e);
                jsonResponse.errCode = RemoteConstants.ERR_UNKNOWN;
                jsonResponse.errMsg = null;
            }

            return jsonResponse;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getJsonResponse() {
            return jsonResponse;
        }

        public JSONObject getData() {
            return data;
        }

        /**
         * All three conditions must hold, so an "error" object whose code equals ERR_SUCCESS but
         * carries a message still fails, because errMsg is non-null.
         */
        public boolean isSuccess() {
            return data != null && errMsg == null && errCode == RemoteConstants.ERR_SUCCESS;
        }
    }

    /**
     * HTTPS POST of an encoded parameter map, uncompressed, with retries. An empty host or path
     * returns false without calling the listener; a malformed URL calls onFail(ERR_UNKNOWN, e) and
     * returns false. A negative retryCount reaches the core, which returns false silently.
     */
    public boolean postHttpsRequestAsync(String host, int port, String path,
            Map<String, String> params, Bundle extra,
            HttpRequestListener httpRequestListener, int retryCount) {
        boolean ret;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            ret = false;
        } else {
            try {
                // A port of -1 makes URL use the protocol's default port.
                URL url = new URL("https", host, port, path);
                String request = Constants.HttpsConstants.buildRequestParams(params);

                ret = postHttpRequestAsync(url, request, extra, httpRequestListener, retryCount,
                        false);

            } catch (MalformedURLException e) {
                LogUtils.w(TAG, "warning:", e);
                ret = false;
                if (null != httpRequestListener) {
                    httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                }
            }
        }
        return ret;
    }

    /**
     * Single attempt: retryCount 0 sends the first failing code straight to onFail.
     */
    public boolean postHttpsRequestAsync(String host, int port, String path,
            Map<String, String> params, Bundle extra,
            HttpRequestListener httpRequestListener) {
        return postHttpsRequestAsync(host, port, path, params, extra, httpRequestListener, 0);
    }

    /**
     * Posts an already-built request string unchanged over HTTPS, single attempt, with the same
     * empty-host and malformed-URL handling as the map version.
     */
    public boolean postHttpsRequestAsync(String host, int port, String path,
            String request, Bundle extra, HttpRequestListener httpRequestListener) {
        boolean ret = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            ret = false;
        } else {
            try {
                URL url = new URL("https", host, port, path);

                ret = postHttpRequestAsync(url, request, extra, httpRequestListener, 0, false);

            } catch (MalformedURLException e) {
                LogUtils.w(TAG, "warning:", e);
                ret = false;
                if (null != httpRequestListener) {
                    httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                }
            }
        }
        return ret;
    }

    /**
     * Plain http variant of the map POST, single attempt; the connection is not an
     * HttpsURLConnection, so mSSLContext and mHostnameVerifier are not touched.
     */
    public boolean postHttpRequestAsync(String host, int port, String path,
            Map<String, String> params, Bundle extra,
            HttpRequestListener httpRequestListener) {
        boolean ret = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            ret = false;
        } else {
            try {
                URL url = new URL("http", host, port, path);
                String request = Constants.HttpsConstants.buildRequestParams(params);

                ret = postHttpRequestAsync(url, request, extra, httpRequestListener, 0, false);

            } catch (MalformedURLException e) {
                LogUtils.w(TAG, "warning:", e);
                ret = false;
                if (null != httpRequestListener) {
                    httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                }
            }
        }
        return ret;
    }

    /**
     * Plain http POST of a raw request string, single attempt.
     */
    public boolean postHttpRequestAsync(String host, int port, String path,
            String request, Bundle extra, HttpRequestListener httpRequestListener) {
        boolean ret = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            ret = false;
        } else {
            try {
                URL url = new URL("http", host, port, path);

                ret = postHttpRequestAsync(url, request, extra, httpRequestListener, 0, false);

            } catch (MalformedURLException e) {
                LogUtils.w(TAG, "warning:", e);
                ret = false;
                if (null != httpRequestListener) {
                    httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                }
            }
        }
        return ret;
    }

    /**
     * HTTPS synchronous POST of a parameter map. Returns null for an empty host or path or a
     * malformed URL, and otherwise whatever the core returns, which is itself null when offline.
     */
    public Response postHttpsRequestSync(String host, int port, String path,
            Map<String, String> params, Bundle extra, int retryCount) {
        Response response;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            response = null;
        } else {
            try {
                URL url = new URL("https", host, port, path);
                String request = Constants.HttpsConstants.buildRequestParams(params);

                response = postHttpRequestSync(url, request, extra, retryCount, false);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                response = null;
            }
        }
        return response;
    }

    /**
     * The scheme inside urlStr decides between http and https; only https connections receive this
     * engine's SSL settings. Null for an empty or malformed string.
     */
    public Response postHttpRequestSync(String urlStr,
            Map<String, String> params, Bundle extra, int retryCount) {
        Response response;

        if (TextUtils.isEmpty(urlStr)) {
            response = null;
        } else {
            try {
                URL url = new URL(urlStr);
                String request = Constants.HttpsConstants.buildRequestParams(params);

                response = postHttpRequestSync(url, request, extra, retryCount, false);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                response = null;
            }
        }
        return response;
    }

    /**
     * Full-URL variant that sends a raw body and can gzip it; same null cases as the map version.
     */
    public Response postHttpRequestSync(String urlStr, String request, Bundle extra,
            int retryCount, boolean zip) {
        Response response;
        if (TextUtils.isEmpty(urlStr)) {
            response = null;
        } else {
            try {
                URL url = new URL(urlStr);

                response = postHttpRequestSync(url, request, extra, retryCount, zip);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                response = null;
            }
        }
        return response;
    }

    /**
     * Plain http synchronous POST with a raw body and optional gzip.
     */
    public Response postHttpRequestSync(String host, int port, String path,
            String request, Bundle extra, int retryCount, boolean zip) {
        Response response;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            response = null;
        } else {
            try {
                URL url = new URL("http", host, port, path);

                response = postHttpRequestSync(url, request, extra, retryCount, zip);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                response = null;
            }
        }
        return response;
    }

    /**
     * Plain http synchronous POST of an encoded parameter map, uncompressed.
     */
    public Response postHttpRequestSync(String host, int port, String path,
            Map<String, String> params, Bundle extra, int retryCount) {
        Response response;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            response = null;
        } else {
            try {
                URL url = new URL("http", host, port, path);
                String request = Constants.HttpsConstants.buildRequestParams(params);

                response = postHttpRequestSync(url, request, extra, retryCount, false);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                response = null;
            }
        }
        return response;
    }

    //需要get其他字符串请使用getHttpRequestSync
    public boolean getHttpsRequestAsync(String host, int port, String path,
            Map<String, String> params, Bundle extra,
            HttpRequestListener httpRequestListener) {
        // Delegates with retryCount 0, so the first failing code goes straight to onFail.
        return getHttpsRequestAsync(host, port, path, params, extra, httpRequestListener, 0);
    }

    /**
     * Sends the encoded parameters as a query string on an HTTPS GET. An empty host, an empty path
     * or a negative retryCount returns false with no callback; a malformed URL calls
     * onFail(ERR_UNKNOWN, e).
     */
    public boolean getHttpsRequestAsync(String host, int port, String path,
            Map<String, String> params, final Bundle extra,
            final HttpRequestListener httpRequestListener, int retryCount) {
        URL url = null;
        boolean ret = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path) || retryCount < 0) {
            ret = false;
        } else {
            String request = Constants.HttpsConstants.buildRequestParams(params);
            String pathField = path;

            // An empty encoded query leaves the path bare; otherwise path "/p" with query q
            // becomes "/p?q". The path itself is used exactly as given.
            if (!TextUtils.isEmpty(request)) {
                pathField += "?" + request;
            }

            try {
                url = new URL("https", host, port, pathField);

                ret = getHttpRequestAsync(url, extra, httpRequestListener, retryCount);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                if (null != httpRequestListener) {
                    httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                }
            }
        }

        return ret;
    }

    /**
     * Single-attempt GET of a full URL whose own scheme picks http or https. Returns null for an
     * empty or malformed string, which is only logged, and in the core's null cases.
     */
    public Response getHttpsRequestSync(String urlStr, Bundle extra) {
        Response response = null;
        URL url = null;
        if (!TextUtils.isEmpty(urlStr)) {
            try {
                url = new URL(urlStr);

                response = getHttpRequestSync(url, extra, 0);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
            }
        }
        return response;
    }

    /**
     * Plain http GET with the same query-string rule, single attempt; an empty host or path
     * returns false without a callback.
     */
    public boolean getHttpRequestAsync(String host, int port, String path,
            Map<String, String> params, final Bundle extra,
            final HttpRequestListener httpRequestListener) {
        URL url = null;
        boolean ret = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            ret = false;
        } else {
            String request = Constants.HttpsConstants.buildRequestParams(params);
            String pathField = path;

            if (!TextUtils.isEmpty(request)) {
                pathField += "?" + request;
            }

            try {
                url = new URL("http", host, port, pathField);

                ret = getHttpRequestAsync(url, extra, httpRequestListener, 0);

            } catch (MalformedURLException e) {
                LogUtils.re(TAG, "warning:", e);
                if (null != httpRequestListener) {
                    httpRequestListener.onFail(RemoteConstants.ERR_UNKNOWN, e, extra);
                }
            }
        }

        return ret;
    }

    /**
     * Host comes from getFinalHost, which asks the IPCheckHelper on each call, and the port from
     * Constants; the request is then an HTTPS POST without retries.
     */
    public boolean postHttpsRequestAsync(String path,
            Map<String, String> params,
            Bundle extra,
            HttpRequestListener httpRequestListener) {
        String host = getFinalHost();
        int port = Constants.HttpsConstants.getPort();
        return postHttpsRequestAsync(host, port, path, params, extra, httpRequestListener);
    }

    /**
     * Same as above with extra passed on as null.
     */
    public boolean postHttpsRequestAsync(String path,
            Map<String, String> params, HttpRequestListener httpRequestListener) {
        String host = getFinalHost();
        int port = Constants.HttpsConstants.getPort();
        return postHttpsRequestAsync(host, port, path, params, httpRequestListener);
    }

    public boolean postHttpsRequestAsync(String host, int port, String path,
            Map<String, String> params, HttpRequestListener httpRequestListener) {
        return postHttpsRequestAsync(host, port, path, params, null, httpRequestListener);
    }

    /**
     * HTTPS synchronous POST to the resolved host and configured port, single attempt.
     */
    public Response postHttpsRequestSync(String path, Map<String, String> params,
            Bundle extra) {
        String host = getFinalHost();
        int port = Constants.HttpsConstants.getPort();
        return postHttpsRequestSync(host, port, path, params, extra, 0);
    }

    /**
     * Same, with a null extra and a single attempt, through the host/port overload below.
     */
    public Response postHttpsRequestSync(String path, Map<String, String> params) {
        String host = getFinalHost();
        int port = Constants.HttpsConstants.getPort();
        return postHttpsRequestSync(host, port, path, params);
    }

    public Response postHttpsRequestSync(String host, int port,
            String path, Map<String, String> params) {
        return postHttpsRequestSync(host, port, path, params, null, 0);
    }

    /**
     * Logs a failed reply with protocol, host, file part (path plus any query) and status. The
     * attached JSON carries the address from queryIPAddress, or "" when that returns null; a
     * JSONException is only logged, and the message is still written with whatever the object
     * holds.
     */
    private void onHttpRequestFailed(URL url, int responseCode) {
        if (url != null) {
            String protocol = url.getProtocol();
            String host = url.getHost();
            String filePath = url.getFile();
            JSONObject jsonBuilder = new JSONObject();
            try {
                String ip = Constants.HttpsConstants.queryIPAddress(url);
                if (ip == null) {
                    ip = "";
                }
                jsonBuilder.put("ip", ip);
            } catch (JSONException e) {
                LogUtils.w(TAG, "warning:", e);
            }

            String hostInfo = protocol + " request to " + host + " path " + filePath +
                    " failed, responseCode = " + responseCode;

            LogUtils.re(TAG, hostInfo, jsonBuilder);
        }
    }

    /**
     * Must run before any HTTPS request. It resets the log counter, builds the hostname verifier
     * and TLS context, and then starts the IPCheckHelper. If the TLS context cannot be created, a
     * LilithSDKException is thrown and the helper is never created, so getProxy keeps returning
     * null.
     */
    @Override
    public void onCreate() {
        mSeq = 0;
        try {
            //NOTE:使用系统默认的证书校验

            mHostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // First tries the platform check for the requested hostname. If that fails, it
                    // accepts the session when its certificate is valid for the SDK host from
                    // Constants. A request sent to another host, such as the proxy host
                    // getFinalHost can return, therefore passes when the server presents a
                    // certificate for the SDK host.
                    HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    if (defaultVerifier.verify(hostname, session)) {
                        return true;
                    }
                    String sdkHost = Constants.HttpsConstants.getHost();
                    return !TextUtils.isEmpty(sdkHost) && defaultVerifier.verify(sdkHost, session);
                }
            };

            mSSLContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make init fall back to the platform defaults, so server
            // certificates are checked against the system trust store.
            mSSLContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            throw new LilithSDKException("HttpsEngine create failed!",e);
        }
        catch (KeyManagementException e) {
            throw new LilithSDKException("HttpsEngine create failed!", e);
        }

        mIPCheckHelper = new IPCheckHelper();
        mIPCheckHelper.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only the helper is stopped; the SSL context and verifier stay set, so HTTPS requests
        // still find them after this call.
        if (mIPCheckHelper != null) {
            mIPCheckHelper.onDestroy();
        }
    }

    /**
     * Null before onCreate or when the helper returns none; otherwise first is the proxy host and
     * second its port.
     */
    public Pair<String, Integer> getProxy() {
        if (mIPCheckHelper != null) {
            return mIPCheckHelper.getProxyAddressByWait();
        }
        return null;
    }

    public String getProxyHost() {
        Pair<String, Integer> proxy = getProxy();
        if (proxy != null) {
            return proxy.first;
        }

        return null;
    }

    /**
     * Returns the proxy host when one is known and the configured host otherwise. The proxy's port
     * is dropped: callers pair this host with Constants.HttpsConstants.getPort, so a proxy ("h",
     * 8443) yields "h" with the configured port rather than 8443.
     */
    public String getFinalHost() {
        Pair<String, Integer> proxy = getProxy();
        if (proxy == null) {
            return Constants.HttpsConstants.getHost();
        }
        return proxy.first;
    }

}
