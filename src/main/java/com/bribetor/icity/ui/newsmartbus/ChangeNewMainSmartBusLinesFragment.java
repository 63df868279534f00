/*
 * Shows the user's nearest bus station above a pager of three child pages: nearby lines,
 * favourites and search history. onCreateView runs initView, which wires the click handlers and
 * builds the pager through initFragment, and then init, which starts continuous AMap location
 * behind a loading dialog. Each location callback converts the fix and, when a converted point
 * exists, asks SmartBusIcityClient for nearby stations. A successful reply fills the header from
 * the first station, stores its name and coordinates for the two detail buttons, and passes its
 * line list to mListener. The location fix itself feeds only the map button, through centerLat and
 * centerLng.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.custom.NoScrollViewPager;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**地图公交搜索(附近站点定位)的fragment
 */
@SuppressLint("HandlerLeak") public class ChangeNewMainSmartBusLinesFragment extends Fragment implements View.OnClickListener,ChangeNewSmartBusFavoriteFragment.OnDatarRefreshListener
{
    /**
     * Host activity, cast to BaseActivity in onCreateView; used for the loading dialog, click
     * tracking, toasts and SharedPreferences.
     */
    private BaseActivity context;
    private LayoutInflater mInflater;
    /**
     * Child fragment manager, assigned in initFragment; it must be set before the pager adapter is
     * built from it.
     */
    private FragmentManager fragmentManager;

    /**
     * The three child pages are created once per view and placed in fragmentList in an order
     * chosen at runtime, so a field name does not tell its pager position.
     */
    private ChangeNewSmartBusLinesFragment linesFragment;               //附近线路
    private ChangeNewSmartBusFavoriteFragment stationsFragment;         //我的收藏
    private ChangeNewSmartBusMarkFragment remindFragment;               //搜索记录

    private NoScrollViewPager mViewPager;
    private MyPagerFragmentAdapter myPagerFragmentAdapter;

    /**
     * Tab labels; their text comes from titleList, so linesTv always names page 0, stationsTv page
     * 1 and remindTv page 2, whatever those pages hold.
     */
    private TextView linesTv;
    private TextView stationsTv;
    private TextView remindTv;

    //title下面的下划线
    private TextView linesUL;
    private TextView stationsUL;
    private TextView remindUL;

    private RelativeLayout search_layout;   //搜索

    private TextView textStations;
    private TextView textStationsSpace;
    private TextView textStationsLines;

    private LinearLayout textLocation;
    private LinearLayout nearStationll;

    private RelativeLayout busDetail; //查看最近站点线路
    private RelativeLayout busDetailLine;   //查看附近站点线路
    private RelativeLayout blank;
    private View view;

    /**
     * Shared by reference with MyPagerFragmentAdapter; index i here is pager position i and
     * matches titleList index i.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Receives every location fix; init registers it with the AMap client.
     */
    public AMapLocationListener mLocationListener = new MyAMapLocationListener();
    /**
     * Stations from the last successful reply, nearest first; only element 0 is read.
     */
    private List<Map<String, Object>> listInfo = new ArrayList<>();
    /**
     * Lines passing the nearest station, taken from its "linesList" entry and handed to mListener.
     */
    private List<Map<String, Object>> nearStationsList = new ArrayList<>();

    /**
     * lat and lng hold the nearest station's coordinates from the server reply and stay 0.0 until
     * one arrives; centerLat and centerLng hold the raw AMap fix.
     */
    private double lat,lng,centerLat,centerLng;
    /**
     * Fix converted by DistanceUtil.gaode2Baidu; a non-null value is what allows a network
     * request, and its coordinates are what the request sends.
     */
    private LatLng latL;
    /**
     * Name of the nearest station, read by both detail buttons.
     */
    private String stationName;
    private RelativeLayout history_title_frame;
    private NoScrollListView collect_list_view;


    private TextView topTitle;

    private TextView shareBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initView must run after this inflation and after context is set, because every lookup
        // and listener below uses view and context.
        view = inflater.inflate(R.layout.fragment_change_new2_smart_bus_collection_lines, null);

