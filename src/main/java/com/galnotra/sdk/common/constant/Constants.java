/*
 * Gathers the SDK's shared constants in nested holders: language codes with a Locale parser,
 * login, pay, action and command codes, preference-file names, broadcast extras, and the field
 * names and endpoint paths of HTTP requests. Nearly all members are fixed values. There are two
 * exceptions: the preference-file names in SPConstants are built once from the SDKRuntime package
 * name when that class loads, and the region in HttpsConstants is a static field that setRegion
 * changes. HttpsConstants works out its hosts and ports on each call, where a server-host config
 * value overrides the host and SDKRuntime's debug flag otherwise picks the test or release entry.
 * Its helpers turn a map into a query string and resolve a URL's host to IP text.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Constants {

    /**
     * Language codes run from 0 to 7, and parseLocal is the only method here that produces them. A
     * caller that receives one can compare it against these constants or the default.
     */
    public final static class LocalConstants {
        public static final int LANG_ZH_CN = 0;
        public static final int LANG_ZH_TW = 1;
        public static final int LANG_EN = 2;
        public static final int LANG_RU = 3;
        public static final int LANG_DE = 4;
        public static final int LANG_ES = 5;
        public static final int LANG_FR = 6;
        public static final int LANG_PT = 7;
        public static final int LANG_DEFAULT = LANG_EN;

        /**
         * Maps a Locale to one of the LANG_ codes by its language and, for Chinese only, its
         * country. Both a null locale and any language not listed fall back to LANG_DEFAULT
         * (LANG_EN). For example, "ja" gives 2, and "pt" with country "BR" gives 7 because the
         * country is ignored.
         */
        public static int parseLocal(Locale locale) {
            int lang = LANG_DEFAULT;
            String language;
            String country;

            if (locale != null) {
                language = locale.getLanguage();
                country = locale.getCountry();

                // The comparisons ignore case, so "ZH" matches as well. A zh locale whose country
                // is empty, as with Locale("zh"), fails both country tests and gets LANG_ZH_TW.
                // Locale("zh", "HK") also gets LANG_ZH_TW.
                if ("zh".equalsIgnoreCase(language)) {
                    // Simplified Chinese for mainland China and Singapore, traditional otherwise
                    if ("cn".equalsIgnoreCase(country) || "sg".equalsIgnoreCase(country)) {
                        lang = LANG_ZH_CN;
                    } else {
                        lang = LANG_ZH_TW;
                    }
                } else if ("en".equalsIgnoreCase(language)) {
                    lang = LANG_EN;
                } else if ("ru".equalsIgnoreCase(language)) {
                    lang = LANG_RU;
                } else if ("de".equalsIgnoreCase(language)) {
                    lang = LANG_DE;
                } else if ("es".equalsIgnoreCase(language)) {
                    lang = LANG_ES;
                } else if ("fr".equalsIgnoreCase(language)) {
                    lang = LANG_FR;
                } else if ("pt".equalsIgnoreCase(language)) {
                    lang = LANG_PT;
                }
            }

            return lang;
        }
    }

    /**
     * Login type codes and auth type codes are separate sets, and both use -1 to mean "none". The
     * type codes jump from 2 to 4, so no constant here has the value 3.
     */
    public interface LoginConstants {
        int TYPE_VALUE_NONE = -1;
        int TYPE_VALUE_QUICK_LOGIN = 0;
        int TYPE_VALUE_PLATFORM_LOGIN = 1;
        int TYPE_VALUE_FACEBOOK_LOGIN = 2;
        int TYPE_VALUE_GOOGLE_PLUS_LOGIN = 4;
        int TYPE_VALUE_WECHAT_LOGIN = 5;
        int TYPE_VALUE_QQ_LOGIN = 6;
        int TYPE_VALUE_AUTO_LOGIN = 7;
        int TYPE_VALUE_VK_LOGIN = 8;
        int TYPE_VALUE_GOOGLE_LOGIN = 9;

        int AUTH_TYPE_VALUE_NONE = -1;
        int AUTH_TYPE_VALUE_LILITH_LOGIN = 0;
        int AUTH_TYPE_VALUE_MOBILE_LOGIN = 1;
    }

    /**
     * The SP_NAME_ values are preference-file names prefixed with the host app's package name. The
     * SP_KEY_ values are keys or key prefixes used inside those files.
     */
    public final static class SPConstants {
        public static final String SP_KEY_LAST_LOGIN_APP_UID = "last_login_ID";
        /**
         * Each SP_NAME_ field is computed in the static initializer, on the first access to
         * SPConstants. Whatever SDKRuntime.getInstance().getPackageName() returns at that moment
         * is fixed for the rest of the process, so touching this class before the runtime can
         * supply its package name bakes that value into every name.
         */
        public static final String SP_NAME_LAST_ACCOUNT = SDKRuntime.getInstance().getPackageName() + ".lilith.sdk.last_login_account";

        public final static String SP_NAME_LOGIN_SUCCESS = SDKRuntime.getInstance().getPackageName() + ".lilith.sdk.login_success";
        private final static String SP_KEY_LOGIN_SUCCESS_NOTICED_PREFIX = "login_success_noticed";

        public static final String SP_NAME_VERSION_NOTIFY = SDKRuntime.getInstance().getPackageName() + ".lilith.sdk.version_notify";
        public static final String SP_KEY_VERSION_NOTIFY_HAS_SHOWN = "has_shown_";

        public static final String SP_NAME_INSTALL_REPORT = SDKRuntime.getInstance().getPackageName() + ".lilith.sdk.install_report";
        public static final String SP_KEY_INSTALL_REPORT_VERSION_CODE = "install_report_version_code";
        public static final String SP_KEY_INSTALL_REPORT_CHANNEL_ID = "install_report_channel_id";

        public static final String SP_NAME_PERMISSION_REQUEST = SDKRuntime.getInstance().getPackageName() + ".lilith.sdk.permission_request";
        public static final String SP_KEY_PERMISSION_REQUEST_FIRST_SHOWN_PREFIX = "first_shown_";

        /**
         * Appends the uid straight after the prefix, with no separator. An appUID of 42 gives
         * "login_success_noticed42", so each account gets its own key in the login-success file.
         */
        public final static String getLoginSuccessKeyName(long appUID) {
            return SP_KEY_LOGIN_SUCCESS_NOTICED_PREFIX + appUID;
        }
    }

    /**
     * Broadcast payload keys and TYPE_ codes for what a broadcast reports. The action string is
     * tied to the receiving app's package through getRequiredAction.
     */
    public final static class BroadcastConstants {
        private static final String ACTION_SUFFIX = ".lilith.sdk";

        public static final int TYPE_ALL = 1;
        public static final int TYPE_QUIT = 2;
        public static final int TYPE_LOGIN = 3;
        public static final int TYPE_BIND = 4;
        public static final int TYPE_PAY = 5;
        public static final int TYPE_SWITCH_ACCOUNT = 6;

        public static final String ATTR_TYPE = "type";
        public static final String ATTR_SUCCESS = "success";
        public static final String ATTR_LOGIN_TYPE = "login_type";
        public static final String ATTR_APP_UID = "uid";
        public static final String ATTR_APP_TOKEN = "token";
        public static final String ATTR_ERR_CODE = "";
        public static final String ATTR_ITEM_ID = "item_id";
        public static final String ATTR_PRICE = "price";
        public static final String ATTR_PAY_TYPE = "pay_type";

        /**
         * Builds the action from the given context's package name plus ".lilith.sdk". For example,
         * "com.example.game" becomes "com.example.game.lilith.sdk". A null context yields null
         * rather than throwing.
         */
        public final static String getRequiredAction(Context context) {
            return context == null ? null
                    : context.getPackageName() + ACTION_SUFFIX;
        }
    }

    /**
     * Command codes. CMD_FILE_MAP below pairs eleven of them with request paths. The
     * activity-lifecycle, network-change and two callback codes have no entry there, so a map
     * lookup for those returns null.
     */
    public interface ObserverConstants {
        int CMD_LOGIN = 1;
        int CMD_REGISTER = 2;
        int CMD_BIND = 3;
        int CMD_SMS_LOGIN_VERIFY = 20;
        int CMD_FIND_PASS_VERIFY = 21;
        int CMD_RESET_PASS = 4;
        int CMD_ASSOCIATE = 5;
        int CMD_ASSOCIATE_VERIFY = 22;
        int CMD_BIND_VERIFY = 23;
        int CMD_PAY_SIGN = 40;
        int CMD_CHECK_ASSOCIATE = 60;
        int CMD_ACTIVITY_LIFECYCLE = 100;
        int CMD_NETWORK_CHANGE = 101;
        int CMD_WECHAT_LOGIN_CALLBACK = 200;
        int CMD_WECHAT_PAY_CALLBACK = 201;
    }

    /**
     * Request and response field names, host and port choices, endpoint paths, and the current
     * region. The getters here read SDKRuntime on every call, so they follow its debug flag and
     * the server-host setting as they are at call time.
     */
    public final static class HttpsConstants {
        private final static String TAG = "HttpsConstants";

        public final static String ATTR_LOGIN_TYPE = "type";
        public final static String ATTR_AUTH_TYPE = "auth_type";
        public final static String ATTR_ASSOC_TYPE = "assoc_type";
        public final static String ATTR_ANDROID_ID = "android_id";
        public final static String ATTR_GAME_ID = "game_id";
        public final static String ATTR_APP_ID = "app_id";
        public final static String ATTR_APP_UID = "app_uid";
        public final static String ATTR_APP_TOKEN = "app_token";
        public final static String ATTR_IS_REG = "is_reg";
        public final static String ATTR_USER_NAME = "user_name";
        public final static String ATTR_PASSWD = "pass";
        public final static String ATTR_DEVICE_ID1 = "device_id1";
        public final static String ATTR_DEVICE_ID2 = "device_id2";
        public final static String ATTR_RETRY_REQUEST = "retry";
        public final static String ATTR_PLAT_TYPE = "plat_type";
        public final static String ATTR_CHANNEL_ID = "channel_id";
        public final static String ATTR_OS_TYPE = "os_type";
        public final static String ATTR_OS_VERSION = "os_version";
        public final static String ATTR_APP_VERSION = "app_version";
        public final static String ATTR_PKG_NAME = "pack_name";
        public final static String ATTR_VERSION = "version";
        public final static String ATTR_THIRD_PARTY_OPEN_ID = "third_party_open_id";
        public final static String ATTR_THIRD_PARTY_TOKEN = "token";
        public final static String ATTR_THIRD_PARTY_ACCESS_TOKEN = "third_party_access_token";
        public final static String ATTR_RESPONSE_ERR = "error";
        public final static String ATTR_RESPONSE_ERR_MSG = "message";
        public final static String ATTR_RESPONSE_ERR_CODE = "code";
        public final static String ATTR_RESPONSE_IS_REG = "is_reg";
        public final static String ATTR_RESPONSE_APP_UID = "app_uid";
        public final static String ATTR_RESPONSE_APP_TOKEN = "app_token";
        public final static String ATTR_RESPONSE_PLATFORM_TOKEN = "access_token";
        public final static String ATTR_RESPONSE_PLATFORM_ID = "uid";
        public final static String ATTR_RESPONSE_EMAIL = "email";
        public final static String ATTR_VERIFY_CODE = "code";
        public final static String ATTR_RESPONSE_MESSAGE = "msg";
        public final static String ATTR_USER_EXTRA = "user_extra";
        public final static String ATTR_PAY_CONTEXT = "context";
        public final static String ATTR_CHECK_OS_TYPE = "os_type";
        public final static String ATTR_LANG = "lang";
        public final static String ATTR_SDK_VERSION = "sdk_version";
        public final static String ATTR_ID = "id";
        public final static String ATTR_PAY_TYPE = "pay_type";
        public final static String ATTR_GOOGLE_AID = "google_aid";
        public final static String ATTR_GAME_REQUEST_PAGE_INDEX = "page";
        public final static String ATTR_GAME_REQUEST_ID = "req_id";
        public final static String ATTR_RESPONSE_URL = "url";
        public final static String ATTR_RESPONSE_UPGRADE = "upgrade";
        public final static String ATTR_RESPONSE_NOTIFY = "notify";
        public final static String ATTR_RESPONSE_MD5 = "md5";
        public final static String ATTR_RESPONSE_REGION = "region";
        public final static String ATTR_RESPONSE_SERVER_LIST = "server_list";
        public final static String ATTR_PLAYER_ID = "player_id";
        public final static String ATTR_FILE_NAME = "file";
        public final static String ATTR_DEVICE_MODEL = "device_model";
        public final static String ATTR_RESPONSE_IS_CODE_NECESSARY = "is_code_necessary";
        public final static String ATTR_ACTI_CODE = "activation_code";
        public final static String ATTR_RESPONSE_BINDINGS = "bindings";
        public final static String ATTR_RESPONSE_PHONE_NUM = "phone";
        public final static String ATTR_RESPONSE_ID = "id";
        public final static String ATTR_RESPONSE_CODE_URL = "code_url";

        /**
         * Both log entries are bare host names with no scheme, port or path. getLogURL returns one
         * of them unchanged.
         */
        public final static String URL_LOG_RELEASE = "log.vendor.example";
        public final static String URL_LOG_DEBUG = "log-test.vendor.example";

        public final static String HOST_RELEASE = "app.vendor.example";
        public final static String HOST_DEBUG = "app-test.vendor.example";
        public final static String HOST_REPORT_RELEASE = "203.0.113.20";
        public final static String HOST_REPORT_DEBUG = "203.0.113.10";
        public final static String HOST_LOOK_UP = "dist.vendor.example";

        /**
         * The release and debug API ports are equal, so the debug flag changes only which host
         * getHost returns. The report ports differ between the two modes.
         */
        public final static int PORT_RELEASE = 443;
        public final static int PORT_DEBUG = 443;
        public final static int PORT_REPORT_RELEASE = 80;
        public final static int PORT_REPORT_DEBUG = 8882;
        public final static int PORT_LOG = 80;
        public final static int PORT_LOOK_UP = 8088;
        public final static int PORT_CHECK_CDN = 8086;

        public final static int OS_TYPE_IOS = 0;
        public final static int OS_TYPE_ANDROID = 1;

        /**
         * REGION_NONE is the starting value of sRegion. setRegion accepts only REGION_CN and
         * REGION_US.
         */
        public final static int REGION_NONE = 0;
        public final static int REGION_CN = 1;
        public final static int REGION_US = 2;

        /**
         * The only mutable state in this file. It is shared across all callers through the static
         * getter and setter.
         */
        private static int sRegion = REGION_NONE;

        /**
         * Filled once by the static block below, which runs after this field is initialized
         * because it comes later in the source. It maps an ObserverConstants command code to the
         * request path for that command.
         */
        public final static Map<Integer, String> CMD_FILE_MAP = new HashMap<Integer, String>();

        public final static String FILE_REQUEST_LOGIN = "/api/sdk/login";
        public final static String FILE_REQUEST_REGISTER = "/api/sdk/register";
        public final static String FILE_REQUEST_BIND = "/api/sdk/account/bind";
        public final static String FILE_REQUEST_FIND_PASS = "/api/sdk/send_code/find_pass";
        public final static String FILE_REQUEST_CHECK_ASSOCIATE = "/api/sdk/find_pass/check";
        public final static String FILE_REQUEST_ASSOCIATE_VERIFY = "/api/sdk/send_code/associate";
        public final static String FILE_REQUEST_BIND_VERIFY = "/api/sdk/send_code/bind";
        public final static String FILE_REQUEST_SMS_LOGIN_VERIFY = "/api/sdk/send_code/login";
        public final static String FILE_REQUEST_RESET_PASS = "/api/sdk/find_pass/reset";
        public final static String FILE_REQUEST_ASSOCIATE = "/api/sdk/account/associate";
        public final static String FILE_REQUEST_DISSOCIATE = "/api/sdk/account/dissociate";
        public final static String FILE_REQUEST_PAY_SIGN = "/api/sdk/pay/apply";
        public final static String FILE_REQUEST_PAY_PURCHASE = "/api/sdk/pay/purchase";
        public final static String FILE_REQUEST_APP_REQUESTS = "/api/sdk/relation/app_requests";
        public final static String FILE_REQUEST_PULL_APP_REQUESTS = "/api/sdk/relation/get_requests";
        public final static String FILE_REQUEST_QUERY_APP_UID = "/api/sdk/account/query_appuid";
        public static final String FILE_REQUEST_LOG = "/log/client_log";
        public static final String FILE_REQUEST_REPORT_INSTALL = "/log/lilith_install";
        public final static String FILE_REQUEST_VERSION_CHECK = "/api/sdk/version";
        public final static String FILE_REQUEST_SERVER_LIST = "/serverlist.txt";
        public static final String FILE_REQUEST_LOOK_UP = "/api/sdk/dist/lookup";
        public static final String FILE_REQUEST_CHECK_CDN = "/cdn/download";
        public static final String FILE_REQUEST_NOTIFY_MYCARD = "/api/sdk/pay/cli_callback/mycard";
        public final static String FILE_REQUEST_RELEASE_QUICK_LOGIN = "/api/sdk/account/reset_quick";
        public static final String FILE_REQUEST_DIAGNOSE = "/log/debug";

        /**
         * Stores the region and returns true only for REGION_CN or REGION_US. Any other value,
         * REGION_NONE included, returns false and leaves the previous region in place, so a region
         * that has been set cannot be cleared through this method.
         */
        public static boolean setRegion(int region) {
            boolean assigned = false;

            if (REGION_CN == region || REGION_US == region) {
                sRegion = region;
                assigned = true;
            }

            return assigned;
        }

        /**
         * Returns REGION_NONE (0) until a call to setRegion has succeeded.
         */
        public static int getRegion() {
            return sRegion;
        }

        /**
         * Resolves the API host in priority order. A non-null server-host config value wins, then
         * the debug flag picks HOST_DEBUG, and otherwise HOST_RELEASE. The override replaces only
         * the host; getPort still decides the port.
         */
        public final static String getHost() {
            String serverHost = getServerHostSetting();
            if (serverHost != null) {
                return serverHost;
            }
            if (SDKRuntime.getInstance().isDebug()) {
                return HOST_DEBUG;
            }

            return HOST_RELEASE;
        }

        /**
         * The host that the config's lilith_sdk_server_host names in place of the SDK's own API, log
         * and report hosts; null when the config does not set it.
         */
        public final static String getServerHostSetting() {
            return AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(),
                    "lilith_sdk_server_host", (String) null);
        }

        /**
         * Unlike the host getters, this has no config override. Because both constants are 443,
         * the result is the same in either mode.
         */
        public final static int getPort() {
            if (SDKRuntime.getInstance().isDebug()) {
                return PORT_DEBUG;
            }

            return PORT_RELEASE;
        }

        /**
         * Applies the same server-host override as getHost. The override therefore replaces the
         * report host too, while getReportPort still returns 80 or 8882 by the debug flag.
         */
        public final static String getReportHost() {
            String serverHost = getServerHostSetting();
            if (serverHost != null) {
                return serverHost;
            }
            if (SDKRuntime.getInstance().isDebug()) {
                return HOST_REPORT_DEBUG;
            }

            return HOST_REPORT_RELEASE;
        }

        /**
         * Chooses the report port by the debug flag alone, with no config override. This keeps it
         * independent of whatever host getReportHost returned.
         */
        public final static int getReportPort() {
            if (SDKRuntime.getInstance().isDebug()) {
                return PORT_REPORT_DEBUG;
            }

            return PORT_REPORT_RELEASE;
        }

        /**
         * Returns a bare host, not a full URL: the server-host override if set, otherwise the
         * debug or release log host. PORT_LOG and FILE_REQUEST_LOG sit alongside it as the port
         * and path for log requests.
         */
        public final static String getLogURL() {
            String serverHost = getServerHostSetting();
            if (serverHost != null) {
                return serverHost;
            }
            if (SDKRuntime.getInstance().isDebug()) {
                return URL_LOG_DEBUG;
            }

            return URL_LOG_RELEASE;
        }

        static {
            // Each put keys the map by a command code. A second put with the same code would
            // replace the earlier path.
            CMD_FILE_MAP.put(ObserverConstants.CMD_LOGIN, FILE_REQUEST_LOGIN);
            CMD_FILE_MAP.put(ObserverConstants.CMD_REGISTER, FILE_REQUEST_REGISTER);
            CMD_FILE_MAP.put(ObserverConstants.CMD_BIND, FILE_REQUEST_BIND);
            CMD_FILE_MAP.put(ObserverConstants.CMD_SMS_LOGIN_VERIFY, FILE_REQUEST_SMS_LOGIN_VERIFY);
            CMD_FILE_MAP.put(ObserverConstants.CMD_PAY_SIGN, FILE_REQUEST_PAY_SIGN);

            // The find-password verification command maps to the send_code/find_pass path, while
            // CMD_CHECK_ASSOCIATE and CMD_RESET_PASS map to the two find_pass paths.
            CMD_FILE_MAP.put(ObserverConstants.CMD_FIND_PASS_VERIFY, FILE_REQUEST_FIND_PASS);
            CMD_FILE_MAP.put(ObserverConstants.CMD_CHECK_ASSOCIATE, FILE_REQUEST_CHECK_ASSOCIATE);
            CMD_FILE_MAP.put(ObserverConstants.CMD_RESET_PASS, FILE_REQUEST_RESET_PASS);

            CMD_FILE_MAP.put(ObserverConstants.CMD_ASSOCIATE_VERIFY, FILE_REQUEST_ASSOCIATE_VERIFY);
            CMD_FILE_MAP.put(ObserverConstants.CMD_ASSOCIATE, FILE_REQUEST_ASSOCIATE);

            CMD_FILE_MAP.put(ObserverConstants.CMD_BIND_VERIFY, FILE_REQUEST_BIND_VERIFY);
        }

        /**
         * The default form: each key and value is URL-encoded as UTF-8 and values are not quoted.
         * For example, {"a": "x y"} becomes "a=x+y".
         */
        public static String buildRequestParams(Map<String, String> attrMap) {
            return buildRequestParams(attrMap, false, true);
        }

        /**
         * Joins the map's entries into "key=value" pairs separated by '&'. It returns null only
         * when attrMap is null; an empty map gives "". hasQuoteInValue wraps each value in double
         * quotes, and bEncode applies URLEncoder to keys and values.
         */
        public static String buildRequestParams(Map<String, String> attrMap, boolean hasQuoteInValue, boolean bEncode) {
            String params = null;

            if (null != attrMap) {
                Set<String> keys = attrMap.keySet();

                if (null != keys) {
                    StringBuilder sb = new StringBuilder();
                    boolean isFirstEntry = true;

                    // Pairs come out in the map's own iteration order. For a HashMap that order is
                    // not the insertion order, so a caller that needs a fixed order must pass an
                    // ordered map.
                    for (String key : keys) {
                        // Null keys are skipped entirely, including their separator, because
                        // isFirstEntry only changes inside this branch.
                        if (null != key) {
                            // The separator is written before every pair except the first kept
                            // one. This avoids both a leading and a trailing '&'.
                            if (isFirstEntry) {
                                isFirstEntry = false;
                            } else {
                                sb.append("&");
                            }

                            // If encoding throws, the warning is logged and nothing is appended
                            // for that key. Any separator already written stays in the output.
                            if (bEncode) {
                                try {
                                    sb.append(URLEncoder.encode(key, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    LogUtils.w(TAG, "warning:", e);
                                }
                            } else {
                                sb.append(key);
                            }

                            final String value = attrMap.get(key);

                            // A null value writes the key alone, with no '='. For example, {"a":
                            // "1", "b": null} gives "a=1&b", in map order.
                            if (null != value) {
                                sb.append("=");

                                // The quotes are appended outside the encoder, so they stay raw.
                                // With both flags on, a value "x y" becomes "\"x+y\"" after the
                                // '='.
                                if (hasQuoteInValue) {
                                    sb.append("\"");
                                }

                                if (bEncode) {
                                    try {
                                        sb.append(URLEncoder.encode(value, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtils.w(TAG, "warning:", e);
                                    }
                                } else {
                                    sb.append(value);
                                }

                                if (hasQuoteInValue) {
                                    sb.append("\"");
                                }
                            }
                        }
                    }

                    // Reached for any non-null map. If every key is null, the result is the empty
                    // string, not null.
                    params = sb.toString();
                }
            }

            return params;
        }

        /**
         * Resolves the URL's host and returns the text form of one address, for example a dotted
         * IPv4 string. It returns null for a null URL or when the lookup fails with
         * UnknownHostException, which is only printed.
         */
        public static String queryIPAddress(URL url) {
            String address = null;

            if (null != url) {
                final String host = url.getHost();

                try {
                    // getByName can block on a DNS lookup, unless the host is already a literal
                    // address, in which case it is parsed without a query. On Android, a network
                    // lookup on the main thread throws instead of blocking.
                    InetAddress ethAddress = InetAddress.getByName(host);
                    address = ethAddress.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

            }

            return address;
        }

        /**
         * Resolves every address of the URL's host into a list of strings. It never returns null:
         * a null URL or a failed lookup gives an empty list.
         */
        public static List<String> queryIPAddresses(URL url) {
            List<String> addressList = new ArrayList<String>();
            InetAddress[] addresses;

            if (null != url) {
                try {
                    // getAllByName performs the same possibly blocking lookup as getByName. Each
                    // returned address is added in the order the resolver gave it.
                    addresses = InetAddress.getAllByName(url.getHost());

                    if (null != addresses && addresses.length > 0) {
                        for (InetAddress address : addresses) {
                            if (null != address) {
                                addressList.add(address.getHostAddress());
                            }
                        }
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

            return addressList;
        }
    }

    /**
     * Keys for the extras of an action request and its share fields, followed by the ACTION_
     * codes. The like and invite codes are 1 to 3, and the share codes are 10 to 13.
     */
    public interface ActionConstants {
        public final static String ATTR_REQUEST_TYPE_ID = "request_type_id";
        public final static String ATTR_REQUEST_TARGET_FLAG = "request_target_flag";
        public final static String ATTR_REQUEST_EXT = "request_ext";
        public final static String ATTR_SHARE_TITLE = "share_title";
        public final static String ATTR_SHARE_TEXT = "share_text";
        public final static String ATTR_SHARE_DESC = "share_desc";
        public final static String ATTR_SHARE_URL = "share_url";
        public final static String ATTR_SHARE_FILE_PATH = "share_file_path";
        public final static String ATTR_ACTION_TYPE = "action_type";
        public final static String ATTR_ACTION_TARGET = "action_target";
        public final static String ATTR_ACTION_ID = "action_id";
        public final static String ATTR_ACTION_CALLBACK_KEY = "action_callback_key";
        public final static String ATTR_ACTION_BUNDLE = "action_bundle";
        public final static String ATTR_PREVIEW_URL = "preview_url";
        public final static String ATTR_LIKE_URL = "like_url";
        public final static String ATTR_WITH_BROWSER = "with_browser";

        public final static int ACTION_LIKE = 1;
        public final static int ACTION_APP_INVITE = 2;
        public final static int ACTION_GAME_REQUEST = 3;
        public final static int ACTION_SHARE_PHOTO = 10;
        public final static int ACTION_SHARE_LINK = 11;
        public final static int ACTION_SHARE_TEXT = 12;
        public final static int ACTION_SHARE_VIDEO = 13;
    }

    /**
     * Payment item keys and pay type codes. -1 means none, and the defined codes run from 2 to 8.
     */
    public interface PayConstants {
        public static final String ATTR_PAY_ITEM_ID = "pay_item_id";
        public static final String ATTR_PAY_NAME = "pay_name";
        public static final String ATTR_PAY_DESC = "pay_desc";
        public static final String ATTR_PAY_VALUE = "pay_value";
        public static final int TYPE_VALUE_NONE = -1;
        public static final int TYPE_VALUE_GOOGLE = 2;
        public static final int TYPE_VALUE_ALI = 3;
        public static final int TYPE_VALUE_WECHAT = 4;
        public static final int TYPE_VALUE_UNION = 5;
        public static final int TYPE_VALUE_PLAY_PHONE = 6;
        public static final int TYPE_VALUE_MY_CARD = 7;
        public static final int TYPE_VALUE_PAYSSION = 8;
    }

    /**
     * Two flag values that mark whether a bind happens with or without registration. They match
     * the 0/1 form of a boolean sent as a number.
     */
    public interface BindConstants {
        public static final int BIND_TYPE_REG = 1;
        public static final int BIND_TYPE_NOT_REG = 0;
    }

    /**
     * Association channel codes, probably sent in the request field named by ATTR_ASSOC_TYPE.
     */
    public interface AssociateConstants {
        int ASSOC_TYPE_PHONE = 0;
        int ASSOC_TYPE_EMAIL = 1;
    }

    /**
     * Names of app config keys, all starting with the same "lilith_sdk_" prefix as the server-host
     * key read by getServerHostSetting. Only the key strings are held here; each value is read and
     * typed where it is used.
     */
    public interface ConfigConstants {
        public static final String KEY_INFO_SDK_GAME_ID = "lilith_sdk_game_id";
        public static final String KEY_INFO_SDK_VERSION_CODE = "lilith_sdk_version_code";
        public static final String KEY_INFO_SDK_VERSION_NAME = "lilith_sdk_version_name";

        public final static String KEY_INFO_SDK_APP_ID = "lilith_sdk_app_id";
        public final static String KEY_INFO_SDK_APPS_FLYER_TOKEN = "lilith_sdk_apps_flyer_token";
        public final static String KEY_INFO_SDK_ADJUST_APP_TOKEN = "lilith_sdk_adjust_app_token";
        public final static String KEY_INFO_SDK_MAT_AD_ID = "lilith_sdk_mat_ad_id";
        public final static String KEY_INFO_SDK_MAT_CONVERSATION_KEY = "lilith_sdk_mat_conversation_key";

        public final static String KEY_INFO_SDK_FACEBOOK_APPLICATION_ID = "lilith_sdk_facebook_app_id";
        public final static String KEY_INFO_SDK_FACEBOOK_APP_INVITE_URL = "lilith_sdk_facebook_app_invite_url";
        public final static String KEY_INFO_SDK_GOOGLE_VERSION = "lilith_sdk_google_play_services_version";
        public final static String KEY_INFO_SDK_GOOGLE_CLIENT_ID = "lilith_sdk_google_server_client_id";
        public final static String KEY_INFO_SDK_WECHAT_APP_ID = "lilith_sdk_wechat_app_id";
        public final static String KEY_INFO_SDK_QQ_APP_ID = "lilith_sdk_qq_app_id";
        public final static String KEY_INFO_SDK_PLAY_PHONE_SECRET_KEY = "lilith_sdk_playphone_secret_key";
        public final static String KEY_INFO_SDK_DAIKE_TOKEN = "lilith_sdk_daike_token";
        public final static String KEY_INFO_SDK_DAIKE_APP_ID = "lilith_sdk_daike_app_id";
        public final static String KEY_INFO_SDK_DAIKE_SECRET = "lilith_sdk_daike_secret";
        public final static String KEY_INFO_SDK_HELPSHIFT_API_KEY = "lilith_sdk_helpshift_api_key";
        public final static String KEY_INFO_SDK_HELPSHIFT_DOMAIN = "lilith_sdk_helpshift_domain";
        public final static String KEY_INFO_SDK_HELPSHIFT_APP_ID = "lilith_sdk_helpshift_app_id";
        public final static String KEY_INFO_SDK_PAYSSION_API_KEY = "lilith_sdk_payssion_api_key";
        public final static String KEY_INFO_SDK_LOGIN_BG_RES_ID = "lilith_sdk_login_bg_res_id";
        public final static String KEY_INFO_SDK_IS_DEBUG = "lilith_sdk_is_debug";
        public final static String KEY_INFO_SDK_IS_FOREIGN = "lilith_sdk_is_foreign";
        public final static String KEY_INFO_SDK_ADWORDS_CONVERSION_ID = "lilith_sdk_adwords_conversion_id";
        public final static String KEY_INFO_SDK_ADWORDS_PURCHASE_LABEL = "lilith_sdk_adwords_purchase_label";
        public final static String KEY_INFO_SDK_ADWORDS_LAUNCH_LABEL = "lilith_sdk_adwords_launch_label";
        public final static String KEY_INFO_SDK_ADWORDS_INSTALL_LABEL = "lilith_sdk_adwords_install_label";

        /**
         * The SWITCHER_ keys each name one login or payment method in the app config. They are
         * paired one-to-one with the LoginConstants and PayConstants types they name.
         */
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_FB = "lilith_sdk_switcher_login_fb";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_WECHAT = "lilith_sdk_switcher_login_wechat";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_MOBILE = "lilith_sdk_switcher_login_mobile";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_QQ = "lilith_sdk_switcher_login_qq";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_GOOGLE_PLUS = "lilith_sdk_switcher_login_google_plus";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_AUTO = "lilith_sdk_switcher_login_auto";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_QUICK = "lilith_sdk_switcher_login_quick";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_LILITH = "lilith_sdk_switcher_login_lilith";
        public final static String KEY_INFO_SDK_SWITCHER_LOGIN_GOOGLE = "lilith_sdk_switcher_login_google";
        public final static String KEY_INFO_SDK_SWITCHER_PAY_WECHAT = "lilith_sdk_switcher_pay_wechat";
        public final static String KEY_INFO_SDK_SWITCHER_PAY_ALI = "lilith_sdk_switcher_pay_ali";
        public final static String KEY_INFO_SDK_SWITCHER_PAY_PLAY_PHONE = "lilith_sdk_switcher_pay_play_phone";
        public final static String KEY_INFO_SDK_SWITCHER_PAY_UNION = "lilith_sdk_switcher_pay_union";
        public final static String KEY_INFO_SDK_SWITCHER_PAY_GOOGLE = "lilith_sdk_switcher_pay_google";
        public final static String KEY_INFO_SDK_SWITCHER_PAY_MY_CARD = "lilith_sdk_switcher_pay_my_card";

        public final static String KEY_INFO_SDK_SHOW_LILITH = "lilith_sdk_show_lilith";
    }

    /**
     * Log type codes. CRASH (1) and REPORT (2) occupy separate bits, while LOG (0) sets no bit at
     * all.
     */
    public interface LogConstants {
        int LOG_TYPE_LOG = 0;
        int LOG_TYPE_CRASH = 1;
        /**
         * 1 << 1 evaluates to 2. This puts REPORT on the bit above CRASH rather than reusing the
         * value 1.
         */
        int LOG_TYPE_REPORT = 1 << 1;
    }
}
