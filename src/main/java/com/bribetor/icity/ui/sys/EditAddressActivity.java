/*
 * Lets the user create or edit a shipping address and save it through IcityDataApi. onCreate reads
 * an optional serialized UserAddress and the "isAddress" and "from" extras. initView fills the
 * form from that address or starts a blank one, and initListener wires up the city picker and the
 * completion button. The completion handler checks the fields in a fixed order, copies the form
 * into the shared address object and saves it on a background task. On success it either finishes
 * directly or first runs AsyGetList; when "from" is "webapp", the saved address goes back to the
 * caller with result code 10003.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

public class EditAddressActivity extends BaseActivity{
	private EditText nameEd, mobileEd, addressEd, postcodeEd;
	private TextView cityTv, centerTitle;
	private TextView shareButton,manageBt;
	private UserAddress address;
	private ImageView checkBox;
	/**
	 * Uses an inverted encoding: "0" means the address is marked as default and "1" means it is
	 * not. setDefault toggles it, and the save handler turns "0" into setDefault(true).
	 */
	private String defaultFlag="1";
	/**
	 * onCreate overwrites this initial value, so it is null when the intent has no "from" extra.
	 * The comparisons put the literal first, so null just fails the "webapp" match.
	 */
	private String from="";
	/**
	 * Only the exact string "true" leads to a direct finish after a save; any other value, null
	 * included, runs AsyGetList first.
	 */
	private String isAddress;
	private BaseActivity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_edit_address);
		Intent data=getIntent();
		context = this;
		// May be null; initView replaces null with a new UserAddress, so every later step works on
		// a non-null object.
		address = (UserAddress) data.getSerializableExtra("address");
		isAddress = getIntent().getStringExtra("isAddress");
		from  = data.getStringExtra("from");
		initView();
		initListener();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		nameEd      = (EditText) findViewById(R.id.nameEd);
		mobileEd    = (EditText) findViewById(R.id.mobileEd);
		cityTv      = (TextView) findViewById(R.id.cityTv);
		addressEd   = (EditText) findViewById(R.id.addressEd);
		postcodeEd  = (EditText) findViewById(R.id.postcodeEd);
		checkBox    = (ImageView) findViewById(R.id.checkBox);
		manageBt    = (TextView) findViewById(R.id.manageBt);
		
		shareButton.setVisibility(View.INVISIBLE);
		

		if (address != null) {
			centerTitle.setText("编辑收货地址");
			nameEd.setText(address.getName() == null ? "" : address.getName());
			mobileEd.setText(address.getMobile() == null ? "" : address
					.getMobile());
			cityTv.setText(address.getCity() == null ? "" : address.getCity());
			addressEd.setText(address.getAddress() == null ? "" : address
					.getAddress());
			postcodeEd.setText(address.getPostCode()==null?"":address.getPostCode());
			// The icon and defaultFlag are set together so that the first tap handled by
			// setDefault flips away from the state shown.
			if(address.isDefault()){
			    checkBox.setImageResource(R.drawable.address_selected);
			    defaultFlag="0";
			}else{
			    checkBox.setImageResource(R.drawable.address_none);
			    defaultFlag="1";
			}

		} else {
			centerTitle.setText("新增收货地址");
			address = new UserAddress();
		}
		
		
	}
	
	private void initListener(){
		// 选择城市
		cityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SelectUserCityActivity.class);
				// onActivityResult checks neither this request code 2 nor the result code; it
				// reacts to any non-null data.
				startActivityForResult(intent, 2);
			}
		});
		
		// 点击完成按钮
		manageBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first failing check reports an error, so each tap shows at most one
				// message. The name and address checks compare the raw text, so a value of only
				// spaces passes them. The phone and postcode checks trim the text and enforce only
				// a minimum length: a 10-digit phone number fails the 11 limit, while a 12-digit
				// one passes.
				if ("".equals(nameEd.getText().toString())) {
					nameEd.setError(Html.fromHtml("<font color=#808183>收货人姓名不能为空</font>"));
				} else if ("".equals(mobileEd.getText().toString())) {
					mobileEd.setError(Html.fromHtml("<font color=#808183>收货人电话不能为空</font>"));
				} else if (mobileEd.getText().toString().trim().length() < 11) {
					mobileEd.setError(Html.fromHtml("<font color=#808183>手机号码格式不符</font>"));
				}else if("".equals(addressEd.getText().toString())){
					addressEd.setError(Html.fromHtml("<font color=#808183>收货人地址不能为空</font>"));
				}else if("".equals(postcodeEd.getText().toString())){
					postcodeEd.setError(Html.fromHtml("<font color=#808183>邮编不能为空</font>"));
				}else if(postcodeEd.getText().toString().trim().length() < 6){
					postcodeEd.setError(Html.fromHtml("<font color=#808183>邮编格式不符</font>"));
				}else if(StringHelper.isBlank(cityTv.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "请选择市、县/区", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog opened here is closed in onPostExecute on both the success path
					// and the failure path.
					startLoadingDialog(context, "正在保存地址信息,请稍候...");
					address.setAddress(addressEd.getText().toString());
					address.setCity(cityTv.getText().toString());					
					address.setMobile(mobileEd.getText().toString());
					address.setName(nameEd.getText().toString());
					address.setPostCode(postcodeEd.getText().toString());
					// Converts the inverted flag into the boolean stored on the address.
					if("0".equals(defaultFlag)){
						address.setDefault(true);
					}else{
						address.setDefault(false);
					}

					AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
						@Override
						protected Boolean doInBackground(Void... params) {
							IcityDataApi api = new IcityDataApi();
							boolean retFlag = false;
							try {
								// Any exception leaves retFlag false, so a thrown error and a
								// rejected save both end in the failure toast.
								retFlag = api.saveOrUpdateAddress(
										address, getUserId_2());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return retFlag;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							dismissLoadingDialog();
							if (result) {
								// On success, isAddress "true" finishes here; otherwise AsyGetList
								// runs and finishes the activity after its own request.
								if("true".equals(isAddress)){
									if("webapp".equals(from)){
										Intent it=new Intent();
										it.putExtra("userAddress", address);
										EditAddressActivity.this.setResult(10003, it);
										finish();											
									}else{
										finish();
									}									
								}else{
									new AsyGetList().execute("");	
								}
							} else {
								Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}; 
					task.execute();
				}
			}
		});		
	}
	
	// 选择默认地址
	public void setDefault(View view) {
		// Flips both the icon and the flag, so the two always match the value the save handler
		// will read.
		if ("1".equals(defaultFlag)) {
			checkBox.setImageResource(R.drawable.address_selected);
			defaultFlag = "0";
		} else {
			checkBox.setImageResource(R.drawable.address_none);
			defaultFlag = "1";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Joins the two extras with a space; for example, city "A" and area "B" show as "A B".
		if(data!=null){
        	String city=data.getStringExtra("city");
        	String area=data.getStringExtra("area");
        	cityTv.setText(city+" "+area);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any loading dialog that is still open if the activity is destroyed while a save
		// is running.
		stopLoadingDialog();
	}
	

    /**
     * Calls complateTask with the user id, the account and the fixed code "620033", stores the
     * returned map in resMap, and then ends the activity the same way as the direct success path.
     */
    private class AsyGetList extends AsyncTask<String,Integer,String>{
        Map<String,Object> resMap=null;
        public AsyGetList() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
        	IcityDataApi api = new IcityDataApi();
            resMap=api.complateTask(getUserId_2(), getUserAccount(),"620033");
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same routing as the isAddress branch: "webapp" callers receive the address with
            // result code 10003, and all other callers just get finish.
            if("webapp".equals(from)){
				Intent it=new Intent();
				it.putExtra("userAddress", address);
				EditAddressActivity.this.setResult(10003, it);
				finish();					
			}else{
				finish();
			}
        }
    }
}
