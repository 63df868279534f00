/*
 * Runs the wallet top-up screen. It shows the bank card details passed in the launching Intent,
 * keys a password control with a random from the server, and on confirm sends the amount and the
 * encrypted password to walletInMoney. onCreate reads the extras and builds the views, then calls
 * getRandom, which keeps the confirm button unclickable until random and randJnlNo arrive. A
 * completed transfer, or a pending one later confirmed through checkTrade, opens
 * WalletInSuccessActivity with a "bund" Bundle and finishes this screen. A failed transfer shows
 * the server message and requests a new random, and onDestroy releases the password control.
 */
package com.bribetor.icity.ui.wallet;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.SerializableHashMap;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @描述 <p>钱包转入</p>
 */
public class WalletInActivity extends BaseActivity {

    /**
     * Held so the anonymous listeners and callbacks can pass this Activity as a Context and call
     * its loading-dialog helpers.
     */
    private BaseActivity context;
    private TextView confirmBtn, bankOwnerTv, bankCardNoTv, bankNameTv, centerTitle;
    private ImageView bankHeadIv;
    private EditText inMoneyEt;
    private PassGuardEdit payPswEt;
    /**
     * getData overwrites these from the Intent extras of the same names, and getStringExtra
     * returns null for a missing extra, so the empty-string defaults do not survive a missing key.
     */
    private String bankName = "", bankImg = "", bankNo = "", bankOwner = "", eacNo = "",
            isSupportCash = "", promptMessage ="";
    private TextView tvNoticeMessage1,tvNoticeMessage2;
    private Button btnNoticeCopy;
    /**
     * Whatever the password control returns from getOutput1 on the latest confirm click; it is
     * sent as the password argument of walletInMoney.
     */
    private String pwdResult;
    /**
     * random and randJnlNo both come from the latest getPayPswRandom response and are sent
     * together with the transfer; random also becomes the password control's cipher key.
     */
    private String random;
    private String randJnlNo;
    /**
     * Raw text of the amount field. It is formatted for the request, and also handed unformatted
     * to the success page as inMoney.
     */
    private String amount;
    /**
     * Container for the electronic-account notice; initView shows it unless isSupportCash is "1".
     */
    private LinearLayout noticeMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_in);

        context = this;

        // getData must run first because initView reads bankOwner, eacNo and the other extras.
        // getRandom must follow initView because it touches confirmBtn and payPswEt.
        getData();
        initTopView();
        initView();

        getRandom();
    }

    private void getData() {
        bankName = getIntent().getStringExtra("bankName");
        bankImg = getIntent().getStringExtra("bankImg");
        bankNo = getIntent().getStringExtra("bankNo");
        bankOwner = getIntent().getStringExtra("bankOwner");
        eacNo = getIntent().getStringExtra("eacNo");
        isSupportCash = getIntent().getStringExtra("isSupportCash");
        promptMessage = getIntent().getStringExtra("promptMessage");
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("转入");
    }

    private void initView() {
        bankHeadIv = (ImageView) findViewById(R.id.bank_head_iv);
        bankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        bankOwnerTv = (TextView) findViewById(R.id.bank_owner_tv);
        bankCardNoTv = (TextView) findViewById(R.id.bank_card_no_tv);
        inMoneyEt = (EditText) findViewById(R.id.in_money_et);
        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        confirmBtn = (TextView) findViewById(R.id.next_tv);
        noticeMessage = (LinearLayout)findViewById(R.id.notice_message);
        tvNoticeMessage1 = (TextView)findViewById(R.id.tv_notice_message_1);
        tvNoticeMessage2 = (TextView)findViewById(R.id.tv_notice_message_2);
        btnNoticeCopy   = (Button) findViewById(R.id.btn_notice_copy);

        // Only the exact string "1" hides the notice. Any other value, null included, shows the
        // electronic account number, plus the prompt message when one was passed.
        if("1".equals(isSupportCash)){
            noticeMessage.setVisibility(View.GONE);
        }else{
            noticeMessage.setVisibility(View.VISIBLE);
            if(StringHelper.isNotEmpty(promptMessage)){
                tvNoticeMessage1.setVisibility(View.VISIBLE);
                tvNoticeMessage1.setText("注：" + promptMessage);
            }else{
                tvNoticeMessage1.setVisibility(View.GONE);
            }
            tvNoticeMessage2.setText("我的电子账号：" + eacNo);
        }
        btnNoticeCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts eacNo on the system clipboard as plain text and confirms with a short
                // toast.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(eacNo);
                Toast.makeText(context,"电子账号已复制到剪贴板",Toast.LENGTH_SHORT).show();
            }
        });

        bankNameTv.setText(bankName);
        bankCardNoTv.setText("卡号：" + StringHelper.hideBankCardNumber1(bankNo));
        StringBuilder sb = new StringBuilder();
        // Masks every character of the holder's name except the last. The loop appends length
        // minus one stars, so a three-character name "ABC" becomes "**C" and a one-character name
        // is shown as it is.
        for (int i = bankOwner.length() - 1; i > 0; i--) {
            sb.append("*");
        }
        String pre = sb.toString();
        bankOwner = pre + bankOwner.substring(bankOwner.length() - 1);
        bankOwnerTv.setText("持卡人：" + bankOwner);
        // Glide loads the bank logo from bankImg asynchronously into bankHeadIv.
        Glide.with(context).load(bankImg).into(bankHeadIv);

        // 初始化安全控件
        payPswEt.useNumberPad(true);
        // The control uses a number pad, accepts at most six characters and encrypts what is
        // typed; its cipher key is set later, from the server random, in getRandom.
        payPswEt.setEncrypt(true);
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        // Public key material for the control's encryption, fixed in the code and passed with
        // index 0.
        payPswEt.setPublicKey(
                0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: blank amount, then an amount BigDecimal cannot parse, then
                // an empty password output. The first failure shows a toast, focuses the field
                // concerned and returns before any request is sent.
                amount = inMoneyEt.getText().toString();
                if (StringHelper.isBlank(amount)) {
                    Toast.makeText(context, "请输入转入金额", Toast.LENGTH_LONG).show();
                    inMoneyEt.requestFocus();
                    return;
                }
                try {
                    // Parsed only to reject text such as "1.2.3"; the amount is parsed again when
                    // the request is built.
                    new BigDecimal(amount);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "请输入转入金额", Toast.LENGTH_LONG).show();
                    inMoneyEt.requestFocus();
                    return;
                }
                pwdResult = payPswEt.getOutput1();
                if (StringHelper.isBlank(pwdResult)) {
                    Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
                    payPswEt.requestFocus();
                    return;
                }
                getWalletInMoney();
            }
        });
    }

    /**
     * 转入
     */
    private void getWalletInMoney() {
        // The "#.00" pattern always gives two decimals, for example "5" becomes "5.00" and "0.5"
        // becomes ".50". The click handler has already refused text that is not numeric.
        IcityClient.getInstance().walletInMoney(
                getUserId_2(),
                randJnlNo,
                random,
                pwdResult,
                new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(new BigDecimal(amount)
                        .doubleValue()), new MapResponseCallBack() {
                    @Override
                    public void onStart() {
                        // This non-cancellable dialog stays up until onResponse, onFail or onError
                        // dismisses it.
                        startLoadingDialog(context, "正在提交转入申请，请稍后...", false);
                    }
                    // The transfer result is handled in onResponse, so this hook is left empty
                    // here.
                    @Override
                    public void onSuccess(Map resMap) { }
                    @Override
                    public void onResponse(Map responseMap) {
                        dismissLoadingDialog();
                        String resCode = StringHelper.convertToString(responseMap
                                .get("res_code"));
                        String resMsg = StringHelper.convertToString(responseMap
                                .get("res_msg"));
                        // A res_code of "0" means the transfer completed, and "2" means its result
                        // must be queried with channelJnlNo. Any code but "0" also reaches onFail,
                        // which shows res_msg and fetches a fresh random, so a retry does not reuse
                        // the previous one.
                        if ("0".equals(resCode)) {
                            // The Bundle built here and stored under the extra key "bund" is what
                            // WalletInSuccessActivity reads: inMoney, startTime, intoTime, and the
                            // ad map under adMap.
                            Intent intent = new Intent(context,
                                    WalletInSuccessActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("inMoney", amount);
                            Map<String, Object> data = (Map<String, Object>) responseMap
                                    .get("data");
                            // data.shouyi supplies the two times shown on the success page:
                            // shouyiStart becomes startTime and shouyiIn becomes intoTime.
                            Map<String, Object> shouyi = (Map<String, Object>) data
                                    .get("shouyi");
                            String shouyiStart = StringHelper
                                    .convertToString(shouyi.get("shouyiStart"));
                            String shouyiIn = StringHelper
                                    .convertToString(shouyi.get("shouyiIn"));
                            bundle.putString("startTime", shouyiStart);
                            bundle.putString("intoTime", shouyiIn);
                            // adInfo stays null when data is empty. The wrapper is still added,
                            // and the success page hides its ad area when the map is null or
                            // empty.
                            HashMap<String, Object> adInfo = null;
                            if (data != null && !data.isEmpty())
                                adInfo = (HashMap<String, Object>) data
                                        .get("adInfo");
                            SerializableHashMap sMap = new SerializableHashMap();
                            sMap.setMap(adInfo);
                            bundle.putSerializable("adMap", sMap);
                            intent.putExtra("bund", bundle);
                            startActivity(intent);
                            // finish removes this screen from the back stack, so going back from
                            // the success page does not return to the filled form.
                            finish();
                        } else if ("2".equals(resCode)) {
                            // channelJnlNo in data identifies the pending transaction. checkTrade
                            // opens its own loading dialog, because this one was already dismissed
                            // above.
                            String channelJnlNo = StringHelper
                                    .convertToString(((Map<String, Object>) responseMap
                                            .get("data")).get("channelJnlNo"));
                            checkTrade(channelJnlNo);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoadingDialog();
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // Requesting a new random also makes confirmBtn unclickable again until
                        // the random arrives.
                        getRandom();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Closes the dialog after the base handling; getRandom is not called on
                        // this path.
                        super.onError(throwable);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 查询余额转出状态
     */
    private void checkTrade(String channelJnlNo) {
        // Asks the server for the state of the transfer identified by channelJnlNo.
        IcityClient.getInstance().chackTrandStatus(getUserId_2(),
                channelJnlNo, new MapResponseCallBack() {
                    @Override
                    public void onStart() {
                        startLoadingDialog(context, "正在查询转出结果，请稍后...", false);
                    }

                    // A confirmed status opens the same success page as a direct "0" result, with
                    // a Bundle built the same way from resMap's data.
                    @Override
                    public void onSuccess(Map resMap) {
                        Intent intent = new Intent(context, WalletInSuccessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("inMoney", amount);
                        Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                        Map<String, Object> shouyi = (Map<String, Object>) data.get("shouyi");
                        String shouyiStart = StringHelper.convertToString(shouyi.get("shouyiStart"));
                        String shouyiIn = StringHelper.convertToString(shouyi.get("shouyiIn"));
                        bundle.putString("startTime", shouyiStart);
                        bundle.putString("intoTime", shouyiIn);
                        HashMap<String, Object> adInfo = null;
                        if (data != null && !data.isEmpty())
                            adInfo = (HashMap<String, Object>) data.get("adInfo");
                        SerializableHashMap sMap = new SerializableHashMap();
                        sMap.setMap(adInfo);
                        bundle.putSerializable("adMap", sMap);
                        intent.putExtra("bund", bundle);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onResponse(Map responseMap) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(String msg) {
                        // Only shows the server message; no new random is requested on this path.
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissLoadingDialog();
                    }

                });
    }

    @Override
    protected void onDestroy() {
        // payPswEt is released and set to null, so a getRandom response that arrives after this
        // returns early at its null check.
        super.onDestroy();
        stopLoadingDialog();
        payPswEt.destory();
        payPswEt = null;
    }

    /**
     * 初始化支付密码控件
     */
    private void getRandom() {
        // Confirm stays unclickable until onSuccess has keyed the control; after onFail or onError
        // it stays disabled.
        confirmBtn.setClickable(false);
        IcityClient.getInstance().getPayPswRandom(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onStart() {
                startLoadingDialog(context, "正在初始化安全控件,请稍候...", false);
            }
            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                // Guards against a response that arrives after onDestroy has set the control to
                // null.
                if (payPswEt == null) {
                    return;
                }
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                random = StringHelper.convertToString(map.get("random"));
                randJnlNo = StringHelper.convertToString(map.get("randJnlNo"));
                // The cipher key is set from the new random, then the keyboard is initialised, and
                // only then is confirm re-enabled.
                payPswEt.setCipherKey(random);
                payPswEt.initPassGuardKeyBoard();
                confirmBtn.setClickable(true);
            }
            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

        });
    }
}
