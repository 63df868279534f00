/*
 * Shows a full-screen bottom popup where the user picks a product spec, a purchase quantity and a
 * delivery method, then starts `GoodsConfirmActivity` with the choices. The constructor runs
 * `onCreate`, which inflates the layout, binds views through the three init methods, fills the
 * spec and delivery tag lists from `tagMap` via `setData`, and shows the window at once. State
 * shared by the listeners is the selected spec index, the selected delivery index and the quantity
 * `count`. Every quantity or spec change redraws the header price and the bottom total through
 * `setPrice`. The buy button reads all three values and serializes both input maps into the
 * Intent.
 */
package com.bribetor.icity.ui.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.FlowTag.FlowTagLayout;
import com.bribetor.icity.widget.FlowTag.OnInitSelectedPosition;
import com.bribetor.icity.widget.FlowTag.OnTagSelectListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品规格、数量及配送方式选择弹窗
 */
@SuppressLint("ViewConstructor")
public class GoodsChoisePopuWin extends PopupWindow {

	private Handler mHandler;

	private BaseActivity context;
	private LayoutInflater inflater = null;
	private View view  = null;
	private View layout = null;
	/**
	 * Holds `commodity_sub_list` (the specs) plus `COMMODITY_MARKET` and `COMMODITY_DELIVERY`; it
	 * is also passed whole to the confirm screen, which receives `selectPosition` as an index into
	 * that list.
	 */
	private Map<String, Object> tagMap = new HashMap<String, Object>();
	/**
	 * Product-level data; here only `COMMODITY_IMGS` is read (for the header image), and the map
	 * is forwarded to the confirm screen as JSON.
	 */
	private Map<String, Object> commodityInfoMap = new HashMap<String, Object>();
	private TagAdapter<Map<String, Object>> mSizeTagAdapter;
	private PeiSongTagAdapter<Map<String, Object>> peiSongTagAdapter;
	
	
	private FlowTagLayout guigeFlowLayout;
	private FlowTagLayout peisongFlowLayout;
	
	private TextView subBtn;
	private TextView addBtn;
	private TextView buyCountTv;
	
	private TextView guigeTitleTv;
	private TextView shuliangTitleTv;
	private TextView peisongTitleTv;
	private TextView xiaoshouTitleTv;
	private TextView xiaoshouTv;
	
	private ImageView goodsImg;
	private TextView priceTv;
	private TextView choiseValueTv;
	private TextView residueTv;
	private RelativeLayout titleInfoFrame;
	private RelativeLayout bottemFrame;
	private TextView lastPriceTv;
	private TextView buyNowBtn;
	private TextView noVisitRl;
	private TextView titleYixuanze;

	/**
	 * Purchase quantity: 1 right after a spec with stock is chosen, 0 when the chosen spec has no
	 * stock or none is chosen, and never raised above that spec's `COMMODITY_SUB_STORE` by the add
	 * button.
	 */
	int count = 1;
	/**
	 * Index into `subList`; -1 means no spec is chosen, and both quantity buttons and the buy
	 * button refuse to act in that state.
	 */
	private int selectPosition = -1;
	/**
	 * Starts at 0, so the first delivery tag counts as chosen without a tap; it becomes -1 when
	 * the user deselects every delivery tag.
	 */
	private int peisongSelectPosition = 0;
	
	/**
	 * Mirrors the spec adapter's data in the same order, so positions reported by
	 * `guigeFlowLayout` index directly into this list.
	 */
	List<Map<String, Object>> subList = new ArrayList<Map<String, Object>>();
	/**
	 * One map per delivery code with keys `type` and `name`, in the same order as the delivery
	 * adapter, so `peisongSelectPosition` indexes into it.
	 */
	List<Map<String, Object>> deList = new ArrayList<Map<String, Object>>();
	
	// 创建商品选择弹窗
	public GoodsChoisePopuWin(BaseActivity context, View view, Map<String, Object> map, Map<String, Object> commodityInfoMap) {
		this.tagMap = map;
		this.context = context;
		this.view = view;
		this.commodityInfoMap = commodityInfoMap;
		// The popup is displayed as a side effect of construction, because `onCreate` ends with
		// `showAtLocation`; callers do not show it themselves.
		onCreate();
	}

