/*
 * Binds one list row that shows a section title over a five-column app grid. Only the section
 * titled "常用" shows a clear button; after the user confirms, it resets the stored app click
 * counts, calls the registered DeleteListData callback, and reports position 0 of the owning
 * adapter as removed. setDeleteListData must be called before the user can confirm, since the
 * confirm handler calls the callback directly.
 */
package com.bribetor.icity.ui.cityService;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 便民服务界面holder-常用服务
 */
public class CityServiceType01ViewHolder extends BaseViewHolder<Map<String, Object>> {

	private BaseActivity mContext;
	
	/** 应用 */
	private RecyclerView appRv;
	private TextView group_title;
	
	/** 清除常用服务 */
	private TextView clear_common_tv;

	
	private AppAdapter mAdapter;
	
	/** 临时数据 */
	private List<Map<String,Object>> appList;
	
	/** 通知删除界面数据 */
	public DeleteListData deleteListData = null;
	
	/**
	 * Callback the clear action uses so the owner can drop this section from its own data before
	 * the removal is reported.
	 */
	public interface DeleteListData{
        void deleteListData();
    }

    public void setDeleteListData(DeleteListData deleteListData){
        this.deleteListData = deleteListData;
    }
	
	public CityServiceType01ViewHolder(ViewGroup parent, BaseActivity mContext) {
		super(parent, R.layout.city_service_item_type01_layout);
		this.mContext = mContext;
		initView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setData(Map<String, Object> data) {
		// 显示应用
		GridLayoutManager mgrTheme = new GridLayoutManager(mContext, 5);
		appRv.setLayoutManager(mgrTheme);
		appList = (List<Map<String, Object>>) data.get("appList");
		// The grid adapter is built on the first bind only; later binds give it the new list and
		// refresh it.
		if (mAdapter == null) {
			mAdapter = new AppAdapter(mContext, appList);
					appRv.setAdapter(mAdapter);
		} else {
			mAdapter.setAppList(appList);
			mAdapter.notifyDataSetChanged();
		}

		String columnName = StringHelper.convertToString(data
				.get("column_name"));
		group_title.setText(columnName);
		// Only the "常用" section offers clearing; other titles hide the button.
		if("常用".equals(columnName)){
			clear_common_tv.setVisibility(View.VISIBLE);
			clear_common_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//清除常用服务
					mContext.showConfirm(new BaseActivity.ConfirmInterface() {
						@Override
						public void confirm() {
							mContext.clearAppClickCount();
							deleteListData.deleteListData();
							// Reports position 0 removed, so it relies on this section being the
							// first item in the owning adapter.
							getOwnerAdapter().notifyItemRemoved(0);
						}

						@Override
						public void cancle() {
						}
					}, "确认要清除常用应用吗?");
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the button's space, so the title row has the same
			// layout in every section.
			clear_common_tv.setVisibility(View.INVISIBLE);
		}

	}


	private void initView() {
		/** 应用 */
		appRv = $(R.id.appRv);
		group_title = $(R.id.group_title);
		
		/** 清除常用服务 */
		clear_common_tv = $(R.id.clear_common_tv);
		
	}
	
}
