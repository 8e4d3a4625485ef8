/*
 * Hosts a four-page ViewPager under a custom bottom tab bar, and on start logs in silently with
 * stored credentials. Tab taps, page swipes, a broadcast carrying a "zhujiemian" extra and an
 * "ishome" launch extra all end in setCurrentItem plus one of the start*Fragment methods, which
 * repaint the tab bar and record mCurrentView. The pager adapter hands out the four fragment
 * fields and repoints them at whatever instances the ViewPager really uses, so calls such as
 * jump(), Scrollto() and onRefresh() reach the live fragments. Back presses go first to the
 * fragment registered through setSelectedFragment.
 */
package com.fenrinor.dianju;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrinor.dianju.frangment.BackHandledFragment;
import com.fenrinor.dianju.frangment.BackHandledInterface;
import com.fenrinor.dianju.frangment.GroupBuyFrgment;
import com.fenrinor.dianju.frangment.HomePageFragment;
import com.fenrinor.dianju.frangment.MineFragment;
import com.fenrinor.dianju.frangment.VideoFragment;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.LoginModel;
import com.fenrinor.dianju.model.UserAccount;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.PreferenceUtils;
import com.fenrinor.dianju.utils.util;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener ,BackHandledInterface {

    private SectionsPagerAdapter mSectionsPagerAdapter;//adapater
    private ViewPager mViewPager;
    /**
     * Static reference assigned in onCreate and never cleared in this class, so it points at the
     * most recently created instance.
     */
    public static MainActivity mContex;
    private RelativeLayout mHomePageLayout, mVideoLayout, mMainLayout;
    private ImageView mHomePageImg, mVideoImg, mGroupBuyImg, mDiscountsImg, mMainImg;
    private FrameLayout mGroupbuyLayout;
    private TextView mHomePageTv, mVideoTv, mGroupBuyTv, mDisCountTv, mMainTv;
    /**
     * The tab layout currently drawn as selected; assigned in onCreate and by each start*Fragment
     * method.
     */
    private View mCurrentView;

    /**
     * Created eagerly, but instantiateItem replaces these four fields with the fragments the
     * ViewPager actually shows, which differ after the activity is recreated.
     */
    private HomePageFragment homePageFragment = new HomePageFragment();//首页实例
    private VideoFragment videoFragment = new VideoFragment();//小视频
    private GroupBuyFrgment groupbuyFragment = new GroupBuyFrgment();//车书码
    private MineFragment mineFragment = new MineFragment();//我的



    private Core mCore;
    /**
     * Starts empty and is replaced in onCreate by the stored login info; loginHandler later reads
     * its loginType.
     */
    LoginModel model=new LoginModel();

    /*
    *   事件接收
    * */
    private MyReceiver receiver;//自定义广播接收器
    /**
     * Handles the "zhujiemian" broadcast: "shouye" moves to page 2, "dayi" moves to page 0 and
     * calls jump() on the home fragment, and any other value is ignored.
     */
    class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {


            String target=intent.getStringExtra("zhujiemian");
            if("shouye".equals(target)){
                mViewPager.setCurrentItem(2, false);
                // setCurrentItem only fires onPageSelected when the page actually changes, so the
                // tab bar is repainted explicitly here for the case where page 2 is already
                // showing.
                starGroupBuyFragment();
            }else if ("dayi".equals(target)){
                mViewPager.setCurrentItem(0, false);
                startHomePageFragment();
                homePageFragment.jump();
            }


        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.mAppStatus = 0;
        mContex = this;
        initViews();
        onClickListenr();
        //进来就登录
        model=PreferenceUtils.getLoginInfo(this);

        if (!TextUtils.isEmpty(model.phone) && !TextUtils.isEmpty(model.password)) {
            // mCore is already set because initViews ran first; the handler keeps only a weak
            // reference to this activity.
            mCore.login(model.phone, model.password,"","" , new loginHandler(this));
        } else if (!TextUtils.isEmpty(model.openid)) {
            mCore.loginByThree(model.loginType, model.openid, model.nickName, model.avatar, new loginHandler(this));

        }
        // The pager already sits on page 0, so onPageSelected will not fire and
        // startHomePageFragment is not called here; only mCurrentView is set.
        mCurrentView = mHomePageLayout;
        mViewPager.setCurrentItem(0, false);
        //  注册自定义广播接收器
         receiver = new MyReceiver();
        // The same string serves as the action here and as the extra key read in
        // MyReceiver.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhujiemian");
        registerReceiver(receiver, filter);
    }



    private static final String DYNC_BROADCAST = "guo.com.example.dyncBroadcastReceiver";
    public class dyncBroadcastReceiver extends  BroadcastReceiver{


        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();

    }

    /**
     * Static, holding the activity weakly, so a login reply still pending does not keep a
     * destroyed activity reachable.
     */
    static class loginHandler extends Handler{
        private WeakReference<MainActivity> activityRef;
        public loginHandler(MainActivity mainActivity){
            activityRef=new WeakReference<MainActivity>(mainActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            // The progress indicator is dismissed before the null check, so it is closed even when
            // the activity is already gone.
            util.dismissProgress();
            if (activity == null) {
                
                
                return;
                
                
            }
            // Only what == 10012 is processed; its bundle carries the UserAccount under the key
            // "data".
            if (msg.what == 10012) {
                UserAccount item = (UserAccount) msg.getData().get("data");
                // A fallback nickname is chosen only when the account has none and a login type is
                // stored. For example, type "3" with an empty nickname yields the QQ label, and
                // type "7" yields the unknown-user label. With phone login, loginType is normally
                // empty, so the nickname stays empty.
                if (TextUtils.isEmpty(item.nickname)) {
                    if (!TextUtils.isEmpty(activity.model.loginType)) {
                        if ("2".equals(activity.model.loginType)) {
                            item.nickname = "微信授权用户";
                        } else if ("3".equals(activity.model.loginType)) {
                            item.nickname = "QQ授权用户";
                        } else if ("4".equals(activity.model.loginType)) {
                            item.nickname = "微博授权用户";
                        } else {
                            item.nickname = "未知用户";
                        }
                    }
                }
                // Publishes the account and login type through the LoginManager singleton for the
                // rest of the app.
                LoginManager.getInstance().setAccount(item);
                LoginManager.getInstance().setLoginType(activity.model.loginType);
            }
            super.handleMessage(msg);
        }
    }


    /**
     * 设置我们车券码的title
     */
    public void setText() {
        if (Constant.modelList != null) {
            if (Constant.modelList.size() > 1) {
                mGroupbuyLayout.setVisibility(View.VISIBLE);
                mGroupBuyTv.setText(Constant.modelList.get(0).name);
                mDisCountTv.setText(Constant.modelList.get(1).name);
            } else if (Constant.modelList.size() > 0) {
                mGroupbuyLayout.setVisibility(View.VISIBLE);
                mGroupBuyTv.setText(Constant.modelList.get(0).name);
            }
        } else {
            mGroupbuyLayout.setVisibility(View.GONE);
            mGroupbuyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every tab layout sends its clicks to onClick below.
     */
    private void onClickListenr() {
        mHomePageLayout.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mGroupbuyLayout.setOnClickListener(this);
        mMainLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the exact value "true" switches to the video page. The extra is removed so that
        // later resumes of the same intent do not jump again.
        String isHome = getIntent().getStringExtra("ishome");
        if (isHome != null && isHome.equals("true")) {
            mViewPager.setCurrentItem(1, true);
            startVideoFragment();
            getIntent().removeExtra("ishome");
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Must run before the login in onCreate, which calls methods on mCore.
        mCore = Core.getInstance();
        //设置Fragment
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mHomePageLayout = (RelativeLayout) findViewById(R.id.main_homepage_layout);
        mHomePageImg = (ImageView) findViewById(R.id.main_homepage_iv);
        mHomePageTv = (TextView) findViewById(R.id.main_homepage_tv);
        mVideoLayout = (RelativeLayout) findViewById(R.id.main_video_layout);
        mVideoImg = (ImageView) findViewById(R.id.main_video_iv);
        mVideoTv = (TextView) findViewById(R.id.main_video_tv);
        mGroupbuyLayout = (FrameLayout) findViewById(R.id.main_groupbuy_layout);
        mGroupBuyImg = (ImageView) findViewById(R.id.main_groupbuy_img);
        mGroupBuyTv = (TextView) findViewById(R.id.main_groupbuy_tv);
        mDiscountsImg = (ImageView) findViewById(R.id.main_discounts_iv);
        mDisCountTv = (TextView) findViewById(R.id.main_discounts_tv);
        mMainLayout = (RelativeLayout) findViewById(R.id.main_mine_layout);
        mMainImg = (ImageView) findViewById(R.id.main_mine_iv);
        mMainTv = (TextView) findViewById(R.id.main_mine_tv);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 4 with only 4 pages means no page is destroyed for being off screen once
        // created, so the fragment fields stay usable.
        mViewPager.setOffscreenPageLimit(4);
        // Page changes from swipes or setCurrentItem arrive in onPageSelected.
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Animated switch to the video page; the tab bar is repainted by onPageSelected when the page
     * changes.
     */
    public void gomore() {
        mViewPager.setCurrentItem(1, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Each tab switches pages without animation and repaints, then makes its own call. Home
        // and video scroll, and group buy refreshes. Mine gets its onRefresh only from
        // onPageSelected, so tapping Mine while it is already showing does not refresh it.
        if (v == mHomePageLayout) {
            mViewPager.setCurrentItem(0, false);
            startHomePageFragment();
            homePageFragment.Scrollto();
            Log.e("aadad", "0000");
        } else if (v == mVideoLayout) {
            mViewPager.setCurrentItem(1, false);
            startVideoFragment();
            videoFragment.Scrollto();
            Log.e("aadad", "1111");
        } else if (v == mGroupbuyLayout) {
            mViewPager.setCurrentItem(2, false);
            starGroupBuyFragment();
            groupbuyFragment.onRefresh();
        } else if (v == mMainLayout) {

            mViewPager.setCurrentItem(3, false);
            startMainFragment();
        }
    }

    /**
     * Each of the four start methods sets all five icon and text pairs: the chosen tab gets the
     * pressed icon and the green color, and the rest get normal icons and grey. The discounts pair
     * has no page of its own and is always drawn normal.
     */
    private void startHomePageFragment() {
        mCurrentView = mHomePageLayout;
        mHomePageImg.setImageResource(R.mipmap.icon_homepage_pressed_img);
        mHomePageTv.setTextColor(0xFF0DAB29);
        mVideoImg.setImageResource(R.mipmap.icon_video_normal_img);
        mVideoTv.setTextColor(0xFF808080);
        mGroupBuyImg.setImageResource(R.mipmap.icon_groupbuy_normal_img);
        mGroupBuyTv.setTextColor(0xFF808080);
        mDiscountsImg.setImageResource(R.mipmap.icon_discounts_normal_img);
        mDisCountTv.setTextColor(0xFF808080);
        mMainImg.setImageResource(R.mipmap.icon_mine_normal_img);
        mMainTv.setTextColor(0xFF808080);
    }

    private void startVideoFragment() {

        mCurrentView = mVideoLayout;
        mHomePageImg.setImageResource(R.mipmap.icon_homepage_normal_img);
        mHomePageTv.setTextColor(0xFF808080);
        mVideoImg.setImageResource(R.mipmap.icon_video_pressed_img);
        mVideoTv.setTextColor(0xFF0DAB29);
        mGroupBuyImg.setImageResource(R.mipmap.icon_groupbuy_normal_img);
        mGroupBuyTv.setTextColor(0xFF808080);
        mDiscountsImg.setImageResource(R.mipmap.icon_discounts_normal_img);
        mDisCountTv.setTextColor(0xFF808080);
        mMainImg.setImageResource(R.mipmap.icon_mine_normal_img);
        mMainTv.setTextColor(0xFF808080);
    }

    private void starGroupBuyFragment() {
        mCurrentView = mGroupbuyLayout;
        mHomePageImg.setImageResource(R.mipmap.icon_homepage_normal_img);
        mHomePageTv.setTextColor(0xFF808080);
        mVideoImg.setImageResource(R.mipmap.icon_video_normal_img);
        mVideoTv.setTextColor(0xFF808080);
        mGroupBuyImg.setImageResource(R.mipmap.icon_groupbuy_pressed_img);
        mGroupBuyTv.setTextColor(0xFF0DAB29);
        mDiscountsImg.setImageResource(R.mipmap.icon_discounts_normal_img);
        mDisCountTv.setTextColor(0xFF808080);
        mMainImg.setImageResource(R.mipmap.icon_mine_normal_img);
        mMainTv.setTextColor(0xFF808080);
    }

    private void startMainFragment() {
        mCurrentView = mMainLayout;
        mHomePageImg.setImageResource(R.mipmap.icon_homepage_normal_img);
        mHomePageTv.setTextColor(0xFF808080);
        mVideoImg.setImageResource(R.mipmap.icon_video_normal_img);
        mVideoTv.setTextColor(0xFF808080);
        mGroupBuyImg.setImageResource(R.mipmap.icon_groupbuy_normal_img);
        mGroupBuyTv.setTextColor(0xFF808080);
        mDiscountsImg.setImageResource(R.mipmap.icon_discounts_normal_img);
        mDisCountTv.setTextColor(0xFF808080);
        mMainImg.setImageResource(R.mipmap.icon_mine_pressed_img);
        mMainTv.setTextColor(0xFF0DAB29);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    //页卡切换事件,根据选中的页面显示相应的Fragment
    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                Log.e("gggggg", "startHomePageFragment");
                startHomePageFragment();
                break;
            case 1:
                startVideoFragment();
                videoFragment.onRefresh();
                break;
            case 2:
                starGroupBuyFragment();
                break;
            case 3:
                startMainFragment();

                mineFragment.onRefresh();


                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Back键监听通过接口back传递
     */
    private BackHandledFragment mBackHandedFragment;//定义一个实现了BackHandledFragment的接口变量

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Fragments register themselves here so back presses can be offered to them first.
        this.mBackHandedFragment = selectedFragment;//点击某个fragment时记录下当前的fragment
    }

    /**
     * 重写回退键方法
     */
    @Override
    public void onBackPressed() {
        // A registered fragment that returns true consumes the press. Otherwise a non-empty
        // fragment back stack is popped, and only an empty one leads to the default behavior that
        // closes the activity.
        if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){      //将Back功能分发给fragment
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                super.onBackPressed();     //如果fragment没有拦截，则退出
            }else{
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 确定是否退出
     */
    private void exitWithQuery() {
        // The negative button only dismisses the dialog; the positive one calls exit().
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定退出程序吗？");
        builder.setNegativeButton("再看看", null);
        builder.setPositiveButton("残忍离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        builder.show();
    }

    /**
     * 确定退出程序
     */
    private void exit() {
        finish();
        // Kills the whole app process after finish, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Maps positions 0 to 3 onto home, video, group buy and mine, matching the indexes used in
     * onClick and onPageSelected.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return homePageFragment;
                case 1:
                    return videoFragment;
                case 2:
                    return groupbuyFragment;
                case 3:
                    return mineFragment;


            }
            // Reached only for positions outside 0 to 3, which getCount keeps out of the pager's
            // range.
            return null;
        }

        // 重建后ViewPager用的是恢复的Fragment，字段随之指向它们
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses the fragment it finds already attached for this position,
            // calling getItem only when there is none; the casts rely on the same position-to-type
            // mapping as getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    homePageFragment = (HomePageFragment) fragment;
                    break;
                case 1:
                    videoFragment = (VideoFragment) fragment;
                    break;
                case 2:
                    groupbuyFragment = (GroupBuyFrgment) fragment;
                    break;
                case 3:
                    mineFragment = (MineFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

}
