/*
 * Shows a horizontal strip of recommended apps inside the feed. The strip is backed by a list of
 * maps passed in at construction, not by the bound item. setData hides the strip, its title and
 * its divider when the list is empty. It creates an IndexOptimizationAdapter over that same list
 * on the first bind only; later binds call notifyDataSetChanged, so updates show only if the
 * caller changes that same list object.
 */
package com.bribetor.icity.ui.indexNews;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 首页推荐——APP推荐
 */
public class IndexNewsOptimizationViewHolder extends BaseViewHolder<IndexNewsNew>{

    private RecyclerView authorRv;
    private RelativeLayout title1;
    private View viewLine;


    private BaseActivity mContext;
    /**
     * Shared by reference with the adapter; the holder never replaces it.
     */
    private List<Map<String, Object>> commodityList;
    private IndexOptimizationAdapter mAdapter;

    public IndexNewsOptimizationViewHolder(ViewGroup parent, BaseActivity context, List<Map<String, Object>> commodityList) {
        super(parent, R.layout.item_index_news_optimization_layout);
        mContext = context;
        this.commodityList = commodityList;

        initView();
    }

    @Override
    public void setData(IndexNewsNew data) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        authorRv.setLayoutManager(linearLayoutManager);

        if(commodityList.size()>0){
            authorRv.setVisibility(View.VISIBLE);
            title1.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }else {
            authorRv.setVisibility(View.GONE);
            title1.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        // Built on the first bind and reused after that, so each holder keeps one adapter for its
        // whole life.
        if (mAdapter==null) {
            mAdapter = new IndexOptimizationAdapter(mContext, commodityList);
            authorRv.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        authorRv = $(R.id.author_recycleView);
        title1 = $(R.id.title1);
        viewLine = $(R.id.view_line);
    }
}
