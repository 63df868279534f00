/*
 * Shows one goods card, lets the user pick a quantity and, where the goods have sub-items, a
 * sub-item, then requests a payment page. The goods map comes from a "goodsInfo"
 * SerializableHashMap extra or, when a "goodsId" extra exists, from CardClient on a background
 * task. Either way initView sets up views, getGoodsInfo copies the chosen item into price, stock
 * and text fields, and bindingView renders them. The buy button runs AsyGoodsBuy, which sends
 * those fields with Cache user data to OrderClient and opens PayWebActivity. Both tasks store
 * their response in the shared resInfo field.
 */
package com.cyvotix.ui.goodsCard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.adapter.GoodsCardGridAdapter;
import com.cyvotix.client.CardClient;
import com.cyvotix.client.OrderClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.SerializableHashMap;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.view.CustomProgressDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GoodsCardActivity extends BaseActivity {
	private ImageView v_img_goods;// 商品图片
	private TextView v_goods_name, v_goods_old_price, v_goods_price, v_goods_num, v_goods_sum, v_goods_content;
	private ImageView v_button_minus, v_button_add;// 减少商品数量，增加商品数量按钮

	private List<Map<String, Object>> childGoodsInfo;// 子商品列表
	private Map<String, Object> goodsInfo;

	private GridView goodsGridView;
	private LinearLayout layout_goods_child;

	/**
	 * Chosen quantity, kept between 1 and goodsMaxNum by the minus and add buttons; getGoodsInfo
	 * resets it to 1.
	 */
	private int goodsNum = 1;
	/**
	 * Stock cap read from the item's "goodsNum" entry. With a cap of 0 the add button only shows a
	 * toast and the buy button does nothing, since the quantity 1 exceeds it.
	 */
	private int goodsMaxNum = 1;
	private Double goodsSum;
	private Double goodsPrice;
	private Double goodsOldPrice;
	/**
	 * Always two decimals; the display code strips a ".00" ending. Example: 5.0 formats as "5.00"
	 * and shows as "5", while 2.5 shows as "2.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");

	private Context mContext;
	private String goodsId = "";
	private String goodsName = "";
	private String haveChild = "0";
	private String goodsUrl = "";
	private String goodsContent = "";
	/**
	 * Position of the chosen sub-item in childGoodsInfo; used only when haveChild is "1".
	 */
	private int childIndex = 0;
	protected Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_card);
		activity = this;
		mContext = this;

		Intent intent = getIntent();
		// A goodsId extra takes priority, and then the views are set up only after
		// AsyGoodsCardInfo delivers the data. Otherwise the map is read straight from the intent.
		if (intent.getStringExtra("goodsId") != null) {
			goodsId = "" + intent.getStringExtra("goodsId");
			new AsyGoodsCardInfo().execute("");
		} else {
			SerializableHashMap serializableMap=(SerializableHashMap) intent.getExtras().get("goodsInfo");
			goodsInfo = serializableMap.getMap();
			initView();
			getGoodsInfo();
			// getGoodsInfo has already finished the activity when the map is null, so binding is
			// skipped.
			if (goodsInfo != null) {
				bindingView();
			}
		}
	}

	private void initView() {
		// Calls loadCache when no user id is held in Cache; the order request later sends
		// Cache.USER_ID, USER_ACCOUNT, USER_MDN and AREA_CODE.
		if (Cache.USER_ID == null || Cache.USER_ID.equals("")) {
			loadCache();
		}

		LinearLayout back = (LinearLayout) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		v_img_goods = (ImageView) findViewById(R.id.img_goods);
		v_goods_name = (TextView) findViewById(R.id.goods_name);
		v_goods_old_price = (TextView) findViewById(R.id.goods_old_price);
		v_goods_price = (TextView) findViewById(R.id.goods_price);
		v_goods_num = (TextView) findViewById(R.id.goods_num);
		v_goods_sum = (TextView) findViewById(R.id.goods_sum);
		v_goods_content = (TextView) findViewById(R.id.goods_content);
		v_button_minus = (ImageView) findViewById(R.id.button_minus);
		v_button_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps down only while above 1 and disables the button on reaching 1. Example:
				// price 2.5 at quantity 3 drops to 2, giving 5.0, shown as "5".
				if (goodsNum > 1) {
					goodsNum -= 1;
					goodsSum = goodsPrice * goodsNum;
					v_goods_num.setText("" + goodsNum);
					if (goodsNum == 1) {
						v_button_minus.setEnabled(false);
					}
					String sgoodsPrice = df.format(goodsSum);
					if (sgoodsPrice.endsWith(".00") || sgoodsPrice.endsWith(".0")) {
						sgoodsPrice = sgoodsPrice.substring(0, sgoodsPrice.indexOf("."));
					}
					v_goods_sum.setText(sgoodsPrice);
				}
			}
		});

		v_button_add = (ImageView) findViewById(R.id.button_add);
		v_button_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps up only while below goodsMaxNum, and re-enables minus since the quantity
				// is now at least 2.
				if (goodsMaxNum > goodsNum) {
					goodsNum += 1;
					v_goods_num.setText("" + goodsNum);
					v_button_minus.setEnabled(true);
					goodsSum = goodsPrice * goodsNum;
					String sgoodsPrice = df.format(goodsSum);
					if (sgoodsPrice.endsWith(".00") || sgoodsPrice.endsWith(".0")) {
						sgoodsPrice = sgoodsPrice.substring(0, sgoodsPrice.indexOf("."));
					}
					v_goods_sum.setText(sgoodsPrice);
				} else {
					showToast("已经被你全买了哦！",2000);
				}
			}
		});

		TextView btn_buy = (TextView) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Orders only a quantity from 1 up to the stock cap.
				if (goodsMaxNum >= goodsNum && goodsNum > 0) {
					new AsyGoodsBuy().execute("");
				}
			}
		});

		goodsGridView = (GridView) findViewById(R.id.goodsGridView);
		goodsGridView.setFocusable(false);
		// A transparent selector, so the grid draws no default press highlight.
		goodsGridView.setSelector(new ColorDrawable(0x0));
		layout_goods_child = (LinearLayout) findViewById(R.id.layout_goods_child);
	}

	private void getGoodsInfo() {
		if (goodsInfo != null) {
			// String concatenation turns a missing entry into "null", so a missing price, old
			// price or stock makes parseDouble or parseInt throw NumberFormatException.
			haveChild = "" + goodsInfo.get("haveChild");
			childGoodsInfo = (List<Map<String, Object>>) goodsInfo.get("goodsList");
			goodsNum = 1;
			// With haveChild "1" and a child list, every field comes from the child at childIndex;
			// otherwise all come from the top-level map.
			if (haveChild.equals("1") && childGoodsInfo != null) {
				goodsId = "" + childGoodsInfo.get(childIndex).get("goodsId");
				goodsName = "" + childGoodsInfo.get(childIndex).get("goodsName");
				goodsUrl = "" + childGoodsInfo.get(childIndex).get("imgUrl");
				goodsOldPrice = Double.parseDouble("" + childGoodsInfo.get(childIndex).get("oldPrice"));
				goodsPrice = Double.parseDouble("" + childGoodsInfo.get(childIndex).get("price"));
				goodsContent = "" + childGoodsInfo.get(childIndex).get("remarks");
				goodsMaxNum = Integer.parseInt("" + childGoodsInfo.get(childIndex).get("goodsNum"));
			} else {
				goodsId = "" + goodsInfo.get("goodsId");
				goodsName = "" + goodsInfo.get("goodsName");
				goodsUrl = "" + goodsInfo.get("imgUrl");
				goodsOldPrice = Double.parseDouble("" + goodsInfo.get("oldPrice"));
				goodsPrice = Double.parseDouble("" + goodsInfo.get("price"));
				goodsContent = "" + goodsInfo.get("remarks");
				goodsMaxNum = Integer.parseInt("" + goodsInfo.get("goodsNum"));
			}
			// Quantity was reset to 1 above, so the total starts at the unit price.
			goodsSum = goodsPrice * 1;
		} else {
			showToast("商品信息错误！",2000);
			finish();
		}
	}

	private void bindingView() {
		v_goods_name.setText(goodsName);
		String sgoodsPrice = df.format(goodsOldPrice);
		if (sgoodsPrice.endsWith(".00") || sgoodsPrice.endsWith(".0")) {
			sgoodsPrice = sgoodsPrice.substring(0, sgoodsPrice.indexOf("."));
		}
		v_goods_old_price.setText("¥" + sgoodsPrice);
		// Adds strike-through to the old price while keeping the view's other paint flags.
		v_goods_old_price.getPaint().setFlags(v_goods_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		sgoodsPrice = df.format(goodsPrice);
		if (sgoodsPrice.endsWith(".00") || sgoodsPrice.endsWith(".0")) {
			sgoodsPrice = sgoodsPrice.substring(0, sgoodsPrice.indexOf("."));
		}
		v_goods_price.setText("¥" + sgoodsPrice);
		sgoodsPrice = df.format(goodsSum);
		if (sgoodsPrice.endsWith(".00") || sgoodsPrice.endsWith(".0")) {
			sgoodsPrice = sgoodsPrice.substring(0, sgoodsPrice.indexOf("."));
		}
		// The total is shown without the "¥" prefix used for both prices.
		v_goods_sum.setText(sgoodsPrice);
		v_goods_content.setText(goodsContent);
		v_goods_num.setText("" + goodsNum);

		if (StringHelper.isNotBlank(goodsUrl)) {
			// Loaded only when an image URL is present; the placeholder also stands in on load
			// errors, and a corner radius of 0 leaves square corners.
			Glide.with(context)
					.load(goodsUrl)
					.placeholder(R.drawable.default_find_list)
					.error(R.drawable.default_find_list)
					.bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
					.crossFade(500).into(v_img_goods);
		}

		if (haveChild.equals("1") && childGoodsInfo != null) {
			layout_goods_child.setVisibility(View.VISIBLE);
			// The adapter is rebuilt with the current childIndex each time the card is bound.
			GoodsCardGridAdapter sim_adapter = new GoodsCardGridAdapter(mContext, childGoodsInfo, childIndex);
			goodsGridView.setAdapter(sim_adapter);
			goodsGridView.setOnItemClickListener(new ItemPartClickListener());
		} else {
			layout_goods_child.setVisibility(View.GONE);
		}
	}

	/**
	 * Response map written by whichever background task ran last and read in that task's
	 * onPostExecute.
	 */
	private Map<String, Object> resInfo;

	private class AsyGoodsCardInfo extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// "0000" means the call returned and "0001" means it threw. The activity updates only
			// when both this and the server resCode are "0000"; any other case shows a toast and
			// closes the screen.
			String isOk = "0000";
			try {
				CardClient goodsCardClient = new CardClient();
				resInfo = goodsCardClient.getGoodsCardInfo(goodsId);
			} catch (Exception e) {
				e.printStackTrace();
				isOk = "0001";
			}
			return isOk;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000")) {
					// An exception thrown while binding is caught below and printed, and then
					// neither the toast nor finish runs.
					if (resInfo != null && "0000".equals(resInfo.get("resCode"))) {
						goodsInfo = (Map<String, Object>) resInfo.get("goodsInfo");
						initView();
						getGoodsInfo();
						bindingView();
						return;
					}
				}
				showToast("商品信息错误！",2000);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class AsyGoodsBuy extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();

			// Dismisses any earlier dialog first, so only one progress dialog is tracked at a
			// time.
			if (GoodsCardActivity.this.progressDialog != null) {
				progressDialog.dismiss();
			}
			GoodsCardActivity.this.progressDialog = CustomProgressDialog.show(GoodsCardActivity.this.activity, "", "正在生成订单,请稍候...", true);
		}

		protected String doInBackground(String... params) {
			String result = "0000";
			try {
				OrderClient orderClient = new OrderClient();
				// The total is sent as a string of the decimal product. For example, 2.5 × 2 is
				// sent as "5.0".
				resInfo = orderClient.getPayPageByGoodsCard(Cache.USER_ID, goodsId, goodsName, BigDecimal.valueOf(goodsPrice).multiply(BigDecimal.valueOf(goodsNum)).toPlainString(), "" + goodsNum, Cache.USER_ACCOUNT, Cache.USER_MDN, Cache.AREA_CODE);
			} catch (Exception e) {
				result = "0001";
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000")) {
					// A missing or non-"0000" resCode shows the failure toast and leaves this
					// screen open.
					if (resInfo.get("resCode") == null || !resInfo.get("resCode").equals("0000")) {
						Toast.makeText(GoodsCardActivity.this.context, "请求支付页面失败,请稍候重试!", Toast.LENGTH_SHORT).show();
						return;
					}

					Intent intent = new Intent();
					intent.putExtra("url", "" + resInfo.get("resultUrl"));
					intent.putExtra("orderReqtranSeq", "" + resInfo.get("orderReqtranSeq"));
					intent.setClass(context, PayWebActivity.class);
					// PayWebActivity receives the payment page URL and the order sequence value
					// from the response.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					Toast.makeText(GoodsCardActivity.this.context, "请求支付页面失败,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the dialog on every outcome, including the early return above.
				if ((GoodsCardActivity.this.progressDialog != null) && (GoodsCardActivity.this.progressDialog.isShowing())) {
					GoodsCardActivity.this.progressDialog.dismiss();
					GoodsCardActivity.this.progressDialog = null;
				}
			}
		}
	}

	// 子商品事件监听器
	private class ItemPartClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Selecting a sub-item reloads all fields from that child and rebinds the card, which
			// resets the quantity to 1 and rebuilds the grid adapter with the new index.
			childIndex = position;
			for (int i = 0; i < parent.getCount(); i++) {
				TextView goodsView = (TextView) view.findViewById(R.id.childGoodsName);
				if (parent.getChildAt(i) == view) {
					goodsView.setBackgroundResource(R.drawable.goods_card_select);
					goodsView.setTextColor(Color.parseColor("#3285FF"));
				} else {
					goodsView.setBackgroundResource(R.drawable.goods_card_unselect);
					goodsView.setTextColor(Color.parseColor("#6c6c6c"));
				}
			}
			getGoodsInfo();
			bindingView();
		}
	}
}
