/*
 * Shows package entries for the current user in two sections, both filled by one background
 * request and each hidden when empty. GetPacketFlowListTask shows a loading dialog and calls
 * getPacketFlows with getUserId_2 and getUserAccount. On the main thread it copies the "cllb_3G"
 * and "cllb_4G" lists into packetFlowCommonList and packetFlow4GList. initPacketFlowData then
 * shows or hides each section and gives it a new PacketFlowAdapter over its list. Tapping a row
 * opens PacketFlowActivity with that row's LLB_URL and LLB_CONFIG_ID.
 */
package com.bribetor.icity.ui.sys;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BuyFlowPackageActivity extends BaseActivity {

    private BaseActivity context;
    /**
     * Looked up with the same id as commonUserLv, so both fields refer to one list view. The click
     * listener set through this field serves the adapter set through commonUserLv.
     */
    private ListView commonUserListView;
    private TextView shareButton;
    private TextView centerTitle;

    private LayoutInflater mInflater;
    private PacketFlowAdapter packetFlowCommonAdapter;
    private PacketFlowAdapter packetFlow4GAdapter;
    /**
     * Null until the first task result, then cleared and refilled in place. Row taps index into
     * them by position.
     */
    private List<Map<String, Object>> packetFlowCommonList;
    private List<Map<String, Object>> packetFlow4GList;

    private RelativeLayout commonUserLayout;
    private NoScrollListView commonUserLv;
    private RelativeLayout gLayout;
    private NoScrollListView gLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_flow_package_layout);
        context = this;
        mInflater = getLayoutInflater();
        initView();
        new GetPacketFlowListTask().execute();
    }

    private void initView() {
        shareButton = (TextView) findViewById(R.id.shareButton);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        commonUserLayout = (RelativeLayout) findViewById(R.id.common_user_layout);
        commonUserLv = (NoScrollListView) findViewById(R.id.common_user_lv);
        gLayout = (RelativeLayout) findViewById(R.id.g_layout);
        gLv = (NoScrollListView) findViewById(R.id.g_lv);

        centerTitle.setText("流量超市");
        shareButton.setVisibility(View.GONE);


        commonUserListView = (ListView) findViewById(R.id.common_user_lv);
        commonUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the same list the adapter shows. Both sections open
                // PacketFlowActivity with the same title; only the source list differs.
                Map<String, Object> map = packetFlowCommonList.get(pos);
                String server = StringHelper.convertToString(map.get("LLB_URL"));
                String configId = StringHelper.convertToString(map.get("LLB_CONFIG_ID"));

                Intent intent = new Intent(context, PacketFlowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("APPNAME", "流量超市");
                bundle.putString("HTTPURL", server);
                bundle.putString("CONFIGID", configId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        gLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Map<String, Object> map = packetFlow4GList.get(pos);
                String server = StringHelper.convertToString(map.get("LLB_URL"));
                String configId = StringHelper.convertToString(map.get("LLB_CONFIG_ID"));

                Intent intent = new Intent(context, PacketFlowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("APPNAME", "流量超市");
                bundle.putString("HTTPURL", server);
                bundle.putString("CONFIGID", configId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initPacketFlowData() {
        // A null or empty list hides that section's layout, so a failed load hides both.
        if (packetFlowCommonList == null || packetFlowCommonList.size() == 0) {
            commonUserLayout.setVisibility(View.GONE);
        } else {
            commonUserLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on each result instead of notifying the old one.
            packetFlowCommonAdapter = new PacketFlowAdapter(packetFlowCommonList);
            commonUserLv.setAdapter(packetFlowCommonAdapter);
        }

        if (packetFlow4GList == null || packetFlow4GList.size() == 0) {
            gLayout.setVisibility(View.GONE);
        } else {
            gLayout.setVisibility(View.VISIBLE);
            packetFlow4GAdapter = new PacketFlowAdapter(packetFlow4GList);
            gLv.setAdapter(packetFlow4GAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls stopLoadingDialog on teardown, which can happen while the task's dialog is still
        // up.
        stopLoadingDialog();
    }

    /**
     * Keeps the list reference it is given, so it shows whatever that list holds when a row binds.
     */
    public class PacketFlowAdapter extends BaseAdapter {

        private List<Map<String, Object>> packetFlowList;

        public PacketFlowAdapter(List<Map<String, Object>> packetFlowList) {
            this.packetFlowList = packetFlowList;
        }

        @Override
        public int getCount() {
            return (packetFlowList == null ? 0 : packetFlowList.size());
        }

        @Override
        public Object getItem(int position) {
            return (packetFlowList == null ? null : packetFlowList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, Object> map = packetFlowList.get(position);
            Holder holder = null;
            // Rows are inflated once and reused; the Holder avoids repeating the findViewById
            // calls.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.packet_flow_item_layout, null);

                holder.packetTypeImg = (ImageView) convertView.findViewById(R.id.packet_type_img);
                holder.packetNameTv = (TextView) convertView.findViewById(R.id.packet_name_tv);
                holder.packetChargeTv = (TextView) convertView.findViewById(R.id.packet_charge_tv);
                holder.packetDesTv = (TextView) convertView.findViewById(R.id.packet_des_tv);

                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            String imageUri = StringHelper.convertToString(map.get("LLB_IMG"));
            // Glide shows default_img2 while loading and on error, then fades the image in over
            // 500ms. A reused row's image view takes the new request.
            Glide.with(context).load(imageUri)
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .crossFade(500).into(holder.packetTypeImg);

            holder.packetNameTv.setText(StringHelper.convertToString(map.get("LLB_NAME")));
            holder.packetChargeTv.setText(StringHelper.convertToString(map.get("LLB_SUB_NAME")));
            holder.packetDesTv.setText(StringHelper.convertToString(map.get("LLB_DESC")));
            return convertView;
        }

        private class Holder {
            public ImageView packetTypeImg;
            public TextView packetNameTv;
            public TextView packetChargeTv;
            public TextView packetDesTv;
        }
    }

    /**
     * Its String params are unused; execute is called with none.
     */
    class GetPacketFlowListTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = null;
            IcityDataApi api = new IcityDataApi();
            try {
                map = api.getPacketFlows(getUserId_2(), getUserAccount());
            } catch (Exception e) {
                // Any exception leaves map null, which onPostExecute handles like a missing
                // result.
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            dismissLoadingDialog();
            // Both lists are emptied before parsing. A null result or a non-zero code therefore
            // leaves both empty, and initPacketFlowData hides both sections.
            if (packetFlowCommonList == null) {
                packetFlowCommonList = new ArrayList<>();
            } else {
                packetFlowCommonList.clear();
            }
            if (packetFlow4GList == null) {
                packetFlow4GList = new ArrayList<>();
            } else {
                packetFlow4GList.clear();
            }
            if (result != null) {
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                // Only res_code "0" counts as success; any other code logs res_msg instead.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    // Either key may be missing; a missing list just leaves its section empty.
                    List<Map<String, Object>> cList = (List<Map<String, Object>>) result.get("cllb_3G");
                    List<Map<String, Object>> gList = (List<Map<String, Object>>) result.get("cllb_4G");
                    if (cList != null) {
                        packetFlowCommonList.addAll(cList);
                    }
                    if (gList != null) {
                        packetFlow4GList.addAll(gList);
                    }
                    System.out.println("packetFlowCommonList" + packetFlowCommonList.size());
                    System.out.println("packetFlow4GList" + packetFlow4GList.size());
                } else {
                    Log.e("GetPacketFlowListTask", StringHelper.convertToString(result.get("res_msg")));
                }
            }
            initPacketFlowData();
        }
    }
}
