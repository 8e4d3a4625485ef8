// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect): not served by any
// package registry, and a sign-in service that is not rebuilt here.
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
