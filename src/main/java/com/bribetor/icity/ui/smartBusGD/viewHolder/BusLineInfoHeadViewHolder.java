/*
 * Binds the head row of a bus line list with its own layout. It first sets a label saying how many
 * buses have not yet departed. It then renders the station, the waiting and collected state, and
 * the arrival and midway bus markers with the same rules as BusLineInfoBodyViewHolder, matching
 * bus station numbers against getAdapterPosition()+1. Views are reset on each bind because the
 * holder is reused.
 */
package com.bribetor.icity.ui.smartBusGD.viewHolder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class BusLineInfoHeadViewHolder extends BaseViewHolder<Map<String, Object>> {
    TextView arrival_txt;
    ImageView arrival_img;
    TextView midway_txt;
    ImageView midway_img;
    TextView tiao1;
    TextView tiao2;
    TextView bus_station_label;
    TextView bus_station_name;
    TextView bus_station_name1;
    TextView unRunBusNum;
    ImageView station_img;
    Context mContext;

    private static final int MAX_LENGTH_STATION_NAME = 8;

    /**
     * 构造器
     *
     * @param parent  这个item被附着的parent view
     * @param context 上下文
     */
    public BusLineInfoHeadViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_line_info_head_item_layout);
        this.mContext = context;
        arrival_txt = $(R.id.arrival_txt);
        midway_txt = $(R.id.midway_txt);
        arrival_img = $(R.id.arrival_img);
        midway_img = $(R.id.midway_img);
        tiao1 = $(R.id.tiao1);
        tiao2 = $(R.id.tiao2);
        bus_station_label = $(R.id.bus_station_label);
        bus_station_name = $(R.id.bus_station_name);
        bus_station_name1 = $(R.id.bus_station_name1);
        unRunBusNum = (TextView) $(R.id.unRunBusNum);
        station_img = $(R.id.station_img);
        // The head layout hides the view with id tiao1, which body rows show.
        tiao1.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setData(Map<String, Object> data) {
        // A blank value or "0" shows 起点站无车; any other value is printed in front of 辆未发车, e.g. "3"
        // gives "3辆未发车", even if it is not a number.
        String noRunCount = StringHelper.convertToString(data.get("noRunCount"));
        if (StringHelper.isBlank(noRunCount) || "0".equals(noRunCount)) {
            unRunBusNum.setText("起点站无车");
        } else {
            unRunBusNum.setText(noRunCount + "辆未发车");
        }
        // data must carry a "station" map; STATION_NAME passes through getTitle and LABEL_NO is
        // shown as is.
        Map<String, Object> station = (Map<String, Object>) data.get("station");
        String title = getTitle(StringHelper.convertToString(station.get("STATION_NAME")));
        bus_station_label.setText(StringHelper.convertToString(station.get("LABEL_NO")));
        bus_station_name.setText(title);
        //等待站点的postion
        int waitPos = StringHelper.convertToInt(data.get("waitPos"));
        Log.e("BusLineInfoBodyViewHold", "waitPos = " + waitPos);
        int collectPos = StringHelper.convertToInt(data.get("collectPos"));
        // Waiting here gives orange text, with a star if this row is also the collected one and an
        // orange dot otherwise; not waiting gives color_5_5_5 text, with a star if collected and a
        // grey dot otherwise. -1 means no such station.
        if (waitPos != -1 && waitPos == getAdapterPosition()) {
            if (collectPos != -1 && collectPos == getAdapterPosition()) {
                station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
            } else {
                station_img.setImageResource(R.drawable.orange_point_12dp_12dp);
            }
            bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
            bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
            bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
        } else {
            if (collectPos != -1 && collectPos == getAdapterPosition()) {
                station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
            } else {
                station_img.setImageResource(R.drawable.gray_point_12dp_12dp);
            }
            bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
            bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
            bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
        }
        // Reset before counting so that icons from a row this holder showed earlier do not linger.
        arrival_img.setVisibility(View.INVISIBLE);
        midway_img.setVisibility(View.INVISIBLE);
        midway_txt.setVisibility(View.INVISIBLE);
        arrival_txt.setVisibility(View.INVISIBLE);
        int arrCount = 0;
        int midCount = 0;
        Boolean isNearArrBus = false;
        Boolean isNearMidBus = false;
        List<Map<String, Object>> buses = (List<Map<String, Object>>) data.get("buses");
        String nearBusKey = StringHelper.convertToString(data.get("nearBusKey"));
        if (buses != null && buses.size() > 0) {
            for (Map<String, Object> bus : buses) {
                int isStation = StringHelper.convertToInt(bus.get("BUS_IS_STATION"));
                // Ignores 0, positive values above the item count, and negative values whose size
                // reaches the count; e.g. with 8 items, 9 and -8 are dropped, while 8 and -7 are
                // kept.
                if (isStation == 0 || (isStation < 0 && Math.abs(isStation) >= getOwnerAdapter().getItemCount()) ||
                        isStation > getOwnerAdapter().getItemCount()) {
                    continue;
                }
                if (isStation > 0) {
                    // Example: at adapter position 0, value 1 is a bus arriving here and -1 a bus
                    // in the midway state here.
                    if (isStation == getAdapterPosition() + 1) {
                        arrival_img.setVisibility(View.VISIBLE);
                        //判断是否是附近车辆
                        String buskey = StringHelper.convertToString(bus.get("KEY"));
                        // Any matching bus whose KEY equals nearBusKey turns the marker into the
                        // larger orange icon.
                        if (buskey.equals(nearBusKey)) {
                            isNearArrBus = true;
                        }
                        arrCount++;
                    }
                }
                if (isStation < 0) {
                    if (Math.abs(isStation) == getAdapterPosition() + 1) {
                        midway_img.setVisibility(View.VISIBLE);
                        //判断是否是附近车辆
                        String buskey = StringHelper.convertToString(bus.get("KEY"));
                        if (buskey.equals(nearBusKey)) {
                            isNearMidBus = true;
                        }
                        midCount++;
                    }
                }
            }
        }
        // Both branches reset the size and image, since the row may have been bound with the 26x15
        // dp icon before.
        if (isNearArrBus) {
            ViewGroup.LayoutParams rlptemp = arrival_img.getLayoutParams();
            rlptemp.width = DisplayUtil.dip2px(mContext, 26);
            rlptemp.height = DisplayUtil.dip2px(mContext, 15);
            arrival_img.setLayoutParams(rlptemp);
            arrival_img.setImageResource(R.drawable.bus_orange_26dp_15dp);
        } else {
            ViewGroup.LayoutParams rlptemp = arrival_img.getLayoutParams();
            rlptemp.width = DisplayUtil.dip2px(mContext, 20);
            rlptemp.height = DisplayUtil.dip2px(mContext, 11);
            arrival_img.setLayoutParams(rlptemp);
            arrival_img.setImageResource(R.drawable.ic_bus_red);
        }
        if (isNearMidBus) {
            ViewGroup.LayoutParams rlptemp = midway_img.getLayoutParams();
            rlptemp.width = DisplayUtil.dip2px(mContext, 26);
            rlptemp.height = DisplayUtil.dip2px(mContext, 15);
            midway_img.setLayoutParams(rlptemp);
            midway_img.setImageResource(R.drawable.bus_orange_26dp_15dp);
        } else {
            ViewGroup.LayoutParams rlptemp = midway_img.getLayoutParams();
            rlptemp.width = DisplayUtil.dip2px(mContext, 20);
            rlptemp.height = DisplayUtil.dip2px(mContext, 11);
            midway_img.setLayoutParams(rlptemp);
            midway_img.setImageResource(R.drawable.smart_bus_mid_way);
        }
        // The count text appears only for two or more buses, e.g. 2 gives "2辆"; a single bus shows
        // just the icon.
        if (arrCount > 1) {
            arrival_txt.setVisibility(View.VISIBLE);
            arrival_txt.setText(arrCount + "辆");
        }
        if (midCount > 1) {
            midway_txt.setText(midCount + "辆");
            midway_txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps full-width parentheses for their vertical presentation forms, e.g. "A（B）" gives
     * "A︵B︶"; null gives an empty string.
     */
    private String getTitle(String title) {
        if (title == null) return "";
        title = title.replace("（", "︵");
        title = title.replace("）", "︶");
        return title;
    }
}
