/*
 * Shows the verification code and QR image for a coupon code passed in the intent, as a title-less
 * screen with a close control. onCreate reads couponsCode, then initView binds the views, and
 * initData extracts the sign value, decrypts it and shows it as "XXXX-XXXX-XXXX". The QR for the
 * full couponsCode string is written to a file in the app's storage and decoded back into the
 * ImageView. Closing returns VERIFICATION_RESULT to the caller and finishes.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DESedeIos;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.QRCodeUtil;

import java.io.File;

/***
 * 优惠券验证码界面
 *
 */
public class MerchantCouponsVerificationActivity extends BaseActivity{

    private BaseActivity context;
    private ImageView verification_iv;//二维码

    private RelativeLayout colse_frame;//关闭
    private RelativeLayout refresh_frame;//刷新

    private TextView code_tv;//显示的验证码

    private int notexpired_iv_width;
    private int notexpired_iv_height;
    private String filePath;//创建二维码文件路径


    private String couponsCode;// 优惠券编码
    private String couponsCodeKey;// 优惠券编码KEY

    /**
     * This is the result code the close handler sends back, so the calling activity can tell this
     * screen was closed.
     */
    public static final int VERIFICATION_RESULT=60003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, which is why
        // this call comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_merchant_coupons_verification);
        // The QR image is a 280dp square here, larger than on the merchant validate screen.
        notexpired_iv_width = DisplayUtil.dip2px(context ,280);
        notexpired_iv_height = DisplayUtil.dip2px(context , 280);
        // initData replaces this path before anything is written, so the file actually used is the
        // one named there.
        filePath = getFileRoot(context) + File.separator
                + "qr_icity_merchant_coupons_check.jpg";
        couponsCodeKey = getIntent().getStringExtra("couponsCodeKey");
        couponsCode = getIntent().getStringExtra("couponsCode");

        initView();
        initData();
    }

    private void initView() {
        code_tv = (TextView) findViewById(R.id.code_tv);
        verification_iv = (ImageView) findViewById(R.id.verification_iv);
        colse_frame = (RelativeLayout) findViewById(R.id.colse_frame);
           //关闭
        colse_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent();
                // The result is set before finish() so that the caller receives it in
                // onActivityResult; the intent sent back carries no extras.
                setResult(VERIFICATION_RESULT, it);
                finish();
            }
        });
    }

    private void initData() {

        String temp = getCouponsCode(couponsCode);
        DESedeIos desede = new DESedeIos();
        // The decrypted value must be at least 16 characters long: four are trimmed from the end
        // and the first twelve are split into groups of four. For example, "0000111122223333"
        // becomes "0000-1111-2222".
        temp = desede.DESDecrypt(temp);
        temp = temp.substring(0, temp.length() - 4);
        //添加“-”
        temp = temp.substring(0, 4) + "-" + temp.substring(4, 8)
                + "-" + temp.substring(8, 12);

        code_tv.setText(temp);

        filePath = getFileRoot(context) + File.separator
                + "qr_icity_merchant_check.jpg";
        // The QR is built from the whole couponsCode string with the app icon as the logo
        // argument; the bitmap is only decoded if the file write succeeded.
        boolean success = QRCodeUtil.createQRImage(couponsCode,
                notexpired_iv_width, notexpired_iv_height,
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_icity),
                filePath);
        if (success) {
            loadImg();
        }

    }

    // 截取sign=与&type=之间的编码
    private String getCouponsCode(String url){

        // The value between "sign=" and "&type=" is returned; the +5 skips the "sign=" marker
        // itself. For "p?sign=QX9&type=2", the result is "QX9".
        int iStart = url.indexOf("sign=");
        int iEnd = url.indexOf("&type=");
        return url.substring(iStart+5, iEnd);
    }

    private void loadImg() {
        Bitmap bt = BitmapFactory.decodeFile(filePath);
        verification_iv.setImageBitmap(bt);
    }

    private String getFileRoot(Context context) {
        // External app storage is preferred when it is mounted and available; otherwise the
        // internal files directory is used.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }
}
