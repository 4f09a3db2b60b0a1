package com.galnotra.sdk.base.service;

import android.os.Bundle;
import com.galnotra.sdk.base.service.RemoteCallback;

interface RemoteService {
    void quitSDKProcess(long delayMillis);
    void setInitConfig(in Bundle config);
    void setLocale(String language, String region);
    void setOrientation(int orientation);
    Bundle queryCurrentUser();
    Bundle queryCurrentUserInfo();
    void clearAutoLogin();
    void reportAll(String neededReport, String eventToken, in String[] strParam);
    void report(int uniqueId, String neededReport, String eventToken, in String[] strParam);
    void reportAllWithRevenue(String neededReport, String eventToken, String currencyCode, double revenue, in String[] strParam);
    void reportWithRevenue(int uniqueId, String neededReport, String eventToken, String currencyCode, double revenue, in String[] strParam);
    void reportResume();
    void reportPause();
    void logCrash(long threadId, String threadName, in Bundle bundle);
    void log(String tag, String message, in Map kvs);
    void setDefaultBackground(int resId);
    void releaseQuickLoginAccount(RemoteCallback remoteCallback);
    List<String> getUnHandledTransactions();
    long onKeyUp(int keyCode, in Bundle extra);
    void addDiagnoseUrl(in Bundle extra);
    boolean doDiagnose();
    String registerRemoteCallback(RemoteCallback remoteCallback);
    void sendPhoneVerifyCode(String phone, RemoteCallback remoteCallback);
    void sendEmailVerify(String email, RemoteCallback remoteCallback);
    void associate(String account, String password, int loginType, RemoteCallback remoteCallback);
    void dissociate(String accountType, int loginType, RemoteCallback remoteCallback);
    void querySkuItems(in String[] products, RemoteCallback remoteCallback);
    void pullGameRequests(String requestType, int pageIndex, RemoteCallback remoteCallback);
    void acquireThirdPartyUserInfo(in Bundle extra, RemoteCallback remoteCallback);
    boolean isGoogleGamesConnected();
    void signOutGoogleGames(RemoteCallback remoteCallback);
}
