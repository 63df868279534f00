/*
 * Shows the bus lines that pass one named station. onCreate reads the station name and info from
 * the launching intent, builds the views, then starts an asynchronous AMap bus-station search. The
 * search callback appends one map per matching line to the shared lines list and sends message 0
 * to mHandler, which updates the count title and creates or refreshes LinesAdapter. Rows are read
 * from lines by position, both when drawn and when tapped, so a tap opens
 * GDSmartBusLineInfoActivity for the row shown; the top-right button opens
 * GDSmartBusStationAMapActivity with the station info.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智慧公交 线路列表界面
 *
 */
@SuppressLint("HandlerLeak")
public class GDSmartBusLineListActivity extends BaseActivity{
	private BusStationQuery busLineQuery;// 查询的条件
	private BusStationSearch busLineSearch;// 公交站点
	private LayoutInflater mInflater;
	private final static int RETURN_FROM_LINEINFO = 1001;
	private TextView listTitle;
	private TextView topTitle,toMap;// 标题栏
	private ListView lineList;
	private BaseActivity context;
	private String stationLng,stationLat;
	private String stationName="";
	private String stationInfo="";
	
	private LinesAdapter linesAdapter;
	/**
	 * Each entry holds the keys LINE_NO, LINE_NAME, LINE_STATION_FIRST and LINE_STATION_LAST; the
	 * shown code only appends to it, so its order is the order rows appear.
	 */
	private List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
	private final static String TAG = "BusLineListActivity";
	private final static int REQUEST_LINEINFO = 1;
	
