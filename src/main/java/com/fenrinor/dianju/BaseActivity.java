package com.fenrinor.dianju;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenrinor.dianju.utils.util;

/**
 * Base of every screen: the title bar's back icon closes it, and the screen is registered with
 * util so that its static progress and toast helpers work without a Context.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        util.setActivity(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            finish();
        }
    }

    public void showProgress() {
        util.showProgress();
    }

    public void dismissProgress() {
        util.dismissProgress();
    }
}
