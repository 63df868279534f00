/*
 * Supplies question rows, each held in a map, to an easy-recycler-view list. Every row gets a
 * WorkIndexViewHolder that shares this adapter's activity and its emoticon list.
 */
package com.bribetor.icity.ui.govWork.adapter;

import android.view.ViewGroup;

import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.govWork.viewHolder.WorkIndexViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class WorkIndexAdapter extends RecyclerArrayAdapter<Map<String, Object>> {
	private BaseActivity mContext;
	private List<Expression> expressionList;
	
	public WorkIndexAdapter(BaseActivity mContext,List<Expression> expressionList){
		super(mContext);
		this.mContext = mContext;
		this.expressionList = expressionList;
	}
	
	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new WorkIndexViewHolder(parent,mContext,expressionList);
	}
	
	@Override
	public int getViewType(int position) {
		// Always 1, so every position uses the same holder type and layout, and rows of any kind
		// can reuse each other's views.
		return 1;
	}

}
