/*
 * Shows the details of one app passed in the "app" extra, downloads its APK with a single-thread
 * Downloader, starts the system installer and then opens the installed app. onCreate registers a
 * package-added receiver and starts AsyGetData, which fetches the detail fields and, for open URLs
 * without ".apk", the response headers. onPostExecute fills the views and reads the stored
 * download record into getApp, restoring a paused, running or finished download. startDownload and
 * install need getApp, and on such URLs the headers, so they must come after AsyGetData. Progress
 * returns through mHandler, keyed by app id in the downloaders and ProgressBars maps.
 */
package com.bribetor.icity.ui.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.dao.DownloadDao;
import com.bribetor.icity.model.DownloadInfo;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.model.LoadInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.service.Downloader;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.StringHelper;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用详情
 *
 */
public class AppDescActivity extends BaseActivity  {
    /* 应用图标 */
    private ImageView appImg;
    /* 应用名称 */
    private TextView appName;
    /* 使用人数 */
    private TextView userCount;
    /* 打开按钮 */
    private Button btn_open;
    /* 开始下载按钮 */
    private Button startBtn;
    /* 暂停下载按钮 */
    private Button endBtn;
    /* 完成按钮 */
    private Button doneBtn;
    /* 下载中文本框按钮  */
    private TextView xiazai_01;
    /* 标题 */
    private TextView centerTitle;
    /* 正文内容 */
    private WebView appDesc;
    /* 返回键 */
    private ImageView ivback;
    /* 分享 */
    private TextView shareButton;
    /**
     * Read by onPostExecute when a finished download removes its bar from layout_bar; no
     * assignment to it appears here.
     */
    private LinearLayout bar;
    /* 操作锁 */
    private Boolean locked = false;
    /**
     * Same object as activity; Glide and the installer launch in mHandler use it as their Context.
     */
    private BaseActivity context;
    /**
     * Package name from the extra, compared with the package named by each ACTION_PACKAGE_ADDED
     * broadcast.
     */
    private String appPackageName;
    /* 接口返回参数集合 */
    private Map<String, Object> resInfo = new HashMap<String, Object>();
    /**
     * Created in onPostExecute, or lazily by install and the receiver when still null;
     * startDownload and pauseDownload make their own local instances instead.
     */
    private DownloadDao dao;
    /**
     * Stored download record for this app; set only in onPostExecute and read by startDownload and
     * pauseDownload, which fail inside their catch blocks if it is still null.
     */
    private DownloadInfo getApp;
    private Downloader downloader;
    /**
     * Absolute path of the APK on external storage, recomputed by startDownload, install and
     * onPostExecute; mHandler and the receiver read it.
     */
    private String localfile;
    private IcityAppInfo app;
    Map<String,IcityAppInfo> map = new HashMap<String, IcityAppInfo>();
    /**
     * One Downloader per app id; startDownload also publishes this map as Cache.DownloadCache so a
     * later instance of this screen can pause it.
     */
    private Map<String, Downloader> downloaders =new HashMap<String, Downloader>();
    /**
     * One horizontal ProgressBar per app id, created by showProgress and removed by mHandler when
     * the download finishes.
     */
    private Map<String,ProgressBar> ProgressBars =new HashMap<String, ProgressBar>();
    private BroadcastReceiver receiver;
    /* 下载地址不含.apk时的响应头，在后台取得 */
    private Map<String,List<String>> fileds;

    @Override
    public void onResume(){
        super.onResume();
    
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        receiver = new AddApkReceiver();
        IntentFilter filter = new IntentFilter();
        // With the "package" scheme the broadcast data is a URI such as "package:com.example.app",
        // which AddApkReceiver splits to get the name.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Registered before the bundle check, so the receiver is also registered when the activity
        // finishes at once; onDestroy unregisters it in both cases.
        registerReceiver(receiver, filter);
        activity = this;
        context = this;
        CompleteQuit.getInstance().addActivity(this);
        setContentView(R.layout.app_desc);
        bundle = this.getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(this, "未接收到要访问的url地址！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
        	
        	// The extra must hold an IcityAppInfo under the key "app"; its package name and id
        	// drive everything below.
        	app = (IcityAppInfo) bundle.get("app");
        	appPackageName = app.getPackageName();
            initView();
            // Fetches details off the main thread; the download buttons rely on the fields it
            // fills.
            new AsyGetData().execute("");
        }
    }

