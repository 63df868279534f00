/*
 * Shows one news video's detail screen from a JSON string passed in the intent, and builds a short
 * list of related videos from a second JSON list. onCreate parses the detail map, loads the
 * thumbnail, reports a view, and sets title and duration. It then keeps list entries that have a
 * VIDEO value, prefers those sharing the current TERMS, and tops up or trims at random to NUM
 * entries. Tapping a related row reopens this activity with that row's data and the same list.
 * Tapping the thumbnail plays the video, and initLayOut runs last to set up the top bar and share
 * text.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.VideoInfoListAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class NewsVideoDetailActivity extends BaseActivity {

	 /**
	  * Raw JSON object of the current video from the DATA extra; parsed into a map in onCreate.
	  */
	 private String data; // 详情数据

	 /**
	  * JSON list of candidate videos from the LIST extra, handed unchanged to the next detail
	  * screen so every hop draws related items from the same pool; the "" prefix turns a missing
	  * extra into the text "null" rather than null.
	  */
	 private String listString; // 推荐数据

	 /**
	  * Every entry parsed from listString, before filtering.
	  */
	 private List<Map<String, String>> allVideoInfo = new ArrayList<Map<String, String>>(); // 获取全部的视频，筛选出有视频的数据

	 /**
	  * Related entries finally shown in the list, at most numCount of them once trimming has run.
	  */
	 private List<Map<String, String>> videoInfo = new ArrayList<Map<String, String>>();; // 推荐相关视频信息（list）

	 /**
	  * Entries with a VIDEO value that were not moved into videoInfo; this is the random pool used
	  * to top up videoInfo.
	  */
	 private List<Map<String, String>> videoLists = new ArrayList<Map<String, String>>();; // 筛选之后的数据

	 private ListView videoList;
	 private VideoInfoListAdapter videoInfoListAdapter;
	 private ImageView thumb;
	 private TextView textNewsVideoId, duration, title,description,time;
	 private Button xzButton;
	 private RelativeLayout detail;
	 private TextView shareLayout;

	 //用参数传递过来的
	 private BaseActivity context;
	 /**
	  * Column code of the current video; list entries with the same TERMS are recommended first.
	  */
	 private String terms; // 栏目代号
	 private String adjunct; // 附属信息
	 private String appCode; // 应用code
	 private String appName; // 应用名称
	 /**
	  * Wanted number of related items, kept as a string and parsed each time it is used; defaults
	  * to "4".
	  */
	 private String numCount; // 显示数量 
	 /**
	  * Share text chosen in initLayOut from appName.
	  */
	 String eventShareCon="";

	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        //隐藏标题栏，需在setContentView之前调用
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.news_video_detail_new);
	        // Registers with CompleteQuit, and onDestroy removes it again, so the registry never
	        // holds a destroyed screen.
	        CompleteQuit.getInstance().addActivity(this);
	        activity = this;
	        context = this;

	        //1,获取传进来的值
	        data = getIntent().getStringExtra("DATA").toString();
	        listString = "" + getIntent().getStringExtra("LIST");
	        appCode = "" + getIntent().getStringExtra("APPCODE");
	        appName = getIntent().getStringExtra("APPNAME");
	        if (StringUtils.isBlank(appName)) {
	        	appName = "";
	        }
	        //2，解析详情数据，加载新闻视频
	        if (data != null && !data.equals("data")) {
	            try {
	            	ObjectMapper objectMapper = new ObjectMapper();
	            	// Jackson maps the JSON object onto a Map, and every field below is read from
	            	// it by key.
	            	Map<String, String> res = objectMapper.readValue(data, Map.class); // 当前详情的信息，map格式
	            	textNewsVideoId = (TextView) findViewById(R.id.text_news_video_id);
	            	thumb = (ImageView)findViewById(R.id.news_video_detail_image);
	            	duration = (TextView) findViewById(R.id.news_video_detail_duration);
	            	title = (TextView) findViewById(R.id.news_video_detail_title);
	            	videoList = (ListView) findViewById(R.id.news_video_list_about);
	            	if (res != null && !res.isEmpty()) {                    	
	            		thumb.setImageResource(R.drawable.image_loading);
	            		// IMG is preferred; THUMB is used only when IMG is blank.
	            		String  imaUrl = res.get("IMG");
	            		 if (StringUtils.isBlank(imaUrl)) {
	            			 imaUrl = res.get("THUMB");
	            		}
                    	Glide.with(context)
                             .load(imaUrl)
                             .placeholder(R.drawable.default_img2)
                             .error(R.drawable.default_img2).crossFade(500).into(thumb);

                       //统计浏览数
                       try {
                      	 // A view is reported only when the entry has a non-blank ID; any
                      	 // exception is caught so a reporting failure cannot stop the rest of the
                      	 // screen from loading.
                      	 String videoId = res.get("ID");
  	            		 if (StringUtils.isNotBlank(videoId)) {
                           viewCount(videoId, "2");
  	            		 }
                       } catch (Exception e) {
                      	 e.printStackTrace();
                       }
                       
                     //设置时长
                     duration.setText(res.get("DURATION"));
                     //设置标题
            			if (res.get("TITLE") == null || res.get("TITLE").equals("")) {
            				title.setText("");
            			} else {
            				// The title is URL-decoded, and the same decoding is applied when
            				// titles are compared below.
            				title.setText(EncodeUtils.urlDecode(res.get("TITLE")));
            			}
            			
            			//设置时长
                     try {
                         // DURATION is read as milliseconds and shown as hh:mm:ss, e.g. 3723000
                         // gives hours 3723000/3600000 = 1, minutes 123000/60000 = 2, seconds
                         // 3000/1000 = 3, so "01:02:03"; if it is not a number, the raw text set
                         // just above stays.
                         duration.setText(getTime(Integer.parseInt(res.get("DURATION"))));
                     } catch (NumberFormatException e) {
                         e.printStackTrace();
                     }
                     
                     // 处理附属信息
                    terms = res.get("TERMS"); // 取栏目代号
	                adjunct = res.get("ADJUNCT");
	                
	                numCount = res.get("NUM");// 相关显示数量
	                if (numCount == null || numCount.equals("")) {
	                    numCount = "4"; // 默认为4
	                }
	                // Only entries whose VIDEO value is non-null go into the pool; when the list
	                // is empty or unparsed, the related header is hidden.
	                allVideoInfo = JSONUtil.readJsonListMap(listString); // 全部的视频（有视频的 筛选数据）
	                if (allVideoInfo != null && allVideoInfo.size() > 0) {
	                    int num = allVideoInfo.size();
	                    for (int i = 0; i < num; i++) { // 增加有视频的数据
	                        if (allVideoInfo.get(i).get("VIDEO") != null) {
	                            videoLists.add(allVideoInfo.get(i));
	                        }
	                    }
	                } else {
	                    textNewsVideoId.setVisibility(View.GONE); // 没加载出视频时不显示
	                }
	                /* 数据处理开始*/
	                if (videoLists != null && videoLists.size() > 0) {
	                    int num = videoLists.size();
	                    if (videoLists != null) {
	                        // Entries with the same TERMS and a different decoded title move to
	                        // videoInfo, entries whose decoded title matches the current video are
	                        // dropped so it is never recommended, and the rest stay in the pool.
	                        // The k-- after each remove makes the loop revisit the index the next
	                        // element shifted into: removing at k = 2 moves element 3 to index 2,
	                        // which k-- then k++ checks next.
	                        for (int k = 0; k < videoLists.size(); k++) {
	                            Map<String, String> temp = videoLists.get(k);
	                            if (temp.get("TERMS") != null && temp.get("TERMS").equals(terms) && temp.get("TITLE") != null && !temp.get("TITLE").equals("")
	                                    && !EncodeUtils.urlDecode(temp.get("TITLE")).equals(EncodeUtils.urlDecode(res.get("TITLE")))) {
	                            	videoInfo.add(temp);
	                            	videoLists.remove(k--);
	                            } else if (temp.get("TITLE") != null && !temp.get("TITLE").equals("") && // 选中新闻不推荐
	                                    EncodeUtils.urlDecode(temp.get("TITLE")).equals(EncodeUtils.urlDecode(res.get("TITLE")))) {
	                            	videoLists.remove(k--);
	                           }
	                        }
	                    }
	                }
	                /* 数据处理结束*/
	                /* 推荐相关视频信息的处理 */
	                Random rm = new Random();
	                // Runs when videoInfo has at most numCount entries, and the loop makes
	                // numCount - size random picks from the pool. With NUM 4 and one same-column
	                // entry, i runs 1 to 3, adding three picks for a total of four. Once the pool
	                // is empty, later rounds add nothing.
	                if (videoInfo != null && videoInfo.size() < Integer.parseInt(numCount) + 1) { // 推荐数不够则补足
	                    int size = videoInfo.size();
	                    for (int i = 1; i < Integer.parseInt(numCount) + 1 - size; i++) {
	                        if (videoLists != null && !videoLists.isEmpty() && videoLists.size() != 0) {
	                            int temp = rm.nextInt(videoLists.size());
	                            videoInfo.add((Map) videoLists.get(temp));
	                            videoLists.remove(videoLists.get(temp));
	                           }
	                    	}
	                } else if (videoInfo != null) { // 推荐数过多则随机去除
	                    // With more same-column entries than NUM, random entries are dropped until
	                    // the count matches, e.g. six entries and NUM 4 lose two.
	                    while (videoInfo.size() > Integer.parseInt(numCount)) {
	                    	videoInfo.remove(videoInfo.get(rm.nextInt(videoInfo.size())));
	                   }
	                }
	                /* 推荐相关视频信息的处理 */
	                if (videoInfo != null && !videoInfo.isEmpty()) { // 相关信息列表,有推荐时才显示
	                    videoInfoListAdapter = new VideoInfoListAdapter(this, videoInfo);
	                    videoList.setAdapter(videoInfoListAdapter);
	                    new Utility().setListViewHeightBasedOnChildren(videoList);
	                }

		                videoList.setFocusable(false); // 不抢占焦点
	                videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    	// The row's data map is taken from the clicked view's tag.
	                    	getVideoInfoDetal((Map<String, String>) view.getTag());
	                        
	                    }
	                });

	                thumb.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// URLs containing ".m3u8" go to VideoPlayActivity with the LiveUrl and
	                    	// controView extras; every other URL, including null, goes to
	                    	// playVideo.
	                    	String url = res.get("VIDEO");
	                        if (url != null && url.contains(".m3u8")) {
	                            Intent it = new Intent();
	                            it.putExtra("LiveUrl", url);
	                            it.putExtra("controView", "visible");
	                            it.setClass(NewsVideoDetailActivity.this.getApplication(), VideoPlayActivity.class);
	                            startActivity(it);
	                        } else {
	                            playVideo(url);
	                        }
	                    }
	                });
					
				}                   
	                
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ICITY","解析详情数据出错！");
				}
	            }
	        // initLayOut runs whether or not parsing succeeded; if it throws, the activity
	        // finishes.
	        try {
	        	//初始化页面顶部内容
	        	initLayOut();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
	        
	    }
	 
	 /**
		 * 列表点击进入新闻详情
		 * 
		 * @param data
		 */
		private void getVideoInfoDetal(Map data) {
			// Null or empty maps are ignored. Otherwise the row is serialized back to JSON and
			// this activity is restarted with the same LIST, APPCODE and APPNAME, and finish()
			// makes each hop replace the current screen instead of stacking on it.
			if (data!=null && data.size()>0) {
				//将点击项数据转为JSON
				String temp = JSONUtil.writeMapSJSON(data);
				//跳转到详情
				Intent intent = new Intent(this, NewsVideoDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("DATA", temp);
				bundle.putString("LIST",listString);
				bundle.putString("APPCODE", appCode);
				bundle.putString("APPNAME", appName);
				intent.putExtras(bundle);
				try {
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	 /**
	     * 播放视频
	     * @param url
	     */
	    private void playVideo(String url) {
	        Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri); // 播放器
	        intent.setType("video/*"); // 显示可选播放器
	        // setType clears the data URI given to the constructor, so setDataAndType sets both
	        // together again.
	        intent.setDataAndType(uri, "video/*");
	        startActivity(intent);
	    }
	 
	 public class Utility {

	    	/**
	    	 * Each row is built with the adapter's getView and measured unconstrained, and the
	    	 * heights are summed plus one divider between each pair. For example, four rows of 100
	    	 * px with a 2 px divider give 400 + 2 × 3 = 406. Without an adapter nothing changes.
	    	 */
	    	public void setListViewHeightBasedOnChildren(ListView listView) {
	    		// 获取ListView对应的Adapter
	    		ListAdapter listAdapter = listView.getAdapter();
	    		if (listAdapter == null) {
	    			return;
	    		}
	    		int totalHeight = 0;
	    		int len = listAdapter.getCount(); // listAdapter.getCount()返回数据项的数目

	    		for (int i = 0; i < len; i++) {
	    			View listItem = listAdapter.getView(i, null, listView);
	    			listItem.measure(0, 0); // 计算子项View 的宽高
	    			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    		}

	    		ViewGroup.LayoutParams params = listView.getLayoutParams();
	    		params.height = totalHeight + 0
	    				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
	    		// params.height最后得到整个ListView完整显示需要的高度
	    		listView.setLayoutParams(params);
	    	}
	    }
	 
	 
	 /**
	     * 初始化Layout
	     * 布局文件引用顶部条，为了便于调用，单独调用
	     */
	    private void initLayOut() {
	    	//初始化页面顶部内容
	    	initTopBar(appName);
	        
	        // The share button is hidden on this screen.
	        shareLayout = (TextView)findViewById(R.id.shareButton);
	        shareLayout.setVisibility(View.GONE);
	    	
	    	  // 分享内容
            if (StringUtils.isBlank(appName)) {
                // commenShareCon is used when there is no app name; otherwise the text names the
                // app.
                eventShareCon = commenShareCon;
           } else   { // 活动应用分享
               eventShareCon = "#甘肃爱城市-" + appName + "#,@甘肃爱城市 点击立刻体验：";
           }
	    }

	    /**
	     * 以时分秒格式展示时间
	     * @param t 毫秒
	     */
	    private String getTime(int t){
	        // Each part is taken from what is left after the larger units, and any part below 10
	        // gets a leading zero.
	        String hour = "" + t / (1000 * 60 * 60);
	        if (Integer.parseInt(hour) < 10) {
	        	hour = "0" + hour;
	        }
	        String min = "" + (t - Integer.parseInt(hour) * (1000 * 60 * 60)) / (1000 * 60);
	        if (Integer.parseInt(min) < 10) {
	        	min = "0" + min;
	        }
	        String sec = "" + (t - Integer.parseInt(hour) * (1000 * 60 * 60) - Integer.parseInt(min) * (1000 * 60)) / 1000;
	        if (Integer.parseInt(sec) < 10) {
	        	sec = "0" + sec;
	        }
	        String timeString = hour + ":" +  min + ":" + sec;
	        return timeString;
	    }
	    
	    @Override
		protected void onDestroy() {
	    	super.onDestroy();
	    	CompleteQuit.getInstance().remove(this);
	    }

	 
}
