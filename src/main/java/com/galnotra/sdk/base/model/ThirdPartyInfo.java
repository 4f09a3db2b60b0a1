/*
 * Immutable holder of a third-party login result: the app uid, login type, the provider's open id
 * and access token, all set in the constructor without validation.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

public class ThirdPartyInfo {
	
	private long uid;
	private LoginType loginType;
	private String openID;
	private String accessToken;
	
	public ThirdPartyInfo(long uid, LoginType loginType, String openID, String accessToken) {
		this.uid = uid;
		this.loginType = loginType;
		this.openID = openID;
		this.accessToken = accessToken;
	}
	
	public long getUid() {
		return uid;
	}
	
	public String getOpenID() {
		return openID;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public LoginType getLoginType() {
		return this.loginType;
	}

}
