/*
 * Shows one bus line's stations and live bus positions for either direction, lets the user pick a
 * waiting station, and raises arrival reminders. onCreate requests the line summary for both
 * directions ("1" up, "0" down) through GetLinesListTask, then switches into the starting
 * direction. That switch loads stations through GetLineInfoTask, fetches bus positions through
 * GetBusInfoTask and schedules GetBusInfoTimerTask to repeat the fetch every TIMER_TIME ms. Task
 * results go into the up/down fields and reach the views through mHandler messages, which read
 * isUpDown when handled to pick the direction's data. A bus refresh with buses feeds busRemind,
 * which posts notifications through send, and getNearBusInfo, which writes the arrival text
 * through setBusTip. Favourites are JSON copies of the line map kept in a private
 * SharedPreferences file under one of four slot keys.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartbus.custom.CollectLinePopuWin;
import com.bribetor.icity.ui.smartbus.custom.ConfirmPopuWindow;
import com.bribetor.icity.ui.smartbus.custom.MenuPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.AutoScrollTextView;
import com.bribetor.icity.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 智慧公交--智慧公交线路信息
 * 
 */
@SuppressLint("HandlerLeak")
public class SmartBusLineInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Same object as this, set in onCreate and used wherever an Activity context or the
	 * BaseActivity helpers such as openAdDesc and viewClick are needed.
	 */
	private BaseActivity context;

	/**
	 * Id of the single reminder notification; send replaces it and clearNotify cancels it.
	 */
	private static final int NOTIFY_ID = 0;

	/**
	 * mHandler message codes; codes 6, 7 and 8 are sent as bare numbers elsewhere in this class.
	 */
	private static final int MSG_SET_LINE_INFO = 0;

	private static final int MSG_SHOW_DIALOG = 2;

	private static final int MSG_SET_TIME = 3;

	private static final int MSG_REFRESH_ADAPTER = 4;

	private static final int MSG_REFRESH_LIST = 5;

	private static final int MSG_SET_AD = 9;

	/**
	 * 自动刷新到站信息的时间
	 */
	private static final int TIMER_TIME = 5000;

	/** 标题 */
	private TextView topTitle;

	/** 收藏按钮 */
	private TextView collectBtn;

	/** 地图 */
	private TextView toMapTitle;

	/** 线路信息 */
	private TextView lineInfo;
	/** 线路公交时间 */
	private TextView lineTime;

	/** 公交到站信息相关 */
	private TextView busInfo, stationInfo, busTimeInfo;

	/** 线路列表 */
	private HorizontalListView busListView;

	/** 底部线路站点适配 */
	private BusStationAdapter busStationAdapter;

	/** 更多站点 */
	private RelativeLayout moreLinesLayout;

	/** 更多车辆 */
	private RelativeLayout moreBusesLayout;

	/** 线路上下行切换 */
	private RelativeLayout switchUpDown;

	/** 线路上下行 */
	private Map<String, Object> upLine = null;
	/**
	 * Line summary per direction, taken from the first entry GetLinesListTask returns; an empty
	 * map marks a direction with no lines and blocks switching to it, while null means not loaded
	 * yet.
	 */
	private Map<String, Object> downLine = null;

	/** 线路站点信息集合 */
	private List<Map<String, Object>> upList = null;
	/**
	 * Station lists per direction, index-aligned with the horizontal list; null until
	 * GetLineInfoTask for that direction succeeds, which lets a later direction switch reuse the
	 * loaded list.
	 */
	private List<Map<String, Object>> downList = null;

	/** 广告信息 */
	private Map<String, Object> upAdInfo = null;
	/**
	 * Ad data per direction from GetLineAdInfoTask; the ad view shows it only while that direction
	 * is current.
	 */
	private Map<String, Object> downAdInfo = null;

	/** 线路公交信息集合 */
	private List<Map<String, Object>> busList = null;

	/** 当前线路是否为上行 */
	private boolean isUpDown = true;

	/**
	 * Zero-based index of the chosen waiting station in the current direction's list, -1 when
	 * none; busRemind and getNearBusInfo add one to get a stop number.
	 */
	private int waitPos = -1;
	/**
	 * Name of the waiting station; starts as the stationName extra and is matched by name after
	 * each adapter rebuild, so the choice carries across a direction switch when both lists hold
	 * that name.
	 */
	private String waitStation = null;
	/**
	 * Station map of the waiting stop, set by the item click, getPositionByName and
	 * getNearStation.
	 */
	private Map<String, Object> waitMap = null;

	/**
	 * Dismissible banner that shows the current direction's TIP text.
	 */
	private RelativeLayout topRl;
	private AutoScrollTextView topTv;
	private ImageView topClose;

	/** 自动刷新站点定时器 */
	private Timer timer = new Timer();

	/**
	 * Current repeating bus refresh; a fresh instance is made on every restart because a cancelled
	 * TimerTask cannot be scheduled again.
	 */
	private GetBusInfoTimerTask timerTask = null;

	/** 乘车提醒 */
	private RelativeLayout remindRl;

	/** 是否提示 */
	private boolean isRemind = false;

	/** 提醒类型 */
	private int remindType = 0;

	/** 上车提醒对话框 */
	private ConfirmPopuWindow confirmWin = null;

	/** 网络连接错误提示 */
	private ConfirmPopuWindow connectWin = null;

	/**
	 * Screen size in pixels, passed to the popup windows and used to size the ad banner.
	 */
	private int screenWidth;
	private int screenHeight;

	/** 当前到站时间 */
	private String busTime = "0";

	/**
	 * Count string from the bus response, handed to BusStationAdapter; reset to "0" when bus_time
	 * is "1" and no buses come back.
	 */
	private String noRunCount = "0";

	/**
	 * Saved waitPosition of the favourite for the current direction, or -1; given to the adapter
	 * as its collect position.
	 */
	private int collectStationPos = -1;

	/**
	 * Intent extras; lineUpDown picks the starting direction and stationName seeds waitStation.
	 */
	private String lineNo;
	private String lineName;
	private String lineUpDown;
	private String stationName;

	/** 广告容器 */
	private RelativeLayout adLayout;

	/** 广告显示 */
	private WebView adWebView;

	/** 是否显示顶部提示 */
	private boolean upTipIsShow = true;
	/**
	 * Per-direction banner visibility, first taken from TIP_IS_SHOW and then cleared when the user
	 * closes the banner for that direction.
	 */
	private boolean downTipIsShow = true;

	/**
	 * Per-direction banner text from each line's TIP field.
	 */
	private String upTip = "";
	private String downTip = "";

	/**
	 * requestWindowFeature must run before setContentView. The direction flag is first set to the
	 * opposite of the target so getUpLineStations or getDownLineStations takes its full switch
	 * path (flip the flag, load stations, fetch buses, start the timer); e.g. extra "1" sets
	 * isUpDown false, then getUpLineStations flips it to true. A missing or empty extra starts on
	 * the up direction.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_bus_line_info);
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 获取参数
		Intent intent = getIntent();
		lineNo = intent.getStringExtra("lineNo");
		lineName = intent.getStringExtra("lineName");
		lineUpDown = intent.getStringExtra("isUpDown");
		stationName = intent.getStringExtra("stationName");
		waitStation = stationName;
		initView();
		// Both directions' summaries are requested up front, so upLine and downLine are ready for
		// the header text and for the one-way check when switching.
		new GetLinesListTask().execute(new String[] { lineNo, "1" });
		new GetLinesListTask().execute(new String[] { lineNo, "0" });
		// Sets the favourite label and collectStationPos from the extra before any station adapter
		// exists, so the first adapter can mark the saved station.
		initCollectView(lineUpDown);
		if (!StringUtils.isEmpty(lineUpDown)) {
			if ("1".equals(lineUpDown)) {
				isUpDown = false;
				getUpLineStations();
			} else if ("0".equals(lineUpDown)) {
				isUpDown = true;
				getDownLineStations();
			}
		} else {
			isUpDown = false;
			getUpLineStations();
		}
	}

	/**
	 * waitPos is still -1 here, so message 7 shows the arrival views with placeholder text until a
	 * station is chosen. A station click acts only when the station changes: it stores the new
	 * choice, repaints the adapter and restarts the bus timer with zero delay, so the new stop
	 * gets bus data at once and then every TIMER_TIME ms.
	 */
	private void initView() {
		busListView = (HorizontalListView) findViewById(R.id.bus_list_view);
		topTitle = (TextView) findViewById(R.id.centerTitle);
		collectBtn = (TextView) findViewById(R.id.rightButton);
		toMapTitle = (TextView) findViewById(R.id.shareButton);
		toMapTitle.setVisibility(View.VISIBLE);
		collectBtn.setVisibility(View.VISIBLE);
		lineInfo = (TextView) findViewById(R.id.line_info);
		lineTime = (TextView) findViewById(R.id.line_time);
		busInfo = (TextView) findViewById(R.id.bus_info);
		stationInfo = (TextView) findViewById(R.id.station_info);
		busTimeInfo = (TextView) findViewById(R.id.bus_time_info);

		moreLinesLayout = (RelativeLayout) findViewById(R.id.more_lines_layout);
		moreBusesLayout = (RelativeLayout) findViewById(R.id.more_buses_layout);
		switchUpDown = (RelativeLayout) findViewById(R.id.switch_up_down);

		remindRl = (RelativeLayout) findViewById(R.id.bus_remind_layout);

		topRl = (RelativeLayout) findViewById(R.id.topRl);
		topTv = (AutoScrollTextView) findViewById(R.id.topTv);
		topClose = (ImageView) findViewById(R.id.topClose);
		topClose.setOnClickListener(this);

		toMapTitle.setOnClickListener(this);
		moreLinesLayout.setOnClickListener(this);
		moreBusesLayout.setOnClickListener(this);
		switchUpDown.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		remindRl.setOnClickListener(this);

		topTitle.setText(lineName);
		toMapTitle.setText("地图");
		collectBtn.setText("收藏");

		if (waitPos == -1) {
			mHandler.sendEmptyMessage(7);
			busInfo.setText("暂无车辆信息");
			stationInfo.setText("请选择候车站点");
		}
		busListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list of the direction currently shown, the same list the
				// adapter was built from.
				if (isUpDown) {
					waitMap = upList.get(position);
				} else {
					waitMap = downList.get(position);
				}
				if (waitPos != position) {
					waitPos = position;
					waitStation = StringHelper.convertToString(waitMap.get("STATION_NAME"));
					setWiatStationInfo(waitStation);
					busStationAdapter.setWaitPos(position);
					busStationAdapter.notifyDataSetChanged();
					// 重新启动定时器
					stopTimerTask();
					timerTask = new GetBusInfoTimerTask();
					timer.schedule(timerTask, 0, TIMER_TIME);
				}
			}
		});

		initAdView();
	}

	/**
	 * Sizes the ad banner to the full screen width and 0.55 of it in height, e.g. 1080 px wide
	 * gives 594 px high; the overlay text opens the current direction's ad only when its data is
	 * loaded and non-empty.
	 */
	private void initAdView() {
		adLayout = (RelativeLayout) findViewById(R.id.city_server_banner);
		adWebView = (WebView) findViewById(R.id.ad_web_view);
		TextView adClickTv = (TextView) findViewById(R.id.ad_click_tv);
		ViewGroup.LayoutParams rlp = adLayout.getLayoutParams();
		rlp.width = screenWidth;
		rlp.height = (int) (screenWidth * 0.55f);
		adLayout.setLayoutParams(rlp);
		adClickTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUpDown) {
					if (upAdInfo != null && !upAdInfo.isEmpty()) {
						context.openAdDesc(upAdInfo);
					}
				} else {
					if (downAdInfo != null && !downAdInfo.isEmpty()) {
						context.openAdDesc(downAdInfo);
					}
				}
			}
		});
		initAdWebView(adWebView);
	}

	/**
	 * Enables JavaScript with file access turned off, keeps every link click inside the same view
	 * by loading it there and returning true, and shows the default ad URL until line ad data
	 * arrives.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(final WebView webView) {
		WebSettings webSettings = webView.getSettings();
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
				webView.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(Configuration.getBusDefaultAdUrl());
	}

	/**
	 * SHOW_TYPE "2" means SHOW_CONTENT is an HTML fragment, wrapped in a body with 25px line
	 * height and loaded as data; any other type loads SHOW_CONTENT as a URL. A null or empty map,
	 * or blank content, falls back to the default ad URL.
	 */
	private void setAdContent(Map<String, Object> newsAd) {
		if (newsAd != null && !newsAd.isEmpty()) {
			String showContent = StringHelper.convertToString(newsAd.get("SHOW_CONTENT"));
			String showType = StringHelper.convertToString(newsAd.get("SHOW_TYPE"));
			if (StringUtils.isNotBlank(showContent)) {
				if ("2".equals(showType)) {
					String body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent + "</body></html>";
					adWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
				} else {
					adWebView.loadUrl(showContent);
				}
			} else {
				adWebView.loadUrl(Configuration.getBusDefaultAdUrl());
			}
		} else {
			adWebView.loadUrl(Configuration.getBusDefaultAdUrl());
		}
	}

	/**
	 * Refreshes the favourite label and collectStationPos for the current direction after a
	 * switch, mapping isUpDown true to "1" and false to "0"; with no saved slot the position goes
	 * back to -1, so the adapter built next marks nothing.
	 */
	private void initCollectView() {
		boolean isUpDown;
		if (this.isUpDown) {
			isUpDown = true;
		} else {
			isUpDown = false;
		}
		String type = isExistCollect(lineNo, (isUpDown ? "1" : "0"));
		if (type != null) {
			collectBtn.setText("取消收藏");
			String info = getCollectLineInfo(type);
			collectStationPos = getCollectStationPos(info);
		} else {
			collectBtn.setText("收藏");
			collectStationPos = -1;
		}
	}

	/**
	 * Startup variant that takes the direction code from the intent extra; it leaves
	 * collectStationPos at its initial -1 when nothing is saved.
	 */
	private void initCollectView(String lineUpDown) {
		String type = isExistCollect(lineNo, lineUpDown);
		if (type != null) {
			collectBtn.setText("取消收藏");
			String info = getCollectLineInfo(type);
			collectStationPos = getCollectStationPos(info);
		} else {
			collectBtn.setText("收藏");
		}
	}

	/**
	 * lineIsUpDown is the direction code of the view shown ("1" up, "0" down), used for favourites
	 * and passed on to the map and bus list screens.
	 */
	@Override
	public void onClick(View v) {
		String lineIsUpDown;
		if (isUpDown) {
			lineIsUpDown = "1";
		} else {
			lineIsUpDown = "0";
		}
		switch (v.getId()) {
		case R.id.shareButton:
			Intent intent = new Intent();
			intent.setClass(context, SmartBusAMapActivity.class);
			intent.putExtra("lineNo", lineNo);
			intent.putExtra("lineName", lineName);
			intent.putExtra("isUpDown", lineIsUpDown);
			startActivity(intent);
			context.viewClick(context, "Event_Bus_Map_Click");
			break;
		case R.id.rightButton:
			// The favourite button toggles: a saved slot for this line and direction is deleted,
			// otherwise a waiting station must be chosen before the slot picker opens.
			String type = isExistCollect(lineNo, lineIsUpDown);
			if (type != null) {
				deleteCollectLineInfo(type);
				collectBtn.setText("收藏");
				busStationAdapter.setCollectPos(-1);// 取消收藏
				busStationAdapter.notifyDataSetChanged();
			} else {
				if (waitPos == -1) {
					Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
				} else {
					collectLine();// 添加收藏
				}
			}
			context.viewClick(context, "Event_Bus_Collection");
			break;
		case R.id.topClose:
			// Closing the banner is remembered only for the current direction, so
			// MSG_SET_LINE_INFO keeps it hidden when the user returns to that direction.
			topRl.setVisibility(View.GONE);
			if (isUpDown) {
				upTipIsShow = false;
			} else {
				downTipIsShow = false;
			}
			break;
		case R.id.more_lines_layout:
			context.viewClick(context, "Event_Bus_Same_Station_Click");
			if (waitPos == -1) {
				Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
			} else {
				Intent stationIntent = new Intent();
				stationIntent.setClass(context, SmartBusLineListActivity.class);
				stationIntent.putExtra("station_name", waitStation);
				startActivity(stationIntent);
			}
			break;
		case R.id.switch_up_down:
			context.viewClick(context, "Event_Bus_Turn_Click");
			// Switching direction clears any active reminder and its notification.
			if (isRemind) {
				clearNotify(NOTIFY_ID);
			}
			if (!isUpDown) {
				// Only an empty map, set when GetLinesListTask got no lines for that direction,
				// blocks the switch; a null map still switches. The break leaves the switch
				// statement and skips initCollectView.
				if (upLine != null && upLine.size() == 0) {
					Toast.makeText(context, "该线路是单向线路,无法切换方向~~~~", Toast.LENGTH_LONG).show();
					break;
				} else {
					getUpLineStations();
					setAdContent(upAdInfo);
				}
			} else {
				if (downLine != null && downLine.size() == 0) {
					Toast.makeText(context, "该线路是单向线路,无法切换方向~~~~", Toast.LENGTH_LONG).show();
					break;
				} else {
					getDownLineStations();
					setAdContent(downAdInfo);
				}
			}
			// Re-reads the favourite state for the new direction; it runs before the queued
			// adapter rebuild, which then picks up the new collectStationPos.
			initCollectView();
			break;
		case R.id.more_buses_layout:
			context.viewClick(context, "Event_Bus_More_Bus");
			if (waitPos == -1) {
				Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
			} else {
				Intent busIntent = new Intent();
				busIntent.setClass(context, SmartBusesInfoActivity.class);
				busIntent.putExtra("lineNo", lineNo);
				busIntent.putExtra("lineName", lineName);
				busIntent.putExtra("isUpDown", lineIsUpDown);
				busIntent.putExtra("waitPos", waitPos);
				// The bus list screen gets the current direction's line and station data
				// serialized as JSON, plus the waiting index.
				if (isUpDown) {
					busIntent.putExtra("lineInfo", JSONUtil.writeMapJSON(upLine));
					busIntent.putExtra("stationsInfo", JSONUtil.writeListMapJSONObject(upList));
				} else {
					busIntent.putExtra("lineInfo", JSONUtil.writeMapJSON(downLine));
					busIntent.putExtra("stationsInfo", JSONUtil.writeListMapJSONObject(downList));
				}
				startActivity(busIntent);
			}
			break;
		case R.id.bus_remind_layout:
			context.viewClick(context, "Event_Bus_Mention");
			// The remind panel toggles: an active reminder is cleared, otherwise a waiting station
			// is needed before the reminder type menu opens.
			if (isRemind) {
				clearNotify(NOTIFY_ID);
			} else {
				if (waitPos != -1) {
					remindBus();
				} else {
					Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 乘车提醒
	 */
	private void remindBus() {
		// The menu order defines remindType: index 0 is the arriving-now reminder and indices 1 to
		// 3 mean that many stops away, the gap busRemind compares against.
		ArrayList<String> list = new ArrayList<String>();
		list.add("即将到站");
		list.add("距离一站");
		list.add("距离两站");
		list.add("距离三站");
		final MenuPopuWindow win = new MenuPopuWindow(context, remindRl, list, screenWidth, screenHeight);
		win.setOnBackKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				win.dismiss();
				return true;
			}
		});
		win.setOnItemListner(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a type posts the quiet ongoing notification (type "0") and arms
				// busRemind for the following bus refreshes.
				remindType = position;
				send("0", NOTIFY_ID);
				isRemind = true;
				win.dismiss();
				Toast.makeText(context, "提醒已开启", Toast.LENGTH_SHORT).show();
				context.viewClick(context, "Event_Bus_Mention_" + position);
			}
		});
		win.setOutSideClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	/**
	 * 停止定时任务
	 */
	private void stopTimerTask() {
		// Cancels only the task; the shared Timer keeps running so a new GetBusInfoTimerTask can
		// be scheduled on it.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 获取上行状态
	 */
	private void getUpLineStations() {
		// Acts fully only when switching from down to up. The flag is set first because the queued
		// handler messages read it. Cached up stations are shown, or fetched if absent, buses are
		// fetched now, and the timer restarts with a TIMER_TIME first delay since a fetch was just
		// issued. When already on up it only refreshes buses once.
		if (!isUpDown) {
			isUpDown = true;
			mHandler.sendEmptyMessage(MSG_SET_TIME);// 显示时间
			mHandler.sendEmptyMessage(MSG_SET_LINE_INFO);// 显示线路信息
			if (upList == null) {
				new GetLineInfoTask().execute(new String[] { lineNo, "1" });
			} else {
				mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);// 自动搜索附近上行站点
			}
			new GetBusInfoTask().execute(new String[] { lineNo, "1" });
			// 自动刷新上行车辆信息
			stopTimerTask();
			timerTask = new GetBusInfoTimerTask();
			timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		} else {
			new GetBusInfoTask().execute(new String[] { lineNo, "1" });
		}
	}

	/**
	 * 获取下行状态
	 */
	private void getDownLineStations() {
		// Mirror of getUpLineStations for the down direction, using direction code "0".
		if (isUpDown) {
			isUpDown = false;
			mHandler.sendEmptyMessage(MSG_SET_TIME);
			mHandler.sendEmptyMessage(MSG_SET_LINE_INFO);
			if (downList == null) {
				new GetLineInfoTask().execute(new String[] { lineNo, "0" });
			} else {
				mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
			}
			new GetBusInfoTask().execute(new String[] { lineNo, "0" });
			// 自动刷新下行车辆信息
			stopTimerTask();
			timerTask = new GetBusInfoTimerTask();
			timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		} else {
			new GetBusInfoTask().execute(new String[] { lineNo, "0" });
		}
	}

	/**
	 * 获取离当前位置最近的站点
	 */
	private int getNearStation(List<Map<String, Object>> list) {
		// Each station's coordinates are converted with DistanceUtil.baidu2Gaode before measuring
		// against the cached location; a strictly smaller distance wins, so ties keep the earlier
		// station. As side effects it sets waitStation and waitMap to the winner. The result is
		// its LABEL_NO minus one, e.g. LABEL_NO 4 returns index 3, while LABEL_NO 0 returns 0.
		// With either cached coordinate 0, or an empty list, it returns -1.
		int position = -1;
		int labelNo = 0;
		String name = null;
		double dis = -1;
		if (Cache.LOCATION_LATITUDE != 0 && Cache.LOCATION_LONGITUDE != 0) {
			for (Map<String, Object> map : list) {
				double stationLat = StringHelper.convertToDouble(map.get("STATION_LAT"));
				double stationLng = StringHelper.convertToDouble(map.get("STATION_LNG"));
				labelNo = StringHelper.convertToInt(map.get("LABEL_NO"));
				name = StringHelper.convertToString(map.get("STATION_NAME"));
				// 转换成高德坐标系
				LatLng stationBDLL = DistanceUtil.baidu2Gaode(context, stationLat, stationLng);
				double distance = DistanceUtil.getDistance(stationBDLL.latitude, stationBDLL.longitude,
						Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
				if (dis == -1 || distance < dis) {
					dis = distance;
					position = labelNo;
					waitStation = name;
					waitMap = map;
				}
			}
		} else {
			Log.e("getNearStation", "-----定位信息出错");
		}
		if (position > 0) {
			position = position - 1;
		}
		return position;
	}

	/**
	 * 获取最近的车辆信息
	 */
	private void getNearBusInfo() {
		// position is the one-based waiting stop, e.g. waitPos 4 gives 5. Buses whose
		// BUS_IS_STATION magnitude exceeds it are skipped. A positive value v gives gap position -
		// v, e.g. 3 gives 2; a negative value gives position - |v| too, except v equal to
		// -position. That case and 0 keep curDis from the previous bus, or -1 for the first. With
		// no waiting stop or no matching bus, setBusTip gets -1.
		int minDis = -1;
		int minIsStation = -1;
		Map<String, Object> minMap = new HashMap<String, Object>();
		if (waitPos != -1) {
			int position = waitPos + 1;
			int isStation = 0;
			int curDis = -1;
			for (Map<String, Object> map : busList) {
				isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));// 是否进站
				if (Math.abs(isStation) <= position) {
					// 设置车到当前站点的距离
					if (isStation < -0) {
						if (0 - position != isStation) {
							curDis = position - Math.abs(isStation);
						}
					} else if (isStation > 0) {
						curDis = position - Math.abs(isStation);
					}
					if (minDis == -1 || curDis < minDis) {
						minDis = curDis;
						minIsStation = isStation;
						minMap.putAll(map);
					}
				}
			}
		}
		setBusTip(minDis, minIsStation, minMap);
	}

	/**
	 * 乘车是否提醒
	 */
	private void busRemind() {
		// Fires the alarm at most once per bus: buses whose BUS_NO equals busNo are skipped, and
		// the first match sets busNo and ends the loop. remindType 0 matches a negative
		// BUS_IS_STATION whose magnitude plus one equals the one-based stop, e.g. stop 6 matches
		// -5. Types 1 to 3 match a positive value exactly remindType below it, e.g. stop 6 with
		// type 2 matches 4.
		int position = waitPos;
		String no;
		if (isRemind && waitPos != -1) {
			position = position + 1;
			int isStation = 0;
			for (Map<String, Object> map : busList) {
				isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));// 是否进站
				no = StringHelper.convertToString(map.get("BUS_NO"));
				if (busNo != null && busNo.equals(no)) {
					Log.v("-----", "-------已提醒过该车");
				} else {
					if (remindType == 0) {
						// 即将到站
						if (isStation < 0 && (Math.abs(isStation) + 1) == position) {
							// 到站
							send("1", NOTIFY_ID);
							busNo = no;
							break;
						}
					} else {
						if (isStation > 0) {
							// 还没进站，提醒
							if ((position - isStation) == remindType) {
								send("1", NOTIFY_ID);
								busNo = no;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 确认到站提醒
	 */
	private void confirmRemind() {
		// Builds the dialog only when none is showing, so repeated alarms do not stack windows.
		// Type 0 uses the arriving-now text with the line name; other types add the station name
		// and stop count. Cancel swaps the loud notification for the quiet one and clears busNo so
		// a bus can trigger again while isRemind stays true; confirm ends the reminder through
		// clearNotify.
		if (confirmWin == null || !confirmWin.isShowing()) {
			confirmWin = new ConfirmPopuWindow(context, remindRl, screenWidth, screenHeight);
			confirmWin.setTitle("爱城市到站提醒");
			String msg = "";
			if (remindType == 0) {
				msg = context.getResources().getString(R.string.smart_bus_remind_info_txt1, lineName);
			} else {
				msg = context.getResources()
						.getString(R.string.smart_bus_remind_info_txt, lineName, waitStation, remindType);
			}
			confirmWin.setAlertMsg(msg);

			confirmWin.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(NOTIFY_ID);
					send("0", NOTIFY_ID);
					busNo = null;
					confirmWin.dismiss();
				}
			});

			confirmWin.setConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearNotify(NOTIFY_ID);
					confirmWin.dismiss();
				}
			});
		}
	}

	/** 错误提示类型(0:重新加载线路和站点信息; 1:重新加载站点信息) */
	int tipType = -1;

	/**
	 * 网络连接错误提示
	 */
	private void connectErrorTip(int flag) {
		// Once a full reload (0) is requested, tipType stays 0, so a later station-only failure
		// (1) cannot narrow it; e.g. calls with 0 then 1 keep 0. A new window is built only when
		// none is showing, and its confirm handler reads tipType at click time. Cancel closes the
		// activity.
		if (tipType != 0) {
			tipType = flag;
		}
		if (connectWin == null || !connectWin.isShowing()) {
			connectWin = new ConfirmPopuWindow(context, remindRl, screenWidth, screenHeight);
			connectWin.setTitle("爱城市提醒");
			connectWin.setAlertMsg("未查到数据，请检查网络连接~~~~");
			connectWin.setCacleText("取消");
			connectWin.setConfirmText("重新加载");
			connectWin.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					connectWin.dismiss();
					finish();
				}
			});
			connectWin.setConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					connectWin.dismiss();
					// A full reload re-requests both directions' summaries and the current
					// direction's stations; a station reload repeats only the latter.
					if (tipType == 0) {
						// 重新加载
						new GetLinesListTask().execute(new String[] { lineNo, "1" });
						new GetLinesListTask().execute(new String[] { lineNo, "0" });
						if (isUpDown) {
							new GetLineInfoTask().execute(new String[] { lineNo, "1" });
						} else {
							new GetLineInfoTask().execute(new String[] { lineNo, "0" });
						}
					} else if (tipType == 1) {
						if (isUpDown) {
							new GetLineInfoTask().execute(new String[] { lineNo, "1" });
						} else {
							new GetLineInfoTask().execute(new String[] { lineNo, "0" });
						}
					}
				}
			});
		}
	}

	/**
	 * 添加收藏
	 */
	private void collectLine() {
		// Opens the slot picker anchored to the title; each of the four layouts maps to one
		// preference key, and picking one dismisses the picker and saves under that key. Back
		// dismisses only on KEYCODE_BACK.
		final CollectLinePopuWin win = new CollectLinePopuWin(context, topTitle, screenWidth, screenHeight);
		win.setOnBackKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					win.dismiss();
					result = true;
				}
				return result;
			}
		});
		win.setLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.work_layout:
					win.dismiss();
					saveCollectLineInfo("collect_line_work");
					break;
				case R.id.school_layout:
					win.dismiss();
					saveCollectLineInfo("collect_line_school");
					break;
				case R.id.home_layout:
					win.dismiss();
					saveCollectLineInfo("collect_line_home");
					break;
				case R.id.other_layout:
					win.dismiss();
					saveCollectLineInfo("collect_line_other");
					break;
				default:
					break;
				}
			}
		});
		win.setOutSideClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	/**
	 * 保存收藏线路信息
	 */
	private void saveCollectLineInfo(String type) {
		// Saves the current direction's line map as JSON under the chosen slot key, replacing any
		// line saved there. waitPosition and, for a chosen stop, waitStationName are put into
		// upLine or downLine itself before serializing, so those keys also stay in the in-memory
		// map. Without line data it shows a toast and saves nothing.
		SharedPreferences prefs = context.getSharedPreferences("ic_smart_bus_collect_lines", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String info;
		Map<String, Object> map;
		if (isUpDown) {
			if (upLine == null) {
				Toast.makeText(context, "无线路信息,收藏失败~~~~", Toast.LENGTH_SHORT).show();
				return;
			} else {
				upLine.put("waitPosition", waitPos);
				if (waitPos >= 0) {
					map = upList.get(waitPos);
					upLine.put("waitStationName", StringHelper.convertToString(map.get("STATION_NAME")));
				}
				info = JSONUtil.writeMapJSON(upLine);
			}
		} else {
			if (downLine == null) {
				Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT).show();
				return;
			} else {
				downLine.put("waitPosition", waitPos);
				if (waitPos >= 0) {
					map = downList.get(waitPos);
					downLine.put("waitStationName", StringHelper.convertToString(map.get("STATION_NAME")));
				}
				info = JSONUtil.writeMapJSON(downLine);
			}
		}
		editor.putString(type, info);
		// commit writes synchronously, before the label and the adapter's collect mark change.
		editor.commit();
		collectBtn.setText("取消收藏");
		busStationAdapter.setCollectPos(waitPos);
	}

	/**
	 * 是否在收藏
	 * 
	 * @param lineNo
	 * @param isUpDown
	 * @return 收藏类型，未收藏时为null
	 */
	public String isExistCollect(String lineNo, String isUpDown) {
		// Checks the four slot keys in fixed order (work, school, home, other) and returns the
		// first whose saved JSON has the same LINE_NO and LINE_IS_UPDOWN, or null; a line saved in
		// two slots reports only the earlier one.
		String result = null;
		String info = getCollectLineInfo("collect_line_work");
		if (isEquals(info, lineNo, isUpDown)) {
			result = "collect_line_work";
		} else {
			info = getCollectLineInfo("collect_line_school");
			if (isEquals(info, lineNo, isUpDown)) {
				result = "collect_line_school";
			} else {
				info = getCollectLineInfo("collect_line_home");
				if (isEquals(info, lineNo, isUpDown)) {
					result = "collect_line_home";
				} else {
					info = getCollectLineInfo("collect_line_other");
					if (isEquals(info, lineNo, isUpDown)) {
						result = "collect_line_other";
					}
				}
			}
		}
		return result;
	}

	/**
	 * A null info or null lineNo gives false; both saved fields are compared as strings after
	 * StringHelper.convertToString.
	 */
	private boolean isEquals(String info, String lineNo, String isUpDown) {
		if (info != null) {
			Map<String, Object> map = JSONUtil.readJsonMapObject(info);
			if (lineNo != null && lineNo.equals(StringHelper.convertToString(map.get("LINE_NO")))
					&& isUpDown.equals(StringHelper.convertToString(map.get("LINE_IS_UPDOWN")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the saved waitPosition as an int, or -1 when the key is absent.
	 */
	private int getCollectStationPos(String info) {
		Map<String, Object> map = JSONUtil.readJsonMapObject(info);
		Object pos = map.get("waitPosition");
		if (pos == null) {
			return -1;
		}
		return StringHelper.convertToInt(pos);
	}

	/**
	 * 根据候车站站名获取位置
	 */
	private int getPositionByName(String name, List<Map<String, Object>> list) {
		// Returns the index of the first station whose trimmed STATION_NAME equals name and sets
		// waitMap to it, or -1 when none match; name itself is not trimmed, so it must equal the
		// trimmed form exactly.
		int i = 0;
		for (i = 0; i < list.size(); i++) {
			String stationName = StringHelper.convertToString(list.get(i).get("STATION_NAME"));
			if (name.equals(stationName.trim())) {
				waitMap = list.get(i);
				break;
			}
		}
		if (i >= list.size()) {
			return -1;
		}
		return i;
	}

	/**
	 * 界面刷新
	 */
	Handler mHandler = new Handler() {
		// The handler is created on the main thread, and every case reads isUpDown when handled,
		// so a message queued before a direction switch paints the direction current at that
		// moment.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LINE_INFO:// 显示线路站点信息
				if (isUpDown) {
					// Nothing is painted until the summary is loaded; the banner follows the
					// per-direction show flag.
					if (upLine != null) {
						lineInfo.setText(getLineInfo(upLine));
						if (upTipIsShow) {
							topTv.setText(upTip);
							topRl.setVisibility(View.VISIBLE);
						} else {
							topRl.setVisibility(View.GONE);
						}
					}
				} else {
					if (downLine != null) {
						lineInfo.setText(getLineInfo(downLine));
						if (downTipIsShow) {
							topTv.setText(downTip);
							topRl.setVisibility(View.VISIBLE);
						} else {
							topRl.setVisibility(View.GONE);
						}
					}
				}
				break;
			case MSG_SET_TIME:
				if (isUpDown) {
					if (upLine != null) {
						lineTime.setText(getBusTime(upLine));
					}
				} else {
					if (downLine != null) {
						lineTime.setText(getBusTime(downLine));
					}
				}
				break;
			case MSG_SET_AD:
				if (isUpDown) {
					if (upAdInfo != null && !upAdInfo.isEmpty()) {
						setAdContent(upAdInfo);
					}
				} else {
					if (downAdInfo != null && !downAdInfo.isEmpty()) {
						setAdContent(downAdInfo);
					}
				}
				break;
			case MSG_REFRESH_ADAPTER:
				// Resolves the waiting stop for the newly shown list: by saved name first, falling
				// back to the nearest station, or straight to the nearest when no name is set. A
				// -1 result clears the name so the placeholders show.
				if (!StringUtils.isEmpty(waitStation)) {
					if (isUpDown) {
						waitPos = getPositionByName(waitStation, upList);
						if (waitPos == -1) {
							// 自动显示附近站点
							waitPos = getNearStation(upList);
						}
					} else {
						waitPos = getPositionByName(waitStation, downList);
						if (waitPos == -1) {
							// 自动显示附近站点
							waitPos = getNearStation(downList);
						}
					}
				} else {
					if (isUpDown) {
						waitPos = getNearStation(upList);
					} else {
						waitPos = getNearStation(downList);
					}
				}
				if (waitPos != -1) {
					setWiatStationInfo(waitStation);
				} else {
					waitStation = "";
					busInfo.setText("暂无车辆信息");
					stationInfo.setText("请选择候车站点");
				}
				if (isUpDown) {
					// A new adapter is built on every rebuild from the current busList, which is
					// still null until the first bus response arrives.
					busStationAdapter = new BusStationAdapter(context, upList, busList,noRunCount);
				} else {
					busStationAdapter = new BusStationAdapter(context, downList, busList,noRunCount);
				}
				busStationAdapter.setCollectPos(collectStationPos);
				busStationAdapter.setWaitPos(waitPos);
				busListView.setAdapter(busStationAdapter);
				// Scrolls only when the stop is past index 5, by 110 per station, e.g. index 8
				// gives 880.
				if (waitPos != -1 && waitPos > 5) {
					// 候车站点在第5站以后时，滚动站点列表
					busListView.scrollTo(waitPos * 110);
				}
				// Closes the dialog that GetLineInfoTask opened before loading.
				dismissLoadingDialog();
				break;
			case MSG_REFRESH_LIST:
				if (busStationAdapter != null) {
					busStationAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_SHOW_DIALOG:
				startLoadingDialog(context, null);
				break;
			case 6:// 关闭加载框
				dismissLoadingDialog();
				break;
			case 7:// 显示车辆到站信息
				busTimeInfo.setVisibility(View.INVISIBLE);
				busInfo.setVisibility(View.VISIBLE);
				stationInfo.setVisibility(View.VISIBLE);
				break;
			case 8:// 显示发车状态
				busTimeInfo.setVisibility(View.VISIBLE);
				busInfo.setVisibility(View.INVISIBLE);
				stationInfo.setVisibility(View.INVISIBLE);
				// busTime "0", "1" and "-1" choose the departure text; any other value leaves the
				// previous text in place.
				if ("0".equals(busTime)) {
					busTimeInfo.setText("等待发车");
				} else if ("1".equals(busTime)) {
					busTimeInfo.setText("末班车已过");
				} else if ("-1".equals(busTime)) {
					busTimeInfo.setText("首班车尚未发出");
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Formats "first  >  last" from the terminal station fields, or "暂时失联" for a null map.
	 */
	private String getLineInfo(Map<String, Object> map) {
		String result = null;
		if (map == null) {
			result = "暂时失联";
		} else {
			String begin = StringHelper.convertToString(map.get("LINE_STATION_FIRST"));
			String end = StringHelper.convertToString(map.get("LINE_STATION_LAST"));
			result = begin + "  >  " + end;
		}
		return result;
	}

	/**
	 * 是否自动弹出提示
	 * 
	 * @param map
	 * @return
	 */
	private boolean isShowTip(Map<String, Object> map) {
		// True only for a non-null map whose TIP_IS_SHOW is non-zero.
		boolean result = false;
		if (map != null) {
			int isShow = StringHelper.convertToInt(map.get("TIP_IS_SHOW"));
			if (isShow != 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same pattern as getLineInfo, using the first and last departure times.
	 */
	private String getBusTime(Map<String, Object> map) {
		String result = null;
		if (map == null) {
			result = "暂时失联";
		} else {
			String begin = StringHelper.convertToString(map.get("LINE_FIRST_TIME"));
			String end = StringHelper.convertToString(map.get("LINE_LAST_TIME"));
			result = "首班:" + begin + "    末班:" + end;
		}
		return result;
	}

	/**
	 * 显示车辆到站信息
	 * 
	 * @param distance
	 * @param isStation
	 * @param minMap
	 */
	private void setBusTip(int distance, int isStation, Map minMap) {
		// distance 距离几站
		if (distance == 0) {// 车最近的站和当前候车站点相同
			// Gap 0 gives arrived; gap 1 with a negative sign gives arriving. Otherwise the gap is
			// formatted (one less when the sign is negative, e.g. gap 3 with -2 shows 2) and its
			// last occurrence in the text is coloured tomato.
			busInfo.setText("已到站");
		} else if (distance == 1 && isStation < 0) {// 最近的车辆还没进站
			busInfo.setText("即将到站");
		} else {
			// Reached for a negative gap, including the -1 no-bus result, or for gap 1 with sign
			// 0; the text then depends on whether a waiting stop is chosen.
			if (distance <= 1 && (distance != 1 || isStation <= 0)) {
				if (waitPos == -1) {
					busInfo.setText("暂无车辆信息");
				} else {
					busInfo.setText("等待发车");
				}
			} else {
				if (isStation < 0) {
					distance = distance - 1;
				}
				String msg = context.getResources().getString(R.string.smart_bus_bus_info_txt, distance);
				int index = msg.lastIndexOf(String.valueOf(distance));
				SpannableStringBuilder style = new SpannableStringBuilder(msg);
				if (index != -1) {
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tomato)), index,
							index + String.valueOf(distance).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				busInfo.setText(style);
			}
		}
	}

	/**
	 * 获取当前站点车辆距离选中的站点到达的时间
	 * 
	 * @param distance
	 * @param speed
	 * @return
	 */
	private String getEnterTime(double distance, float speed) {
		// Computes 18 * distance / (5 * speed) and shows whole minutes from 60 upward, else whole
		// seconds; e.g. distance 500 and speed 30 give 60, shown as "1分", and distance 100 with
		// speed 30 give 12, shown as "12秒". Zero speed returns an empty string before dividing.
		String result = null;
		if (speed == 0) {
			return "";
		}
		// 1分钟60秒
		float second = (float) (18 * distance / (5 * speed));
		if (second >= 60) {
			result = (int) (second / 60) + "分";
		} else {
			result = (int) second + "秒";
		}
		return result;
	}

	/**
	 * Formats the waiting-stop line and colours the last occurrence of the name; stationName must
	 * be non-null for lastIndexOf.
	 */
	private void setWiatStationInfo(String stationName) {
		String msg = context.getResources().getString(R.string.smart_bus_wait_station_txt, stationName);
		int index = msg.lastIndexOf(stationName);
		SpannableStringBuilder style = new SpannableStringBuilder(msg);
		if (index != -1) {
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tomato)), index,
					index + stationName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		stationInfo.setText(style);
	}

	/**
	 * 已提醒过的车辆编号
	 */
	String busNo = null;

	/**
	 * 通知
	 */
	@SuppressWarnings("deprecation")
	public void send(String type, int noticeId) {
		// Posts or replaces the reminder notification under noticeId. Type "1" is the arrival
		// alarm: it opens the confirm dialog, uses a three-pulse vibration, plays the bundled
		// sound and sets FLAG_INSISTENT so the sound repeats until the notification is cancelled
		// or opened. Type "0" is the quiet ongoing notice. Both carry FLAG_NO_CLEAR so they cannot
		// be swiped away; the content intent is empty.
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Intent intent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(context, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_icity)
				.setTicker("到站提醒").setContentTitle("爱城市到站到站提醒").setWhen(when).setContentText("到站提醒正在后台运行")
				.setContentIntent(pi).build();
		notification.defaults |= Notification.DEFAULT_VIBRATE;// 振动
		if (type.equals("1")) {
			confirmRemind();// 确认提示
			long[] vibrate = { 100, 500, 100, 500, 100, 500 };
			notification.vibrate = vibrate;
			// Removing DEFAULT_VIBRATE lets the custom pattern take effect, since default flags
			// override it.
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
			notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bus_arrive_station);
			notification.flags |= Notification.FLAG_INSISTENT;
		} else if (type.equals("0")) {
			// 短振动
			// { 300 } is only a pause before vibrating, so the default vibration is kept here.
			long[] vibrate = { 300 };
			notification.vibrate = vibrate;
		}
		notification.flags |= Notification.FLAG_NO_CLEAR;// 设置不可清除
		nm.notify(noticeId, notification);
	}

	/**
	 * isRemind goes false so busRemind stops checking, and the notification is cancelled.
	 */
	public void clearNotify(int notifyId) {
		isRemind = false;
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}

	/**
	 * Cancels the reminder, the bus task and the Timer thread, drops pending loading-dialog
	 * messages and closes any open popup before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		clearNotify(NOTIFY_ID);
		stopTimerTask();
		timer.cancel();
		timer = null;
		mHandler.removeMessages(MSG_SHOW_DIALOG);
		stopLoadingDialog();
		if (connectWin != null && connectWin.isShowing()) {
			connectWin.dismiss();
		}
		if (confirmWin != null && confirmWin.isShowing()) {
			confirmWin.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取公交车辆信息
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Request parameters, filled from params inside doInBackground.
		 */
		private String lineNo;
		private String isUpDown;

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.v("GetBusInfoTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> result = null;
			this.lineNo = params[0];
			this.isUpDown = params[1];
			try {
				// Any exception leaves result null, which onPostExecute reports with a network
				// toast.
				result = api.getBusList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only res_code "0" is accepted; bus_time and no_run_count are stored even when no
				// buses come back.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("bus_info_list");
					busTime = StringHelper.convertToString(result.get("bus_time"));
					noRunCount = StringHelper.convertToString(result.get("no_run_count"));
					// An empty or missing bus list switches the panel to the departure state via
					// message 8; with bus_time "1" the count is reset to "0" first.
					if (list == null || list.size() == 0) {
						if ("1".equals(busTime)) {// 末班车已过
							noRunCount = "0";
						}
						mHandler.sendEmptyMessage(8);
						Log.e("getBusInfoTask", "-------busTime" + busTime);
					}
					// busList is refilled in place, so it keeps the same list object across
					// refreshes.
					if (busList == null) {
						busList = new ArrayList<Map<String, Object>>();
					} else {
						busList.clear();
					}
					if (list != null) {
						busList.addAll(list);
						if (busStationAdapter != null) {
							busStationAdapter.setBuses(busList, noRunCount);
							busStationAdapter.notifyDataSetChanged();
						}
						// busRemind runs before getNearBusInfo; both read the refreshed busList
						// and waitPos.
						if (busList.size() > 0) {
							mHandler.sendEmptyMessage(7);
							busRemind();// 乘车提醒
							getNearBusInfo();
						}
					} else {
						Log.e("SmartBusLineInfo", "查询出错！！！！");
					}
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} else {
				Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 获取站点信息
	 */
	class GetLineInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opens the loading dialog that MSG_REFRESH_ADAPTER or message 6 later closes.
			startLoadingDialog(context, null);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLineInfoTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> list = null;
			this.lineNo = params[0];
			this.isUpDown = params[1];
			Map<String, Object> result;
			try {
				// A failed call or a non-zero res_code returns null, which triggers the station
				// reload prompt.
				result = api.getBusLineInfo(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					list = (List<Map<String, Object>>) result.get("line_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// A null result means the request failed and offers a station reload. An empty list
			// stores an empty list and only closes the loading dialog.
			if (result != null) {
				// The list is stored for the direction given in params, not the one currently
				// shown, so a late response fills the matching slot.
				if ("1".equals(isUpDown)) {
					if (upList == null) {
						upList = new ArrayList<Map<String, Object>>();
					} else {
						upList.clear();
					}
					upList = result;
				} else if ("0".equals(isUpDown)) {
					if (downList == null) {
						downList = new ArrayList<Map<String, Object>>();
					} else {
						downList.clear();
					}
					downList = result;
				}
				if (result.size() > 0) {
					mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} else {
				mHandler.sendEmptyMessage(6);
				connectErrorTip(1);// 提示加载失败，可重新加载站点信息
			}
		}
	}

	/**
	 * 获取线路广告信息
	 */
	class GetLineAdInfoTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Parameters arrive as direction code then ad position key, unlike the other tasks, which
		 * take the line number first.
		 */
		private String isUpDown;
		private String positionId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> map = null;
			isUpDown = params[0];
			positionId = params[1];
			Map<String, Object> result;
			try {
				result = api.getBusAdInfo(getUserId_2(), getUserAccount(), positionId);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					map = (Map<String, Object>) result.get("data");
				} else {
					Log.e("GetLineAdInfoTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A null or empty ad leaves earlier ad data for that direction in place; new data is
			// copied into that direction's own map.
			if (result != null && !result.isEmpty()) {
				if ("1".equals(isUpDown)) {
					if (upAdInfo == null) {
						upAdInfo = new HashMap<String, Object>();
					} else {
						upAdInfo.clear();
					}
					upAdInfo.putAll(result);
				} else if ("0".equals(isUpDown)) {
					if (downAdInfo == null) {
						downAdInfo = new HashMap<String, Object>();
					} else {
						downAdInfo.clear();
					}
					downAdInfo.putAll(result);
				}
				// MSG_SET_AD shows the ad only if this direction is the one displayed when the
				// message is handled.
				mHandler.sendEmptyMessage(MSG_SET_AD);
			}
		}
	}

	/**
	 * 获取上下行线路信息
	 */
	class GetLinesListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each of the two startup requests opens the loading dialog.
			startLoadingDialog(context, null);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLinesListTask", "doInBackground...lineNo:" + lineNo + " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> list = null;
			this.lineNo = params[0];
			this.isUpDown = params[1];
			Map<String, Object> result;
			try {
				result = api.getBusLinesList(getUserId_2(), getUserAccount(), lineNo, isUpDown);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					list = (List<Map<String, Object>>) result.get("bus_line_list");
				} else {
					Log.e("GetLinesListTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.size() > 0) {
					if ("1".equals(isUpDown)) {
						// Only the first entry is used as the line summary.
						upLine = result.get(0);
						upTipIsShow = isShowTip(upLine);
						if (upLine != null) {
							upTip = StringHelper.convertToString(upLine.get("TIP"));
						}
					} else if ("0".equals(isUpDown)) {
						downLine = result.get(0);
						downTipIsShow = isShowTip(downLine);
						if (downLine != null) {
							downTip = StringHelper.convertToString(downLine.get("TIP"));
						}
					}
					// A non-blank AD_POSITION_KEY starts the ad request for this same direction.
					String positionId = StringHelper.convertToString(result.get(0).get("AD_POSITION_KEY"));
					if (StringHelper.isNotBlank(positionId)) {
						new GetLineAdInfoTask().execute(new String[] { isUpDown, positionId });
					}
					mHandler.sendEmptyMessage(MSG_SET_TIME);// 显示时间
					mHandler.sendEmptyMessage(MSG_SET_LINE_INFO);// 显示线路站点信息
				} else {
					// No lines for this direction hides the switch control and stores an empty
					// map, which onClick treats as a one-way line.
					switchUpDown.setVisibility(View.INVISIBLE);
					if ("1".equals(isUpDown)) {
						upLine = new HashMap<String, Object>();
					} else if ("0".equals(isUpDown)) {
						downLine = new HashMap<String, Object>();
					}
				}
			} else {
				// A failed request closes the dialog and offers a full reload.
				mHandler.sendEmptyMessage(6);
				connectErrorTip(0);// 提示加载失败，可重新加载全部信息
			}
		}
	}

	/**
	 * Runs on the Timer's background thread every TIMER_TIME ms and starts a GetBusInfoTask for
	 * whichever direction isUpDown names at that tick.
	 */
	class GetBusInfoTimerTask extends TimerTask {

		@Override
		public void run() {
			if (isUpDown) {
				new GetBusInfoTask().execute(new String[] { lineNo, "1" });
			} else {
				new GetBusInfoTask().execute(new String[] { lineNo, "0" });
			}

		}

	}

}