    private void initView(){
    	
    	btn_open = (Button)findViewById(R.id.btn_open);
        ivback = (ImageView) findViewById(R.id.backButton);
        shareButton = (TextView) findViewById(R.id.shareButton);
        // The share button from the shared title bar has no use on this screen.
        shareButton.setVisibility(View.GONE);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText("应用详情");
        appImg = (ImageView) findViewById(R.id.img_app);
        appName = (TextView) findViewById(R.id.app_name);
        userCount = (TextView) findViewById(R.id.user_count);
        xiazai_01 = (TextView) findViewById(R.id.xiazai_01);
        startBtn  = (Button)findViewById(R.id.btn_start);
        endBtn  = (Button) findViewById(R.id.btn_pause);
        doneBtn = (Button) findViewById(R.id.btn_done);
        appDesc = (WebView) findViewById(R.id.web_view);
        /* 返回上一层 */
        ivback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // activity is set to this in onCreate, so this closes the detail screen.
                activity.finish();
            }
        });
    }

  /* 初始化正文内容，及加载样式  */
    private void initWebView(WebView appDesc, String app_content) {
      // The content arrives URL-encoded; it is decoded and wrapped in a body with 25px line
      // height, or an empty body when blank.
      String data = "";
        if(StringUtils.isNotBlank(app_content)){
            data = "<html><body style=\"LINE-HEIGHT:25px\">" + EncodeUtils.urlDecode(app_content) + "</body></html>";
        }else{
            data = "<html><body style=\"LINE-HEIGHT:25px\">" + "</body></html>";
        }
        try {
        	appDesc.getSettings().setBuiltInZoomControls(false);// 隐藏缩放按钮
        	appDesc.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
          appDesc.getSettings().setSupportZoom(false);// 不支持放大缩小
          // JavaScript stays off, so the HTML from the server only renders as static text.
          appDesc.getSettings().setJavaScriptEnabled(false);
          appDesc.setBackgroundColor(0xffffffff);
          appDesc.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
            appDesc.clearView();
            // A null base URL and UTF-8 encoding let the decoded Chinese text render without
            // resolving relative links.
            appDesc.loadDataWithBaseURL(null,data, "text/html", "UTF-8", null);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    //点击开始下载
    public void startDownload(View v){
    	try {
        	startBtn.setVisibility(View.GONE);
    		endBtn.setVisibility(View.VISIBLE);
    		doneBtn.setVisibility(View.GONE);
    		xiazai_01.setVisibility(View.VISIBLE);
    		DownloadDao dao = new DownloadDao(this);
        	// This app still means the IcityAppInfo field, because the local DownloadInfo app
        	// below is not yet in scope; state 0 marks the record as downloading.
        	dao.updataInfosState(0,app.getAppId());
          DownloadInfo app = getApp;
          String urlstr = app.getUrl();
          String sdcardDirectory = Environment.getExternalStorageDirectory().toString();
          URL uri = new URL(app.getUrl());
          URLConnection c = uri.openConnection();
          c.setConnectTimeout(Configuration.getTimeout());  //> 设置连接超时,单位毫秒
          c.setReadTimeout(Configuration.getTimeout()); //> 设置读取超时,单位毫秒
          String path = c.getURL().getPath();
          String fileNa;
          // The ".apk" test is on the whole URL, but the name is the last path segment:
          // "/files/demo.apk" gives "demo.apk".
          if(app.getUrl().contains(".apk")){
    	  	fileNa = path.substring(path.lastIndexOf("/")+1,path.length());
          }else{
	          // Without ".apk" the name comes from Content-Disposition, read in doInBackground:
	          // "attachment; filename=demo.apk" gives "demo.apk" after the last "=", and
	          // File.getName drops any directory part.
	          List<String> head = fileds.get("Content-Disposition");
	          fileNa = head.get(0).substring(head.get(0).lastIndexOf("=")+1,head.get(0).length());
	          fileNa = new File(fileNa).getName();
          }
          // Drops the last four characters, the extension, and adds ".apk" back: "demo.apk"
          // becomes sdcard + download path + "/apps/demo.apk"; a name under four characters throws
          // and the catch logs it.
          fileNa=fileNa.substring(0, fileNa.length()-4);
          localfile = sdcardDirectory+Configuration.getDownloadPath()+"/apps/"+fileNa+".apk";
          File file = null;
          file = new File(sdcardDirectory+Configuration.getDownloadPath()+"/apps");
          // Creates the apps folder and any missing parents before the Downloader writes into it.
          file.mkdirs();//在手机SD卡上创建文件夹   
         	int threadcount = 1;
          	Downloader downloader = downloaders.get(app.getAppId());
            // Shares this map through Cache so onPostExecute in a later instance can pause a
            // download this one started.
            Cache.DownloadCache = downloaders;
          	if (downloader == null) {  
              downloader = new Downloader(app.getAppId(), app.getAppName(),app.getAppPakg(),app.getAppImg(), urlstr, localfile, threadcount, this,mHandler);
              downloaders.put(app.getAppId(), downloader);
          	}  
          	// A running downloader is left alone, so a second tap does not start a second transfer
          	// or add a second bar.
          	if (downloader.isdownloading())  
            return;  
          	LoadInfo loadInfo = downloader.getDownloaderInfors();  
          	// Shows the progress the Downloader reports as already completed before download
          	// continues, so a resumed file does not start again from zero.
          	showProgress(loadInfo,app.getAppId());  
            downloader.download();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Runs on the main thread; Downloader sends what 1, the app id in obj and the number of new
     * bytes in arg1.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new  Handler() { 
        @SuppressLint("ShowToast")
		@Override 
        public  void  handleMessage(Message msg) { 
        	try {
          	if (msg.what==1) {
           
          	  String appId = (String) msg.obj;
		          int length = msg.arg1;
		          ProgressBar bar = ProgressBars.get(appId);  
		          if (bar != null) {  
		          bar.incrementProgressBy(length);  
		          bar.setProgressDrawable(getResources().getDrawable(R.drawable.my_bar)); 
		          // The bar max is the file size, so progress reaching max means every byte
		          // arrived: with size 1000 and chunks 400, 400 and 200 the third message
		          // finishes.
		          if(bar.getProgress()==bar.getMax()){
		          	 	startBtn.setVisibility(View.GONE);
		          		endBtn.setVisibility(View.GONE);
		          		doneBtn.setVisibility(View.VISIBLE);
		          		xiazai_01.setVisibility(View.GONE);
              			Intent intent = new Intent(Intent.ACTION_VIEW);
            			// FileProvider hands out a content URI, so the installer needs the read
            			// grant to open the APK; NEW_TASK allows starting from this context.
            			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            			File f = new File(localfile);
            			// The authority is this app's package name plus ".fileprovider" and must
            			// match the provider entry in the manifest.
            			intent.setDataAndType(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", f),"application/vnd.android.package-archive");
            			context.startActivity(intent);
			              
			              LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bar); 
			              // Drops the finished bar and its map entry so a later download starts
			              // with a fresh bar.
			              layout.removeView(bar);  
			              layout.setVisibility(View.GONE);
			              ProgressBars.remove(appId);  
			              downloaders.get(appId).reset();  
			              downloaders.remove(appId);
		                downloaders.get(appId).delete(appId);
		                downloaders.get(appId).reset();  
		          }
          }  
	          } 
	          super.handleMessage(msg); 
        	} catch (Exception e) {
					e.printStackTrace();
        	}
        } 
    };
    
    //点击暂停
    public void pauseDownload(View v){ 
		try {
    	DownloadDao dao = new DownloadDao(this);
    	DownloadInfo app = getApp;
    	// State 3 marks the record as paused; onPostExecute reads it back to show the start button
    	// instead of resuming.
    	dao.updataInfosState(3,app.getAppId());
		startBtn.setVisibility(View.VISIBLE);
		endBtn.setVisibility(View.GONE);
		doneBtn.setVisibility(View.GONE);
		xiazai_01.setVisibility(View.GONE);
		// Needs a Downloader that startDownload or onPostExecute created in this instance;
		// otherwise the lookup gives null and the catch logs it.
		downloaders.get(app.getAppId()).pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    //显示进度条  
    private void showProgress(LoadInfo loadInfo,String appId) {  
    	try {
        // One bar per app id; a later call only updates the progress.
        ProgressBar bar = ProgressBars.get(appId);  
        if (bar == null) {  
            bar = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);  
            // Max is the file size in the Downloader's units and progress is the completed part:
            // file size 1000 with 400 done shows 40%.
            bar.setMax(loadInfo.getFileSize());  
            bar.setProgressDrawable(getResources().getDrawable(R.drawable.my_bar)); 
            ProgressBars.put(appId, bar);  
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,   
                                                                                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);  
            LinearLayout laybar = (LinearLayout) findViewById(R.id.layout_bar);  
            laybar.addView(bar, params);  
        }  
        bar.setProgress(loadInfo.getComplete());  
		} catch (Exception e) {
			e.printStackTrace();
		}
    }  
    //安装应用，未下载过则开始下载
    public void install(View v){
    	startBtn.setVisibility(View.GONE);
		endBtn.setVisibility(View.GONE);
		doneBtn.setVisibility(View.VISIBLE);
	    // Derives the local file name from the open URL with the same rules as startDownload.
	    String appUrl = app.getOpenURL();
	    try {
	    URL uri = new URL(appUrl);
	    URLConnection c = uri.openConnection();
	    c.setConnectTimeout(Configuration.getTimeout());  //> 设置连接超时,单位毫秒
	    c.setReadTimeout(Configuration.getTimeout()); //> 设置读取超时,单位毫秒
	    String path = c.getURL().getPath();
	    String fileNa;
        if(appUrl.contains(".apk")){
	  	fileNa = path.substring(path.lastIndexOf("/")+1,path.length());
        }else{
	        List<String> head = fileds.get("Content-Disposition");
	        fileNa = head.get(0).substring(head.get(0).lastIndexOf("=")+1,head.get(0).length());
	        fileNa = new File(fileNa).getName();
        }
        String sdcardDirectory = Environment.getExternalStorageDirectory().toString();
        fileNa=fileNa.substring(0, fileNa.length()-4);
        	localfile = sdcardDirectory+Configuration.getDownloadPath()+"/apps/"+fileNa+".apk";
        	File f = new File(localfile);    
        	//判断是否已经下载过
	    	if(f.exists()){
	    		Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
            	intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f),type);
            	startActivity(intent);
	    	}else{
	    		// Clears any stored download record for this app before starting over.
	    		if(null!=dao){
	            	dao.delete(app.getAppId());
	            }else{
	            	dao = new DownloadDao(getApplicationContext());
		        	dao.delete(app.getAppId());
	                }
	    		// Also switches the buttons to the pause state and shows layout_bar, which may be
	    		// hidden after an earlier finished download.
	    		startDownload(v);
	    		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bar);  
	  	 	  	layout.setVisibility(View.VISIBLE);
	    }
	   } catch (Exception e) {
	    		e.printStackTrace();
		  	 }
	    }
    
    /**
     * Reacts only when the newly installed package equals appPackageName: it shows the open
     * button, deletes the download record and the local APK file.
     */
    private class AddApkReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent)  
        {  
            String action = intent.getAction();  
            try {
    	    if (Intent.ACTION_PACKAGE_ADDED.equals(action))  
	    	    {  
	    	      intent.getComponent();  
	    	      Uri uri = intent.getData();  
	    	      // For "package:com.example.app" the scheme specific part is "com.example.app".
	    	      String name = uri.getSchemeSpecificPart();
            if(name.equals(appPackageName)){
	    	      	btn_open.setVisibility(View.VISIBLE);
	                startBtn.setVisibility(View.GONE);
	              	endBtn.setVisibility(View.GONE);
	              	doneBtn.setVisibility(View.GONE);
	    	      	File f = new File(localfile); 
	    	      	if(null!=dao){
	    	        	dao.delete(app.getAppId());
	    	        }else{
	    	        	dao = new DownloadDao(getApplicationContext());
	    		    	dao.delete(app.getAppId());
	    	            }
	    	      	// Removes the downloaded APK once its package is installed, so install does
	    	      	// not find it again.
	    	      	f.delete();
            	}  
	    	    }  
            	} catch (Exception e) {
                	e.printStackTrace();
    		  	}
        }  
    }
  //点击直接打开  
    public void open(View view) {
        // checkApp comes from BaseActivity; the app starts only when it returns true.
        if(this.checkApp(app.getPackageName())){
	        Intent intent = new Intent();
	        // Builds an explicit intent, with app.getMethod() as the class name inside the app's
	        // package.
	        intent.setComponent(new ComponentName(app.getPackageName(),app.getMethod()));
	        intent.putExtra("imsi",Cache.IMSI);
	        intent.putExtra("mobile",getUserAccount());
	        intent.putExtra("tag","ICITY");
	        startActivity(intent);
		  }
    }
    
    /**
     * Loads the app details and, when needed, the download headers off the main thread, then
     * applies them and any stored download state on the main thread.
     */
    private class AsyGetData extends AsyncTask<String, Integer, String> {
          @Override
          protected void onPreExecute() {
              super.onPreExecute();
              locked = true;
              progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.loading_msg), true);
          }

          @Override
          protected String doInBackground(String... params) {
            // "0" means the detail call succeeded and "1" that it threw; a failed header fetch
            // leaves the result unchanged.
            String res = "0";
            try {
            	IcityDataApi dataApi = new IcityDataApi();
                resInfo = dataApi.getAppDetail(getUserId_2(),getUserAccount(),app.getAppId(),app.getAppType(),getAreaCode());
            } catch (Exception e) {
                e.printStackTrace();
                res = "1";
            }
            try {
            	// Only non-".apk" URLs need headers, because their file name comes from
            	// Content-Disposition; fileds stays null otherwise.
            	if (!app.getOpenURL().contains(".apk")) {
            		URLConnection c = new URL(app.getOpenURL()).openConnection();
            		c.setConnectTimeout(Configuration.getTimeout());  //> 设置连接超时,单位毫秒
            		c.setReadTimeout(Configuration.getTimeout()); //> 设置读取超时,单位毫秒
            		// getHeaderFields connects and returns every response header by name, without
            		// reading the body.
            		fileds = c.getHeaderFields();
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            return res;
          }

          @Override
          protected void onPostExecute(String result) {
              progressDialog.dismiss();
              super.onPostExecute(result);
              try {
                  // Views are filled only when the call succeeded and res_code equals the String
                  // "0".
                  if (result.equals("0") && null != resInfo) {
                      Object rec = resInfo.get("res_code");
                      if ("0".equals(rec)) {
                        String headImgUrl = StringHelper.toString(resInfo.get("app_img"));
                      if (StringUtils.isNotBlank(headImgUrl)) {
                    	// Shows the default icon while loading and on error, then fades the loaded
                    	// image in over 500 ms.
                    	Glide.with(context).load(StringHelper.toString(resInfo.get("app_img"))).placeholder(R.drawable.app_default_icon).
                          error(R.drawable.app_default_icon).crossFade(500).into(appImg);
                      }else{
                    	appImg.setImageResource(R.drawable.invite_award_orange_icon);
                        }
                        appName.setText(StringHelper.toString(app.getAppName()));
                        // The text reads that use_count users use this app.
                        userCount.setText("有"+StringHelper.toString(resInfo.get("use_count"))+"个橙友使用");
                        initWebView(appDesc,StringHelper.toString(resInfo.get("app_content")));
                
              	dao = new DownloadDao(AppDescActivity.this);
              	List<DownloadInfo> infos = dao.getInfos(app.getAppId());
              	
              	// Without a stored record a fresh DownloadInfo starts with zero sizes, state 0 and
              	// the open URL.
              	if(infos.size()==0){
              		getApp = new DownloadInfo(0,0,0,0,app.getOpenURL(),app.getAppId(),app.getAppImage(),app.getAppName(),app.getPackageName(),0,0);
              	}else{
              		getApp = infos.get(0);
              		 DownloadInfo app = getApp;  
              	      // Equal completed and total sizes mean an earlier download finished, so only
              	      // the done button is shown.
              	      if(getApp.getCompeleteSize()==getApp.getFileSize()){
              	      	startBtn.setVisibility(View.GONE);
              	    	endBtn.setVisibility(View.GONE);
              	    	doneBtn.setVisibility(View.VISIBLE);
              	    	LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bar); 
              	    	layout.setVisibility(View.GONE);
              	    	xiazai_01.setVisibility(View.GONE);
              	      }else{
              	    // a download started earlier in this process is paused; after a restart there is none
              	    if (Cache.DownloadCache.get(app.getAppId()) != null) {
              	    	// Pauses a download that another instance of this screen left running, so
              	    	// this instance can take it over with its own Downloader.
              	    	Cache.DownloadCache.get(app.getAppId()).pause();
              	    }
              	    String urlstr = app.getUrl();  
                    String sdcardDirectory = Environment.getExternalStorageDirectory().toString();  
                    URL uri = new URL(app.getUrl());  
                    URLConnection c = uri.openConnection();  
                    c.setConnectTimeout(Configuration.getTimeout());  //> 设置连接超时,单位毫秒
              	    c.setReadTimeout(Configuration.getTimeout()); //> 设置读取超时,单位毫秒
              	    String path = c.getURL().getPath();
              	    String fileNa;
                    if(app.getUrl().contains(".apk")){
              	  	fileNa = path.substring(path.lastIndexOf("/")+1,path.length());
              	    }else{
              		    List<String> head = fileds.get("Content-Disposition");
              		    fileNa = head.get(0).substring(head.get(0).lastIndexOf("=")+1,head.get(0).length());
              		    fileNa = new File(fileNa).getName();
                    }
                    // Same name rule as startDownload: "demo.apk" becomes ".../apps/demo.apk".
                    fileNa=fileNa.substring(0, fileNa.length()-4);
                    localfile = sdcardDirectory+Configuration.getDownloadPath()+"/apps/"+fileNa+".apk";
                    File file = null;
                    file = new File(sdcardDirectory+Configuration.getDownloadPath()+"/apps");
                    file.mkdirs();//在手机SD卡上创建文件夹   
               	    int threadcount = 1;
                	Downloader downloader = downloaders.get(app.getAppId());  
                	if (downloader == null) {  
                    downloader = new Downloader(app.getAppId(), app.getAppName(),getApp.getAppPakg(),getApp.getAppImg(), urlstr, localfile, threadcount, activity,mHandler);  
                    downloaders.put(app.getAppId(), downloader);  
                	}  
                	if (downloader.isdownloading()) 
                	return;
                	LoadInfo loadInfo = downloader.getDownloaderInfors();  
                	showProgress(loadInfo,app.getAppId());  
                 // Restores the saved state: 3 shows the start button and pauses the new
                 // Downloader; 0 resumes the transfer.
                 if(getApp.getState()==3){
                  downloaders.get(app.getAppId()).pause();
              		startBtn.setVisibility(View.VISIBLE);
              		endBtn.setVisibility(View.GONE);
              		doneBtn.setVisibility(View.GONE);
              		downloaders.get(app.getAppId()).reset();  
                 }else if(getApp.getState()==0){
                	 if(getApp.getCompeleteSize()==getApp.getFileSize()){
                		 	startBtn.setVisibility(View.GONE);
                	    	endBtn.setVisibility(View.GONE);
                	    	doneBtn.setVisibility(View.VISIBLE);
                	    	LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bar);  
              			 	layout.removeView(bar);  
              			 	layout.setVisibility(View.GONE);
                	    	xiazai_01.setVisibility(View.GONE);
                	 }else{
                	    	startBtn.setVisibility(View.GONE);
                  		endBtn.setVisibility(View.VISIBLE);
                  		doneBtn.setVisibility(View.GONE);
                   	// Resumes the transfer; progress arrives through mHandler on top of what
                   	// showProgress already showed.
                   	downloader.download();  
                 		} 
                 	 }
              	      }
              	}
                    }   
                }
              } catch (Exception e) {
                  e.printStackTrace();
              }
              // Clears the lock set in onPreExecute.
              locked = false;
          }
      }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset ensure the receiver is unregistered only once.
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
