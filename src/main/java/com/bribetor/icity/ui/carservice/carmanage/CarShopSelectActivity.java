/*
 * Lets the user pick one 4S shop from a list supplied by the caller and returns it. The caller
 * must put a Bundle under the extra "key" holding a parcelable ArrayList of CarShopContent under
 * "data", because onCreate reads both without checks. Tapping a row returns RESULT_OK with that
 * shop's id, name, phone and address as string extras. The return button finishes without calling
 * setResult, so the caller receives the default canceled result.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

public class CarShopSelectActivity extends BaseActivity {

	private TextView centerTitle;
	private TextView return_tv;
	private ListView listView;
	private CarShopAdapter carShopAdapter;
	private Intent intent;
	private Intent result_intent;
	private Bundle bundle;
	private ArrayList<CarShopContent> carShop_alist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_shop_select);
		
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		listView = (ListView) findViewById(R.id.carshop_listview);
		return_tv = (TextView) findViewById(R.id.return_tv);
		
		centerTitle.setText("4S店名选择");
		intent = getIntent();
		bundle = intent.getBundleExtra("key");
		carShop_alist=bundle.getParcelableArrayList("data");
		// The adapter shares carShop_alist, so a tapped position indexes the same entry that is
		// shown in that row.
		carShopAdapter = new CarShopAdapter(getApplicationContext(),carShop_alist);
		listView.setAdapter(carShopAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				result_intent = new Intent();
				result_intent.putExtra("VS4S_ID",StringHelper.convertToString(carShop_alist.get(position).getVS4S_ID()));
				result_intent.putExtra("VS4S_NAME",StringHelper.convertToString(carShop_alist.get(position).getVS4S_NAME()));
				result_intent.putExtra("VS4S_TEL",StringHelper.convertToString(carShop_alist.get(position).getVS4S_TEL()));
				result_intent.putExtra("VS4S_ADDR",StringHelper.convertToString(carShop_alist.get(position).getVS4S_ADDR()));
				Log.d("VSMR_4S_CONTACT", StringHelper.convertToString(carShop_alist.get(position).getVS4S_TEL()));
				// The result must be set before finish() for the caller's onActivityResult to
				// receive these extras.
				setResult(RESULT_OK,result_intent);
				finish();
			}
		});
		return_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
