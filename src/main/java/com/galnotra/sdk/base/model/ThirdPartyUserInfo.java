package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The player's profile at a third-party platform.
 */
public class ThirdPartyUserInfo implements Serializable {

	/**
	 * The values gender takes. getGender returns GENDER_UNKNOWN until setGender is called, because
	 * the field starts at that value.
	 */
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_MALE = 2;

	/**
	 * Every string field is null until its setter runs. Nothing here checks or trims the values.
	 */
	private String openId;
	private String accessToken;
	private String name;
	private String email;
	private String avatarUrl;
	private int gender = GENDER_UNKNOWN;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
