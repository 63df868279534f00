/*
 * Binds an IndexNewsNew item into a row with a title and two or three pictures, with the corner
 * label drawn in one of two positions. setData first shows or hides both label views from the
 * activity's type description. The image-count branch then overrides one label's visibility, so it
 * must run after the label block. Each image loads through Glide with the same default drawable,
 * no animation and no transformation.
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
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class IndexNewsMultPicViewHolder extends BaseViewHolder<IndexNewsNew>{
    private TextView newsTitle;
    private ImageView imageFirst;
    private ImageView imageSecond;
    private ImageView imageThree;
    private TextView typeTag,typeTag2;

    private BaseActivity mContext;

    public IndexNewsMultPicViewHolder(ViewGroup parent, BaseActivity context) {
        super(parent, R.layout.item_index_news_mult_pic_layout);
        mContext = context;

        initView();
    }

    @Override
    public void setData(IndexNewsNew data) {
        newsTitle.setText(data.getTitle());

        String jiaobiao = mContext.getNewsTypeDesc(data);
        // A blank description hides both labels with GONE. A non-blank one fills both, and the
        // branch below decides which of the two stays visible.
        if(StringHelper.isNotBlank(jiaobiao)){
            typeTag.setVisibility(View.VISIBLE);
            typeTag2.setVisibility(View.VISIBLE);
            typeTag.setText(jiaobiao);
            typeTag2.setText(jiaobiao);
        }else {
            typeTag.setVisibility(View.GONE);
            typeTag2.setVisibility(View.GONE);
        }
        // getImgList() must return a non-null list here. With exactly two images, the third slot
        // and the first label become INVISIBLE, which keeps their layout space unlike GONE, and
        // the second label is the one left showing.
        if(data.getImgList().size() == 2){
            imageFirst.setVisibility(View.VISIBLE);
            imageSecond.setVisibility(View.VISIBLE);
            imageThree.setVisibility(View.INVISIBLE);
            typeTag.setVisibility(View.INVISIBLE);

            Glide.with(mContext).load(data.getImgList().get(0))
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img)
                    .dontAnimate().dontTransform()
                    .into(imageFirst);
            Glide.with(mContext).load(data.getImgList().get(1))
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img)
                    .dontAnimate().dontTransform()
                    .into(imageSecond);
        }else {
            // Any count other than two takes the three-image path. It reads elements 0, 1 and 2,
            // so it expects at least three entries; here the second label is hidden and the first
            // stays.
            imageFirst.setVisibility(View.VISIBLE);
            imageSecond.setVisibility(View.VISIBLE);
            imageThree.setVisibility(View.VISIBLE);
            typeTag2.setVisibility(View.INVISIBLE);

            Glide.with(mContext).load(data.getImgList().get(0))
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img)
                    .dontAnimate().dontTransform()
                    .into(imageFirst);
            Glide.with(mContext).load(data.getImgList().get(1))
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img)
                    .dontAnimate().dontTransform()
                    .into(imageSecond);
            Glide.with(mContext).load(data.getImgList().get(2))
                    .placeholder(R.drawable.news_default_img)
                    .error(R.drawable.news_default_img)
                    .dontAnimate().dontTransform()
                    .into(imageThree);
        }

    }

    private void initView() {
        newsTitle = $(R.id.news_title);
        imageFirst = $(R.id.newsImage1);
        imageSecond =$(R.id.newsImage2);
        imageThree =$(R.id.newsImage3);
        typeTag = $(R.id.ad_tag);
        typeTag2 = $(R.id.ad_tag2);
    }
}
