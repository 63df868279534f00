/*
 * Shows a verification QR code for a card and keeps it current. Each getCardCodeAsyT request
 * fetches code_value for the card key and card id. On success, message 1 renders that value into a
 * JPEG at filePath with the app icon embedded and loads it into the ImageView. The task Runnable
 * repeats the fetch every 20 seconds through mHandler. A manual refresh, a failed fetch and
 * onDestroy each remove the pending task before posting a new one, so one timer chain remains.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.QRCodeUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.io.File;
import java.util.Map;

public class MerchantCardVerificationActivity extends BaseActivity {
	/**
	 * Delay in milliseconds between fetches: 20 * 1000 is 20 s.
	 */
	private static final int MAX_GET_BUS_INTERVAL_TIME = 20 * 1000;

	private BaseActivity context;

	private String cardId;// 卡号
	private String code_value = "";// 二维码数字编码
	private String code_key = "";// 二维码加密key
	private String cards_user_key;
	private String filePath;// 二维码保存地址
	/**
	 * Sent with every request as a string. It is "true" from onCreate, "false" after a tap on
	 * refresh, and set back to "true" after each successful fetch.
	 */
	private String auto_refresh;// 自动刷新标志

	private ImageView verification_iv;// 设置二维码View
	private RelativeLayout refresh_frame;// 刷新
	private RelativeLayout colse_frame;// 关闭

	private int notexpired_iv_width;// ImageView宽
	private int notexpired_iv_height;// ImageView高

	/**
	 * Result code passed back to the caller when the close button ends the screen.
	 */
	public static final int VERIFICATION_RESULT = 50003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(R.layout.activity_merchant_card_verification);
		cardId = getIntent().getStringExtra("cardId");
		cards_user_key = getIntent().getStringExtra("cards_user_key");
		notexpired_iv_width = DisplayUtil.dip2px(context, 270f);
		notexpired_iv_height = DisplayUtil.dip2px(context, 270f);
		// The file name is fixed, so each new code overwrites the previous image.
		filePath = getFileRoot(context) + File.separator + "qr_" + "icity_merchant_card_check" + ".jpg";
		initView();
		auto_refresh = "true";
		new getCardCodeAsyT().execute();// 获取二维码内容
		startGetInfoTask();// 开启定时任务
	}

	private void initView() {
		verification_iv = (ImageView) findViewById(R.id.verification_iv);
		refresh_frame = (RelativeLayout) findViewById(R.id.refresh_frame);
		colse_frame = (RelativeLayout) findViewById(R.id.colse_frame);

		refresh_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the pending timer and starts it again, so the next automatic fetch comes
				// 20 s after the tap rather than on the old schedule.
				auto_refresh = "false";
				mHandler.removeCallbacks(task);
				new getCardCodeAsyT().execute();
				startGetInfoTask();
			}
		});

		colse_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				setResult(VERIFICATION_RESULT, it);
				finish();
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				new getCardCodeAsyT().execute();
				break;
			case 1:
				// Rendering runs on the main thread. The picture is replaced only when
				// createQRImage reports success; otherwise the previous code stays visible.
				boolean success = QRCodeUtil.createQRImage(code_value, notexpired_iv_width, notexpired_iv_height, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_icity), filePath);
				if (success)
					loadImg();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 启动获取二维码内容定时任务
	 */
	private void startGetInfoTask() {
		mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
	}

	Runnable task = new Runnable() {
		@Override
		public void run() {
			new getCardCodeAsyT().execute();
			// Posting again from inside run keeps the 20 s cycle going until removeCallbacks stops
			// it.
			mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);// 设置20s请求一次
		}
	};

	// 加载图片
	private void loadImg() {
		verification_iv.setImageBitmap(BitmapFactory.decodeFile(filePath));
	}

	private String getFileRoot(Context context) {
		// Prefers the app's own external files directory when storage is mounted and that
		// directory exists; otherwise it falls back to internal storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	public void onDestroy() {
		super.onDestroy();
		// Drops the timer and all queued messages, so no fetch or render is started by the handler
		// after the activity is gone.
		mHandler.removeCallbacks(task);
		mHandler.removeCallbacksAndMessages(null);
	};

	/**
	 * 获取核销二维码内容
	 */
	private class getCardCodeAsyT extends AsyncTask<String, Integer, String> {
		private String resCode;
		private String res;
		private Map<String, Object> initResInfo;
		private Object source;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mHandler.sendEmptyMessage(2);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String user_account = context.getUserAccount();// 用户帐号
				String time = TimeHelper.getCurrentTime();// 时间
				String user_id = context.getUserId_2();// 用户登录令牌
				String client_type = "2";// 客户端类型

				String sign = "icity-merchant" + ":" + time + ":" + user_account + ":" + user_id;
				String keys = MD5Util.toMD5(sign);
				keys = keys.toUpperCase();

				IcityDataApi icityDataApi = new IcityDataApi();
				// Signed the same way as the other merchant requests, with the card key, the card
				// id and the auto_refresh flag added.
				initResInfo = icityDataApi.getCardsCode(user_account, time, user_id, keys, client_type, cards_user_key, cardId, auto_refresh);
				resCode = StringHelper.convertToString(initResInfo.get("res_code"));
				res = StringHelper.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");

			} catch (Exception e) {
				e.printStackTrace();
				return "1";
			}
			return resCode;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !"null".equals(initResInfo)) {
					// The "data" entry is cast to a string map. code_value becomes the QR content
					// and code_key is stored alongside it.
					Map<String, String> map_result = (Map<String, String>) source;
					code_value = map_result.get("code_value");
					code_key = map_result.get("code_key").toString();
					auto_refresh = "true";
					mHandler.sendEmptyMessage(1);
				} else if (!isDestroyed()) {
					// 失败后按定时间隔再取
					mHandler.removeCallbacks(task);
					// A failed fetch restarts the 20 s wait from now, replacing the pending task.
					// The isDestroyed check keeps a late result from posting a new timer.
					startGetInfoTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
