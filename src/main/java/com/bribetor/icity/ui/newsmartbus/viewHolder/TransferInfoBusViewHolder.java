/*
 * Renders one bus leg of a transfer plan. setData reads a New2SchemeBusStep from "busStap" and a
 * list of real-time entries from "bus", then shows the line name, the boarding and alighting
 * stations, the arrival text of the first entry whose name matches, and a stop-count and minutes
 * summary. Tapping the summary frame expands or collapses a nested station list; its adapter is
 * created on first bind and refilled on every bind. Tapping the arrival area opens
 * New2SmartBusLineInfoActivity with the fields of the matched entry.
 */
package com.bribetor.icity.ui.newsmartbus.viewHolder;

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
import com.bribetor.icity.ui.newsmartbus.New2SchemeBusStep;
import com.bribetor.icity.ui.newsmartbus.New2SmartBusLineInfoActivity;
import com.bribetor.icity.ui.newsmartbus.adapter.TransferStationListAdapter;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransferInfoBusViewHolder,换乘方案中 Bus的展示
 */

public class TransferInfoBusViewHolder extends BaseViewHolder<Map<String, Object>> {

    /**
     * Created lazily in setData, the first time the nested list has no adapter.
     */
    TransferStationListAdapter stationListAdapter;
    /**
     * Reused buffer; it is cleared and refilled from the step's pass stations on every bind.
     */
    List<BusStationItem> busStationItemList = new ArrayList<>();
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

