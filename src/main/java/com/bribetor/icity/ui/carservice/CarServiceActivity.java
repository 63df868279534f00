/*
 * Hosts two tabs, a query fragment and a "my car" fragment, inside R.id.tabContent. Tabs switch by
 * showing one fragment and hiding the other rather than replacing it, so both stay added. When the
 * activity is recreated, onCreate first removes the fragments the system restored under the tags
 * "index" and "mycar", so initView can add fresh ones without duplicates. lastButton records the
 * selected tab: the click listener resets that tab's icon and text colour, highlights the tapped
 * one, and commits a show/hide transaction only when the tab actually changes.
 */
package com.bribetor.icity.ui.carservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;

public class CarServiceActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private CarIndexFragment carIndexFragment;// 查询
	private MyCarFragment myCarFragment;// 我车.
	/**
	 * Holds the view id of the selected tab; initView resets it to the index tab to match the
	 * fragment it shows first.
	 */
	private int lastButton = R.id.indexButton;
	private LinearLayout indexButton; // footview menu item
	private ImageView indexImage; // 和图片对应ID findView 不能重复
	private TextView indexText; // 和footview menu item的文字对应ID findview不能重复
	private LinearLayout myButton;
	private ImageView myImage;
	private TextView myText;
	private BaseActivity context;
	private boolean isFirst = true;
	private String extra;
	public boolean reLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carservie_main);
		CompleteQuit.getInstance().addActivity(CarServiceActivity.this);
		context = this;
		activity = this;

		fragmentManager = getSupportFragmentManager(); 
		if (savedInstanceState != null) {
			// 移除系统恢复的旧Fragment，由initView重新添加
			Fragment indexFragment = fragmentManager.findFragmentByTag("index");
			Fragment carFragment = fragmentManager.findFragmentByTag("mycar");

			FragmentTransaction fTransaction = fragmentManager.beginTransaction();

			if (indexFragment != null) {
				fTransaction.remove(indexFragment);
			}
			if (carFragment != null) {
				fTransaction.remove(carFragment);
			}
			// This removal is committed before initView begins its add transaction, so the
			// transactions run in that order and the tags end up pointing at the new fragment
			// instances.
			fTransaction.commit();
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 方法说明:初始化界面
	 */
	private void initView() {
		
		lastButton = R.id.indexButton;
		carIndexFragment = new CarIndexFragment();
		myCarFragment = new MyCarFragment();
		indexImage = (ImageView) findViewById(R.id.indexImage);
		indexText = (TextView) findViewById(R.id.indexText);
		indexButton = (LinearLayout) findViewById(R.id.indexButton);
		myImage = (ImageView) findViewById(R.id.myImage);
		myText = (TextView) findViewById(R.id.myText);
		myButton = (LinearLayout) findViewById(R.id.myButton);
		indexButton.setOnClickListener(menuClickListener);
		myButton.setOnClickListener(menuClickListener);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// These tags must match the lookups in onCreate, or restored copies would survive
		// alongside the new ones.
		fragmentTransaction.add(R.id.tabContent, carIndexFragment, "index");
		fragmentTransaction.add(R.id.tabContent, myCarFragment, "mycar");
		// The index tab starts visible and "my car" starts hidden, which matches lastButton being
		// indexButton.
		fragmentTransaction.show(carIndexFragment);
		fragmentTransaction.hide(myCarFragment);
		fragmentTransaction.commit();
	}
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// The previous tab is switched back to its normal icon and colour before lastButton
			// changes; the second switch then highlights the tapped tab.
			switch (lastButton) {
				case R.id.indexButton:
					indexImage.setImageResource(R.drawable.periphery2);
					indexText.setTextColor(context.getResources().getColor(R.color.nav_normal_color));
					break;
				case R.id.myButton:
					myImage.setImageResource(R.drawable.mycar2);
					myText.setTextColor(context.getResources().getColor(R.color.nav_normal_color));
					break;
				default:
					break;
			}
			// Example: with the index tab selected, tapping myButton sets periphery2 and the
			// normal colour on the index tab, sets mycar and the selected colour on "my car",
			// hides the index fragment, shows "my car", and stores myButton.
			switch (v.getId()) {
				case R.id.indexButton:// 查询
					indexImage.setImageResource(R.drawable.periphery);
					indexText.setTextColor(context.getResources().getColor(R.color.nav_selected_color_new));

					// When the tapped tab is already selected, it is reset and then
					// re-highlighted, and the transaction begun above is left uncommitted.
					if (lastButton != R.id.indexButton) {
						fragmentTransaction.show(carIndexFragment);
						fragmentTransaction.hide(myCarFragment);
						fragmentTransaction.commit();
						lastButton= R.id.indexButton;
					}
					break;
				case R.id.myButton:// 我车
					myImage.setImageResource(R.drawable.mycar);
					myText.setTextColor(context.getResources().getColor(R.color.nav_selected_color_new));
					if (lastButton != R.id.myButton) {
						fragmentTransaction.hide(carIndexFragment);
						fragmentTransaction.show(myCarFragment);
						fragmentTransaction.commit();
						lastButton= R.id.myButton;
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();

	}
}
