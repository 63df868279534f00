/*
 * Collects a user's region, street address, occupation and employer before a wallet can be opened,
 * then submits them and moves on to the wallet screen. onCreate finds the views, reads bank and
 * wallet extras from the launching Intent, and requests region and occupation lists from
 * WalletClient. On a good reply, dealData turns those flat lists into index-aligned name and code
 * trees, builds the three picker popups and wires the rows that open them. Next checks every field
 * in a fixed order, copies the picked codes and typed text into the request fields, and submits
 * them. Only a successful submit forwards the unchanged extras to WalletInActivity and closes this
 * screen.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.definescrollselectstringpicker.NewSpinerTwoPopWindow;
import com.bribetor.icity.widget.definescrollselectstringpicker.SpinerFourPopWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WalletInPerfectInformationActivity extends BaseActivity {

	private TextView centerTitle_tv;
	private LinearLayout btnBack;
	private BaseActivity context;
	private LinearLayout tv_professional_btn;
	private LinearLayout tv_professional_btn_one;
	private LinearLayout ll_home_btn;
	private LinearLayout ll_below;

	// view
	private TextView tv_professional;
	private TextView tv_professional_one;
	private TextView tv_home;
	private EditText tv_detail_address;
	// 公司名称
	private EditText tv_work_unit;
	// 下一步
	private TextView btnNext;

	// 一级地址
	private List<Map<String, Object>> oneAddrMaplist = new ArrayList<Map<String, Object>>();
	// 二级地址
	private List<Map<String, Object>> twoAddrMaplist = new ArrayList<Map<String, Object>>();
	// 三级地址
	private List<Map<String, Object>> threeAddrMaplist = new ArrayList<Map<String, Object>>();
	// 四级地址
	private List<Map<String, Object>> fourAddrMaplist = new ArrayList<Map<String, Object>>();

	// 存放一级地址的名称
	private List<String> oneAddrStringlist = new ArrayList<String>();
	// 存放一级地址下的所有二级地址
	private List<String> twoAddressList = new ArrayList<String>();
	/**
	 * Parallel to twoAddressList: index i holds the code of the level-2 region whose name is at
	 * index i, so a picker index maps straight to its code.
	 */
	private List<String> twoAddrCodeList = new ArrayList<String>();
	// 存放一级地址下的所有二级地址下的三级地址
	private List<List<String>> threeAddressList = new ArrayList<List<String>>();
	/**
	 * threeAddrCodeList[i][j] is the code of the j-th level-3 region under the i-th level-2
	 * region, aligned with threeAddressList[i][j].
	 */
	private List<List<String>> threeAddrCodeList = new ArrayList<List<String>>();
	// 存放一级地址下的所有二级地址下的三级地址的四级地址
	private List<List<List<String>>> fourAddressList = new ArrayList<List<List<String>>>();
	/**
	 * fourAddrCodeList[i][j][k] is the code of the k-th level-4 region under
	 * threeAddressList[i][j], aligned with fourAddressList.
	 */
	private List<List<List<String>>> fourAddrCodeList = new ArrayList<List<List<String>>>();

	/**
	 * Region codes picked in the four-level popup; oneAddrCode is set to the fixed value "CN" on
	 * every pick.
	 */
	private String oneAddrCode;
	private String twoAddrCode;
	private String threeAddrCode;
	private String fourAddrCode;
	/**
	 * fiveAddrCode and fiveAddrContent hold the picked occupation type (its OctId and name), and
	 * sixAddrCode and sixAddrContent hold the picked occupation under it, despite the
	 * address-style names.
	 */
	private String fiveAddrCode;
	private String sixAddrCode;
	private String fiveAddrContent;
	private String sixAddrContent;

	private String oneAddrContent;
	private String twoAddrContent;
	private String threeAddrContent;
	private String fourAddrContent;

	private String cityAreaName;
	private String cityCode;
	private String cityName;
	private String coutry;
	private String provinceCode;
	private String provinceName;

	// 钱包开通信息填写

	private String districtCode;
	/**
	 * Request values for submitMaintenCustInfo, filled only by the Next handler once every field
	 * has passed its check.
	 */
	private String street;
	private String occupation;
	private String occupationRemark;
	private String company;
	
		// 一级别职业分类
		private List<Map<String, Object>> oneOccupationMaplist = new ArrayList<Map<String, Object>>();
		// 二级别职业分类
		private List<Map<String, Object>> twoOccupationMaplist = new ArrayList<Map<String, Object>>();
		// 存放二级别所有职业分类
		private List<List<String>> twoOccupationStringlist = new ArrayList<List<String>>();
		/**
		 * twoOccupationStringIdlist[i] holds the OctIds of the occupations under the i-th type,
		 * aligned with the names in twoOccupationStringlist[i].
		 */
		private List<List<String>> twoOccupationStringIdlist = new ArrayList<List<String>>();
		// 存放一级别职业分类
		private List<String> oneOccupationlist = new ArrayList<String>();
		/**
		 * OctIds of the occupation types, aligned with oneOccupationlist so a picker index gives
		 * the type's id.
		 */
		private List<String> oneOctIdlist = new ArrayList<String>();

		// 当前选中的一级职业分类下标
		private int twoValue = 0;

	// 查询银行卡和钱包信息  返回后跳转钱包界面
		private String bankName = "";
		/**
		 * Like bankName, these are read from the launching Intent by getData and passed on
		 * unchanged by dealNextPager; getStringExtra leaves null for any extra that is absent.
		 */
		private String bankImg = "";
		private String bankNo = "";
		private String bankOwner = "";
		private String eacNo = "";
		private String isSupportCash = "";
		private String promptMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_wallet_perfect_information);
		context = this;
		// 初始化view
		initView();
		// The extras are read before the load starts, so they are in place before any submit can
		// succeed.
		getData();
		// initView has already run, which matters because dealData, reached from the load below,
		// sets listeners on the views it found.
		// 获取地址和职业信息
		getWalletPerfectInformation();
		
	}
	private void getData() {
		bankName = getIntent().getStringExtra("bankName");
		bankImg = getIntent().getStringExtra("bankImg");
		bankNo = getIntent().getStringExtra("bankNo");
		bankOwner = getIntent().getStringExtra("bankOwner");
		eacNo = getIntent().getStringExtra("eacNo");
		isSupportCash = getIntent().getStringExtra("isSupportCash");
		promptMessage = getIntent().getStringExtra("promptMessage");

	}
	/**
	 * Reached only from a successful submit; finish() removes this screen, so Back from the wallet
	 * screen does not return to the form.
	 */
	private void dealNextPager() {
		Intent intent = new Intent();
		intent.setClass(context, WalletInActivity.class);
		intent.putExtra("bankName", bankName);
		intent.putExtra("bankImg", bankImg);
		intent.putExtra("bankNo", bankNo);
		intent.putExtra("bankOwner", bankOwner);
		intent.putExtra("eacNo", eacNo);
		intent.putExtra("isSupportCash", isSupportCash);
		intent.putExtra("promptMessage", promptMessage);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the values the Next handler has just set, so it must run after them. The loading
	 * dialog starts in onStart and is stopped on every outcome. Only success moves on; an error
	 * shows a fixed message and a failure shows the server's message.
	 */
	private void submitMaintenCustInfo() {
		WalletClient.getInstance().submitMaintenCustInfo(
				getUserId_2(), districtCode, street, occupation, occupationRemark, company,
				new MapResponseCallBack() {

					@Override
					public void onStart() {
						super.onStart();
						startLoadingDialog(context, "正在提交数据.........", true);
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(Map resMap) {
						stopLoadingDialog();
						dealNextPager();
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						stopLoadingDialog();
						Toast.makeText(context, "提交数据失败......", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFail(String msg) {
						super.onFail(msg);
						stopLoadingDialog();
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	/**
	 * 获取钱包开通 个人信息初始化
	 */

	private void getWalletPerfectInformation() {
		// Expects resMap to hold a "data" map with non-empty "occuList" and "addrList". Only then
		// does dealData run; in every other case a toast shows and no picker is built, so the
		// region and occupation rows stay without click listeners.
		WalletClient.getInstance().getWalletPerfectInformation(getUserId_2(),
				new MapResponseCallBack() {

					@Override
					public void onStart() {
						super.onStart();
						startLoadingDialog(context, "正在加载数据.........", true);
					}

					// 请求成功的返回结果
					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(Map resMap) {
						if (resMap != null && !resMap.isEmpty()) {
							
							Map<String, Object> data = (Map<String, Object>) resMap.get("data");

							List<Map<String, Object>> occuList = (List<Map<String, Object>>) data.get("occuList");

							List<Map<String, Object>> addrList = (List<Map<String, Object>>) data.get("addrList");
							
							if (occuList != null && occuList.size() > 0 && addrList != null && addrList.size() > 0) {
								
								dealData(occuList,addrList);
								
							} else {
								Toast.makeText(context, "获取数据失败......",
										Toast.LENGTH_SHORT).show();
							}
										
						} else {
							Toast.makeText(context, "获取数据失败......",
									Toast.LENGTH_SHORT).show();
						}
						// The dialog is stopped after dealData, so it stays up while the lists are
						// built.
						stopLoadingDialog();
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						stopLoadingDialog();
						Toast.makeText(context, "获取数据失败......",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFail(String msg) {
						super.onFail(msg);
						stopLoadingDialog();
						Toast.makeText(context, "获取数据失败......",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Builds the lists behind all three pickers and sets the click listeners for the rows that
	 * open them. It must run at most once, because it appends to the field lists instead of
	 * replacing them.
	 */
	private void dealData(List<Map<String, Object>> occuList, List<Map<String, Object>> addrList){
		// Entries with Type "0" are occupation types; every other entry is treated as an
		// occupation belonging to some type.
		for (int i = 0; i < occuList.size(); i++) {
			Map<String, Object> occu = occuList.get(i);
			if("0".equals(StringHelper.convertToString(occu.get("Type")))){
				oneOccupationMaplist.add(occu);
			}else{
				twoOccupationMaplist.add(occu);
			}
		}
		
		// For each type, every occupation is scanned and those whose ParentOctId equals the type's
		// OctId are collected. For example, a type with OctId "10" and two occupations A and B
		// with ParentOctId "10" gives twoOccupationStringlist[i] = [A, B]. A type with no matching
		// occupation gets an empty list, which keeps index i aligned.
		for (int i = 0; i < oneOccupationMaplist.size(); i++) {
			
			// 一级别职业分类名称
			Map<String, Object> occu = oneOccupationMaplist.get(i);
			String oneOccupation = StringHelper.convertToString(occu.get("Occupation"));
			String oneOctId = StringHelper.convertToString(occu.get("OctId"));
			
			oneOccupationlist.add(oneOccupation);
			oneOctIdlist.add(oneOctId);
			
			
			// 存储一级菜单下对应的二级菜单
			List<String> tempOccupationStringlist = new ArrayList<String>();
			List<String> tempOccupationStringIdlist = new ArrayList<String>();
			for (int j = 0; j < twoOccupationMaplist.size(); j++) {
				String ParentOctId = StringHelper.convertToString(twoOccupationMaplist.get(j).get("ParentOctId"));
				String temp = StringHelper.convertToString(oneOccupationMaplist.get(i).get("OctId"));
				if(temp.equals(ParentOctId)){
					
					tempOccupationStringlist.add(StringHelper.convertToString(twoOccupationMaplist.get(j).get("Occupation")));
					tempOccupationStringIdlist.add(StringHelper.convertToString(twoOccupationMaplist.get(j).get("OctId")));
					
				}
			}

			twoOccupationStringlist.add(tempOccupationStringlist);
			twoOccupationStringIdlist.add(tempOccupationStringIdlist);
			
			
			
		}
		
		
		
		
		// Entries are bucketed by AddrLevel "1" to "4"; any other level is dropped.
		for (int i = 0; i < addrList.size(); i++) {
			Map<String, Object> addr = addrList.get(i);
			if("1".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
				oneAddrMaplist.add(addr);
				
			}else if("2".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
				twoAddrMaplist.add(addr);
				
			}else if("3".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
				threeAddrMaplist.add(addr);
				
			}else if("4".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
				fourAddrMaplist.add(addr);
				
			}
		}
		
		// The top picker column always holds just this one entry, which matches the fixed "CN"
		// code set on a pick.
		oneAddrStringlist.add("中国");
		// 开始添加所有的地址
		// twoAddressList 二级地址  threeAddressList 三级地址  fourAddressList 四级地址
		for (int i = 0; i < twoAddrMaplist.size(); i++) {
			//二级地址名称
			Map<String, Object> twoAddr = twoAddrMaplist.get(i);
			String twoName = StringHelper.convertToString(twoAddr.get("AddrName"));
			String twoCode = StringHelper.convertToString(twoAddr.get("AddrCode"));
			
			// 存储二级地址对应的三级地址
			List<String> tempThreeAddressList = new ArrayList<String>();
			List<String> tempThreeAddrCodeList = new ArrayList<String>();
			
			// 存储二级地址对应的所有三级地址的对应的四级地址
			List<List<String>> tempfourAddressList = new ArrayList<List<String>>();
			List<List<String>> tempfourAddrCodeList = new ArrayList<List<String>>();
			
			
			
			// A level-3 entry whose ParentAddrCode equals this level-2 code is placed here and
			// removed from threeAddrMaplist, so it is placed under at most one level-2 entry and
			// later passes scan fewer entries. An entry whose parent matches no level-2 code never
			// reaches the picker.
			for (Iterator<Map<String, Object>> ite1=threeAddrMaplist.iterator();ite1.hasNext();) {
				Map<String, Object> threeAddr = ite1.next();
				
				String jParentOctId = StringHelper.convertToString(threeAddr.get("ParentAddrCode"));
				String threeName = StringHelper.convertToString(threeAddr.get("AddrName"));
				String threeCode = StringHelper.convertToString(threeAddr.get("AddrCode"));
				
				
				if(jParentOctId.equals(twoCode)){
					tempThreeAddressList.add(threeName);
					tempThreeAddrCodeList.add(threeCode);
					ite1.remove();
					// 遍历四级地址添加对应的四级地址
					List<String> tempfourAddressList1 = new ArrayList<String>();
					List<String> tempfourAddrCodeList1 = new ArrayList<String>();
					
					
					// Level-4 entries are matched to the level-3 code in the same way and removed
					// once placed.
					for (Iterator<Map<String,Object>> ite=fourAddrMaplist.iterator();ite.hasNext();) {
						
						Map<String, Object> fourMap = ite.next();
						String kParentOctId = StringHelper.convertToString(fourMap.get("ParentAddrCode"));
						String fourName = StringHelper.convertToString(fourMap.get("AddrName"));
						String fourCode = StringHelper.convertToString(fourMap.get("AddrCode"));
						
						if(kParentOctId.equals(threeCode)){
							tempfourAddressList1.add(fourName);
							tempfourAddrCodeList1.add(fourCode);
							ite.remove();
						}
					}
					
					
					
					// One list is added per level-3 entry, even when it is empty, so that
					// fourAddressList[i][j] stays aligned with threeAddressList[i][j].
					tempfourAddressList.add(tempfourAddressList1);
					tempfourAddrCodeList.add(tempfourAddrCodeList1);
				}
			}
			
			// These six adds run once per level-2 entry, so index i means the same region in every
			// list.
			twoAddressList.add(twoName);
			twoAddrCodeList.add(twoCode);
			threeAddressList.add(tempThreeAddressList);
			threeAddrCodeList.add(tempThreeAddrCodeList);
			fourAddressList.add(tempfourAddressList);
			fourAddrCodeList.add(tempfourAddrCodeList);
			
		}
		
		// 四级
		mOneSpinerPopWindow = new SpinerFourPopWindow<String>(this,
				oneAddrStringlist, twoAddressList,threeAddressList,fourAddressList);
		mOneSpinerPopWindow.setOnDismissListener(requestDismissListener);
		
		mOneSpinerPopWindow
				.setOnDealPopWindowListion(new SpinerFourPopWindow.DealPopWindowListion() {

					// The values are indexes into the lists built above. A level-2 region with no
					// level-3 children gives null for both lower codes, and a level-3 region with
					// no children gives a null fourAddrCode. For example, threeValue 2 against two
					// level-3 codes gives null for both.
					@Override
					public void deal(String twoContent, String threeContent, String fourContent,
							int twoValue, int threeValue, int fourValue) {
						
						oneAddrContent = "中国";
						twoAddrContent = twoContent;
						threeAddrContent = threeContent;
						fourAddrContent = fourContent;

						oneAddrCode = "CN";
						twoAddrCode = twoAddrCodeList.get(twoValue);
						List<String> threeCodes = threeAddrCodeList.get(twoValue);
						threeAddrCode = threeValue < threeCodes.size() ? threeCodes.get(threeValue) : null;
						fourAddrCode = threeValue < threeCodes.size() && fourValue < fourAddrCodeList.get(twoValue).get(threeValue).size() ? fourAddrCodeList.get(twoValue).get(threeValue).get(fourValue) : null;
						tv_home.setText(oneAddrContent+twoAddrContent+threeAddrContent+fourAddrContent);
					}

					@Override
					public void cancle() {

					}
				});
		
		// Opens the region popup at the row's width and the display's full height, anchored to the
		// bottom, after hiding the keyboard.
		ll_home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dealSoftInput(view);
				mOneSpinerPopWindow.setWidth(ll_home_btn
						.getWidth());
				mOneSpinerPopWindow.setHeight(getWindowManager()
						.getDefaultDisplay().getHeight()
						);
				mOneSpinerPopWindow
						.setAnimationStyle(R.style.AnimationInAndOut);
				mOneSpinerPopWindow.showAtLocation(view,
						Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		
		// 初始化职业分类
		
		
		mTwoSpinerPopWindow = new NewSpinerTwoPopWindow<String>(this,
				oneOccupationlist);
		mTwoSpinerPopWindow.setOnDismissListener(requestDismissListener);
		
		mTwoSpinerPopWindow
				.setOnDealPopWindowListion(new NewSpinerTwoPopWindow.DealPopWindowListion() {

					// Picking a different type puts back the occupation prompt and clears
					// sixAddr*, so an occupation from the previous type can't be submitted.
					// twoValue starts at 0, so a first pick of index 0 clears nothing.
					@Override
					public void deal(String text, int value) {
						tv_professional.setText(text);
						if (value != twoValue) {
							tv_professional_one.setText("请选择您的职业信息");
							sixAddrContent = null;
							sixAddrCode = null;
						}
						twoValue = value;
						
						fiveAddrContent = text;
						fiveAddrCode = oneOctIdlist.get(value);
						
						// Hands the occupation names for the new type to whatever listener was
						// registered through setNotificationPopWindowListion.
						notificationPopWindowRefresh.notificationPopWindowRefresh(twoOccupationStringlist.get(twoValue));
						
					}

					@Override
					public void cancle() {
						
					}
				});
		
		
		// Built with the occupations of type index 0 (twoValue starts at 0); later lists come only
		// through the refresh listener.
		mThreeSpinerPopWindow = new NewSpinerTwoPopWindow<String>(this,
				twoOccupationStringlist.get(twoValue));
		mThreeSpinerPopWindow.setOnDismissListener(requestDismissListener);
		
		mThreeSpinerPopWindow
				.setOnDealPopWindowListion(new NewSpinerTwoPopWindow.DealPopWindowListion() {

					@Override
					public void deal(String text, int value) {
						// A type without occupations reports no choice; the field keeps its prompt.
						if (text == null) {
							return;
						}
						tv_professional_one.setText(text);
						
						sixAddrContent = text;
						// value indexes the occupations of the type currently stored in twoValue.
						sixAddrCode = twoOccupationStringIdlist.get(twoValue).get(value);
					}

					@Override
					public void cancle() {
						
					}
				});
		
		
		
		tv_professional_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dealSoftInput(view);
				mTwoSpinerPopWindow.setWidth(tv_professional_btn
						.getWidth());
				mTwoSpinerPopWindow.setHeight(getWindowManager()
						.getDefaultDisplay().getHeight()
						);
				mTwoSpinerPopWindow
						.setAnimationStyle(R.style.AnimationInAndOut);
				mTwoSpinerPopWindow.showAtLocation(view,
						Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		// The occupation popup opens only once the type field holds something other than empty
		// text or its prompt; unlike the other rows, it does not hide the keyboard first.
		tv_professional_btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(StringHelper.isNotEmpty(tv_professional.getText().toString().trim()) && !"请选择您的职业类型".equals(tv_professional.getText().toString().trim())){
					mThreeSpinerPopWindow.setWidth(tv_professional_btn_one
							.getWidth());
					mThreeSpinerPopWindow.setHeight(getWindowManager()
							.getDefaultDisplay().getHeight()
							);
					mThreeSpinerPopWindow
							.setAnimationStyle(R.style.AnimationInAndOut);
					mThreeSpinerPopWindow.showAtLocation(view,
							Gravity.BOTTOM, 0, 0);
					
				}else{
					Toast.makeText(context, "请选择您的职业类型", Toast.LENGTH_SHORT).show();;
				}
			}
		});
		
		
		
	}

	/**
	 * Finds the views and sets the title and the region prompt. Back only closes the screen; Next
	 * validates the form and submits it.
	 */
	private void initView() {
		centerTitle_tv = (TextView) findViewById(R.id.centerTitle_tv);
		btnBack = (LinearLayout) findViewById(R.id.btn_back);

		tv_professional_btn = (LinearLayout) findViewById(R.id.tv_professional_btn);
		tv_professional_btn_one = (LinearLayout) findViewById(R.id.tv_professional_btn_one);
		ll_home_btn = (LinearLayout) findViewById(R.id.ll_home_btn);
		ll_below = (LinearLayout) findViewById(R.id.ll_below);
		tv_professional = (TextView) findViewById(R.id.tv_professional);
		tv_professional_one = (TextView) findViewById(R.id.tv_professional_one);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_detail_address = (EditText) findViewById(R.id.tv_detail_address);

		tv_work_unit = (EditText) findViewById(R.id.tv_work_unit);
		btnNext = (TextView) findViewById(R.id.btn_next);

		centerTitle_tv.setText("完善信息");

		// 地址初始提示
		String nomalContent = "请选择所在地区";
		// The Next handler compares against this exact text, so a change here must be matched
		// there.
		tv_home.setText(nomalContent);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				context.viewClick(context, "Event3_ACSQB_wsxx_next_Click");
				// Checks run in a fixed order: type, occupation, region, street, employer. The
				// first one that fails shows its toast and nothing is submitted. Text equal to its
				// prompt counts as empty, which is why resetting tv_professional_one to its prompt
				// marks the occupation as not chosen.
				if(StringHelper.isNotEmpty(tv_professional.getText().toString().trim()) && !"请选择您的职业类型".equals(tv_professional.getText().toString().trim())){
					if(StringHelper.isNotEmpty(tv_professional_one.getText().toString().trim()) && !"请选择您的职业信息".equals(tv_professional_one.getText().toString().trim())){
						if(StringHelper.isNotEmpty(tv_home.getText().toString().trim()) && !"请选择所在地区".equals(tv_home.getText().toString().trim())){
							if(StringHelper.isNotEmpty(tv_detail_address.getText().toString().trim()) && !"请输入街道、楼牌号等信息".equals(tv_detail_address.getText().toString().trim())){
								if(StringHelper.isNotEmpty(tv_work_unit.getText().toString().trim()) && !"请输入您的工作单位".equals(tv_work_unit.getText().toString().trim())){
									// 编码
									districtCode = fourAddrCode;
									// 详细地址
									street = tv_detail_address.getText().toString().trim();

									// 六 职业
									occupation = sixAddrCode;
									
									// 公司
									company = tv_work_unit.getText().toString().trim();
									districtCode = fourAddrCode;
									
									// Only the type with this exact name gets the fixed remark;
									// every other type sends an empty remark.
									if(fiveAddrContent.equals("不便分类的其他从业人员")){
										occupationRemark = "不便分类职业";
									}else{
										occupationRemark = "";
									}
									
									
									submitMaintenCustInfo();
									
								}else{
									Toast.makeText(context, "请输入您的工作单位", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(context, "请输入街道、楼牌号等信息", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "请选择所在地区", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "请选择您的职业信息", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "请选择您的职业类型", Toast.LENGTH_SHORT).show();
				}
				

			}
		});
	}
	/**
	 * The popups are created in dealData and stay null until the load succeeds.
	 */
	private SpinerFourPopWindow<String> mOneSpinerPopWindow;
	/**
	 * Shared by all three popups; dismissing a popup does nothing else.
	 */
	private PopupWindow.OnDismissListener requestDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

		}
	};
	private NewSpinerTwoPopWindow<String> mTwoSpinerPopWindow;
	private NewSpinerTwoPopWindow<String> mThreeSpinerPopWindow;
	/**
	 * Callback that receives the occupation names of a newly picked type.
	 */
	public interface NotificationPopWindowListion{
		public void notificationPopWindowRefresh(List<String> list);
	}
	
	private  NotificationPopWindowListion notificationPopWindowRefresh;
	public void setNotificationPopWindowListion(NotificationPopWindowListion notificationPopWindowRefresh) {
        this.notificationPopWindowRefresh = notificationPopWindowRefresh;
    }
	
	/**
	 * isActive reports whether an input method is active; when it is, the keyboard is hidden from
	 * the tapped view's window before a popup is shown at the bottom.
	 */
	private void dealSoftInput(View view) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
