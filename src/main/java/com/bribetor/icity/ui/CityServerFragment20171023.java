/*
 * Shows the city-service screen: a header with the current area name and weather, and a vertical
 * list of columns, each holding a grid of apps. GetCityService fetches the service data off the
 * main thread and saves it in the host activity. getData then reads only that saved data and fills
 * the header and the list adapter. getData also runs on resume and whenever the fragment is shown
 * again. An area-change broadcast triggers a new fetch, updates the area name and wipes four
 * stores of bus data. The two inner adapters render columns and app cells, and a tap opens an app
 * or a not-available screen depending on the app's area codes.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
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
import com.bribetor.icity.ui.cityService.CityServiceAdapter;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implements OnClickListener only for the city selector; the weather block and the app grids get
 * their own listeners.
 */
public class CityServerFragment20171023 extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Set in onCreateView. Area code and name, user ids, network state and the saved service
     * params are all read through it, so no method here may run before onCreateView.
     */
    private BaseActivity context;
    private TextView topTitle,cityName;
    private LinearLayout cityLayout;
    private ImageView weather_img;
    private TextView weather_tv;
    private RelativeLayout weather_rl;
    private RecyclerView columnListView;
    private CityServiceAdapter columnListAdapter;
  
    private LayoutInflater mInflater = null;
    /**
     * Holds the column maps, each with "column_name" and an inner "appList". getData refills it in
     * place, and the adapters below read it live on every call.
     */
    private List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
    /**
     * Registered in onCreateView and unregistered in onDestroy; it reacts only to the area-refresh
     * action.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action_area_code_refreshed")){



                // The fetch finishes later, so the area name below changes at once while the app
                // list still shows the old area until onPostExecute.
                new GetCityService().execute();

                updateAreaName();

                // These four wipes run on every area change, each committing synchronously on the
                // main thread.
                removeGDIndexHistoryLines();//删除巴士首页历史记录
                removeGDSearchHistoryLines();//删除巴士搜索历史记录
                removeGDCollectLines();//删除巴士收藏线路
                removeGDTransferLines();//删除巴士换成历史记录
            }
        }
    };

    private String weatherfrom = "icity";
    /**
     * With the default "00A", a weather tap opens the in-app detail screen until getData reads
     * "detail_style" from the server.
     */
    private String weatherDetailStyle = "00A";
    /**
     * Read only when the style is "00B".
     */
    private String weatherDetailURL = "";



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes in the XML are not applied.
        view = inflater.inflate(R.layout.fragment_icity_server_layout3, null);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        context = (BaseActivity) getActivity();


        IntentFilter filter = new IntentFilter();
        filter.addAction("action_area_code_refreshed");
        context.registerReceiver(receiver,filter);


        // The inner adapters inflate every row with this, so it must be set before any of them
        // builds views.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(view);
        // onResume runs after this and calls getData with whatever params are already saved, so
        // older data may show until this fetch completes.
        new GetCityService().execute();
        return view;
    }

    private void removeGDIndexHistoryLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", context.MODE_PRIVATE);
        // commit() writes to storage before returning and clears every key in the named store.
        sp.edit().clear().commit();
    }

    private void removeGDSearchHistoryLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO", context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    private void removeGDCollectLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO", context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    private void removeGDTransferLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO", context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }


    private void initView(View view) {
        initTopView(view);
        columnListView = (RecyclerView) view.findViewById(R.id.column_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        columnListView.setLayoutManager(layoutManager);
        // Vertical is also the LinearLayoutManager default.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    }

    private void initTopView(View view) {
        topTitle = (TextView) view.findViewById(R.id.city_top_title);
        cityName = (TextView) view.findViewById(R.id.city_name);
        cityLayout = (LinearLayout) view.findViewById(R.id.city_local_layout);
        weather_img = (ImageView) view.findViewById(R.id.weather_img);
        weather_tv = (TextView) view.findViewById(R.id.weather_tv);
        weather_rl = (RelativeLayout) view.findViewById(R.id.weather_rl);
        topTitle.setText("城市服务");
        cityName.setText(context.getAreaName());
        cityLayout.setOnClickListener(this);
        weather_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "00B" goes to the external viewer; any other value,
                // including an empty one, opens newWeatherDetailActivity.
                if ("00B".equals(weatherDetailStyle)) {// 走外部接口查看天气
                    context.viewExternalWeather(context, weatherDetailURL);
                } else {// 嵌我们自己的天气插件或者天气详情界面
                    Intent intent = new Intent();
                    intent.setClass(context, newWeatherDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * onResume does not fire when show/hide transactions toggle this fragment, so this is the
     * refresh path for that case.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }


    public void updateAreaName(){
        cityName.setText(context.getAreaName());

    }

    /**
     * Reads only the params saved in the activity, never a network result directly. With no saved
     * params it returns after the name update and leaves the weather and list as they were.
     */
    private void getData() {
        cityName.setText(context.getAreaName());

        Map map = context.getInitCityServiceParams();
        if (map == null || map.size() == 0)
            return;
        Map<String, Object> weather = (Map<String, Object>) map.get("weather");
        // A missing or empty weather map hides the whole block, but the click handler keeps the
        // last style and URL.
        if (weather != null && weather.size() > 0) {
            weather_rl.setVisibility(View.VISIBLE);
            weather_tv.setText(StringHelper.convertToString(weather.get("current_weather")));
            String day_img = StringHelper.convertToString(weather.get("day_img"));
            String night_img = StringHelper.convertToString(weather.get("night_img"));
            weatherDetailStyle = StringHelper.convertToString(weather.get("detail_style"));
            weatherDetailURL = StringHelper.convertToString(weather.get("detail_url"));

            // Only the day image is loaded. On a failed or empty URL, Glide shows the bundled
            // weather icon.
            Glide.with(context).load(day_img).crossFade(500).error(R.drawable.weather_64_64_icon).into(weather_img);
        } else {
            weather_rl.setVisibility(View.GONE);
        }
        // Cleared rather than replaced, so the adapters keep reading the same list object.
        if (columnList == null)
            columnList = new ArrayList<Map<String, Object>>();
        else columnList.clear();

        List<Map<String, Object>> appList = (List<Map<String, Object>>) map.get("appList");
        if(appList!=null&&appList.size()>0){
            // pad odd-sized app lists with an empty item so the two-column grid stays even
            for (int i = 0; i < appList.size(); i++) {
                // Example: a column with 5 apps gets a sixth, empty map and then holds 6, while
                // one with 4 is left alone. This changes the list inside the saved params, not a
                // copy.
                List<Map<String, Object>> list = (List<Map<String, Object>>) appList.get(i).get("appList");
                if(list!=null&&list.size()>0&&(list.size()%2)==1){
                    ((List<Map<String, Object>>) appList.get(i).get("appList")).add(new HashMap<String, Object>());
                }
            }
        }
        // addAll copies references, so columnList shares its column maps, and their padded app
        // lists, with the saved params.
        if (appList != null)
            columnList.addAll(appList);
        // The first call creates and attaches the adapter. Later calls clear it, refill it and
        // notify it, so the same adapter instance stays on the RecyclerView.
        if(columnListAdapter==null){
            columnListAdapter = new CityServiceAdapter(context);
            columnListView.setAdapter(columnListAdapter);
            columnListAdapter.addAll(columnList);
        } else {
            columnListAdapter.clear();
            columnListAdapter.addAll(columnList);
            columnListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the city selector is given this listener, so there is one case.
        switch (v.getId()){
            case R.id.city_local_layout:
                // Without a network, the city picker is not opened and the activity's network
                // prompt is shown instead.
                if(context.getNetWorkState()){
                    final Intent intent = new Intent();
                    intent.setClass(context, SelectCityActivity.class);
                    startActivity(intent);
                    // Called right after startActivity so the custom animations apply to that
                    // launch.
                    context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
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
        // Pairs with the registration in onCreateView, against the same activity context.
        context.unregisterReceiver(receiver);
    }


    /**
     * Ignores its execute arguments; the request uses the user id, account, current time and area
     * code taken from the activity.
     */
    class GetCityService extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> citiyServiceInfo = null;
            try {
                citiyServiceInfo = api.getCitiyServiceInfo(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), context.getAreaCode());
                // Only a res_code of "0" counts as success. Any other code yields null, and so
                // does a null reply, whose get throws and is caught below.
                String resultCode = StringHelper.convertToString(citiyServiceInfo.get("res_code"));
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    return citiyServiceInfo;
                } else {
                    citiyServiceInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                citiyServiceInfo = null;
            }
            return citiyServiceInfo;

        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // A failed or empty fetch leaves the saved params unchanged, so the screen keeps
            // showing the previous data.
            if (result == null || result.isEmpty())
                return;
            // Must be saved before getData, because getData reads only from the saved params,
            // never from this result. A result that comes after the host activity is destroyed is
            // only saved, as Glide cannot load into a destroyed activity.
            context.savaInitCityServiceParams(result);
            if (!context.isDestroyed()) getData();
        }
    }

    /**
     * Expandable-list form of the columns: each group is a column with its name, and its one child
     * is a grid of all that column's apps.
     */
    class ColumnListAdapter extends BaseExpandableListAdapter{

        private class ChildHolder {
            private MyGridView childGrid;
        }

        private class GroupHolder {
            private TextView columnName;
            private ImageView columnIcon;
        }

        @Override
        public int getGroupCount() {
            return columnList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group: the whole app grid.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Out-of-range positions return null instead of throwing.
            return columnList != null && columnList.size() > groupPosition ? columnList.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((List<Map<String, Object>>) columnList.get(groupPosition).get("appList")).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Map<String, Object> map = columnList.get(groupPosition);
            GroupHolder holder;
            if(convertView == null){
                holder = new GroupHolder();
                // Inflated with the fragment's stored inflater; the holder saves the two lookups
                // on recycled views.
                convertView = mInflater.inflate(R.layout.city_server_group_item_layout_new3, null);

                holder.columnName = (TextView) convertView.findViewById(R.id.column_name);
                holder.columnIcon = (ImageView) convertView.findViewById(R.id.column_icon);

                convertView.setTag(holder);
            } else holder = (GroupHolder) convertView.getTag();

            holder.columnName.setText(StringHelper.convertToString(map.get("column_name")));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if(convertView == null){
                holder = new ChildHolder();
                convertView = mInflater.inflate(R.layout.city_server_child_layout2, null);
                holder.childGrid = (MyGridView) convertView.findViewById(R.id.stations_child);
                holder.childGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

                convertView.setTag(holder);
            } else holder = (ChildHolder) convertView.getTag();

            // A recycled row may have belonged to another group, so a fresh grid adapter is bound
            // to this groupPosition on every call.
            holder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));

            // Replaced on each bind so that the final groupPosition captured here matches the
            // grid's current column.
            holder.childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> map = ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(position);
                    // Empty padding cells are ignored on tap.
                    if (map != null && map.size() > 0) {
                        String area_code = StringHelper.convertToString(map.get("areaCode"));
                        // Availability is a substring test on the app's "areaCode" string.
                        // Example: "A,B" contains the current code "B", so the app opens;
                        // otherwise the not-available screen is shown.
                        if (area_code != null&& area_code.contains(context.getAreaCode())) {
                            // Copies the server fields into an IcityAppInfo, and the activity's
                            // openApp decides how to launch it.
                            IcityAppInfo app = new IcityAppInfo();
                            app.setAppId(StringHelper.convertToString(map.get("id")));
                            app.setAppCode(StringHelper.convertToString(map.get("code")));
                            app.setAppName(StringHelper.convertToString(map.get("name")));
                            app.setAppImage(StringHelper.convertToString(map.get("img")));
                            app.setAppType(StringHelper.convertToString(map.get("app_type")));
                            app.setFlag(StringHelper.convertToString(map.get("is_selected")));
                            app.setMethod(StringHelper.convertToString(map.get("apk_method")));
                            app.setOpenURL(StringHelper.convertToString(map.get("open_url")));
                            app.setPackageName(StringHelper.convertToString(map.get("apk_package")));
                            app.setSeq(StringHelper.convertToString(map.get("seq")));
                            app.setIsShare(StringHelper.convertToString(map.get("is_share")));
                            app.setShareContent(StringHelper.convertToString(map.get("share_content")));
                            app.setIsScreen(StringHelper.convertToString(map.get("is_screen")));
                            app.setShareImgPath(StringHelper.convertToString(map.get("share_imgpath")));
                            app.setUseable(StringHelper.convertToString(map.get("useable")));
                            app.setIsOrange(StringHelper.convertToString(map.get("is_orange")));
                            app.setNeedOrangeCount(StringHelper.convertToString(map.get("need_orange")));
                            app.setIsShowAD(StringHelper.convertToString(map.get("is_show_ad")));
                            app.setMerchantCategoryKey(StringHelper.convertToString(map.get("merchants_category_key")));
                            context.openApp(app);
                        } else { // 打开未开通提示界面
                            // Passes the app name, its raw area string and its code to the
                            // not-available screen.
                            String appCode = StringHelper.convertToString(map.get("code"));
                            Intent intent = new Intent();
                            intent.setClass(context, AppUnOpenActivity.class);
                            intent.putExtra("app_name", StringHelper.convertToString(map.get("name")));
                            intent.putExtra("open_area", area_code);
                            intent.putExtra("appCode", appCode);
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Bound to one column by position, it rereads columnList on every call, so a refill shows on
     * the next layout without rebuilding it.
     */
    class ChildGridAdapter extends BaseAdapter{

        private class ViewHolder{
            private ImageView appIcon;
            private TextView appName;
        }

        private int groupPosition;
        public ChildGridAdapter(int groupPosition){
            this.groupPosition = groupPosition;
        }
        @Override
        public int getCount() {
            // A column without an "appList" shows an empty grid instead of failing.
            return columnList.get(groupPosition).get("appList")==null ? 0 : ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).size();
        }

        @Override
        public Object getItem(int position) {
            return ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(position);
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.city_server_app_item_layout_new3,null);
                viewHolder.appIcon=(ImageView)convertView.findViewById(R.id.appIcon);
                viewHolder.appName=(TextView)convertView.findViewById(R.id.appName);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();
            // A padding cell hides its icon and name but still takes a grid slot, which keeps rows
            // of two filled.
            if (map != null && map.size() > 0) {
                viewHolder.appIcon.setVisibility(View.VISIBLE);
                viewHolder.appName.setVisibility(View.VISIBLE);
                String areas = StringHelper.convertToString(map.get("areaCode"));
                // Apps available in the current area load "img", and the rest load "unuse_img".
                // Both fall back to the default app icon while loading or on error.
                if(areas!=null && areas.contains(context.getAreaCode())) {
                    Glide.with(context).load(StringHelper.convertToString(map.get("img"))).error(R.drawable.app_default_icon).placeholder(R.drawable.app_default_icon).crossFade(500).into(viewHolder.appIcon);
                } else {
                    Glide.with(context).load(StringHelper.convertToString(map.get("unuse_img"))).placeholder(R.drawable.app_default_icon).error(R.drawable.app_default_icon).crossFade(500).into(viewHolder.appIcon);
                }
                viewHolder.appName.setText(StringHelper.convertToString(map.get("name")));
            } else {
                viewHolder.appIcon.setVisibility(View.GONE);
                viewHolder.appName.setVisibility(View.GONE);
            }

            return convertView;
        }

    }


}
