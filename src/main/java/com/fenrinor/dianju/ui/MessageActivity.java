/*
 * Shows the signed-in user's messages in a pull-to-refresh list and opens each one in an article
 * or video screen. Pages come from Core.msgList, and each request carries page_size, the user id
 * from LoginManager and the current page. Each reply arrives at a getMsgHandler, which hands the
 * list to setArtDate. mList is shared with the adapter, so setArtDate appends to it and notifies
 * the adapter, while page and the list mode decide whether another pull-up can fetch more. A
 * failed reply undoes the page step before setArtDate runs.
 */
package com.fenrinor.dianju.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.MessageAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.MsgModel;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity{

    private ImageView mBackImg;
    /**
     * Backing list handed to MessageAdapter at construction; pages are appended to it, and only a
     * pull-down refresh clears it.
     */
    private List<MsgModel> mList = new ArrayList<MsgModel>();
    private MessageAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * One-based page number sent with each request; pull-up increments it before asking, and a
     * failed reply decrements it again.
     */
    private int page = 1;
    /**
     * Requested page length; a reply shorter than this, for example 7 items, is taken as the last
     * page and turns pulling off.
     */
    private int page_size = 20;

    private Core mCore;
    private TextView mNoDateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        initListener();
        util.showProgress();
        // Must follow initViews, which assigns mCore and listView; the reply handler calls
        // listView.onRefreshComplete.
        mCore.msgList(page_size, LoginManager.getInstance().getUserid(), page, new getMsgHandler(this));
    }

    private void initListener(){
        mBackImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg){
            finish();
        }

    }

    private void initViews(){
        mCore = Core.getInstance();
        adapter = new MessageAdapter(this, mList);
        mBackImg = (ImageView)findViewById(R.id.title_back_img);
        TextView title = (TextView)findViewById(R.id.title_tv);
        title.setText("我的消息");
        listView = (PullToRefreshListView)findViewById(R.id.listview);
        // Only pulling from the end is enabled at first, so the list starts in load-more mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setAdapter(adapter);
        init();
        mNoDateTv = (TextView)findViewById(R.id.no_date_tv);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 and emptying mList makes the next reply replace the list
                // instead of appending to it.
                page = 1;
                mList.clear();
                util.showProgress();
                mCore.msgList(page_size, LoginManager.getInstance().getUserid(), page, new getMsgHandler(MessageActivity.this));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request, so it asks for the next unread page,
                // e.g. going from page 2 to page 3.
                page++;
                util.showProgress();
                mCore.msgList(page_size, LoginManager.getInstance().getUserid(), page, new getMsgHandler(MessageActivity.this));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The model comes from a tag on the row view keyed by item_msg_layout, not from
                // mList by position i.
                MsgModel model = (MsgModel)view.getTag(R.layout.item_msg_layout);
                Intent intent;
                // Only type "1" opens DetailsActivity; any other value, null included, goes to
                // PlayViewActivity with the video id, news id and title.
                if ("1".equals(model.type)){
                    intent = new Intent(MessageActivity.this, DetailsActivity.class);
                    intent.putExtra("article_id", model.news_id);
                    startActivity(intent);
                }else{
                    intent = new Intent(MessageActivity.this, PlayViewActivity.class);
                    intent.putExtra("vid", model.v_aliyun_vid);
                    intent.putExtra("news_id", model.news_id);
                    intent.putExtra("title", model.title);
                    intent.putExtra("from", "");
                    startActivity(intent);
                }

            }
        });
    }

    private void init() {
        // The (true, false) proxy addresses the start (header) loading view and (false, true) the
        // end (footer) view; both get the same text for pull, release and refreshing.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在努力加载中...");// 刷新时

        startLabels.setReleaseLabel("正在努力加载中...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在努力加载中...");// 刷新时

        endLabels.setReleaseLabel("正在努力加载中...");// 上拉达到一定距离时，显示的提示

    }

    public void setArtDate(List<MsgModel> list){

        if (list != null && list.size() > 0){
            mList.addAll(list);
            if (mList.size() > 0){
                adapter.setData(mList);
                adapter.notifyDataSetChanged();
            }
            mNoDateTv.setVisibility(View.GONE);
            // With page_size 20, a full reply of 20 keeps pull-from-end so another page can be
            // requested; 19 or fewer disables pulling.
            if (list.size() < page_size){
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }else {
            // A null or empty reply shows the no-data text and disables pulling only when nothing
            // has been loaded; if earlier pages are shown, the list and mode stay as they were.
            if (mList.size() == 0){
                mNoDateTv.setVisibility(View.VISIBLE);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    static class getMsgHandler extends Handler {

        /**
         * Held weakly so a pending reply does not keep a finished activity in memory.
         */
        private WeakReference<MessageActivity> activityRef;

        public getMsgHandler(MessageActivity activity){
            activityRef = new WeakReference<MessageActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            MessageActivity activity = activityRef.get();
            // The progress dialog is dismissed before the null check, so it closes even when the
            // activity has gone.
            util.dismissProgress();
            if (activity == null){
                return;
            }
            // Ends the pull indicator for both branches before the list is updated.
            activity.listView.onRefreshComplete();
            if (msg.what == 10012){
                // In the 10012 branch the list is read from the "data" entry of the message
                // bundle; any other what value takes the error path with its text in msg.obj.
                List<MsgModel> list = (List<MsgModel>) msg.getData().get("data");
                activity.setArtDate(list);
            }else{
                String errStr = (String)msg.obj;
                // A failed pull-up gives its page back, so the next pull-up asks it again.
                if (activity.page > 1) activity.page--;
                util.showToast(errStr);
                // Passing null lets setArtDate show the no-data text when the list is still empty.
                activity.setArtDate(null);
            }
            super.handleMessage(msg);
        }
    }
}
