/*
 * Renders one station row of a bus line's station list. setData picks the up-line or down-line
 * SharedPreferences file by the row's isUpDown flag and reloads the ad image URLs and jump
 * settings from it on every bind. It labels and colours the row against the waiting and collected
 * positions, then walks the bus list to place arrival or midway icons for buses whose
 * BUS_IS_STATION matches this row's 1-based position. Tapping an icon that shows an ad image logs
 * an event through the activity, then opens an H5 page via viewH5Url or makes an app jump.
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
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class BusLineInfoTailViewHolder extends BaseViewHolder<Map<String, Object>>{
    /**
     * Both fields hold the same activity; the BaseActivity type is needed for
     * getSharedPreferences, viewClick and dealAppJump, which this holder calls on it.
     */
    BaseActivity mContext;
    Context context;
    TextView arrival_txt;
    TextView midway_txt;
    ImageView arrival_img;
    ImageView arrival_image;
    ImageView midway_img;
    TextView tiao1;
    TextView tiao2;
    TextView bus_station_label;
    TextView bus_station_name;
    TextView bus_station_name1;
    ImageView station_img;
    private static final int MAX_LENGTH_STATION_NAME = 8;
    /**
     * Refilled from SharedPreferences on each setData; the click listeners read these fields when
     * tapped, so they act on the most recent binding's settings.
     */
    private String isUpDown;
    private SharedPreferences sp;
    private String arrivalUrl,midwayUrl,jump_type,jump_url,detail_content,app_key;

    private Map<String,Object> line_ad_info;

    /**
     * The super call inflates the row layout, and $ looks up each child view in it once, so
     * setData only updates existing views.
     */
    public BusLineInfoTailViewHolder(ViewGroup parent, BaseActivity context, Map<String,Object> line_ad_info) {
        super(parent, R.layout.new2_smart_bus_line_info_tail_item_layout);
        this.mContext=context;
        this.context=context;
        arrival_txt=$(R.id.arrival_txt);
        midway_txt=$(R.id.midway_txt);
        arrival_img=$(R.id.arrival_img);
        arrival_image=$(R.id.arrival_image);
        midway_img=$(R.id.midway_img);
        tiao1=$(R.id.tiao1);
        tiao2=$(R.id.tiao2);
        bus_station_label=$(R.id.bus_station_label);
        bus_station_name=$(R.id.bus_station_name);
        bus_station_name1=$(R.id.bus_station_name1);
        station_img=$(R.id.station_img);
        tiao1.setVisibility(View.VISIBLE);
        tiao2.setVisibility(View.INVISIBLE);

        this.line_ad_info = line_ad_info;
    }

    @Override
    public void setData(Map<String, Object> data) {
        isUpDown=StringHelper.convertToString(data.get("isUpDown"));
        // Only the exact string "0" selects the up-line preferences; any other value, including an
        // empty one, selects the down-line file.
        if("0".equals(isUpDown)){
            sp = mContext.getSharedPreferences("ic_smart_bus_new_change_ad_up_lines",Context.MODE_PRIVATE);
        }else{
            sp = mContext.getSharedPreferences("ic_smart_bus_new_change_ad_down_lines",Context.MODE_PRIVATE);
        }
        if(null != sp){
            // Keys that are absent come back as null; StringHelper.isEmpty then picks the bundled
            // drawable instead of a remote image, and a null jump_type matches no branch in the
            // click handlers.
            arrivalUrl = sp.getString("ARRIVE_IMG",null);
            midwayUrl = sp.getString("RUNNING_IMG",null);
            jump_type = sp.getString("JUMP_TYPE",null);
            jump_url = sp.getString("JUMP_URL",null);
            detail_content =sp.getString("DETAIL_CONTENT",null);
            app_key=sp.getString("APP_KEY_ARD",null);
        }
        // data must carry a "station" map, because its STATION_NAME and LABEL_NO are read straight
        // away.
        Map<String,Object> station=(Map<String,Object>)data.get("station");

        String title = getTitle(StringHelper.convertToString(station.get("STATION_NAME")));

        bus_station_label.setText(StringHelper.convertToString(station.get("LABEL_NO")));

        bus_station_name.setText(title);

        // waitPos and collectPos are adapter positions, with -1 meaning none. For example, waitPos
        // 5 and collectPos 5 on the row at position 5 give the orange star and orange text;
        // collectPos 2 on that row gives the orange point instead.
        int waitPos= StringHelper.convertToInt(data.get("waitPos"));
        Log.e("BusLineInfoBodyViewHold", "waitPos = " + waitPos);

        int collectPos= StringHelper.convertToInt(data.get("collectPos"));
        // The star icon wins over either point whenever collectPos matches, but the text colour
        // depends only on waitPos.
        if(waitPos!=-1&&waitPos==getAdapterPosition()){
            if(collectPos!=-1&&collectPos==getAdapterPosition()){
                station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
            }else{
                station_img.setImageResource(R.drawable.orange_point_12dp_12dp);
            }
            bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
            bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
            bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_254_142_110));
        }else{
            if(collectPos!=-1&&collectPos==getAdapterPosition()){
                station_img.setImageResource(R.drawable.star_orange_16dp_16dp);
            }else{
                station_img.setImageResource(R.drawable.gray_point_12dp_12dp);
            }
            bus_station_name.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
            bus_station_name1.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
            bus_station_label.setTextColor(mContext.getResources().getColor(R.color.color_5_5_5));
        }
        // Holders are recycled, so every icon and count is hidden first; otherwise a previous
        // row's buses would stay visible.
        arrival_img.setVisibility(View.INVISIBLE);
        midway_img.setVisibility(View.INVISIBLE);
        midway_txt.setVisibility(View.INVISIBLE);
        arrival_txt.setVisibility(View.INVISIBLE);
        arrival_image.setVisibility(View.INVISIBLE);
        int arr_count=0;
        int mid_count=0;
        Boolean isNearArrBus = false;
        Boolean isNearMidBus = false;
        List<Map<String,Object>> buses=(List<Map<String,Object>>)data.get("buses");
        String nearBusKey = StringHelper.convertToString(data.get("nearBusKey"));
        Log.e("BusLineInfoBodyViewHold", "position = " + getPosition() + ",buskey="+nearBusKey);
        if(buses!=null&&buses.size()>0) {
            for (Map<String, Object> bus : buses) {
                // BUS_IS_STATION is a 1-based station number; 0 means the bus is ignored. Example:
                // the row at adapter position 3 is station 4, so a bus with 4 shows the arrival
                // icon and a bus with -4 shows the midway icon.
                int isStation = StringHelper.convertToInt(bus.get("BUS_IS_STATION"));
                if(isStation==0){
                    continue;
                }
                // These two checks drop out-of-range numbers. With 10 items, -10 and 11 are
                // skipped, while 10 and -9 are kept.
                if(isStation<0&&Math.abs(isStation)>=getOwnerAdapter().getItemCount()){
                    continue;
                }
                if(isStation>getOwnerAdapter().getItemCount()){
                    continue;
                }
                // 到达站点
                if (isStation > 0 && isStation == (getAdapterPosition()+1)) {
                    // Any number of matching buses share this single icon; arr_count records how
                    // many there are.
                    arrival_img.setVisibility(View.VISIBLE);
                    // nearBusKey marks one bus; if it is here, isNearArrBus is set for this row.
                    String buskey = StringHelper.convertToString(bus.get("KEY"));
                    if(buskey.equals(nearBusKey)) {
                        isNearArrBus = true;
                    }
                    arr_count++;
                }
                // 途经站点(用负值表示)
                if (isStation < 0 && Math.abs(isStation) == (getAdapterPosition()+1)) {
                    midway_img.setVisibility(View.VISIBLE);
                    String buskey = StringHelper.convertToString(bus.get("KEY"));
                    if(buskey.equals(nearBusKey)) {
                        isNearMidBus = true;
                    }
                    mid_count++;
                }
            }
        }
        // Reset on every bind; setOnClickListener below makes the view clickable again when an ad
        // URL is present.
        arrival_img.setClickable(false);
        if(isNearArrBus){
            //最新站点
            ViewGroup.LayoutParams rlptemp = arrival_img.getLayoutParams();
            // DisplayUtil.dip2px turns the 21 × 13.5 dp size into pixels for this device before it
            // is applied.
            rlptemp.width = DisplayUtil.dip2px(mContext, 21);
            rlptemp.height = DisplayUtil.dip2px(mContext, 13.5F);
            arrival_img.setLayoutParams(rlptemp);
            // With no ad URL, the bundled bus drawable is shown and no new click listener is set.
            if(StringHelper.isEmpty(arrivalUrl)){
                arrival_img.setImageResource(R.drawable.ic_bus_red);
            }else{
                // Glide shows the launcher icon while loading and also if the load fails.
                Glide.with(mContext)
                        .load(arrivalUrl)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(arrival_img);

                //广告闪烁图点击事件触发
                arrival_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is logged first, then jump_type chooses the action: "1" shows
                        // detail_content, "2" loads jump_url, "4" hands app_key to dealAppJump,
                        // and any other value does nothing further.
                        mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
                        if("1".equals(jump_type)){
                            viewH5Url(detail_content,"",""); //打开H5，内容为详情
                        }else if("2".equals(jump_type)){
                            viewH5Url("",jump_url,"");//打开H5，内容为跳转链接
                        }else if("4".equals(jump_type)){
                            mContext.dealAppJump(app_key);//打开某个APP
                        }
                    }
                });
            }
        }else{
            // 普通站点
            ViewGroup.LayoutParams rlptemp = arrival_img.getLayoutParams();
            // The other arrival icon uses the same 21 × 13.5 dp size, image choice and click
            // handling as the one for the nearest bus.
            rlptemp.width = DisplayUtil.dip2px(mContext, 21);
            rlptemp.height = DisplayUtil.dip2px(mContext, 13.5F);
            arrival_img.setLayoutParams(rlptemp);
            if(StringHelper.isEmpty(arrivalUrl)){
                arrival_img.setImageResource(R.drawable.ic_bus_red);
            }else{
                Glide.with(mContext)
                        .load(arrivalUrl)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(arrival_img);

                //广告闪烁图点击事件触发
                arrival_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
                        if("1".equals(jump_type)){
                            viewH5Url(detail_content,"",""); //打开H5，内容为详情
                        }else if("2".equals(jump_type)){
                            viewH5Url("",jump_url,"");//打开H5，内容为跳转链接
                        }else if("4".equals(jump_type)){
                            mContext.dealAppJump(app_key);//打开某个APP
                        }
                    }
                });
            }
        }
        // Same reset as for the arrival icon; an ad listener makes the midway icon clickable
        // again.
        midway_img.setClickable(false);
        if(isNearMidBus){
            // 最新站点
            ViewGroup.LayoutParams rlptemp = midway_img.getLayoutParams();
            // The midway icon is 25 dp wide, 4 dp wider than the arrival icon, at the same 13.5 dp
            // height.
            rlptemp.width = DisplayUtil.dip2px(mContext, 25);
            rlptemp.height = DisplayUtil.dip2px(mContext, 13.5F);
            midway_img.setLayoutParams(rlptemp);
            // Without a midway ad URL the bundled midway drawable is used and no listener is
            // added.
            if(StringHelper.isEmpty(midwayUrl)){
                midway_img.setImageResource(R.drawable.smart_bus_mid_way);
            }else{
                Glide.with(mContext)
                        .load(midwayUrl)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(midway_img);

                //广告闪烁图点击事件触发
                midway_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
                        if("1".equals(jump_type)){
                            viewH5Url(detail_content,"",""); //打开H5，内容为详情
                        }else if("2".equals(jump_type)){
                            viewH5Url("",jump_url,"");//打开H5，内容为跳转链接
                        }else if("4".equals(jump_type)){
                            mContext.dealAppJump(app_key);//打开某个APP
                        }
                    }
                });
            }
        }else{
            // 普通站点
            ViewGroup.LayoutParams rlptemp = midway_img.getLayoutParams();
            // The other midway icon gets the same size, image choice and click handling as the one
            // for the nearest bus.
            rlptemp.width = DisplayUtil.dip2px(mContext, 25);
            rlptemp.height = DisplayUtil.dip2px(mContext, 13.5F);
            midway_img.setLayoutParams(rlptemp);
            if(StringHelper.isEmpty(midwayUrl)){
                midway_img.setImageResource(R.drawable.smart_bus_mid_way);
            }else{
                Glide.with(mContext)
                        .load(midwayUrl)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(midway_img);

                //广告闪烁图点击事件触发
                midway_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.viewClick(mContext,"Event2_AD_ZHGJ_Shape_Click");
                        if("1".equals(jump_type)){
                            viewH5Url(detail_content,"",""); //打开H5，内容为详情
                        }else if("2".equals(jump_type)){
                            viewH5Url("",jump_url,"");//打开H5，内容为跳转链接
                        }else if("4".equals(jump_type)){
                            mContext.dealAppJump(app_key);//打开某个APP
                        }
                    }
                });
            }
        }
        // A count appears only when more than one bus is present. For example, two arriving buses
        // show "2" plus arrival_image; two midway buses show only the "2" text.
        if(arr_count>1){
            arrival_txt.setVisibility(View.VISIBLE);
            arrival_txt.setText(arr_count+"");
            arrival_image.setVisibility(View.VISIBLE);
        }
        if(mid_count>1){
            midway_txt.setText(mid_count+"");
            midway_txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 把全角括号转成︵︶
     * @param title
     * @return
     */
    private String getTitle(String title){
        // A null name becomes an empty string, so setText never receives null.
        if(title==null){
            return "";
        }
        // Only full-width brackets are changed; ASCII "(" and ")" stay as they are.
        return title.replace("（","︵").replace("）","︶");
    }

    /**
     * 打开h5页面
     * @param content,内容
     * @param url
     * @param title
     */
    public void viewH5Url(String content,String url,String title){
        // Callers fill either content or url and pass "" for the other; title is always "" in this
        // class, so appName is sent empty.
        Intent intent = new Intent(mContext, H5ViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HTTPURL", url);
        bundle.putString("CONTENT", content);
        // The "00B" flag value is forwarded unchanged to H5ViewActivity.
        bundle.putString("isShare", "00B"); //不显示分享
        bundle.putString("appName",title);
        intent.putExtras(bundle);
        mContext.startActivity(intent);

    }
}
