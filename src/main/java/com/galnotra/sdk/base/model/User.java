/*
 * Serializable signed-in account with an app uid, a token, a login type and an optional name, plus
 * a UserInfo that the constructor seeds with the login type as a bound type.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

public class User implements Serializable {
	
	private String name;
	private long appUid;
	private String appToken;
	private LoginType loginType;
	
	/**
	 * Final and created per User; setLoginType does not update it, so bound types hold the
	 * constructor's type plus whatever is added later through UserInfo.
	 */
	public final UserInfo userInfo = new UserInfo();
	
	public User(long appUid, String appToken, LoginType loginType) {
		this.appUid = appUid;
		this.appToken = appToken;
		this.loginType = loginType;
		this.userInfo.addBoundLoginType(loginType);
	}

	public long getAppUid() {
		return appUid;
	}

	public void setAppUid(long appUid) {
		this.appUid = appUid;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public LoginType getLoginType() {
		return this.loginType;
	}
	
	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

}
