/*
 * Keeps the current account and login type in one shared instance, created on first getInstance
 * call; a user counts as logged in only while the account has a non-empty user_id.
 */
package com.fenrinor.dianju.manager;

import android.text.TextUtils;

import com.fenrinor.dianju.model.UserAccount;

public class LoginManager {
	public static LoginManager instance;
	public UserAccount account;
	public String loginType;

	public static LoginManager getInstance(){
		if(instance == null)
			instance = new LoginManager();
		return instance;
	}
	
	public boolean isLogin(){
		if(account == null)
			return false;
		if(TextUtils.isEmpty(account.user_id))
			return false;
		else
			return true;
		
	}
	
	public String getUserid(){
		return isLogin()?account.user_id:"";		
	}

	public UserAccount getAccount() {
		return account;
	}

	public void setAccount(UserAccount account) {
		this.account = account;
	}
	
	/**
	 * Clears only the account; loginType keeps its last value.
	 */
	public void logout(){
		account = null;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
}
