/*
 * Renders a city-services screen with a weather tile and a list of columns, each showing a grid of
 * app entries. onCreateView registers a receiver for area-code changes and starts GetCityService,
 * which fetches service data in the background, hands it to the host activity through
 * savaInitCityServiceParams, then calls getData. getData rebuilds the shared columnList from
 * getInitCityServiceParams and refreshes the weather tile, and it also runs from onResume and
 * whenever the fragment is shown again. ColumnListAdapter gives each column exactly one child row,
 * which hosts a ChildGridAdapter that reads that column's apps from columnList.
 */
package com.bribetor.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.app.newWeatherDetailActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CityServerFragment_20171012back extends Fragment implements View.OnClickListener{

    private View view;
    /**
     * Assigned in onCreateView by casting getActivity(), so the hosting activity must be a
     * BaseActivity; every helper below depends on it being set.
     */
    private BaseActivity context;
    private TextView topTitle;
    private TextView cityName;
    private LinearLayout cityLayout;
    private ExpandableListView columnListView;
    private ImageView weather_img;
    private RelativeLayout weather_rl;
    private TextView weather_tv;
    /**
     * Null until onCreateView runs; both adapters use it to inflate their rows.
     */
    private LayoutInflater mInflater = null;
    /**
     * Shared by ColumnListAdapter and every ChildGridAdapter, which read it by index on each call;
     * getData refills it in place.
     */
    private List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
    private ColumnListAdapter columnListAdapter;
    /**
     * Registered in onCreateView and unregistered in onDestroy. On an area change it starts a new
     * fetch, updates the city label at once, and wipes four bus-route preference files, because
     * their contents belong to the previous area.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; it is the same string added to the IntentFilter in
            // onCreateView.
            if(intent.getAction().equals("action_area_code_refreshed")){
                new GetCityService().execute();
                updateAreaName();
                // 当地区code发生变化时，统一删除高德地图地图模块相关缓存数据
                removeGDIndexHistoryLines();
                removeGDSearchHistoryLines();
                removeGDCollectLines();
                removeGDTransferLines();

            }
        }
    };

    // 高德地图模块相关缓存数据删除方法
    private void removeGDIndexHistoryLines(){
        // clear() removes every key in the named file, and commit() writes synchronously, so the
        // data is gone before the new fetch's result is shown; the three methods below follow the
        // same pattern for their own files.
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",
                BaseActivity.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
    private void removeGDSearchHistoryLines(){
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO",
                BaseActivity.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
    private void removeGDCollectLines(){
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",
                BaseActivity.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
    private void removeGDTransferLines(){
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO",
                BaseActivity.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_icity_server_layout2, null);
        // Must run before initView, which reads the area name through this field.
        context = (BaseActivity) getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_area_code_refreshed");
        // Registered before the first fetch starts, so an area change during that fetch still
        // triggers a refetch.
        context.registerReceiver(receiver,intentFilter);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(view);
        // First fetch; until it returns, onResume's getData renders whatever
        // getInitCityServiceParams already holds, or returns early if that is empty.
        new GetCityService().execute();
        return view;
    }

    private void initView(View view) {
        topTitle = (TextView) view.findViewById(R.id.city_top_title);
        cityName = (TextView) view.findViewById(R.id.city_name);
        cityLayout = (LinearLayout) view.findViewById(R.id.city_local_layout);
        weather_img = (ImageView) view.findViewById(R.id.weather_img);
        weather_tv = (TextView) view.findViewById(R.id.weather_tv);
        weather_rl = (RelativeLayout) view.findViewById(R.id.weather_rl);
        columnListView = (ExpandableListView) view.findViewById(R.id.column_list_view);

        topTitle.setText("城市服务");
        // Shows the area name at once, before any service data arrives.
        cityName.setText(context.getAreaName());
        cityLayout.setOnClickListener(this);
        // The choice depends on weatherDetailStyle as last set by getData; with the default "00A"
        // a tap opens the local weather detail activity.
        weather_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 00B：打开外部天气页面，其他：本地天气详情
                if("00B".equals(weatherDetailStyle)){
                    context.viewExternalWeather(context,weatherDetailURL);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(context, newWeatherDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * Showing or hiding a fragment calls this rather than onResume, so the screen is refreshed
     * here when it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {// 此界面可见时调用
            getData();
        }
    }

    public void updateAreaName(){
        cityName.setText(context.getAreaName());
    }

    private String weatherfrom = "icity";
    /**
     * Defaults used until getData copies "detail_style" and "detail_url" from the weather data.
     */
    private String weatherDetailStyle = "00A";
    private String weatherDetailURL = "";
    /**
     * Rebuilds the screen from the host's stored parameters. If there are none, only the city
     * label changes and the weather tile and list keep their previous state.
     */
    private void getData(){
        cityName.setText(context.getAreaName());
        Map map = context.getInitCityServiceParams();
        if(map == null || map.size()==0){
            return;
        }
        Map<String,Object> weather = (Map)map.get("weather");
        // With no weather entry the tile is hidden rather than left showing old data.
        if(weather !=null && weather.size()>0){
            weather_rl.setVisibility(View.VISIBLE);
            weather_tv.setText(StringHelper.convertToString(weather.get("current_weather")));
            String day_img = StringHelper.convertToString(weather.get("day_img"));
            String night_img = StringHelper.convertToString(weather.get("night_img"));
            weatherDetailStyle = StringHelper.convertToString(weather.get("detail_style"));
            weatherDetailURL = StringHelper.convertToString(weather.get("detail_url"));
            // Only the day image is loaded; on a load failure the bundled weather icon is shown.
            Glide.with(context).load(day_img)
                    .crossFade(500)
                    .error(R.drawable.weather_64_64_icon)
                    .into(weather_img);

        }else{
            weather_rl.setVisibility(View.GONE);
        }

        // Cleared rather than replaced, so the adapters, which read this field, see the new
        // columns after notifyDataSetChanged.
        if(columnList == null){
            columnList = new ArrayList<Map<String, Object>>();
        }else{
            columnList.clear();
        }
        // Each top-level entry is a column map whose own "appList" key holds that column's app
        // maps.
        List<Map<String, Object>> appList = (List<Map<String, Object>>)map.get("appList");
        if(appList != null && appList.size() > 0){
		    for(int i = 0; i < appList.size(); i++) {
                List<Map<String,Object>> list1 = (List<Map<String, Object>>) appList.get(i).get("appList");
                if (list1 != null && list1.size() > 0) {
                    // Pads an odd count with an empty map so the grid rows stay filled: 5 apps
                    // become 6 entries. The padding changes the stored list itself, so a second
                    // getData on the same data sees 6 and adds nothing. The grid adapter hides
                    // views for empty maps and the click handler ignores them.
                    if (list1.size() % 2 == 1) { // 奇数列 需要添加空数据保持右侧对齐
                        Map<String, Object> customApp = new HashMap<String, Object>();
                        ((List<Map<String,Object>>) appList.get(i).get("appList")).add(customApp);
                    }
                }
            }
        }
        if(appList != null){
            columnList.addAll(appList);
        }

        // The adapter and group listener are created once; later calls only notify it of the new
        // data.
        if(columnListAdapter == null){
            columnListAdapter = new ColumnListAdapter();
            columnListView.setAdapter(columnListAdapter);
            columnListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes group clicks, so tapping a column header never
                    // collapses it.
                    return true;
                }
            });
        }else{
            columnListAdapter.notifyDataSetChanged();
        }
        // Runs after every refresh so that all columns, including newly added ones, are shown
        // expanded.
        for (int i = 0; i < columnListAdapter.getGroupCount(); i++) {
            columnListView.expandGroup(i);
        }
    }

    /**
     * Only the city selector is handled. Without a network connection it defers to the host's
     * setNetConnection instead of opening the city picker.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.city_local_layout:
                if(context.getNetWorkState()){
                    intent = new Intent();
                    intent.setClass(context, SelectCityActivity.class);
                    startActivity(intent);
                    // Called right after startActivity so that the custom enter and exit
                    // animations apply to this transition.
                    context.overridePendingTransition(R.anim.city_in,R.anim.main_out);
                    //统计点击城市切换事件
                    context.viewClick(context, "Event_5_Location_Switch");
                }else{
                    context.setNetConnection(context);
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and uses the same context.
        context.unregisterReceiver(receiver);
    }

    //切换地区获取城市相关应用
    class GetCityService extends AsyncTask<String, Void, Map<String, Object>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the response only when "res_code" is "0"; any other code, a missing code or an
         * exception yields null, which onPostExecute ignores.
         */
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi dapApi = new IcityDataApi();
            Map<String, Object> map = null;
            try {
                // The request carries the user id, account, current time and the area code read at
                // the moment the task runs.
                map = dapApi.getCitiyServiceInfo(context.getUserId_2(),context.getUserAccount(), TimeHelper.getCurrentTime(), context.getAreaCode());
                String result = StringHelper.convertToString(map.get("res_code"));
                if(StringUtils.isNotBlank(result) && "0".equals(result)){
                    return map;
                }else{
                    map = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                map = null;
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if(result !=null && !result.isEmpty()){
                context.savaInitCityServiceParams(result);
                getData();
            }
        }
    }

    /**
     * Each group is one column map, and each group has a single child row that holds a grid of the
     * column's apps.
     */
    class ColumnListAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, and they are reported as stable.
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // With one child per group the list only asks for child 0, which here returns the
            // column's first app map.
            return ((List<Map<String,Object>>)columnList.get(groupPosition).get("appList")).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflated row views are reused through the tag; only the grid's adapter and click
            // listener are replaced on every bind.
            ChildHolder holder = null;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = mInflater.inflate(R.layout.city_server_child_layout2,
                        null);
                holder.childGrid = (MyGridView) convertView
                        .findViewById(R.id.stations_child);
                holder.childGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // A fresh grid adapter is bound to this column's index on every bind, so a recycled
            // row always shows the right column.
            holder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));
            holder.childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The app is looked up by grid position in the same column; padding entries
                    // are empty maps and fail the size check, so tapping them does nothing.
                    Map<String,Object> appMap = ((List<Map<String,Object>>) columnList.get(groupPosition).get("appList")).get(position);
                    if(appMap != null && appMap.size()>0){
                        String areas = StringHelper.convertToString(appMap.get("areaCode"));
                        // The app is usable when its "areaCode" string contains the current area
                        // code as a substring. A match copies the app fields into an IcityAppInfo
                        // and opens it through the host; otherwise AppUnOpenActivity is started
                        // with the app name, its areas and its code.
                        if(areas !=null && areas.contains(context.getAreaCode())){
                            IcityAppInfo appInfo = new IcityAppInfo();
                            appInfo.setAppId(StringHelper.convertToString(appMap.get("id")));
                            appInfo.setAppCode(StringHelper.convertToString(appMap.get("code")));
                            appInfo.setAppName(StringHelper.convertToString(appMap.get("name")));
                            appInfo.setAppImage(StringHelper.convertToString(appMap.get("img")));
                            appInfo.setAppType(StringHelper.convertToString(appMap.get("app_type")));
                            appInfo.setFlag(StringHelper.convertToString(appMap.get("is_selected")));
                            appInfo.setMethod(StringHelper.convertToString(appMap.get("apk_method")));
                            appInfo.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));
                            appInfo.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));
                            appInfo.setSeq(StringHelper.convertToString(appMap.get("seq")));
                            appInfo.setIsShare(StringHelper.convertToString(appMap.get("is_share")));
                            appInfo.setShareContent(StringHelper.convertToString(appMap.get("share_content")));
                            appInfo.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));
                            appInfo.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
                            appInfo.setUseable(StringHelper.convertToString(appMap.get("useable")));
                            appInfo.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
                            appInfo.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
                            appInfo.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                            appInfo.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
                            context.openApp(appInfo);
                        }else{
                            String appCode = StringHelper.convertToString(appMap.get("code"));
                            Intent intent = new Intent();
                            intent.setClass(context, AppUnOpenActivity.class);
                            intent.putExtra("app_name",StringHelper.convertToString(appMap.get("name")));
                            intent.putExtra("open_area", areas);
                            intent.putExtra("appCode", appCode);
                            startActivity(intent);
                        }

                    }
                }

            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per column: the grid row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Out-of-range positions yield null here, unlike getGroupView, which indexes
            // columnList directly.
            Object o = null;
            if(columnList !=null && columnList.size() > groupPosition){
                o = columnList.get(groupPosition);
            }
            return o;
        }

        @Override
        public int getGroupCount() {
            return columnList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            Map<String,Object> map = columnList.get(groupPosition);
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.city_server_group_item_layout_new3,
                        null);
                holder.columnName = (TextView) convertView
                        .findViewById(R.id.column_name);
                holder.columnIcon = (ImageView) convertView.findViewById(R.id.column_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Only the name is bound; the icon view is looked up but left as inflated.
            holder.columnName.setText(StringHelper.convertToString(map.get("column_name")));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupHolder {
            private TextView columnName;
            private ImageView columnIcon;
        }

        private class ChildHolder {

            private MyGridView childGrid;
        }

    }

    /**
     * Adapts one column's app list to the grid. It holds only the column index and reads
     * columnList again on every call, so it reflects getData's refill as long as the index stays
     * valid.
     */
    class ChildGridAdapter extends BaseAdapter {
        private int groupPosition;
        public ChildGridAdapter(int groupPosition) {
            this.groupPosition = groupPosition;
        }
        @Override
        public int getCount() {
            int d = 0;
            Object object = columnList.get(groupPosition).get("appList");
            // A column without an "appList" key shows an empty grid.
            d = object == null ? 0 : ((List<Map<String,Object>>) columnList.get(groupPosition).get("appList")).size();
            return d;
        }

        @Override
        public Object getItem(int position) {
            return ((List<Map<String,Object>>) columnList.get(groupPosition).get("appList")).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String,Object> map = ((List<Map<String,Object>>) columnList.get(groupPosition).get("appList")).get(position);
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.city_server_app_item_layout_new3, null);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                holder.appName = (TextView) convertView.findViewById(R.id.appName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Padding entries hide both views but still take a grid cell, which keeps the row
            // aligned.
            if(map != null && map.size() > 0){
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appName.setVisibility(View.VISIBLE);

                String areas = StringHelper.convertToString(map.get("areaCode"));
                // The same substring test as the click handler picks the active image "img" or the
                // disabled image "unuse_img"; both fall back to the default app icon.
                if(areas != null && areas.contains(context.getAreaCode())){
                    Glide.with(context).load(StringHelper.convertToString(map.get("img")))
                            .error(R.drawable.app_default_icon)
                            .placeholder(R.drawable.app_default_icon)
                            .crossFade(500)
                            .into(holder.appIcon);
                }else{
                    Glide.with(context).load(StringHelper.convertToString(map.get("unuse_img")))
                            .placeholder(R.drawable.app_default_icon)
                            .error(R.drawable.app_default_icon)
                            .crossFade(500)
                            .into(holder.appIcon);
                }

                holder.appName.setText(StringHelper.convertToString(map.get("name")));
            }else{
                holder.appIcon.setVisibility(View.GONE);
                holder.appName.setVisibility(View.GONE);
            }
            return convertView;
        }
        private class ViewHolder{
            private ImageView appIcon;
            private TextView appName;
        }
    }

}
