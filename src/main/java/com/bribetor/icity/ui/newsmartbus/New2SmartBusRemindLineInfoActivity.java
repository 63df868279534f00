/*
 * Lets the user pick a stop on one bus line, in either direction, to set a reminder for. onCreate
 * reads the line number, name and direction from the intent. It starts two GetLinesListTask runs
 * that cache the first and last stop of the up ("1") and down ("0") directions in upLine and
 * downLine, and a GetLineInfoTask that loads the stop list for the current direction. The tasks
 * report back through mHandler: message 0 redraws the endpoints label for isUpDown, 4 redraws the
 * stop list, and 6 only closes the loading dialog. Tapping a stop opens the detail screen with
 * request code 1, and a result code of 1 from it closes this screen with the same result.
 */
package com.bribetor.icity.ui.newsmartbus;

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

public class New2SmartBusRemindLineInfoActivity extends BaseActivity {
    private BaseActivity context;
    private LayoutInflater mInflater;

    private TextView topTitle;
    private TextView shareBtn;
    private TextView lineNameTextView;
    private TextView lineInfoTextView;

    private RelativeLayout lineDirSwitchBtn;

    private ListView stationsListView;

    private StationListAdapter stationListAdapter;

    private String lineNo;
    private String lineName;
    private String lineInfo;
    /**
     * StationListAdapter keeps a reference to this same list object, so GetLineInfoTask refills it
     * in place with clear and addAll for the adapter to see the new stops.
     */
    private List<Map<String, Object>> lineStationsList = new ArrayList<Map<String,Object>>();
    /**
     * This must be set before a GetLineInfoTask starts, because message 0 and the station click
     * both read it.
     */
    private String isUpDown = "1";     // 1-上行  0-下行
    /**
     * Cached endpoint rows, one per direction. Each stays null until the matching GetLinesListTask
     * returns, and becomes an empty map when the server returned an empty list.
     */
    private Map<String, Object> upLine = null;
    private Map<String, Object> downLine = null;

