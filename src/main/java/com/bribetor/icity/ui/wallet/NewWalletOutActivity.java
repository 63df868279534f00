/*
 * Collects a withdrawal destination as three dependent choices (province and city, bank, then
 * branch) and returns them to the calling activity. On creation it fetches province and bank lists
 * from the server into two list fields. The province and bank rows pass those lists as JSON to a
 * shared picker activity, while the branch row sends the chosen city and bank codes instead.
 * Picker results come back through onActivityResult under request codes 111, 222 and 333, which
 * store names and codes and update the three content labels. Changing the region or bank clears a
 * chosen branch, and submit returns the eight values only once all three labels hold real choices.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.adapter.WalletSelectCityAdapter;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewWalletOutActivity extends BaseActivity {

	/** 返回 */
	private LinearLayout btnBack;
	/** 顶部导航条标题 */
	private TextView centerTitle_tv;
	/** 提交按钮 */
	private TextView btn_out_sumbit;
	
	/**
	 * The activity itself, kept so the anonymous listeners and the network callback can show
	 * toasts and the loading dialog.
	 */
	private BaseActivity context;
	
	/**
	 * The three labels double as selection state: submit and the branch row compare their text
	 * with the placeholder prompts rather than checking the code fields.
	 */
	private TextView tv_content_1;
	private TextView tv_content_2;
	private TextView tv_content_3;
	
	/** 省份*/
	private String provinceName;
	private String provinceCode;
	/** 城市*/
	private String cityName;
	private String cityCode;
	
	/** 开户银行*/
	private String bankName;
	private String bankCode;
	
	/** 开户支行*/
	private String branchBankName;
	private String branchBankId;
	
	private LinearLayout tv_select_province;
	private LinearLayout tv_select_bank;
	private LinearLayout tv_select_branch_bank;
	/** 城市列表 */
	private ListView cityList;
	/** 搜索输入框 */
	private EditText searchEdit;
	
	private TextView shareButton;
	/** 已选中的城市 */
	private RelativeLayout cityLocalLayout;
	/** 已选中的城市 */
	private ImageView citySelected;
	
	/** 适配器 */
	private WalletSelectCityAdapter adapter;
	/** 存放所有城市数据 */
	private List<Map<String,String>> citysList;
	
	/** 省份数据 */
	private List<Map<String,Object>> provinceList = new ArrayList<Map<String,Object>>();
	
	/** 银行数据 */
	private List<Map<String,Object>> bankList = new ArrayList<Map<String,Object>>();
	
	/** 临时变量的使用*/
	private String tempProvinceName = "";
	/**
	 * The temp fields hold the last accepted picker result so a new result can be compared against
	 * it; they start empty, so a first pick with non-empty names always counts as a change.
	 */
	private String tempProvinceCode = "";
	private String tempCityName = "";
	private String tempCityCode = "";
	private String tempBankName = "";
	private String tempBankCode = "";
	private String tempBranchBankName = "";
	private String tempBranchBankId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_wallet_out);
		context = this;
		initView();
		
		// Both lists start as empty ArrayLists, so opening a picker before this request succeeds
		// serializes an empty list.
		getProvinceDataFromServer();
	}
	private void initView(){
		centerTitle_tv = (TextView) this.findViewById(R.id.centerTitle_tv);
		btnBack = (LinearLayout) this.findViewById(R.id.btn_back);
		tv_content_1 = (TextView) this.findViewById(R.id.tv_content_1);
		tv_content_2 = (TextView) this.findViewById(R.id.tv_content_2);
		tv_content_3 = (TextView) this.findViewById(R.id.tv_content_3);
		btn_out_sumbit = (TextView) this.findViewById(R.id.btn_out_sumbit);
		tv_select_province = (LinearLayout)this.findViewById(R.id.tv_select_province);
		tv_select_bank = (LinearLayout)this.findViewById(R.id.tv_select_bank);
		tv_select_branch_bank = (LinearLayout)this.findViewById(R.id.tv_select_branch_bank);
		
		centerTitle_tv.setText("转出");
		String nomalContent = "请选择省市区";
		tv_content_1.setText(nomalContent);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btn_out_sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each stage is validated by its label text, in the order region, bank, branch. An
				// empty label, or one still showing its placeholder, stops submission with a toast
				// naming the first missing choice.
				if(StringHelper.isNotEmpty(tv_content_1.getText().toString().trim())
						&& !"请选择省市区".equals(tv_content_1.getText().toString().trim())){
					if(StringHelper.isNotEmpty(tv_content_2.getText().toString().trim())
						&& !"请选择开户银行".equals(tv_content_2.getText().toString().trim())){
						if(StringHelper.isNotEmpty(tv_content_3.getText().toString().trim())
								&& !"请选择开户支行".equals(tv_content_3.getText().toString().trim())){
							Intent intent = new Intent();
							intent.putExtra("provinceName", provinceName);
							intent.putExtra("provinceCode", provinceCode);
							intent.putExtra("cityName", cityName);
							intent.putExtra("cityCode", cityCode);
							intent.putExtra("bankName", bankName);
							intent.putExtra("bankCode", bankCode);
							intent.putExtra("branchBankName", branchBankName);
							intent.putExtra("branchBankId", branchBankId);
							// Returns result code 0 with the eight extras. Because the branch
							// label is reset to its placeholder whenever region or bank changes, a
							// branch picked for an earlier region or bank is rejected by the check
							// above until it is chosen again.
							setResult(0,intent);
							finish();
						}else{
							Toast.makeText(context, "请选择开户支行", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "请选择开户银行", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "请选择省市区", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv_select_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewWalletOutActivity.this,WalletSideBarSelectCityActivity.class);
				
				// The server's province list is serialized and passed whole. The sign extra
				// selects the picker's mode: 0 for province, 1 for bank, 2 for branch.
				String provinceData = JSONUtil.writeListMapJSONObject(provinceList);
				
				intent.putExtra("title", "选择省市");
				intent.putExtra("hint", "请输入省份名称");
				intent.putExtra("sign", 0);
				intent.putExtra("provinceData", provinceData);
				startActivityForResult(intent, 111);
			}
		});
		
		tv_select_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewWalletOutActivity.this,WalletSideBarSelectCityActivity.class);
				
				String bankData = JSONUtil.writeListMapJSONObject(bankList);
				
				intent.putExtra("title", "选择开户银行");
				intent.putExtra("hint", "请输入开户银行名称");
				intent.putExtra("sign", 1);
				intent.putExtra("bankData", bankData);
				startActivityForResult(intent, 222);
			}
		});
		
		tv_select_branch_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The branch list depends on both earlier choices, so the picker gets cityCode and
				// bankCode instead of a preloaded list. It opens only once the region and bank
				// labels hold real selections.
				if(StringHelper.isNotEmpty(tv_content_1.getText().toString().trim())
						&& !"请选择省市区".equals(tv_content_1.getText().toString().trim())){
					if(StringHelper.isNotEmpty(tv_content_2.getText().toString().trim())
					&& !"请选择开户银行".equals(tv_content_2.getText().toString().trim())){
						Intent intent = new Intent(NewWalletOutActivity.this,WalletSideBarSelectCityActivity.class);
						intent.putExtra("title", "选择开户支行");
						intent.putExtra("hint", "请输入开户支行名称");
						intent.putExtra("sign", 2);
						intent.putExtra("cityCode", cityCode);
						intent.putExtra("bankCode", bankCode);
						startActivityForResult(intent, 333);
					}else{
						Toast.makeText(context, "请先选择开户银行", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "请选择省市区", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 异步从服务器获取省份和银行列表
	 */
	private void getProvinceDataFromServer() {
		WalletClient.getInstance().getProvinceList(getUserId_2(),
				new MapResponseCallBack() {

					@Override
					public void onStart() {
						// The dialog opened here is closed in each of onSuccess, onError and
						// onFail.
						startLoadingDialog(context, "正在加载数据.........", true);
						super.onStart();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map resMap) {
						// A null or empty response keeps the current lists; otherwise both lists
						// are replaced from the map under the "data" key.
						if (resMap != null && !resMap.isEmpty()) {
							Map<String,Object> data = (Map<String, Object>) resMap.get("data");
							provinceList = (List<Map<String, Object>>) data.get("provinceList");
							bankList = (List<Map<String, Object>>) data.get("bankList");
							Log.e("data", "--------------------------------------"+provinceList.toString());
						}
						stopLoadingDialog();
					}

					@Override
					public void onError(Throwable error) {
						stopLoadingDialog();
						super.onError(error);
					}

					@Override
					public void onFail(String errorInfo) {
						stopLoadingDialog();
						super.onFail(errorInfo);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, as when the picker returns without a choice, skips every case and keeps
		// the earlier selections.
		switch (requestCode) {
		case 111:
			if(data != null){
				provinceName = data.getStringExtra("provinceName");
				provinceCode = data.getStringExtra("provinceCode");
				cityName = data.getStringExtra("cityName");
				cityCode = data.getStringExtra("cityCode");
				
				// Change is detected by name only. For example, a previous pick of province P,
				// city C followed by a result of P, D differs in city, so branchBankName and
				// branchBankId are emptied and the branch label returns to its placeholder.
				if(!tempProvinceName.equals(provinceName) || !tempCityName.equals(cityName)){
					branchBankName = "";
					branchBankId = "";
					tv_content_3.setText("请选择开户支行");
				}
				tv_content_1.setText(provinceName+cityName);
				
				tempProvinceName = provinceName;
				tempProvinceCode = provinceCode;
				tempCityName = cityName;
				tempCityCode = cityCode;
			} 
			break;
		case 222:
			if(data != null){
				bankName = data.getStringExtra("bankName");
				bankCode = data.getStringExtra("bankCode");
				
				// Applies the same branch reset for the bank, but compares by both name and code.
				if(!tempBankName.equals(bankName) || !tempBankCode.equals(bankCode)){
					branchBankName = "";
					branchBankId = "";
					tv_content_3.setText("请选择开户支行");
				}
				tempBankName = bankName;
				tempBankCode = bankCode;
				tv_content_2.setText(bankName);
			} 
			break;
		case 333:
			if(data != null){
				branchBankName = data.getStringExtra("branchBankName");
				branchBankId = data.getStringExtra("branchBankId");
				// Only records the branch result; the region and bank choices are left untouched.
				tv_content_3.setText(branchBankName);
			} 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both this override and onDestroy only call the superclass.
	 */
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
