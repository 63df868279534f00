/*
 * Shows the transfer details of one bus route: it reads a route path and its route result from the
 * launching intent, fills the title and description through AMapUtil, and lists the path's steps
 * with BusSegmentListAdapter. The top-right button forwards both objects unchanged to the map view
 * of the same route.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AMapUtil;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferMapInfoActivity;

@SuppressLint("ResourceAsColor")
public class BusTransferInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BusTransferInfoActivity.class.getSimpleName();
	private Context context;
	private TextView topTitle;
	private TextView topMap;
	private TextView busLineInfo;
	private TextView busLineTitle;
	private ListView transferInfoList;
	private BusSegmentListAdapter mBusSegmentListAdapter;
	private BusPath mBuspath;
	private BusRouteResult mBusRouteResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_transfer_info);
		context = this;
		// Intent data is read before initView because initView builds the title, description and
		// segment list from mBuspath.
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		Intent intent = this.getIntent();
		if(intent != null){
			// Both extras are passed on as-is by toMap under the same keys, so the map screen
			// receives the same path and result.
			mBuspath = intent.getParcelableExtra("bus_path");
			mBusRouteResult = intent.getParcelableExtra("bus_result");
		}
	}
	
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		topMap = (TextView) findViewById(R.id.shareButton);
		busLineTitle = (TextView) findViewById(R.id.bus_line_title);
		busLineInfo = (TextView) findViewById(R.id.bus_line_info);
		transferInfoList = (ListView) findViewById(R.id.transfer_info_list_view);
		
		topTitle.setText("换乘详情");
		topMap.setText("查看地图");
		busLineTitle.setText(AMapUtil.getBusPathTitle(mBuspath));
		busLineInfo.setText(AMapUtil.getBusPathDes(mBuspath));
		topMap.setOnClickListener(this);
		mBusSegmentListAdapter = new BusSegmentListAdapter(this, mBuspath.getSteps());
		transferInfoList.setAdapter(mBusSegmentListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Only the share button is given this listener, so it is the only id handled.
		switch (v.getId()) {
			case R.id.shareButton:
				toMap(); break;
		}
	}
	
	private void toMap() {
		Intent intent = new Intent();
		intent.setClass(context, New2BusTransferMapInfoActivity.class);
		intent.putExtra("bus_path", mBuspath);
		intent.putExtra("bus_result", mBusRouteResult);
		startActivity(intent);
	}
}
