/*
 * Binds a list of merchant maps to rows showing the image, name, rating, score, corner badge,
 * category tags and distance. For each row, getView merges the merchant's card sub-services,
 * coupons and discount-pay entries into one list, tagging each map with a "type" code, and hands
 * it to a nested MerchantSubListAdapter. That adapter draws each entry by its type code, and the
 * item click handler reads the same code to choose which activity to open. Row views are recycled
 * through ViewHolder tags, so every bind resets visibility, tags and adapter data that a previous
 * row may have left behind.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.FlowLayout;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.drawableratingbar.DrawableRatingBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * @ClassName: MerchantListAdapter
 * @Description: 商家列表适配器
 * 
 */
public class MerchantListAdapter extends BaseAdapter {

	/**
	 * The list is held by reference; after setSourcelist the caller must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	private List<Map<String, Object>> sourcelist;// 资源列表
	private BaseActivity context;// listView所在的Activity引用
	/**
	 * This is forwarded to MerchantDetailActivity when a merchant row is tapped; the two-argument
	 * constructor sets it to an empty string.
	 */
	private String appCategoryKey;

	public MerchantListAdapter(BaseActivity context,
			List<Map<String, Object>> sourcelist, String appCategoryKey) {
		this.appCategoryKey = appCategoryKey;
		this.context = context;
		this.sourcelist = sourcelist;
	}

	/***
	 * 
	 * @Description: 构造器,不指定应用分类
	 * 
	 */
	public MerchantListAdapter(BaseActivity context,
			List<Map<String, Object>> sourcelist) {
		this.appCategoryKey = "";
		this.context = context;
		this.sourcelist = sourcelist;
	}

	public void setSourcelist(List<Map<String, Object>> sourcelist) {
		this.sourcelist = sourcelist;
	}

	@Override
	public int getCount() {
		return sourcelist == null ? 0 : sourcelist.size();
	}

	@Override
	public Object getItem(int position) {
		return sourcelist == null ? null : sourcelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView reads sourcelist directly, so it relies on the list being non-null whenever
		// getCount is positive.
		final Map<String, Object> map = sourcelist.get(position);
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_merchants_list_layout, null);
			holder = new ViewHolder();
			holder.merchantRl = (RelativeLayout) convertView
					.findViewById(R.id.merchant_rl);
			holder.merchantImgIv = (ImageView) convertView
					.findViewById(R.id.merchant_img_iv);
			holder.merchantNameTv = (TextView) convertView
					.findViewById(R.id.merchant_name_tv);
			holder.merchantGradeRb = (DrawableRatingBar) convertView
					.findViewById(R.id.merchant_grade_rb);
			holder.merchantAddressTv = (TextView) convertView
					.findViewById(R.id.merchant_address_tv);
			holder.merchantDistanceTv = (TextView) convertView
					.findViewById(R.id.merchant_distance_tv);
			holder.merchantSubLl = (LinearLayout) convertView
					.findViewById(R.id.merchant_sub_ll);
			holder.merchantSbuLv = (NoScrollListView) convertView
					.findViewById(R.id.merchant_sub_lv);
			holder.merchantMoreRl = (RelativeLayout) convertView
					.findViewById(R.id.merchant_more_rl);
			holder.merchantMoreTv = (TextView) convertView
					.findViewById(R.id.merchant_more_tv);
			holder.tabXfl = (FlowLayout) convertView
					.findViewById(R.id.merchant_tab_xfl);
			
