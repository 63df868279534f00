/*
 * Builds a campaign detail screen. onCreate sets the layout, reads the "key" intent extra through
 * getInputData, and then calls initView. initView looks up the top bar first, then the picture,
 * the title and info, the time, address, cost and detail text views, and finally the bottom button
 * with its click listener. Nothing here fills these views with text or images.
 */
package com.bribetor.icity.ui.campaign;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

public class CampaignActivity extends BaseActivity {

	/**
	 * Holds this activity typed as BaseActivity; it is assigned in onCreate before any view setup
	 * runs.
	 */
	private BaseActivity context;

	private RelativeLayout top;
	private TextView topTitle;

	// 图片
	private ImageView headPic;

	// 活动内容
	private TextView campaignTitle;
	private TextView campaignInfo;

	// 时间地点费用
	private TextView cTimeInfo;
	private TextView cAddrInfo;
	private TextView cCostInfo;
	private TextView campaign_detail;

	private TextView bottomTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将inflateLayout设置到窗口内部
		setContentView(R.layout.activity_campaign);
		// This is set before getInputData and initView, so both can rely on it.
		context = CampaignActivity.this;
		// 获取传入数据
		getInputData();
		// 初始化视图数据
		initView();
	}

	/**
	 * 方法说明:获取传入数据
	 */
	private void getInputData() {
		// The extra's value is read but not stored in any field.
		this.getIntent().getStringExtra("key");
	}

	/**
	 * 方法说明:初始化视图数据
	 */
	private void initView() {
		// 初始化TopView
		initTopView();

		// 图片
		headPic = (ImageView) findViewById(R.id.head_pic);

		// 活动内容
		campaignTitle = (TextView) findViewById(R.id.campaign_title);
		campaignInfo = (TextView) findViewById(R.id.campaign_info);

		// 时间地点费用
		cTimeInfo = (TextView) findViewById(R.id.c_time_info);
		cAddrInfo = (TextView) findViewById(R.id.c_addr_info);
		cCostInfo = (TextView) findViewById(R.id.c_cost_info);
		campaign_detail = (TextView) findViewById(R.id.campaign_detail);

		// 初始化BottomView
		initBottomView();
	}

	/**
	 * 方法说明:初始化BottomView
	 */
	private void initBottomView() {
		bottomTv = (TextView) findViewById(R.id.bottom_tv);
		// The bottom button receives a listener whose onClick has an empty body.
		bottomTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 方法说明:初始化TopView
	 */
	private void initTopView() {
		// 获取顶部View
		top = (RelativeLayout) findViewById(R.id.top);
		topTitle = (TextView) findViewById(R.id.top_title);
	}

}
