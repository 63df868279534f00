/*
 * Turns a list of news items into rows of one shared row layout. For each item it shows one of
 * several sub-layouts: an ad banner, text only, one full-width image, one small image, or two or
 * three thumbnails. The choice depends on the item's newsType, listType and image count. When
 * fragmentPosition is 0 and there are more than four items, a horizontal author strip is inserted
 * as the fifth row. getCount adds one slot for it, and getView shifts later positions back by one.
 * The nested AuthorAdapter fills that strip from the shared authorList field, and Holder caches
 * each row's views in the row's tag for reuse.
 */
package com.bribetor.icity.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.AuthorInfo;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.author.AuthorDetailActivity;
import com.bribetor.icity.ui.author.AuthorListActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.util.Utility;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class IndexNewsAdapter extends BaseAdapter {
	private BaseActivity context;
	private List<IndexNewsNew> newsList;
	/**
	 * Pixel width of the default display, measured once in the constructor and used to size the
	 * full-width ad and big-image views.
	 */
	private int screenWidth;
	/**
	 * Only the value 0 enables the inserted author row; any other value shows news items alone.
	 */
	private int fragmentPosition;
	/**
	 * Read directly by AuthorAdapter for its item count and for binding each author cell.
	 */
	private List<Map<String, Object>> authorList;
	/**
	 * Replaced with a new AuthorAdapter every time the author row is bound.
	 */
	private AuthorAdapter mAdapter;

	public IndexNewsAdapter(BaseActivity context, List<IndexNewsNew> newsList, int fragmentPosition, List<Map<String, Object>> authorList) {
		this.newsList = newsList;
		this.context = context;
		this.fragmentPosition = fragmentPosition;
		this.authorList = authorList;
		// The display metrics are read through the activity's WindowManager, so the context must
		// be an attached activity when the adapter is built.
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
	}

	@Override
	public int getCount() {
		// Example: 6 news items give 7 rows, with row 4 as the author strip. With 4 or fewer items
		// the count equals the list size, so position 4 is never reached and the strip never
		// appears.
		if (fragmentPosition == 0 && newsList.size() > 4) {
			return newsList.size() + 1;
		}
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexNewsAdapter.Holder holder = null;
		// A fresh row inflates the single layout that holds every variant and stores all lookups
		// in a Holder. Recycled rows take the Holder back from the tag.
		if (convertView == null) {
			try {
				if (context != null) {
					// No parent is passed, so the layout is inflated without attaching it to the
					// list.
					convertView = View.inflate(context, R.layout.item_index_fragment_news, null);
					holder = new Holder();
					holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
					holder.newsImage1 = (ImageView) convertView.findViewById(R.id.newsImage1);
					holder.newsImage2 = (ImageView) convertView.findViewById(R.id.newsImage2);
					holder.newsImage3 = (ImageView) convertView.findViewById(R.id.newsImage3);
					holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
					holder.newsTime = (TextView) convertView.findViewById(R.id.newsTime);
					holder.viewInfo = (TextView) convertView.findViewById(R.id.viewInfo);
					holder.type1_tv = (TextView) convertView.findViewById(R.id.type1_tv);
					holder.type2_tv = (TextView) convertView.findViewById(R.id.type2_tv);
					holder.type3_tv = (TextView) convertView.findViewById(R.id.type3_tv);
					holder.eye1 = (ImageView) convertView.findViewById(R.id.eye1);
					holder.eye2 = (ImageView) convertView.findViewById(R.id.eye2);
					holder.marker = (ImageView) convertView.findViewById(R.id.marker);
					holder.markerTv = (TextView) convertView.findViewById(R.id.marker_tv);
					holder.pic_marker_tv = (TextView) convertView.findViewById(R.id.pic_marker_tv);
					holder.singleImgRl = (RelativeLayout) convertView.findViewById(R.id.singleImgRl);
					holder.imgLy = (RelativeLayout) convertView.findViewById(R.id.imgLy);
					holder.manyImgLL = (RelativeLayout) convertView.findViewById(R.id.manyImgLL);
					holder.newsImage1Rl = (RelativeLayout) convertView.findViewById(R.id.newsImage1Rl);
					holder.newsImage2Rl = (RelativeLayout) convertView.findViewById(R.id.newsImage2Rl);
					holder.newsImage3Rl = (RelativeLayout) convertView.findViewById(R.id.newsImage3Rl);
					holder.oneImgLL = (RelativeLayout) convertView.findViewById(R.id.oneImageLL);
					holder.pic_frame = (RelativeLayout) convertView.findViewById(R.id.pic_frame);
					holder.newsImageBig = (ImageView) convertView.findViewById(R.id.newImageBig);
					holder.authorLL = (LinearLayout) convertView.findViewById(R.id.authorLL);
					holder.more_author_img = (ImageView) convertView.findViewById(R.id.more_author_img);
					holder.author_recycleView = (RecyclerView) convertView.findViewById(R.id.author_recycleView);
					holder.adRL = (RelativeLayout) convertView.findViewById(R.id.adRL);
					holder.title_ad = (RelativeLayout) convertView.findViewById(R.id.title_ad);
					holder.onepic_ad_title = (TextView) convertView.findViewById(R.id.onepic_ad_title);
					holder.ad_pic_frame = (RelativeLayout) convertView.findViewById(R.id.ad_pic_frame);
					holder.adImageBig = (ImageView) convertView.findViewById(R.id.adImageBig);
					holder.type4_tv = (TextView) convertView.findViewById(R.id.type4_tv);
					holder.pic_news_title = (TextView) convertView.findViewById(R.id.pic_news_title);
					holder.onepic_news_title = (TextView) convertView.findViewById(R.id.onepic_news_title);
					holder.viewInfo2 = (TextView) convertView.findViewById(R.id.viewInfo2);
					holder.marker2_tv = (TextView) convertView.findViewById(R.id.marker2_tv);
					// The tag is what lets the recycled-row branch below skip all the findViewById
					// calls.
					convertView.setTag(holder);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			holder = (IndexNewsAdapter.Holder) convertView.getTag();
		}
		// 第五项显示作者列表
		if (fragmentPosition == 0 && position == 4) {
			// Every other variant is hidden explicitly because a recycled row may still show
			// whatever the previous item needed.
			holder.singleImgRl.setVisibility(View.GONE);
			holder.manyImgLL.setVisibility(View.GONE);
			holder.oneImgLL.setVisibility(View.GONE);
			holder.authorLL.setVisibility(View.VISIBLE);
			holder.adRL.setVisibility(View.GONE);

			// A new horizontal layout manager and adapter are set on each bind of this row; the
			// adapter re-reads authorList every time.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.author_recycleView.setLayoutManager(linearLayoutManager);

			mAdapter = new AuthorAdapter();
			holder.author_recycleView.setAdapter(mAdapter);

			// The "more" image opens the full author list screen.
			holder.more_author_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, AuthorListActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			holder.authorLL.setVisibility(View.GONE);
			// The small image is reset to the loading drawable so a recycled row does not flash
			// the previous item's picture before Glide loads the new one.
			holder.newsImage.setImageResource(R.drawable.image_loading);
			// Undoes the inserted author row. Example: with fragmentPosition 0, position 5 maps to
			// news index 4, while positions 0 to 3 map directly.
			if (fragmentPosition == 0 && position > 4) {
				position = position - 1;
			}
			IndexNewsNew item = newsList.get(position);
			holder.newsTitle.setText(item.getTitle());
			holder.newsTime.setText(TimerConversStrHelper.getTimeStr(item.getTime()));
			holder.pic_news_title.setText(item.getTitle());
			holder.onepic_news_title.setText(item.getTitle());
			// The title goes into each variant's title view, so whichever sub-layout ends up
			// visible already shows it.
			holder.onepic_ad_title.setText(item.getTitle());
			String newsType = item.getNewsType();
			String viewCount = Utility.getNewsVisitCount(item.getViewCount());
			String authorShow = item.getAuthorShow();
			String authorName = item.getNewsSource();
			// Ad items show only the ad block and return early, so the view info, marker,
			// type-label and listType handling below never run for them.
			if (newsType.equals("00F")) {
				holder.imgLy.setVisibility(View.GONE);
				holder.manyImgLL.setVisibility(View.GONE);
				holder.oneImgLL.setVisibility(View.GONE);
				holder.singleImgRl.setVisibility(View.GONE);
				holder.adRL.setVisibility(View.VISIBLE);
				List<String> imgList = item.getImgList();
				// With no images the banner view is neither resized nor loaded.
				if(imgList.size()==0 ){
					holder.oneImgLL.setVisibility(View.GONE);
				}else {
					ViewGroup.LayoutParams params1 = holder.adImageBig.getLayoutParams();
					params1.width = screenWidth;
					// Integer arithmetic gives a 71:17 banner. Example: width 1080 gives
					// 1080*17/71 = 258 pixels high.
					params1.height = params1.width * 17 / 71;
					holder.adImageBig.setLayoutParams(params1);
					Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_long_default_img).error(R.drawable.news_long_default_img)
							.crossFade(500).into(holder.adImageBig);
				}
				return convertView;
			} else {
				holder.adRL.setVisibility(View.GONE);
			}
			// The view-info line appears when a view count exists, when authorShow is "00A", or
			// both.
			if ((StringHelper.isNotBlank(viewCount) || "00A".equals(authorShow)) && !newsType.equals("00F")) {
				String viewInfo = "";
				if (StringHelper.isNotBlank(viewCount)) {
					holder.eye1.setVisibility(View.VISIBLE);
					holder.eye2.setVisibility(View.VISIBLE);
					// Example: viewCount "120" with authorShow "00A" and source "X" gives "120阅读
					// X". With no count, only the source name is shown and the eye icons are
					// hidden.
					viewInfo += (viewCount + "阅读  ");
				} else {
					holder.eye1.setVisibility(View.GONE);
					holder.eye2.setVisibility(View.GONE);
				}
				if ("00A".equals(authorShow)) {
					viewInfo += authorName;
				}
				holder.viewInfo.setText(viewInfo);
				holder.viewInfo.setVisibility(View.VISIBLE);
				// The same text is copied to a second view used by another sub-layout, so every
				// variant shows it.
				holder.viewInfo2.setText(viewInfo);
				holder.viewInfo2.setVisibility(View.VISIBLE);
			} else {
				holder.viewInfo.setVisibility(View.GONE);
				holder.viewInfo2.setVisibility(View.GONE);
				holder.eye1.setVisibility(View.GONE);
				holder.eye2.setVisibility(View.GONE);
			}
			// A non-blank marker is shown in all three marker views; a blank one hides them all.
			String marker = StringHelper.convertToString(item.getMarker());
			if (StringHelper.isNotBlank(marker)) {
				holder.markerTv.setVisibility(View.VISIBLE);
				holder.markerTv.setText(marker);
				holder.pic_marker_tv.setVisibility(View.VISIBLE);
				holder.pic_marker_tv.setText(marker);
				if (newsType.equals("00F")) {
					holder.marker2_tv.setVisibility(View.GONE);
					holder.marker2_tv.setText("");
				} else {
					holder.marker2_tv.setVisibility(View.VISIBLE);
					holder.marker2_tv.setText(marker);
				}
			} else {
				holder.markerTv.setVisibility(View.GONE);
				holder.marker2_tv.setVisibility(View.GONE);
				holder.pic_marker_tv.setVisibility(View.GONE);
			}

			// The type label comes from the hosting BaseActivity and is written to the three type
			// views used by the different sub-layouts.
			String jiaobiao = context.getNewsTypeDesc(item);
			holder.type1_tv.setText(jiaobiao);
			holder.type2_tv.setText(jiaobiao);
			holder.type3_tv.setText(jiaobiao);
			List<String> imgList = item.getImgList();
			// The small-image area starts visible, and each listType branch then hides what it
			// does not use. "00A" means text only, "00C" means one full-width image, and "00B"
			// depends on the image count.
			holder.singleImgRl.setVisibility(View.VISIBLE);
			if ("00A".equals(item.getListType())) {
				holder.imgLy.setVisibility(View.GONE);
				holder.manyImgLL.setVisibility(View.GONE);
				holder.oneImgLL.setVisibility(View.GONE);
			} else if ("00C".equals(item.getListType())) {
				holder.singleImgRl.setVisibility(View.GONE);
				holder.imgLy.setVisibility(View.GONE);
				holder.manyImgLL.setVisibility(View.GONE);
				// With no image, nothing image-related stays visible except the small-image area,
				// which was set visible above.
				if(imgList.size()==0 ){
					holder.oneImgLL.setVisibility(View.GONE);
				}else {
					ViewGroup.LayoutParams params1 = holder.newsImageBig.getLayoutParams();
					params1.width = screenWidth;
					// A 34:16 ratio. Example: width 1080 gives 1080*16/34 = 508 pixels high.
					params1.height = params1.width * 16 / 34;
					holder.newsImageBig.setLayoutParams(params1);
					holder.oneImgLL.setVisibility(View.VISIBLE);
					Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_long_default_img).error(R.drawable.news_long_default_img)
							.crossFade(500).into(holder.newsImageBig);
				}
			}else if("00B".equals(item.getListType())){
				holder.oneImgLL.setVisibility(View.GONE);
				// In the "00B" case, zero images means text only, one image fills the small image,
				// and two or more switch to the thumbnail row.
				if(imgList.size()==0 ){
					holder.imgLy.setVisibility(View.GONE);
					holder.manyImgLL.setVisibility(View.GONE);
				}else if (imgList.size()==1) {
					holder.imgLy.setVisibility(View.VISIBLE);
					holder.manyImgLL.setVisibility(View.GONE);
					Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
							.crossFade(500).into(holder.newsImage);
				}else {
					holder.singleImgRl.setVisibility(View.GONE);
					holder.imgLy.setVisibility(View.GONE);
					holder.manyImgLL.setVisibility(View.VISIBLE);
					if(imgList.size()==2){
						holder.newsImage1Rl.setVisibility(View.VISIBLE);
						holder.newsImage2Rl.setVisibility(View.VISIBLE);
						// INVISIBLE rather than GONE, so the empty third slot still takes its
						// space in the layout.
						holder.newsImage3Rl.setVisibility(View.INVISIBLE);
						Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage1);
						Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage2);
					}else if(imgList.size()==3 ){
						holder.newsImage1Rl.setVisibility(View.VISIBLE);
						holder.newsImage2Rl.setVisibility(View.VISIBLE);
						holder.newsImage3Rl.setVisibility(View.VISIBLE);
						Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage1);
						Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage2);
						Glide.with(context).load(imgList.get(2)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage3);
					}else {
						holder.newsImage1Rl.setVisibility(View.VISIBLE);
						holder.newsImage2Rl.setVisibility(View.VISIBLE);
						holder.newsImage3Rl.setVisibility(View.VISIBLE);
						Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage1);
						Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage2);
						Glide.with(context).load(imgList.get(2)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img)
								.crossFade(500).into(holder.newsImage3);
					}
				}
			}
		}
		// A null convertView here means inflation failed or there was no context.
		return convertView;
	}

	/**
	 * Holds references to the views of every sub-layout in the row, so a recycled row can switch
	 * variants without new lookups.
	 */
	private class Holder {
		ImageView newsImage;
		ImageView newsImage1;
		ImageView newsImage2;
		ImageView newsImage3;
		ImageView newsImageBig;
		ImageView eye1;
		ImageView eye2;
		ImageView marker;
		ImageView adImageBig;
		TextView newsTitle;
		TextView newsTime;
		TextView viewInfo;
		TextView type1_tv;
		TextView type2_tv;
		TextView type3_tv;
		TextView type4_tv;
		TextView markerTv;
		TextView pic_marker_tv;
		TextView marker2_tv;
		TextView viewInfo2;
		TextView pic_news_title;
		TextView onepic_news_title;
		TextView onepic_ad_title;
		RelativeLayout singleImgRl;
		RelativeLayout imgLy;
		RelativeLayout manyImgLL;
		RelativeLayout newsImage1Rl;
		RelativeLayout newsImage2Rl;
		RelativeLayout newsImage3Rl;
		RelativeLayout title_ad;
		RelativeLayout ad_pic_frame;
		RelativeLayout oneImgLL;
		RelativeLayout adRL;
		RelativeLayout pic_frame;
		LinearLayout authorLL;
		ImageView more_author_img;
		RecyclerView author_recycleView;
	}

	/**
	 * Feeds the horizontal author strip. Its count and bound data both come from the outer
	 * authorList.
	 */
	private class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.ItemViewHolder> {
		private List<Map<String, Object>> items;

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(context).inflate(R.layout.item_author_layout, parent, false);
			ItemViewHolder viewHolder = new ItemViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final AuthorAdapter.ItemViewHolder holder, final int position) {
			if (holder instanceof ItemViewHolder) {
				ItemViewHolder viewHolder = holder;
				// The position indexes authorList directly, and getItemCount keeps it within that
				// list's size.
				final Map<String, Object> map = authorList.get(position);
				// The head image is cropped to a circle, with the default photo used both while
				// loading and on failure.
				Glide.with(context).load(StringHelper.convertToString(map.get("HEAD_IMG"))).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(viewHolder.author_head_img);
				viewHolder.author_name_tv.setText(StringHelper.convertToString(map.get("AUTHOR_NAME")));
				viewHolder.author_lable_tv.setText(StringHelper.convertToString(map.get("AUTHOR_LABEL")));
				viewHolder.author_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						// The author's map is wrapped in an AuthorInfo and passed to the detail
						// screen under the "author" key.
						intent.putExtra("author", new AuthorInfo(map));
						intent.setClass(context, AuthorDetailActivity.class);
						context.startActivity(intent);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// A null authorList yields an empty strip rather than an exception.
			return authorList != null ? authorList.size() : 0;
		}

		/**
		 * Looks up the four views of an author cell once, when the holder is created.
		 */
		class ItemViewHolder extends RecyclerView.ViewHolder {
			private RelativeLayout author_frame;
			private ImageView author_head_img;
			private TextView author_name_tv;
			private TextView author_lable_tv;

			public ItemViewHolder(View itemView) {
				super(itemView);
				initView(itemView);
			}

			private void initView(View itemView) {
				author_head_img = (ImageView) itemView.findViewById(R.id.author_head_img);
				author_name_tv = (TextView) itemView.findViewById(R.id.author_name_tv);
				author_lable_tv = (TextView) itemView.findViewById(R.id.author_lable_tv);
				author_frame = (RelativeLayout) itemView.findViewById(R.id.author_frame);
			}
		}
	}
}
