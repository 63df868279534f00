/*
 * Shows a list of banks, provinces, cities or sub-banks and returns the row the user picks to the
 * calling activity through setResult. The caller's extras set a mode string (flog) and the names
 * used in the query. getData fetches the list for that mode in the background into the shared
 * field map. onPostExecute copies its result_info into tempMap and attaches the adapter, and the
 * click handler reads tempMap by position. In province mode a click does not finish: it switches
 * to city mode and shows that province's city list on the same screen.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWalletBillProvinceSelectActivity extends BaseActivity {

	private ListView cityList;
	private UserCityAdapter adapter;
	private Map<String, Object> map;
	/**
	 * Result codes given to setResult so the caller can tell which kind of item was chosen.
	 */
	private int RESULT_BANK = 201;// 银行 
	private int RESULT_CITY = 202;// 市
	private int RESULT_SUB_BANK = 203;// 分行
	/**
	 * Mode string. It picks the request made, the map key that labels each row and what a click
	 * does; "00D" is only ever set here, after a province is chosen.
	 */
	private String flog="";
	private TextView centerTitle,shareButton;
	private BaseActivity context;
	private String centerName="";
	private String tempStr="";
	private String bankName="";
	private String provinceName = "";
	private String cityName="";
	private String subBankName="";
	/**
	 * Rows currently shown. The adapter reads this field directly, so replacing it must be
	 * followed by notifyDataSetChanged or a new adapter.
	 */
	private List<Map<String, Object>> tempMap=new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		context=this;
		// getExtras returns null when the caller sent no extras, so this screen must be started
		// with them.
		bundle=this.getIntent().getExtras();
		flog=bundle.getString("flog");
		centerName=bundle.getString("centerName");
		bankName=bundle.getString("bankName");
		// The province and city arrive under the keys bankProvince and bankCity and are sent with
		// the sub-bank query.
		provinceName=bundle.getString("bankProvince");
		cityName=bundle.getString("bankCity");
		initView();
	}

	private void initView() {
		cityList = (ListView) this.findViewById(R.id.cityslist);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);
		centerTitle.setText(centerName);
		
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if("00A".equals(flog)){
					Intent it = new Intent();
					Map<String, Object> map = tempMap.get(position);
					tempStr = StringHelper.convertToString(map.get("BANK_NAME"));
					it.putExtra("bankImg", StringHelper.convertToString(map.get("BANK_IMG")));
					it.putExtra("tempStr", tempStr);
					setResult(RESULT_BANK, it);
					finish();
				} else if("00B".equals(flog)){//省
					Map<String, Object> map = tempMap.get(position);
					// The mode changes before the refresh so getView labels rows by BANK_CITY. No
					// new request is made: clicking a province row swaps tempMap to that row's own
					// bank_city list and shows its bank_pro as the title.
					flog="00D";
					tempMap=(List<Map<String, Object>>) map.get("bank_city");
					provinceName=StringHelper.convertToString(map.get("bank_pro"));
					centerTitle.setText(provinceName);
					// adapter is set by then, since rows exist only after onPostExecute has built
					// it.
					adapter.notifyDataSetChanged();
				} else if("00D".equals(flog)){//市
					Intent it = new Intent();
					Map<String, Object> map = tempMap.get(position);
					cityName=StringHelper.convertToString(map.get("BANK_CITY"));
					it.putExtra("cityName", cityName);
					it.putExtra("provinceName", provinceName);
					setResult(RESULT_CITY, it);
					finish();
				}else if("00C".equals(flog)){//子行
					Map<String, Object> map = tempMap.get(position);
					tempStr = StringHelper.convertToString(map.get("SUB_NAME"));
					Intent it = new Intent();
					it.putExtra("tempStr", tempStr);
					setResult(RESULT_SUB_BANK, it);
					finish();
				}
			}
		});
		
		getData();
	}
	

	private void getData() {
		startLoadingDialog(context, null);
		new AsyncTask<Void, Void, Void>() {
			

			@Override
			protected Void doInBackground(Void... params) {
				IcityDataApi api = new IcityDataApi();
				try {
					// Any other mode, including "00D", makes no request and leaves map null, which
					// onPostExecute reports as a connection problem.
					if("00A".equals(flog)){//银行
						map=api.getBankList(getUserId_2(), getUserAccount(),"bank_info", "", "", "");
					}else if("00B".equals(flog)){//省
						map=api.getBankList(getUserId_2(), getUserAccount(),"city_info", bankName, "", "");
					}else if("00C".equals(flog)){//子行
						
						map=api.getBankList(getUserId_2(), getUserAccount(),"sub_bank_info", 
								bankName, provinceName, cityName);//银行，省，市
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dismissLoadingDialog();
				if (map != null) {
					String msg = StringHelper.convertToString(map
							.get("res_msg"));
					// A res_code of "0" means success; any other code shows the server's res_msg
					// instead.
					if (map.get("res_code").equals("0")) {
						tempMap=(List<Map<String, Object>>) map.get("result_info");
						adapter = new UserCityAdapter();
						cityList.setAdapter(adapter);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				}

			}
		}.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the screen is destroyed while the request is still running.
		this.stopLoadingDialog();
	}
	
	public class UserCityAdapter extends BaseAdapter{
		private class Holder{
			TextView cityName;
			ImageView citySelect;
		}
		@Override
		public int getCount() {
			return tempMap.size();
		}

		@Override
		public Object getItem(int position) {
			return tempMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; clicks work by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled rows and caches their views in a Holder kept as the row's tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_user_city,null);
				holder = new Holder();
				holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
				holder.citySelect = (ImageView) convertView.findViewById(R.id.citySelect);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Map<String, Object> map = tempMap.get(position);
			holder.citySelect.setVisibility(View.VISIBLE);
			if("00A".equals(flog)){
				String bankName = StringHelper.convertToString(map.get("BANK_NAME"));
				holder.cityName.setText(bankName);
			} else if("00B".equals(flog)){	
				String provinceName = StringHelper.convertToString(map.get("bank_pro"));
				holder.cityName.setText(provinceName);
			} else if("00C".equals(flog)){	
				String subName = StringHelper.convertToString(map.get("SUB_NAME"));
				holder.cityName.setText(subName);
			}else if("00D".equals(flog)){//市
				String cityNamess = StringHelper.convertToString(map.get("BANK_CITY"));
				holder.cityName.setText(cityNamess);
			} 
			return convertView;
		}
	}

}
