/*
 * Shows a horizontal strip of authors from a map list through IndexAuthorAdapter, with a header
 * that opens AuthorListActivity. The item passed to setData is not read; the row's content comes
 * entirely from the list given at construction.
 */
package com.bribetor.icity.ui.indexNews;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.author.AuthorListActivity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class IndexNewsAuthorViewHolder extends BaseViewHolder<IndexNewsNew> {

    private BaseActivity mContext;
    private List<Map<String, Object>> authorList;
    private RecyclerView authorRv;
    private IndexAuthorAdapter mAdapter;
    private RelativeLayout title1;

    public IndexNewsAuthorViewHolder(ViewGroup parent, BaseActivity mContext, List<Map<String, Object>> authorList) {
        super(parent, R.layout.item_index_news_author_layout);
        this.mContext = mContext;
        this.authorList = authorList;
        initView();
    }

    @Override
    public void setData(IndexNewsNew data) {
        // A fresh horizontal LinearLayoutManager is set on every bind.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        authorRv.setLayoutManager(linearLayoutManager);
        // The inner adapter is created on the first bind and then reused; later binds only notify
        // it, which picks up changes in the shared authorList.
        if (mAdapter == null){
            mAdapter = new IndexAuthorAdapter(mContext, authorList);
            authorRv.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }

        // The header opens AuthorListActivity with no extras, whichever item is bound.
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AuthorListActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    private void initView() {
        authorRv = $(R.id.author_recycleView);
        title1 = $(R.id.title1);
    }
}
