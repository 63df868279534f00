/*
 * Shows one ordinary news article. onCreate reads the news id, and initView wires the buttons and
 * the WebView. DataAsyncTask then fetches the detail in the background and passes it to showNews,
 * which fills the title, channel label, source, time, HTML body, comment count, favourite state
 * and related-news rows. showNews also stores newsDetail, count, isColl, orangeMsg and clickType.
 * The click handlers, the "more" popup, onActivityResult and onDestroy read these fields later.
 * Favouriting changes isColl through collect or through moreHandler messages sent by the popup. A
 * returned comment raises count by one.
 */
package com.bribetor.icity.ui.newsDetailnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.ui.newsinfo.NewsMainCommentPublishActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通（图文）新闻详情：extras "news_id"，以及从首页栏目进入时的 "from"（栏目名）和 "channelKey"。
 * 正文等取自 ic_news_comment_detail 的 newsDetail（NEWS_TITLE、NEWS_SOURCE、CREATE_TIME、NEWS_CONTENT），
 * 下方列出 RelationNews。底栏可写跟帖（NewsMainCommentPublishActivity）、看跟帖（NewsPhoteCommenActivity）、
 * 收藏；“更多”里分享、收藏和调字体。点新闻所属栏目（CHANNEL_NAME、CHANNEL_KEY）的标签回到首页的该栏目（广播 jumpToLaber）。
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "HandlerLeak" })
public class NewsCommonDetailActivity extends BaseActivity {

	// Request code for the comment editor. onActivityResult only raises the count when this
	// request code comes back together with the editor's RESULT_COMMENT_OK.
	private static final int REQUEST_PUBLISH_COMMENT = 20004;

	private BaseActivity context;
	private String newsId;
	private String from;
	private String channelKey;

	private TextView centerTitle;
	private TextView titleTv;
	private TextView channelTv;
	private TextView sourceTv;
	private TextView timeTv;
	private WebView webView;
	private LinearLayout relationLayout;
	private LinearLayout relationList;
	private TextView reloadView;
	private TextView writeCommentTv;
	private TextView commentCountTv;
	private TextView collectTv;
	private TextView moreButton;
	private NewsTopMorePopuWin win;

	// Holds the server's newsDetail entries. Each showNews clears and refills it, and the channel
	// label click and the more popup read it. Until the first successful load it stays empty.
	private Map<String, Object> newsDetail = new HashMap<String, Object>();
	// "1" means favourited, and any other value counts as not favourited. It is set from the
	// reply, flipped by collect and overwritten by moreHandler.
	private String isColl = "0";
	// Raw comment count as text. Only the displayed text is capped at 99+, so onActivityResult
	// still adds one to the real number.
	private String count = "0";
	// orangeMsg and clickType come from the detail reply. onDestroy reads them and broadcasts them
	// only when orangeMsg is non-empty.
	private String orangeMsg;
	private String clickType;

