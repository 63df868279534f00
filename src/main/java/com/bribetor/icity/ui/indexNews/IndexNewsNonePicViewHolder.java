/*
 * Binds a text-only IndexNewsNew item: a title, a view-count line with its eye icon, and an
 * optional top marker. The constructor inflates the layout and finds the views once. setData runs
 * on each bind and sets visibility on both branches of every check, so recycled rows reset.
 */
package com.bribetor.icity.ui.indexNews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.Utility;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * 首页推荐——无图
 */
public class IndexNewsNonePicViewHolder extends BaseViewHolder<IndexNewsNew>{

    private TextView newsTitle;
    private ImageView eyeIv;
    private TextView viewInfo;
    private TextView tagTv;

    private BaseActivity mContext;

    public IndexNewsNonePicViewHolder(ViewGroup parent, BaseActivity context) {
        super(parent, R.layout.item_index_news_none_pic_layout);
        mContext = context;

        initView();
    }

    @Override
    public void setData(IndexNewsNew data) {
        newsTitle.setText(data.getTitle());
        // 页面浏览次数
        String visitCount = Utility.getNewsVisitCount(data.getViewCount());
        // The eye icon shows only when the formatted count is non-blank.
        if (StringHelper.isBlank(visitCount)) {
            eyeIv.setVisibility(View.GONE);
        } else {
            eyeIv.setVisibility(View.VISIBLE);
        }
        // The news source is appended after two spaces only when the author-show flag equals
        // "00A".
        if ("00A".equals(data.getAuthorShow())) {
            viewInfo.setText(visitCount + "  " + data.getNewsSource());
        } else {
            viewInfo.setText(visitCount);
        }
        // A marker that converts to a blank string hides the tag; otherwise the tag is shown with
        // that text.
        String marker = StringHelper.convertToString(data.getMarker());
        if(StringHelper.isNotBlank(marker)){
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(marker);
        }else {
            tagTv.setVisibility(View.GONE);
        }
    }

    private void initView() {
        newsTitle = $(R.id.news_title);
        eyeIv =$(R.id.eye1);
        viewInfo =$(R.id.viewInfo);
        tagTv = $(R.id.tag_tv);
    }
}
