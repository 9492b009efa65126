/*
 * Plain holder for a user's id, nickname, token and the logged-in and auto-login flags; it has no
 * Gson annotations, so Gson would map it by the field names as written.
 */
package com.velbeno.store.bean;

public class UserInfo2 {
	private String userId;
	private String nickname;
	private String token;
	private boolean loggedIn;
	private boolean autoLogin;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
