/*
 * Shows a card's QR code and refreshes it about once a minute while the fragment is resumed.
 * onCreateView copies card fields from the host activity's intent into cif and fixes the image
 * size and output file. onResume fetches once, then arms a self-reposting task on mHandler. Each
 * getCardCodeAsyT fetch signs its request and reports back through mHandler: message 1 writes
 * code_value as a QR JPEG to filePath and loads it, and message 0 re-arms the timer. onPause
 * clears every pending callback and message, so nothing is drawn or rescheduled while paused.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantCardDetailActivity;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.QRCodeUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.io.File;
import java.util.Map;

public class ICardNotExpiredFragment extends Fragment {

	private CardInformation cif;
	private String auto_refresh;
	/**
	 * Delay in milliseconds between scheduled refreshes: 60000 ms is one minute.
	 */
	private final static int MAX_GET_BUS_INTERVAL_TIME = 60000;
	private BaseActivity context;
	private String filePath;
	private Intent data_intent;
	private ImageView notexpired_iv;
	private Button notexpired_button;
	private int notexpired_iv_width;
	private int notexpired_iv_height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_identify_notexpired,
				null);
		// The cast requires the host activity to be a BaseActivity, or onCreateView throws
		// ClassCastException.
		context = (BaseActivity) getActivity();
		cif = new CardInformation();
		data_intent = getActivity().getIntent();
		// Must follow the two lines above, because getDataIntent writes into cif and reads
		// data_intent.
		getDataIntent();
		notexpired_iv = (ImageView) view.findViewById(R.id.notexpired_iv);
		notexpired_button = (Button) view.findViewById(R.id.notexpired_button);
		notexpired_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cardId", ICardNotExpiredFragment.this.cif.getCard_id());
				intent.putExtra("cardServiceId", " ");
				intent.setClass(context, MerchantCardDetailActivity.class);
				startActivity(intent);
			}
		});
		// Width and height use the same 200 value, so the generated QR image is square.
		notexpired_iv_width = DensityUtil.dip2px(context, 200f);
		notexpired_iv_height = DensityUtil.dip2px(context, 200f);
		// The file name is fixed, so each successful refresh overwrites the same JPEG in the
		// directory chosen by getFileRoot.
		filePath = getFileRoot(context) + File.separator
				+ "qr_" + "icity" + "_" + "merchant_check" + ".jpg";
		return view;
	}

	/**
	 * The first fetch runs at once and the timer starts a minute later. onPause removed any
	 * earlier chain, so only one chain runs after resuming.
	 */
	@Override
	public void onResume(){
		super.onResume();
		//刷新卡码
		new getCardCodeAsyT().execute();
		//重启自动刷新卡码任务
		startGetInfoTask();
	}

	/**
	 * Posts with a delay rather than running now, because the caller has just fetched.
	 */
	private void startGetInfoTask() {
		// 刷新卡码任务
		mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
	}

	/**
	 * Each run fetches and re-posts itself, forming a chain that lasts until removeCallbacks(task)
	 * in onPause, onDestroy or message 0.
	 */
	Runnable task = new Runnable() {
		public void run() {
			// 刷新卡码方法
			new getCardCodeAsyT().execute();
			mHandler.postDelayed(this, MAX_GET_BUS_INTERVAL_TIME);
		}
	};
	/**
	 * Written by onPostExecute and read by message 1, both on the main thread, so no locking is
	 * needed.
	 */
	private String code_value = "";
	private String code_key = "";

	/**
	 * Message 0 (a failed fetch) restarts the delayed chain. Message 1 renders code_value while resumed. Message 2, sent
	 * from onPreExecute, falls to default and does nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// 失败后按定时间隔再取，页面暂停时由onResume重启
					mHandler.removeCallbacks(task);
					if (isResumed()) {
						startGetInfoTask();
					}
					break;
				case 1:
					// 暂停后才到的卡码不再绘制，onResume会重新取码
					if (!isResumed()) {
						break;
					}
					// Passes the ic_icity bitmap and filePath to QRCodeUtil; the file is read back
					// into the view only when it reports success.
					boolean success = QRCodeUtil.createQRImage(code_value,
							notexpired_iv_width,
							notexpired_iv_height, BitmapFactory
									.decodeResource(getResources(),
											R.mipmap.ic_icity), filePath);
					if (success) {
						loadImg();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * An AsyncTask instance can run only once, so each refresh creates a new one.
	 */
	private class getCardCodeAsyT extends AsyncTask<String, Integer, String> {

		private String resCode;
		private String res;
		private Object source;
		private Map<String, Object> initResInfo;

		protected void onPreExecute() {
			super.onPreExecute();
			mHandler.sendEmptyMessage(2);
		}

		protected String doInBackground(String... params) {
			try {
				String user_account = context.getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String user_id = context.getUserId_2();
				String client_type = "2";
				// For time T, account A and user id U, the hashed text is "icity-merchant:T:A:U",
				// sent as an uppercase MD5 hex string.
				String sign = "icity-merchant:" + time + ":"
						+ user_account + ":" + user_id;
				String encrySign = MD5Util.toMD5(sign).toUpperCase();
				IcityDataApi icityDataApi = new IcityDataApi();
				initResInfo = icityDataApi.getCardsCode(user_account, time,
						user_id, encrySign, client_type,
						cif.getCards_user_key(), cif.getCard_id(),
						auto_refresh);
				resCode = StringHelper.convertToString(
						initResInfo.get("res_code"));
				res = StringHelper
						.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a null map from the API, makes onPostExecute take the
				// failure branch and send message 0.
				resCode = "1";
			}
			return resCode;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Only res_code "0" counts as success. Every other outcome posts message 0, which
				// fetches again after the interval.
				if (result.equals("0")) {
					if (initResInfo != null && !initResInfo.isEmpty()) {
						if (!"null".equals(initResInfo)) {
							// Exceptions in this branch are caught below without sending a
							// message; the task post already pending still triggers the next
							// fetch.
							Map<String, String> map_result = (Map<String, String>) source;
							code_value = map_result.get("code_value");
							code_key = map_result.get("code_key").toString();
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} else {
						mHandler.sendEmptyMessage(0);
					}
				} else {
					mHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each field comes from a string extra of the host activity's intent, passed through
	 * StringHelper.convertToString.
	 */
	public void getDataIntent() {
		cif.setCards_user_key(StringHelper.convertToString(data_intent
				.getStringExtra("cards_user_key")));
		cif.setUser_id(StringHelper.convertToString(data_intent
				.getStringExtra("user_id")));
		cif.setCard_id(StringHelper.convertToString(data_intent
				.getStringExtra("card_id")));
		cif.setCreate_time(StringHelper.convertToString(data_intent
				.getStringExtra("create_time")));
		cif.setUseful_day(StringHelper.convertToString(data_intent
				.getStringExtra("useful_day")));
		cif.setCard_balance(StringHelper.convertToString(data_intent
				.getStringExtra("card_balance")));
		cif.setOffline_time(StringHelper.convertToString(data_intent
				.getStringExtra("offline_time")));
		cif.setCard_name(StringHelper.convertToString(data_intent
				.getStringExtra("card_name")));
		cif.setCard_img(StringHelper.convertToString(data_intent
				.getStringExtra("card_img")));
		cif.setIs_out_of_date(StringHelper.convertToString(data_intent
				.getStringExtra("is_out_of_date")));
	}

	private void loadImg() {
		// Must run after createQRImage has written filePath; it decodes whatever file is there.
		notexpired_iv.setImageBitmap(BitmapFactory.decodeFile(filePath));
	}

	/**
	 * Uses the app-specific external files directory when storage is mounted and that directory
	 * exists. If getExternalFilesDir returns null, it falls back to internal storage.
	 */
	private String getFileRoot(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(task);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(task);
		// Also drops messages 0 and 1 that are already queued. A fetch still in flight may post
		// later; the isResumed checks in mHandler ignore those posts.
		mHandler.removeCallbacksAndMessages(null);
	}
}
