/*
 * Shows the result of real-name verification with the name and ID number masked. onCreate runs
 * getData first, which builds the masked strings from the "userName" and "userCard" extras, then
 * initView writes them into the two content views.
 */
package com.bribetor.icity.ui.sys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

public class UserNameDefineSuccessActivity extends BaseActivity {
	private BaseActivity context;

	private TextView centerTitle;
	private TextView shareButton;
	private TextView tv_top_content,tv_name,tv_name_content,tv_certificate,tv_certificate_content;
	private ImageView image_pic;
	private String isHideCard;
	private String hideName;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_name_define_success);
		context = this;
		getData();
		initView();
	}
	
	private void getData(){
		String userName = getIntent().getStringExtra("userName");
		String userCard = getIntent().getStringExtra("userCard");
		String temp = "";
		String cardTemp = "";
		name = userName;
		// Keeps the first character and adds one star for each further character: "abc" becomes
		// "a**", and a one-character name stays unchanged. An empty name leaves hideName null, and
		// a missing extra throws here.
		for(int i=0;i< name.length();i++){
			if(i != 0)
				temp = "*"+temp;
			hideName = name.substring(0, 1)+temp;
		}
		String idCard = userCard;
		// Stars are added for i from 5 to length-3, which is length-7 stars. An 18-character card
		// gives its first 5 chars, then 11 stars, then its last 2. A card shorter than 5 chars
		// makes substring throw.
		for(int i=0;i< idCard.length();i++){
			if(( i >= 5)&&(i < idCard.length() - 2))
				cardTemp = "*"+cardTemp;
			isHideCard = idCard.substring(0,5)+cardTemp+idCard.substring(idCard.length() - 2);
		}

	}
	private void initView(){
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		tv_top_content = (TextView) findViewById(R.id.tv_top_content);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name_content = (TextView) findViewById(R.id.tv_name_content);
		tv_certificate = (TextView) findViewById(R.id.tv_certificate);
		tv_certificate_content = (TextView) findViewById(R.id.tv_certificate_content);
		image_pic = (ImageView) findViewById(R.id.image_pic);
		
		// The shared title bar's action button is hidden, since this screen only displays results.
		shareButton.setVisibility(View.GONE);
		centerTitle.setText("实名认证");
		tv_name_content.setText(hideName);
		tv_certificate_content.setText(isHideCard);
	}

}
