/*
 * Moves money out of the wallet to the user's bank card. onCreate reads the card details and bank
 * routing values from the Intent, fills the card header and sets up the secure password keyboard,
 * then asks the server for a random value that keys the keyboard. On confirm, an amount of 10000
 * or more with no routing codes first opens NewWalletOutActivity to pick a branch, and
 * onActivityResult submits with the returned codes; any other amount is submitted at once. A
 * submit result of "0" opens WalletOutSuccessActivity, "2" leads to a trade status query first,
 * and a failure fetches a fresh random so the user can retry.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

/**
 * 钱包--转出页面
 */
public class WalletOutActivity extends BaseActivity{

    /**
     * Holds this activity so the anonymous listeners and callbacks below can use it as the Context
     * for toasts, Glide, dialogs and intents, where `this` would be the listener.
     */
    private BaseActivity context;

    private TextView centerTitle;

    //头部银行卡

    private ImageView bankHeadIv;

    private TextView bankNameTv;

    private TextView bankOwnerTv;

    private TextView bankCardNoTv;

    //提示及转出需要的界面

    private TextView outTipTv;

    private EditText inMoneyEt;

    private PassGuardEdit payPswEt;

    private TextView confirmBtn;

    private TextView allData;//全部资金转出


    //需要初始化的内容
    private String bankName = "";

    private String bankImg = "";

    private String bankNo = "";

    private String bankOwner = "";

    /**
     * Tip text from the Intent, shown as is in outTipTv.
     */
    private String fhInfo = "";

    /**
     * The all-funds button copies this string into the amount field unchanged.
     */
    private String totalBalance = "";//可用余额


    private String wallet_sub_key = "";

    /**
     * Random value from getRandom; it is set as the keyboard's cipher key and sent with the
     * transfer, and it is replaced after each failed submission.
     */
    private String random;

    /**
     * The amount field's text as typed, captured on confirm; it is parsed to a number only for the
     * 10000 threshold check.
     */
    private String amount;

    /**
     * The secure keyboard's output (getOutput1), captured on confirm and sent as the password in
     * the transfer request.
     */
    private String pwdResult;

    /**
     * Returned together with random by getPayPswRandom and sent along with it in the transfer
     * request.
     */
    private String randJnlNo;

    /**
     * The cmbank_* fields hold the receiving bank's routing names and codes: they start from the
     * Intent extras and are overwritten by the branch choice in onActivityResult.
     */
    private String cmbank_clearbank_id;

    private String cmbank_clearbank_name;

    private String cmbank_province_code;

    private String cmbank_province_name;

    private String cmbank_city_code;

    private String cmbank_city_name;

    private String cmbank_bank_code;

