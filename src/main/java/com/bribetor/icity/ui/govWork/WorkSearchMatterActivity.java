/*
 * Runs a keyword search for work matters, shows the paged results in a list with pull-to-refresh
 * and load-on-scroll, and keeps up to 40 past keywords in SharedPreferences. onCreate takes the
 * keyword from the launching intent, builds the views and calls doSearch, which records the
 * keyword in history if it is new and starts GetSearchListTask in refresh mode. That task fetches
 * one page in the background using the shared pageNum counter. On success it either replaces or
 * appends the results and decides from the page length whether more pages may exist. Tapping a
 * result title fetches that item's intro with GetWorkInfoService, and setData then opens
 * WorkGuideActivity with it as JSON.
 */
package com.bribetor.icity.ui.govWork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WorkSearchMatterActivity extends BaseActivity  {
	/**
	 * Loading more starts when fewer than this many items lie past the last visible one; with 20
	 * items it fires once position 18 is last visible (20 < 18 + 3).
	 */
	public static final int VISIBLE_THRESHOLD = 3;
	private BaseActivity context;
	private boolean threadFlag = true;
	private RelativeLayout workSearchRl;
	private ImageView workSearchImg;
	private EditText workSearchEdit;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView searchResultRv;
	private ResultRecyclerAdapter resultRecyclerAdapter;
	/**
	 * True while a LOAD task is in flight, so the many onScrolled calls during one fling start
	 * only one request; onPostExecute resets it whatever the outcome.
	 */
	private Boolean loading = false;
	/**
	 * Whether another page may exist; updated only after a successful response, from whether that
	 * page was full.
	 */
	private boolean loadFlag = true;
	/**
	 * Mode codes passed to GetSearchListTask: REFRESH restarts at page 1 and replaces the list,
	 * LOAD appends the next page.
	 */
	private final static String LOAD = "2";
	private final static String REFRESH = "1";
	private RelativeLayout resultRl;
	private RelativeLayout black_frame;
	/**
	 * The adapter holds this same list object, so it is only cleared and refilled in place, never
	 * reassigned; notifyDataSetChanged then redraws it.
	 */
	private List<Map<String, Object>> searchResultList = new ArrayList<>();
	private List<Map<String, Object>> searchHistoryList = new ArrayList<>();
	/**
	 * Next page to request; reset to 1 by a refresh in doInBackground and advanced in
	 * onPostExecute only after a successful response.
	 */
	private int pageNum = 1;
	private List<Map<String, Object>> hotSearchList = new ArrayList<>();
	/**
	 * May become null when the launching intent lacks the extra; doSearch checks for that.
	 */
	private String searchKeyWords = "";
	private Map<String, Object> businessIntro = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_search);
		context = this;
		// The keyword must be read before doSearch, and the views must exist before it, because
		// doSearch writes into the search box and the task fills the result list.
		getInputData();
		initView();
		doSearch();
	}

	private void getInputData() {
		searchKeyWords = getIntent().getStringExtra("serchKey");
	}

	private void initView() {
		initSearch();
		initRecycleView();
		initBlackView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is reloaded only while no results are listed, so returning from a detail screen
		// keeps the current results on show.
		if(searchResultList.size() <= 0){
			showHistory();
		}
	}

	private void initBlackView() {
		black_frame = (RelativeLayout) findViewById(R.id.black_frame);
	}

	private void initRecycleView() {

		initResultView();
	}

	/**
	 * @Title: initResultView
	 * @Description: 初始化搜索结果页面
	 */
	private void initResultView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		resultRl = (RelativeLayout) findViewById(R.id.result_rl);
		searchResultRv = (RecyclerView) findViewById(R.id.search_result_rv);
		// The result panel stays hidden until refreshData receives a non-empty list.
		resultRl.setVisibility(View.GONE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		searchResultRv.setLayoutManager(layoutManager);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		//refresh
		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Log.e("GetSearchListTask", "onRefresh");
						// Pull-to-refresh reruns the current keyword from page 1.
						new GetSearchListTask().execute(REFRESH);
					}
				});
		mSwipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
			}
		});
		//加载更多
		searchResultRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx,
					int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				// All three must hold: more pages may exist, no load is running, and the end of
				// the list is near.
				if (loadFlag && !loading
						&& totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD) {
					// End has been reached
					new GetSearchListTask().execute(LOAD);
					loading = true;
					Log.e("GetSearchListTask", "LOAD MORE");
				}
			}
		});

	}

	/**
	 * @Title: initSearch
	 * @Description: 初始化搜索框页面
	 */
	private void initSearch() {
		workSearchRl = (RelativeLayout) findViewById(R.id.work_search_rl);
		workSearchImg = (ImageView) findViewById(R.id.work_search_img);
		workSearchEdit = (EditText) findViewById(R.id.work_search_edit);

		workSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false lets default
				// handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchKey = workSearchEdit.getText().toString()
							.trim();
					// The trimmed text becomes the active keyword, which later refreshes and page
					// loads also use.
					searchKeyWords = searchKey;
					doSearch();
				}
				return false;
			}
		});
		workSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty or blank box clears results. setText in doSearch also fires this
				// watcher, but with non-empty text it does nothing.
				if (s.toString().trim().length() == 0) {
					searchResultList.clear();
					if (resultRecyclerAdapter != null) {
						resultRecyclerAdapter.notifyDataSetChanged();
					}
					resultRl.setVisibility(View.GONE);
					showHistory();
				}
			}
		});

		showSoftInputFromWindow(this, workSearchEdit);
	}


	/** 设置光标 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		// Focus is dropped and requested again after making the box focusable, and the window is
		// set to keep the keyboard open, so typing can start at once.
		editText.clearFocus();
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	private void showHistory() {
		getSearchHistory();
		// black_frame is shown when no history entries exist and hidden when some do.
		if(searchHistoryList.size() == 0){
			black_frame.setVisibility(View.VISIBLE);
		}else{
			black_frame.setVisibility(View.GONE);
		}
	}
	/**
	 * 开始搜索
	 */
	private void doSearch(){
		// A null or empty keyword shows a toast and sends no request; a keyword from the intent is
		// used untrimmed.
		if(searchKeyWords != null && searchKeyWords.length() > 0){
			//设置搜索框字符
			workSearchEdit.setText(searchKeyWords);
			Map<String ,Object> map = new HashMap<>();
			map.put("key", searchKeyWords);
			//保存搜索历史
			if(!isSearchHistoryExist(map)){
				saveSearchHistory(map);
			}
			new GetSearchListTask().execute(REFRESH);
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(workSearchEdit.getWindowToken(), 0);
		}else{
			Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}
	}
	private void loadData(Map<String, Object> result) {
		// Appends the page to the existing results without changing panel visibility.
		List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
		Log.e("GetWorkListService","listsize = "+list.size());
		searchResultList.addAll(list);
		if(resultRecyclerAdapter == null){
			resultRecyclerAdapter =  new ResultRecyclerAdapter(context, searchResultList);
			searchResultRv.setAdapter(resultRecyclerAdapter);
		}else{
			resultRecyclerAdapter.notifyDataSetChanged();
		}
	}

	private void refreshData(Map<String, Object> result) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
		// A missing or empty list hides the results, shows black_frame and a toast; the list is
		// still cleared below, so old results disappear.
		if(list == null || list.size() == 0){
			resultRl.setVisibility(View.GONE);
			black_frame.setVisibility(View.VISIBLE);
			Toast.makeText(context, "搜索结果为空~~~~", Toast.LENGTH_SHORT).show();
		}else{
			black_frame.setVisibility(View.GONE);
			resultRl.setVisibility(View.VISIBLE);
		}
		searchResultList.clear();
		if(list != null){
			searchResultList.addAll(list);
		}
		// The adapter is created on the first successful response and bound to the shared list.
		if(resultRecyclerAdapter == null){
			resultRecyclerAdapter =  new ResultRecyclerAdapter(context, searchResultList);
			searchResultRv.setAdapter(resultRecyclerAdapter);
		}else{
			resultRecyclerAdapter.notifyDataSetChanged();
		}

	}
	class GetSearchListTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Records REFRESH or LOAD so onPostExecute can choose between replacing and appending.
		 */
		private String source;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.e("GetHotSearchKeyTask", "doInBackground...");
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> workSearchResult;

			try {
				source = params[0];
				if (REFRESH.equals(source)) {
					// pageNum is reset here on the background thread, before the request uses it.
					pageNum = 1;
				}
				// Page number and page size are sent as strings; the page size also decides later
				// whether more pages exist.
				workSearchResult = api.getWorkSearchResult(context.getUserId_2(), context.getUserAccount(),
						TimeHelper.getCurrentTime(), searchKeyWords, "" + Configuration.getPageSize(), "" + pageNum,context.getAreaCode());
				String resultCode = StringHelper.convertToString(workSearchResult
						.get("res_code"));
				// Only a res_code of "0" keeps the response; any other code logs res_msg and
				// returns null, as does any exception.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {

				} else {
					Log.e("GetSearchListTask", StringHelper.convertToString(workSearchResult.get("res_msg")));
					workSearchResult = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				workSearchResult = null;
			}
			return workSearchResult;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			String resCode = result == null ? "" : StringHelper.convertToString(result.get("res_code"));
			if (result != null && resCode.equals("0") && !result.isEmpty() && !"null".equals(result)) {
				// A failed load leaves pageNum unchanged, so the next scroll retries the same
				// page.
				pageNum++;
				Log.e("GetSearchListTask", result.toString());
				if(mSwipeRefreshLayout!=null){
					mSwipeRefreshLayout.setRefreshing(false);
				}
				if(REFRESH.equals(source)){
					refreshData(result);
				}else{
					loadData(result);
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
				// With a page size of 10, a page of 10 items keeps loading enabled, while 7 items
				// or no list stops it.
				if(list != null && list.size() >= Configuration.getPageSize()){
					loadFlag = true;
				}else{
					loadFlag = false;
				}
			}
			// The spinner and the loading guard are cleared after failures too, so the user can
			// retry.
			if(mSwipeRefreshLayout!=null){
				mSwipeRefreshLayout.setRefreshing(false);
			}
			threadFlag = true;
			loading = false;
		}
	}



	/**
	 * Binds each search result map to a row that shows title, department and commitment time.
	 */
	public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {
		private Context mContext;
		private List<Map<String, Object>> mDatas;
		private LayoutInflater inflater;
		public ResultRecyclerAdapter(Context context,
									 List<Map<String, Object>> datas) {
			mContext = context;
			mDatas = datas;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// Final so the click listener below reads the map this row was bound with.
			final Map<String, Object> map = mDatas.get(position);
			holder.workInfoTv.setText(StringHelper.convertToString(map.get("BUSINESS_NAME")));
			String info = StringHelper.convertToString(map.get("DEPT_NAME"));
            // With a commitment time of 5 the line reads the department name, " | 5" and the
            // working-days suffix; with no time it is the department name alone.
            String temp = StringHelper.convertToString(map.get("COMMITMENT_TIME"));
            if(!"".equals(temp)){
                info += " | "+ temp+"个工作日";
            }
			holder.workDeptTimeTv.setText(info);

			// The third text view is always blanked and hidden in this list.
			holder.workIsableTv.setText(StringHelper.convertToString(""));
			holder.workIsableTv.setVisibility(View.GONE);
			holder.workInfoTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = StringHelper.convertToString(map.get("BUSINESS_KEY"));
					// Taps on rows without a BUSINESS_KEY are ignored.
					if (id != null && id.length() > 0) {
						new GetWorkInfoService().execute(id);
					}
				}
			});
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with the parent for layout parameters but not attached, since RecyclerView
			// attaches rows itself.
			View view = inflater.inflate(R.layout.work_list_item_layout,
					parent, false);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			TextView workInfoTv;
			TextView workDeptTimeTv;
			TextView workIsableTv;

			public MyViewHolder(View view) {
				super(view);
				this.workInfoTv = (TextView) view.findViewById(R.id.work_info_tv);
				this.workDeptTimeTv = (TextView) view.findViewById(R.id.work_dept_time_tv);
				this.workIsableTv = (TextView) view.findViewById(R.id.work_isable_tv);
			}
		}
	}
		/**
		 * Fetches the intro of one business item in the background and passes it to setData.
		 */
		class GetWorkInfoService extends AsyncTask<String, Void, Map<String, Object>> {
			private String business_key;

			@Override
			protected void onPreExecute() {
				Log.e("GetSearchListTask", "onPreExecute");
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				IcityDataApi api = new IcityDataApi();
				// Kept in a field so onPostExecute can hand the key to setData.
				business_key = params[0];
				Map<String, Object> workBussinessIntro;
				try {
					workBussinessIntro = api.getWorkBussinessIntro(context.getUserId_2(),
							context.getUserAccount(), TimeHelper.getCurrentTime(), business_key);
					String resultCode = StringHelper.convertToString(workBussinessIntro.get("res_code"));
					// Same rule as the search task: any code other than "0", or an exception,
					// yields null.
					if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					} else {
						Log.e("GetSearchListTask", StringHelper.convertToString(workBussinessIntro.get("res_msg")));
						workBussinessIntro = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
					workBussinessIntro = null;
				}
				return workBussinessIntro;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// A failed or empty response is dropped with no message to the user.
				if (result == null || result.isEmpty()) {
				} else {
					setData(result, business_key);
					Log.e("GetSearchListTask", result.toString());
				}
			}
		}

	private void setData(Map<String, Object> result, String business_key) {
		businessIntro.clear();
		// The previous intro is cleared and replaced by the map under "businessIntro" in the new
		// response.
		businessIntro = (Map) result.get("businessIntro");

		// The business key is added so WorkGuideActivity receives it with the intro, serialized as
		// JSON under "mapStr".
		businessIntro.put("BUSINESS_KEY",business_key);
		Intent intent = new Intent();
		intent.setClass(context, WorkGuideActivity.class);
		intent.putExtra("mapStr", JSONUtil.writeMapJSON(businessIntro));
		startActivity(intent);
	}

	/**
	 * 获取本地保存的搜索历史
	 */
	private void getSearchHistory(){
		String info = null;
		Map<String,Object> map = null;
		// History lives in slots history_1 to history_N, with N stored as history_size.
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		int size = sp.getInt("history_size",0);
		if(searchHistoryList != null){
			searchHistoryList.clear();
		}else{
			searchHistoryList = new ArrayList<Map<String,Object>>();
		}
		// Slots are read in slot order, so once the ring has wrapped, this is not recency order;
		// missing slots are skipped.
		for(int i = 1; i <= size; i++){
			info = sp.getString("history_"+i, null);
			if(info!=null){
				map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
	}

	/**
	 * 删除本地保存的搜索历史
	 */
	private void removeSearchHistory(){
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		// Clears every slot and both counters, so the next save starts again at slot 1.
		sp.edit().clear().commit();
	}

	/**
	 * 保存搜索历史
	 */
	@SuppressWarnings("rawtypes")
	private void saveSearchHistory(Map map){
		String info = JSONUtil.writeMapJSON(map);
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// next_count is the slot to write next, starting at 1; history_size counts filled slots.
		int size = sp.getInt("history_size",0);
		int count = sp.getInt("next_count",1);

		/**
		 * 循环赋值
		 */
		String key = "history_"+count;
		ed.putString(key, info);
		// The slots form a ring of 40: after slot 40 next_count wraps to 1, so the 41st keyword
		// overwrites history_1.
		int temp = count+1;
		if(temp <= 40){
			ed.putInt("next_count", temp);
		}else{
			ed.putInt("next_count", 1);
		}
		// The size grows only until 40, after which new keywords replace old slots.
		if(size<40){
			ed.putInt("history_size", size+1);
		}
		// commit writes synchronously, so a later getSearchHistory sees the new entry.
		ed.commit();
	}

	/**
	 * 判断该搜索历史是否保存过
	 */
	@SuppressWarnings("rawtypes")
	private boolean isSearchHistoryExist(Map targetMap){
		boolean flag = false;
		String info;
		Map<String,Object> map;
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		String targetString = StringHelper.convertToString(targetMap.get("key"));
        int historySize = sp.getInt("history_size",0);
		// Scans each filled slot and returns true at the first one whose stored "key" equals the
		// target.
		for(int i = 1; i <= historySize; i++){
			 info = sp.getString("history_"+i, null);
			 if(info != null){
				 map = JSONUtil.readJsonMapObject(info);
				 String compareString = StringHelper.convertToString(map.get("key"));
				 if(targetString.equals(compareString)){
					 flag = true;
					 break;
				 }else{
					 continue;
				 }
			 }
		}
		return flag;
	}
}
