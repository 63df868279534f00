/*
 * Runs the second step of opening a wallet, where the user supplies a bank card number by typing
 * it, by having it prefilled from the incoming extras, or by photographing the card for
 * recognition. The scan icon opens the card camera under request code 10000 once permission is
 * granted. onActivityResult then compresses the photo, base64-encodes it and sends it to
 * bankCardOcr, and writes the recognized number into the input. Pressing next checks the number
 * with the server, adds the bank name and card type to the same Bundle that came in, and forwards
 * that Bundle to OpenWalletAskQuestionActivity.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.youtu.YoutuOcrClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.youtu.YouTuTool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.OcrCardCameraOpener;

/**
 * 钱包第二步
 */
public class OpenWalletSecondActivity extends BaseActivity {
    /**
     * Holds this activity so anonymous listeners and callbacks can use it both as a Context and
     * for BaseActivity helpers such as viewClick.
     */
    private BaseActivity context;
    private TextView centerTitle;//标题
    private ImageView scanIv;//扫描图标

    private EditText bankCardEt;
    private TextView nextTv;

    /**
     * Captured once in onCreate and passed to ImageCompressHelper as the size bounds for
     * compressing the scanned photo.
     */
    private int screenWidth, screenHeight;

    /**
     * Extras from the previous step; it may be null when the activity is started without extras,
     * and on successful validation it is extended and passed on whole rather than copied into a
     * new Bundle.
     */
    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wallet_second);
        context = this;
        screenWidth = AndroidHelper.getScreenWidth(context);
        screenHeight = AndroidHelper.getScreenHeight(context);

        data = getIntent().getExtras();

        context.viewClick(context,"Event3_ACSQB_IDcard_Click");

        initTopView();

        initView();

    }

    /**
     * 初始化头部控件
     */
    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);

        centerTitle.setText("开通钱包（2/3）");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        bankCardEt = (EditText) findViewById(R.id.bank_card_et);
        nextTv = (TextView) findViewById(R.id.next_tv);

        scanIv = (ImageView) findViewById(R.id.scan_iv);

        // The field is prefilled only when "tAcNo" is present and not blank, so otherwise the user
        // starts with an empty input.
        if (data != null) {
            String tAcNo = data.getString("tAcNo");
            if (StringHelper.isNotBlank(tAcNo)) {
                bankCardEt.setText(tAcNo);
            }
        }

        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is not opened here directly; it opens only through listener, after
                // getTakePhotoAndAlbum reports that permission was granted.
                getTakePhotoAndAlbum(listener);
            }
        });

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is clicked and kept final so the validation callback can
                // store it; the text is not trimmed, so it is sent exactly as typed.
                final String bankCard = bankCardEt.getText().toString();//银行卡号
                String tipMsg = "银行卡号不能为空！";
                if (StringHelper.isBlank(bankCard)) {
                    bankCardEt.requestFocus();
                    Toast.makeText(context, tipMsg, Toast.LENGTH_LONG).show();
                } else {
                    //验证银行卡号
                    IcityClient.getInstance().checkBankCardNo(context.getUserId_2(),
                            bankCard, new MapResponseCallBack() {
                                // Validation is server-side: onStart raises the loading dialog,
                                // onFail only shows the server's message, and onSuccess is the
                                // only path that moves to the next screen.
                                @Override
                                public void onResponse(Map map) {
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onStart() {
                                    startLoadingDialog(context, "正在验证银行卡信息，请稍候...", false);
                                }

                                @Override
                                public void onFail(String s) {
                                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onSuccess(Map map) {
                                    dismissLoadingDialog();
                                    // The "data" entry of the response is cast to a HashMap and is
                                    // expected to carry tacBankName and tacCardType.
                                    Map<String, Object> resMap = (HashMap) map.get("data");
                                    String tacBankName = StringHelper.convertToString(resMap.get("tacBankName"));
                                    String tacCardType = StringHelper.convertToString(resMap.get("tacCardType"));
                                    // The next step reads the card from bankCardNum, bankName and
                                    // cardType, which are added alongside the extras from the
                                    // previous step.
                                    data.putString("bankCardNum", bankCard);
                                    data.putString("bankName", tacBankName);
                                    data.putString("cardType", tacCardType);
                                    // Registers this activity in the shared Constants.activityList
                                    // before navigating; it does not call finish, so it stays on
                                    // the back stack.
                                    Constants.activityList.add(context);
                                    context.viewClick(context,"Event3_ACSQB_Bankcard_Click");
                                    Intent intent = new Intent();
                                    intent.putExtras(data);
                                    intent.setClass(context, OpenWalletAskQuestionActivity.class);
                                    startActivity(intent);
                                }
                            });

                }

            }
        });
    }

    /**
     * Opens the card camera with request code 10000, the same code onActivityResult checks, so the
     * two values must stay equal.
     */
    private PermissionSuccessListener listener = new PermissionSuccessListener() {
        @Override
        public void getPermissionSuccess() {
            OcrCardCameraOpener.builder().start(context, 10000);
        }
    };

    /**
     * 选择图片结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the card camera's result is handled, and resultCode is not checked, so a result is
        // used whenever a data Intent comes back.
        if (requestCode == 10000) {
            if (data != null) {
                // The camera hands back the path of the captured photo under "output_pic".
                String imgUrl = data.getStringExtra("output_pic");
                try {
                    // The compressed copy is written to the app's external cache directory, which
                    // is created if it is missing.
                    File compressDirFile = context.getExternalCacheDir();
                    if (!compressDirFile.exists()) {
                        compressDirFile.mkdirs();
                    }
                    //获得压缩后文件
                    StringBuffer base = new StringBuffer("");
                    // Produces a smaller copy of the photo within the screen bounds, named by
                    // getOSSObjectName, and returns that copy's path for encoding.
                    String frontImgUrl = ImageCompressHelper.newCompressImage(screenWidth, screenHeight,
                            imgUrl, ImageCompressHelper.getOSSObjectName(imgUrl), compressDirFile);
                    //转化为base64位编码
                    YouTuTool.getBase64FromFile(frontImgUrl, base);
                    Map<String, Object> param = new HashMap<String, Object>();
                    // The StringBuffer that getBase64FromFile filled is passed as the image
                    // itself, not converted to a String.
                    param.put("image", base);
                    param.put("url", "");
                    YoutuOcrClient.getInstance().bankCardOcr(param, new MapResponseCallBack() {
                        @Override
                        public void onResponse(Map map) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onStart() {
                            // Unlike the validation dialog, this call passes no cancelable flag.
                            startLoadingDialog(context, "正在检测识别，请稍候...");
                        }

                        @Override
                        public void onFail(String s) {
                            dismissLoadingDialog();
                            Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(Map responseMap) {
                            dismissLoadingDialog();
                            // An errorcode of 0 means the recognition succeeded; any other code is
                            // turned into a readable message by YouTuTool.getErrorMsg.
                            int errorCode = StringHelper.convertToInt(responseMap.get("errorcode"));
                            String error_msg = StringHelper.convertToString(responseMap.get("errormsg"));
                            //响应成功
                            if (errorCode == 0) {
                                List<Map<String, Object>> itemList = (List<Map<String, Object>>) responseMap.get("items");
                                // Scans the recognized fields for the one labeled "卡号" and returns
                                // on the first match; if no item matches, the input is left
                                // unchanged and no message is shown.
                                for (Map<String, Object> itemMap : itemList) {
                                    String item = StringHelper.convertToString(itemMap.get("item"));
                                    if ("卡号".equals(item)) {
                                        String cardNo = StringHelper.convertToString(itemMap.get("itemstring"));//银行卡号
                                        bankCardEt.setText(cardNo);
                                        return;
                                    }
                                }
                            } else {
                                String string = YouTuTool.getErrorMsg(errorCode, error_msg);
                                Toast.makeText(context, string, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception while compressing, encoding or starting the request ends in
                    // the same failure toast that onFail shows.
                    ex.printStackTrace();
                    Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading dialog so that one still open from a pending request is torn down
        // together with the activity.
        stopLoadingDialog();
    }

}
