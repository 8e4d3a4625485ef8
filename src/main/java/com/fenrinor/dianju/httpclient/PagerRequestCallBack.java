package com.fenrinor.dianju.httpclient;

/**
 * Callback for paged lists. The page number arrives as a string next to the JSON text.
 */
public abstract class PagerRequestCallBack implements BaseRequestCallBack {
	
	/**
	 * 
	 * @param obj : json
	 * @param page : 页数
	 */
	public abstract void onSuccess(String obj, String page);
}
