/*
 * Lists the user's bank cards, loading them in a background task each time the activity is created
 * and each time it resumes. The "type" extra picks the mode. In "select" mode the add button and
 * delete icons are hidden, and tapping a card returns it as JSON with result code 100. In any
 * other mode the user can add cards through MyWalletCardEditActivity and delete them after a
 * confirm dialog. cardsList is the one list that the adapter, the click handler and both tasks
 * share, and the tasks change it only in onPostExecute on the UI thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的银行卡
 * Description: 我的银行卡
 */
public class MyBankCardsActivity extends BaseActivity {

    private BaseActivity context;
    private TextView centerTitle;
    private TextView shareButton;
    private ListView listView;
    private CardsAdapter cardsAdapter;
    /**
     * Backing list for the adapter; it is never reassigned, only cleared and refilled, so
     * notifyDataSetChanged picks up each change in place.
     */
    private List<Map<String, Object>> cardsList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Launch mode from the intent: "select" means pick a card and return it, and any other value,
     * including the "edit" sent by MyWalletActivity or null, means manage cards.
     */
    private String type;
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_cards_layout);
        context=this;
        mInflater = context.getLayoutInflater();
        type = getIntent().getStringExtra("type");
        initView();
        new RefreshDataAsync().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new RefreshDataAsync().execute();
    }

    private void initView(){
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        listView = (ListView) findViewById(R.id.bank_card_list_view);
        empty = findViewById(R.id.empty);
        shareButton.setText("添加银行卡");
        // The ListView shows this view while it has no adapter or the adapter is empty, so it
        // covers both the first load and an account with no cards.
        listView.setEmptyView(empty);
        if(StringHelper.isNotBlank(type)&&type.equals("select")){
            shareButton.setVisibility(View.GONE);
            centerTitle.setText("选择银行卡");
        }else{
            shareButton.setVisibility(View.VISIBLE);
            centerTitle.setText("银行卡管理");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a row only do something in select mode; in manage mode the row itself
                // does nothing and deletion goes through the row's delete icon.
                if(StringHelper.isNotBlank(type)&&type.equals("select")) {
                    Map<String, Object> map = cardsList.get(position);
                    Intent it = new Intent();
                    // The whole card map is serialized with JSONUtil under "bank_info", and the
                    // caller must check for result code 100 to read it.
                    it.putExtra("bank_info", JSONUtil.writeMapJSON(map));
                    setResult(100, it);
                    finish();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                // Opens the add-card screen; when the user comes back, onResume reloads the list
                // so a new card shows up.
                intent.setClass(context,MyWalletCardEditActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading dialog that the tasks start with startLoadingDialog as the activity
        // goes away.
        stopLoadingDialog();
    }

/**
 * Renders each card map from cardsList as a row with the bank logo, bank name, masked number and a
 * delete icon.
 */
private class CardsAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return cardsList != null ? cardsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cardsList != null ? cardsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The map and position are captured as finals so the delete listener set below acts on the
        // card this row shows now.
        final Map<String, Object> map = cardsList.get(position);
        ViewHolder  holder=null;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_bank_cards_layout, null);
                    holder.cardImg = (ImageView) convertView.findViewById(R.id.cardImg);
                    holder.bankName = (TextView) convertView.findViewById(R.id.bankName);
                    holder.cardNum = (TextView) convertView.findViewById(R.id.cardNum);
                    holder.bankDelete = (ImageView)convertView.findViewById(R.id.bank_delete);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Glide loads the bank_img URL and shows default_img2 both while loading and on
                // failure.
                Glide.with(context).load(StringHelper.convertToString(map.get("bank_img"))).placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2).crossFade(500).into(holder.cardImg);
                String bankName = StringHelper.convertToString(map.get("bank_name"));
                holder.bankName.setText(bankName);
                String cardNum = StringHelper.convertToString(map.get("card_num"));
                // Only the display is masked by hideBankCardNumber; the full card_num stays in the
                // map and is what a delete sends.
                holder.cardNum.setText(StringHelper.hideBankCardNumber(cardNum));
                // INVISIBLE rather than GONE keeps the row layout the same in both modes.
                if(StringHelper.isNotBlank(type)&&type.equals("select")){
                    holder.bankDelete.setVisibility(View.INVISIBLE);
                }else{
                    holder.bankDelete.setVisibility(View.VISIBLE);
                }
                // The listener is set again on every bind, so a recycled row never deletes the
                // card it showed before.
                holder.bankDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.showConfirm(new ConfirmInterface() {
                            @Override
                            public void cancle() {

                            }

                            @Override
                            public void confirm() {
                                // AsyncTask params are strings, so the position travels as text
                                // and DeleteCardAsync parses it back; for example row 2 is sent as
                                // "2".
                                new DeleteCardAsync().execute(StringHelper.convertToString(map.get("bank_id")), StringHelper.convertToString(map.get("card_num")),position+"");
                            }
                        }, "确定要删除该银行卡信息吗?");
                    }
                });
            return convertView;
        }

    class ViewHolder {
        public ImageView cardImg;
        public TextView bankName;
        public TextView cardNum;
        public ImageView bankDelete;
    }
}

/**
 * Fetches the user's card list with getUserBankList and refills cardsList.
 */
private  class RefreshDataAsync extends AsyncTask<String, Void, Map<String, Object>> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startLoadingDialog(context,null);
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        IcityDataApi icityDataApi = new IcityDataApi();
        Map<String, Object> resultMap = null;
        try {
            // Any exception leaves the result null, and onPostExecute then only dismisses the
            // dialog and keeps the list as it was.
            resultMap = icityDataApi.getUserBankList(getUserId_2());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        dismissLoadingDialog();
        if(result!=null&&!result.isEmpty()){
            String res_code = StringHelper.convertToString(result.get("res_code"));
            String res_msg = StringHelper.convertToString(result.get("res_msg"));
            // A res_code of "0" means success; any other code shows res_msg in a toast and leaves
            // the list untouched.
            if ("0".equals(res_code)) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("usercardlist");
                // The list is cleared before the new one is checked, so a successful reply with no
                // cards empties the display.
                cardsList.clear();
                if (list != null && list.size() > 0) {
                    cardsList.addAll(list);
                    // The adapter is created on the first non-empty load; until then the ListView
                    // has no adapter and shows the empty view.
                    if(cardsAdapter==null){
                        cardsAdapter=new CardsAdapter();
                        listView.setAdapter(cardsAdapter);
                    }else {
                        cardsAdapter.notifyDataSetChanged();
                    }
                } else if (cardsAdapter != null) {
                    cardsAdapter.notifyDataSetChanged();
                }
            }else {
                Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

    private class DeleteCardAsync extends AsyncTask<String, Void, Map<String, Object>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes made in
         * doInBackground visible to onPostExecute.
         */
        int position;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context,"正在删除,请稍候...");
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi icityDataApi = new IcityDataApi();
            String bankId = params[0];
            String cardsNum = params[1];
            position = Integer.parseInt(params[2]);
            Map<String, Object> resultMap = null;
            try {
                // The delete request sends the user id and account along with the bank id and the
                // full card number.
                resultMap = icityDataApi.deleteBankCards(getUserId_2(),getUserAccount(),bankId,cardsNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            dismissLoadingDialog();
            if(result!=null&&!result.isEmpty()){
                String res_code = StringHelper.convertToString(result.get("res_code"));
                String res_msg = StringHelper.convertToString(result.get("res_msg"));
                if ("0".equals(res_code)) {
                   // On success the row is removed locally by its bound index instead of reloading
                   // the whole list.
                   cardsList.remove(position);
                    cardsAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