	// 初始化
	public void onCreate() {
		// 视图设置为聚焦
		setFocusable(true);

		// 获取视图
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.goods_choise_popu_win, null);
		// 设置视图
		setContentView(layout);
		// 获取焦点
		layout.setFocusableInTouchMode(true);
		// Must run before `setData`, which writes into `buyCountTv`, `priceTv`, `buyNowBtn` and
		// the adapters that `initView` creates; reversing the two calls would hit null fields.
		initView();
		setData(tagMap);

		// 设置弹窗宽度为全屏
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹窗高度为全屏
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 更新
		update();
		// 设置外部不可触摸
		setOutsideTouchable(false);
		// 弹出弹窗
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		//弹窗视图区域划分
		initHeaderView();  //头部区域
		initBodyView();    //中间区域
		initBottemView();  //底部区域
		initNoVisitRl();
	}

	private void initBodyView() {
		guigeTitleTv = (TextView) layout.findViewById(R.id.guige_title_tv);
		guigeFlowLayout = (FlowTagLayout) layout.findViewById(R.id.guige_flow_layout);
		shuliangTitleTv = (TextView) layout.findViewById(R.id.shuliang_title_tv);
		subBtn = (TextView) layout.findViewById(R.id.sub_btn);
		buyCountTv = (TextView) layout.findViewById(R.id.buy_count_tv);
		addBtn = (TextView) layout.findViewById(R.id.add_btn);
		peisongTitleTv = (TextView) layout.findViewById(R.id.peisong_title_tv);
		peisongFlowLayout = (FlowTagLayout) layout.findViewById(R.id.peisong_flow_layout);
		xiaoshouTitleTv = (TextView) layout.findViewById(R.id.xiaoshou_title_tv);
		xiaoshouTv = (TextView) layout.findViewById(R.id.xiaoshou_tv);
		
		guigeTitleTv.getPaint().setFakeBoldText(true);
		shuliangTitleTv.getPaint().setFakeBoldText(true);
		peisongTitleTv.getPaint().setFakeBoldText(true);
		xiaoshouTitleTv.getPaint().setFakeBoldText(true);
		
		//规格
		mSizeTagAdapter = new TagAdapter<Map<String, Object>>(context);
		
		guigeFlowLayout.setTagCheckedMode(1);
		guigeFlowLayout.setAdapter(mSizeTagAdapter);
		guigeFlowLayout.setOnTagSelectListener(new OnTagSelectListener() {

			@Override
			public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
				// When at least one tag is selected, only the first selected index is used as the
				// chosen spec.
				if (selectedList != null && selectedList.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i : selectedList) {
						sb.append(parent.getAdapter().getItem(i));
						sb.append(":");
					}
					selectPosition = selectedList.get(0);
					Map<String, Object> map = subList.get(selectPosition);
					int maxCount = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
					// A spec with no stock zeroes the quantity and greys the add button; a spec
					// with stock resets the quantity to 1, and the minus button is greyed because
					// 1 is the lowest value it allows.
					if(maxCount <=0){
						Toast.makeText(context, "库存不足，请选择其他规格", Toast.LENGTH_SHORT).show();
						count = 0;
						addBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
					}else {
						count = 1;
						addBtn.setBackgroundResource(R.drawable.black_frame_white_backgroud_bg1);
						subBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
					}
					buyCountTv.setText(""+count);
					setPrice(map);
					
				} else {
					// Deselecting the spec clears the header and total to their empty values and
					// sets `selectPosition` to -1, which blocks the quantity buttons and the buy
					// button.
					Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
					selectPosition = -1;
					count = 0;
					buyCountTv.setText(""+count);
					priceTv.setText("￥0");
					residueTv.setText("");
					choiseValueTv.setText("无");
					lastPriceTv.setText("货价:￥0");
				}
			}
		});
		
		peiSongTagAdapter = new PeiSongTagAdapter<Map<String, Object>>(context);
		//送货方式
		peisongFlowLayout.setTagCheckedMode(1);
		peisongFlowLayout.setAdapter(peiSongTagAdapter);
		peisongFlowLayout.setOnTagSelectListener(new OnTagSelectListener() {

			@Override
			public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
				if (selectedList != null && selectedList.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i : selectedList) {
						sb.append(parent.getAdapter().getItem(i));
						sb.append(":");
					}
					peisongSelectPosition = selectedList.get(0);
					
				} else {
					Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
					// -1 is what the buy button checks to refuse an order without a delivery
					// method.
					peisongSelectPosition = -1;
				}
			}
		});
		
		subBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectPosition == -1){
					Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
				}else{
					Map<String, Object> map = subList.get(selectPosition);
					int maxCount = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
					// Example with stock 3: from count 3, a tap gives 2 and re-enables the add
					// button; from 2, a tap gives 1 and greys this button. At count 1 with stock
					// left, nothing changes.
					if(count > 1){
						count--;
						addBtn.setBackgroundResource(R.drawable.black_frame_white_backgroud_bg1);
						if(count ==1){
							subBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
						}
					}else if(maxCount <= 0){
						count = 0;
						subBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
					}
					buyCountTv.setText(""+count);
					setPrice(map);
				}
			}
			
		});
		
		addBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectPosition == -1){
					Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
				}else{
					// Example with stock 3: from count 2, a tap gives 3, which equals the stock
					// and greys the add button. Another tap gives 4, which the next check clamps
					// back to 3.
					count++;
					subBtn.setBackgroundResource(R.drawable.black_frame_white_backgroud_bg1);
					Map<String, Object> map = subList.get(selectPosition);
					int maxCount = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
					if(maxCount == count){
						addBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
					}
					// With stock 0 or less, the quantity is pinned to 0 whatever the click did.
					if (count > maxCount && maxCount > 0) {
						count = maxCount;
						addBtn.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg3);
					}else if(maxCount <=0){
						count = 0;
					}
					buyCountTv.setText(""+count);
					setPrice(map);
				}
			}
		});

	}

	/**
	 * 设置价格：包括头部货品的价格，以及底部的总价
	 */
	private void setPrice(Map<String, Object> map) {
		//价格以分为单位，转换为元
		BigDecimal priceNow = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_PRICE")));
		// Prices arrive in fen; dividing by 100 always gives a finite decimal, so
		// `BigDecimal.divide` without a scale does not throw. For example, "1999" becomes 19.99
		// and is shown as "￥19.99". A non-numeric price string makes the `BigDecimal` constructor
		// throw `NumberFormatException`.
		priceNow = priceNow.divide(new BigDecimal(100));
		DecimalFormat df=new DecimalFormat("0.00");//格式化小数 
		String p1 = df.format(priceNow);//返回的是String类型的
		priceTv.setText("￥"+ p1);                                    //头部的价格
		
		choiseValueTv.setText(StringHelper.convertToString(map.get("COMMODITY_SUB_NAME")));
		residueTv.setText("剩余数量: " +StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE")));
		
		
		// The total uses the current `count`, so callers must update `count` first. Example: 19.99
		// × 3 = 59.97, shown as "货价:59.97"; with count 0 it shows "货价:0.00".
		BigDecimal TotlePrice = priceNow.multiply(new BigDecimal(count));
		DecimalFormat df2=new DecimalFormat("0.00");//格式化小数 
		String p2 = df2.format(TotlePrice);//返回的是String类型的
		lastPriceTv.setText("货价:" + p2);
	}

	/**
	 * 设置总价
	 */
	private void setTotlePrice(Map<String, Object> map) {
		BigDecimal TotlePrice;
		BigDecimal priceNow = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_PRICE")));
		priceNow = priceNow.divide(new BigDecimal(100));
		TotlePrice = priceNow.multiply(new BigDecimal(count));
		DecimalFormat df=new DecimalFormat("0.00");// 格式化小数 
		String p2 = df.format(TotlePrice);// 返回的是String类型的
		lastPriceTv.setText("货价:" +p2);
	}

	/**
	 * 头部区域：商品图片、价格及已选规格
	 */
	private void initHeaderView() {
		titleInfoFrame = (RelativeLayout) layout.findViewById(R.id.title_info_frame);
		goodsImg = (ImageView) layout.findViewById(R.id.goods_img);
		priceTv = (TextView) layout.findViewById(R.id.price_tv);
		titleYixuanze = (TextView) layout.findViewById(R.id.title_yixuanze);
		choiseValueTv = (TextView) layout.findViewById(R.id.choise_value_tv); //已选择
		residueTv = (TextView) layout.findViewById(R.id.residue_tv);
		
		titleYixuanze.getPaint().setFakeBoldText(true);
		
		// Only the first image URL is loaded; with no image list, the view keeps whatever the
		// layout defines.
		List<String> imgList = (List<String>) commodityInfoMap.get("COMMODITY_IMGS");
		if(imgList != null && imgList.size() > 0){
			Glide.with(context).load(StringHelper.convertToString(imgList.get(0))).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(goodsImg);

		}
		
		
	}

	private void initBottemView() {
		bottemFrame = (RelativeLayout) layout.findViewById(R.id.bottem_frame);
		lastPriceTv = (TextView) layout.findViewById(R.id.last_price_tv);
		buyNowBtn = (TextView) layout.findViewById(R.id.buy_now_btn);
		
		buyNowBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String userId = context.getUserId_2();
				// A null or empty user id sends the user to login instead of ordering; the
				// selection checks run only for logged-in users.
				if (null != userId && !"".equals(userId)) {
					// 配送方式被取消选择时不能下单
					if (peisongSelectPosition < 0) {
						Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
						return;
					}
					// 未选择规格时不能下单
					if (selectPosition < 0) {
						Toast.makeText(context, "请选择一种规格", Toast.LENGTH_SHORT).show();
						return;
					}
					// 所选规格无库存时不能下单
					if (count <= 0) {
						Toast.makeText(context, "库存不足，请选择其他规格", Toast.LENGTH_SHORT).show();
						return;
					}
					// All values are passed as strings: both maps as JSON, the index and the count
					// as decimal text, and the delivery method as its code from `deList`.
					Intent intent = new Intent();
					intent.setClass(context, GoodsConfirmActivity.class);
					intent.putExtra("commodityInfoMap", JSONUtil.writeMapJSON(commodityInfoMap));	
					intent.putExtra("tagMap", JSONUtil.writeMapJSON(tagMap));
					intent.putExtra("selectPosition", ""+selectPosition);
					intent.putExtra("peisong", StringHelper.convertToString(deList.get(peisongSelectPosition).get("type"))); //送货方式
					intent.putExtra("count", ""+count);
					context.startActivity(intent);
					dismiss();
				} else {
					context.toLogin(context);
				}
				
				
			}
		});
	}
	
	// 点击空白区域关闭弹窗
	private void initNoVisitRl() {
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	//设置数据
	private void setData(Map<String, Object> result) {
		List<Map<String, Object>>list = (List<Map<String, Object>>) result.get("commodity_sub_list");
		
		// Resets selection and quantity before refilling. If the list is missing or empty,
		// `subList` stays empty, no spec gets selected, and the sold-out branch below runs.
		subList.clear();
		selectPosition = -1;
		count = 1;
		buyCountTv.setText("" + count);
		
		if(list != null && list.size() > 0){
			subList.addAll(list);
			mSizeTagAdapter.clearAndAddAll(subList);       //规格
		}
		
		//默认选中第一个有库存的规格
		for (int i = 0; i < subList.size(); i++) {
			// The first spec whose stock is above 0 becomes the default, and its price is shown.
			// Example: stocks [0, 5, 2] select index 1.
			Map<String, Object>map = subList.get(i);
			int maxCount = StringHelper.convertToInt(map.get("COMMODITY_SUB_STORE"));
			if(maxCount > 0){
				selectPosition = i;
				setPrice(map);
				break;
			}
		}
				
		// The stock of the chosen spec, or 0 when none has stock; 0 switches the whole popup into
		// its sold-out state.
		int tempCount = 0;
		if(selectPosition < 0){
			tempCount = 0;
		}else{
			tempCount = StringHelper.convertToInt(subList.get(selectPosition).get("COMMODITY_SUB_STORE"));

		}
		
		//已售罄
		if(tempCount == 0){
			// In the sold-out state, the quantity buttons and the buy button stop receiving
			// clicks, and the price fields show zero values.
			addBtn.setClickable(false);
			subBtn.setClickable(false);
			priceTv.setText("￥0");
			buyCountTv.setText("0");
			residueTv.setText("");
			choiseValueTv.setText("无");
			lastPriceTv.setText("货价:￥0");
			buyNowBtn.setText("已售罄");
			buyNowBtn.setBackgroundColor(context.getResources().getColor(R.color.color_242_242_242));
			buyNowBtn.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
			buyNowBtn.setClickable(false);
		}
		
		xiaoshouTv.setText(StringHelper.convertToString(tagMap.get("COMMODITY_MARKET")));
		
		//获取送货方式
		String desString = StringHelper.convertToString(tagMap.get("COMMODITY_DELIVERY"));
		// `COMMODITY_DELIVERY` is a comma-separated list of codes; for example, "00A,00B" yields
		// two delivery tags in that order.
		String[] des = desString.split(",");
		//00A自提      00B上门送货
		for (int i = 0; i < des.length; i++) {
			String str = des[i];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", str);
			if(str.equals("00A")){
				map.put("name", "自提");
			}
			if(str.equals("00B")){
				map.put("name", "送货上门");
			}
			// A code other than the two known ones is still added, but with a `type` and no
			// `name`, so its tag text comes from `convertToString` of a missing value.
			deList.add(map);
		}
		peiSongTagAdapter.clearAndAddAll(deList);

	}
	
	
	/**
	 * 规格标签
	 */
	public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {
		/**
		 * Holds the tags in display order; `getItem` returns these entries, which the selection
		 * listener uses to build its text.
		 */
		private final List<T> mDataList;
		private final Context mContext;

		public TagAdapter(Context context) {
			this.mContext = context;
			mDataList = new ArrayList<T>();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceType")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new tag view and ignores `convertView`, so no recycled view
			// carries state over from another spec.
			View view = LayoutInflater.from(mContext).inflate(R.layout.goods_tag_item, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_tag);
			LinearLayout tv_ll = (LinearLayout) view.findViewById(R.id.tv_ll);
			
			T t = mDataList.get(position);
			if (t instanceof Map) {
				
				BigDecimal priceNow = new BigDecimal(StringHelper.convertToString(((Map) t).get("COMMODITY_SUB_PRICE")));
				priceNow.divide(new BigDecimal(100));
				String info = StringHelper.convertToString(((Map) t).get("COMMODITY_SUB_NAME")) ;
				
				textView.setText(info);
				
				int maxCount = StringHelper.convertToInt(((Map) t).get("COMMODITY_SUB_STORE"));
				// A spec with no stock gets a non-clickable container, the unclickable background
				// and white text, so it looks disabled in the flow layout.
				if(maxCount <=0){
					tv_ll.setClickable(false);
					textView.setBackgroundResource(R.drawable.round_rectangle_unclickable_bg);
					textView.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					tv_ll.setClickable(true);
					textView.setBackgroundResource(R.drawable.round_rectangle_bg);
					textView.setTextColor(context.getResources().getColorStateList(R.drawable.normal_text_color));
					
				}
			}
			return view;
		}

		public void onlyAddAll(List<T> datas) {
			mDataList.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Replaces the whole list and then notifies the layout, so tag positions always match the
		 * list passed in.
		 */
		public void clearAndAddAll(List<T> datas) {
			mDataList.clear();
			onlyAddAll(datas);
		}

		@Override
		public boolean isSelectedPosition(int position) {
			// Reports true for every position to the `OnInitSelectedPosition` interface.
			return true;
		}
	}
	
	/**
	 * 配送方式标签
	 */
	public class PeiSongTagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {
		private final List<T> mDataList;
		private final Context mContext;

		public PeiSongTagAdapter(Context context) {
			this.mContext = context;
			mDataList = new ArrayList<T>();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceType")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.goods_tag_item, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_tag);
			LinearLayout tv_ll = (LinearLayout) view.findViewById(R.id.tv_ll);
			T t = mDataList.get(position);
			if (t instanceof Map) {
				// Delivery tags show the `name` set in `setData`; each one is clickable, because
				// delivery methods have no stock limit.
				textView.setText(StringHelper.convertToString(((Map) t).get("name")));
				tv_ll.setClickable(true);
				textView.setBackgroundResource(R.drawable.round_rectangle_bg);
				textView.setTextColor(context.getResources().getColorStateList(R.drawable.normal_text_color));
			}
			return view;
		}

		public void onlyAddAll(List<T> datas) {
			mDataList.addAll(datas);
			notifyDataSetChanged();
		}

		public void clearAndAddAll(List<T> datas) {
			mDataList.clear();
			onlyAddAll(datas);
		}

		@Override
		public boolean isSelectedPosition(int position) {
			return true;
		}
	}


}
