/*
 * A screen for asking a question about one business, whose key comes from the launching intent.
 * While the user types, it searches existing questions and lists them, with pull-to-refresh and
 * load-more on scroll; the send button posts the text. The search tasks, the adapter and the
 * listeners all work on the one searchResultList. searchSeq drops replies that arrive after the
 * text has changed, and loading and loadFlag control when the next page is fetched.
 * GetWorkInfoService fetches a business introduction and opens the guide screen with it.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * State is kept in fields shared by the text watcher, the scroll listener and the AsyncTasks,
 * whose UI callbacks all run on the main thread.
 */
public class WorkAskQuestionActivity extends BaseActivity{
	private BaseActivity context;
	private TextView idCancel;
	private TextView idTitle;
	private TextView idSend;//发布
	private EditText question_input_ed;//问题输入框
	private RecyclerView searchResultRv;
	private ResultRecyclerAdapter resultRecyclerAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * The adapter is given this same list instance, so refreshData and loadData change it in place
	 * and only notify; assigning a new list would detach it from the adapter.
	 */
	private List<Map<String, Object>> searchResultList = new ArrayList<Map<String, Object>>();
	private boolean threadFlag = true;
	/**
	 * True while a load-more task is running, so further scroll events don't start a second LOAD;
	 * onPostExecute resets it.
	 */
	private Boolean loading = false;
	/**
	 * Stays true only while the last applied page came back full; a short page stops further
	 * load-more.
	 */
	private boolean loadFlag = true;
	private int pageNum = 1;
	private String business_key = "";
	private String sQuestion="";//输入框提问内容
	private String searchKeyWords = "";
	private String serverResponse = "";
	/**
	 * Incremented on every text change; each search task copies it when created and ignores its
	 * reply if the value has moved on, so results for older text can't overwrite the list.
	 */
	private int searchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_ask_question2);
		this.context = this;
		// The business key is read before the views are wired, so the send button always posts it.
		getInputData();
		this.initView();
	}

	private void getInputData() {
		business_key = this.getIntent().getStringExtra("business_key");
	}

	private void initView(){
		idCancel = (TextView) this.findViewById(R.id.id_cancel);
		idCancel.setClickable(true);
		idTitle=(TextView) this.findViewById(R.id.id_title);
		TextPaint tp = idTitle.getPaint();
		tp.setFakeBoldText(true);  
		idSend=(TextView) this.findViewById(R.id.id_send);
		question_input_ed = (EditText)this.findViewById(R.id.question_input_ed);
		// Send starts disabled; the text watcher enables it once the trimmed text has at least six
		// characters.
		idSend.setClickable(false);

		idSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a user id the user is sent to login and nothing is posted.
				String userId = getUserId_2();
				if(userId==null||"".equals(userId)){
					toLogin(context);
					return ;
				}
				sQuestion = question_input_ed.getText().toString().trim();
				if(sQuestion!=null && StringUtils.isBlank(sQuestion)){
					Toast toast = Toast.makeText(getApplicationContext(), "不能发布空问题~~", Toast.LENGTH_SHORT);
					toast.show();
				}
				// A trimmed length under six is refused: "abcde" shows the minimum-length toast,
				// while "abcdef" is posted.
				if(sQuestion!=null && sQuestion.length()<6){
					Toast toast = Toast.makeText(getApplicationContext(), "问题最少六个字~~", Toast.LENGTH_SHORT);
					toast.show();
				}else{
					savePublishMessage(sQuestion);
				}
			}
		});

		question_input_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Bumping the sequence first makes any search still in flight discard its reply
				// when it returns.
				searchSeq++;
				searchResultList.clear();
				if(resultRecyclerAdapter!=null){
					resultRecyclerAdapter.notifyDataSetChanged();
				}
				if(s.toString().trim().length() != 0) {
					// Only 1 to 10 trimmed characters trigger a search; from 11 characters on, the
					// list stays cleared and no request is sent.
					if(s.toString().trim().length()<=10){
						String searchKey = question_input_ed.getText().toString().trim();
						searchKeyWords = searchKey;
						doSearch();
					}
				}
				// Uses the same six-character rule as onClick, so the button state matches what a
				// click would accept.
				if(s.toString().trim().length()<6){//少于六个字时发送按钮不可点击
					idSend.setClickable(false);
					idSend.setTextColor(getResources().getColor(R.color.color_153_153_153));
				}
				else{
					idSend.setClickable(true);
					idSend.setTextColor(getResources().getColor(R.color.color_5_5_5));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().trim().length() == 0) {
					searchResultList.clear();
					if(resultRecyclerAdapter!=null){
						resultRecyclerAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		initResultView();
	}
	private void initResultView(){
		mSwipeRefreshLayout =  (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
		searchResultRv = (RecyclerView) findViewById(R.id.search_result_rv);
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
		searchResultRv.setLayoutManager(layoutManager2);
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e("GetSearchListTask","onRefresh");
				// Pull-to-refresh reloads from the top for the current searchKeyWords with an
				// empty cursor.
				new GetSearchListTask().execute(REFRESH);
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
				// Load-more fires when the last visible position is within VISIBLE_THRESHOLD of
				// the end. With 20 items and the last visible at 17, 20 < 20 is false; at 18, 20 <
				// 21 is true.
				if(loadFlag&&!loading && (totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD))) {
					new GetSearchListTask().execute(LOAD);
					// This is set on the main thread right after execute, and the task's
					// onPostExecute also runs there, so the next scroll event already sees it.
					loading = true;
					Log.e("GetSearchListTask","LOAD MORE");
				}
			}
		});
	}

	//发帖
	private void savePublishMessage(String s) {
		new AsySavePublishMessage().execute(new String[]{s});
	}

	private void doSearch() {
		// The watcher only calls this with non-empty trimmed text, so from there the toast branch
		// is not reached.
		if(searchKeyWords != null && searchKeyWords.length() > 0){
			new GetSearchListTask().execute(REFRESH);
		}else{
			Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}
	}
	private void loadData(Map<String, Object> result) {
		// Expects the reply to carry a "questions" list; addAll throws on null.
		List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("questions");
		searchResultList.addAll(list);
		// The adapter is created on the first result; after that it only needs notifying, because
		// it already holds the shared list.
		if(resultRecyclerAdapter==null){
			resultRecyclerAdapter =  new ResultRecyclerAdapter(context,searchResultList);
			searchResultRv.setAdapter(resultRecyclerAdapter);
		}else{
			resultRecyclerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Clears before adding, so a refresh replaces the list while loadData appends to it.
	 */
	private void refreshData(Map<String, Object> result) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("questions");
		searchResultList.clear();
		searchResultList.addAll(list);
		if(resultRecyclerAdapter==null){
			resultRecyclerAdapter =  new ResultRecyclerAdapter(context,searchResultList);
			searchResultRv.setAdapter(resultRecyclerAdapter);
		}else{
			resultRecyclerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Binds each question map to a row: CONTENT as a bold title and ANSWER_COUNT as the count, and
	 * a tap opens the detail screen with QUESTION_KEY.
	 */
	public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {
		Context mContext;
		private LayoutInflater inflater;
		List<Map<String,Object>> mDatas;
		public ResultRecyclerAdapter(Context c, List<Map<String,Object>> datas){
			mContext = c;
			mDatas = datas;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			final Map<String,Object> map = mDatas.get(position);
			holder.askTitleTv.setText(StringHelper.convertToString(map.get("CONTENT")));
			holder.askTitleTv.getPaint().setFakeBoldText(true);
			String count = StringHelper.convertToString(map.get("ANSWER_COUNT"));
			Map answer = (Map<String,Object>) map.get("answer");
			// An empty, null or "0" count shows as "0个回答"; an ANSWER_COUNT of 3 shows "3个回答".
			if(count==null||"".equals(count)||"0".equals(count)){
				count="0";
			}
			holder.answerCountTv.setText(count+"个回答");

			holder.askFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,WorkQuestionDetailActivity.class);
					intent.putExtra("key", StringHelper.convertToString(map.get("QUESTION_KEY")));
					startActivity(intent);
				}
			});
		}


		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because the RecyclerView adds the row itself.
			View view = inflater.inflate(R.layout.work_ask_search_list_item_layout, parent, false);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			LinearLayout askFrame;
			TextView askTitleTv;

			TextView answerCountTv;

			public MyViewHolder(View view) {
				super(view);
				askFrame = (LinearLayout)view.findViewById(R.id.ask_frame);
				askTitleTv = (TextView)view.findViewById(R.id.ask_title_tv);
				answerCountTv= (TextView)view.findViewById(R.id.answer_count_tv);
			}
		}
	}

	class GetSearchListTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String source;
		/**
		 * Field initialisers run when the task is constructed on the main thread, so seq and
		 * lastTime are snapshots taken before doInBackground starts.
		 */
		private final int seq = searchSeq;
		// Read on the main thread when the task is created.
		private final String lastTime = searchResultList.size()>0 ? StringHelper.convertToString(searchResultList.get(searchResultList.size()-1).get("CREATE_TIME")) : "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Map<String, Object> doInBackground(String... args) {
			Log.e("GetHotSearchKeyTask","doInBackground...");
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> map = null;
			try {
				source = args[0];
				String endTime = "";
				// Paging uses a cursor, not a page number. A load-more request (LOAD) sends the
				// CREATE_TIME of the last item already shown as endTime. A refresh (REFRESH) sends an
				// empty endTime, so the server starts from the top.
				if(LOAD.equals(source)){
					endTime = lastTime;
				}
				// searchKeyWords is read here on the worker thread, at request time, and one page
				// of Configuration.getPageSize() items is requested.
				map = api.getWorkQuestionSearchResult(context.getUserId_2(),context.getUserAccount(),TimeHelper.getCurrentTime(),searchKeyWords,endTime,Configuration.getPageSize()+"");
				String resultCode = StringHelper.convertToString(map.get("res_code"));
				// Any res_code other than "0", including a blank one, becomes a null result, which
				// onPostExecute treats as failure.
				if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
					Log.e("GetSearchListTask",StringHelper.convertToString(map.get("res_msg")));
					map = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			String resCode = result != null ? StringHelper.convertToString(result.get("res_code")) : null;
			// A reply is applied only if the text hasn't changed since the task was created and
			// the code is "0".
			if(seq == searchSeq && result!= null && "0".equals(resCode) && !result.isEmpty() && !"null".equals(result)){
				pageNum++;
				Log.e("GetSearchListTask",result.toString());
				if(mSwipeRefreshLayout!=null)
					mSwipeRefreshLayout.setRefreshing(false);
				// Source REFRESH replaces the whole list. Any other source appends to it.
				if(REFRESH.equals(source)){
					refreshData(result);
				}else{
					loadData(result);
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("questions");
				// A full page means more may exist: with a page size of 10, a reply of 7 items
				// sets loadFlag false and scrolling stops fetching.
				if(list!=null&&list.size()>=Configuration.getPageSize()){
					loadFlag=true;
				}else{
					loadFlag=false;
				}
			}
			// Reset whether or not the reply was applied, so a dropped or failed task still frees
			// load-more and stops the spinner.
			threadFlag = true;
			loading = false;
			if(mSwipeRefreshLayout!=null)
				mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Fetches the business introduction for the key given to execute and, on success, hands it to
	 * setData, which opens WorkGuideActivity.
	 */
	class GetWorkInfoService extends AsyncTask<String, Void, Map<String, Object>> {
		private String business_key;
		@Override
		protected void onPreExecute() {
			Log.e("GetSearchListTask","onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			IcityDataApi api = new IcityDataApi();
			business_key=params[0];
			try {
				map = api.getWorkBussinessIntro(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), business_key);
				String resultCode = StringHelper.convertToString(map.get("res_code"));
				// A non-"0" or blank res_code gives null, so onPostExecute opens nothing.
				if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
					Log.e("GetSearchListTask",StringHelper.convertToString(map.get("res_msg")));
					map = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null && !result.isEmpty()) {
				setData(result,business_key);
				Log.e("GetSearchListTask",result.toString());
			}
		}
	}

	/**
	 * Adds BUSINESS_KEY to the fetched introduction map, writes it to JSON and passes that as the
	 * "mapStr" extra.
	 */
	private void setData(Map<String, Object> result,String business_key) {
		businessIntro.clear();
		businessIntro = (Map<String, Object>) result.get("businessIntro");
		businessIntro.put("BUSINESS_KEY",business_key);
		Intent intent = new Intent();
		intent.setClass(context,WorkGuideActivity.class);
		intent.putExtra("mapStr", JSONUtil.writeMapJSON(businessIntro));
		startActivity(intent);
	}

	private Map<String, Object> businessIntro=new HashMap<String,Object>();

	public static final int VISIBLE_THRESHOLD = 3;

	/**
	 * Source codes for GetSearchListTask: REFRESH replaces the list, LOAD appends items older than
	 * the CREATE_TIME cursor.
	 */
	private static final String REFRESH = "1",LOAD="2";
	/**
	 * Posts the question; a loading dialog shows from onPreExecute until onPostExecute dismisses
	 * it.
	 */
	public class AsySavePublishMessage extends
	AsyncTask<String, Void, String> {
		private Map<String, Object> map = null;
		private String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			// Starts as "1" and is set back to "1" on an exception, so a failed call counts as not
			// posted.
			String resCode = "1";
			content = params[0];
			Log.e("AsySavePublishMessage",content);
			try {
				map = api.addWorkQuestion(getUserId_2(), getUserAccount(),TimeHelper.getCurrentTime(),business_key,content);
				resCode = StringHelper.toString(map.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
				resCode = "1";
			}
			return resCode;
		}

		@Override
		protected void onPostExecute(String result) {
			// The server's res_msg replaces the default text whenever a response map exists,
			// whether the post succeeded or not.
			String msg = "发布失败!";
			if(map!=null&&!map.isEmpty()){
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			// On success, a task-complete report runs on threadPool, off the main thread, and the
			// screen closes; the toast and dialog dismissal still run after finish.
			if ("0".equals(result)) {
				if (content.length() >= 5) {
					threadPool.execute(new Runnable() {
						public void run() {
							try {
								// 完成任务
								sendTaskComplate(1, "620020");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				finish();
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}
	}
}
