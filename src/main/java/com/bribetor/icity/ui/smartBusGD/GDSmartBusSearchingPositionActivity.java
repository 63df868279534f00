/*
 * Lists places matching a keyword from the launching intent, using an AMap POI keyword search in
 * the current area, and opens the transfer screen for the chosen place. onCreate builds the list
 * first, then doSearchQuery starts the asynchronous search. The search listener copies each POI's
 * title, district and coordinates into the shared nodeResult list and posts message 3 to mHandler,
 * which shows and refreshes the list. Errors and empty results are reported with a toast, except
 * when the search returns suggested cities.
 */
package com.bribetor.icity.ui.smartBusGD;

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
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 高德搜索位置
*/
public class GDSmartBusSearchingPositionActivity extends BaseActivity {
	private TextView topTitle;
	private TextView shareBtn;
	private ListView resultList;
	private RelativeLayout reNull;
	private BaseActivity context;
	private LayoutInflater mInflater;
	private NodeResultAdapter searchResultAdapter;
	private PoiSearch mPoiSearch;
	private PoiSearch.Query query;
	private String key;
	/**
	 * Each map holds key (the POI title), district, lng and lat, all as strings; NodeResultAdapter
	 * and the click handler read this field directly.
	 */
	private List<Map<String,String>> nodeResult=new ArrayList<Map<String,String>>();
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by the search listener once nodeResult has been refilled; the rows are
			// refreshed only when there are any.
			case 3:
				if (nodeResult.size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					searchResultAdapter.notifyDataSetChanged();
				} else {
					resultList.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_searching_position);
		context=this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		key=this.getIntent().getStringExtra("key");
		initView();
		// Starts the search with the keyword as received; the views must already exist because the
		// listener updates them.
		doSearchQuery(key);
		
	}
	private void initView() {
		topTitle=(TextView) findViewById(R.id.centerTitle);
		shareBtn=(TextView) findViewById(R.id.shareButton);
		topTitle.setText("更多位置");
		shareBtn.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.result_list);
		reNull=(RelativeLayout) findViewById(R.id.re_null);
		searchResultAdapter=new NodeResultAdapter();
		resultList.setAdapter(searchResultAdapter);
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				
				// The position maps straight into nodeResult, the same list the adapter draws
				// from.
				Map<String,String> nodeInfo=nodeResult.get(position);
				openTransferInfoActivity(nodeInfo);
			}
		});
	}
	private void openTransferInfoActivity(Map<String,String> nodeInfo){
			
		// An empty map opens nothing.
		if (!nodeInfo.isEmpty()) {
			Intent in = new Intent();
			in.setClass(context, GDSmartBusTransferActivity.class);
			// The POI title is sent as node_name, and the longitude and latitude are sent as
			// strings made by String.valueOf.
			in.putExtra("node_name", nodeInfo.get("key"));
			in.putExtra("lng", nodeInfo.get("lng"));
			in.putExtra("lat", nodeInfo.get("lat"));
			startActivity(in);
		}

	}
	
	
	protected void doSearchQuery(String keyWord) {

		// No POI type is given; the search is limited to the area name from BaseActivity and asks
		// for 20 results on page 0.
		query = new PoiSearch.Query(keyWord, "", getAreaName());
		query.setPageSize(20);
		query.setPageNum(0);
		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rcode) {
				// 1000 is the success code; any other code is appended to the error toast.
				if (rcode == 1000 ){
					if(	result != null && result.getQuery() != null) {
						// Ignores callbacks whose query is not the current one.
						if (result.getQuery().equals(query)) {// 是否是同一条
							List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的建议城市
							// Rows are replaced only when POIs came back; otherwise the earlier
							// list stays.
							if (poiItems != null && poiItems.size() > 0) {
								
								if(nodeResult == null){
									nodeResult = new ArrayList<Map<String,String>>();
								}else{
									nodeResult.clear();
								}
								
								for(PoiItem node : poiItems){
									HashMap<String,String> item = new HashMap<String,String>();
									item.put("key",node.getTitle());
									item.put("district",node.getAdName());
									item.put("lng", String.valueOf(node.getLatLonPoint().getLongitude()));
									item.put("lat", String.valueOf(node.getLatLonPoint().getLatitude()));
									nodeResult.add(item);
								}
								// The refresh goes through mHandler instead of updating the views
								// here.
								mHandler.sendEmptyMessage(3);
							}else if (suggestionCities != null && suggestionCities.size() > 0) {
								// 有建议城市时不提示
							}else{
								Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
							}
						
						}
					}else{
						Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,"查询出错,请检查网络连接" + rcode, Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int i) {

			}
		});
		mPoiSearch.searchPOIAsyn();
	
	}
	
	class NodeResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nodeResult == null ? 0 : nodeResult.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there is no list or the position is negative or at or past
			// getCount().
			if(nodeResult == null || position < 0 || position >=getCount()){
				return null;
			}
			return nodeResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,String> ss = nodeResult.get(position);
			NodeHolder holder;
			if(convertView == null){
				holder = new NodeHolder();
				// A reused row keeps its NodeHolder in the view tag, so findViewById runs only
				// when a row is inflated.
				convertView = mInflater.inflate(R.layout.smart_bus_new_search_result_node_item_layout, null);
				holder.nodeText = (TextView)convertView.findViewById(R.id.node_name);
				convertView.setTag(holder);
			}else{
				holder = (NodeHolder)convertView.getTag();
			}
			holder.nodeText.setText(ss.get("key"));
			return convertView;
		}
		private class NodeHolder{
			private TextView nodeText;
		}
		
	}

}
