/*
 * Shows the screen for a card verification that failed. It reads the "content" and "name" extras
 * from the launching Intent, puts them into the failure-reason and card-name views, and closes the
 * screen when the back button is tapped.
 */
package com.bribetor.icity.ui.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

public class MerchantCardConfirmFaildActivity extends BaseActivity{
    private TextView cardNameTextView;
	private TextView faildInfoTextView;
	private TextView faildReasionTextView;
	private TextView telTextView;
	private TextView qqTextView;
	private TextView backBtn;
	private String content;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_card_confirm_faild);
		// Extras are read before initView, because initView writes them straight into the views.
		content=getIntent().getStringExtra("content");
		name=getIntent().getStringExtra("name");
		initView();
	}
	/**
	 * Must run after setContentView; otherwise findViewById returns null and the setText calls
	 * fail.
	 */
	private void initView() {
		cardNameTextView=(TextView) findViewById(R.id.card_name);
		faildReasionTextView=(TextView) findViewById(R.id.faild_reason);
        faildInfoTextView=(TextView) findViewById(R.id.faild_info);
        telTextView=(TextView) findViewById(R.id.more_tel);
        qqTextView=(TextView) findViewById(R.id.more_qq);
        backBtn = (TextView) findViewById(R.id.back_btn);
        
        faildReasionTextView.setText(content);
        cardNameTextView.setText(name);
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}

}
