/*
 * Loads the province's cities once in onCreate through WalletClient, then keeps two lists:
 * allCities holds every city sorted by its first letter, and shownCities holds the subset matching
 * the search text. The callback hands the raw maps to showCities, which moves onto the UI thread.
 * There setCities rebuilds allCities, and filter rebuilds shownCities and refreshes the adapter.
 * The adapter, the side bar jumps and item clicks all index shownCities, so positions stay
 * consistent while a search is active.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.sortlistview.CharacterParser;
import com.bribetor.icity.widget.sortlistview.PinyinComparator;
import com.bribetor.icity.widget.sortlistview.SideBar;
import com.bribetor.icity.widget.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 提现选开户行所在地的第二步：extras "provinceName"、"provinceCode"。列出该省的城市
 * （icity_wallet_citys，data.cityList 的 CityName/CityCode），按拼音首字母排序、可搜索；
 * 选中后以结果码 3 返回省和市（provinceName、provinceCode、cityName、cityCode）。
 */
public class WalletSideBarSelectSecondCityActivity extends BaseActivity {

	/**
	 * Passed to setResult as the result code, not as an extra.
	 */
	public static final int RESULT_CITY = 3;

	private BaseActivity context;
	private String provinceName;
	private String provinceCode;

	private View noDataView;
	private View dataView;
	private ListView cityListView;
	private EditText searchEdit;
	private CityAdapter adapter;
	private CharacterParser characterParser = CharacterParser.getInstance();
	private PinyinComparator pinyinComparator = new PinyinComparator();
	/** 全部城市，搜索时从中筛选 */
	private List<SortModel> allCities = new ArrayList<SortModel>();
	/**
	 * Replaced, not cleared, by every filter call; the adapter reads it afresh each time.
	 */
	private List<SortModel> shownCities = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_sidebar_select_city);
		context = this;
		provinceName = getIntent().getStringExtra("provinceName");
		provinceCode = getIntent().getStringExtra("provinceCode");

		TextView centerTitleTv = (TextView) findViewById(R.id.centerTitle_tv);
		centerTitleTv.getPaint().setFakeBoldText(true);
		centerTitleTv.setText(StringHelper.isNotBlank(provinceName) ? provinceName : "选择城市");
		noDataView = findViewById(R.id.ll_no_data);
		dataView = findViewById(R.id.fl_data);
		cityListView = (ListView) findViewById(R.id.dept_list);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first shown city under the touched letter. If no shown city has
				// that letter, -1 leaves the list where it is.
				int position = adapter.getPositionForLetter(s.charAt(0));
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit with the trimmed text, so leading or trailing spaces never
				// narrow the list.
				filter(s.toString().trim());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The adapter must exist before getCityList, since setCities ends in filter, which calls
		// notifyDataSetChanged on it.
		adapter = new CityAdapter();
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes from shownCities, the same list the adapter draws, so a
				// filtered list returns the tapped city.
				Map<String, Object> city = shownCities.get(position).getMap();
				Intent intent = new Intent();
				intent.putExtra("provinceName", provinceName);
				intent.putExtra("provinceCode", provinceCode);
				intent.putExtra("cityName", StringHelper.convertToString(city.get("CityName")));
				intent.putExtra("cityCode", StringHelper.convertToString(city.get("CityCode")));
				setResult(RESULT_CITY, intent);
				finish();
			}
		});
		getCityList();
	}

	private void getCityList() {
		WalletClient.getInstance().getCityList(getUserId_2(), provinceCode, new MapResponseCallBack() {
			@Override
			public void onStart() {
				startLoadingDialog(context, "正在加载数据.........", true);
				super.onStart();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map resMap) {
				List<Map<String, Object>> cities = null;
				// Only a data field that is a Map is read. Anything else passes null on, which
				// shows the no-data view.
				if (resMap != null && resMap.get("data") instanceof Map) {
					cities = (List<Map<String, Object>>) ((Map<String, Object>) resMap.get("data")).get("cityList");
				}
				showCities(cities);
			}

			@Override
			public void onFail(String failMsg) {
				super.onFail(failMsg);
				// Failures and errors also go through showCities, so the loading dialog is closed
				// and the empty state is shown.
				showCities(null);
			}

			@Override
			public void onError(Throwable error) {
				super.onError(error);
				showCities(null);
			}
		});
	}

	/**
	 * 回调可能不在界面线程，列表在界面线程里更新
	 */
	private void showCities(final List<Map<String, Object>> cities) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopLoadingDialog();
				setCities(cities);
			}
		});
	}

	private void setCities(List<Map<String, Object>> cities) {
		allCities.clear();
		if (cities != null) {
			for (Map<String, Object> city : cities) {
				SortModel model = new SortModel();
				String name = StringHelper.convertToString(city.get("CityName"));
				model.setName(name);
				String pinyin = characterParser.getSelling(name);
				// The sort letter is the upper-cased first character of getSelling's result. An
				// empty result, or any character outside A to Z, becomes "#".
				String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				model.setMap(city);
				allCities.add(model);
			}
			// Sorted only after all models are built; the section headers assume that cities with
			// the same letter sit next to each other.
			Collections.sort(allCities, pinyinComparator);
		}
		boolean empty = allCities.isEmpty();
		noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
		dataView.setVisibility(empty ? View.GONE : View.VISIBLE);
		// Reapplies whatever is already typed, so a list that arrives after the user started
		// searching shows filtered at once.
		filter(searchEdit.getText().toString().trim());
	}

	/**
	 * 按名称包含搜索文字筛选，空文字时显示全部
	 */
	private void filter(String text) {
		shownCities = new ArrayList<SortModel>();
		for (SortModel model : allCities) {
			// A plain, case-sensitive substring test on the city name; for example, 州 keeps every
			// name that contains it.
			if (text.length() == 0 || model.getName().contains(text)) {
				shownCities.add(model);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownCities.size();
		}

		@Override
		public Object getItem(int position) {
			return shownCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the first index in shownCities whose sort letter matches, or -1 when no shown
		 * city has it.
		 */
		int getPositionForLetter(char letter) {
			for (int i = 0; i < shownCities.size(); i++) {
				if (shownCities.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.wallet_side_select_city_list_item_layout, null);
			}
			SortModel model = shownCities.get(position);
			TextView letterTv = (TextView) view.findViewById(R.id.catalog);
			View divLine = view.findViewById(R.id.divLine);
			((ImageView) view.findViewById(R.id.citySelect)).setImageResource(R.drawable.select_province_pic);
			view.findViewById(R.id.imag_item_click).setVisibility(View.INVISIBLE);
			// 每个字母的第一行显示字母标题
			if (position == getPositionForLetter(model.getSortLetters().charAt(0))) {
				// A row heads its section only when it is the first with its letter in
				// shownCities, so the header moves as the search narrows the list.
				letterTv.setVisibility(View.VISIBLE);
				letterTv.setText(model.getSortLetters());
				// The divider above a header is hidden for the very first row, where nothing sits
				// above it.
				divLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			} else {
				letterTv.setVisibility(View.GONE);
				divLine.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.title)).setText(model.getName());
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that may still be open if the activity ends before the callback.
		stopLoadingDialog();
	}
}
