// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): registries serve only 11.x, whose API differs,
// and Weibo sign-in and sharing are services that are not rebuilt here.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
