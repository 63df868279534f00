/*
 * Binds one station row in a bus line's station list. setData reads the direction flag to choose a
 * SharedPreferences file that holds ad image URLs and jump settings. From the station map it fills
 * the name, label and video button, and it marks the waiting and collected stations. It then scans
 * the bus list and shows arriving and en-route bus icons for this row, with a count when more than
 * one bus matches. The row index comes from getAdapterPosition(), compared against the bus's
 * 1-based station number. Bus icons open an H5 page or an app jump when an ad image URL is set,
 * and the video button starts IcTrafficVideoActivity.
 */
package com.bribetor.icity.ui.newsmartbus.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.traffic.IcTrafficVideoActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 站点列表的自定义ViewHolder
 */
public class BusLineInfoBodyViewHolder extends BaseViewHolder<Map<String, Object>> {

	private static final int MAX_LENGTH_STATION_NAME = 8;

	TextView arrival_txt;//n辆到站
	TextView midway_txt;//n辆途中
	ImageView arrival_img;//到站公汽
	ImageView midway_img;//途中公汽
	ImageView imag_video;//视频
	LinearLayout ll_btn;//视频按钮
	ImageView arrival_image;//到站箭头
	ImageView midway_image;//途中箭头
	TextView tiao1, tiao2;//竖线
	TextView bus_station_label;//站点编号
	TextView bus_station_name;//站点名字
	TextView bus_station_name1;//站点第二行名字
	ImageView station_img;
	RelativeLayout arrive_frame,middle_frame;
	Context context;
	private Map<String, Object> line_ad_info;
	BaseActivity mContext;
	private String isUpDown;
	//小公汽图片
	private String arrivalUrl,midwayUrl,jump_type,jump_url,detail_content,app_key;
	/**
	 * Reassigned on every setData, so the ad fields always reflect the direction of the row last
	 * bound.
	 */
	private SharedPreferences sp;

	/**
	 * Views are bound once through $(); tiao1 is made visible here and never changed in setData.
	 */
	public BusLineInfoBodyViewHolder(ViewGroup parent, BaseActivity context, Map<String, Object> line_ad_info) {
		super(parent, R.layout.new2_smart_bus_line_info_body_item_layout);
		this.mContext = context;
		this.context = context;
		arrival_txt = $(R.id.arrival_txt);
		midway_txt = $(R.id.midway_txt);
		arrival_img = $(R.id.arrival_img);
		midway_img = $(R.id.midway_img);
		imag_video = $(R.id.imag_video);
		ll_btn = $(R.id.ll_btn);
		arrival_image = $(R.id.arrival_image);
		midway_image = $(R.id.midway_image);
		tiao1 = $(R.id.tiao1);
		tiao2 = $(R.id.tiao2);
		bus_station_label = $(R.id.bus_station_label);
		bus_station_name = $(R.id.bus_station_name);
		bus_station_name1 = $(R.id.bus_station_name1);
		station_img = $(R.id.station_img);
		station_img = $(R.id.station_img);
		arrive_frame = $(R.id.arrive_frame);
		middle_frame = $(R.id.middle_frame);
		this.line_ad_info = line_ad_info;

		tiao1.setVisibility(View.VISIBLE);
	}

