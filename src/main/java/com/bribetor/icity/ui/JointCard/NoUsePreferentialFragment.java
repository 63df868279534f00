/*
 * Shows the stored list of unused discount coupons, or an empty-state view when there is none.
 * onCreateView inflates the layout, captures the host activity (which must be a CardStockActivity)
 * and its inflater, then initView finds the views and calls getDataFromNetwork. That method reads
 * the cached JSON from local shared preferences, takes "useful_coupons_list" from its "data"
 * object and hands it to PreferentialAdapter. Each row turns amounts stored as integers into
 * display text: thresholds and cash values are divided by 100, and discounts by 10 and subtracted
 * from 10. checkPoint then trims a zero fraction from the result. Rows also show a category label,
 * expiry, an optional new-user tag and an introduction that the user can switch between two
 * layouts.
 */
package com.bribetor.icity.ui.JointCard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联名卡兑券中心，未使用优惠券页面
 */
@SuppressLint("HandlerLeak")
public class NoUsePreferentialFragment extends Fragment {
	//基础信息
	private BaseActivity context;//接入activity的上下文对象
	/**
	 * Cast from the same host activity as context; the cast fails if the fragment is attached to
	 * any other activity type.
	 */
	private CardStockActivity activity;//接入activity的上下文对象
	private View view;//fragment界面的view对象
	private Boolean first;
	private LayoutInflater mInflater;

	//界面组件
	private ListView listView;//列表组件
	private RelativeLayout emptyView;//空列表提示页面
	private RelativeLayout rl_use_rule;//优惠券使用规则

	//列表底部
	private LinearLayout footView;//底部加载组件

