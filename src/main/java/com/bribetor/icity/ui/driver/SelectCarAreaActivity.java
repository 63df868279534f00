/*
 * Lists fifteen fixed plate-prefix choices and returns the one tapped to the caller as the
 * "carArea" extra with RESULT_OK. Leaving by back or the back button sets no result, and
 * MotorCarEditActivity ignores anything other than RESULT_OK.
 */
package com.bribetor.icity.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.UserCityAdapter;
import com.bribetor.icity.ui.BaseActivity;

public class SelectCarAreaActivity extends BaseActivity {
	
	private ListView cityList;
	private UserCityAdapter adapter;
	
	private TextView centerTitle;
	private TextView shareButton;
	private String carArea = "";
	/**
	 * The order of this array must match the rows shown, because a tapped position indexes
	 * straight into it.
	 */
	public String[] category_str1 = { "甘A", "甘B", "甘C", "甘D", "甘E", "甘F", "甘G",
		"甘H", "甘J", "甘K", "甘L", "甘M", "甘N", "甘O", "甘P"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
	
		this.initView();
	}
	private void initView() {
		cityList = (ListView) findViewById(R.id.cityslist);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		
		shareButton = (TextView)findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);
		centerTitle.setText("车型");
		adapter = new UserCityAdapter(category_str1, this, false);
		
		cityList.setAdapter(adapter);
		
		cityList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position from the list maps to the array entry at the same index; position 0
				// gives "甘A".
				carArea = category_str1[position];
				
				Intent it = new Intent();
				it.putExtra("carArea", carArea);
				SelectCarAreaActivity.this.setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	
	/*返回*/
	@Override
	public void toBack(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press; held-key repeats fall through and return false.
		super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return false;
	}
}
