/*
 * Shows bus stations near the user's last cached location, with the lines that stop at each, and
 * opens a line's detail screen when a line is tapped. onFragmentShow converts the cached position
 * to Baidu coordinates and starts GetNearStationsTask. That task fetches stations off the main
 * thread and posts messages to mHandler to show, then dismiss, a loading dialog. The task replaces
 * the contents of nearStations, the shared list that StationListAdapter and every ChildGridAdapter
 * read directly, and the handler then refreshes the list and expands every group. Each station
 * group has a single child row holding a grid of its lines.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.smartbus.custom.StationsPopuWin;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Description: 智慧公交--站点显示Fragment
 * 使用到的地图参数均为百度地图参数
 * 当前定位经纬度经过转化,转化为百度地图经纬度后使用
 */
@SuppressLint("HandlerLeak")
public class NewSmartBusStationsFragment extends Fragment{
	/**
	 * Host activity, cast from getActivity(); it supplies the user id and account, the loading
	 * dialog, saved parameters and click statistics.
	 */
	private BaseActivity context;
	private View view;
    
    private RelativeLayout nearLayout;
    private ExpandableListView nearList;
    private StationListAdapter nearAdapter;
    
    private RelativeLayout resultLayout;
    private TextView titleTv;
    
    private List<Map<String,String>> resultStations=new ArrayList<Map<String,String>>();
    /**
     * Stations from the last query, each a map read for STATION_NAME, DISTANCE and a lines list;
     * adapters index into it by group position, and it is refilled in onPostExecute on the main
     * thread just before a refresh message.
     */
    public  List<Map<String,Object>> nearStations=new ArrayList<Map<String,Object>>();
    
    private LayoutInflater mInflater;
    private StationListAdapter resultAdapter;
    
