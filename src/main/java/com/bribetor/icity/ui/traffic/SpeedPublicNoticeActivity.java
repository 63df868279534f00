/*
 * Shows expressway road-status entries and notice entries in two tabbed lists, and reads the
 * status entries aloud through a shared TTSController. Both lists are filled once in onCreate from
 * intent extras, and the "from" extra picks the tab shown first. The voice button, taps on status
 * rows and the TTS callback handler share the isVoice and isPause flags, which decide the button's
 * icon and label. Tapping a notice row opens SpeedNoticeViewActivity with that entry's content.
 * onDestroy detaches the handler before stopping and destroying the TTS instance.
 */
package com.bribetor.icity.ui.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 智慧高速：道路状况与信息提示
 *
 */
public class SpeedPublicNoticeActivity extends BaseActivity {

	private BaseActivity context;
	
	private TextView centerTitle;
	private TextView shareButton;
	private TextView speedStatusTv;
	private TextView speedTipTv;
	private RelativeLayout speedStatusRl;
	private RelativeLayout speedTipRl;
	private ListView speedStatusLv;
	private ListView speedTipLv;
	
	private LinearLayout noiceContrilLL;
	
	private TextView noiceControlTv;
	private ImageView noiceControlIv;
	
	// 路况数据
	private List<Map<String, Object>> speedStatusList=new ArrayList<Map<String, Object>>();
	// 路况资讯
	private List<Map<String, Object>> speedTipList=new ArrayList<Map<String, Object>>();
	
	private SpeedStatusAdapter speedStatusAdapter;
	private SpeedTipAdapter speedTipAdapter;
	private View footerView;
	private TTSController ttsManager;
	
	//正在播报
	private boolean isVoice=false;  
	//暂停播报
	private boolean isPause=false;
	private String from;
	
	/**
	 * Stays null until initView calls setLeftSelected or setRightSelected, which happens before
	 * any tab click can arrive.
	 */
	private String currentSelected;	//STATUS 道路状况 TIP信息提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_public_notice);
		
		context=this;
		
		// Gets the shared controller and registers this activity's handler, so the speech state
		// callbacks below reach this screen.
		ttsManager=TTSController.getInstance(this);
		ttsManager.init();
		ttsManager.setHandler(mHandler);
		
		from=getIntent().getStringExtra("from");
		// Both extras are optional; a missing or empty list leaves the matching field empty, and
		// the adapters then show one placeholder row.
		List<Map<String, Object>> tempSpeedTipList=(List<Map<String, Object>>) getIntent().getSerializableExtra("noticeList");
		List<Map<String, Object>> tempSpeedStatusList=(List<Map<String, Object>>) getIntent().getSerializableExtra("trafficList");
		
		if(tempSpeedTipList!=null&&tempSpeedTipList.size()>0){
			speedTipList.addAll(tempSpeedTipList);
		}
		
		if(tempSpeedStatusList!=null&&tempSpeedStatusList.size()>0){
			speedStatusList.addAll(tempSpeedStatusList);
		}
		
