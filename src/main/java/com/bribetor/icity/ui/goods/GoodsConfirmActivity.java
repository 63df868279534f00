/*
 * Shows an order confirmation screen for one chosen specification of a commodity, lets the user
 * change the quantity and pick a delivery address, then starts payment. getInputData parses the
 * JSON intent extras into commodityInfoMap, tagMap and subList, and reads selectPosition, peisong
 * and count; initView then builds each screen section from that state. The count buttons change
 * count and call setPrice, which recomputes the goods, postage and total labels from the subList
 * entry at selectPosition. The pay button checks login and address, GetGoodsSub re-checks stock on
 * the server, and payMoney builds the request JSON for IcityPayActivity. onActivityResult handles
 * the address picker and the payment outcome.
 */
package com.bribetor.icity.ui.goods;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantPaySuccessActivity;
import com.bribetor.icity.ui.sys.AddressManageActivity;
import com.bribetor.icity.ui.sys.IcityPayActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GoodsConfirmActivity extends BaseActivity {

	/**
	 * Sent as the "from" extra to the address picker and to the success screen.
	 */
	public static final String JUMP_FROM = "GoodsConfirmActivity";
	/**
	 * Serves as both the request code and the expected result code for the payment screen;
	 * onActivityResult checks that both match.
	 */
	public static final int PAY_RESULT = 10001;
	/**
	 * Request code for the success screen. onActivityResult has no branch for it, and this
	 * activity finishes right after starting that screen.
	 */
	public static final int PAY_SUCCESS = 20001;
	/**
	 * Like PAY_RESULT, this is both the request code and the expected result code for the address
	 * picker.
	 */
	public static final int SELECT_ADDERSS_RESULT = 10003;
    private BaseActivity context;
    private TextView topTitle;
    private RelativeLayout top;
    private RelativeLayout consigneeAddrFrame;
    private RelativeLayout selectAddrFrame;
    private RelativeLayout consigneeFrame;
    private RelativeLayout infoFrame;
    private RelativeLayout bottemFrame;
    private ImageView choiseAddressBtn;
    private ImageView goodsPic;
    private ImageView zuobiaoImg;
    private TextView consigneeTel;
    private TextView consigneeTv;
    private TextView consignee_addr_tv;
	private TextView goodsNameTv;
	private TextView goodsTypeTv;
	private TextView priceTv;
	private TextView transportPriceTv;
	private TextView countTv;
	private TextView subBtn;
	private TextView addBtn;
	private TextView buyCountTv;
	private TextView peisongTv;
	private TextView goodsPriceTv;
	private TextView totalMoneyTv;
	private TextView payNowBtn;
	private TextView defaultAddrTag;
	private TextView noAddrShow; // 没有地址时显示
    
    /**
     * Specifications taken from tagMap's "commodity_sub_list". Every price, stock and key lookup
     * reads the entry at selectPosition.
     */
    List<Map<String,Object>> subList = new ArrayList<Map<String,Object>>();
    
    private String commodityInfoMapStr = "";
    private String tagMapStr = "";
    /**
     * Index into subList. The count buttons treat -1 as no specification chosen.
     */
    private int selectPosition = 0;
	/**
	 * Delivery mode code. "00A" is labelled 自提 (pickup) with zero postage, and "00B" is labelled
	 * 送货上门 (home delivery) and adds postage and needs an address.
	 */
	private String peisong = "";
	/**
	 * Quantity being bought. It drives the goods price, the postage formula and goods_num in the
	 * payment request.
	 */
	private int count = 0;
	private List<UserAddress> addressList;
	
    
    private Map<String,Object> commodityInfoMap = new HashMap<String,Object>();
    private Map<String,Object> tagMap = new HashMap<String,Object>();
	/**
	 * Set either by GetAddressData (the default address) or by the address picker result. For mode
	 * "00B" it must be non-null with a non-empty name before paying.
	 */
	private UserAddress selectAddr;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_confirm);
        context = this; 
        getInputData();
        initView();
    }

    /**
     * Both JSON extras are needed. When either is missing or empty, finish() is called, but the
     * method keeps going and reads the other extras.
     */
    private void getInputData() {
    	// 商品主信息
    	commodityInfoMapStr = getIntent().getStringExtra("commodityInfoMap");
    	if (commodityInfoMapStr != null && commodityInfoMapStr.length() != 0) {
    		Map<String,Object> map = JSONUtil.readJsonMapObject(commodityInfoMapStr);
			commodityInfoMap.putAll(map);
		} else {
			finish();
		}
    	// 具体商品信息
    	tagMapStr = getIntent().getStringExtra("tagMap");
    	if (tagMapStr != null && tagMapStr.length() != 0) {
    		Map<String,Object> map = JSONUtil.readJsonMapObject(tagMapStr);
			tagMap.putAll(map);
		} else {
			finish();
		}
    	selectPosition = StringHelper.convertToInt(getIntent().getStringExtra("selectPosition"));
    	peisong = getIntent().getStringExtra("peisong");
    	count = StringHelper.convertToInt(getIntent().getStringExtra("count"));
    	// The unchecked cast assumes the JSON parser yields a list of maps. If the key is absent,
    	// subList stays empty.
    	List<Map<String,Object>> list = (List<Map<String, Object>>) tagMap.get("commodity_sub_list");
    	subList.clear();
    	if (list != null && list.size() > 0) {
    		subList.addAll(list);
		}
    	
	}

	/**
	 * Order matters: initBottemView calls setPrice, which writes goodsPriceTv and
	 * transportPriceTv, so those views must be found first by the earlier init methods.
	 */
	private void initView() {
    	initTopView();
    	initAddrView();
    	initGoodsInfoView();
    	initBuyCountView();
    	initDeliveryView();
    	initGoodsPriceView();
    	initTransportPriceView();
    	initBottemView();
	}

	/**
	 * Postage is the base postage plus COMMODITY_SUB_SALE for each item beyond the first. For
	 * example, 1000 and 200 with count 3 give 10.00 + 2.00 × 2 = 12.00. Any mode other than "00A"
	 * or "00B" leaves the label untouched.
	 */
	private void initTransportPriceView() {
		transportPriceTv = (TextView) findViewById(R.id.transport_price_tv);
		if (peisong.equals("00A")) {
			transportPriceTv.setText("0");
		} else if (peisong.equals("00B")) {
			DecimalFormat df1 = new DecimalFormat("0.00");
			BigDecimal priceP = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_POSTAGE")));
			BigDecimal priceS = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_SALE")));
			// Amounts arrive in hundredths. Dividing by 100 is always exact because 100 has only
			// the factors 2 and 5, so BigDecimal.divide never throws here for lack of rounding.
			priceP = priceP.divide(new BigDecimal(100));
			priceS = priceS.divide(new BigDecimal(100));
			BigDecimal pirceT = priceP.add(priceS.multiply(new BigDecimal((count - 1))));
			String pT = df1.format(pirceT);
			transportPriceTv.setText("+￥" + pT);
		}
	}

	/**
	 * Line total is unit price times count. For example, 1990 with count 2 gives 19.90 × 2 =
	 * 39.80, shown as "￥39.80".
	 */
	private void initGoodsPriceView() {
		goodsPriceTv = (TextView) findViewById(R.id.goods_price_tv);
		BigDecimal priceNow = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_PRICE")));
		priceNow = priceNow.divide(new BigDecimal(100));
		BigDecimal price1 = priceNow.multiply(new BigDecimal(count));
		DecimalFormat df1 = new DecimalFormat("0.00");
		String p2 = df1.format(price1);
		goodsPriceTv.setText("￥" + p2);
	}

	private void initDeliveryView() {
		peisongTv = (TextView) findViewById(R.id.peisong_tv);
    	if (peisong.equals("00A")) {
    		peisongTv.setText("自提");
		} else if (peisong.equals("00B")) {
    		peisongTv.setText("送货上门");
		}
	}

	/**
	 * Both buttons re-read COMMODITY_SUB_STORE on each click, update the two count labels, and
	 * call setPrice so all amounts follow the new count. A grey background marks a button at its
	 * limit.
	 */
	private void initBuyCountView() {
		subBtn = (TextView) findViewById(R.id.sub_btn);
		buyCountTv = (TextView) findViewById(R.id.buy_count_tv);
		addBtn = (TextView) findViewById(R.id.add_btn);
		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectPosition == -1) {
					Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> map = subList.get(selectPosition);
					int maxCount = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
					// Decreasing stops at 1, and the minus button turns grey on reaching it. At 1
					// the count drops to 0 only when the stock is zero or less.
					if (count > 1) {
						count--;
						addBtn.setBackgroundResource(R.drawable.black_frame_white_backgroud_bg1);
						if (count == 1) {
							subBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
						}
					} else {
						if (maxCount <= 0) {
							count = 0;
							subBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
						}
					}
					buyCountTv.setText("" + count);
					countTv.setText("x" + count);
					setPrice(map);
				}
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectPosition == -1) {
					Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
				} else {
					// The count is raised first and then clamped. For example, with stock 3 and
					// count 3, a click gives 4, which is cut back to 3 with the plus button
					// greyed. With no stock at all, the count becomes 0.
					count++;
					subBtn.setBackgroundResource(R.drawable.black_frame_white_backgroud_bg1);
					Map<String, Object> map = subList.get(selectPosition);
					int maxCount = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
					if (maxCount == count) {
						addBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
					}
					if (count > maxCount) {
						if (maxCount > 0) {
							count = maxCount;
							addBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
						} else {
							count = 0;
						}
					}
					buyCountTv.setText("" + count);
					countTv.setText("x" + count);
					setPrice(map);
				}
			}
		});
		buyCountTv.setText("" + count);
	}

	/**
	 * Only the first image in COMMODITY_IMGS is loaded. Glide shows default_image while loading
	 * and on error; with no images, the view keeps its layout default.
	 */
	private void initGoodsInfoView() {
		infoFrame = (RelativeLayout) findViewById(R.id.info_frame);
		goodsPic = (ImageView) findViewById(R.id.goods_pic);
		goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
		goodsTypeTv = (TextView) findViewById(R.id.goods_type_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		countTv = (TextView) findViewById(R.id.count_tv);
		
		List<String> imgList = (List<String>) commodityInfoMap.get("COMMODITY_IMGS");
		if (imgList != null && imgList.size() > 0) {
			Glide.with(context).load(StringHelper.convertToString(imgList.get(0)))
			.placeholder(R.drawable.default_image)
			.error(R.drawable.default_image)
			.into(goodsPic);
		}
		goodsNameTv.setText(StringHelper.convertToString(commodityInfoMap.get("COMMODITY_NAME")));
		goodsTypeTv.setText(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_NAME")));
		BigDecimal priceNow = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_PRICE")));
		priceNow = priceNow.divide(new BigDecimal(100));
		DecimalFormat df1 = new DecimalFormat("0.00");
		String p1 = df1.format(priceNow);
		// The unit price here is shown without the "￥" prefix that the other amount labels use.
		priceTv.setText(p1);
		countTv.setText("x" + count);
	}
    /**
     * Starts with the no-address prompt shown. GetAddressData or a picker result later swaps in
     * the address frame.
     */
    private void initAddrView() {
    	zuobiaoImg = (ImageView) findViewById(R.id.zuobiao_img);
    	choiseAddressBtn = (ImageView) findViewById(R.id.choise_address_btn);
    	consigneeAddrFrame = (RelativeLayout) findViewById(R.id.consignee_addr_frame);
    	selectAddrFrame = (RelativeLayout) findViewById(R.id.shouhuodizhi_rv);
    	consigneeFrame = (RelativeLayout) findViewById(R.id.consignee_frame);
    	defaultAddrTag = (TextView) findViewById(R.id.default_addr_tag);
    	consigneeTv = (TextView) findViewById(R.id.consignee_tv);
    	consigneeTel = (TextView) findViewById(R.id.consignee_tel);
    	consignee_addr_tv = (TextView) findViewById(R.id.consignee_addr_tv);
    	noAddrShow = (TextView) findViewById(R.id.no_addr_show);
    	
    	noAddrShow.setVisibility(View.VISIBLE);
    	consigneeAddrFrame.setVisibility(View.GONE);
    	
    	selectAddrFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddressManageActivity.class);
				intent.putExtra("from", JUMP_FROM);
				startActivityForResult(intent, SELECT_ADDERSS_RESULT);
			}
		});
    	
    	// Pickup hides the address row and skips loading addresses; payMoney then uses a fixed
    	// pickup label instead of selectAddr.
    	if (peisong.equals("00A")) {
			selectAddrFrame.setVisibility(View.GONE);
		} else {
			new GetAddressData().execute(); 
		}
	}

	private void initTopView() {
    	top = (RelativeLayout) findViewById(R.id.top);
    	topTitle = (TextView) findViewById(R.id.top_title);
	}
    
	/**
	 * setPrice runs once here, so the total label is filled on entry from the initial count.
	 */
	private void initBottemView() {
		bottemFrame = (RelativeLayout) findViewById(R.id.bottem_frame);
		totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
		payNowBtn = (TextView) findViewById(R.id.pay_now_btn);
		setPrice(subList.get(selectPosition));
		payNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null user id sends the user to login instead of paying.
				String userId = context.getUserId_2();
				if ((userId == null) || "".equals(userId)) {
					context.toLogin(context);
				} else {
					// For home delivery, a missing address or one with an empty name blocks
					// payment.
					if(peisong.equals("00B")
							&& (selectAddr == null || "".equals(selectAddr.getName()))){
						Toast.makeText(context, "请选择收货地址", Toast.LENGTH_SHORT).show();
					} else {
						new GetGoodsSub().execute();
					}
				}
			}
		});
	}
	/**
	 * Recomputes goods, postage and total for the given specification. For example, price 1990,
	 * count 2, postage 1000 and sale 200 give goods 39.80, postage 10.00 + 2.00 × 1 = 12.00, and
	 * total 51.80. For "00A" the total is the goods amount only.
	 */
	private void setPrice(Map<String, Object> map) {
		BigDecimal priceNow = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_PRICE")));
		priceNow = priceNow.divide(new BigDecimal(100));
		BigDecimal price1 = priceNow.multiply(new BigDecimal(count));
		DecimalFormat df1 = new DecimalFormat("0.00");
		String p2 = df1.format(price1);
		goodsPriceTv.setText("￥" + p2);
		BigDecimal priceP = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_POSTAGE")));
		BigDecimal priceS = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_SALE")));
		priceP = priceP.divide(new BigDecimal(100));
		priceS = priceS.divide(new BigDecimal(100));
		if (peisong.equals("00A")) {
			transportPriceTv.setText("0");
			totalMoneyTv.setText("实付款:" + p2);
		} else if (peisong.equals("00B")) {
			BigDecimal pirceT = priceP.add(priceS.multiply(new BigDecimal((count - 1))));
			String pT = df1.format(pirceT);
			transportPriceTv.setText("+￥" + pT);
			BigDecimal  total = price1.add(pirceT);
			String pTotal = df1.format(total);
			totalMoneyTv.setText("实付款:" + pTotal);
		}
	}
    
    
    
	/**
	 * Fetches the current stock of the selected specification just before paying. The request
	 * fails on an exception, or on a res_code that is blank or not "0". In that case the result is
	 * null and the user is asked to try again.
	 */
	class GetGoodsSub extends AsyncTask<String, Void, Map<String, Object>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// The request sends the user id, account, current time and the key of the selected
			// specification.
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> rsMap = null;
			try {
				String commodity_sub_key = StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_KEY"));
				rsMap = api.getGoodsSub(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), commodity_sub_key);
				String resultCode = StringHelper.convertToString(rsMap.get("res_code"));
				if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
					Log.e("GetGoodsSub", StringHelper.convertToString(rsMap.get("res_msg")));
					rsMap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rsMap = null;
			}
			return rsMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((result != null) && !result.isEmpty()) {
				// A successful response must contain a "commodity_sub" map; its
				// COMMODITY_SUB_STORE is the current server stock.
				Map<String,Object> map = (Map<String, Object>) result.get("commodity_sub");
				int count1 = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
				// Payment goes ahead only if at least one item is chosen and the server stock
				// still covers the chosen count. Otherwise the user is asked to choose again.
				if (count > 0 && count1 >= count) {
					payMoney();
				} else {
					Toast.makeText(context, "库存数量不足,请重新选取", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
    
	/**
	 * Handles two callers, and each branch needs the request code and the result code to be equal.
	 * An address result must carry a serializable "userAddress" extra; a payment result carries
	 * "resCode" and "resMsg".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==SELECT_ADDERSS_RESULT &&resultCode==SELECT_ADDERSS_RESULT){
			Log.e("SELECT_ADDERSS_RESULT", getUserAccount());
			UserAddress userAddress = (UserAddress) data.getSerializableExtra("userAddress");
        	noAddrShow.setVisibility(View.GONE);
        	consigneeAddrFrame.setVisibility(View.VISIBLE);
        	// The default tag is shown only when the picked address is the user's default.
        	if (userAddress.isDefault()) {
        		defaultAddrTag.setVisibility(View.VISIBLE);
			} else {
				defaultAddrTag.setVisibility(View.GONE);
			}
        	consigneeTv.setText("收货人: " + userAddress.getName());
        	consignee_addr_tv.setText(userAddress.getCity() + " " +userAddress.getAddress());
        	consigneeTel.setText(userAddress.getMobile());
        	selectAddr = userAddress;
		} else if(requestCode==PAY_RESULT &&resultCode==PAY_RESULT){
			String resCode = data.getStringExtra("resCode");
			String resMsg = data.getStringExtra("resMsg");
			// Only resCode "10001" counts as paid. It opens the success screen and closes this
			// one; any other code just shows resMsg.
			if("10001".equals(resCode)){
				Intent intent = new Intent(context, MerchantPaySuccessActivity.class);
				intent.putExtra("from", JUMP_FROM);
				startActivityForResult(intent, PAY_SUCCESS);
				finish();
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Recomputes the total with the same formula as setPrice instead of reading the labels, and
	 * passes it as a BigDecimal in yuan alongside the unit price.
	 */
	private void payMoney() {
		Map<String,Object> reqMap = new HashMap<String, Object>();
		// The order id is a compact timestamp to the millisecond plus the user id from index 27
		// on. The user id must have at least 27 characters, or substring throws.
		String orderID = TimeHelper.getCurrentCompactTimeToMillisecond() + getUserId_2().substring(27);
		BigDecimal price2 = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_PRICE")));
		price2 = price2.divide(new BigDecimal(100));
		BigDecimal totalAmount = price2.multiply(new BigDecimal(count));
		BigDecimal priceP = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_POSTAGE")));
		BigDecimal priceS = new BigDecimal(StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_SALE")));
		priceP = priceP.divide(new BigDecimal(100));
		priceS = priceS.divide(new BigDecimal(100));
		// 送货上门时加上运费
		if (peisong.equals("00B")) {
			BigDecimal pirceT = priceP.add(priceS.multiply(new BigDecimal(count - 1)));
			totalAmount = totalAmount.add(pirceT);
		}
		
		String img = "";
		List<String> list = (List<String>) commodityInfoMap.get("COMMODITY_IMGS");
		if (list != null && list.size() > 0) {
			img = list.get(0);
		}
		// Falls back to the configured share image when the commodity has no usable first image.
		if (img==null||"".equals(img)) {
			img = Configuration.getShareImg();
		}
		String addr;
		if (peisong.equals("00A")) {
			addr = "自提";
		} else {
			// The address is "name,mobile,cityaddress"; city and street are joined with no
			// separator here.
			addr = selectAddr.getName() +","+selectAddr.getMobile() 
			        + "," + selectAddr.getCity() + selectAddr.getAddress();
		}
		
		String goodsNameTemp = StringHelper.convertToString(commodityInfoMap.get("COMMODITY_NAME"));
		// The goods name becomes "commodity name(specification name)".
		goodsNameTemp = goodsNameTemp + "("
				+ StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_NAME")) + ")";
		
		reqMap.put("merchant_id", StringHelper.convertToString(commodityInfoMap.get("COMMODITY_MERCHANT_ID")));
		reqMap.put("order_id", orderID);
		reqMap.put("goods_id", StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_KEY")));
		reqMap.put("goods_name", goodsNameTemp);
		reqMap.put("goods_des", StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_NAME")));
		reqMap.put("goods_img", img);
		reqMap.put("goods_type", "4");
		reqMap.put("goods_num", "" + count);
		reqMap.put("goods_price", price2);
		reqMap.put("total_amount", totalAmount);
		reqMap.put("receive_address", addr);
		reqMap.put("order_url", "http://www.shop.example");
		reqMap.put("notify_url", "http://www.shop.example");
		// The parameters go to the payment screen as one JSON string, with "isEncryption" set to
		// the string "0".
		String params = JSONUtil.writeMapJSON(reqMap);
		Intent intent = new Intent();
		intent.putExtra("params", params);
		intent.putExtra("isEncryption", "0");
		intent.setClass(context, IcityPayActivity.class);
		startActivityForResult(intent, PAY_RESULT);
	}
	
	
	/**
	 * Loads the user's addresses off the UI thread and shows the first one marked default.
	 * addressList is reused, cleared before each load, and left empty when the request throws. If
	 * no address is the default, the no-address prompt stays visible and selectAddr stays as it
	 * was.
	 */
	private class GetAddressData extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			if (addressList == null) {
				addressList = new ArrayList<UserAddress>();
			} else {
				addressList.clear();
			}
			try {
				List<UserAddress> list = api.getAddressList(getUserId_2());
				addressList.addAll(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			for (int i = 0; i < addressList.size(); i++) {
				UserAddress userAddress = addressList.get(i);
				if (userAddress.isDefault()) {
					noAddrShow.setVisibility(View.GONE);
					consigneeAddrFrame.setVisibility(View.VISIBLE);
					defaultAddrTag.setVisibility(View.VISIBLE);
					consigneeTv.setText("收货人: " + userAddress.getName());
					consignee_addr_tv.setText(userAddress.getCity() + " " +userAddress.getAddress());
					consigneeTel.setText(userAddress.getMobile());
					selectAddr = userAddress;
					break;
				}
			}
        }
	}

}
