package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.TextViewExpandableAnimation;
import com.bribetor.icity.widget.banner.ScreenParamUtil;
import com.bribetor.icity.widget.drawableratingbar.DrawableRatingBar;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MerchantDetailActivity extends BaseActivity{
	private BaseActivity context;
	private ListView listView;
	
	private View footView;
	private ImageView reloadImage;
	private RelativeLayout reloadLayout;		// 无网络情许下需要显示无网络layout
	
	private CommentAdapter adapter;
	private Map<String,Object> merchantInfoMap;// 商铺基本信息
	private List<Map<String, Object>> commentList = new ArrayList<Map<String,Object>>();
	private String merchantId;		// 商铺ID
	private Integer pageSize;//每页加载数据数
	/**
	 * True when another comment page may be requested. It is cleared while a request is in flight
	 * and once the last page is reached.
	 */
	private boolean loadFlag = true; // 防止重复加载数据
	private RelativeLayout commentContainer;
	

	boolean type = false;
	
	
	private class CommentAdapter extends BaseAdapter{

		private class ViewHolder {
			private RelativeLayout commentHead;
			TextViewExpandableAnimation content;
			TextView delTv;
			private ImageView goodCommImageView;
			private DrawableRatingBar gradeRatingBar;
			ImageView headView;
			ImageView image11;
			ImageView image12;
			ImageView image13;
			LinearLayout imageLL;
			TextView line;
			TextView lineMain;
			private ImageView main_comment_operate_btn;
			TextView nickName;
			private RelativeLayout praiseNickFrame;
			TextView praise_commnet_num;
			private TextView rating_value;
			TextView shieldTv;
			NoScrollListView subCommentList;
			private RelativeLayout subCommnetFrame;
			private int subcommentNum;
			TextView time;
		}
	}

	/** 
	 * 加载商铺详情
	 */
	private class DataAsyncTask extends AsyncTask<String, Void, Map<String,Object>>{

		private String type = "";		// 类型
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadFlag stays false while the request runs. It is set true again only on failure,
			// or by the comment task when a full page arrives.
			loadFlag = false;
			startLoadingDialog(context, null);
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if(params != null && params.length>0)
				type = params[0];
			Map<String, Object> dataMap = null;
			IcityDataApi api = new IcityDataApi();
			try {
				// Any exception leaves dataMap null, and onPostExecute then shows the reload
				// layout.
				dataMap = api.getMerchantDetailNew(getUserId_2(),getUserAccount(), merchantId,TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataMap;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(adapter != null && listView.getFooterViewsCount()>0)
			listView.removeFooterView(footView);
			
			if(result != null){
				merchantInfoMap = (Map<String, Object>)result.get("data");
				// The type passed to execute selects the handler message: "1"→1, "2"→3, "3"→4,
				// "4"→5. Any other type only stores merchantInfoMap.
				if("1".equals(type)){
					mHandler.sendEmptyMessage(1);
				}else if("2".equals(type)){
					mHandler.sendEmptyMessage(3);
				}else if("3".equals(type)){
					mHandler.sendEmptyMessage(4);
				}else if("4".equals(type)){
					mHandler.sendEmptyMessage(5);
				}
			}else{		// 网络加载失败
				// loadFlag is reset so another load can be triggered after the error.
				loadFlag = true;
					reloadLayout.setVisibility(View.VISIBLE);
					
					// From 360 to 0 degrees around the view centre, repeated without end, one turn
					// per 500 ms. It runs until the view is hidden or the animation is replaced.
					RotateAnimation ra = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
				    ra.setRepeatCount(Animation.INFINITE);// 设置重复次数
				    ra.setDuration(500);
				    LinearInterpolator lin = new LinearInterpolator();
		    		ra.setInterpolator(lin);
					reloadImage.startAnimation(ra);// 开始播放动画
					
					reloadLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// The retry reuses the same type, so a success sends the same handler
							// message the first attempt would have.
							new DataAsyncTask().execute(type);
						}
					});
					
					listView.setVisibility(View.GONE);
					// On failure the list and comment area are hidden until the reload layout is
					// tapped.
					commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		};
	}
	
	/** 
	 * 加载商铺评论
	 */
	private class DataCommnetAsyncTask extends AsyncTask<String, Void, Map<String,Object>>{

		private String type = "";		// 类型
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> dataMap = null;
			IcityDataApi api = new IcityDataApi();
			
			try {
				if(params != null && params.length>0)
					type = params[0];
				
				String time = "";
				if(!"LOAD".equals(type)){
					if(commentList.size()>0){
						// Paging is keyed by time. The cursor is the CREATE_TIME of the last main
						// comment already held, so the list must stay in server order. An empty
						// time is sent for "LOAD" or when nothing is loaded yet.
						time = StringHelper.convertToString(((Map<String, Object>)commentList.get(commentList.size()-1).get("mainComment")).get("CREATE_TIME"));
					}
				}
				dataMap = api.getMerchantCommnet(getUserId_2(),getUserAccount(), merchantId,TimeHelper.getCurrentTime(),time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataMap;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The footer is always taken off first. It is added back below only when another page
			// may exist, so it never appears twice.
			if(adapter != null && listView.getFooterViewsCount()>0)
			listView.removeFooterView(footView);
			
			if(result != null){
				List<Map<String, Object>> m = (List<Map<String, Object>>)result.get("data");
				// "LOAD" replaces the list with the first page. Any other type appends to it.
				if("LOAD".equals(type)){
					commentList.clear();
				}
				if(m != null)
					commentList.addAll(m);
				// A page shorter than pageSize, or no data at all, means there are no more
				// comments. The footer stays removed and loadFlag blocks further requests. Only a
				// full page re-adds the footer and allows the next page.
				if(m == null || m.size()<pageSize){
					loadFlag = false;
				}else{
					listView.addFooterView(footView);
					loadFlag = true;
				}
				if(adapter == null){
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				}else
					adapter.notifyDataSetChanged();
			}else{		// 网络加载失败
				loadFlag = true;
					reloadLayout.setVisibility(View.VISIBLE);
					
					RotateAnimation ra = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
				    ra.setRepeatCount(Animation.INFINITE);// 设置重复次数
				    ra.setDuration(500);
				    LinearInterpolator lin = new LinearInterpolator();
		    		ra.setInterpolator(lin);
					reloadImage.startAnimation(ra);// 开始播放动画
					
					reloadLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// A retry after failure always reloads from the first page rather than
							// the page that failed.
							new DataCommnetAsyncTask().execute("LOAD");
						}
					});
					
					listView.setVisibility(View.GONE);
					commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		};
	}
	
	//分享相关
	class ShareGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/** 每个格子布局参数 */
		LinearLayout.LayoutParams params;

		/** 绑定数据源 */
		private ArrayList<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();
		/** 上下文环境 */
		private BaseActivity mContext;

		public ShareGridAdapter(BaseActivity context,
				ArrayList<Map<String, Object>> drawableList) {
			mDrawableList = drawableList;
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// 生成每个格子的布局参数对象
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;// 使图标居中显示
		}

		@Override
		public int getCount() {
			return mDrawableList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDrawableList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Map<String, Object> map = mDrawableList.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_share_item_layout, null);
				
				viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_image);
				
				convertView.setTag(viewHolder);
				
				//屏幕减去长度
				int width = (ScreenParamUtil.GetScreenWidthPx(mContext)-DisplayUtil.dip2px(mContext, 100))/3;
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams(width,-1);
				convertView.setLayoutParams(lp);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// "image" holds a drawable resource id stored as text. Anything non-numeric throws
			// NumberFormatException.
			viewHolder.appIcon.setImageResource(Integer
					.parseInt(StringHelper.convertToString(map.get("image"))));
			return convertView;
		}

		private class ViewHolder {
			private ImageView appIcon;
		}
	}

	//品牌服务列表适配器
	class MerchantServiceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/** 绑定数据源 */
		private List<String> mDrawableList = new ArrayList<String>();


		private MerchantServiceAdapter(BaseActivity context,
										List<String> drawableList) {
			mInflater = LayoutInflater.from(context);
			mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Object getItem(int position) {
			// An index outside the list gives null here. getView still indexes the list directly,
			// so it must only be called with positions below getCount().
			return mDrawableList == null ? null : mDrawableList.size() == 0 ? null : (mDrawableList.size() > position ? mDrawableList.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder = null;
			String info = mDrawableList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_info_service_item_layout,null);
				holder = new ServiceHolder();
				holder.info = (TextView) convertView.findViewById(R.id.service_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			holder.info.setText(info);
			return convertView;
		}

		private class ServiceHolder {
			private TextView info;
		}
	}
	//优惠买单集合适配器
	class MerchantPreferentialPayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/** 绑定数据源 */
		private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		private MerchantPreferentialPayAdapter(BaseActivity context,
									   List<Map<String, Object>> drawableList) {
			mInflater = LayoutInflater.from(context);
			mDrawableList = drawableList;
		}
		/**
		 * Only swaps the list reference. The caller must call notifyDataSetChanged for the view to
		 * update.
		 */
		public void setSourceList(List<Map<String, Object>> drawableList){
			mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Object getItem(int position) {
			// Same null-on-out-of-range rule as the service adapter. getView does not apply it.
			return mDrawableList == null ? null : mDrawableList.size() == 0 ? null : (mDrawableList.size() > position ? mDrawableList.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder = null;
			Map<String, Object> map = mDrawableList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_info_preferential_pay_item_layout,null);
				holder = new ServiceHolder();
				holder.info = (TextView) convertView.findViewById(R.id.preferential_pay_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}
			// PRICE and DECREASE_PRICE must be plain numeric strings, or BigDecimal throws
			// NumberFormatException. Dividing by 100 is always exact, so 1999 becomes 19.99.
			BigDecimal  price1 = new BigDecimal(StringHelper.convertToString(map.get("PRICE")));
			BigDecimal  price2 = new BigDecimal(StringHelper.convertToString(map.get("DECREASE_PRICE")));
			//除到元
			price1 = price1.divide(new BigDecimal(100));
			price2 = price2.divide(new BigDecimal(100));
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String p1 = decimalFormat.format(price1);
			String p2 = decimalFormat.format(price2);
			SpannableString ss =new SpannableString("每满"+p1+"减"+p2+"元");
			// "每满" is two characters, so the first amount spans [2, 2 + p1.length()). The single
			// "减" pushes the second amount to start at p1.length() + 3. For example, PRICE 10000
			// and DECREASE_PRICE 1500 give "每满100.00减15.00元", with spans 2–8 and 9–14. Changing
			// the wording means changing these offsets.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_255_102_0)), 2, p1.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_255_102_0)), p1.length()+3, p1.length()+p2.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);

			holder.info.setText(ssb);
			return convertView;
		}

		private class ServiceHolder {
			private TextView info;
		}
	}
	//卡券列表适配器
	class MerchantCouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/** 绑定数据源 */
		private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		private MerchantCouponAdapter(BaseActivity context,
											   List<Map<String, Object>> drawableList) {
			mInflater = LayoutInflater.from(context);
			mDrawableList = drawableList;
		}
		/**
		 * Only swaps the list reference. The caller must call notifyDataSetChanged for the view to
		 * update.
		 */
		public void setSourceList(List<Map<String, Object>> drawableList){
			mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Object getItem(int position) {
			return mDrawableList == null ? null : mDrawableList.size() == 0 ? null : (mDrawableList.size() > position ? mDrawableList.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder = null;
			final Map<String, Object> map = mDrawableList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_info_coupon_item_layout,null);
				holder = new ServiceHolder();
				holder.name = (TextView) convertView.findViewById(R.id.coupon_item_name);
				holder.img = (ImageView) convertView.findViewById(R.id.coupon_item_img);
				holder.price_now = (TextView) convertView.findViewById(R.id.coupon_item_price_now);
				holder.price_old = (TextView) convertView.findViewById(R.id.coupon_item_price_old);
				holder.num = (TextView) convertView.findViewById(R.id.coupon_item_remaining_number);
				holder.already_buy_layout = (RelativeLayout)convertView.findViewById(R.id.already_buy_layout);
				holder.coupons_use_btn= (RelativeLayout)convertView.findViewById(R.id.coupons_use_btn);
				holder.last_number_frame = (RelativeLayout)convertView.findViewById(R.id.last_number_frame);

				convertView.setTag(holder);


			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			String imageUrl=StringHelper.convertToString(map.get("CUOPONS_IMG"));
			if(StringUtils.isNotBlank(imageUrl)){
				Glide
						.with(context)
						.load(imageUrl)
						.placeholder(R.drawable.merchant_coupons_default_img)
						.error(R.drawable.merchant_coupons_default_img)
						.crossFade(500)
						.into(holder.img);
			}else{
				// A blank image URL still loads the default drawable, so a recycled row never
				// keeps the previous coupon's picture.
				Glide
						.with(context)
						.load(R.drawable.merchant_coupons_default_img)
						.crossFade(500)
						.into(holder.img);
			}
			holder.name.setText(StringHelper.convertToString(map.get("COUPONS_NAME")));
			holder.type = StringHelper.convertToString(map.get("type"));
			// Both branches set all three visibilities because rows are recycled. A row that
			// showed "00A" must not keep its buttons when reused.
			if("00A".equals(holder.type)){
				holder.already_buy_layout.setVisibility(View.VISIBLE);
				holder.coupons_use_btn.setVisibility(View.VISIBLE);
				holder.last_number_frame.setVisibility(View.GONE);
			}else{
				holder.already_buy_layout.setVisibility(View.GONE);
				holder.coupons_use_btn.setVisibility(View.GONE);
				holder.last_number_frame.setVisibility(View.VISIBLE);
				holder.num.setText("剩余"+ StringHelper.convertToString(map.get("SURP")));
			}
			//卡券价格
			BigDecimal  price1 = new BigDecimal(StringHelper.convertToString(map.get("COUPONS_PRICE")));
			//原价
			BigDecimal  price2 = new BigDecimal(StringHelper.convertToString(map.get("COUPONS_COST_PRICE")));
			//除到元
			price1 = price1.divide(new BigDecimal(100));
			price2 = price2.divide(new BigDecimal(100));
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String p1 = decimalFormat.format(price1);
			String p2 = decimalFormat.format(price2);


			holder.price_now.setText("¥"+p1);
			holder.price_old.setText(""+p2);
			holder.price_old.getPaint().setFlags (Paint.STRIKE_THRU_TEXT_FLAG);


			//卡券使用
			holder.coupons_use_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("couponsCode",StringHelper.convertToString(map.get("COUPONS_CODE")));
					intent.putExtra("couponsCodeKey",StringHelper.convertToString(map.get("COUPONS_CODE_KEY")));
					intent.setClass(context, MerchantCouponsVerificationActivity.class);
					// 60001 is the request code a result for this verification screen will carry.
					startActivityForResult(intent, 60001);
				}
			});

			return convertView;
		}

		private class ServiceHolder {
			private ImageView img;//图片
			private TextView name;//券名
			private TextView price_now;//当前价格
			private TextView price_old;//原价
			private TextView num;//剩余份数
			private RelativeLayout already_buy_layout;//已经购买layout
			private RelativeLayout coupons_use_btn;//卡券核销按钮
			private RelativeLayout last_number_frame;//剩余份数
			private String type;//类型，00A 显示已购买与核销按钮
		}
	}
}
