/*
 * Shows the programme schedule passed in the launching intent as a pull-to-refresh list, builds it
 * on creation and again on each pull, and scrolls to the selected row. Leaving through the back
 * key or the on-screen back control starts a background play-log upload and then finishes the
 * screen. The log covers the whole stay: startime is taken in onCreate and endtime when the upload
 * task runs. The two Jiltscreen controls open LiveJiltScreenActivity only for user type "3" with a
 * set Cache.JILTSCREEN. Other type-3 users get a toast, and everyone else gets the binding prompt.
 */
package com.cyvotix.ui.live;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.MovieClient;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.TimeHelper;
import com.cyvotix.playvideo.LiveJiltScreenActivity;
import com.cyvotix.adapter.LiveListViewAdapter;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.ui.prompt.BindingPromptActivity;
import com.cyvotix.utils.ButtonUtils;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.GetChannelId;
import com.cyvotix.utils.GetNetworkState;
import com.cyvotix.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveNotPlayerActivity extends BaseActivity
{
	private PullToRefreshListView listContainer;
	private TextView pathPrompt;
	private View no_data;
	private LinearLayout Jiltscreen;
	private ImageButton btnJiltscreen;
	private ImageButton mButtonPlayerBack;
	private TextView txtLiveName;
	private String liveId;
	private String mediaCode;
	private String liveName;
	private String classCode;
	private String openTypes;
	private String tvPath;
	private String billInfo;
	private int liveTime;
	private LiveListViewAdapter adapter;
	List<Map<String, Object>> liveList = new ArrayList<Map<String, Object>>();

	private String endtime;
	private String startime;
	/**
	 * Any message it receives only ends the list's refresh state.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			listContainer.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_not_player);
		activity = LiveNotPlayerActivity.this;
		liveId=getIntent().getStringExtra("liveId");
		mediaCode=getIntent().getStringExtra("mediaCode");
		liveName=getIntent().getStringExtra("liveName");
		classCode=getIntent().getStringExtra("classCode");
		openTypes=getIntent().getStringExtra("openTypes");
		billInfo=getIntent().getStringExtra("billInfo");
		// "liveTime" is the list row selected after each load; "null" before the day's first
		// programme, when none is on now.
		String now = getIntent().getStringExtra("liveTime");
		liveTime = "null".equals(now) ? -1 : Integer.parseInt(now);
		tvPath=getIntent().getStringExtra("tvPath");
		// Start of the viewing period that AsyStoreHistoryLiveInfoAsy later reports along with
		// endtime.
		startime=TimeHelper.getCurrentTime();
		loadCache();
		initView();


	}

	private void initView()
	{
		listContainer = (PullToRefreshListView)findViewById(R.id.notlivelistview);
		pathPrompt = (TextView)findViewById(R.id.txt_prompt);
		no_data = findViewById(R.id.no_data);
		Jiltscreen = (LinearLayout)findViewById(R.id.Jiltscreen);
		btnJiltscreen =(ImageButton) findViewById(R.id.btnJiltscreen);
		mButtonPlayerBack = (ImageButton)findViewById(R.id.player_back);
		txtLiveName = (TextView)findViewById(R.id.txtLiveName);
		pathPrompt.setText(tvPath);
		txtLiveName.setText(liveName);
		Jiltscreen.setVisibility(View.INVISIBLE);

		listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{


					// An empty schedule skips the rebuild on every pull.
					if(!billInfo.equals(""))
					{
						LiveList();
					}

			}
		});
		//获取历史直播
		if(!billInfo.equals(""))
		{
			LiveList();
		}

		Jiltscreen.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(!ButtonUtils.isFastClick(context))
				{
					LiveJiltscreen();
				}

			}
		});
		btnJiltscreen.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(!ButtonUtils.isFastClick(context))
				{
					LiveJiltscreen();
				}
			}
		});
		mButtonPlayerBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The upload is started before finish() and reads this activity's fields from a
				// background thread.
				new AsyStoreHistoryLiveInfoAsy().execute("");
				finish();


			}
		});
	}

	/**
	 * 分屏功能
	 */
	public void LiveJiltscreen()
	{
		// Only user type "3" can reach the screen below. Any other type is sent to the binding
		// prompt instead of the subscription path.
		if(Cache.USER_TYPE.equals("3"))
		{
			if(Cache.JILTSCREEN!=null&&!Cache.JILTSCREEN.isEmpty()&&!Cache.JILTSCREEN.equals("0"))
			{
				Intent intent = new Intent();
				intent = new Intent(LiveNotPlayerActivity.this, LiveJiltScreenActivity.class);
				intent.putExtra("liveId", liveId);
				intent.putExtra("mediaCode", mediaCode);
				intent.putExtra("liveName", liveName);
				startActivity(intent);

			}
			else
			{
				//没有订阅就做弹框订阅
				orderScreen_dialog();
			}
		}
		else
		{
			//开启绑定提示对话框
			show_binding_dialog();
		}

	}
	/**
	 * 直播列表刷新功能
	 */

	private void LiveList()
	{
		// Reparses the same billInfo JSON from the intent on each call, so a pull redraws the
		// schedule rather than fetching a new one.
		liveList= JSONUtil.readJsonListMapObject(billInfo);

		// Whatever the parse or adapter does, the finally block ends the pull-to-refresh
		// indicator.
		try
		{
			// 刷新数据
			if(adapter==null)
			{

				adapter = new LiveListViewAdapter(LiveNotPlayerActivity.this, liveList,liveTime,liveId,liveName);
				listContainer.setAdapter(adapter);
			}

			// Scrolls to the selected programme's row; liveTime is -1 when no programme is on now.
			listContainer.setSelection(liveTime);
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// 刷新完成
			listContainer.onRefreshComplete();
		}
	}
	/**
	 * Replaces the in-memory subscription list and saves it as JSON under the same key, so it
	 * outlasts this process.
	 */
	public void updateCache(List<Map<String, Object>> list)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		Cache.LIVE_SUBSCRIBE_LIST = list;
		params.put("LIVE_SUBSCRIBE_LIST", JSONUtil.writeListMapJSONObject(Cache.LIVE_SUBSCRIBE_LIST));
		savaInitParams(params);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sends the play log and finishes, and the key is still passed on to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AsyStoreHistoryLiveInfoAsy().execute("");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 显示绑定dialog
	 */
	public void show_binding_dialog()
	{
		Intent intent = new Intent();
		// Type "0" makes the prompt close neither player screen.
		intent.putExtra("type", "0");
		intent.setClass(activity,BindingPromptActivity.class);
		startActivity(intent);
	}
	//订购分屏
	public void orderScreen_dialog()
	{
		Toast.makeText(this,"功能正在建设中",Toast.LENGTH_LONG).show();
	}

	class AsyStoreHistoryLiveInfoAsy extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Becomes "0000" only if addUserLivePlayLog returns without throwing; any exception is
			// printed and "0001" is kept.
			String res = "0001";
			try {
				endtime = TimeHelper.getCurrentTime();
				MovieClient client = new MovieClient();
				// The flag and interval are always sent as "0" from this screen.
				String flag = "0";
				String intervalTime = "0";
				client.addUserLivePlayLog(liveId, liveName, classCode, flag,
						Cache.USER_ID, Cache.USER_MDN, startime, endtime, intervalTime, openTypes,
						GetNetworkState.getNetworkState(context) + "", GetChannelId.getChannelId());
				res = "0000";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
