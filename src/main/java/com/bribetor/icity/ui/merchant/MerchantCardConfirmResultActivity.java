/*
 * Shows the result of a card consumption, identified by the "logKey" extra, and lets the user rate
 * the merchant. onCreate sets up views with a default rating of 3 and starts
 * getMerchantVerifyTask. The task calls the API off the main thread. onPostExecute then either
 * shows a toast (no result, or res_code "1") or copies the "data" map into verifyResultMap and
 * sends message 1 to mHandler, whose handler calls initData to fill in card, merchant and price
 * text. Changing the rating or tapping the star frame opens the comment screen, but only once
 * verifyResultMap is filled. Result code 20004 from that screen opens merchant detail and closes
 * this one.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NewRatingBar;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MerchantCardConfirmResultActivity extends BaseActivity{
    /**
     * Request code for the comment screen, checked in onActivityResult.
     */
    public static final int SEND_COMMENT=40001; //发表评论
	private TextView cardNameTextView;
	private NewRatingBar gradeRatingBar;
	private TextView gradeNumberTextView;
	private TextView merchantNameTextView;
	private TextView consumptionContentTextView;
	private TextView payValueTextView;
	private TextView balanceTextView;
	private TextView backBtn;
	private TextView divline;//虚线
	private RelativeLayout starFrame;
	private BaseActivity context;
	/**
	 * Stays null until the first successful fetch; the rating and star-frame handlers return early
	 * while it is null.
	 */
	Map<String,Object> verifyResultMap;
    private String logKey;
    private int starNum;//评论星级
	
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_card_confirm_result_layout);
        context=this;
        logKey=getIntent().getStringExtra("logKey");
    	initView();
    	// Started after initView, because the fetched data is written into views that initView
    	// looks up.
    	new getMerchantVerifyTask().execute();
	}

	private void initView() {
		cardNameTextView=(TextView) findViewById(R.id.card_name);
		gradeRatingBar=(NewRatingBar) findViewById(R.id.rating_bar);
		gradeNumberTextView=(TextView) findViewById(R.id.grade_number);
		merchantNameTextView=(TextView) findViewById(R.id.merchant_name);
		consumptionContentTextView=(TextView) findViewById(R.id.consumption_content);
		payValueTextView=(TextView) findViewById(R.id.card_pay_value);
		balanceTextView=(TextView) findViewById(R.id.card_balance);
        backBtn=(TextView) findViewById(R.id.back_btn);
		divline = (TextView) findViewById(R.id.div_line3);
        starFrame=(RelativeLayout) findViewById(R.id.star_frame);
        
        // The bar, its label and starNum all start at 3, so tapping the star frame without rating
        // sends star "3".
        gradeRatingBar.setStar(3.0f);
        gradeNumberTextView.setText("3分");
        starNum=3;
        
        gradeRatingBar.setOnRatingChangeListener(new NewRatingBar.OnRatingChangeListener() {
			
			@Override
			public void onRatingChange(float RatingCount) {
    			context.viewClick(context,"Event_Card_Comment");

				// The cast truncates, so a rating of 3.5 becomes 3.
				starNum=(int)RatingCount;
				gradeNumberTextView.setText(starNum+"分");
				// Before data arrives, a rating change only updates the label and does not open
				// the comment screen.
				if(verifyResultMap==null){
					return;
				}
				Intent intent = new Intent(context,MerchantMainCommentPublishActivity.class);
				intent.putExtra("merchantId", StringHelper.convertToString(verifyResultMap.get("MERCHANT_KEY")));
				intent.putExtra("merchantName", StringHelper.convertToString(verifyResultMap.get("MERCHANT_NAME")));
				intent.putExtra("commentType", "00A");
				intent.putExtra("consumeLogKey", logKey);
				intent.putExtra("star", ""+starNum);
				startActivityForResult(intent,SEND_COMMENT);
			}
		});
        
        // Opens the comment screen with the same extras as the rating listener, using the current
        // starNum.
        starFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verifyResultMap==null){
					return;
				}
				Intent intent = new Intent(context,MerchantMainCommentPublishActivity.class);
				intent.putExtra("merchantId", StringHelper.convertToString(verifyResultMap.get("MERCHANT_KEY")));
				intent.putExtra("merchantName", StringHelper.convertToString(verifyResultMap.get("MERCHANT_NAME")));
				intent.putExtra("commentType", "00A");
				intent.putExtra("consumeLogKey", logKey);
				intent.putExtra("star", ""+starNum);
				startActivityForResult(intent,SEND_COMMENT);
			}
		});
        
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Called only through message 1 from mHandler, after verifyResultMap has been filled.
	 */
	private void initData() {
		cardNameTextView.setText(StringHelper.convertToString(verifyResultMap.get("CARD_NAME")));
		merchantNameTextView.setText(StringHelper.convertToString(verifyResultMap.get("MERCHANT_NAME")));
		String newPrice=StringHelper.convertToString(verifyResultMap.get("PRICE"));//优惠价格
		String oldPrice=StringHelper.convertToString(verifyResultMap.get("OLD_PRICE"));//原价
		// The values are divided by 100 for display, so "1250" becomes 12.5 yuan; a non-numeric
		// string makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal price1=new BigDecimal(newPrice);
		BigDecimal price2=new BigDecimal(oldPrice);
		price1=price1.divide(new BigDecimal(100));
		price2=price2.divide(new BigDecimal(100));
		String orderType=StringHelper.convertToString(verifyResultMap.get("LOG_TYPE"));//订单类型
		// Type "00A" shows the service name, both prices and the card balance. Type "00B" shows a
		// generic original-price label and hides the balance and its divider. Any other type
		// leaves these views as the layout defines them.
		if("00A".equals(orderType)){
			String content=StringHelper.convertToString(verifyResultMap.get("SERVICE_NAME"))+": "+price2+"元   优惠价:"+price1+"元";
			consumptionContentTextView.setText(content);
			payValueTextView.setText("共支付:"+price1+"元");
			String bananceValueString=StringHelper.convertToString(verifyResultMap.get("CARD_BALANCE"));//余额
			BigDecimal bananceValue=new BigDecimal(bananceValueString);
			bananceValue=bananceValue.divide(new BigDecimal(100));
			balanceTextView.setText("余额:"+bananceValue+"元");
		}else if("00B".equals(orderType)){
			String content="原价: "+price2+"元   优惠价:"+price1+"元";
			consumptionContentTextView.setText(content);
			payValueTextView.setText("共支付:"+price1+"元");
			balanceTextView.setVisibility(View.GONE);
			divline.setVisibility(View.GONE);
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no Intent is ignored, even if its code is 20004.
		if(data==null){
			return;
		}
		if(requestCode == SEND_COMMENT){
			if(resultCode == 20004){
				Intent intent = new Intent();
	        	intent.putExtra("merchantId", StringHelper.convertToString(verifyResultMap.get("MERCHANT_KEY")));
	            intent.setClass(context, MerchantDetailActivity.class);
	            // Detail is started as a new task, and this screen finishes so that back does not
	            // return to it.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	            finish();
			}
		}
	}
	

	class getMerchantVerifyTask extends AsyncTask<String, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.e("getCouponInfoTask", "doInBackground...");
			// mHandler was created on the main thread along with the activity, so messages sent
			// from this background thread are handled on the main thread.
			mHandler.sendEmptyMessage(0);
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> result =null;
			try{
				// Any exception leaves result null, and onPostExecute reports that case with the
				// same toast as "not found".
				result =  api.getMerchantVerifyResult(getUserId_2(), getUserAccount(),logKey,TimeHelper.getCurrentTime());

			}catch(Exception e ){
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if(result!=null){
           	     
            	// A res_code of "1" is treated as no record found.
            	if("1".equals(result.get("res_code").toString())){
            		Toast.makeText(context,"喔,真的尽力了,可惜没查到~~~~~~",Toast.LENGTH_SHORT).show();
            	}else{
            		// The map is reused across loads and cleared first, so keys from an earlier
            		// result cannot linger.
            		if(verifyResultMap==null){
            			verifyResultMap=new HashMap<String,Object>();
            		}else{
            			verifyResultMap.clear();
            		}
            		verifyResultMap.putAll((Map<String,Object>)result.get("data"));
            		// Defers filling the views to the handler's message 1 case.
            		mHandler.sendEmptyMessage(1);
            	}
            }else{
            	Toast.makeText(context,"喔,真的尽力了,可惜没查到~~~~~~",Toast.LENGTH_SHORT).show();
            }
		}
	}

		 
	/**
	 * Only message 1 does any work; every other what value falls through to default.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initData();
				break;
			default:
				break;
			}
		}
	};
}
