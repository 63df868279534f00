/*
 * Lets the user choose a start and an end point, searches bus transfers between them and opens the
 * result list. Typing in either field runs an asynchronous POI keyword search whose items fill
 * resultList. Choosing an item, or the header row for the current location, stores coordinates in
 * stLL/edLL and calls searchTransfer, which validates both sides and starts an asynchronous
 * bus-route search. The route callback saves a successful pair in a SharedPreferences history ring
 * of 30 slots and starts SmartBusTransferListActivity. Shared fields tie the callbacks together:
 * startOrEnd names the active field, myLocal names the side that is the current location, and
 * mHandler message codes drive progress, result and dialog updates.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 智能公交换乘查询
 */
@SuppressLint("HandlerLeak")
public class SmartBusTransferFragment extends Fragment implements View.OnClickListener {
	private View view = null;
	private EditText startNodeEdit = null, endNodeEdit = null;
	private ImageView startEditClear = null;
	private ImageView endEditClear = null;
	private ProgressBar startSearchProgress = null;
	private ProgressBar endSearchProgress = null;
	private ListView resultList = null;
	private ListView historyList = null;
	private BaseActivity context = null;
	private ImageButton switchBtn;//站点切换按钮
	private NodeResultAdapter resultAdapter = null;
	/**
	 * Backs NodeResultAdapter; each map holds "key" (title), "district", "lng" and "lat" as
	 * strings, and item i appears at resultList position i + 1 because of the header row.
	 */
	private ArrayList<HashMap<String, String>> nodeList = new ArrayList<HashMap<String, String>>();
	/**
	 * The latest POI query; a search response whose query does not equal this one is ignored, so
	 * only the newest keystroke's answer reaches the list.
	 */
	private PoiSearch.Query query = null;
	/**
	 * City that scopes both the POI search and the bus-route query; onCreateView replaces it with
	 * Cache.CITY_NAME when that is non-empty.
	 */
	private String CITY_NAME = "兰州市";
	private PoiSearch mPoiSearch = null;

	private AlertDialog tipDialog = null;
	private String searchKey = "";

	/**
	 * Choice lists for showTipDialog; both are reset to null whenever a bus-route response
	 * arrives.
	 */
	private CharSequence[] startTipNodes = null;
	private CharSequence[] endTipNodes = null;
	private boolean startOrEnd = true;// true 起点，false 终点；判断由哪个站点发出的提示

	private RelativeLayout resultLayout, historyLayout;
	/**
	 * Filled by getHistoryLines and handed once to HistoryListAdapter, so it is cleared and
	 * refilled in place rather than replaced, which keeps the adapter's reference valid.
	 */
	private ArrayList<Map<String, String>> historys;
	private HistoryListAdapter historyAdapter;
	private View footerView;
	private TextView clearText;
	private ImageView startImg, endImg;

	private RouteSearch mRouteSearch = null;

	private LayoutInflater mInflater;

	private View localHeader;
	//当前位置
	private LatLng myCenter;

	private int myLocal = -1;//判断起点或者终点是否为我的位置,1-起点，0-终点，-1-没有我的位置
	private String myAddress = "";

	/**
	 * Coordinates of the picked start and end; null means no point has been picked for that side,
	 * and searchTransfer rejects that unless the side is the current location.
	 */
	private LatLng stLL = null;
	private LatLng edLL = null;

	/**
	 * Texts of the last search that passed the empty checks; used as the history key and passed to
	 * the list activity.
	 */
	private String stNode, edNode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The order matters: context must be set before initView (mInflater comes from it), and
		// initRoutePlanSearch must run before any search can call doRoutePlanSearch.
		view = inflater.inflate(R.layout.fragment_smart_bus_transfer, null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(TextUtils.isEmpty(Cache.CITY_NAME)){
			CITY_NAME = "兰州市";
		}else{
			CITY_NAME = Cache.CITY_NAME;
		}
		context.viewClick(context, "Event_Bus_Change_Query");
		initView();
		initRoutePlanSearch();
		// The location is read from Cache when the view is created and again before each search.
		myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		return view;
	}

