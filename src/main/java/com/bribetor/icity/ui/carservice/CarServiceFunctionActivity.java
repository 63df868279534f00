/*
 * Lists car-service entries for the appCode passed in the intent. initView sets the title and
 * starts DataAsyncTask. The task shows a loading dialog, calls IcityDataApi.getServiceApp in the
 * background with the user id, account, current time and appCode, and then parses the JSON on the
 * main thread. When res_code is "0", it refills infoList from appInfoList and creates or refreshes
 * InfoAdapter; otherwise it shows a toast. The adapter draws one placeholder row when the list is
 * null or empty. For a real row, tapping the row opens CarServiceNavigationActivity with that
 * entry's fields, and tapping the check area opens its detail_url.
 */
package com.bribetor.icity.ui.carservice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarServiceFunctionActivity extends BaseActivity {
    private BaseActivity context;
    /**
     * Overwritten each time getView binds a row that has an entry, so it holds the most recently
     * drawn row's value, not a selected row's value.
     */
    private String commodityId;
    private String commodityName;
    private List<Map<String, Object>> infoList;
    private InfoAdapter adapter;
    TextView centerTitle, shareButton;
    ListView info_listview;
    /**
     * Taken from the "appCode" intent extra and passed unchanged to getServiceApp.
     */
    String appCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_service_function);
        context = CarServiceFunctionActivity.this;
        appCode = this.getIntent().getStringExtra("appCode");
        initView();
    }

    /**
     * 方法说明:初始化界面
     */
    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        info_listview = (ListView) findViewById(R.id.info_listview);
        shareButton.setVisibility(View.INVISIBLE);
        centerTitle.setText("车辆服务");
        info_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        new DataAsyncTask().execute();
    }

    /**
     * 方法说明:初始化界面视图
     */
    private void initViewValue() {
        // The first call creates the adapter and attaches it; later calls only notify, because the
        // adapter reads infoList directly.
        if (adapter == null) {
            adapter = new InfoAdapter();
            info_listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the subviews of an item row; it is stored as that row's tag so recycled rows skip the
     * findViewById calls.
     */
    class CarInfoHolder {
        private RelativeLayout contentContainer;
        private TextView item_carservice_title_tv;
        private TextView item_carservice_add_tv;
        private TextView item_carservice_tel_tv;
        private TextView tv_commodity_name;
        private View line;
        private RelativeLayout rl_car_check;
    }

    private class InfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 1 for a null or empty list so that the single placeholder row is drawn; in
            // that case getItem(0) returns null.
            return infoList != null && infoList.size() != 0 ? infoList.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return infoList != null && infoList.size() != 0 ? infoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The placeholder is inflated fresh on every call and given a null tag, which is how
            // the branch below recognises it.
            if (infoList == null || infoList.size() == 0) {
                convertView = View.inflate(context, R.layout.empty_info_layout, null);
                convertView.setFocusable(false);
                convertView.setClickable(false);
                convertView.setTag(null);
                TextView empty_list_tv = (TextView) convertView.findViewById(R.id.empty_list_tv);
                empty_list_tv.setText("没有查询到相关信息...");
            } else {
                // A recycled view with a null tag is the placeholder, so it is dropped and a new
                // row is inflated. Example: when the list goes from empty to 3 entries, this
                // prevents a null holder being taken from the old placeholder.
                if (convertView != null && convertView.getTag() == null)
                    convertView = null;
                final Map<String, Object> map = infoList.get(position);
                CarInfoHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_carservice_info_layout, null);
                    holder = new CarInfoHolder();
                    holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.contentContainer);
                    holder.item_carservice_tel_tv = (TextView) convertView
                            .findViewById(R.id.item_carservice_tel_tv);
                    holder.item_carservice_title_tv = (TextView) convertView
                            .findViewById(R.id.item_carservice_title_tv);
                    holder.item_carservice_add_tv = (TextView) convertView
                            .findViewById(R.id.item_carservice_add_tv);
                    holder.tv_commodity_name = (TextView) convertView
                            .findViewById(R.id.tv_commodity_name);
                    holder.line = convertView.findViewById(R.id.line);
                    holder.rl_car_check = (RelativeLayout) convertView
                            .findViewById(R.id.rl_car_check);
                    convertView.setTag(holder);
                } else {
                    holder = (CarInfoHolder) convertView.getTag();
                }
                // Rows with a COMMODITY_ID show the divider and the check area with the commodity
                // name; other rows hide both. Both branches set visibility because a recycled row
                // keeps its previous state.
                commodityId = StringHelper.convertToString(map.get("COMMODITY_ID"));
                if (StringHelper.isNotEmpty(commodityId)) {
                    commodityName = StringHelper.convertToString(map.get("COMMODITY_NAME"));
                    holder.line.setVisibility(View.VISIBLE);
                    holder.rl_car_check.setVisibility(View.VISIBLE);
                    holder.tv_commodity_name.setText(commodityName);
                } else {
                    holder.line.setVisibility(View.GONE);
                    holder.rl_car_check.setVisibility(View.GONE);
                }
                holder.item_carservice_title_tv.setText(StringHelper.convertToString(map.get("TITLE")));
                holder.item_carservice_add_tv.setText("地址："+StringHelper.convertToString(map.get("ADDR")));
                holder.item_carservice_tel_tv.setText("电话："+StringHelper.convertToString(map.get("TEL")));
                // Listeners are set again on every bind so that they capture this position's map
                // rather than the map a recycled row showed earlier.
                holder.contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Every field the navigation screen reads is copied from this row's map as
                        // a string extra.
                        Intent intent = new Intent();
                        intent.putExtra("LAT", StringHelper.convertToString(map.get("LAT")));
                        intent.putExtra("LNG", StringHelper.convertToString(map.get("LNG")));
                        intent.putExtra("ADDR", StringHelper.convertToString(map.get("ADDR")));
                        intent.putExtra("TEL", StringHelper.convertToString(map.get("TEL")));
                        intent.putExtra("TITLE", StringHelper.convertToString(map.get("TITLE")));
                        intent.putExtra("CONTENT", StringHelper.convertToString(map.get("CONTENT")));
                        intent.putExtra("commodityId", StringHelper.convertToString(map.get("COMMODITY_ID")));
                        intent.putExtra("commodityName", StringHelper.convertToString(map.get("COMMODITY_NAME")));
                        intent.putExtra("detailUrl", StringHelper.convertToString(map.get("detail_url")));
                        intent.setClass(context, CarServiceNavigationActivity.class);
                        startActivity(intent);
                    }
                });
                holder.rl_car_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These locals are read from the map at tap time; the commodityName local
                        // hides the field of the same name.
                        String detailUrl = StringHelper.convertToString(map.get("detail_url"));
                        String commodityName = StringHelper.convertToString(map.get("COMMODITY_NAME"));
                        // A blank detail_url shows a toast instead of calling viewH5Url.
                        if (StringHelper.isNotBlank(detailUrl)) {
                            context.viewH5Url(context, detailUrl, commodityName);
                        }else {
                            Toast.makeText(context,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * 数据加载异步任务
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is dismissed at the start of onPostExecute on every path,
            // including a null result.
            context.startLoadingDialog(context, "");
        }

        @Override
        protected String doInBackground(Void... params) {
            String jsonInfo = null;
            try {
                IcityDataApi dataApi = new IcityDataApi();
                String userId = context.getUserId_2();
                String account = context.getUserAccount();
                String currentTime = TimeHelper.getCurrentTime();
                jsonInfo = dataApi.getServiceApp(userId, account, currentTime, appCode);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return jsonInfo;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            context.dismissLoadingDialog();
            if (StringHelper.isNotBlank(jsonStr)) {
                Map<String, Object> result = JSONUtil.readJsonMapObject(jsonStr);
                String msgCode = StringHelper.convertToString(result.get("res_code"));
                String msg = StringHelper.convertToString(result.get("res_msg"));
                // Only the code "0" counts as success; any other code shows the server's res_msg,
                // and infoList and the adapter stay as they were.
                if ("0".equals(msgCode)) {
                    List<Map<String, Object>> infoMapList = (List<Map<String, Object>>) result
                            .get("appInfoList");
                    // The list is created once and then cleared and refilled, so the adapter
                    // always reads the same list object. A missing or empty appInfoList leaves it
                    // empty, and the placeholder row appears.
                    if (infoList == null) {
                        infoList = new ArrayList<Map<String, Object>>();
                    } else {
                        infoList.clear();
                    }
                    if (infoMapList != null && infoMapList.size() > 0)
                        infoList.addAll(infoMapList);
                    initViewValue();
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
