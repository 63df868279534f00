/*
 * Shows one bus line in both directions: live bus positions along a horizontal station strip, the
 * next three arrivals at a chosen wait stop, arrival reminders, favourites and line ads. AsyncTask
 * subclasses fetch line records, station lists, ads and bus positions off the main thread, store
 * them in the activity's up/down fields and post message codes to mHandler, which redraws on the
 * main thread. isUpDown selects which direction's maps and lists every draw method reads, and
 * waitPos, the index of the wait stop in that direction's station list, drives the distance,
 * arrival and reminder math. A direction's station list must arrive before its wait stop can be
 * resolved and bus polling can start; polling then repeats every TIMER_TIME milliseconds, restarts
 * on a direction switch and stops when the screen is destroyed. Favourites and search history are
 * kept as JSON strings in numbered SharedPreferences slots.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.ContentInfoActivity;
import com.bribetor.icity.ui.circle.ContentInfoVideoActivity;
import com.bribetor.icity.ui.newsmartbus.adapter.New2BusStationAdapter;
import com.bribetor.icity.ui.newsmartbus.custom.New2ConfirmPopuWindow;
import com.bribetor.icity.ui.newsmartbus.custom.New2MenuPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.ScrollNoticeView;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.AutoScrollTextView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 公交路线界面
 */
@SuppressLint("HandlerLeak")
public class New2SmartBusLineInfoActivity extends BaseActivity {
	/**
	 * Three arrival rows: row one shows the bus nearest the wait stop (minMap), and rows two and
	 * three show firstMap and secondMap; setBusTip fills them, or SetNoBusOnlineInfo writes a
	 * status text into all three.
	 */
	private TextView lineInfoOneTime,lineInfoTwoTime,lineInfoThreeTime;
	private TextView lineInfoOneStation,lineInfoTwoStation,lineInfoThreeStation;
	private TextView lineInfoOneScore,lineInfoTwoScore,lineInfoThreeScore;
	
	private RelativeLayout toBack;
	private EasyRecyclerView bus_recycleView;
	private TextView topTitle;
	private TextView mapBtn;
	private TextView erroCorrectionBtn;
	
	private TextView lineInfo;
	private TextView lineTime;
	private TextView stationInfo;
	private TextView busTimeInfo;
	private TextView busInfo;
	private AlertDialog alertDialog;
	
	private RelativeLayout moreLinesLayout;
	private RelativeLayout moreBusesLayout;
	private RelativeLayout switchUpDown;
	private RelativeLayout remindRl;
	private RelativeLayout bus_collect_layout;
	
	private ImageView bus_collect_img;
	private TextView bus_collect_tv;
	
	private RelativeLayout topRl;
	private AutoScrollTextView topTv;
	private ImageView topClose;
	
	private LinearLayoutManager mLinearLayoutManager;
	
	private RelativeLayout title_layout;
	/**
	 * Notification id of the arrival reminder; send, confirmRemind and the cancel calls also pass
	 * a literal 0, so the two values have to stay equal.
	 */
	private static final int NOTIFY_ID = 0;
	
	private TextView errorTopReasonTitle;
	private TextView errorTopResultTitle;
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Codes handled by mHandler; the AsyncTasks post them so that every redraw happens on the main
	 * thread.
	 */
	private static final int MSG_DISMISS_DIALOG = 0;
	private static final int MSG_GET_LINE_INFO = 1;
	private static final int MSG_REFRESH_POSITION = 3; 
	private static final int MSG_NO_BUS_ONLINE = 4;
	private static final int MSG_REFRESH_BUSLIST = 5;
	private static final int MSG_GET_UP_STATION_INFO = 17;
	private static final int MSG_GET_DOWN_STATION_INFO = 18;
	private static final int MSG_UP_AD = 33;
	private static final int MSG_DOWN_AD = 34;
	
	/**
	 * Delay and period, in milliseconds, of bus polling: the first timed fetch comes 5 s after
	 * startGetBusInfoTimeTask's immediate one, and then one every 5 s.
	 */
	private static final int TIMER_TIME = 5000;
	
	/**
	 * Line number from the launching intent; every request and every favourite or history match is
	 * keyed on it together with the direction.
	 */
	private String lineNo;
	/**线路名称*/
	private String lineName;
	/**上下行******0下行, 1上行*****/
	private String lineUpDown = "1";
	/**当前站点信息*/
	private String stationName;
	/**标注号*/
	private String label_no;
	/**候车站点********/
	private String waitStation = "";
	/**线路收藏信息*******/
	private List<Map<String, Object>> collectLines = new ArrayList<>();
	/**上行线路信息*****/
	private Map<String, Object> upLine = new HashMap<>();

	/**下行线路信息*****/
	private Map<String, Object> downLine = new HashMap<>();
	/**上行站点列表数据******/
	private List<Map<String, Object>> upStationList = new ArrayList<>();
	/**下行站点列表数据******/
	private List<Map<String, Object>> downStationList = new ArrayList<>();
	/**上行广告信息*/
	private Map<String, Object> upAdInfo = new HashMap<>();
	/**下行广告信息*/
	private Map<String, Object> downAdInfo = new HashMap<>();
	
	/**车辆信息*/
	private List<Map<String, Object>> busList = new ArrayList<>();
	/**当前正在等待的候车站点*/
	private Map<String, Object> waitMap = new HashMap<>();
	/**站点列表适配器*/
	private New2BusStationAdapter busStationAdapter = null;
	/**
	 * One timer shared by every polling task; onDestroy cancels and nulls it, after which
	 * startGetBusInfoTimeTask skips scheduling.
	 */
	private Timer timer = new Timer();
	/**获取车辆信息Task*/	
	private GetBusInfoTimerTask timerTask = null;
	
	/**
	 * The activity itself, typed as BaseActivity so that its helpers (viewClick, toLogin,
	 * viewH5Url, openAdDesc and others) can be called from the listeners.
	 */
	private BaseActivity context;
	/**提醒类型*/
	private int remindType = 0;
	/**是否提醒*/
	private boolean isRemind = false;
	/**当前站点位置*/
	private int waitPos = -1;
	
	/**
	 * True while the up direction ("1") is shown and false for down ("0"); every draw and fetch
	 * uses it to pick upLine/upStationList or downLine/downStationList.
	 */
	private boolean isUpDown = true;
	/**收藏状态*****/
	private int collectStationPos = -1;
	/**车辆运行状态*/
	private String busTime = "0";
	/**未运行车辆数***/
	private String noRunCount = "0";
	
	/**
	 * Per-direction notice flags and texts, taken from TIP_IS_SHOW and TIP in each line reply;
	 * closing the top bar turns off only the flag of the shown direction.
	 */
	private boolean upTipIsShow = true;
	private boolean downTipIsShow = true;
	private String upTip = "";
	private String downTip = "";
	
	/**
	 * move and mIndex let moveToPosition finish a scroll in two steps: when move is set,
	 * RecyclerViewListener aligns item mIndex on the next scroll event.
	 */
	boolean move;
	int mIndex = 0;

	/**
	 * Per-direction out-of-service state: the flag comes from LINE_STATE and the text from
	 * ERR_DESC, which setLineInfo splits at the first comma into a reason title and a result
	 * title.
	 */
	private boolean upLineIsError  = false;
	private boolean downLineIsError  = false;
	private String upErrDesc = "";
	private String downErrDesc = "";
	/**
	 * Button labels. collectValue holds one of them, and setCollectInfo picks the grey or the
	 * orange icon by comparing it with STRING_COLLECTION.
	 */
	private static final String STRING_COLLECTION = "收藏";
	private static final String STRING_DIS_COLLECTION = "已收藏";

	private Animation	animationIn,animationOut;

	private ImageView noticeSayMessage;
	/**
	 * Keeps the notice icon blinking: each animation's end listener starts the other only while
	 * this is true, so clearing it ends the loop after the current fade.
	 */
	private boolean isAnimation=false;
	private String collectValue= "";
	
	private String firstStation = "";
	private String lastStation = "";
	
	/******最近车辆信息*****/
	private Map<String, Object> nearBusMap = new HashMap<>();
	/**
	 * Second and third nearest buses to the wait stop, rebuilt by getNearBusInfo and drawn in rows
	 * two and three; nearBusMap holds the nearest one.
	 */
	private Map<String, Object> firstMap = new HashMap<>();
	private Map<String, Object> secondMap = new HashMap<>();
	/**
	 * Set once the notice icon has been tapped; from then on setLineInfo no longer restarts the
	 * blink.
	 */
	private boolean click = false;
	
	private ArrayList<String> titleList = new ArrayList<>();
	
	/*******推荐信息********/
	private List<Map<String, Object>> line_recommend_ads  = new ArrayList<>();
	/*****实时车辆信息*******/
	private List<Map<String, Object>> lineInfoList = new ArrayList<>();
	
	/**
	 * Transfer-ad data from the latest station reply. It is handed to the station adapter and
	 * saved per direction in SharedPreferences.
	 */
	private Map<String, Object> line_ad_info;
	private RelativeLayout	adLayout;
	private WebView adWebView;
	private TextView adClickTv;
	private RelativeLayout adRl;
	/**
	 * Once the user closes the banner it stays hidden for the rest of this screen, even after a
	 * direction switch or a newly arrived ad.
	 */
	private Boolean	isAdClose = false;
	private ImageView close_ad_btn;
	private ScrollNoticeView	textView;
	private LinearLayout	btn;
	private ImageView back_img;
	