    public TransferInfoBusViewHolder(ViewGroup parent, Context context,List<Map<String, Object>> mBusInfoList) {
        super(parent, R.layout.new2_smart_bus_transfer_info_bus_item_layout);
        this.mContext = context;
        bus_name = (TextView) $(R.id.bus_name);
        shangche_title = (TextView) $(R.id.shangche_title);
        arrive_info = (TextView) $(R.id.arrive_info);
        xiache_title = (TextView) $(R.id.xiache_title);
        bus_total_info = (TextView) $(R.id.bus_total_info);
        bus_total_frame = (RelativeLayout) $(R.id.bus_total_frame);
        bus_station_list = (EasyRecyclerView) $(R.id.bus_station_list);
        show_station_img = (ImageView) $(R.id.show_station_img);
        bus_arrive_info = (RelativeLayout) $(R.id.bus_arrive_info);

        // DEBUG is a static flag, so this sets it for every EasyRecyclerView, not just this list.
        EasyRecyclerView.DEBUG = true;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        bus_station_list.setLayoutManager(linearLayoutManager);
        // The list starts collapsed with the down arrow; the toggle below relies on this GONE
        // state.
        bus_station_list.setVisibility(View.GONE);
        show_station_img.setImageResource(R.drawable.blue_down_17dp_17dp);
        bus_total_frame.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Any state other than GONE counts as expanded, so a click always flips between
                   // the two states and swaps the arrow.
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
        // The step must be present under the key "busStap".
        New2SchemeBusStep data = (New2SchemeBusStep) data1.get("busStap");
        List<Map<String,Object>> mBusInfoList = (List<Map<String,Object>>)data1.get("bus");
        // The first entry of getBusLines supplies the name and the stop count, while getBusLine
        // supplies the stations, the duration and the pass list.
        String line = data.getBusLines().get(0).getBusLineName();
        // Keeps the text before the first "(", e.g. "K5(A--B)" becomes "K5". It needs at least one
        // bus line; a name without "(" is used whole.
        int bracket = line.indexOf("(");
        String lineName = bracket >= 0 ? line.substring(0, bracket) : line;
        bus_name.setText(lineName);
        String sstartStation = data.getBusLine().getDepartureBusStation().getBusStationName();
        SpannableString sss = new SpannableString(sstartStation + "上车");
        // The span covers only the two appended characters. For a 5-character station name it
        // spans [5,7), so "上车" is grey and the name keeps its normal colour.
        sss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_136_136_136)), sstartStation.length(), sstartStation.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sssb = new SpannableStringBuilder();
        sssb.append(sss);
        shangche_title.setText(sssb);
        // Final so the click listener can read it. It holds the first entry whose line_name equals
        // lineName; with no match it stays empty and arrive_info is cleared.
        final Map<String,Object> BusMap = new HashMap<String,Object>();
        // Cleared first so a recycled holder never keeps the previous leg's arrival text when
        // nothing matches.
        arrive_info.setText("");
        for (int i=0;i<mBusInfoList.size();i++) {
            Map<String, Object> map = mBusInfoList.get(i);
            // Only an entry whose line_name equals lineName exactly matches; a non-String value
            // never does.
            if(lineName.equals(map.get("line_name"))){
                BusMap.putAll(map);
                String time = StringHelper.convertToString(map.get("arrive_time"));
                String dis = StringHelper.convertToString(map.get("busStationDis"));
                String str = "";
                // Text is built only when both values are non-empty: time "T" and dis "2" give
                // "T后到达·2站". If either is missing, the tap prompt is shown.
                if(!"".equals(time)&&!"".equals(dis)) {
                    str = time+"后到达·"+dis+"站";
                }else{
                    str = "点击查看公交详情";
                }
                arrive_info.setText(str);
                break;
            }
        }
        bus_arrive_info.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                // Without a matched entry the tap does nothing.
                if (BusMap.isEmpty()) {
                    return;
                }
                String lineNo = StringHelper.convertToString(BusMap.get("LINE_NO"));
                String lineName = StringHelper.convertToString(BusMap.get("line_name"));
                String isUpDown = StringHelper.convertToString(BusMap.get("LINE_IS_UPDOWN"));
                String waitStation = StringHelper.convertToString(BusMap.get("bus_station"));
                String label_no = StringHelper.convertToString(BusMap.get("label_no"));
                // No coordinates are known here, so both are passed as "".
                openLineInfoActivity(lineNo, lineName, isUpDown, waitStation, "", "", label_no);
             }
         });
        String sendStation = data.getBusLine().getArrivalBusStation().getBusStationName();
        SpannableString sse = new SpannableString(sendStation + "下车");
        sse.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_136_136_136)), sendStation.length(),  sendStation.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sseb = new SpannableStringBuilder();
        sseb.append(sse);
        xiache_title.setText(sseb);
        // The cast applies before the division, so the fraction is dropped first and integer
        // division follows: 605.9 becomes 605, then 10.
        int time = (int) data.getBusLine().getDuration()/60;
        // One is added to the pass-station count: 6 intermediate stations display as "途径7站".
        bus_total_info.setText("途径"+(data.getBusLines().get(0).getPassStationNum() + 1) + "站·" + time + "分钟");

        busStationItemList.clear();
        for (BusStationItem stationItem : data.getBusLine().getPassStations()) {
            busStationItemList.add(stationItem);
        }

        // The adapter is created only on the first binding; every binding refills the station
        // list.
        if (bus_station_list.getAdapter() == null) {
            stationListAdapter = new TransferStationListAdapter(mContext);
            bus_station_list.setAdapterWithProgress(stationListAdapter);
        }
        // Clearing before addAll stops stations from an earlier bind piling up in the recycled
        // adapter.
        stationListAdapter.clear();
        stationListAdapter.addAll(busStationItemList);
        stationListAdapter.notifyDataSetChanged();
        ViewGroup.LayoutParams layoutParams = bus_station_list.getLayoutParams();
        // Height is fixed at 26 dp per station, so the nested list shows every station without
        // scrolling; with no stations it is 0.
        layoutParams.height = busStationItemList.size() * DisplayUtil.dip2px(mContext, 26);
        bus_station_list.setLayoutParams(layoutParams);

        for (int i = 0; i < busStationItemList.size(); i++) {
        }
    }

    /**
     * 打开公交线路详情
     * @param lineNo
     * @param lineName
     * @param isUpDown
     * @param stationName
     * @param waitStationLat
     * @param waitStationLng
     * @param label_no
     */
    private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName,String waitStationLat,String waitStationLng,String label_no) {
        // Every extra is set, and empty or null values are replaced by "", so the target activity
        // always receives strings.
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        if(!TextUtils.isEmpty(stationName)) {
            intent.putExtra("stationName", stationName);
        }else{
            intent.putExtra("stationName", "");
        }
        if(!TextUtils.isEmpty(waitStationLat)) {
            intent.putExtra("waitStationLat", waitStationLat);
        }else{
            intent.putExtra("waitStationLat", "");
        }
        if(!TextUtils.isEmpty(waitStationLng)) {
            intent.putExtra("waitStationLng", waitStationLng);
        }else{
            intent.putExtra("waitStationLng", "");
        }
        if(!TextUtils.isEmpty(label_no)) {
            intent.putExtra("label_no", label_no);
        }else{
            intent.putExtra("label_no", "");
        }
        // The target class is set after the extras; the intent is started from the holder's
        // context.
        intent.setClass(mContext, New2SmartBusLineInfoActivity.class);
        mContext.startActivity(intent);
    }
}
