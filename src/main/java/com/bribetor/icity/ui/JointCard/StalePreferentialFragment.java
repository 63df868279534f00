/*
 * Shows the expired coupons saved on the device as a list of coupon cards. onCreateView inflates
 * the layout and calls initView, which looks up the list, empty and rule views and then runs
 * getDataFromNetwork. That method reads a JSON string from shared preferences, takes the
 * "outofdate_coupons_list" array from its "data" object and hands it to PreferentialAdapter. The
 * adapter turns each coupon map into a row, converting integer amounts to display text through
 * checkPoint. Nothing is fetched over the network here, so the list is only as current as the
 * preference string at the moment the view is created.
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
public class StalePreferentialFragment extends Fragment {
	private BaseActivity context;
	private CardStockActivity activity;
	private ListView listView;
	private LayoutInflater mInflater;
	private boolean first;
	private View view;
	private LinearLayout footView;
	private PreferentialAdapter preferentialAdapter;
	private RelativeLayout emptyView,rl_use_rule;
	/**
	 * Starts as an empty list, so when no preference string exists the empty view is shown.
	 */
	private List<Map<String, Object>> list =new ArrayList<Map<String, Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_stale_preference, null);
		// Both casts apply to the same host, so view creation throws ClassCastException unless the
		// host is both a BaseActivity and a CardStockActivity.
		context = (BaseActivity) getActivity();
		activity = (CardStockActivity) getActivity();
		// Used by the adapter to inflate each row.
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
		// Loading runs synchronously on each onCreateView, so a recreated view rereads the
		// preferences.
		getDataFromNetwork();
	}


	/**
	 * 获志得到的数据
	 */
	private void getDataFromNetwork() {
		// Yields null when nothing is stored, in which case list keeps its previous contents.
		String info = context.getSharedPreferences("preferential_electronic_data", Context.MODE_PRIVATE).getString("data",null);
		if(info !=null){
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) (JSONUtil.readJsonMapObject(info).get("data"));
			// Clearing empties the old list object in place, the same object an existing adapter
			// may still reference, before the field is pointed at the new one.
			if(list != null){
				list.clear();
			}
			// Can leave list null if the key is absent; the checks below and getCount both treat
			// null as empty.
			list = (List<Map<String, Object>>) result.get("outofdate_coupons_list");
		}

		// rl_use_rule is hidden in both branches; only the empty view and the list trade places.
		if(list == null || list.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rl_use_rule.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rl_use_rule.setVisibility(View.GONE);
		}

		// Each new inflation gives a ListView with no adapter, so a fresh adapter is built
		// whenever onCreateView runs; otherwise the existing one is only told to redraw.
		if(preferentialAdapter == null || listView.getAdapter() == null){
			preferentialAdapter =new PreferentialAdapter(list);
			listView.setAdapter(preferentialAdapter);

		}else{
			preferentialAdapter.notifyDataSetChanged();
		}

	}

	

	/**
	 * Keeps the list reference it is given and builds one card row per coupon map, reusing rows
	 * through ViewHolder.
	 */
	@SuppressLint("InflateParams")
	private class PreferentialAdapter extends BaseAdapter {
		
		private PreferentialAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}
		List<Map<String, Object>> list ;
		@Override
		public int getCount() {
			// A null list yields zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not stay with a coupon if the data changes.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row is first inflated; recycled rows get the
			// cached holder back from their tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_preferential_stale_layout, null);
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
			
			// Every text and visibility below is set on each bind, because a recycled row still
			// shows the previous coupon.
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
				// The amount is divided by 100 to two places and trimmed by checkPoint: 1550 gives
				// 15.50 and "满15.50元使用", while 2000 gives 20.00, trimmed to "满20元使用".
				BigDecimal a =  new BigDecimal(StringHelper.convertToInt(map.get("COUPON_LOW_PRICE")));//被除数
				BigDecimal b =  new BigDecimal("100");//除数
				BigDecimal c = a.divide(b,2,BigDecimal.ROUND_HALF_UP);
				String msg = checkPoint(c.toString());
				 content = "满" + msg + "元使用";
			}


			// Maps category codes to a label; a code not listed here leaves the label empty.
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
			// Category 00C shows the coupon name in place of an amount, whatever COUPON_TYPE is.
			if ("00C".equals(coupon_category_type)){
				price = StringHelper.convertToString(map.get("COUPON_NAME"));
			}else{
				// Type 00A divides COUPON_PRICE by 100 to two places: 500 becomes 5.00, trimmed to
				// "¥ 5".
				if ("00A".equals(moneyType)){
					BigDecimal a =  new BigDecimal(StringHelper.convertToInt(map.get("COUPON_PRICE")));//被除数
					BigDecimal b =  new BigDecimal("100");//除数
					BigDecimal c = a.divide(b,2,BigDecimal.ROUND_HALF_UP);
					String msg = checkPoint(c.toString());
					price = "¥ " + msg;
				}else{
					// Any other type divides COUPON_PRICE by 10 to one place and shows 10 minus
					// that: 85 gives 8.5, then 1.5 and "1.5折"; 80 gives 8.0, then 2.0, trimmed to
					// "2折".
					BigDecimal a =  new BigDecimal(StringHelper.convertToInt(map.get("COUPON_PRICE")));//被除数
					BigDecimal b =  new BigDecimal("10");//除数
					BigDecimal c = a.divide(b,1,BigDecimal.ROUND_HALF_UP);
					Double msg = StringHelper.convertToDouble(checkPoint(c.toString()));
					BigDecimal su = new BigDecimal("10").subtract(c);
					 price = checkPoint(su+"") + "折";
				}
			}

			holder.tv_card_type.setText(messsage);
			holder.tv_money_sum.setText(price);
			holder.tv_rule.setText(content);

			String COUPON_USE_END_TIME = StringHelper.convertToString(map.get("COUPON_USE_END_TIME"));
			holder.tv_data_time.setText(COUPON_USE_END_TIME+ " 到期");
			// A row with an introduction starts on rl_line_4; without one, both lines are hidden.
			// Which line was showing is not kept, so a rebound row starts on rl_line_4 again.
			if (StringHelper.isNotEmpty(tv_introduce_message)){
				holder.rl_line_4.setVisibility(View.VISIBLE);
				holder.rl_line_5.setVisibility(View.GONE);
			}else{
				holder.rl_line_4.setVisibility(View.GONE);
				holder.rl_line_5.setVisibility(View.GONE);
			}



			// Both lines carry the same text, so either one shows the introduction.
			holder.tv_introduce_message.setText(tv_introduce_message);
			holder.tv_introduce_message_two.setText(tv_introduce_message);

			// The two listeners swap which line is visible; they capture this row's holder and are
			// replaced on every bind.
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
	 * Drops a zero fractional part and keeps any other unchanged: "20.00" becomes "20", "15.50"
	 * stays "15.50". It splits at the first '.', which the BigDecimal values passed here, with
	 * scale 1 or 2, always contain. If the fraction fails to parse, the trace is printed and an
	 * empty string is returned.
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
	 * These lifecycle overrides only call through to the superclass.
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
