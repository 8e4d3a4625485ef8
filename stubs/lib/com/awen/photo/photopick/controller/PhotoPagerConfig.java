// Stand-in for the photo viewer library com.awen.photo: not served by any package registry.
// A small working replacement that pages through the given image urls.
package com.awen.photo.photopick.controller;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPagerConfig {
    static final String EXTRA_URLS = "photo_pager_urls";
    static final String EXTRA_POSITION = "photo_pager_position";

    public static class Builder {
        private final Activity mActivity;
        private ArrayList<String> mUrls;
        private int mPosition;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setBigImageUrls(ArrayList<String> urls) {
            mUrls = urls;
            return this;
        }

        public Builder setPosition(int position) {
            mPosition = position;
            return this;
        }

        /** Saving images is not offered here. */
        public Builder setSavaImage(boolean save) {
            return this;
        }

        public void build() {
            Intent intent = new Intent(mActivity, PhotoPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_URLS, mUrls);
            intent.putExtra(EXTRA_POSITION, mPosition);
            mActivity.startActivity(intent);
        }
    }
}
