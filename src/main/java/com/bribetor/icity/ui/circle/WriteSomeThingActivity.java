/*
 * Runs the screen for writing and publishing a post: text, up to nine photos or one video, a
 * circle chosen from a server-fetched list, and a location. The publish button checks login, text,
 * circle and location, then branches: a video goes through VodUploader, photos go one at a time
 * through OssObjectUploader, and a text-only post is published at once. Upload callbacks post
 * their results to mHandler, which calls publish with the uploaded file names or video id, so the
 * server call waits until uploading ends. The photos list, selectedVideoPath and positionMap are
 * shared state that onActivityResult fills and publish reads. After a successful post the
 * temporary PhotoPicker folder is deleted, and the screen either opens the circle's content list
 * or returns a result, depending on isReturn.
 */
package com.bribetor.icity.ui.circle;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.aliyun.OssObjectUploadListener;
import com.bribetor.icity.aliyun.OssObjectUploader;
import com.bribetor.icity.aliyun.VodUploadListener;
import com.bribetor.icity.aliyun.VodUploader;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.adapter.CircleSelectListAdapter;
import com.bribetor.icity.ui.circle.adapter.MediasSelectedAdapter;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.FileHelper;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.FullyGridLayoutManager;
import com.gxz.example.videoedit.ExtractVideoInfoUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoEditor;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.VideoPreview;
import me.iwf.photopicker.entity.PhotoSelectedResult;
import me.iwf.photopicker.utils.UIUtil;
import me.iwf.photopicker.widget.GridSpacingItemDecoration;

import org.apache.commons.lang.StringUtils;

public class WriteSomeThingActivity extends BaseActivity{
	public static final String TAG = "WriteSomeThingActivity";
	/**
	 * Sent as the "from" extra when opening CircleSearchActivity, so that screen can tell who
	 * started it.
	 */
	public static final String JUMP_FROM = "WriteSomeThingActivity";
	/**
	 * GET_CIRCLE and GET_POSITION are request codes matched in onActivityResult, where their
	 * results are only taken with result code 1.
	 */
	public static final int GET_CIRCLE = 0x03;
	public static final int GET_POSITION = 0x04;
	/**
	 * Selected photos, shown by mediasSelectedAdapter and sent to the editor; toPhotoPicker limits
	 * new picks so the total stays at nine.
	 */
	ArrayList<PhotoSelectedResult> photos = new ArrayList<>();
	private TextView center_title;
	private TextView aciton_btn;
	private ImageView left_close_btn;
	private ImageView return_btn;

	private EditText somethingEdit = null;
	private RecyclerView mediaGridRv = null;
	private MediasSelectedAdapter mediasSelectedAdapter;
	private LinearLayout circleFrame = null;
	private RecyclerView cirlceRv = null;
	private TextView moreCircle = null;
	private BaseActivity context = null;
	
	private RelativeLayout localFrame = null;
	private ImageView locationBtn = null;
	private TextView locationValue = null;
	
