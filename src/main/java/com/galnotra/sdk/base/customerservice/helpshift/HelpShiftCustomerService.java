/*
 * Connects the SDK's customer-service calls to Helpshift: onCreate initializes Helpshift and
 * installs it only when the API key, domain and app id configs are all non-empty and a caller
 * exists. The bInited flag set at the end of that install gates setLocale and every show method,
 * so they do nothing until install has succeeded. A support delegate forwards notification counts
 * to the registered listener on the main thread. parseConfig gathers device, user, extra and
 * pending-transaction data into custom metadata that showFAQs and showConversation pass along.
 */
package com.galnotra.sdk.base.customerservice.helpshift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.support.AlertToRateAppListener;
import com.helpshift.support.Support;
import com.galnotra.sdk.AbstractLilithSDK;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HelpShiftCustomerService extends CustomerServiceProxy {

	private final static String HELPSHIFT_API_KEY          = "lilith_sdk_helpshift_api_key";
	private final static String HELPSHIFT_DOMAIN           = "lilith_sdk_helpshift_domain";
	private final static String HELPSHIFT_APP_ID           = "lilith_sdk_helpshift_app_id";
	
	private boolean bInited = false;
	
	private CustomerServiceInterface.CustomerServiceListener mListener;
	
	@Override
	protected void onCreate(Context context) {
		// Reset first so a re-create whose configs are missing or whose install throws leaves the
		// service disabled.
		bInited = false;
		if (null != context) {
			
			Core.init(All.getInstance());
			
			final String strApiKey = AppUtils.getConfigValue(context, HELPSHIFT_API_KEY, null);
			final String strDomain = AppUtils.getConfigValue(context, HELPSHIFT_DOMAIN, null);
			final String strAppId = AppUtils.getConfigValue(context, HELPSHIFT_APP_ID, null);
			
			if (!TextUtils.isEmpty(strApiKey) && !TextUtils.isEmpty(strDomain) && !TextUtils.isEmpty(strAppId)) {
				AbstractLilithSDK caller = getCaller();
				if (null != caller) {
					
					try {
						HashMap<String, Object> installConfig = new HashMap<String, Object>();
						// enable in-app notifications
						installConfig.put("enableInAppNotification", true);
						Core.install(caller.getApplication(), 
								strApiKey, strDomain, 
								strAppId, installConfig);
						
						Support.setDelegate(new Support.Delegate() {
							
							@Override
							public void sessionEnded() {}
							
							@Override
							public void sessionBegan() {}
							
							@Override
							public void newConversationStarted(String message) {}
							
							@Override
							public void userRepliedToConversation(String reply) {}
							
							@Override
							public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {}
							
							@Override
							public void didReceiveNotification(final int count) {
								
								// Posting to the main looper makes the listener run on the main
								// thread whatever thread delivers the callback.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										// mListener is read when the runnable runs, so a listener
										// set between the callback and the post still receives the
										// count.
										if (mListener != null) {
											mListener.onReceiveNotification(count);
										}
										
									}
								});

							}
							
							@Override
							public void displayAttachmentFile(File file) {}

							@Override
							public void conversationEnded() {}
						});
						
						
						// Reached only if install and setDelegate both return without throwing.
						bInited = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {}
	
	@Override
	public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener listener) {
		mListener = listener;
	}
	
	@Override
	public void setLocale(Locale language) {
		if (bInited && language != null) {
			
			String strLanguage = language.getLanguage();
			String strCountry  = language.getCountry();
			
			String strSdkLanguage = strLanguage;
			// Locale("pt","BR") gives "pt_BR", while Locale("en") with no country gives just "en".
			if (!TextUtils.isEmpty(strCountry)) {
				strSdkLanguage += ("_" + strCountry);
			}
			
			Support.setSDKLanguage(strSdkLanguage);
			

		}
	}

	@Override
	public void showFAQs(Activity activity, Bundle extra) {
		if (bInited && null != activity) {

			HashMap config = parseConfig(extra);
			// parseConfig returns null rather than an empty map, so the no-config overload is used
			// when no metadata was gathered.
			if (null != config && !config.isEmpty()) {
				Support.showFAQs(activity, config);
			} else {
				Support.showFAQs(activity);
			}
		}
	}

	@Override
	public void showConversation(Activity activity, Bundle extra) {
		if (bInited && null != activity) {

			HashMap config = parseConfig(extra);
			if (null != config && !config.isEmpty()) {
				Support.showConversation(activity, config);
			} else {
				Support.showConversation(activity);
			}
		}
	}

	@Override
	public void showRate(Activity activity, String url, final CustomerServiceInterface.RateActionListener listener) {
		// Rating needs a non-empty URL; without a listener a null Helpshift listener is passed.
		if (bInited && !TextUtils.isEmpty(url)) {
			
			AlertToRateAppListener rateAppListener = null;
			
			if (listener != null) {
				rateAppListener = new AlertToRateAppListener() {
					
					@Override
					public void onAction(int action) {
						
						// Only the Helpshift action code is forwarded; the second argument is
						// always null.
						listener.onAction(action, null);
					}
				};
			}
			
			Support.showAlertToRateApp(url, rateAppListener);
		}
	}

	/**
	 * Builds a map whose single key "hs-custom-metadata" holds the collected metadata, or returns
	 * null when nothing was collected.
	 */
	private HashMap parseConfig(Bundle extra) {
		final HashMap config = new HashMap();
		
		AbstractLilithSDK caller = getCaller();
		if (null != caller) {
			config.put("android id", DeviceUtils.getAndroidId(caller.getApplication()));
		}
		String systemTime = DeviceUtils.getTimezoneName();
		if (!TextUtils.isEmpty(systemTime)) {
			config.put("system time", systemTime);
		}
		
		User user = LilithSDK.getInstance().queryCurrentUser();
		if (null != user) {
			config.put("lilith ID", user.getAppUid());
		}
		
		List<String> tagList = new ArrayList<String>();
		if (null != extra && !extra.isEmpty()) {

			
			Set<String> keySet = extra.keySet();
			for (String key : keySet) {
				// The "tags" extra is merged into the tag list instead of becoming metadata; any
				// other non-empty key is kept only when its value is a String.
				if ("tags".equals(key)) {
					List<String> tags = extra.getStringArrayList(key);
					if (null != tags && !tags.isEmpty()) {
						tagList.addAll(tags);
					}
				} else {
					if (!TextUtils.isEmpty(key)) {
						Object object = extra.get(key);
						if (object instanceof String) {
							config.put(key, object);
						}
					}
				}
			}
		}
		
		List<String> unResolvedTrans = LilithSDK.getInstance().getUnHandledTransactions();
		if (null != unResolvedTrans && !unResolvedTrans.isEmpty()) {
			
			tagList.add("transaction");
			StringBuilder stringBuilder = new StringBuilder();
			// Joins order ids with commas and no trailing comma, e.g. ["A","B","C"] becomes
			// "A,B,C".
			for(int i=0; i<unResolvedTrans.size(); i++) {
				String order = unResolvedTrans.get(i);
				stringBuilder.append(order);
				if (i < unResolvedTrans.size() - 1) {
					stringBuilder.append(",");
				}
			}
			config.put("transaction id", stringBuilder.toString());
		}
		
		if (!tagList.isEmpty()) {
			// Tags go into the metadata as a String array, including the "transaction" tag added
			// for pending orders.
			String[] tags = new String[tagList.size()];
			tagList.toArray(tags);
			
			config.put("hs-tags", tags);
		}
		
		// Empty only when there is no caller, no timezone, no user, no usable extras and no
		// transactions.
		if (config.isEmpty()) {
			return null;
		}
		
		HashMap tmp = new HashMap();
		tmp.put("hs-custom-metadata", config);
		
		return tmp;
	}
}
