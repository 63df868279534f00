/*
 * Searches bus stations by name through the app's data API and lists the station names for the
 * user to choose from. onCreate reads the "stationName" extra, builds the views and runs
 * GetStaionsNameListTask. Its background step calls getStationsList, and its onPostExecute refills
 * stationResult and sends message 2 to mHandler to show or hide the list. Tapping a row opens
 * NewSmartBusLineListActivity for that station and waits for a result. A RETURN_FROM_LINEINFO
 * answer is passed back to this activity's caller, and then this activity finishes.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Description : 搜索站点界面
 */
public class NewSmartBusSearchingStationActivity extends BaseActivity{

    private BaseActivity context;
 
    private TextView topTitle;              //列表标题
    private TextView shareBtn;              //分享按钮
    private LayoutInflater mInflater;
    private String stationName;             //搜索的站点关键名
    private RelativeLayout reNull;
    private ListView resultList;
    private StationListAdapter searchResultAdapter;
    /**
     * STATION_NAME is the only key read from these maps. The adapter keeps a reference to this
     * same list, so the list must be refilled in place.
     */
    private List<Map<String,String>> stationResult=new ArrayList<Map<String, String>>();//地点搜索结果
    private static final int REQUEST_LINEINFO = 1;
    private static final int REQUEST_STATION = 3;
    /**
     * Result code matched in onActivityResult and passed on unchanged to this activity's own
     * caller.
     */
    private static final int RETURN_FROM_LINEINFO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_bus_searching_station);
        context = this;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stationName = getIntent().getStringExtra("stationName");
        initView();
        //执行搜索站点信息
        new GetStaionsNameListTask().execute(StringHelper.ConvertNumToString(stationName.trim()));
    }

    private void initView() {
        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);

        topTitle.setText("搜索站点");           //设置title文字
        shareBtn.setVisibility(View.GONE);           //除去分享按钮

        resultList = (ListView) findViewById(R.id.result_list);
        reNull = (RelativeLayout) findViewById(R.id.re_null);
        searchResultAdapter = new StationListAdapter();
        resultList.setAdapter(searchResultAdapter);
        // Stays hidden until message 2 finds stations.
        resultList.setVisibility(View.GONE);


        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the STATION_NAME value is passed on; position maps straight into
                // stationResult, which is also the adapter's list.
                OpenLineListinfoActivity(stationResult.get(position).get("STATION_NAME"));
            }
        });
    }

    /**
     * 打开线路列表界面
     * @param station 站点名称
     */
    private void OpenLineListinfoActivity(String station) {

        Intent intent=new Intent();
        intent.setClass(context, NewSmartBusLineListActivity.class);
        intent.putExtra("station_name", station);
        // Started under REQUEST_STATION so that onActivityResult can recognise the return.
        startActivityForResult(intent,REQUEST_STATION);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code is ignored, and this screen stays open.
        if(requestCode == REQUEST_STATION && resultCode==RETURN_FROM_LINEINFO){
            Intent intent = new Intent();
            // The data intent is empty, so only the code travels back.
            setResult(RETURN_FROM_LINEINFO, intent);
            finish();
        }


    }
    class StationListAdapter extends BaseAdapter {

        private List<Map<String, String>> stationsList;
        private String type="1";


        public StationListAdapter() {
            // The adapter keeps the stationResult reference it finds at construction, so
            // onPostExecute clears and refills that same list for the adapter to see the change.
            this.stationsList = stationResult;
        }

        @Override
        public int getCount() {
            return stationsList == null ? 0: stationsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list or for a position at or past the end.
            return stationsList == null || stationsList.size() == 0 || stationsList.size()<= position ? null : stationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = stationsList.get(position);
            StationHolder holder = null;
            if (convertView == null) {
                // Rows are inflated with a null parent and reused through the StationHolder tag.
                convertView = mInflater.inflate(R.layout.smart_bus_new_search_result_station_item_layout, null);
                holder = new StationHolder();
                holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
                convertView.setTag(holder);
            } else {
                holder = (StationHolder) convertView.getTag();
            }
            holder.stationName.setText(map.get("STATION_NAME"));
            return convertView;
        }
        private class StationHolder {
            private TextView stationName;
        }
    }
    //查询站点信息
    class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, String>>> {
        // 异步查询站点数据
        @Override
        protected List<Map<String, String>> doInBackground(String... params) {

            Log.e("GetLinesListTask", "doInBackground..." + params[0]);
            IcityDataApi api = new IcityDataApi();
            String stationName = params[0];

            Map<String, Object> result = null;
            List<Map<String, String>> infoMaplist = null;
            String resultCode = null;
            try {
                // Runs off the main thread. Any exception, including one from a null result map,
                // is caught and printed, and infoMaplist stays null.
                result = api.getStationsList(context.getUserId_2(), context.getUserAccount(), stationName);
                resultCode = StringHelper.convertToString(result.get("res_code"));
                // Only a res_code of "0" counts as success; otherwise res_msg is logged and null
                // is returned.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    // Unchecked cast: the entries are taken to be string maps.
                    infoMaplist = (List<Map<String, String>>) result.get("station_name_list");

                } else {
                    Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infoMaplist;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {

            super.onPostExecute(result);
            // Runs on the main thread, so stationResult can be changed here before the handler
            // redraws the list.
            if (stationResult == null) {
                stationResult = new ArrayList<Map<String, String>>();
            } else {
                stationResult.clear();
            }

            if (result != null) {
                Map<String, String> maps = new HashMap<String, String>();
                // The list's toString form is passed to savaInitParams under the station_name_list
                // key.
                maps.put("station_name_list", result.toString());
                context.savaInitParams(maps);
                stationResult.addAll(result);

            } else {
                // Null covers both a failed call and a non-zero code. A successful but empty list
                // shows no toast and leaves the list hidden.
                Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
            }

            // Sent in every case, so the list's visibility always matches the new contents.
            mHandler.sendEmptyMessage(2);
        }
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //搜索站点
                case 2:
                    // This screen never shows re_null; an empty result only hides the list.
                    if(stationResult.size() > 0){
                        resultList.setVisibility(View.VISIBLE);
                        searchResultAdapter.notifyDataSetChanged();
                    }else{
                        resultList.setVisibility(View.GONE);
                    }
            }
        }
    };

}