		initView();
	}

	// 语音播报状态回调：0 播报结束，1 暂停，2 开始播报，3 继续播报
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				isVoice=false;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_start_icon);
				noiceControlTv.setText("开始播报");
				break;
			case 1:
				isPause=true;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_start_icon);
				noiceControlTv.setText("开始播报");
				break;
			case 2:
				// Closes the buffering dialog opened by the voice button or a row tap, once speech
				// actually begins.
				dismissLoadingDialog();
				isVoice=true;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_pause_icon);
				noiceControlTv.setText("暂停播报");
				break;
			case 3:
				isPause=false;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_pause_icon);
				noiceControlTv.setText("暂停播报");
				break;
			}
		}
	};

	private void initView() {
		footerView = View.inflate(context, R.layout.traffic_result_footer_layout, null);
		centerTitle=(TextView) findViewById(R.id.centerTitle);
		shareButton=(TextView) findViewById(R.id.shareButton);
		speedStatusTv=(TextView) findViewById(R.id.new_speed_status_tv);
		speedTipTv=(TextView) findViewById(R.id.new_speed_tip_tv);
		speedStatusRl=(RelativeLayout) findViewById(R.id.new_speed_status_rl);
		speedTipRl=(RelativeLayout) findViewById(R.id.new_speed_tip_rl);
		speedStatusLv=(ListView) findViewById(R.id.speed_status_lv);
		speedTipLv=(ListView) findViewById(R.id.speed_tip_lv);
		
		centerTitle.setText("智慧高速");
		shareButton.setVisibility(View.GONE);

		((TextView) footerView.findViewById(R.id.refresh_time_tv)).setText("语音技术由科大讯飞提供");
		// The footer is added before setAdapter further down, which older ListView versions
		// require. Being the last row, it makes position equal to the list size when tapped.
		speedStatusLv.addFooterView(footerView);
		
		noiceContrilLL=(LinearLayout) findViewById(R.id.voice_control_ll);
		noiceControlTv=(TextView) findViewById(R.id.noice_control_tv);
		noiceControlIv=(ImageView) findViewById(R.id.noice_control_iv);

		noiceContrilLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Not speaking: reads every status entry from the first one. Speaking: flips
				// between pause and resume, updating the button at once rather than waiting for
				// the handler.
				if(!isVoice){
					//开始播报语音 
					String speakText=getSpeakString(0);
					// An empty status list gives an empty string, so no dialog opens and nothing
					// is spoken.
					if(!StringHelper.isBlank(speakText)){
						startLoadingDialog(context, "正在缓冲语音信息,请稍候...");
						ttsManager.startSpeaking();
						ttsManager.playText(speakText);
					}
				}else{
					if(isPause){
						//继续播报
						ttsManager.resumeSpeaking();
						isPause=false;
						noiceControlIv.setBackgroundResource(R.drawable.notice_noice_pause_icon);
						noiceControlTv.setText("暂停播报");
					}else{
						//暂停播报
						ttsManager.pauseSpeaking();
						isPause=true;
						noiceControlIv.setBackgroundResource(R.drawable.notice_noice_start_icon);
						noiceControlTv.setText("开始播报");
					}
				}
			}
		});
		
		speedStatusLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any speech in progress is stopped first, so a tap restarts reading from the
				// tapped row instead of queueing behind it.
				if(isVoice){
					isVoice=false;
					isPause=false;
					ttsManager.stopSpeaking();
				}
				// Tapping the footer, or the placeholder row of an empty list, gives a position of
				// at least the list size. For example, with 3 entries the footer is position 3,
				// getSpeakString returns "" and nothing is spoken.
				String speakText=getSpeakString(position);
				if(!StringHelper.isBlank(speakText)){
					startLoadingDialog(context, "正在缓冲语音信息,请稍候...");
					ttsManager.startSpeaking();
					ttsManager.playText(speakText);
				}
			}
		});
		
		speedStatusTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check makes a click on the tab that is already selected do nothing.
				if("TIP".equals(currentSelected)){
					//设置为道路状况选中
					setLeftSelected();
				}
			}
		});
		
		speedTipTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("STATUS".equals(currentSelected)){
					//设置为信息提示选中
					setRightSelected();
				}
			}
		});
		
		speedTipLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the list is empty the only row is the placeholder at position 0, and this
				// guard keeps get(0) from running on an empty list.
				if(speedTipList!=null&&speedTipList.size()!=0){
					Map<String, Object> tempMap=speedTipList.get(position);
					Intent intent=new Intent(context, SpeedNoticeViewActivity.class);
					intent.putExtra("content", StringHelper.convertToString(tempMap.get("CONTENT")));
					intent.putExtra("title", StringHelper.convertToString(tempMap.get("TITLE")));
					intent.putExtra("time", StringHelper.convertToString(tempMap.get("PUBLISH_TIME")));
					context.startActivity(intent);
				}
			}
		});
		
		// Any value other than "TIP", including a missing extra, opens on the road-status tab.
		if("TIP".equals(from)){
			//设置为信息提示选中
			setRightSelected();
		}else{
			//设置为道路状况选中
			setLeftSelected();
		}
		
		speedStatusAdapter=new SpeedStatusAdapter();
		speedTipAdapter=new SpeedTipAdapter();

		speedStatusLv.setAdapter(speedStatusAdapter);
		speedTipLv.setAdapter(speedTipAdapter);
	}
	
	/**
	 * Builds the text to speak from the entry at position through the last one, so a tapped row
	 * and every row below it are read. Each entry adds a comma, its title, a comma and its
	 * summary. For example, entries (A, a) and (B, b) read from 0 give ",A,a,B,b". A position at
	 * or past the end gives "".
	 */
	private String getSpeakString(int position) {
		if(position>=speedStatusList.size()){
			return "";
		}
		
		StringBuffer str=new StringBuffer("");
		for (int i = position; i < speedStatusList.size(); i++) {
			Map<String, Object> tempMap=speedStatusList.get(i);
			str.append(",");
			str.append(StringHelper.convertToString(tempMap.get("TITLE")));
			str.append(",");
			str.append(StringHelper.convertToString(tempMap.get("SUMMARY")));
		}
		return str.toString();
	}

	/**
	 * Marks the status tab as current: orange background with white text for it, white background
	 * with orange text for the notice tab, and only the status panel visible. setRightSelected
	 * mirrors this.
	 */
	private void setLeftSelected(){
		currentSelected="STATUS";
		speedStatusTv.setBackgroundResource(R.drawable.speed_title_left_orange_shape);
		speedStatusTv.setTextColor(context.getResources().getColor(R.color.white));
		speedTipTv.setBackgroundResource(R.drawable.speed_title_right_white_shape);
		speedTipTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		speedStatusRl.setVisibility(View.VISIBLE);
		speedTipRl.setVisibility(View.GONE);
	}
	
	private void setRightSelected(){
		currentSelected="TIP";
		speedTipTv.setBackgroundResource(R.drawable.speed_title_right_orange_shape);
		speedTipTv.setTextColor(context.getResources().getColor(R.color.white));
		speedStatusTv.setBackgroundResource(R.drawable.speed_title_left_white_shape);
		speedStatusTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		speedTipRl.setVisibility(View.VISIBLE);
		speedStatusRl.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is cleared first so that callbacks fired while stopping cannot touch this
		// activity's views after it is destroyed.
		TTSController.getInstance(this).setHandler(null);
		TTSController.getInstance(this).stopSpeaking();
		TTSController.getInstance(this).destroy();
	}
	
	/**路况状态信息适配器**/
	class SpeedStatusAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// An empty list still reports one row, so the empty-notice placeholder is drawn in
			// place of a blank list.
			return (speedStatusList!=null&&speedStatusList.size()!=0)?speedStatusList.size():1;
		}

		@Override
		public Object getItem(int position) {
			return speedStatusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Placeholder views are tagged null, so a recycled placeholder is thrown away here and
			// a fresh item view with a StatusHolder is inflated.
			if(speedStatusList!=null&&speedStatusList.size()!=0){
				convertView = (convertView != null && (convertView.getTag() != null)) ? convertView : null;
				Map<String, Object> map=speedStatusList.get(position);
				StatusHolder holder;
				if (convertView == null) {
					holder = new StatusHolder();
					convertView = View.inflate(context, R.layout.speed_status_item_layout, null);
					holder.statusTitleTv=(TextView) convertView.findViewById(R.id.status_title_tv);
					holder.statusTimeTv=(TextView) convertView.findViewById(R.id.status_time_tv);
					holder.roadHeader=(ImageView) convertView.findViewById(R.id.speed_road_header);
					holder.statusDescTv=(TextView) convertView.findViewById(R.id.speed_status_desc_tv);
					convertView.setTag(holder);
				}else {
					holder = (StatusHolder) convertView.getTag();
				}
				
				// Loads the entry's IMG address into the header, with the default image shown
				// while loading and again if loading fails.
				Glide.with(context)
				.load(StringHelper.convertToString(map.get("IMG")))
				.placeholder(R.drawable.speed_name_default_img)
				.error(R.drawable.speed_name_default_img)
				.crossFade(500)
				.into(holder.roadHeader);
				
				holder.statusTitleTv.setText(StringHelper.convertToString(map.get("TITLE")));
				// The publish time is shown as given, with the word for "published" added after
				// it.
				holder.statusTimeTv.setText(StringHelper.convertToString(map.get("PUBLISH_TIME"))+" 发布");
				holder.statusDescTv.setText(StringHelper.convertToString(map.get("SUMMARY")));
			}else{
				convertView = View.inflate(context, R.layout.empty_notice_view_layout, null);
				// The null tag marks this view as a placeholder, so the item branch above will not
				// reuse it as a holder.
				convertView.setTag(null);
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views in its tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		class StatusHolder{
			TextView statusTitleTv;
			TextView statusTimeTv;
			ImageView roadHeader;
			TextView statusDescTv;
		}
		
	}
	
	/**路况信息提示适配器**/
	class SpeedTipAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Same placeholder rule as the status adapter: an empty notice list reports one row.
			return (speedTipList!=null&&speedTipList.size()!=0)?speedTipList.size():1;
		}

		@Override
		public Object getItem(int position) {
			return speedTipList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(speedTipList!=null&&speedTipList.size()!=0){
				convertView = (convertView != null && (convertView.getTag() != null)) ? convertView : null;
				Map<String, Object> map=speedTipList.get(position);
				// Uses the notice row layout, which has no header image, so this holder keeps only
				// the three text views.
				StatusHolder holder;
				if (convertView == null) {
					holder = new StatusHolder();
					convertView = View.inflate(context, R.layout.speed_tip_item_layout, null);
					holder.statusTitleTv=(TextView) convertView.findViewById(R.id.status_title_tv);
					holder.statusTimeTv=(TextView) convertView.findViewById(R.id.status_time_tv);
					holder.statusDescTv=(TextView) convertView.findViewById(R.id.speed_status_desc_tv);
					convertView.setTag(holder);
				}else {
					holder = (StatusHolder) convertView.getTag();
				}
				holder.statusTitleTv.setText(StringHelper.convertToString(map.get("TITLE")));
				holder.statusTimeTv.setText(StringHelper.convertToString(map.get("PUBLISH_TIME"))+" 发布");
				holder.statusDescTv.setText(StringHelper.convertToString(map.get("SUMMARY")));
			}else{
				convertView = View.inflate(context, R.layout.empty_notice_view_layout, null);
				convertView.setTag(null);
			}
			return convertView;
		}
		
		class StatusHolder{
			TextView statusTitleTv;
			TextView statusTimeTv;
			TextView statusDescTv;
		}
		
	}
}
