/*
 * Builds the car service home screen, which shows weather, today's driving limit, fuel prices,
 * vehicles with pending reminders and a grid of service apps. initView binds the widgets, hides
 * the data areas and starts a DataAsyncTask. That task fetches one JSON response in the background
 * and parses it on the UI thread into the fragment's fields. initViewValue then copies those
 * fields into the widgets and both adapters and reveals the hidden areas. The adapters read the
 * shared carsInfoList and columnList, which each load clears and refills in place. Reloads happen
 * on later onResume calls, and when the fragment is shown while the host's reLoad flag is set.
 */
package com.bribetor.icity.ui.carservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.carservice.notice.InspectionNoticeActivity;
import com.bribetor.icity.ui.carservice.notice.InsuranceNoticeActivity;
import com.bribetor.icity.ui.carservice.notice.LoanNoticeActivity;
import com.bribetor.icity.ui.carservice.notice.MaintainNoticeActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

public class CarIndexFragment extends Fragment {
	private View view ;
	private BaseActivity context ;
	/**渲染器**/
	private LayoutInflater mInflater = null;
	/**
	 * True until the first onResume, which it lets pass without a reload because initView has
	 * already started the first load.
	 */
	private boolean isFirst = true;
	
	private TextView temperature,weather,weather2,centerTitle,oil,oil2;
	private TextView city_name;
	private TextView today_limit_tv1;
	private TextView today_limit_tv2;
	private TextView today_mid;
	ImageView imge1;
	ImageView imge2;
	ImageView imge3;
	ImageView imge4;
	ImageView imge5;
	ImageView imge6;
	private String temperature_str;    //温度
	private String limit;	//限行
	private String des;		//天气
	private String carIndex;//汽车指数
	private List<Map<String ,Object>> gasPrice; //油价   
	/**
	 * Each load clears and refills this same instance, so CarsInfoEditAdapter keeps reading the
	 * list it was created against.
	 */
	private List<Map<String ,Object>> carsInfoList; //车辆列表，只保留至少有一项提醒的车辆
	private CarsInfoEditAdapter carsAdapter;  //车辆Adapter
	/**
	 * Same reuse as carsInfoList: cleared and refilled by each successful load, and read by both
	 * ChildGridAdapter and the grid click listener.
	 */
	private List<Map<String ,Object>> columnList; //应用列表
	private ChildGridAdapter childGridAdapter;  //应用列表Adapter
	private ListView carsInfoLv; //车辆信息的Listview
	private MyGridView carGridview; //应用gridview
	LinearLayout car_temp_layout; //天气数据视图
	LinearLayout car_limit_layout;//今日限行视图
	LinearLayout car_oil_layout; //油价视图
	LinearLayout limit_layout;
	private LinearLayout shareLoc;
	private String currentDate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_carservice_index,null);
		// The host activity must be a BaseActivity or this cast throws; every later call to
		// loading dialogs, area data, event logging and openApp goes through this reference.
		context = (BaseActivity)getActivity();
		// ChildGridAdapter inflates its cells with this inflater; CarsInfoEditAdapter uses
		// View.inflate instead.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		return view;
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		imge1 = (ImageView)view.findViewById(R.id.imge1);
		imge2 = (ImageView)view.findViewById(R.id.imge2);
		imge3 = (ImageView)view.findViewById(R.id.imge3);
		imge4 = (ImageView)view.findViewById(R.id.imge4);
		imge5 = (ImageView)view.findViewById(R.id.imge5);
		imge6 = (ImageView)view.findViewById(R.id.imge6);
		// INVISIBLE rather than GONE keeps the layout's space reserved while loading;
		// initViewValue switches these to VISIBLE once a successful response has been applied.
		imge1.setVisibility(View.INVISIBLE);
		imge2.setVisibility(View.INVISIBLE);
		imge3.setVisibility(View.INVISIBLE);
		imge4.setVisibility(View.INVISIBLE);
		imge5.setVisibility(View.INVISIBLE);
		imge6.setVisibility(View.INVISIBLE);
		
		
		centerTitle = (TextView)view.findViewById(R.id.centerTitle);
		city_name = (TextView)view.findViewById(R.id.city_name);
		
		today_limit_tv1=(TextView)view.findViewById(R.id.today_limit_tv1);
		today_limit_tv1.setVisibility(View.INVISIBLE);
		today_limit_tv2=(TextView)view.findViewById(R.id.today_limit_tv2);
		today_limit_tv2.setVisibility(View.INVISIBLE);
		today_mid=(TextView)view.findViewById(R.id.today_mid);
		today_mid.setText("");
		temperature = (TextView)view.findViewById(R.id.temperature);
		temperature.setText("");
		weather = (TextView)view.findViewById(R.id.weather);
		weather.setText("");
		weather2 = (TextView)view.findViewById(R.id.weather2);
		weather2.setText("");
		oil = (TextView)view.findViewById(R.id.oil);
		oil.setText("");
		oil2 = (TextView)view.findViewById(R.id.oil2);
		oil2.setText("");
		shareLoc = (LinearLayout)view.findViewById(R.id.shareLoc);
		
		car_temp_layout = (LinearLayout)view.findViewById(R.id.car_temp_layout);
		car_limit_layout= (LinearLayout)view.findViewById(R.id.car_limit_layout);
		car_oil_layout = (LinearLayout)view.findViewById(R.id.car_oil_layout);

		limit_layout=(LinearLayout)view.findViewById(R.id.limit_layout);
		// Tapping the limit area opens the H5 limit-rules page with a fixed title and records a
		// click event; the row listener in CarsInfoEditAdapter does the same for its limit label.
		limit_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.viewH5Url(context, Configuration.getTrafficPeccancyRuleH5Url(), "兰州市限行规则");
				context.viewClick(context,"Event_CS_Limit_Check");
			}
		});
		car_temp_layout.setVisibility(View.INVISIBLE);
		car_limit_layout.setVisibility(View.INVISIBLE);
		car_oil_layout.setVisibility(View.INVISIBLE);
		
		city_name.setText(context.getAreaName());
		centerTitle.setText("车辆服务");
		carsInfoLv = (ListView) view.findViewById(R.id.car_info_lv);
		carGridview = (MyGridView) view.findViewById(R.id.carGridview);
		carGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//定位
		shareLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// City selection needs the network; without it the activity's network-connection
				// handler runs instead of opening SelectCityActivity.
				if(context.getNetWorkState()){
					Intent intent = new Intent();
					intent.setClass(context, SelectCityActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
					context.viewClick(context,"Event_5_Location_Switch");
				} else {
					context.setNetConnection(context);
				}
			}
		});
		
		carGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against a click position beyond the current app list, for example after
				// the list was cleared by a reload.
				if (position < columnList.size()) {
					Map<String,Object> appMap = columnList.get(position);
					String areas = StringHelper.convertToString(appMap
							.get("areaCode"));
					// "areaCode" holds the areas where the app is open, and the check is a plain
					// substring match against the current area code. With areas "A,B" and current
					// code "B" the app opens; with current code "C" the else branch runs.
					if (areas != null && areas.contains(context.getAreaCode())) {
						// Every field of the app entry is copied from the map key of the same
						// meaning into IcityAppInfo, and openApp decides how to launch it.
						IcityAppInfo app = new IcityAppInfo();
						app.setAppId(StringHelper.convertToString(appMap
								.get("id")));
						app.setAppCode(StringHelper.convertToString(appMap
								.get("code")));
						app.setAppName(StringHelper.convertToString(appMap
								.get("name")));
						app.setAppImage(StringHelper.convertToString(appMap
								.get("img")));
						app.setAppType(StringHelper.convertToString(appMap
								.get("app_type")));
						app.setFlag(StringHelper.convertToString(appMap
								.get("is_selected")));
						app.setMethod(StringHelper.convertToString(appMap
								.get("apk_method")));
						app.setOpenURL(StringHelper.convertToString(appMap
								.get("open_url")));
						app.setPackageName(StringHelper.convertToString(appMap
								.get("apk_package")));
						app.setSeq(StringHelper.convertToString(appMap.get("seq")));
						app.setIsShare(StringHelper.convertToString(appMap
								.get("is_share")));
						app.setShareContent(StringHelper.convertToString(appMap
								.get("share_content")));
						app.setIsScreen(StringHelper.convertToString(appMap
								.get("is_screen")));
						app.setShareImgPath(StringHelper.convertToString(appMap
								.get("share_imgpath")));
						app.setUseable(StringHelper.convertToString(appMap
								.get("useable")));
						app.setIsOrange(StringHelper.convertToString(appMap
								.get("is_orange")));
						app.setNeedOrangeCount(StringHelper
								.convertToString(appMap.get("need_orange")));
						app.setIsShowAD(StringHelper.convertToString(appMap
								.get("is_show_ad")));
						app.setMerchantCategoryKey(StringHelper
								.convertToString(appMap
										.get("merchants_category_key")));
						context.openApp(app);
					} else {
						// The app is not open in the current area, so a notice screen gets the
						// app's name, the list of areas where it is open and its code.
						String appCode = StringHelper.convertToString(appMap.get("code"));
						Intent intent = new Intent();
						intent.setClass(context, AppUnOpenActivity.class);
						intent.putExtra("app_name", StringHelper.convertToString(appMap.get("name")));
						intent.putExtra("open_area", areas);
						intent.putExtra("appCode", appCode);
						startActivity(intent);
					}
				}
			}
		});
		// First load of the screen data; later loads come from onResume and onHiddenChanged.
		DataAsyncTask asyncTask = new DataAsyncTask();
		asyncTask.execute();
	}
	
	
	
	//初始化控件值
	private void initViewValue(){
		//温度
		if(StringHelper.isNotBlank(temperature_str)){			
			// Runs only after a successful response. Each blank value clears its text instead of
			// leaving the previous load's value on screen.
			temperature.setText(temperature_str);
		} else {
			temperature.setText("");
		}
		
		if(StringHelper.isNotBlank(limit)){
			today_mid.setText(limit);
		} else {
			today_mid.setText("");
		}
		//天气
		if(StringHelper.isNotBlank(des)){			
		    weather.setText(des);
		} else {
			weather.setText("");
		}
		
		//汽车指数
		if(StringHelper.isNotBlank(carIndex)){			
			weather2.setText(carIndex);
		} else {
			weather2.setText("");
		}
		
		// oil shows the first gasPrice entry whose TYPE is "00A", and oil2 the next such entry
		// after it. For example, with TYPEs [00B, 00A, 00B, 00A], oil uses index 1 and oil2 uses
		// index 3. With no match, i ends at size and oil2 stays empty.
		if(gasPrice == null || gasPrice.size() == 0){
			oil.setText("");
			oil2.setText("");
		} else {
			oil.setVisibility(View.VISIBLE);
			oil.setText("");
			oil2.setText("");
			
			int i;
			for ( i = 0 ;i < gasPrice.size() ;i++){
				if("00A".equals(StringHelper.convertToString(gasPrice.get(i).get("TYPE")))){
					oil.setText(gasPrice.get(i).get("MODLE")+" "+gasPrice.get(i).get("PRICE")+"元");
					// Moving past the matched entry before break makes the second loop start after
					// it, so oil2 cannot repeat oil's entry.
					i++;
					break;
				}
			}
			for ( ;i < gasPrice.size() ;i++){
				if("00A".equals(StringHelper.convertToString(gasPrice.get(i).get("TYPE")))){
					oil2.setText(gasPrice.get(i).get("MODLE")+" "+gasPrice.get(i).get("PRICE")+"元");
					break;
				}
			}
			
		}
		
		// Adapters are created and attached on the first load only; later loads just notify them,
		// because the lists they read were refilled in place.
		if(carsAdapter == null){
			carsAdapter = new CarsInfoEditAdapter();
		    carsInfoLv.setAdapter(carsAdapter);
		} else {
			carsAdapter.notifyDataSetChanged();
		}
											
		if (childGridAdapter == null) {
			childGridAdapter = new ChildGridAdapter();
			carGridview.setAdapter(childGridAdapter);
		} else {
			childGridAdapter.notifyDataSetChanged();
		}

		// carsInfoList holds only vehicles with at least one reminder, so an empty list means
		// nothing to show and the list view is removed from layout.
		if (carsInfoList == null || carsInfoList.size() == 0) {
			carsInfoLv.setVisibility(View.GONE);
		} else {
			carsInfoLv.setVisibility(View.VISIBLE);
		}

        // Undoes the INVISIBLE state set in initView, so the data areas appear only after the
        // first successful load.
        today_limit_tv1.setVisibility(View.VISIBLE);
        today_limit_tv2.setVisibility(View.VISIBLE);
		imge1.setVisibility(View.VISIBLE);
		imge2.setVisibility(View.VISIBLE);
		imge3.setVisibility(View.VISIBLE);
		imge4.setVisibility(View.VISIBLE);
		imge5.setVisibility(View.VISIBLE);
		imge6.setVisibility(View.VISIBLE);
		car_temp_layout.setVisibility(View.VISIBLE);
		car_limit_layout.setVisibility(View.VISIBLE);
		car_oil_layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreateView, which has already loaded. Later resumes, for
		// example after returning from SelectCityActivity, refresh the city name and reload.
		if(isFirst){
			isFirst = false;
		}else{
			city_name.setText(context.getAreaName());
			DataAsyncTask asyncTask = new DataAsyncTask();
			asyncTask.execute();
		}
	}
	
	/**
	 * 
	 * listview 的Adapter
	 *
	 */
	private class CarsInfoEditAdapter extends BaseAdapter {

		/**
		 * One row per vehicle in carsInfoList, each showing the vehicle's plate, brand image and
		 * up to five reminder labels.
		 */
		@Override
		public int getCount() {
			return (carsInfoList != null && carsInfoList.size() != 0) ? carsInfoList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null while the list is empty; a non-empty list is indexed directly, so
			// position must be within its size.
			return (carsInfoList != null && carsInfoList.size() != 0) ? carsInfoList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//设置文字监听
			View.OnClickListener Text_listener=new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = ((TextView) v).getText().toString();
					Intent intent = new Intent();
					if (!StringUtils.isBlank(name)) {
						if (name.equals("今日限行")){
							//H5限行规则
							context.viewH5Url(context, Configuration.getTrafficPeccancyRuleH5Url(),"兰州市限行规则");
							context.viewClick(context, "Event_CS_Mention_Click_5");
						}else if(name.equals("车贷提醒")){
							intent.putExtra("ve_id", StringHelper.convertToString(carsInfoList.get(position).get("VEHICLE_ID")));
							intent.setClass(context, LoanNoticeActivity.class);
							context.viewClick(context, "Event_CS_Mention_Click_1");
							startActivity(intent);
							
						}else if(name.equals("保养提醒")){
							intent.putExtra("ve_id", StringHelper.convertToString(carsInfoList.get(position).get("VEHICLE_ID")));
							intent.setClass(context, MaintainNoticeActivity.class);
							context.viewClick(context, "Event_CS_Mention_Click_2");
							startActivity(intent);
							
						}else if(name.equals("年检提醒")){
							intent.putExtra("ve_id", StringHelper.convertToString(carsInfoList.get(position).get("VEHICLE_ID")));
							intent.setClass(context, InspectionNoticeActivity.class);
							context.viewClick(context, "Event_CS_Mention_Click_3");
							startActivity(intent);
							
						}else if(name.equals("车险提醒")){
							intent.putExtra("ve_id", StringHelper.convertToString(carsInfoList.get(position).get("VEHICLE_ID")));
							intent.setClass(context, InsuranceNoticeActivity.class);
							context.viewClick(context, "Event_CS_Mention_Click_4");
							startActivity(intent);
							
						}
					}
				}

			};
			
			// A recycled view without a holder tag is discarded so a fresh row is inflated and
			// tagged below.
			if(convertView != null ){
				if(convertView.getTag() == null){
					convertView = null;
				}
			}
			Map<String, Object> map = carsInfoList.get(position);
			List<TextView> textList=new ArrayList<TextView>();
			int point = 0 ;
			CarInfoHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_carservice_info,
						null);
				holder =  new CarInfoHolder();
				holder.item_car_image = (ImageView) convertView
						.findViewById(R.id.item_car_image);
				holder.item_car_text = (TextView) convertView
						.findViewById(R.id.item_car_text);
				holder.item_notice1 = (TextView) convertView
						.findViewById(R.id.item_notice1);
				holder.item_notice2 = (TextView) convertView
						.findViewById(R.id.item_notice2);
				holder.item_notice3 = (TextView) convertView
						.findViewById(R.id.item_notice3);
				holder.item_notice4 = (TextView) convertView
						.findViewById(R.id.item_notice4);
				holder.item_notice5 = (TextView) convertView
						.findViewById(R.id.item_notice5);
				holder.item_notice0 = (TextView) convertView
						.findViewById(R.id.item_notice0);
				holder.item_notice1.setOnClickListener(Text_listener);
				holder.item_notice2.setOnClickListener(Text_listener);
				holder.item_notice3.setOnClickListener(Text_listener);
				holder.item_notice4.setOnClickListener(Text_listener);
				holder.item_notice5.setOnClickListener(Text_listener);
				holder.item_notice0.setOnClickListener(Text_listener);
				holder.item_linearlayout1=(LinearLayout) convertView
						.findViewById(R.id.item_linearlayout1);
				holder.item_linearlayout2=(LinearLayout) convertView
						.findViewById(R.id.item_linearlayout2);
				holder.item_lineview = convertView
						.findViewById(R.id.item_lineview);
				convertView.setTag(holder);
		  } else {
			  holder = (CarInfoHolder) convertView.getTag();
			  // Listeners are rebound on recycled rows because each listener captures the position
			  // of the row it was created for.
			  holder.item_notice1.setOnClickListener(Text_listener);
			  holder.item_notice2.setOnClickListener(Text_listener);
			  holder.item_notice3.setOnClickListener(Text_listener);
			  holder.item_notice4.setOnClickListener(Text_listener);
			  holder.item_notice5.setOnClickListener(Text_listener);
			  holder.item_notice0.setOnClickListener(Text_listener);
			}
			
			
			// 提醒按顺序依次填入这些位置
			textList.add(holder.item_notice1);
			textList.add(holder.item_notice2);
			textList.add(holder.item_notice3);
			textList.add(holder.item_notice4);
			textList.add(holder.item_notice5);
			    

			String number = StringHelper
					.convertToString(map.get("VEHICLE_NUMBER"));
			String place = StringHelper
					.convertToString(map.get("VEHICLE_PLACE"));
			holder.item_car_text.setText(place + number);
			// Every slot is reset first so a recycled row does not keep labels from the vehicle it
			// showed before.
			holder.item_notice1.setVisibility(View.INVISIBLE);
			holder.item_notice2.setVisibility(View.INVISIBLE);
			holder.item_notice3.setVisibility(View.INVISIBLE);
			holder.item_notice4.setVisibility(View.INVISIBLE);
			holder.item_notice5.setVisibility(View.INVISIBLE);
			holder.item_notice0.setVisibility(View.INVISIBLE);
			
			// Each flag equal to "00A" fills the next free slot and advances point. item_notice0
			// is overwritten each time, so it ends with the last active label. Example: with the
			// limit and maintain flags set, slot 1 reads 今日限行, slot 2 reads 保养提醒, and point is 2.
			// There are five flags, so point never goes past textList's five slots.
			if ("00A".equals(StringHelper.convertToString(map
					.get("IS_MSG_LIMIT_REMIND")))) {
				 textList.get(point).setVisibility(View.VISIBLE);
				 textList.get(point).setText("今日限行");
				 holder.item_notice0.setText("今日限行");
				 point++;
			}
			if ("00A".equals(StringHelper.convertToString(map
					.get("IS_LOAN_REMIND")))) {
				textList.get(point).setVisibility(View.VISIBLE);
				textList.get(point).setText("车贷提醒");
				holder.item_notice0.setText("车贷提醒");
				point++;
			}
			if ("00A".equals(StringHelper.convertToString(map
					.get("IS_MAINTAIN_REMIND")))) {
				textList.get(point).setVisibility(View.VISIBLE);
				textList.get(point).setText("保养提醒");
				holder.item_notice0.setText("保养提醒");
				point++;
			}
			if ("00A".equals(StringHelper.convertToString(map
					.get("IS_INSPECT_REMIND")))) {
				textList.get(point).setVisibility(View.VISIBLE);
				textList.get(point).setText("年检提醒");
				holder.item_notice0.setText("年检提醒");
				point++;
			}
			if ("00A".equals(StringHelper.convertToString(map
					.get("IS_INSURANCE_REMIND")))) {
				textList.get(point).setVisibility(View.VISIBLE);
				textList.get(point).setText("车险提醒");
				holder.item_notice0.setText("车险提醒");
				point++;
			}
			
			// Layout chosen by reminder count: 1 shows only the single item_notice0 and removes
			// the grid; 2 to 3 shows the first line; 4 to 5 shows both lines; 0 hides everything.
			if(point == 1){
				holder.item_notice0.setVisibility(View.VISIBLE);
				holder.item_linearlayout1.setVisibility(View.GONE);
				holder.item_linearlayout2.setVisibility(View.GONE);
				holder.item_lineview.setVisibility(View.GONE);
				holder.item_notice1.setVisibility(View.GONE);
				holder.item_notice2.setVisibility(View.GONE);
				holder.item_notice3.setVisibility(View.GONE);
				holder.item_notice4.setVisibility(View.GONE);
				holder.item_notice5.setVisibility(View.GONE);
			}else if(point > 1 && point < 4){
				holder.item_linearlayout1.setVisibility(View.VISIBLE);
				holder.item_linearlayout2.setVisibility(View.GONE);
				holder.item_lineview.setVisibility(View.VISIBLE);
			}else if(point > 3){
				holder.item_linearlayout1.setVisibility(View.VISIBLE);
				holder.item_linearlayout2.setVisibility(View.VISIBLE);
				holder.item_lineview.setVisibility(View.VISIBLE);
			}else{
				holder.item_linearlayout1.setVisibility(View.GONE);
				holder.item_linearlayout2.setVisibility(View.GONE);
				holder.item_lineview.setVisibility(View.GONE);
				holder.item_notice1.setVisibility(View.GONE);
				holder.item_notice2.setVisibility(View.GONE);
				holder.item_notice3.setVisibility(View.GONE);
				holder.item_notice4.setVisibility(View.GONE);
				holder.item_notice5.setVisibility(View.GONE);
				holder.item_notice0.setVisibility(View.INVISIBLE);
			}
			
			// Clearing cancels any Glide load still pending for this recycled ImageView, so an
			// earlier row's image cannot land here; the default head image is shown until the new
			// load finishes.
			Glide.clear(holder.item_car_image);
			holder.item_car_image.setImageResource(R.drawable.title_head);
			String headImgSrc  = StringHelper.convertToString(map.get("BRAND_PIC"));
			if(StringHelper.isNotBlank(headImgSrc)){
				holder.item_car_image.setVisibility(View.VISIBLE);
				// A non-blank BRAND_PIC is loaded as a circular crop, with default_photo shown
				// while loading and on failure.
				Glide.with(context).load(headImgSrc)
						.placeholder(R.drawable.default_photo)
						.error(R.drawable.default_photo)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500).into(holder.item_car_image);
			}else{
				holder.item_car_image.setVisibility(View.VISIBLE);
				holder.item_car_image.setImageResource(R.drawable.title_head);
			}
					
			return convertView;
		}

	}
	
	
	/**
	 * Caches a row's views in its tag, so getView looks them up only when it inflates a new row.
	 */
	class CarInfoHolder {
		private ImageView item_car_image;
		private TextView item_car_text;
		private TextView item_notice1;
		private LinearLayout item_linearlayout1;
		private LinearLayout item_linearlayout2;
		private TextView item_notice2;
		private TextView item_notice3;
		private TextView item_notice4;
		private TextView item_notice5;
		private TextView item_notice0;
		private View item_lineview;
	}
	
	
	
	/**
	 * 应用Gridview适配器
	 * 
	 */
	class ChildGridAdapter extends BaseAdapter {

		public ChildGridAdapter() {
		  
		}

		@Override
		public int getCount() {
			// The count is the size of columnList, which the first successful load creates before
			// the grid adapter is attached.
			return ((columnList == null) && (columnList.size() == 0)) ? 0
					: columnList.size();
		}

		@Override
		public Object getItem(int position) {
			return columnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell shows the entry's "img" icon and "name"; the same map also drives the grid
			// click listener in initView.
			Map<String, Object> map = columnList.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.city_server_app_item_layout, null);
				viewHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.appIcon);
				viewHolder.appName = (TextView) convertView
						.findViewById(R.id.appName); // 应用名称
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String VSAPP_PIC = StringHelper
					.convertToString(map.get("img"));
			// The icon is fetched only when "img" is not blank, with title_head shown while
			// loading and on failure.
			if (StringHelper.isNotBlank(VSAPP_PIC)) {
				Glide.with(context).load(VSAPP_PIC)
						.placeholder(R.drawable.title_head)
						.error(R.drawable.title_head).crossFade(500)
						.into(viewHolder.appIcon);
			}

			viewHolder.appName.setText(StringHelper.convertToString(map
					.get("name")));
			return convertView;
		}

		private class ViewHolder {
			private ImageView appIcon;
			private TextView appName;
		}

	}
	
	/**
	 * A non-static inner task, so it reads the activity reference and writes the fragment's fields
	 * directly. doInBackground runs off the UI thread, and onPostExecute runs on it.
	 */
	private class DataAsyncTask extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog opens before the request; onPostExecute closes it first on every
			// outcome.
			context.startLoadingDialog(context, "");
		}
		
		@Override
		protected String doInBackground(Void... params) {
		    // rs stays null when the API call throws, and onPostExecute shows the network toast
		    // for that blank result.
		    String rs = null;
			try{
				
				IcityDataApi api = new IcityDataApi();
				// The request is keyed by current area code, user id, account, current time and
				// client version, so a city switch before a reload changes what comes back.
				rs = api.getCarServiceInfo(context.getAreaCode(),
						context.getUserId_2(),context.getUserAccount(),
						TimeHelper.getCurrentTime(),context.getClientVersion());
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			return rs;
		}

		@Override
		protected void onPostExecute(String result) {
			context.dismissLoadingDialog();
			if(StringHelper.isNotBlank(result)){
				Map<String,Object> map = JSONUtil.readJsonMapObject(result);
				String msgCode = StringHelper.convertToString(map.get("res_code"));
				String msg = StringHelper.convertToString(map.get("res_msg"));
				// A res_code of "0" means success. Any other code shows res_msg in a toast and
				// leaves every field and view as the previous load left it.
				if("0".equals(msgCode)){
					currentDate = StringHelper.convertToString(map.get("currentDate"));
					
				    temperature_str= StringHelper.convertToString(map.get("temperature"));
				   	limit=StringHelper.convertToString(map.get("limit"));
				   	currentDate = StringHelper.convertToString(map.get("currentDate"));
				    des = StringHelper.convertToString(map.get("des"));
				    carIndex = StringHelper.convertToString(map.get("carIndex"));
				    // gasPrice and vehicleList are cast straight from the parsed map; either may
				    // be null when the key is absent, and both uses check for that.
				    gasPrice = (List<Map<String ,Object>>)map.get("gasPrice");
					List<Map<String ,Object>> vehicleList = (List<Map<String ,Object>>)map.get("vehicleList");
					// Cleared rather than replaced, so the adapter keeps its reference to the same
					// list.
					if(carsInfoList == null){
						carsInfoList = new ArrayList<Map<String ,Object>>();
					}else{
						carsInfoList.clear();
					}
					if(vehicleList != null && vehicleList.size()>0){
						for(int i = 0;i<vehicleList.size();i++){
							Map<String ,Object> vehicle = vehicleList.get(i);
							// The else-if chain adds each vehicle once, when any one of its five
							// reminder flags equals "00A"; vehicles with no active flag are
							// dropped.
							if("00A".equals(StringHelper.convertToString(vehicle.get("IS_MSG_LIMIT_REMIND")))){
								carsInfoList.add(vehicle);
							}else if("00A".equals(StringHelper.convertToString(vehicle.get("IS_LOAN_REMIND")))){
								carsInfoList.add(vehicle);
							}else if("00A".equals(StringHelper.convertToString(vehicle.get("IS_MAINTAIN_REMIND")))){
								carsInfoList.add(vehicle);
							}else if("00A".equals(StringHelper.convertToString(vehicle.get("IS_INSPECT_REMIND")))){
								carsInfoList.add(vehicle);
							}else if("00A".equals(StringHelper.convertToString(vehicle.get("IS_INSURANCE_REMIND")))){
								carsInfoList.add(vehicle);
							}			
						}
					}
					
					List<Map<String,Object>> applist = (List<Map<String,Object>>)map.get("appList");
					// Same in-place refill for the app grid; an absent or empty appList leaves the
					// grid empty.
					if(columnList == null){
						columnList = new ArrayList<Map<String,Object>>();
					}else{
						columnList.clear();
					}
					if(applist != null && applist.size()>0){
						columnList.addAll(applist);
					}
					// Runs only on success, after every field above has been set, since it reads
					// all of them at once.
					initViewValue();
					
				}else{
					// res_msg comes straight from the response and is shown as it is.
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			Log.d("car_index", "hid");
		}else{
			Log.d("car_index", "show");
			// Only a CarServiceActivity host supports this cast. Its reLoad flag requests one
			// refresh the next time this fragment is shown, and the flag is cleared once that load
			// has started.
			CarServiceActivity userActivity = (CarServiceActivity) context;
			if(userActivity.reLoad){
				DataAsyncTask asyncTask = new DataAsyncTask();
				asyncTask.execute();
				userActivity.reLoad = false;
			}
		}
	}
	
}