	/**
	 * Runs on the main thread, so every redraw triggered by a background reply passes through
	 * here. MSG_REFRESH_BUSLIST recomputes the nearest-bus rows before it refreshes the station
	 * strip, so the strip picks up the new nearBusMap key.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_GET_LINE_INFO:
				setLineInfo();
				break;
			case MSG_REFRESH_POSITION:
				refershPosition();
				break;
			case MSG_NO_BUS_ONLINE:
				SetNoBusOnlineInfo();
				break;
			case MSG_REFRESH_BUSLIST:
				refershLineInfo();
				refershBusListInfo();
				break;
			case MSG_GET_UP_STATION_INFO:
				setUpStationListInfo();
				break;
			case MSG_GET_DOWN_STATION_INFO:
				setDownStationListInfo();
				break;
			case MSG_UP_AD:
				setUpAdContent();
				break;
			case MSG_DOWN_AD:
				setDownAdContent();
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_line_info);
		getSwipeBackLayout().setEnableGesture(false);
		context = this;
		initBottomImgOption();
		// Order matters: the screen size is needed by initView for the ad height and the popups,
		// and getInputData must fill lineNo and the direction before initView and initData read
		// them.
		getScreenWidthHeight();
		getInputData();	
		initView();
		initData();
	}
	
	/**
	 * A reminder's notice opens its line on top of this screen (single top): another line, or
	 * another direction, is shown in place of this one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The key is the line number joined to the direction, for example "12"+"1" compared with
		// "12"+"0". recreate reruns onCreate, and its getInputData reads the intent set just
		// above. An equal key keeps the current screen and its state.
		if (!(lineNo + lineUpDown).equals(intent.getStringExtra("lineNo") + intent.getStringExtra("isUpDown"))) {
			setIntent(intent);
			recreate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initBottomImgOption(){
		
	}
	
	private void initData() {
		// A missing or empty direction extra defaults to up. A value other than "0" or "1" leaves
		// isUpDown at its field default, true.
		if(!StringUtils.isEmpty(lineUpDown)){
			if("1".equals(lineUpDown)){
				isUpDown = true;
			}else if("0".equals(lineUpDown)){
				isUpDown = false;
			}
		}else{
			isUpDown = true;
		}
		// Both directions are fetched so that a later switch needs no new request. The shown
		// direction is queued first, and execute runs tasks one at a time in call order on
		// AsyncTask's serial executor, so its replies arrive before the other direction's.
		if(isUpDown){
			//请求线路基本信息
			new GetLineInfoTask().execute(new String[] { lineNo, "1" });
			//请求站点信息
			new GetLineStationTask().execute(new String[] { lineNo, "1" });
			
			new GetLineInfoTask().execute(new String[] { lineNo, "0" });
			new GetLineStationTask().execute(new String[] { lineNo, "0" });
		}else{
			new GetLineInfoTask().execute(new String[] { lineNo, "0" });
			new GetLineStationTask().execute(new String[] { lineNo, "0" });
			
			new GetLineInfoTask().execute(new String[] { lineNo, "1" });
			new GetLineStationTask().execute(new String[] { lineNo, "1" });
		}
		// Loads favourites from SharedPreferences and sets the button label for this line and
		// direction before initViewData draws it.
		initCollectView(boolToString(isUpDown),waitStation);
		//请求车辆运行信息
		if(isUpDown){
			new GetBusInfoTask().execute(new String[] { lineNo, "1" });
		}else{
			new GetBusInfoTask().execute(new String[] { lineNo, "0" });
		}
		initViewData();
	}

	private void getInputData() {
		// lineUpDown keeps the raw extra ("1" up, "0" down, or null). stationName and label_no
		// pass through convertToString, and refershPosition uses an empty label_no to decide that
		// the wait stop is found by name.
		this.lineNo = getIntent().getStringExtra("lineNo");
		this.lineName = getIntent().getStringExtra("lineName");
		this.lineUpDown = getIntent().getStringExtra("isUpDown");
		this.stationName = StringHelper.convertToString(getIntent().getStringExtra("stationName"));
		this.label_no = StringHelper.convertToString(getIntent().getStringExtra("label_no"));
		// The wait stop starts as the passed station name; refershPosition later replaces it with
		// the matched or the nearest stop.
		waitStation = stationName;
	}
	
	private void getScreenWidthHeight() {
		// Pixel size of the whole display, used for the notice dialog, the ad banner height and
		// the popups.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	/**
	 * 初始化收藏状态
	 */
	private void initCollectView() {
		
		// Unlike the two-argument version, this one does not reload favourites from
		// SharedPreferences. It uses collectLines as last loaded, and it brings lineUpDown in step
		// with isUpDown, which the bus details button passes on.
		if(isUpDown)
			lineUpDown = "1";
		else
			lineUpDown = "0";
		//初始化收藏信息
		String type = isExistCollect(lineNo, lineUpDown,waitStation);
		if (type != null) {
			collectValue = STRING_DIS_COLLECTION ;
			Map<String, Object> info = getCollectLineInfo2(type);
			this.collectStationPos  = getCollectStationPos(info);
		}else {
			collectValue = STRING_COLLECTION;
		}
	}
	/**
	 * Reloads favourites first, so a change made on another screen is shown. The station argument
	 * reaches isExistCollect, which matches on line number and direction only.
	 */
	private void initCollectView(String lineUpDown,String station) {
		
		//初始化收藏信息
		getCollectionLines();
		String type = isExistCollect(lineNo, lineUpDown,station);
		if (type != null) {
			collectValue = STRING_DIS_COLLECTION ;
			Map<String, Object> info = getCollectLineInfo2(type);
			this.collectStationPos  = getCollectStationPos(info);
		}else {
			collectValue = STRING_COLLECTION;
		}
	}
	private void initView() {
		adRl = (RelativeLayout) findViewById(R.id.adRl);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		noticeSayMessage = (ImageView) findViewById(R.id.notice_say_message);
		btn = (LinearLayout) findViewById(R.id.line_bus_info_new);
		// Starts the notice icon blinking; setAnimation builds the loop only while isAnimation is
		// true.
		isAnimation = true;
		
		setAnimation();
		noticeSayMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Stops the blink for good: click stays true, and setLineInfo then skips
				// restarting it.
				click = true;
				if(isAnimation){
					noticeSayMessage.clearAnimation();
					isAnimation = false;
				}
				
				//弹窗显示公告内容
				View views = View.inflate(New2SmartBusLineInfoActivity.this, R.layout.define_notice_message_layout, null);
				//标题显示内容
				TextView noticeTitle = (TextView)views.findViewById(R.id.notice_title);
				//内容显示
				TextView noticeContentMessage = (TextView)views.findViewById(R.id.notice_content_message);
				//初始化公交线路公告
				if(isUpDown && upTipIsShow){
					noticeContentMessage.setText(upTip);
					noticeTitle.setText(lineName);
				}else if(!isUpDown && downTipIsShow){
					noticeContentMessage.setText(downTip);
					noticeTitle.setText(lineName);
				}
				
				ImageView imageClose = (ImageView)views.findViewById(R.id.image_close);
				final Dialog dialog = new Dialog(New2SmartBusLineInfoActivity.this, R.style.dialog);

				dialog.setContentView(views);
				// Back and outside touches do not dismiss it, so imageClose is the only way to
				// close it.
				dialog.setCancelable(false); 
				//设置当前窗口的宽度和高度
				WindowManager.LayoutParams  p =dialog.getWindow().getAttributes();  //获取对话框当前的参数值
				// Sized to 30% of the display height and 70% of its width; a 1920×1080 display
				// gives 576×756 px.
				p.height = (int) (screenHeight * 0.3); 
				p.width = (int) (screenWidth * 0.7);
				dialog.getWindow().setAttributes(p);
				dialog.show();
				
				imageClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		});
		
		errorTopReasonTitle = (TextView)findViewById(R.id.centerErrorTitle);
		errorTopResultTitle = (TextView)findViewById(R.id.centerErrorTitle2);

		lineInfoOneScore = (TextView)findViewById(R.id.line_info_one_score);
		lineInfoTwoScore = (TextView)findViewById(R.id.line_info_two_score);
		lineInfoThreeScore = (TextView)findViewById(R.id.line_info_three_score);
		
		lineInfoOneStation = (TextView)findViewById(R.id.line_info_one_station);
		lineInfoTwoStation = (TextView)findViewById(R.id.line_info_two_station);
		lineInfoThreeStation = (TextView)findViewById(R.id.line_info_three_station);
		
		lineInfoOneTime = (TextView)findViewById(R.id.line_info_one_time);
		lineInfoTwoTime = (TextView)findViewById(R.id.line_info_two_time);
		lineInfoThreeTime = (TextView)findViewById(R.id.line_info_three_time);
		toBack = (RelativeLayout)findViewById(R.id.toBack);
		bus_recycleView = (EasyRecyclerView)findViewById(R.id.bus_recycleView);
		topTitle = (TextView)findViewById(R.id.centerTitle);
		mapBtn =  (TextView)findViewById(R.id.shareButton);
		erroCorrectionBtn =  (TextView)findViewById(R.id.rightButton);
		erroCorrectionBtn.setVisibility(View.VISIBLE);
		mapBtn.setVisibility(View.VISIBLE);
		lineInfo = (TextView)findViewById(R.id.line_info);
		lineTime = (TextView)findViewById(R.id.line_time);
		stationInfo = (TextView)findViewById(R.id.station_info);
		busTimeInfo = (TextView)findViewById(R.id.bus_time_info);
		moreLinesLayout = (RelativeLayout)findViewById(R.id.more_lines_layout);
		moreBusesLayout = (RelativeLayout)findViewById(R.id.more_buses_layout);
		switchUpDown = (RelativeLayout)findViewById(R.id.switch_up_down);
		remindRl = (RelativeLayout)findViewById(R.id.bus_remind_layout);
		bus_collect_layout =  (RelativeLayout)findViewById(R.id.bus_collect_layout);
		bus_collect_img = (ImageView)findViewById(R.id.bus_collect_img);
		bus_collect_tv = (TextView)findViewById(R.id.bus_collect_tv);
		topRl = (RelativeLayout)findViewById(R.id.topRl);
		topTv = (AutoScrollTextView)findViewById(R.id.topTv);
		topClose = (ImageView)findViewById(R.id.topClose);
		topClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the bar and records this for the shown direction only. setLineInfo reads
				// upTipIsShow or downTipIsShow, so it then also hides the notice icon for that
				// direction.
				topRl.setVisibility(View.GONE);
				if(isUpDown)
					upTipIsShow = false;
				else
					downTipIsShow = false;
			}
			
		});
		EasyRecyclerView.DEBUG =true;
		// Horizontal strip with one item per station of the shown direction, so adapter positions
		// equal station list indices and therefore waitPos.
		mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		bus_recycleView.setLayoutManager(mLinearLayoutManager);
		// The adapter is created empty here. It is filled only when a station list arrives
		// (initBusInfoAdapter) or when the direction changes (reloadAdapter).
		busStationAdapter = new New2BusStationAdapter(context);
		back_img = (ImageView) findViewById(R.id.back_img);
		Glide.with(context).load(R.drawable.new_smart_bus_detail_bottom_img)
				.crossFade(500).into(back_img);
		busStationAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Log.e("setOnItemClickListener","setOnItemClickListener:"+position);
				// A tap picks the wait stop. waitMap is taken by position from the shown
				// direction's list, and waitStation changes only when the position does.
				if(isUpDown){
					if(upStationList!=null && upStationList.size()>0)
						waitMap = upStationList.get(position);
				}else{
					if(downStationList!=null && downStationList.size()>0)
						waitMap = downStationList.get(position);
				}
				
				if(waitPos != position){
					waitPos = position;
					waitStation =StringHelper.convertToString( waitMap.get("STATION_NAME"));
				}
				//刷新线路界面
				refershLineInfo();
				refershBusListInfo();
			}
		});
		bus_recycleView.setAdapterWithProgress(busStationAdapter);
		//切换上下行操作
		switchUpDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event3_ZHGJ_Com_Click");
				// A running reminder belongs to the old direction's stop, so it is cancelled
				// first.
				if (isRemind) {
					clearNotify(NOTIFY_ID);
				}
				
				if(!isUpDown){
					// An empty map means no line record came back for that direction, and the line
					// is treated as one-way: the switch is refused and nothing changes.
					if(upLine != null && upLine.size() == 0){
						Toast.makeText(context, "该线路是单向线路,无法切换方向~~~~", Toast.LENGTH_LONG).show();
						return;
					}
					isUpDown = true;
					// Order: favourites state for the new direction first, then its line header,
					// then the strip rebuilt (reloadAdapter re-resolves waitPos first) and polling
					// restarted. Buses are cleared before the redraw, so none from the old
					// direction are drawn.
					initCollectView();
					setCollectInfo();
					//清除车辆信息（包括线路和站点车辆信息）
					clearBus();
					
					setLineInfo();
					reloadAdapter();
					startGetBusInfoTimeTask();
					
					setAdContent(upAdInfo);
				}else{
					if(downLine != null && downLine.size() == 0){
						Toast.makeText(context, "该线路是单向线路,无法切换方向~~~~", Toast.LENGTH_LONG).show();
						return;
					}
					isUpDown = false;
					initCollectView();
					setCollectInfo();
					clearBus();
					setLineInfo();
					reloadAdapter();
					startGetBusInfoTimeTask();
					setAdContent(downAdInfo);
				}
				// Runs again after either branch and leaves lineUpDown in step with the new
				// direction.
				initCollectView();
			}
  
		});
		//纠错操作
		erroCorrectionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Feedback needs a network connection and a signed-in user; otherwise the base
				// helpers prompt for them.
				if(!NetworkHelper.isConnected(context)){
					context.setNetConnection(context);
				}else if(StringHelper.isBlank(getUserId_2())){
					context.toLogin(context);
				}else{
					String busFirst = "";
					String busLast = "";
					String isUpDownTemp = "";
					// The first and last stop names of the shown direction go into the feedback
					// URL. If that direction's list is still empty, all three fields are sent
					// blank.
					if(isUpDown && upStationList.size() > 0){
						busFirst = StringHelper.convertToString(upStationList.get(0).get("STATION_NAME"));
						busLast = StringHelper.convertToString(upStationList.get(upStationList.size()-1).get("STATION_NAME"));
						isUpDownTemp = "1";
					}else if(!isUpDown && downStationList.size() > 0){
						busFirst = StringHelper.convertToString(downStationList.get(0).get("STATION_NAME"));
						busLast = StringHelper.convertToString(downStationList.get(downStationList.size()-1).get("STATION_NAME"));
						isUpDownTemp = "0";
					}
					String url = Configuration.getFeedBackBusUrl() +"?busNo="+lineNo + "&busFirst=" + busFirst + "&busLast=" + busLast + "&isUpdown=" + isUpDownTemp;
					context.viewH5Url(context,url,"智慧公交纠错");
				}
				
				
			}
		});
		//地图操作
		mapBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map screen receives the same line and direction, plus the end stops that
				// getLineInfo stored last.
				Intent intent = new Intent();
				intent.setClass(context, New2SmartBusAMapActivity.class);
				intent.putExtra("lineNo", New2SmartBusLineInfoActivity.this.lineNo);
				intent.putExtra("lineName", New2SmartBusLineInfoActivity.this.lineName);
				intent.putExtra("isUpDown",boolToString(isUpDown));
				intent.putExtra("firstStation", firstStation);
				intent.putExtra("lastStation", lastStation);
				startActivity(intent);
				context.viewClick(context,"Event3_ZHGJ_map_Click");
			}
		});
		//车辆详情信息
		moreBusesLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event3_ZHGJ_Mb_Click");
				// Both detail buttons need a chosen wait stop, that is, waitPos other than -1.
				if(waitPos == -1){
					//弹出消息提示窗
					Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
				}else{
					//查看车辆详情信息
					Intent in = new Intent();
					in.setClass(context, New2SmartBusesInfoActivity.class);
					in.putExtra("lineNo", New2SmartBusLineInfoActivity.this.lineNo);
					in.putExtra("lineName", New2SmartBusLineInfoActivity.this.lineName);
					// Passes lineUpDown, which initCollectView keeps in step with isUpDown, plus
					// the shown direction's line record and station list as JSON; waitPos indexes
					// into that list.
					in.putExtra("isUpDown", lineUpDown);
					in.putExtra("waitPos", waitPos);
					if(isUpDown){
						in.putExtra("lineInfo",JSONUtil.writeMapJSON(upLine));
						in.putExtra("stationsInfo",JSONUtil.writeListMapJSONObject(upStationList));
					}else{
						in.putExtra("lineInfo",JSONUtil.writeMapJSON(downLine));
						in.putExtra("stationsInfo",JSONUtil.writeListMapJSONObject(downStationList));
					}
					
					startActivity(in);
				}
			}
		});
		//查看其他路线信息
		moreLinesLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event3_ZHGJ_Sl_Click");
				if(waitPos == -1){
					//弹出消息提示窗
					Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent1 = new Intent();
					intent1.setClass(context, New2SmartBusLineListActivity.class);
					intent1.putExtra("station_name",New2SmartBusLineInfoActivity.this.waitStation);
					startActivity(intent1);
				}
				
			}
		});
		//到站提醒
		remindRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event_Bus_Mention");
				// The same button toggles: while a reminder is running it cancels it, otherwise it
				// opens the reminder menu for the chosen stop.
				if (isRemind) {
						clearNotify(NOTIFY_ID);
						
					} else {
						//候车提醒
						if(waitPos != -1){
							remindBus();
						}else{
							//弹出消息提示窗
							Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
						}
						
					}
			}
		});
		bus_collect_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the favourite for this line and direction. The stored entry is matched
				// by line and direction, not by stop.
				String type = isExistCollect(New2SmartBusLineInfoActivity.this.lineNo, boolToString(isUpDown),New2SmartBusLineInfoActivity.this.waitStation);
				if (type != null) {
					deleteCollectLineInfo();
					collectValue = STRING_COLLECTION ;
					bus_collect_tv.setText(collectValue);
					bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_gray_icon);
					collectStationPos = -1;
					//恢复可能存在收藏展开的默认状态（－1）
					refershBusListInfo();
					Toast.makeText(context, "取消收藏成功~~", Toast.LENGTH_SHORT)
							.show();
				} else {		
					// At most six favourites, matching the six rotating SharedPreferences slots
					// used by saveCollectLineInfo.
					if (6 <= collectLines.size()) {
						Toast.makeText(context, "收藏已满,请删除后再添加~~~", Toast.LENGTH_SHORT).show();
					} else {
						if (waitPos == -1) {
							// 弹出消息提示窗
							Toast.makeText(context, "请选择候车站点~~~~",Toast.LENGTH_SHORT).show();
						} else {
							collectValue = STRING_DIS_COLLECTION ;
							bus_collect_tv.setText(	collectValue);
							bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_orange_icon);
							// The label and icon are updated first. collectLine then writes the
							// favourite with the current waitPos and station list and updates
							// search history; the chosen stop is marked through each row's
							// collectPos.
							collectLine();
							collectStationPos = waitPos;
							//收藏展开显示收藏状态
							refershBusListInfo();
							Toast.makeText(context, "收藏成功~~", Toast.LENGTH_SHORT).show();
						}

					}
				}
				context.viewClick(context,"Event_Bus_Collection");

			}
		});
		initAdView();
	}
	
	private void setAnimation() {
		// Builds the fade pair and links them, so that the end of each fade starts the other while
		// isAnimation holds. The second setAnimation call replaces the first on the view.
		if (isAnimation) {
			animationIn = getAlphaAnimationIn();
			animationOut = getAlphaAnimationOut();
			noticeSayMessage.setAnimation(animationIn);
			noticeSayMessage.setAnimation(animationOut);
			animationOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(isAnimation)
						noticeSayMessage.startAnimation(animationIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			animationIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(isAnimation)
						noticeSayMessage.startAnimation(animationOut);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		
	}
	
	private void clearBus(){
		// Empties the shown buses and the nearest-bus key. busList is cleared in place because
		// every row map built by setInfoList holds this same list object.
		busList.clear();
		nearBusMap.clear();
	}
	
	private void initViewData()
	{
		topTitle.setText(lineName);
		mapBtn.setText("地图");
		erroCorrectionBtn.setText("纠错");

		// Draws the favourite label and icon from collectValue, which initCollectView has just
		// set.
		setCollectInfo();
	}
	
	private void setCollectInfo(){
		// Any collectValue other than STRING_COLLECTION, including an empty one, shows the orange
		// favourited icon.
		bus_collect_tv.setText(collectValue);
		if(collectValue.equals(STRING_COLLECTION))
			bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_gray_icon);
		else
			bus_collect_img.setImageResource(R.drawable.new_smart_bus_collection_orange_icon);
	}
	
	/**
	 * 重新加载列表数据
	 */
	private void reloadAdapter()
	{
		// refershPosition runs first, so that waitPos and waitStation refer to the newly shown
		// direction's list before the rows and the scroll target are built from them.
		refershPosition();
		busStationAdapter.clear();
		busStationAdapter.notifyDataSetChanged();
		setInfoList();
		busStationAdapter.addAll(lineInfoList);
		busStationAdapter.notifyDataSetChanged();
		//自动跳转最佳位置
		ScrollToDestination();
	}
	/**
	 * 自动跳转到最佳位置
	 */
	private void ScrollToDestination()
	{
		// Scrolls the strip so that the wait stop comes into view. halfoffset is a quarter of the
		// visible span: with first 0 and last 8 it is 2, so a stop at 12 scrolls to 14, clamped to
		// the last item, and a stop at 3, inside the span, scrolls to 3-(8-3-2) = 0.
		if(waitPos != -1){
			int first = mLinearLayoutManager.findFirstVisibleItemPosition();
			int last = mLinearLayoutManager.findLastVisibleItemPosition();
			int i = (last - first)/2;
			int halfoffset = (last - first)/4;
			if(waitPos > last){
				int pos = waitPos +halfoffset;
				if(pos > busStationAdapter.getCount()-1){
					pos = busStationAdapter.getCount()-1;
				}
				bus_recycleView.scrollToPosition(pos);
			}else if(waitPos < first){
				int pos = waitPos - (last -first - halfoffset);
				if(pos < 0){
					pos = 0;
				}
				bus_recycleView.scrollToPosition(pos);
			}else if(waitPos > (last - halfoffset)){
				int pos = waitPos +(last-waitPos);
				if(pos < 0){
					pos =0;
				}
				bus_recycleView.scrollToPosition(pos);
			}else{
				int pos = waitPos -(last -waitPos - halfoffset);
				if(pos < 0){
					pos =0;
				}
				bus_recycleView.scrollToPosition(pos);
			}
			Log.e("reloadAdapter ", "first = "+first+",last = "+last+",waitPos = "+waitPos);
		}
		
	}
	private void setInfoList() {
		// Builds one row map per station of the shown direction. Every row gets the same busList
		// object, the nearest bus's KEY and waitPos as a string, all read by the adapter. The row
		// flag isUpDown is "0" when the up direction is shown and "1" otherwise, the reverse of
		// lineUpDown.
		Log.e("setInfoList", "----------IN-------");
		if(lineInfoList == null)
			lineInfoList = new ArrayList<>();
		lineInfoList.clear();
		if(isUpDown){
			for(int i=0;i<upStationList.size();i++){
				Map<String, Object> map = new HashMap<>();
				map.put("station", upStationList.get(i));
				map.put("noRunCount", noRunCount);
				map.put("waitPos", ""+waitPos);
				map.put("collectPos", collectStationPos);
				map.put("buses", busList);
				map.put("nearBusKey", nearBusMap.get("KEY"));
				map.put("isUpDown","0");
				lineInfoList.add(map);
			}
		}else{
			for(int i=0;i<downStationList.size();i++){
				Map<String, Object> map = new HashMap<>();
				map.put("station", downStationList.get(i));
				map.put("noRunCount", noRunCount);
				map.put("waitPos", ""+waitPos);
				map.put("collectPos", collectStationPos);
				map.put("buses", busList);
				map.put("nearBusKey", nearBusMap.get("KEY"));
				map.put("isUpDown","1");
				lineInfoList.add(map);
			}
		}
	}
	
	private void refershInfoList(){
		// Updates the existing rows in place instead of rebuilding them. It indexes lineInfoList
		// by the station list, so setInfoList must already have built rows for the same direction
		// and the same list size.
		Log.e("setInfoList", "----------IN2-------");
		if(lineInfoList != null){
			Log.e("nearBusKey", StringHelper.convertToString(nearBusMap.get("KEY")));
			if(isUpDown){
				for(int i=0;i<upStationList.size();i++){
					lineInfoList.get(i).put("noRunCount", noRunCount);
					lineInfoList.get(i).put("waitPos", ""+waitPos);
					lineInfoList.get(i).put("collectPos", collectStationPos);
					lineInfoList.get(i).put("buses", busList);
					lineInfoList.get(i).put("nearBusKey", nearBusMap.get("KEY"));
					lineInfoList.get(i).put("isUpDown","0");
				}
			}else{
				for(int i=0;i<downStationList.size();i++){
					lineInfoList.get(i).put("noRunCount", noRunCount);
					lineInfoList.get(i).put("waitPos", ""+waitPos);
					lineInfoList.get(i).put("collectPos", collectStationPos);
					lineInfoList.get(i).put("buses", busList);
					lineInfoList.get(i).put("nearBusKey", nearBusMap.get("KEY"));
					lineInfoList.get(i).put("isUpDown","1");
				}
			}
		}
	}
	
	private void initAdView() {
		adLayout = (RelativeLayout) findViewById(R.id.city_server_banner);
		adWebView = (WebView) findViewById(R.id.ad_web_view);
		adClickTv = (TextView) findViewById(R.id.ad_click_tv);
		close_ad_btn = (ImageView) findViewById(R.id.close_ad_btn);
		
		ViewGroup.LayoutParams rlp =  adLayout.getLayoutParams();
		rlp.width = screenWidth;
		// The banner height keeps a 71:25 ratio for the width less 20 dp, plus 19 dp. If dip2px
		// gives 60 px and 57 px on a 1080 px wide screen, the result is (1020*25)/71 = 359 in
		// integer math, plus 57, so 416 px.
		rlp.height = (screenWidth -DisplayUtil.dip2px(context, 20))*25/71+DisplayUtil.dip2px(context, 19);
		adLayout.setLayoutParams(rlp);
		close_ad_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAdClose keeps the banner hidden for the rest of this screen, because
				// setAdContent checks it first.
				isAdClose = true;
				adLayout.setVisibility(View.GONE);
			}
		});
		adClickTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event2_AD_ZHGJ_Banner_Click");
				// Opens the ad of the shown direction; a direction without an ad does nothing.
				if(isUpDown){
					if(upAdInfo!=null && !upAdInfo.isEmpty())
						context.openAdDesc(upAdInfo);
				}else{
					if(downAdInfo!=null && !downAdInfo.isEmpty())
						context.openAdDesc(downAdInfo);
				}
			}
		});
		// Stays hidden until setAdContent has a non-blank SHOW_CONTENT to show.
		adLayout.setVisibility(View.GONE);
		initAdWebView(adWebView);
		
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initAdWebView( WebView webView) {
		
		WebSettings webSettings=	webView.getSettings();
		// File access is off and JavaScript is on. Links tapped inside the banner load in this
		// same WebView, not in an outside browser.
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setSavePassword(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(false);
		
		webView.setBackgroundColor(context.getResources().getColor(R.color.color_249_249_249));
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  // Returning true after loadUrl keeps the navigation inside the banner view.
				  webView.loadUrl(url);  
				return true;
			}
			});
		
	}
	
	/**
	 * 设置广告
	 * @param newsAd
	 */
	private void setAdContent(Map<String, Object> newsAd) {
		
		
		// Hidden when the user has closed the banner or the map is null or empty. SHOW_TYPE "2"
		// means SHOW_CONTENT is an HTML fragment, which is wrapped in a body with a 25px line
		// height and loaded as data; any other type treats SHOW_CONTENT as a URL.
		if(isAdClose || newsAd == null || newsAd.isEmpty()){
			adLayout.setVisibility(View.GONE);
		}else{
			 String showContent = StringHelper.convertToString(newsAd.get("SHOW_CONTENT"));
			 String showType = StringHelper.convertToString(newsAd.get("SHOW_TYPE"));
			
			if(StringUtils.isNotBlank(showContent)){
				if("2".equals(showType)){
					String body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent  + "</body></html>";
					adWebView.loadDataWithBaseURL(null, body,"text/html","UTF-8", null);
				}else{
					adWebView.loadUrl(showContent);  
				}
				adLayout.setVisibility(View.VISIBLE);
			}else{
				adLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	private void stopTimerTask() {
		// Cancels only the polling TimerTask and leaves the shared Timer usable. A TimerTask
		// cannot be scheduled twice, so startGetBusInfoTimeTask creates a new one each time.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	private void setUpAdContent() {
		// An ad reply for the hidden direction is only stored here; the switch handler shows it
		// later through setAdContent.
		if(isUpDown && upAdInfo!=null && !upAdInfo.isEmpty())
			setAdContent(upAdInfo);
	
	}
	
	private void setDownAdContent() {
		if(!isUpDown && downAdInfo!=null && !downAdInfo.isEmpty())
			setAdContent(downAdInfo);
	}

	/**
	 * 对线路信息进行刷新
	 */
	private void refershLineInfo(){
		android.util.Log.e("refershLineInfo", "------------");
		// The reminder check and the nearest-bus math need buses. With an empty list the rows keep
		// the text that SetNoBusOnlineInfo put there.
		if(busList!=null && busList.size()>0){
			// busRemind runs first, against the same busList that getNearBusInfo reads afterwards.
			busRemind();
			getNearBusInfo();
		}
	}
	
	private  void refershBusListInfo(){
		refershInfoList();
		busStationAdapter.notifyDataSetChanged();
	}
	
	private void SetNoBusOnlineInfo(){
		// bus_time from the bus reply selects the text: "0" waiting to depart, "1" last bus gone,
		// "-1" first bus not yet out. Any other value leaves the three rows as they were.
		if("0".equals(busTime)){
			//等待发车
			lineInfoOneScore.setText("");
			lineInfoOneStation.setText("");
			lineInfoOneTime.setText("等待发车");
			
			lineInfoTwoScore.setText("");
			lineInfoTwoStation.setText("");
			lineInfoTwoTime.setText("等待发车");
			
			lineInfoThreeScore.setText("");
			lineInfoThreeStation.setText("");
			lineInfoThreeTime.setText("等待发车");
		}else if("1".equals(busTime)){
			lineInfoOneScore.setText("");
			lineInfoOneStation.setText("");
			lineInfoOneTime.setText("末班车已过");
			
			lineInfoTwoScore.setText("");
			lineInfoTwoStation.setText("");
			lineInfoTwoTime.setText("末班车已过");
			
			lineInfoThreeScore.setText("");
			lineInfoThreeStation.setText("");
			lineInfoThreeTime.setText("末班车已过");
		}else if("-1".equals(busTime)){
			lineInfoOneScore.setText("");
			lineInfoOneStation.setText("");
			lineInfoOneTime.setText("首班车尚未发出");
			
			lineInfoTwoScore.setText("");
			lineInfoTwoStation.setText("");
			lineInfoTwoTime.setText("首班车尚未发出");
			
			lineInfoThreeScore.setText("");
			lineInfoThreeStation.setText("");
			lineInfoThreeTime.setText("首班车尚未发出");
		}
	}
	private void  refershPosition(){
		//获取候车站点
		if("".equals(label_no)){
			waitPos = getNearStation_2(waitStation);
			if(waitPos == -1){
				waitStation = "";
				lineInfoOneScore.setText("");
				lineInfoOneStation.setText("请选择候车站点");
				lineInfoOneTime.setText("暂无车辆信息");
			}
			
		}
		else{
			
			// A label number is 1-based: label "3" gives waitPos 2, and the name is looked up by
			// LABEL_NO. A label that matches no station of the shown direction, or that gives -1,
			// resets both values to unselected.
			waitPos = StringHelper.convertToInt(label_no) - 1;
			waitStation = findStationByLabelNumber(label_no);
			if(waitPos == -1 || "".equals(waitStation)){
				waitStation = "";
				waitPos = -1;
				lineInfoOneScore.setText("");
				lineInfoOneStation.setText("请选择候车站点");
				lineInfoOneTime.setText("暂无车辆信息");
			}
		}
	
	}
	
	private String findStationByLabelNumber(String label_no) {
		// Scans the whole list without stopping, so when LABEL_NO values repeat, the last match
		// sets both the result and waitMap. No match returns an empty string.
		String result = "";
		List<Map<String, Object>> list;
		if(isUpDown)
			list = upStationList;
		else
			list = downStationList;
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				String labelTemp = StringHelper.convertToString(map.get("LABEL_NO"));
				if (labelTemp.equals(label_no)) {
					result = StringHelper.convertToString( map.get("STATION_NAME"));
					waitMap = map;
				}
			}
		}
		return result;
	}
	/**上行站点请求完成后对上行相关数据进行处理*/
	private void setUpStationListInfo(){
		// Acts only while the up direction is shown and has stations; a list that arrives for the
		// hidden direction is kept for a later switch. The order is wait stop, then rows, then
		// polling, because polling results are drawn against waitPos.
		if(isUpDown){
			if(upStationList != null && upStationList.size()>0){
				refershPosition();
				initBusInfoAdapter();
				startGetBusInfoTimeTask();
			}
		}
	}
	/**下行站点请求完成后对下行行相关数据进行处理*/
	private void setDownStationListInfo(){
		// Same steps as setUpStationListInfo, for the down direction.
		if(!isUpDown){
			if(downStationList != null && downStationList.size()>0){
				refershPosition();
				initBusInfoAdapter();
				startGetBusInfoTimeTask();
				Log.e("refershPosition", "------Down-----"+waitPos);
			}
		}
		
	}
	
	private void startGetBusInfoTimeTask(){

        // Drops the shown buses and cancels the previous polling task, then fetches once at once
        // and schedules a fresh task with TIMER_TIME as both delay and period. Once onDestroy has
        // nulled the timer, only the immediate fetch runs.
        busList.clear();

        //获取车辆信息
        stopTimerTask();
		if(isUpDown){
			new GetBusInfoTask().execute(new String[] { lineNo, "1" });
		}else{
			new GetBusInfoTask().execute(new String[] { lineNo, "0" });
		}
		timerTask = new GetBusInfoTimerTask();
		if(timer == null){
			return;
		}
		timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		
	}
	
	/**
	 * 设置线路信息
	 */
	private void setLineInfo(){
		// Draws the shown direction's header from its line record; nothing changes while that
		// record is still empty. An out-of-service line swaps the title for the reason and result
		// parts of its ERR_DESC.
		if(isUpDown){
			if(upLine!=null && upLine.size()>0){
				lineInfo.setText(getLineInfo(upLine));
				lineTime.setText(getBusTime(upLine));
				if(upLineIsError){
					topTitle.setVisibility(View.GONE);
					errorTopReasonTitle.setVisibility(View.VISIBLE);
					errorTopResultTitle.setVisibility(View.VISIBLE);
					errorTopReasonTitle.setText(getErrorReason(upErrDesc));
					errorTopResultTitle.setText(getErrorResult(upErrDesc));
				}else{
					topTitle.setVisibility(View.VISIBLE);
					errorTopReasonTitle.setVisibility(View.GONE);
					errorTopResultTitle.setVisibility(View.GONE);
				}
				if(upTipIsShow){
					topTv.setText(upTip);
					// The scrolling top bar stays hidden in both cases; the tip is reached through
					// the blinking notice icon and its dialog instead.
					topRl.setVisibility(View.GONE);
					noticeSayMessage.setVisibility(View.VISIBLE);
					// The blink restarts on every redraw until the icon has been tapped once.
					if(!click){
						//展现
						isAnimation = true;
						setAnimation();
					}

				}else{
					topRl.setVisibility(View.GONE);
					noticeSayMessage.setVisibility(View.GONE);
					//移除
					 if (isAnimation) {
						noticeSayMessage.clearAnimation();
						isAnimation = false;
					}

				}
			}
		}else{
			if(downLine!=null && downLine.size()>0){
				lineInfo.setText(getLineInfo(downLine));
				lineTime.setText(getBusTime(downLine));
				if(downLineIsError){
					topTitle.setVisibility(View.GONE);
					errorTopReasonTitle.setVisibility(View.VISIBLE);
					errorTopResultTitle.setVisibility(View.VISIBLE);
					errorTopReasonTitle.setText(getErrorReason(downErrDesc));
					errorTopResultTitle.setText(getErrorResult(downErrDesc));
				}else{
					topTitle.setVisibility(View.VISIBLE);
					errorTopReasonTitle.setVisibility(View.GONE);
					errorTopResultTitle.setVisibility(View.GONE);
				}
				if(downTipIsShow){
					topTv.setText(downTip);
					topRl.setVisibility(View.GONE);
					noticeSayMessage.setVisibility(View.VISIBLE);
					if(!click){
						//展现
						isAnimation = true;
						setAnimation();
					}
				}else{
					topRl.setVisibility(View.GONE);
					noticeSayMessage.setVisibility(View.GONE);
					//移除
					 if (isAnimation) { 
						noticeSayMessage.clearAnimation();
						isAnimation = false;
					}
				}
			}
		}
	}
	
	
	/**
	 * Replaces the adapter's rows with the current ones. A
	 * wait stop past index 5 is scrolled to four rows earlier: waitPos 10 goes to 6.
	 */
	private void initBusInfoAdapter() {
		setInfoList();
		busStationAdapter.clear();
		busStationAdapter.addAll(lineInfoList);
		busStationAdapter.notifyDataSetChanged();
		if(waitPos != -1){
			if(waitPos > 5)
				bus_recycleView.scrollToPosition(waitPos -4);
		}
		
	}
	
	private void removeUpLineAdInfo(){
		// Each direction's transfer ad has its own preferences file. Clearing it before saving
		// means that a reply without line_ad_info leaves no ad stored.
		SharedPreferences sp = context
				.getSharedPreferences("ic_smart_bus_new_change_ad_up_lines", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	private void removeDownLineAdInfo() {
		SharedPreferences sp = context
				.getSharedPreferences("ic_smart_bus_new_change_ad_down_lines", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	/**
	 * 保存上行线路广告信息
	 */
	private void saveUpLineAdInfo(Map<String, Object> line_ad_info) {
		// Stores six fields of the ad as strings, one key each, in the up direction's file; the
		// down version writes the same keys to its own file.
		SharedPreferences sp = context
				.getSharedPreferences("ic_smart_bus_new_change_ad_up_lines", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("RUNNING_IMG", StringHelper.convertToString(line_ad_info.get("RUNNING_IMG")));
		ed.putString("JUMP_TYPE", StringHelper.convertToString(line_ad_info.get("JUMP_TYPE")));
		ed.putString("JUMP_URL", StringHelper.convertToString(line_ad_info.get("JUMP_URL")));
		ed.putString("DETAIL_CONTENT", StringHelper.convertToString(line_ad_info.get("DETAIL_CONTENT")));
		ed.putString("ARRIVE_IMG", StringHelper.convertToString(line_ad_info.get("ARRIVE_IMG")));
		ed.putString("APP_KEY_ARD", StringHelper.convertToString(line_ad_info.get("APP_KEY_ARD")));
		ed.commit();
	}
	/**
	 * 保存下行线路广告信息
	 */
	private void saveDownLineAdInfo(Map<String, Object> line_ad_info) {
		SharedPreferences sp = context
				.getSharedPreferences("ic_smart_bus_new_change_ad_down_lines", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("RUNNING_IMG", StringHelper.convertToString(line_ad_info.get("RUNNING_IMG")));
		ed.putString("JUMP_TYPE", StringHelper.convertToString(line_ad_info.get("JUMP_TYPE")));
		ed.putString("JUMP_URL", StringHelper.convertToString(line_ad_info.get("JUMP_URL")));
		ed.putString("DETAIL_CONTENT", StringHelper.convertToString(line_ad_info.get("DETAIL_CONTENT")));
		ed.putString("ARRIVE_IMG", StringHelper.convertToString(line_ad_info.get("ARRIVE_IMG")));
		ed.putString("APP_KEY_ARD", StringHelper.convertToString(line_ad_info.get("APP_KEY_ARD")));
		ed.commit();
	}
	
	private void dealAdThings(){
		// Runs after each station reply of either direction and uses line_recommend_ads from the
		// latest reply; an empty or missing list hides the rolling bar.
		textView = (ScrollNoticeView)findViewById(R.id.adTv);
		if(line_recommend_ads != null && line_recommend_ads.size()!= 0){

			adRl.setVisibility(View.VISIBLE);
			textView.setOnFlipperItemClickListener(new ScrollNoticeView.OnFlipperItemClickListener() {
				@Override
				public void onFlipperViewClick(int position) {
					context.viewClick(context,"Event2_AD_ZHGJ_Roll_Click");
					// RECOMMEND_AD_JUMP_TYPE picks the target: "00A" opens
					// RECOMMEND_AD_JUMP_CONTENT as a web page titled by RECOMMEND_AD_MSG, "00B"
					// opens a circle article by that key, and any other type opens a news item by
					// that id with JUMP_NEWS_TYPE as its type.
					String jump_type = StringHelper.convertToString(line_recommend_ads.get(position).get("RECOMMEND_AD_JUMP_TYPE"));
					if("00A".equals(jump_type)){
						String jump_title  = StringHelper.convertToString(line_recommend_ads.get(position).get("RECOMMEND_AD_MSG"));
						String jump_content = StringHelper.convertToString(line_recommend_ads.get(position).get("RECOMMEND_AD_JUMP_CONTENT"));
						context.viewH5Url(context,jump_content,jump_title);
					}
					else if("00B".equals(jump_type)){
						String circleId=StringHelper.convertToString( line_recommend_ads.get(position).get( "RECOMMEND_AD_JUMP_CONTENT" ) );
						String newsType=StringHelper.convertToString( line_recommend_ads.get(position).get( "JUMP_NEWS_TYPE" ) );
						Map<String,Object> data=new HashMap<>();
						data.put("ARTICLE_KEY", circleId);
						data.put("COMMUNITY_ID", "");
						data.put("COMMUNITY_NAME", "");
						// For an article, JUMP_NEWS_TYPE "00A" opens the picture-and-text screen
						// and any other value opens the video screen, which starts with
						// seekToPosition -1.
						if("00A".equals(newsType)){//图文圈子
							Intent intent=null;
							intent=new Intent();
							intent.setClass(context, ContentInfoActivity.class);
							intent.putExtra("data", JSONUtil.writeMapJSON(data));
							context.startActivity(intent);
						}else{//视频圈子
							Intent intent=null;
							intent=new Intent();
							intent.setClass(context, ContentInfoVideoActivity.class);
							intent.putExtra("data", JSONUtil.writeMapJSON(data));
							long seekToPosition=-1;
							intent.putExtra("seekToPosition", seekToPosition);
							context.startActivity(intent);
						}
					}
					else{
						String newsId=StringHelper.convertToString(line_recommend_ads.get(position).get( "RECOMMEND_AD_JUMP_CONTENT" ));
						String newsType=StringHelper.convertToString(line_recommend_ads.get(position).get( "JUMP_NEWS_TYPE" ));
						IndexNewsNew indexNews=new IndexNewsNew();
						indexNews.setNewsType(newsType);
						indexNews.setId(newsId);
						context.openNewsDescNew(context, indexNews, "", "");
					}

				}
			});

		// The rolling view receives the recommendation list object itself and is then told to
		// redraw.
		textView.setTips( line_recommend_ads );
		textView.notifyDataSetChanged();
				
		}else {
			adRl.setVisibility(View.GONE);
		}
	}


	/**
	 * 获取最近的车辆信息
	 */
	private void getNearBusInfo(){
		// dis1 is the fewest stops seen between a bus and the wait stop; it starts at 60000 so
		// that any real count beats it, and ss keeps that bus's BUS_IS_STATION. A positive
		// BUS_IS_STATION equal to waitPos+1 means a bus at the stop: dis1 becomes 0 and the scan
		// stops.
		int dis1 = 60000;
		int ss = -1;
			Map<String,Object>  minMap = new HashMap<>();
			List<Map<String,Object>>  minMapList = new ArrayList<>();
			List<Map<String,Object>>  mapList = new ArrayList<>();
			if(waitPos!=-1){
				// position is the 1-based label of the wait stop. Only buses whose BUS_IS_STATION,
				// taken as an absolute value, is below it count as approaching.
				int position = waitPos+1;
				for(int i=0;i<busList.size();i++){
					Map<String,Object> map = busList.get(i);
					int isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
					if(Math.abs(isStation) == position && isStation>0){
						dis1 = 0;
						ss = isStation;
						minMapList.clear();
						minMap.putAll(map);
						break;
					}else if(Math.abs(isStation) < position){
						// Stops left: a wait stop at index 6 (position 7) and BUS_IS_STATION -4 or
						// 4 give 3. A bus that ties or beats the running minimum is appended to
						// both lists, and the lists are not cleared when the minimum drops, so
						// they hold every such bus in scan order.
						int dis = position - Math.abs(isStation);
						if(dis == dis1){
							dis1 = dis;
							ss = isStation;
							mapList.add(map);
							minMapList.add(map);
						}else if(dis < dis1){
							dis1 = dis;
							ss = isStation;
							mapList.add(map);
							minMapList.add(map);
						}
					}
					
				}
			}
			
			Log.e("----nearbus-----", "共有 "+minMapList.size()+" 辆车距离所选站点"+waitPos+"最近：");
			Log.e("----nearbus-----", "共有 "+mapList.size()+" 辆车距离所选站点"+waitPos+"最近：");
			
			nearBusMap.clear();
			firstMap.clear();
			secondMap.clear();
			// With a bus at the stop, the followers come from mapList, the approaching buses seen
			// before the scan stopped. The one nearest in straight-line distance fills firstMap,
			// and the nearest of the rest fills secondMap.
			if (dis1 == 0) {

					if (mapList.size() != 0) {
						if (mapList.size() == 1) {
							firstMap.putAll(mapList.get(0));
						} else if (mapList.size() > 1) {
							String stationlng = "";
							String stationlat = "";
							if (waitMap != null) {
								stationlat = StringHelper.convertToString(
										waitMap.get("STATION_LAT"));
								stationlng = StringHelper.convertToString(
										waitMap.get("STATION_LNG"));
							}
							Map<String, Object> busMap = mapList.get(0);
							String busLat = busMap.get("BUS_LAT").toString();
							String busLng = busMap.get("BUS_LNG").toString();
							double distance = calculateBusArrivalDistance(busLng,
									busLat, stationlng, stationlat);
							firstMap.putAll(busMap);
							for (int i = 0; i < mapList.size(); i++) {
								busMap = mapList.get(i);
								busLat = busMap.get("BUS_LAT").toString();
								busLng = busMap.get("BUS_LNG").toString();
								double temp = calculateBusArrivalDistance(busLng,
										busLat, stationlng, stationlat);
								if (temp < distance) {
									distance = temp;
									firstMap.putAll(busMap);
								}
							}
							// remove matches by map equality, so when the bus maps share the same
							// keys, the copy filled by putAll removes the list entry it was copied
							// from.
							mapList.remove(firstMap);
							busMap = mapList.get(0);
							busLat = busMap.get("BUS_LAT").toString();
							busLng = busMap.get("BUS_LNG").toString();
							distance = calculateBusArrivalDistance(busLng, busLat,
									stationlng, stationlat);
							secondMap.putAll(busMap);
							for (int i = 0; i < mapList.size(); i++) {
								busMap = mapList.get(i);
								busLat = busMap.get("BUS_LAT").toString();
								busLng = busMap.get("BUS_LNG").toString();
								double temp = calculateBusArrivalDistance(busLng,
										busLat, stationlng, stationlat);
								if (temp < distance) {
									distance = temp;
									secondMap.putAll(busMap);
								}
							}
						}
					}
			}else{
				// Otherwise the approaching candidates are ranked by straight-line distance to the
				// wait stop's STATION_LAT and STATION_LNG. One candidate becomes minMap; two give
				// minMap and firstMap; three or more give minMap, firstMap and secondMap, the
				// three nearest.
				if(minMapList.size()>0){
					String stationlng = "";
					String stationlat = "";
					if(waitMap!=null){
						stationlat = StringHelper.convertToString( waitMap.get("STATION_LAT"));
						stationlng =StringHelper.convertToString( waitMap.get("STATION_LNG"));
					}
					if(minMapList.size() == 1){
						minMap.putAll(minMapList.get(0));
					}else if(minMapList.size() == 2){
						Map<String, Object> busMap= minMapList.get(0);
						String busLat = busMap.get("BUS_LAT").toString();
						String busLng = busMap.get("BUS_LNG").toString();
						double distance = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
						minMap.putAll(busMap);
						for(int i=0;i<minMapList.size();i++){
							busMap = minMapList.get(i);
							busLat = busMap.get("BUS_LAT").toString();
							busLng = busMap.get("BUS_LNG").toString();
							double temp = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
							if(temp < distance){
								distance =temp;
								minMap.putAll(busMap);
							}
						}
						// With two candidates, the one left after minMap is removed becomes
						// firstMap without a distance check.
						minMapList.remove(minMap);
						busMap= minMapList.get(0);
						firstMap.putAll(busMap);
					}else if(minMapList.size() >= 3){
						Map<String, Object> busMap= minMapList.get(0);
						String busLat = busMap.get("BUS_LAT").toString();
						String busLng = busMap.get("BUS_LNG").toString();
						double distance = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
						minMap.putAll(busMap);
						for(int i=0;i<minMapList.size();i++){
							busMap = minMapList.get(i);
							busLat = busMap.get("BUS_LAT").toString();
							busLng = busMap.get("BUS_LNG").toString();
							double temp = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
							if(temp < distance){
								distance =temp;
								minMap.putAll(busMap);
							}
						}
						minMapList.remove(minMap);
						busMap= minMapList.get(0);
						busLat = busMap.get("BUS_LAT").toString();
						busLng = busMap.get("BUS_LNG").toString();
						distance = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
						firstMap.putAll(busMap);
						for(int i=0;i<minMapList.size();i++){
							busMap = minMapList.get(i);
							busLat = busMap.get("BUS_LAT").toString();
							busLng = busMap.get("BUS_LNG").toString();
							double temp = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
							if(temp < distance){
								distance =temp;
								firstMap.putAll(busMap);
							}
						}
						minMapList.remove(firstMap);
						busMap= minMapList.get(0);
						busLat = busMap.get("BUS_LAT").toString();
						busLng = busMap.get("BUS_LNG").toString();
						distance = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
						secondMap.putAll(busMap);
						for(int i=0;i<minMapList.size();i++){
							busMap = minMapList.get(i);
							busLat = busMap.get("BUS_LAT").toString();
							busLng = busMap.get("BUS_LNG").toString();
							double temp = calculateBusArrivalDistance(busLng,busLat,stationlng,stationlat);
							if(temp < distance){
								distance =temp;
								secondMap.putAll(busMap);
							}
						}
					}
				}
			}
			
			// The KEY in nearBusMap marks the nearest bus in every row. setBusTip then fills the
			// three rows from dis1, ss and minMap.
			nearBusMap.putAll(minMap);
			setBusTip(dis1,ss,minMap);
	}
	
	/**
	 * 设置最近三辆车的到站提示
	 * @param distance 最近车辆距候车站点的站数
	 * @param ss 最近车辆所在站点状态
	 * @param minMap 最近车辆信息
	 */
	private void setBusTip(int distance,int ss,Map minMap)
	{
		// Station coordinates come from waitMap, which was set when the wait stop was chosen. Each
		// row turns calculateBusArrivalTime's seconds into text: under 60 s shows seconds, so 45
		// gives "45" and "秒"; otherwise it shows rounded minutes, so 150 s gives 2.5, shown as "3"
		// and "分".
		String stationlng = "";
		String stationlat = "";
		if(waitMap != null)
		{
			stationlat = StringHelper.convertToString( waitMap.get("STATION_LAT"));
			stationlng = StringHelper.convertToString( waitMap.get("STATION_LNG"));
		}

		if(firstMap.isEmpty())
		{
			lineInfoTwoScore.setText("");
			lineInfoTwoStation.setText("");
			lineInfoTwoTime.setText("等待发车");
		}
		else
		{
			Log.e("----nearbus-----","key ="+StringHelper.convertToString( firstMap.get("KEY"))+",isStation="+StringHelper.convertToString( firstMap.get("BUS_IS_STATION")));
			String busLat = firstMap.get("BUS_LAT").toString();
			String busLng = firstMap.get("BUS_LNG").toString();
			String busVelocity = firstMap.get("BUS_VELOCITY").toString();
			Map<String, Object> map = calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity);
			int sus = StringHelper.convertToInt( map.get("Min"));
			String computerDistance = StringHelper.convertToString( map.get("Dis"));
			int min=sus/60;
			if(min<=0){
				lineInfoTwoScore.setText(""+sus);
				lineInfoTwoTime.setText("秒");
			}else{
				float minute=((float)sus)/60;
				lineInfoTwoScore.setText(""+Math.round(minute));
				lineInfoTwoTime.setText("分");
			}

			
			// computerStation gives the stops left. A result of 0 shows the arriving text instead
			// of the count; 2 stops with a distance string show "2站/" followed by that string.
			int computer = computerStation(StringHelper.convertToInt(firstMap.get("BUS_IS_STATION")));
			String textStation = computer+"站/"+computerDistance;
			if(computer == 0){
				textStation = "即将到站";
			}
			lineInfoTwoStation.setText(textStation);

		}
		
		if(secondMap.isEmpty()){
			lineInfoThreeScore.setText("");
			lineInfoThreeStation.setText("");
			lineInfoThreeTime.setText("等待发车");
		}else{
			Log.e("----nearbus-----","key ="+StringHelper.convertToString( secondMap.get("KEY"))+",isStation="+StringHelper.convertToString( secondMap.get("BUS_IS_STATION")));
			String busLat = secondMap.get("BUS_LAT").toString();
			String busLng = secondMap.get("BUS_LNG").toString();
			String busVelocity = secondMap.get("BUS_VELOCITY").toString();
			Map<String, Object> map = calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity);
			int sus = StringHelper.convertToInt( map.get("Min"));
			String computerDistance = StringHelper.convertToString( map.get("Dis"));
			int min=sus/60;

			if(min<=0){
				lineInfoThreeScore.setText(""+sus);
				lineInfoThreeTime.setText("秒");
			}else{
				float minute=((float)sus)/60;
				lineInfoThreeScore.setText(""+Math.round(minute));
				lineInfoThreeTime.setText("分");
			}

			
			int computer = computerStation(StringHelper.convertToInt(secondMap.get("BUS_IS_STATION")));
			String textStation = computer + "站/"+computerDistance;
			if(computer == 0){
				textStation = "即将到站";
			}
			lineInfoThreeStation.setText(textStation);
		}
		
		// Row one: 0 stops means a bus at the stop. One stop with a negative ss, more than one
		// stop, or one stop with a positive ss shows minMap's time and stops and returns. Without
		// a minMap it falls through to the empty texts below.
		if(distance ==0){
			lineInfoOneScore.setText("");
			lineInfoOneStation.setText("");
			lineInfoOneTime.setText("已到站");
		}else{
			if(distance ==1 && ss<0){
				if(minMap != null && !minMap.isEmpty()){
					String busLat = minMap.get("BUS_LAT").toString();
					String busLng = minMap.get("BUS_LNG").toString();
					String busVelocity = minMap.get("BUS_VELOCITY").toString();
					Map<String, Object> map = calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity);
					int sus = StringHelper.convertToInt( map.get("Min"));
					String computerDistance = StringHelper.convertToString( map.get("Dis"));
					int min=sus/60;

					if(min<=0){
						lineInfoOneScore.setText(""+sus);
						lineInfoOneTime.setText("秒");
					}else{
						float minute=((float)sus)/60;
						lineInfoOneScore.setText(""+Math.round(minute));
						lineInfoOneTime.setText("分");
					}

					
					int computer = computerStation(StringHelper.convertToInt(minMap.get("BUS_IS_STATION")));
					String textStation = computer+"站/"+computerDistance;
					if(computer == 0){
						textStation = "即将到站";
					}
					lineInfoOneStation.setText(textStation);
					return;
				}
			}else if(distance >1 ||(distance == 1 && ss >0) ){
				int busStatus = -1;
				if(ss<0){
					busStatus = distance-1;
				}
				if (minMap != null && !minMap.isEmpty()) {
					String busLat = minMap.get("BUS_LAT").toString();
					String busLng = minMap.get("BUS_LNG").toString();
					String busVelocity = minMap.get("BUS_VELOCITY").toString();
					Map<String, Object> map = calculateBusArrivalTime(busLng, busLat,
							stationlng, stationlat, busVelocity);
					int sus = StringHelper.convertToInt(map.get("Min"));
					String computerDistance = StringHelper.convertToString(
							map.get("Dis"));
					int min = sus / 60;

					if (min <= 0) {
						lineInfoOneScore.setText("" + sus);
						lineInfoOneTime.setText("秒");
					}else {
						float minute = ((float) sus) / 60;
						lineInfoOneScore.setText("" +  Math.round(minute));
						lineInfoOneTime.setText("分");
					}
					int computer = computerStation(StringHelper.convertToInt(minMap.get("BUS_IS_STATION")));
					String textStation = computer + "站/"+computerDistance;
					if(computer == 0){
						textStation = "即将到站";
					}
					lineInfoOneStation.setText(textStation);
					return;
				}
			}
			// With no chosen stop, all three rows are blanked. With a stop but no approaching bus,
			// only row one says the bus is waiting to depart.
			if (waitPos == -1) {
				lineInfoOneScore.setText("");
				lineInfoOneStation.setText("");
				lineInfoTwoScore.setText("");
				lineInfoTwoStation.setText("");
				lineInfoThreeScore.setText("");
				lineInfoThreeStation.setText("");
				lineInfoOneTime.setText("暂无车辆信息");
				lineInfoTwoTime.setText("暂无车辆信息");
				lineInfoThreeTime.setText("暂无车辆信息");
			} else {
				lineInfoOneScore.setText("");
				lineInfoOneStation.setText("");
				lineInfoOneTime.setText("等待发车");
			}
		}
	}
	
	/**
	 * 计算车辆还有几站到达
	 * @param bus_is_station 车辆所在站点信息
	 * @return
	 */
	private int computerStation(int bus_is_station){
		// Stops between a bus and the wait stop index. A positive number: waitPos 5 and 3 give
		// 5-3+1 = 3. A negative number: -3 gives 5-3 = 2. The result is capped at waitPos.
		int computerStation = 0;
		if(bus_is_station > 0){
			computerStation = waitPos - bus_is_station+1;
		}else{
			computerStation = waitPos - Math.abs(bus_is_station);
		}
		if(computerStation > waitPos)
			computerStation = waitPos;
		return computerStation;
	}
	
	/**
	 * 候车提醒
	 */
	private void busRemind() {
		//车辆所在站点信息
		int position = waitPos;
		// Runs only while a reminder is on and a stop is chosen; position is the stop's 1-based
		// label. Type 0 (arriving) fires for a bus with a negative BUS_IS_STATION whose absolute
		// value plus 1 equals position. Types 1 to 3 fire for a positive BUS_IS_STATION exactly
		// that many stops before it, so waitPos 7 with type 2 fires at BUS_IS_STATION 6.
		if (isRemind && waitPos != -1) {
			position += 1;
			for (Map<String, Object> map : busList) {
				int isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
				String no = StringHelper.convertToString(map.get("BUS_NO"));
				// busNo holds the last bus reminded about, so that bus does not ring again on the
				// next poll; within one poll only the first matching bus fires.
				if (busNo != null && busNo.equals(no)) {
					Log.v("-----", "-------已提醒过该车");
				}else{
					//车辆在等待站点位置之前
					if(remindType == 0){
						if(isStation<0 && ((Math.abs(isStation) + 1) == position)){
							send("1", 0);
							this.busNo = no;
							break;
						}
					}else{
						if(isStation>0 && (position - isStation) == remindType){
							send("1", 0);
							this.busNo = no;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 到站提醒
	 * @param type
	 *            1 震动和铃铛 0 震动
	 * @param noticeId
	 *            任务ID
	 */
	public void send(String type, int noticeId) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();

		// A tap on the notice brings back this line in the direction shown, the screen that set the
		// reminder.
		Intent intent = new Intent(getIntent()).putExtra("isUpDown", boolToString(isUpDown)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_UPDATE_CURRENT keeps one pending intent per noticeId and refreshes its extras,
		// including the shown direction, each time.
		PendingIntent pi = PendingIntent.getActivity(context, noticeId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_icity).setTicker("到站提醒")
				.setContentTitle("爱城市到站提醒").setWhen(when)
				.setContentText("到站提醒正在后台运行").setContentIntent(pi).build();
		// Default vibration is on for every notice. Type "1" is the real alert: it opens the
		// confirm popup, sets a three-pulse vibration and the arrival sound, and adds
		// FLAG_INSISTENT, which repeats the sound until the notice is cancelled. Type "0" is the
		// quiet running notice with one 300 ms buzz.
		n.defaults |= Notification.DEFAULT_VIBRATE;
		if (type.equals("1")) {
			confirmRemind();
			n.vibrate = new long[]{100, 500, 100, 500, 100, 500};
			// Clearing the default flag lets the custom pattern take effect: 100 ms pause, then
			// 500 ms vibration, three times.
			n.defaults &= ~Notification.DEFAULT_VIBRATE;
			n.sound = Uri
					.parse("android.resource://" + context.getPackageName()
							+ "/" + R.raw.bus_arrive_station);
			n.flags |= Notification.FLAG_INSISTENT;
		} else if (type.equals("0")) {
			n.vibrate = new long[] { 300 };
		}
		// FLAG_NO_CLEAR keeps the notice until clearNotify or an explicit cancel removes it.
		n.flags |= Notification.FLAG_NO_CLEAR;

		nm.notify(noticeId, n);
	}

	public void clearNotify(int notifyId) {
		// Turns reminding off as well as removing the notice, so busRemind stops checking.
		isRemind = false;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);

	}
	
	private boolean isShowTip(Map<String, Object> map){
		// Any non-zero TIP_IS_SHOW enables the tip; a null map disables it.
		boolean z = false;
		if(map!=null){
			int isShow = StringHelper.convertToInt(map.get("TIP_IS_SHOW"));
			if(isShow!=0)
				z = true;
		}
		return z;
	}

	private boolean isLineError(Map<String, Object> map){
		// "00D" in LINE_STATE marks the line as out of service; any other value, or a null map,
		// does not.
		boolean z =false;
		if(map == null)
			z = false;
		else{
			String isError = StringHelper.convertToString(map.get("LINE_STATE"));
			if ("00D".equals(isError))
				z = true;
			else
				z = false;
		}
		return z;
	}
	private String getErrorReason(String errorDesc){
		// ERR_DESC has the form "reason,result", and the reason is the text before the first
		// comma, so "works,detour" gives "works". No comma, a comma at index 0, or an empty text
		// gives the unknown-reason text.
		String s ;
		if(errorDesc == null || errorDesc.isEmpty())
			s = "未知原因";
		else{
			int i = errorDesc.indexOf(",");
			if(i>0)
				s = errorDesc.substring(0, i);
			else
				s = "未知原因";
		}
		return s;
	}
	
	private String getErrorResult(String errorDesc){
		// The result is everything after the first comma, later commas included, so "a,b,c" gives
		// "b,c".
		String s ;
		if(errorDesc == null || errorDesc.isEmpty())
			s = "未知结果";
		else{
			int i = errorDesc.indexOf(",");
			if(i>0)
				s = errorDesc.substring(i+1,errorDesc.length());
			else
				s = "未知结果";
		}
		return s;
	}
	/**
	 * 获取线路信息
	 * @param map
	 * @return 
	 */
	private String getLineInfo(Map<String, Object> map) {
		// Besides building the "first  >  last" header, it stores the end stops that the map
		// button passes on; they stay empty until this runs.
		String s;
		if (map == null)
			s = "暂时失联";
		else{
			s = StringHelper.convertToString(map.get("LINE_STATION_FIRST"))+"  >  "+StringHelper.convertToString( map.get("LINE_STATION_LAST"));
			firstStation = StringHelper.convertToString(map.get("LINE_STATION_FIRST"));
			lastStation = StringHelper.convertToString(map.get("LINE_STATION_LAST"));
		}
		return s;
	}
	
	/**
	 * 获取时间信息
	 * @param map
	 * @return
	 */
	private String getBusTime(Map<String, Object> map) {
		String s;
		if (map == null){
			s = "暂时失联";
		}else{
			
			// The price is appended only when TICKET_PRICE is not blank. LINE_TIME_TYPE "00A" uses
			// the normal first and last times and "00B" the winter ones; any other type shows the
			// price alone.
			String pirce = "";
			if(StringHelper.isNotBlank( StringHelper.convertToString( map.get("TICKET_PRICE")))){
				pirce ="  票价"+StringHelper.convertToString( map.get("TICKET_PRICE"))+"元";
			}
			String busTime ="";
			String busTimeType = StringHelper.convertToString( map.get("LINE_TIME_TYPE"));
			if ("00A".equals(busTimeType)){
				busTime = "首班:" + StringHelper.convertToString( map.get("LINE_FIRST_TIME")) + "  末班:"
						+ StringHelper.convertToString( map.get("LINE_LAST_TIME"));
			}
			else if ("00B".equals(busTimeType)){
				busTime = "首班:" + StringHelper.convertToString( map.get("LINE_FIRST_TIME_WINTER"))+ "  末班:"
						+ StringHelper.convertToString( map.get("LINE_LAST_TIME_WINTER"));
			}
			s = busTime+pirce;
		}
		return s;
	}
	
	private Map<String, Object> getCollectLineInfo2(String type) {
		// type is the string index produced by isExistCollect; null or empty gives null.
		if(type == null || type.isEmpty())
			return null;
		int typeTemp = Integer.parseInt(type);
		return collectLines.get(typeTemp);
	}
	
	private int getCollectStationPos(Map<String, Object> info) {
		// waitPosition is written by the save methods; a favourite saved without it gives -1,
		// meaning no marked stop.
		Object pos = info.get("waitPosition");
		if(pos == null)
			return -1;
		return StringHelper.convertToInt(pos);
	}
	
	/**
	 * Bus number of the last reminder sent. The cancel button of confirmRemind resets it, so the
	 * same bus can fire again.
	 */
	String busNo = null;
	/**
	 * Selects the reload run by the error popup's retry: 0 reloads line records and stations, 1
	 * reloads stations only, -1 means no failure yet.
	 */
	int tipType = -1;
	private New2ConfirmPopuWindow connectWin = null;
	private void connectErrorTip(final int flag) 
	{
		// Once 0, it stays 0, so a later station failure does not narrow the full reload a
		// line-record failure asked for: flags 1 then 0 end at 0, and 0 then 1 stay at 0.
		if (tipType != 0) {
			tipType = flag;
		}
		// Only one popup at a time, and none once the screen is finishing. Cancel closes this
		// screen; retry repeats both directions' requests.
		if ((connectWin == null || !connectWin.isShowing()) && context!=null && !context.isFinishing()) {
			connectWin = new New2ConfirmPopuWindow(context, title_layout,screenWidth,screenHeight);
			connectWin.setTitle("爱城市提醒");
			connectWin.setAlertMsg("未查到数据，请检查网络连接~~~~");
			connectWin.setCacleText("取消");
			connectWin.setConfirmText("重新加载");
			connectWin.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					connectWin.dismiss();
					finish();
				}
			});
			connectWin.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					connectWin.dismiss();
					if(tipType == 0){
						//请求线路基本信息
						new GetLineInfoTask().execute(new String[] { lineNo, "1" });
						new GetLineInfoTask().execute(new String[] { lineNo, "0" });
						//请求站点信息
						new GetLineStationTask().execute(new String[] { lineNo, "1" });
						new GetLineStationTask().execute(new String[] { lineNo, "0" });
					}else if(tipType ==1){
						//请求站点信息
						new GetLineStationTask().execute(new String[] { lineNo, "1" });
						new GetLineStationTask().execute(new String[] { lineNo, "0" });
					}
				}
			});
		}

	}
	/**
	 * 到站提醒提示
	 */
	private New2ConfirmPopuWindow confirmWin = null;
	private void confirmRemind() {
		// Built when a reminder fires. Cancel replaces the ringing notice with the quiet one and
		// clears busNo, so reminding goes on; confirm ends reminding through clearNotify.
		if (confirmWin == null || !confirmWin.isShowing())
		{
			if(context==null)
				return;
			if(remindRl==null)
				return;
			confirmWin = new New2ConfirmPopuWindow(context, title_layout,screenWidth,screenHeight);
			confirmWin.setTitle("爱城市到站提醒");
			// Type 0 uses the arriving text with the line name; other types add the wait stop and
			// the stop count.
			if (remindType == 0)
				confirmWin.setAlertMsg(context.getResources().getString(R.string.smart_bus_remind_info_txt1,lineName));
			else
				confirmWin.setAlertMsg(context.getResources().getString(R.string.smart_bus_remind_info_txt,lineName,waitStation,remindType+""));
			confirmWin.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(0);
					send("0", 0);
					busNo = null;
					confirmWin.dismiss();
				}
			});
			confirmWin.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearNotify(0);
					confirmWin.dismiss();
				}
			});
		}
	}
	
	private int getPositionByName(String name) {
		// Index of the first station of the shown direction whose trimmed name equals name; it
		// also sets waitMap. A blank name or no match gives -1.
		int i;
		if (name == null || "".equals(name)) {
			return -1;
		}
		if (isUpDown) {
			for (i = 0; i < upStationList.size(); i++) {
				if (name.equals(StringHelper.convertToString(upStationList.get(i).get("STATION_NAME")).trim()))
				{
					waitMap = upStationList.get(i);
					break;
				}
			}
			if (i >= upStationList.size()) {
				return -1;
			}
		} else {
			for (i = 0; i < downStationList.size(); i++) {
				if (name.equals(StringHelper.convertToString(downStationList.get(i).get("STATION_NAME")).trim()))
				{
					waitMap = downStationList.get(i);
					break;
				}
			}
			if (i >= downStationList.size()) {
				return -1;
			}
		}
		return i;
	}
	/**
	 * 获得当前最近的站点信息
	 */
	private int getNearStation() {

		// Nearest station of the shown direction to the cached device location. Station
		// coordinates are converted from Baidu to Gaode before the distance is taken, and a
		// latitude or longitude of 0 counts as no fix and gives -1. The result is LABEL_NO minus
		// 1, so label 4 gives index 3; waitStation and waitMap are set along the way.
		int pos = -1;
		double dis = -1;
		List<Map<String, Object>> list;
		if (isUpDown)
			list = upStationList;
		else
			list = downStationList;
		if(Cache.LOCATION_LATITUDE != 0 && Cache.LOCATION_LONGITUDE != 0){
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				double lat1 = StringHelper.convertToDouble(map.get("STATION_LAT"));
				double lng1 = StringHelper.convertToDouble(map.get("STATION_LNG"));
				int label = StringHelper.convertToInt(map.get("LABEL_NO"));
				String nm = StringHelper.convertToString( map.get("STATION_NAME"));
				LatLng stationBDLL = DistanceUtil.baidu2Gaode(context, lat1, lng1);
				double res = DistanceUtil.getDistance(stationBDLL.latitude, stationBDLL.longitude, Cache.LOCATION_LATITUDE,
						Cache.LOCATION_LONGITUDE);
				if (dis == -1 || res < dis) {
					dis = res;
					pos = label;
					waitStation = nm;
					waitMap = map;
				}
			}
		}
	}else{
		Log.e("getNearStation", "-----定位信息出错");
	}
		if (pos > 0)
			pos -= 1;
		return pos;
	}
	private int getNearStation_2(String name) {
		
		int pos = -1;
		double dis = -1;
		List<Map<String, Object>> list;
		if (isUpDown)
			list = upStationList;
		else
			list = downStationList;
		// A blank name uses the same nearest-station search as getNearStation; otherwise the
		// result is the index of the first station whose trimmed name matches, or -1.
		if (name == null || "".equals(name)) {
			if(Cache.LOCATION_LATITUDE != 0 && Cache.LOCATION_LONGITUDE != 0){
				if (list != null && list.size() > 0) {
					for (Map<String, Object> map : list) {
						double lat1 = StringHelper.convertToDouble(map.get("STATION_LAT"));
						double lng1 = StringHelper.convertToDouble(map.get("STATION_LNG"));
						int label = StringHelper.convertToInt(map.get("LABEL_NO"));
						String nm = StringHelper.convertToString( map.get("STATION_NAME"));
						LatLng stationBDLL = DistanceUtil.baidu2Gaode(context, lat1, lng1);
						double res = DistanceUtil.getDistance(stationBDLL.latitude, stationBDLL.longitude, Cache.LOCATION_LATITUDE,
								Cache.LOCATION_LONGITUDE);
						if (dis == -1 || res < dis) {
							dis = res;
							pos = label;
							waitStation = nm;
							waitMap = map;
						}
					}
				}
			}else{
				Log.e("getNearStation", "-----定位信息出错");
			}
				if (pos > 0)
					pos -= 1;
				return pos;
		}
		int i ;
			for (i = 0; i < list.size(); i++) {
				if (name.equals(StringHelper.convertToString(list.get(i).get("STATION_NAME")).trim()))
				{
					waitMap = list.get(i);
					break;
				}
			}
			if (i >= list.size()) {
				return -1;
			}
		return i;
	}
	
	private boolean stringTobool(String s) {
		// Only "0" gives false; null and any other text count as up.
		return "0".equals(s) ? false : true;
	}

	private String boolToString(Boolean b) {
		return b ? "1" : "0";
	}

	// **********收藏信息处理***************
	// **********清空收藏线路数据**************
	private void removeCollectionLines() {
		// The favourites file holds the JSON slots collect_1 to collect_6, plus collect_size
		// (entries kept, at most 6) and next_count (the slot to write next, 1 to 6).
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", 0);
		sp.edit().clear().commit();
	}

	// **********保存收藏线路信息**************
	private void saveCollectionsLines() {
		// Called right after the file is cleared, so saveCollectLineInfo starts from size 0 and
		// slot 1, and the list is written back in order from collect_1 upward.
		for (int i = 0; i < collectLines.size(); i++) {
			saveCollectLineInfo(collectLines.get(i));
		}
	}

	private void saveCollectLineInfo(Map<String, Object> coLineMap) {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", 0);
		Editor ed = sp.edit();
		// Writes into slot next_count and advances it, wrapping from 6 to 1: with next_count 6 the
		// entry goes to collect_6 and next_count becomes 1, so a seventh write would replace
		// collect_1. collect_size stops growing at 6.
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);

		String info = JSONUtil.writeMapJSON(coLineMap);

		ed.putString("collect_" + count, info);
		if (++count <= 6)
			ed.putInt("next_count", count);
		else
			ed.putInt("next_count", 1);
		if (size < 6)
			ed.putInt("collect_size", size + 1);
		ed.commit();
	}

	/**
	 * Rewrites, in its existing slot, every favourite with this line and direction. Each one
	 * stores the current waitPos and, when a stop is chosen, that stop's map and the full station
	 * list. The put calls add these keys to upLine or downLine itself.
	 */
	private void saveCollectedLineInfo() {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", 0);
		int i = 1;
		int collectSize = sp.getInt("collect_size", 0);
		for (; i <= collectSize; i++) {
			String info11 = sp.getString("collect_" + i, null);
			if (info11 != null) {
				Map<String, Object> map11 = JSONUtil.readJsonMapObject(info11);
				String lineNoTemp = map11.get("LINE_NO").toString();
				Boolean isUpDownTemp = stringTobool(map11.get("LINE_IS_UPDOWN")
						.toString());
				if (lineNoTemp.equals(lineNo) && isUpDown ==isUpDownTemp) {
					Editor ed = sp.edit();
					String info;
					if (isUpDown) {
						if (upLine == null) {
							Toast.makeText(context, "无线路信息,收藏失败~~~~",
									Toast.LENGTH_SHORT).show();
							return;
						}
						upLine.put("waitPosition", waitPos);
						if (waitPos >= 0) {
							Map<String, Object> map = upStationList.get(waitPos);
							upLine.put("waitStation", map);
							upLine.put("stationsList", upStationList);
						}
						info = JSONUtil.writeMapJSON(upLine);
					} else {
						if (downLine == null) {
							Toast.makeText(context, "线路信息无效,收藏失败~~~~",
									Toast.LENGTH_SHORT).show();
							return;
						}
						downLine.put("waitPosition", waitPos);
						if (waitPos >= 0) {
							Map<String, Object> map = downStationList.get(waitPos);
							downLine.put("waitStation", map);
							downLine.put("stationsList", downStationList);
						}
						info = JSONUtil.writeMapJSON(downLine);
					}
					ed.putString("collect_" + i, info);
					ed.commit();
					collectValue = STRING_DIS_COLLECTION;
				}
			}
		}
	}

	/**
	 * Adds a new favourite in the next rotating slot, built the same way as the entries of
	 * saveCollectedLineInfo; type is not read.
	 */
	private void saveCollectLineInfo(String type) {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", 0);
		Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		String info;
		if (isUpDown) {
			if (upLine == null) {
				Toast.makeText(context, "无线路信息,收藏失败~~~~", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			upLine.put("waitPosition", waitPos);
			if (waitPos >= 0) {
				Map<String, Object> map = upStationList.get(waitPos);
				upLine.put("waitStation", map);
				upLine.put("stationsList", upStationList);
			}
			info = JSONUtil.writeMapJSON(upLine);
		} else {
			if (downLine == null) {
				Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			downLine.put("waitPosition", waitPos);
			if (waitPos >= 0) {
				Map<String, Object> map = downStationList.get(waitPos);
				downLine.put("waitStation", map);
				downLine.put("stationsList", downStationList);
			}
			info = JSONUtil.writeMapJSON(downLine);
		}
		ed.putString("collect_" + count, info);
		if (++count <= 6)
			ed.putInt("next_count", count);
		else
			ed.putInt("next_count", 1);
		if (size < 6)
			ed.putInt("collect_size", size + 1);
		ed.commit();
		collectValue = STRING_DIS_COLLECTION;
	}

	/**
	 * Matches LINE_NO and LINE_IS_UPDOWN only; station is not read. Returns the index of the first
	 * match in collectLines as a string.
	 */
	public String isExistCollect(String lineNo, String isUpDown,String station) {
		//判断此线路是否存在
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals( collectLines.get(i).get("LINE_NO").toString())
					&& isUpDown.equals( collectLines.get(i).get("LINE_IS_UPDOWN").toString())) {
				return i + "";
			}
		}
		return null;
	}
	/**
	 * Same match as isExistCollect, without the station argument.
	 */
	public String isLineCollect(String lineNo, String isUpDown) {
		//判断此线路是否存在
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals( collectLines.get(i).get("LINE_NO").toString())
					&& isUpDown.equals( collectLines.get(i).get("LINE_IS_UPDOWN").toString())) {
				return i + "";
			}
		}
		return null;
	}

	private void getCollectionLines() {
		// Rebuilds collectLines from slots 1 to collect_size. A missing slot is skipped, so a list
		// index can differ from its slot number.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", 0);
		int collectSize = sp.getInt("collect_size", 0);
		if (collectLines != null) {
			this.collectLines.clear();
		} else {
			this.collectLines = new ArrayList<>();
		}

		for (int i = 1; i <= collectSize; i++) {
			String info = sp.getString("collect_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				collectLines.add(map);
			}
		}
	}

	/**
	 * Adds a new favourite or rewrites the existing one, reloads the list, then updates search
	 * history.
	 */
	private void collectLine() {
		//判断此线路是否存在
		String collectIndex = isLineCollect(lineNo,boolToString(isUpDown));
		if (collectIndex == null) {
			saveCollectLineInfo("1");
			getCollectionLines();
		} else {
			saveCollectedLineInfo();
			getCollectionLines();
		}
		//判断历史收藏
		updataHistory();
	}

	/**
	 * When this line and direction appear in search history, the history is read, this entry is
	 * dropped, the file is cleared and the rest is written back.
	 */
	private void updataHistory() {
		
		if(isHistoryExist(lineNo,boolToString(isUpDown))){
			getSearchHistory();
			removeFromList();
			removeHistoryLines();
			//保存新数据
			saveHistoryLineInList();
		}
	}
	
	/**
	 * The history file holds the JSON entries history_1 to history_N, with history_size set to N.
	 */
	private boolean isHistoryExist(String lineNo ,String isUpDown) {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_history_lines", 0);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				String no = StringHelper.convertToString( map.get("LINE_NO"));
				String upDown = StringHelper.convertToString( map.get("LINE_IS_UPDOWN"));
				if (lineNo.equals(no) && isUpDown.equals(upDown))
					return true;
			}
		}
		return false;
	}
	
	private void getSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_history_lines", 0);
		int historySize = sp.getInt("history_size", 0);
		// Reads the slots from history_size down to 1 and skips missing ones.
		if (searchHistoryList != null) {
			this.searchHistoryList.clear();
		} else {
			this.searchHistoryList = new ArrayList<>();
		}
		for (int i = historySize; i >=1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
	}
	private List<Map<String,Object>> searchHistoryList = new ArrayList<>();
	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_history_lines", 0);
		sp.edit().clear().commit();
	}
	
	private void removeFromList() {
		// Drops only the first entry that matches both line and direction.
		for(int i= 0;i<searchHistoryList.size();i++){
			Map<String, Object> map = searchHistoryList.get(i);
			String lineNoTemp = StringHelper.convertToString( map.get("LINE_NO"));
			String isUpDownTemp = StringHelper.convertToString( map.get("LINE_IS_UPDOWN"));
			if (lineNoTemp.equals(lineNo) && isUpDownTemp.equals(boolToString(isUpDown))) {
				searchHistoryList.remove(i);
				break;
			}
		}
	}
	
	private void saveHistoryLineInList() {
		// Writes the list from history_1 upward and sets next_count to size+1 while the size is at
		// most 30, otherwise to 1; 5 entries give next_count 6. An empty list writes nothing and
		// leaves the file cleared.
		if(searchHistoryList.size()>0){
			SharedPreferences sp = context.getSharedPreferences(
					"ic_smart_bus_new_history_lines", 0);
			Editor ed = sp.edit();
			for(int i=0;i<searchHistoryList.size();i++){
				String info = JSONUtil.writeMapJSON(searchHistoryList.get(i));
				ed.putString("history_" + (i+1), info);
			}
			ed.putInt("history_size", searchHistoryList.size());
			if(searchHistoryList.size()<=30)
				ed.putInt("next_count",searchHistoryList.size()+1);
			else
				ed.putInt("next_count", 1);
			ed.commit();
		}
		
	}
	
	private void deleteCollectLineInfo() {
		// Removes the first favourite whose line number, line name and direction all match. It
		// then clears the file, writes the rest back from slot 1 upward and reloads them, which
		// also resets the slot rotation.
		for(int i=0;i<collectLines.size();i++){
			Map<String, Object>map = collectLines.get(i);
			if(lineNo.equals( collectLines.get(i).get("LINE_NO").toString())
					&& lineName.equals( collectLines.get(i).get("LINE_NAME").toString())
					&& isUpDown == stringTobool( collectLines.get(i).get("LINE_IS_UPDOWN").toString())){
				collectLines.remove(i);
				break;
			}
		}
		removeCollectionLines();
		saveCollectionsLines();
		getCollectionLines();
	}
	// **********高德地图相关操作***************
	
	private  Map<String , Object> calculateBusArrivalTime (String busLng,
			String busLat,String stationLng,String stationLat,String busSpeed){
		
		// Bus coordinates are converted as GPS and station coordinates as Baidu, both to Gaode,
		// and AMapUtils gives the straight-line distance in metres. Speed is converted from km/h
		// to m/s and passed through getBusRightSpeed. "Dis" holds a distance string for display,
		// and "Min" holds the value that setBusTip reads as seconds.
		Map<String, Object> resuleMap = new HashMap<>();
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		float busSpeedd = StringHelper.convertToFloat(busSpeed);
		
		LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
		LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
		double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);	
		resuleMap.put("Dis", DistanceUtil.GetNewBusArrivalDistanceString((int)distence));
		float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
		resuleMap.put("Min",DistanceUtil.getBusArrivalTime((int)distence, rightSpeed));
		return resuleMap;
	}

	private  double calculateBusArrivalDistance (String busLng,
			String busLat,String stationLng,String stationLat){
		// Same coordinate conversion and straight-line metres as calculateBusArrivalTime, without
		// speed; it is used only to rank buses.
		Map<String, Object> resuleMap = new HashMap<>();
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		
		LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
		LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
		double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);
		return distence;
	}
	
	private void remindBus() {
		// Menu positions 0 to 3 become remindType: arriving, or one, two or three stops away.
		ArrayList<String> list = new ArrayList<>();
		list.add("即将到站");
		list.add("距离一站");
		list.add("距离两站");
		list.add("距离三站");
		final New2MenuPopuWindow win = new New2MenuPopuWindow(context, remindRl, list,screenWidth,screenHeight);
		win.setOnBackKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				win.dismiss();
				return true;
			}
		});
		win.setOnItemListner(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				remindType = position;
				// The quiet type "0" notice shows that a reminder is running; busRemind raises
				// type "1" when a bus matches.
				send("0", 0);
				isRemind = true;
				
				win.dismiss();
				Toast.makeText(context, "提醒已开启", Toast.LENGTH_SHORT).show();
				context.viewClick(context, "Event_Bus_Mention_"+position);
			}
		});
		win.setOutSideClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	
	class GetLineInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		/**
		 * Fetches one direction's line record. The params are the line number and "1" for up or
		 * "0" for down, and the first element of bus_line_list is stored into upLine or downLine
		 * together with its tip and error fields.
		 */
		private String lineNo_t;
		private String isUpDown_t;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLinesListTask",
					"doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			lineNo_t = params[0];
			isUpDown_t = params[1];
			try {
				Map<String, Object> result = api.getBusLinesList(getUserId_2(),getUserAccount(),lineNo_t,isUpDown_t);
				String resultCode =StringHelper.convertToString( result.get("res_code"));
				// Only res_code "0" counts. Any other code, a missing body or an exception gives
				// null, which onPostExecute treats as a network failure.
				if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
					Map<String , Object> body = (Map<String, Object>) result.get("body");
					return (List<Map<String, Object>>)body.get("bus_line_list");
				}else{
					Log.e("GetLinesListTask", StringHelper.convertToString(result.get("res_msg")));
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);

			if (result != null) {
				// An empty list posts nothing and leaves the direction's record empty, which the
				// switch handler treats as a one-way line.
				if (result.size() > 0) {
					if("1".equals(isUpDown_t)){
						upLine = result.get(0);
						if(upLine != null){
							upTipIsShow = isShowTip(upLine);
							upTip = StringHelper.convertToString(upLine.get("TIP"));
							upLineIsError  = isLineError(upLine);
							upErrDesc = StringHelper.convertToString(upLine.get("ERR_DESC"));
						}
					}
					else if("0".equals(isUpDown_t)){
						downLine = result.get(0);
						if(downLine != null){
							downTipIsShow = isShowTip(downLine);
							downTip = StringHelper.convertToString(downLine.get("TIP"));
							downLineIsError  = isLineError(downLine);
							downErrDesc = StringHelper.convertToString(downLine.get("ERR_DESC"));
						}
					}
					
					//请求广告信息
					String positionId = StringHelper.convertToString(result.get(0).get("AD_POSITION_KEY"));
					if(StringHelper.isNotBlank(positionId))
						new GetLineAdInfoTask().execute(new String[] { isUpDown_t, positionId });
					
					mHandler.sendEmptyMessage(MSG_GET_LINE_INFO);
				}
			}
			else{
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				connectErrorTip(0);
			}
		}
	}
	
	  /**
	   * 定时获取车辆信息
	   */   
	  class GetBusInfoTimerTask extends TimerTask {  
	        @Override  
	        public void run() {
	        	//请求车辆信息
	        	if(isUpDown){
	        		new GetBusInfoTask().execute(new String[] { lineNo, "1"});
	        	}else{
	        		new GetBusInfoTask().execute(new String[] { lineNo, "0"});
	        	}
	        }
	  }
	
	  class GetBusInfoTask extends AsyncTask<String, Void,Map<String, Object>>{

			/**
			 * These fields shadow the activity's lineNo and isUpDown inside this task.
			 */
			private String lineNo;
			private String isUpDown;
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Log.v("GetBusInfoTask",
						"doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
				IcityDataApi api = new IcityDataApi();
				lineNo = params[0];
				isUpDown = params[1];
				try {
					return api.getBusList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Map<String, Object> result){
				super.onPostExecute(result);
				if(result != null){
					String resultCode =StringHelper.convertToString( result.get("res_code"));
					if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
						Map<String , Object> data = (Map<String, Object>) result.get("body");
						List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("bus_info_list");
						
						// bus_time and no_run_count are kept even while buses are running; with no
						// buses and bus_time "1", the not-running count is forced to "0".
						busTime = StringHelper.convertToString(data.get("bus_time"));
						noRunCount = StringHelper.convertToString(data.get("no_run_count"));
						//没车运行
						if(list == null || list.size() == 0){
							if("1".equals(busTime))
								noRunCount= "0";
							mHandler.sendEmptyMessage(MSG_NO_BUS_ONLINE);
						}
						// busList is emptied and refilled in place, so the row maps built by
						// setInfoList, which hold this same list, see the new buses.
						if(busList == null)
							busList = new ArrayList<>();
						else
							busList.clear();
						
						if(list != null){
							busList.addAll(list);
							Log.e("busList", StringHelper.convertToString(busList));
							// Posted even for an empty list, so the rows drop the old buses;
							// refershLineInfo then skips the nearest-bus math.
							mHandler.sendEmptyMessage(MSG_REFRESH_BUSLIST);
							
						}else{
							Log.e("GetBusInfoTask", "查询出错！！！！");
						}
					}else{
						Log.e("GetBusInfoTask", StringHelper.convertToString(result.get("res_msg")));
					}
				}else {
					// A null reply, which comes from an exception in the request, shows a network
					// toast; the timer keeps polling.
					Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
			}
			
	    }
	  
	  class RecyclerViewListener extends RecyclerView.OnScrollListener {

          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
              super.onScrolled(recyclerView, dx, dy);
              if (move) {
                  move = false;
                  //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                  int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                  if (n >= 0 && n < bus_recycleView.getChildCount()) {
                      //获取要置顶的项顶部离RecyclerView顶部的距离
                      int top = bus_recycleView.getChildAt(n).getTop();
                      //最后的移动
                      bus_recycleView.scrollBy(0, top);
                  }
              }
          }

	  }

	  class GetLineAdInfoTask extends AsyncTask<String, Void,Map<String, Object>>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			private String isUpDown;
			private String positionId;

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				
				IcityDataApi api = new IcityDataApi();
				isUpDown  = params[0];
				positionId = params[1];

				try {
					// The ad body is read from "data", not from "body" as in the other replies.
					Map<String, Object> result = api.getBusAdInfo(getUserId_2(),getUserAccount(),positionId);
					String resultCode =StringHelper.convertToString( result.get("res_code"));
					if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
						Map<String , Object> body = (Map<String, Object>) result.get("data");
						return body;
					}else{
						Log.e("GetLineAdInfoTask", StringHelper.convertToString(result.get("res_msg")));
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			/**
			 * The ad map goes into upAdInfo or downAdInfo according to the direction param and
			 * replaces its entries in place; a null or empty reply keeps the previous ad.
			 */
			protected void onPostExecute(Map<String, Object> result){
				super.onPostExecute(result);
				
				if(result != null && !result.isEmpty()){
					if("1".equals(isUpDown)){
						if(upAdInfo == null)
							upAdInfo = new HashMap<>();
						else
							upAdInfo.clear();
						upAdInfo.putAll(result);
						mHandler.sendEmptyMessage(MSG_UP_AD);
					}
					else if("0".equals(isUpDown)){
						if(downAdInfo == null)
							downAdInfo = new HashMap<>();
						else
							downAdInfo.clear();
						downAdInfo.putAll(result);
						mHandler.sendEmptyMessage(MSG_DOWN_AD);
					}
				}
				
			}
	  }
	  
	  class GetLineStationTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

			private String lineNo_t;
			private String isUpDown_t;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<Map<String, Object>> doInBackground(String... params) {
				Log.v("GetLineInfoTask",
						"doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
				IcityDataApi api = new IcityDataApi();
				lineNo_t = params[0];
				isUpDown_t = params[1];

				try {
					Map<String, Object> result = api.getBusLineInfo(getUserId_2(),getUserAccount(),lineNo_t,isUpDown_t);
					String resultCode =StringHelper.convertToString( result.get("res_code"));
					if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
						Map<String , Object> body = (Map<String, Object>) result.get("body");
						// These fields and the adapter are set here on the background thread. A
						// missing line_ad_info clears the stored ad and saves none.
						line_ad_info = (Map<String, Object>) body.get("line_ad_info");
						line_recommend_ads = (List<Map<String, Object>>) body.get("line_recommend_ads");
						//设置转乘广告
						busStationAdapter.setLineAdInfo(line_ad_info);
						if("1".equals(isUpDown_t)){
							removeUpLineAdInfo();
							if(line_ad_info != null)
								saveUpLineAdInfo(line_ad_info);
						}else{
							removeDownLineAdInfo();
							if(line_ad_info != null)
								saveDownLineAdInfo(line_ad_info);
						}
						return (List<Map<String, Object>>) body.get("line_info_list");
					}else{
						Log.e("GetLineInfoTask", StringHelper.convertToString(result.get("res_msg")));
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			@Override
			protected void onPostExecute(List<Map<String, Object>> result) {
				super.onPostExecute(result);
				// The list object is refilled in place, and the matching handler message then
				// resolves the wait stop and starts polling; dealAdThings runs for either
				// direction.
				if (result != null) {
					if("1".equals(isUpDown_t)){
						if(upStationList == null)
							upStationList = new ArrayList<>();
						else
							upStationList.clear();
						upStationList.addAll(result);
						mHandler.sendEmptyMessage(MSG_GET_UP_STATION_INFO);
					}else if("0".equals(isUpDown_t)){
						if(downStationList == null)
							downStationList = new ArrayList<>();
						else
							downStationList.clear();
						downStationList.addAll(result);
						mHandler.sendEmptyMessage(MSG_GET_DOWN_STATION_INFO);
					}
					dealAdThings();
				}
				else{

					mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					// A failed station request offers a retry of both directions' station lists.
					connectErrorTip(1);
				
				}
			}
		}
	  
	  /**
	   * Brings item n to the start of the strip. At or before the first visible item, a plain
	   * scroll does it; a visible item is moved by its offset; past the last visible item it
	   * scrolls to n and sets move, so RecyclerViewListener finishes on the next scroll event.
	   */
	  private void moveToPosition(int n) { 
		  mIndex = n; 
		  int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition(); 
		  int lastItem = mLinearLayoutManager.findLastVisibleItemPosition(); 
		  if (n <= firstItem) { 
			  bus_recycleView.scrollToPosition(n); 
		  } else if (n <= lastItem) { 
			  int top = bus_recycleView.getChildAt(n - firstItem).getTop(); 
			  bus_recycleView.scrollBy(0, top); 
		  } else { 
			  bus_recycleView.scrollToPosition(n); 
			  move = true; 
		  } 
	  } 
	  @Override
	  protected void onDestroy() {
		  // An active reminder ends with the screen. The timer is cancelled and nulled so that no
		  // further polling task can be scheduled, and any popup still open is closed.
		  clearNotify(NOTIFY_ID);
		  stopTimerTask();
		  if(timer != null){
			  timer.cancel();
			  timer = null;
		  }
		  if(connectWin != null && connectWin.isShowing()){
				connectWin.dismiss();
		  }
		  if(confirmWin != null && confirmWin.isShowing()){
			  confirmWin.dismiss();
		  }
		  super.onDestroy();
	  }

/**
 * 公告进入的动画
 * @return
 */
	public Animation getAlphaAnimationIn() {
		// Paired with getAlphaAnimationOut, each lasting 2 s, so one full blink of the notice icon
		// takes 4 s.
		Animation animation = new AlphaAnimation(	 1.0f, 0.0f);//alpha，从1.0到0.0
		animation.setInterpolator(new DecelerateInterpolator());// 减速

		animation.setDuration(2000);//动画持续时间，时间越短播放速度越快
		return animation;
	}
	/**
	 *公告消失的动画
	 * @return
	 */
	public Animation getAlphaAnimationOut() {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);//alpha，从0.0到1.0
		animation.setInterpolator(new DecelerateInterpolator());// 减速
		animation.setDuration(2000);//动画持续时间，时间越短播放速度越快
		return animation;
	}
}
