/*
 * Drives the search screen for government services: a keyword typed in the box, or picked from
 * saved history or hot words, is sent to the server, and the matching service items and questions
 * are shown. onCreate loads the expression tables, binds the views, then asks the server for hot
 * words; onResume reloads the saved history each time the screen returns. Each search path stores
 * a keyword and calls doSearch, which saves history and calls search, whose success reply goes to
 * refreshData. searchType is shared state: blank means the two-section summary with
 * searchKeyWords, while "00A" or "00B" means one expanded list with signSearchKeyWords. Tapping a
 * service item fetches its intro in GetWorkInfoService and opens WorkGuideActivity.
 */
package com.bribetor.icity.ui.govWork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.FlowLayout;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 政务服务搜索页面
 * @ClassName: WorkSearchActivity.java
 */
public class WorkSearchActivity extends BaseActivity {
	/**
	 * Static, so the lists belong to the class rather than to one screen; getInputData appends to
	 * them and msgConvert reads expressionList to turn codes into images.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();//表情列表数据
	public static List<Expression> expressionNewList = new ArrayList<Expression>();//最新表情列表数据
	private BaseActivity context;
	private LayoutInflater mInflater;
	//搜索组件
	private RelativeLayout workSearchRl;
	private ImageView workSearchImg;
	private EditText workSearchEdit;
	//搜索历史列表
	private RelativeLayout historyRl;
	private RecyclerView searchHistoryRv;
	private HistoryRecyclerAdapter historyRecyclerAdapter;
	private List<Map<String,Object>> searchHistoryList=new ArrayList<Map<String,Object>>();
	//搜索结果列表
	private RelativeLayout resultRl;
	private RecyclerView searchResultRv;
	private ResultRecyclerAdapter resultRecyclerAdapter;
	//黑色背景
	private RelativeLayout black_frame;
	//推荐搜索列表
	private RelativeLayout hot_search_rl;
	private TextView hot_search_title;
	private RelativeLayout hot_search_more_rl;
	private FlowLayout hot_tab_xfl;
	private List<Map<String,Object>> hotSearchList=new ArrayList<Map<String,Object>>();
	//具体结果列表
	RelativeLayout signResultRl;
	TextView signResultTitle;
	RecyclerView signResultRv;
	//搜索结果的列表
	private List<Map<String,Object>> matterResult=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> questionResult=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> signResult=new ArrayList<Map<String,Object>>();
	//表情大小
	private int expression_wh=-1;
	/**
	 * Keyword of the summary search; toBack writes it back into the box when the user leaves the
	 * expanded list.
	 */
	private String searchKeyWords="";
	/**
	 * Blank for the summary view, otherwise the section code passed to showSingnResult; it picks
	 * which keyword field search sends and how refreshData routes the reply.
	 */
	private String searchType="";
	/**
	 * Keyword used while an expanded list is open, so a search there doesn't overwrite the summary
	 * keyword.
	 */
	private String signSearchKeyWords="";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_search);
		context=this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Order matters: the expression data and size come first, and every view must be bound
		// before getGovSearchKeyWord starts, because its callback writes to hot_search_rl and
		// hot_tab_xfl.
		getInputData();
		initView();
		//获取热搜词
		getGovSearchKeyWord();
	}

	private void getInputData() {
		// getDimension returns pixels as a float; the cast drops the fraction.
		expression_wh=(int) context.getResources().getDimension(R.dimen.chat_expression_wh_27);
		//表情解析
		if(Cache.FACE_LIST==null){
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if(Cache.FACE_NEW_LIST==null){
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		// When the cached lists added nothing, the tables are built straight from the two init
		// helpers instead.
		if(expressionList ==null || expressionList.size()==0){
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}

	private void initView() {
		//初始化头部搜索
		initSearch();
		//初始化热门搜索
		initHotSearch();
		//初始化历史搜索
		initRecycleView();
		//初始化黑色区域
		initBlackView();
		//初始化搜索结果列表
		initSignResult();
	}

	/**
	 * 初始化推荐搜索列表
	 */
	private void initHotSearch() {
		// The hot-word panel starts hidden; getGovSearchKeyWord or showHistory reveals it once
		// hotSearchList holds words.
		hot_search_title = (TextView) findViewById(R.id.hot_search_title);
		hot_search_rl = (RelativeLayout) findViewById(R.id.hot_search_rl);
		hot_search_more_rl = (RelativeLayout) findViewById(R.id.hot_search_more_rl);
		hot_tab_xfl = (FlowLayout) findViewById(R.id.hot_tab_xfl);
		hot_search_rl.setVisibility(View.GONE);
		//设置标签之间的间距
		hot_tab_xfl.setHorizontalSpacing( DisplayUtil.dip2px(context, 15));
		hot_tab_xfl.setVerticalSpacing( DisplayUtil.dip2px(context, 15));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is read from SharedPreferences again on every resume, so keywords saved before
		// leaving the screen appear in the list.
		getHistory();
		// The history panel is shown only when neither result list holds data, so coming back from
		// a detail screen keeps the current results on screen.
		if(questionResult.size()<=0&&matterResult.size()<=0){
			showHistory();
		}
	}

	private void initBlackView() {
		black_frame=(RelativeLayout) findViewById(R.id.black_frame);
	}

	private void initRecycleView() {
		// Both lists use a vertical LinearLayoutManager; the history adapter is attached later, in
		// getHistory.
		initHistoryView();
		initResultView();
	}

	/**
	 * 初始化结果搜索列表
	 */
	private void initResultView() {
		resultRl=(RelativeLayout) findViewById(R.id.result_rl);
		searchResultRv=(RecyclerView)findViewById(R.id.search_result_rv);
		// Hidden until refreshData receives at least one non-empty list.
		resultRl.setVisibility(View.GONE);
		LinearLayoutManager layoutManager=new LinearLayoutManager(context);
		searchResultRv.setLayoutManager(layoutManager);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
	}
	/**
	 * 初始化历史列表
	 */
	private void initHistoryView() {
		historyRl=(RelativeLayout) findViewById(R.id.history_rl);
		searchHistoryRv=(RecyclerView)findViewById(R.id.search_history_rv);
		LinearLayoutManager layoutManager=new LinearLayoutManager(context);
		searchHistoryRv.setLayoutManager(layoutManager);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
	}
	/**
	 * 初始化搜索头部
	 */
	private void initSearch() {
		workSearchRl=(RelativeLayout) findViewById(R.id.work_search_rl);
		workSearchImg=(ImageView)findViewById(R.id.work_search_img);
		workSearchEdit=(EditText)findViewById(R.id.work_search_edit);
		// Only the keyboard's search action is handled; returning false leaves the event to the
		// default handling as well.
		workSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// The trimmed text goes into the keyword field for the current mode, which is
					// the same field doSearch checks and search sends.
					String searchKey=workSearchEdit.getText().toString().trim();
					if(StringHelper.isNotBlank(searchType)){
						signSearchKeyWords=searchKey;
					}else{
						searchKeyWords=searchKey;
					}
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
				// Clearing the box in summary mode hides the results and shows history and hot
				// words again; the result lists are kept. While an expanded list is open, edits do
				// nothing here.
				if (StringHelper.isBlank(searchType) && s.toString().trim().length() == 0) {
					if (resultRecyclerAdapter != null) {
						resultRecyclerAdapter.notifyDataSetChanged();
					}
					resultRl.setVisibility(View.GONE);
					showHistory();
				}
			}
		});
		// Gives the box focus and asks the window to show the keyboard as soon as the screen
		// opens.
		showSoftInputFromWindow(this, workSearchEdit);
	}

	/**
	 * 初始化搜索结果列表
	 */
	private void initSignResult() {
		signResultRl=(RelativeLayout) findViewById(R.id.sign_result_rl);
		signResultTitle=(TextView)findViewById(R.id.sign_result_title_tv);
		signResultRv=(RecyclerView)findViewById(R.id.sign_result_rv);
		LinearLayoutManager layoutManager=new LinearLayoutManager(context);
		signResultRv.setLayoutManager(layoutManager);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		signResultRl.setVisibility(View.GONE);
	}

	/**
	 * 显示搜索的具体结果内容
	 * @param: type:00A:事项,00B:问答
	 */
	private void showSingnResult(String type){
		// Setting searchType switches the activity into expanded mode; it is the only place the
		// field becomes non-blank, so refreshData can rely on signResultRv having an adapter.
		searchType=type;
		// The same list object is reused because the new adapter keeps a reference to it, and
		// refreshData later clears and refills it in place for searches made from this view.
		if (signResult != null) {
			signResult.clear();
		} else {
			signResult = new ArrayList<Map<String,Object>>();
		}
		if("00A".equals(type)){
			signResultTitle.setText("办事事项");
			signResult.addAll(matterResult);
			// The list constructor sets no_limit, so every row shows instead of the five-row
			// preview used in the summary.
			MatterRecyclerAdapter adapter=new MatterRecyclerAdapter(signResult);
			signResultRv.setAdapter(adapter);
		}else if("00B".equals(type)){
			signResultTitle.setText("办事问答");
			signResult.addAll(questionResult);
			QuestionRecyclerAdapter adapter=new QuestionRecyclerAdapter(signResult);
			signResultRv.setAdapter(adapter);
		}
		// Any type other than the two codes still shows the panel, with the previous title and
		// adapter.
		signResultRl.setVisibility(View.VISIBLE);
		resultRl.setVisibility(View.GONE);
		historyRl.setVisibility(View.GONE);
		hot_search_rl.setVisibility(View.GONE);
	}

	@Override
	public void toBack(View view) {
		// Back from an expanded list returns to the summary instead of closing the screen.
		if(signResultRl.getVisibility()==View.VISIBLE){
			// searchType is cleared before setText, because setText fires the TextWatcher, which
			// checks searchType.
			searchType="";
			workSearchEdit.setText(searchKeyWords);
			workSearchEdit.setSelection(workSearchEdit.getText().length());//重置光标位置，使其生效
			signResultRl.setVisibility(View.GONE);
			resultRl.setVisibility(View.VISIBLE);
			historyRl.setVisibility(View.GONE);
			hot_search_rl.setVisibility(View.GONE);
		}else{
			//返回关闭键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(workSearchEdit.getWindowToken(), 0); //隐藏键盘
			finish();
		}
	}

	/**
	 * Clearing then requesting focus moves focus onto the box again;
	 * SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard when it takes focus.
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		editText.clearFocus();
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	/**
	 * 没有输入时候显示的内容
	 */
	private void showHistory() {
		// Only turns the hot-word panel on; when there are no hot words its visibility is left as
		// it was.
		if(hotSearchList!=null && hotSearchList.size()>0){
			hot_search_rl.setVisibility(View.VISIBLE);
		}
		// With no saved history the black frame takes the history panel's place.
		if(searchHistoryList.size()==0){
			historyRl.setVisibility(View.GONE);
			black_frame.setVisibility(View.VISIBLE);
		}else{
			historyRl.setVisibility(View.VISIBLE);
			black_frame.setVisibility(View.GONE);
		}

	}

	/**
	 * 开始搜索
	 */
	private void doSearch() {
		// The emptiness check and the stored history entry use the keyword that search() sends:
		// signSearchKeyWords when searchType is set, otherwise searchKeyWords.
		String keyWord=StringHelper.isNotBlank(searchType)?signSearchKeyWords:searchKeyWords;
		// An empty keyword sends no request and shows a toast instead.
		if(keyWord!=null&&keyWord.length()>0){
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("key", keyWord);
			// A keyword already in history is not saved again, so its slot keeps its place and the
			// list isn't reloaded.
			if(!isSearchHistoryExist(map)){
				saveSearchHistory(map);
				getHistory();
			}
			search(searchType);
			//关闭键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden right after the request is queued; the reply arrives later
			// through the callback.
			imm.hideSoftInputFromWindow(workSearchEdit.getWindowToken(), 0); //隐藏键盘
		}else{
			Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}
	}

	private void getHistory() {
		getSearchHistory();
		// The adapter keeps a reference to searchHistoryList, which getSearchHistory refills in
		// place, so after the first call a notify is enough.
		if(historyRecyclerAdapter==null){
			historyRecyclerAdapter=new HistoryRecyclerAdapter(context, searchHistoryList);
			searchHistoryRv.setAdapter(historyRecyclerAdapter);
		}else{
			historyRecyclerAdapter.notifyDataSetChanged();
		}
	}

	private void search(String type){
		String keyWord="";
		// Must match the choice in doSearch, or the saved history entry and the sent keyword would
		// differ.
		if(StringHelper.isNotBlank(type)){
			keyWord=signSearchKeyWords;
		}else{
			keyWord=searchKeyWords;
		}
		// Sends user id, account, area code, keyword and type; only onSuccess does work, and every
		// other callback just defers to the base class.
		IcityClient.getInstance().zwSearch(this.getUserId_2(),
				this.getUserAccount(),
				this.getAreaCode(),
				keyWord,
				type, new MapResponseCallBack() {
					@Override
					public void onResponse(Map responseMap) {
						super.onResponse(responseMap);
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFail(String msg) {
						super.onFail(msg);
					}

					@Override
					public void onSuccess(Map resMap) {
						super.onSuccess(resMap);
						refreshData(resMap);
					}
				});
	}

	/**
	 * Reads "questionList" and "bussList" from the reply; the locals shadow the fields of the same
	 * names, so the fields are reached through this.
	 */
	private void refreshData(Map<String, Object> result) {
		List<Map<String,Object>> questionResult = (List<Map<String, Object>>) result.get("questionList");
		List<Map<String,Object>> matterResult = (List<Map<String, Object>>) result.get("bussList");
		// In expanded mode only the open section is refreshed, and the summary lists are left
		// unchanged.
		if("00A".equals(searchType)){//办事
			signResult.clear();
			if(matterResult!=null)
				signResult.addAll(matterResult);
			// getAdapter is non-null here because searchType is only set in showSingnResult, which
			// attaches an adapter first.
			signResultRv.getAdapter().notifyDataSetChanged();
		}else if("00B".equals(searchType)){//问答
			signResult.clear();
			if(questionResult!=null)
				signResult.addAll(questionResult);
			signResultRv.getAdapter().notifyDataSetChanged();
		}else{
			// In summary mode one non-empty section is enough to show results; a null section is
			// stored as an empty list so the result rows can read it.
			if((questionResult!=null&&questionResult.size()!=0)||
					(matterResult!=null&&matterResult.size()!=0)){
				this.questionResult=questionResult!=null?questionResult:new ArrayList<Map<String,Object>>();
				this.matterResult=matterResult!=null?matterResult:new ArrayList<Map<String,Object>>();
				historyRl.setVisibility(View.GONE);
				black_frame.setVisibility(View.GONE);
				hot_search_rl.setVisibility(View.GONE);
				resultRl.setVisibility(View.VISIBLE);
			}else{
				// Both sections empty: the old results are dropped, so onResume will show history
				// again, and the black frame covers the area.
				this.questionResult.clear();
				this.matterResult.clear();
				hot_search_rl.setVisibility(View.GONE);
				historyRl.setVisibility(View.GONE);
				resultRl.setVisibility(View.GONE);
				black_frame.setVisibility(View.VISIBLE);
				Toast.makeText(context, "搜索结果为空~~~~", Toast.LENGTH_SHORT).show();
			}
			// ResultRecyclerAdapter reads matterResult and questionResult when it binds, so after
			// the first creation a notify picks up the new lists.
			if(resultRecyclerAdapter==null){
				resultRecyclerAdapter=new ResultRecyclerAdapter(context);
				searchResultRv.setAdapter(resultRecyclerAdapter);
			}else{
				resultRecyclerAdapter.notifyDataSetChanged();
			}
		}

	}

	/** 获取事项信息*/
	class GetWorkInfoService extends AsyncTask<String, Void, Map<String, Object>> {
		private String business_key;
		@Override
		protected void onPreExecute() {
			Log.e("GetSearchListTask", "onPreExecute");
			super.onPreExecute();
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map;
			IcityDataApi api = new IcityDataApi();
			// params[0] is the BUSINESS_KEY taken from the tapped row; it is kept in a field so
			// onPostExecute can pass it on.
			business_key=params[0];
			try {
				map = api.getWorkBussinessIntro(context.getUserId_2(),
						context.getUserAccount(), TimeHelper.getCurrentTime(), business_key);
				String resultCode = StringHelper.convertToString(map.get("res_code"));
				// Only a res_code of exactly "0" counts as success; any other code, or an
				// exception, yields null so nothing opens.
				if (!(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode))) {
					Log.e("GetSearchListTask", StringHelper.convertToString(map.get("res_msg")));
					map = null;
				}
			} catch (Exception e1) {
				map = null;
				e1.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A null or empty map, meaning failure, is silently dropped.
			if (null != result && !result.isEmpty()) {
				setData(result, business_key);
				Log.e("GetSearchListTask", result.toString());
			}
		}
	}

	/**
	 * Expects the reply to hold a "businessIntro" map; the key is added to it so the guide screen
	 * receives it inside the JSON "mapStr" extra.
	 */
	private void setData(Map<String, Object> result, String business_key) {
		// Clears the map from the previous call before the field is pointed at the new one.
		businessIntro.clear();
		businessIntro= (Map<String, Object>) result.get("businessIntro");
		businessIntro.put("BUSINESS_KEY",business_key);
		Intent intent = new Intent();
		intent.setClass(context, WorkGuideActivity.class);
		intent.putExtra("mapStr", JSONUtil.writeMapJSON(businessIntro));
		startActivity(intent);
	}
	private Map<String,Object> businessIntro= new HashMap<String, Object>();

	/**
	 * 从SharedPreference获取搜索历史
	 */
	private void getSearchHistory() {
		// History lives in the "ic_work_search_history" file as slots "history_1" to "history_N",
		// with N stored under "history_size".
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if(searchHistoryList != null){
			searchHistoryList.clear();
		}else{
			searchHistoryList = new ArrayList<Map<String,Object>>();
		}
		// Entries are read in slot order, not by time, and empty slots are skipped.
		for(int i=1;i<= historySize;i++){
			String info = sp.getString("history_" + i, null);
			if(info != null){
				// Each slot holds JSON for a one-entry map whose "key" is the keyword.
				Map<String,Object> map= JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}

	}
	private void removeSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		// Clears every key, including history_size and next_count, so the next save starts again
		// at slot 1.
		sp.edit().clear().commit();
	}
	/**
	 * 将搜索历史存入SharedPreference
	 */
	private void saveSearchHistory(Map map){
		String info=JSONUtil.writeMapJSON(map);
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		// A missing next_count defaults to 1, so the first save writes history_1.
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		// Example: with next_count 40 and size 40, the keyword goes into history_40, count becomes
		// 41, next_count resets to 1, and the next save overwrites history_1, the oldest entry.
		if(++count<=40){
			ed.putInt("next_count", count);
		}else{
			ed.putInt("next_count", 1);
		}
		// history_size stops growing at 40 once the ring is full.
		if(size<40)
			ed.putInt("history_size", size+1);
		// commit writes synchronously, so a getHistory call made straight after sees the new slot.
		ed.commit();
	}
	/**
	 * 判断当前搜索历史记录是否已经被缓存了
	 */
	private boolean isSearchHistoryExist(Map targetMap){
		boolean exists = false;
		SharedPreferences sp = context.getSharedPreferences("ic_work_search_history", Context.MODE_PRIVATE);
		String targetString = StringHelper.convertToString(targetMap.get("key"));
		int historySize = sp.getInt("history_size", 0);
		for(int i=1;i<= historySize;i++){
			String info = sp.getString("history_" + i, null);
			if(info != null){
				Map<String,Object> map=JSONUtil.readJsonMapObject(info);
				String key= StringHelper.convertToString(map.get("key"));
				if(targetString.equals(key)){
					exists = true;
					break;
				}
			}
		}
		return exists;
	}
	/**
	 *将文本中的表情代码转换为图片标签
	 */
	private String msgConvert(String content) {
		// Called for each bound question and answer text, after the text has gone through
		// replaceSpaceToCode.
		for(int i = 0;i<expressionList.size();i++){
			// Each expression code becomes an img tag whose src is the drawable id as decimal
			// text, and imageGetterResource parses it back. This runs after replaceSpaceToCode, so
			// the space inside the inserted tag is not turned into &nbsp;.
			content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
		}
		return content;
	}
	/**
	 * htmlEncode escapes <, >, & and quotes first, so the only tags Html.fromHtml sees are the img
	 * tags msgConvert adds afterwards.
	 */
	private String replaceSpaceToCode(String str){
		String rt="";
		if(StringUtils.isNotBlank(str)){
			// Spaces become &nbsp; and newlines become <br/> so that Html.fromHtml keeps them.
			// Null, empty or whitespace-only input gives "".
			rt=TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return rt;
	}
	/**
	 * Serves the img tags msgConvert writes: the src is parsed back into a drawable id and the
	 * image is drawn as a square of expression_wh pixels to sit inline with the text.
	 */
	final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
		public Drawable getDrawable(String source){
				int rId = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(rId);
				drawable.setBounds(0, 0, expression_wh, expression_wh);
				return drawable;
		}
	};


	/**
	 * Limited adapters show VISIBLE_THRESHOLD + 2, that is 5 rows, once a list holds 6 or more
	 * items.
	 */
	public static final int VISIBLE_THRESHOLD = 3;
	/**
	 * 办事事项列表
	 */
	public class MatterRecyclerAdapter extends RecyclerView.Adapter<MatterRecyclerAdapter.MyViewHolder> {
		/**
		 * "limit" with the no-argument constructor (summary preview), "no_limit" with the list
		 * constructor (expanded view).
		 */
		private String type="limit";//是否限制显示条数
		private Context mContext;
		private List<Map<String,Object>> mDatas;
		private LayoutInflater inflater;
		/**
		 * Reads matterResult at construction; ResultRecyclerAdapter creates a new one on every
		 * bind, so it always sees the current list.
		 */
		public MatterRecyclerAdapter() {
			mContext=context;
			mDatas = matterResult;
			inflater= LayoutInflater.from(mContext);
		}
		public MatterRecyclerAdapter(List<Map<String,Object>> mDatas) {
			mContext=context;
			this.mDatas = mDatas;
			type="no_limit";
			inflater= LayoutInflater.from(mContext);
		}
		@Override
		public int getItemCount() {
			// Example in limit mode: 4 items show 4, 5 show 5, 6 or 12 show 5; the read-more
			// button appears from 6 items, so the count and the button agree.
			return "limit".equals(type)?(mDatas.size()<6 ? mDatas.size():VISIBLE_THRESHOLD+2):mDatas.size();
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final Map<String,Object> map=mDatas.get(position);
			holder.workInfoTv.setText(StringHelper.convertToString(map.get("BUSINESS_NAME")));
			String info=StringHelper.convertToString(map.get("DEPT_NAME"));
			String temp=StringHelper.convertToString(map.get("COMMITMENT_TIME"));
			// When COMMITMENT_TIME converts to a non-empty string, a day count is appended, such
			// as "dept | 5个工作日".
			if(!"".equals(temp)){
				info+=" | "+temp+"个工作日";
			}
			holder.workDeptTimeTv.setText(info);
			holder.workIsableTv.setText(StringHelper.convertToString(""));
			holder.workIsableTv.setVisibility(View.GONE);
			// Only the name text is clickable; it starts GetWorkInfoService with the row's
			// BUSINESS_KEY, and a blank key is ignored.
			holder.workInfoTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id=StringHelper.convertToString(map.get("BUSINESS_KEY"));
					if(id!=null&&id.length()>0){
						new GetWorkInfoService().execute(id);
					}
				}
			});
		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=inflater.inflate(R.layout.work_list_item_layout,parent,false);
			MyViewHolder holder=new MyViewHolder(view);
			return holder;
		}
		class MyViewHolder extends RecyclerView.ViewHolder{
			TextView workInfoTv;
			TextView workDeptTimeTv;
			TextView workIsableTv;
			public MyViewHolder(View view){
				super(view);
				workInfoTv=(TextView)view.findViewById(R.id.work_info_tv);
				workDeptTimeTv=(TextView)view.findViewById(R.id.work_dept_time_tv);
				workIsableTv=(TextView)view.findViewById(R.id.work_isable_tv);
			}
		}
	}
	/**
	 * 问答列表
	 */
	public class QuestionRecyclerAdapter extends RecyclerView.Adapter<QuestionRecyclerAdapter.MyViewHolder> {
		private String type="limit";//是否限制显示条数
		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String,Object>> mDatas;

		public QuestionRecyclerAdapter() {
			mContext=context;
			mDatas = questionResult;
			inflater= LayoutInflater.from(mContext);
		}
		public QuestionRecyclerAdapter(List<Map<String,Object>> mDatas) {
			mContext=context;
			this.mDatas = mDatas;
			type="no_limit";
			inflater= LayoutInflater.from(mContext);
		}
		@Override
		public int getItemCount() {
			// Same cut-off rule as MatterRecyclerAdapter: fewer than 6 show all, otherwise 5.
			return "limit".equals(type)?(mDatas.size()<6 ? mDatas.size():VISIBLE_THRESHOLD+2):mDatas.size();
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final Map<String,Object> map=mDatas.get(position);
			// Escape, then expression codes to img tags, then Html.fromHtml with
			// imageGetterResource; this order keeps user text from being read as markup.
			String contentAsk = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("CONTENT"))));
			Spanned result = Html.fromHtml(contentAsk, imageGetterResource, null);
			holder.askTitleTv.setText(result);
			holder.askTitleTv.getPaint().setFakeBoldText(true);

			String count=StringHelper.convertToString(map.get("ANSWER_COUNT"));
			Map<String,Object> answerMap=(Map<String, Object>) map.get("answer");
			// A missing or empty answer map hides the answer and time rows; both branches set
			// visibility because holders are reused.
			if(answerMap!=null&&answerMap.size()>0){
				holder.answerTv.setVisibility(View.VISIBLE);
				holder.answerTimeTv.setVisibility(View.VISIBLE);
				String contentAnswer = msgConvert(replaceSpaceToCode(StringHelper.convertToString(answerMap.get("CONTENT"))));
				Spanned resultAnswer = Html.fromHtml(contentAnswer,imageGetterResource,null);
				holder.answerTv.setText(resultAnswer);
				String time=StringHelper.convertToString(answerMap.get("CREATE_TIME"));
				holder.answerTimeTv.setText("最后回答:"+ TimerConversStrHelper.getTimeStr(time));
			}else{
				holder.answerTv.setVisibility(View.GONE);
				holder.answerTimeTv.setVisibility(View.GONE);
			}

			holder.answerCountTv.setText(count+"条回复");
			// Tapping anywhere on the question opens WorkQuestionDetailActivity, passing
			// QUESTION_KEY under "key".
			holder.askFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context,WorkQuestionDetailActivity.class);
					intent.putExtra("key",StringHelper.convertToString(map.get("QUESTION_KEY")));
					startActivity(intent);
				}
			});
		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=inflater.inflate(R.layout.work_fragment_ask_item_layout,parent,false);
			MyViewHolder holder=new MyViewHolder(view);
			return holder;
		}
		class MyViewHolder extends RecyclerView.ViewHolder{
			LinearLayout askFrame;
			TextView askTitleTv;
			TextView answerTv;
			TextView answerCountTv;
			TextView answerTimeTv;

			public MyViewHolder(View view){
				super(view);
				askFrame=(LinearLayout)view.findViewById(R.id.ask_frame);
				askTitleTv=(TextView)view.findViewById(R.id.ask_title_tv);
				answerTv=(TextView)view.findViewById(R.id.answer_tv);
				answerCountTv=(TextView)view.findViewById(R.id.answer_count_tv);
				answerTimeTv=(TextView)view.findViewById(R.id.answer_time_tv);
			}
		}
	}

	/**
	 * 历史搜索的适配器
	 */
	public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.MyViewHolder> {
		private Context mContext;
		private List<Map<String,Object>> mDatas;
		private LayoutInflater inflater;
		public HistoryRecyclerAdapter(Context mContext, List<Map<String,Object>> mDatas) {
			this.mContext = mContext;
			this.mDatas = mDatas;
			inflater= LayoutInflater.from(mContext);
		}
		@Override
		public int getItemCount() {
			// Adds one extra trailing row for the clear button when there is history; for example
			// 3 entries give 4 rows and position 3 is the clear row, while no history gives no
			// rows.
			return mDatas.size()>0?mDatas.size()+1 : mDatas.size();
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// Rows are recycled, so each branch sets the visibility of both the entry and the
			// clear button.
			if(position>=mDatas.size()){
				holder.historyLL.setVisibility(View.GONE);
				holder.clearHistoryTv.setVisibility(View.VISIBLE);
				holder.clearHistoryTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.showConfirm(new ConfirmInterface() {
							@Override
							public void cancle() {
							}
							@Override
							public void confirm() {
								// On confirm the stored file, the in-memory list and the panel are
								// all cleared together, so onResume won't bring old entries back.
								removeSearchHistory();
								searchHistoryList.clear();
								historyRecyclerAdapter.notifyDataSetChanged();
								historyRl.setVisibility(View.GONE);
								black_frame.setVisibility(View.VISIBLE);
							}
						}, "确定要删除历史记录吗?");
					}
				});
			}else{
				holder.historyLL.setVisibility(View.VISIBLE);
				holder.clearHistoryTv.setVisibility(View.GONE);
				final Map<String,Object> map=mDatas.get(position);
				holder.history_tv.setText(StringHelper.convertToString(map.get("key")));
				holder.history_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap fills the box and searchKeyWords with the saved keyword; the
						// TextWatcher ignores it because saved keywords are never empty.
						searchKeyWords=StringHelper.convertToString(map.get("key"));
						workSearchEdit.setText(searchKeyWords);
						workSearchEdit.setSelection(workSearchEdit.getText().length());//重置光标位置，使其生效
						doSearch();
					}
				});
			}

		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=inflater.inflate(R.layout.work_search_history_item_layout,parent,false);
			MyViewHolder holder=new MyViewHolder(view);
			return holder;
		}
		class MyViewHolder extends RecyclerView.ViewHolder{
			LinearLayout historyLL;
			TextView history_tv;
			TextView clearHistoryTv;
			public MyViewHolder(View view){
				super(view);
				historyLL=(LinearLayout)view.findViewById(R.id.history_ll);
				history_tv=(TextView)view.findViewById(R.id.history_tv);
				clearHistoryTv=(TextView)view.findViewById(R.id.clear_history_tv);
			}
		}
	}
	/**
	 * Always shows two sections, position 0 for service items and 1 for questions; each bind
	 * builds a new preview adapter over the current field list.
	 */
	public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {
		private Context mContext;
		private LayoutInflater inflater;
		public ResultRecyclerAdapter(Context mContext) {
			this.mContext = mContext;
			inflater= LayoutInflater.from(mContext);
		}
		@Override
		public int getItemCount() {

			return 2;
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			if(position==0){
				holder.title.setText("办事事项");
				if(matterResult!=null&&matterResult.size()>0){
					holder.resultNull.setVisibility(View.GONE);
					holder.listView.setVisibility(View.VISIBLE);
					// The button shows from 6 items, matching the 5-row limit of the preview
					// adapters.
					if(matterResult.size()<6) {
						holder.readMoreBtn.setVisibility(View.GONE);
					}else{
						holder.readMoreBtn.setVisibility(View.VISIBLE);
					}
					MatterRecyclerAdapter matterRecyclerAdapter = new MatterRecyclerAdapter();
					holder.listView.setAdapter(matterRecyclerAdapter);
				}else{
					holder.readMoreBtn.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
					holder.resultNull.setVisibility(View.VISIBLE);
				}
			}else if(position==1){
				holder.title.setText("办事问答");
				if(questionResult!=null&&questionResult.size()>0){
					holder.listView.setVisibility(View.VISIBLE);
					holder.resultNull.setVisibility(View.GONE);
					if(questionResult.size()<6) {
						holder.readMoreBtn.setVisibility(View.GONE);
					}else{
						holder.readMoreBtn.setVisibility(View.VISIBLE);
					}
					QuestionRecyclerAdapter stationListAdapter=new QuestionRecyclerAdapter();
					holder.listView.setAdapter(stationListAdapter);
				}else{
					holder.readMoreBtn.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
					holder.resultNull.setVisibility(View.VISIBLE);
				}
			}
			// Uses the final position taken at bind time; with a fixed count of 2 a row's position
			// never changes.
			holder.readMoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(position==0){
						// Read more opens the expanded list for that section, the only way
						// searchType becomes non-blank.
						showSingnResult("00A");
					}else if(position==1){
						showSingnResult("00B");
					}
				}
			});
		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=inflater.inflate(R.layout.work_search_result_item_layout,parent,false);
			MyViewHolder holder=new MyViewHolder(view);
			return holder;
		}
		class MyViewHolder extends RecyclerView.ViewHolder{
			TextView title;
			RecyclerView listView;
			RelativeLayout readMoreBtn;
			RelativeLayout resultNull;
			public MyViewHolder(View view){
				super(view);
				title=(TextView)view.findViewById(R.id.re_title);
				listView=(RecyclerView)view.findViewById(R.id.re_list_view);
				readMoreBtn=(RelativeLayout)view.findViewById(R.id.read_more);
				resultNull=(RelativeLayout)view.findViewById(R.id.re_null);
				// Each nested list gets its layout manager once, when the holder is created,
				// instead of on every bind.
				LinearLayoutManager layoutManager=new LinearLayoutManager(context);
				listView.setLayoutManager(layoutManager);
				layoutManager.setOrientation(OrientationHelper.VERTICAL);
			}
		}
	}
	/**
	 * A two-row ListView adapter that reuses row views through the view tag; its click handlers
	 * have empty branches, so taps do nothing.
	 */
	class SearchResultAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Object getItem(int i) {
			return null;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			SearchResultHolder holder;
			if(view==null){
				view=mInflater.inflate(R.layout.smart_bus_new_search_result_item_layout, null);
				holder=new SearchResultHolder();
				holder.title=(TextView)view.findViewById(R.id.re_title);
				holder.listView=(NoScrollListView) view.findViewById(R.id.re_list_view);
				holder.readMoreBtn=(RelativeLayout) view.findViewById(R.id.read_more);
				holder.resultNull=(RelativeLayout) view.findViewById(R.id.re_null);
				view.setTag(holder);
			}else{
				holder=(SearchResultHolder) view.getTag();
			}
			holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
					if(position==0){
					}else if(position==1) {
					}
				}
			});
			holder.readMoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(position==0){
					}else if(position==1){
					}
				}
			});
			return view;
		}
		private class SearchResultHolder{
			private TextView title;
			private NoScrollListView listView;
			private RelativeLayout readMoreBtn;
			private RelativeLayout resultNull;
		}
	}

	/**
	 * Loads hot search words and turns each into a tappable tag in hot_tab_xfl.
	 */
	public void getGovSearchKeyWord() {
		IcityClient.getInstance().getGovSearchKeyWord(this.getUserId_2(),
				this.getUserAccount(), new MapResponseCallBack() {

					@Override
					public void onResponse(Map responseMap) {
						super.onResponse(responseMap);
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFail(String msg) {
						// Failure shows the server message and does not call the base class.
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(Map resMap) {
						super.onSuccess(resMap);
						if(hotSearchList==null){
							hotSearchList=new ArrayList<Map<String,Object>>();
						}else{
							hotSearchList.clear();
						}
						if(resMap!=null){
							List<Map<String,Object>> list = (List<Map<String, Object>>) resMap.get("words_list");
							// Words come from the reply's "words_list", each a map whose "WORD" is
							// the text.
							hotSearchList.addAll(list);
						}
						if (hotSearchList != null && hotSearchList.size() > 0) {
							hot_search_rl.setVisibility(View.VISIBLE);
							// Old tags are removed first, so a second successful reply doesn't
							// duplicate them.
							hot_tab_xfl.removeAllViews();
							for (int i = 0; i < hotSearchList.size(); i++) {
								final Map<String,Object> maptemp = hotSearchList.get(i);
								TextView view = new TextView(context);
								view.setText(StringHelper.convertToString(maptemp.get("WORD")));
								view.setBackgroundResource(R.drawable.work_search_word_bg);
								// These padding values are raw pixels, not dp.
								view.setPadding(15, 10, 15, 10);
								view.setTextSize(13);
								view.setTextColor(context.getResources().getColor(R.color.black));
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A tap runs a summary search with the word, the same way
										// a history tap does.
										searchKeyWords=StringHelper.convertToString(maptemp.get("WORD"));
										workSearchEdit.setText(searchKeyWords);
										workSearchEdit.setSelection(workSearchEdit.getText().length());//重置光标位置，使其生效
										doSearch();
									}
								});
								hot_tab_xfl.addView(view);
							}
						}else{
							// With no words only the tag layout is hidden; the panel's visibility
							// is left as it was.
							hot_tab_xfl.setVisibility(View.GONE);
						}
					}
				});
	}
}
