/*
 * Searches bus lines by name as the user types, and opens the stop picker for the chosen line.
 * Each change to non-blank trimmed text starts a GetLineListTask. Its result replaces the contents
 * of linesResult, and message 1 on mHandler then tells LinesAdapter to redraw. While the text is
 * blank, the re_null view is shown and the result title and list are hidden. Picking a line starts
 * New2SmartBusRemindLineInfoActivity with request code 1, and a result code of 1 from it is passed
 * on before this screen closes.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class New2SmartBusRemindLineSearchActivity extends BaseActivity {
    private BaseActivity context;
    private LayoutInflater mInflater;

    private TextView topTitle;
    private TextView shareBtn;

    private EditText searchEdit;
    private RelativeLayout searchBtn;
    private ProgressBar searchPro;
    private RelativeLayout resultTitle;
    private ListView resultList;
    private RelativeLayout reNull;

    private LinesAdapter searchResultAdapter;
    /**
     * LinesAdapter holds this same list object, so GetLineListTask must refill it in place for the
     * adapter to see the new lines.
     */
    private List<Map<String, Object>> linesResult = new ArrayList<Map<String,Object>>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new2_smart_bus_remind_line_search);

        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();
    }

    private void initView() {
        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);
        topTitle.setText("出门提醒");
        shareBtn.setVisibility(View.GONE);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
        searchPro = (ProgressBar) findViewById(R.id.search_porgress);
        resultTitle = (RelativeLayout) findViewById(R.id.result_title);
        resultList = (ListView) findViewById(R.id.result_list);
        reNull = (RelativeLayout) findViewById(R.id.re_null);

        // The screen starts in the blank state; the result title and list are hidden further down
        // in initView.
        reNull.setVisibility(View.VISIBLE);

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank text shows the placeholder and starts no search. Otherwise a search starts
                // on each change, so typing "12" starts one for "1" and then one for "12".
                if (charSequence.toString().trim().length() == 0) {
                    reNull.setVisibility(View.VISIBLE);
                    resultTitle.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                } else {
                    reNull.setVisibility(View.GONE);
                    resultTitle.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);

                    // The query is trimmed, so " 12 " searches for "12".
                    new GetLineListTask().execute(charSequence.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This checks the trimmed length, like onTextChanged.
                if (editable == null || editable.toString().trim().length() == 0) {
                    resultTitle.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    reNull.setVisibility(View.VISIBLE);
                } else {
                    reNull.setVisibility(View.GONE);
                    resultTitle.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);
                }
            }
        });

        searchResultAdapter = new LinesAdapter();
        resultList.setAdapter(searchResultAdapter);
        resultTitle.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes linesResult, which is the list the adapter draws from.
                Map<String, Object> searchMap = linesResult.get(position);
                String lineNo = StringHelper.convertToString(searchMap.get("LINE_NO"));
                String lineName = StringHelper.convertToString(searchMap.get("LINE_NAME"));
                // LINE_IS_UPDOWN sets the starting direction. The info screen treats any value
                // other than "1" as the down direction.
                String isUpDown = StringHelper.convertToString(searchMap.get("LINE_IS_UPDOWN"));
                String stationName = null;

                openRemindLineInfoActivity(lineNo, lineName, isUpDown, stationName);
            }
        });

        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        // Focus is requested first, so the showSoftInput call made 300 ms later on the Timer's
        // thread has a focused EditText to target.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
            }
        }, 300);
    }

    /**
     * Request code 1 is the one onActivityResult checks when the info screen returns.
     */
    private void openRemindLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        intent.setClass(context, New2SmartBusRemindLineInfoActivity.class);
        startActivityForResult(intent, 1);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 follows every finished search. The adapter is notified after each one,
            // including when the list is empty.
            switch (msg.what) {
                case 1:
                    if (linesResult != null) {
                        searchResultAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    class LinesAdapter extends BaseAdapter {
        List<Map<String, Object>> lines = linesResult;

        @Override
        public int getCount() {
            if (lines == null) return 0;
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions that are out of range return null instead of throwing.
            if (lines == null || lines.size() <= 0 || lines.size() <= position) return null;
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused convertView carries its LinesHolder as a tag, so both TextViews are looked
            // up only when a row is first inflated.
            Map<String, Object> curentLines = lines.get(position);

            LinesHolder holder;
            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(R.layout.smart_bus_new2_search_result_line_item_layout, null);
                holder.lineName = (TextView) convertView.findViewById(R.id.line_name);
                holder.lineInfo = (TextView) convertView.findViewById(R.id.line_info);

                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }

            holder.lineName.setText(StringHelper.convertToString(curentLines.get("LINE_NAME")));
            // The second text is the smart_bus_new_line_info_txt resource, formatted with the
            // first and last stop names as its two arguments.
            holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt,
                    StringHelper.convertToString(curentLines.get("LINE_STATION_FIRST")), StringHelper.convertToString(curentLines.get("LINE_STATION_LAST"))));

            return convertView;
        }

        private class LinesHolder {
            private TextView lineName;
            private TextView lineInfo;
        }
    }

    /**
     * 根据线路名获取对应的线路列表
     */
    class GetLineListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        /**
         * This is set only when the request throws. It picks the retry toast instead of the
         * not-found one.
         */
        private boolean failed = false;

        @Override
        protected List<Map<String, Object>> doInBackground(String... strings) {
            Log.e("GetLinesListTask", "doInBackground...");
            mHandler.sendEmptyMessage(0);

            IcityDataApi api = new IcityDataApi();
            String lineName = null;
            // With no query argument, no request is made and null is returned, which leads to the
            // not-found toast.
            if (strings != null && strings.length > 0) {
                lineName = strings[0];
                try {
                    Map<String, Object> resultMap = api.getLinesByName(context.getUserId_2(), context.getUserAccount(), lineName);
                    String resultCode = StringHelper.convertToString(resultMap.get("res_code"));
                    // A blank or non-"0" res_code returns null without setting failed, so the user
                    // sees the not-found toast, not the retry one. A body without bus_line_list
                    // also returns null this way.
                    if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
                        Log.e("GetStaionsNameListTask", StringHelper.convertToString(resultMap.get("res_msg")));
                        return null;
                    }
                    //body
                    Map<String, Object> body = (Map<String, Object>) resultMap.get("body");

                    return (List<Map<String, Object>>) body.get("bus_line_list");
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);

            // On a null result, linesResult is left untouched, so the previous lines stay on
            // screen.
            if (result != null) {
                // The list is refilled in place when it exists, so LinesAdapter, which holds the
                // same object, sees the new lines.
                if (linesResult == null) {
                    linesResult = new ArrayList<Map<String, Object>>();
                } else {
                    linesResult.clear();
                }

                linesResult.addAll(result);
            } else {
                Toast.makeText(context, failed ? "查询失败,请稍后重试" : "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
            }

            mHandler.sendEmptyMessage(1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the info screen answers request 1 with result code 1, this screen passes result 1
        // with a "result" extra of 1 to its own caller and finishes. The result therefore travels
        // back from the detail screen through both screens.
        if ((requestCode == 1 && resultCode == 1)) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            setResult(1, intent);
            finish();
        }
    }
}
