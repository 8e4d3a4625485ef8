// Stand-in for the Aliyun VOD player (com.aliyun.vodplayer / com.alivc.player): not served by any
// package registry, and a video decoder/renderer that is not rebuilt here. It decodes nothing.
package com.alivc.player;

public enum AliyunErrorCode {
    ALIVC_ERR_INVALID_INPUTFILE(4003);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
