/*
 * Runs the app's main screen: a bottom bar of four tabs whose fragments all sit in one container
 * and are switched by show/hide, plus a centre button that opens a publish menu. The publish menu
 * path is: permission request, then camera, picker or photo editor through onActivityResult, then
 * WriteSomeThingActivity with the chosen media in the extras. A broadcast receiver keeps
 * unread-message and comment badges in step with other screens. A background task fetches one ad
 * and posts message 1 to adHandler, which shows the ad dialog unless the handler has been dropped
 * in onStop or onSaveInstanceState. Push alias and tags are refreshed on every resume, and two
 * back presses within two seconds kill the process.
 */
package com.bribetor.icity.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.circle.PublishCircleDialogFragment;
import com.bribetor.icity.ui.circle.WriteSomeThingActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.IndexAdDialogFragment;
import com.umeng.analytics.MobclickAgent;
import com.xiao.nicevideoplayer.AliVideoPlayerManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.iwf.photopicker.CameraOpener;
import me.iwf.photopicker.PhotoEditor;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.entity.PhotoSelectedResult;

import org.apache.commons.lang.StringUtils;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
	/**
	 * Broadcast actions handled by the receiver below; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public static final String ACTION_USER_MESSAGE_INFO = "action_user_message_info";
	public static final String ACTION_CIRCLE_MESSAGE_INFO = "action_circle_message_info";
	public static final String ACTION_USER_COMMENT_UNREAD_INFO = "action_user_comment_unread_info";
	public static final String ACTION_USER_COMMENT_READ_INFO = "action_user_comment_read_info";
	public static final String ACTION_REFRESH_UN_COMMENTED_COUNT = "action_refresh_un_commented_consume_log_count";

	private ImageView indexImage;
	private ImageView serverImage;
	private ImageView addImage;
	private ImageView circleImage;
	private ImageView mineImage;

	private TextView indexTitleTv;
	private TextView seaverTitleTv;
	private TextView addTitleTv;
	private TextView circleTitleTv;
	private TextView mineTitleTv;
	private ImageView  infoDotIv;
	private RelativeLayout indexButton;
	private RelativeLayout serverButton;
	private RelativeLayout addButton;
	private RelativeLayout circleButton;
	private RelativeLayout mineButton;

	private FragmentManager fragmentManager;

	private IndexNewFragment indexFragment;
	private CityServerFragment serverFragment;
	private CircleFragment circleFragment;
	private MineFragment mineFragment;
	private PublishCircleDialogFragment dialogFragment;
	private PublishCircleDialogFragment.PublishItemOnClickListener publishItemOnClickListener;
	private IndexAdDialogFragment adDialogFragment;
	private IndexAdDialogFragment.ItemOnClickListener adClickListener;

	/**
	 * Push tags, rebuilt on each resume from the area code and the fixed tag "icity".
	 */
	Set<String> tags = new HashSet<String>();

	/**
	 * Unread message count: reloaded from getUnReadMessageCount in onCreate and onResume, and
	 * raised by one for each ACTION_USER_MESSAGE_INFO broadcast in between.
	 */
	public int msgCount = 0;

	/**
	 * This same activity, held as BaseActivity so its helper methods can be called from anonymous
	 * listeners.
	 */
	private BaseActivity context;
	private String extra;

	// 底部
	private int lastButton = R.id.indexButton;
	/**
	 * Full-screen overlay views used only by donghua; they are hidden again after its animation
	 * ends.
	 */
	private View animView, black;

	/**
	 * Forces a JPush alias call on the first resume of this instance; cleared only when JPush
	 * reports code 0.
	 */
	private boolean isFirst = true;

	/**
	 * Cancels a pending ad message and drops the handler: showing the ad DialogFragment after
	 * state is saved would commit a fragment transaction, which throws IllegalStateException.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (adHandler != null) {
			adHandler.removeMessages(1);
			adHandler = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSwipeBackLayout().setEnableGesture(false);

		// Registered so CompleteQuit.exit() in onBackPressed can close it; onDestroy removes it
		// again.
		CompleteQuit.getInstance().addActivity(this);

		context = this;
		activity = context;
		// Request code 101; onSucceed reads IMEI and IMSI again once the grant arrives, since the
		// reads just below may run before permission is given.
		AndPermission.with(context)
				.requestCode(101)
				.permission(Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
				.send();

		Cache.IMEI = getIMEI();
		Cache.IMSI = getIMSI();

		fragmentManager = getSupportFragmentManager();

		// After a restore the fragment manager re-creates the tagged fragments on its own.
		// Removing them here lets initView add fresh ones under the same tags, so the fields point
		// at the fragments that are really attached and no tag has two copies.
		if (savedInstanceState != null) {
			Fragment indexFragment = fragmentManager.findFragmentByTag("index");
			Fragment serverFragment = fragmentManager.findFragmentByTag("server");
			Fragment cricleFragment = fragmentManager.findFragmentByTag("circle");
			Fragment mineFragment = fragmentManager.findFragmentByTag("mine");
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (indexFragment != null) {
				transaction.remove(indexFragment);
			}
			if (serverFragment != null) {
				transaction.remove(serverFragment);
			}
			if (cricleFragment != null) {
				transaction.remove(cricleFragment);
			}
			if (mineFragment != null) {
				transaction.remove(mineFragment);
			}
			transaction.commit();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USER_MESSAGE_INFO);
		filter.addAction(ACTION_CIRCLE_MESSAGE_INFO);
		filter.addAction(ACTION_USER_COMMENT_UNREAD_INFO);
		filter.addAction(ACTION_USER_COMMENT_READ_INFO);
		filter.addAction(ACTION_REFRESH_UN_COMMENTED_COUNT);
		registerReceiver(reciver, filter);

		// Must come before initView? No: initView does not read it; it is pushed to the mine tab
		// later in onResume.
		msgCount = context.getUnReadMessageCount(getUserId_2());
		initView();
		
		bindService(this);
		
		// A non-blank "extra" string is handed to result() on the UI thread; any exception is only
		// printed, so a bad value does not stop creation.
		bundle = getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			extra = bundle.getString("extra");
			if (StringUtils.isNotBlank(extra)) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							result(context, extra);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		//加载路线广告
		new GetLineAdInfoTask().execute();
	}
	

	/**
	 * Fetches the ad shown over the index page off the main thread, then decides on the main
	 * thread whether to pop it up.
	 */
	class GetLineAdInfoTask extends AsyncTask<String, Void, Map<String,Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object>  doInBackground(String... params) {
			Map<String,Object>  map = null;
			IcityDataApi api = new IcityDataApi();
			try{
				// Returns the first row of the "data" list only when res_code is "0"; other codes,
				// an empty list or any exception leave map null.
				Map<String, Object> result = api.getBusAdInfo(getUserId_2(), getUserAccount(), "ff80808160d873c0016163866ab70079");
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");
					if(list != null && list.size() > 0){
						map = list.get(0);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Null or empty result: nothing is stored and no dialog is scheduled.
			if(result == null || result.isEmpty()){
				return;
			}
			// Stored before the message is posted, because showIndexAd and the ad click listener
			// both read this field.
			indexAdMap = result;
			String adInfoKey = StringHelper.convertToString(result.get("AD_INFO_KEY"));
			// 页面已停止时处理器已被释放，此时不弹出广告
			if(adHandler != null && StringHelper.isNotBlank(adInfoKey) && (StringHelper.isBlank(context.getIndexAdKey()) || !adInfoKey.equals(context.getIndexAdKey()))) {
				// Example: stored key "A" and fetched key "A" shows nothing; fetched "B" shows the
				// dialog after 500 ms and stores "B". The key is saved when the message is
				// scheduled, not when the dialog appears.
				adHandler.sendEmptyMessageDelayed(1, 500);
				context.putIndexAdKey(adInfoKey);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// AndPermission matches the result to the listener below, which branches on the request
		// code.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
	}

	/**
	 * Request codes: 101 from onCreate, 102 from toCamear, 103 from toPhotoView.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			// 权限申请成功回调。
			// 这里的requestCode就是申请时设置的requestCode。
			// 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
			if(requestCode == 101) {
				Cache.IMEI = getIMEI();
				Cache.IMSI = getIMSI();
			}else if(requestCode == 102) {
				// Opens the camera with recording allowed; its result comes back through
				// onActivityResult under CameraOpener.REQUEST_CODE.
				CameraOpener.builder()
						.setCanRecode(true)
						.start(MainActivity.this);
			}else if(requestCode == 103) {
				// Picker with 4 columns, at most 9 items, no camera tile, GIFs and videos allowed;
				// its result returns under PhotoPicker.REQUEST_CODE.
				PhotoPicker.builder()
						.setGridColumnCount(4)
						.setPhotoCount(9)
						.setShowCamera(false)
						.setPreviewEnabled(true)
						.setShowGif(true)
						.setShowVideo(true)
						.start(MainActivity.this);
			}

		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// 权限申请失败回调。
			Toast.makeText(context,"获取权限失败",Toast.LENGTH_SHORT).show();

			// 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
			if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
				// Only reached when a denied permission is marked never ask again, so the system
				// dialog can no longer be shown and settings is the only route.
				AndPermission.defaultSettingDialog(context, requestCode)
						.setTitle("权限申请失败")
						.setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
						.setPositiveButton("好，去设置")
						.show();
			}
		}
	};

	/**
	 * onReceive runs on the main thread, so it cannot run before onCreate has finished initView
	 * and set the fragment fields it uses.
	 */
	private BroadcastReceiver reciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CIRCLE_MESSAGE_INFO.equals(action)) {
				circleFragment.updataMessage();
			} else if (ACTION_USER_MESSAGE_INFO.equals(action)) {
				// Counts locally rather than re-reading storage; onResume replaces this with the
				// stored count.
				msgCount++;
				mineFragment.setMsgNum(msgCount);
			} else if (ACTION_USER_COMMENT_UNREAD_INFO.equals(action)
					&& StringHelper.isNotBlank(getUserId_2())) {
				infoDotIv.setVisibility(View.VISIBLE);
				mineFragment.setCommentDot(true);
			} else if (ACTION_USER_COMMENT_READ_INFO.equals(action)) {
				infoDotIv.setVisibility(View.INVISIBLE);
				mineFragment.setCommentDot(false);
			} else if(ACTION_REFRESH_UN_COMMENTED_COUNT.equals(action)) {
				// A missing extra counts as 0. Example: 3 shows the dot, 0 hides it. infoDotIv is
				// shared with the comment read and unread actions, so the last broadcast decides
				// what it shows.
				int unCommentCount = intent.getIntExtra("unCommentCount", 0);
				if(unCommentCount <= 0) {
					infoDotIv.setVisibility(View.INVISIBLE);
					mineFragment.setConsumeLogCommentDot(false);
				} else {
					infoDotIv.setVisibility(View.VISIBLE);
					mineFragment.setConsumeLogCommentDot(true);
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		bundle = intent.getExtras();
		if (bundle != null) {
			extra = bundle.getString("extra");
			Log.e("zsy", "extra:" + extra);
			if (StringUtils.isNotBlank(extra)) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							result(context, extra);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setJpushAliasAndTag();
		msgCount = context.getUnReadMessageCount(getUserId_2());
		mineFragment.setMsgNum(msgCount);
	}

	/**
	 * All four tabs are added at once and only the index tab is shown, so switching tabs only
	 * hides and shows fragments and each keeps its state.
	 */
	private void initView() {
		lastButton = R.id.indexButton;
		animView = findViewById(R.id.animView);
		black = findViewById(R.id.black);

		indexFragment = new IndexNewFragment();
		// Back-reference the index fragment uses to call this activity.
		indexFragment.mainActivity = this;
		serverFragment = new CityServerFragment();
		circleFragment = new CircleFragment();
		mineFragment = new MineFragment();

		indexImage = (ImageView) findViewById(R.id.indexImage);
		indexTitleTv = (TextView) findViewById(R.id.indexTv);
		indexButton = (RelativeLayout) findViewById(R.id.indexButton);

		serverImage = (ImageView) findViewById(R.id.togeImage);
		seaverTitleTv = (TextView) findViewById(R.id.togeTv);
		serverButton = (RelativeLayout) findViewById(R.id.togeButton);

		addImage = (ImageView) findViewById(R.id.addImage);
		indexTitleTv = (TextView) findViewById(R.id.indexTv);
		addButton = (RelativeLayout) findViewById(R.id.addButton);

		circleImage = (ImageView) findViewById(R.id.circleImage);
		circleTitleTv = (TextView) findViewById(R.id.circleTv);
		circleButton = (RelativeLayout) findViewById(R.id.circleButton);

		mineImage = (ImageView) findViewById(R.id.myImage);
		mineTitleTv = (TextView) findViewById(R.id.myTv);
		mineButton = (RelativeLayout) findViewById(R.id.myButton);

		infoDotIv = (ImageView) this.findViewById(R.id.infoDot);

		indexButton.setOnClickListener(menuClickListener);
		serverButton.setOnClickListener(menuClickListener);
		circleButton.setOnClickListener(menuClickListener);
		mineButton.setOnClickListener(menuClickListener);
		// The centre button is not a tab: it opens the publish menu and leaves lastButton
		// unchanged.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPublishDialog();
			}
		});
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.tabContent, indexFragment, "index");
		transaction.add(R.id.tabContent, serverFragment, "server");
		transaction.add(R.id.tabContent, circleFragment, "circle");
		transaction.add(R.id.tabContent, mineFragment, "mine");
		transaction.show(indexFragment);
		transaction.hide(serverFragment);
		transaction.hide(circleFragment);
		transaction.hide(mineFragment);
		transaction.commit();
	}

	/**
	 * performClick goes through menuClickListener, so icon, text colour, analytics event and
	 * fragment switch change together; nothing happens when this tab is already current.
	 */
	public void toIndexFragment() {
		if (lastButton != R.id.indexButton) {
			indexButton.performClick();
		}
	}

	/**
	 * The listener and dialog are built once and reused. Item 0 opens the composer empty, 1 the
	 * camera, 2 the photo picker.
	 */
	public void showPublishDialog() {
		if (publishItemOnClickListener == null) {
			publishItemOnClickListener = new PublishCircleDialogFragment.PublishItemOnClickListener() {
				@Override
				public void onItemClick(int index) {
					if (index == 0) {
						toPublishCircle(null);
					} else if (1 == index) {
						toCamear();
					} else if (2 == index) {
						toPhotoView();
					}
				}
			};
		}

		if (dialogFragment == null) {
			dialogFragment = new PublishCircleDialogFragment();
		}
		dialogFragment.setItemOnClickListener(publishItemOnClickListener);
		dialogFragment.show(getFragmentManager(), "DialogFragment");
	}

	/**
	 * A null intent becomes an empty one; otherwise its extras are kept and only the target class
	 * is replaced.
	 */
	public void toPublishCircle(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, WriteSomeThingActivity.class);
		startActivity(intent);
	}

    /**
     * Request code 103, storage permissions; on success the listener opens the picker.
     */
    public void toPhotoView() {
		AndPermission.with(this)
				.requestCode(103)
				.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE)
				// rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
				// 这样避免用户勾选不再提示，导致以后无法申请权限。
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						AndPermission.rationaleDialog(context, rationale).show();
					}
				})
				.send();
	}

	/**
	 * Request code 102, camera, audio and storage permissions; on success the listener opens the
	 * camera.
	 */
	public void toCamear() {
		AndPermission.with(this)
				.requestCode(102)
				.permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE)
				// rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
				// 这样避免用户勾选不再提示，导致以后无法申请权限。
				.rationale(new RationaleListener(){
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						AndPermission.rationaleDialog(context, rationale).show();
					}
				})
				.send();
	}

	public void toCityServerFragment() {
		if (lastButton != R.id.togeButton) {
			serverButton.performClick();
		}
	}

	public void toCircleFragment() {
		if (lastButton != R.id.circleButton) {
			circleButton.performClick();
		}
	}

	public void toMineFragment() {
		if (lastButton != R.id.myButton) {
			mineButton.performClick();
		}
	}

	/**
	 * Calls JPush on the first resume, or when the account differs from the stored "alias_mobile".
	 * A missing key reads as "null" through the string concatenation. Example: stored "u1" and
	 * account "u2" triggers a call, and on code 0 "u2" is saved. A null account only triggers the
	 * first call.
	 */
	private void setJpushAliasAndTag() {
		setMiPushAccountAndTopic();
		tags.clear();
		tags.add(getAreaCode());
		tags.add("icity");
		Map mapparam = getInitParams();
		String alias_mobile = mapparam.get("alias_mobile") + "";
		if (isFirst
				|| (getUserAccount() != null && !getUserAccount().equals(alias_mobile))) {
			JPushInterface.setAliasAndTags(context, getUserAccount(), tags,
					new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							if (code == 0) {
								isFirst = false;
								Map<String, String> m = new HashMap<String, String>();
								m.put("alias_mobile", getUserAccount());
								savaInitParams(m);
							}
							Log.i("JPush", "Jpush status: " + code);
						}
					});
		}
	}

	/**
	 * MiPush subscribes the same two topics as the JPush tags, once per activity instance and only
	 * where shouldUseMIUIPush is true.
	 */
	private boolean isFirstSetMiPush = true;
	private void setMiPushAccountAndTopic() {
		if (MiPushClient.shouldUseMIUIPush(this) && isFirstSetMiPush) {
			isFirstSetMiPush = false;
			MiPushClient.subscribe(this, getAreaCode(), null);
			MiPushClient.subscribe(this, "icity", null);
			if(StringHelper.isNotBlank(getUserAccount())){
				MiPushClient.setUserAccount(this, getUserAccount(), null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's result goes to the composer unchanged. The camera's is sorted by
		// output_type. The editor's carries the selected photos.
		if (resultCode == RESULT_OK
				&& requestCode == PhotoPicker.REQUEST_CODE) {
			if (data != null) {
				toPublishCircle(data);
			}
		} else if (resultCode == RESULT_OK && requestCode == CameraOpener.REQUEST_CODE) {
			if(data != null) {
				// "output_pic" sends the single photo to the editor at index 0; "output_video"
				// goes straight to the composer. Any other output_type does nothing.
				String outType = data.getStringExtra("output_type");
				if("output_pic".equals(outType)) {
					String photoUrl = data.getStringExtra("output_pic");
					PhotoSelectedResult result = new PhotoSelectedResult(photoUrl);
					ArrayList<PhotoSelectedResult> results =  new ArrayList<PhotoSelectedResult>();
					results.add(result);
					PhotoEditor.builder()
							.setCurrentItem(0)
							.setPhotos(results)
							.start(MainActivity.this);
				}
				else if("output_video".equals(outType)) {
					String videoUrl = data.getStringExtra("output_video");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("selected_type", "video");
					bundle.putString("SELECTED_VIDEO", videoUrl);
					intent.putExtras(bundle);
					toPublishCircle(intent);
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == PhotoEditor.REQUEST_CODE) {
			// The editor's photo list is passed on with selected_type "photo", matching the
			// "video" case above.
			@SuppressWarnings("unchecked")
			ArrayList<PhotoSelectedResult> results = (ArrayList<PhotoSelectedResult>)data.getSerializableExtra("SELECTED_PHOTOS");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("selected_type", "photo");
			bundle.putSerializable("SELECTED_PHOTOS", results);
			intent.putExtras(bundle);
			toPublishCircle(intent);
		}
	}

	/**
	 * The first switch resets the previous tab's icon and text to the inactive look; the second
	 * highlights the clicked tab and logs its event. The transaction is committed only when the
	 * tab changes, and lastButton moves only after that commit. Clicking the current tab just
	 * redraws its highlight and discards the uncommitted transaction.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			switch (lastButton) {
			case R.id.indexButton:
				indexImage.setImageResource(R.drawable.menu_news);
				indexTitleTv.setTextColor(getResources().getColor(
						R.color.color_168_168_168));
				break;
			case R.id.circleButton:
				circleImage.setImageResource(R.drawable.menu_quanzi);
				circleTitleTv.setTextColor(getResources().getColor(
						R.color.color_168_168_168));
				break;
			case R.id.togeButton:
				serverImage.setImageResource(R.drawable.menu_sevice);
				seaverTitleTv.setTextColor(getResources().getColor(
						R.color.color_168_168_168));
				break;
			case R.id.myButton:
				mineImage.setImageResource(R.drawable.menu_wode);
				mineTitleTv.setTextColor(getResources().getColor(
						R.color.color_168_168_168));
				break;
			}
			switch (v.getId()) {
			case R.id.indexButton:
				context.viewClick(context, "Event_Main_Menu_Index");
				indexImage.setImageResource(R.drawable.menu_news_hover);
				indexTitleTv.setTextColor(getResources().getColor(
						R.color.color_80_80_80));
				if (lastButton != R.id.indexButton) {
					transaction.show(indexFragment);
					transaction.hide(serverFragment);
					transaction.hide(circleFragment);
					transaction.hide(mineFragment);
					transaction.commit();
					lastButton = R.id.indexButton;
				}
				break;
			case R.id.circleButton:
				context.viewClick(context, "Event_Main_Menu_Circle");
				circleImage.setImageResource(R.drawable.menu_quanzi_hover);
				circleTitleTv.setTextColor(getResources().getColor(
						R.color.color_80_80_80));
				if (lastButton != R.id.circleButton) {
					transaction.hide(indexFragment);
					transaction.hide(serverFragment);
					transaction.show(circleFragment);
					transaction.hide(mineFragment);
					transaction.commit();
					lastButton = R.id.circleButton;
				}
				break;
			case R.id.togeButton:
				context.viewClick(context, "Event_Main_Menu_Service");
				serverImage.setImageResource(R.drawable.menu_sevice_hover);
				seaverTitleTv.setTextColor(getResources().getColor(
						R.color.color_80_80_80));
				if (lastButton != R.id.togeButton) {
					transaction.hide(indexFragment);
					transaction.show(serverFragment);
					transaction.hide(circleFragment);
					transaction.hide(mineFragment);
					transaction.commit();
					lastButton = R.id.togeButton;
				}
				break;
			case R.id.myButton:
				context.viewClick(context, "Event_Main_Menu_Mine");
				mineImage.setImageResource(R.drawable.menu_wode_hover);
				mineTitleTv.setTextColor(getResources().getColor(
						R.color.color_80_80_80));
				if (lastButton != R.id.myButton) {
					transaction.hide(indexFragment);
					transaction.hide(serverFragment);
					transaction.hide(circleFragment);
					transaction.show(mineFragment);
					transaction.commit();
					lastButton = R.id.myButton;
				}
				break;
			}
		}
	};

	/**
	 * Handles only message 1, posted by GetLineAdInfoTask. The handler is set to null in onStop,
	 * onSaveInstanceState and onDestroy and is not created again here, so once this instance stops
	 * no later ad can be scheduled.
	 */
	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showIndexAd();
			}
		}
	};

	private Map<String,Object>  indexAdMap ;
	/**
	 * The click listener is built once and reads indexAdMap when clicked, so it always opens the
	 * ad the dialog currently shows.
	 */
	private void showIndexAd() {
		if (adClickListener == null) {
			adClickListener = new IndexAdDialogFragment.ItemOnClickListener() {

				@Override
				public void onItemClick() {
					if(indexAdMap != null && !indexAdMap.isEmpty()) {
						context.viewClick(context, "Event2_AD_Popup_Click");
						context.openAdDesc(indexAdMap);
					}
				}
			};
		}
		adDialogFragment = IndexAdDialogFragment.getInstance(StringHelper.convertToString(indexAdMap.get("BANNER_IMG")));
		adDialogFragment.setItemOnClickListener(adClickListener);
		adDialogFragment.show(getFragmentManager(), "IndexAdDialogFragment");
	}

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds; 0 means none yet.
	 */
	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		// Only when the video player manager returns false does the two-press exit run. Example: a
		// press at 10000 shows the toast and sets exitTime; a press at 11500 is 1500 ms later and
		// exits; a press at 12500 instead would be 2500 ms later and shows the toast again.
		if (!AliVideoPlayerManager.instance().onBackPressd()) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Analytics is told first, then every registered activity is finished, then the
				// process is killed.
				MobclickAgent.onKillProcess(MainActivity.this);
				CompleteQuit.getInstance().exit();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adHandler != null) {
			adHandler.removeMessages(1);
			adHandler = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adHandler != null) {
			adHandler.removeMessages(1);
			adHandler = null;
		}
		unregisterReceiver(reciver);

		AliVideoPlayerManager.instance().releaseNiceVideoPlayer();// NiceVideoPlayer销毁时释放


        CompleteQuit.getInstance().remove(MainActivity.this);
	}

	@Override
	public void finish() {
		super.finish();
		unbindService();
	}

	/**
	 * Plays a vertical scale-up from the tapped news item over a dark overlay, then opens that
	 * news item. pexh is the item height over the window height in px and is the starting Y scale.
	 * pex is the item's top in dp over the window height in dp minus 84, and is the pivot.
	 * Example: window 1920 px at density 3, item 240 px tall with its top at 600 px: pexh = 0.125,
	 * pex = 200 / (640 - 84) ≈ 0.36.
	 */
	public void donghua(final View view, final IndexNewsNew news, final String from, final String channelKey) {
		black.setVisibility(View.VISIBLE);
		animView.setVisibility(View.VISIBLE);
		int layout[] = new int[2];
		view.getLocationOnScreen(layout);
		float height = view.getHeight();
		System.out.println(DisplayUtil.px2dip(context, height));
		float y = DisplayUtil.px2dip(context, layout[1]);
		System.out.println(y + "----");
		WindowManager wm = this.getWindowManager();
		int windowheight = wm.getDefaultDisplay().getHeight();
		float pex = y / (float) (DisplayUtil.px2dip(context,
				windowheight) - 84);

		float pexh = height / (float) windowheight;

		ScaleAnimation animation = new ScaleAnimation(1f, 1f, pexh, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				pex);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With no network, the connection prompt is shown instead of the detail page.
				if (context.getNetWorkState()) {
					context.openNewsDescNew(context, news, from, channelKey);
				} else {
					context.setNetConnection(context);
				}

				// The overlay stays up for 200 ms after the animation ends, then both views are
				// hidden.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						black.setVisibility(View.GONE);
						animView.setVisibility(View.GONE);
					}
				}, 200);

			}

		});

	}

}