	/**
	 * Message 0 closes the loading dialog and binds the results; message 1 shows the loading
	 * dialog.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoadingDialog();
				// The title resource is formatted with the number of collected lines, so three
				// lines puts 3 into the string.
				listTitle.setText(context.getResources().getString(R.string.bus_line_list_txt, lines.size()));
				// The adapter is created on the first result; after that only notifyDataSetChanged
				// is needed because it reads lines directly.
				if(linesAdapter == null){
					linesAdapter = new LinesAdapter();
					lineList.setAdapter(linesAdapter);
				}else linesAdapter.notifyDataSetChanged();
				break;
			case 1:
				startLoadingDialog(context, null);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_line_list);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These extras feed the page title, the search query and the intents started from this
		// screen.
		stationName = getIntent().getStringExtra("station_name");
		stationInfo = getIntent().getStringExtra("station_info");
		
		initView();
		// The search starts after initView because the callback path ends in handleMessage, which
		// uses listTitle and lineList.
		searchLine(stationName);
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		toMap = (TextView) findViewById(R.id.shareButton);
		listTitle = (TextView) findViewById(R.id.line_list_title);
		lineList = (ListView) findViewById(R.id.line_list);
		
		topTitle.setText(stationName+"站");
		toMap.setText(getResources().getString(R.string.station_postion_map_txt));
		
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes lines directly, matching the row getView drew at that position.
				Map<String, Object> map = lines.get(position);
				Intent intent = new Intent();
				intent.putExtra("lineNo", StringHelper.convertToString(map.get("LINE_NO")));
				intent.putExtra("lineName", StringHelper.convertToString(map.get("LINE_NAME")));
				intent.putExtra("isUpDown", StringHelper.convertToString(map.get("LINE_IS_UPDOWN")));
				intent.putExtra("stationName", stationName);
				intent.setClass(context, GDSmartBusLineInfoActivity.class);
				// Started for a result, but onActivityResult does nothing with what comes back.
				startActivityForResult(intent, REQUEST_LINEINFO);
			}

		});
		
		toMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GDSmartBusStationAMapActivity.class);
				intent.putExtra("stationInfo", stationInfo);
				intent.putExtra("stationName", stationName);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 开始进行公交站点搜索，收集经过该站点的线路
	 * 
	 * @param searchStationName
	 *            要查询的站点名
	 */
	public void searchLine(String searchStationName) {
		// Only the empty string is rejected here; any other name goes straight into the query.
		if ("".equals(searchStationName)) {
			Toast.makeText(context, "站点名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The query pairs the station name with the city from getAreaName().
		busLineQuery = new BusStationQuery(searchStationName,getAreaName());
		busLineSearch = new BusStationSearch(this, busLineQuery);

		busLineSearch.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener(){
			
			@Override
			public void onBusStationSearched(BusStationResult result, int rCode) {
                // Results are parsed only when rCode equals 1000; any other code is shown raw as a
                // toast.
                if (rCode == 1000) {
                    // The page count and station list must both be non-empty; otherwise a 查询结果为空
                    // toast is shown.
                    if (result != null && result.getPageCount() > 0 &&
                            result.getBusStations() != null &&
                            result.getBusStations().size() > 0) {
                        ArrayList<BusStationItem> busStationitems = (ArrayList<BusStationItem>) result
                                .getBusStations();

                        StringBuffer info = new StringBuffer();

                        // The search can return several stations with similar names; only items
                        // whose name equals the station name plus (公交站) add lines, e.g. 人民广场
                        // matches 人民广场(公交站) but not 人民广场东.
                        String targetString = stationName+"(公交站)";
                        
                        for (int i = 0; i < busStationitems.size(); i++) {
                        	BusStationItem temp = busStationitems.get(i);
                        	
                        	if(targetString.equals(temp.getBusStationName())){
                            	
                        		List<BusLineItem> busLineItems = temp.getBusLineItems();
                        		
                        		// A matching station with a null or empty line list adds nothing.
                        		if(busLineItems!=null&&busLineItems.size()>0){
                        			for(int j=0;j<busLineItems.size();j++){
                        				BusLineItem busLineItem = busLineItems.get(j);
                        				Map<String,Object>map = new HashMap<String,Object>();
                        				String lineName = busLineItem.getBusLineName();
                        				// This keeps the text before the first "(", so
                        				// "1路(东站--西站)" becomes "1路". A name with no "(" is
                        				// kept whole.
                        				int bracketIndex = lineName.indexOf("(");
                        				if (bracketIndex >= 0) {
                        					lineName = lineName.substring(0,bracketIndex);
                        				}
                        				// The line id is kept as LINE_NO and passed on as lineNo
                        				// when the row is tapped.
                        				map.put("LINE_NO", busLineItem.getBusLineId());
                        				map.put("LINE_NAME", lineName);
                        				map.put("LINE_STATION_FIRST", busLineItem.getOriginatingStation());
                        				map.put("LINE_STATION_LAST", busLineItem.getTerminalStation());
                        				lines.add(map);
                        			}
                        		}

                        		
                        	}
                        }
                    } else {
                        Toast.makeText(context, "查询结果为空",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, String.valueOf(rCode),Toast.LENGTH_SHORT).show();
                }
                
                // Sent on every path, including errors and empty results, so handleMessage case 0
                // always runs and the title shows the current count.
                mHandler.sendEmptyMessage(0);
			}
			
		});
		
		// The query is set again with the same name and city before the asynchronous search
		// starts.
		busLineSearch.setQuery(new BusStationQuery(searchStationName, getAreaName()));// 设置公交站查询条件
		busLineSearch.searchBusStationAsyn();// 异步查询公交站信息
	}
	
	class LinesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list or a position past the end instead of throwing.
			return lines != null && lines.size() > 0 && lines.size() > position ? lines.get(position) : null;
		}

		@Override
		public long getItemId(int id) {
			// The item id is just the position.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinesHolder holder;
			// Reads lines without a bounds check, relying on getCount to keep position in range.
			Map<String,Object> map = lines.get(position);
			// New rows are inflated once and their views cached in a LinesHolder tag; recycled
			// rows reuse the cached views.
			if(convertView == null){
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_lines_list_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.lineInfo);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			}else holder = (LinesHolder) convertView.getTag();
			
			// The type image is hidden on every row.
			holder.typeImg.setVisibility(View.GONE);
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			// The second text line is the resource string filled with the first and last stations
			// of the line.
			holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_line_info_txt, StringHelper.convertToString(map.get("LINE_STATION_FIRST"))
					, StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
			return convertView;
		}
	
		private class LinesHolder{
			private ImageView typeImg;
			private TextView lineName;
			private TextView lineInfo;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog is stopped here so it does not outlive the activity.
		context.stopLoadingDialog();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
