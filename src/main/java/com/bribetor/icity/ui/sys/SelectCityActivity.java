/*
 * Lets the user choose the area the app works in, either from a list loaded in the background or
 * from the current city held in Cache. onCreate shows a loading dialog and fetches the city codes
 * with IcityDataApi.getCityCodes, and onPostExecute closes the dialog and binds the list. Either
 * choice is stored through savaInitParams under area_code and area_name, announced with the
 * broadcast action_area_code_refreshed, and the screen then closes.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.IndexCityAdapter;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseActivity {
	private TextView shareButton; // 标题按钮
	private TextView centerTitle; // 标题
	private TextView cityName; // 城市名称
	private ImageView citySelected; // 已选择标识
	private ListView cityList; // 城市列表
	private RelativeLayout cityLocalLayout; // 当前城市
	private BaseActivity context;
	private List<Map<String, String>> citysList;
	private IndexCityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		context = this;
		initView();
		startLoadingDialog(context, null);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				IcityDataApi api = new IcityDataApi();
				try {
					// If this throws, citysList keeps its previous value, which is null on first
					// load.
					citysList = api.getCityCodes();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dismissLoadingDialog();
				// The adapter is built once per activity, from whatever list the fetch left.
				if (adapter == null) {
					adapter = new IndexCityAdapter(citysList, context);
					cityList.setAdapter(adapter);
				}
			}
		}.execute();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);
		citySelected = (ImageView) findViewById(R.id.citySelect);
		cityLocalLayout = (RelativeLayout) findViewById(R.id.city_local_layout);
		// A blank cached city falls back to a fixed name and code, so the local row always has a
		// value to show and save.
		if(StringHelper.isBlank(Cache.CITY_NAME)){
			Cache.CITY_NAME = "兰州";
			Cache.CITY_CODE = "931";
		}
		centerTitle.setText("当前城市  " + getAreaName());

		cityName = (TextView) findViewById(R.id.cityName);
		cityName.setText(Cache.CITY_NAME);
		
		// The selected mark stays hidden on this screen.
		citySelected.setVisibility(View.INVISIBLE);

		cityList = (ListView) findViewById(R.id.cityslist);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes citysList directly, so the adapter must show that list in
				// the same order.
				Map<String, String> map = citysList.get(position);
				Map<String, String> cityMap = new HashMap<String, String>();
				// The list uses upper-case keys and savaInitParams is given lower-case ones.
				cityMap.put("area_code", map.get("AREA_CODE"));
				cityMap.put("area_name", map.get("AREA_NAME"));
				
				savaInitParams(cityMap);
				Intent intent = new Intent("action_area_code_refreshed");
				context.sendBroadcast(intent);
				
				finish();
			}
		});
		cityLocalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking the current city saves and broadcasts only when it differs from the
				// stored area name; otherwise the screen just closes.
				if(!Cache.CITY_NAME.equals(getAreaName())){
					Map<String, String> args = new HashMap<String, String>();
					args.put("area_code", Cache.CITY_CODE);
					args.put("area_name", Cache.CITY_NAME);
					savaInitParams(args);
					Intent intent = new Intent("action_area_code_refreshed");
					context.sendBroadcast(intent);
				}
				finish();
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}
}
