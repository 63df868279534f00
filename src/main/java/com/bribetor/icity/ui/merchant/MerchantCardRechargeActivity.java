/*
 * Shows one merchant card's details, lets the user pick a recharge amount from the card's amount
 * list and starts payment for it. Card data comes either as a JSON string extra or from a
 * background fetch by card id. Both paths fill cardResultMap and then post message 1, so initData
 * binds the views from that shared map. The selected tile index (choisePosition) and the chosen
 * amount (rechargeValue) are shared between the grid's click listener, the adapter and the
 * recharge button. Payment results come back through onActivityResult in two steps: pay screen,
 * then success screen, then this activity finishes with a result.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoScrollGridView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.commons.lang.StringUtils;

/**
 *   *商户卡详情及充值页面
 */
public class MerchantCardRechargeActivity extends BaseActivity {
	/**
	 * Sent as the "from" extra both to the success screen and in the result handed back to this
	 * activity's caller.
	 */
	public static final String JUMP_FROM = "mechantRechargeInfo" ;
	private BaseActivity context;
	private TextView centerTitle;
	private ImageView cardImageView;
	private ImageView card_bg;
	private TextView cardNameTextView;
	private TextView card_name1;
	private TextView cardInfoTextView;
	private TextView card_info1;
	private TextView balance_value;
	private NoScrollGridView rechargeValueGridview;
	private TextView rechargeValueTextView;
	private TextView rechargeBtn;
	private String cardId;
	/**
	 * Card fields keyed by the server's names; initData, the adapter and every click handler read
	 * from it, so it must be filled before initData runs.
	 */
	private Map<String,Object> cardResultMap;
	private int screenHeight;
	private int screenWidth;
	private LayoutInflater mInflater;
	private CardRechargeValueAdapter cardRechargeValueAdapter;
	/**
	 * Selected amount in yuan (pay_amount divided by 100); sent as both goods_price and
	 * total_amount.
	 */
	private BigDecimal rechargeValue;
	private RelativeLayout cardInfoFrame;
	private RelativeLayout rechargeNowFrame;
	
	/**
	 * Used as the request code, and also expected back as the result code from the pay screen.
	 */
	public static final int PAY_RESULT = 10001;
    /**
     * Used as the request code, and also expected back as the result code from the success screen.
     */
    public static final int PAY_SUCCESS = 20001;
    
