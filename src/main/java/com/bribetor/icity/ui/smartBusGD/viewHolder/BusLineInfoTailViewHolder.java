/*
 * Draws the last station row of a bus-line list from a map holding the station, the wait and
 * favourite positions, the bus list and the nearest bus key. The constructor inflates the row and
 * fixes its connector lines. setData colours the station, hides every bus marker, and then shows
 * only the markers whose bus position points at this row, drawing the nearest bus larger. Rows are
 * recycled, so each bind resets icons, colours, sizes and visibility instead of relying on what
 * the last bind left.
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

public class BusLineInfoTailViewHolder extends BaseViewHolder<Map<String, Object>> {

    Context mContext;
    TextView arrival_txt;//末尾一站到达车辆标志
    TextView midway_txt;//末尾一站中途车辆标志
    TextView bus_station_label;
    TextView bus_station_name;
    ImageView arrival_img;//末尾一站到达车辆标志
    ImageView midway_img;//末尾一站中途车辆标志
    TextView tiao1;//上面的调线
    TextView tiao2;//下面的条线
    TextView bus_station_name1;
    ImageView station_img;//表示站点的点

    private static final int MAX_LENGTH_STATION_NAME = 8;

    public BusLineInfoTailViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_line_info_tail_item_layout);
        mContext = context;
        arrival_txt = (TextView) $(R.id.arrival_txt);
        midway_txt = (TextView) $(R.id.midway_txt);
        arrival_img = (ImageView) $(R.id.arrival_img);
        midway_img = (ImageView) $(R.id.midway_img);
        tiao1 = $(R.id.tiao1);
        tiao2 = $(R.id.tiao2);
        bus_station_label = $(R.id.bus_station_label);
        bus_station_name = $(R.id.bus_station_name);
        bus_station_name1 = $(R.id.bus_station_name1);
        station_img = $(R.id.station_img);
        // Only the upper connector stays visible in this row; setData never touches tiao1 or
        // tiao2, so this split holds for the life of the holder.
        tiao1.setVisibility(View.VISIBLE);
        tiao2.setVisibility(View.INVISIBLE);
    }


    @Override
    public void setData(Map<String, Object> data) {
        // The map must carry "station", a map read for "STATION_NAME" and "LABEL_NO"; if it is
        // absent the cast gives null and the following get throws.
        Map<String, Object> station = (Map<String, Object>) data.get("station");//站点（必传）
        String title = StringHelper.convertToString(station.get("STATION_NAME"));
        title = getTitle(title);
        bus_station_label.setText(StringHelper.convertToString(station.get("LABEL_NO")));
        bus_station_name.setText(title);
        int waitPos = StringHelper.convertToInt(data.get("waitPos"));//等车点
        Log.e("BusLineInfoBodyViewHold", "waitPos = " + waitPos);
        int collectPos = StringHelper.convertToInt(data.get("collectPos"));//收藏点
        // A position of -1 means no wait or favourite point; otherwise each is compared with this
        // row's adapter position. The star wins over either dot, so a row that is both wait and
        // favourite shows the star, while text colour follows only the wait test.
        if (waitPos != -1 && waitPos == getAdapterPosition()) {//等车点
            if (collectPos != -1 && collectPos == getAdapterPosition()) {//收藏点
                station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
            } else {
                station_img.setImageResource(R.drawable.orange_point_12dp_12dp);
            }
            bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
            bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));//每个item设置一下
            bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));//每个item设置一下
        } else {
            if (collectPos != -1 && collectPos == getAdapterPosition()) {//收藏点
                station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
            } else {
                station_img.setImageResource(R.drawable.gray_point_12dp_12dp);
            }
            bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
            bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));//每个item设置一下
            bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));//每个item设置一下
        }
        // All four markers start hidden so a recycled row keeps no bus from its previous bind; the
        // loop below reveals only the ones that belong to this row.
        arrival_img.setVisibility(View.INVISIBLE);
        midway_img.setVisibility(View.INVISIBLE);
        midway_txt.setVisibility(View.INVISIBLE);
        arrival_txt.setVisibility(View.INVISIBLE);

        int arrCount = 0;//即将到i站的bus数
        int midCount = 0;//在i站中途的bus数
        Boolean isNearArrBus = false;//标记最近到达车
        Boolean isNearMidBus = false;//标记最近中途车

        List<Map<String, Object>> buses = (List<Map<String, Object>>) data.get("buses");//该站的所有bus（必传）
        String nearBusKey = StringHelper.convertToString(data.get("nearBusKey"));//最近的一辆bus的key

        Log.e("BusLineInfoBodyViewHold", "position = " + getPosition() + ",buskey=" + nearBusKey);

        if (null != buses && buses.size() > 0) {
            for (Map<String, Object> bus : buses) {
                int isStation = StringHelper.convertToInt(bus.get("BUS_IS_STATION"));
                // BUS_IS_STATION is a signed, 1-based station number: positive values are arrival
                // markers, negative values are midway markers, and 0 is dropped. With an item
                // count of 10, the value 10 is kept, but -10 and 11 are dropped.
                if (0 == isStation
                        || isStation < 0 && Math.abs(isStation) >= getOwnerAdapter().getItemCount()
                        || isStation > getOwnerAdapter().getItemCount()) {//非法数据不处理
                    continue;
                }
                // A row at adapter position 4 matches 5 as an arrival and -5 as midway. A bus
                // whose KEY equals nearBusKey switches that marker to the nearest-bus style.
                if (isStation > 0 && isStation == getAdapterPosition() + 1) {
                    arrival_img.setVisibility(View.VISIBLE);
                    String buskey = StringHelper.convertToString(bus.get("KEY"));
                    if (buskey.equals(nearBusKey)) {
                        isNearArrBus = true;
                    }
                    arrCount++;
                }
                if (isStation < 0 && Math.abs(isStation) == getAdapterPosition() + 1) {
                    midway_img.setVisibility(View.VISIBLE);
                    String buskey = StringHelper.convertToString(bus.get("KEY"));
                    if (buskey.equals(nearBusKey)) {
                        isNearMidBus = true;
                    }
                    midCount++;
                }
            }
        }

        // Size and icon are set on both branches because the layout params belong to a reused
        // view. The nearest bus gets a 26x15 dp orange icon and any other bus a 20x11 dp one,
        // converted to pixels by DisplayUtil.dip2px.
        if (isNearArrBus) {
            ViewGroup.LayoutParams rlptemp1 = arrival_img.getLayoutParams();
            rlptemp1.width = DisplayUtil.dip2px(mContext, 26);
            rlptemp1.height = DisplayUtil.dip2px(mContext, 15);
            arrival_img.setLayoutParams(rlptemp1);
            arrival_img.setImageResource(R.drawable.bus_orange_26dp_15dp);
        } else {
            ViewGroup.LayoutParams rlptemp2 = arrival_img.getLayoutParams();
            rlptemp2.width = DisplayUtil.dip2px(mContext, 20);
            rlptemp2.height = DisplayUtil.dip2px(mContext, 11);
            arrival_img.setLayoutParams(rlptemp2);
            arrival_img.setImageResource(R.drawable.ic_bus_red);
        }
        if (isNearMidBus) {
            ViewGroup.LayoutParams rlptemp3 = midway_img.getLayoutParams();
            rlptemp3.width = DisplayUtil.dip2px(mContext, 26);
            rlptemp3.height = DisplayUtil.dip2px(mContext, 15);
            midway_img.setLayoutParams(rlptemp3);
            midway_img.setImageResource(R.drawable.bus_orange_26dp_15dp);
        } else {
            ViewGroup.LayoutParams rlptemp4 = midway_img.getLayoutParams();
            rlptemp4.width = DisplayUtil.dip2px(mContext, 20);
            rlptemp4.height = DisplayUtil.dip2px(mContext, 11);
            midway_img.setLayoutParams(rlptemp4);
            midway_img.setImageResource(R.drawable.smart_bus_mid_way);
        }
        // A count label appears only for two or more buses, e.g. three arrivals show "3辆"; a
        // single bus is shown by its icon alone.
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
     * Returns "" for null and swaps only full-width parentheses for their vertical presentation
     * forms; ASCII parentheses pass through unchanged.
     */
    private String getTitle(String title) {
        if (title == null)
            return "";
        title = title.replace("（", "︵");
        title = title.replace("）", "︶");
        return title;
    }

}
