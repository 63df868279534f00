/*
 * Runs a map POI keyword search limited to one fixed city and lists the places found; tapping one
 * opens the transfer screen with its name and coordinates. onCreate reads the "key" extra and
 * calls doSearchQuery. Its listener turns each matching PoiItem into a map of key, district, lng
 * and lat in nodeResult, then posts message 3. mHandler then shows the list and refreshes
 * NodeResultAdapter, which reads nodeResult directly.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class New2SmartBusSearchingPositionActivity extends BaseActivity{
	
	private TextView topTitle;
	private TextView shareBtn;
	private BaseActivity context;
	
	private ListView resultList;
	private RelativeLayout reNull;
	private List<Map<String, String>> nodeResult = new ArrayList<Map<String, String>>();
	private NodeResultAdapter searchResultAdapter;
	
	private String key;
	/**
	 * Used both as the search city and as the filter on each returned item's city name.
	 */
	private String CITY_NAME = "兰州市";
	private LayoutInflater mInflater;
	
	private PoiSearch mPoiSearch;
	private PoiSearch.Query query;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching_position);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		key = getIntent().getStringExtra("key");
		initView();
		
		doSearchQuery(key);
	}
	
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("更多位置");
		shareBtn.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.result_list);
		reNull = (RelativeLayout) findViewById(R.id.re_null);
		searchResultAdapter = new NodeResultAdapter();
		resultList.setAdapter(searchResultAdapter);
		// Stays hidden until message 3 arrives with at least one place.
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				openTransferInfoActivity(nodeResult.get(position));
			}
		});
		
	}

	private void openTransferInfoActivity(Map<String, String> node)
	{
		// An empty map opens nothing. The coordinates are passed on as the strings built in
		// doSearchQuery.
		if(!node.isEmpty())
		{
			Intent intent = new Intent();
			intent.setClass(context, New2SmartBusTransferActivity.class);
			intent.putExtra("node_name", node.get("key"));
			intent.putExtra("lng", node.get("lng"));
			intent.putExtra("lat", node.get("lat"));
			startActivity(intent);
		}
	}
	
	//列表的适配器
	class NodeResultAdapter extends BaseAdapter{
		private class NodeHolder{
			private TextView nodeText; //位置名
		}

		@Override
		public int getCount() {
			return nodeResult == null ? 0 : nodeResult.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list return null instead of throwing.
			if(nodeResult != null && position >= 0 && position < getCount()){
				return nodeResult.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows only the place title stored under "key".
			Map<String, String> node = nodeResult.get(position);
			NodeHolder holder;
			View view;
			if (convertView == null) {
				holder = new NodeHolder();
				view = mInflater
						.inflate(R.layout.smart_bus_new_search_result_node_item_layout, null);
				holder.nodeText = (TextView) view
						.findViewById(R.id.node_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (NodeHolder) view.getTag();
			}
			holder.nodeText.setText(node.get("key"));
			return view;
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 3:
				// If every returned item was dropped by the city filter, the list ends up empty
				// and hidden, with no toast.
				if(New2SmartBusSearchingPositionActivity.this.nodeResult.size() > 0){
					New2SmartBusSearchingPositionActivity.this.resultList.setVisibility(View.VISIBLE);
					New2SmartBusSearchingPositionActivity.this.searchResultAdapter.notifyDataSetChanged();
				}else{
					New2SmartBusSearchingPositionActivity.this.resultList.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	/**
	 * 开始搜索
	 */
	protected void doSearchQuery(String keyWord) {
		// No category string is given, and only the first page of up to 20 items is requested;
		// later pages are never fetched.
		query = new PoiSearch.Query(keyWord, "", CITY_NAME);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// 1000 is the only code treated as success. Any other code is shown in a toast
				// together with its value.
				if (rCode == 1000) {// 搜索成功
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						// Ignores a response whose query is not the one currently stored in query.
						if (result.getQuery().equals(query)) {// 是否是同一条
							List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = result
									.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，返回建议城市
							// Rows are replaced only when some items came back. With no items but
							// some suggested cities, nothing is shown at all.
							if (poiItems != null && poiItems.size() > 0) {
								if(New2SmartBusSearchingPositionActivity.this.nodeResult == null){
									New2SmartBusSearchingPositionActivity.this.nodeResult = new ArrayList<Map<String,String>>();
								}else{
									New2SmartBusSearchingPositionActivity.this.nodeResult.clear();
								}
								for (PoiItem item : poiItems) {
									// Items from other cities are dropped, so fewer than 20 rows
									// may appear.
									if(CITY_NAME.equals(item.getCityName()))
									{
										Map<String, String> tmp = new HashMap<String, String>();
										tmp.put("key", item.getTitle());
										tmp.put("district", item.getAdName());
										// Longitude and latitude are stored as strings because
										// nodeResult maps strings to strings, and the transfer
										// screen receives them in that form.
										tmp.put("lng", String.valueOf(item.getLatLonPoint().getLongitude()));
										tmp.put("lat", String.valueOf(item.getLatLonPoint().getLatitude()));
										New2SmartBusSearchingPositionActivity.this.nodeResult.add(tmp);
									}
								}
								mHandler.sendEmptyMessage(3);
							} else if (suggestionCities == null
									|| suggestionCities.size() <= 0) {
								Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT)
								.show();
							}
						}
					} else {
						Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "查询出错,请检查网络连接" + rCode, Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void onPoiItemSearched(PoiItem poiItem, int rCode) {
			}
		});
		// Returns at once; results arrive later in onPoiSearched.
		mPoiSearch.searchPOIAsyn();// 异步搜索
	}
}