    private String cmbank_bank_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getData must run before initView, which reads bankOwner and the other
        // fields, and getRandom runs last because its success callback configures payPswEt, which
        // initView finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_out);
        context = this;
        getData();
        initTopView();
        initView();
        getRandom();
    }

    /**
     * getStringExtra returns null for an absent extra, replacing the "" defaults; bankOwner must
     * be present and non-empty because initView calls length() and substring() on it.
     */
    private void getData(){
        bankName = getIntent().getStringExtra("bankName");
        bankImg = getIntent().getStringExtra("bankImg");
        bankNo = getIntent().getStringExtra("bankNo");
        bankOwner = getIntent().getStringExtra("bankOwner");
        fhInfo = getIntent().getStringExtra("fhInfo");
        totalBalance = getIntent().getStringExtra("totalBalance");
        wallet_sub_key = getIntent().getStringExtra("wallet_sub_key");

        cmbank_clearbank_id = getIntent().getStringExtra("cmbank_clearbank_id");
        cmbank_clearbank_name = getIntent().getStringExtra("cmbank_clearbank_name");
        cmbank_province_code = getIntent().getStringExtra("cmbank_province_code");
        cmbank_province_name = getIntent().getStringExtra("cmbank_province_name");
        cmbank_city_code = getIntent().getStringExtra("cmbank_city_code");
        cmbank_city_name = getIntent().getStringExtra("cmbank_city_name");
        cmbank_bank_code = getIntent().getStringExtra("cmbank_bank_code");
        cmbank_bank_name = getIntent().getStringExtra("cmbank_bank_name");
    }

    /**
     * 初始化顶部控件
     */
    private void initTopView(){
        centerTitle = (TextView)findViewById(R.id.center_title);
        centerTitle.setText("转出");
    }

    /**
     * 初始化页面控件
     */
    private void initView(){
        bankHeadIv = (ImageView)findViewById(R.id.bank_head_iv);
        bankNameTv = (TextView)findViewById(R.id.bank_name_tv);
        bankOwnerTv = (TextView)findViewById(R.id.bank_owner_tv);
        bankCardNoTv = (TextView)findViewById(R.id.bank_card_no_tv);

        outTipTv = (TextView)findViewById(R.id.out_tip_tv);
        inMoneyEt = (EditText)findViewById(R.id.in_money_et);
        payPswEt = (PassGuardEdit)findViewById(R.id.pay_psw_et);
        confirmBtn = (TextView)findViewById(R.id.next_tv);
        allData = (TextView)findViewById(R.id.all_data);
        // Puts the whole available balance into the amount field; the user still has to enter the
        // password and confirm.
        allData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inMoneyEt.setText(totalBalance);
            }
        });
        //初始化顶部银行卡信息
        bankNameTv.setText(bankName);
        bankCardNoTv.setText("卡号："+ StringHelper.hideBankCardNumber1(bankNo));
        //持卡人用*代替，只显示最后一个字
        StringBuilder stringBuilder = new StringBuilder();
        // Masks all but the last character of the owner's name, one star for each earlier
        // character, e.g. a three-character name gives "**" plus its last character; a
        // one-character name gets no stars.
        for(int i = bankOwner.length()-1;i>0;i--){
            stringBuilder.append("*");
        }
        bankOwner = stringBuilder.toString()+bankOwner.substring(bankOwner.length()-1);
        bankOwnerTv.setText("持卡人：" + bankOwner);
        Glide.with(context).load(bankImg).into(bankHeadIv);
        outTipTv.setText(fhInfo);

        // Sets up the keyboard for a numeric pad, encrypted output and at most 6 characters; the
        // cipher key is only supplied later, once getRandom succeeds.
        payPswEt.useNumberPad(true);
        payPswEt.setEncrypt(true);
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        String modulus_publick_key = "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103";
        // The keyboard takes the public key with its signature (the one the other wallet screens
        // pass); no private key belongs in the app.
        String modulus_signature = "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061";
        // Registers the public key at index 0 with its signature; setCipherKey and
        // initPassGuardKeyBoard follow in getRandom's success callback.
        payPswEt.setPublicKey(0, modulus_publick_key, modulus_signature);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates in order, amount first and then password; each failure shows a toast,
                // focuses the empty field and stops without submitting.
                amount = inMoneyEt.getText().toString();
                if(StringHelper.isBlank(amount)){
                    Toast.makeText(context,"请输入转入金额",Toast.LENGTH_LONG).show();
                    inMoneyEt.requestFocus();
                    return;
                }
                pwdResult = payPswEt.getOutput1();

                if(StringHelper.isBlank(pwdResult)){
                    Toast.makeText(context,"请输入支付密码",Toast.LENGTH_LONG).show();
                    payPswEt.requestFocus();
                    return;
                }
                dealChooseView();
            }
        });
    }

    /**
     * 转出金额不少于1万且没有开户行信息时，先跳转选择开户行，否则直接提交转出申请
     */
    private void dealChooseView(){
        // Example: amount "10000" with all four routing values empty opens the branch picker under
        // request code 8888, which onActivityResult matches; "9999.99", or any amount when even
        // one of the four values is set, submits directly.
        if(StringHelper.convertToFloat(amount) >= 10000 &&
                StringHelper.isEmpty(cmbank_clearbank_id) &&
                StringHelper.isEmpty(cmbank_province_code) && StringHelper.isEmpty(cmbank_city_code) && StringHelper.isEmpty(cmbank_bank_code)){
            Intent intent = new Intent();
            intent.setClass(context, NewWalletOutActivity.class);
            startActivityForResult(intent,8888);
        }else{
            dealNewWalletOutMoney();
        }
    }

    /**
     * 提交转出申请，处理中的交易再查询交易状态
     */
    private void dealNewWalletOutMoney(){
        // Sends the user id, amount, encrypted password, randJnlNo and random, plus province,
        // city, bank and branch names and codes; any of these routing values may be null when
        // neither the Intent nor the branch picker supplied them.
        IcityClient.getInstance().newWalletOutMoney(getUserId_2(), amount, pwdResult,randJnlNo,random,cmbank_province_name,cmbank_province_code,cmbank_city_name,cmbank_city_code,cmbank_bank_name,cmbank_bank_code,cmbank_clearbank_id,cmbank_clearbank_name, new MapResponseCallBack() {

            @Override
            public void onStart() {
                super.onStart();
                startLoadingDialog(context,"正在提交转出申请，请稍后...",false);
            }

            @Override
            public void onResponse(Map resMap) {
                // The dialog opened in onStart is dismissed first, before any branch, so that
                // checkTrade can open its own.
                dismissLoadingDialog();
                String res_code = StringHelper.convertToString(resMap.get("res_code"));
                String res_msg = StringHelper.convertToString(resMap.get("res_msg"));

                // res_code "0" means the request was accepted. "2" means it is still being
                // processed and needs a status query. Any code but "0" also reaches onFail, which
                // shows res_msg and fetches a new random before the user can retry.
                if("0".equals(res_code)){
                    Intent intent = new Intent(context, WalletOutSuccessActivity.class);
                    intent.putExtra("bankImg",bankImg);
                    intent.putExtra("tip","转出申请已提交，等待银行处理\n预计24小时内到账");
                    startActivity(intent);
                    finish();
                }else if("2".equals(res_code)){
                    //处于处理中
                    Map<String,Object> responseData = (Map<String, Object>) resMap.get("data");
                    String channelJnlNo = StringHelper.convertToString(responseData.get("channelJnlNo"));
                    checkTrade(channelJnlNo);
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                dismissLoadingDialog();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                dismissLoadingDialog();
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                getRandom();
            }
        });
    }

    /**
     * 查询交易状态
     * @param channelJnlNo
     */
    private void checkTrade(final String channelJnlNo){
        // Asks for the status of a pending transfer. onStart opens a loading dialog and onResponse
        // closes it; a successful query opens the same success screen and tip as an immediate "0"
        // result, while a failure only shows the message.
        IcityClient.getInstance().chackTrandStatus(getUserId_2(), channelJnlNo, new MapResponseCallBack() {

            @Override
            public void onResponse(Map responseMap) {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context,"正在查询转出结果，请稍后...",false);
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                Intent intent = new Intent(context, WalletOutSuccessActivity.class);
                intent.putExtra("bankImg",bankImg);
                intent.putExtra("tip","转出申请已提交，等待银行处理\n预计24小时内到账");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 获取支付密码所需要的密钥
     */
    private void getRandom(){
        // Runs once from onCreate and again after each failed submission. On success it stores
        // random and randJnlNo, then sets the cipher key before initPassGuardKeyBoard, so the
        // keyboard is always initialized with the newest key.
        IcityClient.getInstance().getPayPswRandom(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                startLoadingDialog(context,"正在初始化安全控件,请稍候...",false);
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                Map<String,Object> dataMap = (Map<String, Object>) resMap.get("data");
                random = StringHelper.convertToString(dataMap.get("random"));
                randJnlNo = StringHelper.convertToString(dataMap.get("randJnlNo"));
                payPswEt.setCipherKey(random);
                payPswEt.initPassGuardKeyBoard();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 8888:
                if(data != null){
                    //省市银行的名称及编码
                    cmbank_province_name = data.getStringExtra("provinceName");
                    cmbank_province_code = data.getStringExtra("provinceCode");
                    cmbank_city_name = data.getStringExtra("cityName");
                    cmbank_city_code = data.getStringExtra("cityCode");
                    cmbank_bank_name = data.getStringExtra("bankName");
                    cmbank_bank_code = data.getStringExtra("bankCode");
                    // The chosen branch's name and id fill the clearbank fields, which
                    // dealChooseView tests for emptiness.
                    cmbank_clearbank_name = data.getStringExtra("branchBankName");
                    cmbank_clearbank_id = data.getStringExtra("branchBankId");
                    dealNewWalletOutMoney();
                }
                break;
            default:
                break;
        }
    }

}
