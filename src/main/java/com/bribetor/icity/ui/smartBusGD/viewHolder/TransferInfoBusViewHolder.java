/*
 * Binds one bus leg of a transfer plan: line name, boarding and alighting stops, live arrival
 * text, ride length and a collapsible list of passed stations. setData reads a GDSchemeBusStep
 * under "busStap" and a list of live-bus maps under "bus", and matches the maps to the leg by
 * trimmed line name. Tapping the arrival area opens GDSmartBusLineInfoActivity with fields from
 * the matched map. Tapping the summary frame expands or collapses the station list, and its arrow
 * icon tracks that state.
 */
package com.bribetor.icity.ui.smartBusGD.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.RouteBusLineItem;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.smartBusGD.GDSchemeBusStep;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusLineInfoActivity;
import com.bribetor.icity.ui.smartBusGD.adapter.TransferStationListAdapter;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferInfoBusViewHolder extends BaseViewHolder<Map<String, Object>> {//公交
    Context mContext;

    TextView bus_name;
    TextView shangche_title;
    TextView arrive_info;
    TextView xiache_title;
    TextView bus_total_info;
    RelativeLayout bus_total_frame;
    EasyRecyclerView bus_station_list;
    ImageView show_station_img;
    RelativeLayout bus_arrive_info;
    TransferStationListAdapter stationListAdapter;
    List<BusStationItem> busStationItemList = new ArrayList<>();

    public TransferInfoBusViewHolder(ViewGroup parent, final Context context, final List<Map<String, Object>> mBusInfoList) {
        super(parent, R.layout.new2_smart_bus_transfer_info_bus_item_layout);
        mContext = context;
        bus_name = $(R.id.bus_name);
        shangche_title = $(R.id.shangche_title);
        arrive_info = $(R.id.arrive_info);
        xiache_title = $(R.id.xiache_title);
        bus_total_info = $(R.id.bus_total_info);
        bus_total_frame = $(R.id.bus_total_frame);
        bus_station_list = $(R.id.bus_station_list);
        show_station_img = $(R.id.show_station_img);
        bus_arrive_info = $(R.id.bus_arrive_info);

        EasyRecyclerView.DEBUG = true;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        bus_station_list.setLayoutManager(linearLayoutManager);
        // The station list starts collapsed with a down arrow. The click listener flips visibility
        // and arrow together, so the two stay in step across taps.
        bus_station_list.setVisibility(View.GONE);
        show_station_img.setImageResource(R.drawable.blue_down_17dp_17dp);
        bus_total_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bus_station_list.getVisibility() == View.GONE) {
                    bus_station_list.setVisibility(View.VISIBLE);
                    show_station_img.setImageResource(R.drawable.blue_up_17dp_17dp);
                } else {
                    bus_station_list.setVisibility(View.GONE);
                    show_station_img.setImageResource(R.drawable.blue_down_17dp_17dp);
                }
            }
        });
    }

    @Override
    public void setData(Map<String, Object> data1) {
        GDSchemeBusStep data = (GDSchemeBusStep) data1.get("busStap");
        final List<Map<String, Object>> mBusInfoList = (List<Map<String, Object>>) data1.get("bus");

        // The shown name drops everything from the first "(", e.g. "12路(火车站--机场)" becomes "12路".
        // That trimmed name is also the key matched against each live map's "line_name".
        String line = data.getBusLines().get(0).getBusLineName();
        int bracketIndex = line.indexOf("(");
        final String lineName = bracketIndex >= 0 ? line.substring(0, bracketIndex) : line;
        bus_name.setText(lineName);
        String sstartStation = data.getBusLine().getDepartureBusStation().getBusStationName();
        // Only the two-character suffix "上车" is greyed: for a stop name of length 3 the span
        // covers indices 3 to 5.
        SpannableString sss = new SpannableString(sstartStation + "上车");
        sss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_136_136_136)), sstartStation.length(), sstartStation.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sssb = new SpannableStringBuilder();
        sssb.append(sss);
        shangche_title.setText(sssb);
        // The click listener below reads BusMap. It receives only the first entry whose
        // "line_name" equals lineName. If nothing matches, BusMap stays empty and arrive_info shows
        // the prompt.
        final Map<String, Object> BusMap = new HashMap<>();
        // The prompt is set before the search so a recycled row never keeps a previous leg's
        // arrival text.
        arrive_info.setText("点击查看公交详情");
        for (int i = 0; i < mBusInfoList.size(); i++) {
            Map<String, Object> map = mBusInfoList.get(i);
            if (lineName.equals(map.get("line_name"))) {
                BusMap.putAll(map);
                String time = StringHelper.convertToString(map.get("arrive_time"));
                String dis = StringHelper.convertToString(map.get("busStationDis"));
                String str;
                // Both values must be non-empty to build the arrival line, e.g. time "3分钟" and
                // distance "2" give "3分钟后到达·2站"; otherwise the prompt is shown.
                if("".equals(time)||"".equals(dis)){
                    str="点击查看公交详情";
                }else {
                    str= time + "后到达·" + dis + "站";
                }
                arrive_info.setText(str);
                break;
            }
        }
        // A new listener is installed on every bind and closes over this bind's BusMap, so a tap
        // uses the current leg. Latitude and longitude are passed as empty strings.
        bus_arrive_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lineNo = StringHelper.convertToString(BusMap.get("LINE_NO"));
                String lineName = StringHelper.convertToString(BusMap.get("line_name"));
                String isUpDown = StringHelper.convertToString(BusMap.get("LINE_IS_UPDOWN"));
                String waitStation = StringHelper.convertToString(BusMap.get("bus_station"));
                String label_no = StringHelper.convertToString(BusMap.get("label_no"));
                openLineInfoActivity(lineNo, lineName, isUpDown, waitStation, "", "", label_no);
            }
        });
        String sendStation = data.getBusLine().getArrivalBusStation().getBusStationName();
        SpannableString sse = new SpannableString(sendStation + "下车");
        sse.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_136_136_136)), sendStation.length(), sendStation.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sseb = new SpannableStringBuilder();
        sseb.append(sse);
        xiache_title.setText(sseb);

        // The cast binds to getDuration() before the integer division, so 359 becomes 5 minutes
        // and any remainder is truncated.
        int time = (int) data.getBusLine().getDuration() / 60;
        // The stop count adds one to getPassStationNum(), e.g. 5 gives "途径6站".
        bus_total_info.setText("途径" + (data.getBusLines().get(0).getPassStationNum() + 1) + "站·" + time + "分钟");
        // The field list is cleared first because the holder is reused; without that, stations
        // from earlier binds would pile up.
        busStationItemList.clear();
        for (BusStationItem stationItem : data.getBusLine().getPassStations()) {
            busStationItemList.add(stationItem);
        }
        // The adapter is created only on the first bind; its stations and the list height are
        // refreshed on every bind.
        if (bus_station_list.getAdapter() == null) {
            stationListAdapter = new TransferStationListAdapter(mContext);
            bus_station_list.setAdapterWithProgress(stationListAdapter);
        }
        stationListAdapter.clear();
        stationListAdapter.addAll(busStationItemList);
        stationListAdapter.notifyDataSetChanged();
        ViewGroup.LayoutParams layoutParams = bus_station_list.getLayoutParams();
        // The list height is fixed at 26 dp per station, e.g. 5 stations give 130 dp before
        // conversion to pixels.
        layoutParams.height = busStationItemList.size() * DisplayUtil.dip2px(mContext, 26);
        bus_station_list.setLayoutParams(layoutParams);
        for (int i = 0; i < busStationItemList.size(); i++) {
        }
    }

    /**
     * Each optional extra is put as "" when it is null or empty, so the activity always finds a
     * string under stationName, waitStationLat, waitStationLng and label_no. lineNo, lineName and
     * isUpDown are put in as given.
     */
    private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName,
                                      String waitStationLat, String waitStationLng,
                                      String label_no) {
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        if (!TextUtils.isEmpty(stationName)) {
            intent.putExtra("stationName", stationName);
        } else {
            intent.putExtra("stationName", "");
        }
        if (!TextUtils.isEmpty(waitStationLat)) {
            intent.putExtra("waitStationLat", waitStationLat);
        } else {
            intent.putExtra("waitStationLat", "");
        }
        if (!TextUtils.isEmpty(waitStationLng)) {
            intent.putExtra("waitStationLng", waitStationLng);
        } else {
            intent.putExtra("waitStationLng", "");
        }
        if (!TextUtils.isEmpty(label_no)) {
            intent.putExtra("label_no", label_no);
        } else {
            intent.putExtra("label_no", "");
        }
        intent.setClass(mContext, GDSmartBusLineInfoActivity.class);
        mContext.startActivity(intent);
    }
}