	/**
	 * 更多窗口的消息：what 0 调字体（arg1 为 2~5），what 1 收藏状态变化（arg1 为 1 已收藏）
	 */
	private Handler moreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The size is saved first so that getNewsFontSize returns it the next time the WebView
			// or popup is set up. It is then applied to the page and mirrored into the popup if
			// one exists.
			if (msg.what == 0) {
				putNewsFontSize(msg.arg1);
				setTextSize(msg.arg1);
				if (win != null) {
					win.setFontSize(msg.arg1);
				}
			} else if (msg.what == 1) {
				// Any arg1 other than 1 is taken as not favourited.
				isColl = msg.arg1 == 1 ? "1" : "0";
				showCollect();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_common_detail);
		context = this;
		newsId = getIntent().getStringExtra("news_id");
		from = getIntent().getStringExtra("from");
		channelKey = getIntent().getStringExtra("channelKey");
		initView();
		// With a blank id the views are still wired, so the back button works, but no request is
		// made. The reload view's own handler checks the id too, so tapping it starts nothing.
		if (StringHelper.isBlank(newsId)) {
			reloadView.setText("新闻不存在，请联系管理员!!");
			reloadView.setVisibility(View.VISIBLE);
			return;
		}
		new DataAsyncTask().execute();
	}

	private void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		titleTv = (TextView) findViewById(R.id.tv_title);
		channelTv = (TextView) findViewById(R.id.news_channel_tv);
		sourceTv = (TextView) findViewById(R.id.tv_resource);
		timeTv = (TextView) findViewById(R.id.tv_time);
		webView = (WebView) findViewById(R.id.web_view);
		relationLayout = (LinearLayout) findViewById(R.id.relation_news_layout);
		relationList = (LinearLayout) findViewById(R.id.relation_news_list);
		reloadView = (TextView) findViewById(R.id.reload_layout);
		writeCommentTv = (TextView) findViewById(R.id.write_comment_tv);
		commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		collectTv = (TextView) findViewById(R.id.news_collect_tv);
		moreButton = (TextView) findViewById(R.id.more_button);

		centerTitle.setText("新闻详情");
		channelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到首页的该栏目（首页切换栏目，搜索页关闭）
				Intent intent = new Intent("jumpToLaber");
				intent.putExtra("jumpTo", StringHelper.convertToString(newsDetail.get("CHANNEL_KEY")));
				sendBroadcast(intent);
				finish();
			}
		});
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry text is hidden before loading again. DataAsyncTask shows it again if
				// this load also fails.
				if (StringHelper.isNotBlank(newsId)) {
					reloadView.setVisibility(View.GONE);
					new DataAsyncTask().execute();
				}
			}
		});
		writeCommentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsMainCommentPublishActivity.class);
				intent.putExtra("newsId", newsId);
				// Started for a result so that onActivityResult can raise the count without
				// reloading the article.
				intent.putExtra("commentType", "00C");
				startActivityForResult(intent, REQUEST_PUBLISH_COMMENT);
			}
		});
		commentCountTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsPhoteCommenActivity.class);
				intent.putExtra("news_id", newsId);
				startActivity(intent);
			}
		});
		collectTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMoreWindows();
			}
		});
		// Shows the initial "0" before any data arrives.
		showCount();
		initWebView();
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The saved font size is applied before any content is loaded into the page.
		setTextSize(getNewsFontSize());
		// Page scripts can call this activity's @JavascriptInterface methods (startPhotoView)
		// through the name "icity".
		webView.addJavascriptInterface(this, "icity");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The lower-cased copy lets extensions like ".MP4" match. The article-link test
				// below uses the url as given.
				String lower = url.toLowerCase();
				// Article links open a new copy of this page with the text after the last "=" as
				// the id, e.g. ".../main!openNews.do?newsId=123" gives "123". Video endings open
				// the player, and everything else goes to viewH5Url. Returning true stops the
				// WebView from navigating itself.
				if (url.contains("main!openNews.do?newsId=")) {
					Intent intent = new Intent(context, NewsCommonDetailActivity.class);
					intent.putExtra("news_id", url.substring(url.lastIndexOf("=") + 1));
					startActivity(intent);
				} else if (lower.endsWith(".mp4") || lower.endsWith(".m3u8") || lower.endsWith(".3gp")
						|| lower.endsWith(".flv") || lower.endsWith(".mov")) {
					Intent it = new Intent(context, VideoPlayActivity.class);
					it.putExtra("LiveUrl", url);
					startActivity(it);
				} else {
					viewH5Url(context, url, "甘肃爱城市");
				}
				return true;
			}
		});
	}

	/**
	 * 字号 2 小、3 中、4 大、5 特大
	 */
	private void setTextSize(int size) {
		WebSettings webSettings = webView.getSettings();
		// 3 and any value outside 2..5 fall through to NORMAL.
		switch (size) {
		case 2:
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 4:
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			webSettings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		default:
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		}
	}

	/**
	 * 正文中的图片点击后查看大图
	 */
	@JavascriptInterface
	public void startPhotoView(String url) {
		showLargeImageView(context, null, url, "0", "");
	}

	private void showNews(Map<String, Object> result) {
		// onPostExecute has already checked that this entry is a Map. The field is refilled rather
		// than replaced, so a popup built earlier with a reference to the same map sees the new
		// entries.
		Map<String, Object> detail = (Map<String, Object>) result.get("newsDetail");
		newsDetail.clear();
		if (detail != null) {
			newsDetail.putAll(detail);
		}
		// If the reply lacks its own id, the requested id is used.
		if (StringHelper.isBlank(StringHelper.convertToString(newsDetail.get("ICITY_NEWS_INFO_ID")))) {
			newsDetail.put("ICITY_NEWS_INFO_ID", newsId);
		}
		clickType = StringHelper.convertToString(result.get("clickType"));
		orangeMsg = StringHelper.convertToString(result.get("orangeMsg"));
		// isColl, orangeMsg and clickType are read from the reply's top level, not from
		// newsDetail.
		isColl = StringHelper.convertToString(result.get("isColl"));
		setShareId(newsId);

		titleTv.setText(StringHelper.convertToString(newsDetail.get("NEWS_TITLE")));
		// 新闻所属栏目的标签
		String channelName = StringHelper.convertToString(newsDetail.get("CHANNEL_NAME"));
		channelTv.setText(channelName);
		// The label is shown only when both the name and the key are non-blank, because its click
		// broadcasts the key.
		channelTv.setVisibility(StringHelper.isNotBlank(channelName)
				&& StringHelper.isNotBlank(StringHelper.convertToString(newsDetail.get("CHANNEL_KEY"))) ? View.VISIBLE : View.GONE);
		sourceTv.setText(StringHelper.convertToString(newsDetail.get("NEWS_SOURCE")));
		timeTv.setText(TimerConversStrHelper.getTimeStr(StringHelper.convertToString(newsDetail.get("CREATE_TIME"))));
		String content = StringHelper.convertToString(newsDetail.get("NEWS_CONTENT"));
		webView.loadDataWithBaseURL(null, "<html><body style=\"line-height:1.75rem\">" + content + "</body></html>",
				"text/html", "UTF-8", null);

		// showCount turns a blank value or the text "null" into "0".
		count = StringHelper.convertToString(newsDetail.get("COMMENT_COUNT"));
		showCount();
		// "00B" 关闭评论
		if ("00B".equals(StringHelper.convertToString(newsDetail.get("IS_USER_COMMENT")))) {
			writeCommentTv.setVisibility(View.INVISIBLE);
			commentCountTv.setVisibility(View.GONE);
		}
		showCollect();
		// A null or empty RelationNews hides the whole related section.
		showRelationNews((List<Map<String, Object>>) result.get("RelationNews"));
	}

	private void showRelationNews(List<Map<String, Object>> relationNews) {
		// Old rows are removed first so that a reload does not duplicate them.
		relationList.removeAllViews();
		if (relationNews == null || relationNews.isEmpty()) {
			relationLayout.setVisibility(View.GONE);
			return;
		}
		relationLayout.setVisibility(View.VISIBLE);
		for (Map<String, Object> item : relationNews) {
			// Kept final so each row's listener opens its own article. The from and channelKey
			// this page received are passed on.
			final IndexNewsNew news = mapObject2IndexNewsNew(item);
			TextView row = new TextView(context);
			row.setText(news.getTitle());
			row.setTextSize(15);
			row.setTextColor(getResources().getColor(R.color.screens_app_title_text));
			// setPadding takes pixels. setTextSize(15) uses sp.
			row.setPadding(0, 24, 0, 24);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewsDescNew(context, news, from, channelKey);
				}
			});
			relationList.addView(row);
		}
	}

	private void showCount() {
		// Examples: "7" shows 7 and "99" shows 99, while "100" and "1520" have three or more
		// characters and show 99+.
		if (StringHelper.isBlank(count) || "null".equals(count)) {
			count = "0";
		}
		// 三位数以上显示 99+
		commentCountTv.setText(getString(R.string.screens_app_comment_count, count.length() >= 3 ? "99+" : count));
	}

	private void showCollect() {
		collectTv.setText("1".equals(isColl) ? R.string.screens_app_collected : R.string.screens_app_collect);
	}

	private void collect() {
		// Without a logged-in user the login screen opens and no request is sent.
		if (StringHelper.isBlank(getUserId_2())) {
			toLogin(context);
			return;
		}
		new AsyncTask<Void, Void, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				try {
					// The same call with "00A" both favourites and unfavourites, so the server
					// decides the direction.
					return new IcityDataApi().saveCollection(getUserId_2(), getUserAccount(), newsId, "00A");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				// null means the request threw.
				if (map == null) {
					Toast.makeText(context, "收藏出错，请联系管理员", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")),
						Toast.LENGTH_SHORT).show();
				// 同一接口收藏和取消收藏，成功后切换状态
				if ("0".equals(StringHelper.convertToString(map.get("res_code")))) {
					// After success the local state is flipped. Only the favouriting direction
					// logs the click event.
					if ("1".equals(isColl)) {
						isColl = "0";
					} else {
						viewClick(context, "Event4_News_Collection");
						isColl = "1";
					}
					showCollect();
				}
			}
		}.execute();
	}

	private void popMoreWindows() {
		// A new popup is built on each tap from the current font size, isColl and newsDetail. It
		// reports font and favourite changes back through moreHandler.
		win = new NewsTopMorePopuWin(context, moreButton, moreHandler, getNewsFontSize(), isColl, true, newsDetail, true,
				true);
		win.setOnBackKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key only closes the popup and is consumed, so the activity stays open.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					win.dismiss();
					return true;
				}
				return false;
			}
		});
		win.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发表跟帖成功，跟帖数加一
		if (requestCode == REQUEST_PUBLISH_COMMENT && resultCode == NewsMainCommentPublishActivity.RESULT_COMMENT_OK) {
			try {
				// E.g. "7" becomes "8". A value that does not parse becomes "1".
				count = String.valueOf(Integer.parseInt(count) + 1);
			} catch (NumberFormatException e) {
				count = "1";
			}
			showCount();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog left open if the activity ends while a task is still running.
		stopLoadingDialog();
		// 签到分享得橙币的提示交给首页显示
		if (StringHelper.isNotEmpty(orangeMsg)) {
			Intent sIntent = new Intent("action_new_share_sucess");
			sIntent.putExtra("orangeMsg", orangeMsg);
			sIntent.putExtra("clickType", clickType);
			sendBroadcast(sIntent);
		}
	}

	/**
	 * 获取新闻详情
	 */
	private class DataAsyncTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			// The dialog opens before the request and is closed in onPostExecute whatever the
			// result.
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			try {
				// The page size, news id, an empty string, the user id and the cached location are
				// all sent as strings.
				return new IcityDataApi().getNewsCommentDetail("" + Configuration.getPageSize(), newsId, "",
						getUserId_2(), Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			// A usable reply must carry newsDetail as a Map. A null reply or any other shape shows
			// the reload view instead.
			if (result != null && result.get("newsDetail") instanceof Map) {
				showNews(result);
			} else {
				reloadView.setVisibility(View.VISIBLE);
			}
		}
	}
}
