/*
 * Shows a keyword search over questions and their latest answers, paged from the server and listed
 * in a RecyclerView. onCreate reads the keyword from the launching Intent, loads the shared face
 * tables, builds the views and runs a first search. Later searches come from the keyboard's search
 * action, pull-to-refresh and scrolling near the end of the list. Each request runs in
 * GetSearchListTask, which resets or advances pageNum and, on success, either replaces or appends
 * to searchResultList, the same list the adapter reads. Question and answer text is HTML-escaped,
 * face codes become img tags, and imageGetterResource turns those tags into resized drawables.
 */
package com.bribetor.icity.ui.govWork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WorkSearchQuestionActivity extends BaseActivity{
	
	/**
	 * Same object as this, kept as a BaseActivity so the task can call its user, account and
	 * area-code getters.
	 */
	private BaseActivity context ;
	private RelativeLayout workSearchRl;
	private ImageView workSearchImg;
    private EditText workSearchEdit;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
	private RelativeLayout resultRl;
	private RecyclerView searchResultRv;
    private MyRecyclerAdapter resultRecyclerAdapter;
    private RelativeLayout black_frame;
    
    private boolean threadFlag = true;
    /**
     * True while a load-more task is in flight. The scroll listener sets it right after starting
     * one and onPostExecute clears it, so scrolling does not queue duplicate page requests; a
     * refresh does not set it.
     */
    private Boolean loading = false;
    /**
     * Whether another page may exist. onPostExecute sets it false when a page returns fewer rows
     * than the configured page size, which stops scroll loads until a full page arrives again.
     */
    private boolean loadFlag = true;
    /**
     * The adapter holds this list by reference. refreshData and loadData change it in place and
     * then notify, so it must never be reassigned.
     */
    private List<Map<String, Object>> searchResultList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();
    /**
     * Next page to request, starting at 1. A REFRESH task resets it to 1 before the request and
     * every successful response increments it, so after a refresh it is 2 and the next LOAD asks
     * for page 2.
     */
    private int pageNum = 1;
    
    /**
     * Pixel width and height for face drawables, set in getInputData before any row is bound.
     */
    private int expression_wh = -1;
    public static final int VISIBLE_THRESHOLD = 3;
    
    /**
     * Task arguments: REFRESH restarts at page 1 and replaces the list, LOAD appends the next
     * page.
     */
    private static final String REFRESH = "1";
	private static final String LOAD = "2";

    private String searchKeyWords = "" ;
    
    /**
     * Static, so shared by all instances; getInputData clears and refills both on each onCreate.
     * expressionList holds the old and the new faces, expressionNewList only the new ones.
     */
    public static List<Expression> expressionList = new ArrayList<Expression>();
    public static List<Expression> expressionNewList = new ArrayList<Expression>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_search_question);
		context = this;
        // Order matters: the keyword and face tables must be ready before the views, and doSearch
        // needs the edit text that initView finds.
        getInputData();
        initView();
        doSearch();
	}
	
	private void getInputData(){
		// Null when the extra is missing; doSearch then only shows the prompt toast.
		searchKeyWords = getIntent().getStringExtra("serchKey");
		// getDimension returns pixels as a float; the cast drops the fraction.
		expression_wh = (int) context.getResources().getDimension(R.dimen.chat_expression_wh_27) ;
		// Face tables are built once and kept in Cache, so later screens reuse them.
		if(Cache.FACE_LIST == null){
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if(Cache.FACE_NEW_LIST == null){
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}

		expressionList.clear();
		expressionNewList.clear();
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		if(expressionList == null || expressionList.size() == 0){
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}
	
	private void initView(){
		initSearch();
		initRecycleView();
		initBlackView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With no results, e.g. when returning after a search that found nothing, showHistory sets
		// black_frame from the history list.
		if(searchResultList.size() <= 0){
			showHistory();
		}
	}

	private void initBlackView() {
		black_frame = (RelativeLayout) findViewById(R.id.black_frame);
	}
	
	/**
     * 搜索显示结果页面的列表控件
     * */
	private void initRecycleView(){
		initResultView();
	}
	
	private void initResultView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		resultRl = (RelativeLayout) findViewById(R.id.result_rl);
		searchResultRv = (RecyclerView) findViewById(R.id.search_result_rv);
		// The results panel stays hidden until refreshData receives rows.
		resultRl.setVisibility(View.GONE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		searchResultRv.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED,Color.BLUE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e("GetSearchListTask", "onRefresh");
				// Reruns the current searchKeyWords from page 1; it does not reread the edit text.
				new GetSearchListTask().execute(new String[]{REFRESH});
			}
        });
        
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        
        searchResultRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// Loads the next page when one of the last two rows is visible: with 20 rows, last
				// visible 17 gives 20 < 20, false, while 18 gives 20 < 21, true. With an empty
				// list the last position is -1, so 0 < 2 holds and a load starts if loadFlag
				// allows.
				if(loadFlag && !loading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)){
					new GetSearchListTask().execute(new String[]{LOAD});
					// Set on the UI thread in the same call that starts the task, so it is always
					// set before onPostExecute can clear it.
					loading = true;
					Log.e("GetSearchListTask", "LOAD MORE");
				}
			}
        });
	}

	private void initSearch() {
		workSearchRl = (RelativeLayout) findViewById(R.id.work_search_rl);
		workSearchImg = (ImageView) findViewById(R.id.work_search_img);
		workSearchEdit = (EditText) findViewById(R.id.work_search_edit);
		workSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key runs a search; the trimmed text replaces searchKeyWords,
				// which refresh and paging reuse. Returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){ 
					String searchKey = workSearchEdit.getText().toString().trim();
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
				// Emptying the field drops the results and hides the panel. doSearch's setText
				// with a non-empty keyword never reaches this branch.
				if(s.toString().trim().length() == 0){
					searchResultList.clear();
					if(resultRecyclerAdapter != null){
						resultRecyclerAdapter.notifyDataSetChanged();
					}
					resultRl.setVisibility(View.GONE);
					showHistory();
				}
			}
		});
		//自动弹出键盘
		showSoftInputFromWindow(this, workSearchEdit);
	}
	
	/**
	 * Clears and then requests focus so the field ends up focused, and
	 * SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard. doSearch hides it
	 * again when a keyword is already present.
	 */
	public static void showSoftInputFromWindow(Activity activity,
            EditText editText) {
        editText.clearFocus();
        // 设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // 请求获得焦点
        editText.requestFocus();
        // 调用系统输入法
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
	
	/**
	 * Shows black_frame when searchHistoryList is empty and hides it otherwise.
	 */
	private void showHistory(){
		if(searchHistoryList.size() == 0){
			black_frame.setVisibility(View.VISIBLE);
		}else{
			black_frame.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null or empty keyword only shows a toast. Otherwise the keyword is written to the field, a
	 * refresh task starts and the keyboard is hidden.
	 */
	private void doSearch(){
		if(searchKeyWords != null && searchKeyWords.length() > 0){
			workSearchEdit.setText(searchKeyWords);
			Map<String , Object> map = new HashMap<String, Object>();
			map.put("key", searchKeyWords);
			new GetSearchListTask().execute(new String[]{REFRESH});
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(workSearchEdit.getWindowToken(), 0); //强制隐藏键盘  
		} else {
			Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Runs one search request off the UI thread. The single String argument is REFRESH or LOAD and
     * is kept in source for onPostExecute.
     */
    class GetSearchListTask extends AsyncTask<String, Void, Map<String, Object>>{
		private String source ;
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.e("GetHotSearchKeyTask", "doInBackground...");
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> workSearchResult = null;
			try {
				source = params[0] ;
				// pageNum is reset here, on the worker thread, before the request reads it.
				if(REFRESH.equals(source)){
					pageNum = 1;
				}
				// Page size and page number are sent as strings, along with the user, account,
				// time and area code from the activity.
				workSearchResult = api.getWorkSearchResult(context.getUserId_2(),context.getUserAccount(),TimeHelper.getCurrentTime(),searchKeyWords,Configuration.getPageSize()+"" ,pageNum+"" ,context.getAreaCode());
				String resultCode = StringHelper.convertToString(workSearchResult.get("res_code"));
				// Only res_code "0" counts as success. Any other code, and any exception, makes
				// the method return null so onPostExecute skips the list update.
				if (StringUtils.isNotBlank(resultCode)
						&& ("0".equals(resultCode))) {  
				}else {
					Log.e("GetSearchListTask", StringHelper.convertToString(workSearchResult.get("res_msg")));
					workSearchResult = null ;
				}
			} catch (Exception e) {
				e.printStackTrace();
				workSearchResult = null ;
			}
			return workSearchResult;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			String resCode = result != null ? StringHelper.convertToString(result.get("res_code")) : null;
			// A null result means failure; then only the spinner and loading reset below take
			// effect.
			if (result != null && resCode.equals("0")) {
				if(!result.isEmpty() && !"null".equals(result)){
					// Advances only on success, so a failed LOAD retries the same page on the next
					// scroll.
					pageNum ++;
					Log.e("GetSearchListTask", result.toString());
					if(mSwipeRefreshLayout != null){
						mSwipeRefreshLayout.setRefreshing(false);//停止刷新
					}
					if(REFRESH.equals(source)){
						refreshData(result);
					} else {
						loadData(result);
					}
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
					// A short page ends paging: with page size 10, a page of 7 rows sets loadFlag
					// false, while 10 rows keeps it true.
					if(list == null || list.size() < Configuration.getPageSize()){
						loadFlag = false ;
					}else{
						loadFlag = true ;
					}
				}
			}
			// Runs on success and failure alike, so the spinner stops and scroll loading is
			// enabled again even after a failed request.
			if(mSwipeRefreshLayout != null){
				mSwipeRefreshLayout.setRefreshing(false);
			}
			loading = false;
			threadFlag = true ;
		}
    }
	
	/**
	 * Appends a LOAD page to the shared list; a null searchList adds nothing. The adapter is
	 * created on the first data and only notified afterwards.
	 */
	private void loadData(Map<String, Object> result) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
		if(list == null){
			list = new ArrayList<Map<String, Object>>();
		}
		Log.e("GetWorkListService", "listsize = " + list.size());
		searchResultList.addAll(list);
		if(resultRecyclerAdapter == null){
			resultRecyclerAdapter = new MyRecyclerAdapter(context, searchResultList);
			searchResultRv.setAdapter(resultRecyclerAdapter);
		}else{
			resultRecyclerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list with a REFRESH page. A missing or empty searchList hides the results panel
	 * and shows black_frame and a toast, and it still clears the old rows.
	 */
	private void refreshData(Map<String, Object> result) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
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
		if(resultRecyclerAdapter == null){
			resultRecyclerAdapter = new MyRecyclerAdapter(context, searchResultList);
			searchResultRv.setAdapter(resultRecyclerAdapter);
		}else{
			resultRecyclerAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * 搜索结果的适配器类
     * */
	public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>{
		
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * Same list object as searchResultList, so changes there show after notifyDataSetChanged.
		 */
		private List<Map<String , Object>> mDatas ;
		
		public MyRecyclerAdapter(Context context , List<Map<String , Object>> datas){
			this.mContext = context;
			this.mDatas = datas;
			inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getItemCount() {
			return mDatas.size();
		}
		
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final Map<String, Object> map = mDatas.get(position);
			// replaceSpaceToCode must run before msgConvert. Otherwise the space inside the
			// inserted "<img src" tags would become &nbsp; and break the tags.
			String contentAsk = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("CONTENT"))));
			Spanned result = Html.fromHtml(contentAsk,imageGetterResource,null);  
			holder.askTitleTv.setText(result);
			holder.askTitleTv.getPaint().setFakeBoldText(true); //加粗显示
			// Answer count from the server; set to "0" below when the row has no answer map.
			String count = StringHelper.convertToString(map.get("ANSWER_COUNT"));
			@SuppressWarnings("unchecked")
			Map<String, Object> answerMap = (Map<String, Object>) map.get("answer");
			// Rows with a non-empty answer map show the latest answer and its time. Other rows
			// hide both views so a recycled holder does not keep an old answer.
			if(answerMap != null && answerMap.size() > 0){
				holder.answerTv.setVisibility(View.VISIBLE); 
				holder.answerTimeTv.setVisibility(View.VISIBLE); 
				String contentAnswer = msgConvert(replaceSpaceToCode(StringHelper.convertToString(answerMap.get("CONTENT"))));
				Spanned resultAnswer = Html.fromHtml(contentAnswer,imageGetterResource,null);  
				holder.answerTv.setText(resultAnswer);
				String time = StringHelper.convertToString(answerMap.get("CREATE_TIME"));
				holder.answerTimeTv.setText("最后回答:" + TimerConversStrHelper.getTimeStr(time)); 
			}else{
				holder.answerTv.setVisibility(View.GONE); 
				holder.answerTimeTv.setVisibility(View.GONE); 
				count = "0";
			}
			holder.answerCountTv.setText(count + "个回答");
			holder.askFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens the detail screen with the row's QUESTION_KEY as the "key" extra.
					intent.setClass(context, WorkQuestionDetailActivity.class);
					intent.putExtra("key", StringHelper.convertToString(map.get("QUESTION_KEY")));
					startActivity(intent) ;
				}
			});
		}
		
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.work_fragment_ask_item_layout, parent,false);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}
		
		/**
		 * Holds the row views, found once for each inflated item layout.
		 */
		class MyViewHolder extends RecyclerView.ViewHolder{
			LinearLayout askFrame;
			TextView askTitleTv ; 
			TextView answerTv ; 
			TextView answerCountTv ; 
			TextView answerTimeTv ;
			public MyViewHolder(View view) {
				super(view);
				askFrame = (LinearLayout) view.findViewById(R.id.ask_frame);
				askTitleTv = (TextView) view.findViewById(R.id.ask_title_tv);
				answerTv = (TextView) view.findViewById(R.id.answer_tv);
				answerCountTv = (TextView) view.findViewById(R.id.answer_count_tv);
				answerTimeTv = (TextView) view.findViewById(R.id.answer_time_tv);
			}
		}
	}
	
	/**    
	* 表情替换  
	*/     
	final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {    
        @Override    
        public Drawable getDrawable(String source) {    
             // src must be a decimal resource id, as msgConvert writes it. The drawable is scaled
             // to a square of expression_wh pixels.
             int rId = Integer.parseInt(source);  
             Drawable drawable = context.getResources().getDrawable(rId);
             drawable.setBounds(0, 0, expression_wh, expression_wh);     
             return drawable;    
        }    
    };    
    
	private String msgConvert(String content) {
			for (int i = 0; i < expressionList.size(); i++) {
					// Codes are matched in HTML-encoded form because replaceSpaceToCode has
					// already encoded the text. Each match becomes an img tag whose src is the
					// face's drawable id, which imageGetterResource resolves. Every face in
					// expressionList is tried in order, and each one scans the whole text.
					content = content.replace(TextUtils.htmlEncode(expressionList.get(i).code),
							"<img src=\"" + expressionList.get(i).drableId + "\" />");
			}
		return content;
	}
    
    /**
     * Turns spaces into &nbsp; and newlines into <br/> so Html.fromHtml keeps them instead of
     * collapsing them. Blank or null input gives "".
     */
    private String replaceSpaceToCode(String str){  
		String rt="";
		if(StringUtils.isNotBlank(str)) {
			// Encoding runs first so that the &nbsp; and <br/> added after it are not escaped
			// themselves.
			rt = TextUtils.htmlEncode(str).replace(" ","&nbsp;").replace("\n", "<br/>");
		}
		return rt;
	}
}
