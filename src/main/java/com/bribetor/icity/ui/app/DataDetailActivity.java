/*
 * Shows a detail screen for one item passed in the launching Intent's extras, picking one of three
 * layouts by the "style" extra. "7" renders HTML in a WebView, "8" shows text fields over an image
 * carousel, and "9" inflates a dynamic template. onCreate copies the extras into fields, then
 * initLayout asks getView for the body and adds it to the activity's container; with no extras the
 * activity finishes. getView replaces the shared ItemHolder, and the chosen builder fills it, so
 * setWebViewZoom can read the WebView from it afterwards. In the web layout, downloads either open
 * a video player or ask before saving the file.
 */
package com.bribetor.icity.ui.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AppFileDownUtils;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.widget.CircleFlowIndicator;
import com.bribetor.icity.widget.ViewFlow;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DataDetailActivity extends BaseActivity{
	
	private String appCode;
	private String appName;
	private String style;
	private String time;
	private String pushContent;
	/**
	 * URL of the latest download request, kept in a field because the confirm dialog's click
	 * handler reads it later; a second request before confirming replaces it.
	 */
	private String downUrl="";
    /**
     * Joined with APK_FOLDER under external storage to form the folder shown in the download
     * prompt.
     */
    private final String APP_FOLDER="icity";//应用文件夹
	private final String APK_FOLDER="apps";
	
	private String SET_URL = "";
	private String shareCon = "【";
	private String infoId = "";
	private TextView shareButton;
	
	private LayoutInflater mInflater;
	private ItemHolder holder;
	/**
	 * Item fields from the "data" extra; the builders read NEWS_TITLE, TIME, SOURCE, CONTENT and
	 * IMG from it.
	 */
	private Map<String, String> data;
	private LinearLayout container;
	private String title;
	private String content;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_default);
		// Registered with CompleteQuit here and removed again in onDestroy.
		CompleteQuit.getInstance().addActivity(this);
		activity = this;
		bundle = getIntent().getExtras();
		if (bundle != null) {
			appCode = bundle.getString("appCode");
			appName = bundle.getString("appName");
			title = bundle.getString("title");
			style = bundle.getString("style");
			time = bundle.getString("time");
			pushContent = bundle.getString("content");
			infoId = bundle.getString("infoId");
			// Unchecked cast; the extra is expected to hold a String-to-String map.
			data = (Map<String, String>) bundle.getSerializable("data");
			initLayout();
		} else {
			// Without extras there is nothing to show, so the screen closes at once.
			finish();
		}
	}
	
	private void initLayout(){
		initTopBar(appName);
		mInflater = LayoutInflater.from(this);
		try {
			// getView returns null for any style other than "7", "8" or "9", and then no body is
			// added; exceptions while building are caught so the top bar and share button still
			// appear.
			View v = getView();
			if (v != null) {
				container = (LinearLayout) findViewById(R.id.layout_container);
				container.addView(v, LP_FF);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		shareButton = (TextView)findViewById(R.id.shareButton);
		// Pushed items hide the share button; otherwise a click calls detailShare.
		if(StringUtils.isNotBlank(pushContent)){
			//推送的数据，隐藏分享按钮
			shareButton.setVisibility(View.GONE);
		}else{
			shareButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					detailShare();	
				}
			});
		}
	}
	
	public View getView() {
		// A new holder each call; the layout builder that runs fills in its views.
		holder = new ItemHolder();
		View view = null;
		// A null style throws here, and initLayout's catch leaves the body empty.
		if (style.equals("7")) {
			 initWebView();
			 view = initWebView();
		} else if (style.equals("8")) {
			view = initMixView();
		} else if (style.equals("9")) {
			view = initDynamicView();
		}
		return view;
	}
	
	/**
	 * 布局7 网页
	 * @return
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private View initWebView() {

		final View v = mInflater.inflate(R.layout.detail_webs, null);
		holder.title = (TextView) v.findViewById(R.id.tv_title);
		holder.time = (TextView) v.findViewById(R.id.tv_time);
		holder.webView = (WebView) v.findViewById(R.id.web_view);
		
		
        // Pushed text uses the title and time extras; otherwise title and content come URL-decoded
        // from the data map.
        if(StringUtils.isNotBlank(pushContent)){
        	//文本信息 
        	holder.title.setText(title);
            holder.time.setText(time);
            content = "<html><body style=\"LINE-HEIGHT:25px\">" + pushContent + "</body></html>";
        }else{
        	//数据收集信息
        	
        	if (!isBlank(data.get("NEWS_TITLE"))) {
        		 holder.title.setText(EncodeUtils.urlDecode(data.get("NEWS_TITLE")));
			}
        	holder.title.setTextSize(20);
        	
            if (!isBlank(data.get("TIME"))) {
            	holder.time.setText(data.get("TIME"));
			}else {
				holder.time.setVisibility(View.GONE);
			}
		
			// An empty body still gives loadDataWithBaseURL a complete HTML document.
			if(StringUtils.isNotBlank(data.get("CONTENT"))){
				content = "<html><body style=\"LINE-HEIGHT:25px\">" + EncodeUtils.urlDecode(data.get("CONTENT")) + "</body></html>";
			}else {
				 content = "<html><body style=\"LINE-HEIGHT:25px\"></body></html>";
			}
        }
			
		try {
	
			holder.webView.getSettings().setBuiltInZoomControls(true);
			holder.webView.getSettings().setLoadWithOverviewMode(true);  
			holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			holder.webView.getSettings().setJavaScriptEnabled(true);
			holder.webView.getSettings().setSupportZoom(true);
			holder.webView.setBackgroundColor(Color.WHITE);
			holder.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
			setWebViewZoom(holder.webView);
			holder.webView.clearView();
			
			// With a null base URL the page loads as about:blank, so relative links in the content
			// have no server to resolve against.
			holder.webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			
			holder.webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The configured login URL opens the login screen instead of loading; any
					// other link loads in this same WebView.
					if (Configuration.getLoginUrl().equals(url)) {
						toLogin(activity);
					} else {
						view.loadUrl(url);
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				};

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				};

				// Left empty, so load errors are not reported to the user.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				}
				
			});
			
			//下载文件及播放直播流
			holder.webView.setDownloadListener(new DownloadListener() {		
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					downUrl = url;
					String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase();
					if (url.toLowerCase().contains(".m3u8") ||
						url.toLowerCase().contains(".mp4")||
						url.toLowerCase().contains(".mkv")||
						url.toLowerCase().contains(".avi")||
						url.toLowerCase().contains(".3gp")||
						url.toLowerCase().contains(".mov")||
						url.toLowerCase().contains(".flv")||
						url.toLowerCase().contains(".rmvb")||
						url.toLowerCase().contains(".wmv")||
						path.endsWith(".ts")||
						url.toLowerCase().contains(".mkv")||
						url.toLowerCase().contains(".m4v")) {
						
						Intent intent=new Intent();
						intent.putExtra("LiveUrl", url);
						// A "controView=visible" marker in the URL asks the player to show its
						// controls.
						if(url.contains("controView=visible")){
							intent.putExtra("controView", "VISIBLE");
						}
						intent.setClass(getApplication(), VideoPlayActivity.class);
						startActivity(intent);
					} else {
						// Any other download first asks for confirmation, showing the target
						// folder <external storage>/icity/apps/.
						File sdcardDir = Environment.getExternalStorageDirectory();
						final String folder =sdcardDir + File.separator 
								+APP_FOLDER + File.separator+APK_FOLDER+File.separator;
						new AlertDialog.Builder(activity).setTitle("提示")
							.setMessage("确定要下载该文件吗?\n文件存放目录："+folder)
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {				
									public void onClick(DialogInterface dialog,
											int whichButton) {
										setResult(RESULT_OK);
										// The name is the text after the last "/", decoded as GBK,
										// then reduced by baseName; e.g. "..%2Fa.txt" decodes to
										// "../a.txt" and becomes "a.txt".
										int beginIndex = downUrl.lastIndexOf("/");
										String fileName ="";
										// 文件名按GBK解码
										fileName = baseName(EncodeUtils.urlDecode(downUrl.substring(beginIndex+1),"GBK"));
										// The downloader gets the application context and the
										// activity's handler along with the URL and name; start()
										// begins the download.
										AppFileDownUtils apkFileDown = new AppFileDownUtils(getApplicationContext(), handler, downUrl,fileName);
										apkFileDown.start();					
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
						
					}
	                
				}
			});
			
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	/**
	 * 布局8 多媒体
	 * 
	 * @return
	 */
	private View initMixView() {
		View v = mInflater.inflate(R.layout.detail_mix, null);
		holder.title = (TextView) v.findViewById(R.id.tv_title);
		holder.source = (TextView) v.findViewById(R.id.tv_source);
		holder.time = (TextView) v.findViewById(R.id.tv_time);
		holder.content = (TextView) v.findViewById(R.id.tv_content);
		// The image frame is made visible only when IMG holds image URLs.
		FrameLayout layoutImg = (FrameLayout) v.findViewById(R.id.layout_img);
      
		if (!isBlank(data.get("NEWS_TITLE"))) {
      		holder.title.setText(EncodeUtils.urlDecode(data.get("NEWS_TITLE")));
		}
        // Each text view is hidden when its value is blank.
        if (!isBlank(data.get("SOURCE"))) {
        	holder.time.setText(data.get("SOURCE"));
		}else {
			holder.time.setVisibility(View.GONE);
		}
        	
        if (!isBlank(data.get("TIME"))) {
        	holder.source.setText(data.get("TIME"));
		} else {
			holder.source.setVisibility(View.GONE);
		}

        // CONTENT is decoded without a blank check.
        content = EncodeUtils.urlDecode(data.get("CONTENT"));
        holder.content.setText(content);
        
     		String img = "";
     		if (!isBlank(data.get("IMG"))) {
     			img = data.get("IMG");
     			if (!img.equals("")) {
     				// One carousel page per "|"-separated URL, e.g. "a.jpg|b.jpg" gives 2 pages;
     				// String.split drops trailing empty entries.
     				final String[] imgs = img.split("\\|");
     				layoutImg.setVisibility(View.VISIBLE);
   				ViewFlow viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
     				CircleFlowIndicator indic  = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);
     				// one page for each image of the list
     				viewFlow.setAdapter(new BaseAdapter() {
     					@Override
     					public int getCount() {
     						return imgs.length;
     					}

     					@Override
     					public Object getItem(int position) {
     						return imgs[position];
     					}

     					@Override
     					public long getItemId(int position) {
     						return position;
     					}

     					@Override
     					public View getView(int position, View convertView, ViewGroup parent) {
     						// A new ImageView per page, with convertView not reused; Glide shows
     						// default_img2 while loading and on failure.
     						ImageView imageView = new ImageView(activity);
     						Glide.with(activity).load(imgs[position]).placeholder(R.drawable.default_img2)
     								.error(R.drawable.default_img2).into(imageView);
     						return imageView;
     					}
     				});
     				// Links the dot indicator to the carousel so it follows the current page.
     				viewFlow.setFlowIndicator(indic);
     			}
     		}
     		
		return v;
	}
	
	/**
	 * 布局9 动态模板
	 * 
	 * @return
	 */
	private View initDynamicView() {
		View v = mInflater.inflate(R.layout.detail_dynamic, null);
		// Replaces the container field with the template's own container view.
		container = (LinearLayout) v.findViewById(R.id.layout_container);
		String showValue = "";
		
	    for (String key : data.keySet()) {
			// Null values become "" and each "<br>" becomes a newline plus a space.
			showValue = data.get(key) == null ? "" : data.get(key);
			showValue = showValue.replaceAll("<br>", "\n ");			
		}
		return v;
	}
	
	
	
	/**
	 * 判定标准:1.null 2."" 3."null"
	 * 
	 * @param obj
	 * @return
	 */
	private boolean isBlank(Object obj) {
		// A non-null argument that is not a String throws ClassCastException.
		return (obj == null) ? true : (((String) obj).equals("") || ((String) obj).equals("null")) ? true : false;
	}
	
	/**
	 * 取文件名中最后一个路径分隔符之后的部分
	 * 
	 * @param name
	 * @return
	 */
	private String baseName(String name) {
		if (name == null) {
			return name;
		}
		// Takes the later of '/' and '\\' so mixed separators work; with neither, index is -1 and
		// the whole name is kept.
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String result = name.substring(index + 1);
		// "." becomes "_" and ".." becomes "__", so the result never names the current or parent
		// directory.
		if (result.equals(".") || result.equals("..")) {
			result = result.replace(".", "_");
		}
		return result;
	}
	
	/**
	 * 布局7 WebView
	 * 
	 * @param webView
	 */
	private void setWebViewZoom(WebView webView) {
		// Scale follows the density bucket: low 80%, medium 100%, high 120%; any other density
		// keeps the default scale and uses MEDIUM zoom. The scale is set on holder.webView, which
		// is the same view the caller passes in.
		if (Cache.DISPLAY != null && StringUtils.isNotBlank(String.valueOf(Cache.DISPLAY.densityDpi))) {
			switch (Cache.DISPLAY.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					holder.webView.setInitialScale(80);
					webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					holder.webView.setInitialScale(100);
					webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
					break;
				case DisplayMetrics.DENSITY_HIGH:
					holder.webView.setInitialScale(120);
					webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
					break;
				default:
					webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
					break;
			}
		} else {
			webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		}
	}
	
	/**
	 * 分享
	 */
	public void detailShare(){
	}
	
	/**
	 * 生成transaction信息
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(String type) {
		// The type followed by the current time in milliseconds, or just the milliseconds when
		// type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().remove(this);
	}


	/**
	 * Item
	 *
	 */
	class ItemHolder {
		public WebView webView;//布局7
		
		public TextView title;
		public TextView source;
		public TextView time;
		public TextView subTitle;
		public TextView content;
	}

	

	
	
}
