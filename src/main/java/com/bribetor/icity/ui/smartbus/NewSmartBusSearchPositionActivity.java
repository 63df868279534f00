/*
 * Lets the user pick a place for the bus feature: either their current position or a place found
 * by keyword. Each non-blank text change starts an asynchronous AMap POI search limited to
 * CITY_NAME. The search listener copies the hits into nodeResult as string maps and posts message
 * 3 to mHandler, which shows or hides the list and refreshes the adapter. Tapping a result row or
 * the my-position label returns a name and coordinates to the caller under RESULT_CODE and closes
 * the screen.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSmartBusSearchPositionActivity extends BaseActivity {
	private BaseActivity context;
	private TextView topTitle;
	private TextView shareBtn;
	private EditText searchEdit;
	private ListView resultList;
	private RelativeLayout searchBtn;
	private ProgressBar searchPro;
	private TextView myPosition;
	private PoiSearch mPoiSearch;
	/**
	 * City passed as the third query argument, so every POI search is restricted to it.
	 */
	private String CITY_NAME = "兰州市";
	/**
	 * Coordinates read once from Cache in onCreate and returned when the user picks their own
	 * position.
	 */
	private LatLng myCenter;
	private LayoutInflater mInflater;
	private NodeResultAdapter searchResultAdapter;
	/**
	 * Shared by the search listener, the adapter and the row click handler. Each entry holds the
	 * keys key, district, lng and lat as strings, and the click handler indexes this list by row
	 * position.
	 */
	private List<Map<String, String>> nodeResult = new ArrayList<Map<String, String>>();
	/**
	 * Latest query issued; the search listener compares each response against it so that answers
	 * to older keystrokes are dropped.
	 */
	private PoiSearch.Query query;
	public final static int RESULT_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_search_position);
		context = this;
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Snapshot taken before initView, so the my-position handler has coordinates without
		// reading Cache again.
		myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		initView();
	}
	private void initView(){
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("搜索位置");
		shareBtn.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
		searchPro = (ProgressBar) findViewById(R.id.search_porgress);
		myPosition = (TextView) findViewById(R.id.my_position);
		myPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("我的位置");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Node", "当前位置");
				// Local is "1" here and "0" for search hits, so the caller can tell the current
				// position from a picked place; coordinates go back as decimal strings.
				bundle.putString("Local", "1");
				bundle.putString("Lng", String.valueOf(myCenter.longitude));
				bundle.putString("Lat", String.valueOf(myCenter.latitude));
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);// resultCode设置返回码
				finish();
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit, so typing three characters issues three searches; blank
				// input starts none and leaves the previous results in place.
				if (s.toString().trim().length() != 0) {
					doSearchQuery(s.toString().trim());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() == 0) {
					
				}
			}
		});
		
		
		resultList = (ListView) findViewById(R.id.search_list);
		searchResultAdapter = new NodeResultAdapter();
		resultList.setAdapter(searchResultAdapter);
		// Stays hidden until mHandler sees a non-empty nodeResult.
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into nodeResult because the adapter renders that same
				// list in order.
				Map<String, String> node = nodeResult.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Node", node.get("key"));
				bundle.putString("Local", "0");
				bundle.putString("Lng", node.get("lng"));
				bundle.putString("Lat", node.get("lat"));
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);// resultCode设置返回码
				finish();
			}
			
		});
	}

	class NodeResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nodeResult == null ? 0 : nodeResult.size();
		}

		@Override
		public Object getItem(int position) {
			return nodeResult != null && position >= 0 && position < getCount() ? nodeResult
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> node = nodeResult.get(position);
			NodeHolder holder = null;
			// Rows are recycled: a row is inflated and its TextView cached in the tag only when no
			// convertView is offered.
			if (convertView == null) {
				holder = new NodeHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_search_result_node_item_layout,
						null);
				holder.nodeText = (TextView) convertView
						.findViewById(R.id.node_name);
				convertView.setTag(holder);
			} else {
				holder = (NodeHolder) convertView.getTag();
			}
			holder.nodeText.setText(node.get("key"));
			return convertView;
		}

		private class NodeHolder {
			private TextView nodeText;
		}
	}
	/**
	 * 根据用户输入，进行自动补全，POI检索
	 * */
	protected void doSearchQuery(String keyWord) {
		
		// Keyword with an empty category and the fixed city; page size 20 and page 0 mean only the
		// first 20 hits are ever requested.
		query = new PoiSearch.Query(keyWord, "", CITY_NAME);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		
		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// Only rCode 1000 is handled as success; any other code shows a toast with the
				// code appended.
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) { // 搜索poi的结果
						if (result.getQuery().equals(query)) { // 是否是同一条
							List<PoiItem> poiItems = result.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = result
									.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

							// An empty hit list clears the previous results. The suggested-cities
							// case shows nothing at all.
							if (poiItems != null && poiItems.size() > 0) {
								if (nodeResult == null) {
									nodeResult = new ArrayList<Map<String, String>>();
								} else {
									// Cleared and refilled in place rather than replaced, so the
									// adapter and the click handler keep reading the same list
									// object.
									nodeResult.clear();
								}
								// For example, three POIs yield three maps whose lng and lat are
								// String.valueOf of the doubles from getLatLonPoint.
								for (PoiItem item : poiItems) {
									HashMap<String, String> node = new HashMap<String, String>();
									node.put("key", item.getTitle());
									node.put("district", item.getAdName());
									node.put("lng", String.valueOf(item.getLatLonPoint()
											.getLongitude()));
									node.put("lat", String.valueOf(item.getLatLonPoint()
											.getLatitude()));
									nodeResult.add(node);
								}
								mHandler.sendEmptyMessage(3);
								
							} else if (suggestionCities != null
									&& suggestionCities.size() > 0) {
							} else {
								Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT)
										.show();
							}
							if (poiItems == null || poiItems.size() == 0) {
								nodeResult.clear();
								mHandler.sendEmptyMessage(3);
							}
						}
					} else {
						Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "查询出错,请检查网络连接" + rCode,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int rCode) {
				
			}
		});
		
		// Returns at once and onPoiSearched runs later, so several searches can be in flight
		// together; that is why the response's query is checked against the latest one.
		mPoiSearch.searchPOIAsyn();
	}
	 /**
	  * Only message 3 is acted on: a non-empty list is made visible and redrawn, and an empty one
	  * is hidden.
	  */
	 Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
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
			}
			
		};
}
