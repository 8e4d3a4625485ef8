package com.fenrinor.dianju.httpclient;

/**
 * Callback for paged lists. The server's "count", the list's total, arrives as a string next to
 * the JSON text.
 */
public abstract class PagerRequestCallBack implements BaseRequestCallBack {
	
	/**
	 * 
	 * @param json : json
	 * @param count : 总数
	 */
	public abstract void onSuccess(String json, String count);
}
