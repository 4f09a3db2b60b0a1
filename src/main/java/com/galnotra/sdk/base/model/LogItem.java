/*
 * LogItem holds one stored log record: an id, a type, a timestamp and JSON text. Its Builder
 * collects records into a single upload payload. buildObject combines SDK identifier params, OS
 * and device fields, app fields read through a weakly held Context, and the current user's app
 * uid. It adds a content array built from each distinct record text, parsed as JSON. getIds
 * returns the ids of all collected records, duplicates of text included.
 */
package com.galnotra.sdk.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogItem {
	
	private static final String TAG = "LogItem";

	private long id;
	private int type;
	private long timeStamp;
	private String text;
	
	public LogItem(long id, int type, long timeStamp, String text) {
		this.id = id;
		this.type = type;
		this.timeStamp = timeStamp;
		this.text = text;
	}
	
	public long getId() {
		return id;
	}
	
	public int getType() {
		return type;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public static class Builder {

		/**
		 * Synchronized so items can be appended from several threads; buildObject and getIds
		 * iterate over a copy because iterating a synchronizedList directly needs an external
		 * lock.
		 */
		private final List<LogItem> mItemList = Collections.synchronizedList(new ArrayList<LogItem>());

		/**
		 * Weak reference; once the Context is collected, buildObject leaves out every app-level
		 * field but still builds the rest.
		 */
		private WeakReference<Context> mContextRef = null;

		public Builder(Context applicationContext) {

			mContextRef = new WeakReference<Context>(applicationContext);
		}

		/**
		 * Null items are ignored so later loops see fewer nulls; appendAll adds the list contents
		 * as given, nulls included, and those are skipped at build time.
		 */
		public Builder append(LogItem item) {
			if (item != null) {
				mItemList.add(item);
			}
			
			return this;
		}

		public Builder appendAll(List<LogItem> l) {
			if (l != null && !l.isEmpty()) {
				mItemList.addAll(l);
			}
			
			return this;
		}

		/**
		 * Null when no items were appended, matching buildObject.
		 */
		public String buildString() {
			JSONObject obj = buildObject();
			return (obj != null ? obj.toString() : null);
		}
		
		/**
		 * Returns null for an empty builder. Any exception while filling the header is logged, and
		 * the partly filled object is still returned, possibly without the content key.
		 */
		public JSONObject buildObject() {
			JSONObject retObj = null;
			if (!mItemList.isEmpty()) {
				retObj = new JSONObject();
				
				try {
					
					SDKRuntime.getInstance().wrapIdentifierInfoToParams(retObj);

					retObj.put("os_name", "android");
					retObj.put("os_ver", DeviceUtils.getOSVersion());
					retObj.put("dev_mode", DeviceUtils.getDeviceModel());

					Context context = mContextRef != null ? mContextRef.get() : null;
					if (context != null) {
						retObj.put("app_ver", AppUtils.getVersionName(context));
						retObj.put("app_vercode", "" + AppUtils.getVersionCode(context));
						retObj.put("sdk_vercode", "" + AppUtils.getSDKVersionCode(context));
						retObj.put("android_id", DeviceUtils.getAndroidId(context));
						retObj.put("google_aid", DeviceUtils.getGoogleAdId(context));
						retObj.put("channel_id", AppUtils.getChannelID(context));
					}

					// The cast relies on USER_MANAGER mapping to a UserManager; if getManager
					// returned null, the NullPointerException is caught below, so neither app_uid
					// nor content is added.
					UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
					User currentUser = userManager.getCurrentUser();
					if (currentUser != null) {
						retObj.put("app_uid", "" + currentUser.getAppUid());
					}
					
					JSONArray contentArray = new JSONArray();
					// Deduplicates by exact text: items with texts A, A and B produce a content
					// array of two objects, while getIds still returns three ids.
					Set<String> added = new HashSet<String>();
					for (LogItem item : new ArrayList<LogItem>(mItemList)) {
						if (item != null) {
							String text = item.getText();
							if (!TextUtils.isEmpty(text) && !added.contains(text)) {
								JSONObject logObj;
								try {
									// Text that is not a JSON object is logged and skipped without
									// entering added, so a later valid duplicate could not exist
									// anyway and nothing else changes.
									logObj = new JSONObject(text);
									contentArray.put(logObj);
									added.add(text);
								} catch (JSONException e) {
									LogUtils.w(TAG, "warning:", e);
								}
							}
						}
					}
					
					retObj.put("content", contentArray);
				} catch (Exception e) {
					LogUtils.w(TAG, "warning:", e);
				}
			}
			
			return retObj;
		}
		
		/**
		 * Returns null, not an empty set, when no items were appended; null items are skipped and
		 * duplicate ids collapse in the set.
		 */
		public Set<Long> getIds() {
			Set<Long> retIds = null;
			if (!mItemList.isEmpty()) {
				retIds = new HashSet<Long>();
				for (LogItem item : new ArrayList<LogItem>(mItemList)) {
					if (item != null) {
						retIds.add(item.getId());
					}
				}
			}
			
			return retIds;
		}
	}

}
