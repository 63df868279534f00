/*
 * Shows a full-screen popup at the bottom of the screen listing the bus lines that stop at one
 * station, each with live arrival estimates. The detailed constructor stores the station,
 * coordinates and distance, then calls onCreate, which binds the views, wires the refresh button
 * and row clicks, starts initAdapter and shows the window. initAdapter fetches the line list
 * asynchronously through SmartBusIcityClient and stores it in listInfo, which both MyAdapter and
 * the row click handler read. For each row MyAdapter turns up to three bus positions into arrival
 * times through calculateBusArrivalTime, and tapping a row opens the line detail screen.
 */
package com.bribetor.icity.ui.newsmartbus.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点线路信息pop
 */
public class New2MenuPopuToastWindow extends PopupWindow {
	/**
	 * Used by MyAdapter to build row views; every constructor sets it.
	 */
	private LayoutInflater mInflater;
	private BaseActivity context=null;
	private View view=null;
	private View layout=null;
	private ListView listView=null;
	private TextView clickTv=null;
	private MyAdapter adapter=null;
	private String stationId;
	private String name;
	/**
	 * Sent with stationId in the line-list request, while stationLat and stationLng below are the
	 * target point of each arrival estimate.
	 */
	private String centerLat;
	private String centerLng;
	private String stationLat;
	private String stationLng;
	private TextView distance;
	private TextView stationName;
	private List<Map<String, Object>> info;
	private ImageView refresh;
	private int screenWidht;
	public  int screenHeight;
	/**
	 * Shown in the header after being multiplied by 1000 and labeled in meters.
	 */
	private double computerDistance;
	/**
	 * Reassigned to the current row's bus list on each getView call, so it only holds the most
	 * recently rendered row.
	 */
	List<Map<String, Object>> mapList = new ArrayList<Map<String,Object>>();
	/**
	 * Stores only the activity and inflater; no layout is inflated or shown, so onCreate and the
	 * listener setters need another constructor.
	 */
	public New2MenuPopuToastWindow(BaseActivity context){
		this.context=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public New2MenuPopuToastWindow(BaseActivity context, View view) {
		this.context = context;
		this.view = view;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.define_popu_menu, null);
		setContentView(layout);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onCreate();
	}

