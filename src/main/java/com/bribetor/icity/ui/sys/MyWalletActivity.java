/*
 * Shows the wallet's total and withdrawable balances and a grid of apps, all loaded by one
 * getUserWalletInfo call in GetWalletInfoAsync. Balances come back as numeric strings and are
 * divided by 100 to two decimals for display. onCreate starts the first load, and isFirst makes
 * onResume skip the resume that follows it and reload only on later returns. The withdraw button
 * opens MyWalletCardActivity for a result when a payment password exists, and that screen's result
 * 1001 updates the balances in onActivityResult; without a password a dialog leads to
 * OpenWalletActivity. Grid taps open the app only when the user's area code is in the app's area
 * list.
 */
package com.bribetor.icity.ui.sys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.OpenWalletConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包
 * Description: 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    private BaseActivity context;
    private RelativeLayout topLayout;
    private TextView centerTitle;
    private TextView shareButton;
    private LinearLayout accountInfoLayout;
    private TextView totalMoney;
    private TextView canMoney;
    private GridView appGridView;
    private RelativeLayout lookWalletDetailsRL;
    private TextView getMoneyButton;
    /**
     * Backing list for the grid, shared by the adapter, the item click handler and the task; it is
     * cleared and refilled, never reassigned.
     */
    private List<Map<String, Object>> appList = new ArrayList<>();
    private LayoutInflater mInflater = null;
    /**
     * True until the first onResume, which comes right after onCreate has already started a load.
     */
    private boolean isFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_layout);
        context=this;
        // Registered in Cache for the activity's lifetime and cleared again in onDestroy.
        Cache.context=this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        new GetWalletInfoAsync().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirst){
            isFirst=false;
        }else {
            new GetWalletInfoAsync().execute();
        }
    }

    private void initView(){
        topLayout = (RelativeLayout)findViewById(R.id.indextop);
        centerTitle = (TextView)findViewById(R.id.centerTitle);
        shareButton = (TextView)findViewById(R.id.shareButton);
        accountInfoLayout = (LinearLayout)findViewById(R.id.account_info_layout);
        totalMoney = (TextView)findViewById(R.id.total_money);
        canMoney = (TextView)findViewById(R.id.can_with_draw_tv);
        appGridView = (GridView) findViewById(R.id.app_grid_view);
        lookWalletDetailsRL = (RelativeLayout)findViewById(R.id.look_wallet_details_rl);
        getMoneyButton = (TextView)findViewById(R.id.get_money_button);
        centerTitle.setText("我的钱包");
        shareButton.setText("管理银行卡");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // Any type other than "select" opens MyBankCardsActivity in management mode with
                // add and delete enabled.
                intent.putExtra("type","edit");
                intent.setClass(context,MyBankCardsActivity.class);
                startActivity(intent);
            }
        });
        lookWalletDetailsRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(context,AccountDetailsAcitvity.class);
                startActivity(intent);
            }
        });
        //去提款
        getMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPayPsw decides the path: with a payment password the user goes straight to
                // withdrawal, and without one they are offered wallet opening first.
                if(context.isPayPsw()){
                    Intent intent =new Intent();
                    intent.setClass(context,MyWalletCardActivity.class);
                    // Request code 1000 is what onActivityResult matches to take the updated
                    // balances.
                    startActivityForResult(intent,1000);
                }else {
                    final OpenWalletConfirmDialog confirmDialog = new OpenWalletConfirmDialog(context);
                    confirmDialog.show();
                    confirmDialog.setListener(new OpenWalletConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            confirmDialog.dismiss();
                            Intent intent = new Intent(context, OpenWalletActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on positions beyond the loaded list.
                if (position < appList.size()) {
                    Map<String, Object> appMap = appList.get(position);
                    String areas = StringHelper.convertToString(appMap.get("areaCode"));
                    // The check is a substring test on the areaCode string; for example
                    // "310000,320000" contains a user area of "320000", so the app opens.
                    if (areas != null && areas.contains(context.getAreaCode())) {
                        // Copies the server fields of the app map into an IcityAppInfo, which
                        // openApp uses to launch it.
                        IcityAppInfo app = new IcityAppInfo();
                        app.setAppId(StringHelper.convertToString(appMap.get("id")));
                        app.setAppCode(StringHelper.convertToString(appMap.get("code")));
                        app.setAppName(StringHelper.convertToString(appMap.get("name")));
                        app.setAppImage(StringHelper.convertToString(appMap.get("img")));
                        app.setAppType(StringHelper.convertToString(appMap.get("app_type")));
                        app.setFlag(StringHelper.convertToString(appMap.get("is_selected")));
                        app.setMethod(StringHelper.convertToString(appMap.get("apk_method")));
                        app.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));
                        app.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));
                        app.setSeq(StringHelper.convertToString(appMap.get("seq")));
                        app.setIsShare(StringHelper.convertToString(appMap.get("is_share")));
                        app.setShareContent(StringHelper.convertToString(appMap.get("share_content")));
                        app.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));
                        app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
                        app.setUseable(StringHelper.convertToString(appMap.get("useable")));
                        //橙子兑换
                        app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
                        app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
                        app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                        app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));

                        context.openApp(app);
                    } else {
                        // For an area outside the list, shows AppUnOpenActivity with the app name,
                        // code and open areas.
                        String appCode = StringHelper.convertToString(appMap.get("code"));
                        Intent intent = new Intent();
                        intent.setClass(context, AppUnOpenActivity.class);
                        intent.putExtra("app_name", StringHelper.convertToString(appMap.get("name")));
                        intent.putExtra("open_area", areas);
                        intent.putExtra("appCode", appCode);
                        startActivity(intent);
                    }
                }

            }
        });
        //设置应用适配器
        if (adapter == null) {
            // The adapter is attached before any data arrives, so the grid starts empty and the
            // task only needs notifyDataSetChanged later.
            adapter = new ChildGridAdapter();
            appGridView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1001 result from the withdrawal screen, request 1000, carries new balances; no
        // blank default is applied here, so both extras must be numeric strings.
        if(requestCode==1000&&resultCode==1001){
            String allowBalance = data.getStringExtra("allow_balance");
            String accountBalance = data.getStringExtra("account_balance");
            BigDecimal b = new BigDecimal("100");
            // Divides by 100 to two places with half-even rounding; for example "12345" becomes
            // 123.45 and shows as "123.45元".
            BigDecimal bigAccount = new BigDecimal(accountBalance).divide(b,2,BigDecimal.ROUND_HALF_EVEN);
            BigDecimal bigAllow = new BigDecimal(allowBalance).divide(b,2,BigDecimal.ROUND_HALF_EVEN);
            totalMoney.setText(bigAccount.toString() + "元");
            // The all_balance_txt string resource is filled with the scaled withdrawable amount.
            canMoney.setText(getResources().getString(R.string.all_balance_txt, bigAllow.toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cache.context=null;
        stopLoadingDialog();
    }

    /**
     * Shared by initView and GetWalletInfoAsync, which both create it only if it is still null.
     */
    private ChildGridAdapter adapter;
    /**
     * gridView Adapter
     */
    class ChildGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appList == null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int position) {
            if (appList == null && appList.size() == 0)
                return null;
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays null for a position beyond the list, and the branch below then hides that
            // cell.
            Map<String, Object> map = null;
            if (position < appList.size()) {
                map = appList.get(position);
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.wallet_list_item_layout, null);
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A missing entry is shown as an invisible, non-clickable cell.
            if (map == null) {
                viewHolder.appIcon.setVisibility(View.INVISIBLE);
                viewHolder.appName.setVisibility(View.INVISIBLE);
                convertView.setClickable(false);
            } else {
                // Glide loads the app icon from "img" and falls back to default_img2 while loading
                // and on error.
                Glide.with(context).load(StringHelper.convertToString(map.get("img"))).placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2).crossFade(500).into(viewHolder.appIcon);
                viewHolder.appName.setText(StringHelper.convertToString(map.get("name")));
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView appIcon;
            private TextView appName;
        }
    }

/**
 * Loads balances and the app list, updates the text views and refills appList.
 */
private class GetWalletInfoAsync extends AsyncTask<Void,Void,Map<String, Object>> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startLoadingDialog(context,null);
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        IcityDataApi icityDataApi = new IcityDataApi();
        Map<String, Object> resultMap = null;
        try {
            // The request sends the user id, the account and the client version.
            resultMap = icityDataApi.getUserWalletInfo(getUserId_2(),getUserAccount(),getClientVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A thrown exception is caught above and leaves this null, so onPostExecute only dismisses
        // the dialog.
        return resultMap;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        dismissLoadingDialog();
        if(result!=null&&!result.isEmpty()){
            String res_code = StringHelper.convertToString(result.get("res_code"));
            String res_msg = StringHelper.convertToString(result.get("res_msg"));
            if ("0".equals(res_code)) {
                List<Map<String,Object>> list= (List<Map<String, Object>>) result.get("appList");
                String accountBalance=StringHelper.convertToString(result.get("account_balance"));
                String allowBalance=StringHelper.convertToString(result.get("allow_balance"));
                // Blank balances become "0" so the BigDecimal parse below does not throw; for
                // example "" shows as "0.00元".
                if(StringHelper.isBlank(accountBalance)){
                    accountBalance="0";
                }
                if(StringHelper.isBlank(allowBalance)){
                    allowBalance="0";
                }
                BigDecimal b = new BigDecimal("100");
                BigDecimal bigAccount = new BigDecimal(accountBalance).divide(b,2,BigDecimal.ROUND_HALF_EVEN);
                BigDecimal bigAllow = new BigDecimal(allowBalance).divide(b,2,BigDecimal.ROUND_HALF_EVEN);

                // The raw undivided strings are stored on the activity through setAccountBalance
                // and setAllowBalance, not the scaled values shown on screen.
                context.setAccountBalance(accountBalance);
                context.setAllowBalance(allowBalance);
                totalMoney.setText(bigAccount.toString() + "元");
                canMoney.setText(getResources().getString(R.string.all_balance_txt, bigAllow.toString()));
                // A missing appList keeps the current grid, while an empty list clears it.
                if (list != null) {
                    if(appList != null){
                        appList.clear();
                    }
                    appList.addAll(list);
                    if (adapter == null) {
                        adapter = new ChildGridAdapter();
                        appGridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            }else {
                // Any res_code other than "0" shows res_msg in a toast and keeps the old balances
                // and grid.
                Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
}
