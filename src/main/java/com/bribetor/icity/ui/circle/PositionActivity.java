/*
 * Lets the user pick a location: each rebuild of the list puts a "不显示位置" (no location) row first,
 * then the location passed in the "positionMap" intent extra if there is one, and after a keyboard
 * search, AMap POI results kept only for CITY_NAME. onCreate reads the intent, binds the views,
 * then fills the list. initData and the search callback both clear and refill the one
 * searchResultList that the adapter holds. Tapping a row returns that row's map as JSON under
 * "info" with result code 1, then finishes the activity.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionActivity extends BaseActivity {
	private BaseActivity context;
	private RelativeLayout searchRl;
	private ImageView searchImg, blackImg;
	private EditText searchEdit;
	private TextView cancleBtn;
	private RecyclerView searchResultRv;
	private RelativeLayout resultRl, blackFrame;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch mPoiSearch;// POI搜索
	/**
	 * Used twice: as the search region passed to the query and as the filter on each result's city
	 * name, so changing it changes both.
	 */
	private String CITY_NAME = "兰州市";
	/**
	 * The adapter keeps a reference to this same list, so rows change by clearing and adding to it
	 * and then calling notifyDataSetChanged.
	 */
	private List<Map<String,String>> searchResultList = new ArrayList<Map<String,String>>();
	private ResultRecyclerAdapter resultRecyclerAdapter;
	/**
	 * The earlier chosen location parsed from the intent; it stays empty when the extra is absent,
	 * which keeps it out of the list.
	 */
	private Map<String,String> positionMap = new HashMap<String, String>();
	/**
	 * The fixed "no location" row; its empty district makes onBindViewHolder hide the description
	 * line, and choosing it returns this map like any other row.
	 */
	private Map<String,String> nullMap = new HashMap<String, String>();
	String positionMapStr = ""; //广搜地址详细信息
	private String searchKeyWords = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		// Must run before initData, which reads positionMap and nullMap.
		getInputData();
		// Set before initView because initRecyclerView passes context to LinearLayoutManager.
		context = this;
		initView();
		initData();
	}
	
	private void initData(){
		// Row to mark as checked: it stays 0 ("no location") unless a passed-in location exists,
		// in which case it becomes 1 so the mark sits on that location's row.
		int selectPositon = 0;
		if(searchResultList == null)
		{
			searchResultList = new ArrayList<Map<String,String>>();
		}
		else
		{
			searchResultList.clear();
			if(resultRecyclerAdapter != null)
			{
				resultRecyclerAdapter.notifyDataSetChanged();
			}
		}
		// Order matters for the checked index: nullMap is always row 0 and positionMap, if
		// present, is row 1.
		searchResultList.add(nullMap);
		if(positionMap.size() > 0)
		{
			selectPositon++;
			searchResultList.add(positionMap);
		}
		
		if (searchResultList == null || searchResultList.size() == 0) {
			resultRl.setVisibility(View.GONE);
			blackFrame.setVisibility(View.VISIBLE);
			Toast.makeText(context, "搜索结果为空~~~~", Toast.LENGTH_SHORT).show();
		} else {
			blackFrame.setVisibility(View.GONE);
			resultRl.setVisibility(View.VISIBLE);
			// The first call creates the adapter and attaches it; later calls only refresh the
			// shared list.
			if (resultRecyclerAdapter == null) {
				resultRecyclerAdapter = new ResultRecyclerAdapter(context,
						searchResultList);
				searchResultRv.setAdapter(resultRecyclerAdapter);
			} else {
				resultRecyclerAdapter.notifyDataSetChanged();
			}
			// setCheckedPosition also calls notifyDataSetChanged, so the check mark is redrawn.
			resultRecyclerAdapter.setCheckedPosition(selectPositon);
		}
	}
	
	private void getInputData() {
		positionMapStr = getIntent().getStringExtra("positionMap");
		if(positionMapStr != null)
		{
			// Replaces the empty map only when the extra exists.
			positionMap = JSONUtil.readJsonMap(positionMapStr);
		}
		nullMap.put("key", "不显示位置");
		nullMap.put("district", "");
	}

	private void initView() {
		initSearchView();
		initRecyclerView();
		initBlackView();
	}

	private void initRecyclerView() {
		resultRl = (RelativeLayout) findViewById(R.id.result_rl);
		searchResultRv = (RecyclerView) findViewById(R.id.search_result_rv);
		resultRl.setVisibility(View.VISIBLE);
		
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
		searchResultRv.setLayoutManager(layoutManager2);
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
	}

	private void initBlackView() {
		blackFrame = (RelativeLayout) findViewById(R.id.black_frame);
		blackImg = (ImageView) findViewById(R.id.black_img);
	}

	private void initSearchView() {
		searchRl = (RelativeLayout) findViewById(R.id.search_rl);
		searchImg = (ImageView) findViewById(R.id.search_img);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		cancleBtn = (TextView) findViewById(R.id.cancle_btn);
		
		SpannableString ss = new SpannableString("搜索地理位置");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
		// Applies the span to the whole hint, sized at 11 density-independent pixels.
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchEdit.setHint(new SpannedString(ss)); // 一定要进行转换,否则属性会消失
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search starts only on the keyboard's search action; returning false leaves the
				// event to default handling too.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchKey = searchEdit.getText().toString().trim();
					searchKeyWords = searchKey;
                	doSearchQuery(searchKeyWords);
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box clears every row, the "no location" row included, and hides the
				// result panel; the panel comes back only after the next successful search.
				if (s.toString().trim().length() == 0) {
					searchResultList.clear();
					if (resultRecyclerAdapter != null) {
						resultRecyclerAdapter.notifyDataSetChanged();
					}
					resultRl.setVisibility(View.GONE);
				}
			}
		});
		showSoftInputFromWindow(this, searchEdit);
	}

	protected void doSearchQuery(String keyWord) {
		// Each call replaces both query and mPoiSearch; the callback compares the result's query
		// with this field, so a reply to an earlier keyword that arrives late is ignored.
		query = new PoiSearch.Query(keyWord, "", CITY_NAME);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		// Only the first page of up to 20 items is requested; no further pages are fetched.
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		mPoiSearch = new PoiSearch(context, query);
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			  
			@Override  
			public void onPoiItemSearched(PoiItem item, int rcode) {  
			}  
			@Override  
			public void onPoiSearched(PoiResult result, int rcode) { 
				// Any code other than 1000 shows a network-error toast that includes the code.
				if (rcode == 1000) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						if (result.getQuery().equals(query)) {// 是否是同一条
							List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

							if (poiItems != null && poiItems.size() > 0) {
								
								if(searchResultList == null)
								{
									searchResultList = new ArrayList<Map<String,String>>();
								}
								else
								{
									searchResultList.clear();
									if(resultRecyclerAdapter != null)
									{
										resultRecyclerAdapter.notifyDataSetChanged();
									}
								}
								// Same order as initData: "no location", then the passed-in
								// location, then the POIs.
								searchResultList.add(nullMap);
								if(positionMap.size() > 0)
								{
									searchResultList.add(positionMap);
								}
								
								// Items from other cities are dropped, e.g. 20 POIs with 5 outside
								// CITY_NAME give 15 rows plus the 1 or 2 fixed rows. Each kept
								// item maps to title as "key", snippet as "district" and
								// longitude/latitude as strings.
								for (PoiItem item : poiItems) {
									// 取兰州市的地址
									if (CITY_NAME.equals(item.getCityName())) {
										Map<String, String> node = new HashMap<String, String>();
										node.put("key", item.getTitle());
										node.put("district", item.getSnippet());
										node.put("lng", String.valueOf(item.getLatLonPoint().getLongitude()));
										node.put("lat", String.valueOf(item.getLatLonPoint().getLatitude()));
										searchResultList.add(node);
									}
								}
								
								if (searchResultList == null || searchResultList.size() == 0) {
									resultRl.setVisibility(View.GONE);
									blackFrame.setVisibility(View.VISIBLE);
									Toast.makeText(context, "搜索结果为空~~~~", Toast.LENGTH_SHORT).show();
								} else {
									blackFrame.setVisibility(View.GONE);
									resultRl.setVisibility(View.VISIBLE);
									if (resultRecyclerAdapter == null) {
										resultRecyclerAdapter = new ResultRecyclerAdapter(context,
												searchResultList);
										searchResultRv.setAdapter(resultRecyclerAdapter);
									} else {
										resultRecyclerAdapter.notifyDataSetChanged();
									}
									// After a search the mark moves to row 0, "no location", even
									// when a passed-in location is in the list.
									resultRecyclerAdapter.setCheckedPosition(0);
								}    			
							}  
							else if (suggestionCities != null && suggestionCities.size() > 0) {
								
							}  
							else {  
								// Shown when the reply has neither POIs nor suggestion cities.
								Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
							}  
						}  
					}
					else {//说明输入的关键字 ，城市中没有匹配的位置
						Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
					}
				} 
				else {  
					Toast.makeText(context, "查询出错,请检查网络连接"+rcode, Toast.LENGTH_SHORT).show();
				}
			}  
		});  
		mPoiSearch.searchPOIAsyn();// 异步poi查询  
	}
	
	/**
	 * 位置搜索结果RecycleView的数据适配器
	 */
	public class ResultRecyclerAdapter extends
			RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {

		private LayoutInflater inflater;
		private List<Map<String, String>> mDatas;

		private Context mContext;
		/**
		 * Index of the row that shows the check icon; it only affects drawing, since a tap returns
		 * at once without changing it.
		 */
		private int checkedPosition = 0;

		//构造函数
		public ResultRecyclerAdapter(Context Context,
				List<Map<String, String>> fps) {
			this.mContext = Context;
			this.mDatas = fps;
			this.inflater = LayoutInflater.from(mContext);
		}

		public void setCheckedPosition(int checkedPosition) {
			this.checkedPosition = checkedPosition;
			notifyDataSetChanged();
		}
		
		public int getCheckedPosition() {
			return checkedPosition;
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			final Map<String, String> map = mDatas.get(position);
			holder.circleName.setText(StringHelper.convertToString(map
					.get("key")));
			String str = StringHelper.convertToString(map.get("district"));
			// A blank district, such as nullMap's empty string, hides the description so the row
			// shows only its name.
			if (str != null && StringHelper.isNotBlank(str)) {
				holder.circleDesc.setVisibility(View.VISIBLE);
				holder.circleDesc.setText(str);
			} else
				holder.circleDesc.setVisibility(View.GONE);

			// Hides the keyboard before finishing, then returns this row's map serialized to JSON.
			holder.frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCommentInput();
					Intent intent = new Intent();
					intent.putExtra("info", JSONUtil.writeMapSJSON(map));
					setResult(1, intent);
					finish();
				}
			});
			
			if(position == checkedPosition){
				holder.checkedIv.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so rows with and without the
				// mark share the same layout.
				holder.checkedIv.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// LayoutInflater是用来找layout文件夹下的xml布局文件，并且实例化
			View view = inflater.inflate(R.layout.item_circle_position_layout,
					parent, false);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout frame;
			TextView circleName, circleDesc;
			ImageView checkedIv;

			public MyViewHolder(View view) {
				super(view);
				frame = (RelativeLayout) view.findViewById(R.id.frame);
				circleName = (TextView) view.findViewById(R.id.circle_name);
				circleDesc = (TextView) view.findViewById(R.id.circle_desc);
				checkedIv = (ImageView) itemView.findViewById(R.id.checked_iv);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also hides the keyboard when the activity closes without a row being picked.
		hideCommentInput();
	}
	
	private void hideCommentInput(){
		// Any exception is caught and printed, so a failure to hide the keyboard cannot crash the
		// click or onDestroy.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
