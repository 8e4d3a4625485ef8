/*
 * Shows a paged, pull-to-refresh list of articles for one brand. onCreateView builds the views and
 * asks Core for the brand list; getBrandHandler picks the brand named "团购" and requests its first
 * page, and getArtHandler passes each returned page to initData, which appends it to mList and
 * decides whether load-more stays on. Pull-down resets page and mList, pull-up advances page, and
 * the public onRefresh reloads page 1 for entry 0 of Constant.modelList. Both handlers hold the
 * fragment weakly and drop a response once it is gone.
 */
package com.fenrinor.dianju.frangment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.model.BrandModel;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.SearchActivity;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupBuyFrgment extends Fragment {
    /**
     * Owned by the fragment and shared with the adapter; each page is appended, and it is emptied
     * only by pull-down or onRefresh.
     */
    private List<ArtModel> mList = new ArrayList<>();
    private InfoAdapter adapter;
    private PullToRefreshListView listView;
    private Core mCore;
    /**
     * 1-based page index sent with every search: pull-up adds one, and a failed later page takes
     * it back.
     */
    private int page = 1;
    private int page_size = 10;
    private TextView mNoDataTv;

    public GroupBuyFrgment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_buy_frgment, null);
        initviews(view);
        // initviews must run first, because it is what sets mCore for this call.
        mCore.getBrandList(new getBrandHandler(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Appends one page. A page of fewer than 20 items is taken as the last, so 7 items turn
     * load-more off while 20 keep pull-from-end. A null or empty page shows the no-data text only
     * when nothing is loaded at all, so an empty later page leaves the rows already shown.
     */
    private void initData(List<ArtModel> temp) {
        if (temp!=null&&temp.size()>0){
            mList.addAll(temp);
        if (mList.size() > 0) {
            adapter.setData(mList);
            adapter.notifyDataSetChanged();
        }
            mNoDataTv.setVisibility(View.GONE);
            // 20 matches the page size passed as "20" in every searchArtList call.
            if (temp.size()<20){
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }else{
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }else{
            if (mList.size()==0){
                mNoDataTv.setVisibility(View.VISIBLE);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void initviews(View view) {
        mCore = Core.getInstance();
        // The adapter gets the same list instance that initData later passes to setData.
        adapter = new InfoAdapter(getActivity(), mList);
        //搜索
        ((TextView) view.findViewById(R.id.homepage_keyword_ed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                // brand_id holds whatever the brand handler or onRefresh last stored, and is null
                // before either has run.
                mIntent.putExtra("brand_id",brand_id);
                startActivity(mIntent);
            }
        });
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_groupbuy);
        // Starts in load-more mode only, until initData chooses a mode from the first page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's model comes from the row view's tag stored under the item layout id,
                // so the adapter must set that tag.
                ArtModel model = (ArtModel) view.getTag(R.layout.info_item_layout);
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("article_id", model.news_id);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                page = 1;
                // Clearing before the request makes the response replace the rows instead of being
                // appended after them.
                mList.clear();
                util.showProgress();
                mCore.searchArtList(page, Constant.modelList.get(0).brand_id, "", "", "20", new getArtHandler(GroupBuyFrgment.this));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Advanced before the request; getArtHandler steps it back if the request fails.
                page++;
                util.showProgress();
                mCore.searchArtList(page, Constant.modelList.get(0).brand_id, "", "", "20", new getArtHandler(GroupBuyFrgment.this));
            }
        });
        mNoDataTv = (TextView) view.findViewById(R.id.no_date_tv);

    }

    /**
     * Gives the header (pull-down) and the footer (pull-up) the same loading text in all three
     * states.
     */
    private void init() {
        // 下拉刷新时的标签设置
        ILoadingLayout startLabelse = listView
                .getLoadingLayoutProxy(true, false);
        startLabelse.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        startLabelse.setRefreshingLabel("正在努力加载中...");// 刷新时
        startLabelse.setReleaseLabel("正在努力加载中...");
        // 上拉加载时的标签设置
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        endLabels.setReleaseLabel("正在努力加载中...");
    }

    /**
     * Does nothing while Constant.modelList is empty, and creates mCore itself in case the views
     * have not been built yet.
     */
    public void onRefresh() {
        if (Constant.modelList.size() > 0) {
            if (mCore==null){
                mCore = Core.getInstance();
            }
            util.showProgress();
            page = 1;
            mList.clear();
            // The search button's brand is the listed one, entry 0.
            brand_id=Constant.modelList.get(0).brand_id;
            mCore.searchArtList(page, Constant.modelList.get(0).brand_id, "", "", "20", new getArtHandler(this));
        }
    }
    String brand_id;

    /**
     * Held weakly, so a pending brand request does not keep a closed fragment alive.
     */
    static class getBrandHandler extends Handler {
        private WeakReference<GroupBuyFrgment> fragmentRef;

        public getBrandHandler(GroupBuyFrgment ref) {
            fragmentRef = new WeakReference<GroupBuyFrgment>(ref);

        }

        @Override
        public void handleMessage(Message msg) {
            GroupBuyFrgment ref = fragmentRef.get();
            // Dismissed before the null check, so the progress goes away even when the fragment is
            // gone.
            util.dismissProgress();
            if (ref == null) {
                return;
            }
            if (msg.what == 10012) {
                List<BrandModel> temp = (ArrayList<BrandModel>) msg.getData().get("data");
                if (temp != null && temp.size() > 0) {
                    // The loop keeps the last match; if no name matches, brand_id keeps its
                    // earlier value and the request is still sent.
                    for (int i = 0; i < temp.size(); i++) {
                        if ("团购".equals(temp.get(i).name)){
                            ref.brand_id=temp.get(i).brand_id;
                        }
                    }
                    ref.mCore.searchArtList(ref.page, ref.brand_id, "", "", "20", new getArtHandler(ref));
                }
            } else {
                String temp = (String) msg.obj;
            }

            super.handleMessage(msg);
        }
    }


    static class getArtHandler extends Handler {
        private WeakReference<GroupBuyFrgment> fragmentRef;

        public getArtHandler(GroupBuyFrgment ref) {
            fragmentRef = new WeakReference<GroupBuyFrgment>(ref);

        }

        @Override
        public void handleMessage(Message msg) {
            GroupBuyFrgment ref = fragmentRef.get();
            util.dismissProgress();
            if (ref == null) {
                return;
            }
            // Ends the refresh animation for both outcomes.
            ref.listView.onRefreshComplete();
            // When what is 10012 the page is under "data"; any other value carries text in
            // msg.obj, shown as a toast.
            if (msg.what == 10012) {
                List<ArtModel> temp = (ArrayList<ArtModel>) msg.getData().get("data");
                ref.initData(temp);
            } else {
                String temp = (String) msg.obj;
                util.showToast(temp);
                // The failed page is asked again by the next pull-up.
                if (ref.page > 1) ref.page--;
                // null reuses initData's empty-page branch, so an empty list still shows the
                // no-data text.
                ref.initData(null);
            }

            super.handleMessage(msg);
        }
    }
}
