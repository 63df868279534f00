/*
 * Shows the live buses heading toward one waiting station on a bus line. onCreate reads the line,
 * direction, station list and waiting-station index from the launching Intent and fills the
 * header, then getDataFromNetwork asks SmartBusIcityClient for the buses; pulling the list down
 * repeats that request. A successful reply refills the shared buses list and posts message 0 to
 * mHandler, which attaches BusesAdapter the first time and only notifies it afterwards.
 * BusesAdapter turns each bus's signed BUS_IS_STATION value into a stop count with computerStation
 * and a station name with getWaitStationName, both measured against the 1-based waitPos.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看公交车运行状态的界面
 */
@SuppressLint("HandlerLeak")
public class New2SmartBusesInfoActivity extends BaseActivity {
    private String lineNo;
    private String lineName;
    private String isUpDown;
    /**
     * 1-based label of the waiting station, compared with LABEL_NO and BUS_IS_STATION values and
     * sent to the server as a string.
     */
    private int waitPos;
    private PullToRefreshListView busList;

    private TextView topTitle;
    private TextView toMapTitle;
    private TextView stationNameTv;
    private TextView lineInfoTv;
    private TextView emptyTv;

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Stays null until the first successful reply; afterwards the same list object is cleared and
     * refilled, so the adapter keeps reading the current data.
     */
    private List<Map<String, Object>> buses = null;
    private List<Map<String, Object>> lineList = null;// 公交路线站点列表
    private Map<String, Object> line = null;// 公交路线信息
    private BusesAdapter busesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_buses_info);
        context = this;
        mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        lineNo = getIntent().getStringExtra("lineNo");
        lineName = getIntent().getStringExtra("lineName");
        isUpDown = getIntent().getStringExtra("isUpDown");
        line = JSONUtil.readJsonMapObject(getIntent().getStringExtra("lineInfo"));// 公交路线信息
        lineList = JSONUtil.readJsonListMapObject(getIntent().getStringExtra("stationsInfo"));// 公交路线站点列表

        waitPos = getIntent().getIntExtra("waitPos", 0);
        // The Intent value is 0-based, so it is shifted by one to match the 1-based LABEL_NO
        // numbering; a missing extra becomes 1, the first station.
        waitPos = waitPos + 1;
        initView();
        // The dialog is dismissed by whichever callback of the request below fires.
        startLoadingDialog(context, null);
        getDataFromNetwork();
    }

    // ---------------更新公交线路的数据---------------//
    private void getDataFromNetwork() {
        SmartBusIcityClient.getInstance().getBusInfoTaskList(getUserId_2(), getUserAccount(), lineNo, isUpDown, String.valueOf(waitPos), new MapResponseCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                // On a null or empty reply nothing changes and the refresh indicator is left as it
                // is.
                if (resMap != null && !resMap.isEmpty()) {
                    List<Map<String, Object>> result = (List<Map<String, Object>>) ((Map) resMap.get("body")).get("bus_info_list");

                    // 停止刷新
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            busList.onRefreshComplete();
                        }
                    }, 1500);

                    // A null bus list keeps the previously shown buses on screen.
                    if (result != null) {
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("bus_info_list", result.toString());
                        savaInitParams(maps);

                        if (buses == null) {
                            buses = new ArrayList<Map<String, Object>>();
                        } else {
                            buses.clear();
                        }
                        buses.addAll(result);
                        // The adapter is attached or notified through mHandler rather than
                        // directly in this callback.
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // Failures stop the refresh indicator at once, while success stops it after a 1500
                // ms delay.
                dismissLoadingDialog();
                busList.onRefreshComplete();
                super.onFail(msg);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissLoadingDialog();
                busList.onRefreshComplete();
                super.onError(throwable);
            }
        });
    }

    /**
     * Handles only message 0: the first one creates and attaches BusesAdapter, later ones just
     * redraw the rows from buses.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (busesAdapter == null){
                        dismissLoadingDialog();
                        busesAdapter = new BusesAdapter();
                        busList.setAdapter(busesAdapter);
                    }else{
                        busesAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void initView() {
        topTitle = (TextView) findViewById(R.id.centerTitle);
        toMapTitle = (TextView) findViewById(R.id.shareButton);
        stationNameTv = (TextView) findViewById(R.id.station_name);
        lineInfoTv = (TextView) findViewById(R.id.line_info);
        emptyTv = (TextView) findViewById(R.id.empty);
        busList = (PullToRefreshListView) findViewById(R.id.buses_list);
        topTitle.setText(lineName);
        toMapTitle.setVisibility(View.GONE);
        // Shows the name of the station whose LABEL_NO equals waitPos, or "暂无信息" when no station
        // matches.
        stationNameTv.setText(getWaitStationName(waitPos, lineList));
        // The header reads "first station > last station", taken from the lineInfo JSON extra.
        lineInfoTv.setText(StringHelper.convertToString(line.get("LINE_STATION_FIRST")) + " > " + StringHelper.convertToString(line.get("LINE_STATION_LAST")));
        busList.setEmptyView(emptyTv);
        // Pulling the list down re-runs the same request with the same line, direction and
        // waitPos.
        busList.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromNetwork();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingDialog();
    }

    /** 车辆运行状态 */
    class BusesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return buses == null ? 0 : buses.size();
        }

        @Override
        public Object getItem(int position) {
            return buses == null ? null : buses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = buses.get(position);
            HolderView holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.smart_bus_buses_item_layout, null);

                holder = new HolderView();
                holder.busNum = (TextView) convertView.findViewById(R.id.bus_number);
                holder.busSpeed = (TextView) convertView.findViewById(R.id.bus_speed);
                holder.busInfo = (TextView) convertView.findViewById(R.id.bus_info);
                holder.busDistance = (TextView) convertView.findViewById(R.id.bus_distance);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            holder.busNum.setText("车辆自编号:" + StringHelper.convertToString(map.get("BUS_NO")));
            holder.busSpeed.setText(StringHelper.convertToString(map.get("BUS_VELOCITY")) + " km/h");

            // 公交车动态信息
            // 转成成车距几站
            int d = computerStation(StringHelper.convertToInt(map.get("BUS_IS_STATION")));
            // The sign of BUS_IS_STATION is read here and in computerStation: positive means the
            // bus is at that station label, negative means it has left station |n|.
            int station = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
            String busInfo = "";
            // Example with waitPos 5: a value of 5 gives d 0, "已到站"; a value of -4 gives 5-4-1 =
            // 0, "即将到站"; a value of 3 gives d 2, "距离2站". A negative d, meaning the bus is beyond
            // the waiting station, leaves the text empty.
            if (d == 0 && station > 0) {
                busInfo = "已到站";
            } else if (d == 0 && station < 0) {
                busInfo = "即将到站";
            } else if (d > 0) {
                busInfo = "距离" + d + "站";
            }
            holder.busInfo.setText(busInfo);

            // With the first station as the waiting station, every row shows "等待发车" instead of the
            // bus position.
            if (waitPos == 1) {
                holder.busDistance.setText("等待发车");
            } else {
                // A value of 0 falls into the "已过" branch; unless a station has LABEL_NO 0, it
                // shows "已过暂无信息".
                if (station > 0) {
                    holder.busDistance.setText("已到达" + getWaitStationName(station, lineList));
                } else {
                    holder.busDistance.setText("已过" + getWaitStationName(station, lineList));
                }
            }
            return convertView;
        }

        private class HolderView {
            private TextView busNum;
            private TextView busSpeed;
            private TextView busInfo;
            private TextView busDistance;
        }
    }

    //-------------根据站点序号查询站点名称-------------//
    private String getWaitStationName(int pos, List<Map<String, Object>> list) {
        // Negative "bus has left station n" values are looked up under the same label n.
        pos = Math.abs(pos);
        String s = "暂无信息";
        // Linear scan that returns the first station with a matching label; an empty list gives
        // "暂无信息".
        for (Map<String, Object> map : list) {
            if (StringHelper.convertToInt(map.get("LABEL_NO")) == pos) {
                s = StringHelper.convertToString(map.get("STATION_NAME"));
                return s;
            }
        }
        return s;
    }

    // ---------------------工具-------------------//
    // 计算相隔站数
    private int computerStation(int bus_is_station) {
        int s = 0;
        // At station n, the gap is waitPos - n; between n and n+1, the next stop is n+1, so the
        // gap is waitPos - n - 1.
        if (bus_is_station > 0) {
            s = waitPos - bus_is_station;
        } else {
            s = waitPos - Math.abs(bus_is_station) - 1;
        }
        // Caps the count at waitPos.
        if (s > waitPos) {
            s = waitPos;
        }
        return s;
    }

}
