/*
 * Keeps the signed-in User and a Bundle of string extras in memory for the SDK. setCurrentUser
 * ignores null, so the current user cannot be cleared through it. Every extra accessor ignores a
 * null or empty key: get returns null, containsKey returns false, and put and remove do nothing.
 */
package com.galnotra.sdk.base.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

public class UserManager extends BaseManager {
	
	private User mCurrentUser;
	private final Bundle mExtra = new Bundle();
	
	public void setCurrentUser(User user) {
		if (user != null) {
			mCurrentUser = user;
		}
	}
	
	public User getCurrentUser() {
		return mCurrentUser;
	}
    
    public void putExtra(String key, String value) {
    	if (!TextUtils.isEmpty(key)) {
    		mExtra.putString(key, value);
    	}
    }
    
    public String getStringExtra(String key) {
    	String value = null;
    	if (!TextUtils.isEmpty(key)) {
    		value = mExtra.getString(key);
    	}
    	return value;
    }

	public boolean containsKey(String key) {
		boolean contained = false;
		if (!TextUtils.isEmpty(key)) {
			contained = mExtra.containsKey(key);
		}
		return contained;
	}

	public void removeKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			mExtra.remove(key);
		}
	}
    
    /**
     * Lifecycle hooks do nothing, so the user and extras live as long as this instance.
     */
    @Override
    public void onCreate() {}

    @Override
    public void onDestroy() {}

}
