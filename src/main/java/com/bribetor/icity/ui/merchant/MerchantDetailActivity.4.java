package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bribetor.icity.R;
import com.bribetor.icity.http.CustomMultipartEntity;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.MerchantMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 商家详细信息
 */
public class MerchantDetailActivity extends BaseActivity {

	private String count;
	private MerchantCallPopuWin win;	
	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	private NewsSubComment3PopuWindow subComm3Pop;
	private NewsSubComment4PopuWindow subComm4Pop;
	private MerchantMainCommentPopuWindow mainCommPop;
	private EditText commentContent;
	private ImageView faceButtonImg;
	private RelativeLayout faceContainer;
	private TextView btn_send;
	private String faceFlag = "0";
	ArrayList<String> tmpArrayList = new ArrayList<String>();
	ArrayList<String> compressArrayList = new ArrayList<String>();
	
	private String merchantId;
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	private CommentAdapter adapter;

	private ListView listView;

	private RelativeLayout commentContainer;

	private View commentLine;

	private BaseActivity context;

	private String recommentId = "";

	private String reUserId = "";

	private String reUserNick = "";

	private String commentType = "";

	private int mainCommPosition;
	
	private Boolean isUserLogin = false;
	
	private String merchantName;
	
	private GridAdapter gridAdapter;
	
	/****************照片预览图片********************/
	private String path = "";
	boolean type = false;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//接收 图片文件地址 合集
		if(requestCode == 202 && resultCode == 202){
			tmpArrayList = new ArrayList<String>();  
			tmpArrayList = (ArrayList<String>) data.getStringArrayListExtra("RESULT_PICS_ARRAY");  
			
			if(tmpArrayList != null && tmpArrayList.size()>0){
				for(int i=0;i<tmpArrayList.size();i++){
					// GIF files are added without compression.
					if(tmpArrayList.get(i).contains(".gif") || tmpArrayList.get(i).contains(".GIF")){
						compressArrayList.add(tmpArrayList.get(i));
					}else{
						String times = TimeHelper.getCurrentCompactTimeToMillisecond();
						String fileName = "pub_msg_"+times+"-";
						String fileNames  = fileName +i+".jpg";
							// The output of the first compression is compressed a second time
							// under the same name. If the first pass returns a blank path, the
							// picture is dropped from the upload list.
							String str1 = newCompressImage(tmpArrayList.get(i),fileNames);
						if(StringUtils.isNotBlank(str1)){
							String str2 = newCompressImage(str1,fileNames);
							compressArrayList.add(str2);
						}
					}
				}
			}
		}
		
