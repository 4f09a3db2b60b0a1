package com.galnotra.sdk.base.model;

/**
 * A user together with the id and token of the third-party platform it logged in with, as the
 * account table stores it.
 */
public class UserDetail {

	/**
	 * The user is fixed at construction. The platform id stays 0 and the token null until their
	 * setters run.
	 */
	private final User user;
	private long platformID;
	private String platformToken;

	public UserDetail(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public long getPlatformID() {
		return platformID;
	}

	public void setPlatformID(long platformID) {
		this.platformID = platformID;
	}

	public String getPlatformToken() {
		return platformToken;
	}

	public void setPlatformToken(String platformToken) {
		this.platformToken = platformToken;
	}
}