			holder.recommend_tv=(TextView) convertView.findViewById(R.id.recommend_tv);
			holder.grade_value_tv=(TextView) convertView.findViewById(R.id.grade_value_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置商家图片
		String imgUrl = StringHelper.convertToString(map
				.get("MERCHANT_PIC"));
		// Glide shows the square default image while loading and also when the URL fails.
		Glide.with(context).load(imgUrl)
				.placeholder(R.drawable.square_default_60)
				.error(R.drawable.square_default_60).crossFade(500)
				.into(holder.merchantImgIv);
		// 设置商家名称
		holder.merchantNameTv.setText(StringHelper.convertToString(map
				.get("MERCHANT_NAME")));
		holder.merchantGradeRb.setRating(StringHelper.convertToInt(map
				.get("AVG_NUM")));
		holder.merchantGradeRb.setManually(false);
		
		//设置分数
		String gradeValue=StringHelper.convertToString(map
				.get("AVG_NUM"));
		        // AVG_NUM must be a numeric string, because the BigDecimal constructor throws
		        // NumberFormatException otherwise; toString keeps the value as written, so "4.5"
		        // shows as "4.5".
		        BigDecimal b = new BigDecimal(gradeValue);
		        String result = b.toString();
		holder.grade_value_tv.setText(result);
		
		//角标
		String cornerMark= StringHelper.convertToString(map
				.get("CORNER_MARK"));
	
		// A badge is shown only for a non-empty CORNER_MARK; the explicit GONE matters because a
		// recycled row would otherwise keep the previous merchant's badge.
		if(!"".equals(cornerMark)){
		
				holder.recommend_tv.setText(cornerMark);
				holder.recommend_tv.setVisibility(View.VISIBLE);
				
				
		}else{
			holder.recommend_tv.setVisibility(View.GONE);
		}
		
		//设置TAG
		final List<Map<String, Object>> categoryList=(List<Map<String, Object>>)map.get("categorys");
		if(categoryList!=null&&categoryList.size()>0){
			holder.tabXfl.setVisibility(View.VISIBLE);
			// Old tag views are removed first, because a recycled FlowLayout still holds the
			// previous row's category TextViews.
			holder.tabXfl.removeAllViews();
			
			for(int i=0;i<categoryList.size();i++){
				Map<String, Object> maptemp=categoryList.get(i);
				TextView view = new TextView(context);
		        view.setText(StringHelper.convertToString(maptemp.get("CATEGORY_NAME")));
		        view.setPadding(5, 0, 5, 1);
		        view.setTextSize(11);
		        view.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		        holder.tabXfl.addView(view);
			}
			
		}else{
			holder.tabXfl.setVisibility(View.GONE);
		}

		// 设置商家地址
		holder.merchantAddressTv.setText(StringHelper.convertToString(map
				.get("CIRCLE_NAME")));
		// 设置商家距离
		float distence = Float.parseFloat(StringHelper.convertToString(map
				.get("DISTANCE")));
		String sdis = "";
		if (distence < 1) {
			sdis = (int) (distence * 1000) + "m";
		} else {
			DecimalFormat decimalFormat = new DecimalFormat(".00");// 构造方法的字符格式这里如果小数不足两位,会以0补足.
			String formattedDistance = decimalFormat.format(distence);// format
																		// 返回的是字符串
			sdis = formattedDistance + "km";
		}

		holder.merchantDistanceTv.setText(sdis);

		// 直接将商家对应的内容合并为统一的列表展示
		List<Map<String, Object>> couponsList = (List<Map<String, Object>>) map
				.get("coupons");// 优惠券列表
		List<Map<String, Object>> discoutPayList = (List<Map<String, Object>>) map
				.get("discounts");// 优惠支付列表
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> cardList = (List<Map<String, Object>>) map
				.get("cards");// 电子会员卡列表
		List<Map<String, Object>> cardSubServiceList = (List<Map<String, Object>>) map
				.get("cardSubServices");// 电子会员卡子项数据

		// The merged order is card sub-services ("00A"), then coupons ("00C"), then discount-pay
		// ("00B"). The "type" key is written into the source maps themselves, so binding the same
		// row again just writes the same value.
		final List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();
		if (cardSubServiceList != null && cardSubServiceList.size() > 0) {
			for (int i = 0; i < cardSubServiceList.size(); i++) {
				Map<String, Object> cardSubService = cardSubServiceList.get(i);
				cardSubService.put("type", "00A");// 添加类型标识
				allList.add(cardSubService);
			}
		}

		if (couponsList != null && couponsList.size() > 0) {
			for (int i = 0; i < couponsList.size(); i++) {
				Map<String, Object> coupons = couponsList.get(i);
				coupons.put("type", "00C");// 添加类型标识
				allList.add(coupons);
			}
		}
		if (discoutPayList != null && discoutPayList.size() > 0) {
			for (int i = 0; i < discoutPayList.size(); i++) {
				Map<String, Object> discountPay = discoutPayList.get(i);
				discountPay.put("type", "00B");// 添加类型标识
				allList.add(discountPay);
			}
		}
		
		// The "see more" row is hidden for every merchant; all sub-items are shown in the inner
		// list.
		holder.merchantMoreRl.setVisibility(View.GONE);//查看更多
       
		//设置子项列表
		if (allList.size() == 0) {// 不存在子项时
			holder.merchantSubLl.setVisibility(View.GONE);
		} else {
			holder.merchantSubLl.setVisibility(View.VISIBLE);
			// A recycled holder keeps its inner adapter, which is pointed at the new list and
			// notified instead of being recreated.
			if (holder.adapter == null) {
				holder.adapter = new MerchantSubListAdapter(allList);
				holder.merchantSbuLv.setAdapter(holder.adapter);
			} else {
				holder.adapter.setSourceList(allList);
				holder.adapter.notifyDataSetChanged();
			}
		}

		// The listener is set again on every bind so that it captures this row's map and not a
		// recycled row's.
		holder.merchantRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.viewClick(context,"Event_Merchat_Check");
				Log.e("viewH5Url", "MerchantListAdapter--appCategoryKey:"
						+ appCategoryKey);
				Intent intent = new Intent();
				intent.putExtra("merchantId",
						StringHelper.convertToString(map.get("MERCHANT_KEY")));
				intent.putExtra("appCategoryKey", appCategoryKey);
				intent.setClass(context, MerchantDetailActivity.class);
				// The activity is started with a new-task flag from the adapter's stored activity
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});

		holder.merchantSbuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The inner list shows allList in order, so the clicked position indexes straight
				// into the list this bind built.
				Map<String, Object> itemMap = allList.get(position);
				String type = StringHelper.convertToString(itemMap.get("type"));
				if ("00A".equals(type)) {// 电子会员卡
					context.viewClick(context,"Event_MerchatList_Card");
					Intent intent = new Intent();
					intent.putExtra("cardId",
							StringHelper.convertToString(itemMap.get("CARDS_ID")));
					intent.putExtra("cardServiceId", "");
					intent.setClass(context, MerchantCardDetailActivity.class);
					context.startActivity(intent);
				} else if ("00B".equals(type)) {// 优惠支付
					context.viewClick(context,"Event_MerchatList_Pay");
					// Discount-pay opens with the whole merchant map serialized to JSON, not with
					// the single sub-item.
					String jsonMap = JSONUtil.writeMapJSON(map);
					Intent intent = new Intent();
					intent.putExtra("merchantInfoJson", jsonMap);
					intent.setClass(context,
							MerchantPreferentialPayActivity.class);
					context.startActivity(intent);
				} else if ("00C".equals(type)) {// 优惠券
					context.viewClick(context,"Event_MerchatList_Coupon");
					Intent intent = new Intent();
					intent.putExtra("couponId",
							StringHelper.convertToString(itemMap.get("COUPONS_KEY")));
					intent.putExtra(
							"merchantName",
							StringHelper.convertToString(map
									.get("MERCHANT_NAME")));
					intent.setClass(context, MerchantBuyCouponsActivity.class);

					context.startActivity(intent);

				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's views so that recycled rows skip findViewById; it is stored in the row's
	 * tag.
	 */
	private class ViewHolder {
		RelativeLayout merchantRl;
		ImageView merchantImgIv;// 商家图片
		TextView merchantNameTv;// 商家名称
		DrawableRatingBar merchantGradeRb;// 商家等级
		TextView merchantAddressTv;// 商家地址
		TextView merchantDistanceTv;// 商家地址距离
		LinearLayout merchantSubLl;// 商家子项
		NoScrollListView merchantSbuLv;// 商家子子项
		RelativeLayout merchantMoreRl;// 查看更多子项
		TextView merchantMoreTv;// 查看更多子项名称
		TextView recommend_tv;//推荐标识
		TextView grade_value_tv;//分数
		
		private FlowLayout tabXfl;//标签
		MerchantSubListAdapter adapter;
		String type = "00A";// 00A:电子会员卡 00B:优惠支付 00C:电子优惠券

	}

	/**
	 * An inner adapter that uses the outer adapter's context to inflate rows; its list is replaced
	 * through setSourceList when the outer holder is reused.
	 */
	private class MerchantSubListAdapter extends BaseAdapter {

		private List<Map<String, Object>> list;

		public MerchantSubListAdapter(List<Map<String, Object>> sourceList) {
			this.list = sourceList;
		}

		public void setSourceList(List<Map<String, Object>> sourceList) {
			this.list = sourceList;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = list.get(position);
			SbuViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_merchant_sub_list_layout, null);
				holder = new SbuViewHolder();
				holder.imgIv = (ImageView) convertView
						.findViewById(R.id.img_iv);
				holder.descTv = (TextView) convertView
						.findViewById(R.id.desc_tv);
				holder.old_price = (TextView) convertView
						.findViewById(R.id.old_price);
				holder.new_price = (TextView) convertView
						.findViewById(R.id.new_price);
				convertView.setTag(holder);
			} else {
				holder = (SbuViewHolder) convertView.getTag();
			}

			// Each branch sets the icon, description and both price fields; a map whose type
			// matches no branch leaves the recycled row's previous content in place.
			String type = StringHelper.convertToString(map.get("type"));

			if ("00A".equals(type)) {// 电子会员卡
				holder.imgIv.setImageResource(R.drawable.business_ka_new);
				holder.descTv.setText(StringHelper.convertToString(map
						.get("SUB_SERVICE_NAME")));
				
				// Prices are stored in hundredths and divided by 100 for display, for example 1990
				// shows as 19.9 and 2000 as 20. Dividing by 100 always gives an exact result, so
				// divide without a MathContext cannot throw here.
				BigDecimal price1  = new BigDecimal(StringHelper.convertToString(map
		                .get("SUB_SERVICE_PRICE")));// 现价
		        BigDecimal price2  = new BigDecimal(StringHelper.convertToString(map
		                .get("SUB_SERVICE_OLD_PRICE")));// 原价
		        
		        price1 = price1.divide(new BigDecimal(100));
		        price2 = price2.divide(new BigDecimal(100));

				holder.new_price.setText("￥" + price1);
				holder.old_price.setText("" + price2);
				// 设置中间线
				holder.old_price.getPaint().setFlags(
						holder.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else if ("00B".equals(type)) {// 优惠支付
				holder.imgIv.setImageResource(R.drawable.business_hui_new);
				// Discount amounts are converted to ints and then scaled by 100. With PRICE 10000
				// and DECREASE_PRICE 1500, the text reads spend 100, reduce 15, and the right-hand
				// label shows 立减15.
				int price = StringHelper.convertToInt(map.get("PRICE"));
				int sPrice = StringHelper
						.convertToInt(map.get("DECREASE_PRICE"));

				String prices = new BigDecimal(price).divide(new BigDecimal(100)).toString();
				String sPrices = new BigDecimal(sPrice).divide(new BigDecimal(100)).toString();
				
				holder.descTv.setText("满" + prices + "元减"
						+ sPrices + "元");
				// The old price is cleared for discount-pay rows, so any strike-through flag left
				// on a recycled view has no text to draw on.
				holder.old_price.setText("");
				holder.new_price.setText("立减" + sPrices);
			} else if ("00C".equals(type)) {// 优惠券

				holder.descTv.setText(StringHelper.convertToString(map
						.get("COUPONS_NAME")));
				holder.imgIv.setImageResource(R.drawable.business_juan_new);
				
				
				// Coupons follow the same rule as card sub-services: current and original prices
				// come in hundredths, the original is struck through, and only the current price
				// gets the "￥" prefix.
				BigDecimal price1  = new BigDecimal(StringHelper.convertToString(map
		                .get("COUPONS_PRICE")));// 现价
				
		        BigDecimal price2  = new BigDecimal(StringHelper.convertToString(map
		                .get("COUPONS_COST_PRICE")));// 原价
		        
		        price1 = price1.divide(new BigDecimal(100));
		        price2 = price2.divide(new BigDecimal(100));
				
				holder.new_price.setText("￥" + price1);
				holder.old_price.setText("" + price2);
				// 设置中间线
				holder.old_price.getPaint().setFlags(
						holder.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}

			return convertView;
		}

		class SbuViewHolder {
			ImageView imgIv;// 类型图标
			TextView descTv;// 描述
			TextView old_price;// 原价
			TextView new_price;// 现价
		}

	}
}
