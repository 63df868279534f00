/*
 * Shows a "no permission" screen for the app passed in the intent and, when the app's isOrange
 * flag is "0", offers to unlock it by spending oranges from the user's stored integral. onCreate
 * reads the intent extras first, then initView builds the offer panel from that state, then
 * initListener wires the unlock button. A tap sends a user who is not logged in to LoginActivity.
 * Otherwise an AsyncTask calls startUseApp, and on success marks the app usable in two cached link
 * lists, deducts the cost, finishes and opens the app. The buttonUseable flag blocks repeat taps
 * while a request is in flight.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UnuseableActivity extends BaseActivity {

	private boolean isShow = false;  //开启应用按钮是否显示，默认不显示
	private String orangeCount = "0";//开启应用所需橙子数量，默认0
	private IcityAppInfo app;        //应用信息对象
	private String tip;              //无权使用提示语
	/**
	 * Cleared when an unlock request starts and set again in onPostExecute, so taps during the
	 * request are ignored.
	 */
	private boolean buttonUseable = true;
	private LinearLayout buttonContainer;//橙子容器
	private TextView needOrange;         //需要橙子文字显示
	private TextView startButton;        //使用橙子开启功能按钮
	private TextView centerTitle;
	private TextView shareButton;
	private TextView tipTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unuseable);
		Intent data = getIntent();
		app = (IcityAppInfo)data.getSerializableExtra("app");
		tip = data.getStringExtra("tip");
		// isShow becomes true only when an app was passed and its isOrange flag equals "0". In
		// every other case orangeCount stays "0".
		if(app != null && "0".equals(app.getIsOrange())){
			isShow = true;
			orangeCount = app.getNeedOrangeCount();
		}else{
			isShow = false;
		}
		// initView reads isShow, tip and orangeCount, so it must run after the extras are parsed.
		// initListener needs startButton, which initView looks up.
		initView();
		initListener();
	}
	
	//初始化视图
	private void initView(){
		shareButton = (TextView)findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		centerTitle.setText("无权使用");
		buttonContainer = (LinearLayout)findViewById(R.id.buttonContainer);
		needOrange = (TextView)findViewById(R.id.needOrange);
		startButton = (TextView)findViewById(R.id.startButton);
		tipTv = (TextView)findViewById(R.id.tip);
		// A blank tip keeps whatever text the layout already gives the tip view.
		if(StringUtils.isNotBlank(tip)){
			tipTv.setText(tip);
		}
		if(isShow){
			buttonContainer.setVisibility(View.VISIBLE);
			needOrange.setText("您现在拥有:" + getIntegral() + "个橙子");
			startButton.setText("使用" + orangeCount + "个橙子开启此功能");
			//当前橙子数量少于开启所需要数量
			if(Integer.valueOf(getIntegral()) < Integer.valueOf(orangeCount)){
				needOrange.setTextColor(0xFFA8A8A8);
				startButton.setTextColor(0xFFA8A8A8);
				startButton.setBackgroundResource(R.drawable.button_bg_gray);
			}
			String userId = getUserId_2();
			// For a user who is not logged in, this message replaces the balance text set above.
			if(userId == null || "".equals(userId)){
				needOrange.setText("您尚未登陆爱城市，请登陆后使用橙子开启此功能");
			}
		}else{
			buttonContainer.setVisibility(View.GONE);
		}
	}
	
	//初始化事件监听器
	private void initListener(){
		//使用橙子开启功能按钮点击事件
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(buttonUseable){
					String userId = getUserId_2();
					// Goes to login and closes this screen before buttonUseable is cleared, so the
					// flag stays true.
					if(userId == null || "".equals(userId)){
						Intent intent = new Intent(UnuseableActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					buttonUseable = false;
					//异步线程中使用橙子开启应用
					new AsyncTask<Void, Void, Boolean>(){

						@Override
						protected Boolean doInBackground(Void... params) {
							IcityDataApi api = new IcityDataApi();
							boolean isSuccess = false;
							try {
								// Any exception leaves isSuccess false, so onPostExecute treats it
								// the same as a refused unlock.
								isSuccess = api.startUseApp(getUserId_2(), getUserAccount(), app.getAppCode(), app.getAppName(), orangeCount);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return isSuccess;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if(result){
								//开启成功
								List<Map<String,Object>> userLinkInfo = getUserLinkInfo();
								for(int i=0;i<userLinkInfo.size();i++) {
									Map<String, Object> map = userLinkInfo.get(i);
									String id = StringHelper.toString(map.get("id"));
									if (id != null && id.equals(app.getAppId())) {
										map.put("useable", "0");
										break;
									}
								}
								List<Map<String,Object>> moreLinkInfo = Cache.MoreLinkInfoCache;
								for(int i=0;i<moreLinkInfo.size();i++){
									Map<String, Object> map = moreLinkInfo.get(i);
									String id = StringHelper.toString(map.get("id"));
									if (id != null && id.equals(app.getAppId())) {
										map.put("useable", "0");
										break;
									}
								}
								String integral = getIntegral();
								// The new balance is stored as a string. For example, integral
								// "10" minus orangeCount "4" stores "6".
								setIntegral("" + (Integer.valueOf(integral) - Integer.valueOf(orangeCount)));
								// finish only schedules the close, so the lines after it still run
								// and openApp receives the app already marked usable.
								finish();
								app.setUseable("0");//设置为允许使用应用
								openApp(app);
							}else{
								//开启失败
								Toast.makeText(getApplicationContext(), "开启应用失败", Toast.LENGTH_SHORT).show();
							}
							// Runs after both success and failure, so the button accepts taps
							// again.
							buttonUseable = true;
						}
					}.execute();
				}
			}
		});
	}

}
