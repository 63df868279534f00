/*
 * Shows the bus lines that pass a nearby station, refreshes the next bus arrival for each line
 * every nine seconds, and lets the user collect lines into a SharedPreferences file. The station
 * list and the station's name and coordinates arrive through dataTransmission from the parent
 * fragment at index 0 of the activity's fragment manager, which this fragment registers with in
 * initView. A Handler-driven Runnable sends one network request per list entry, and each response
 * writes an "arriveTime" string into that entry's map and refreshes NearStationAdapter. Collected
 * lines live in up to six "collect_N" slots tracked by "collect_size" and "next_count", and
 * collectLines is reloaded from that file before each collected-state lookup. Polling restarts in
 * onResume and after new data arrives, and stops in onPause and onDestroy.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers mHandler, an anonymous Handler subclass that holds an implicit reference
 * to this fragment.
 */
@SuppressLint("HandlerLeak")
public class ChangeNewSmartBusLinesFragment extends Fragment implements ChangeNewMainSmartBusLinesFragment.OnDataTransmissionListener {
    private final static int REQUEST_LINEINFO = 1; //打开线路详情页面的请求码
    private BaseActivity context;
    private LayoutInflater mInflater;


    private View view;
    private ListView nearList;
    private RelativeLayout nearLayout; //统计附近公交
    private RelativeLayout noGPS; //附近公交中的gps无数据
    private RelativeLayout blank; //空白布局
    private String stationName;
    private String stationLat;
    private String stationLng;

    /**
     * The value is in milliseconds because it is passed straight to Handler.postDelayed, so the
     * refresh runs every 9 seconds.
     */
    private static final int MAX_GET_BUS_INTERVAL_TIME = 9 * 1000; // 获取车辆信息的时间间隔

    private RelativeLayout clear_frame;          // 清空
    private TextView clearText;                 // 清空的文本
    private LinearLayout collect_frame;          // 收藏的
    private RelativeLayout history_title_frame;  // 历史纪录的访问的框

    private View footerView;

    /**
     * The parent fragment taken from index 0 of the activity's fragment list; it pushes station
     * data back through dataTransmission once this fragment registers as its listener.
     */
    private ChangeNewMainSmartBusLinesFragment fragments;


    /**
     * In-memory copy of the collected lines, rebuilt from SharedPreferences by getCollectionLines;
     * index 0 holds slot collect_size and the last index holds slot collect_1.
     */
    private List<Map<String, Object>> collectLines = new ArrayList<>(); //收藏的列表
    private List<Map<String, Object>> nearStations = new ArrayList<>();//附近站点的javabean
    /**
     * Replaced by reference in dataTransmission; each map carries LINE_NO, LINE_IS_UPDOWN,
     * LABEL_NO and display fields, and polling adds "arriveTime" to it.
     */
    private List<Map<String, Object>> nearStationsList = new ArrayList<>();//附近公交站的数据
    private List<Map<String, Object>> stationsList = new ArrayList<>();
    private List<Map<String, Object>> listInfo = new ArrayList<>();
    private List<Map<String, String>> listData = new ArrayList<>();


    private NearStationAdapter nearStationAdapter = null;

    private int waitPos = -1;//等待发车
    private String waitStation = "";

    private Map<String, Object> waitMap = new HashMap<String, Object>(); //保存等待站的数据

