/*
 * Binds one railway leg of a transfer plan from the GDSchemeBusStep stored under "busStap": train
 * name, boarding and alighting stops with greyed suffixes, and an approximate ride time. The
 * constructor sets up a station list that starts collapsed and is toggled by tapping the summary
 * frame; unlike the bus row, no arrow icon is updated. openLineInfoActivity builds an intent for
 * GDSmartBusLineInfoActivity with empty-string defaults for the optional extras.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.route.RailwayStationItem;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.smartBusGD.GDSchemeBusStep;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusLineInfoActivity;
import com.bribetor.icity.ui.smartBusGD.adapter.TransferRailwayStationListAdapter;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransferInfoRailWayViewHolder extends BaseViewHolder<Map<String, Object>> {
    Context mContext;
    TextView bus_name;
    TextView shangche_title;
    TextView xiache_title;
    TextView bus_total_info;
    RelativeLayout bus_total_frame;
    EasyRecyclerView bus_station_list;
    TransferRailwayStationListAdapter stationListAdapter;
    List<RailwayStationItem> busStationItemList = new ArrayList<>();

    public TransferInfoRailWayViewHolder(ViewGroup parent, Context context, List<Map<String, Object>> mBusInfoList) {
        super(parent, R.layout.gd_smart_bus_transfer_info_railway_item_layout);
        mContext = context;
        bus_name = $(R.id.bus_name);
        shangche_title = $(R.id.shangche_title);
        xiache_title = $(R.id.xiache_title);
        bus_total_info = $(R.id.bus_total_info);
        bus_total_frame = $(R.id.bus_total_frame);
        bus_station_list = $(R.id.bus_station_list);

        EasyRecyclerView.DEBUG = true;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        bus_station_list.setLayoutManager(linearLayoutManager);
        // The list starts hidden. The listener below only tests for GONE, so any other state,
        // INVISIBLE included, is treated as shown and becomes GONE on the next tap.
        bus_station_list.setVisibility(View.GONE);

        bus_total_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bus_station_list.getVisibility() == View.GONE) {
                    bus_station_list.setVisibility(View.VISIBLE);
                } else {
                    bus_station_list.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each optional extra falls back to "" when null or empty, so the target always reads a string
     * under those keys. lineNo, lineName and isUpDown are passed unchanged, and the activity is
     * started from the stored context.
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

    @Override
    public void setData(Map<String, Object> data1) {
        GDSchemeBusStep data = (GDSchemeBusStep) data1.get("busStap");
        List<Map<String, Object>> mBusInfoList = (List<Map<String, Object>>) data1.get("bus");
        // The railway name is shown whole; unlike the bus row, it is not trimmed at a bracket.
        String lineName = data.getRailway().getName();
        bus_name.setText(lineName);

        String sstartStation = data.getRailway().getDeparturestop().getName();
        SpannableString sss = new SpannableString(sstartStation + "上车");
        // The grey span covers just the two-character suffix, starting at the stop name's length.
        sss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_136_136_136)), sstartStation.length(), sstartStation.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sssb = new SpannableStringBuilder();
        sssb.append(sss);
        shangche_title.setText(sssb);

        String sendStation = data.getRailway().getArrivalstop().getName();
        SpannableString sse = new SpannableString(sendStation + "下车");
        sse.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_136_136_136)), sendStation.length(), sendStation.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sseb = new SpannableStringBuilder();

        sseb.append(sse);
        xiache_title.setText(sseb);
        // The time is converted to an int and divided by 60 with truncation, e.g. "3660" gives 61
        // and the text "约61分钟".
        int time = StringHelper.convertToInt(data.getRailway().getTime()) / 60;
        bus_total_info.setText("约" + time + "分钟");
    }

}
