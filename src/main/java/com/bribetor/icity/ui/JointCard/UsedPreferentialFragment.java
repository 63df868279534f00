/*
 * Shows the used coupons saved on the device as a list of coupon cards. onCreateView inflates the
 * layout and runs initView, which finds the list, empty and rule views and then calls
 * getDataFromNetwork. That method parses the JSON string stored under the "data" preference key,
 * pulls the "consume_coupons_list" array out of its "data" object and gives it to
 * PreferentialAdapter. The adapter renders each coupon map as a row, formatting integer amounts
 * with checkPoint. No network request is made, so the list reflects whatever string is stored when
 * the view is created.
 */
package com.bribetor.icity.ui.JointCard;

import android.annotation.SuppressLint;
import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class UsedPreferentialFragment extends Fragment {
	private BaseActivity context;
	private ListView listView;
	private LayoutInflater mInflater;
	private boolean first;
	private View view;
	private LinearLayout footView;
	private PreferentialAdapter preferentialAdapter;
	private RelativeLayout emptyView,rl_use_rule;
	/**
	 * Begins empty so that a missing preference string leads to the empty view.
	 */
	private List<Map<String, Object>> list =new ArrayList<Map<String, Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_used_preference, null);
		// Creation throws ClassCastException unless the host activity is a BaseActivity.
		context = (BaseActivity) getActivity();
 		// The adapter inflates its rows with this inflater.
 		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		first = true;
		initView();
		return view;
	}

	private void initView() {
		listView = (ListView)view.findViewById(R.id.active_list_view);
		emptyView = (RelativeLayout) view.findViewById(R.id.empty);
		rl_use_rule = (RelativeLayout) view.findViewById(R.id.rl_use_rule);
		footView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		// Runs synchronously on every onCreateView, so each recreated view rereads the
		// preferences.
		getDataFromNetwork();
	}


	/**
	 * 获志得到的数据
	 */
	private void getDataFromNetwork() {
		// Null when nothing is stored; list then keeps its earlier contents.
		String info = context.getSharedPreferences("preferential_electronic_data", Context.MODE_PRIVATE).getString("data",null);
		if(info !=null){
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) (JSONUtil.readJsonMapObject(info).get("data"));
			// Clears the old list object in place, which an existing adapter may still hold,
			// before the field is repointed.
			if (list != null) {
				list.clear();
			}
			// Becomes null when the key is absent; the visibility check and getCount treat that as
			// empty.
			list = (List<Map<String, Object>>) result.get("consume_coupons_list");
		}

		// rl_use_rule is hidden in both branches; only the empty view and the list swap.
		if(list == null || list.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rl_use_rule.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rl_use_rule.setVisibility(View.GONE);
		}

		// On later calls the existing adapter is given the new list and reattached to the current
		// ListView, since a newly inflated ListView starts without an adapter.
		if(preferentialAdapter == null){
			preferentialAdapter =new PreferentialAdapter(list);
			listView.setAdapter(preferentialAdapter);

		}else{
			preferentialAdapter.list = list;
			listView.setAdapter(preferentialAdapter);
			preferentialAdapter.notifyDataSetChanged();
		}

	}

	

	/**
	 * Holds the list reference it receives and renders one card row per coupon map, caching child
	 * views in ViewHolder.
	 */
	@SuppressLint("InflateParams")
	private class PreferentialAdapter extends BaseAdapter {
		
		private PreferentialAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}
		List<Map<String, Object>> list ;
		@Override
		public int getCount() {
			// Zero rows when the list is null.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id does not follow its coupon when the data changes.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Lookups happen only when a row is first inflated; recycled rows return their holder
			// from the tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_preferential_used_layout, null);
				holder = new ViewHolder();
				holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
				holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
				holder.tv_money_sum = (TextView) convertView.findViewById(R.id.tv_money_sum);
				holder.tv_rule = (TextView) convertView.findViewById(R.id.tv_rule);
				holder.tv_data_time = (TextView) convertView.findViewById(R.id.tv_data_time);
				holder.tv_card_type = (TextView) convertView.findViewById(R.id.tv_card_type);
				holder.tv_top_tip = (TextView) convertView.findViewById(R.id.tv_top_tip);
				holder.tv_introduce_message = (TextView) convertView.findViewById(R.id.tv_introduce_message);
				holder.tv_introduce_message_two = (TextView) convertView.findViewById(R.id.tv_introduce_message_two);
				holder.btn_switch = (ImageView) convertView.findViewById(R.id.btn_switch);
				holder.btn_switch_two = (ImageView) convertView.findViewById(R.id.btn_switch_two);
				holder.rl_line_4 = (RelativeLayout) convertView.findViewById(R.id.rl_line_4);
				holder.rl_line_5 = (RelativeLayout) convertView.findViewById(R.id.rl_line_5);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// All texts and visibilities are set on each bind, because a recycled row still holds
			// the last coupon's state.
			final Map<String, Object> map = list.get(position);

			String moneyType = StringHelper.convertToString(map.get("COUPON_TYPE"));
			final String tv_introduce_message = StringHelper.convertToString(map.get("COUPON_INTRODUCTION"));
			String coupon_category_type = StringHelper.convertToString(map.get("COUPON_CATEGORY_TYPE"));
			String tipType= StringHelper.convertToString(map.get("COUPON_USER_VIP"));
			String coupon_low_price= StringHelper.convertToString(map.get("COUPON_LOW_PRICE"));
			String messsage = "";


			//1为新用户
			if ("1".equals(tipType)){
				 tipType ="新用户专享";
					holder.tv_top_tip.setVisibility(View.VISIBLE);
					holder.tv_top_tip.setText(tipType);

			}else{
				holder.tv_top_tip.setVisibility(View.GONE);
			}


			String content ;

			//COUPON_LOW_PRICE为“0”时 展示无门槛使用，否则展示 满 ** 元使用
			if ("0".equals(coupon_low_price)){
				content = "无门槛使用";
			}else {
				// Divided by 100 to two places and trimmed: 1550 gives 15.50 and "满15.50元使用",
				// while 3000 gives 30.00, trimmed to "满30元使用".
				BigDecimal a =  new BigDecimal(StringHelper.convertToInt(map.get("COUPON_LOW_PRICE")));//被除数
				BigDecimal b =  new BigDecimal("100");//除数
				BigDecimal c = a.divide(b,2,BigDecimal.ROUND_HALF_UP);
				String msg = checkPoint(c.toString());
				 content = "满" + msg + "元使用";
			}


			// Codes map to labels; an unlisted code leaves the label empty.
			if (StringHelper.isNotEmpty(coupon_category_type)){
				if ("00A".equals(coupon_category_type)){
					messsage= "满减券" ;
				}else if ("00B".equals(coupon_category_type)){
					messsage= "现金券" ;
				}else if ("00C".equals(coupon_category_type)){
					messsage= "免邮券" ;
				}else if ("00D".equals(coupon_category_type)){
					messsage= "钱包券" ;
				}else if ("00E".equals(coupon_category_type)){
					messsage= "支付宝券" ;
				}else if ("00F".equals(coupon_category_type)){
					messsage= "微信券" ;
				}else if ("00H".equals(coupon_category_type)){
					messsage= "翼支付券" ;
				}else if ("00I".equals(coupon_category_type)){
					messsage= "银联券" ;
				}
			}



			String price;
			// Category 00C shows the coupon name instead of an amount, regardless of COUPON_TYPE.
			if ("00C".equals(coupon_category_type)){
				price = StringHelper.convertToString(map.get("COUPON_NAME"));
			}else{
				// Type 00A divides COUPON_PRICE by 100 to two places: 1000 becomes 10.00, shown as
				// "¥ 10".
				if ("00A".equals(moneyType)){
					BigDecimal a =  new BigDecimal(StringHelper.convertToInt(map.get("COUPON_PRICE")));//被除数
					BigDecimal b =  new BigDecimal("100");//除数
					BigDecimal c = a.divide(b,2,BigDecimal.ROUND_HALF_UP);
					String msg = checkPoint(c.toString());
					price = "¥ " + msg;
				}else{
					// Other types divide COUPON_PRICE by 10 to one place and show 10 minus the
					// result: 75 gives 7.5, then 2.5 and "2.5折"; 90 gives 9.0, then 1.0, trimmed
					// to "1折".
					BigDecimal a =  new BigDecimal(StringHelper.convertToInt(map.get("COUPON_PRICE")));//被除数
					BigDecimal b =  new BigDecimal("10");//除数
					BigDecimal c = a.divide(b,1,BigDecimal.ROUND_HALF_UP);
					Double msg = StringHelper.convertToDouble(checkPoint(c.toString()));
					BigDecimal su = new BigDecimal("10").subtract(c);
					 price = checkPoint(su.toString()) + "折";
				}
			}

			holder.tv_card_type.setText(messsage);
			holder.tv_money_sum.setText(price);
			holder.tv_rule.setText(content);

			String COUPON_USE_END_TIME = StringHelper.convertToString(map.get("COUPON_USE_END_TIME"));
			holder.tv_data_time.setText(COUPON_USE_END_TIME+ " 到期");
			// A row with an introduction starts on rl_line_4, otherwise both lines are hidden; the
			// line last shown is not remembered across binds.
			if (StringHelper.isNotEmpty(tv_introduce_message)){
				holder.rl_line_4.setVisibility(View.VISIBLE);
				holder.rl_line_5.setVisibility(View.GONE);
			}else{
				holder.rl_line_4.setVisibility(View.GONE);
				holder.rl_line_5.setVisibility(View.GONE);
			}



			// The same text goes into both lines, so the introduction shows whichever line is
			// visible.
			holder.tv_introduce_message.setText(tv_introduce_message);
			holder.tv_introduce_message_two.setText(tv_introduce_message);

			// Clicking either line switches to the other; the listeners capture this row's holder
			// and are set again on every bind.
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

		private class ViewHolder {
			public TextView tv_top,tv_introduce_message,tv_introduce_message_two,tv_data_time;
			public TextView tv_top_tip, tv_bottom,tv_card_type,tv_money_sum,tv_rule;
			public ImageView btn_switch,btn_switch_two;
			public RelativeLayout rl_line_4,rl_line_5;
		}

	}

	/**
	 * Removes a zero fractional part and keeps any other as it is: "30.00" becomes "30", "2.5"
	 * stays "2.5". It splits at the first '.', present in every BigDecimal passed here since all
	 * have scale 1 or 2. If parsing the fraction fails, the trace is printed and an empty string
	 * is returned.
	 */
	public String checkPoint(String num) {
		StringBuilder myNum = new StringBuilder();

		try {
			String integerNum = num.substring(0, num.indexOf("."));
			String decimals = num .substring(num.indexOf("."), num.length());
			if(Float.valueOf(decimals)>0){
				myNum = myNum.append(integerNum).append(decimals);
			}else{
				myNum = myNum.append(integerNum);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return String.valueOf(myNum);
	}


	/**
	 * The lifecycle overrides only delegate to the superclass.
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
