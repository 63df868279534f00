/*
 * Shows real-time bus rows for one line, measured against the station where the user waits.
 * onCreate reads the line name, the line and station JSON and the wait index from the Intent. It
 * fills the header and shows a loading dialog. A handler message with what 0 dismisses the dialog
 * and attaches the adapter the first time; later messages only refresh the rows. Each row text is
 * derived from a bus's D and BUS_IS_STATION values, with station names looked up in the station
 * list by label number.
 */
package com.bribetor.icity.ui.smartBusGD;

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

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PullToRefreshListView;

import java.util.List;
import java.util.Map;

/**
 * 车辆信息界面(高德版)
 */
@SuppressLint("HandlerLeak")
public class GDSmartBusesInfoActivity extends BaseActivity {
    private Context context;

    private TextView emptyTv;
    private String lineNo;
    private String lineName;
    private String isUpDown;
    private Map<String, Object> line;
    /**
     * Station maps parsed from "stationsInfo"; every station name lookup searches this list.
     */
    private List<Map<String, Object>> lineList = null;
    private int waitPos;

    private TextView topTitle;
    private TextView toMapTitle;
    private TextView stationNameTv;
    private TextView lineInfoTv;
    private PullToRefreshListView busList;

    private LayoutInflater mInflater;
    /**
     * Rows rendered by BusesAdapter; a null list counts as zero rows, so the empty view shows.
     */
    private List<Map<String, Object>> buses = null;
    private BusesAdapter busesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_buses_info);
        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lineNo = this.getIntent().getStringExtra("lineNo");
        lineName = this.getIntent().getStringExtra("lineName");
        isUpDown = this.getIntent().getStringExtra("isUpDown");
        line = JSONUtil.readJsonMapObject(this.getIntent().getStringExtra("lineInfo"));
        lineList = JSONUtil.readJsonListMapObject(this.getIntent().getStringExtra("stationsInfo"));
        // The Intent index is shifted by one before being matched against LABEL_NO. Index 0, or a
        // missing extra, becomes 1, which the adapter treats as the first stop ("等待发车").
        waitPos = this.getIntent().getIntExtra("waitPos", 0) + 1;
        initView();
        // The dialog stays up until the first what-0 message creates the adapter.
        startLoadingDialog(context, null);
    }

    private void initView() {
        topTitle = (TextView) this.findViewById(R.id.centerTitle);
        toMapTitle = (TextView) this.findViewById(R.id.shareButton);
        stationNameTv = (TextView) this.findViewById(R.id.station_name);
        lineInfoTv = (TextView) this.findViewById(R.id.line_info);
        emptyTv = (TextView) this.findViewById(R.id.empty);
        busList = (PullToRefreshListView) this.findViewById(R.id.buses_list);
        topTitle.setText(lineName);

        toMapTitle.setVisibility(View.GONE);
        stationNameTv.setText(getWaitStationName(waitPos, lineList));
        // Shows the first and last station names as "first > last".
        lineInfoTv.setText(StringHelper.convertToString(line.get("LINE_STATION_FIRST")) + " > " + StringHelper.convertToString(line.get("LINE_STATION_LAST")));
        busList.setEmptyView(emptyTv);
        busList.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }

    private String getWaitStationName(int pos, List<Map<String, Object>> list) {
        String stationName = "";
        // The absolute value lets negative BUS_IS_STATION codes resolve to the same label, e.g. -3
        // finds the map whose LABEL_NO is 3. The first match wins, and "暂无信息" is returned when
        // none matches.
        int position = Math.abs(pos);
        for (Map<String, Object> map : list) {
            if (StringHelper.convertToInt(map.get("LABEL_NO")) == position) {
                stationName = StringHelper.convertToString(map.get("STATION_NAME"));
                return stationName;
            }
        }
        return "暂无信息";
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The first message creates and attaches the adapter; later ones only notify
                    // it.
                    if (busesAdapter == null) {
                        dismissLoadingDialog();
                        busesAdapter = new BusesAdapter();
                        busList.setAdapter(busesAdapter);
                    } else {
                        busesAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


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
            HolderView holder;
            Map<String, Object> item = buses.get(position);
            // Inflates a row and caches its four views in a HolderView tag only when no recycled
            // view is offered.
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
            holder.busNum.setText("车辆自编号:" + StringHelper.convertToString(item.get("BUS_NO")));
            holder.busSpeed.setText(StringHelper.convertToString(item.get("BUS_VELOCITY")) + " km/h");
            // D is the stop count and the sign of BUS_IS_STATION picks the case. D 0 gives "已到站".
            // D 1 with a negative station gives "即将到站". A positive station shows D, and a negative
            // one shows D-1, so D 3 with station -5 gives "距离2站". D above 0 with station 0, or D
            // below 0, leaves the text empty.
            int d = StringHelper.convertToInt(item.get("D"));
            int station = StringHelper.convertToInt(item.get("BUS_IS_STATION"));
            String busInfoStr = "";
            if (d == 0) {
                busInfoStr = "已到站";
            } else if (d > 0) {
                if (d == 1 && station < 0) {
                    busInfoStr = "即将到站";
                } else if (station > 0) {
                    busInfoStr = "距离" + d + "站";
                } else if (station < 0) {
                    busInfoStr = "距离" + (d - 1) + "站";
                }
            }
            holder.busInfo.setText(busInfoStr);
            // When waiting at the first stop, every row shows "等待发车" whatever its station value.
            if (waitPos == 1) {
                holder.busDistance.setText("等待发车");
            } else {
                // A positive station means the bus is at that stop. Zero or negative means it has
                // passed stop |station|, so -5 gives "已过" plus the name of label 5.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog when the screen is destroyed.
        stopLoadingDialog();
    }
}
