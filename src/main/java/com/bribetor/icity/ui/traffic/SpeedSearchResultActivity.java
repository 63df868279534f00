/*
 * Shows a highway trip between two stations in three panels the user switches between: traffic
 * status, tolls by vehicle class, and spoken event reports. onCreate reads the stations,
 * coordinates and codes from intent extras, and initView inflates all three panels and wires their
 * listeners before opening the status panel. Opening a panel for the first time loads its data;
 * the status panel's response also fills the shared left, right and stateList fields, which the
 * voice panel flattens into voiceList. Each adapter reads its activity list field directly. The
 * TTS controller reports playback changes to mHandler, which keeps isVoice, isPause and the
 * play/pause control in step.
 */
package com.bribetor.icity.ui.traffic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.AddressAMapViewActivity;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.FlowLayout;
import com.bribetor.icity.widget.NoScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高速查询结果Activity
 */
public class SpeedSearchResultActivity extends BaseActivity {

	private TextView speedStatusTv;// 通行状况
	
	private TextView speedChargeTv;// 里程资费
	
	private TextView speedVoiceTv;// 语音播报
	
	/**
	 * Each of the three stubs is inflated once in initView; after that only the inflated panel
	 * views are shown or hidden.
	 */
	private ViewStub speedStatusStub;
	
	private ViewStub speedVoiceStub;
	
	private ViewStub speedMoneyStub;
	
	private View speedStatusView;// speedStatusView
	
	private View speedVoiceView;// speedVoiceView
	
	private View speedMoneyView;// speedMoneyView
	
	/**
	 * Footer for the toll list. A separate instance is needed for the voice list because one view
	 * can have only one parent.
	 */
	private View footerView;// footerView
	
	// 点击通行状况所有视图控件start
	private ImageView roadIv;
	
	private ListView statusLv;
	
	private RelativeLayout speedSearchRl;
	
	private TextView statusTitleTv;
	
	private TextView statusKmTv;
	
	private TextView statusDescTv;
	
	private RelativeLayout statusNaviRl;
	
	private ImageView speedRoadHeader;
	
	private RelativeLayout speedFaultRl;
	
	private TextView tipPubTimeTv;
	
	private TextView tipTitleTv;
	
	private FlowLayout tabXfl;
	
	private TextView tipDescTv;
	
	private TextView moneyTitleTv;
	
	private TextView moneyKmTv;
	
	private TextView moneyDescTv;
	// 通行状况所有视图控件end
	
	private ListView moneyLv;
	
	private TextView moneyEmptyTv;
	
	private ListView voiceLv;
	
	private TextView voiceEmptyTv;
	
	private View voiceFooterView;// voiceFooterView
	
	private LinearLayout noiceContrilLL;
	
	private TextView noiceControlTv;
	
	private ImageView noiceControlIv;

	private Context context;
	
	/**
	 * Holds "STATUS", "CHARGE" or "VOICE". The tab listeners compare against it so that tapping
	 * the current tab does nothing.
	 */
	private String currentSelected;
	
	private SpeedVoiceAdapter svAdapter;
	
	private SpeedStatusAdapter ssAdapter;
	
	private SpeedMoneyAdapter smAdapter;
	
	// 通行状况parameter
	private String startId;
	private String endId;
	/**
	 * startId and endId go to the route query, these two go to the toll query, and the post codes
	 * go to the voice query; all arrive as intent extra strings.
	 */
	private String startIdNum;
	private String endIdNum;
	private String startNode;
	private String endNode;
	private String startPostCode;
	private String endPostCode;
	/**
	 * The four coordinate strings are parsed with Double.parseDouble in initView, so a missing or
	 * non-numeric extra throws there.
	 */
	private String startLng;
	private String startLat;
	private String endLng;
	private String endLat;
	private LatLng startLatLng;
	private LatLng endLatLng;
	/**
	 * Straight-line distance in km with one decimal, as text; the status header shows it until the
	 * route response replaces it with totalDistance.
	 */
	private String distance;
	
	/**
	 * A null list means that panel has never loaded; the tab selectors test for null to start the
	 * first load.
	 */
	private List<Map<String, Object>> statusList = null;
	private List<Map<String, Object>> voiceList = null;
	private List<Map<String, Object>> moneyList = null;
	
	private TTSController ttsManager;
	/**
	 * isVoice becomes true when mHandler receives message 2 and false on message 0 or when a row
	 * tap restarts playback; isPause only matters while isVoice is true.
	 */
	private boolean isVoice = false;
	private boolean isPause = false;
	
