/*
 * Builds a city-services screen: a header with the area name and a weather panel, above a vertical
 * RecyclerView of service columns shown through CityServiceAdapter. GetCityService fetches service
 * data off the main thread and, when the server returns res_code "0", stores it in the host
 * activity and calls getData. getData then reads that cached copy back and filters each column's
 * apps by the current area code. It also builds a "常用" column from the most-clicked apps and hands
 * the columns, the ad map and any car/card data to the adapter. GetAdInfoTask fills adMap on its
 * own, and the next getData passes it on. A broadcast receiver refetches on area or login changes;
 * it is registered in onCreateView and unregistered in onDestroy.
 */
package com.bribetor.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.app.newWeatherDetailActivity;
import com.bribetor.icity.ui.cityService.CityServiceAdapter;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CityServerFragment extends Fragment implements View.OnClickListener {

    private View view;

    /**
     * Host activity cast to BaseActivity; area code, user ids, cached params and click counts are
     * all read through it, so a host of another type makes onCreateView throw ClassCastException.
     */
    private BaseActivity context;

    private RecyclerView columnListView;
    private TextView topTitle;

    private CityServiceAdapter columnListAdapter;

    private TextView cityName;
    private LinearLayout cityLayout;
    private LayoutInflater mInflater = null;
    private ImageView weather_img;
    private TextView weather_tv;
    private RelativeLayout weather_rl;


    /**
     * Cleared and refilled on each getData, with the server's columns in order and the common-use
     * column inserted at index 0 when any app has clicks.
     */
    private List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
    /**
     * Reused across getData calls; when no app has clicks it keeps its old appList but is not
     * added to columnList.
     */
    Map<String, Object> commoneUseMap = new HashMap<String, Object>();
    /**
     * Null until GetAdInfoTask gets non-empty data; passed to the adapter by every getData, so an
     * ad that arrives after a rebuild shows only on the next one.
     */
    Map<String, Object> adMap;//广告条
    Map<String, Object> cardMap;//市民卡
    List<Map<String, Object>> carsList;//车辆列表
    String carMangerUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // the container.
        view = inflater.inflate(R.layout.fragment_icity_server_layout4, null);
        context = (BaseActivity) getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_area_code_refreshed");
        intentFilter.addAction("action_login_refreshed");
        context.registerReceiver(receiver, intentFilter);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(view);
        // Both requests run in parallel; whichever finishes first, the ad only reaches the list
        // when getData runs after GetAdInfoTask completes.
        new GetAdInfoTask().execute("402879dc5f5252dc015f52ecb61a0001");
        new GetCityService().execute();
        return view;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An area change refetches services, refreshes the area label and empties four
            // bus-related preference files.
            if (action.equals("action_area_code_refreshed")) {
                new GetCityService().execute();
                updateAreaName();
                removeGDIndexHistoryLines();
                removeGDSearchHistoryLines();
                removeGDCollectLines();
                removeGDTransferLines();
            } else if (action.equals("action_login_refreshed")) {
                new GetCityService().execute();
            }
        }
    };


    private void removeGDIndexHistoryLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", Context.MODE_PRIVATE);
        // commit() writes synchronously and runs here on the main thread, because it is called
        // from onReceive.
        sp.edit().clear().commit();//清空内容
    }

    private void removeGDSearchHistoryLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
        sp.edit().clear().commit();//清空内容
    }

    private void removeGDCollectLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO", Context.MODE_PRIVATE);
        sp.edit().clear().commit();//清空内容
    }

    private void removeGDTransferLines() {
        SharedPreferences sp = context.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_TRANSFER_INFO", Context.MODE_PRIVATE);
        sp.edit().clear().commit();//清空内容
    }

    /**
     * Only the layout manager is set here; the adapter is created on the first getData.
     */
    private void initView(View view) {
        initTopView(view);
        columnListView = (RecyclerView) view.findViewById(R.id.column_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        columnListView.setLayoutManager(layoutManager);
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

        //天气详情点击事件..
        weather_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weatherDetailStyle starts as "00A" and is replaced from the server in getData;
                // "00B" opens weatherDetailURL externally, and any other value opens the in-app
                // detail screen with an empty "result" extra.
                if ("00B".equals(weatherDetailStyle)) {//外部URL跳转
                    context.viewExternalWeather(context, weatherDetailURL);
                } else {//新天气详情跳转
                    Intent intent = new Intent();
                    intent.putExtra("result", "");
                    intent.setClass(context, newWeatherDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again rebuilds the list from the cached params with no network
        // call.
        if (!hidden)
            getData();
    }

    public void updateAreaName() {
        cityName.setText(context.getAreaName());
    }

    /**
     * Returns early when the activity holds no cached params, leaving the list as it was. The
     * weather panel is shown only when both the current-weather text and the day image are
     * non-empty; a missing map at any level hides it.
     */
    private void getData() {
        cityName.setText(context.getAreaName());
        Map params = context.getInitCityServiceParams();
        if (params == null || params.size() == 0)
            return;
        Map mapWeather = context.getCityServiceNewWeather();
        if (mapWeather != null && mapWeather.size() > 0) {
            Map<String, Object> map1 = (Map<String, Object>) mapWeather.get("newWeather");
            if (map1 != null && map1.size() > 0) {
                String new_current_weather = StringHelper.convertToString(map1.get("new_current_weather"));
                String new_day_img = StringHelper.convertToString(map1.get("new_day_img"));
                String new_detail_style = StringHelper.convertToString(map1.get("new_detail_style"));
                String new_detail_url = StringHelper.convertToString(map1.get("new_detail_url"));
                if (StringHelper.isNotEmpty(new_current_weather) && StringHelper.isNotEmpty(new_day_img)) {
                    weather_rl.setVisibility(View.VISIBLE);
                    weather_tv.setText(new_current_weather);
                    weatherDetailStyle = new_detail_style;
                    weatherDetailURL = new_detail_url;
                    // Cross-fades for 500 ms and falls back to the local weather icon if the image
                    // fails to load.
                    Glide.with(context).load(new_day_img).crossFade(500).error(R.drawable.weather_64_64_icon).into(weather_img);
                } else {
                    weather_rl.setVisibility(View.GONE);
                }
            } else {
                weather_rl.setVisibility(View.GONE);
            }
        } else {
            weather_rl.setVisibility(View.GONE);
        }
        // Car and card data are kept only for a non-blank user id; otherwise they are nulled so a
        // logged-out view shows none.
        if(StringHelper.isNotBlank(context.getUserId_2())) {
            carsList = (List<Map<String, Object>>) params.get("carsList");
            cardMap = (Map<String, Object>) params.get("cardMap");
        }else{
            carsList = null;
            cardMap = null;
        }
        carMangerUrl = StringHelper.convertToString(params.get("carUrl"));


        if (columnList == null) {
            columnList = new ArrayList<Map<String, Object>>();
        } else {
            columnList.clear();
        }
        commoneUseMap.put("column_name", "常用");

        List<Map<String, Object>> commonUseAppList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> appList = (List<Map<String, Object>>) params.get("appList");
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                Map<String, Object> appMap = appList.get(i);
                List<Map<String, Object>> list = (List<Map<String, Object>>) appMap.get("appList");
                List<Map<String, Object>> newAppList = new ArrayList<Map<String, Object>>();
                // An app whose areaCode contains the current area is kept and, if it has clicks,
                // is also put in the common-use list. Otherwise it is kept when it has no is_show
                // key, or when is_show contains the area code. The test is a substring match: area
                // "3301" matches "330100,330200".
                for (Map<String, Object> app : list) {
                    String appCode = StringHelper.convertToString(app.get("code"));
                    String areas = StringHelper.convertToString(app.get("areaCode"));
                    if(areas != null && areas.contains(context.getAreaCode())){
                        newAppList.add(app);
                        long count = context.getAppClickCount(appCode);
                        if (count > 0) {
                            // The same map object sits in both the column list and the common-use
                            // list, so click_count is visible in both.
                            app.put("click_count", count);
                            commonUseAppList.add(app);
                        }
                    }else{
                        Object isShow = app.get("is_show");
                        if (isShow == null) {
                            newAppList.add(app);
                        } else {
                            String show = StringHelper.convertToString(isShow);
                            if (StringHelper.isNotBlank(show) && show.contains(context.getAreaCode())) {
                                newAppList.add(app);
                            }
                        }
                    }

                }
                // An odd count is padded with an empty map to make it even, e.g. 5 apps become 6
                // entries.
                if (newAppList != null && newAppList.size() > 0 && newAppList.size() % 2 == 1) {
                    newAppList.add(new HashMap<String, Object>());
                }
                // Overwrites appList inside the server's column map itself instead of a copy.
                appMap.put("appList", newAppList);
                columnList.add(appMap);
            }
        }

        if (commonUseAppList.size() > 0) {
            // Sorts by click_count, highest first: counts 3, 9, 1 become 9, 3, 1.
            Collections.sort(commonUseAppList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    int rhsCount = StringHelper.convertToInt(rhs.get("click_count"));
                    int lhsCount = StringHelper.convertToInt(lhs.get("click_count"));
                    return rhsCount - lhsCount;
                }
            });
            if (commonUseAppList.size() > 5) {
                // Keeps the top five as a subList view over the sorted list.
                commonUseAppList = commonUseAppList.subList(0, 5);

            }
            commoneUseMap.put("appList", commonUseAppList);
            columnList.add(0, commoneUseMap);
        }
        if (columnListAdapter == null) {
            columnListAdapter = new CityServiceAdapter(context);
            columnListView.setAdapter(columnListAdapter);
        }
        // Deleting an item in the adapter calls onResume, which starts a fresh GetCityService.
        columnListAdapter.setDeleteList(new CityServiceAdapter.DeleteList() {
            @Override
            public void deleteList() {
                onResume();
            }
        });
        // The adapter is cleared before the ad, car info and columns are set, and setAdapter is
        // called again so the RecyclerView rebinds all rows.
        columnListAdapter.clear();
        columnListAdapter.setAdInfo(adMap);
        if(StringHelper.isNotBlank(context.getUserId_2())) {
            columnListAdapter.setCarInfo(carsList, cardMap, carMangerUrl);
        }
        columnListView.setAdapter(columnListAdapter);
        columnListAdapter.addAll(columnList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_local_layout:
                // Switching city needs a network connection; without one the activity's
                // setNetConnection handles it.
                if (context.getNetWorkState()) {
                    Intent intent = new Intent();
                    intent.setClass(context, SelectCityActivity.class);
                    startActivity(intent);
                    // Applies the enter/exit animations to the transition just started.
                    context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
                    context.viewClick(context, "Event_5_Location_Switch");
                } else {
                    context.setNetConnection(context);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh fetch, so the list is rebuilt again when the data comes
        // back.
        new GetCityService().execute();
    }


    /**
     * Sends user id, account, current time and area code. Any code other than "0", or any
     * exception, including one from a null response map, yields null.
     */
    class GetCityService extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = null;
            IcityDataApi api = new IcityDataApi();
            try {
                map = api.getCitiyServiceInfo(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), context.getAreaCode());
                String res_code = StringHelper.convertToString(map.get("res_code"));
                if (StringUtils.isNotBlank(res_code) && "0".equals(res_code)) {
                    return map;
                } else {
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
            if (result != null && !result.isEmpty()) {
                // The result is cached before getData because getData reads the params from the
                // activity, not from this result.
                context.savaInitCityServiceParams(result);
                getData();
            }
        }
    }

    /**
     * 获取广告
     */
    class GetAdInfoTask extends AsyncTask<String, Void, Map<String, Object>> {

        private String positionId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> map = null;
            // execute needs at least one argument, the ad position id; it is read outside the try,
            // so an empty call fails the task.
            positionId = params[0];
            try {
                Map<String, Object> result = api.getBusAdInfo(context.getUserId_2(), context.getUserAccount(), positionId);
                String res_code = StringHelper.convertToString(result.get("res_code"));
                if (StringUtils.isNotBlank(res_code) && "0".equals(res_code)) {
                    // Only the "data" sub-map is returned; on a failure code res_msg is logged and
                    // null is returned.
                    map = (Map<String, Object>) result.get("data");
                } else {
                    Log.e("GetLineAdInfoTask", StringHelper.convertToString(result.get("res_msg")));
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
            if (result != null && !result.isEmpty()) {
                // adMap is cleared and refilled rather than replaced; an empty or failed result
                // leaves the previous ad in place.
                if (adMap == null) {
                    adMap = new HashMap<>();
                } else {
                    adMap.clear();
                }
                adMap.putAll(result);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView.
        context.unregisterReceiver(receiver);
    }

    private String weatherfrom = "icity";
    /**
     * Defaults to the in-app weather detail until getData sets a style from the server.
     */
    private String weatherDetailStyle = "00A";
    private String weatherDetailURL = "";

}