	private FrameLayout playerFl = null;
	private ImageView videoIv = null;
	private ImageView delVideoIv = null;
	/**
	 * A non-blank value marks a video post and takes precedence over photos on publish; deleting
	 * the video sets it to "", which the isNotBlank checks treat like null.
	 */
	private String selectedVideoPath = null;
	private CircleSelectListAdapter circlesAdapter;
	private Map<String,Object> circleMap = new HashMap<>();
	/**
	 * Filled from PositionActivity's result; its "key" entry is the text shown in locationValue.
	 */
	private Map<String,String> positionMap = new HashMap<>();
	private List<Map<String,Object>> circleList = new ArrayList<>();
	/**
	 * Read from the launching intent; decides whether a successful post opens the circle list or
	 * just returns a result to the caller.
	 */
	private boolean isReturn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_some_thing);
		getSwipeBackLayout().setEnableGesture(false);
		context = this;
		// initView must run first, because getInitData calls setVideoPath and setSelectedPaths,
		// which use the views and adapter that initView creates.
		initView();
		getInitData();
	}

	private void getInitData(){
		Intent intent = getIntent();
		if(intent != null){
			isReturn = intent.getBooleanExtra("isReturn", false);
			String selectedType = intent.getStringExtra("selected_type");
			// Only "video" and "photo" are handled; any other or missing type starts the screen
			// with no media.
			if("video".equals(selectedType)){
				selectedVideoPath = intent.getStringExtra("SELECTED_VIDEO");
				setVideoPath(selectedVideoPath);
			}else if("photo".equals(selectedType)){
				ArrayList<PhotoSelectedResult> results = (ArrayList<PhotoSelectedResult>) intent.getSerializableExtra("SELECTED_PHOTOS");
				if(this.photos == null){
					this.photos =new ArrayList<>();
				}
				this.photos.addAll(results);
				setSelectedPaths();
			}
		}
	}
	
	private void initView(){
		initTopView();
		initContentView();
		initVideoPlayer();
		initChoiseView();
		initLocationView();
	}
	
	private void initLocationView(){
		localFrame = (RelativeLayout)findViewById(R.id.local_frame);
		locationBtn = (ImageView)findViewById(R.id.location_btn);
		locationValue = (TextView)findViewById(R.id.location_value);
		localFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PositionActivity.class);
				// With no place chosen yet, or with the fixed no-location label chosen,
				// PositionActivity receives an empty map, so that label is not passed back as a
				// real place.
				if(positionMap.size() == 0 || "不显示位置".equals(StringHelper.convertToString(positionMap.get("key")))){
					intent.putExtra("positionMap", JSONUtil.writeMapSJSON(new HashMap<String,String>()));		
				}else{
					intent.putExtra("positionMap", JSONUtil.writeMapSJSON(positionMap));
				}
				startActivityForResult(intent, GET_POSITION);
			}
		});
	}
	
	private void initChoiseView(){
		String jumpCircleId = getIntent().getStringExtra("circle_id");
		circleFrame = (LinearLayout)findViewById(R.id.circle_frame);
		cirlceRv = (RecyclerView)findViewById(R.id.cirlce_rv);
		moreCircle = (TextView)findViewById(R.id.more_circle);
		cirlceRv.setLayoutManager(new LinearLayoutManager(context));
		cirlceRv.setNestedScrollingEnabled(false);
		circlesAdapter = new CircleSelectListAdapter(context);
	    // The first row starts checked, so publishing has a circle even if the user never taps the
	    // list.
	    circlesAdapter.setCheckedPosition(0);
	    circlesAdapter.setOnItemClickListener(new MediasSelectedAdapter.OnItemClickListener() {
			@Override
            public void onItemClick(int position, View v) {
                // Tapping the already checked row changes nothing.
                if (position != circlesAdapter.getCheckedPosition()) {
                	circlesAdapter.setCheckedPosition(position);
                }
            }
        });
	    cirlceRv.setAdapter(circlesAdapter);
	    // A blank id becomes "", so the request always sends a string.
	    if(StringHelper.isBlank(jumpCircleId)){
	    	jumpCircleId = "";
	    }
	    final String finalJumpCircleId = jumpCircleId;
	    IcityClient.getInstance().getPublishCirclrList(getUserId_2(), finalJumpCircleId, new MapResponseCallBack() {
			@Override
			public void onSuccess(Map resMap) {
				// The list is replaced in place with the server data; on failure the current list
				// stays.
				List<Map<String, Object>> data = (List<Map<String,Object>>)resMap.get("data");
				circleList.clear();
				circleList.addAll(data);
				circlesAdapter.setCircleList(circleList);
			}

			@Override
			public void onFail(String msg) {

			}
		});
	    
	    moreCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, CircleSearchActivity.class);
				intent.putExtra("from", JUMP_FROM);
				startActivityForResult(intent, GET_CIRCLE);
			}
		});
	}
	
	private void initContentView(){
		somethingEdit = (EditText)findViewById(R.id.something_edit);
		mediaGridRv = (RecyclerView) findViewById(R.id.medias_grid_rv);
		// Five columns with 4dp spacing, matching the decoration's span count.
		FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
		mediaGridRv.setLayoutManager(manager);
		mediaGridRv.addItemDecoration(new GridSpacingItemDecoration(5, UIUtil.dp2px(this, 4), false));
		mediasSelectedAdapter = new MediasSelectedAdapter(this,9,photos,5);
		mediaGridRv.setAdapter(mediasSelectedAdapter);
		mediasSelectedAdapter.setmOnAddPicClickListener(new MediasSelectedAdapter.OnAddPicClickListener() {
			@Override
			public void onAddPicClick(int type,int position) {
				// Type 0 asks for camera, audio and storage permissions, and the picker opens only
				// from listener once they are granted; type 1 removes the photo at position and
				// animates its removal.
				if(type == 0){
					AndPermission.with(WriteSomeThingActivity.this)
							.requestCode(101)
							.permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
									Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
							.rationale(new RationaleListener() {
								@Override
								public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
									AndPermission.rationaleDialog(context, rationale).show();
								}
							})
							.send();
				}else if(type == 1){
					photos.remove(position);
					mediasSelectedAdapter.notifyItemRemoved(position);
				}
			}
		});
		mediasSelectedAdapter.setOnItemClickListener(new MediasSelectedAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// The editor opens at the tapped photo with the whole list; its result replaces
				// photos in onActivityResult.
				PhotoEditor.Builder pb = PhotoEditor.builder().setCurrentItem(position).setPhotos(photos);
				pb.start(WriteSomeThingActivity.this);
			}
		});
	}
	
	private void toPhotoPicker(){
		int maxCount = 9;
		boolean showVideo = true;
		boolean canRecord = true;
		// Once any photo is chosen, only the remaining slots can be picked and video is turned
		// off, so photos and video never mix; for example, with 3 photos the picker allows 6 more.
		if(photos != null && photos.size() > 0){
			maxCount = 9 - photos.size();
			showVideo = false;
			canRecord = false;
		}
		PhotoPicker.builder()
		.setGridColumnCount(4)
		.setPhotoCount(maxCount)
		.setShowCamera(true)
		.setPreviewEnabled(true)
		.setShowGif(true)
		.setShowVideo(showVideo)
        .setCaRecorde(canRecord)
		.start(WriteSomeThingActivity.this);
	}

	/**
	 * Receives results that onRequestPermissionsResult forwards through AndPermission; request
	 * code 101 matches the request made in initContentView.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			if(requestCode == 101){
				toPhotoPicker();
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			if (deniedPermissions != null && deniedPermissions.size() > 0){
				for(String string : deniedPermissions){
					Log.e(TAG, "permission:" + string);
				}
			}
			Toast.makeText(context, context.getResources().getString(R.string.get_permission_fail), Toast.LENGTH_SHORT).show();
			// If a permission was denied for good, asking again does nothing, so a dialog points
			// the user to the settings screen instead.
			if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
				AndPermission.defaultSettingDialog(context, requestCode)
						.setTitle(context.getResources().getString(R.string.get_permission_fail_title))
						.setMessage(context.getResources().getString(R.string.get_permission_fail_message))
						.setPositiveButton(context.getResources().getString(R.string.get_permission_btn_title))
						.show();
			}
		}
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
	}
	
	private void setSelectedPaths(){
		// Shows the photo grid and hides the video preview, the reverse of setVideoPath.
		mediaGridRv.setVisibility(View.VISIBLE);
		playerFl.setVisibility(View.GONE);
		mediasSelectedAdapter.setPhotoSelectedResultList(photos);
        mediasSelectedAdapter.notifyDataSetChanged();
	}
	
	private void initVideoPlayer(){
		playerFl = (FrameLayout)findViewById(R.id.player_fl);
		videoIv = (ImageView)findViewById(R.id.video_iv);
		delVideoIv = (ImageView)findViewById(R.id.del_video_iv);
		playerFl.setVisibility(View.GONE);
		playerFl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Previews only while a video is selected.
				if(StringHelper.isNotBlank(selectedVideoPath)){
					VideoPreview.builder().setVideoPath(selectedVideoPath).start(WriteSomeThingActivity.this);
				}
			}
		});
		delVideoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the path here is what makes the publish button fall back to photos or
				// text only.
				selectedVideoPath = "";
				playerFl.setVisibility(View.GONE);
				mediaGridRv.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setVideoPath(String videoPath){
		// Hides the photo grid so only the video preview shows; Glide loads the video file into
		// the preview image.
		playerFl.setVisibility(View.VISIBLE);
		mediaGridRv.setVisibility(View.GONE);
		Glide.with(this).load(videoPath).into(videoIv);
	}

	private void initTopView(){
		center_title = (TextView)findViewById(R.id.center_title);
		aciton_btn = (TextView)findViewById(R.id.aciton_btn);
		left_close_btn = (ImageView)findViewById(R.id.left_close_btn);
		return_btn = (ImageView)findViewById(R.id.return_btn);
		aciton_btn.setVisibility(View.VISIBLE);
		left_close_btn.setVisibility(View.VISIBLE);
		return_btn.setVisibility(View.GONE);
		aciton_btn.setText("发布");
		aciton_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: logged in, non-blank text, a checked circle, a
				// non-blank location; the first that fails shows its toast, or the login screen if
				// there is no user.
				if(StringHelper.isNotBlank(getUserId_2())){
					String content = somethingEdit.getText().toString();
					if(StringHelper.isNotBlank(content)){
						String checkedCircleId = circlesAdapter.getCheckedCircleId();
						if(StringHelper.isNotBlank(checkedCircleId)){
							String localtion = locationValue.getText().toString();
							if(StringHelper.isNotBlank(localtion)){
								if(StringHelper.isNotBlank(selectedVideoPath)){
									uploadVideo();
								}else{
									if(photos != null && photos.size() > 0){
										uploadPhotos();
									}else{
										// Text-only post: "00A" with empty photo list and video
										// id, the same type the handler uses after photo uploads.
										publish("00A", "", "");
									}
								}
							}else{
								Toast.makeText(context, "请选择所在位置!", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "请选择要发布的圈子!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "发布内容不能为空!", Toast.LENGTH_SHORT).show();
					}
				}else{
					context.toLogin(context);
				}
			}
		});
		
		left_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishConfirm();
			}
		});
	}

	private String msg2 = "您确定放弃吗？";
	private void finishConfirm(){
		context.showConfirm(new BaseActivity.ConfirmInterface() {

            @Override
            public void confirm() {
                WriteSomeThingActivity.this.finish();
            }

            @Override
            public void cancle() {

            }
        }, msg2);
	}
	@Override
	public void onBackPressed() {
		finishConfirm();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Choosing a circle on the search screen reloads the publish circle list with that
		// circle's id, using the same call as initChoiseView.
		if(requestCode == GET_CIRCLE && resultCode == 0x01){
			String info = data.getStringExtra("info");
			circleMap = JSONUtil.readJsonMapObject(info);
			String circleId = StringHelper.convertToString(circleMap.get("COMMUNITY_INFO_KEY"));
			IcityClient.getInstance().getPublishCirclrList(getUserId_2(), circleId, new MapResponseCallBack() {
				@Override
				public void onSuccess(Map resMap) {
					List<Map<String, Object>> data = (List<Map<String,Object>>)resMap.get("data");
					circleList.clear();
					circleList.addAll(data);
					circlesAdapter.setCircleList(circleList);
				}

				@Override
				public void onFail(String msg) {

				}
			});
		}else if(requestCode == GET_POSITION && resultCode == 0x01){
			String info = data.getStringExtra("info");
			// The whole map is replaced, and its "key" entry becomes the location text that the
			// publish check requires.
			positionMap = JSONUtil.readJsonMap(info);
			locationValue.setText(StringHelper.convertToString(positionMap.get("key")));
		}else if(resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE){
			String selectedType = data.getStringExtra("selected_type");
			if("video".equals(selectedType)){
				if(data != null){
					selectedVideoPath = data.getStringExtra("SELECTED_VIDEO");
					setVideoPath(selectedVideoPath);
				}
			}else{
				if(data != null){
					ArrayList<PhotoSelectedResult> results = (ArrayList<PhotoSelectedResult>) data.getSerializableExtra("SELECTED_PHOTOS");
					if(this.photos == null){
						this.photos =new ArrayList<>();
					}
					this.photos.addAll(results);
					setSelectedPaths();
				}
			}
			// Focus goes back to the text box with the keyboard shown, so typing can go on after
			// picking.
			somethingEdit.requestFocus();
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}else if(RESULT_OK == resultCode && requestCode == PhotoEditor.REQUEST_CODE){
			// Unlike the picker's, this result stands for the full edited list, so existing photos are
			// cleared before the new ones are added.
			ArrayList<PhotoSelectedResult> results = (ArrayList<PhotoSelectedResult>) data.getSerializableExtra("SELECTED_PHOTOS");
			if(this.photos == null){
				this.photos =new ArrayList<>();
			}else{
				this.photos.clear();
			}
			this.photos.addAll(results);
			setSelectedPaths();
		}
	}

	private void publish(final String type,final String photoList,final String videoId){
		// The dialog can't be cancelled; onFail and onError close it, while on success it stays
		// until the screen finishes.
		startLoadingDialog(context,"正在发布，请稍后...");
		setLoadingDialogCancelable(false);
		String content = somethingEdit.getText().toString();
		final String checkedCircleId = circlesAdapter.getCheckedCircleId();
		final String checkedCircleName = circlesAdapter.getCheckedCircleName();
		// Duration is only measured for "00B" (video) posts, from the local file; a blank result,
		// like any other post type, sends "0".
		String videoDuration = "0";
		if("00B".equals(type)){
			videoDuration = (new ExtractVideoInfoUtil(selectedVideoPath)).getVideoLength();
			if(StringHelper.isBlank(videoDuration)){
				videoDuration = "0";
			}
		}
		String localtion = locationValue.getText().toString();
		// Choosing the no-location label passes the location check but sends an empty location.
		if("不显示位置".equals(localtion)){
			localtion = "";
		}
		// Longitude and latitude are read from Cache and turned into strings, not taken from
		// positionMap.
		IcityClient.getInstance().publishArticle(getUserId_2(), type, content, photoList, videoId, checkedCircleId,
				Cache.LOCATION_LONGITUDE+"",Cache.LOCATION_LATITUDE+"",localtion,"",getAreaCode(),videoDuration,new MapResponseCallBack() {
			@Override
			public void onStart() {

			}
			
			@Override
			public void onSuccess(Map resMap) {
				String orangeMsg = StringHelper.convertToString(resMap.get("orangeMsg"));
				String clickType = StringHelper.convertToString(resMap.get("clickType"));
				// The success toast shows only when the server sent no orangeMsg; orangeMsg and
				// clickType are passed on either way.
				if(!StringHelper.isNotEmpty(orangeMsg)){
					Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
				}
				// For video posts the jump is delayed 3000 ms through mHandler (what 2) behind a
				// second dialog; other posts jump at once.
				if(StringHelper.isNotBlank(videoId)){
					startLoadingDialog(context,"正在跳转，请稍后...");
					Bundle bundle = new Bundle();
					bundle.putString("circleId",checkedCircleId);
					bundle.putString("circleName", checkedCircleName);
					bundle.putString("orangeMsg",orangeMsg);
					bundle.putString("clickType",clickType);
					Message msg=new Message();
					msg.obj=bundle;
					msg.what=2;
					mHandler.sendMessageDelayed(msg,3000);
				}else{
					jumpToCircleContentListActivity(checkedCircleId,checkedCircleName,orangeMsg,clickType);
				}
			}
			
			@Override
			public void onFail(String msg) {
				dismissLoadingDialog();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(Throwable ex) {
				ex.printStackTrace();
				dismissLoadingDialog();
				Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Created with the activity, so messages from upload threads are handled on the main thread:
	 * what 0 publishes photos, 1 publishes a video, 2 runs the delayed jump.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String fileNames = StringHelper.convertToString(msg.obj);
				// msg.obj holds the comma-joined uploaded file names built in uploadPhotos.
				publish("00A", fileNames,"");
			}else if (1 == msg.what) {
				Bundle bundle = (Bundle) msg.obj;
				String coverUrl = bundle.getString("coverUrl");
				String vid = bundle.getString("vid");
				// The cover URL travels in the photo-list argument and the video id as videoId,
				// which makes publish's success path take the delayed jump.
				publish("00B", coverUrl, vid);
			}else if(2 == msg.what){
				Bundle bundle = (Bundle)msg.obj;
				String circleId = bundle.getString("circleId");
				String circleName = bundle.getString("circleName");
				String orangeMsg = bundle.getString("orangeMsg");
				String clickType = bundle.getString("clickType");
				jumpToCircleContentListActivity(circleId,circleName,orangeMsg,clickType);
			}
		};
	};

	/**
	 * Static so the static ClearTmpFile can call it; the folder sits under external storage.
	 */
	private static String getDirPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "PhotoPicker";
	}

	private void jumpToCircleContentListActivity(String circleId,String circleName,String orangeMsg,String clickType){
		// The temporary folder is deleted on a separate thread, so the disk work stays off the
		// main thread while the screen moves on.
		new Thread(new ClearTmpFile()).start();
		// When launched for a result, the caller gets RESULT_OK with orangeMsg and clickType;
		// otherwise the circle list opens with the checked circle's id and name.
		if(!isReturn){
			Intent intent = new Intent();
			intent.putExtra("key", circleId);
			intent.putExtra("name", circleName);
			intent.putExtra("orangeMsg",orangeMsg);
			intent.putExtra("clickType",clickType);
			intent.setClass(context, CircleContentListActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra("orangeMsg",orangeMsg);
			intent.putExtra("clickType",clickType);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	/**
	 * Static nested class, so the deleting thread holds no reference to the activity.
	 */
	static class ClearTmpFile implements Runnable{
		@Override
		public void run() {
			File dragFile = new File(getDirPath());
			FileHelper.recursionDeleteFile(dragFile);
		}
	}

	private void uploadVideo(){
		startLoadingDialog(context, "正在上传视频，请稍候...");
		setLoadingDialogCancelable(false);
		// onSucceed bundles vid and coverUrl for mHandler message 1; any failure closes the dialog
		// through uploadFailed.
		VodUploadListener listener = new VodUploadListener() {
			@Override
			public void onSucceed(String vid,String coverUrl){
				Log.e(TAG, "vid:" + vid);
				Bundle bundle = new Bundle();
				bundle.putString("vid", vid);
				bundle.putString("coverUrl",coverUrl);
				Message message = new Message();
				message.what = 1;
				message.obj = bundle;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFail(String code, String message) {
				uploadFailed();
			}

			@Override
			public void onProgress(long uploadedSize, long totalSize) {
				Log.v(TAG, "totalSize" + totalSize + "-->uploadedSize:" + uploadedSize);
			}
		};
		VodUploader vodUploader = new VodUploader(context,listener);
		vodUploader.startUpload(selectedVideoPath);
	}

	/**
	 * Upload listeners may report on a worker thread: the dialog and the toast go to the main thread.
	 */
	private void uploadFailed(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				Toast.makeText(context, "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void uploadPhotos(){
		startLoadingDialog(context, "正在上传图片，请稍候...");
		setLoadingDialogCancelable(false);
		// The external cache folder is created if absent before being given to the OSS client
		// together with the screen size.
		File dirFile = getExternalCacheDir();
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		OssObjectUploader.getUploader().initOSSClient(context, AndroidHelper.getScreenWidth(context),
				AndroidHelper.getScreenHeight(context),dirFile);
		final List<String> fileNames = new ArrayList<>();
		// Photos are uploaded one after another; each success starts the next upload
		OssObjectUploadListener uploadListener = new OssObjectUploadListener() {
			@Override
			public void onSuccess(int index,String fileName) {
				fileNames.add(fileName);
				// The uploader reports the index it was given, so adding one gives the next photo;
				// with 3 photos, successes at 0 and 1 start uploads 1 and 2, and success at 2
				// reaches 3 and sends the names.
				index += 1;
				if(index >= photos.size()){
					String files = "";
					// Two or more names are joined with commas, one is sent as is, and none gives
					// "".
					if(fileNames != null && fileNames.size() > 1){
						files = StringUtils.join(fileNames, ",");
					}else if(fileNames != null && fileNames.size() == 1){
						files = fileNames.get(0);
					}
					Message message = new Message();
					message.what = 0;
					message.obj = files;
					mHandler.sendMessage(message);
				}else{
					// The same listener is reused, so the chain goes on until the last photo or
					// the first failure; a failure stops it and keeps the names gathered so far
					// unused.
					OssObjectUploader.getUploader().asyncPutObjectFromLocalFile(index, photos.get(index).getFilterPath(), this);
				}
			}

			@Override
			public void onFail(ClientException clientExcepion, ServiceException serviceException) {
				if(clientExcepion != null){
					clientExcepion.printStackTrace();
				}
				if(serviceException != null){
					serviceException.printStackTrace();
				}
				uploadFailed();
			}

			@Override
			public void onProgress(long currentSize, long totalSize) {

			}
		};
		// Starts the chain at photo 0; the publish button only calls this when photos is not
		// empty.
		OssObjectUploader.getUploader().asyncPutObjectFromLocalFile(0,photos.get(0).getFilterPath(),uploadListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any loading dialog still open, such as the one left up after a successful
		// publish.
		stopLoadingDialog();
	}
}