	public New2MenuPopuToastWindow(BaseActivity context, View view,
			int screenWidht, int screenHeight,String stationId, String name, String centerLat, 
			String centerLng,String stationLat,String stationLng, Double computerDistance) {
		this.context = context;
		this.stationId = stationId;
		this.name = name;
		this.centerLat = centerLat;
		this.centerLng = centerLng;
		this.stationLat=stationLat;
		this.stationLng=stationLng;
		this.view = view;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		this.computerDistance = computerDistance;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.define_popu_menu, null);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(layout);
		// All fields are assigned before this call because onCreate shows the station name and
		// starts the request that uses stationId and the coordinates.
		onCreate();

	}

	public void onCreate() {
		setFocusable(true);
		listView = (ListView) layout.findViewById(R.id.popu_menu_list);
		clickTv = (TextView) layout.findViewById(R.id.clickTv);
		distance = (TextView) layout.findViewById(R.id.tv_distance);
		stationName = (TextView) layout.findViewById(R.id.station_line_name);
		stationName.setText(name);
		refresh = (ImageView) layout.findViewById(R.id.img_refresh);
		refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh re-runs the whole request; the current rows stay until a non-empty
				// response arrives.
				initAdapter();
				
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, int position, long l) {
				stationName.setText(name);
				// Reads listInfo from the last successful response, the same list MyAdapter
				// renders, so the position maps to the tapped row.
				Map<String, Object> map = listInfo.get(position);
				String line_name = StringHelper.convertToString(map.get("LINE_NAME"));
				String line_no = StringHelper.convertToString(map.get("LINE_NO"));
				String is_up_down = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				// name is the station name field, not a row value, and is passed on as the
				// stationName extra.
				openLineInfoActivity(line_no, line_name, is_up_down,name);
			}
		});
		// The request starts before the window is shown; rows appear only once the callback fills
		// listInfo.
		initAdapter();
		layout.setFocusableInTouchMode(false);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		update();
		setAnimationStyle(R.style.popu_anim_style);
		// 设置背景，使点击外部可关闭
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Set only by initAdapter's success callback and stays null until the first non-empty
	 * response.
	 */
	private List<Map<String, Object>> listInfo;

	/**
	 * Opens the loading dialog in onStart and closes it on success, error and failure alike. On a
	 * non-empty response the "body" list replaces listInfo; the adapter is created and attached
	 * the first time and only notified later, which works because MyAdapter reads the listInfo
	 * field on every call. A null or empty response leaves the list unchanged.
	 */
	public void initAdapter() {
		SmartBusIcityClient.getInstance().getSmartBusStationLineList(
				stationId, centerLat, centerLng, new MapResponseCallBack() {
					@Override
					public void onStart() {
						context.startLoadingDialog(context, "正在获取线路信息.....");
						super.onStart();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map resMap) {
						context.stopLoadingDialog();
						if (resMap != null && !resMap.isEmpty()) {
							listInfo = (List<Map<String, Object>>) resMap
									.get("body");
							if (adapter == null) {
								adapter = new MyAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						context.stopLoadingDialog();
						super.onError(throwable);
					}

					@Override
					public void onFail(String msg) {
						context.stopLoadingDialog();
						super.onFail(msg);
					}

				});
	}

	/**
	 * Rows match listInfo one to one; each entry carries the line fields plus a "data" list of
	 * approaching buses.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listInfo.size();
		}

		@Override
		public Object getItem(int i) {
			return listInfo.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		private class LinesHolder {
			private TextView item_t1;
			private TextView item_t2;
			private TextView item_t3;
			private TextView item_t4;
			private TextView item_t5;
			private TextView tv;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			String time1 = "";
			String time2 = "";
			String time3 = "";
			String tv = "";
			LinesHolder holder = null;
			Map<String, Object> map = listInfo.get(position);
			mapList = (List<Map<String, Object>>) map
					.get("data");
			Log.e("mapList", mapList.toString()+"-----"+mapList.size());
			// View holder reuse: a recycled row already carries its LinesHolder in its tag.
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.popu_list_define_item, null);
				holder.item_t1 = (TextView) convertView.findViewById(R.id.item_t1);
				holder.item_t2 = (TextView) convertView.findViewById(R.id.item_t2);
				holder.item_t3 = (TextView) convertView.findViewById(R.id.item_t3);
				holder.item_t4 = (TextView) convertView.findViewById(R.id.item_t4);
				holder.item_t5 = (TextView) convertView.findViewById(R.id.item_t5);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			if (mapList.size() == 0){
				time1 = "等待发车";
				time2 = "等待发车";
				time3 = "等待发车";
				holder.tv.setVisibility(View.GONE);
			}else if (mapList.size() == 1){
				holder.tv.setVisibility(View.VISIBLE);
				Map<String, Object> maps = calculateBusArrivalTime(StringHelper.convertToString(mapList.get(0).get("BUS_LNG")),
						StringHelper.convertToString(mapList.get(0).get("BUS_LAT")),stationLng,stationLat,
						StringHelper.convertToString(mapList.get(0).get("BUS_VELOCITY")),0);
				// The first bus uses mode 0, and its "Min" value is handled here as a count of
				// seconds.
				int sus = StringHelper.convertToInt(maps.get("Min"));
				int min = sus/60;
				
				// Under a minute the raw seconds are shown, otherwise rounded minutes, e.g. 150
				// seconds gives 2.5 and Math.round makes it 3, while 45 seconds shows 45 with the
				// seconds label.
				if(min <= 0){
					time1 = sus+"";
					time2="等待发车";
					time3="等待发车";
					tv = "秒";
				}else{
					float minute = sus/60f;
					time1 = Math.round(minute)+"";
					time2="等待发车";
					time3="等待发车";
					tv = "分";
				}
			}else if (mapList.size() == 2){
				holder.tv.setVisibility(View.VISIBLE);
				time3="等待发车";
				Map<String, Object> maps = calculateBusArrivalTime(StringHelper.convertToString(mapList.get(0).get("BUS_LNG")),
						StringHelper.convertToString(mapList.get(0).get("BUS_LAT")),stationLng,stationLat,
						StringHelper.convertToString(mapList.get(0).get("BUS_VELOCITY")),0);
				int sus = StringHelper.convertToInt(maps.get("Min"));
				int min = sus/60;
				if(min <= 0){
					time1 = sus+"";
					tv = "秒";
				}else{
					float minute = sus/60f;
					time1 = Math.round(minute)+"";
					tv = "分";
				}
				// The second bus uses mode 1, so its "Min" value is shown as returned, without the
				// seconds-to-minutes step.
				time2 = StringHelper.convertToString(calculateBusArrivalTime(StringHelper.convertToString(mapList.get(1).get("BUS_LNG")),
						StringHelper.convertToString(mapList.get(1).get("BUS_LAT")),stationLng,stationLat,
						StringHelper.convertToString(mapList.get(1).get("BUS_VELOCITY")),1).get("Min"));
			}else if (mapList.size() >= 3){
				holder.tv.setVisibility(View.VISIBLE);
				Map<String, Object> maps = calculateBusArrivalTime(StringHelper.convertToString(mapList.get(0).get("BUS_LNG")),
						StringHelper.convertToString(mapList.get(0).get("BUS_LAT")),stationLng,stationLat,
						StringHelper.convertToString(mapList.get(0).get("BUS_VELOCITY")),0);
				int sus = StringHelper.convertToInt(maps.get("Min"));
				int min = sus/60;
				if(min <= 0){
					time1 = sus+"";
					tv = "秒";
				}else{
					float minute = sus/60f;
					time1 = Math.round(minute)+"";
					tv = "分";
				}
				time2 = StringHelper.convertToString(calculateBusArrivalTime(StringHelper.convertToString(mapList.get(1).get("BUS_LNG")),
						StringHelper.convertToString(mapList.get(1).get("BUS_LAT")),stationLng,stationLat,
						StringHelper.convertToString(mapList.get(1).get("BUS_VELOCITY")),1).get("Min"));
				time3 = StringHelper.convertToString(calculateBusArrivalTime(StringHelper.convertToString(mapList.get(2).get("BUS_LNG")),
						StringHelper.convertToString(mapList.get(2).get("BUS_LAT")),stationLng,stationLat,
						StringHelper.convertToString(mapList.get(2).get("BUS_VELOCITY")),1).get("Min"));
			}
			String name = StringHelper.convertToString(map.get("LINE_NAME"));
			String line_station_first = StringHelper.convertToString(map.get("LINE_STATION_FIRST"));
			String line_station_last = StringHelper.convertToString(map.get("LINE_STATION_LAST"));
			// Cuts everything after the decimal point, e.g. 0.5 becomes "500.0" and then "500", so
			// the distance is truncated, not rounded.
			String mdistance = computerDistance*1000 +"";
			if (mdistance.contains(".")){
					String mcomputerDistance = mdistance.substring(0,mdistance.indexOf("."));
					mdistance = "距离 "+mcomputerDistance + "m";
				}else{
					mdistance = "距离 "+mdistance + "m";
				}
				// This header view sits outside the row, so every row render writes the same value
				// into it again.
				distance.setText(mdistance);
			holder.tv.setText(tv);
			holder.item_t1.setText(name);
			holder.item_t2.setText(time1);
			holder.item_t3.setText(line_station_first);
			holder.item_t4.setText(line_station_last);
			// The second and third estimates share one view, joined by a middle dot.
			holder.item_t5.setText(time2+"·"+time3);
			return convertView;
		}

	}

	/**
	 * 注册监听退出事件
	 * 
	 * @param listener
	 */
	public void setOnBackKeyListener(OnKeyListener listener) {
		// Key events come through the root layout, which onCreate makes not focusable in touch
		// mode.
		layout.setOnKeyListener(listener);
	}

	/**
	 * 注册监听点击事件
	 * 
	 * @param clickListener
	 */
	public void setOutSideClickListener(OnClickListener clickListener) {
		// Clicks on the layout's clickTv view go to the given listener.
		clickTv.setOnClickListener(clickListener);

	}

	private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
	
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		// The extra is added only when the name is non-empty, so the detail screen may get no
		// stationName key.
		if(!TextUtils.isEmpty(stationName)){
			intent.putExtra("stationName", stationName);
		}
		intent.setClass(context, New2SmartBusLineInfoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 方法说明：计算到站时间
	 * 
	 * @param busLng
	 *            车辆所在点经度
	 * @param busLat
	 *            车辆所在点纬度
	 * @param stationLng
	 *            站点所在点经度
	 * @param stationLat
	 *            站点所在点纬度
	 * @param busSpeed
	 *            车辆速度
	 * @param item
	 *            为0时按getBusArrivalTime计算，否则按getBusArrivalTimeString计算
	 * @return 到站距离和时间
	 */
	@SuppressWarnings("deprecation")
	private Map<String, Object> calculateBusArrivalTime(String busLng, String busLat,
			String stationLng, String stationLat, String busSpeed,int item) {
		// The bus point is converted with gps2Gaode and the station point with baidu2Gaode, so
		// both are in one frame before AMapUtils.calculateLineDistance measures the straight-line
		// distance in meters. Speed goes from km/h through KMH2MS and then getBusRightSpeed. When
		// item is 0, "Min" holds the result of getBusArrivalTime; for any other value it holds the
		// result of getBusArrivalTimeString. "Dis" always holds the distance string.
		Map<String, Object> resuleMap = new HashMap<String, Object>();
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		float busSpeedd = StringHelper.convertToFloat(busSpeed);
		LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
		LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd,stationLngd);
		double distence = AMapUtils.calculateLineDistance(busLatLng,StationLatLng);
		// The distance is cut to whole meters here and in both time calls below.
		resuleMap.put("Dis", DistanceUtil.GetBusArrivalDistanceString((int)distence));
		float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
		if(item==0){
			resuleMap.put("Min",DistanceUtil.getBusArrivalTime((int) distence, rightSpeed));
		}else{
			resuleMap.put("Min",DistanceUtil.getBusArrivalTimeString((int) distence, rightSpeed));
		}
		return resuleMap;
	}
}
