/*
 * Runs the article search screen. On open it fetches suggested keywords into a grid, and every
 * edit of the search box sends an article search whose results fill a list. Any text in the box
 * swaps the grid for the result list, and empty text swaps back. Replies arrive through two static
 * Handler subclasses that hold the screen weakly. The article handler drops any reply that is not
 * from the latest edit, and tapping a keyword or a result feeds the same flow.
 */
package com.fenrinor.dianju.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.adapter.SearchAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章搜索
 * 
 */

public class SearchActivity extends BaseActivity {

    private ImageView mBackImg;
    private MyGridView gridView;
    private ListView listView;
    private Core mCore;
    private EditText mSearchEd;
    private TextView mSearchTv;
    private InfoAdapter adapter;
    private SearchAdapter mAdapter;
    private List<String> mList = new ArrayList<>();
    private LinearLayout searchLayout;
    private LinearLayout keyWordLayout; //搜索关键词的 布局
    private int page = 1;
    /**
     * Starts empty and only seeds the result adapter; search replies go to the adapter directly
     * and are never stored here.
     */
    private List<ArtModel> artList = new ArrayList<>();
    private getArtHandler mArtHandler; // 最近一次搜索的回调，较早的回复不再显示

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initView must run first because initListener attaches to the views it looks up, and
        // initListener must run before the keyword request because it is where mCore is obtained.
        initView();
        initListener();
        // getKeyWordsHandler dismisses this progress when the keyword reply comes back.
        util.showProgress();
        mCore.getKeyWords(new getKeyWordsHandler(this));

    }
/**
 * 点击事件
 * */
    private void initListener() {
        mCore = Core.getInstance();
        mBackImg.setOnClickListener(this);
        mSearchTv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The result row carries its ArtModel as a view tag under the
                // R.layout.info_item_layout key, and its news_id is passed to DetailsActivity as
                // the article_id extra.
                ArtModel model = (ArtModel) view.getTag(R.layout.info_item_layout);
                Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
                intent.putExtra("article_id", model.news_id);
                startActivity(intent);

            }
        });
        mSearchEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code, as by the cancel button and the keyword grid, also arrives
                // here.
                if (s.length() > 0) {
                    keyWordLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Every edit sends its own request. The same text is passed as both the title
                    // and the content keyword, with an empty brand and a page size of "20". page
                    // is never changed in this class, so the request is always for page 1. Only the
                    // reply to the latest edit is shown.
                    mArtHandler = new getArtHandler(SearchActivity.this);
                    mCore.searchArtList(page, "", s.toString(), s.toString(), "20", mArtHandler);

                } else {
                    // Empty text, for example after cancel, brings back the keyword grid. The last
                    // results stay in the adapter, only hidden.
                    keyWordLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                }
            }
        });


    }

    /**
     * 搜索结果显示
     */
    public void setArtDate(List<ArtModel> list) {
        // Replaces the adapter's data rather than appending, so the list only ever shows the
        // latest reply.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击事件
     * */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) { // 返回
            finish();
        } else if (v == mSearchTv) { // 取消：清空输入
            // Clearing the box fires afterTextChanged with empty text, which restores the keyword
            // grid.
            mSearchEd.setText("");
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        adapter = new InfoAdapter(this, artList);
        mAdapter = new SearchAdapter(this, mList);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("资讯搜索");
        mSearchEd = (EditText) findViewById(R.id.search_ed);
        mSearchTv = (TextView) findViewById(R.id.search_tv);
        mSearchTv.setText("取消");
        gridView = (MyGridView) findViewById(R.id.search_gridview);
        gridView.setAdapter(mAdapter);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        keyWordLayout = (LinearLayout) findViewById(R.id.key_word_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The keyword row carries its text as a tag under R.layout.item_search_layout.
                // Setting it into the box triggers the watcher, which runs the search, and the
                // selection puts the cursor after the last character.
                String keyword = (String) view.getTag(R.layout.item_search_layout);
                mSearchEd.setText(keyword);
                mSearchEd.setSelection(keyword.length());
            }
        });

    }

    /**
     * 搜索关键词
     */
    public void setKeyWords() {
        // An empty keyword reply leaves whatever the grid already shows.
        if (mList.size() > 0) {
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();

        }

    }

    /**
     *设置搜索关键词
     * */
    static class getKeyWordsHandler extends Handler {
        /**
         * Held weakly so that a pending reply does not keep a finished screen alive.
         */
        private WeakReference<SearchActivity> activityRef;

        public getKeyWordsHandler(SearchActivity activity) {
            this.activityRef = new WeakReference<SearchActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            // Progress is dismissed before the null check, so the spinner goes away even when the
            // screen is gone.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                //网络请求成功
                case 10012: {
                    // This replaces the field with a new list. setKeyWords then hands that list to
                    // the adapter.
                    activity.mList = (List<String>) msg.getData().get("data");
                    activity.setKeyWords();

                    break;
                }
                //网络请求失败
                default: {
                    // Any code other than 10012 is taken as failure, with the error text carried
                    // in msg.obj.
                    String errMsg = (String) msg.obj;
                    util.showToast(errMsg);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     *设置内容
     * */
    static class getArtHandler extends Handler {
        private WeakReference<SearchActivity> activityRef;

        public getArtHandler(SearchActivity activity) {
            this.activityRef = new WeakReference<SearchActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            util.dismissProgress();
            // Each edit stores a fresh handler in mArtHandler. If "a" and then "ab" are typed and
            // the reply for "a" arrives last, its handler no longer matches the field, and it is
            // ignored.
            if (activity == null || activity.mArtHandler != this) {
                return;
            }
            switch (msg.what) {
                //网络请求成功
                case 10012: {
                    // The list stored under "data" in the message bundle goes straight to the
                    // adapter.
                    activity.setArtDate((ArrayList<ArtModel>) msg.getData().get("data"));

                    break;
                }
                //网络请求失败
                default: {
                    String errMsg = (String) msg.obj;
                    // On failure null is handed to the adapter, which then lists nothing, and the
                    // error text is shown as a toast.
                    util.showToast(errMsg);
                    activity.setArtDate(null);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

}
