/*
 * Shows an expired card built from the launching activity's intent extras. It divides the stored
 * balance by 100 for a refund notice and hides the repurchase button for one card state. The user
 * can open the card detail screen to buy again, or delete the card after a confirm dialog.
 * Deletion runs a signed server request in the background, then closes the host activity on
 * success or shows a toast otherwise.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantCardDetailActivity;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.util.Map;

public class ICardExpiredFragment extends Fragment {

    private TextView expired_cname;
    private TextView expired_card_content;
    private Button expired_card_delete;
    private Button expired_card_buy;

    private Intent data_intent;
    private BaseActivity context;

    /**
     * This card is filled once from the activity intent in onCreateView. The delete task later
     * reads its cards_user_key.
     */
    private CardInformation cif;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the container's layout parameters are not
        // applied to its root.
        View view = inflater.inflate(R.layout.fragment_identify_expired, null);
        context = (BaseActivity) getActivity();
        expired_cname = (TextView)view.findViewById(R.id.expired_cname);
        expired_card_content = (TextView)view.findViewById(R.id.expired_card_content);
        expired_card_delete = (Button)view.findViewById(R.id.expired_card_delete);
        expired_card_buy = (Button)view.findViewById(R.id.expired_card_buy);


        // The extras come from the activity's intent, not from fragment arguments, so the host
        // must be started with the card fields read below.
        data_intent = getActivity().getIntent();
        cif = new CardInformation();
        getDataIntent();
        // For example, a card_balance of "1250" becomes 12.5 in the message. Dividing by 100
        // always terminates, so no rounding mode is needed, but a non-numeric balance makes the
        // BigDecimal constructor throw.
        BigDecimal price2 = new BigDecimal(cif.getCard_balance());
        price2 = price2.divide(new BigDecimal(100));
        expired_card_content.setText("您的卡片已于" + cif.getOffline_time() + "过期," +
                "您的卡片余额" + price2 + "元，已自动退还至您的爱城市钱包，" +
                "请在'我的钱包'-'账单'中查看");
        // The repurchase button is hidden only on an exact match with "00B". Any other state,
        // including empty, keeps it visible.
        if(cif.getCard_state().equals("00B")) {
            expired_card_buy.setVisibility(View.GONE);
        }
        expired_card_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("cardId", cif.getCard_id());
                // The card detail screen is opened with the card id and an empty service id.
                intent.putExtra("cardServiceId", "");
                intent.setClass(context, MerchantCardDetailActivity.class);
                startActivity(intent);
            }
        });
        expired_card_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the confirm callback, and cancel does nothing.
                context.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        context.viewClick(context, "Event_Card_Delete");
                        new DeleteCardAsyT().execute();
                    }
                    @Override
                    public void cancle() {

                    }
                }, "是否删除过期卡片？");
            }
        });
        return view;
    }


    /**
     * Copies each card extra into cif through convertToString. It must run after data_intent and
     * cif are assigned, as onCreateView does.
     */
    public void getDataIntent(){
        cif.setCards_user_key(StringHelper.convertToString(data_intent.getStringExtra("cards_user_key")));
        cif.setUser_id(StringHelper.convertToString(data_intent.getStringExtra("user_id")));
        cif.setCard_id(StringHelper.convertToString(data_intent.getStringExtra("card_id")));
        cif.setCreate_time(StringHelper.convertToString(data_intent.getStringExtra("create_time")));
        cif.setUseful_day(StringHelper.convertToString(data_intent.getStringExtra("useful_day")));
        cif.setCard_balance(StringHelper.convertToString(data_intent.getStringExtra("card_balance")));
        cif.setOffline_time(StringHelper.convertToString(data_intent.getStringExtra("offline_time")));
        cif.setCard_name(StringHelper.convertToString(data_intent.getStringExtra("card_name")));
        cif.setCard_img(StringHelper.convertToString(data_intent.getStringExtra("card_img")));
        cif.setIs_out_of_date(StringHelper.convertToString(data_intent.getStringExtra("is_out_of_date")));
        cif.setCard_state(StringHelper.convertToString(data_intent.getStringExtra("card_state")));
        cif.setDel_state(StringHelper.convertToString(data_intent.getStringExtra("del_state")));
    }

    /**
     * Sends the delete request for cif's cards_user_key, using the same signing scheme as the
     * coupon list request. A "0" result with a non-empty response finishes the host activity.
     */
    private class DeleteCardAsyT extends AsyncTask<String, Integer, String> {
        private String resCode = "";
        private String res = "";
        private Map<String, Object> initResInfo;
        @SuppressWarnings("rawtypes")
        private Object source;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                String user_account = context.getUserAccount();
                String time = TimeHelper.getCurrentTime();
                String user_id = context.getUserId_2();
                String client_type = "2";
                String sign = "icity-merchant:" + time + ":" + user_account + ":" + user_id;
                initResInfo = new IcityDataApi().deleteUserCard(user_account, time, user_id,
                        MD5Util.toMD5(sign).toUpperCase(), client_type, cif.getCards_user_key());
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));
                res = StringHelper.convertToString(initResInfo.get("res_msg"));
                source = initResInfo.get("data");
            } catch (Exception e) {
                e.printStackTrace();
                // When the call fails before res_msg is read, res stays empty and the toast falls
                // back to the default failure text.
                resCode = "1";
            }
            return resCode;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0")) {
                    if (null != initResInfo && !initResInfo.isEmpty() && !("null").equals(initResInfo)) {
                        // Finishing the host activity is the only visible outcome of a successful
                        // delete, and nothing else is refreshed here.
                        context.finish();
                    }
                } else {
                    // Shows the server's message when one was returned, and generic failure text
                    // when it is empty.
                    Toast.makeText(context, res.isEmpty() ? "删除失败" : res, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
