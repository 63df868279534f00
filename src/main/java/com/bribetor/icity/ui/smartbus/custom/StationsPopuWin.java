/*
 * Shows a popup that spans the full screen width and three quarters of its height, listing station
 * names grouped under the sorted keys of a map; every constructor ends by showing it. Each group
 * header is one key, and its single child row holds a grid of that key's names. Tapping a name
 * sends it to the supplied Handler as a message with what 6. Expanding a group collapses all the
 * others. The sorted keys live in the static listTitles, written by the map-taking constructor and
 * read by both adapters, so all instances share them. Without a map, stations stays null and no
 * groups appear.
 */
package com.bribetor.icity.ui.smartbus.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class StationsPopuWin extends PopupWindow{

	private Context context;
	
	
	private LayoutInflater inflater = null; 
	
	private View view = null; 
	
	private View layout = null;
	
	private TextView	canclePopuWin;
	
	private ExpandableListView stationsListView;
	private StationsListAdapter stationsAdapter;
	private Map<String,List<String>> stations;
	/**
	 * Sorted keys of stations, one per group, indexed by group position. It is static, so every
	 * instance reads the array written by the most recent map-taking constructor.
	 */
	public static String[] listTitles;
	
	/**
	 * Pixel sizes used only to size the popup in onCreate.
	 */
	private int			screenWidht;
	private int 		screenHeight;
	
	/**
	 * Receives the station-click messages; the first two constructors leave it null.
	 */
	private Handler mHandler;
	
	/**
	 * Takes the size from the display metrics. It leaves stations null, so getGroupCount reports
	 * zero groups.
	 */
	public StationsPopuWin(Context context,View view){
		this.context=context;
		this.view=view;
		this.screenWidht=context.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		
		onCreate();
	}
	public StationsPopuWin(Context context,View view,int screenWidht,int screenHeight){
		this.context=context;
		this.view=view;
		this.screenWidht=screenWidht;
		this.screenHeight=screenHeight;
		
		onCreate();
	}
	/**
	 * getKeyArray must run before onCreate, because onCreate shows the list and the adapters index
	 * listTitles. stations must be non-null here, since getKeyArray reads its keySet.
	 */
	public StationsPopuWin(Context context,View view,int screenWidht,int screenHeight,Map<String,List<String>> stations,Handler mHandler){
		this.context=context;
		this.view=view;
		this.screenWidht=screenWidht;
		this.screenHeight=screenHeight;
		this.stations=stations;
		this.mHandler=mHandler;
		//获取地名keyList
		getKeyArray();
		
		onCreate();
	}
	
	/**
	 * 获取地名keyList转成数组，数组按照a-z顺序排列
	 */
	private void getKeyArray() {
		Set<String> set = this.stations.keySet();
		listTitles = new String[set.size()];
		set.toArray(listTitles);
		// Sorts by natural String order (char values), so uppercase comes before lowercase:
		// {"b","A","a"} becomes {"A","a","b"}.
		Arrays.sort(listTitles);
	}
	
	/**
	 * Inflates the layout, wires the list and its expand listener, then sizes and shows the popup.
	 * Because it is public, each call inflates a fresh layout and replaces the content view.
	 */
	public void onCreate(){
		
		//需要设置一下此参数，点击外边可消失 默认false

        this.setFocusable(true);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		layout = inflater.inflate(R.layout.popu_stations_list_layout, null);
		
        this.setContentView(layout);
        
        // Lets the root view take focus in touch mode, so the listener passed to
        // setOnBackKeyListener can receive key events.
        layout.setFocusableInTouchMode(true);
		
        canclePopuWin = (TextView) layout.findViewById(R.id.cancle_popuwin);
        stationsListView = (ExpandableListView) layout.findViewById(R.id.station_list_view);
        stationsAdapter = new StationsListAdapter();
        stationsListView.setAdapter(stationsAdapter);
        
        stationsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open. With 3 groups, expanding group 1 collapses groups
				// 0 and 2.
				for (int i = 0; i < stationsAdapter.getGroupCount(); i++) {   
                    if (groupPosition != i) {   
                    	stationsListView.collapseGroup(i);   
                    }   
                }   
				// setSelection takes a flat list position. All earlier groups are now collapsed to
				// a single header row each, so group 2's header sits at flat row 2.
				stationsListView.setSelection(groupPosition);
				
			}
		});

        this.setWidth((int)(screenWidht*1.0f));

        // For example, a screen 1920 pixels high gives a popup 1440 pixels high.
        this.setHeight((int)(screenHeight*0.75f));

        this.setAnimationStyle(R.style.popu_anim_style);
        this.update();

        this.setOutsideTouchable(true);
        
        // The anchor view only supplies the window token. Gravity bottom|right with zero offsets,
        // plus full width, puts the popup flush along the bottom edge.
        this.showAtLocation(view,Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
	}
	
	/**
	 * 设置OnKeyListener用于监听返回键被点击
	 * @param listener
	 */
	public void setOnBackKeyListener(View.OnKeyListener listener){
		// Works only after onCreate has set layout, which every constructor does. The listener
		// receives every key on the root view, not just back, so it must filter.
		layout.setOnKeyListener(listener);
	}
	
	/**
	 * 给取消按钮绑定点击监听器
	 * @param listener
	 */
	public void setCancleClickListener(View.OnClickListener listener){
		// Nothing here dismisses the popup on click; the supplied listener decides what happens.
		canclePopuWin.setOnClickListener(listener);
	}
	
	/**
	 * 站点名称二级列表Grid适配器
	 */
	class ChildGridAdapter extends BaseAdapter{
		
		private int groupPosition;

		
		
		public ChildGridAdapter(int groupPosition) {
			super();
			this.groupPosition = groupPosition;
		}

		@Override
		public int getCount() {
			// A key with no list gives 0 cells; a list of 5 names gives 5 cells.
			return stations.get(listTitles[groupPosition])==null?0:stations.get(listTitles[groupPosition]).size();
		}

		@Override
		public Object getItem(int position) {
			return stations.get(listTitles[groupPosition]).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Recycled cells reuse the TextView kept in the tag instead of searching the layout
			// again.
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.list_item_station_name_layout, null);
				holder.postionName = (TextView)convertView.findViewById(R.id.station_name);
				
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			holder.postionName.setText(stations.get(listTitles[groupPosition]).get(position));
			return convertView;
		}
		private class Holder{
			private TextView postionName;
		}
	}
	
	
	
	/**
	 * 站点名称二级列表适配器
	 */
	class StationsListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// With one child per group, the list only asks for childPosition 0, which gives the
			// group's first name.
			return stations.get(listTitles[groupPosition]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			if(convertView == null){
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.list_item_stations_child_layout, null);
				holder.childGrid = (MyGridView) convertView.findViewById(R.id.stations_child);
				convertView.setTag(holder);
			}else{
				holder = (ChildHolder) convertView.getTag();
			}
			// A fresh grid adapter and click listener are bound on every call, because a recycled
			// row may have shown another group. The listener captures this groupPosition.
			holder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));
			holder.childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped name goes in obj and code 6 goes in what. The Handler delivers
					// the message on its own looper's thread.
					Message msg = new Message();
					msg.obj = stations.get(listTitles[groupPosition]).get(position);
					// 按站点名称查询
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child: the grid inside it lays out every name of the group.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns null when the titles are unset or the position is past the end.
			return listTitles!=null&&listTitles.length>groupPosition?listTitles[groupPosition]:null;
		}

		@Override
		public int getGroupCount() {
			// No stations, no groups: the titles may be unset or another instance's.
			return stations==null?0:listTitles.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if(convertView == null){
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.list_item_stations_group_layout, null);
				holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
				holder.flagImg = (ImageView) convertView.findViewById(R.id.group_flag_img);
				convertView.setTag(holder);
			}else{
				holder = (GroupHolder) convertView.getTag();
			}
			holder.groupTitle.setText(listTitles[groupPosition]);
			// The arrow icon swaps to match whether the group is expanded.
			if(isExpanded){
				holder.flagImg.setImageResource(R.drawable.offraic_down);
			}else{
				holder.flagImg.setImageResource(R.drawable.city_arrow);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// The ids are positions, so they stay stable only while stations and listTitles are
			// unchanged.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		private class ChildHolder{
			private MyGridView childGrid;
		}
		private class GroupHolder{
			private TextView groupTitle;
			private ImageView flagImg;
		}
		
	}
}
