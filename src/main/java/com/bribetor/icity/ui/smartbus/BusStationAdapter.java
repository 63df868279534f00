/*
 * Renders one row per bus stop of a route for a ListView, drawing the connecting line segments,
 * the stop number and name, and bus icons placed from a separate list of live bus positions. Rows
 * are reused through a ViewHolder kept in the view's tag, so every visibility, icon and colour is
 * set again on each call rather than assumed from inflation. The waiting and collected stop
 * positions, and the bus list with its not-yet-departed count, are adapter state that getView only
 * reads. The setters do not refresh the list themselves, so a change appears only when the list
 * next calls getView.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusStationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each station map is read for STATION_NAME and LABEL_NO; a row's position in this list plus
	 * one is the stop number that bus positions refer to.
	 */
	private List<Map<String, Object>> stations;
	/**
	 * Each bus map carries BUS_IS_STATION, read as a signed stop number; when this is null, as
	 * after the first constructor, no bus icons are drawn.
	 */
	private List<Map<String,Object>> buses;
	/**
	 * -1 means no stop is marked; otherwise it is the row index that gets the waiting icon and
	 * tomato text.
	 */
	private int waitPos = -1;
    private int collectPos = -1;
	private static final int MAX_LENGTH_STATION_NAME = 8;
	LayoutInflater mInflater;
	/**
	 * Shown on the first row; when null, blank or "0", that row falls back to the fixed
	 * start-stop-has-no-bus text.
	 */
	private String noRunCount;

	/**
	 * Leaves buses and noRunCount null, so rows show no buses and the first row shows the fallback
	 * text.
	 */
	public BusStationAdapter(Context context, List<Map<String, Object>> stations) {
		this.context = context;
		this.stations = stations;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public BusStationAdapter(Context context, List<Map<String, Object>> stations, List<Map<String, Object>> buses,String noRunCount) {
		this.context = context;
		this.stations = stations;
		this.buses=buses;
		this.noRunCount = noRunCount;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public int getCount() {
		return stations == null ? 0 : stations.size();
	}

	public Object getItem(int index) {
		return index >= stations.size() ? null : stations.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = (HashMap<String, Object>) stations.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_smart_bus_list, null);
            holder.busStationName = (TextView) convertView.findViewById(R.id.bus_station_name);
            holder.busStationName1 = (TextView) convertView.findViewById(R.id.bus_station_name1);
            holder.busStationLabel = (TextView) convertView.findViewById(R.id.bus_station_label);
            holder.stationLine1 = (TextView) convertView.findViewById(R.id.tiao1);
            holder.stationLine2 = (TextView) convertView.findViewById(R.id.tiao2);
            holder.arrivalImg = (ImageView) convertView.findViewById(R.id.arrival_img);
            holder.midwayImg = (ImageView) convertView.findViewById(R.id.midway_img);
            holder.stationImg = (ImageView) convertView.findViewById(R.id.station_img);
            holder.arrivalTxt = (TextView) convertView.findViewById(R.id.arrival_txt);
            holder.midwayTxt = (TextView) convertView.findViewById(R.id.midway_txt);
            holder.unRunBusNumTxt = (TextView)convertView.findViewById(R.id.unRunBusNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		//最后一行的站名下面的线和未发车信息都不显示
		if(position == stations.size()-1){
			holder.stationLine2.setVisibility(View.INVISIBLE);
			holder.stationLine1.setVisibility(View.VISIBLE);
			holder.midwayImg.setVisibility(View.INVISIBLE);
			holder.midwayTxt.setVisibility(View.INVISIBLE);
			holder.unRunBusNumTxt.setVisibility(View.GONE);
		}else if(position == 0){
			//决定第一行站名上方是否隐藏
			holder.stationLine1.setVisibility(View.INVISIBLE);
			holder.stationLine2.setVisibility(View.VISIBLE);
			holder.unRunBusNumTxt.setVisibility(View.VISIBLE);
			if(!StringHelper.isBlank(noRunCount) && !"0".equals(noRunCount)){
				holder.unRunBusNumTxt.setText(noRunCount+"辆未发车");
			}else{
				holder.unRunBusNumTxt.setText("起点站无车");
			}
		}else{
			holder.stationLine1.setVisibility(View.VISIBLE);
			holder.stationLine2.setVisibility(View.VISIBLE);
			holder.midwayImg.setVisibility(View.VISIBLE);
			holder.midwayTxt.setVisibility(View.VISIBLE);
			holder.unRunBusNumTxt.setVisibility(View.GONE);
		}

        // getTitle turns null into an empty string and swaps full-width parentheses for vertical
        // presentation forms before the length check below.
        String title = getTitle(StringHelper.convertToString(map.get("STATION_NAME")));
        holder.busStationLabel.setText(StringHelper.convertToString(map.get("LABEL_NO")));
        //如果站名超过8个字符，则分两行显示
        if(title.length() > MAX_LENGTH_STATION_NAME) {
        	holder.busStationName1.setVisibility(View.VISIBLE);
        	// Example: a 10-character name shows its first 8 characters on the first line and the
        	// remaining 2 on the second, while a name of exactly 8 stays on one line; lengths
        	// count UTF-16 chars.
        	String title1 = title.substring(0, MAX_LENGTH_STATION_NAME);
        	String title2 =title.substring(MAX_LENGTH_STATION_NAME, title.length());
        	holder.busStationName.setText(title1);
        	holder.busStationName1.setText(title2);
        } else {
        	holder.busStationName1.setVisibility(View.GONE);
        	holder.busStationName.setText(title);
        }

		//如果是等待位置
		if(waitPos != -1 && waitPos == position){
			holder.stationImg.setImageResource(R.drawable.nav_together_num);
			holder.busStationName.setTextColor(context.getResources().getColor(R.color.tomato));
			holder.busStationName1.setTextColor(context.getResources().getColor(R.color.tomato));
			holder.busStationLabel.setTextColor(context.getResources().getColor(R.color.tomato));
		}else {
            if (collectPos != -1 && collectPos == position) {
                holder.stationImg.setImageResource(R.drawable.smart_bus_station_collection_icon);
            } else {
                holder.stationImg.setImageResource(R.drawable.smart_bus_station_ic);
            }
            // Colours are reset to black because a reused row may still carry the tomato colour
            // from an earlier waiting stop.
            holder.busStationName.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
            holder.busStationName1.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
            holder.busStationLabel.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
        }

		//默认所有的进站和中间站的车都为隐藏
		holder.arrivalImg.setVisibility(View.INVISIBLE);
		holder.midwayImg.setVisibility(View.INVISIBLE);
		holder.midwayTxt.setVisibility(View.INVISIBLE);
		holder.arrivalTxt.setVisibility(View.INVISIBLE);

		// Counters are per row: each bus whose position matches this row adds one, and the count
		// text appears only when two or more buses share that spot, so a single bus shows just its
		// icon.
		int arrivalCount = 0;
		int midwayCount = 0;
		if(buses != null && buses.size()>0){
			for (Map<String, Object> bus : buses) {
				// Only indexes from 1 to size (bus at row index-1) and from -(size-1) to -1 (bus
				// after row |index|-1) pass the check below. With 10 stops, 3 marks arrival at row
				// 2 and -3 marks the gap after row 2, while 0, 11 and -10 are ignored, so the last
				// row never gets a midway icon.
				int index = StringHelper.convertToInt(bus.get("BUS_IS_STATION"));
				//  0-未进站,>=1-进站站,  <=-1-在某站与下站之间
				if(index !=0&&(index < 0&&Math.abs(index)<stations.size()|| index >= 0) && index <= stations.size()){
					//正数代表进站
					if(index > 0){
						if(index == position+1){
							holder.arrivalImg.setVisibility(View.VISIBLE);
							arrivalCount++;
						}
					//负数代表某站与下站之间
					}else{
						if(Math.abs(index) == position+1){
							holder.midwayImg.setVisibility(View.VISIBLE);
							midwayCount++;
						}
					}
				}
			}
		}

		if(arrivalCount > 1){
			holder.arrivalTxt.setVisibility(View.VISIBLE);
			holder.arrivalTxt.setText(arrivalCount+"辆");
		}

		if(midwayCount > 1){
			holder.midwayTxt.setText(midwayCount+"辆");
			holder.midwayTxt.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
           private TextView busStationName;
           private TextView busStationName1;
           private TextView busStationLabel;
           private TextView stationLine1;
           private TextView stationLine2;
           private TextView arrivalTxt;
           private TextView midwayTxt;
           private ImageView stationImg;
           private ImageView arrivalImg;
           private ImageView midwayImg;
           private TextView unRunBusNumTxt;
	}

	/**
	 * 等待位置
	 * @param pos
	 */
	public void setWaitPos(int pos){
		this.waitPos = pos;
	}

    //收藏站点位置

    public void setCollectPos(int collectPos) {
        this.collectPos = collectPos;
    }

	/**
	 * Replaces the bus list and the first-row count together; rows change only once the list calls
	 * getView again.
	 */
	public void setBuses(List<Map<String, Object>> buses,String noRunCount){
		this.buses = buses;
		this.noRunCount =  noRunCount;
	}

	/**
	 * Returns "" for null so the caller can always take the length.
	 */
	private String getTitle(String title){
		if(title == null){
			return "";
		}
		return title.replace("（", "︵").replace("）", "︶");
	}

}
