/*
 * Shows a popup anchored at the bottom of the screen that lists station names grouped under the
 * sorted keys of a map, and passes a tapped name to a Handler. The full constructor sorts the keys
 * into the static listTitles array before onCreate inflates the layout, attaches
 * StationsListAdapter and shows the window, so constructing an instance also displays it. Each
 * group has one child row holding a grid, whose ChildGridAdapter reads that group's list through
 * listTitles. A tap in the grid sends a message with what 6 and the station name as obj. The
 * back-key and cancel listeners can only be set after construction, because they attach to views
 * that onCreate finds.
 */
package com.bribetor.icity.ui.smartBusGD.custom;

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
import com.bribetor.icity.ui.smartbus.custom.MyGridView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class StationsPopuWin extends PopupWindow{
    private Context context;
    /**
     * Pixel size that onCreate sizes the window from; the two-argument constructor reads it from
     * the display metrics.
     */
    private int screenWidht ,screenHeight;
    //定义Map集合，存放数据源。
    private Map<String , List<String>>  stations;
    private View layout=null;
    private TextView canclePopuWin;
    private StationsListAdapter stationsAdapter;
    private ExpandableListView stationsListView;
    /**
     * Receives the tapped station name; only the six-argument constructor sets it.
     */
    private Handler mHandler;
    private View view = null;
    private LayoutInflater inflater = null;
    /**
     * Sorted group titles indexed by group position; being static, it is one array for all
     * instances, holding whatever the last getKeyArray call assigned.
     */
    public static String[] listTitles;

    /**
     * These two constructors leave stations unset and do not fill listTitles, so the list shows
     * no groups.
     */
    public StationsPopuWin(Context context, View view) {
        this.context = context;
        this.view = view;
        this.screenWidht = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.onCreate();
    }
    public StationsPopuWin(Context context, View view,int screenWidht,int screenHeight) {
        this.context = context;
        this.view = view;
        this.screenWidht = screenWidht;
        this.screenHeight = screenHeight;
        this.onCreate();
    }

    /**
     * getKeyArray runs before onCreate so that listTitles already matches stations when the
     * adapter is attached and the window is shown.
     */
    public StationsPopuWin(Context context, View view, int screenWidht, int screenHeight, Map<String, List<String>> stations, Handler mHandler) {
        this.context = context;
        this.view = view;
        this.screenWidht = screenWidht;
        this.screenHeight = screenHeight;
        this.stations = stations;
        this.mHandler=mHandler;
        this.getKeyArray();
        this.onCreate();
    }

    /**
     * Copies the map's keys into a new array and sorts it in String natural order, e.g. keys
     * {"B","A","C"} give ["A","B","C"]; an empty map gives an empty array and so no groups.
     */
    private void getKeyArray() {
        Set<String> set=stations.keySet();
        this.listTitles= new String[set.size()];
        set.toArray(this.listTitles);
        Arrays.sort(this.listTitles);
    }

    /**
     * Called from every constructor after the size fields (and, in the full constructor, the data)
     * are set, because it reads them.
     */
    public void onCreate(){
        // A focusable popup receives key events, and with the layout made focusable in touch mode
        // below, the listener from setOnBackKeyListener can see them.
        this.setFocusable(true);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout= inflater.inflate(R.layout.popu_stations_list_layout, null);
        this.setContentView(layout);
        layout.setFocusableInTouchMode(true);
        canclePopuWin=(TextView)layout.findViewById(R.id.cancle_popuwin);
        stationsListView=(ExpandableListView)layout.findViewById(R.id.station_list_view);
        stationsAdapter=new StationsListAdapter();
        stationsListView.setAdapter(stationsAdapter);
        //设置一级item点击的监听器  展开后面的收起来
        stationsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for(int i=0;i<stationsAdapter.getGroupCount();i++){
                    if(groupPosition!=i){
                        stationsListView.collapseGroup(i);
                    }
                }
                stationsListView.setSelection(groupPosition);
            }
        });
        //设置popuwindow弹窗的宽、高度
        this.setWidth((int)(screenWidht*1.0f));
        this.setHeight((int)(screenHeight*0.75f));
        this.setAnimationStyle(R.style.popu_anim_style);
        this.update();
        this.setOutsideTouchable(true);
        // The anchor view only supplies the window to show in; the popup sits at its bottom-right
        // corner with no offset.
        this.showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
    }

    /**
     * 设置返回键按下时响应的事件
     * @param mKeyListener
     */
    public void setOnBackKeyListener(View.OnKeyListener mKeyListener) {
        // The listener gets every key event the layout receives, not only back, so it must check
        // the key code itself.
        layout.setOnKeyListener(mKeyListener);
    }
    /**
     * 取消按钮的响应
     * @param mClickListener
     */
    public void setCancleClickListener(View.OnClickListener mClickListener){
        canclePopuWin.setOnClickListener(mClickListener);
    }

    /**
     * Adapter for the expandable list: one group per entry of listTitles and one child per group,
     * the grid of that group's names.
     */
    class StationsListAdapter extends BaseExpandableListAdapter{

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns a single name from the group's list, even though each group has only one
            // child row.
            return stations.get(StationsPopuWin.listTitles[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
          ChildHolder childHolder;
            // A recycled child row keeps its grid, but the grid gets a new adapter and click
            // listener on every bind, so both refer to this groupPosition.
            if(convertView==null){
                childHolder=new ChildHolder();
                convertView=inflater.inflate(R.layout.list_item_stations_child_layout,null);
                childHolder.childGrid=(MyGridView)convertView.findViewById(R.id.stations_child);
                convertView.setTag(childHolder);
            }else{
                childHolder=(ChildHolder)convertView.getTag();
            }
            childHolder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));
            childHolder.childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //将站名传到主线程。
                    Message msg = new Message();
                    // The grid position indexes the same list that ChildGridAdapter shows, so the
                    // message carries the tapped name; the receiving handler must match what 6.
                    msg.obj=stations.get(StationsPopuWin.listTitles[groupPosition]).get(position);
                    msg.what = 6;
                    mHandler.sendMessage(msg);
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child row per group; the grid inside it lays out every name of the group.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null when the titles are unset or the position is past their end.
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
            GroupHolder groupHolder;
            if(convertView==null){
                groupHolder=new GroupHolder();
                convertView=inflater.inflate(R.layout.list_item_stations_group_layout,null);
                groupHolder.groupTitle=(TextView)convertView.findViewById(R.id.group_title);
                groupHolder.flagImg=(ImageView)convertView.findViewById(R.id.group_flag_img);
                convertView.setTag(groupHolder);
            }else{
                groupHolder=(GroupHolder)convertView.getTag();
            }
            // The arrow image is set in both states on every bind, because the row view is reused
            // for other groups.
            groupHolder.groupTitle.setText(listTitles[groupPosition]);
            if(isExpanded){
                groupHolder.flagImg.setImageResource(R.drawable.offraic_down);
            }else{
                groupHolder.flagImg.setImageResource(R.drawable.city_arrow);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupHolder{
            private TextView groupTitle;
            private ImageView flagImg;
        }

        private class ChildHolder{
            private MyGridView childGrid;
        }
    }
    /**
     * Grid adapter for one group; it looks its list up through listTitles on each call, so it
     * follows the current map entry.
     */
    class ChildGridAdapter extends BaseAdapter{
        private int groupPosition;

        public ChildGridAdapter(int groupPosition){
            this.groupPosition=groupPosition;
        }

        @Override
        public int getCount() {
            // A key mapped to null yields an empty grid instead of a size call on null.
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
            Holder holder;
            if(convertView==null){
                holder=new Holder();
                convertView=inflater.inflate(R.layout.list_item_station_name_layout,null);
                holder.postionName=(TextView)convertView.findViewById(R.id.station_name);
                convertView.setTag(holder);
            }else{
                holder=(Holder)convertView.getTag();
            }
            holder.postionName.setText(stations.get(listTitles[groupPosition]).get(position));
            return convertView;
        }
        private class Holder{
            private TextView postionName;
        }
    }

}
