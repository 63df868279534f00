/*
 * Shows a fixed list of vehicle categories and returns the tapped one, with its two-character
 * code, to the activity that started this screen. initView loads the select_city layout, fills a
 * UserCityAdapter with category_str1, builds carTypeMap, and then registers the click listener. A
 * click looks up the code for the label, sets it as the result and finishes. The back button and
 * back key only finish, leaving the result unset.
 */
package com.bribetor.icity.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.UserCityAdapter;
import com.bribetor.icity.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择车辆种类
 * 
 * */

public class SelectCarTypeActivity extends BaseActivity {
	private ListView cityList;
	private UserCityAdapter adapter;
	private TextView centerTitle;
	private TextView shareButton;
	private String carType = "";
	private String carTypeCode = "";
	private Map<String,String> carTypeMap;

	/**
	 * Row position indexes this array, so each label must also be a key in carTypeMap. Codes skip
	 * values (27, then 31, 41, 99), so a code cannot be computed from the position. For example,
	 * position 27, "武警号牌", maps to "31".
	 */
	public String[] category_str1 = { "大型汽车", "小型汽车", "使馆汽车", "领馆汽车", "境外汽车", "外籍汽车", "普通摩托车", "轻便摩托车", "使馆摩托车", "领馆摩托车", "境外摩托车", "外籍摩托车",
			"低速车", "拖拉机", "挂车", "教练汽车", "教练摩托车", "试验汽车", "试验摩托车", "临时入境汽车", "临时入境摩托车", "临时行驶车", "警用汽车", "警用摩托", "原农机号牌", "香港入出境车", "澳门入出境车", "武警号牌",
			"军队号牌", "无号牌", "假号牌", "挪用号牌", "其他号牌"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		initView();
	}

	private void initView() {
		cityList = (ListView) findViewById(R.id.cityslist);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);
		centerTitle.setText("车型");
		adapter = new UserCityAdapter(category_str1, this, false);
		cityList.setAdapter(adapter);
		// The map is built before the listener is registered, so it exists before any click can
		// reach the lookup.
		setCarTypeMap();
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				carType = category_str1[position];
				// If a label were missing from the map, get would return null and that null would
				// be sent as the extra.
				carTypeCode =  carTypeMap.get(carType);
				Intent it = new Intent();
				it.putExtra("carType", carType);
				it.putExtra("carTypeCode", carTypeCode);
				// The caller reads the extras under the keys "carType" and "carTypeCode".
				setResult(RESULT_OK, it);
				SelectCarTypeActivity.this.finish();
			}
		});
	}
	
	/**
	 * 后退
	 */
	@Override
	public void toBack(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass call's return value is ignored. Only the first back-key event, with
		// repeat count 0, is consumed. Auto-repeats and other keys return false.
		super.onKeyDown(keyCode, event);
		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				this.finish();
				consumed = true;
			}
		}
		return consumed;
	}
	
	/**
	 * Each call replaces the map with a fresh one.
	 */
	public void setCarTypeMap(){
		carTypeMap = new HashMap<String,String>();
		carTypeMap.put("大型汽车", "01");
		carTypeMap.put("小型汽车", "02");
		carTypeMap.put("使馆汽车", "03");
		carTypeMap.put("领馆汽车", "04");
		carTypeMap.put("境外汽车", "05");
		carTypeMap.put("外籍汽车", "06");
		carTypeMap.put("普通摩托车", "07");
		carTypeMap.put("轻便摩托车", "08");
		carTypeMap.put("使馆摩托车", "09");
		carTypeMap.put("领馆摩托车", "10");
		carTypeMap.put("境外摩托车", "11");
		carTypeMap.put("外籍摩托车", "12");
		carTypeMap.put("低速车", "13");
		carTypeMap.put("拖拉机", "14");
		carTypeMap.put("挂车", "15");
		carTypeMap.put("教练汽车", "16");
		carTypeMap.put("教练摩托车", "17");
		carTypeMap.put("试验汽车", "18");
		carTypeMap.put("试验摩托车", "19");
		carTypeMap.put("临时入境汽车", "20");
		carTypeMap.put("临时入境摩托车", "21");
		carTypeMap.put("临时行驶车", "22");
		carTypeMap.put("警用汽车", "23");
		carTypeMap.put("警用摩托", "24");
		carTypeMap.put("原农机号牌", "25");
		carTypeMap.put("香港入出境车", "26");
		carTypeMap.put("澳门入出境车", "27");
		carTypeMap.put("武警号牌", "31");
		carTypeMap.put("军队号牌", "32");
		carTypeMap.put("无号牌", "41");
		carTypeMap.put("假号牌", "42");
		carTypeMap.put("挪用号牌", "43");
		carTypeMap.put("其他号牌", "99");
		
	}

}
