/*
 * Shows one membership card fetched by its id, then sends the user on to buying, recharging, use
 * records, consumption verification, suitable merchants, the common-questions page or sharing.
 * Each onResume starts getCardInfoTask; its onPostExecute copies the response's data map into
 * cardResultMap and posts message 1 to mHandler, which calls initData to fill the views and attach
 * click listeners from that map. Buying and recharging first need the agreement toggle on and a
 * non-blank user id, and otherwise show a toast or open LoginActivity. Child screens are started
 * for a result with the request codes declared at the end, and onActivityResult either reloads the
 * card or finishes once a purchase has gone through.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

/**
 * 会员卡详情
 */
public class MerchantCardDetailActivity extends BaseActivity {
	/**
	 * Holds this activity as a BaseActivity so the anonymous listeners and the adapter can call
	 * its helpers, such as viewClick, and use it as the Glide and Intent context.
	 */
	private BaseActivity context;
	private TextView centerTitle;
	private TextView shareButton;
	private ScrollView scroll_view;
	private RelativeLayout recharge_rl;
	private RelativeLayout used_record_rl;
	private RelativeLayout consumption_verification_rl;
	private RelativeLayout balance_layout;
	private RelativeLayout common_problem_frame;
	
	private RelativeLayout suitableMerchantBtn;
	//卡名
	private TextView cardNameTextView;
	//卡信息
	private TextView cardInfoTextView;
	//卡价格
	private TextView card_value;
	//卡余额
	private TextView balance_value;
	//卡片图片
	private ImageView cardImageView;
	//权益列表
	private NoScrollListView cardPrivilegeListView;
	//权益列表适配器
	private CardPrivilegeAdapter cardPrivilegeAdapter;
	private LayoutInflater mInflater;
	private ImageView agreementBtn;
	private RelativeLayout agreement_frame;
	private TextView agreementInfoBtn;
	//立即购买
	private TextView buyNowBtn;
	//立即续费
	private TextView recharge_now_btn;
	/**
	 * Read once in onCreate in pixels. Only screenWidth is used afterwards, to size card_bg.
	 */
	private int screenHeight,screenWidth;
	private ImageView card_bg;
	private LinearLayout card_have_layout;
	//分享的内容
	private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";
	/**
	 * Comes from the launching intent and is sent with every detail request and passed as
	 * cards_key to the merchant list.
	 */
	private String cardId;
	private String cardServiceId;
	/**
	 * Starts as the intent extra, but each successful load overwrites it from CARD_BALANCE before
	 * the use-record screen reads it.
	 */
	private String cardBalance;
	private String faceFlag = "0";
	//请求返回的数据
	private Map<String, Object> cardResultMap;
	//标志是否同意协议
	private boolean isAgreement=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_card_detail_layout);
		context = this;
		// Kept for the adapter, which inflates one row layout per privilege with it.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//手机窗口的宽高
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		// Must run before any load so the fields are bound. It also hides the buy, recharge and
		// agreement controls until initData decides what to reveal.
		initView();
		cardId = getIntent().getStringExtra("cardId");
		cardServiceId = getIntent().getStringExtra("cardServiceId");
		cardBalance = getIntent().getStringExtra("cardBalance");
		// A missing or empty card id closes the screen, since every request and every later screen
		// depends on it.
		if(cardId==null||cardId.length()==0){
			finish();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		shareButton = (TextView)findViewById(R.id.shareButton);
		scroll_view = (ScrollView)findViewById(R.id.scroll_view);
		cardImageView = (ImageView)findViewById(R.id.card_img);
		cardNameTextView = (TextView)findViewById(R.id.card_name);
		cardInfoTextView = (TextView)findViewById(R.id.card_info);
		balance_value = (TextView)findViewById(R.id.balance_value);
		cardPrivilegeListView = (NoScrollListView)findViewById(R.id.privilege_list);
		agreementBtn = (ImageView)findViewById(R.id.agreement_img);
		agreement_frame = (RelativeLayout)findViewById(R.id.agreement_frame);
		agreementInfoBtn = (TextView)findViewById(R.id.agreement_info);
		suitableMerchantBtn = (RelativeLayout)findViewById(R.id.suitable_merchant_frame);
		recharge_rl = (RelativeLayout)findViewById(R.id.recharge_rl);
		used_record_rl = (RelativeLayout)findViewById(R.id.used_record_rl);
		consumption_verification_rl = (RelativeLayout)findViewById(R.id.consumption_verification_rl);
		balance_layout = (RelativeLayout)findViewById(R.id.balance_layout);
		common_problem_frame = (RelativeLayout)findViewById(R.id.common_problem_frame);
		buyNowBtn = (TextView)findViewById(R.id.buy_now_btn);
		recharge_now_btn = (TextView)findViewById(R.id.recharge_now_btn);
		card_value = (TextView)findViewById(R.id.card_value);
		card_bg = (ImageView)findViewById(R.id.card_bg);
		card_have_layout = (LinearLayout)findViewById(R.id.card_have_layout);
		// All three stay hidden unless initData reaches one of the state "00A" branches below.
		buyNowBtn.setVisibility(View.GONE);
		recharge_now_btn.setVisibility(View.GONE);
		agreement_frame.setVisibility(View.GONE);
		shareButton.setText("分享");
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Still null only when no load has succeeded yet, and then only the toast shows. A later
		// failed load leaves the previous map untouched, so its data is drawn again.
		if(cardResultMap!=null){
			centerTitle.setText(StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
			//是否已拥有会员卡
			String isHave = StringHelper.convertToString(cardResultMap.get("is_have"));
			//会员卡是否过期
			String isOutOfDate = StringHelper.convertToString(cardResultMap.get("is_outof_date"));
			//会员卡状态
			String cardState = StringHelper.convertToString(cardResultMap.get("CARD_STATUS"));
			// An owned card that is not flagged as expired gets the taller background. Both
			// branches keep the 690-unit width ratio and differ only in height.
			if("true".equals(isHave)&&(!"true".equals(isOutOfDate))){
				ViewGroup.LayoutParams params = card_bg.getLayoutParams();
				params.width = screenWidth-DisplayUtil.dip2px(context, 30);
				// Integer arithmetic, for example with screenWidth 1080 and 30dp equal to 90px:
				// width 990, height 990*210/690 = 301. The other branch gives 990*132/690 = 189.
				params.height = params.width*210/690;
				card_bg.setLayoutParams(params);
				Glide.with(context).load(R.drawable.merchant_card_background).crossFade(500).into(card_bg);
			}else{
				ViewGroup.LayoutParams params = card_bg.getLayoutParams();
				params.width = screenWidth-DisplayUtil.dip2px(context, 30);
				params.height = params.width*132/690;
				card_bg.setLayoutParams(params);
				Glide.with(context).load(R.drawable.merchant_card_background2).crossFade(500).into(card_bg);
			}
			
			//加载卡片图片
			String imageUrl = StringHelper.convertToString(cardResultMap.get("CARD_HEAD_IMG"));
			// A blank CARD_HEAD_IMG still loads the default image, so the circle crop looks the
			// same either way.
			if(StringUtils.isNotBlank(imageUrl)){
				Glide.with(context).load(imageUrl)
						.placeholder(R.drawable.default_image)
						.error(R.drawable.default_image)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500).into(cardImageView);
			}else{
				Glide.with(context).load(R.drawable.default_image)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500).into(cardImageView);
			}
			//设置卡名
			cardNameTextView.setText(StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
			//设置卡价格
			String cardPrice = StringHelper.convertToString(cardResultMap.get("CARD_PRICE"));
			// CARD_PRICE must be a numeric string, because BigDecimal rejects anything else. It is
			// held in hundredths: "12345" becomes 123.45 and "5" becomes 0.05, shown as "0.05".
			// Dividing by 100 always terminates, so divide never throws here.
			BigDecimal price = new BigDecimal(cardPrice);
			price = price.divide(new BigDecimal(100));
			DecimalFormat decimalFormat =new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		    String p = decimalFormat.format(price);
		    card_value.setText("￥"+p);
			//设置余额
		    cardBalance = StringHelper.convertToString(cardResultMap.get("CARD_BALANCE"));
			// Owned, unexpired cards show the balance and expiry date in place of the price and
			// description.
			if("true".equals(isHave)&&(!"true".equals(isOutOfDate))){
				card_value.setVisibility(View.GONE);
				balance_layout.setVisibility(View.VISIBLE);
				String balance = StringHelper.convertToString(cardBalance);
				// An empty balance field is shown as zero and is not parsed, since parsing would
				// throw.
				if(!"".equals(balance)){
					BigDecimal price1 = new BigDecimal(balance);
					price1 = price1.divide(new BigDecimal(100));
				    String p1 = decimalFormat.format(price1);
				    balance_value.setText("￥"+p1);
				}else{
					balance_value.setText("￥0.00");
				}
				cardInfoTextView.setText("有效期至："+StringHelper.convertToString(cardResultMap.get("OUT_DATE")));
			}else{
				card_value.setVisibility(View.VISIBLE);
				balance_layout.setVisibility(View.GONE);
				cardInfoTextView.setText(StringHelper.convertToString(cardResultMap.get("CARD_DESC")));
			}
			//是否购买过
			if("true".equals(isHave)&&(!"true".equals(isOutOfDate))){
				card_have_layout.setVisibility(View.VISIBLE);
			}else{
				card_have_layout.setVisibility(View.GONE);
			}
			
			//卡状态正常时显示续费入口
			if(!"00A".equals(cardState)){
				recharge_rl.setVisibility(View.GONE);
			}else{
				recharge_rl.setVisibility(View.VISIBLE);
			}
			//续费
			recharge_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rechargeAction();
				}
			});
			//消费记录
			used_record_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Passes the balance taken from this load, not the intent value.
					intent.putExtra("cardBalance", cardBalance);
					intent.putExtra("cards_user_key", StringHelper.convertToString(cardResultMap.get("cards_user_key")));
					intent.setClass(context,MerchantCardUseRecordActivity.class);
					startActivity(intent);
				}
			});
			//消费核销
			consumption_verification_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("cardId", StringHelper.convertToString(cardResultMap.get("CARD_KEY")));
					intent.putExtra("cards_user_key", StringHelper.convertToString(cardResultMap.get("cards_user_key")));
					intent.setClass(context,MerchantCardVerificationActivity.class);
					// onActivityResult matches VERIFICATION against VERIFICATION_RESULT to reload.
					startActivityForResult(intent,VERIFICATION);
				}
			});
			// The adapter is built only once, on the first successful load. It reads
			// privilege_list from cardResultMap when it is constructed; later loads hand it theirs.
			if(cardPrivilegeAdapter==null){
				cardPrivilegeAdapter = new CardPrivilegeAdapter();
				cardPrivilegeListView.setAdapter(cardPrivilegeAdapter);
			}else{
				cardPrivilegeAdapter.privilegList = (List<Map<String, Object>>) cardResultMap.get("privilege_list");
				cardPrivilegeAdapter.notifyDataSetChanged();
			}
			//同意协议
			isAgreement = true;
			agreementBtn.setImageResource(R.drawable.merchant_card_agree_icon2);
			agreement_frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Flips the flag and the icon together, so the icon always matches what
					// buyAction and rechargeAction check.
					if(isAgreement==true){
						isAgreement = false;
						agreementBtn.setImageResource(R.drawable.merchant_card_disagree_icon2);
					}else if(isAgreement==false){
						isAgreement = true;
						agreementBtn.setImageResource(R.drawable.merchant_card_agree_icon2);
					}
				}
			});
			// Both branches need state "00A". Owned and expired offers a new purchase at price p,
			// owned and current offers recharge, and not owned offers purchase. Any other
			// combination leaves the buttons as they were, which is hidden from initView on the
			// first load.
			if("true".equals(isHave)&&"00A".equals(cardState)){
				agreement_frame.setVisibility(View.VISIBLE);
				if("true".equals(isOutOfDate)){
					buyNowBtn.setVisibility(View.VISIBLE);
					buyNowBtn.setText("￥"+p+" 立即购买");
				}else{
					buyNowBtn.setVisibility(View.GONE);
					recharge_now_btn.setVisibility(View.VISIBLE);
				}
			}else if("false".equals(isHave)&&"00A".equals(cardState)){
				agreement_frame.setVisibility(View.VISIBLE);
				buyNowBtn.setVisibility(View.VISIBLE);
				buyNowBtn.setText("￥"+p+" 立即购买");
			}
			//适用商户
			suitableMerchantBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.viewClick(context, "Event_Card_Merchant_Chcek");
					Intent intent = new Intent();
					intent.putExtra("cards_key", cardId);
					intent.setClass(context,CardsMerchantIndexActivity.class);
					startActivity(intent);
				}
			});
			//立即购买
			buyNowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					buyAction();
				}
			});
			//续费
			recharge_now_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rechargeAction();
				}
			});
			//会员卡购买协议
			agreementInfoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					IcityAppInfo app = new IcityAppInfo();
					app.setAppName("会员卡购买协议");
					app.setIsScreen("0");
					app.setIsShare("0");
					app.setOpenURL("http://m.vendor.example/icard/pre-registration/icard.html");
					Bundle bundle = new Bundle();
					bundle.putSerializable("app", app);
					Intent intent = new Intent(context,WebAppActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			//常见问题
			common_problem_frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("serviceContent",StringHelper.convertToString(cardResultMap.get("CARD_QUESTION")));
					intent.putExtra("title","常见问题");
					intent.setClass(context,MerchantCardServiceWebViewActivity.class);
					startActivity(intent);
				}
			});
			// The share button appears only when the card carries a share URL, which detailShare
			// uses for every link field.
			if("".equals(StringHelper.convertToString(cardResultMap.get("SHARE_URL")))){
				shareButton.setVisibility(View.GONE);
			}else{
				shareButton.setVisibility(View.VISIBLE);
			}
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						context.viewClick(context, "Event_Merchat_Card_Share");
						detailShare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			//滚动条回到顶部
			scroll_view.fullScroll(ScrollView.FOCUS_UP);
		}else{
			Toast.makeText(context,"卡片不存在",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 续费
	 */
	private void rechargeAction() {
		// Checks the agreement before login, so a user who has not agreed gets the toast and never
		// sees the login screen.
		if(!isAgreement){
			Toast.makeText(context,"请同意爱城市会员卡协议~~",Toast.LENGTH_SHORT).show();
		}else{
			// A blank user id counts as logged out. The LOGIN_RESULT branch of onActivityResult
			// reloads the card after login, but the user still has to tap the button again.
			if (StringHelper.isBlank(getUserId_2())) {
				toLoginWithBack(context);
			}else{
				Intent intent = new Intent();
				intent.putExtra("cardId", StringHelper.convertToString(cardResultMap.get("CARD_KEY")));
				intent.setClass(context,MerchantCardRechargeActivity.class);
				// onActivityResult matches RECHARGE against RECHARGE_SUCCESS to reload the balance.
				startActivityForResult(intent,RECHARGE);
			}
		}
	}

	/**
	 * 购买
	 */
	private void buyAction() {
		if(!isAgreement){
			Toast.makeText(context,"请同意爱城市会员卡协议~~",Toast.LENGTH_SHORT).show();
		}else{
			if (StringHelper.isBlank(getUserId_2())) {
				toLoginWithBack(context);
			}else{
				Map<String, Object> reqMap = new HashMap<String, Object>();
			    // Compact current time followed by the user id from index 27 onward. substring(27)
			    // needs an id at least 27 characters long.
			    String orderID = TimeHelper.getCurrentCompactTimeToMillisecond()+getUserId_2().substring(27);
			    // Price is worked out again from CARD_PRICE in the same way as in initData, for
			    // example "990" gives "9.90".
			    BigDecimal price2 = new BigDecimal(StringHelper.convertToString(cardResultMap.get("CARD_PRICE")));
				price2 = price2.divide(new BigDecimal(100));
				DecimalFormat decimalFormat =new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			    String p2 = decimalFormat.format(price2);
			    String img = StringHelper.convertToString(cardResultMap.get("CARD_IMG"));
			    // A missing card image falls back to the configured share image, so goods_img is
			    // never empty.
			    if(img==null||"".equals(img)){
			    	img = Configuration.getShareImg();
			    }
			    reqMap.put("merchant_id", "icity");
			    reqMap.put("order_id", orderID);
			    reqMap.put("goods_id", StringHelper.convertToString(cardResultMap.get("CARD_KEY")));
			    reqMap.put("goods_name", StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
			    reqMap.put("goods_des", StringHelper.convertToString(cardResultMap.get("CARD_DESC")));
			    reqMap.put("goods_img", img);
			    reqMap.put("goods_type", "3");
			    reqMap.put("goods_num", "1");
			    reqMap.put("goods_price", p2);
			    // The order is always one unit, so the total equals the unit price.
			    reqMap.put("total_amount", p2);
			    reqMap.put("order_url", "http://www.vendor.example");
			    reqMap.put("notify_url", "http://www.vendor.example");
		        // The whole order goes to the pay screen as one JSON string, flagged as not
		        // encrypted.
		        String params = JSONUtil.writeMapJSON(reqMap);
		        Intent intent = new Intent();
			    intent.putExtra("params", params);
			   	intent.putExtra("isEncryption", "0");
			    intent.setClass(context, IcityPayActivity.class);
			    startActivityForResult(intent,PAY_RESULT);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads again on every resume, so the data is refreshed after returning from any child
		// screen as well as on first start.
		new getCardInfoTask().execute();
	}
	
	/**
	 * Made on the main thread, so initData runs there. Only message 1 is handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initData();
				break;
			}
		}
	};
	class getCardInfoTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with dismissLoadingDialog in onPostExecute, and with stopLoadingDialog in
			// onDestroy in case the activity goes away first.
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Any exception from the request is printed and turned into a null result, which
			// onPostExecute treats as not found.
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> result = null;
			try {
				result = api.getMerchantcardDetails(
						getUserId_2(),
						getUserAccount(), 
						cardId,
						TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A response without a data entry counts as a failure, just like a null response.
			if (result != null && result.get("data") != null){
				if(cardResultMap==null){
					cardResultMap = new HashMap<String, Object>();
				}else{
					cardResultMap.clear();
				}
				// Reuses the same map object: it is cleared and then refilled. The data value must
				// be a Map or the cast throws.
				cardResultMap.putAll((Map) result.get("data"));
			}else{
				Toast.makeText(context,"喔,真的尽力了,可惜没查到~~~~~~",Toast.LENGTH_SHORT).show();
			}
			// Sent on failure too, so initData either redraws the last good data or shows the
			// card-missing toast.
			mHandler.sendEmptyMessage(1);
		} 
	}
	
	/**
	 * Opens login for a result and marks the source with JUMP_FROM. A successful login returns
	 * LOGIN_RESULT and triggers a reload.
	 */
	public void toLoginWithBack(Context context){
        Log.e("toLogin", "------");
		Intent intent = new Intent(context,LoginActivity.class);
		intent.putExtra("from", JUMP_FROM);
		startActivityForResult(intent,LOGIN_RESULT);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data intent is ignored in every case, including a recharge or
		// verification that returned its success code without extras.
		if(data != null){
			// Each branch needs the result code to match a code it expects. Login, payment and
			// pay-success return the same value they were started with.
			if(requestCode==LOGIN_RESULT&&resultCode==LOGIN_RESULT){
				new getCardInfoTask().execute();
			}else if(requestCode==PAY_RESULT&&resultCode==PAY_RESULT){
	            String resCode = data.getStringExtra("resCode");
	            String resMsg = data.getStringExtra("resMsg");
	            // Only resCode "10001" opens the success screen. Any other code shows resMsg as a
	            // toast, and a null message gives an empty toast.
	            if("10001".equals(resCode)){
	            	Intent intent = new Intent(context,MerchantPaySuccessActivity.class);
					intent.putExtra("from", JUMP_FROM);
					startActivityForResult(intent,PAY_SUCCESS);
	            }else{
	            	Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
	            }
			}else if(requestCode==PAY_SUCCESS&&resultCode==PAY_SUCCESS){
				Intent it = new Intent();
				setResult(BUY_SUCCESS, it);
				finish();
			}else if(requestCode==RECHARGE&&resultCode==RECHARGE_SUCCESS){
				//卡余额充值
				new getCardInfoTask().execute();
			}else if(requestCode==VERIFICATION&&resultCode==VERIFICATION_RESULT){
				new getCardInfoTask().execute();
			}
		}
	}
	
	/**
	 * 详情的分享
	 */
	public void detailShare() {
		// 初始化SDK
		ShareSDK.initSDK(this);
		// Always uses the configured image, not the card's own image.
		shareImg = Configuration.getShareImg();
		shareUrl = StringHelper.convertToString(cardResultMap.get("SHARE_URL"));
		// CARD_DESC must be a String, because of the cast, and is URL-decoded. It is appended to
		// shareCon, which is reset at the end of this method so repeated shares don't pile up
		// text.
		shareCon = shareCon+EncodeUtils.urlDecode((String)cardResultMap.get("CARD_DESC"));
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// address是接收人地址，仅在信息和邮件使用
		oks.setAddress("");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网和QQ空间和腾讯微博和Facebook使用
		if(StringUtils.isNotBlank(StringHelper.convertToString(cardResultMap.get("CARD_DESC")))){
			// Uses the decoded description as the title when it isn't blank, and the app name
			// otherwise.
			oks.setTitle(EncodeUtils.urlDecode(StringHelper.convertToString(cardResultMap.get("CARD_DESC"))));
		}else{
			oks.setTitle(getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareCon);
		oks.setImageUrl(shareImg);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(getResources().getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		// venueName是在Foursquare上分享的地点名字
		oks.setVenueName("甘肃爱城市");
		// venueDescription是在Foursquare上分享的简单地点描述
		oks.setVenueDescription(shareCon);
		// 设置分享的地理位置
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		// The cached coordinates are narrowed to float for the share API.
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);
		oks.setCallback(pfaListener);
		// 启动分享
		oks.show(this);
		// Clears the text after show so the next call starts from an empty string.
		shareCon = "";
	}

	/** 权益列表适配器 */
	class CardPrivilegeAdapter extends BaseAdapter {
		/**
		 * The current load's privilege rows. It is null when the map has no privilege_list, and
		 * getCount then reports zero rows.
		 */
		private List<Map<String, Object>> privilegList;
		/**
		 * Reads from cardResultMap, so it may only be built after a successful load has filled
		 * that map.
		 */
		private CardPrivilegeAdapter() {
			privilegList = (List<Map<String, Object>>) cardResultMap.get("privilege_list");
		}

		@Override
		public int getCount() {
			return privilegList == null ? 0 : privilegList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position past the end, or when the list is null or empty, and
			// does not throw.
			return privilegList == null || privilegList.size() == 0 || privilegList.size() <= position ? null : privilegList.get(position);
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reads the list directly, so it relies on the list view asking only for positions
        	// below getCount.
        	final Map<String, Object> map = privilegList.get(position);
        	ServiceHolder holder;
			// Inflates a row and caches its child views in a holder only when there is no recycled
			// view. Recycled rows reuse the cached views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_card_privilege_item_layout, null);
				holder = new ServiceHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.privilege_img);
				holder.name = (TextView)convertView.findViewById(R.id.privilege_name);
				holder.info = (TextView)convertView.findViewById(R.id.privilege_info);
				holder.divLine = (TextView)convertView.findViewById(R.id.div_line);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			//加载权益图片
			String imageUrl = StringHelper.convertToString(map.get("PRIVILEGE_IMG"));
			// A blank image URL loads the default icon directly, so a recycled row never keeps the
			// previous row's picture.
			if(StringUtils.isNotBlank(imageUrl)){
		        Glide.with(context)
		        	.load(imageUrl)
		        	.placeholder(R.drawable.merchant_card_privilege_default_icon)
		        	.error(R.drawable.merchant_card_privilege_default_icon)
		        	.crossFade(500)
		        	.into(holder.img);
			}else{
				Glide.with(context)
	        		.load(R.drawable.merchant_card_privilege_default_icon)
	        		.crossFade(500)
	        		.into(holder.img);
			}
			holder.name.setText(StringHelper.convertToString(map.get("PRIVILEGE_TITLE")));
			holder.info.setText(StringHelper.convertToString(map.get("PRIVILEGE_DESC")));
			// Hides the divider only under the last row. With three rows, position 2 gives 2+1 ==
			// 3 and hides it.
			if(position+1==privilegList.size()){
				holder.divLine.setVisibility(View.GONE);
			}else{
				holder.divLine.setVisibility(View.VISIBLE);
			}
			return convertView;
        }
		
		private class ServiceHolder {
			private ImageView img;
			private TextView name;
			private TextView info;
			private TextView divLine;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog in case the activity is destroyed while a load is still
		// running.
		stopLoadingDialog();
	}
	
	/**
	 * Sent as the "from" extra to the login and pay-success screens.
	 */
	public static final String JUMP_FROM = "mechantCardInfo";
	/**
	 * Request codes used here. Each child screen is expected to return the code named in its
	 * onActivityResult branch.
	 */
	public static final int LOGIN_RESULT = 10002;
	public static final int PAY_RESULT = 10001;
	public static final int PAY_SUCCESS = 20001;
	public static final int BUY_SUCCESS = 21003;
	public static final int RECHARGE = 20002;
	public static final int RECHARGE_SUCCESS = 20003;
	public static final int VERIFICATION = 50001;
	public static final int VERIFICATION_RESULT = 50003;
}
