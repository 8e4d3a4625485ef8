/*
 * Receives a request's outcome: result text on success, or an error code and message.
 */
package com.fenrinor.dianju.httpclient;

public interface BaseRequestCallBack {
    public void onSuccess(String result);
    public void onFail(int errno, String errmsg);
}