    private int waitPos = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_bus_remind_line_info);

        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lineNo = getIntent().getStringExtra("lineNo");
        lineName = getIntent().getStringExtra("lineName");
        // This may be null or any other value. The branch below then takes the down direction, and
        // getDownLineStations sets isUpDown to "0".
        isUpDown = getIntent().getStringExtra("isUpDown");

        initView();

        // 初始化获取路线基本信息
        new GetLinesListTask().execute(lineNo, "1");
        // Both directions are fetched here, so a later switch can fill the endpoints label from
        // upLine or downLine.
        new GetLinesListTask().execute(lineNo, "0");

        if ("1".equals(isUpDown)) {
            getUpLineStations();
        } else {
            getDownLineStations();
        }

    }

    private void initView() {
        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);
        topTitle.setText("请选择提醒站点");
        shareBtn.setVisibility(View.GONE);
        lineNameTextView = (TextView) findViewById(R.id.line_name);
        lineInfoTextView = (TextView) findViewById(R.id.line_info);
        lineNameTextView.setText(lineName);

        lineDirSwitchBtn = (RelativeLayout) findViewById(R.id.line_dir_change_btn);

        stationsListView = (ListView) findViewById(R.id.stations_list);

        stationListAdapter = new StationListAdapter();
        stationsListView.setAdapter(stationListAdapter);

        // The click position indexes lineStationsList, the same list the adapter draws, so rows
        // and stops match. The detail screen opens in create mode (isEdit "0", editRemindPos
        // "-1"), with the row position as waitPos.
        stationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                intent.putExtra("isEdit", "0");
                intent.putExtra("editRemindPos", "-1");
                intent.putExtra("lineNo", lineNo);
                intent.putExtra("lineName", lineName);
                intent.putExtra("lineInfo", lineInfo);
                intent.putExtra("isUpDown", isUpDown);
                intent.putExtra("waitPos", position+"");
                // KEY and STATION_NAME must be present and non-null in every stop map, since
                // toString is called on them directly.
                intent.putExtra("stationId", lineStationsList.get(position).get("KEY").toString());
                intent.putExtra("stationName", lineStationsList.get(position).get("STATION_NAME").toString());
                intent.setClass(context, New2SmartBusRemindLineDetailActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Toggles the direction and reloads the stops. onCreate always leaves isUpDown at "1" or
        // "0", so one of the two branches runs.
        lineDirSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(isUpDown)) {
                    getDownLineStations();
                } else if ("0".equals(isUpDown)) {
                    getUpLineStations();
                }
            }
        });
    }

    /**
     * 上行
     */
    private void getUpLineStations() {
        // This is set before the task starts, so the message 0 sent from its onPreExecute shows
        // the endpoints of the new direction.
        isUpDown = "1";
        new GetLineInfoTask().execute(lineNo, isUpDown);
    }

    /**
     * 下行
     */
    private void getDownLineStations() {
        isUpDown = "0";
        new GetLineInfoTask().execute(lineNo, isUpDown);
    }

    /**
     * Builds the endpoints label: a first stop "A" and a last stop "B" give "A  >  B". A null map
     * gives the placeholder text instead.
     */
    private String getLineInfo(Map<String, Object> map) {
        if (map == null) {
            return "暂时失联";
        }

        return StringHelper.convertToString(map.get("LINE_STATION_FIRST"))
                + "  >  "
                + StringHelper.convertToString(map.get("LINE_STATION_LAST"));
    }

    /**
     * The handler is built while the activity is constructed, so these view updates run on that
     * thread's looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:  // 获取上行或下行的起、终点站信息
                    // Only the cache for the current direction is read. If it has not arrived yet,
                    // the label is left unchanged until that direction's GetLinesListTask sends
                    // its own message 0.
                    if ("1".equals(isUpDown)) {  // 上行
                        if (upLine != null) {
                            lineInfo = getLineInfo(upLine);
                            lineInfoTextView.setText(lineInfo);
                        }
                    } else {                     // 下行
                        if (downLine != null) {
                            lineInfo = getLineInfo(downLine);
                            lineInfoTextView.setText(lineInfo);
                        }
                    }
                    break;
                case 4: // 获取站点列表
                    dismissLoadingDialog();
                    stationListAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * One row per stop, using the view-holder pattern: a reused convertView carries its
     * StationHolder as a tag, so the TextView is looked up only when a row is first inflated.
     */
    class StationListAdapter extends BaseAdapter {
        /**
         * This is the list object lineStationsList refers to when the adapter is built; if that
         * field were later reassigned, this would still point to the old list.
         */
        private List<Map<String, Object>> stationsList = lineStationsList;
        private String type = "1";

        @Override
        public int getCount() {
            if (stationsList == null) return 0;
            return stationsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Any position at or past the end returns null instead of throwing.
            if (stationsList == null || stationsList.size() == 0 || stationsList.size() <= position) return null;
            return stationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = stationsList.get(position);
            StationHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.smart_bus_new_remind_line_stations_item_layout, null);

                holder = new StationHolder();

                holder.stationName = (TextView) convertView.findViewById(R.id.station_name);

                convertView.setTag(holder);
            } else {
                holder = (StationHolder) convertView.getTag();
            }

            holder.stationName.setText(StringHelper.convertToString(map.get("STATION_NAME")));

            return convertView;
        }

        private class StationHolder {
            private TextView stationName;
        }

    }

    /**
     * 获取路线基本信息  LINE_STATION_FIRST, LINE_STATION_LAST
     */
    class GetLinesListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        /**
         * These fields shadow the activity's lineNo and isUpDown. onPostExecute uses this task's
         * own direction, so each result lands in the cache for the direction it asked for, even if
         * the user switched in the meantime.
         */
        private String lineNo;
        private String isUpDown;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only messages 4 and 6 call dismissLoadingDialog. A successful run of this task sends
            // message 0, which does not close the dialog.
            startLoadingDialog(context, null);
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            com.bribetor.icity.util.Log.v("GetLinesListTask", "doInBackground...lineNo:"+lineNo+" isUpDown:"+isUpDown);

            IcityDataApi api = new IcityDataApi();
            lineNo = params[0];
            isUpDown = params[1];
            List<Map<String, Object>> resultList = null;

            try {
                Map<String, Object> resultMap = api.getBusLinesList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
                String resCode = StringHelper.convertToString(resultMap.get("res_code"));

                // A blank res_code, or any value other than "0", counts as failure: res_msg is
                // logged and null is returned. Exceptions, such as a missing body, are caught
                // below and also leave the result null.
                if (!StringUtils.isNotBlank(resCode) || !"0".equals(resCode)) {
                    com.bribetor.icity.util.Log.e("GetLinesListTask", StringHelper.convertToString(resultMap.get("res_msg")));
                    return null;
                }

                //body
                Map<String, Object> body = (Map<String, Object>) resultMap.get("body");

                resultList = (List<Map<String, Object>>) body.get("bus_line_list");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);

            if (result != null) {
                // Only the first returned line is kept as the endpoints for this direction.
                if (result.size() > 0) {   // 缓存上行、下行信息
                    if ("1".equals(isUpDown)) {    // 上行
                        upLine = result.get(0);
                    } else if ("0".equals(isUpDown)) {   //下行
                        downLine = result.get(0);
                    }

                    mHandler.sendEmptyMessage(0);
                } else {
                    // An empty list stores an empty map, so the cache is no longer null, and no
                    // message is sent.
                    if ("1".equals(isUpDown)) {    // 上行
                        upLine = new HashMap<String, Object>();
                    } else if ("0".equals(isUpDown)) {   //下行
                        downLine = new HashMap<String, Object>();
                    }
                }
            } else {
                mHandler.sendEmptyMessage(6);
            }
        }
    }


    /**
     * 获取站点列表
     */
    class GetLineInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        private String lineNo;
        private String isUpDown;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Redraws the endpoints label at once for the direction that was just set, before the
            // stops arrive.
            mHandler.sendEmptyMessage(0);

            startLoadingDialog(context, null);
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            com.bribetor.icity.util.Log.v("GetLineInfoTask", "doInBackground...lineNo:"+lineNo+" isUpDown:"+isUpDown);

            IcityDataApi api = new IcityDataApi();
            lineNo = params[0];
            isUpDown = params[1];
            List<Map<String, Object>> resultList = null;

            try {
                Map<String, Object> resultMap = api.getBusLineInfo(getUserId_2(), getUserAccount(), lineNo, isUpDown);
                String resCode = StringHelper.convertToString(resultMap.get("res_code"));

                if (!StringUtils.isNotBlank(resCode) || !"0".equals(resCode)) {
                    com.bribetor.icity.util.Log.e("GetLineInfoTask", StringHelper.convertToString(resultMap.get("res_msg")));
                    return null;
                }

                //body
                Map<String, Object> body = (Map<String, Object>) resultMap.get("body");

                resultList = (List<Map<String, Object>>) body.get("line_info_list");


            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);

            if (result != null) {
                // When the list exists it is cleared and refilled in place, which keeps the
                // adapter's reference valid. A new list is made only if the field is null.
                if (lineStationsList == null) {
                    lineStationsList = new ArrayList<Map<String, Object>>();
                } else {
                    lineStationsList.clear();
                }

                lineStationsList.addAll(result);
                // An empty result sends message 4 too, which closes the dialog and redraws the
                // list.
                mHandler.sendEmptyMessage(4);
            } else {
                // A null result, from a failed response or a caught exception, closes the dialog
                // and leaves the previous stops in place.
                mHandler.sendEmptyMessage(6);
                Toast.makeText(context, "请检查网络连接~~~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the detail screen answers request 1 with result code 1, this screen passes result 1
        // with a "result" extra of 1 to its caller and finishes. Any other result leaves it open.
        if ((requestCode == 1 && resultCode == 1)) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            setResult(1, intent);
            finish();
        }
    }
}