	@Override
	public void onDestroy() {
		// Closes the loading dialog that message 7 opens; normally message 8 from the route
		// callback closes it, so this covers a fragment destroyed while a search is pending.
		context.stopLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume returns to the history view; initHistoryView then hides historyLayout again
		// when no history is stored.
		historyLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		initHistoryView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		startNodeEdit = (EditText) view.findViewById(R.id.start_station_name);
		endNodeEdit = (EditText) view.findViewById(R.id.end_station_name);
		startEditClear = (ImageView) view.findViewById(R.id.start_edit_clear);
		endEditClear = (ImageView) view.findViewById(R.id.end_edit_clear);
		startSearchProgress = (ProgressBar) view.findViewById(R.id.start_search_porgress);
		endSearchProgress = (ProgressBar) view.findViewById(R.id.end_search_porgress);

		resultList = (ListView) view.findViewById(R.id.result_list);
		historyList = (ListView) view.findViewById(R.id.history_list);
		resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
		historyLayout = (RelativeLayout) view.findViewById(R.id.history_layout);

		startImg = (ImageView) view.findViewById(R.id.start_img);
		endImg = (ImageView) view.findViewById(R.id.end_img);
		switchBtn = (ImageButton) view.findViewById(R.id.switch_button);

		// The header is position 0 of resultList and stands for the current location, which shifts
		// every POI item by one; the click listener therefore reads nodeList.get(pos - 1).
		localHeader = mInflater.inflate(R.layout.smart_bus_my_local_layout, null);
		resultList.addHeaderView(localHeader, null, true);
		resultAdapter = new NodeResultAdapter();
		resultList.setAdapter(resultAdapter);

		footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = (TextView) footerView.findViewById(R.id.clear_tv);
		// The clear-history footer is added as not selectable and sits after the items, so history
		// positions still index historys directly.
		historyList.addFooterView(footerView, null, false);

		startEditClear.setOnClickListener(this);
		endEditClear.setOnClickListener(this);
		switchBtn.setOnClickListener(this);
		clearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wiping the preferences and then posting 10 reloads an empty list, which hides
				// historyLayout.
				removeHistoryLines();
				mHandler.sendEmptyMessage(10);
			}
		});

		// The shared watcher is attached only while a field has focus and is removed on focus
		// loss, so setText on an unfocused field (item pick, history, current location) does not
		// start a POI search.
		startNodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					startOrEnd = true;
					startNodeEdit.addTextChangedListener(watcher);
					historyLayout.setVisibility(View.GONE);

					resultLayout.setVisibility(View.VISIBLE);
				} else {
					startNodeEdit.removeTextChangedListener(watcher);
				}
			}
		});
		endNodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					startOrEnd = false;
					endNodeEdit.addTextChangedListener(watcher);
					historyLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
				} else {
					endNodeEdit.removeTextChangedListener(watcher);
				}
			}
		});

		// Focus is cleared first so the watcher is detached before the chosen name is written into
		// the field. Example with three POI items: pos 2 picks nodeList.get(1); pos 0 makes the
		// active side the current location.
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
			                        long id) {
				if (startOrEnd)
					startNodeEdit.clearFocus();
				else
					endNodeEdit.clearFocus();

				if (pos == 0) {
					setMyLocalToNode();
				} else if (pos > 0 && nodeList.size() > 0) {
					HashMap<String, String> node = nodeList.get(pos - 1);
					String nodeName = node.get("key");
					double lng = Double.parseDouble(node.get("lng"));
					double lat = Double.parseDouble(node.get("lat"));
					if (startOrEnd) {
						startImg.setImageResource(R.drawable.nav_route_result_start_point);
						startNodeEdit.setText(nodeName);
						stLL = new LatLng(lat, lng);
					} else {
						endImg.setImageResource(R.drawable.nav_route_result_end_point);
						endNodeEdit.setText(nodeName);
						edLL = new LatLng(lat, lng);
					}
				}
				// Emptying nodeList and notifying the adapter removes the suggestions. The search
				// below then returns with a toast if the other side is still missing.
				if (nodeList != null)
					nodeList.clear();
				if (resultAdapter == null) {
					resultAdapter = new NodeResultAdapter();
					resultList.setAdapter(resultAdapter);
				} else {
					resultAdapter.notifyDataSetChanged();
				}
				// myLocal is passed so the current-location side takes myCenter instead of
				// stLL/edLL.
				searchTransfer(startNodeEdit.getText().toString().trim(), endNodeEdit.getText().toString().trim(), myLocal);
			}
		});

		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
			                        long id) {
				// Both coordinates are reset and rebuilt from the stored strings. The side that
				// was the current location stays null because searchTransfer fills it; with
				// MyLocal -1 and any of the four values missing, both stay null and searchTransfer
				// asks for the start.
				edLL = null;
				stLL = null;
				Map<String, String> map = historys.get(pos);
				String st = map.get("StartNode");
				String ed = map.get("EndNode");

				String stLng = map.get("stLng");
				String stLat = map.get("stLat");
				String edLng = map.get("edLng");
				String edLat = map.get("edLat");
				// MyLocal was saved as myLocal + "", so it parses to -1, 0 or 1; this stored
				// value, not the field myLocal, decides the search below.
				int local = Integer.parseInt(map.get("MyLocal"));
				if (local == -1) {
					if (stLat != null && stLng != null && edLat != null && edLng != null) {
						stLL = new LatLng(Double.valueOf(stLat), Double.valueOf(stLng));
						edLL = new LatLng(Double.valueOf(edLat), Double.valueOf(edLng));
					}
				} else if (local == 1) {

					if (edLat != null && edLng != null)
						edLL = new LatLng(Double.valueOf(edLat), Double.valueOf(edLng));
				} else if (local == 0) {
					if (stLat != null && stLng != null)
						stLL = new LatLng(Double.valueOf(stLat), Double.valueOf(stLng));
				}
				searchTransfer(st, ed, local);
				context.viewClick(context, "Event_Bus_Change_History_Query");
			}
		});

	}

	/**
	 * Runs in three stages: texts must be non-empty, then coordinates must exist for each side
	 * that is not the current location, and then the route search starts with a loading dialog;
	 * the outcome arrives in onBusRouteSearched. A name typed but never picked from the list
	 * leaves its coordinate null, so the field is cleared and refocused.
	 */
	private void searchTransfer(String st, String end, int local) {
		if (StringUtils.isEmpty(st)) {
			Toast.makeText(context, "请输入起点", Toast.LENGTH_SHORT).show();
			startNodeEdit.requestFocus();
			return;
		}
		if (StringUtils.isEmpty(end)) {
			Toast.makeText(context, "请输入终点", Toast.LENGTH_SHORT).show();
			endNodeEdit.requestFocus();
			return;
		}
		// These are assigned before the coordinate checks, so they change even when a later check
		// returns early.
		stNode = st;
		edNode = end;
		// The current-location side always uses myCenter, re-read from Cache here, whatever
		// coordinates were stored before.
		myCenter = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		// Example: local 1 sends myCenter as the start and needs only edLL; local 0 is the mirror
		// case; any other value needs both picked points.
		if (local == 1) {
			stLL = myCenter;
			if (edLL == null) {
				Toast.makeText(context, "请输入终点", Toast.LENGTH_SHORT).show();
				endNodeEdit.setText("");
				endNodeEdit.requestFocus();
				return;
			}
		} else if (local == 0) {
			edLL = myCenter;
			if (stLL == null) {
				Toast.makeText(context, "请输入起点", Toast.LENGTH_SHORT).show();
				startNodeEdit.setText("");
				startNodeEdit.requestFocus();
				return;
			}
		} else {
			if (stLL == null) {
				Toast.makeText(context, "请输入起点", Toast.LENGTH_SHORT).show();
				startNodeEdit.setText("");
				startNodeEdit.requestFocus();
				return;
			}
			if (edLL == null) {
				Toast.makeText(context, "请输入终点", Toast.LENGTH_SHORT).show();
				endNodeEdit.setText("");
				endNodeEdit.requestFocus();
				return;
			}
		}

		// Both points are non-null here, as doRoutePlanSearch requires. Message 7 shows the
		// loading dialog, and message 8 in the route callback closes it.
		doRoutePlanSearch(stLL, edLL);
		mHandler.sendEmptyMessage(7);
	}

	/**
	 * Shared by both fields; startOrEnd, set on focus, decides which side a change belongs to.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
			if (s != null && s.toString().trim().length() != 0) {
				// Typing into a field that shows the current-location label empties it and
				// restores the plain marker, dropping myLocal to -1. The setText("") re-enters
				// this watcher with empty text, which takes the else branch and the empty case of
				// afterTextChanged.
				if (startOrEnd && myLocal == 1) {
					startNodeEdit.setText("");
					startImg.setImageResource(R.drawable.nav_route_result_start_point);
					myLocal = -1;
				} else if (!startOrEnd && myLocal == 0) {
					endNodeEdit.setText("");
					endImg.setImageResource(R.drawable.nav_route_result_end_point);
					myLocal = -1;
				} else {
					// The text no longer matches a picked point, so that side's coordinate is
					// dropped and its progress bar shown before the new search starts.
					if (startOrEnd) {
						mHandler.sendEmptyMessage(0);
						stLL = null;
					} else {
						mHandler.sendEmptyMessage(4);
						edLL = null;
					}
					searchKey = s.toString().trim();
					doSearchQuery(searchKey);
				}
			} else {
				searchKey = "";
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An emptied field gets its default marker back, and message 1 or 5 hides the progress
			// bar and the clear icon.
			if (s == null || s.length() == 0) {
				if (startOrEnd) {
					startImg.setImageResource(R.drawable.nav_route_result_start_point);
					mHandler.sendEmptyMessage(1);
				} else {
					endImg.setImageResource(R.drawable.nav_route_result_end_point);
					mHandler.sendEmptyMessage(5);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switch_button:
				switchStartEndStation();
				break;
			case R.id.start_edit_clear:

				// Clearing a field that held the current location also ends its current-location
				// role and restores the plain marker.
				if (myLocal == 1) {
					startImg.setImageResource(R.drawable.nav_route_result_start_point);
					myLocal = -1;
				}
				startNodeEdit.setText("");
				mHandler.sendEmptyMessage(1);
				break;
			case R.id.end_edit_clear:

				if (myLocal == 0) {
					endImg.setImageResource(R.drawable.nav_route_result_end_point);
					myLocal = -1;
				}
				endNodeEdit.setText("");
				mHandler.sendEmptyMessage(5);
				break;
		}
	}

	/**
	 * Created in a field initializer on the main thread, so the messages posted from listeners and
	 * search callbacks update views on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 起点搜索中
					startEditClear.setVisibility(View.GONE);
					startSearchProgress.setVisibility(View.VISIBLE);
					break;
				case 1:// 起点搜索结束
					startSearchProgress.setVisibility(View.GONE);
					// INVISIBLE rather than GONE keeps the clear icon's space in the layout while
					// no text is present.
					startEditClear.setVisibility(View.INVISIBLE);
					break;
				case 3:// 起点搜索结果
					startSearchProgress.setVisibility(View.GONE);
					startEditClear.setVisibility(View.VISIBLE);
					// The POI callback has already filled nodeList before posting 3 or 6, so
					// notifying the adapter shows the new suggestions.
					if (resultAdapter == null) {
						resultAdapter = new NodeResultAdapter();
						resultList.setAdapter(resultAdapter);
					}
					resultAdapter.notifyDataSetChanged();
					break;

				case 4:// 终点搜索中
					endEditClear.setVisibility(View.GONE);
					endSearchProgress.setVisibility(View.VISIBLE);
					break;
				case 5:// 终点搜索结束
					endSearchProgress.setVisibility(View.GONE);
					endEditClear.setVisibility(View.INVISIBLE);
					break;
				case 6:// 终点搜索结果
					endSearchProgress.setVisibility(View.GONE);
					endEditClear.setVisibility(View.VISIBLE);
					if (resultAdapter == null) {
						resultAdapter = new NodeResultAdapter();
						resultList.setAdapter(resultAdapter);
					}
					resultAdapter.notifyDataSetChanged();
					break;

				case 7:// 显示加载框
					context.startLoadingDialog(context, null);
					break;
				case 8:// 关闭加载框
					context.dismissLoadingDialog();
					break;

				case 9:// 保存历史记录
					if (!isHistoryExist(stNode, edNode)) {
						// A history entry always holds StartNode, EndNode and MyLocal, plus
						// coordinate pairs only for the sides that are non-null; the history click
						// listener reads the same keys.
						Map<String, String> map = new HashMap<String, String>();
						map.put("StartNode", stNode);
						map.put("EndNode", edNode);
						map.put("MyLocal", myLocal + "");
						if (stLL != null) {
							map.put("stLng", String.valueOf(stLL.longitude));
							map.put("stLat", String.valueOf(stLL.latitude));
						}
						if (edLL != null) {
							map.put("edLng", String.valueOf(edLL.longitude));
							map.put("edLat", String.valueOf(edLL.latitude));
						}
						String info = JSONUtil.writeMapSJSON(map);
						saveHistoryLines(info);
					}
					break;
				case 10:// 刷新历史记录
					initHistoryView();
					break;
			}
		}
	};

	/**
	 * The adapter is built once over historys; later calls only refill that list and notify.
	 */
	private void initHistoryView() {
		getHistoryLines();
		if (historyAdapter == null) {
			historyAdapter = new HistoryListAdapter(historys, true);
			historyList.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		if (historys != null && historys.size() > 0) {
			historyLayout.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The names shown by the list activity are stNode/edNode from the most recent searchTransfer
	 * call.
	 */
	private void startTransferList(BusRouteResult result){
		Intent intent = new Intent();
		intent.setClass(context, SmartBusTransferListActivity.class);
		intent.putExtra("StartNode",stNode);
		intent.putExtra("EndNode",edNode);
		intent.putExtra("result",result);
		context.startActivity(intent);
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(String keyWord) {
		// Each call replaces query and mPoiSearch; only the first page, at most 20 items, is
		// requested.
		query = new PoiSearch.Query(keyWord, "", CITY_NAME);// 第一个参数表示搜索字符串，
		// 第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// 1000 is the only code handled as success; any other code is appended to the
				// error toast.
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) {
						if (result.getQuery().equals(query)) {
							List<PoiItem> poiItems = result.getPois();
							List<SuggestionCity> suggestionCities = result
									.getSearchSuggestionCitys();
							// A non-empty result replaces nodeList. An empty result with suggested
							// cities shows nothing, and an empty result without them shows a
							// not-found toast.
							if (poiItems != null && poiItems.size() > 0) {

								if (nodeList == null)
									nodeList = new ArrayList<HashMap<String, String>>();
								else
									nodeList.clear();
								for (PoiItem item : poiItems) {
									HashMap<String, String> node = new HashMap<String, String>();
									node.put("key", item.getTitle());
									node.put("district", item.getAdName());
									node.put("lng",
											String.valueOf(item.getLatLonPoint()
													.getLongitude()));
									node.put("lat",
											String.valueOf(item.getLatLonPoint()
													.getLatitude()));
									nodeList.add(node);
								}
								// startOrEnd is read when the response arrives, not when the
								// request was sent, so the list update goes to whichever field is
								// active then.
								if (startOrEnd)
									mHandler.sendEmptyMessage(3);
								else
									mHandler.sendEmptyMessage(6);
							} else if (suggestionCities == null
									|| suggestionCities.size() <= 0) {
								Toast.makeText(context, "未找到结果",
										Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						Toast.makeText(context, "未找到结果",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "查询出错,请检查网络连接" + rCode,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {

			}
		});
		mPoiSearch.searchPOIAsyn();
	}

	/**
	 * Converts LatLng to LatLonPoint in latitude, longitude order and builds a bus query in
	 * CITY_NAME; mRouteSearch must already exist, and the answer arrives in onBusRouteSearched.
	 */
	private void doRoutePlanSearch(LatLng mStartLL, LatLng mEndLL) {
		LatLonPoint mStartPoint = new LatLonPoint(mStartLL.latitude, mStartLL.longitude);
		LatLonPoint mEndPoint = new LatLonPoint(mEndLL.latitude, mEndLL.longitude);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, CITY_NAME, 0);
		mRouteSearch.calculateBusRouteAsyn(query);
	}

	private void initRoutePlanSearch() {
		mRouteSearch = new RouteSearch(context);
		// Only the bus callback acts; the ride, drive and walk callbacks are empty.
		mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

			@Override
			public void onRideRouteSearched(RideRouteResult rideRouteResult,
			                                int rCode) {

			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult driveRouteResult,
			                                 int rCode) {

			}

			@Override
			public void onBusRouteSearched(BusRouteResult result, int rCode) {
				// Message 8 is posted before any branch, so every outcome, including a failure,
				// closes the loading dialog.
				startTipNodes = null;
				endTipNodes = null;
				mHandler.sendEmptyMessage(8);
				if (rCode == 1000) {
					if (result != null && result.getPaths() != null) {
						if (result.getPaths().size() > 0) {

							// Only a route with at least one path is saved, and only when no
							// stored entry has the same start and end text. Duplicates are judged
							// by text alone, so one name pair is kept once whatever its
							// coordinates.
							if (!isHistoryExist(stNode, edNode)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("StartNode", stNode);
								map.put("EndNode", edNode);
								map.put("MyLocal", myLocal + "");
								if (stLL != null) {
									map.put("stLng", String.valueOf(stLL.longitude));
									map.put("stLat", String.valueOf(stLL.latitude));
								}
								if (edLL != null) {
									map.put("edLng", String.valueOf(edLL.longitude));
									map.put("edLat", String.valueOf(edLL.latitude));
								}
								String info = JSONUtil.writeMapSJSON(map);
								saveHistoryLines(info);
							}
							// The list activity opens whether or not the pair was already in
							// history.
							startTransferList(result);
						} else {
							Toast.makeText(context, "未找到换乘结果",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "未找到换乘结果",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "查询失败，请检查网络连接",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult,
			                                int rCode) {

			}
		});
	}

	/**
	 * 匹配结果的Adapter
	 */
	class NodeResultAdapter extends BaseAdapter {

		/**
		 * Reads the fragment's nodeList directly, so a refill of that list followed by
		 * notifyDataSetChanged is all it needs.
		 */
		@Override
		public int getCount() {
			return nodeList == null ? 0 : nodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return nodeList != null && position >= 0 && position < getCount() ? nodeList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NodeHolder holder = null;
			HashMap<String, String> node = nodeList.get(position);
			if (convertView == null) {
				holder = new NodeHolder();
				convertView = mInflater.inflate(R.layout.node_list_item_layout,
						null);
				holder.nodeText = (TextView) convertView
						.findViewById(R.id.item_node_text);
				holder.districtText = (TextView) convertView
						.findViewById(R.id.item_district_text);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (NodeHolder) convertView.getTag();
			}
			// Nodes built by the POI callback carry no "isHistory" key, so they get the
			// search-result icon.
			if (node.get("isHistory") != null && !node.get("isHistory").equals("0"))
				holder.typeImg.setImageResource(R.drawable.history);
			else
				holder.typeImg.setImageResource(R.drawable.search_result);
			holder.nodeText.setText(node.get("key"));
			holder.districtText.setText(node.get("district"));

			return convertView;
		}

		private class NodeHolder {
			private ImageView typeImg;
			private TextView nodeText;
			private TextView districtText;
		}

	}

	/**
	 * Slots history_1 to history_30 form a ring. next_count is the slot written next, starting at
	 * 1, and history_size grows to 30 and then stays. Example: with next_count 30 the entry goes
	 * to history_30, count becomes 31, next_count wraps to 1, and the following save overwrites
	 * history_1.
	 */
	private void saveHistoryLines(String info) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_history_transfer", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		count++;
		// 最多保存30条，超出后从第一条开始覆盖
		if (count <= 30) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 30) {
			ed.putInt("history_size", ++size);
		}
		// commit writes synchronously, so a getHistoryLines or isHistoryExist call right after
		// sees the new entry.
		ed.commit();
	}

	/**
	 * Reads slots 1 to history_size in slot order, so after the ring wraps the list is not ordered
	 * by age; missing slots are skipped.
	 */
	private void getHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_history_transfer", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if (historys != null) {
			historys.clear();
		} else {
			historys = new ArrayList<Map<String, String>>();
		}
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				historys.add(map);
			}
		}
	}

	/**
	 * Compares the exact texts; st and end must be non-null because equals is called on them,
	 * which the earlier empty checks in searchTransfer ensure.
	 */
	private boolean isHistoryExist(String st, String end) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_history_transfer", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				String startNode = map.get("StartNode");
				String endNode = map.get("EndNode");
				if (st.equals(startNode) && end.equals(endNode)) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_history_transfer", Context.MODE_PRIVATE);
		// Clearing every key also resets next_count and history_size, so the next save starts
		// again at slot 1.
		sp.edit().clear().commit();
	}

	/**
	 * Keeps a reference to the list it was given and reads it live; isHistory shows or hides the
	 * row icon, and this fragment always passes true.
	 */
	class HistoryListAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private boolean isHistory = true;

		public HistoryListAdapter(List<Map<String, String>> list, boolean isHistory) {
			super();
			this.list = list;
			this.isHistory = isHistory;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinesHolder holder = null;
			Map<String, String> map = list.get(position);
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_lines_list_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.lineInfo);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			// The start text with an arrow and the end text go into separate views of the row.
			holder.lineName.setText(map.get("StartNode") + " → ");
			holder.lineInfo.setText(map.get("EndNode"));
			if (isHistory) {
				holder.typeImg.setVisibility(View.VISIBLE);
			} else {
				holder.typeImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class LinesHolder {
			private ImageView typeImg;
			// 线路名称
			private TextView lineName;
			// 线路信息
			private TextView lineInfo;
		}

	}

	/**
	 * 把当前位置设定为出发地或者目的地
	 */
	private void setMyLocalToNode() {
		// Only one side can be the current location: if the other side already holds it, that
		// field is emptied and its plain marker restored first. Example: myLocal 1 and the header
		// is picked for the end field, so the start is emptied and myLocal becomes 0.
		if (myLocal != -1) {
			if (myLocal == 1) {
				startNodeEdit.setText("");
				startImg.setImageResource(R.drawable.nav_route_result_start_point);
			} else if (myLocal == 0) {
				endNodeEdit.setText("");
				endImg.setImageResource(R.drawable.nav_route_result_end_point);
			}
		}
		if (startOrEnd) {
			myLocal = 1;
			startNodeEdit.setText("当前位置");
			startImg.setImageResource(R.drawable.smart_bus_my_local_icon);
		} else {
			myLocal = 0;
			endNodeEdit.setText("当前位置");
			endImg.setImageResource(R.drawable.smart_bus_my_local_icon);
		}
	}

	private void switchStartEndStation() {
		String start = startNodeEdit.getText().toString();
		String end = endNodeEdit.getText().toString();
		// Texts and coordinates are read before anything changes; myLocal flips between 1 and 0
		// together with the markers.
		LatLng startLL = stLL, endLL = edLL;
		// The current-location marker follows its text to the other field. The stored coordinates
		// stLL and edLL are swapped along with the texts.
		if (myLocal != -1) {
			if (myLocal == 1) {
				startImg.setImageResource(R.drawable.nav_route_result_start_point);
				endImg.setImageResource(R.drawable.smart_bus_my_local_icon);
				myLocal = 0;
			} else if (myLocal == 0) {
				endImg.setImageResource(R.drawable.nav_route_result_end_point);
				startImg.setImageResource(R.drawable.smart_bus_my_local_icon);
				myLocal = 1;
			}
		}
		startNodeEdit.setText(end);
		endNodeEdit.setText(start);
		// These run after both setText calls, so any change that the focused field's watcher makes
		// to stLL or edLL during setText is overwritten by the swapped values.
		stLL = endLL;
		edLL = startLL;
	}

	/**
	 * Not cancelable, so a choice must be made. Picking a start while end choices exist opens the
	 * end dialog next; otherwise searchTransfer runs with the current texts. Only the text is set,
	 * so the search still depends on the stLL/edLL already stored.
	 */
	private void showTipDialog(final CharSequence[] items, final boolean isStartNode) {
		String title = "";
		if (isStartNode) {
			title = "您要查找的起点是:";
		} else {
			title = "您要查找的终点是:";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setIcon(R.drawable.canvin_info_tip).setCancelable(false).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (isStartNode) {
					startNodeEdit.setText(items[which]);
					if (endTipNodes != null && endTipNodes.length > 0) {
						showTipDialog(endTipNodes, false);
					} else {
						searchTransfer(startNodeEdit.getText().toString().trim(), endNodeEdit.getText().toString().trim(), myLocal);
					}
				} else {
					endNodeEdit.setText(items[which]);
					searchTransfer(startNodeEdit.getText().toString().trim(), endNodeEdit.getText().toString().trim(), myLocal);
				}
			}
		});
		tipDialog = builder.create();
		tipDialog.show();
	}
}
