/*
 * A pick-list screen that shows provinces, banks or bank branches grouped under pinyin initials,
 * choosing which by the integer extra "sign" (0, 1 or 2). onCreate reads the extras, and initBody
 * wires the search box, the side letter bar and row taps. It then builds the adapter over an empty
 * list and only after that loads data: provinces and banks arrive as JSON strings in the intent,
 * while branches are fetched through WalletClient using cityCode and bankCode. setListData turns
 * raw maps into sorted SortModel rows, keeps the full list in tempDateList for searching, and
 * hands it to the adapter. A province tap opens a second-level city picker whose answer is passed
 * back; a bank or branch tap returns the choice at once with result code 0.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.PingYinUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.sortlistview.CharacterParser;
import com.bribetor.icity.widget.sortlistview.PinyinComparator;
import com.bribetor.icity.widget.sortlistview.SideBar;
import com.bribetor.icity.widget.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WalletSideBarSelectCityActivity extends BaseActivity {

	private ListView deptListView;
	private DeptSortAdapter adapter;
	private TextView dialog;
	private SideBar sideBar;
	private CharacterParser characterParser; // 汉字转换成拼音的类
	private PinyinComparator pinyinComparator; // 根据拼音来排列ListView里面的数据类

	private LinearLayout ll_no_data;
	private FrameLayout fl_data;

	
	private List<Map<String, Object>> provinceList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> bankList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> branchBankList = new ArrayList<Map<String, Object>>();
	/**
	 * The rows currently on screen; row taps index into this list by position, so it must always
	 * be the same list the adapter was last given.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private List<SortModel> DateList = new ArrayList<SortModel>();
	/**
	 * The full, unfiltered row list that search filters against; after setListData it refers to
	 * the same list object as SourceDateList.
	 */
	private List<SortModel> tempDateList = new ArrayList<SortModel>();

	/**
	 * 返回按钮
	 */
	private LinearLayout btnBack;
	private BaseActivity context;

	private RelativeLayout indextop;
	/**
	 * 搜索框
	 */
	private EditText searchEdit;

	/**
	 * 城市、银行、支行
	 */
	private String title;
	/**
	 * 0 selects provinces, 1 banks and 2 branches; any other value loads nothing, and its rows and
	 * taps are handled like branches and banks respectively.
	 */
	private Integer sign; // 判断请求数据
	private String hint; // 搜索框提示
	private String bankCode;
	private String cityCode;

	private TextView centerTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_sidebar_select_city);
		context = this;
		bankCode = getIntent().getStringExtra("bankCode");
		cityCode = getIntent().getStringExtra("cityCode");
		title = getIntent().getStringExtra("title");
		hint = getIntent().getStringExtra("hint");
		// With no "sign" extra the default 0 puts the screen in province mode.
		sign = getIntent().getIntExtra("sign", 0);
		// Must run after the extras are read, because initTop shows title and initBody ends by
		// loading data keyed on sign.
		initView();
	}

	/**
	 * Parses the JSON list passed in the intent for province or bank mode; branch mode parses
	 * nothing here because its rows come from the server in getDataFromService.
	 */
	private void getIntentExtra() {
		if (sign == 0) {
			String provinceData = getIntent().getStringExtra("provinceData");
			provinceList = JSONUtil.readJsonListMapObject(provinceData);
		}
		if (sign == 1) {
			String bankData = getIntent().getStringExtra("bankData");
			bankList = JSONUtil.readJsonListMapObject(bankData);
		}
		
		getDataFromService(sign);
	}

	private void initView() {
		initTop();
		initBody();
	}

	private void initBody() {
		btnBack = (LinearLayout) findViewById(R.id.btn_back);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		fl_data = (FrameLayout) findViewById(R.id.fl_data);

		deptListView = (ListView) findViewById(R.id.dept_list);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		searchEdit = (EditText) findViewById(R.id.search_edit);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke recomputes the visible list from tempDateList rather than
				// narrowing the previous result.
				String temp = searchEdit.getText().toString();
				PingYinUtil.getPingYin(temp);
				DateList = new ArrayList<SortModel>();
				// An empty query restores the full list, sorted again.
				if (temp == null || !StringHelper.isNotEmpty(temp)) {					
					SourceDateList = tempDateList;
					Collections.sort(SourceDateList, pinyinComparator);
					adapter.updateListView(SourceDateList);	
				} else {
					// Matching is a plain substring test on the display name, so a row named 中国银行
					// matches the query 银行.
					for (SortModel sortmodel : tempDateList)
						if (sortmodel.getName().contains(temp))
							DateList.add(sortmodel);					
				}


				// The list is replaced only when something matched; if a non-empty query matches
				// nothing, the rows already on screen stay as they were.
				if (DateList != null && DateList.size() > 0) {
					SourceDateList = DateList;
					Collections.sort(SourceDateList, pinyinComparator);
					adapter.updateListView(SourceDateList);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		sideBar.setTextView(dialog);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's char code is looked up as a section; -1 means no row has
				// that initial, so the list does not scroll.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					deptListView.setSelection(position);
				}

			}
		});

		deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is valid for SourceDateList because the adapter and this field are
				// always updated together.
				if (sign == 0) {
					String provinceName = StringHelper.convertToString(SourceDateList
							.get(position).getMap().get("ProvinceName"));
					String provinceCode = StringHelper.convertToString(SourceDateList
							.get(position).getMap().get("ProvinceCode"));
					// Clearing fires the search watcher with empty text, which restores the full
					// sorted list before the city picker opens.
					searchEdit.getText().clear();
					Intent intent = new Intent(WalletSideBarSelectCityActivity.this,
							WalletSideBarSelectSecondCityActivity.class);
					intent.putExtra("provinceName",provinceName);
					intent.putExtra("provinceCode",provinceCode);
					// Request code 666 is what onActivityResult checks for to relay the chosen
					// city.
					startActivityForResult(intent, 666);
				} else if (sign == 2) {
					// 支行回传
					Intent intent = new Intent();
					intent.putExtra(
							"branchBankName",
							StringHelper.convertToString(SourceDateList.get(position)
									.getMap().get("DeptName")));
					// The branch id is taken from the row's BankCode entry, while its name comes
					// from DeptName.
					intent.putExtra("branchBankId", StringHelper.convertToString(SourceDateList.get(position)
							.getMap().get("BankCode")));

					// Banks and branches both return result code 0; the caller tells them apart
					// only by the extra keys.
					setResult(0, intent);
					finish();
				} else { // 选择银行
					Intent intent = new Intent();
					intent.putExtra(
							"bankName",
							StringHelper.convertToString(SourceDateList.get(position)
									.getMap().get("BankName")));
					intent.putExtra("bankCode", StringHelper.convertToString(SourceDateList.get(position)
							.getMap().get("BankCode")));

					setResult(0, intent);
					finish();
				}
			}
		});

		// The adapter has to exist before getIntentExtra runs, because setListData calls
		// adapter.updateListView.
		adapter = new DeptSortAdapter(this, SourceDateList);
		deptListView.setAdapter(adapter);
		getIntentExtra();
	}

	private void initTop() {
		indextop = (RelativeLayout) findViewById(R.id.indextop);
		centerTitleTv = (TextView) findViewById(R.id.centerTitle_tv);
		centerTitleTv.getPaint().setFakeBoldText(true);

		centerTitleTv.setText(title);

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(List<Map<String, Object>> date) {

		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			String name;
			// 判断数据源
			if (sign == 0) {
				// The map key holding the display name depends on the mode, matching the keys the
				// row-tap handler reads.
				name = StringHelper.convertToString(date.get(i).get("ProvinceName"));
			} else if (sign == 1) {
				name = StringHelper.convertToString(date.get(i).get("BankName"));
			} else {
				name = StringHelper.convertToString(date.get(i).get("DeptName"));
			}

			sortModel.setName(name);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(name);
			// Only the first pinyin character is kept, upper-cased; a pinyin string starting with
			// "z" gives the sort letter Z.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				// Names whose pinyin does not start with A–Z are grouped under "#".
				sortModel.setSortLetters("#");
			}
			// The raw map is kept on the row so the tap handler can read codes such as
			// ProvinceCode or BankCode.
			sortModel.setMap(date.get(i));
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void getDataFromService(int sign) {
		// Modes 0 and 1 display lists already parsed from the intent; only mode 2 makes a network
		// call.
		switch (sign) {
		case 0:  //省份
			getProvinceDataFromServer();
			break;
		case 1:  //银行
			getBankDataFromServer();
			break;
		case 2:   //支行
			getBranceBankDataFromServer();
			break;

		default:
			break;
		}

	}

	/**
	 * 从后台获取数据
	 */
	private void getBranceBankDataFromServer() {

		// The branch list depends on both the city and the bank chosen earlier, both taken from
		// the intent extras.
		WalletClient.getInstance().getBranchBankList(this.getUserId_2(), cityCode,
				bankCode, new MapResponseCallBack() {

					@Override
					public void onStart() {
						startLoadingDialog(context, "正在加载数据.........", true);
						super.onStart();
					}

					@Override
					public void onSuccess(Map resMap) {
						// A null or empty response shows the no-data panel and leaves the list
						// untouched.
						if (resMap != null && !resMap.isEmpty()) {
							Map<String, Object> data = (Map<String, Object>) resMap
									.get("data");
							// Branches are read from data.deptList; each entry supplies DeptName
							// and BankCode.
							branchBankList = (List<Map<String, Object>>) data
									.get("deptList");
							if (branchBankList.size() > 0) {
								fl_data.setVisibility(View.VISIBLE);
								ll_no_data.setVisibility(View.GONE);
							} else {
								fl_data.setVisibility(View.GONE);
								ll_no_data.setVisibility(View.VISIBLE);
							}
							// An empty branch list still reaches setListData, which ignores it, so
							// only the panel switch takes effect.
							setListData(branchBankList);
						}else{
							fl_data.setVisibility(View.GONE);
							ll_no_data.setVisibility(View.VISIBLE);
						}
						stopLoadingDialog();
					}

					@Override
					public void onError(Throwable error) {
						// Errors and failure messages both close the loader and show the no-data
						// panel.
						super.onError(error);
						stopLoadingDialog();
						fl_data.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFail(String failMsg) {
						super.onFail(failMsg);
						stopLoadingDialog();
						fl_data.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
					}

				});
	}

	/**
	 * 显示传入的银行列表
	 */
	private void getBankDataFromServer() {
		setListData(bankList);
	}
	
	/**
	 *获取省份
	 */
	private void getProvinceDataFromServer() {
		setListData(provinceList);
	}

	private void setListData(List<Map<String, Object>> tempList) {
		// Null or empty input changes nothing, neither the rows nor the data and no-data panels.
		if (tempList != null && tempList.size() > 0) {
			SourceDateList = filledData(tempList);
			tempDateList = new ArrayList<SortModel>();
			// From here tempDateList and SourceDateList are the same list, so the sort below
			// orders both.
			tempDateList = SourceDateList;

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter.updateListView(SourceDateList);
		}
	}

	/**
	 * 排序部门
	 * 
	 */
	public class DeptSortAdapter extends BaseAdapter implements SectionIndexer {
		private List<SortModel> list = null;
		private Context mContext;

		public DeptSortAdapter(Context mContext, List<SortModel> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<SortModel> list) {
			// Holds the given list by reference rather than copying it, so later sorting of that
			// list shows up on the next redraw.
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled; the ViewHolder stored in the tag avoids repeated findViewById
		 * calls.
		 */
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final SortModel mContent = list.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.wallet_side_select_city_list_item_layout, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.divLine = (TextView) view.findViewById(R.id.divLine);
				viewHolder.citySelect = (ImageView) view.findViewById(R.id.citySelect);
				viewHolder.imag_item_click = (ImageView) view.findViewById(R.id.imag_item_click);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Only province rows show the arrow, since tapping one opens another picker instead of
			// returning a result.
			if (sign == 0) {
				viewHolder.imag_item_click.setVisibility(View.VISIBLE);
				viewHolder.citySelect.setImageResource(R.drawable.select_province_pic);
			} else if (sign == 1) {
				viewHolder.imag_item_click.setVisibility(View.INVISIBLE);
				viewHolder.citySelect.setImageResource(R.drawable.select_bank_pic);
			} else if (sign == 2) {
				viewHolder.imag_item_click.setVisibility(View.INVISIBLE);
				viewHolder.citySelect.setImageResource(R.drawable.select_branch_bank_pic);
			}
			int section = getSectionForPosition(position);

			// A row gets a letter header when it is the first row with its initial, which relies
			// on the list being sorted by initial: for initials A, A, B the headers appear on rows
			// 0 and 2, and only row 2 gets a divider above it.
			if (position == getPositionForSection(section)) {
				if (position != 0) {
					viewHolder.divLine.setVisibility(View.VISIBLE);
				} else {
					viewHolder.divLine.setVisibility(View.GONE);
				}
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.divLine.setVisibility(View.GONE);
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(this.list.get(position).getName());

			return view;

		}

		final class ViewHolder {
			TextView tvLetter;
			TextView tvTitle;
			TextView divLine;
			ImageView imag_item_click;
			ImageView citySelect;

		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char 
		 */
		public int getSectionForPosition(int position) {
			// The section number is simply the char code of the row's sort letter, so "B" gives
			// 66.
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// A linear scan that returns the first row whose upper-cased sort letter equals the
			// section code, or -1 when there is none.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}

		}

		/**
		 * No section labels are supplied; lookups go through the two index methods above.
		 */
		public Object[] getSections() {
			return null;
		}
	}
	
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 from the city picker carries the chosen province and city; they are
		// relayed to this screen's caller with result 0 and this screen closes, while any other
		// result leaves it open.
		if(requestCode==666&&resultCode==3){//返回城市
			Intent intent = new Intent();
            intent.putExtra("provinceName", data.getStringExtra("provinceName"));
            intent.putExtra("provinceCode", data.getStringExtra("provinceCode"));
            intent.putExtra("cityName", data.getStringExtra("cityName"));
            intent.putExtra("cityCode", data.getStringExtra("cityCode"));
            setResult(0, intent);
            finish();
			
		}
	}

}
