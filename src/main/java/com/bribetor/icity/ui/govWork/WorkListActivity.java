/*
 * Shows a paged list of work items for the type, key and title passed in the starting Intent,
 * fetched through IcityDataApi on AsyncTasks. An initial posted refresh and each swipe run
 * GetWorkListService with REFRESH, which restarts at page 1 and replaces the list. Scrolling near
 * the end runs it with LOAD, which appends the next page. The fields pageNum, loading, loadFlag
 * and refreshGeneration are shared with every task and coordinate which request may start and
 * which result is applied. Tapping a row runs GetWorkInfoService, whose detail map is handed to
 * WorkGuideActivity as JSON.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class WorkListActivity extends BaseActivity {

	/**
	 * Same object as this, kept as BaseActivity so the user id, account and area code getters can
	 * be called from inner classes.
	 */
	private BaseActivity context;
	/**
	 * Next page to request: reset to 1 by a refresh in the background and advanced only after a
	 * successful response, so after page 1 loads it holds 2.
	 */
	private int pageNum = 1;
	/**
	 * Set only by the scroll listener and cleared by a load-more result, so a second load-more
	 * cannot start before the first one's result arrives; refreshes never set it.
	 */
	private Boolean loading = false;
	/**
	 * True only while more pages may exist and no list request is pending; the scroll listener
	 * needs it to start a load-more.
	 */
	private boolean loadFlag = true;
	/**
	 * Incremented before each refresh task is built; a load-more task captures the value at
	 * construction, and a later refresh makes that task's result stale.
	 */
	private int refreshGeneration = 0;
	private List<Map<String, Object>> workList = new ArrayList<Map<String, Object>>();
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView workRecycleView;
	private MyRecyclerAdapter myRecyclerAdapter;
	private String type = "";
	private String key = "";
	private RelativeLayout workSearchRl;
	private ImageView workSearchImg;
	private TextView centerTitleTv;
	private RelativeLayout indextop;
	private RelativeLayout myQuestionRl;
	private RelativeLayout black_frame; //无数据时显示的背景
	private String name = "";//页面标题
	private Map<String, Object> businessIntro = new HashMap<String, Object>();
	private static final String REFRESH = "1";//刷新
	private static final String LOAD = "2";//加载更多
	public static final int VISIBLE_THRESHOLD = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		context = this;
		getInput();
		initView();
	}

	/**
	 * 获取上一个页面传递的参数
	 */
	private void getInput() {
		type = this.getIntent().getStringExtra("type");
		key = this.getIntent().getStringExtra("key");
		name = this.getIntent().getStringExtra("name");
	}

	/**
	 * 初始化
	 */
	private void initView() {

		initTop();
		initSearch();//工作搜索
		initRecycleView();
		initBlackView();
	}
	
	/*
	 * 初始化背景
	 */
	private void initBlackView(){
		black_frame = (RelativeLayout) findViewById(R.id.black_frame);
	}

	/**
	 * 初始化列表
	 */
	private void initRecycleView() {
		// 初始化SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		workRecycleView = (RecyclerView) findViewById(R.id.work_recycleView);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		workRecycleView.setLayoutManager(layoutManager);//强制规定加载样式
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(GetWorkListService.class.getSimpleName(), "onRefresh");
				refreshGeneration++;
				new GetWorkListService().execute(REFRESH);
			}
		});

		// Posted so the spinner is shown once the layout is attached, and the first page is
		// fetched as a refresh.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				Log.e(GetWorkListService.class.getSimpleName(), "run");
				mSwipeRefreshLayout.setRefreshing(true);
				refreshGeneration++;
				new GetWorkListService().execute(REFRESH);
			}
		});

		workRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int totalItemCount = layoutManager.getItemCount(); // 总的条目数
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// Example with 20 items: last visible position 17 gives 20 < 20, false; position
				// 18 gives 20 < 21, so loading starts when the view is one row from the end.
				if (loadFlag && !loading && (totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD))) {
					// execute() runs onPreExecute synchronously, so loadFlag is already false when
					// loading is set on the next line.
					new GetWorkListService().execute(LOAD);
					loading = true;// loading设为true，避免重复加载数据
					Log.e(GetWorkListService.class.getSimpleName(), "LOAD MORE");
				}
			}
		});
	}

	/**
	 * 加载
	 *
	 * @param result
	 */
    @SuppressWarnings("unchecked")
    private void loadData(Map<String, Object> result) {
        // Appends to the same list instance the adapter holds, so notifying is enough to show the
        // new rows.
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
        Log.e(GetWorkListService.class.getSimpleName(), "listsize = " + list.size());
        workList.addAll(list);
        if (myRecyclerAdapter == null) {
			myRecyclerAdapter = new MyRecyclerAdapter(context, workList);
			workRecycleView.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * 刷新
	 *
	 * @param result
	 */
	@SuppressWarnings("unchecked")
    private void refreshData(Map<String, Object> result) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
		Log.e(GetWorkListService.class.getSimpleName(), "listsize = " + list.size());

		// Clears in place rather than replacing the list, because the adapter keeps a reference to
		// this exact instance.
		workList.clear();
		workList.addAll(list);
		if (myRecyclerAdapter == null) {
			myRecyclerAdapter = new MyRecyclerAdapter(context, workList);
			workRecycleView.setAdapter(myRecyclerAdapter);
		} else {
			myRecyclerAdapter.notifyDataSetChanged();
		}

		// An empty first page hides the list and shows the empty background instead.
		if (workList.size() == 0){
			mSwipeRefreshLayout.setVisibility(View.GONE);
			black_frame.setVisibility(View.VISIBLE);
		}else{
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			black_frame.setVisibility(View.GONE);
		}
	}

	class GetWorkListService extends AsyncTask<String, Void, Map<String, Object>> {
		private String source;
		/**
		 * Field initializers run when the task is constructed on the UI thread, so this captures
		 * the generation current when the task was created.
		 */
		private final int generation = refreshGeneration;

		@Override
		protected void onPreExecute() {
			Log.e(GetWorkListService.class.getSimpleName(), "onPreExecute");
			// This runs on the UI thread before the request, so scrolling cannot start another
			// load while any list request, refresh or load-more, is in flight. A response
			// carrying a full page sets it back to true, and so does a failed load-more.
			loadFlag = false;
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi dataApi = new IcityDataApi();
			Map<String, Object> workListObject = null;
			try {
				source = params[0];
				// Only a refresh resets the page; a load-more reuses the pageNum advanced by the
				// previous success.
				if (REFRESH.equals(source)) {
					pageNum = 1;
				}

				workListObject = dataApi.getWorkListInfo(
						context.getUserId_2(),  // 用户ID
						context.getUserAccount(), // 用户登录名
						TimeHelper.getCurrentTime(), // 获取当前时间
                        context.getAreaCode(), // 地区编码
                        type,// 办件类型
                        key,// 关键字
                        pageNum + "", // 当前页
                        Configuration.getPageSize() + ""); // 每页最大记录数

				// A res_code of "0" counts as success; any other code, a blank one, or an
				// exception returns null, which onPostExecute treats as failure.
				String resCode = StringHelper.convertToString(workListObject.get("res_code"));
				if (StringUtils.isNotBlank(resCode)
						&& "0".equals(resCode)) {
				} else {
					Log.e("GetWorkService", StringHelper.convertToString(workListObject.get("res_msg")));
					workListObject = null;
				}
			} catch (Exception e) {
				workListObject = null;
				e.printStackTrace();
			}
			return workListObject;
		}

		@SuppressWarnings("unchecked")
        @Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A load-more created before the latest refresh is discarded so its older page is not
			// appended to the new list; loadFlag is left to the refresh result, which sets it on
			// both outcomes.
			if (LOAD.equals(source) && generation != refreshGeneration) {
				loading = false;
				return;
			}
			// A null or empty result leaves the list and the page number as they were.
			if (result == null || result.isEmpty()) {
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				loading = false;
				// A failed refresh has already reset the page to 1, so paging waits for the next one.
				loadFlag = LOAD.equals(source);
			} else {
				// Advanced here, on the UI thread, only for a non-empty successful map, so a
				// failed page is requested again next time.
				pageNum++;//当前页加一
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}

				if(REFRESH.equals(source)){//刷新
					refreshData(result);
				}else{//加载
					loadData(result);
					loading = false;
				}

                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("searchList");
                // A page shorter than the page size is taken as the last one: with size 10, a page
                // of 7 rows stops further loads, while a page of exactly 10 allows another.
                if(list == null || list.size() < Configuration.getPageSize()){
					loadFlag = false;
				}else{
					loadFlag = true;
				}
				Log.e(GetWorkListService.class.getSimpleName(), result.toString());
			}

		}
	}


	/**
	 *工作搜索
	 */
	private void initSearch(){
		workSearchRl = (RelativeLayout) findViewById(R.id.work_search_rl);
		workSearchImg = (ImageView)findViewById(R.id.work_search_img);
		workSearchRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,WorkSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Binds each row map from the shared work list; it owns no copy, so the activity's changes
	 * show after a notify.
	 */
	public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>{
		private LayoutInflater inflater;
		private Context mContext;
		private List<Map<String, Object>> mDatas;

		public MyRecyclerAdapter(Context context,List<Map<String, Object>> datas){
			this.mContext = context;
			this.mDatas = datas;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final Map<String,Object> map = mDatas.get(position);
			holder.workInfoTv.setText(StringHelper.convertToString(map.get("BUSINESS_NAME")));
			String info = StringHelper.convertToString(map.get("DEPT_NAME"));
			String temp = StringHelper.convertToString(map.get("COMMITMENT_TIME"));
			// Appends the commitment time in working days only when present, e.g. department "A"
			// and time "5" give "A | 5个工作日".
			if(!"".equals(temp)){
				info += " | "+temp+"个工作日";
			}
			holder.workDeptTimeTv.setText(info);
			holder.workIsableTv.setText(StringHelper.convertToString(""));
			holder.workIsableTv.setVisibility(View.GONE);//暂不显示
			holder.work_info_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without a business key do nothing when tapped, so no detail request is
					// made.
					String id = StringHelper.convertToString(map.get("BUSINESS_KEY"));
					if(id != null && id.length() > 0){
						new GetWorkInfoService().execute(id);
					}
				}
			});

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.work_list_item_layout,parent,false);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;

		}
		class MyViewHolder extends RecyclerView.ViewHolder{

			TextView workInfoTv;
			TextView workDeptTimeTv;
			TextView workIsableTv;
			LinearLayout work_info_ll;

			public MyViewHolder(View view){
				super(view);
				this.work_info_ll = (LinearLayout) view.findViewById(R.id.work_info_ll);
				this.workInfoTv = (TextView) view.findViewById(R.id.work_info_tv);
				this.workDeptTimeTv = (TextView) view.findViewById(R.id.work_dept_time_tv);
				this.workIsableTv = (TextView) view.findViewById(R.id.work_isable_tv);
			}

		}
	}

	@SuppressWarnings("unchecked")
	private void setData(Map<String, Object> result, String business_key){
		businessIntro.clear();
		// Replaces the field with the map from the response, then tags it with the tapped key so
		// WorkGuideActivity receives both in one JSON string under "mapStr".
		businessIntro = (Map<String,Object>) result.get("businessIntro");
		businessIntro.put("BUSINESS_KEY", business_key);
		Intent intent = new Intent();
		intent.setClass(context,WorkGuideActivity.class);
		intent.putExtra("mapStr", JSONUtil.writeMapJSON(businessIntro));
		startActivity(intent);
	}

	/**
	 * 顶部
	 */
	private void initTop() {
		indextop = (RelativeLayout) findViewById(R.id.indextop);
		centerTitleTv = (TextView) findViewById(R.id.centerTitle_tv);
		myQuestionRl=(RelativeLayout) findViewById(R.id.my_question_rl);
		centerTitleTv.setText(name);
		centerTitleTv.getPaint().setFakeBoldText(true);
		myQuestionRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = context.getUserId_2();
				// A missing or empty user id sends the user to login instead of the question page.
				if (userId == null || "".equals(userId)) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent();
					intent.setClass(context,WorkMineQuestionActivity.class);
					startActivity(intent);
				}
			}
		});
	}


	/**
	 * Fetches the detail of one business by key; a failed or empty result does nothing, and a
	 * success opens the guide page through setData.
	 */
	class GetWorkInfoService extends AsyncTask<String, Void, Map<String,Object>> {
		private String business_key;

		@Override
		protected void onPreExecute() {
			Log.e(GetWorkListService.class.getSimpleName(), "onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected Map<String,Object> doInBackground(String... params) {
			IcityDataApi dataApi = new IcityDataApi();
			Map<String, Object> workInfoObject = null;
			// Stored on the task so onPostExecute can pass the key along, since the response map
			// is not shown to carry it.
			this.business_key = params[0];
			try {
				String userId = context.getUserId_2();
				String userAccount = context.getUserAccount();
				String currenttime = TimeHelper.getCurrentTime();

				workInfoObject = dataApi.getWorkBussinessIntro(userId,userAccount,currenttime,business_key);

				String resCode = StringHelper.convertToString(workInfoObject.get("res_code"));
				if (StringUtils.isNotBlank(resCode)
						&& "0".equals(resCode)) {
				} else {
					Log.e(GetWorkInfoService.class.getSimpleName(), StringHelper.convertToString(workInfoObject.get("res_msg")));
					workInfoObject = null;
				}
			} catch (Exception e) {
				workInfoObject = null;
				e.printStackTrace();
			}
			return workInfoObject;
		}

		@Override
		protected void onPostExecute(Map<String,Object> result) {
			super.onPostExecute(result);
			// A failure is only logged in the background and leaves the screen unchanged, with no
			// message to the user.
			if (result == null || result.isEmpty()) {
			} else {
				setData(result,business_key);
				Log.e(GetWorkInfoService.class.getSimpleName(), result.toString());
			}
		}
	}
}
