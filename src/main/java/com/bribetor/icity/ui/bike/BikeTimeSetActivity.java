/*
 * Lets the user pick a reminder delay from 40 to 100 minutes in steps of 10, then schedules or
 * cancels a one-shot RTC_WAKEUP alarm that starts OperationLogService with extra "startAlarm". The
 * stored "backBikeTime" value decides the mode: a time still in the future means a reminder is
 * pending, so the button cancels it; otherwise the button sets one. Both paths save a new
 * backBikeTime, set a result and finish the activity.
 */
package com.bribetor.icity.ui.bike;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.service.OperationLogService;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>
 * Title:BikeTimeSetActivity.java
 * </p>
 *
 *		设置提醒用的activity
 */
public class BikeTimeSetActivity extends BaseActivity {

	private RelativeLayout leftRl, rightRl;
	private TextView setTv, timeTv;
	/**
	 * Delay in minutes; the left and right handlers keep it between 40 and 100.
	 */
	private int time = 40;
	private long setTime = 0;

	AlarmManager aManager;
	/**
	 * True means the next tap on setTv schedules an alarm, false means it cancels one; only
	 * initLayout sets it to false, when the saved time is still ahead of now.
	 */
	private boolean flog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_tip_set);
		CompleteQuit.getInstance().addActivity(BikeTimeSetActivity.this);
		// 获取用户之前设置的时间
		Object temp = getInitParams().get("backBikeTime");
		// A blank stored value is treated as "0", which leads to set mode below; a non-numeric
		// value makes Long.parseLong throw.
		if (temp != null) {
			String str = "0";
			if (StringUtils.isNotBlank(temp.toString())) {
				str = temp.toString();
			}
			setTime = Long.parseLong(str);
		} else {
			setTime = 0;
		}
		initLayout();
	}

	private void initLayout() {
		leftRl = (RelativeLayout) findViewById(R.id.leftRl);
		rightRl = (RelativeLayout) findViewById(R.id.rightRl);
		setTv = (TextView) findViewById(R.id.setBtn);
		timeTv = (TextView) findViewById(R.id.timeTv);
		aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Example: a stored value of 0, or a past timestamp, both show "设置提醒" and keep flog true.
		if (setTime != 0) {
			if (setTime > System.currentTimeMillis()) {
				setTv.setText("取消提醒");
				flog = false;
			} else {
				setTv.setText("设置提醒");
			}
		} else {
			setTv.setText("设置提醒");
		}
		Intent intent = new Intent(this, OperationLogService.class);
		intent.putExtra("extra", "startAlarm");
		// The fixed request code 8000 and an equal intent give the same PendingIntent each time,
		// so cancel(pi) matches an alarm set during an earlier visit.
		final PendingIntent pi = PendingIntent.getService(this, 8000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		leftRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: 50 becomes 40, while 40 stays at 40.
				if (time <= 40) {
					time = 40;
					timeTv.setText(time + "分钟后提醒");
				} else {
					time = time - 10;
					timeTv.setText(time + "分钟后提醒");
				}
			}
		});
		rightRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (time >= 100) {
					time = 100;
					timeTv.setText(time + "分钟后提醒");
				} else {
					time = time + 10;
					timeTv.setText(time + "分钟后提醒");
				}
			}
		});

		setTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (flog) {
					// Example: time 40 gives now + 2,400,000 ms; even 100 × 60 × 1000 = 6,000,000
					// fits in an int.
					long settime = System.currentTimeMillis() + time * 60 * 1000;
					System.out.println("当前时间==========" + settime + "触发时间=====" + (settime + 1000 * 60));
					aManager.set(AlarmManager.RTC_WAKEUP, settime, pi);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("backBikeTime", settime);
					savaInitParams(map);
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finish();
				} else {
					aManager.cancel(pi);
					Map<String, Object> map = new HashMap<String, Object>();
					// Storing the current time makes the next visit see a past timestamp and open
					// in set mode.
					map.put("backBikeTime", System.currentTimeMillis());
					savaInitParams(map);
					Intent it = new Intent();
					setResult(RESULT_CANCELED, it);
					finish();
				}

			}
		});
	}
}