	/**
	 * Each map is keyed by relationKey and holds lists of event maps. initStatusView merges
	 * response data into them with putAll, so keys from earlier responses are kept, and
	 * initVoiceView reads them to build voiceList.
	 */
	Map<String, Object> left = new HashMap<String, Object>();
	Map<String, Object> right = new HashMap<String, Object>();
	/**
	 * Station events from the last response whose stationState list was non-empty; initVoiceView
	 * places them ahead of the road events.
	 */
	private List<Map<String, Object>> stateList ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_search_result);
		this.context = this;
		
		// The handler is attached before any playback starts so that every playback message
		// reaches mHandler.
		ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		ttsManager.setHandler(mHandler);
		// data init
		this.startId = getIntent().getStringExtra("startId");
		this.endId = getIntent().getStringExtra("endId");
		this.startIdNum = getIntent().getStringExtra("startIdNum");
		this.endIdNum = getIntent().getStringExtra("endIdNum");
		this.startNode = getIntent().getStringExtra("startNode");
		this.endNode = getIntent().getStringExtra("endNode");
		this.startPostCode = getIntent().getStringExtra("startPostCode");
		this.endPostCode = getIntent().getStringExtra("endPostCode");
		this.startLng = getIntent().getStringExtra("startLng");
		this.startLat = getIntent().getStringExtra("startLat");
		this.endLng = getIntent().getStringExtra("endLng");
		this.endLat = getIntent().getStringExtra("endLat");
		
		// Called only after all extras are read, because initView parses the coordinates and uses
		// the station names.
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.centerTitle)).setText("智慧高速");
		findViewById(R.id.shareButton).setVisibility(View.GONE);
		
		this.footerView = View.inflate(context, R.layout.traffic_result_footer_layout, null);
		this.voiceFooterView = View.inflate(context, R.layout.traffic_result_footer_layout, null);
		
		this.speedStatusTv = (TextView) findViewById(R.id.speed_status_tv);
		this.speedVoiceTv = (TextView) findViewById(R.id.speed_voice_tv);
		this.speedChargeTv = (TextView) findViewById(R.id.speed_charge_tv);
		this.speedStatusStub = (ViewStub) findViewById(R.id.speed_status_stub);
		this.speedVoiceStub = (ViewStub) findViewById(R.id.speed_voice_stub);
		this.speedMoneyStub= (ViewStub) findViewById(R.id.speed_money_stub);
		
		// All three panels are inflated up front and then switched with setVisibility, so their
		// child views can be looked up at once.
		this.speedStatusView = speedStatusStub.inflate();
		this.speedVoiceView = speedVoiceStub.inflate();
		this.speedMoneyView = speedMoneyStub.inflate();
		
		this.statusLv = (ListView) speedStatusView.findViewById(R.id.status_lv);
		this.voiceLv = (ListView) speedVoiceView.findViewById(R.id.speed_voice_lv);
		this.moneyLv = (ListView) speedMoneyView.findViewById(R.id.money_lv);
		
		this.roadIv = (ImageView) speedStatusView.findViewById(R.id.road_iv);
		this.speedSearchRl = (RelativeLayout) speedStatusView.findViewById(R.id.status_bottom_rl);
		this.statusTitleTv = (TextView) speedStatusView.findViewById(R.id.status_title_tv);
		this.statusKmTv = (TextView) speedStatusView.findViewById(R.id.status_km_tv);
		this.statusDescTv = (TextView) speedStatusView.findViewById(R.id.status_desc_tv);
		this.statusNaviRl = (RelativeLayout) speedStatusView.findViewById(R.id.navi_rl);
		startLatLng = new LatLng(Double.parseDouble(startLat), Double.parseDouble(startLng));
		endLatLng = new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLng));
		
		// calculateLineDistance returns metres, so dividing by 1000 gives km; for example 12345 m
		// becomes 12.345 and "##0.0" formats it as "12.3".
		float dis = AMapUtils.calculateLineDistance(startLatLng, endLatLng)/1000;
		DecimalFormat df = new DecimalFormat("##0.0");
		// 总里程：#.#km
		this.distance =df.format(dis);
		this.statusTitleTv.setText(startNode + " - " + endNode);
		this.statusKmTv.setText("全程：" + distance + "KM");
		
		this.speedFaultRl = (RelativeLayout) speedStatusView.findViewById(R.id.speed_fault_rl);
		this.speedRoadHeader = (ImageView) speedStatusView.findViewById(R.id.speed_road_header);
		this.tipPubTimeTv = (TextView) speedStatusView.findViewById(R.id.tip_pub_time_tv);
		this.tipTitleTv = (TextView) speedStatusView.findViewById(R.id.tip_title_tv);
		this.tabXfl = (FlowLayout) speedStatusView.findViewById(R.id.tab_xfl);
		this.tipDescTv = (TextView) speedStatusView.findViewById(R.id.item_desc_tv);
		// The fault detail panel stays hidden until a station or road icon is tapped
		// (showSpeedFaultView).
		this.speedFaultRl.setBackgroundColor(getResources().getColor(R.color.white));
		this.speedFaultRl.setVisibility(View.GONE);
		
		this.moneyTitleTv = (TextView) speedMoneyView.findViewById(R.id.status_title_tv);
		this.moneyKmTv = (TextView) speedMoneyView.findViewById(R.id.status_km_tv);
		this.moneyDescTv = (TextView) speedMoneyView.findViewById(R.id.status_desc_tv);
		this.moneyEmptyTv = (TextView) speedMoneyView.findViewById(R.id.empty_tv);
		// The empty view is shown while the adapter has no rows; until an adapter is set, the list
		// counts as empty.
		this.moneyLv.setEmptyView(moneyEmptyTv);
		
		this.voiceEmptyTv = (TextView) speedVoiceView.findViewById(R.id.empty_tv);
		this.voiceLv.setEmptyView(voiceEmptyTv);
		
		((TextView) footerView.findViewById(R.id.refresh_time_tv)).setText("以上价格仅供参考，以收费站缴费价格为准");
		// Footers are added here, before any adapter is set, which ListView requires on older
		// platform versions.
		this.moneyLv.addFooterView(footerView);
		
		((TextView) voiceFooterView.findViewById(R.id.refresh_time_tv)).setText("语音技术由科大讯飞提供");
		this.voiceLv.addFooterView(voiceFooterView);
		
		this.moneyTitleTv.setText(startNode + " - " + endNode);
		this.noiceContrilLL = (LinearLayout) speedVoiceView.findViewById(R.id.voice_control_ll);
		this.noiceControlTv = (TextView) speedVoiceView.findViewById(R.id.noice_control_tv);
		this.noiceControlIv = (ImageView) speedVoiceView.findViewById(R.id.noice_control_iv);

		// 设置监听
		// 语音播报点击播报所有
		this.noiceContrilLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When nothing is playing, speaks every voice row from the first one. During
				// playback the same control pauses or resumes it. The loading dialog opened here
				// is closed by mHandler's message 2.
				if (!isVoice) {
					String str = getSpeakString(0);
					// An empty voiceList produces an empty string, so nothing is spoken and no
					// dialog appears.
					if (!StringHelper.isBlank(str)) {
						startLoadingDialog(context, "正在缓冲语音信息,请稍候...");
						ttsManager.startSpeaking();
						ttsManager.playText(str);
					}
				} else {
					if (isPause) {
						ttsManager.resumeSpeaking();
						isPause = false;
						noiceControlIv.setBackgroundResource(R.drawable.notice_noice_pause_icon);
						noiceControlTv.setText("暂停播报");
					} else {
						ttsManager.pauseSpeaking();
						isPause = true;
						noiceControlIv.setBackgroundResource(R.drawable.notice_noice_start_icon);
						noiceControlTv.setText("开始播报");
					}
				}
				
			}
		});
		
		// 点击道路播报该条信息
		this.voiceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any current playback is stopped first, so tapping a row restarts playback from
				// that row to the end of the list.
				if (isVoice) {
					isVoice = false;
					isPause = false;
					ttsManager.stopSpeaking();
				} 
				// Tapping the footer gives position == voiceList.size(), so getSpeakString returns
				// "" and nothing plays.
				String str = getSpeakString(position);
				if (!StringHelper.isBlank(str)) {
					startLoadingDialog(context, "正在缓冲语言信息,请稍候...");
					ttsManager.startSpeaking();
					ttsManager.playText(str);
				}
			}
		});
		
		// 通行状况
		this.speedStatusTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"STATUS".equals(currentSelected)) {
					selectedSpeedStatus();
				}
			}
		});
		
		// 资费标准
		this.speedChargeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"CHARGE".equals(currentSelected)) {
					selectedChargeStatus();
				}
			}
		});
		
		// 语音播报
		this.speedVoiceTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"VOICE".equals(currentSelected)) {
					selectedSpeedVoice();
				}
			}
		});
		
		// 点击进入导航
		this.statusNaviRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the map screen for the end station, using its name as both the place name
				// and the address.
				Intent intent = new Intent(context, AddressAMapViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("placeName", endNode);
				bundle.putString("placeLng", endLng);
				bundle.putString("placeLat", endLat);
				bundle.putString("placeAddress", endNode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Tapping the road image closes the fault detail panel and shows the route summary again.
		this.roadIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissSpeedFaultView();
			}
		});
		
		// 默认显示通行状况
		selectedSpeedStatus();
	}
	
	/**
	 * Builds one text from every voice row from position to the end. Each row contributes its name
	 * (only for the four STATE_TYPE values listed), then REASON, METHOD and REMARKS, skipping
	 * blank values and "无", and ends with a comma. For example name "X", REASON "r", METHOD "无"
	 * and REMARKS "m" give "X,r,,m,".
	 */
	private String getSpeakString(int position) {
		// A position past the end returns an empty string, which the callers treat as nothing to
		// speak.
		if (position >= voiceList.size()) {
			return "";
		}
		StringBuffer str = new StringBuffer("");
		for (int i = position; i < voiceList.size(); i++) {
			Map<String, Object> map = voiceList.get(i);
			String remarks = StringHelper.convertToString(map.get("REMARKS"));
			String resons = StringHelper.convertToString(map.get("REASON"));
			String method = StringHelper.convertToString(map.get("METHOD"));
			String type = StringHelper.convertToString(map.get("STATE_TYPE"));
			if ("00A".equals(type)) {
				str.append(StringHelper.convertToString(map.get("name")));
			} else if ("00B".equals(type)) {
				str.append(StringHelper.convertToString(map.get("name")));
			} else if ("00C".equals(type)) {
				str.append(StringHelper.convertToString(map.get("name")));
			} else if ("00D".equals(type)) {
				str.append(StringHelper.convertToString(map.get("name")));
			}
			if(StringHelper.isNotBlank(resons)&&!"无".equals(resons)) {
				str.append(",");
				str.append(resons);
				str.append(",");
			}
			if(StringHelper.isNotBlank(method)&&!"无".equals(method)) {
				str.append(",");
				str.append(method);
			}
			if(StringHelper.isNotBlank(remarks)&&!"无".equals(remarks)) {
				str.append(",");
				str.append(remarks);
			}
			
			str.append(",");
		}
		return str.toString();
	}
	
	private void selectedSpeedStatus() {
		currentSelected = "STATUS";
		
		// statusList stays null if the request fails, so choosing this tab again sends the request
		// again.
		if (statusList == null) {
			// first init status view
			new SearchLineAsyncTask().execute();
		}
		
		// The selected tab uses the orange shape and white text, and the other two use white
		// shapes with orange text; the left, middle and right shapes match each tab's place in the
		// bar.
		speedStatusTv.setBackgroundResource(R.drawable.speed_title_left_orange_shape);
		speedStatusTv.setTextColor(context.getResources().getColor(R.color.white));
		
		speedChargeTv.setBackgroundResource(R.drawable.speed_title_right_white_shape);
		speedChargeTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		
		speedVoiceTv.setBackgroundResource(R.drawable.speed_title_middle_white_shape);
		speedVoiceTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		
		speedStatusView.setVisibility(View.VISIBLE);
		speedVoiceView.setVisibility(View.GONE);
		speedMoneyView.setVisibility(View.GONE);
	}
	
	private void selectedSpeedVoice() {
		currentSelected = "VOICE";
		
		// first load
		if (voiceList == null) {
			initVoiceView();
		}
		
		speedStatusTv.setBackgroundResource(R.drawable.speed_title_left_white_shape);
		speedStatusTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		
		speedChargeTv.setBackgroundResource(R.drawable.speed_title_right_white_shape);
		speedChargeTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		
		speedVoiceTv.setBackgroundResource(R.drawable.speed_title_middle_orange_shape);
		speedVoiceTv.setTextColor(context.getResources().getColor(R.color.white));
		
		speedStatusView.setVisibility(View.GONE);
		speedVoiceView.setVisibility(View.VISIBLE);
		speedMoneyView.setVisibility(View.GONE);
	}
	
	private void selectedChargeStatus() {
		// moneyList is set only in initChargeViewValue, so after a failed toll request the next
		// selection of this tab retries it.
		currentSelected = "CHARGE";

		// first load
		if (moneyList == null) {
			// request service
			new GetSpeedMoneyAsyncTask().execute();
		}
		speedStatusTv.setBackgroundResource(R.drawable.speed_title_left_white_shape);
		speedStatusTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		
		speedChargeTv.setBackgroundResource(R.drawable.speed_title_right_orange_shape);
		speedChargeTv.setTextColor(context.getResources().getColor(R.color.white));
		
		speedVoiceTv.setBackgroundResource(R.drawable.speed_title_middle_white_shape);
		speedVoiceTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
		
		speedStatusView.setVisibility(View.GONE);
		speedVoiceView.setVisibility(View.GONE);
		speedMoneyView.setVisibility(View.VISIBLE);
	}
	
	private void initChargeViewValue(Map<String, Object> resMap) {
		// mileage is in metres; for example "56780" becomes 56.78 and is shown as "56.8km".
		// Float.parseFloat throws on a non-blank value that is not a number.
		String mileage = StringHelper.convertToString(resMap.get("mileage"));
		String passWay = StringHelper.convertToString(resMap.get("passWay"));
		
		if (StringHelper.isBlank(mileage)) {
			this.moneyKmTv.setText("全程：未知");
		} else {
			float dis = Float.parseFloat(mileage)/1000;
			DecimalFormat df = new DecimalFormat("##0.0");
			// 总里程：#.#km
			this.moneyKmTv.setText("全程：" + df.format(dis) + "km");
		}
		
		if (StringHelper.isBlank(passWay)) {
			this.moneyDescTv.setText("途经：未知");
		} else {
			this.moneyDescTv.setText("途经：" + passWay);
		}
		
		// A fresh list is assigned each time. This works with an existing adapter because
		// SpeedMoneyAdapter reads the moneyList field instead of holding its own reference.
		this.moneyList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list = (List<Map<String, Object>>) resMap.get("postage");
		if (list != null && list.size() > 0) {
			this.moneyList.addAll(list);
		}
		if (this.smAdapter== null) {
			this.smAdapter = new SpeedMoneyAdapter();
			moneyLv.setAdapter(smAdapter);
		} else {
			this.smAdapter.notifyDataSetChanged();
		}
	}
	
	private void initStatusView(Map<String, Object> resMap) {
		// set status view value
		List<Map<String, Object>> nodeList = (List<Map<String, Object>>) resMap.get("node");
		List<Map<String, Object>> pathList = (List<Map<String, Object>>) resMap.get("path");
		
		// filter map
		Map<String, Object> left = (Map<String, Object>) resMap.get("left");
		
		Map<String, Object> right = (Map<String, Object>) resMap.get("right");
		
		if (left != null && !left.isEmpty()) {
			this.left.putAll(left);
		}
		if (right != null && !right.isEmpty()) {
			this.right.putAll(right);
		}
		// 该数组里存放的事系统并未接入的信息，用于展示
		List<Map<String, Object>> stateList = (List<Map<String, Object>>) resMap.get("stationState");
		
		// An empty or missing stationState keeps the previous field value, but the node matching
		// below uses only this response's list.
		if (stateList != null && stateList.size() > 0) {
			this.stateList = stateList;
		}
		
		float totalDistance = StringHelper.convertToFloat(resMap.get("totalDistance"));
		
		// The existing list is reused so that the adapter, which reads this field, sees the new
		// rows after notifyDataSetChanged.
		if (statusList == null) {
			statusList = new ArrayList<Map<String,Object>>();
		} else {
			statusList.clear();
		}
		
		/**
		 * 组装数据格式，这种数据格式有两种表现形式，其一就是整个路段里有收费站并且接入系统有数据，
		 * 其二就是整个路段里没有收费站或者封路
		 */
		
		for (int i = 0; i < nodeList.size(); i++) {
			// Each node gets a "roadInfo" list of left/right row pairs taken from the first path
			// whose startNodeId equals the node's id.
			Map<String, Object> node = nodeList.get(i);
			String nodeId = StringHelper.convertToString(node.get("nodeId"));
			
			List<Map<String, Object>> infoList = new ArrayList<Map<String,Object>>(); 
			int v = 0;
			for ( ; v < pathList.size(); v++) {
				Map<String, Object> map = pathList.get(v);
				String id = StringHelper.convertToString(map.get("startNodeId"));
				String relationKey = StringHelper.convertToString(map.get("relationKey"));
				if (id.equals(nodeId)) {
					List<Map<String, Object>> leftList = new ArrayList<Map<String,Object>>(); 
					List<Map<String, Object>> rightList = new ArrayList<Map<String,Object>>(); 
					
					if (left != null) {
						List<Map<String, Object>> s1 = (List<Map<String, Object>>) left.get(relationKey);
						if (s1 != null && s1.size() > 0) {
							leftList.addAll(s1);
						}
					}
					
					if (right != null) {
						List<Map<String, Object>> s2 = (List<Map<String, Object>>) right.get(relationKey);
						if (s2 != null && s2.size() > 0) {
							rightList.addAll(s2);
						}
					}
					
					// Row count is max(2, left count, right count), and the shorter side is padded
					// with empty maps. For example 3 left events and 1 right event give (L0,R0),
					// (L1,{}), (L2,{}).
					int length = 2;
					if (leftList.size() > length) {
						length = leftList.size();
					}
					if (rightList.size() > length) {
						length = rightList.size();
					}
					for (int j = 0; j < length; j++) {
						Map<String, Object> info = new HashMap<String, Object>();
						Map<String, Object> leftMap = null;
						if (leftList.size() <= j) {
							leftMap = new HashMap<String, Object>();
						} else {
							leftMap = leftList.get(j);
						}
						Map<String, Object> rightMap = null;
						if (rightList.size() <= j) {
							rightMap = new HashMap<String, Object>();
						} else {
							rightMap = rightList.get(j);
						}
						info.put("left", leftMap);
						info.put("right", rightMap);
						infoList.add(info);
					}
					
					// The row data is stored in the response's own node maps, which then become
					// the status list entries.
					nodeList.get(i).put("roadInfo", infoList);
					
					break;
				}
			}
			// v reaches pathList.size() only when no path started at this node, and then the node
			// gets two empty row pairs.
			if (v >= pathList.size()) {
				for (int j = 0; j < 2; j++) {
					Map<String, Object> leftMap = new HashMap<String, Object>();
					Map<String, Object> rightMap = new HashMap<String, Object>();
					Map<String, Object> info = new HashMap<String, Object>();
					info.put("left", leftMap);
					info.put("right", rightMap);
					infoList.add(info);
				}
				nodeList.get(i).put("roadInfo", infoList);
			}
			
			// 处理系统并未接入的信息
			if (stateList != null) {
				for (Map<String, Object> mm : stateList) {
					if (nodeId.equals(StringHelper.convertToString(mm.get("POINT_ID")))) {
						nodeList.get(i).put("stateInfo", mm);
						break;
					}
				}
			}
		}
		
		if (nodeList != null && nodeList.size() > 0) {
			statusList.addAll(nodeList);
		}
		// 总里程
		DecimalFormat df = new DecimalFormat("##0.0");
		String di = df.format(totalDistance);
		this.statusKmTv.setText("全程：" + di + "KM" );
		if (this.ssAdapter == null) {
			this.ssAdapter = new SpeedStatusAdapter();
			this.statusLv.setAdapter(ssAdapter);
		} else {
			this.ssAdapter.notifyDataSetChanged();
		}
		// The voice list is rebuilt only if the voice tab has already been opened; otherwise
		// selectedSpeedVoice builds it on first use.
		if (voiceList != null) {
			initVoiceView();
		}
		
	}
	
	/**
	 * Builds voiceList in this order: station events, then every left list, then every right list.
	 * The order of keys within each HashMap is not defined.
	 */
	private void initVoiceView() {
		// set voice view value
		if (voiceList == null) {
			voiceList = new ArrayList<Map<String,Object>>();
		} else {
			voiceList.clear();
		}
		
		// 将不是系统接入的信息放在前面
		if (stateList != null && stateList.size() > 0) {
			voiceList.addAll(stateList);
		}
		
		if (left != null && !left.isEmpty()) {
			for (String key : left.keySet()) {
				List<Map<String, Object>> ma = (List<Map<String, Object>>) left.get(key);
				if (ma != null && ma.size() > 0) {
					voiceList.addAll(ma);
				}
			}
		}
		
		if (right != null && !right.isEmpty()) {
			for (String key : right.keySet()) {
				List<Map<String, Object>> ma = (List<Map<String, Object>>) right.get(key);
				if (ma != null && ma.size() > 0) {
					voiceList.addAll(ma);
				}
			}
		}
		
		if (svAdapter == null) {
			svAdapter = new SpeedVoiceAdapter();
			voiceLv.setAdapter(svAdapter);
		} else {
			svAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the icon background from STATE_TYPE and from the side of the road. Other type values
	 * leave the background unchanged.
	 */
	private void setImageViewRes(ImageView iv, Map<String, Object> map, boolean isLeft) {
		String stateType = StringHelper.convertToString(map.get("STATE_TYPE"));
		if ("00A".equals(stateType)) {
			if (isLeft) {
				iv.setBackgroundResource(R.drawable.speed_unknow_left_normal);
			} else {
				iv.setBackgroundResource(R.drawable.speed_unknow_right_normal);
			}
		} else if ("00B".equals(stateType)) {
			if (isLeft) {
				iv.setBackgroundResource(R.drawable.speed_tunnel_left_normal);
			} else {
				iv.setBackgroundResource(R.drawable.speed_tunnel_right_normal);
			}
		} else if ("00C".equals(stateType)) {
			if (isLeft) {
				iv.setBackgroundResource(R.drawable.speed_left_server_normal);
			} else {
				iv.setBackgroundResource(R.drawable.speed_right_server_normal);
			}
		} else if ("00D".equals(stateType)) {
			if (isLeft) {
				iv.setBackgroundResource(R.drawable.speed_unknow_left_normal);
			} else {
				iv.setBackgroundResource(R.drawable.speed_unknow_right_normal);
			}
		}
	}
	
	/**
	 * titleName is null when the user taps a road icon, and then the event's own name is used for
	 * the four listed types. For a station, the caller passes the node name.
	 */
	private void showSpeedFaultView(Map<String, Object> leftMap, String titleName) {
		// init data of speed fault view
		if (StringHelper.isBlank(titleName)) {
			String type = StringHelper.convertToString(leftMap.get("STATE_TYPE"));
			if ("00A".equals(type)) {
				titleName = StringHelper.convertToString(leftMap.get("name"));
			} else if ("00B".equals(type)) {
				titleName = StringHelper.convertToString(leftMap.get("name"));
			} else if ("00C".equals(type)) {
				titleName = StringHelper.convertToString(leftMap.get("name"));
			} else if ("00D".equals(type)) {
				titleName = StringHelper.convertToString(leftMap.get("name"));
			}
		}
		String reason = StringHelper.convertToString(leftMap.get("REASON"));
		
		String method = StringHelper.convertToString(leftMap.get("METHOD"));
		
		String remarks = StringHelper.convertToString(leftMap.get("REMARKS"));
		
		String img = StringHelper.convertToString(leftMap.get("IMG"));
		
		String time = StringHelper.convertToString(leftMap.get("CREATE_TIME"));
		
		// Glide shows the default image while loading and also when the IMG URL fails or is blank.
		Glide.with(context).load(img).placeholder(R.drawable.speed_name_default_img).error(R.drawable.speed_name_default_img).crossFade(500).into(speedRoadHeader);
		tipPubTimeTv.setText(time + " 发布");
		tipTitleTv.setText(titleName);
		tipDescTv.setText(remarks);
		// Tags from the previously shown event are removed first; each comma-separated part of
		// REASON and then of METHOD becomes its own tag.
		tabXfl.removeAllViews();
		if (StringHelper.isBlank(reason) && StringHelper.isBlank(method)) {
			tabXfl.setVisibility(View.GONE);
		} else {
			tabXfl.setVisibility(View.VISIBLE);
			if (StringHelper.isNotBlank(reason)) {
				String[] reasons = reason.split(",");
				for (String s : reasons) {
					View view = getFlowTextView(s);
					tabXfl.addView(view);
				}
			}
			
			if (StringHelper.isNotBlank(method)) {
				String[] faults = method.split(",");
				for (String s : faults) {
					View view = getFlowTextView(s);
					tabXfl.addView(view);
				}
			}
		}
		// animation
		if (View.GONE != speedSearchRl.getVisibility()) {
			Animation as = AnimationUtils.loadAnimation(context, R.anim.popu_fade_out_anim);
			as.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					speedFaultRl.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					speedSearchRl.setVisibility(View.GONE);
				}
			});
			speedSearchRl.startAnimation(as);
		} else {
			Animation am = AnimationUtils.loadAnimation(context, R.anim.popu_fade_in_anim);
			am.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					speedFaultRl.setVisibility(View.VISIBLE);
				}
			});
			speedFaultRl.startAnimation(am);
			
		}
	}
	
	private void dismissSpeedFaultView() {
		// Runs only while the detail panel is visible. Both animations start together: the detail
		// panel fades out and the route summary fades in.
		if (View.GONE != speedFaultRl.getVisibility()) {
			Animation am = AnimationUtils.loadAnimation(context, R.anim.popu_fade_out_anim);
			am.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					speedFaultRl.setVisibility(View.GONE);
				}
			});
			
			Animation as = AnimationUtils.loadAnimation(context, R.anim.popu_fade_in_anim);
			as.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					speedSearchRl.setVisibility(View.VISIBLE);
				}
			});
			speedSearchRl.startAnimation(as);
			speedFaultRl.startAnimation(am);
		}
	}
	
	private View getFlowTextView(String title) {
		TextView view = new TextView(context);
		view.setText(title);
		// The style is applied first because setTextAppearance would override the size and colour
		// set after it.
		view.setTextAppearance(context, R.style.news_marker_style);
		view.setTextSize(11);
		view.setTextColor(Color.WHITE);
		view.setBackgroundResource(R.drawable.news_index_mark_bg);
		// Padding values are in raw pixels, not dp.
		view.setPadding(8, 0, 8, 1);
		
		return view;
	}
	
	/**
	 * 语音播报适配器
	 */
	class SpeedVoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the voiceList field, so rebuilding that list and calling notifyDataSetChanged
			// refreshes the rows.
			return voiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return voiceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = voiceList.get(position);
			VoiceHolder holder;
			if(null == convertView) {
				convertView = View.inflate(context, R.layout.speed_voice_item_layout, null);
				holder = new VoiceHolder();
				holder.speedRoadHeader = (ImageView) convertView.findViewById(R.id.speed_road_header);
				holder.tipPubTimeTv = (TextView) convertView.findViewById(R.id.tip_pub_time_tv);
				holder.tipTitleTv = (TextView) convertView.findViewById(R.id.tip_title_tv);
				holder.tabXfl = (FlowLayout) convertView.findViewById(R.id.tab_xfl);
				holder.tipDescTv = (TextView) convertView.findViewById(R.id.item_desc_tv);
				convertView.setTag(holder);
			} else {
				holder = (VoiceHolder) convertView.getTag();
			}
			
			// 发布时间
			holder.tipPubTimeTv.setText(StringHelper.convertToString(map.get("CREATE_TIME")));
			// 重要事件描述
			holder.tipDescTv.setText(StringHelper.convertToString(map.get("REMARKS")));
			// The result of this call is not used.
			StringHelper.convertToString(map.get("STATE_TYPE"));
			// 读缓存图片
			String img = StringHelper.convertToString(map.get("IMG"));
			Glide.with(context).load(img).placeholder(R.drawable.speed_name_default_img).error(R.drawable.speed_name_default_img).crossFade(500).into(holder.speedRoadHeader);
			// 道路名称
			holder.tipTitleTv.setText(StringHelper.convertToString(map.get("name")));
			
			// Recycled rows still hold the previous row's tags, so they are cleared before new
			// tags are added.
			holder.tabXfl.removeAllViews();
			String reason = StringHelper.convertToString(map.get("REASON"));
			String method = StringHelper.convertToString(map.get("METHOD"));
			// 事故原因及处理方式标签
			if (StringHelper.isNotBlank(reason)) {
				String[] reasons = reason.split(",");
				for (String ss : reasons) {
					View view = getFlowTextView(ss);
					holder.tabXfl.addView(view);
				}
			}
			
			if (StringHelper.isNotBlank(method)) {
				String[] methods = method.split(",");
				for (String ss : methods) {
					View view = getFlowTextView(ss);
					holder.tabXfl.addView(view);
				}
			}
			return convertView;
		}
		
		class VoiceHolder{
			ImageView speedRoadHeader;
			TextView tipPubTimeTv;
			TextView tipTitleTv;
			FlowLayout tabXfl;
			TextView tipDescTv;
		}
	}
	
	/**
	 * 通行状况的适配器
	 */
	class SpeedStatusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return statusList.size();
		}

		@Override
		public Object getItem(int position) {
			return statusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each entry is a node map prepared in initStatusView, holding "nodeName", "roadInfo"
			// and an optional "stateInfo".
			final Map<String, Object> map = statusList.get(position);
			
			// 并未接入系统信息
			final Map<String, Object> stateInfo = (Map<String, Object>) map.get("stateInfo");
			StatusHolder holder;
			
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.item_speed_status_layout, null);
				holder = new StatusHolder();
				holder.statusTitleTv = (TextView) convertView.findViewById(R.id.status_title_tv);
				holder.statusDescLv = (NoScrollListView) convertView.findViewById(R.id.status_desc_lv);
				holder.stationErrorIv = (ImageView) convertView.findViewById(R.id.station_error_iv);
				convertView.setTag(holder);
			} else {
				holder = (StatusHolder) convertView.getTag();
			}
			// INVISIBLE keeps the icon's space so that the row layout does not shift.
			if (stateInfo == null || stateInfo.isEmpty()) {
				holder.stationErrorIv.setVisibility(View.INVISIBLE);
			} else {
				holder.stationErrorIv.setVisibility(View.VISIBLE);
			}
			
			holder.statusTitleTv.setText(StringHelper.convertToString(map.get("nodeName")));
			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("roadInfo");
			// Each recycled holder keeps its own child adapter and gives it the new row list,
			// instead of creating a new adapter on every bind.
			if (holder.sscAdapter == null) {
				holder.sscAdapter = new SpeedStatusChildAdapter(list);
				holder.statusDescLv.setAdapter(holder.sscAdapter);
			} else {
				holder.sscAdapter.setChildList(list);
				holder.sscAdapter.notifyDataSetChanged();
			}
			
			// The listener is set again on every bind so that it uses this row's maps and not
			// those of the recycled row.
			holder.stationErrorIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 显示未接入系统的站点信息
					showSpeedFaultView(stateInfo, StringHelper.convertToString(map.get("nodeName")));
				}
			});
			
			return convertView;
		}
		
		class StatusHolder{
			TextView statusTitleTv;
			NoScrollListView statusDescLv;
			SpeedStatusChildAdapter sscAdapter;
			ImageView stationErrorIv;
		}
	}
	
	class SpeedStatusChildAdapter extends BaseAdapter {
		
		/**
		 * Rows are copied into this adapter's own list, so setChildList can replace them without
		 * changing the node's roadInfo list.
		 */
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		public SpeedStatusChildAdapter(List<Map<String, Object>> list) {
			this.list.clear();
			if (list != null && list.size() > 0) {
				this.list.addAll(list);
			}
		}
		
		public void setChildList(List<Map<String, Object>> list) {
			this.list.clear();
			if (list != null && list.size() > 0) {
				this.list.addAll(list);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = list.get(position);
			// left is Road information
			final Map<String, Object> leftMap = (Map<String, Object>) map.get("left");
			final Map<String, Object> rightMap = (Map<String, Object>) map.get("right");
			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView =  View.inflate(context, R.layout.item_speed_status_desc_layout, null);
				holder.statusUpIv = (ImageView) convertView.findViewById(R.id.status_up_iv);
				holder.statusDownIv = (ImageView) convertView.findViewById(R.id.status_down_iv);
				holder.statusLeftIv = (ImageView) convertView.findViewById(R.id.status_left_desc_iv);
				holder.statusRightIv = (ImageView) convertView.findViewById(R.id.status_right_desc_iv);
				convertView.setTag((holder));
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			
			// Even rows show the down marker and odd rows show the up marker, so the markers
			// alternate down the node's rows.
			if (position%2 == 0) {
				holder.statusDownIv.setVisibility(View.VISIBLE);
				holder.statusUpIv.setVisibility(View.INVISIBLE);
			} else {
				holder.statusUpIv.setVisibility(View.VISIBLE);
				holder.statusDownIv.setVisibility(View.INVISIBLE);
			}
			// set icon resource
			if (leftMap == null || leftMap.isEmpty()) {
				holder.statusLeftIv.setVisibility(View.INVISIBLE);
			} else {
				holder.statusLeftIv.setVisibility(View.VISIBLE);
				setImageViewRes(holder.statusLeftIv, leftMap, true);
				
			}
			
			if (rightMap == null || rightMap.isEmpty()) {
				holder.statusRightIv.setVisibility(View.INVISIBLE);
			} else {
				holder.statusRightIv.setVisibility(View.VISIBLE);
				setImageViewRes(holder.statusRightIv, rightMap, false);
			}
			
			// set listener
			holder.statusLeftIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSpeedFaultView(leftMap, null);
				}
			});
			holder.statusRightIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSpeedFaultView(rightMap, null);
				}
			});
			
			return convertView;
		}
		class ChildHolder{
			ImageView statusUpIv;
			ImageView statusDownIv;
			ImageView statusLeftIv;
			ImageView statusRightIv;
		}
		
	}
	
	
	/**
	 * 里程资费适配器
	 */
	class SpeedMoneyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moneyList.size();
		}

		@Override
		public Object getItem(int position) {
			return moneyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = moneyList.get(position);
			MoneyHolder holder;
			
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_speed_money_layout, null);
				holder = new MoneyHolder();
				holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
				holder.carTypeTv = (TextView) convertView.findViewById(R.id.car_type_tv);
				holder.carTypeDescTv = (TextView) convertView.findViewById(R.id.car_type_desc_tv);
				convertView.setTag(holder);
			} else {
				holder = (MoneyHolder) convertView.getTag();
			}
			// The fare comes from the MILEAGE key and is shown with the 元 suffix.
			String calss = StringHelper.convertToString(map.get("VEHICLE_CLASS"));
			String desc = StringHelper.convertToString(map.get("CLASS_MSG"));
			holder.moneyTv.setText(StringHelper.convertToString(map.get("MILEAGE")) + "元");
			holder.carTypeTv.setText(calss +"类车");
			// When CLASS_MSG is blank, a built-in description is used for classes "1" to "6"; any
			// other class shows a blank description.
			if (StringHelper.isBlank(desc)) {
				if ("1".equals(calss)) {
					desc = "7座及7座以下，核载2吨及以下";
				} else if ("2".equals(calss)) {
					desc = "8-19座，核载2-5吨";
				} else if ("3".equals(calss)) {
					desc = "20-39座，核载5-10吨";
				} else if ("4".equals(calss)) {
					desc = "40座及以上，核载10-15吨";
				} else if ("5".equals(calss)) {
					desc = "核载15吨以上，装载40英尺";
				} else if ("6".equals(calss)) {
					desc = "核载20吨以上";
				}
			}
			holder.carTypeDescTv.setText(desc);
			return convertView;
		}
		
		class MoneyHolder{
			TextView moneyTv;
			TextView carTypeTv;
			TextView carTypeDescTv;
		}
	}
	
	/**
	 * 获取各种费用
	 */
	private class GetSpeedMoneyAsyncTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在查询里程资费信息,请稍候...");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any exception during the request results in null, which onPostExecute reports as a
			// network problem.
			String res = null;
			try {
				IcityDataApi api = new IcityDataApi();
				res = api.getHSRSpeedMoney(getUserId_2(), getUserAccount(),
						TimeHelper.getCurrentTime(), startIdNum, endIdNum);

			} catch (Exception ex) {
				ex.printStackTrace();
				res = null;
			}
			return res;

		}

		@Override
		protected void onPostExecute(String s) {
			dismissLoadingDialog();
			if (StringHelper.isNotBlank(s)) {
				Map<String, Object> resMap = JSONUtil.readJsonMapObject(s);
				String resCode = StringHelper.convertToString(resMap
						.get("res_code"));
				String resMsg = StringHelper.convertToString(resMap
						.get("res_msg"));
				// res_code "0" means success; for any other code the server's res_msg is shown.
				if ("0".equals(resCode)) {
					initChargeViewValue(resMap);
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 获取语音播报
	 */
	private class GetSpeedVoiceAsyncTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在查询语言播报信息,请稍候...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = null;
			try {
				IcityDataApi api = new IcityDataApi();
				res = api.getHSRVoice(getUserId_2(), getUserAccount(),
						TimeHelper.getCurrentTime(), endPostCode, startPostCode);

			} catch (Exception ex) {
				ex.printStackTrace();
				res = null;
			}
			return res;

		}

		@Override
		protected void onPostExecute(String s) {
			dismissLoadingDialog();
			if (StringHelper.isNotBlank(s)) {
				Map<String, Object> resMap = JSONUtil.readJsonMapObject(s);
				String resCode = StringHelper.convertToString(resMap
						.get("res_code"));
				String resMsg = StringHelper.convertToString(resMap
						.get("res_msg"));
				// Only failures produce visible feedback; a successful response is not stored
				// anywhere.
				if (!"0".equals(resCode)) {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class SearchLineAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading dialog with no message text.
			startLoadingDialog(context, null);
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = null;
			try {
				IcityDataApi api = new IcityDataApi();
				res = api.getHSRDetailSummary(getUserId_2(), getUserAccount(),
						TimeHelper.getCurrentTime(), startId, endId);
			} catch (Exception ex) {
				ex.printStackTrace();
				res = null;
			}
			return res;
		}

		@Override
		protected void onPostExecute(String s) {
			dismissLoadingDialog();
			if (StringHelper.isNotBlank(s)) {
				Map<String, Object> resMap = JSONUtil.readJsonMapObject(s);
				String resCode = StringHelper.convertToString(resMap.get("res_code"));
				String resMsg = StringHelper.convertToString(resMap.get("res_msg"));
				
				if ("0".equals(resCode)) {
					initStatusView(resMap);
					
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 语音播报控制语音
	 */
	private Handler mHandler = new Handler() {
		// Every case runs on the main thread, so the views are changed directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				// Clears isVoice so that the next tap on the control starts playback from the
				// first row again.
				isVoice = false;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_start_icon);
				noiceControlTv.setText("开始播报");
				break;
				
			case 1:// stop
				
				isPause = true;
				
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_start_icon);
				noiceControlTv.setText("开始播报");
				break;
			
			case 2:// 开始播放了 
				// Closes the buffering dialog that was opened just before playText.
				dismissLoadingDialog();
				isVoice = true;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_pause_icon);
				noiceControlTv.setText("暂停播报");
				break;

			case 3:// resume
				isPause = false;
				noiceControlIv.setBackgroundResource(R.drawable.notice_noice_pause_icon);
				noiceControlTv.setText("暂停播报");
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is a shared instance, so it is stopped and destroyed here to end playback
		// when the screen closes.
		TTSController.getInstance(this).stopSpeaking();
		TTSController.getInstance(this).destroy();
	}
	
}
