/*
 * Shows a coupon's verification code as text and as a QR image for the merchant to check. onCreate
 * reads the coupon extras, sizes the QR image and then calls initView before initData, because
 * initData writes into the views that initView looks up. initData pulls the sign value out of
 * couponsCodeNew, decrypts it and formats it as three dash-separated groups of four characters. It
 * then renders the whole couponsCodeNew string into a QR file under the app's storage root and
 * loads that file into the ImageView. The detail button opens MerchantBuyCouponsActivity for the
 * same coupon.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.JointCard.DensityUtil;
import com.bribetor.icity.util.DESedeIos;
import com.bribetor.icity.util.QRCodeUtil;

import java.io.File;

/***
 * 商家优惠 -- 验证优惠券
 * 
 */
public class MerchantCouponsValidateActivity extends BaseActivity {

	private BaseActivity context;
	private LayoutInflater mInflater;

	private TextView centerTitle;// 标题
	private TextView verCode;// 优惠券验证码
	private ImageView QRCodeImage;// 二维码图片
	private TextView showDetailBtn;// 优惠券点击后展示的界面

	private String couponId;// 优惠券Id
	private String couponName;// 优惠券名称
	private String merchantName;// 商家名称
	private String couponsCodeKey;// 优惠券标识
	private String couponsCode;// 优惠券编码
	private String couponsCodeNew;// 优惠券编码
	private int notexpired_iv_width;
	private int notexpired_iv_height;
	private String filePath;// 创建二维码文件路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_coupons_validate_layout);
		context = this;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every extra is read here, before initData runs; a missing couponsCodeNew reaches
		// getCouponsCode as null.
		couponId = getIntent().getStringExtra("couponId");
		couponName = getIntent().getStringExtra("couponName");
		merchantName = getIntent().getStringExtra("merchantName");
		couponsCodeKey = getIntent().getStringExtra("couponsCodeKey");
		couponsCode = getIntent().getStringExtra("couponsCode");
		couponsCodeNew = getIntent().getStringExtra("couponsCodeNew");

		// The QR bitmap is square, 200dp on each side, converted to pixels for the current screen
		// density.
		notexpired_iv_width = DensityUtil.dip2px(context, 200);
		notexpired_iv_height = DensityUtil.dip2px(context, 200);

		initView();
		initData();

	}

	private void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("优惠券验证");
		verCode = (TextView) findViewById(R.id.verCode);
		QRCodeImage = (ImageView) findViewById(R.id.QR_code_img);
		showDetailBtn = (TextView) findViewById(R.id.show_detail_btn);
		// The button passes only couponId and merchantName on, so the purchase screen finds the
		// coupon by id alone.
		showDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("couponId", couponId);
				intent.putExtra("merchantName", merchantName);
				intent.setClass(context, MerchantBuyCouponsActivity.class);
				startActivity(intent);

			}
		});

	}

	private void initData() {

		String temp = getCouponsCode(couponsCodeNew);
		DESedeIos desede = new DESedeIos();
		// The decrypted text is expected to have at least 16 characters; the last four are dropped
		// and only the first twelve are shown. For example, "ABCDEFGHIJKL1234" becomes
		// "ABCDEFGHIJKL", which becomes "ABCD-EFGH-IJKL".
		temp = desede.DESDecrypt(temp);
		temp = temp.substring(0, temp.length() - 4);
        //添加“-”
        temp = temp.substring(0, 4) + "-" + temp.substring(4, 8)
                + "-" + temp.substring(8, 12);

		verCode.setText(temp);

		filePath = getFileRoot(context) + File.separator
				+ "qr_icity_merchant_check.jpg";
		// The QR encodes the full couponsCodeNew string, not the extracted code, and passes the
		// app icon bitmap as the fourth argument; the result is written to filePath.
		boolean success = QRCodeUtil.createQRImage(couponsCodeNew,
				notexpired_iv_width, notexpired_iv_height,
				BitmapFactory.decodeResource(getResources(), R.mipmap.ic_icity),
				filePath);
		// The image is read back from disk only when the write reported success, so a failed write
		// leaves the ImageView empty.
		if (success) {
			loadImg();
		}

	}
	
	// 截取sign=与&type=之间的编码
	private String getCouponsCode(String url){
		
		// This expects "sign=" to come before "&type="; the +5 skips the five characters of
		// "sign=". For "x?sign=AB12&type=1", the result is "AB12".
		int iStart = url.indexOf("sign=");
		int iEnd = url.indexOf("&type=");
		return url.substring(iStart+5, iEnd);
	}

	private void loadImg() {
		Bitmap bt = BitmapFactory.decodeFile(filePath);
		QRCodeImage.setImageBitmap(bt);
	}

	private String getFileRoot(Context context) {
		// The app-specific external directory is used when storage is mounted and the directory is
		// not null; in any other case the internal files directory is used, so a usable path is
		// always returned.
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