        context = (BaseActivity) getActivity();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();
        init();
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView()
    {
        textLocation = (LinearLayout) view.findViewById(R.id.tv_c_1);   //点击跳到地图页面
        nearStationll = (LinearLayout) view.findViewById(R.id.near_station_ll);   //最近站点 显示
        textStations = (TextView) view.findViewById(R.id.tv_c_3);       //距离最近站点 站名
        textStationsSpace = (TextView) view.findViewById(R.id.tv_c_2);  //距离最近站点 站点距离
        textStationsLines = (TextView) view.findViewById(R.id.tv_c_4);  //距离最近站点 几条线路
        search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);

        // busDetail and busDetailLine start the same station page with the same payload, built
        // from the nearest station's name and server coordinates; before any reply the name is
        // null and the coordinates are "0.0".
        busDetail = (RelativeLayout) view.findViewById(R.id.re_c_2);
        busDetailLine = (RelativeLayout) view.findViewById(R.id.re_c_3);
        busDetailLine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Map<String,Object> map = new HashMap<>();
                map.put("STATION_NAME",stationName);
                map.put("STATION_LAT",""+lat);
                map.put("STATION_LNG",""+lng);

                Intent intent = new Intent();
                // The station is passed as one JSON string under the extra "stationInfo", not as
                // separate extras.
                String stationInfo = JSONUtil.writeMapJSON(map);
                intent.putExtra("stationInfo",stationInfo);    //站点信息
                intent.setClass(context,New2SmartBusStationLineListActivity.class); //实时公交---点击具体站点页面展示
                startActivity(intent);
            }
        });

        busDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Map<String,Object> map = new HashMap<>();
                map.put("STATION_NAME",stationName);
                map.put("STATION_LAT",""+lat);
                map.put("STATION_LNG",""+lng);

                Intent intent = new Intent();
                String stationInfo = JSONUtil.writeMapJSON(map);
                intent.putExtra("stationInfo",stationInfo);    //站点信息
                intent.setClass(context,New2SmartBusStationLineListActivity.class); //实时公交---点击具体站点页面展示
                startActivity(intent);
            }
        });

        blank = (RelativeLayout) view.findViewById(R.id.blank);
        linesTv = (TextView) view.findViewById(R.id.linesTv);
        stationsTv = (TextView) view.findViewById(R.id.stationsTv);
        remindTv = (TextView) view.findViewById(R.id.remindTv);
        linesTv.setOnClickListener(this);
        stationsTv.setOnClickListener(this);
        remindTv.setOnClickListener(this);

        linesUL = (TextView) view.findViewById(R.id.lines_underline);
        stationsUL = (TextView) view.findViewById(R.id.stations_underline);
        remindUL = (TextView) view.findViewById(R.id.remind_underline);

        mViewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(changeListener);
        // initFragment needs linesTv, stationsTv and remindTv already found, and it sets
        // fragmentManager, so it has to run before the adapter is created.
        initFragment();

        myPagerFragmentAdapter = new MyPagerFragmentAdapter(fragmentManager, this.fragmentList, titleList);
        mViewPager.setAdapter(myPagerFragmentAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setScanScroll(true);

        // With three pages, a limit of 3 keeps every page alive while the user moves between them.
        mViewPager.setOffscreenPageLimit(3);


        textLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.viewClick(context, "Event3_ZHGJ_Site_map_Click");
                Intent intent = new Intent();
                intent.setClass(context,New2SmartBusStationDefineAMapActivity.class); //实时公交---站点定位跳站点定位
                intent.putExtra("stationInfo","");
                intent.putExtra("stationName","附近地图");
                // A coordinate of exactly 0.0 means no successful fix yet, and the map page then
                // gets empty strings instead of "0.0".
                intent.putExtra("stationLng",centerLng == 0.0 ? "" : centerLng + "");
                intent.putExtra("stationLat",centerLat == 0.0 ? "" : centerLat + "");
                startActivity(intent);
            }
        });




        search_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.viewClick(context, "Event_Bus_Search");

                Intent intent = new Intent();
                intent.setClass(context, New2SmartBusSearchingActivity.class);
                // Opens the search screen with type 0.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.linesTv:
                setSelectStyle(true, false, false);
                mViewPager.setCurrentItem(0);
                break;

            case R.id.stationsTv:
                setSelectStyle(false, true, false);
                mViewPager.setCurrentItem(1);
                break;

            case R.id.remindTv:
                setSelectStyle(false, false, true);
                mViewPager.setCurrentItem(2);
                break;

            default:
                break;

        }
    }

    /**
     * 设置菜单样式
     */
    private void setSelectStyle(Boolean isLines, Boolean isStations, Boolean isRemind)
    {
        // The three checks are independent, so the last true flag decides which underline stays
        // visible; callers pass exactly one true.
        if (isLines)
        {
            linesUL.setVisibility(View.VISIBLE);
            stationsUL.setVisibility(View.INVISIBLE);
            remindUL.setVisibility(View.INVISIBLE);
        }
        if (isStations)
        {
            linesUL.setVisibility(View.INVISIBLE);
            stationsUL.setVisibility(View.VISIBLE);
            remindUL.setVisibility(View.INVISIBLE);
        }
        if (isRemind)
        {
            linesUL.setVisibility(View.INVISIBLE);
            stationsUL.setVisibility(View.INVISIBLE);
            remindUL.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Creates the three pages and orders them by stored history: favourites first if any are
     * saved, otherwise search history first if any exists, otherwise nearby lines first. For
     * example, with collect_size 0 and history_size 2, the order is search history, nearby lines,
     * favourites.
     */
    private void initFragment()
    {
        fragmentManager = getChildFragmentManager();

        linesFragment = new ChangeNewSmartBusLinesFragment();
        String lines = "附近线路";
        stationsFragment = new ChangeNewSmartBusFavoriteFragment();
        String stations = "我的收藏";

        remindFragment = new ChangeNewSmartBusMarkFragment();
        String remind = "搜索记录";

        //判断收藏或者搜索历史
        Boolean isCollectionLines = isCollectionLines();
        Boolean isSearchHistory = isSearchHistory();
        //有收藏则收藏在前，否则有搜索历史则搜索记录在前
        if (isCollectionLines)
        {
            fragmentList.add(stationsFragment);
            titleList.add(stations);
            fragmentList.add(linesFragment);
            titleList.add(lines);
            fragmentList.add(remindFragment);
            titleList.add(remind);
        }
        else if (isSearchHistory)
        {
            fragmentList.add(remindFragment);
            titleList.add(remind);
            fragmentList.add(linesFragment);
            titleList.add(lines);
            fragmentList.add(stationsFragment);
            titleList.add(stations);
        }
        else
        {
            fragmentList.add(linesFragment);
            titleList.add(lines);
            fragmentList.add(remindFragment);
            titleList.add(remind);
            fragmentList.add(stationsFragment);
            titleList.add(stations);
        }

        // Labels are copied from the chosen order, so the tab text always matches the page at that
        // position.
        linesTv.setText(titleList.get(0));
        stationsTv.setText(titleList.get(1));
        remindTv.setText(titleList.get(2));

        // Lets the favourites page report changes through dataRefresh, whatever its position.
        stationsFragment.setOnDatarRefreshListener(this);

    }

    private void init()
    {
        // Location runs continuously, so onLocationChanged fires repeatedly and each usable fix
        // sends a new nearby-station request.
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mLocationOption.setOnceLocation(false);//设置是否单次定位
        mLocationOption.setOnceLocationLatest(true);//设置是否等待wifi刷新
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息
        mLocationOption.setMockEnable(false);//设置是否允许模拟位置
        mLocationOption.setLocationCacheEnable(false);//设置是否使用缓存定位


        mLocationClient.setLocationOption(mLocationOption);

        mLocationClient.startLocation();
        // The dialog opened here is closed in the network callbacks, or in the listener when no
        // converted point is available.
        context.startLoadingDialog(context, "正在获取附近线路", true);



    }

    /**
     * Implemented by the owner of this fragment to receive the nearest station's lines, name and
     * coordinates; an empty list and empty strings mean no station was found.
     */
    public interface OnDataTransmissionListener
    {
        void dataTransmission(List<Map<String, Object>> nearStationsList, String stationName, String lat, String lng);
    }

    @Override
    public void dataRefresh()
    {
        //收藏数据变化时刷新附近线路页
        linesFragment.onResume();
    }

    /**
     * Has an empty body, so calls to it change nothing.
     */
    public void fragmentHiddenOrShow(boolean hidden)
    {
    }

    private class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            // A null fix is ignored completely, including the loading dialog.
            if (null != aMapLocation) {
                // Error code 0 means success; only then are the centre coordinates and latL
                // updated.
                if (aMapLocation.getErrorCode() == 0) {

                    centerLat = aMapLocation.getLatitude();
                    centerLng = aMapLocation.getLongitude();

                    latL = DistanceUtil.gaode2Baidu(StringHelper.convertToDouble(centerLat), StringHelper.convertToDouble(centerLng));

                    Log.e("位置：",aMapLocation.getAddress());    //解析定位结果

                    Log.e("位置：","centerLat" + centerLat + "--------centerLng" + centerLng);    //解析定位结果

                } else {
                    //定位失败，打印错误代码，方便调试
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode()        //错误码
                            + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }

                // latL keeps its last value, so a failed fix after an earlier success still sends
                // a request with the previous point, while a failure before any success closes the
                // dialog and hides the header.
                if (latL != null && StringHelper.isNotEmpty(centerLat + "") && StringHelper.isNotEmpty(centerLng + ""))
                {
                    getDataFromNetwork();
                }
                else
                {
                    context.stopLoadingDialog();
                    dealNoData("请打开定位。。。");
                }
            }
        }
    }


    // 没有数据
    private void dealNoData(String msg)
    {
        // Hides the nearest-station header and shows msg as a long toast; the pager is left as it
        // is.
        nearStationll.setVisibility(View.GONE);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private void getDataFromNetwork()
    {
        // Sends the converted point as strings; every callback below runs the reply back into this
        // fragment's header views.
        SmartBusIcityClient.getInstance().getSmartBusMainList(StringHelper.convertToString(latL.latitude), StringHelper.convertToString(latL.longitude), new MapResponseCallBack()
        {

            @Override
            public void onStart()
            {
                super.onStart();

            }

            @Override
            public void onSuccess(Map resMap)
            {
                // Activity.isDestroyed exists only from API 17, so older devices check only for
                // null before closing the dialog.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (context != null && !context.isDestroyed()) {
                        context.stopLoadingDialog();
                    }
                }
                else{
                    if (context!=null) {
                        context.stopLoadingDialog();
                    }
                }

                if (resMap != null && !resMap.isEmpty())
                {
                    // Only keys[2], "body", is used; the reply body is expected to be a map
                    // holding a "bus_near_stations" list.
                    String keys[] = {"resCode", "resMsg", "body"};
                    Map<String, Object> info = (Map<String, Object>) resMap.get(keys[2]);
                    listInfo = (List<Map<String, Object>>) info.get("bus_near_stations");
                    // A missing or empty station list shows a toast and sends mListener the
                    // current nearStationsList with empty strings, which tells the owner there is
                    // no station.
                    if (listInfo == null || listInfo.size() <= 0)
                    {
                        dealNoData("附近没有发现站点");

                        mListener.dataTransmission(nearStationsList,"","","");
                        return;
                    }

                    nearStationll.setVisibility(View.VISIBLE);
                    stationName = StringHelper.convertToString(listInfo.get(0).get("STATION_NAME"));
                    textStations.setText(stationName);

                    // DISTANCE is read as kilometres and scaled to metres, then cut at the decimal
                    // point. For example, 0.3456 becomes 345.6 and shows as "345m"; digits are
                    // dropped, not rounded.
                    String distances = StringHelper.convertToFloat(listInfo.get(0).get("DISTANCE")) * 1000 + "";

                    if (distances.contains("."))
                    {
                        //去掉小数部分
                        String computerDistance= distances.substring(0, distances.indexOf("."));
                        distances = computerDistance + "m";
                    }
                    else
                    {
                        distances = distances + "m";
                    }
                    textStationsSpace.setText(distances);

                    // These server coordinates replace the zeros that the detail buttons send
                    // before any reply.
                    lat = StringHelper.convertToDouble(listInfo.get(0).get("STATION_LAT"));
                    lng = StringHelper.convertToDouble(listInfo.get(0).get("STATION_LNG"));

                    nearStationsList = (List<Map<String, Object>>) listInfo.get(0).get("linesList");

                    String linesName;
                    if (nearStationsList != null && nearStationsList.size() > 0)
                    {
                        // Builds a count followed by names joined with "、", with no separator
                        // after the last. For example, two lines "1路" and "2路" give
                        // "共有2条途径线路：1路、2路".
                        linesName = "共有" + nearStationsList.size() + "条途径线路：";
                        for (int i = 0; i < nearStationsList.size(); ++i)
                        {
                            linesName = linesName + StringHelper.convertToString(nearStationsList.get(i).get("LINE_NAME"));

                            if (i < nearStationsList.size() - 1)
                            {
                                linesName = linesName + "、";
                            }
                        }
                    }
                    else
                    {
                        linesName = "本站点没有车经过~~";
                    }
                    textStationsLines.setText(linesName);

                    // mListener is used without a null check, so setOnDataTransmissionListener has
                    // to be called before the first reply arrives.
                    mListener.dataTransmission(nearStationsList,StringHelper.convertToString(listInfo.get(0).get("STATION_NAME")),StringHelper.convertToString(listInfo.get(0).get("STATION_LAT")),StringHelper.convertToString(listInfo.get(0).get("STATION_LNG")));

                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                // The error and failure paths close the dialog without the destroyed-activity
                // check that onSuccess uses, then hide the header and show a toast.
                context.stopLoadingDialog();
                dealNoData("获取数据失败");
                super.onError(throwable);
            }

            @Override
            public void onFail(String msg)
            {
                context.stopLoadingDialog();
                dealNoData(msg);
                super.onFail(msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops and releases the location client so no more fixes arrive after the view is gone;
        // it is nulled so a second call skips this block.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /***
     * 判断是否有收藏
     *
     */
    private Boolean isCollectionLines()
    {
        // A missing "collect_size" counts as 0, which means no favourites; the same holds for
        // "history_size" in isSearchHistory.
        SharedPreferences collect_lines = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
        int collectSize = collect_lines.getInt("collect_size", 0);

        Boolean flag = collectSize > 0 ? true : false;
        return flag;
    }

    /***
     * 判断是否有搜索历史（站点或公交）
     *
     */
    private Boolean isSearchHistory()
    {
        //搜索记录
        SharedPreferences search_history = context.getSharedPreferences("ic_smart_bus_new_search_history", Context.MODE_PRIVATE);
        int historySize = search_history.getInt("history_size", 0);

        Boolean flag = historySize > 0 ? true : false;
        return flag;
    }

    private OnDataTransmissionListener mListener;

    public void setOnDataTransmissionListener(OnDataTransmissionListener mListener)
    {
        this.mListener = mListener;
    }





    /**
     * 左右滑动的Adapter
     */
    private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter
    {
        private List<Fragment> fragmentList;

        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList)
        {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;

            // An empty or null list yields a null page, matching a count of 0.
            if (fragmentList == null || fragmentList.size() == 0)
            {
                fragment = null;
            }
            else
            {
                fragment = fragmentList.get(position);
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            return fragmentList == null ? 0 : fragmentList.size();

        }
    }

    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener()
    {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            switch (position)
            {
                case 0:
                    linesUL.setVisibility(View.VISIBLE);
                    stationsUL.setVisibility(View.INVISIBLE);
                    remindUL.setVisibility(View.INVISIBLE);
                    stationsFragment.onResume();
                    break;
                case 1:
                    linesUL.setVisibility(View.INVISIBLE);
                    stationsUL.setVisibility(View.VISIBLE);
                    remindUL.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    linesUL.setVisibility(View.INVISIBLE);
                    stationsUL.setVisibility(View.INVISIBLE);
                    remindUL.setVisibility(View.VISIBLE);
                    stationsFragment.onResume();
                    break;
                default:
                    break;
            }
        }
    };
}