	@Override
	public void setData(Map<String, Object> data) {
		isUpDown = StringHelper.convertToString(data.get("isUpDown"));
	    //根据是否上下行显示不同的广告位图片
		if ("0".equals(isUpDown)) {
			sp = context.getSharedPreferences("ic_smart_bus_new_change_ad_up_lines", Context.MODE_PRIVATE);
		} else {
			sp= context.getSharedPreferences("ic_smart_bus_new_change_ad_down_lines", Context.MODE_PRIVATE);
		}
		if(sp != null){
			// Each key defaults to null when it is absent, overwriting values from a previous
			// bind.
			arrivalUrl = sp.getString("ARRIVE_IMG",null);
			midwayUrl = sp.getString("RUNNING_IMG",null);
			jump_type = sp.getString("JUMP_TYPE",null);
			jump_url = sp.getString("JUMP_URL",null);
			detail_content = sp.getString("DETAIL_CONTENT",null);
			app_key = sp.getString("APP_KEY_ARD",null);
		}

		// data is expected to carry the keys isUpDown, station, waitPos, collectPos, buses and
		// nearBusKey; station must be a map.
		Map<String, Object> station = (Map<String, Object>) data.get("station");
		final String videoAddress=StringHelper.convertToString(station.get("VIDEO_MTUE_URL"));
		final String videoImage= StringHelper.replaceOnce(StringHelper.convertToString(station.get("VIDEO_IMAGE")),"small.jpg","big.jpg");
		final String mapImage=StringHelper.convertToString(station.get("MAP_IMAGE"));
		final String videoContentName=StringHelper.convertToString(station.get("VIDEO_NAME"));

		// The listener below is attached even when hidden, but a GONE button cannot be tapped.
		if (StringHelper.isEmpty(videoAddress)){
			ll_btn.setVisibility(View.GONE);
			imag_video.setVisibility(View.GONE);
		}else {
			ll_btn.setVisibility(View.VISIBLE);
			imag_video.setVisibility(View.VISIBLE);
		}
		// Captures this row's final locals, so a recycled holder sends the station data from its
		// latest bind.
		ll_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("LiveUrl",videoAddress);
				it.putExtra("videoImgUrl",videoImage);
				it.putExtra("mapUrl",mapImage);
				it.putExtra("nowTime","");
				it.putExtra("videoName",videoContentName);
				it.setClass(context, IcTrafficVideoActivity.class);
				context.startActivity(it);
			}
		});

		// getTitle swaps full-width round brackets for the vertical presentation forms ︵ and ︶.
		String title = getTitle(StringHelper.convertToString(station.get("STATION_NAME")));
		bus_station_label.setText(StringHelper.convertToString(station.get("LABEL_NO")));
		bus_station_name.setText(title);

		//候车站点需特殊标记
		int waitPos = StringHelper.convertToInt(data.get("waitPos"));
		Log.e("BusLineInfoBodyViewHold", "waitPos = " + waitPos);
		int collectPos = StringHelper.convertToInt(data.get("collectPos"));
		// -1 means none. The star wins over the dot, and the text colour depends only on the
		// waiting station. For example, with waitPos=3 and collectPos=3, row 3 gets an orange star
		// and orange text; with waitPos=5 and collectPos=3, row 3 gets an orange star and grey
		// text.
		if(waitPos != -1 && waitPos == getAdapterPosition()){
			if(collectPos != -1 && collectPos == getAdapterPosition()){
				station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
			}else{
				station_img.setImageResource(R.drawable.orange_point_12dp_12dp);
			}
			bus_station_name.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
			bus_station_name1.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
			bus_station_label.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			if(collectPos != -1 && collectPos == getAdapterPosition()){
				station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
			}else{
				station_img.setImageResource(R.drawable.gray_point_12dp_12dp);
			}
			bus_station_name.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
			bus_station_name1.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
			bus_station_label.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
		}

		// All bus indicators are reset first because holders are recycled; otherwise a previous
		// row's icons and counts would remain visible.
		arrival_img.setVisibility(View.INVISIBLE);
		midway_img.setVisibility(View.INVISIBLE);
		midway_txt.setVisibility(View.INVISIBLE);
		arrival_txt.setVisibility(View.INVISIBLE);
		arrival_image.setVisibility(View.INVISIBLE);
		midway_image.setVisibility(View.INVISIBLE);

		int arrCount = 0;
		int midCount = 0;
		Boolean isNearArrBus=false;
		Boolean isNearMidBus=false;
		List<Map<String, Object>> buses = (List<Map<String, Object>>) data.get("buses");
		//最近辆公交的标记KEY
		String nearBusKey=StringHelper.convertToString(data.get("nearBusKey"));
		Log.e("BusLineInfoBodyViewHold", "position = " + getPosition() +",buskey="+nearBusKey);
		if (buses != null && buses.size() > 0) {
			// BUS_IS_STATION is positive when a bus is at station N and negative when it is on the
			// way to station |N|; 0 is ignored. With 20 items, row position 4 matches N=5
			// (arriving) or N=-5 (en route). N=-20 is rejected because a negative value must be
			// below the item count, and N=21 is rejected because a positive value may not exceed
			// it.
			for (Map<String, Object> bus : buses) {
				//正数为到站，负数为途中
				int isStation = StringHelper.convertToInt(bus.get("BUS_IS_STATION"));
				//公交车位置判断
				if (isStation != 0 &&
						((isStation < 0 ? Math.abs(isStation) < getOwnerAdapter().getItemCount() : true)) &&
						isStation <= getOwnerAdapter().getItemCount()) {
					//到站：N>0
					if (isStation > 0 && isStation == (getAdapterPosition() + 1)) {
						arrival_img.setVisibility(View.VISIBLE);
						String buskey = StringHelper.convertToString(bus.get("KEY"));
						// Marks the row holding the nearest bus, whose icon is then drawn taller.
						if (buskey.equals(nearBusKey)){
							isNearArrBus=true;
						}
						arrCount++;
					}
					//途中：N<0
					if (isStation < 0 && Math.abs(isStation) == (getAdapterPosition() + 1)) {
						midway_img.setVisibility(View.VISIBLE);
						String buskey = StringHelper.convertToString(bus.get("KEY"));
						if (buskey.equals(nearBusKey)){
							isNearMidBus=true;
						}
						midCount++;
					}
				}
			}
		}
        //最近的公汽图标显示得更高
		if (isNearArrBus) {
			// The nearest bus is drawn 16.5dp tall and the others 13.5dp; the arrival icon is
			// always 21dp wide.
			ViewGroup.LayoutParams rlptemp1 = arrival_img.getLayoutParams();
			rlptemp1.width = DisplayUtil.dip2px(context, 21);
			rlptemp1.height = DisplayUtil.dip2px(context, 16.5f);
			arrival_img.setLayoutParams(rlptemp1);
			// Clickable is cleared first, and setOnClickListener makes the view clickable again,
			// so the icon only responds when an ad image URL exists.
			arrival_img.setClickable(false);
			if(StringHelper.isEmpty(arrivalUrl)){
				arrival_img.setImageResource(R.drawable.ic_bus_red);
			}else{
				Glide.with(context)
						.load(arrivalUrl)
						.placeholder(R.drawable.ic_launcher)
						.error(R.drawable.ic_launcher)//错误显示图片
						.into(arrival_img);

				arrival_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The click event is reported first. jump_type "1" opens the detail
						// content, "2" opens jump_url, and "4" passes app_key to dealAppJump; any
						// other value does nothing further.
						mContext.viewClick(mContext, "Event2_AD_ZHGJ_Shape_Click");
						if ("1".equals(jump_type)) {
							viewH5Url(detail_content, "", "");
						} else if ("2".equals(jump_type)) {
							viewH5Url("", jump_url, "");
						}else if("4".equals(jump_type)){
							mContext.dealAppJump(app_key);
						}
					}
				});
			}
		} else {
			// Same as the nearest-bus branch except for the shorter 13.5dp height.
			ViewGroup.LayoutParams rlptemp2 = arrival_img.getLayoutParams();
			rlptemp2.width = DisplayUtil.dip2px(context, 21);
			rlptemp2.height = DisplayUtil.dip2px(context, 13.5f);
			arrival_img.setLayoutParams(rlptemp2);
			arrival_img.setClickable(false);
			if(StringHelper.isEmpty(arrivalUrl)){
				arrival_img.setImageResource(R.drawable.ic_bus_red);
			}else{
				Glide.with(context)
						.load(arrivalUrl)
						.placeholder(R.drawable.ic_launcher)
						.error(R.drawable.ic_launcher)//错误显示图片
						.into(arrival_img);

				arrival_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mContext.viewClick(mContext, "Event2_AD_ZHGJ_Shape_Click");
						if ("1".equals(jump_type)) {
							viewH5Url(detail_content, "", "");
						} else if ("2".equals(jump_type)) {
							viewH5Url("", jump_url, "");
						}else if("4".equals(jump_type)){
							mContext.dealAppJump(app_key);
						}
					}
				});
			}
		}
		if (isNearMidBus) {
			// The en-route icon follows the same rules as the arrival icon but is 25dp wide.
			ViewGroup.LayoutParams rlptemp3 = midway_img.getLayoutParams();
			rlptemp3.width = DisplayUtil.dip2px(context, 25);
			rlptemp3.height = DisplayUtil.dip2px(context, 16.5f);
			midway_img.setLayoutParams(rlptemp3);
			midway_img.setClickable(false);
			if(StringHelper.isEmpty(midwayUrl)){
				midway_img.setImageResource(R.drawable.smart_bus_mid_way);
			}else{
				Glide.with(context)
						.load(midwayUrl)
						.placeholder(R.drawable.ic_launcher)
						.error(R.drawable.ic_launcher)//错误显示图片
						.into(midway_img);

				midway_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mContext.viewClick(mContext, "Event2_AD_ZHGJ_Shape_Click");
						if ("1".equals(jump_type)) {
							viewH5Url(detail_content, "", "");
						} else if ("2".equals(jump_type)) {
							viewH5Url("", jump_url, "");
						}else if("4".equals(jump_type)){
							mContext.dealAppJump(app_key);
						}
					}
				});
			}
		} else {
			ViewGroup.LayoutParams rlptemp4 = midway_img.getLayoutParams();
			rlptemp4.width = DisplayUtil.dip2px(context, 25);
			rlptemp4.height = DisplayUtil.dip2px(context, 13.5f);
			midway_img.setLayoutParams(rlptemp4);
			midway_img.setClickable(false);
			if(StringHelper.isEmpty(midwayUrl)){
				midway_img.setImageResource(R.drawable.smart_bus_mid_way);
			}else{
				Glide.with(context)
						.load(midwayUrl)
						.placeholder(R.drawable.ic_launcher)
						.error(R.drawable.ic_launcher)//错误显示图片
						.into(midway_img);

				midway_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mContext.viewClick(mContext, "Event2_AD_ZHGJ_Shape_Click");
						if ("1".equals(jump_type)) {
							viewH5Url(detail_content, "", "");
						} else if ("2".equals(jump_type)) {
							viewH5Url("", jump_url, "");
						}else if("4".equals(jump_type)){
							mContext.dealAppJump(app_key);
						}
					}
				});
			}
		}

		// A single bus shows only its icon; the number and arrow appear from two buses upward.
		if (arrCount > 1) {
			arrival_txt.setVisibility(View.VISIBLE);
			arrival_txt.setText(arrCount + "");

			arrival_image.setVisibility(View.VISIBLE);
		}
		if (midCount > 1) {
			midway_txt.setText(midCount + "");
			midway_txt.setVisibility(View.VISIBLE);

			midway_image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null name gives an empty title.
	 */
	private String getTitle(String title) {
		String showTitle = "";
		if (title == null) {
			showTitle = "";
		} else {
			showTitle = title.replace("（","︵").replace("）","︶");
		}
		return showTitle;
	}

	/**
	 * The URL and the content string are both put in the bundle, and each caller fills only one of
	 * them; the title is sent under appName.
	 */
	public void viewH5Url(String content, String url, String title) {
		Intent intent = new Intent(context, H5ViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("HTTPURL", url);
		bundle.putString("CONTENT", content);
		bundle.putString("isShare", "00B");
		bundle.putString("appName", title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
