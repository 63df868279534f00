/*
 * Lists the bus transfer routes between two stops. The start and end names and an AMap
 * BusRouteResult come from the launching Intent, and the result goes to BusResultListAdapter for
 * display.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

public class SmartBusTransferListActivity extends BaseActivity {
	private Context context;
	private BusRouteResult result;
	private BusResultListAdapter brlAdapter;
	
	private String startNode; 
	private String endNode;
	private TextView topTitle;
	private TextView listTitle;
	private TextView toMap;
	private ListView transferList;
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, which it must precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_bus_transfer_list);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startNode = getIntent().getStringExtra("StartNode");
		endNode = getIntent().getStringExtra("EndNode");
		// result must be present: initView reads its paths without a null check.
		result = (BusRouteResult) getIntent().getParcelableExtra("result");
		initView();
	}
	
	private void initView(){
		topTitle = (TextView) findViewById(R.id.centerTitle);
		toMap = (TextView) findViewById(R.id.shareButton);
		listTitle = (TextView) findViewById(R.id.line_list_title);
		transferList = (ListView) findViewById(R.id.transfer_list);
		
		topTitle.setText(startNode+" → "+endNode);
		// The header is a formatted string resource filled with the path count, so a result with 3
		// paths passes 3.
		listTitle.setText(context.getString(R.string.smart_bus_transfer_list_txt,
				result.getPaths().size()));
		// This screen hides the header's right-hand button.
		toMap.setVisibility(View.GONE);
		brlAdapter = new BusResultListAdapter(this, result);
		transferList.setAdapter(brlAdapter);
	}
}
