/*
 * Shows a list of bus transfer plans from a route result passed in the intent, with the start and
 * end names it was launched with. onCreate reads the three extras before initView, which fills the
 * header, the count title and the list from them.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

/**
 * 新版智能公交线路表
 */
public class NewSmartBusTransferListActivity extends BaseActivity {

    /**
     * Start and end names shown in the two position fields; null if the extra was not sent, which
     * leaves the fields empty.
     */
    private String startNode;
    private String endNode;

    private Context context;
    private LayoutInflater mInflater;
    private TextView topTitle,toMap;
    private TextView startPosition, endPosition;
    private TextView listTitle;
    private ListView transferList; //换乘方案列表
    private BusResultListAdapter brlAdapter;
    private BusRouteResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_bus_transfer_list);
        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        startNode = getIntent().getStringExtra("StartNode");
        endNode = getIntent().getStringExtra("EndNode");
        // result must be present in the intent: initView reads its path count and hands it to the
        // list adapter with no null check.
        result = getIntent().getParcelableExtra("result");

        //初始化页面控件
        initView();

    }

    /**
     * 初始化页面控件、事件等
     */
    private void initView(){
        topTitle = (TextView) findViewById(R.id.centerTitle);
        toMap = (TextView) findViewById(R.id.shareButton);
        startPosition = (TextView) findViewById(R.id.start_position);
        endPosition = (TextView) findViewById(R.id.end_position);
        startPosition.setText(startNode);
        endPosition.setText(endNode);
        listTitle = (TextView) findViewById(R.id.line_list_title);
        transferList = (ListView) findViewById(R.id.transfer_list);

        topTitle.setText("推荐线路");
        // The format string receives the number of paths, so a result holding three paths puts 3
        // into the title.
        listTitle.setText(context.getString(R.string.smart_bus_transfer_list_txt, result.getPaths().size()));
        // The header's map button is hidden because this screen has no map view.
        toMap.setVisibility(View.GONE); //不需要显示地图

        brlAdapter = new BusResultListAdapter(this, result);
        transferList.setAdapter(brlAdapter);
    }
}
