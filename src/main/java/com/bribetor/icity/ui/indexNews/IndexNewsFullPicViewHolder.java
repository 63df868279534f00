/*
 * Binds an IndexNewsNew item into a card with a title, a view-count line, an optional top marker,
 * one wide picture and an optional corner label. The constructor inflates the layout, caches the
 * screen width and finds the child views. setData runs on each bind and sets text and visibility
 * on both branches of every check, so a recycled holder keeps nothing from the previous item.
 */
package com.bribetor.icity.ui.indexNews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.Utility;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class IndexNewsFullPicViewHolder extends BaseViewHolder<IndexNewsNew>{

    private TextView newsTitle;
    private ImageView eyeIv;
    private TextView viewInfo;
    private ImageView fullPicIv;
    private TextView tagTv,adTag;

    private BaseActivity mContext;
    private int screenWidth;

    public IndexNewsFullPicViewHolder(ViewGroup parent, BaseActivity context) {
        super(parent, R.layout.item_index_news_full_pic_layout);
        mContext = context;
        screenWidth = AndroidHelper.getScreenWidth(mContext);

        initView();
    }

    @Override
    public void setData(IndexNewsNew data) {
        newsTitle.setText(data.getTitle());
        // 页面浏览次数
        String visitCount = Utility.getNewsVisitCount(data.getViewCount());
        if (StringHelper.isBlank(visitCount)) {
            eyeIv.setVisibility(View.GONE);
        } else {
            eyeIv.setVisibility(View.VISIBLE);
        }
        // Only when the author-show flag equals "00A" is the news source appended after two
        // spaces; otherwise the line holds the count alone.
        if ("00A".equals(data.getAuthorShow())) {
            viewInfo.setText(visitCount + "  " + data.getNewsSource());
        } else {
            viewInfo.setText(visitCount);
        }
        // 顶部标签
        String marker = StringHelper.convertToString(data.getMarker());
        if(StringHelper.isNotBlank(marker)){
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(marker);
        }else {
            tagTv.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams fullPicIvLayoutParams = fullPicIv.getLayoutParams();
        fullPicIvLayoutParams.width = screenWidth - DisplayUtil.dip2px(mContext, 36);
        // Width is the screen width minus 36 dp, and height keeps a 34:16 ratio using integer
        // division. For a 1080 px screen where 36 dp converts to 108 px, width is 972 and height
        // is 972*16/34 = 457.
        fullPicIvLayoutParams.height = fullPicIvLayoutParams.width * 16 / 34;
        fullPicIv.setLayoutParams(fullPicIvLayoutParams);
        // A null or empty image list hides the picture instead of loading it; only the first URL
        // is ever used.
        if(data.getImgList()!=null && data.getImgList().size()>0){
            fullPicIv.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.getImgList().get(0))
                    .placeholder(R.drawable.index_zhuanti_default)
                    .error(R.drawable.index_zhuanti_default)
                    .crossFade(500)
                    .into(fullPicIv);
        }else {
            fullPicIv.setVisibility(View.GONE);
        }
        // 角标处理
        String jiaobiao = mContext.getNewsTypeDesc(data);
        // The label text comes from the hosting activity's getNewsTypeDesc, and a blank result
        // hides the label.
        if(StringHelper.isNotBlank(jiaobiao)){
            adTag.setVisibility(View.VISIBLE);
            adTag.setText(jiaobiao);
        }else {
            adTag.setVisibility(View.GONE);
        }

    }

    private void initView() {
        newsTitle = $(R.id.news_title);
        eyeIv =$(R.id.eye1);
        viewInfo =$(R.id.viewInfo);
        tagTv = $(R.id.tag_tv);
        fullPicIv = $(R.id.full_pic_iv);
        adTag = $(R.id.ad_tag);
    }
}
