/*
 * Shows the user's phone balance and monthly data use, fetched in the background and drawn as two
 * animated progress bars. RefreshDataAsync calls IcityDataApi.myRefreshData on a worker thread
 * and, when res_code is "0", passes the map to savaInitParams. initValues then reads the current
 * values through the BaseActivity getters, fills the texts and computes the two target percents.
 * The handler raises each bar one percent at a time toward its target, using currentPercent and
 * currentChargePercent as shared counters that every refresh resets to zero.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

public class PhoneChargeActivity extends BaseActivity {

	private TextView shareButton; // 标题按钮
	private TextView centerTitle; // 标题
	private TextView publicBalance;// 公网余额
	private TextView realtimeBalance;// 实时余额
	private ProgressBar flowProgress; // 流量进度条
	private ProgressBar chargeProgress; // 话费进度条
	private TextView percentText; // 流量百分比
	private TextView chargeText; // 话费百分比
	private TextView totalFlow; // 总流量
	private TextView balanceFlow; // 剩余流量
	private BaseActivity context;
	private RelativeLayout frame1;
	
	private String publicCharge; // 公网余额
	private String currentCharge; // 实时余额
	private String currentFlow; // 实时流量
	private String lastFlow; // 剩余流量
	/**
	 * The percent fields are targets set by initValues; the current fields count up toward them in
	 * the handler.
	 */
	private Integer percent; // 百分比
	private Integer currentPercent = 0; // 实时百分比
	private Integer currentChargePercent = 0; // 实时百分比
	private Integer chargePercent; // 百分比
	private String flowUrl;
	
	private DecimalFormat df;
	private RelativeLayout get100mFlowLayout; // 立即领取100M流量
	private RelativeLayout buyFlowLayout; // 流量加油包
	private TextView get100mMsg; // 领取流量提示
	private String isLqllb;
	
	
	/**
	 * Time in milliseconds of the last accepted refresh tap; starting at 0 lets the first tap
	 * through.
	 */
	private long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_charge);
		context = this;
		initView();
		new RefreshDataAsync().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the counters makes both bars replay from zero. onResume also runs right after
		// onCreate, so a fresh launch starts two requests.
		currentPercent = 0;
		currentChargePercent = 0;
		new RefreshDataAsync().execute();
	}
	
	
	private class RefreshDataAsync extends AsyncTask<Void, Void, Map<String,Object>> {
		@Override
		protected Map<String,Object> doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> res = null;
			try {
				// A failed call is only logged, so res stays null and onPostExecute skips straight
				// to initValues.
				res = api.myRefreshData(getUserAccount(),getUserId_2());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Map<String, Object> res) {
			// Closes the dialog that a refresh tap opens.
			dismissLoadingDialog();
			if (res != null && !res.isEmpty()) {
				String res_code = StringHelper.convertToString(res.get("res_code"));
				String res_msg = StringHelper.convertToString(res.get("res_msg"));
				if ("0".equals(res_code)) {
					savaInitParams(res);
				} else {
					// Any non-"0" code leaves the saved values as they were and shows the server's
					// message.
					Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
				}
			}
			// Runs on every outcome, including a null or empty map, so the screen always redraws
			// from the getters.
			initValues();
		}
		
	}

	private void initListener() {
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long current = new Date().getTime();
				// 3秒内不重复刷新
				if(current-lastTime>3*1000){
					lastTime = current;
					startLoadingDialog(context,"正在刷新,请稍候...");
					currentPercent = 0; 
					currentChargePercent = 0;
					new RefreshDataAsync().execute();
				}
			}
		});
	};

	/**
	 * 控件初始化
	 */
	private void initView() {
		// Two fixed decimals, for example 500 becomes "500.00".
		df = new DecimalFormat("0.00");
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle.setText("话费流量");
		shareButton.setText("刷新");
		
		publicBalance = (TextView) findViewById(R.id.publicBalance);
		realtimeBalance = (TextView) findViewById(R.id.realtimeBalance);
		
		totalFlow = (TextView) findViewById(R.id.totalFlow);
		balanceFlow = (TextView) findViewById(R.id.balanceFlow);
		percentText = (TextView) findViewById(R.id.percentText);
		flowProgress = (ProgressBar) findViewById(R.id.flowProgress);
		
		chargeText = (TextView) findViewById(R.id.chargeText);
		chargeProgress = (ProgressBar) findViewById(R.id.chargeProgress);
		frame1 = (RelativeLayout) findViewById(R.id.frame1);
		flowProgress.setMax(100);
		chargeProgress.setMax(100);
		
		get100mFlowLayout = (RelativeLayout) findViewById(R.id.get_100m_flow_layout);
		get100mMsg = (TextView) findViewById(R.id.get_100m_msg);
		get100mFlowLayout.setVisibility(View.GONE);
		
		buyFlowLayout = (RelativeLayout) findViewById(R.id.buy_flow_layout);
		buyFlowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(context, BuyFlowPackageActivity.class);
				startActivity(it);
			}
		});
		
		
		frame1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_My_Flow_Check");
				IcityAppInfo app = new IcityAppInfo();
				app.setAppName("流量使用详情");
				app.setIsScreen("0");
				app.setIsShare("0");
				app.setOpenURL(flowUrl);
				Bundle bundle = new Bundle();
				bundle.putSerializable("app", app);
				Intent intent = new Intent(context, WebAppActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		try {
			// During onCreate a value that fails to parse is caught here, so the activity still
			// opens.
			initListener();
			initValues();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initValues() {
		// currentFlow, lastFlow, currentCharge and publicCharge must be numeric strings, because
		// BigDecimal and Double.valueOf throw NumberFormatException otherwise.
		publicCharge = getBalancecalls();
		currentCharge = getCurrentcalls();
		currentFlow = getCurrentFlow();
		lastFlow = getBalanceFlow();
		isLqllb = getIsLqllb();
		flowUrl = getFlowDetailUrl();
		publicBalance.setText(publicCharge+"元");
		realtimeBalance.setText(currentCharge+"元");
		
		if("00A".equals(isLqllb)){
			get100mMsg.setText("已领取");
		}else{
			get100mMsg.setText("未领取");
		}
		
		// Total is used plus remaining: 150 and 350 give "500.00M".
		totalFlow.setText(df.format(new BigDecimal(currentFlow).add(new BigDecimal(lastFlow))) + "M");
		balanceFlow.setText(lastFlow+"M");
		// With 150 used and 350 left, 150*100/500 gives 30. If both are 0, 0/0 is NaN and the int
		// cast gives 0.
		percent = (int) ((Double.valueOf(currentFlow)*100)/(Double.valueOf(lastFlow)+Double.valueOf(currentFlow)));
		// A zero target never starts the animation, so the text is written here instead of by the
		// handler.
		if (percent == 0) {
			percentText.setText("已使用" + percent + "%");
		}
		// Same ratio for money: 20 spent and 80 left give 20*100/100 = 20.
		chargePercent = (int) ((Double.valueOf(currentCharge)*100) /(Double.valueOf(currentCharge)+Double.valueOf(publicCharge)));
		if (chargePercent == 0) {
			chargeText.setText("已使用" + chargePercent + "%");
		}
		// Starts both animations, with the charge bar 20 ms behind the flow bar.
		handler.sendEmptyMessageDelayed(0, 40);
		handler.sendEmptyMessageDelayed(1, 60);
		// The detail page opens only when there is a URL to load.
		if(StringHelper.isBlank(flowUrl)){
			frame1.setClickable(false);
		}else{
			frame1.setClickable(true);
		}
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending animation steps so none run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		stopLoadingDialog();
	}

	/**
	 * 用于渲染进度条
	 */
	private Handler handler = new Handler() {
		// Each message advances one bar by a single step and posts itself again after 40 ms until
		// the counter reaches the target.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 流量百分比
				if (currentPercent < percent) {
					// Pre-increment: the bar and the text both get the new value. At one step per
					// 40 ms, a 50% target takes about 2 seconds.
					flowProgress.setProgress(++currentPercent);
					percentText.setText("本月流量已使用" + currentPercent + "%");
					Drawable draw = getResources().getDrawable(R.drawable.charge_progress_blue);//获取与该view关联的样式文件
					flowProgress.setProgressDrawable(draw);//将样式加载到该view中！！
					handler.sendEmptyMessageDelayed(0, 40);
				}
				break;
			case 1: // 话费百分比
				if (currentChargePercent < chargePercent) {
					// Same stepping as the flow bar, driven by message 1.
					chargeProgress.setProgress(++currentChargePercent);
					chargeText.setText("本月话费已使用" + currentChargePercent + "%");
					Drawable draw = getResources().getDrawable(R.drawable.charge_progress_blue);//获取与该view关联的样式文件
					chargeProgress.setProgressDrawable(draw);//将样式加载到该view中！！
					handler.sendEmptyMessageDelayed(1, 40);
				}
				break;
			default:
				break;
			}
		}
	};

}
