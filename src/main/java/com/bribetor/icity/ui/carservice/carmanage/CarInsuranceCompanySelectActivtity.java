/*
 * Shows a list of insurance companies handed over by the starting screen and returns the one the
 * user taps. The list arrives as a parcelable array list under the "data" extra and is shown
 * through CarInsuranceComnpanyAdapter. A tap puts the chosen company's ID and NAME into a result
 * intent, sets RESULT_OK and closes. The return text view closes without setting any result.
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
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

/**
 * 车险公司选择
 */
public class CarInsuranceCompanySelectActivtity extends BaseActivity {

	private ListView listView;
	private ArrayList<InsuranceCompany> carCompany_alist;
	private CarInsuranceComnpanyAdapter carAdapter;
	private Intent intent, result_intent;
	private Bundle bundle;
	private TextView return_tv;
	private TextView centerTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_shop_select);

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		listView = (ListView) findViewById(R.id.carshop_listview);
		return_tv = (TextView) findViewById(R.id.return_tv);
		centerTitle.setText("保险公司选择");
		intent = getIntent();
		// The starting screen must put the list under "data". It is read once here and never
		// refreshed while this screen is open.
		carCompany_alist = intent.getParcelableArrayListExtra("data");

		// The adapter gets the application context, which it uses only to get its layout inflater.
		carAdapter = new CarInsuranceComnpanyAdapter(getApplicationContext(),
				carCompany_alist);
		listView.setAdapter(carAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				result_intent = new Intent();
				// Both values go through StringHelper.convertToString and are stored under "ID"
				// and "NAME", so those are the keys the starting screen reads back from the
				// result.
				result_intent.putExtra("ID", StringHelper.convertToString(carCompany_alist.get(position)
						.getID()));
				result_intent.putExtra("NAME", StringHelper.convertToString(carCompany_alist.get(position)
						.getNAME()));
				setResult(RESULT_OK, result_intent);
				finish();
			}
		});

		return_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this way sets no result, so the starting screen receives the default
				// RESULT_CANCELED with no data.
				finish();
			}
		});
	}

}