    /**
     * The star click handler fills this from the tapped row just before it sends message 1, so
     * saveCollectLineInfo(String) can read it when the handler runs.
     */
    private Map<String, Object> clickLineMap = new HashMap<String, Object>(); //点击的线路信息
    /**
     * The same map is reused for every save, so each save overwrites the same keys before
     * serializing them.
     */
    private Map<String, Object> dataMap = new HashMap<String, Object>(); //点击收藏的线路数据


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_new_smart_buslines, null);
        context = (BaseActivity) getActivity();
        // Assumes the first fragment in the activity's support fragment manager is a
        // ChangeNewMainSmartBusLinesFragment, since any other type makes the cast throw
        // ClassCastException. This must run before initView, which registers on it.
        fragments = (ChangeNewMainSmartBusLinesFragment) context.getSupportFragmentManager().getFragments().get(0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getCollectionLines(); // 获取已经收藏的线路
        initView(); // 初始化界面

        return view;
    }

    @Override
    public void onResume() {
        // Repaints the rows so the star icons reflect collections that may have changed while
        // another screen was shown.
        if (nearStationAdapter != null) {
            nearStationAdapter.notifyDataSetChanged();
        }
        // Clears any queued run even when the list is empty, a case in which startGetBusTask does
        // nothing.
        mHandler.removeCallbacks(task);
        startGetBusTask();
        super.onResume();
    }

    private void initView() {
        nearList = (ListView) view.findViewById(R.id.near_list_view);
        blank = (RelativeLayout) view.findViewById(R.id.blank);
        // The list stays hidden behind the blank layout until dataTransmission supplies stations.
        nearList.setVisibility(View.GONE);
        blank.setVisibility(View.VISIBLE);


        noGPS = (RelativeLayout) view.findViewById(R.id.noGPS);
        nearLayout = (RelativeLayout) view.findViewById(R.id.near_layout);

        // From this point the parent fragment can push station data, which triggers
        // initHistoryViewData and polling.
        fragments.setOnDataTransmissionListener(this); //注册监听回调

        // 线路list
        nearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap only reports an analytics event; opening the line and collecting it
                // are wired to buttons inside each row in getView.
                context.viewClick(context, "Event_Bus_Line_History_Query");
            }

        });

    }

    // 心跳任务：周期请求最新车辆信息
    Runnable task = new Runnable() {

        @Override
        public void run() {
            try {
                // Sends one request per station entry in list order and passes the index, so each
                // response writes back into the same row. The Runnable then reschedules itself
                // until removeCallbacks is called.
                for (int i = 0; i < nearStationsList.size(); i++) {
                    newTask(nearStationsList.get(i), i);
                }
                mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);// 进行递归，周期执行任务
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void startGetBusTask() {
        // An empty list posts nothing, so polling starts only once dataTransmission delivers at
        // least one station entry.
        if (nearStationsList.size() > 0) {
            // Removing before posting keeps a single self-rescheduling chain; without it each call
            // would add another chain and multiply the requests.
            mHandler.removeCallbacks(task);
            mHandler.postDelayed(task, 0);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs messages and the polling Runnable on the
     * looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 1 comes from the star button in getView after clickLineMap has been
                // filled.
                case 1:
                    saveCollectLineInfo("1");
                    break;
            }
        }
    };

    private void newTask(Map<String, Object> map, final int postion) {
        final String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
        final String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
        final String labelNo = StringHelper.convertToString(map.get("LABEL_NO"));
        // Integer.valueOf throws NumberFormatException when LABEL_NO is empty or not numeric, and
        // the exception reaches the catch in task; a valid "07" becomes 7 and is sent as "7".
        final int waitPos = Integer.valueOf(labelNo);
        getDataFromNetwork(lineNo, isUpDown, String.valueOf(waitPos), postion);
    }

    private void getDataFromNetwork(String lineNo, String isUpDown, final
    String waitPos, final int postion) {
        // Keeps the list reference from request time. onSuccess compares it with the current
        // field, so a response that returns after dataTransmission has swapped in a new list is
        // dropped instead of being written into the wrong row.
        final List<Map<String, Object>> requestList = nearStationsList;
        SmartBusIcityClient.getInstance().getBusInfoTaskList(context.getUserId_2(),
                context.getUserAccount(), lineNo, isUpDown, waitPos, new MapResponseCallBack() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map resMap) {
                        if (resMap != null && !resMap.isEmpty() && requestList == nearStationsList) {
                            List<Map<String, Object>> result = (List<Map<String, Object>>) ((Map<String, Object>) resMap
                                    .get("body")).get("bus_info_list");
                            String busLng = "";
                            String busLat = "";
                            String busVelocity = "";
                            if (result != null) {
                                // Both stay -1 when bus_info_list is empty, which makes
                                // calculateBusArrivalTime return "等待发车".
                                int bus_index = -1;
                                int station = -1;
                                // Only the first bus in body.bus_info_list is used; its "D" value
                                // becomes bus_index and BUS_IS_STATION gives the station the bus
                                // is at.
                                if (result.size() > 0) {
                                    Map<String, Object> busMap = result.get(0);
                                    bus_index = StringHelper.convertToInt(busMap.get("D"));
                                    station = StringHelper.convertToInt(busMap.get("BUS_IS_STATION"));
                                    busLat = busMap.get("BUS_LAT").toString();
                                    busLng = busMap.get("BUS_LNG").toString();
                                    busVelocity = busMap.get("BUS_VELOCITY").toString();
                                }
                                // Compares the stop index sent in the request with the bus's
                                // station. For example, waitPos "5" with BUS_IS_STATION 5 gives
                                // "已到站", while 3 falls through to a distance-based estimate.
                                if (StringHelper.convertToInt(waitPos) == station) {
                                    nearStationsList.get(postion).put("arriveTime", "已到站");
                                } else {
                                    // stationLng and stationLat here are the fields set by
                                    // dataTransmission, not values from the response.
                                    String arriveTime = calculateBusArrivalTime(busLng, busLat, stationLng, stationLat, busVelocity, station, bus_index);
                                    nearStationsList.get(postion).put("arriveTime", arriveTime);
                                }
                                // Refreshes all rows after each response, so a list of n stations
                                // can cause up to n refreshes per nine-second cycle.
                                nearStationAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                });
    }


    /**
     * Binds each station-line map to a row showing the line name, terminal stations, arrival text
     * and a star; the row's buttons open the line detail or toggle the collection.
     */
    class NearStationAdapter extends BaseAdapter {
        List<Map<String, Object>> lines;
        boolean isHistory = false;

        public NearStationAdapter(List<Map<String, Object>> lines, boolean isHistory) {
            this.lines = lines;
            this.isHistory = isHistory;
        }

        @Override
        public int getCount() {
            return lines == null ? 0 : lines.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position instead of throwing.
            return (lines == null || lines.size() <= 0 || lines.size() <= position) ? null
                    : lines
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map maps = lines.get(position);
            String time = StringHelper.convertToString(maps.get("arriveTime")); // 计算的公交到达时间
            // An entry with no "arriveTime" yet, before its first response arrives, shows "未发车".
            if (StringHelper.isEmpty(time)) {
                time = "未发车";
            }
            final LinesHolder holder;
            // Views are looked up once per inflated row and then reused through the tag when
            // ListView recycles convertView.
            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(R.layout.change_news_smart_lines_item_layout, null);
                holder.lineName = (TextView) convertView.findViewById(R.id.line_name);
                holder.lineInfo = (TextView) convertView.findViewById(R.id.line_info);
                holder.lineBusInfo = (TextView) convertView.findViewById(R.id.line_bus_info);
                holder.star = (ImageView) convertView.findViewById(R.id.star);
                holder.line_collect_btn = (RelativeLayout) convertView.findViewById(R.id.line_collect_btn);
                holder.line_uncollect_btn = (RelativeLayout) convertView.findViewById(R.id.line_uncollect_btn);
                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }


            final String first = StringHelper.convertToString(maps.get("LINE_STATION_FIRST"));
            final String last = StringHelper.convertToString(maps.get("LINE_STATION_LAST"));
            final String lineName = StringHelper.convertToString(maps.get("LINE_NAME"));
            final String lineNo = StringHelper.convertToString(maps.get("LINE_NO"));
            final String isUpDown = StringHelper.convertToString(maps.get("LINE_IS_UPDOWN"));
            final String labelNo = StringHelper.convertToString(maps.get("LABEL_NO"));
            // Reloads collectLines from SharedPreferences for every row it binds; a non-null
            // result means this line and direction are already collected.
            String type = isExistCollect(lineNo, isUpDown, "");
            holder.lineName.setText(lineName);
            holder.lineInfo.setText("(" + first + "-" + last + ")");
            // Every row shows the same stationName, since all entries belong to the station passed
            // in dataTransmission.
            holder.lineBusInfo.setText(time + "·" + stationName);


            holder.line_collect_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.viewClick(context, "Event3_ZHGJ_Nl_Click");
                    // Uses the values captured when the row was bound, so a recycled view opens
                    // the line at its current position.
                    openLineInfoActivity(lineNo,
                            lineName,
                            isUpDown,
                            stationName);
                }
            });

            final LinesHolder finalHolder = holder;
            // The star is set from the stored state on every bind, which overrides any image set
            // by an earlier click.
            if (type != null) {
                holder.star.setImageResource(R.drawable.new_smart_bus_colleted);
            } else {
                holder.star.setImageResource(R.drawable.new_smart_bus_collection_nogray_icon);
            }

            holder.line_uncollect_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks again at click time, since collections may have changed since the row
                    // was drawn; the returned string is an index into the freshly loaded
                    // collectLines.
                    String type = isExistCollect(lineNo, isUpDown, "");
                    if (type != null) {
                        int computerPosition = StringHelper.convertToInt(type);
                        deleteCollectLineInfo(computerPosition);

                    } else {
                        // The icon changes at once, but the save happens only when the handler
                        // processes message 1.
                        finalHolder.star.setImageResource(R.drawable.new_smart_bus_colleted);
                        if (clickLineMap == null) {
                            clickLineMap = new HashMap<>();

                        } else {
                            clickLineMap.clear();
                        }
                        // Copies the row's entries, so later arriveTime writes to that row do not
                        // reach the data being saved.
                        clickLineMap.putAll(maps);
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });

            return convertView;
        }

        private class LinesHolder {
            private TextView lineName;        // 线路名称
            private TextView lineInfo;       // 线路详细信息
            private TextView lineBusInfo;    // 最近一辆车的信息
            private ImageView star;   // 收藏按钮
            private RelativeLayout line_collect_btn;
            private RelativeLayout line_uncollect_btn;
        }


    }

    /**
     * Returns the index in collectLines, as a decimal string, of the first collected entry whose
     * LINE_NO and LINE_IS_UPDOWN match, or null if no entry matches.
     */
    public String isExistCollect(String lineNo, String isUpDown, String station) {

        String result = null;
        // Reloading first keeps the returned index valid for deleteCollectLineInfo, which removes
        // by that index.
        getCollectionLines();

        for (int i = 0; i < collectLines.size(); i++) {
            Map<String, Object> c = collectLines.get(i);

            if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
                    && isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN").toString())
                    ) {
                result = i + "";
                return result;
            }
        }
        return result;
    }


    /**
     * Reads the slots from collect_size down to collect_1 and skips missing keys, so collect_size
     * 3 yields the order slot 3, 2, 1. Each entry gets "正在计算到达时间" as placeholder arrival text.
     */
    private void getCollectionLines() {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
        int collectSize = sp.getInt("collect_size", 0);
        // The list is rebuilt on every call, so deleted slots do not linger.
        if (collectLines != null) {
            collectLines.clear();
        } else {
            collectLines = new ArrayList<Map<String, Object>>();
        }

        for (int i = collectSize; i >= 1; i--) {
            String info = sp.getString("collect_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                map.put("arriveTime", "正在计算到达时间");
                collectLines.add(map);
            }
        }
    }

    /**
     * Stores the line in clickLineMap into the slot named by next_count, then advances the counter
     * from 1 to 6 and wraps it, while collect_size grows to at most 6. With next_count 6 the entry
     * lands in collect_6 and next_count becomes 1, so the seventh save overwrites collect_1.
     */
    private void saveCollectLineInfo(String type) {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("collect_size", 0);
        // These defaults give an empty file collect_size 0 and a first slot of collect_1.
        int count = sp.getInt("next_count", 1);

        if (clickLineMap == null) {
            Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT).show();
            return;
        }
        //对新收藏的线路数据进行赋值
        dataMap.put("LINE_NAME", clickLineMap.get("LINE_NAME"));
        dataMap.put("LINE_STATION_FIRST", clickLineMap.get("LINE_STATION_FIRST"));
        dataMap.put("LINE_STATION_LAST", clickLineMap.get("LINE_STATION_LAST"));
        dataMap.put("LINE_NO", clickLineMap.get("LINE_NO"));
        dataMap.put("LINE_IS_UPDOWN", clickLineMap.get("LINE_IS_UPDOWN"));


        // LABEL_NO is stored one lower as waitPosition; for example, LABEL_NO 5 gives 4.
        int waitPostion = StringHelper.convertToInt(clickLineMap.get("LABEL_NO")) - 1;
        dataMap.put("waitPosition", waitPostion);
        // The station now shown is saved with the line, so the collected entry keeps the station's
        // name and coordinates.
        Map<String, Object> data = new HashMap<>();
        data.put("STATION_NAME", stationName);
        data.put("STATION_LAT", stationLat);
        data.put("STATION_LNG", stationLng);

        dataMap.put("waitStation", data);

        String info = JSONUtil.writeMapJSON(dataMap);
        ed.putString("collect_" + count, info);

        count++;
        if (count <= 6) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }

        if (size < 6) {
            ed.putInt("collect_size", size + 1);
        }
        // commit writes synchronously, so the next getCollectionLines sees the new slot.
        ed.commit();
        Toast.makeText(context, "收藏成功~~", Toast.LENGTH_SHORT).show();
    }


    /**
     * Switches between the list and the blank layout by list size. The adapter is created only on
     * the first call and bound to the list present then; later calls only notify it.
     */
    private void initHistoryViewData() {
        if (nearStationsList.size() == 0) {
            blank.setVisibility(View.VISIBLE);
            nearList.setVisibility(View.GONE);
        } else {
            nearList.setVisibility(View.VISIBLE);
            blank.setVisibility(View.GONE);
        }
        if (nearStationAdapter == null) {
            nearStationAdapter = new NearStationAdapter(nearStationsList, true);
            nearList.setAdapter(nearStationAdapter);
        } else {
            nearStationAdapter.notifyDataSetChanged();
        }

    }

    public void fragmentHiddenOrShow(boolean flag) {
    }

    @Override
    public void dataTransmission(List<Map<String, Object>> nearStationsList, String stationName, String stationLat, String stationLng) {
        this.nearStationsList = nearStationsList;
        this.stationName = stationName;
        this.stationLat = stationLat;
        this.stationLng = stationLng;
        initHistoryViewData();
        // Restarts polling so the new entries get times at once.
        startGetBusTask();
    }


    /**
     * Deletes by index and then rewrites the whole preferences file from collectLines, because
     * removing one slot on its own would leave a gap in collect_1 to collect_size.
     */
    private void deleteCollectLineInfo(int position) {

        // 删除List中的数据
        collectLines.remove(position);
        nearStationAdapter.notifyDataSetChanged();
        // 删除数据
        removeCollectionLines();
        // 保存数据
        saveCollectionsLines();
    }

    private void removeCollectionLines() {

        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
        // Clears every key, including collect_size and next_count, so the following rewrite starts
        // again from slot 1.
        sp.edit().clear().commit();
        Toast.makeText(context, "该线路已取消收藏", Toast.LENGTH_SHORT).show();
    }

    private void saveCollectionsLines() {
        // Walks from the last index to the first so the reload order survives. With two lines
        // left, index 1 goes to collect_1 and index 0 to collect_2, then getCollectionLines reads
        // collect_2 first and puts it back at index 0; collect_size ends at 2 and next_count at 3.
        for (int i = collectLines.size() - 1; i >= 0; i--){
            Map<String, Object> map = collectLines.get(i);
            saveCollectLineInfo(map);
        }
    }
    /**
     * Uses the same slot rotation as the other overload, but writes the given map unchanged apart
     * from arriveTime, so waitPosition and waitStation are kept from the stored entry.
     */
    private void saveCollectLineInfo(Map<String, Object> coLineMap) {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("collect_size", 0);
        int count = sp.getInt("next_count", 1);

        // Drops the placeholder that getCollectionLines added, so it is not saved.
        coLineMap.remove("arriveTime");
        String info = JSONUtil.writeMapJSON(coLineMap);
        ed.putString("collect_" + count, info);

        count++;
        if (count <= 6) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }

        if (size < 6) {
            ed.putInt("collect_size", size + 1);
        }
        ed.commit();
    }

    /**
     * Estimates arrival text from the bus and station positions. Bus coordinates go through
     * DistanceUtil.gps2Gaode and station coordinates through baidu2Gaode,
     * AMapUtils.calculateLineDistance gives the straight-line distance in metres, and the speed
     * passes through KMH2MS and getBusRightSpeed before formatting.
     */
    private String computerTime(String busLat, String busLng, String busSpeed) {
        double busLngd = StringHelper.convertToDouble(busLng);
        double busLatd = StringHelper.convertToDouble(busLat);
        double stationLngd = StringHelper.convertToDouble(stationLng);
        double stationLatd = StringHelper.convertToDouble(stationLat);


        float busSpeedd = StringHelper.convertToFloat(busSpeed);

        LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
        LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
        double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);

        float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
        // The distance is truncated to whole metres, so 812.7 becomes 812.
        String time = DistanceUtil.newGetBusArrivalTimeStringForCollect((int) distence, rightSpeed);

        return time;
    }

    /**
     * 线路详情
     * 启动Activity
     */
    private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        // The stationName extra is left out when it is null or empty.
        if (!TextUtils.isEmpty(stationName)) {
            intent.putExtra("stationName", stationName);
        }
        intent.setClass(context, New2SmartBusLineInfoActivity.class);
        // The result comes back under request code REQUEST_LINEINFO.
        startActivityForResult(intent, REQUEST_LINEINFO);
    }


    /**
     * Makes the same estimate as computerTime, except that pos -1, set when the response listed no
     * bus, returns "等待发车" without computing a distance. Longitude comes before latitude here,
     * unlike in computerTime.
     */
    private String calculateBusArrivalTime(String busLng, String busLat, String stationLng, String stationLat, String busSpeed, int station, int pos) {
        double busLngd = StringHelper.convertToDouble(busLng);
        double busLatd = StringHelper.convertToDouble(busLat);
        double stationLngd = StringHelper.convertToDouble(stationLng);
        double stationLatd = StringHelper.convertToDouble(stationLat);
        float busSpeedd = StringHelper.convertToFloat(busSpeed);
        String time;
        if (pos == -1) {
            time = "等待发车";
        } else {

            LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
            LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
            double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);
            float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
            time = DistanceUtil.newGetBusArrivalTimeStringForCollect((int) distence, rightSpeed);
        }
        return time;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the nine-second loop while the fragment is paused, and onResume starts it again;
        // requests already sent can still call back.
        mHandler.removeCallbacks(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any chain still queued, so the Handler does not keep running the task after the
        // fragment is destroyed.
        mHandler.removeCallbacks(task);
    }
}
