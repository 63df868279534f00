/*
 * Shows the frame-number explanation layout as its own screen and closes it when the user taps
 * anywhere on the vinRl area.
 */
package com.bribetor.icity.ui.driver;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;

/**
 * 车架说明
 * 
 */
public class MotorCarVinActivity extends BaseActivity {

	private RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_carvin);
		CompleteQuit.getInstance().addActivity(this);
		rl = (RelativeLayout) findViewById(R.id.vinRl);

		// The whole explanation area acts as a close button.
		rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

}
