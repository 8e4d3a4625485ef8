/*
 * Keeps the running Application in a static field and sets up the shared image loader once, at
 * process start. getInstance and getContext return null until onCreate has run, and imageLoader is
 * the same object ImageLoader.getInstance() returns.
 */
package com.fenrinor.dianju;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
    public static int mAppStatus;
    private static MyApplication instance;
    public ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        imageLoader = ImageLoader.getInstance();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
