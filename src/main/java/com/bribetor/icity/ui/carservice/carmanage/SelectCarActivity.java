/*
 * Two-level car picker: it loads car brands into an indexed list with a side bar, and a brand tap
 * slides in a panel listing that brand's series. Both lists come from IcityDataApi calls run in
 * AsyncTasks, each request signed with an uppercased MD5 of a service code, timestamp, account and
 * key. Choosing a series returns its key, name and image with result code 909, and the back key
 * closes an open panel before leaving. The brand task runs once from onCreate; the series task
 * runs again on every brand tap.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 选择品牌
 *
 */
public class SelectCarActivity extends BaseActivity{

	private ViewPager fragment;
	private List<CarLogo> brand_list;
	private List<CarLogo> carSeries_list;
	private CarLogoAdapter carLogoAdapter;
	private CarSeriesAdapter carSeriesAdapter;
	private LinearLayout find_brand_llyt_content;
	private LinearLayout find_brand_llyt_son;
	private PinnedHeaderListView find_brand_lv;
	private SideBar find_brand_sb;
	private PinnedHeaderListView find_cover_lv;
	private TextView centerTitle;
	private TextView return_tv;
	private String brandId;
	private String brandName;
	private String brandPic;
	
	private Intent result_intent;
	
	/**
	 * True while the series panel is hidden; showContent clears it and closeContent sets it again.
	 */
	private boolean isShow = true;
	
