// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): registries serve only 11.x, whose API differs,
// and Weibo sign-in and sharing are services that are not rebuilt here.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