	/**
	 * Created on the main thread, so message 1 runs initData there whichever loading path posted
	 * it.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					initData();
				break;
			}
		}
	};
	
	/**
	 * Index into amountList of the highlighted tile; 0 matches initData preselecting the first
	 * amount.
	 */
	private int choisePosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_card_recharge_layout);
		
		context = this;
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;     // 屏幕高度（像素）
        screenWidth = metric.widthPixels;       // 屏幕宽度（像素）
		
		// The branch below treats an empty cardId as "no id given".
		cardId = StringHelper.convertToString(getIntent().getStringExtra("cardId"));
		
		String temp = getIntent().getStringExtra("cardResultMap");
		cardResultMap = new HashMap<String, Object>();
		// With no JSON extra the map stays empty, which the branch below uses to decide whether to
		// fetch.
		if(temp!=null){
			cardResultMap.putAll(JSONUtil.readJsonMapObject(temp));;
		}
		
		initView();
		
		// Empty id with card data binds at once. Any non-empty id fetches from the server, and a
		// successful fetch replaces the passed map. Empty id with no data closes the page.
		if("".equals(cardId) && cardResultMap.size()>0){
			mHandler.sendEmptyMessage(1);
		}else{
			if(!"".equals(cardId)){
				new getCardInfoTask().execute();
			}else{
				finish();
			}
		}
	}
	
	private void initView(){
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		
		cardImageView = (ImageView) findViewById(R.id.card_img);
		
		card_bg = (ImageView)findViewById(R.id.card_bg);
		
		cardNameTextView = (TextView) findViewById(R.id.card_name);
		
		card_name1 = (TextView) findViewById(R.id.card_name1);
		
		cardInfoTextView = (TextView) findViewById(R.id.card_info);
		
		card_info1 = (TextView) findViewById(R.id.card_info1);
		
		balance_value = (TextView) findViewById(R.id.balance_value);
		
		rechargeValueGridview = (NoScrollGridView) findViewById(R.id.recharge_value_gridview);
		
		rechargeValueTextView = (TextView) findViewById(R.id.recharge_value);
		
		rechargeBtn = (TextView) findViewById(R.id.recharge_btn);
		
		cardInfoFrame = (RelativeLayout) findViewById(R.id.card_info_frame);
		
		rechargeNowFrame = (RelativeLayout) findViewById(R.id.recharge_now_frame);
	}
	
	private void initData(){
		centerTitle.setText(StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
		
		// Width is the screen width minus 30dp, and height keeps a 132:690 ratio. For example,
		// 1080px at density 3 gives 1080-90=990 wide and 990*132/690=189 high, using integer
		// division.
		ViewGroup.LayoutParams cardImage_lp = card_bg.getLayoutParams();
		cardImage_lp.width = screenWidth - DisplayUtil.dip2px(context, 30);
		cardImage_lp.height = cardImage_lp.width * 132 / 690;
		card_bg.setLayoutParams(cardImage_lp);
		
		String imageUrl = StringHelper.convertToString(cardResultMap.get("CARD_HEAD_IMG"));
		// A blank URL falls back to the bundled default image with the same rounded corners.
		if(StringUtils.isNotBlank(imageUrl)){
			Glide.with(context).load(imageUrl)
	    	.placeholder(R.drawable.circle_default).error(R.drawable.circle_default)
	    	.bitmapTransform(new RoundedCornersTransformation(context,
	    			DisplayUtil.dip2px(context, 30), 0, RoundedCornersTransformation.CornerType.ALL))
	    	.crossFade(500).into(cardImageView);
		}else{
			Glide.with(context).load(R.drawable.merchant_card_default_img)
	    	.bitmapTransform(new RoundedCornersTransformation(context,
	    			DisplayUtil.dip2px(context, 30), 0, RoundedCornersTransformation.CornerType.ALL))
	    	.crossFade(500).into(cardImageView);
		}
		
		card_name1.setText(StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
		
		card_info1.setText("有效期至："+StringHelper.convertToString(cardResultMap.get("OUT_DATE")));
		
		
		// The balance arrives in cents. For example, "1250" divided by 100 is 12.5, which
		// DecimalFormat("0.00") shows as "¥12.50". A missing value shows "¥0.00".
		String cardBalance = StringHelper.convertToString(cardResultMap.get("CARD_BALANCE")) ;
		String balance=StringHelper.convertToString(cardBalance);
		if(!"".equals(balance)){
			//转成元
			BigDecimal card_balance = new BigDecimal(balance);
			card_balance = card_balance.divide(new BigDecimal(100)) ;
			//保留2位小数
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			String b = decimalFormat.format(card_balance);
			balance_value.setText("¥"+b);
		}else{
			balance_value.setText("¥0.00");
		}
		
		cardNameTextView.setText(StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
		
		cardInfoTextView.setText(StringHelper.convertToString(cardResultMap.get("CARD_DESC")));
		
		// amountList must exist and have at least one entry. Its first entry is the initial
		// selection, matching choisePosition 0. BigDecimal keeps the minimal exact scale, so
		// "5000" shows "¥50" and "1250" shows "¥12.5".
		List<Map<String,Object>> amountList = (List<Map<String,Object>>)cardResultMap.get("amountList");
		Map<String,Object> map = amountList.get(0);
		rechargeValue = new BigDecimal(StringHelper.convertToString(map.get("pay_amount")));
		rechargeValue = rechargeValue.divide(new BigDecimal(100)) ;
		rechargeValueTextView.setText("¥"+rechargeValue);
		
		cardRechargeValueAdapter = new CardRechargeValueAdapter();
		rechargeValueGridview.setAdapter(cardRechargeValueAdapter);
		
		rechargeValueGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Records the tapped index and recomputes the amount from the same list.
				// notifyDataSetChanged then redraws the tiles so the highlight moves.
				choisePosition = position;
				List<Map<String,Object>> amountList = (List<Map<String,Object>>)cardResultMap.get("amountList");
				Map<String,Object> map = amountList.get(position);
				BigDecimal rechargePrice = new BigDecimal(StringHelper.convertToString(map.get("pay_amount")));
				rechargeValue = rechargePrice.divide(new BigDecimal(100));
				rechargeValueTextView.setText("¥"+String.valueOf(rechargeValue));
				
				cardRechargeValueAdapter.notifyDataSetChanged();
			}
		});
		
		//判断卡状态决定充值按钮是否显示
		String card_state = StringHelper.convertToString(cardResultMap.get("CARD_STATUS"));
		 // This status hides the whole recharge area, so no payment can be started.
		 if("00B".equals(card_state)){
			 rechargeNowFrame.setVisibility(View.GONE);
		 }
		
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a user id the login screen opens instead of payment.
				if(StringHelper.isBlank(getUserId_2())){
					toLogin(context);
				}else{
					Map<String, Object> reqMap = new HashMap<String, Object>();
					// Order id is the compact current time followed by the first 27 characters of
					// the user id. The user id must be at least 27 characters long or substring
					// throws.
					String orderID = TimeHelper.getCurrentCompactTimeToMillisecond()+getUserId_2().substring(0,27);
					reqMap.put("merchant_id", "icity");
					reqMap.put("order_id", orderID);
					reqMap.put("goods_id", StringHelper.convertToString(cardResultMap.get("cards_user_key")));
					reqMap.put("goods_name", StringHelper.convertToString(cardResultMap.get("CARD_NAME")));
					reqMap.put("goods_des", StringHelper.convertToString(cardResultMap.get("CARD_DESC")));
					reqMap.put("goods_img", StringHelper.convertToString(cardResultMap.get("CARD_IMG")));
					reqMap.put("goods_type", "31");
					reqMap.put("goods_num", "1");
					// The amount goes out in yuan as BigDecimal text, for example "50" or "12.5".
					reqMap.put("goods_price",rechargeValue.toString());
					reqMap.put("total_amount",rechargeValue.toString());
					reqMap.put("order_url", "http://www.shop-notify.example");
					reqMap.put("notify_url", "http://www.shop-notify.example");

					// The order is serialized to JSON and passed unencrypted ("0"). The outcome
					// returns to onActivityResult under PAY_RESULT.
					String params = JSONUtil.writeMapJSON(reqMap);
		        	Intent intent = new Intent();
					intent.putExtra("params", params);
					intent.putExtra("isEncryption", "0");
					intent.setClass(context, IcityPayActivity.class);
					startActivityForResult(intent,PAY_RESULT);
				}
			}
		});
		
		// Opens the card's FAQ HTML (CARD_QUESTION) in the rich-text web view page.
		cardInfoFrame.setOnClickListener(new View.OnClickListener() {	//常见问题
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("serviceContent", StringHelper.convertToString(cardResultMap.get("CARD_QUESTION")));
				intent.putExtra("title", "常见问题");
				intent.setClass(context, MerchantCardServiceWebViewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A null result intent, such as when the user backs out, is ignored.
		if(data != null){
			// Only resCode "10001" leads to the success screen; any other code shows resMsg as a
			// toast.
			if(requestCode == PAY_RESULT && resultCode == PAY_RESULT){
				String resCode = data.getStringExtra("resCode");
				String resMsg = data.getStringExtra("resMsg");
				if("10001".equals(resCode)){
					Intent intent = new Intent(context,MerchantPaySuccessActivity.class);
					intent.putExtra("from", JUMP_FROM);
					startActivityForResult(intent,PAY_SUCCESS);
				}else{
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			}else if(requestCode == PAY_SUCCESS && resultCode == PAY_SUCCESS){
				Intent it = new Intent();
	        	it.putExtra("from", JUMP_FROM);
	        	setResult(20003, it);
				finish();
			}
		}
	}
	
	
	/**
	 * Shows the loading dialog on the main thread, fetches the card details off it, then applies
	 * the result on the main thread.
	 */
	class getCardInfoTask extends AsyncTask<String, Void, Map<String,Object>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String,Object> doInBackground(String... params) {
			Log.e("getCardInfoTask", "doInBackground...");
			Map<String,Object> result=null;
			IcityDataApi api = new IcityDataApi();
			try {
				// Any exception leaves result null, which onPostExecute turns into the "not found"
				// toast.
				result = api.getMerchantcardDetails(getUserId_2(), getUserAccount(), cardId, TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Map<String,Object> result) {
			super.onPostExecute(result);
			// Only a non-null "data" entry replaces the map contents; otherwise the current map is
			// kept untouched.
			if (result != null && result.get("data") != null) {
				if(cardResultMap==null){
					cardResultMap=new HashMap<String,Object>();
				}else{
					cardResultMap.clear();
				}
				cardResultMap.putAll((Map<String,Object>)result.get("data"));
				// Binding goes through the same handler message as intent-supplied data.
				mHandler.sendEmptyMessage(1);
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed on both success and failure.
			dismissLoadingDialog();
		}
	}
	
	/**
	 * Takes the amountList reference once at construction. initData builds a new adapter on each
	 * bind, so each bind sees the current list.
	 */
	class CardRechargeValueAdapter extends BaseAdapter{
		private List<Map<String, Object>> valueList;
        private CardRechargeValueAdapter(){
        	valueList = (List<Map<String, Object>>)cardResultMap.get("amountList");
        }
		@Override
		public int getCount() {
			return valueList==null ? 0 : valueList.size();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return valueList==null || valueList.size()==0 ? null :
				( valueList.size() > position ? valueList.get(position) : null );
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Safe to index here because getCount returns 0 for a null list, so getView is then
			// never called.
			Map<String, Object> map = valueList.get(position);
			ServiceHolder holder = null;
			// The first inflation caches the child views in a holder tag; recycled views reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_card_recharge_value_item_layout, null);
				holder = new ServiceHolder();
				holder.value_frame = (RelativeLayout) convertView.findViewById(R.id.value_frame);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.extend_day = (TextView) convertView.findViewById(R.id.extend_day);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}
			
			//转成元
			BigDecimal card_balance = new BigDecimal(StringHelper.convertToString(map.get("pay_amount")));
			card_balance = card_balance.divide(new BigDecimal(100)) ;
			holder.value.setText(card_balance+"元");
			
			holder.extend_day.setText("有效期延长"+StringHelper.convertToString(map.get("useful_day"))+"天");
			
			// The selected tile gets the filled orange background with white text; the others get
			// an orange outline with orange text.
			if(choisePosition == position){
				holder.value_frame.setBackgroundResource(R.drawable.orange_color_white_char_btn_bg);
				holder.value.setTextColor(getResources().getColor(R.color.white));
				holder.extend_day.setTextColor(getResources().getColor(R.color.white));
			}else{
				holder.value_frame.setBackgroundResource(R.drawable.orange_frame_white_bg_orang_char_bg);
				holder.value.setTextColor(getResources().getColor(R.color.color_255_102_0));
				holder.extend_day.setTextColor(getResources().getColor(R.color.color_255_102_0));
			}
			
			return convertView;
		}
		
		private class ServiceHolder {
			private RelativeLayout value_frame;
			private TextView value;
			private TextView extend_day;
		}
	}
}