	private int lastX;
	private int lastY;
	private GestureDetector gestureDetector;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);
		initView();
		
		brand_list = new ArrayList<CarLogo>();
		carSeries_list = new ArrayList<CarLogo>();
		
		centerTitle.setText("选择车辆品牌");
		find_brand_sb.setVisibility(View.VISIBLE);
		carLogoAdapter = new CarLogoAdapter(getApplicationContext(),brand_list);
		find_brand_lv.setAdapter(carLogoAdapter);
		find_brand_lv.setOnScrollListener(carLogoAdapter);
		find_brand_lv.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_find_brand_listview_head, find_brand_lv,false));
		find_brand_sb.setListView(find_brand_lv);
		
		find_brand_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The slide-in animation plays only when the panel is not already open, but the
				// series for the tapped brand are always reloaded.
				if(isShow){
					showContent();
				}
				loadCarSeries(brand_list.get(position).getBrand_key());
			}
		});
		
		// The position refers to carSeries_list, which the series task refills, so it always
		// matches the list the adapter was last given.
		carSeriesAdapter = new CarSeriesAdapter(getApplicationContext(),carSeries_list,new CarSeriesAdapter.itemClick() {
			
			@Override
			public void click(int position) {
				// 返回所选车系
				CarLogo carLogo=carSeries_list.get(position);
				Log.e("uiyu", "被点击了"+ ",*******");
				// The returned brandId is the series' own key from the series response, not the
				// key of the brand that was tapped.
				brandId=carLogo.getBrand_key();
				brandName=carLogo.getBrand_name();
				brandPic=carLogo.getBrand_img();
				result_intent=new Intent();
				result_intent.putExtra("brandId",brandId);
				result_intent.putExtra("brandName",brandName);
				result_intent.putExtra("brandPic",brandPic);
				// The caller reads brandId, brandName and brandPic from the intent under result
				// code 909.
				SelectCarActivity.this.setResult(909,result_intent);
				SelectCarActivity.this.finish();
				
				
			}
		});
		// The brand request starts before the series list view is set up; its results arrive on
		// the main thread later, after onCreate has finished.
		new GetBrandAsyT().execute();
		find_cover_lv.setAdapter(carSeriesAdapter);
		find_cover_lv.setOnScrollListener(carSeriesAdapter);
		find_cover_lv.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_find_cover_listview_head, find_cover_lv, false));

		return_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// With the panel open, a first back press only closes it and is consumed; held-key repeats
		// and every other key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0&& find_brand_llyt_content.getVisibility() == View.VISIBLE) {
			closeContent();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	
	public void initView(){
		find_brand_llyt_son = (LinearLayout) findViewById(R.id.find_brand_llyt_son);
		centerTitle=(TextView) findViewById(R.id.centerTitle);
		find_brand_lv = (PinnedHeaderListView) findViewById(R.id.find_brand_lv);
		find_brand_sb = (SideBar) findViewById(R.id.find_brand_sb);
		find_brand_llyt_content = (LinearLayout) findViewById(R.id.find_brand_llyt_content);
		find_cover_lv = (PinnedHeaderListView) findViewById(R.id.find_cover_lv);
		return_tv=(TextView) findViewById(R.id.return_tv);
	}
	
	private void loadCarSeries(String brand_key){
		// The series list stays hidden until the new series load succeeds, so a failed request
		// leaves it hidden instead of showing the previous brand's series.
		find_cover_lv.setVisibility(View.GONE);
		new GetCarSeriesAsyT().execute(brand_key);
		
	}
	
	private class GetBrandAsyT extends AsyncTask<String, Integer, String>{
		
		private Map<String,Object> initResInfo;
		private Object source;
		private String res;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(SelectCarActivity.this, "");
		}

		@Override
		protected String doInBackground(String... params) {
			// Only "0" is treated as success in onPostExecute; the default "1" and the "1" set on
			// any exception both take the failure branch.
			String result="1";
			try {
				
				String mobile=getUserAccount();
				String time_stamp=TimeHelper.getCurrentTime();
				String auth_key=getUserId_2();
				String butt_code="icity-verchileService";
				// The signature text is code, timestamp, ":", account, ":", key with no other
				// separators; for code C, time T, account A and key K it is "CT:A:K", and its MD5
				// is sent in upper case.
				String resources_code_md5_text=butt_code+time_stamp+":"+mobile+":"+auth_key;
				String resources_code_md5=MD5Util.toMD5(resources_code_md5_text).toUpperCase();
				IcityDataApi data = new IcityDataApi();
				initResInfo = data.getCarbrand(mobile,time_stamp,auth_key,resources_code_md5);
				// The message and raw list are kept in fields so onPostExecute on the main thread
				// can read them after this background step ends.
				result =StringHelper.convertToString(initResInfo.get("res_code"));
				res=StringHelper.convertToString(initResInfo.get("res_msg"));
				source =  initResInfo.get("brand_list");
				
			} catch (Exception e) {
				e.printStackTrace();
				result = "1";
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("BBB",result);
			try {
				if(result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !"null".equals(initResInfo) ){
					
					ArrayList<HashMap<String, String>> logo_array = (ArrayList<HashMap<String, String>>) source;
					Log.e("BBB",logo_array.size()+"");
					HashMap<String, String> hash_item;
					// A TreeSet sorts the brands by CarLogo's natural ordering and keeps only one
					// of any brands that compare equal, so brand_list can end up shorter than the
					// response.
					Set<CarLogo> car_set=new TreeSet<CarLogo>();
					for (int i=0;i<logo_array.size();i++) {
						hash_item = logo_array.get(i);  
						CarLogo carLogo = new CarLogo();
						carLogo.setBrand_father(StringHelper.convertToString(hash_item.get("BRAND_FATHER_KEY")));
						carLogo.setBrand_name(StringHelper.convertToString(hash_item.get("BRAND_NAME")));
						carLogo.setBrand_img(StringHelper.convertToString(hash_item.get("BRAND_IMG")));
						Log.e("BBB", StringHelper.convertToString(hash_item.get("BRAND_IMG"))+"&&&&&");
						carLogo.setBrand_desc(StringHelper.convertToString(hash_item.get("BRAND_DESC")));
						carLogo.setBrand_key(StringHelper.convertToString(hash_item.get("BRAND_KEY")));
						car_set.add(carLogo);
					}
		    		Iterator<CarLogo> car_iterator=car_set.iterator();
					while(car_iterator.hasNext()){
						CarLogo carLogo_it=car_iterator.next();
						Log.e("uiyu", carLogo_it.getBrand_name());
						brand_list.add(carLogo_it);
					}
		    	
					// The loading dialog is closed on every path: on success here, in the failure
					// branch and in the catch block.
					stopLoadingDialog();
					
		    		find_brand_lv.setVisibility(View.VISIBLE);
		    		find_brand_sb.setVisibility(View.VISIBLE);
					// Brands are appended to brand_list without clearing it first; a single load
					// per screen keeps the list free of repeats.
					carLogoAdapter.refreshDatas(brand_list);
				}else{
					//异常 请求失败
					stopLoadingDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopLoadingDialog();
			}
		}
		
	}
	
	private class GetCarSeriesAsyT extends AsyncTask<String, Integer, String>{
		
		private Map<String,Object> initResInfo;
		private Object source;
		private String res;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(SelectCarActivity.this, "");
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("TTT", params[0]);
			String brand_key = params[0];
			String result="1";
			try {
				
				String mobile=getUserAccount();
				String time_stamp=TimeHelper.getCurrentTime();
				String auth_key=getUserId_2();
				String butt_code="icity-verchileService";
				String resources_code_md5_text=butt_code+time_stamp+":"+mobile+":"+auth_key;
				String resources_code_md5=MD5Util.toMD5(resources_code_md5_text).toUpperCase();
				IcityDataApi data = new IcityDataApi();
				initResInfo = data.getCarseries(mobile,time_stamp,auth_key,resources_code_md5,brand_key);
				result =StringHelper.convertToString(initResInfo.get("res_code"));
				res=StringHelper.convertToString(initResInfo.get("res_msg"));
				source =  initResInfo.get("brand_detail_list");
				
			} catch (Exception e) {
				e.printStackTrace();
				result = "1";
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				
				if(result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !"null".equals(initResInfo) ){
					
					ArrayList<HashMap<String,Object>> list_string = (ArrayList<HashMap<String, Object>>) source;
					// Clearing first stops series of a previously tapped brand from staying in the
					// list.
					carSeries_list.clear();
					for (int i=0;i<list_string.size();i++) {
						HashMap<String,Object> hashMap =  list_string.get(i);
						String classify = StringHelper.convertToString(hashMap.get("classify"));
						
						// Each response group carries a "classify" label and a "list" of series;
						// the label is stored as brand_father on every series of that group.
						ArrayList<HashMap<String, String>> hashMap_item = (ArrayList<HashMap<String, String>>) hashMap.get("list");
						for (int j=0;j<hashMap_item.size();j++) {
							Map<String, String> map = hashMap_item.get(j);
							CarLogo carLogo = new CarLogo();
							carLogo.setBrand_name(map.get("BRAND_NAME"));
							carLogo.setBrand_father(classify);
							carLogo.setBrand_img(map.get("BRAND_IMG"));
							carLogo.setBrand_key(map.get("BRAND_KEY"));
							carSeries_list.add(carLogo);
						}
					}
					stopLoadingDialog();
					find_cover_lv.setVisibility(View.VISIBLE);
					carSeriesAdapter.refreshDatas(carSeries_list);
				}else{
					stopLoadingDialog();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse error the list is emptied and the adapter refreshed, so no partial
				// set of series stays on screen.
				carSeries_list.clear();
				carSeriesAdapter.refreshDatas(carSeries_list);
				stopLoadingDialog();
			}
		}
		
	}

	public void showContent() {
		// The side bar is hidden while the panel is open and shown again by closeContent.
		find_brand_sb.setVisibility(View.GONE);
		find_brand_llyt_content.setVisibility(View.VISIBLE);
		find_cover_lv.setVisibility(View.VISIBLE);
		find_brand_llyt_content.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_right));
		isShow = false;
	}
	
	public void closeContent(){
		find_brand_sb.setVisibility(View.VISIBLE);
		find_brand_llyt_content.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to_right));
		// The view is set to GONE straight after the slide-out animation starts, in the same call,
		// with no wait for the animation to finish.
		find_brand_llyt_content.setVisibility(View.GONE);
		isShow = true;
	}
	
}
