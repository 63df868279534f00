/*
 * Shows a list of BannerInfo entries as a full-width image carousel with indicator dots and a
 * title line, its height derived from the screen width. initView sizes the layout once, and
 * setBannerInfo must follow to store the list, install a wrapped ImagePagerAdapter, rebuild the
 * dots and attach a page listener. The adapter and that listener share bannerList, while position
 * and lastRadio record the current page and the lit dot. A click reports only the tapped
 * BannerInfo.
 */
package com.bribetor.icity.widget.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.widget.NewFlowRadioView;

import java.util.ArrayList;
import java.util.List;

public class GoodsBannerView extends LinearLayout {

    private Context mContext;
    private InfiniteViewPager mViewPager;
    /**
     * Starts empty so getCount is 0 and setCurrentItem(int) applies nothing before data arrives;
     * setBannerInfo keeps the caller's own list reference.
     */
    private List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
    private double mHeight;// 排布高度
    private double mItemWidth = 0;//item宽度
    private double mItemHeight;// item高度
    private double mMargin;// item左右margin

    private int mShowPictureSize = 1;//默认一张图片
    private TextView bannerTitle;
    private int position = 0;// 记录当前条目索引
    private int lastRadio;// 记录上次点过的原点
    private OnItemClickListener listener;
    private RelativeLayout rootRl;
    private LinearLayout flowRadio;
    private List<NewFlowRadioView> radios = new ArrayList<NewFlowRadioView>();

    public GoodsBannerView(Context context) {
        super(context);
        initView(context);
    }

