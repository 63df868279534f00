/*
 * Shows one bus line's stations and live bus positions for one direction at a time. The user can
 * pick a waiting station, set an arrival reminder, switch direction and save the line as a
 * favourite on the device. onCreate requests both directions' line summaries with
 * GetLinesListTask, then switches to the requested direction, which loads stations with
 * GetLineInfoTask and starts a Timer that polls GetBusInfoTask. Async results land in up/down
 * fields and reach the views through mHandler messages, and isUpDown decides which copy each
 * message shows. Favourites live under numbered SharedPreferences keys and are mirrored in
 * collectLines.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.smartbus.custom.ConfirmPopuWindow;
import com.bribetor.icity.ui.smartbus.custom.MenuPopuWindow;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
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
 * 站点，车辆信息
 * 
 */
@SuppressLint("HandlerLeak")
public class NewSmartBusLineInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes handled by mHandler. Codes 6, 7 and 8 are used as bare numbers: 6 closes the
	 * loading dialog, 7 shows the next-bus texts, and 8 shows the departure-status text in their
	 * place.
	 */
	private static final int MSG_SHOW_DIALOG = 2;
	private static final int MSG_SET_LINE_INFO = 0;
	private static final int MSG_SET_TIME = 3;
	private static final int MSG_REFRESH_ADAPTER = 4;
	private static final int MSG_REFRESH_LIST = 5;
	/**
	 * Delay and period, in milliseconds, of the bus-position polling timer that is started when
	 * the direction changes.
	 */
	private static final int TIMER_TIME = 5000;
	private static final int MSG_SET_AD = 9;

	/**
	 * Result code passed to setResult when the back button closes the screen.
	 */
	private static final int RETURN_FROM_LINEINFO = 1001;

	private static final int REQUEST_LINEINFO = 1;

	/**
	 * Single notification id shared by send, clearNotify and the confirm popup, so each new
	 * reminder notification replaces the previous one.
	 */
	private static final int NOTIFY_ID = 0;

	private BaseActivity context;

	private RelativeLayout toBack, moreLinesLayout, moreBusesLayout,
			switchUpDown, remindRl;

	private TextView topTitle, moreBtn, erroCorrectionBtn;

	private TextView lineInfo, lineTime, busInfo, stationInfo, busTimeInfo;

	private ImageView topClose;

	private TextView errorTopReasonTitle, errorTopResultTitle;

	private HorizontalListView busListView;

	private AutoScrollTextView topTv;
	private RelativeLayout topRl;

	private RelativeLayout adLayout;
	private WebView adWebView;

	/**
	 * Line summary maps from GetLinesListTask. They are null while not loaded, and an empty map
	 * when the service returned no line for that direction, which the switch button reads as a
	 * one-way line.
	 */
	private Map<String, Object> upLine = null;
	private Map<String, Object> downLine = null;

	/**
	 * Station lists from GetLineInfoTask. Each stays null until its direction has been loaded
	 * once; after that, switching back reuses it instead of fetching again.
	 */
	private List<Map<String, Object>> upList = null;
	private List<Map<String, Object>> downList = null;

	/**
	 * Ad data for each direction, filled by GetLineAdInfoTask and shown by setAdContent only while
	 * that direction is current.
	 */
	private Map<String, Object> upAdInfo = null;
	private Map<String, Object> downAdInfo = null;

	/**
	 * Buses of the current direction from the last GetBusInfoTask. The same list object is cleared
	 * and refilled, so an adapter holding it sees the new data.
	 */
	private List<Map<String, Object>> busList;

	private BusStationAdapter busStationAdapter = null;

	private String lineNo, lineName, lineUpDown;
	private String firstStation, lastStation;
	private String stationName;

	private boolean isUpDown = true; // true:上行 false 下行

	/**
	 * -1 means none. Code that compares it with the station numbers in bus data adds one to it,
	 * because those numbers start at 1.
	 */
	private int waitPos = -1;// 当前候车站位置标记
	private String waitStation = null;// 当前候车站点名称
	private String waitStationLNG = null;
	private String waitStationLAT = null;
	/**
	 * Station map of the waiting station, set as a side effect by getPositionByName,
	 * getNearStation and station taps; setBusTip reads its coordinates.
	 */
	private Map<String, Object> waitMap = null;

	/**
	 * One Timer serves the whole activity; tasks are swapped through timerTask, and onDestroy
	 * cancels the Timer and sets the field to null.
	 */
	private Timer timer = new Timer();
	private GetBusInfoTimerTask timerTask = null;

	private boolean isRemind = false; // 是否提醒过
	private int remindType = 0; // 提醒类型 0:即将到站,1：下一站 ,2:下两站, 以此类推
	private ConfirmPopuWindow confirmWin = null;

	private ConfirmPopuWindow connectWin = null;

	/**
	 * Status codes from the bus service, read by handler message 8 and passed to
	 * BusStationAdapter.
	 */
	private String busTime = "0";
	private String noRunCount = "0";
	private int collectStationPos = -1; // 收藏候车站的位置
	/**
	 * Whether the scrolling tip banner is shown for each direction. The close button turns off the
	 * current one until GetLinesListTask sets it again.
	 */
	private boolean upTipIsShow = true;
	private boolean downTipIsShow = true;
	private String upTip = "";
	private String downTip = "";
	private boolean upLineIsError = false;
	private boolean downLineIsError = false;
	private String upErrDesc = "";
	private String downErrDesc = "";

	private int screenWidth;
	private int screenHeight;

	/**
	 * Label for the collect button in the popup, toggled between the collect and cancel-collect
	 * texts.
	 */
	private String collectValue = "";
	/**
	 * In-memory copy of the favourites, read from SharedPreferences by getCollectionLines;
	 * isExistCollect and isLineCollect return indexes into it as strings.
	 */
	private List<Map<String, Object>> collectLines = new ArrayList<Map<String, Object>>();
	private View popView = null;
	private PopupWindow popWin = null;
	private TextView popCollectBtn = null;
	private TextView popMapBtn = null;

	/**
	 * Created on the main thread, so every message is handled there; each branch reads whichever
	 * direction isUpDown selects at the moment the message is handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the current direction's summary: first and last station, the error title pair
			// in place of the title when the line is in error, and the tip banner.
			case MSG_SET_LINE_INFO:
				if (isUpDown) {
					if (upLine != null) {
						lineInfo.setText(getLineInfo(upLine));
						if (upLineIsError) {
							topTitle.setVisibility(View.GONE);
							errorTopReasonTitle.setVisibility(View.VISIBLE);
							errorTopResultTitle.setVisibility(View.VISIBLE);
							errorTopReasonTitle.setText(getErrorReason(upErrDesc));
							errorTopResultTitle.setText(getErrorResult(upErrDesc));
						} else {
							topTitle.setVisibility(View.VISIBLE);
							errorTopReasonTitle.setVisibility(View.GONE);
							errorTopResultTitle.setVisibility(View.GONE);
						}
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
						if (downLineIsError) {
							topTitle.setVisibility(View.GONE);
							errorTopReasonTitle.setVisibility(View.VISIBLE);
							errorTopResultTitle.setVisibility(View.VISIBLE);
							errorTopReasonTitle.setText(getErrorReason(downErrDesc));
							errorTopResultTitle.setText(getErrorResult(downErrDesc));
						} else {
							topTitle.setVisibility(View.VISIBLE);
							errorTopReasonTitle.setVisibility(View.GONE);
							errorTopResultTitle.setVisibility(View.GONE);
						}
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
			// Finds the waiting station in the current list, by name when one is known and
			// otherwise as the station nearest the device location. It then rebuilds the adapter
			// with stations, buses and both marks.
			case MSG_REFRESH_ADAPTER:
				if (!StringUtils.isEmpty(waitStation)) {
					if (isUpDown) {
						waitPos = getPositionByName(waitStation, upList);
						if (waitPos == -1) {
							// 此处有待进一步改进，根据经纬度计算最近的站点
							waitPos = getNearStation(upList);
						}
					} else {
						waitPos = getPositionByName(waitStation, downList);
						if (waitPos == -1) {
							// 此处有待进一步改进，根据经纬度计算最近的站点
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
				if (waitPos == -1) {
					waitStation = "";
					busInfo.setText("暂无车辆信息");
					stationInfo.setText("请选择候车站点");
				}
				if (isUpDown) {
					busStationAdapter = new BusStationAdapter(context, upList,
							busList, noRunCount);
				} else {
					busStationAdapter = new BusStationAdapter(context, downList,
							busList, noRunCount);
				}
				busStationAdapter.setCollectPos(collectStationPos);
				busStationAdapter.setWaitPos(waitPos);
				busListView.setAdapter(busStationAdapter);
				if (waitPos != -1) {
					// Scrolls only when the station lies past the first few items; for example
					// waitPos 8 gives scrollTo(880).
					if (waitPos > 5) {
						busListView.scrollTo(waitPos * 110);
					}
				}
				// Closes the loading dialog opened by GetLineInfoTask.onPreExecute.
				dismissLoadingDialog();
				break;
			case MSG_SHOW_DIALOG:
				startLoadingDialog(context, null);
				break;
			case MSG_REFRESH_LIST:
				if (busStationAdapter != null) {
					busStationAdapter.notifyDataSetChanged();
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
			case 6:
				dismissLoadingDialog();
				break;
			case 7:
				busTimeInfo.setVisibility(View.INVISIBLE);
				busInfo.setVisibility(View.VISIBLE);
				stationInfo.setVisibility(View.VISIBLE);
				break;
			// Used when the service returns no buses. It hides the next-bus texts and shows the
			// busTime status instead: "0" waiting to depart, "1" last bus gone, "-1" first bus not
			// yet out. Any other value leaves the text as it was.
			case 8:
				busTimeInfo.setVisibility(View.VISIBLE);
				busInfo.setVisibility(View.INVISIBLE);
				stationInfo.setVisibility(View.INVISIBLE);
				if ("0".equals(busTime)) {
					busTimeInfo
							.setText("等待发车");
					stationInfo.setText("");
				} else if ("1".equals(busTime)) {
					busTimeInfo.setText("末班车已过");
					stationInfo.setText("");
				} else if ("-1".equals(busTime)) {
					busTimeInfo.setText("首班车尚未发出");
					stationInfo.setText("");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Comes before setContentView, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_bus_new_line_info);
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Extras from the caller: the line identity, an optional direction ("1" up, "0" down), and
		// the station name that seeds waitStation.
		lineNo = getIntent().getStringExtra("lineNo");
		lineName = getIntent().getStringExtra("lineName");
		lineUpDown = getIntent().getStringExtra("isUpDown");
		stationName = getIntent().getStringExtra("stationName");
		waitStationLNG = getIntent().getStringExtra("waitStationLng");
		waitStationLAT = getIntent().getStringExtra("waitStationLat");
		waitStation = stationName;
		initView();
		// Both directions' summaries are requested at once, so the switch button can later tell
		// whether the other direction exists.
		new GetLinesListTask().execute(new String[] { lineNo, "1" });
		new GetLinesListTask().execute(new String[] { lineNo, "0" });
		// Loads favourites from storage before any matching; a missing direction defaults to "1".
		initCollectView(StringUtils.isEmpty(lineUpDown) ? "1" : lineUpDown, waitStation);
		// isUpDown is first set to the opposite of the target so that the guard in
		// getUpLineStations or getDownLineStations passes and the full switch runs: labels,
		// station load, an immediate bus fetch and the polling timer. For example, lineUpDown "1"
		// sets false, and getUpLineStations then sets it back to true.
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

	private void initView() {
		errorTopReasonTitle = (TextView) findViewById(R.id.centerErrorTitle);
		errorTopResultTitle = (TextView) findViewById(R.id.centerErrorTitle2);
		toBack = (RelativeLayout) findViewById(R.id.toBack);
		busListView = (HorizontalListView) findViewById(R.id.bus_list_view);
		topTitle = (TextView) findViewById(R.id.centerTitle);
		erroCorrectionBtn = (TextView) findViewById(R.id.rightButton);
		moreBtn = (TextView) findViewById(R.id.shareButton);
		moreBtn.setVisibility(View.VISIBLE);
		erroCorrectionBtn.setVisibility(View.VISIBLE);

		lineInfo = (TextView) findViewById(R.id.line_info);
		lineTime = (TextView) findViewById(R.id.line_time);
		busInfo = (TextView) findViewById(R.id.bus_info);
		stationInfo = (TextView) findViewById(R.id.station_info);// 站点信息
		busTimeInfo = (TextView) findViewById(R.id.bus_time_info);
		moreLinesLayout = (RelativeLayout) findViewById(R.id.more_lines_layout);
		moreBusesLayout = (RelativeLayout) findViewById(R.id.more_buses_layout);
		switchUpDown = (RelativeLayout) findViewById(R.id.switch_up_down);
		remindRl = (RelativeLayout) findViewById(R.id.bus_remind_layout);
		topRl = (RelativeLayout) findViewById(R.id.topRl);
		topTv = (AutoScrollTextView) findViewById(R.id.topTv);
		topClose = (ImageView) findViewById(R.id.topClose);

		topClose.setOnClickListener(this);

		toBack.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		moreLinesLayout.setOnClickListener(this);
		moreBusesLayout.setOnClickListener(this);
		switchUpDown.setOnClickListener(this);
		remindRl.setOnClickListener(this);
		topTitle.setText(lineName);
		moreBtn.setText("更多");
		erroCorrectionBtn.setText("纠错");

		// At this point in onCreate waitPos is still -1, so the screen starts with the placeholder
		// texts until a station is resolved.
		if (waitPos == -1) {
			mHandler.sendEmptyMessage(7);
			busInfo.setText("暂无车辆信息");
			stationInfo.setText("请选择候车站点");
		}

		// Tapping a station makes it the waiting station. A new choice restarts polling with no
		// delay, so the next-bus text updates at once.
		busListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isUpDown) {
					if (upList != null && upList.size() > 0) {
						waitMap = upList.get(position);
					}
				} else {
					if (downList != null && downList.size() > 0) {
						waitMap = downList.get(position);
					}
				}
				if (waitPos != position) {
					waitPos = position;
					waitStation = StringHelper.convertToString(waitMap
							.get("STATION_NAME"));
					busStationAdapter.setWaitPos(position);
					busStationAdapter.notifyDataSetChanged();
					stopTimerTask();
					timerTask = new GetBusInfoTimerTask();
					timer.schedule(timerTask, 0, 5000);
				}
			}
		});

		// 纠错按钮点击事件
		erroCorrectionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Feedback opens only with a network connection and a logged-in user; otherwise
				// the base activity's network or login flow is started instead.
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
				} else {
					if (StringHelper.isBlank(context.getUserId_2())) {
						context.toLogin(context);
					} else {
						IcityAppInfo app = new IcityAppInfo();
						app.setAppName("意见反馈");
						app.setIsScreen("0");
						app.setIsShare("0");
						app.setOpenURL("http://feedback.example/icityCont/feedback/feedBack?parentId=ff808081521c0fb401521f4a17bd0008");
						Bundle bundle = new Bundle();
						bundle.putSerializable("app", app);
						Intent intent = new Intent(context,
								WebAppActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		initAdView();
	}

	private void initAdView() {
		adLayout = (RelativeLayout) findViewById(R.id.city_server_banner);
		adWebView = (WebView) findViewById(R.id.ad_web_view);
		TextView adClickTv = (TextView) findViewById(R.id.ad_click_tv);

		// The banner height is 0.55 of the screen width; for example, 1080 px wide gives 594 px.
		ViewGroup.LayoutParams rlp = adLayout.getLayoutParams();
		rlp.width = screenWidth;
		rlp.height = (int) (screenWidth * 0.55f);
		adLayout.setLayoutParams(rlp);

		// Opens the current direction's ad; nothing happens before that ad data has arrived.
		adClickTv.setOnClickListener(new android.view.View.OnClickListener() {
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

	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setSavePassword(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(false);
		webView.setBackgroundColor(context.getResources().getColor(
				R.color.color_249_249_249));
		// Loads every link inside the banner WebView rather than handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		// The default ad stays in place until GetLineAdInfoTask delivers one.
		webView.loadUrl(Configuration.getBusDefaultAdUrl());
	}

	/**
	 * SHOW_TYPE "2" means SHOW_CONTENT is an HTML fragment, which is wrapped into a page. Any
	 * other type loads SHOW_CONTENT as a URL. Blank content or a missing map falls back to the
	 * default ad URL.
	 */
	private void setAdContent(Map<String, Object> newsAd) {
		if (newsAd != null && !newsAd.isEmpty()) {
			String showContent = StringHelper.convertToString(newsAd
					.get("SHOW_CONTENT"));
			String showType = StringHelper.convertToString(newsAd
					.get("SHOW_TYPE"));
			if (StringUtils.isNotBlank(showContent)) {
				if ("2".equals(showType)) {
					String body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">"
							+ showContent + "</body></html>";
					adWebView.loadDataWithBaseURL(null, body, "text/html",
							"UTF-8", null);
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
	 * Recomputes the collect label and the collected-station mark after a direction switch, using
	 * the in-memory collectLines and the current waitStation. Unlike the two-argument form, it
	 * does not reread storage, and it resets collectStationPos to -1 when no entry matches.
	 */
	private void initCollectView() {
		String lineUpDown;
		if (isUpDown) {
			lineUpDown = "1";
		} else {
			lineUpDown = "0";
		}
		String type = isExistCollect(lineNo, lineUpDown, waitStation);
		if (type != null) {
			collectValue = "取消收藏";
			Map<String, Object> info = getCollectLineInfo2(type);
			collectStationPos = getCollectStationPos(info);
		} else {
			collectValue = "收藏";
			collectStationPos = -1;
		}
	}

	/**
	 * Reloads collectLines from storage, then sets the label and collected-station mark for the
	 * given direction string and station. collectStationPos is left unchanged when no entry
	 * matches.
	 */
	private void initCollectView(String lineUpDown, String station) {
		// 存储已收藏的路线信息
		getCollectionLines();
		String type = isExistCollect(lineNo, lineUpDown, station);
		if (type != null) {
			collectValue = "取消收藏";
			Map<String, Object> info = getCollectLineInfo2(type);
			collectStationPos = getCollectStationPos(info);
		} else {
			collectValue = "收藏";
		}
	}

	/**
	 * Turns the index string from isExistCollect back into the stored entry.
	 */
	private Map<String, Object> getCollectLineInfo2(String type) {
		if (type != null && !type.isEmpty()) {
			return collectLines.get(Integer.parseInt(type));
		}
		return null;
	}

	@Override
	public void onClick(View v) {

		// "1" means up and "0" means down, the same encoding used by boolToString and by the
		// stored LINE_IS_UPDOWN.
		String lineIsUpDown;
		if (isUpDown) {
			lineIsUpDown = "1";
		} else {
			lineIsUpDown = "0";
		}
		switch (v.getId()) {
		case R.id.toBack:
			Intent intent = new Intent();
			setResult(RETURN_FROM_LINEINFO, intent); // 带返回值返回
			finish();
			break;

		case R.id.shareButton:
			// The popup is inflated afresh on each tap, so the collect label is recomputed from
			// collectLines every time it opens.
			popView = LayoutInflater.from(this).inflate(
					R.layout.new_smart_bus_line_info_pop_window_layout, null);
			popWin = new PopupWindow(popView,
					DisplayUtil.dip2px(context, 130), DisplayUtil.dip2px(
							context, 100));
			popCollectBtn = (TextView) popView
					.findViewById(R.id.line_collect_btn);
			popMapBtn = (TextView) popView.findViewById(R.id.line_map_btn);
			// Being focusable with a background drawable lets a touch outside the popup, or the
			// back key, close it.
			popWin.setFocusable(true);
			popWin.setOutsideTouchable(true);
			popWin.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击事件
			popMapBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, SmartBusAMapActivity.class);
					intent.putExtra("lineNo", lineNo);
					intent.putExtra("lineName", lineName);
					intent.putExtra("isUpDown", boolToString(isUpDown));
					intent.putExtra("firstStation", firstStation);
					intent.putExtra("lastStation", lastStation);
					startActivity(intent);
					context.viewClick(context, "Event_Bus_Map_Click");
					popWin.dismiss();
				}
			});
			if (isExistCollect(lineNo, boolToString(isUpDown), waitStation) != null) {
				collectValue = "取消收藏";
			} else {
				collectValue = "收藏";
			}
			popCollectBtn.setText(collectValue);
			// Toggles the favourite for the current line, direction and waiting station. Adding
			// needs fewer than four stored entries and a chosen station; collectLine then writes
			// storage and reloads collectLines.
			popCollectBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String type = isExistCollect(lineNo, boolToString(isUpDown),
							waitStation);
					if (type != null) {
						deleteCollectLineInfo();
						popCollectBtn.setText("收藏");
						collectValue = "收藏";
						busStationAdapter.setCollectPos(-1);
						busStationAdapter.notifyDataSetChanged();
						Toast.makeText(context, "取消收藏成功~~", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (4 <= collectLines.size()) {
							Toast.makeText(context, "收藏已满,请删除后再添加~~~",
									Toast.LENGTH_SHORT).show();
						} else {
							collectValue = "取消收藏";
							if (waitPos == -1) {
								Toast.makeText(context, "请选择候车站点~~~~",
										Toast.LENGTH_SHORT).show();
							} else {
								collectLine();
								busStationAdapter.setCollectPos(waitPos);
								Toast.makeText(context, "收藏成功~~",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					context.viewClick(context, "Event_Bus_Collection");
					popWin.dismiss();
				}
			});
			// Anchored at the top right. The y offset is half the popup height, so a 100 dp popup
			// is offset by 50 dp in pixels.
			popWin.showAtLocation(moreBtn, Gravity.RIGHT
					| Gravity.TOP, 0, popWin.getHeight() / 2
					- DisplayUtil.dip2px(context, 0));
			break;
		case R.id.topClose:
			// Hiding the tip is remembered per direction, so switching back and forth keeps it
			// hidden.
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
				Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent1 = new Intent();
				intent1.setClass(context, NewSmartBusLineListActivity.class);
				intent1.putExtra("station_name", waitStation);
				startActivity(intent1);
			}

			break;
		case R.id.switch_up_down:
			context.viewClick(context, "Event_Bus_Turn_Click");
			// A reminder belongs to a station in the current direction, so switching cancels it.
			if (isRemind) {
				clearNotify(NOTIFY_ID);
			}
			if (!isUpDown) {
				// An empty line map means GetLinesListTask found no line for that direction; a
				// null map (not yet loaded) still allows the switch.
				if (upLine != null && upLine.size() == 0) {
					Toast.makeText(context, "该线路是单向线路,无法切换方向~~~~",
							Toast.LENGTH_LONG).show();
					return;
				}
				getUpLineStations();
				setAdContent(upAdInfo);
			} else {
				if (downLine != null && downLine.size() == 0) {
					Toast.makeText(context, "该线路是单向线路,无法切换方向~~~~",
							Toast.LENGTH_LONG).show();
					return;
				}
				getDownLineStations();
				setAdContent(downAdInfo);
			}
			// Recomputed after the switch because favourites are keyed by direction.
			initCollectView();
			break;

		case R.id.more_buses_layout:
			context.viewClick(context, "Event_Bus_More_Bus");
			if (waitPos == -1) {
				Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Passes the current direction's line and stations as JSON, together with the
				// waiting index.
				Intent in = new Intent();
				in.setClass(context, SmartBusesInfoActivity.class);
				in.putExtra("lineNo", lineNo);
				in.putExtra("lineName", lineName);
				in.putExtra("isUpDown", lineIsUpDown);
				in.putExtra("waitPos", waitPos);
				if (isUpDown) {
					in.putExtra("lineInfo", JSONUtil.writeMapJSON(upLine));
					in.putExtra("stationsInfo",
							JSONUtil.writeListMapJSONObject(upList));
				} else {
					in.putExtra("lineInfo", JSONUtil.writeMapJSON(downLine));
					in.putExtra("stationsInfo",
							JSONUtil.writeListMapJSONObject(downList));
				}

				startActivity(in);
			}
			break;

		case R.id.bus_remind_layout:
			context.viewClick(context, "Event_Bus_Mention");
			// The same button toggles: an active reminder is cancelled, otherwise a menu opens to
			// choose the reminder distance.
			if (isRemind) {
				clearNotify(NOTIFY_ID);
			} else {
				if (waitPos != -1) {
					remindBus();
				} else {
					Toast.makeText(context, "请选择候车站点~~~~", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 到站提醒
	 */
	private void remindBus() {
		// Menu rows map by index to remindType: row 0 means the bus is about to arrive, and rows 1
		// to 3 mean that many stations away.
		ArrayList<String> list = new ArrayList<String>();
		list.add("即将到站");
		list.add("距离一站");
		list.add("距离两站");
		list.add("距离三站");
		final MenuPopuWindow win = new MenuPopuWindow(context, remindRl, list,
				screenWidth, screenHeight);
		win.setOnBackKeyListener(new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				win.dismiss();
				return true;
			}
		});
		win.setOnItemListner(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starting a reminder posts the quiet ongoing notification ("0"); busRemind raises
				// the alarm ("1") later, on a poll result.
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
	 * Cancels only the scheduled task; the Timer itself stays usable for the next schedule call.
	 */
	private void stopTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Each tick starts a GetBusInfoTask for whichever direction is current at that moment.
	 */
	class GetBusInfoTimerTask extends TimerTask {
		@Override
		public void run() {
			if (isUpDown) {
				new GetBusInfoTask()
						.execute(new String[] { lineNo, "1" });
			} else {
				new GetBusInfoTask().execute(new String[] { lineNo, "0" });
			}
		}
	}

	/**
	 * 切换上下行方向
	 */
	private void getUpLineStations() {
		// Only a real change of direction refreshes labels, loads or redraws stations and restarts
		// the timer. Calling it while already up just fetches buses once.
		if (!isUpDown) {
			isUpDown = true;
			mHandler.sendEmptyMessage(MSG_SET_TIME);
			mHandler.sendEmptyMessage(MSG_SET_LINE_INFO);
			if (upList == null) {
				new GetLineInfoTask().execute(new String[] { lineNo, "1" });
			} else {
				mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
			}
			new GetBusInfoTask().execute(new String[] { lineNo, "1" });
			stopTimerTask();
			timerTask = new GetBusInfoTimerTask();
			timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		} else {
			new GetBusInfoTask().execute(new String[] { lineNo, "1" });
		}
	}

	/**
	 * 切换上下行方向
	 */
	private void getDownLineStations() {
		// Mirror of getUpLineStations for the down direction, "0".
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
			stopTimerTask();
			timerTask = new GetBusInfoTimerTask();
			timer.schedule(timerTask, TIMER_TIME, TIMER_TIME);
		} else {
			new GetBusInfoTask().execute(new String[] { lineNo, "0" });
		}
	}

	/**
	 * 计算定位最近的站点
	 * 
	 * @param list
	 */
	private int getNearStation(List<Map<String, Object>> list) {
		// Finds the station nearest the device location. Each station's STATION_LAT and
		// STATION_LNG is converted with DistanceUtil.baidu2Gaode and measured against the cached
		// location, and the nearest station's name and map go into waitStation and waitMap.
		// LABEL_NO counts from 1, so label 3 returns index 2. The result is -1 when the cached
		// location is zero or the list is empty.
		double dis = -1;
		int pos = -1;
		if (Cache.LOCATION_LATITUDE == 0 || Cache.LOCATION_LONGITUDE == 0) {
			Log.e("getNearStation", "-----定位信息出错");

		} else {
			if (list != null && list.size() > 0) {
				for (Map map : list) {
					double lat1 = StringHelper.convertToDouble(map
							.get("STATION_LAT"));
					double lng1 = StringHelper.convertToDouble(map
							.get("STATION_LNG"));
					int label = StringHelper.convertToInt(map.get("LABEL_NO"));
					String nm = StringHelper.convertToString(map
							.get("STATION_NAME"));
					LatLng stationBDLL = DistanceUtil.baidu2Gaode(context,
							lat1, lng1);
					double res = DistanceUtil.getDistance(
							stationBDLL.latitude,
							stationBDLL.longitude,
							com.bribetor.icity.util.Cache.LOCATION_LATITUDE,
							com.bribetor.icity.util.Cache.LOCATION_LONGITUDE); // 距离站点的距离
					if (dis == -1 || res < dis) {
						dis = res;
						pos = label;
						waitStation = nm;
						waitMap = map;
					}
				}
			}
		}
		if (pos > 0) {
			return pos - 1;
		}
		return pos;
	}

	/**
	 * 获取车辆信息中离候车站点最近的一辆车
	 */
	private void getNearBusInfo() {
		int dis = -1; // 差站数量
		int dis1 = -1; // 用于判断比较最近一站
		int ss = -1; // 车到站 -1:此站前 0：此站到达 1：此站后
		Map<String, Object> minMap = new HashMap<String, Object>();
		// BUS_IS_STATION holds a signed station number counting from 1, and setBusTip reads its
		// sign. Buses past the waiting station are skipped. Example: waitPos 4 gives position 5; a
		// bus at 3 gives dis 2, a bus at -4 gives dis 1 and wins, and setBusTip then shows it as
		// arriving soon.
		if (waitPos != -1) {
			int isStation;
			int position = waitPos + 1;
			for (Map<String, Object> map : busList) {
				isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
				if (Math.abs(isStation) <= position) { // 判断车辆没有过要提醒的站位
					if (isStation < 0) {
						if (0 - position != isStation) {
							dis = position - Math.abs(isStation);
						}
					} else if (isStation > 0) {
						dis = position - Math.abs(isStation);
					}
					if (dis1 == -1 || dis < dis1) {
						dis1 = dis;
						ss = isStation;
						minMap.putAll(map);
					}
				}
			}
		}
		// With no waiting station, or no bus before it, this passes -1 and an empty map, which
		// shows the placeholder texts.
		setBusTip(dis1, ss, minMap);
	}

	/**
	 * 到站提醒
	 */
	private void busRemind() {
		int isStation;
		String no;
		int position = waitPos;
		// Fires the alarm for at most one bus per call and remembers that bus's BUS_NO so it
		// doesn't fire again. With remindType 0, a bus at the negative number one short of the
		// waiting position fires: waitPos 6 (position 7) fires for -6. With other types, a
		// positive bus exactly remindType stations short fires: remindType 2 fires for 5.
		if (isRemind) {
			if (waitPos == -1) {
				return;
			}
			position = position + 1;
			for (Map<String, Object> map : busList) {
				isStation = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
				no = StringHelper.convertToString(map.get("BUS_NO"));
				if (busNo != null && busNo.equals(no)) {
					Log.v("-----", "-------已提醒过该车");
					continue;
				}
				if (remindType == 0) {
					if (isStation < 0 && Math.abs(isStation) + 1 == position) {
						send("1", NOTIFY_ID);
						busNo = no;
						break;
					}
				} else {
					if (isStation > 0 && (position - isStation) == remindType) {
						send("1", NOTIFY_ID);
						busNo = no;
						break;
					}
				}
			}
		}
	}

	private void confirmRemind() {
		// While a confirm popup is showing, a new alarm does not open a second one.
		if (!(confirmWin != null && confirmWin.isShowing())) {
			if (context != null && remindRl != null) {
				confirmWin = new ConfirmPopuWindow(context, remindRl,
						screenWidth, screenHeight);
				confirmWin.setTitle("爱城市到站提醒");
				if (remindType == 0) {
					confirmWin.setAlertMsg(context.getResources().getString(
							R.string.smart_bus_remind_info_txt1, lineName));
				} else {
					confirmWin
							.setAlertMsg(context.getResources()
									.getString(
											R.string.smart_bus_remind_info_txt,
											lineName, waitStation, "" + remindType));
				}
				// Cancel keeps the reminder running: it swaps the alarm for the quiet notification
				// and clears busNo so the next bus can fire.
				confirmWin.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NotificationManager nm = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(NOTIFY_ID);
						send("0", NOTIFY_ID);
						busNo = null;
						confirmWin.dismiss();
					}
				});
				// Confirm ends the reminder; clearNotify also resets isRemind, so busRemind stops.
				confirmWin.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearNotify(NOTIFY_ID);
						confirmWin.dismiss();
					}
				});
			}
		}
	}

	String busNo = null; // 已提醒过的车辆编号
	int tipType = -1; // 0:重新加载线路，1:重新加载车辆信息

	private void connectErrorTip(int flag) {
		// Once tipType is 0, a later station-list failure (1) does not change it, so the retry
		// still reloads the line summaries as well.
		if (tipType != 0) {
			tipType = flag;
		}
		if (!(connectWin != null && connectWin.isShowing())) {
			if (context != null) {
				connectWin = new ConfirmPopuWindow(context, remindRl,
						screenWidth, screenHeight);
				connectWin.setTitle("爱城市提醒");
				connectWin.setAlertMsg("未查到数据，请检查网络连接~~~~");
				connectWin.setCacleText("取消");
				connectWin.setConfirmText("重新加载");
				// Cancel closes the screen, since nothing could be loaded.
				connectWin.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						connectWin.dismiss();
						NewSmartBusLineInfoActivity.this.finish();
					}
				});
				connectWin.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						connectWin.dismiss();
						if (tipType == 0) {
							new GetLinesListTask().execute(new String[] {
									lineNo, "1" });
							new GetLinesListTask().execute(new String[] {
									lineNo, "0" });
							if (isUpDown) {
								new GetLineInfoTask().execute(new String[] {
										lineNo, "1" });
							} else {
								new GetLineInfoTask().execute(new String[] {
										lineNo, "0" });
							}
						} else if (tipType == 1) {
							if (isUpDown) {
								new GetLineInfoTask().execute(new String[] {
										lineNo, "1" });
							} else {
								new GetLineInfoTask().execute(new String[] {
										lineNo, "0" });
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 收藏路线
	 */
	private void collectLine() {
		// If this line and direction is already a favourite with any station, its slot is
		// overwritten with the new station; otherwise a new slot is written. Either way
		// collectLines is reloaded afterwards.
		String collectIndex = isLineCollect(lineNo, boolToString(isUpDown));
		if (collectIndex == null) { // 不存在
			saveCollectLineInfo("1");
			getCollectionLines();
		} else {
			saveCollectedLineInfo();
			getCollectionLines();
		}
	}

	/**
	 * 取消收藏 删除之后，更改存储顺序
	 */
	private void deleteCollectLineInfo() {

		// Matches line number, name, direction and waiting station name, and removes the first
		// match. Storage is then cleared and rewritten from the list, so the keys become collect_1
		// to collect_n in list order.
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
					&& lineName.equals(collectLines.get(i).get("LINE_NAME")
							.toString())
					&& isUpDown == stringTobool(collectLines.get(i).get(
							"LINE_IS_UPDOWN").toString())
					&& waitStation.equals(((Map) collectLines.get(i).get(
							"waitStation")).get("STATION_NAME").toString())) {
				collectLines.remove(i);
				break;
			}
		}
		removeCollectionLines();// 清空原有
		saveCollectionsLines();// 重新存储
		getCollectionLines();
	}

	/**
	 * Any value other than "0", including null, means up.
	 */
	private boolean stringTobool(String s) {
		if ("0".equals(s)) {
			return false;
		}
		return true;
	}

	private String boolToString(Boolean b) {
		if (b) {
			return "1";
		}
		return "0";
	}

	/**
	 * 将收藏的路线清空
	 */
	private void removeCollectionLines() {
		// Clears the whole preferences file, including collect_size and next_count, so the rewrite
		// restarts numbering at 1.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.clear().commit();
	}

	/**
	 * 重新保存收藏的路线
	 */
	private void saveCollectionsLines() {
		for (int i = 0; i < collectLines.size(); i++) {
			saveCollectLineInfo(collectLines.get(i));
		}
	}

	/**
	 * 收藏路线
	 * 
	 */
	private void saveCollectLineInfo(Map<String, Object> coLineMap) {
		// Slots collect_1 to collect_6 form a ring. next_count names the slot to write and wraps
		// from 6 to 1, while collect_size counts used slots up to 6. For example, next_count 6
		// writes collect_6 and stores 1, and a size of 6 stays 6.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		String info = JSONUtil.writeMapJSON(coLineMap);
		ed.putString("collect_" + count, info);
		count++;
		if (count <= 6) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 6) {
			ed.putInt("collect_size", size + 1);
		}
		ed.commit();
	}

	/**
	 * 收藏路线
	 * 
	 */
	private void saveCollectedLineInfo() {
		// Rewrites every stored slot whose line and direction match the current ones with the
		// current line map. The waiting index, station map and station list are put into upLine or
		// downLine itself before serialising, so those keys remain in the in-memory map. A null
		// line shows a toast and stops.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);
		for (int i = 1; i <= collectSize; i++) {
			String info11 = sp.getString("collect_" + i, null);
			if (info11 != null) {
				Map<String, Object> map11 = JSONUtil.readJsonMapObject(info11);
				String lineNoTemp = map11.get("LINE_NO").toString();
				Boolean isUpDownTemp = stringTobool(map11.get("LINE_IS_UPDOWN")
						.toString());
				if (lineNoTemp.equals(lineNo) && isUpDown == isUpDownTemp) {
					Editor ed = sp.edit();
					if (isUpDown) {
						if (upLine == null) {
							Toast.makeText(context, "无线路信息,收藏失败~~~~",
									Toast.LENGTH_SHORT).show();
							return;
						}
						upLine.put("waitPosition", waitPos);
						if (waitPos >= 0) {
							Map<String, Object> map = upList.get(waitPos);
							upLine.put("waitStation", map);
							upLine.put("stationsList", upList);
						}
						String info = JSONUtil.writeMapJSON(upLine);
						ed.putString("collect_" + i, info);
					} else {
						if (downLine == null) {
							Toast.makeText(context, "线路信息无效,收藏失败~~~~",
									Toast.LENGTH_SHORT).show();
							return;
						}
						downLine.put("waitPosition", waitPos);
						if (waitPos >= 0) {
							Map<String, Object> map = downList.get(waitPos);
							downLine.put("waitStation", map);
							downLine.put("stationsList", downList);
						}
						String info = JSONUtil.writeMapJSON(downLine);
						ed.putString("collect_" + i, info);
					}
					ed.commit();
					collectValue = "取消收藏";
				}
			}
		}
	}

	/**
	 * 收藏路线
	 * 
	 * @param type
	 */
	private void saveCollectLineInfo(String type) {
		// Appends the current direction's line map, with its waiting data added, at slot
		// next_count, following the same ring rules as the map overload. waitStation and
		// stationsList are added only when waitPos is 0 or more.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		String info = "";
		if (isUpDown) {
			if (upLine == null) {
				Toast.makeText(context, "无线路信息,收藏失败~~~~", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			upLine.put("waitPosition", waitPos);
			if (waitPos >= 0) {
				Map<String, Object> map = upList.get(waitPos);
				upLine.put("waitStation", map);
				upLine.put("stationsList", upList);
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
				Map<String, Object> map = downList.get(waitPos);
				downLine.put("waitStation", map);
				downLine.put("stationsList", downList);
			}
			info = JSONUtil.writeMapJSON(downLine);
		}
		ed.putString("collect_" + count, info);
		count++;
		if (count <= 6) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 6) {
			ed.putInt("collect_size", size + 1);
		}
		ed.commit();
		collectValue = "取消收藏";
	}

	/**
	 * 判断该路线是否被收藏并返回其在收藏集合中的索引位置
	 * 
	 * @param lineNo
	 * @param isUpDown
	 * @param station
	 * @return
	 */
	public String isExistCollect(String lineNo, String isUpDown, String station) {
		// Returns the index as a string so that null can mean "not collected"; matching requires
		// the stored entry to hold a waitStation map.
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
					&& isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN")
							.toString())
					&& station != null
					&& station.equals(((Map) collectLines.get(i).get(
							"waitStation")).get("STATION_NAME").toString())) {
				return i + "";
			}
		}
		return null;
	}

	/**
	 * 判断路线是否在收藏路线集合中，与该路线的候车站点没有关系
	 * 
	 * @param lineNo
	 * @param isUpDown
	 * @return
	 */
	public String isLineCollect(String lineNo, String isUpDown) {
		// The same match without the station, used to decide between overwriting a slot and
		// appending a new one.
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
					&& isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN")
							.toString())) {
				return i + "";
			}
		}
		return null;
	}

	/**
	 * 获取收藏的路线列表
	 */
	private void getCollectionLines() {
		// Reads slots collect_1 up to collect_size, skipping missing keys; the existing list
		// object is cleared rather than replaced.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);
		if (collectLines != null) {
			collectLines.clear();
		} else {
			collectLines = new ArrayList<Map<String, Object>>();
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
	 * 根据保存的收藏路线Json数据与当前路线和方向比较查询是否存在
	 * 
	 * @param info
	 * @param lineNo
	 * @param isUpDown
	 * @return
	 */
	private boolean isEquals(String info, String lineNo, String isUpDown) {
		// True when the stored JSON has the given LINE_NO and LINE_IS_UPDOWN; null JSON gives
		// false.
		if (info != null) {
			Map<String, Object> map = JSONUtil.readJsonMapObject(info);
			if (lineNo != null
					&& lineNo.equals(StringHelper.convertToString(map.get("LINE_NO")))
					&& isUpDown
							.equals(StringHelper.convertToString(map.get("LINE_IS_UPDOWN")))) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the stored waiting index, or -1 when the entry has none.
	 */
	private int getCollectStationPos(Map<String, Object> info) {
		Object pos = info.get("waitPosition");
		if (pos == null) {
			return -1;
		} else {
			return StringHelper.convertToInt(pos);
		}
	}

	/**
	 * 获取当前站点的位置
	 * 
	 * @param name
	 * @param list
	 * @return
	 */
	private int getPositionByName(String name,
			List<Map<String, Object>> list) {
		// Names are compared after trimming the stored station name, and a match also sets
		// waitMap; name must not be null.
		if (list == null || list.size() == 0) {
			return -1;
		}
		int i = 0;
		for (; i < list.size(); i++) {
			if (name.equals(StringHelper.convertToString(list.get(i).get(
					"STATION_NAME")).trim())) {
				waitMap = list.get(i);
				break;
			}
		}
		if (i >= list.size())
			return -1;
		return i;
	}

	private String getLineInfo(Map<String, Object> map) {
		String s;
		if (map == null) {
			s = "暂时失联";
		} else {
			s = StringHelper.convertToString(map.get("LINE_STATION_FIRST"))
					+ "  >  "
					+ StringHelper.convertToString(map.get("LINE_STATION_LAST"));
			// Also keeps the first and last station names, which the map button passes to
			// SmartBusAMapActivity.
			firstStation = StringHelper.convertToString(map
					.get("LINE_STATION_FIRST"));// 保存首末站点名称
			lastStation = StringHelper.convertToString(map
					.get("LINE_STATION_LAST"));
		}
		return s;
	}

	private boolean isShowTip(Map<String, Object> map) {
		boolean b = false;
		if (map != null) {
			int isShow = StringHelper.convertToInt(map.get("TIP_IS_SHOW"));
			if (isShow != 0) {
				return true;
			}
		}
		return b;
	}

	private boolean isLineError(Map<String, Object> map) {
		boolean b = false;
		if (map == null) {
			b = false;
		} else {
			String isError = StringHelper.convertToString(map.get("LINE_STATE"));
			// LINE_STATE "00D" marks a line in error, whose title is then replaced by the reason
			// and result taken from ERR_DESC.
			if ("00D".equals(isError)) {
				b = true;
			}

		}
		return b;
	}

	/**
	 * 获取错误原因
	 * 
	 * @param errorDesc
	 * @return
	 */
	private String getErrorReason(String errorDesc) {
		String s = null;
		if (errorDesc == null || errorDesc.isEmpty()) {
			s = "未知原因";
		} else {
			// ERR_DESC holds a reason and a result separated by the first comma, so "X,Y" gives
			// reason X. A missing comma, or one at index 0, gives the default reason.
			int i = errorDesc.indexOf(",");
			if (i > 0) {
				s = errorDesc.substring(0, i);
			} else {
				s = "未知原因";
			}
		}
		return s;
	}

	/**
	 * 获取处理结果
	 * 
	 * @param errorDesc
	 * @return
	 */
	private String getErrorResult(String errorDesc) {
		String s = null;
		if (errorDesc == null || errorDesc.isEmpty()) {
			s = "未知结果";
		} else {
			// Everything after the first comma: "X,Y" gives Y, and "X,Y,Z" gives "Y,Z".
			int i = errorDesc.indexOf(",");
			if (i > 0) {
				int len = errorDesc.length();
				s = errorDesc.substring(i + 1, len);
			} else {
				s = "未知结果";
			}
		}
		return s;
	}

	private String getBusTime(Map<String, Object> map) {
		String s;
		if (map == null) {
			s = "暂时失联";
		} else {
			String pirce = "";
			// Adds the price suffix only when TICKET_PRICE is not blank; for example, "2" gives "
			// · 票价2元".
			if (StringHelper.isNotBlank(StringHelper.convertToString(map
					.get("TICKET_PRICE")))) {
				pirce = " · 票价"
						+ StringHelper.convertToString(map.get("TICKET_PRICE"))
						+ "元";
			}
			String busTime = "";
			String busTimeType = StringHelper.convertToString(map
					.get("LINE_TIME_TYPE"));
			// Any other LINE_TIME_TYPE leaves the time text empty, so only the price may show.
			if ("00A".equals(busTimeType)) { // 夏季
				busTime = "首班:"
						+ StringHelper
								.convertToString(map.get("LINE_FIRST_TIME"))
						+ "  末班:"
						+ StringHelper.convertToString(map
								.get("LINE_LAST_TIME"));
			} else if ("00B".equals(busTimeType)) { // 冬季
				busTime = "首班:"
						+ StringHelper.convertToString(map
								.get("LINE_FIRST_TIME_WINTER"))
						+ "  末班:"
						+ StringHelper.convertToString(map
								.get("LINE_LAST_TIME_WINTER"));
			}
			s = busTime + pirce;
		}
		return s;
	}

	/**
	 * distance is the number of stations between the bus and the waiting station, and ss is the
	 * bus's signed station number from getNearBusInfo. 0 shows arrived; 1 with ss below 0 shows
	 * arriving soon; larger distances show the count, lowered by one when ss is negative. For
	 * example, distance 3 with ss -2 shows "2站". The time and metres come from
	 * calculateBusArrivalTime using the waiting station's coordinates.
	 */
	private void setBusTip(int distance, int ss, Map minMap) {
		String stationlat = "", stationlng = "", busLat = "", busLng = "", busVelocity = "";

		if (waitMap != null) {
			stationlat = StringHelper.convertToString(waitMap
					.get("STATION_LAT"));
			stationlng = StringHelper.convertToString(waitMap
					.get("STATION_LNG"));
		}
		Map<String, Object> map;

		if (distance == 0) {
			busInfo.setText("已到站");
			stationInfo.setText("");
		} else {
			if (distance == 1 && ss < 0) { // 很近 1站此站前
				if (minMap != null && !minMap.isEmpty()) {
					busLat = minMap.get("BUS_LAT").toString();
					busLng = minMap.get("BUS_LNG").toString();
					busVelocity = minMap.get("BUS_VELOCITY").toString();
					map = calculateBusArrivalTime(busLng, busLat, stationlng,
							stationlat, busVelocity);
					busInfo.setText(map.get("Min").toString());
					stationInfo.setText("即将到站/"
							+ map.get("Dis").toString());
				} else {
					if (waitPos == -1) {
						busInfo.setText("暂无车辆信息");
						stationInfo.setText("");
					} else {
						busInfo.setText("等待发车");
						stationInfo.setText("");
					}
				}
			} else if (distance > 1 || (distance == 1 && ss > 0)) { // 正常情况
				if (ss < 0) {
					distance = distance - 1;
				}
				if (minMap != null && !minMap.isEmpty()) {
					busLat = minMap.get("BUS_LAT").toString();
					busLng = minMap.get("BUS_LNG").toString();
					busVelocity = minMap.get("BUS_VELOCITY").toString();
					map = calculateBusArrivalTime(busLng, busLat, stationlng,
							stationlat, busVelocity);
					busInfo.setText(map.get("Min").toString());
					stationInfo.setText(distance
							+ "站/" + map.get("Dis").toString());
				} else {
					if (waitPos == -1) {
						busInfo.setText("暂无车辆信息");
						stationInfo.setText("");
					} else {
						busInfo.setText("等待发车");
						stationInfo.setText("");
					}
				}
			} else {
				if (waitPos == -1) {
					busInfo.setText("暂无车辆信息");
					stationInfo.setText("");
				} else {
					busInfo.setText("等待发车");
					stationInfo.setText("");
				}
			}
		}
	}

	/**
	 * dis is in metres and v in km/h; multiplying by 18/5 turns metres over km/h into seconds. For
	 * example, 900 m at 30 km/h gives 108 s, shown as "1分". Under 60 s, seconds are shown, and v
	 * of 0 gives an empty string.
	 */
	private String getEnterTime(double dis, float v) {
		if (v == 0) {
			return "";
		} else {
			float second = (float) ((18.0 * dis) / (5 * v));// 70m/33km =7.6s
			if (second >= 60) {
				return ((int) (second / 60)) + "分";
			} else {
				return ((int) second) + "秒";
			}
		}
	}

	/**
	 * 设置候车信息
	 */

	private void setWiatStationInfo(String stationName) {
		String msg = context.getResources().getString(
				R.string.smart_bus_wait_station_txt, stationName);

		// Highlights the last occurrence of the station name in the formatted text.
		int index = msg.lastIndexOf(stationName);
		SpannableStringBuilder style = new SpannableStringBuilder(msg);
		if (index != -1) {
			style.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.tomato)), index, (index + stationName
					.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		stationInfo.setText(style);
	}

	// 发送通知
	public void send(String type, int noticeId) {
		// type "1" raises the alarm: it opens the confirm popup, replaces the default vibration
		// with a repeating pattern, plays the bundled sound and sets FLAG_INSISTENT. type "0" is
		// the quiet status notice with a single 300 ms vibration. Both are made non-clearable and
		// posted under noticeId, so each call replaces the last.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Intent intent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(context, noticeId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_icity).setTicker("到站提醒")
				.setContentTitle("爱城市到站到站提醒").setWhen(when)
				.setContentText("到站提醒正在后台运行").setContentIntent(pi).build();
		n.defaults |= Notification.DEFAULT_VIBRATE;
		if (type.equals("1")) {
			confirmRemind();
			long[] vibrate = { 100, 500, 100, 500, 100, 500 };
			n.vibrate = vibrate;
			n.defaults &= ~Notification.DEFAULT_VIBRATE;
			n.sound = Uri
					.parse("android.resource://" + getPackageName() + "/" + R.raw.bus_arrive_station);
			n.flags |= Notification.FLAG_INSISTENT;// 循环播放，设置此标记的话，则在PendingIntent
													// Cancel 之前会一直不停的循环播放。
		} else if (type.equals("0")) {
			long[] vibrate = { 300 };
			n.vibrate = vibrate;
		}
		n.flags |= Notification.FLAG_NO_CLEAR;
		nm.notify(noticeId, n);
	}

	// 清除通知
	public void clearNotify(int notifyId) {
		// Also resets isRemind, so busRemind stops and the remind button starts a fresh reminder
		// next time.
		isRemind = false;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}

	/**
	 * The bus position is converted with DistanceUtil.gps2Gaode and the station with
	 * DistanceUtil.baidu2Gaode before AMapUtils measures the straight-line distance in metres.
	 * Speed goes from km/h through KMH2MS and then getBusRightSpeed. The map returns "Dis" as text
	 * such as "850米", and "Min" as the arrival text.
	 */
	private Map<String, Object> calculateBusArrivalTime(String busLng,
			String busLat, String stationLng, String stationLat,
			String busSpeed) {
		Map<String, Object> resuleMap = new HashMap<String, Object>();
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		float busSpeedd = StringHelper.convertToFloat(busSpeed);
		LatLng busLatLng = DistanceUtil.gps2Gaode(this, busLatd, busLngd);
		LatLng StationLatLng = DistanceUtil.baidu2Gaode(this, stationLatd,
				stationLngd);
		double distence = AMapUtils.calculateLineDistance(busLatLng,
				StationLatLng);
		resuleMap.put("Dis", (int) distence + "米");
		float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil
				.KMH2MS(busSpeedd));
		String arrivalTimeString = DistanceUtil.getBusArrivalTimeString(
				(int) distence, rightSpeed);
		resuleMap.put("Min", arrivalTimeString);
		return resuleMap;
	}

	/**
	 * Measures the same distance as calculateBusArrivalTime but returns only the text, without a
	 * time estimate.
	 */
	private String calculateBusDistance(String busLng, String busLat,
			String stationLng, String stationLat, String busSpeed) {
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		double busSpeedd = StringHelper.convertToDouble(busSpeed);
		LatLng busLatLng = DistanceUtil.gps2Gaode(this, busLatd, busLngd);
		LatLng StationLatLng = DistanceUtil.baidu2Gaode(this, stationLatd,
				stationLngd);
		int distence = (int) AMapUtils.calculateLineDistance(busLatLng,
				StationLatLng);
		return "距离" + distence + "米";
	}

	@Override
	protected void onDestroy() {
		// Removes the reminder notification, which the user cannot clear. Then it stops polling
		// and dismisses the popups, so nothing keeps touching the finishing activity's views.
		clearNotify(0);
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
	 * Fetches buses for params {lineNo, direction}; onPostExecute applies the result on the main
	 * thread whichever direction is current by then.
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.v("GetBusInfoTask", "doInBackground...lineNo:" + lineNo
					+ " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			lineNo = params[0];
			isUpDown = params[1];
			Map<String, Object> result = null;
			try {
				result = api.getBusList(getUserId_2(), getUserAccount(), lineNo,
						isUpDown);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				String resultCode = StringHelper.convertToString(result
						.get("res_code"));
				if (StringUtils.isNotBlank(resultCode)
						&& resultCode.equals("0")) {// 请求成功
					// Success needs res_code "0"; the body holds bus_info_list, bus_time and
					// no_run_count.
					Map<String, Object> data = (Map) result.get("body");
					List<Map<String, Object>> list = (List) data
							.get("bus_info_list");
					busTime = StringHelper.convertToString(data
							.get("bus_time"));
					noRunCount = StringHelper.convertToString(data
							.get("no_run_count"));
					// With no buses, the busTime status is shown (message 8); after the last bus
					// ("1"), the not-running count is forced to "0".
					if (list == null || list.size() == 0) {
						if ("1".equals(busTime)) {
							noRunCount = "0";
						}
						mHandler.sendEmptyMessage(8);
						Log.e("getBusInfoTask", "-------busTime" + busTime);
					}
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
						// With buses, the next-bus texts are shown, the reminder is checked, and
						// then the nearest bus is computed for the display.
						if (busList.size() > 0) {
							mHandler.sendEmptyMessage(7);
							busRemind();
							getNearBusInfo();
						}
					} else {
						Log.e("SmartBusLineInfo", "查询出错！！！！");
					}
				} else {// 请求失败
					Log.e("GetLineInfoTask",
							StringHelper.convertToString(result.get("res_msg")));
				}
			} else {
				// A null result means the request threw an exception.
				Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the station list for {lineNo, direction} while the loading dialog is showing.
	 */
	class GetLineInfoTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, null);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLineInfoTask", "doInBackground...lineNo:" + lineNo
					+ " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			lineNo = params[0];
			isUpDown = params[1];
			List<Map<String, Object>> list = null;
			try {
				Map<String, Object> result = api.getBusLineInfo(getUserId_2(),
						getUserAccount(), lineNo, isUpDown);
				String resultCode = StringHelper.convertToString(result
						.get("res_code"));
				if (StringUtils.isNotBlank(resultCode)
						&& resultCode.equals("0")) {// 请求成功
					Map<String, Object> map = (Map) result.get("body");
					list = (List) map.get("line_info_list");// 车站信息列表
				} else {// 请求失败
					Log.e("GetLineInfoTask",
							StringHelper.convertToString(result.get("res_msg")));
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
				// The result is stored by the requested direction, not the current one. The old
				// list object is emptied before the field takes the new list.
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
				// An empty station list leaves the adapter as it was and only closes the loading
				// dialog.
				if (result.size() > 0) {
					mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} else {
				// A null result means the request failed or threw; the retry popup is opened with
				// code 1.
				mHandler.sendEmptyMessage(6);
				connectErrorTip(1);
			}
		}
	}

	// 查询站台广告信息
	class GetLineAdInfoTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		private String isUpDown;
		private String positionId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * params are {direction, AD_POSITION_KEY}; the ad map is read from "data" rather than
		 * "body".
		 */
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			isUpDown = params[0];
			positionId = params[1];
			Map<String, Object> adInfo = null;
			try {
				Map<String, Object> result = api.getBusAdInfo(getUserId_2(),
						getUserAccount(), positionId);
				String resultCode = StringHelper.convertToString(result
						.get("res_code"));
				if (StringUtils.isNotBlank(resultCode)
						&& resultCode.equals("0")) {// 请求成功
					adInfo = (Map) result.get("data");
				} else {// 请求失败
					Log.e("GetLineAdInfoTask",
							StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return adInfo;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Copies the result into that direction's map and asks the handler to show it; an
			// empty or failed result keeps the earlier ad.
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
				mHandler.sendEmptyMessage(MSG_SET_AD);
			}
		}
	}

	/**
	 * Loads the line summary list for {lineNo, direction}; its first entry supplies the tip, the
	 * error state and the ad position key.
	 */
	class GetLinesListTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo;
		private String isUpDown;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, null);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetLinesListTask", "doInBackground...lineNo:" + lineNo
					+ " isUpDown:" + isUpDown);
			IcityDataApi api = new IcityDataApi();
			lineNo = params[0];
			isUpDown = params[1];
			List<Map<String, Object>> list = null;
			try {
				Map<String, Object> result = api.getBusLinesList(getUserId_2(),
						getUserAccount(), lineNo, isUpDown);
				String resultCode = StringHelper.convertToString(result
						.get("res_code"));
				if (StringUtils.isNotBlank(resultCode)
						&& resultCode.equals("0")) {// 请求成功
					Map<String, Object> map = (Map) result.get("body");
					list = (List) map.get("bus_line_list");
				} else {// 请求失败
					Log.e("GetLinesListTask",
							StringHelper.convertToString(result.get("res_msg")));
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
						upLine = result.get(0);
						if (upLine != null) {
							upTipIsShow = isShowTip(upLine);
							upTip = StringHelper.convertToString(upLine.get("TIP"));
							upLineIsError = isLineError(upLine);
							upErrDesc = StringHelper.convertToString(upLine.get("ERR_DESC"));
						}
					} else if ("0".equals(isUpDown)) {
						downLine = result.get(0);
						if (downLine != null) {
							downTipIsShow = isShowTip(downLine);
							downTip = StringHelper.convertToString(downLine.get("TIP"));
							downLineIsError = isLineError(downLine);
							downErrDesc = StringHelper.convertToString(downLine.get("ERR_DESC"));
						}
					}
					String positionId = StringHelper.convertToString(result.get(0)
							.get("AD_POSITION_KEY"));
					if (StringHelper.isNotBlank(positionId)) {
						new GetLineAdInfoTask()
								.execute(new String[] { isUpDown, positionId });
					}
					mHandler.sendEmptyMessage(MSG_SET_TIME);
					mHandler.sendEmptyMessage(MSG_SET_LINE_INFO);
				} else {
					// No line for this direction: the switch button is hidden and an empty map is
					// stored, which the switch handler reads as a one-way line.
					switchUpDown.setVisibility(View.INVISIBLE);
					if ("1".equals(isUpDown)) {
						upLine = new HashMap<String, Object>();
					} else if ("0".equals(isUpDown)) {
						downLine = new HashMap<String, Object>();
					}
				}
			} else {
				// Retry code 0 reloads both the summaries and the stations.
				mHandler.sendEmptyMessage(6);
				connectErrorTip(0);
			}
		}
	}

}
