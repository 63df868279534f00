/*
 * Lists wallet earnings for the startDate–endDate range from the Intent, loading 20 rows at a time
 * into an EasyRecyclerView. getData(REFRESH) restarts at row 1, and the adapter's load-more footer
 * calls getData(LOADMORE) to continue after the totalCount rows already received. An empty page
 * shows the empty view on refresh or ends paging on load-more. A filter panel slides down and back
 * and highlights the chosen item, but getData takes no filter value, so the choice does not change
 * the query.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.adapter.DetailsAdapter;
import com.bribetor.icity.util.AndroidHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

/**
 * 收益明细界面
 */
public class WalletProfitDetailsActivity extends BaseActivity {
	
	private BaseActivity context;
	
	private TextView centerTitle;
	
	private TextView line;
	
	private TextView rightBtn; //筛选
	
	private EasyRecyclerView detailsRv;
	
	private DetailsAdapter adapter;
	
	private LinearLayout filterLl;
	
	/**
	 * Currently highlighted filter item; it is reset to the unchecked style before another one is
	 * highlighted, and it stays null until the first click.
	 */
	private TextView lastClickItem = null;//上一次点击的筛选项
	
	private TextView allTv;
	
	private TextView inTv;
	
	private TextView outTv;
	
	private TextView earningTv;
	
	private TextView consumeTv;
	
	private TextView filterBgTv;
	
	/**
	 * Set by openFilter and cleared by closeFilter; the right button reads it to decide which of
	 * the two to call.
	 */
	private boolean isFilterShow = false;//筛选框是否显示
	
	public  static final String LOADMORE = "load_more";
	
	public  static final String REFRESH = "refresh";
	
	/**
	 * Page size, sent as a string with each request.
	 */
	public  static final String QUERY_NUMBER = "20";
	
