/*
 * No field is checked; HJWrapper.login leaves ext null.
 */
package com.haojiesdk.wrapper.bean;

/**
 * Stand-in for the channel SDK's signed-in user, as HJWrapper's login answer hands it on.
 */
public class HJUserInfo {
	private final String userId;
	private final String appId;
	private final String channel;
	private final String token;
	private final String ext;

	public HJUserInfo(String userId, String appId, String channel, String token, String ext) {
		this.userId = userId;
		this.appId = appId;
		this.channel = channel;
		this.token = token;
		this.ext = ext;
	}

	public String getUserId() { return userId; }
	public String getAppId() { return appId; }
	public String getChannel() { return channel; }
	public String getToken() { return token; }
	public String getExt() { return ext; }
}
