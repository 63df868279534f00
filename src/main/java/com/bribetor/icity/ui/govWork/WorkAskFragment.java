/*
 * Shows a paged list of questions and their latest answers for one business, fetched over the
 * network, with emoticon codes drawn as images. onCreateView parses mParam1 as JSON to get
 * business_key, fills the static emoticon lists and builds the views. The first posted refresh,
 * pull-to-refresh and onResume each run GetQuestionListService with REFRESH. Scrolling near the
 * end runs it with LOAD and the last row's CREATE_TIME. onPostExecute replaces or appends to
 * questionList, which the adapter holds by reference, and sets the loadFlag and loading gates that
 * decide when the next page may be requested.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 问答
 *
 */
public class WorkAskFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * JSON text holding the business info; getInputData parses it into businessIntro.
	 */
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;
	private View view;
	private BaseActivity context;
	private SwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新控件
	private RecyclerView askRecycleview;
	/**
	 * True from the moment the scroll listener starts a LOAD until that LOAD's onPostExecute runs,
	 * so one scroll burst starts only one page request.
	 */
	private Boolean loading = false;
	private final static String REFRESH = "1";//刷新
	private final static String LOAD = "2";//加载
	/**
	 * With 20 rows, 20 < last + 3 holds once the last visible position reaches 18, so the next
	 * page is requested when at most one row remains below the screen.
	 */
	public static final int VISIBLE_THRESHOLD = 3;// 分页拉取容错数量
	/**
	 * Every task clears this in onPreExecute, and it becomes true again only after a successful
	 * response with a full page, so paging pauses while any request runs and stops after a short
	 * page.
	 */
	private boolean loadFlag = true;//分页加载的标识，默认为可以加载

	MyRecyclerAdapter myRecyclerAdapter;
	private TextView askAcitonTv;

	/**
	 * The adapter receives this same instance, so it is cleared and appended in place and never
	 * reassigned; otherwise notifyDataSetChanged would show stale rows.
	 */
	private List<Map<String, Object>> questionList = new ArrayList<>();// 问题列表

	/**
	 * Static lists shared by all instances, appended in getInputData and cleared in onDestroy;
	 * expressionList holds both emoticon sets and drives msgConvert.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	public static List<Expression> expressionNewList = new ArrayList<Expression>();
	/**
	 * Stays -1 until getInputData reads the dimension; the image getter uses it as the square size
	 * of each emoticon.
	 */
	private int expression_wh = -1;// 表情的宽高

	private RelativeLayout black_frame;

	Map<String, Object> businessIntro = new HashMap<String, Object>();// 业务相关信息
	/**
	 * Sent with each list request and passed to the ask-question screen, so both work on the same
	 * business.
	 */
	private String business_key = "";// 业务key
	List<Map<String, Object>> list = new ArrayList<>();

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment WorkAskFragment.
	 */
	public static WorkAskFragment newInstance(String param1, String param2) {
		WorkAskFragment fragment = new WorkAskFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public WorkAskFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context must be set before getInputData reads resources, and view must be inflated
		// before initView looks up children.
		view = inflater.inflate(R.layout.fragment_work_ask, container, false);
		context = (BaseActivity) getActivity();
		getInputData();
		initView();
		return view;
	}

	/**
	 * 获取参数
	 */
	private void getInputData(){
		businessIntro = JSONUtil.readJsonMapObject(mParam1);
		// businessIntro.get("BUSINESS_KEY") goes through StringHelper.convertToString before being
		// stored.
		business_key = StringHelper.convertToString(businessIntro.get("BUSINESS_KEY"));
		expression_wh = (int) context.getResources().getDimension(R.dimen.chat_expression_wh_27);

        // Each cache is built once, when still null, and reused by later instances.
        if (Cache.FACE_LIST == null){
            Cache.FACE_LIST = InitExpression.initExpression();
        }
        if (Cache.FACE_NEW_LIST == null){
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }

		// Appends rather than replaces, so the clear in onDestroy is what keeps a later instance
		// from adding the same entries again.
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		// Fallback when both cached lists were empty: the sets are rebuilt directly.
		if (expressionList == null || expressionList.size() == 0) {
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		// black_frame is only looked up in initBlackView, after the refresh is posted; that is
		// fine because refreshData runs only when the posted task finishes later.
		initBottemView();
		initRecycleView();
		initBlackView();
	}

	/**
	 * 初始化recycleview
	 */
	private void initRecycleView(){
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swiperefreshlayout);// 下拉刷新控件
		askRecycleview = (RecyclerView)view.findViewById(R.id.ask_recycleview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		askRecycleview.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetQuestionListService().execute(REFRESH);
			}
		});

		// Posting waits until the layout is attached, so the spinner shows before the first
		// REFRESH starts; onResume also starts a REFRESH, so opening the screen may run two.
		mSwipeRefreshLayout.post(new Runnable(){
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				new GetQuestionListService().execute(REFRESH);
			}
		});

		askRecycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

				if (loadFlag && !loading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)) {
					// The last row's CREATE_TIME marks where the next page starts; with an empty
					// list it is "".
					String endTime = questionList.size() > 0 ? StringHelper.convertToString(questionList.get(questionList.size()-1).get("CREATE_TIME")) : "";
					new GetQuestionListService().execute(LOAD, endTime);
					// Cleared when a LOAD finishes, in onPostExecute.
					loading = true;
				}

			}
		});
	}

	/**
	 * 初始化底部view
	 */
	private void initBottemView(){
		askAcitonTv = (TextView)view.findViewById(R.id.ask_aciton_tv);
		askAcitonTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发表问题 根据业务key信息
				Intent intent = new Intent();
				intent.setClass(context, WorkAskQuestionActivity.class);
				intent.putExtra("business_key", business_key);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化无内容view
	 */
	private void initBlackView(){
		black_frame = (RelativeLayout) view.findViewById(R.id.black_frame);
		black_frame.setVisibility(View.GONE);
	}

	/**
	 * 加载数据
	 * @param result
	 */
	private void loadData(Map<String, Object> result){
		// Appends one page; a null or missing "questions" entry adds nothing. The adapter is still
		// created here in case a LOAD finishes before any REFRESH.
		List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("questions");
		if(list != null && list.size()>0){
			questionList.addAll(list);
		}
		if(myRecyclerAdapter == null){
			myRecyclerAdapter = new MyRecyclerAdapter(context, questionList);
			askRecycleview.setAdapter(myRecyclerAdapter);
		}else{
			myRecyclerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新数据
	 * @param result
	 */
	private void refreshData(Map<String, Object> result){
		List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("questions");
		// Clearing first means a response with no questions empties the list, which then switches
		// to the no-content view.
		questionList.clear();
		if(list != null && list.size()>0){
			questionList.addAll(list);
		}

		if(myRecyclerAdapter == null){
			myRecyclerAdapter = new MyRecyclerAdapter(context, questionList);
			askRecycleview.setAdapter(myRecyclerAdapter);
		}else{
			myRecyclerAdapter.notifyDataSetChanged();
		}

		// Hiding the swipe layout also hides its spinner; the no-content frame takes its place.
		if(questionList.size() == 0){//如果没有问题需要显示出无内容界面
			mSwipeRefreshLayout.setVisibility(View.GONE);
			black_frame.setVisibility(View.VISIBLE);
		}else{
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			black_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * 将文本内容中的表情字符转换为表情图片
	 * @param content
	 * @return
	 */
	private String msgConvert(String content) {
		// Codes are replaced in list order, so a code that contains an earlier code has already
		// been altered by the time its own turn comes.
		for (int i = 0; i < expressionList.size(); i++) {
			content = content.replace(expressionList.get(i).code, "<img src=\""
					+ expressionList.get(i).drableId + "\" />");
		}
		return content;
	}

	/**
	 * 替换空格和回车键为特殊字符
	 * @param str
	 * @return
	 */
	private String replaceSpaceToCode(String str){
		// Blank or null input gives "", so the chained calls never see null.
		String rt = "";
		if(StringUtils.isNotBlank(str)){
			// HTML-encoding first makes characters like < in user text show as text under
			// Html.fromHtml. &nbsp; keeps runs of spaces, and <br/> keeps line breaks.
			rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return rt;
	}

	// 自定义的图片解析器
	final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// 根据id从res/drawable中获取到对应表情的资源id
			int rId;
			try {
				// The img src is the drawable id that msgConvert wrote; a non-numeric src yields
				// no drawable.
				rId = Integer.parseInt(source);// 把资源id解析为int类型
			} catch (NumberFormatException e) {
				return null;
			}
			Drawable drawable;
			try {
				drawable = context.getResources().getDrawable(rId);// 获取指定id对应的drawable
			} catch (Resources.NotFoundException e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			// Without bounds the drawable would have zero size; each emoticon is drawn as an
			// expression_wh square.
			drawable.setBounds(0, 0, expression_wh, expression_wh);
			return drawable;
		}

	};

	/**
	 * 界面退出时清空静态资源
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Empties the shared static lists so the next instance's getInputData starts from nothing.
		expressionList.clear();
		expressionNewList.clear();
	}

	/**
	 * 问题列表
	 */
	class GetQuestionListService extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Set from params[0] in doInBackground and read in onPostExecute to choose between
		 * replacing and appending.
		 */
		private String type;

		@Override
		protected void onPreExecute() {
			// Blocks scroll paging while this request runs; onPostExecute restores it only on a
			// full page.
			loadFlag = false;
			super.onPreExecute();
		}

		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> workQuestionList = null;
			try {
				if(params != null && params.length>0){
					type = params[0];
				}

				String endTime = "";
				// LOAD uses the CREATE_TIME of the last row held when paging started, passed in
				// from the UI thread. REFRESH leaves endTime empty, so it always asks for the first page.
				if(LOAD.equals(type)){
					if(params.length > 1 && params[1] != null){
						endTime = params[1];
					}
				}

				// Sends the user's id and account, the current time, endTime ("" for the first
				// page), the page size as text and business_key.
				workQuestionList = api.getWorkQuestionList(context.getUserId_2(), context.getUserAccount(),
						TimeHelper.getCurrentTime(), endTime, "" + Configuration.getPageSize(), business_key);

				String resultCode = StringHelper.convertToString(workQuestionList.get("res_code"));
				// Only a res_code of exactly "0" counts as success; any other code, a blank one or
				// an exception returns null.
				if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {// 请求失败
					workQuestionList = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				workQuestionList = null;
			}
			return workQuestionList;
		}

		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if(mSwipeRefreshLayout != null){
				mSwipeRefreshLayout.setRefreshing(false);
			}
			// On failure the spinner stops and the list is left unchanged. loadFlag stays false
			// from onPreExecute, so paging halts until a later request returns a full page.
			if (result != null && !result.isEmpty()) {

				if(REFRESH.equals(type)){
					refreshData(result);
				}else{
					loadData(result);
					// Clearing loading here lets the scroll listener start the next page.
					loading = false;
				}

				List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("questions");
				// With a page size of 10, a response of 10 rows allows another page, while 7 rows
				// means the end was reached.
				if(list !=null && list.size() >= Configuration.getPageSize()){
					loadFlag = true;
				}else{
					loadFlag = false;
				}
			}else if(LOAD.equals(type)){
				loading = false;
			}
		}
	}

	public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
		private List<Map<String, Object>> mDatas;
		private Context mContext;
		private LayoutInflater inflater;

		public MyRecyclerAdapter(Context context,List<Map<String, Object>> datas){
			mContext=context;
			mDatas=datas;
			inflater=LayoutInflater.from(mContext);
		}

		@Override
		public int getItemCount() {
			// mDatas is questionList itself, so the count follows every clear and append.
			return mDatas.size();
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final Map<String, Object> map = mDatas.get(position);


			// Spaces and newlines are escaped before the emoticon tags are inserted. Reversing the
			// order would turn the space inside "<img src=" into &nbsp; and break the tag.
			String contentAsk = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("CONTENT"))));
			Spanned result = Html.fromHtml(contentAsk,imageGetterResource,null);
			holder.askTitleTv.setText(result);
			holder.askTitleTv.getPaint().setFakeBoldText(true);//加粗显示

			String count = StringHelper.convertToString(map.get("ANSWER_COUNT"));
			// When no answer map is present, both answer views are hidden and the count shows 0
			// whatever ANSWER_COUNT says.
			Map<String,Object> answerMap = (Map<String,Object>)map.get("answer");
			if(answerMap != null && answerMap.size()>0){
				holder.answerTv.setVisibility(View.VISIBLE);
				holder.answerTimeTv.setVisibility(View.VISIBLE);
				String contentAnswer = msgConvert(replaceSpaceToCode(StringHelper.convertToString(answerMap.get("CONTENT"))));
				Spanned resultAnswer = Html.fromHtml(contentAnswer,imageGetterResource,null);
				holder.answerTv.setText(resultAnswer);

				String time = StringHelper.convertToString(answerMap.get("CREATE_TIME"));
				holder.answerTimeTv.setText("最后回答:"+ TimerConversStrHelper.getTimeStr(time));
			}else{
				holder.answerTv.setVisibility(View.GONE);
				holder.answerTimeTv.setVisibility(View.GONE);
				count = "0";
			}
			holder.answerCountTv.setText(count +"个回答");

			// The listener is set again on each bind and captures this row's map, so a recycled
			// holder opens the question it now shows.
			holder.askFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//问题详情
					Intent intent = new Intent();
					intent.setClass(context, WorkQuestionDetailActivity.class);
					intent.putExtra("key", StringHelper.convertToString(map.get("QUESTION_KEY")));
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
			TextView askTitleTv;// 问题
			TextView answerTv;// 回答
			TextView answerCountTv;// 回答数
			TextView answerTimeTv;// 回答时间

			/**
			 * Looks each child view up once per holder so binding does no findViewById calls.
			 */
			public MyViewHolder(View view) {
				super(view);
				askFrame = (LinearLayout)view.findViewById(R.id.ask_frame);
				askTitleTv = (TextView)view.findViewById(R.id.ask_title_tv);
				answerTv = (TextView)view.findViewById(R.id.answer_tv);
				answerCountTv = (TextView)view.findViewById(R.id.answer_count_tv);
				answerTimeTv = (TextView)view.findViewById(R.id.answer_time_tv);
			}
		}
	}

	/**
	 * 在界面重新打开时刷新数据
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so a question posted in the ask screen appears on return; the list
		// is replaced, not appended.
		new GetQuestionListService().execute(REFRESH);
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
