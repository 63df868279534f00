/*
 * Two-level picker that returns a city and one of its districts to the calling activity.
 * category_str1 lists the cities, and category_str2 holds that city's districts at the same index.
 * A blank city field marks the first level. A tap on a city swaps the list to its districts, and a
 * tap on a district sends both names back with RESULT_OK. The back arrow or back key steps from
 * districts back to cities before closing.
 */
package com.bribetor.icity.ui.sys;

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

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SelectUserCityActivity extends BaseActivity {
	private TextView shareButton; // 标题按钮
	private TextView centerTitle; // 标题
	private ListView cityList; // 城市列表
	private UserCityAdapter adapter;
	private List<Map<String, String>> citysList;
	/**
	 * Empty while the city list is shown, and set to the chosen city name while its districts are
	 * shown.
	 */
	private String city = "";
	private  String area = "";
	/**
	 * Kept because the district row is looked up by index, not by name.
	 */
	private  int cityPosition ;

	public  String[] category_str1 = {"兰州市","天水市","白银市","酒泉市",
			"张掖市","武威市","金昌市","嘉峪关市 ","定西市","平凉市","庆阳市","陇南市",
			"临夏州","甘南州"};

	/**
	 * Row i holds the districts of category_str1[i]; both arrays have 14 entries.
	 */
	public  String[][] category_str2 = {{"城关区","七里河区","安宁区","西固区","红古区","永登县","皋兰县","榆中县"},
			{"秦州区","麦积区","清水县","秦安县","甘谷县","武山县","张家川县"},
			{"白银区","平川区","靖远县","会宁县","景泰县"},
			{"肃州区","金塔县","肃北蒙古自治县","阿克塞哈萨克族自治县","玉门市","敦煌市","瓜州县"},
			{"甘州区","肃南裕固族自治县","民乐县","临泽县","高台县","山丹县"},
			{"凉州区","民勤县","古浪县","天祝藏族自治县"},{"金川区","永昌县"},{"新城镇","峪泉镇","文殊镇","雄关区","镜铁区","长城区"},
			{"安定区","通渭县","陇西县","渭源县","临洮县","漳县","岷县"},
			{"崆峒区","泾川县","灵台县","崇信县","华亭县","庄浪县","静宁县"},{"西峰区","庆城县","环县","华池县","合水县","正宁县","宁县","镇原县"},
			{"武都区","成县","文县","宕昌县","康县","西和县","礼县","徽县","两当县"},
			{"临夏市","临夏县 ","康乐县","永靖县","广河县","和政县","东乡族自治县","积石山自治县"},
			{"合作市","临潭县","卓尼县","舟曲县","迭部县","玛曲县","碌曲县","夏河县"}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		cityList = (ListView) findViewById(R.id.cityslist);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);

		centerTitle.setText("地区");

		adapter = new UserCityAdapter(category_str1,this,true);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping 天水市 at position 1 stores it and shows row 1. A second tap at position 1
				// then returns 麦积区.
				if(StringUtils.isBlank(city)){
					city = category_str1[position];
					cityPosition = position;
					adapter = new UserCityAdapter(category_str2[position],SelectUserCityActivity.this,false);
					cityList.setAdapter(adapter);
				}else{
					Intent it = new Intent();
					area = category_str2[cityPosition][position];
					// Names go back exactly as written in the arrays, trailing spaces included.
					it.putExtra("city",city);
					it.putExtra("area",area);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}

	@Override
	public void toBack(View view){
		// From the district level this returns to the city list instead of closing.
		if(StringUtils.isNotBlank(city)){
			adapter = new UserCityAdapter(category_str1,SelectUserCityActivity.this,true);
			cityList.setAdapter(adapter);
			city = "";
		}else{
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Repeats of a held back key are ignored; the key is reported as handled only when the
		// activity finishes.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			if(StringUtils.isNotBlank(city)){

				adapter = new UserCityAdapter(category_str1,SelectUserCityActivity.this,true);
				cityList.setAdapter(adapter);
				city = "";
			}else{
				finish();
				return true;
			}

		}
		return false;
	}

}
