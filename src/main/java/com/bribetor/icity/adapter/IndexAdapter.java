/*
 * Renders news items as list rows that switch between a text-only, single-image, big-image and
 * multi-image look by the item's list type and image count. The screen width is read once in the
 * constructor and used in every getView call to size the big-image block. getView recycles rows
 * through a holder kept as the view's tag, fills the title, time, comment count, view count and
 * marker, then shows or hides the layout blocks and loads images with Glide. Two title and info
 * layouts exist; the first is used for text and single-image rows, the second for big-image and
 * multi-image rows.
 */
package com.bribetor.icity.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNews;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.util.Utility;

import java.util.List;

public class IndexAdapter extends BaseAdapter {
	private List<IndexNews> newsList;
	private BaseActivity context;
	private int screenWidth;
	public IndexAdapter(BaseActivity context,List<IndexNews> newsList){
		this.newsList = newsList;
		this.context = context;
		// The display width is captured once here, so every row's big-image size is based on the
		// width at the moment the adapter was built.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holds the looked-up child views of one row; fields for both the first and second title
	 * layouts are kept because the same row switches between them.
	 */
	private class Holder{
		ImageView newsImage,newsImage1,newsImage2,newsImage3,newsImageBig;
		TextView newsTitle,newsTime,viewCount,commentCount,markerTv;
		LinearLayout imgLy,manyImgLL,oneImgLL;
		RelativeLayout newsInfoFirstLayout,newsFirstTitleLayout;
		RelativeLayout  secondNewsInfoLayout,newsImage1Rl,newsImage2Rl,newsImage3Rl;
		TextView secondNewsTitle,secondViewCount,secondMarkerTv;
		ImageView marker;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			try{
				// With a null context nothing is inflated and holder stays null.
				if (context != null) {
					convertView = View.inflate(context, R.layout.item_index_news,
							null);
					holder = new Holder();
					holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
					holder.newsImage1 = (ImageView) convertView.findViewById(R.id.newsImage1);
					holder.newsImage2 = (ImageView) convertView.findViewById(R.id.newsImage2);
					holder.newsImage3 = (ImageView) convertView.findViewById(R.id.newsImage3);
					holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
					holder.newsTime = (TextView) convertView.findViewById(R.id.newsTime);
					holder.viewCount = (TextView) convertView.findViewById(R.id.viewCount);
					holder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
					holder.marker = (ImageView) convertView.findViewById(R.id.marker);
					holder.markerTv = (TextView) convertView.findViewById(R.id.marker_tv);
					holder.imgLy = (LinearLayout) convertView.findViewById(R.id.imgLy);
					holder.manyImgLL = (LinearLayout) convertView.findViewById(R.id.manyImgLL);
					holder.newsImage1Rl = (RelativeLayout) convertView.findViewById(R.id.newsImage1Rl);
					holder.newsImage2Rl = (RelativeLayout) convertView.findViewById(R.id.newsImage2Rl);
					holder.newsImage3Rl = (RelativeLayout) convertView.findViewById(R.id.newsImage3Rl);
				  	holder.oneImgLL = (LinearLayout) convertView.findViewById(R.id.oneImageLL);
					holder.newsImageBig = (ImageView)convertView.findViewById(R.id.newImageBig);
					holder.newsFirstTitleLayout = (RelativeLayout) convertView.findViewById(R.id.news_first_title_layout);
					holder.newsInfoFirstLayout = (RelativeLayout) convertView.findViewById(R.id.news_info_first_layout);
					holder.secondNewsInfoLayout = (RelativeLayout) convertView.findViewById(R.id.second_news_info_layout);
					holder.secondNewsTitle = (TextView) convertView.findViewById(R.id.second_news_title);
					holder.secondViewCount = (TextView) convertView.findViewById(R.id.second_view_count);
					holder.secondMarkerTv = (TextView) convertView.findViewById(R.id.second_marker_tv);
					convertView.setTag(holder);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Resetting the single-image thumbnail first keeps a recycled row from showing the
		// previous item's picture; only the single-image case later loads into it.
		holder.newsImage.setImageResource(R.drawable.image_loading);
		IndexNews news = newsList.get(position);
		holder.newsTitle.setText(news.getTitle());
		holder.newsTime.setText(TimerConversStrHelper.getTimeStr(news.getTime()));
		// A blank comment number becomes '0评论', which the check further down uses to hide the
		// comment view.
		holder.commentCount.setText(StringHelper.isBlank(news.getCommentNum()) ? "0评论" : news.getCommentNum()+"评论");
		holder.secondNewsTitle.setText(news.getTitle());
		
		// The visit count text comes from Utility.getNewsVisitCount; a blank result hides the
		// count in both layouts, so neither shows a bare '阅读' suffix.
		String visitCount = Utility.getNewsVisitCount(news.getViewCount());
		if(StringHelper.isBlank(visitCount)){
			holder.viewCount.setVisibility(View.GONE);
			holder.secondViewCount.setVisibility(View.GONE);
		}else{
			holder.viewCount.setText(visitCount+"阅读");
			holder.viewCount.setVisibility(View.VISIBLE);
			holder.secondViewCount.setText(visitCount+"阅读");
			holder.secondViewCount.setVisibility(View.VISIBLE);
		}
		// The comment text is read back after being set, so both a blank count and a literal '0'
		// end as '0评论' and are hidden.
		String commentCount = holder.commentCount.getText().toString();
		if("0评论".equals(commentCount)){
			holder.commentCount.setVisibility(View.GONE);
		}else{
			holder.commentCount.setVisibility(View.VISIBLE);
		}
		// A marker appears in both layouts; when it is blank, the second one is cleared and made
		// INVISIBLE so it keeps its space, while the first is GONE and collapses.
		String marker = StringHelper.convertToString(news.getMarker());
		if(StringHelper.isNotBlank(marker)){
			holder.markerTv.setVisibility(View.VISIBLE);
			holder.markerTv.setText(marker);
			holder.secondMarkerTv.setVisibility(View.VISIBLE);
			holder.secondMarkerTv.setText(marker);
		}else{
			holder.secondMarkerTv.setText("");
			holder.secondMarkerTv.setVisibility(View.INVISIBLE);
			holder.markerTv.setVisibility(View.GONE);
		}
		//设置大图宽高
		ViewGroup.LayoutParams linearParams =  holder.oneImgLL.getLayoutParams();
		// Width is the screen width minus 20 dp of margin, and height follows from the fixed ratio
		// in DisplayUtil.NewsOneImgScal, truncated to int; for instance a 1080-pixel screen with a
		// 60-pixel margin gives 1020, and a ratio of 0.5 would give a height of 510.
		linearParams.width = screenWidth-DisplayUtil.dip2px(context, 20);
		linearParams.height = (int)((linearParams.width * DisplayUtil.NewsOneImgScal));
		holder.oneImgLL.setLayoutParams(linearParams) ; 
		List<String> imgList = news.getImgList();
		// List types '00A', '00B' and '00C' each set visibility for the blocks they use; a type
		// matching none of them leaves every block as the recycled view already had it.
		if("00A".equals(news.getListType())){//无图纯文本
			holder.imgLy.setVisibility(View.GONE);
			holder.manyImgLL.setVisibility(View.GONE);
			holder.oneImgLL.setVisibility(View.GONE);
			holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
			holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
			holder.secondNewsInfoLayout.setVisibility(View.GONE);
		}else if("00C".equals(news.getListType())){//大图新闻
			holder.imgLy.setVisibility(View.GONE);
			holder.manyImgLL.setVisibility(View.GONE);
			// A big-image item with no images falls back to the plain text layout.
			if(imgList.size()==0){
				holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
				holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
				holder.secondNewsInfoLayout.setVisibility(View.GONE);
				holder.oneImgLL.setVisibility(View.GONE);
			}else{
				holder.newsFirstTitleLayout.setVisibility(View.GONE);
				holder.newsInfoFirstLayout.setVisibility(View.GONE);
				holder.secondNewsInfoLayout.setVisibility(View.VISIBLE);
				holder.oneImgLL.setVisibility(View.VISIBLE);
				// Only the first image is shown in the big block, with its own wide default
				// drawable used both while loading and on error.
				Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.news_long_default_img).error(
						R.drawable.news_long_default_img).crossFade(500).into(holder.newsImageBig);
			}
		}else if("00B".equals(news.getListType())){
			holder.oneImgLL.setVisibility(View.GONE);
			// Under '00B' the image count alone picks among no-image, single-image and multi-image
			// rows.
			if(imgList.size()==0){//无图新闻
				holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
				holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
				holder.secondNewsInfoLayout.setVisibility(View.GONE);
				holder.imgLy.setVisibility(View.GONE);
				holder.manyImgLL.setVisibility(View.GONE);
			}else if(imgList.size()==1){//单图新闻
				holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
				holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
				holder.secondNewsInfoLayout.setVisibility(View.GONE);
				holder.imgLy.setVisibility(View.VISIBLE);
				holder.manyImgLL.setVisibility(View.GONE);
				Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(
						R.drawable.default_img2).crossFade(500).into(holder.newsImage);
			}else {//多图新闻
				// Two or more images switch to the second title layout and the three-slot strip.
				holder.newsFirstTitleLayout.setVisibility(View.GONE);
				holder.newsInfoFirstLayout.setVisibility(View.GONE);
				holder.secondNewsInfoLayout.setVisibility(View.VISIBLE);
				holder.imgLy.setVisibility(View.GONE);
				holder.manyImgLL.setVisibility(View.VISIBLE);
				if(imgList.size()==2){
					holder.newsImage1Rl.setVisibility(View.VISIBLE);
					holder.newsImage2Rl.setVisibility(View.VISIBLE);
					// With exactly two images the third slot is INVISIBLE rather than GONE, so the
					// first two keep the same width as in a three-image row.
					holder.newsImage3Rl.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage1);
					Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage2);
				}else if(imgList.size()==3){
					holder.newsImage1Rl.setVisibility(View.VISIBLE);
					holder.newsImage2Rl.setVisibility(View.VISIBLE);
					holder.newsImage3Rl.setVisibility(View.VISIBLE);
					Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage1);
					Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage2);
					Glide.with(context).load(imgList.get(2)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage3);
				}else{
					// More than three images are handled like three: only the first three are
					// loaded and the rest are not shown.
					holder.newsImage1Rl.setVisibility(View.VISIBLE);
					holder.newsImage2Rl.setVisibility(View.VISIBLE);
					holder.newsImage3Rl.setVisibility(View.VISIBLE);
					Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage1);
					Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage2);
					Glide.with(context).load(imgList.get(2)).placeholder(R.drawable.default_img2).error(
							R.drawable.default_img2).crossFade(500).into(holder.newsImage3);
				}				
			}
		}
		
		// When the view was recycled, the same instance is returned with its contents rebound to
		// this position.
		return convertView;
	}

}