		// This replaces the whole list with the returned one instead of appending to it.
		if(requestCode == 203 && resultCode == 203){
			compressArrayList = (ArrayList<String>) data.getStringArrayListExtra("RESULT_PICS_ARRAY");  
		}
		if (requestCode == 0 ) { 
			// Bimp.drr holds at most 9 pictures, and -1 is Activity.RESULT_OK.
			if ((Bimp.drr.size() < 9) && (resultCode == -1)) {  //Activity.RESULT_OK 即resultCode == -1
				Bimp.drr.add(path);
			} 
		}else if(requestCode == 20001){
			// If this result is the first one seen after a login, the full reload already includes
			// the new comment, so inserting it here as well would show it twice.
			if(!isRefreshByLogin() && resultCode == 20004){
				Bundle resultBundle = new Bundle();
				Map<String, Object> resultMap = (Map<String, Object>) data.getExtras().getSerializable("ResultMap");
				Map<String, Object> resultCommentMap = (Map<String, Object>)resultMap.get("data");
				commentList.add(0, resultCommentMap);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// The delay lets the adapter refresh take effect before the list scrolls.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.setSelection(1);
						}
					}, 300);
				} else {
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				}

				if (StringHelper.isBlank(count) || "null".equals(count)) {// null
					count = "0";
				}
				// Only a blank count or the literal text "null" becomes "0" before the increment,
				// so "null" gives "1" and "4" gives "5"; any other non-numeric text makes parseInt
				// throw.
				count = String.valueOf(Integer.parseInt(count) + 1);
				//用户评论统计保存
				context.viewClick(context, "Event_Merchat_Comment");
			}
		} else if(requestCode == 20002){
			 if(resultCode == 20003){
				new DataAsyncTask().execute("2");
			}
		}else if (requestCode == 21002) {
			if(!isRefreshByLogin() && resultCode == 21003){
				new DataAsyncTask().execute("2");
			}
		} else if(requestCode == 30002){
			if(!isRefreshByLogin() && resultCode == 30003){
				new DataAsyncTask().execute("3");
			}
		}else if (requestCode == 40001) {
			if(isRefreshByLogin()){
				
			}
		}else if (requestCode == 50001) {
			if(resultCode == 50003){
				new DataAsyncTask().execute("2");
			}
		}else if (requestCode == 60001) {
			if(resultCode == 60003){
				Log.e("===============:  ","VERIFICATION back");
				new DataAsyncTask().execute("3");
			}
		}else if (requestCode == 10002) {
			if(resultCode == 10002){
				if(isRefreshByLogin()){
				}
			}
		}
		
	}
	
	/**
	 * Runs once per login. When a user id shows up and the screen still thinks nobody is logged
	 * in, it marks the login, reloads the merchant data and the comment list, and returns true so
	 * the caller skips its own update in favour of the full reload.
	 */
	private Boolean isRefreshByLogin(){
		if(!isUserLogin && !StringHelper.isBlank(getUserId_2()) ){
			this.isUserLogin = true;
			new DataAsyncTask().execute("4");
			new DataCommnetAsyncTask().execute("LOAD");
			return true;//如果登陆,则重新刷新界面
		}else{
			return false;//未登录不刷新界面
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel and leaves the screen only on the next press.
		if(faceContainer.getVisibility() == View.VISIBLE){
			faceContainer.setVisibility(View.GONE);
		}else{
			 super.onBackPressed();
		}
	}
	
	/**
	 * The picture grid is refreshed on return because picker screens change the shared Bimp list.
	 */
	protected void onRestart() {
		gridAdapter.update();
		super.onRestart();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static Bimp state and Cache.context are reset so the next screen starts with no
		// leftover selection, and the compressed temporary files are deleted.
		Cache.context = null;
		if(win != null && win.isShowing()){
			win.dismiss();
		}
		if(subCommPop != null && subCommPop.isShowing()){
			subCommPop.dismiss();
		}
		if(subComm2Pop != null && subComm2Pop.isShowing()){
			subComm2Pop.dismiss();
		}
		if(subComm3Pop != null && subComm3Pop.isShowing()){
			subComm3Pop.dismiss();
		}
		if(subComm4Pop != null && subComm4Pop.isShowing()){
			subComm4Pop.dismiss();
		}
		if(mainCommPop != null && mainCommPop.isShowing()){
			mainCommPop.dismiss();
		}
		Bimp.max = 0;
		
		if (Bimp.drr.size() > 0) {
			Bimp.drr.clear();
		}
		if(null != compressArrayList && compressArrayList.size() > 0 ){
			deleteFile(compressArrayList);
		}
		compressArrayList = new ArrayList<String>();
		stopLoadingDialog();
	}
	
	
	private String serverResponse ="";

	/**
	 * 保存发布消息
	 */
	private void savePublishMessage(String contString) {
		
		String urlStr = new StringBuffer().append(Configuration.getmerchantPhotoUrl()).toString();
		
		// Any pending picture sends the upload first; the text is posted once the upload finishes.
		if(compressArrayList.size() > 0){
			type = true;
		}
		if(type){
			// 执行http请求
			HttpMultipartPost post = new HttpMultipartPost(activity, urlStr);
			post.execute(contString);
		}else{
			new AsySavePublishMessage().execute(contString);
		}
	}
		
	/**
	 * 发布图片异步
	 * 
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private Context context;
		private String servicePath;
		private String contString;
		private long totalSize;

		public HttpMultipartPost(Context context, String serviceUrl) {
			this.context = context;
			this.servicePath = serviceUrl;
		}

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(1);
			startLoadingDialog(context, "正在上传图片,请稍候...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			contString = params[0];			

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// 更新进度条
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				String times = TimeHelper.getCurrentCompactTimeToMillisecond();
				// Each picture is renamed in its own directory to
				// pub_msg_[gif_]<time>-<index>.<ext>. It is then sent as a "file" part followed by
				// a "data" part that carries that name, so the two parts stay paired in order.
				for(int i =0;i<compressArrayList.size();i++){
					String fileName,newFilePath;
					if(compressArrayList.get(i).contains(".gif") || compressArrayList.get(i).contains(".GIF")){
						fileName = "pub_msg_gif_"+times+"-"+i+".gif";
						String fileDir =compressArrayList.get(i).substring(0,compressArrayList.get(i).lastIndexOf("/")+1);
						newFilePath = fileDir + fileName;
						File olderFile =new File(compressArrayList.get(i));
						File newerFile =new File(newFilePath);   
						olderFile.renameTo(newerFile); 
						multipartContent.addPart("file", new FileBody(new File(newFilePath)));
						multipartContent.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
					}else{
						fileName = "pub_msg_"+times+"-"+i+".jpg";
						String fileDir =compressArrayList.get(i).substring(0,compressArrayList.get(i).lastIndexOf("/")+1);
						newFilePath = fileDir + fileName;
						File olderFile =new File(compressArrayList.get(i));
						File newerFile =new File(newFilePath);   
						olderFile.renameTo(newerFile); 
						multipartContent.addPart("file", new FileBody(new File(newFilePath)));
						multipartContent.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
					}
				}
				
				// The progress listener divides by totalSize, so it must be set before execute
				// starts sending. For example, 512 of 2048 bytes gives 25 percent.
				totalSize = multipartContent.getContentLength();
				System.out.println("totalSize:=========" + totalSize);
				
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
				// Local files and the shared Bimp selection are cleared only when the server gives
				// a non-blank reply. Otherwise they are kept until onDestroy.
				if(StringUtils.isNotBlank(serverResponse)){
					deleteFile(compressArrayList);
					compressArrayList.clear();
					Bimp.max = 0;
					if (Bimp.drr.size() > 0) {
						Bimp.drr.clear();
					}
					gridAdapter.update();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			System.out.println("result: " + result);
			// The text comment is posted after the upload whatever the upload returned.
			new AsySavePublishMessage().execute(contString);
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}

	}
	
	/**
	 * 发布信息
	 * 
	 */
	public class AsySavePublishMessage extends AsyncTask<String, Void, String> {


		private String content;
		private Map<String, Object> map = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			content = params[0];
            Log.e("AsySavePublishMessage",content);
			String s = "";
			try {
				map = api.saveMerchantComment(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(), content, merchantId, merchantName, getUserNick(),
						"", reUserId, commentType, reUserNick, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"", recommentId,"","");
				// A res_code of "0" means success; any exception is reported as "1".
				s = StringHelper.toString(map.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
				s = "1";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			String msg = "发布失败!";
			// Without a response map, the default failure message is shown.
			if (map == null || map.isEmpty()) {
			} else {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {// 发布成功
				String commentStr = content;
                // Only comments of five or more characters count toward the comment task, which is
                // reported off the UI thread.
                if(commentStr.length() >= 5){//评论字数大于等于5字的统计事件
                    threadPool.execute(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                sendTaskComplate(1,"620020");//评论任务自动完成
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
				//提交评论数量统计
				context.viewClick(context, "Event4_News_Commend");
				
				// For a reply ("00B"), the server's returned comment replaces the main comment at
				// mainCommPosition; -1 means no main comment is tracked. The list scrolls one row
				// past that index after 300 ms so the refreshed data is laid out first.
				Map<String, Object> comment = (Map<String, Object>) map.get("data");
				if ("00B".equals(commentType)) {
					Log.e("mainCommPosition:", mainCommPosition + "");
					if (mainCommPosition != -1) {
						commentList.set(mainCommPosition, comment);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									listView.setSelection(mainCommPosition + 1);
								}
							}, 300);
						} else {
							adapter = new CommentAdapter();
							listView.setAdapter(adapter);
						}
					}
				}
				btn_send.setClickable(true);
				hideCommentInput();
				commentContent.setText("");
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}
	}
	
	/**
	 * 表情/键盘切换按钮点击监听器
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// "0" means keyboard mode. The 200 ms delay lets the soft keyboard finish hiding
			// before the emoji panel appears.
			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						faceContainer.setVisibility(View.VISIBLE);
					}
				}, 200);
				faceFlag = "1";
			} else {
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0);
				faceButtonImg.setImageResource(R.drawable.news_face_icon);
				faceContainer.setVisibility(View.GONE);
				faceFlag = "0";
			}
		}
	}
	
}