    public GoodsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public GoodsBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.bannerview, this, true);
        rootRl = (RelativeLayout) view.findViewById(R.id.root_rl);
        mViewPager = (InfiniteViewPager) view.findViewById(R.id.bannerview_viewpager);
        flowRadio = (LinearLayout) view.findViewById(R.id.flowRadio);
        bannerTitle = (TextView) view.findViewById(R.id.bannerTitle);
        caculateLaoutParameter();
        // These heights depend on mHeight, which is zero until the call above has run.
        ViewGroup.LayoutParams vlp = rootRl.getLayoutParams();
        vlp.height = (int) mHeight;
        vlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rootRl.setLayoutParams(vlp);
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        lp.height = (int) mHeight;
        mViewPager.setLayoutParams(lp);
    }


    /**
     * position is incremented before the pager call, so if the pager throws, the exception is
     * printed and the index stays advanced.
     */
    public void setCurrentItem() {
        if (mViewPager != null) {
            try {
                mViewPager.setCurrentItem(++position);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Only indices below the list size are applied. Until setBannerInfo gets a non-empty list,
     * bannerList is empty and nothing is applied.
     */
    public void setCurrentItem(int selectedItem) {
        if (mViewPager != null) {
            try {
                if (selectedItem < bannerList.size()) {
                    position = selectedItem;
                    mViewPager.setCurrentItem(selectedItem);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 设置图片资源
     */
    public void setBannerInfo(List<BannerInfo> bannerList, OnItemClickListener lis) {
        // The listener changes even when the list below is empty and the banner is hidden.
        this.listener = lis;
        // The list is stored only after this check, because the adapter's getCount reads this
        // field. A null or empty list keeps the existing adapter's list and hides the banner.
        if (bannerList == null || bannerList.size() == 0) {
            rootRl.setVisibility(View.INVISIBLE);
            return;
        }
        this.bannerList = bannerList;
        rootRl.setVisibility(View.VISIBLE);
        // 注意这里传入的宽度和高度已经为实际布局中的宽度和高度
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(mContext,
                (int) mItemWidth, (int) mItemHeight);
        // Each call wraps a fresh inner adapter, sized by the full-width item values, in a new
        // InfinitePagerAdapter.
        mViewPager.setAdapter(new InfinitePagerAdapter(imagePagerAdapter));
        mViewPager.setPageMargin((int) mMargin);
        // One picture plus two gives a limit of three pages kept on each side of the current one.
        mViewPager.setOffscreenPageLimit(mShowPictureSize + 2);
        // The dots must exist before the listener is attached, since onPageSelected indexes radios
        // by the banner index.
        initFlowRadio();
        bannerTitle.setText(this.bannerList.get(0).getBannerName());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // lastRadio starts at 0 after initFlowRadio, so the first callback unlights the
                // first dot.
                radios.get(lastRadio).cancleSelected();
                radios.get(pos
                        % bannerList.size()).setSelected();
                bannerTitle.setText(bannerList.get(pos
                        % bannerList.size()).getBannerName());
                lastRadio = pos % bannerList.size();
                // With 4 banners and pos 400003, dot 3 and banner 3's title are shown, and
                // position becomes 400003 minus 400000, which is 3.
                position = pos - bannerList.size() * 100000;// 重新赋值当前条目索引
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    //流动按钮
    private void initFlowRadio() {
        // Resetting the dots on each call keeps one dot per banner in the current list.
        lastRadio = 0;
        radios.clear();
        flowRadio.removeAllViews();
        int radioWidth = dip2px(getContext(), 8);
        int newradioWidth = dip2px(getContext(), 10);
        int strokeWidth = dip2px(getContext(), 1);
        // Each slot is 8 dp square with 4 dp margins on both sides; the dot inside is built from
        // the 10 dp and 1 dp values.
        LayoutParams radioParams = new LayoutParams(
                radioWidth,
                radioWidth);
        radioParams.leftMargin=radioWidth / 2;
        radioParams.rightMargin=radioWidth / 2;
        for (int i = 0; i < bannerList.size(); i++) {
            NewFlowRadioView radio = new NewFlowRadioView(getContext(), newradioWidth, strokeWidth);
            flowRadio.addView(radio,radioParams);
            radios.add(radio);
            if (i == 0) {
                radio.setSelected();
            }
        }
    }


    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.625, 8 dp is 21 plus 0.5, which is 21.5 and truncates to 21 px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Builds one image page per banner, reading the outer bannerList for both the count and each
     * page's data.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context mContext;
        private int mWidth;
        private int mHeight;

        ImagePagerAdapter(Context context, int width, int height) {
            this.mContext = context;
            this.mWidth = width;
            this.mHeight = height;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return bannerList != null ? bannerList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.bannerview_item, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.bi_imageView);

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // The image takes the width and height given to the constructor, here the whole screen
            // width.
            lp.height=mHeight;
            lp.width=mWidth;
            imageView.setLayoutParams(lp);
            // The default banner drawable covers loading and failure, and the loaded image fades
            // in over 500 ms.
            Glide.with(mContext).load(bannerList.get(position).getBannerImage())
                    .placeholder(R.drawable.index_banner_default)
                    .error(R.drawable.index_banner_default)
                    .crossFade(500)
                    .into(imageView);
            container.addView(imageLayout, 0);
            // The BannerInfo set as the tag is what the click handler reports.
            imageLayout.setTag(bannerList.get(position));
            imageLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the BannerInfo is reported; unlike BannerView's listener, the page
                    // position is not passed on.
                    if (listener != null)
                        listener.itemClick((BannerInfo) v.getTag());
                }
            });
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, so identity is the match test.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * 计算排布参数
     */
    private void caculateLaoutParameter() {
        // The item spans the whole screen width, and the height uses floating-point division: at
        // 1080 px wide it is about 675.4 px, cut to 675 when applied as an int.
        mItemWidth = ScreenParamUtil.GetScreenWidthPx(mContext);
        mHeight = ScreenParamUtil.GetScreenWidthPx(mContext) * 234.5 / 375.0;
        mItemHeight = mHeight;
        mMargin = 0;
    }

    public interface OnItemClickListener {
        /**
         * Receives only the tapped banner's data.
         */
        void itemClick(BannerInfo closeInfo);
    }

}
