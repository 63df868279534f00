/*
 * Collects a bank card holder's name and card number, has the user pick the bank, its province and
 * city, and its branch through three successive MyWalletBillProvinceSelectActivity screens, then
 * submits everything on a background task. Tapping the bank row starts the chain. Each accepted
 * onActivityResult stores that step's values and launches the next step, passing along the values
 * gathered so far. The save button validates the input, then calls saveBank. On success, if the
 * activity was opened with type "00A", it returns the new card as JSON with result code 101 before
 * finishing.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import io.vov.vitamio.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyWalletCardEditActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners and the AsyncTask can start selection screens
     * and show toasts.
     */
    private BaseActivity context;
    private TextView shareButton;
    private TextView centerTitle;
    private EditText username_edit;
    private EditText cardNum_edit;
    private TextView bankInfoTv;
    /**
     * Each code is both the request code and the result code expected back from the selection
     * screen. A result is accepted only when both match, so any other result code, such as a
     * cancel, leaves the fields unchanged and ends the chain.
     */
    private int RESULT_BANK = 201;
    private int RESULT_CITY = 202;
    private int RESULT_SUB_BANK = 203;
    /**
     * These fields start empty so the isBlank checks in the save handler fail until they are
     * filled.
     */
    private String userName = "";
    private String cardNum = "";
    private String bankName = "";
    private String bankProvince = "";
    private String bankCity = "";
    private String bankSub = "";
    private String bankImg = "";
    /**
     * Holds the "type" extra, which is null if the caller sent none. The later "00A".equals(type)
     * check handles null without throwing.
     */
    private String type = "";
    private RelativeLayout bankNameRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before setContentView, which comes
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.context = this;
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        CompleteQuit.getInstance().addActivity(this);
        setContentView(R.layout.activity_money_card_edit);
        initView();
    }

    private void initView() {
        this.shareButton = (TextView) findViewById(R.id.shareButton);
        this.centerTitle = (TextView) findViewById(R.id.centerTitle);
        this.centerTitle.setText("添加银行卡");
        this.shareButton.setText("保存");

        this.username_edit = (EditText) findViewById(R.id.username_edit);
        this.cardNum_edit = (EditText) findViewById(R.id.cardNum_edit);
        this.bankNameRl = (RelativeLayout) findViewById(R.id.bankNameRl);
        this.bankInfoTv = (TextView) findViewById(R.id.bank_name);

        bankNameRl.setOnClickListener(bankNameClick);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, and saveBank's background thread uses these
                // stored values.
                userName = username_edit.getText().toString();
                cardNum = cardNum_edit.getText().toString();
                // The checks run in order and only the first failure is reported. For example,
                // with both the name and the card number blank, only the name error is shown.
                if (StringUtils.isBlank(userName)) {
                    username_edit.setError(Html.fromHtml("<font color=#808183>持卡人姓名不能为空</font>"));
                } else if (!StringHelper.checkChineseCharacters(userName)) {
                    username_edit.setError(Html.fromHtml("<font color=#808183>请输入中文</font>"));
                } else if (StringUtils.isBlank(cardNum)) {
                    cardNum_edit.setError(Html.fromHtml("<font color=#808183>银行卡号不能为空</font>"));
                } else if (cardNum.length() < 15) {
                    cardNum_edit.setError(Html.fromHtml("<font color=#808183>银行卡号不能少于8位</font>"));
                } else if (StringUtils.isBlank(bankName)) {
                    Toast.makeText(context, "请选择开户行", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(bankProvince) || StringUtils.isBlank(bankCity)) {
                    Toast.makeText(context, "请选择开户行所在地", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(bankSub)) {
                    Toast.makeText(context, "请选择开户行所所属支行", Toast.LENGTH_LONG).show();
                } else {
                    saveBank();
                }
            }
        });
    }

    /**
     * Starts the first step (flog "00A"). Its result comes back under RESULT_BANK.
     */
    private View.OnClickListener bankNameClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("flog", "00A");
            intent.putExtra("centerName", "选择开户银行");
            intent.setClass(context, MyWalletBillProvinceSelectActivity.class);
            startActivityForResult(intent, RESULT_BANK);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: the bank screen finishes with result 201 for request 201. This branch stores
        // tempStr as the bank name, then opens the location step (flog "00B") with that name.
        if (requestCode == RESULT_BANK && resultCode == RESULT_BANK) {
            bankName = data.getStringExtra("tempStr");
            bankImg = data.getStringExtra("bankImg");
            Intent intent = new Intent();
            intent.putExtra("flog", "00B");
            intent.putExtra("centerName", "选择开户银行所在地");
            intent.putExtra("bankName", bankName);
            intent.setClass(context, MyWalletBillProvinceSelectActivity.class);
            startActivityForResult(intent, RESULT_CITY);
        } else if (requestCode == RESULT_CITY && resultCode == RESULT_CITY) {
            bankProvince = data.getStringExtra("provinceName");
            bankCity = data.getStringExtra("cityName");
            Intent intent = new Intent();
            intent.putExtra("flog", "00C");
            intent.putExtra("centerName", "选择所属支行");
            intent.putExtra("bankName", bankName);
            intent.putExtra("bankProvince", bankProvince);
            intent.putExtra("bankCity", bankCity);
            intent.setClass(context, MyWalletBillProvinceSelectActivity.class);
            startActivityForResult(intent, RESULT_SUB_BANK);
            Log.e("", bankName + "," + bankProvince + "," + bankCity);
        } else if (requestCode == RESULT_SUB_BANK && resultCode == RESULT_SUB_BANK) {
            // Only the branch name is shown in the bank_name label. The bank name and city are
            // kept in fields but not displayed.
            bankSub = data.getStringExtra("tempStr");
            bankInfoTv.setText(bankSub);
        }
    }

    // 保存银行卡
    private void saveBank() {
        // The dialog is shown on the UI thread before the task starts and is dismissed first thing
        // in onPostExecute.
        startLoadingDialog(context, "正在提交,请稍候...");
        new AsyncTask<Void, Void, String>() {
            // Written in doInBackground and read in onPostExecute. It stays null if api.saveBank
            // throws.
            private Map<String, Object> map = null;

            @Override
            protected String doInBackground(Void... params) {
                // Defaults to "1", so an exception falls into the "1" branch of onPostExecute,
                // which handles a null map.
                String returnVal = "1";
                IcityDataApi api = new IcityDataApi();
                try {
                    map = api.saveBank(getUserId_2(), getUserAccount(), userName, cardNum, bankName, bankProvince, bankCity, bankSub, bankImg);
                    returnVal = StringHelper.toString(map.get("res_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return returnVal;
            }

            protected void onPostExecute(String result) {
                dismissLoadingDialog();
                // A res_code of "0" means success. Anything other than "0" or "1" shows the
                // generic failure toast.
                if (result != null && "0".equals(result)) {
                    // On success the response is expected to carry a bankinfo map holding the
                    // bank_id.
                    Map<String, Object> bankInfoMap = (Map<String, Object>) map.get("bankinfo");
                    //获取该银行的bank_id
                    String bank_id = StringHelper.convertToString(bankInfoMap.get("bank_id"));
                    Toast.makeText(getApplicationContext(), StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
                    // Result 101 with bank_info is set only when the launcher passed type "00A".
                    // Otherwise the activity finishes without calling setResult.
                    if ("00A".equals(type)) {
                        Intent it = new Intent();
                        Map<String, Object> bankInfoMap1 = new HashMap<String, Object>();
                        bankInfoMap1.put("bank_id", bank_id); //受理银行bank_id
                        bankInfoMap1.put("bank_name", bankName);//受理银行名称
                        bankInfoMap1.put("bank_img", bankImg); //银行缩略图
                        bankInfoMap1.put("card_num", cardNum);// 受理银行卡号
                        // The returned JSON holds bank_id, bank_name, bank_img and card_num, built
                        // from the response and the fields the user filled in.
                        it.putExtra("bank_info", JSONUtil.writeMapJSON(bankInfoMap1));
                        setResult(101, it);
                    }
                    MyWalletCardEditActivity.this.finish();
                } else if (result != null && "1".equals(result)) {
                    // map stays null when the request itself failed
                    String msg = map != null ? StringHelper.convertToString(map.get("res_msg")) : "保存失败，请联系管理员";
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "保存失败，请联系管理员", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog when the activity is destroyed, for example if it is torn down
        // while a save is still running.
        stopLoadingDialog();
    }
}