	//数据适配器
	private PreferentialAdapter preferentialAdapter;//列表适配器
	//数据
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();//列表数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		//绑定当前fragment界面的view对象
		view = inflater.inflate(R.layout.fragment_no_use_preference, null);
		//获取使用该fragment界面的activity的上下文
		context = (BaseActivity)getActivity();
		// Throws ClassCastException if the host is not a CardStockActivity.
		activity = (CardStockActivity)getActivity();
		//获取当前的layoutinflate
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//初始化界面组件
		initView();
		first = true;
		return view;
	}

	private void initView() {

		listView = (ListView) view.findViewById(R.id.active_list_view);
		emptyView = (RelativeLayout) view.findViewById(R.id.empty);
		rl_use_rule = (RelativeLayout) view.findViewById(R.id.rl_use_rule);
		footView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.list_footer, null);

		getDataFromNetwork();
	}
	private void getDataFromNetwork() {

		// Same preference file and key as the electronic coupon list; only the array key read
		// below differs.
		SharedPreferences sp = context.getSharedPreferences("preferential_electronic_data", Context.MODE_PRIVATE);
		String info = sp.getString("data", null);
		if (info != null) {
			//形成mapjson数据
			Map<String,Object> result = JSONUtil.readJsonMapObject(info);
			//获取数据的主体部分
			Map<String,Object> map = (Map<String, Object>) result.get("data");
			if (list != null) {
				// Empties the old list object in place before the field is pointed at the newly
				// parsed list.
				list.clear();
			}
			//更新数据展示列表
			list = (List<Map<String, Object>>) map.get("useful_coupons_list");
		}

		// Both null and size 0 show only the empty hint; the usage-rule block is hidden either
		// way.
		if(list==null||list.size()==0){
			//隐藏listview页面并展示空提示页面
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rl_use_rule.setVisibility(View.GONE);
		}else{
			//展示列表隐藏空提示页面
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rl_use_rule.setVisibility(View.GONE);
		}

		// The adapter is built once per list view and holds the list reference it was given.
		// Later calls on the same list view only notify it.
		if(preferentialAdapter==null||listView.getAdapter()!=preferentialAdapter){
			preferentialAdapter = new PreferentialAdapter(list);
			listView.setAdapter(preferentialAdapter);
		}else{
			preferentialAdapter.notifyDataSetChanged();
		}
	}

 	private class PreferentialAdapter extends BaseAdapter{

		List<Map<String, Object>> list;

		private PreferentialAdapter(List<Map<String, Object>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list==null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			String messsage = "";
			// Each bind rereads the row's map, so all text and visibility below is reset for
			// recycled views.
			final Map<String, Object> map = list.get(position);

			final ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_preferential_layout, null);
				holder = new ViewHolder();

				holder.tv_top =(TextView)convertView.findViewById(R.id.tv_top);
				holder.tv_bottom =(TextView)convertView.findViewById(R.id.tv_bottom);
				holder.tv_money_sum =(TextView)convertView.findViewById(R.id.tv_money_sum);
				holder.tv_rule =(TextView)convertView.findViewById(R.id.tv_rule);
				holder.tv_data_time =(TextView)convertView.findViewById(R.id.tv_data_time);
				holder.tv_card_type =(TextView)convertView.findViewById(R.id.tv_card_type);
				holder.tv_top_tip =(TextView)convertView.findViewById(R.id.tv_top_tip);
				holder.tv_introduce_message =(TextView)convertView.findViewById(R.id.tv_introduce_message);
				holder.tv_introduce_message_two =(TextView)convertView.findViewById(R.id.tv_introduce_message_two);
				holder.btn_switch = (ImageView)convertView.findViewById(R.id.btn_switch);
				holder.btn_switch_two = (ImageView)convertView.findViewById(R.id.btn_switch_two);
				holder.rl_line_4 = (RelativeLayout)convertView.findViewById(R.id.rl_line_4);
				holder.rl_line_5 = (RelativeLayout)convertView.findViewById(R.id.rl_line_5);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			String moneyType = StringHelper.convertToString(map.get("COUPON_TYPE"));
			String tv_introduce_message = StringHelper.convertToString(map.get("COUPON_INTRODUCTION"));
			String coupon_category_type = StringHelper.convertToString(map.get("COUPON_CATEGORY_TYPE"));
			String tipType = StringHelper.convertToString(map.get("COUPON_USER_VIP"));
			String coupon_low_price = StringHelper.convertToString(map.get("COUPON_LOW_PRICE"));
			// COUPON_USER_VIP "1" shows the new-user tag; any other value, including missing,
			// hides it so a recycled row does not keep an old tag.
			if("1".equals(tipType)){
				tipType = "新用户专享";
				holder.tv_top_tip.setVisibility(View.VISIBLE);
				holder.tv_top_tip.setText(tipType);
			}else {
				holder.tv_top_tip.setVisibility(View.GONE);
			}
			String content;
			// Threshold is compared as a string, so only exactly "0" means no threshold. Example:
			// 1500 becomes 15.00, then "15", giving "满15元使用"; 1550 becomes "15.50".
			if("0".equals(coupon_low_price)){
				content = "无门槛使用";
			}else {
				BigDecimal bigCouponPrice = new BigDecimal(StringHelper.convertToInt(map.get("COUPON_LOW_PRICE")));
				BigDecimal bigCouponCallback = new BigDecimal("100");
				BigDecimal bigCouponResult = bigCouponPrice.divide(bigCouponCallback,2,RoundingMode.HALF_UP);
				String msg = checkPoint(bigCouponResult.toString());
				content = "满"+msg+"元使用";
			}
			// A code outside the eight listed leaves the label empty.
			if (StringHelper.isNotEmpty(coupon_category_type)) {
				if ("00A".equals(coupon_category_type)){//满减券
					messsage = "满减券";
				}else if ("00B".equals(coupon_category_type)){//现金券
					messsage = "现金券";
				}else if ("00C".equals(coupon_category_type)){//免邮券
					messsage = "免邮券";
				}else if ("00D".equals(coupon_category_type)){//钱包券
					messsage = "钱包券";
				}else if ("00E".equals(coupon_category_type)){//支付宝券
					messsage = "支付宝券";
				}else if ("00F".equals(coupon_category_type)){//微信券
					messsage = "微信券";
				}else if ("00H".equals(coupon_category_type)){//翼支付券
					messsage = "翼支付券";
				}else if ("00I".equals(coupon_category_type)){//银联券
					messsage = "银联券";
				}
			}else {
				messsage = "";
			}
			String price;
			// Free-shipping coupons show the coupon name in place of an amount.
			if ("00C".equals(coupon_category_type)){
				price = StringHelper.convertToString(map.get("COUPON_NAME"));
			}else {
				// Example: COUPON_PRICE 500 becomes 5.00, checkPoint gives "5", and the text is "¥
				// 5".
				if ("00A".equals(moneyType) ) {
					BigDecimal bigCouponPrice = new BigDecimal(StringHelper.convertToInt(map.get("COUPON_PRICE")));
					BigDecimal bigCouponCallback = new BigDecimal("100");
					BigDecimal bigCouponResult = bigCouponPrice.divide(bigCouponCallback,2,RoundingMode.HALF_UP);
					String msg = checkPoint(bigCouponResult.toString());
					price = "¥ "+msg;
				}else {
					// Discount branch example: COUPON_PRICE 2 becomes 0.2, and 10 minus 0.2 gives
					// "9.8折"; COUPON_PRICE 20 becomes 2.0, and 10 minus 2.0 gives 8.0, shown as
					// "8折".
					BigDecimal bigCouponPrice = new BigDecimal(StringHelper.convertToInt(map.get("COUPON_PRICE")));
					BigDecimal bigCouponCallback = new BigDecimal("10");
					BigDecimal bigCouponResult = bigCouponPrice.divide(bigCouponCallback,1,RoundingMode.HALF_UP);
					String msg = checkPoint((bigCouponResult).toString());
					BigDecimal msg1 = new BigDecimal("10").subtract(bigCouponResult);

					// The difference keeps one decimal place, as in "8.0", so checkPoint is needed
					// again to drop the ".0".
					price = checkPoint(msg1+"")+"折";
				}
			}
			holder.tv_card_type.setText(messsage);
			holder.tv_money_sum.setText(price);
			holder.tv_rule.setText(content);
			holder.tv_data_time.setText(StringHelper.convertToString(map.get("COUPON_USE_END_TIME")) + " 到期");
			if (StringHelper.isNotEmpty(tv_introduce_message)) {
				holder.rl_line_4.setVisibility(View.VISIBLE);
				holder.rl_line_5.setVisibility(View.GONE);
			}else {
				holder.rl_line_4.setVisibility(View.GONE);
				holder.rl_line_5.setVisibility(View.GONE);
			}

			holder.tv_introduce_message.setText(tv_introduce_message);
			holder.tv_introduce_message_two.setText(tv_introduce_message);
			holder.rl_line_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.rl_line_4.setVisibility(View.GONE);
					holder.rl_line_5.setVisibility(View.VISIBLE);
				}
			});
			holder.rl_line_5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.rl_line_4.setVisibility(View.VISIBLE);
					holder.rl_line_5.setVisibility(View.GONE);
				}
			});

			return convertView;
		}

		private class ViewHolder{
			public TextView tv_top, tv_bottom,tv_money_sum,tv_rule,tv_data_time,tv_card_type,tv_top_tip,tv_introduce_message,tv_introduce_message_two;
			public RelativeLayout rl_line_4,rl_line_5;
			public ImageView btn_switch,btn_switch_two;
		}
	}

	//如果为整数的话去掉小数点后面的0，如果为小数就保留
	public String checkPoint(String num){
		// Inputs from getView always carry a scale of 1 or 2, so they contain a decimal point.
		StringBuilder myNum = new StringBuilder();
		try{
			String integerNum = num.substring(0,num.indexOf("."));
			String decimals = num.substring(num.indexOf("."),num.length());
			// The fraction, including its point, is parsed as a float. Example: "12.30" gives 0.3
			// > 0 and keeps "12.30"; "12.00" gives 0 and yields "12".
			if(Float.valueOf(decimals)>0){
				myNum =myNum.append(integerNum).append(decimals);
			}else{
				myNum =myNum.append(integerNum);
			}
		}catch(NumberFormatException e){
			// On a parse failure the exception is printed and whatever was appended so far is
			// returned, which is an empty string.
			e.printStackTrace();
		}
		return String.valueOf(myNum);
	}

	/**
	 * These lifecycle overrides only delegate to Fragment; data is loaded once per onCreateView,
	 * not on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
