/*
 * Hosts a five-tab main screen: five buttons map in order to five fragments in one container, and
 * only the selected fragment is visible. onCreate reuses fragments found by tag after recreation
 * or creates new ones, then initView wires the buttons and applies any tab index requested through
 * Constants.indexStr, which onResume applies again and clears. Every tab switch goes through
 * setSelectedTab, which keeps currentTabIndex, the selected button and the visible fragment in
 * step. The activity registers itself with CompleteQuit on create and removes itself on destroy.
 */
package com.cyvotix.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvotix.R;
import com.cyvotix.ui.find.FindFragment;
import com.cyvotix.ui.index.IndexFragment;
import com.cyvotix.ui.live.LiveFragment;
import com.cyvotix.ui.user.UserFragment;
import com.cyvotix.ui.vod.VodFragment;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.CompleteQuit;
import com.cyvotix.utils.Constants;
import com.cyvotix.utils.ToastUtil;

public class MainActivity extends BaseActivity {
	protected static final String TAG = "MainActivity";
	/**
	 * Both static fields point at the latest created instance; getClientVersion reads the package
	 * manager through mactivity.
	 */
	public static MainActivity activityInstance = null;
	public static MainActivity mactivity;
	
	private IndexFragment indexItvFragment;
	private VodFragment vodItvFragment;
	private LiveFragment liveItvFragment;
	private FindFragment findItvFragment;
	private UserFragment mineItvFragment;
	/**
	 * Indexed like mTabs and like the "tab" + index fragment tags, so positions 0 to 4 pick the
	 * same screen in all three.
	 */
	private Fragment[] fragments;
	private int index;
	/**
	 * Index of the tab whose button is selected and whose fragment is shown; it starts at 0,
	 * matching the index fragment shown in onCreate.
	 */
	private int currentTabIndex;
	private ImageView unread_find_number;
	private Button[] mTabs;
	private RelativeLayout[] tab_containers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the saved state has isConflict set to true, the method returns right after
		// super.onCreate, with no layout, fragments or CompleteQuit registration.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;

		setContentView(R.layout.activity_main_itv);
		
		mactivity = this;
		activityInstance = this;
		CompleteQuit.getInstance().addActivity(mactivity);
		
		indexItvFragment = (IndexFragment) getSupportFragmentManager().findFragmentByTag("tab0");
		if (indexItvFragment == null) indexItvFragment = new IndexFragment();
		vodItvFragment = (VodFragment) getSupportFragmentManager().findFragmentByTag("tab1");
		if (vodItvFragment == null) vodItvFragment = new VodFragment();
		liveItvFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("tab2");
		if (liveItvFragment == null) liveItvFragment = new LiveFragment();
		findItvFragment = (FindFragment) getSupportFragmentManager().findFragmentByTag("tab3");
		if (findItvFragment == null) findItvFragment = new FindFragment();
		mineItvFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("tab4");
		if (mineItvFragment == null) mineItvFragment = new UserFragment();
		
		fragments = new Fragment[] { indexItvFragment, vodItvFragment, liveItvFragment, findItvFragment, mineItvFragment };
		// Fragments restored after recreation are reused by tag, and all but the index fragment
		// are hidden. Otherwise only the index and find fragments are added here, with find hidden.
		// The other fragments are added the first time setSelectedTab shows them.
		FragmentTransaction initTrx = getSupportFragmentManager().beginTransaction();
		// Starts at 1 because the index fragment at position 0 is shown below.
		for (int i = 1; i < fragments.length; i++) {
			if (fragments[i].isAdded()) {
				initTrx.hide(fragments[i]);
			}
		}
		if (!indexItvFragment.isAdded()) {
			initTrx.add(R.id.fragment_container_itv, indexItvFragment, "tab0");
		}
		if (!findItvFragment.isAdded()) {
			initTrx.add(R.id.fragment_container_itv, findItvFragment, "tab3").hide(findItvFragment);
		}
		initTrx.show(indexItvFragment).commit();
				
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applies a tab index requested through Constants.indexStr, then clears it so it is acted
		// on once. On first start initView has already applied it, so this setSelectedTab call
		// finds the tab current and does nothing. The value is parsed as a decimal integer;
		// outside 0 to 4 only button 0 is marked selected and the visible fragment stays as it
		// was.
		if (Constants.indexStr != null && mTabs != null) {
			int index = Integer.parseInt(Constants.indexStr);
			if (index >= 0 && index < mTabs.length) {
				setSelectedTab(index);
			} else {
				mTabs[0].setSelected(true);
			}
			Constants.indexStr = null;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	boolean isExit;

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		unread_find_number = (ImageView) findViewById(R.id.unread_find_number);
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_main);
		mTabs[1] = (Button) findViewById(R.id.btn_flow_market);
		mTabs[2] = (Button) findViewById(R.id.btn_flow_market_live);
		mTabs[3] = (Button) findViewById(R.id.btn_find);
		mTabs[4] = (Button) findViewById(R.id.btn_mine);
		// currentTabIndex is still 0 here, so this marks the index button, matching the fragment
		// onCreate shows.
		mTabs[currentTabIndex].setSelected(true);

		if (Constants.indexStr != null) {
			int index = Integer.parseInt(Constants.indexStr);
			if (index >= 0 && index < mTabs.length) {
				setSelectedTab(index);
			} else {
				mTabs[0].setSelected(true);
			}
		} else {
			mTabs[0].setSelected(true);
		}
	}

	public void onTabClicked(View view) {
		// An id outside the five buttons leaves index at its previous value, so the call below
		// does nothing when that equals the current tab.
		int i = view.getId();
		if (i == R.id.btn_main) {
			index = 0;
		} else if (i == R.id.btn_flow_market) {
			index = 1;
		} else if (i == R.id.btn_flow_market_live) {
			index = 2;
		} else if (i == R.id.btn_find) {
			index = 3;
		} else if (i == R.id.btn_mine) {
			index = 4;
		}
		setSelectedTab(index);
	}

	public void setSelectedTab(int index) {
		// Reselecting the current tab does nothing. Callers keep index within 0 to 4; the method
		// does not check it. Example: going from 0 to 2 deselects button 0, selects button 2,
		// hides fragments[0], adds the live fragment under tag "tab2" if not yet added, shows it
		// and stores 2.
		if (currentTabIndex != index) {
			mTabs[currentTabIndex].setSelected(false);
			mTabs[index].setSelected(true);
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				// This "tab" + index tag is what onCreate looks up to reuse the fragment after
				// recreation.
				trx.add(R.id.fragment_container_itv, fragments[index], "tab" + index);
			}
			trx.show(fragments[index]).commit();
			currentTabIndex = index;
		}
	}

	@Override
	protected void showToast(String message) {
		ToastUtil tt = new ToastUtil(this);
		tt.setText(message);
		tt.showToast(2000);
	}

	@Override
	protected void showToast(String message, int os) {
		ToastUtil tt = new ToastUtil(this);
		tt.setText(message);
		tt.showToast(os);
	}
	
	@Override
	protected void onDestroy() {
		CompleteQuit.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back skips the default handling and delegates to CompleteQuit.exit().
		CompleteQuit.getInstance().exit();	
	}

	@Override
	public boolean isLogin() {
		// Logged in means Cache.USER_ID is neither null nor empty.
		return Cache.USER_ID!=null && !Cache.USER_ID.equals("");
	}

	@Override
	protected String getClientVersion(){
		String version = "1.0.0";
		try {
			// Falls back to "1.0.0" when the package cannot be found.
			PackageInfo pinfo=mactivity.getPackageManager().getPackageInfo(getPackageName(), 0);
			version=pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