    private StationsPopuWin stationsWin;
	private boolean isShowPopu = false;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Guards onFragmentShow so the station query starts at most once per fragment instance,
	 * counting from the first show that finds a cached location.
	 */
	private boolean isFirstShow = true;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_new_smart_bus_near_stations, null);
        // The host must be a BaseActivity; any other activity makes this cast throw.
        context = (BaseActivity) getActivity();
        mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
        initView();
        return view;
    }
    
    private void initView(){
    	nearLayout=(RelativeLayout) view.findViewById(R.id.near_layout);
        nearList=(ExpandableListView) view.findViewById(R.id.near_list);
        nearAdapter=new StationListAdapter();
        nearList.setAdapter(nearAdapter);
    }
    
    public void onFragmentShow() {
    	// The flag is cleared only once a fix is cached, so a show before the first fix tries
    	// again on the next show.
    	if(isFirstShow){
    		//页面显示时,取当前位置,并请求网络数据
    		Log.e("----", "---"+Cache.LOCATION_LATITUDE+":"+Cache.LOCATION_LONGITUDE);
    		if(Cache.LOCATION_LATITUDE != 0.0 && Cache.LOCATION_LONGITUDE != 0.0){
    			isFirstShow = false;
    			// The cached fix goes through gaode2Baidu because, as the class notes, map
    			// coordinates are used in Baidu form; both values reach the task as strings.
    			LatLng lat = DistanceUtil.gaode2Baidu(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
    			new GetNearStationsTask().execute(String.valueOf(lat.latitude),String.valueOf(lat.longitude));
    		}
    	}
	}
    
    /**
     * 查询附近站点任务
     */
    class GetNearStationsTask extends AsyncTask<String, Void, List<Map<String,Object>>>{
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetNearStationsTask", "doInBackground..."+params[0]);
			// This runs on the worker thread, so the loading dialog is started through message 4
			// to mHandler rather than directly; the matching message 3 comes from onPostExecute.
			mHandler.sendEmptyMessage(4); 
			List<Map<String,Object>> result=null;
			IcityDataApi api = new IcityDataApi();
			String lat = params[0];
			String lng = params[1];
			result = doGetResult(api,lat,lng);
			return result;
		}
		
		/**
		 * 请求附近站点及线路,失败时返回null
		 */
		@SuppressWarnings("unchecked")
		private List<Map<String,Object>> doGetResult(IcityDataApi api, String lat, String lng) {
			// A res_code other than "0" logs res_msg and yields null; any exception, including one
			// from a null map, is caught and also yields null, so the caller only checks for null.
			List<Map<String, Object>> result = null;
			Map<String, Object> map = new HashMap<String, Object>();
			String resCode = "";
			try {
				map=api.getNearStationsAndLines(context.getUserId_2(),context.getUserAccount(), lat, lng);
				resCode = StringHelper.convertToString(map.get("res_code"));
				// Success needs res_code to be exactly "0"; the station list is then taken
				// unchecked from bus_near_stations and may itself be null.
				if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
					result = (List<Map<String,Object>>) map.get("bus_near_stations");
				} else {
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(map.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The list is emptied whatever the outcome, so a failed query shows no stations rather
			// than stale ones.
			if(nearStations==null){
				nearStations=new ArrayList<Map<String,Object>>();
			}else{
				nearStations.clear();
			}
			if(result!=null){
				Map<String,String> maps = new HashMap<String,String>();
	        	// The list is saved as its toString() text under bus_near_stations through
	        	// savaInitParams.
	        	maps.put("bus_near_stations",result.toString());
	        	//保存站点列表信息
	        	context.savaInitParams(maps);
				nearStations.addAll(result);
			}else{
				if(context!=null){
					Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
				}
			}
			// Sent on both paths, so the loading dialog is dismissed and the list redrawn whether
			// or not the query succeeded.
			mHandler.sendEmptyMessage(3); 
		}
		
	}
    
	/**
	 * 站点线路列表adapter
	 */
    class StationListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each group reports one child, so only position 0 is asked for here; the grid adapter
			// covers the rest of the lines.
			return ((List) nearStations.get(groupPosition).get("lines"))
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int i) {
			// Every station has exactly one child: the grid row built in getChildView that shows
			// all of its lines.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns null for a position past the end instead of throwing.
			if(nearStations!=null&&nearStations.size()>groupPosition){
				return nearStations.get(groupPosition);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			return nearStations.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ChildHolder holder;
			if (null == convertView) {
				holder = new ChildHolder();
				convertView = mInflater.inflate(R.layout.new_smartbus_stations_child_lines_layout, null);
				holder.childGrid=(MyGridView) convertView.findViewById(R.id.stations_child);
				holder.childGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				convertView.setTag(holder);
			} else {
				holder=(ChildHolder) convertView.getTag();
			}
			// A new ChildGridAdapter bound to this group is set on every call, so a recycled row
			// shows the lines of the group now being drawn, not the one it was built for.
			holder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));
			holder.childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid position indexes the same lines list the grid adapter draws; the
					// detail screen opens with isUpDown "0" only when line number, line name and
					// station name are all non-empty.
					Map<String, String> lineInfo = (Map<String, String>) ((List) nearStations.get(groupPosition).get("lines")).get(position);
					String stationName=nearStations.get(groupPosition).get("STATION_NAME").toString();
					String lineNo = StringHelper.convertToString(lineInfo.get("LINE_NO"));
					String lineName = StringHelper.convertToString(lineInfo.get("LINE_NAME"));
					// 判断是否可以跳转到指定的界面
					 if(StringHelper.isNotEmpty(lineNo)&&StringHelper.isNotEmpty(lineName)&&StringHelper.isNotEmpty(stationName)){
			        	openLineInfoActivity(lineNo,lineName,"0",stationName);
			        }else{
			        	Toast.makeText(context, "哎呀,喵星人出错了~~~~请返回重来~~", Toast.LENGTH_SHORT)
			   				 .show();
			        }
				}
			});
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			Map<String,Object> map= nearStations.get(groupPosition);
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = mInflater.inflate(R.layout.new_smartbus_stations_group_item_layout, null);
				holder.stationName=(TextView) convertView.findViewById(R.id.column_name);
				holder.stationDistance=(TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder=(GroupHolder) convertView.getTag();
			}
			String distance="";
			// DISTANCE is treated as kilometres, scaled by 1000 and truncated to whole metres,
			// then left-padded to three characters: 7 gives "  7米", 62 gives " 62米", 500 gives
			// "500米"; 0.0625 becomes 62 because the cast drops the fraction.
			int d=(int) (StringHelper.convertToDouble(map.get("DISTANCE"))*1000);
			if(d<10){
				distance="  "+d+"米";
			}else if(d<100){
				distance=" "+d+"米";
			}else{
				distance=d+"米";
			}
			holder.stationName.setText(StringHelper.convertToString(map.get("STATION_NAME")));
			holder.stationDistance.setText(distance);
			return convertView;
		}
		
		private class ChildHolder {
			private MyGridView childGrid;
		}
		
		private class GroupHolder {
			private TextView stationName;
			private TextView stationDistance;
		}
	}
    
	/**
	 * Built with the no-argument constructor, the handler runs on the looper of the thread that
	 * creates the fragment, letting the worker thread trigger UI work: 4 shows the loading dialog;
	 * 3 dismisses it, refreshes the list and expands the groups.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				context.dismissLoadingDialog();
				nearAdapter.notifyDataSetChanged();
				if(nearStations.size()>0){
					// Every group is expanded so each station's line grid is visible without a
					// tap.
					for(int i=0;i<nearAdapter.getGroupCount();i++){
						nearList.expandGroup(i);
					}
				}
				break;
			case 4:
				if(context!=null){
					context.startLoadingDialog(context, null);
				}
				break;
			}
		}
	};
	
	class ChildGridAdapter extends BaseAdapter {  

        /**
         * Holds only the group position and reads that station's lines from nearStations on each
         * call, not from a copy.
         */
        public ChildGridAdapter(int groupPosition) {
            this.groupPosition = groupPosition;
        }
        
        private int groupPosition;

        @Override  
        public int getCount() {
        	// A station with no lines entry gets an empty grid.
        	return nearStations.get(groupPosition).get("lines") == null ? 0 : ((List) nearStations.get(groupPosition).get("lines")).size();
        }  

        @Override  
        public Object getItem(int position) {  
            return ((List) nearStations.get(groupPosition).get("lines")).get(position);  
        }  

        @Override  
        public long getItemId(int position) {  
            return position;  
        }  

        @SuppressWarnings("unchecked")
		@Override  
        public View getView(int position, View convertView, ViewGroup parent) {
        	Map<String,Object> value=(Map<String, Object>) ((List) nearStations.get(groupPosition).get("lines")).get(position);
        	ViewHolder holder;
        	
        	if(null==convertView){
        		holder = new ViewHolder();
        		convertView = mInflater.inflate(R.layout.new_smartbus_stations_child_lines_item_layout, null); 
        		holder.lineName=(TextView) convertView.findViewById(R.id.line_name);
        		convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
            holder.lineName.setText(StringHelper.convertToString(value.get("LINE_NAME")));
            return convertView;  
        }  

        private class ViewHolder {  
            private TextView lineName;  
        }  
    } 
	
	/**
	 * 跳转至线路详情页面
	 * @param lineNo
	 * @param lineName
	 * @param isUpDown
	 * @param stationName 选中站点
	 */
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName){
		Intent intent=new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown",isUpDown);
		// The stationName extra is added only when it is non-empty; the click is then recorded as
		// Event_Bus_Station_Line before the line screen starts.
		if(!TextUtils.isEmpty(stationName)){
			intent.putExtra("stationName", stationName);
		}
		//事件统计
		context.viewClick(context,"Event_Bus_Station_Line");
		intent.setClass(context, NewSmartBusLineInfoActivity.class);
		startActivity(intent);
	}
}
