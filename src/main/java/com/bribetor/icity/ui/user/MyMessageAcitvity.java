/*
 * Lists the current user's stored messages and routes taps on them by message type. initListView
 * reloads the shared list from getMyMessageInfo and then binds or refreshes the adapter; it runs
 * at the end of initView and on every onResume. The click handlers change entries in that list and
 * write the whole list back with saveMyMessageInfo. A tap on a type "32" message starts
 * GetAdInfoAsync, which fetches the item by key off the main thread and opens it on success. The
 * footer link clears all stored messages after the user confirms.
 */
package com.bribetor.icity.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.govWork.WorkQuestionDetailActivity;
import com.bribetor.icity.ui.sys.MyWalletActivity;
import com.bribetor.icity.ui.sys.PhoneChargeActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMessageAcitvity extends BaseActivity {

    private BaseActivity context;
    private LayoutInflater mInflater;// 定义填充器
    private ListView detailsListView;// 我的明细listview
    private TextView centerTitle;
    private TextView shareButton; // 全部设已读button
    private ImageView empty; // 空数据时显示的视图
    /**
     * Messages as string maps keyed by title, time, type, state, id, appCode and question_key.
     * initListView clears and refills this list in place, so the adapter and the listeners keep
     * working on one list object.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    // 底部清空文本
    private View footView;
    private TextView line;
    private TextView clearTv;
    // 适配器
    private AccountDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_layout);
        context = this;
        mInflater = context.getLayoutInflater();
        initView();
    }

    /**
     * Reloads from storage each time the screen returns, so the list reflects what is stored. On
     * first start this runs right after the load at the end of initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initListView();
    }

    /**
     * 方法功能:初始化界面控件<br>
     */
    private void initView() {
        detailsListView = (ListView) findViewById(R.id.detail_list_view);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        // Inflated without a parent and added below the last message as the clear-all link.
        footView = LayoutInflater.from(this).inflate(
                R.layout.smart_bus_clear_history_footer_layout, null);
        line = (TextView) footView.findViewById(R.id.line);
        clearTv = (TextView) footView.findViewById(R.id.clear_tv);
        // INVISIBLE hides the divider but keeps its space in the footer layout, unlike GONE.
        line.setVisibility(View.INVISIBLE);
        clearTv.setText("清除全部消息");
        empty = (ImageView) findViewById(R.id.empty);
        detailsListView.setEmptyView(empty);
        // The footer is added here, before initListView calls setAdapter. Older platform levels
        // throw when a footer is added after an adapter is set, so this order matters.
        detailsListView.addFooterView(footView);

        // Hidden here, but initListView makes it visible again when it runs at the end of this
        // method.
        shareButton.setVisibility(View.GONE);
        shareButton.setText("全部设为已读");
        centerTitle.setText("我的消息");

        // 清除消息监听器
        clearTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.showConfirm(new BaseActivity.ConfirmInterface() {

                    @Override
                    public void confirm() {
                        // Deletes the stored messages for this user, then reloads so the list and
                        // the empty view update at once.
                        context.deleteMyMessageInfo(getUserId_2());
                        // 重新刷新消息列表
                        initListView();
                    }

                    @Override
                    public void cancle() {

                    }
                }, "确定要清空所有消息吗？");
            }
        });
        // 全部设为已读消息监听器
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when there are no messages. Otherwise the loading dialog stays up
                // while entries are stamped with state "1" and saved.
                if (list.size() > 0) {
                    startLoadingDialog(context, null);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("state", "1");
                        context.saveMyMessageInfo(context, list,
                                getUserId_2());
                        // 重新刷新消息列表
                        initListView();
                    }
                    dismissLoadingDialog();
                }
            }
        });
        // listview监听器
        detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on the footer reports position list.size(), for example 3 when there are
                // three messages. This check keeps footer taps from reading past the list.
                if (position < list.size()) {
                    Map<String, String> map = list.get(position);
                    String type = map.get("type");
                    // Only the listed type codes navigate. "37", a blank type and any unlisted
                    // type just fall through to being marked read.
                    if (StringHelper.isNotBlank(type)) {
                        if ("32".equals(type)) {
                            // The message id is the key sent to the server to fetch the full item.
                            String key = map.get("id");
                            new GetAdInfoAsync().execute(key);
                        }else if("33".equals(type)
                                ||"34".equals(type)){
                            String appCode=map.get("appCode");
                            // A null result means no app is known for this appCode, so only a
                            // toast is shown.
                            IcityAppInfo iai= context.getAppInfo(context,appCode);
                            if(iai==null){
                                Toast.makeText(context,"打开应用出错,该应用不存在,请联系爱城市客服人员!",
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                // The app opens directly only when its area code string contains
                                // the current area code, as a substring test. Otherwise the
                                // not-opened screen receives the app name, its areas and the code.
                                if(StringHelper.isNotBlank(iai.getAreaCode())
                                        &&iai.getAreaCode().contains(context.getAreaCode())){
                                    context.openApp(iai);
                                }else{
                                    Intent intent = new Intent();
                                    intent.setClass(context,
                                            AppUnOpenActivity.class);
                                    intent.putExtra("app_name",StringHelper.convertToString(iai.getAppName()));
                                    intent.putExtra("open_area", iai.getAreaCode());
                                    intent.putExtra("appCode", appCode);
                                    startActivity(intent);
                                }
                            }
                        }else if("36".equals(type)){
                            //跳转到钱包
                            Intent intent = new Intent();
                            intent.setClass(context, MyWalletActivity.class);
                            startActivity(intent);
                        }else if("35".equals(type)){
                            //跳转到话费充值
                            Intent intent = new Intent();
                            intent.setClass(context, PhoneChargeActivity.class);
                            startActivity(intent);
                        }else if("37".equals(type)){
                            // 此类消息不做跳转
                        }else if ("40".equals(type)){//问答回复消息跳转问答详情

                            Intent intent = new Intent();
                            intent.setClass(context,WorkQuestionDetailActivity.class);
                            // The detail screen receives question_key under the extra name "key".
                            intent.putExtra("key", StringHelper.convertToString(map.get("question_key")));
                            startActivity(intent);
                        }
                    }

                    // 将此条改为已读
                    list.get(position).put("state", "00B");
                    context.saveMyMessageInfo(context, list,
                            getUserId_2());
                }
            }

        });

        // 初始化列表
        initListView();
    }

    /**
     * 功能描述:初始化消息列表<br>
     */
    private void initListView() {
        // The null branch only guards. Normally the existing list is cleared in place so the
        // adapter keeps the same reference.
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
        } else {
            list.clear();
        }
        // 获取消息列表
        String msgs = context.getMyMessageInfo(
                getUserId_2());
        // A blank stored value or an empty parse leaves the list empty, and the empty view then
        // appears.
        if (StringHelper.isNotBlank(msgs)) {
            List<Map<String, String>> msgList = JSONUtil.readJsonListMap(msgs);
            if (msgList != null && msgList.size() > 0) {
                list.addAll(msgList);
            }
        }
        // Made visible on every reload, which overrides the GONE set in initView, even when the
        // list is empty.
        shareButton.setVisibility(View.VISIBLE);
        // The first call binds a new adapter. Later calls only notify it, because it reads the
        // refilled list directly.
        if (adapter == null) {
            adapter = new AccountDetailsAdapter();
            detailsListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 方法功能:listview加载类<br>
     *
     */
    class AccountDetailsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, String> map = list.get(position);
            ViewHolder holder = null;
            // A new row is inflated and its three child views are looked up once into a holder
            // kept as the tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater
                        .inflate(R.layout.item_my_message_layout, null);
                holder.tradeNumber = (TextView) convertView
                        .findViewById(R.id.trade_number_tv);
                holder.tradeTime = (TextView) convertView
                        .findViewById(R.id.trade_time);
                holder.adTv = (TextView) convertView.findViewById(R.id.ad_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tradeNumber.setText(StringHelper.convertToString(map
                    .get("title")));
            holder.tradeTime.setText(StringHelper.convertToString(map
                    .get("time")));
            String type = StringHelper.convertToString(map.get("type"));
            // Only type "32" rows show the ad_tv label; every other row hides it, so a recycled
            // row does not keep it.
            if ("32".equals(type)) {
                holder.adTv.setVisibility(View.VISIBLE);
            } else {
                holder.adTv.setVisibility(View.GONE);
            }

            String state = StringHelper.convertToString(map.get("state"));
            // State "00A" gives the title app_title_color and any other state gives
            // new_info_color. The background is white either way.
            if ("00A".equals(state)) {
                convertView.setBackgroundColor(context.getResources().getColor(
                        R.color.white));
                holder.tradeNumber.setTextColor(getResources().getColor(
                        R.color.app_title_color));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(
                        R.color.white));
                holder.tradeNumber.setTextColor(getResources().getColor(
                        R.color.new_info_color));
            }

            return convertView;
        }

        /**
         * 缓存
         */
        class ViewHolder {
            private TextView tradeNumber;
            private TextView tradeTime;
            private TextView adTv;
        }
    }

    /**
     * 根据广告主键获取广告信息
     */
    public class GetAdInfoAsync extends
            AsyncTask<String, String, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, so the loading dialog is shown while the
            // request is in flight. onPostExecute dismisses it on every outcome.
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            IcityDataApi dataApi = new IcityDataApi();
            Map<String, Object> map = null;

            String adKey = params[0];
            // Any exception is printed and swallowed, which leaves map null. onPostExecute then
            // shows the generic failure toast.
            try {
                map = dataApi.getAdInfo(context.getUserId_2(),
                        adKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {

            if (result != null && !result.isEmpty()) {
                String code = StringHelper.convertToString(result
                        .get("res_code"));
                String msg = StringHelper
                        .convertToString(result.get("res_msg"));
                // A res_code of "0" means success: the "data" entry is cast unchecked to a map and
                // passed to openMsgAdDesc. Any other code shows the server's res_msg as a toast.
                if ("0".equals(code)) {
                    Map<String, Object> newsAd = (Map<String, Object>) result
                            .get("data");
                    // 跳转到广告展示页面
                    context.openMsgAdDesc(newsAd);
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "获取广告信息失败,请稍后重试!", Toast.LENGTH_SHORT).show();
            }
            dismissLoadingDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls stopLoadingDialog after the base teardown, covering a dialog still open from the
        // click handlers or from GetAdInfoAsync.
        stopLoadingDialog();
    }

}