	/**
	 * Rows received so far; the next request starts at totalCount + 1, e.g. after two full pages
	 * of 20 the next beginNum is "41".
	 */
	private int totalCount = 0;//已获取的数据量
	//开始时间
	private String beginDate;
	//结束时间
	private String endDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_details);
		context = this;
		
		// Either extra is null if the caller did not supply it, and it is passed on to the server
		// as is.
		beginDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		
		initTopView();
		initCircleListView();
		initFilterView();

		getData(REFRESH);
	}
	
	/**
	 * 头部控件初始化
	 */
	private void initTopView(){
		centerTitle = (TextView)findViewById(R.id.center_title);
		line = (TextView)findViewById(R.id.top_line);
		rightBtn = (TextView)findViewById(R.id.right_btn);
		
		centerTitle.setText("钱包收益明细");
		line.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the button's space but hides it, and it gets no touches, so the filter
		// toggle below cannot be used while it stays hidden.
		rightBtn.setVisibility(View.INVISIBLE);
		
		rightBtn.setText("筛选");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//筛选
				if(isFilterShow){
					closeFilter();
				}else{
					openFilter();
				}
			}
		});
		
	}
	/**
	 * 筛选初始化
	 */
	private void initFilterView(){
		filterLl = (LinearLayout)findViewById(R.id.filter_ll);
		allTv = (TextView)findViewById(R.id.all_tv);
		inTv = (TextView)findViewById(R.id.in_tv);
		outTv = (TextView)findViewById(R.id.out_tv);
		earningTv = (TextView)findViewById(R.id.earning_tv);
		consumeTv = (TextView)findViewById(R.id.consume_tv);
		filterBgTv = (TextView)findViewById(R.id.filter_bg_tv);
		
		allTv.setOnClickListener(filterItemClick);
		inTv.setOnClickListener(filterItemClick);
		outTv.setOnClickListener(filterItemClick);
		earningTv.setOnClickListener(filterItemClick);
		consumeTv.setOnClickListener(filterItemClick);
		filterBgTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFilter();
			}
		});
	}
	
	private void openFilter(){
		isFilterShow = true;
		rightBtn.setText("取消");
		// Slides the panel down 108dp over 800 ms; the dimming background, whose tap closes the
		// panel, appears only once the slide ends.
		ObjectAnimator animator = ObjectAnimator.ofFloat(filterLl,"translationY",new float[]{0,AndroidHelper.dp2px(context,108f)}).setDuration(800);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				filterBgTv.setVisibility(View.VISIBLE);
			}
		});
		animator.start();
	}
	/**
	 * Hides the background at once, then slides the panel back from 108dp to 0; both animations
	 * use fixed start values, not the panel's current position.
	 */
	private void closeFilter(){
		isFilterShow = false;
		rightBtn.setText("筛选");
		filterBgTv.setVisibility(View.GONE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(filterLl,"translationY",new float[]{AndroidHelper.dp2px(context,108f),0}).setDuration(800);
		animator.start();
	}
	private void initCircleListView(){
		detailsRv = (EasyRecyclerView)findViewById(R.id.details_rv);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		detailsRv.setLayoutManager(linearLayoutManager);
		detailsRv.setRefreshing(false,false);
		
		adapter = new DetailsAdapter(context,"profit");
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
			}
		});

		//添加更多
		adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				getData(LOADMORE);
			}
		});
		//没有更多
		adapter.setNoMore(R.layout.view_nomore);

		//加载出错点击重新加载
		adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
			@Override
			public void onErrorShow() {
			}

			@Override
			public void onErrorClick() {
				// After a failed load-more pauses the footer, tapping the error layout resumes
				// loading, which calls onLoadMore again.
				adapter.resumeMore();
			}
		});
		//空状态信息
		detailsRv.setEmptyView(R.layout.wallet_details_empty_layout);
		//progress view
		detailsRv.setProgressView(R.layout.view_progress);

		// The progress view stays up until the adapter gets rows or showError/showEmpty is called
		// in getData.
		detailsRv.setAdapterWithProgress(adapter);
	}

	
	/**
	 * Unhighlights the previous item, records and highlights the tapped one, then closes the
	 * panel; the same handler serves all five items.
	 */
	View.OnClickListener filterItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(lastClickItem != null){
				lastClickItem.setBackgroundResource(R.drawable.wallet_un_checked_bg);
				lastClickItem.setTextColor(context.getResources().getColor(R.color.color_255_92_92));
			}
			if(v.getId() == R.id.all_tv){//全部记录
				lastClickItem = allTv;
			}else if(v.getId() == R.id.in_tv){//转入
				lastClickItem = inTv;
			}else if(v.getId() == R.id.out_tv){//转出
				lastClickItem = outTv;
			}else if(v.getId() == R.id.earning_tv){//赚钱
				lastClickItem = earningTv;
			}else if(v.getId() == R.id.consume_tv){//消费
				lastClickItem = consumeTv;
			}
			((TextView)v).setBackgroundResource(R.drawable.wallet_checked_bg);
			((TextView)v).setTextColor(context.getResources().getColor(R.color.white));
			closeFilter();
		}
	};
	
	/**
	 * 获取数据
	 */
	private void getData(final String loadType){
		// Compares with the same literal as REFRESH; a refresh restarts at row 1.
		if("refresh".equals(loadType)){
			totalCount = 0;
		}
		String beginNum = String.valueOf(totalCount + 1);
		IcityClient.getInstance().walletProfitDetailsInfo(getUserId_2(), QUERY_NUMBER, beginNum, endDate, beginDate, new MapResponseCallBack() {
			@Override
			public void onError(Throwable ex) {
				super.onError(ex);
				Toast.makeText(context,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
				// A refresh failure replaces the list with the error view; a load-more failure
				// pauses the footer and keeps the rows already shown.
				if("refresh".equals(loadType)){
					detailsRv.showError();
				}else{
					adapter.pauseMore();
				}
			}



			@Override
			public void onFail(String msg) {
				Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
				if("refresh".equals(loadType)){
					detailsRv.showError();
				}else{
					adapter.pauseMore();
				}
			}

			@Override
			public void onSuccess(Map resMap) {
				Map<String,Object> dataMap = (Map<String, Object>) resMap.get("data");
				List<Map<String,Object>> dataList = (List<Map<String, Object>>) dataMap.get("list");
				// Rows are added and counted only when the page is non-empty; a refresh clears old
				// rows only at this point, so they stay visible while the request runs.
				if(dataList != null && dataList.size() > 0){
					totalCount += dataList.size();
					if(loadType.equals("refresh")){
						adapter.clear();
					}
					adapter.addAll(dataList);
				}else{
					if(loadType.equals("refresh")){
						detailsRv.showEmpty();
					}else{
						adapter.stopMore();
					}
				}
			}
		});
	}

}
