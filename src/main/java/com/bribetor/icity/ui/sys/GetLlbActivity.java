/*
 * Lets the user claim a free data bundle for their phone number and, once it is claimed, invites
 * them to share. onCreate takes the number from getUserAccount() or getUserMobile() depending on
 * isCdma() and finishes at once if it is blank. Otherwise initView finds the views and initValues
 * draws one of two states from context.getIsLqllb(). Tapping the claim button runs GetLlbAsync,
 * which calls getLlb in the background. On res_code "0" it records "00A" and calls initValues
 * again, so the screen switches to the claimed state.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.Map;

public class GetLlbActivity extends BaseActivity{
	private BaseActivity context;
	private TextView llbTitleTv;
	private TextView shareTipTv;
	private TextView finishTv;
	private ImageView llbImg;
	private LinearLayout llbTipTv;
	//头部
	private TextView centerTitle;
	private TextView shareButton;
	/**
	 * Replaced in initValues. Only "00A" counts as claimed; any other value shows the claim state.
	 */
	private String isLlb = "00B"; // 用户流量包领取状态 是否领取（00B:未领取|00A:已领取）
	private String mobile = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_llb_layout);
		context = this;
		if(isCdma()){
			mobile= getUserAccount();
		}else{
			mobile= getUserMobile();
		}
		// With no number, initView is skipped and the activity finishes, so no view fields are
		// ever set.
		if(StringHelper.isBlank(mobile)){
			Toast.makeText(context, "暂未绑定手机号码!", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			initView();
		}
	}
	
	private void initView(){
		llbTitleTv = (TextView) findViewById(R.id.llb_title);
		shareTipTv = (TextView) findViewById(R.id.share_tip);
		finishTv = (TextView) findViewById(R.id.llb_get_button);
		llbImg = (ImageView) findViewById(R.id.llb_img);
		llbTipTv = (LinearLayout) findViewById(R.id.llb_tip);
		
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle.setText("免费领取100M流量");
		shareButton.setVisibility(View.GONE);
		
		initValues();
	}
	
	private void initValues(){
		// Read on every call, so the call made after a successful claim sees the "00A" stored by
		// GetLlbAsync.
		isLlb = context.getIsLqllb();
		if("00A".equals(isLlb)){
			llbTitleTv.setText("手机号码"+mobile+"已领取过100M流量了");
			shareTipTv.setVisibility(View.VISIBLE);
			llbTipTv.setVisibility(View.GONE);
			finishTv.setText("立即分享赚橙子");
			llbImg.setBackgroundResource(R.drawable.geted_llb_bg);
			// In the claimed state the button opens InviteActivity instead of claiming again.
			finishTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, InviteActivity.class);
					startActivity(intent);
				}
			});
		}else{
			llbTitleTv.setText("为手机号码"+mobile+"领取100M流量");
			shareTipTv.setVisibility(View.GONE);
			llbTipTv.setVisibility(View.VISIBLE);
			finishTv.setText("免费领取");
			llbImg.setBackgroundResource(R.drawable.get_llb_bg);
			// The dialog opened here is closed at the start of GetLlbAsync.onPostExecute.
			finishTv.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					startLoadingDialog(context, "正在帮您领取,请稍候...");
					new GetLlbAsync().execute();
				}
			});
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}
	
	
	
	private class GetLlbAsync extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
				IcityDataApi api = new IcityDataApi();
			Map<String, Object> llb = null;
			try {

				// Any exception leaves llb null, which onPostExecute reports as a failed claim.
				llb = api.getLlb(getUserAccount(), getUserId_2());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return llb;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
			// A null result comes from a failed request. In that case the dialog closes and a
			// failure message is shown.
			if (result != null) {
				// String.valueOf turns a missing key into the text "null" rather than failing. The
				// server message is shown both when the claim succeeds and when it is refused.
				String msg = String.valueOf(result.get("res_msg"));
				String code = String.valueOf(result.get("res_code"));
				if ("0".equals(code)) {
					Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
					// Storing "00A" and redrawing replaces the claim listener with the share
					// listener, so the button cannot start a second claim.
					context.setIsLqllb("00A");
					initValues();
				} else {
					Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "领取失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
