/*
 * Binds one station row of a bus line list, which is built from a map of row data. setData first
 * loads per-direction ad settings from SharedPreferences into fields. It then shows the station's
 * label, name and video icon and colours the waiting or collected station. Finally it counts the
 * buses that stand at this station or travel toward it, and draws their icons and count badges.
 * Bus icons with an ad image open an H5 page through viewH5Url or an app jump through the
 * activity, while the video icon opens IcTrafficVideoActivity.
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

public class BusLineInfoHeadViewHolder extends BaseViewHolder<Map<String,Object>>{
	BaseActivity mContext;
	Context context;
	TextView arrival_txt;
	ImageView midway_image;
	ImageView arrival_image;

	TextView midway_txt;
	ImageView arrival_img;
	/**
	 * Ad image URLs are read on each bind; null or empty means the built-in bus drawables are used
	 * and no click handler is attached.
	 */
	private String arrivalUrl;
	private String midwayUrl;
	 
	ImageView midway_img;
	ImageView img_video;
	TextView tiao1;
	TextView tiao2;
	TextView bus_station_label ;
	TextView bus_station_name ;
	TextView bus_station_name1 ;
	TextView unRunBusNum;
	ImageView station_img;
	private Map<String, Object> line_ad_info;
	/**
	 * Decides the ad click action: "1" shows detail_content as an H5 page, "2" opens jump_url, "4"
	 * asks the activity to jump by app_key; any other value only records the click event.
	 */
	private String jump_type;
	private String jump_url;
	private String app_key;
	private String isUpDown;
	private String detail_content;
	/**
	 * Points at the up-line or down-line preference file, chosen per bind from isUpDown.
	 */
	private SharedPreferences sp;
	private static final int MAX_LENGTH_STATION_NAME=8;
    /**
     * Inflates the row layout and looks up every view once, so setData only changes the content
     * and visibility of existing views.
     */
    public BusLineInfoHeadViewHolder(ViewGroup parent, BaseActivity context,Map<String,Object> line_ad_info){
		super(parent,R.layout.new2_smart_bus_line_info_head_item_layout);
		mContext=context;
		this.context = context;
		arrival_txt=$(R.id.arrival_txt);
		midway_image=$(R.id.midway_image);
		arrival_image=$(R.id.arrival_image);
		midway_txt=$(R.id.midway_txt);
		arrival_img=$(R.id.arrival_img);
		midway_img=$(R.id.midway_img);
		img_video = $(R.id.img_video);
		tiao1 = $(R.id.tiao1);
		tiao2 = $(R.id.tiao2);
		bus_station_label = $(R.id.bus_station_label);
		bus_station_name = $(R.id.bus_station_name);
		bus_station_name1 = $(R.id.bus_station_name1);
		unRunBusNum = $(R.id.unRunBusNum);
		station_img = $(R.id.station_img);
		this.line_ad_info = line_ad_info;
		
		// tiao1 is hidden only here; setData never shows it again.
		tiao1.setVisibility(View.INVISIBLE);

	}

	@Override
	public void setData(Map<String, Object> data) {
		isUpDown = StringHelper.convertToString(data.get("isUpDown"));
		// Only the string "0" selects the up-line file; any other value, blank included, selects
		// the down-line file.
		if("0".equals(isUpDown)) {
			sp = mContext.getSharedPreferences("ic_smart_bus_new_change_ad_up_lines", Context.MODE_PRIVATE);
		}else {
			sp = mContext.getSharedPreferences("ic_smart_bus_new_change_ad_down_lines", Context.MODE_PRIVATE);
		}
		if(sp != null){
			// Keys that are absent in the chosen file yield null, which leaves the default icons
			// in place.
			arrivalUrl = sp.getString("ARRIVE_IMG",null);
			midwayUrl = sp.getString("RUNNING_IMG",null);
			jump_type = sp.getString("JUMP_TYPE",null);
			jump_url = sp.getString("JUMP_URL",null);
			detail_content = sp.getString("DETAIL_CONTENT",null);
			app_key = sp.getString("APP_KEY_ARD",null);
		}
		String noRunCount = StringHelper.convertToString(data.get("noRunCount"));
		// A blank or "0" count shows the no-bus-at-origin text; for example "3" shows "3辆未发车".
		if(StringHelper.isBlank(noRunCount) || "0".equals(noRunCount)){
			unRunBusNum.setText("起点站无车");
		}else {
			unRunBusNum.setText(noRunCount+"辆未发车");
		}
		// The row map must carry a "station" map, because its fields are read without a null
		// check.
		final Map<String,Object> station = (Map<String, Object>) data.get("station");
		final String videoAddress = StringHelper.convertToString(station.get("VIDEO_MTUE_URL"));
		final String videoImage = StringHelper.convertToString(station.get("VIDEO_IMAGE"));
		final String mapImage = StringHelper.convertToString(station.get("MAP_IMAGE"));
		final String videoContentName = StringHelper.convertToString(station.get("VIDEO_NAME"));
		// The listener below is attached in every case, but a GONE icon cannot be tapped, so the
		// video page opens only when a stream URL exists.
		if(StringHelper.isEmpty(videoAddress)){
			img_video.setVisibility(View.GONE);
		}else {
			img_video.setVisibility(View.VISIBLE);
		}
		img_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("LiveUrl",videoAddress);
				it.putExtra("videoImgUrl",videoImage);
				it.putExtra("mapUrl",mapImage);
				it.putExtra("nowTime","");
				it.putExtra("videoName",videoContentName);
				it.setClass(context , IcTrafficVideoActivity.class);
				context.startActivity(it);
			}
		});
		// Full-width parentheses become vertical bracket forms, for example "X（东）" becomes "X︵东︶",
		// to suit a vertically laid-out name.
		String title	= getTitle(StringHelper.convertToString(station.get("STATION_NAME")));

		bus_station_label.setText(StringHelper.convertToString(station.get("LABEL_NO")));
		bus_station_name.setText(title);

		// waitPos and collectPos are compared with this row's adapter position, and -1 means no
		// such station.
		int waitPos=StringHelper.convertToInt(data.get("waitPos"));
		Log.e("BusLineInfoBodyViewHold", "waitPos = " + waitPos);
		int collectPos=StringHelper.convertToInt(data.get("collectPos"));
		// The waiting station gets orange text plus a star if it is also collected, or an orange
		// dot otherwise; other rows get grey text plus a star when collected, or a grey dot.
		if(waitPos!=-1 && waitPos==this.getAdapterPosition()){
			if(collectPos!=-1 && collectPos==this.getAdapterPosition())
				station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
			else
				station_img.setImageResource(R.drawable.orange_point_12dp_12dp);
			bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
			bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
			bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
			
		}else{
			if(collectPos!=-1 && collectPos==this.getAdapterPosition()){
				station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
			}
			else
				station_img.setImageResource(R.drawable.gray_point_12dp_12dp);
			
			bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
			bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
			bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));;
		}

	    // Every bus marker is hidden before the count, because a recycled holder may still show
	    // markers from an earlier row.
	    arrival_img.setVisibility(View.INVISIBLE);
		midway_img.setVisibility(View.INVISIBLE);
		midway_txt.setVisibility(View.INVISIBLE);
		arrival_txt.setVisibility(View.INVISIBLE);
		arrival_image.setVisibility(View.INVISIBLE);
		midway_image.setVisibility(View.INVISIBLE);
		int arrCount = 0,midCount=0;
		Boolean isNearArrBus = false,isNearMidBus=false;
		List<Map<String,Object>> buses=(List<Map<String,Object>>)data.get("buses");
		String nearBusKey=StringHelper.convertToString(data.get("nearBusKey"));
		if(buses!=null && buses.size()>0){
			for(Map<String,Object> bus:buses){
				// 正数表示车辆已到站，负数表示车辆在站间行驶
				int isStation=StringHelper.convertToInt(bus.get("BUS_IS_STATION"));
				// Drops zero and out-of-range values; with 10 items, 10 and -9 pass, while 11, -10
				// and -11 are skipped.
				if(isStation!=0 && (isStation>=0 || Math.abs(isStation)<this.getOwnerAdapter().getItemCount()) && isStation<=this.getOwnerAdapter().getItemCount()){
					// Bus positions are one-based, so BUS_IS_STATION 3 matches adapter position 2.
					if(isStation>0 && isStation==this.getAdapterPosition()+1){
						arrival_img.setVisibility(View.VISIBLE);

						String buskey = StringHelper.convertToString(bus.get("KEY"));
					if(buskey.equals(nearBusKey)){ ///趋近车点
						isNearArrBus = true;
					}
						arrCount++;
					}
					// A negative value matches by its magnitude, so -3 also marks row 2, using the
					// midway icon.
					if(isStation<0 && Math.abs(isStation)==this.getAdapterPosition()+1){
						midway_img.setVisibility(View.VISIBLE);
						String buskey = StringHelper.convertToString(bus.get("KEY"));
					if(buskey.equals(nearBusKey)){ ///趋近车点
						isNearMidBus = true;
					}
						midCount++;
					}
				}
			}
		}

		// Clicks are turned off on each bind; setOnClickListener turns them back on, so the icon
		// responds only after an ad image was loaded in this bind.
		arrival_img.setClickable(false);
		// Both branches set the icon to 25 by 13.5 dp and load the same image.
		if(isNearArrBus){
			ViewGroup.LayoutParams rlptemp1 = arrival_img.getLayoutParams();
			rlptemp1.width = DisplayUtil.dip2px(mContext,25);;
			rlptemp1.height = DisplayUtil.dip2px(mContext,13.5f);
			arrival_img.setLayoutParams(rlptemp1);
			// Without an ad URL the red bus drawable is shown; otherwise Glide loads the URL and
			// shows the launcher icon while loading and on failure.
			if(StringHelper.isEmpty(arrivalUrl)){
				arrival_img.setImageResource(R.drawable.ic_bus_red);
			}else{
				Glide.with(mContext).load(arrivalUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(arrival_img);
					arrival_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
							// The click is logged first, then jump_type picks the H5 content page,
							// the H5 URL page or an app jump.
							if("1".equals(jump_type)){
								viewH5Url(detail_content,"","");
							}else if("2".equals(jump_type)) {
								viewH5Url("",jump_url,"");
							}else if("4".equals(jump_type)){
								mContext.dealAppJump(app_key);
							}
						}
					});
			}
		}else{
			ViewGroup.LayoutParams rlptemp2 = arrival_img.getLayoutParams();
			rlptemp2.width = DisplayUtil.dip2px(mContext,25);;
			rlptemp2.height = DisplayUtil.dip2px(mContext,13.5f);
			arrival_img.setLayoutParams(rlptemp2);
			if(StringHelper.isEmpty(arrivalUrl)){
				arrival_img.setImageResource(R.drawable.ic_bus_red);
			}else{
				Glide.with(mContext).load(arrivalUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(arrival_img);
					arrival_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
							if("1".equals(jump_type)){
								viewH5Url(detail_content,"","");
							}else if("2".equals(jump_type)) {
								viewH5Url("",jump_url,"");
							}else if("4".equals(jump_type)){
								mContext.dealAppJump(app_key);
							}
						}
					});
			}
		}
		// Mirrors the arrival logic for buses between stations, using midwayUrl and the midway
		// drawable.
		midway_img.setClickable(false);
		if(isNearMidBus){
			ViewGroup.LayoutParams rlptemp3 = midway_img.getLayoutParams();
			rlptemp3.width = DisplayUtil.dip2px(mContext,25);;
			rlptemp3.height = DisplayUtil.dip2px(mContext,13.5f);
			midway_img.setLayoutParams(rlptemp3);
			if(StringHelper.isEmpty(midwayUrl)){
				midway_img.setImageResource(R.drawable.smart_bus_mid_way);
			}else{

				Glide.with(mContext).load(midwayUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(midway_img);
					midway_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
							if("1".equals(jump_type)){
								viewH5Url(detail_content,"","");
							}else if("2".equals(jump_type)) {
								viewH5Url("",jump_url,"");
							}else if("4".equals(jump_type)){
								mContext.dealAppJump(app_key);
							}
						}
					});
			}
		}else{
			ViewGroup.LayoutParams rlptemp4 = midway_img.getLayoutParams();
			rlptemp4.width = DisplayUtil.dip2px(mContext,25);;
			rlptemp4.height = DisplayUtil.dip2px(mContext,13.5F);
			midway_img.setLayoutParams(rlptemp4);
			if(StringHelper.isEmpty(midwayUrl)){
				midway_img.setImageResource(R.drawable.smart_bus_mid_way);
			}else{

				Glide.with(mContext).load(midwayUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(midway_img);
					midway_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
							if("1".equals(jump_type)){
								viewH5Url(detail_content,"","");
							}else if("2".equals(jump_type)) {
								viewH5Url("",jump_url,"");
							}else if("4".equals(jump_type)){
								mContext.dealAppJump(app_key);
							}
						}
					});
			}
		}
		// A badge appears only for two or more buses; for example, 2 buses show the text "2" over
		// its background image, while a single bus shows the icon alone.
		if(arrCount>1){
			arrival_txt.setVisibility(View.VISIBLE);
			arrival_txt.setText(arrCount+"");
			arrival_image.setVisibility(View.VISIBLE);
		}
		if(midCount>1){
			midway_txt.setText(midCount+"");
			midway_txt.setVisibility(View.VISIBLE);
			midway_image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 *@Description：将标题中的全角括号替换为竖排括号
	 * @param title
	 * @return
	 */
	private String getTitle(String title){
		// A null name becomes "", so the label text is never set to null.
		if(title==null){
			return "";
		}
		return title.replace("（","︵").replace("）","︶");
	}
	/**
	 * Callers pass either content or url and leave the other empty; title becomes appName, and
	 * every shown call passes "".
	 */
	public void viewH5Url(String content,String url,String title){///点击跳转到自己的网页
		Intent intent = new Intent();
		intent.setClass(mContext, H5ViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("HTTPURL",url);
		bundle.putString("CONTENT",content);
		// The isShare flag is passed to H5ViewActivity unchanged.
		bundle.putString("isShare","00B");
		bundle.putString("appName",title);
		intent.putExtras(bundle);

		mContext.startActivity(intent);
	}
}
