/*
 * Binds an ad-type news item: its title, a banner image sized from the screen width, and a corner
 * tag text. IndexNewsAdapter creates this holder for items whose news type is 00F.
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
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class IndexNewsAdViewHolder extends BaseViewHolder<IndexNewsNew> {

    private BaseActivity mContext;
    private TextView newsTitle;
    private ImageView fullPicIv;
    private TextView adTag;
    private int screenWidth;

    public IndexNewsAdViewHolder(ViewGroup parent,
                                 BaseActivity mContext) {
        super(parent, R.layout.item_index_news_ad_layout);
        this.mContext = mContext;
        // Screen width is read once per holder and reused on every bind.
        screenWidth = AndroidHelper.getScreenWidth(mContext);
        initView();
    }

    @Override
    public void setData(IndexNewsNew data) {
        newsTitle.setText(data.getTitle());

        ViewGroup.LayoutParams params1 = fullPicIv.getLayoutParams();
        // Image width is the screen width less 36dp, and height keeps an 85:340 ratio using
        // integer math. Example: a 1080px screen at density 3 gives width 1080-108=972 and height
        // 972*85/340=243.
        params1.width = screenWidth - DisplayUtil.dip2px(mContext,36);
        params1.height = params1.width*85/340;
        fullPicIv.setLayoutParams(params1);
        //填充图片Url

        if(data.getImgList() != null && data.getImgList().size() > 0){
            fullPicIv.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(data.getImgList().get(0))
                    .placeholder(R.drawable.index_ad_default)
                    .error(R.drawable.index_ad_default)
                    .crossFade(500)
                    .into(fullPicIv);
        }else {
            Glide.with(mContext)
                    .load(R.drawable.index_ad_default)
                    .crossFade(500)
                    .into(fullPicIv);
        }

        String jiaobiao = mContext.getNewsTypeDesc(data);
        // The tag shows only when the activity returns non-blank text for this item and is removed
        // otherwise, so a reused holder never keeps an old tag.
        if (StringHelper.isNotBlank(jiaobiao)){
            adTag.setVisibility(View.VISIBLE);
            adTag.setText(jiaobiao);
        }else {
            adTag.setVisibility(View.GONE);
        }
    }

    private void initView(){
        newsTitle = $(R.id.news_title);
        fullPicIv = $(R.id.full_pic_iv);
        adTag = $(R.id.ad_tag);
    }
}
