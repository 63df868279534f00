/*
 * A LinearLayout that inflates a notice bar and cycles its rows through a ViewFlipper using the
 * slide_in_bottom and slide_out_top animations. Callers pass row data to setTips and then call
 * startNotice. startNotice rebuilds one row per map and starts flipping only when there are at
 * least two rows. notifyDataSetChanged stops any flipping and then repeats that rebuild. Row
 * clicks go to the registered OnFlipperItemClickListener together with the row's index.
 */
package com.bribetor.icity.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滚动公告栏
 */
public class ScrollNoticeView extends LinearLayout {
	private static final String TAG = "PUBLICNOTICEVIEW";
	private Context mContext;
	private View mScrollTitleView;
	private ViewFlipper mViewFlipper;
	private List<Map<String, Object>> tips;

	// 点击事件监听
	private OnFlipperItemClickListener listener;

	/**
	 * 自定义点击事件监听
	 *
	 */
	public interface OnFlipperItemClickListener {
		public void onFlipperViewClick(int id);
	}

	public ScrollNoticeView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScrollNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		bindLinearLayout();
	}

	private void bindLinearLayout() {
		mScrollTitleView = LayoutInflater.from(mContext).inflate(
				R.layout.scrollnoticebar, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(mScrollTitleView, params);
		mViewFlipper = (ViewFlipper) mScrollTitleView
				.findViewById(R.id.id_scrollNoticeTitle);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_bottom));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_top));
		// The flip interval is in milliseconds, so once flipping starts the rows change every 2.5
		// seconds.
		mViewFlipper.setFlipInterval(2500);
	}

	/**
	 * 设置条目内容
	 * @param text
	 * @param index
	 * @return
	 */
	protected View getNoticeView(Map<String, Object> text, int index) {
		View view = View.inflate(mContext, R.layout.activity_vertical_textview, null);
		TextView noticeTitle = (TextView) view.findViewById(R.id.tv_content);
		TextView noticeTitle1 = (TextView) view.findViewById(R.id.button);
		ImageView mImageView = (ImageView) view.findViewById(R.id.image_icon);
		// Each row reads three map keys: RECOMMEND_AD_TIP for the view with id button,
		// RECOMMEND_AD_ICON as the image source given to Glide, and RECOMMEND_AD_MSG for the main
		// text.
		noticeTitle1.setText(StringHelper.convertToString(text.get("RECOMMEND_AD_TIP")));
		if (mContext != null) {
			// 通过使用Glide框架加载图片
			Glide.with(mContext)
					.load(StringHelper.convertToString(text.get("RECOMMEND_AD_ICON")))
					.placeholder(R.drawable.default_photo)
					.error(R.drawable.default_photo) // 设置错误图片
					.crossFade(500)//设置淡入淡出效果
					.into(mImageView); // 设置到ImageView上
		}
		noticeTitle.setText(StringHelper.convertToString(text.get("RECOMMEND_AD_MSG")));
		noticeTitle.setTextColor(Color.rgb(0x69, 0x69, 0x69));
		noticeTitle.setTextSize(12);
		// The index comes from the row's position in tips, or is -1 for the placeholder row.
		noticeTitle.setTag(index);
		noticeTitle.setGravity(Gravity.CENTER_VERTICAL);
		noticeTitle.setSingleLine(true);
		// 添加监听事件
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// listener is read at click time, so a listener set after startNotice still
				// receives clicks.
				if (listener != null) {
					listener.onFlipperViewClick(index);
				}

			}
		});
		return view;
	}

	/**
	 * 绑定公告标题列表
	 */
	protected void bindNotices() {
		// Removing the old rows first keeps repeated calls from stacking duplicate rows.
		mViewFlipper.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		if (tips != null && tips.size() != 0) {
			for (int i = 0; i < tips.size(); i++) {
				mViewFlipper.addView(getNoticeView(tips.get(i), i), layoutParams);
			}
		} else {
			// With null or empty tips, a single placeholder row is shown. It has no
			// RECOMMEND_AD_TIP entry, and clicks on it report index -1.
			Map<String, Object> text = new HashMap<String, Object>();
			text.put("RECOMMEND_AD_MSG", "暂无公告");
			text.put("RECOMMEND_AD_ICON", "");
			mViewFlipper.addView(getNoticeView(text, -1),
					layoutParams);
		}
	}

	public void setOnFlipperItemClickListener(
			OnFlipperItemClickListener listener) {
		this.listener = listener;
	}

	public void setTips(List<Map<String, Object>> tips) {
		// 刷新数据
		if (this.tips == null) {
			this.tips = new ArrayList<>();
		} else {
			this.tips.clear();
		}
		// The items are copied into this view's own list, so later changes to the caller's list
		// are not seen until setTips runs again. A null argument throws here.
		this.tips.addAll(tips);
	}

	/**
	 * 开始公告轮播
	 */
	public void startNotice() {
		bindNotices();
		// With only one row, the row is shown without moving; flipping needs two or more rows.
		if (tips != null && tips.size() > 1) {
			mViewFlipper.startFlipping();
		}
	}

	/**
	 * 用于刷新
	 */
	public void notifyDataSetChanged() {
		if(mViewFlipper.isFlipping()){
			mViewFlipper.stopFlipping();
		}
		startNotice();
	}

}
