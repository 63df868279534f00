/*
 * Binds an IndexNewsNew item into a row with a title, a view-count line, an optional top marker,
 * one picture and an optional corner label. setData runs on each bind and sets visibility on both
 * branches of each check, so recycled rows reset. It reads the first image URL with no size check,
 * so the item must carry at least one image.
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
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.Utility;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * 首页推荐——一图
 */
public class IndexNewsOnePicViewHolder extends BaseViewHolder<IndexNewsNew>{

    private TextView newsTitle;
    private ImageView eyeIv;
    private TextView viewInfo;
    private TextView tagTv;

    /**
     * The picture view is never hidden; Glide shows the default drawable while loading and on
     * error, so the slot is always filled.
     */
    private ImageView oneImageIv;
    private TextView adTagTv;

    private BaseActivity mContext;

    public IndexNewsOnePicViewHolder(ViewGroup parent, BaseActivity context) {
        super(parent, R.layout.item_index_news_one_pic_layout);
        mContext = context;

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
        // As in the other holders, the source follows the count after two spaces only when the
        // author-show flag equals "00A".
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
        // 配图
        Glide.with(mContext).load(data.getImgList().get(0))
                .placeholder(R.drawable.index_one_pic_default)
                .error(R.drawable.index_one_pic_default)
                .crossFade(500)
                .into(oneImageIv);
        // 角标处理
        String jiaobiao = mContext.getNewsTypeDesc(data);
        // The label text comes from BaseActivity.getNewsTypeDesc, and a blank result hides the
        // label.
        if(StringHelper.isNotBlank(jiaobiao)){
            adTagTv.setVisibility(View.VISIBLE);
            adTagTv.setText(jiaobiao);
        }else {
            adTagTv.setVisibility(View.GONE);
        }
    }

    private void initView() {
        newsTitle = $(R.id.news_title);
        eyeIv =$(R.id.eye1);
        viewInfo =$(R.id.viewInfo);
        tagTv = $(R.id.tag_tv);
        oneImageIv = $(R.id.one_pic_iv);
        adTagTv = $(R.id.ad_tag);

    }
}
