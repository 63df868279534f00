/*
 * Shows the invite records passed in the launching intent as a list, with a title line built from
 * the invite and success counts. onCreate reads three string extras, sets blank counts to "0" and
 * parses the record JSON into the shared list. It calls initView only after that, so the adapter
 * already has every row on its first layout pass. The inner adapter reads that same list for each
 * row and picks the prize icon from the record's PRIZE_TYPE.
 */
package com.bribetor.icity.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInviteAcitvity extends BaseActivity {

    private BaseActivity context;
    private LayoutInflater mInflater;// 定义填充器
    private ListView detailsListView;// 我的明细listview
    private TextView centerTitle;
    private TextView shareButton;
    private View empty; // 空数据时显示的视图
    /**
     * Rows parsed from the invite_info extra; getView reads each map by the keys
     * BE_INVITE_USER_ACCOUNT, CREATE_TIME, PRIZE_TYPE and PRIZE_NAME.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private TextView inviteTitleTv;
    // 适配器
    private AccountDetailsAdapter adapter;
    private String inviteInfo="";
    /**
     * Counts stay as strings because they go straight into the title format string; onCreate turns
     * blank values into "0".
     */
    private String inviteCount="0";
    private String inviteSuccessCount="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite_layout);
        context = this;
        mInflater = context.getLayoutInflater();
        // An absent extra gives null here and replaces the "" default. The null check below then
        // skips parsing, so the list stays empty and the empty view shows.
        inviteInfo=getIntent().getStringExtra("invite_info");
        inviteCount=getIntent().getStringExtra("inviteCount");
        inviteSuccessCount=getIntent().getStringExtra("inviteSuccessCount");
        // Blank counts become "0" so the title format never receives null. For example, a missing
        // inviteCount and an inviteSuccessCount of "2" give the arguments "0" and "2".
        if (StringHelper.isBlank(inviteCount)){
            inviteCount="0";
        }
        if (StringHelper.isBlank(inviteSuccessCount)){
            inviteSuccessCount="0";
        }
        if(inviteInfo!=null){
            list.addAll(JSONUtil.readJsonListMapObject(inviteInfo));
        }
        // Runs after the list is filled, so the adapter created there already holds all rows.
        initView();
    }

    /**
     * 方法功能:初始化界面控件<br>
     */
    private void initView() {
        detailsListView = (ListView) findViewById(R.id.detail_list_view);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        inviteTitleTv= (TextView) findViewById(R.id.invite_title);
        empty = findViewById(R.id.empty);
        // The list view shows this view in its place whenever the adapter count is zero.
        detailsListView.setEmptyView(empty);
        shareButton.setVisibility(View.GONE);
        centerTitle.setText("我的邀请记录");
        // invite_count_title_txt is a format string filled with the total count first and the
        // success count second.
        inviteTitleTv.setText(getResources().getString(R.string.invite_count_title_txt,inviteCount,inviteSuccessCount));
            // The first call binds a new adapter; a later call would only refresh the existing
            // one, which reads the shared list directly.
            if (adapter == null) {
                adapter = new AccountDetailsAdapter();
                detailsListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
    }

    /**
     * 方法功能:listview加载类<br>
     */
    class AccountDetailsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes straight from the outer list, so any change to that list needs
            // notifyDataSetChanged to show.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a slot rather than a particular
            // record.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, Object> map = list.get(position);
            ViewHolder holder = null;
            // A null convertView means there is no recycled row. The row is inflated and its child
            // views are cached in a holder stored as the tag; otherwise the cached holder is
            // reused and no lookups are repeated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater
                        .inflate(R.layout.item_my_invite_layout, null);
                holder.tradeTitle = (TextView) convertView
                        .findViewById(R.id.trade_title);
                holder.tradeNumber = (TextView) convertView
                        .findViewById(R.id.trade_number_tv);
                holder.tradeTime = (TextView) convertView
                        .findViewById(R.id.trade_time);
                holder.prizeImg = (ImageView) convertView
                        .findViewById(R.id.prize_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bound field is set on every call, so a recycled row does not keep the previous
            // record's text.
            holder.tradeNumber.setText(StringHelper.convertToString(map
                    .get("BE_INVITE_USER_ACCOUNT")));
            holder.tradeTime.setText(StringHelper.convertToString(map
                    .get("CREATE_TIME")));
            String type = StringHelper.convertToString(map.get("PRIZE_TYPE"));
            StringHelper.convertToString(map.get("PRIZE_INVITE_QUOTA"));
            String prizeName=StringHelper.convertToString(map.get("PRIZE_NAME"));
            holder.tradeTitle.setText(prizeName);
            // Only PRIZE_TYPE "00A" gets the orange icon; any other value gets the money icon.
            if("00A".equals(type)){
                holder.prizeImg.setBackgroundResource(R.drawable.invite_award_orange_icon);
            }else {
                holder.prizeImg.setBackgroundResource(R.drawable.invite_award_money_icon);
            }
            holder.tradeTime.setText(StringHelper.convertToString(map
                    .get("CREATE_TIME")));


            return convertView;
        }

        /**
         * 缓存
         */
        class ViewHolder {
            public TextView tradeTitle;
            private TextView tradeNumber;
            private TextView tradeTime;
            private ImageView prizeImg;
        }
    }

}
