/*
 * Shows a looping, auto-advancing image banner with a title line and a row of indicator dots. The
 * constructor reads the screen size and inflates the pager, title and dot row; setUrlList or
 * notifyChanged then size the view, build the dots and image views, and attach an adapter that
 * starts on page 50. The adapter reports 400 pages and maps each page to an image by modulo, so
 * swiping seems endless, while a Handler task moves one page forward every 9000 ms. Page changes
 * update currentPosition, the title and the selected dot, and clicks report currentPosition % size
 * as the item index.
 */
package com.cyvotix.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.bribetor.icity.model.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerBannerView extends RelativeLayout {

    private ViewPager bannerPager;
    private TextView bannerText;
    private LinearLayout flowRadio;


    /**
     * Together with height this fixes the aspect ratio: the view is screenWidth wide and
     * screenWidth * 115 / 272 tall, so a 1080-pixel-wide screen gives 456.6, cast to 456 pixels.
     */
    private final float width = 272; // 背景图片的宽
    private final float height = 115;  // 背景图片的高

    // 手机的屏幕宽高
    private float screenWidth = 0;
    private float screenHeight = 0;
    /**
     * Current banner list; onPageSelected reads titles from it, so it must be set before any page
     * change.
     */
    private List<BannerInfo> urlList = null;

    private PagerAdapter adapter;
    private List<IptvRadioView> radios = new ArrayList<>();
    private OnItemClickListener itemClickListener;


    /**
     * Holds six views for one to three banners and one per banner otherwise, a count the adapter
     * relies on; null makes getCount return 0.
     */
    private List<ImageView> imageViews = null;

    /**
     * Pager page index from 0 to 399, reset to 50 for each new list so there are pages to swipe
     * back to; currentPosition % size is the banner index.
     */
    private int currentPosition = 0;
    private boolean clickable = true;

    private View.OnClickListener clickListener;
    /**
     * Index of the highlighted dot, kept so the next page change can clear it.
     */
    private int lastRadio;

    /**
     * Number of banners and divisor of every modulo mapping; it stays 0 until a non-empty list is
     * set.
     */
    private int size;

    private Context context;

    public interface OnItemClickListener {
        /**
         * 当item被点击时执行该方法
         *
         * @param position 被点击的item的索引位置
         */
        void onItemClick(View view, int position);
    }


    /**
     * The screen size must be read before initSize, which sizes the pager from screenWidth.
     */
    public ViewPagerBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取手机的分辨率


        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕的宽度和高度（分辨率）
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();


        // The view has no parent yet here, so initSize applies LinearLayout parameters; updateSize
        // replaces them later.
        initSize();
        this.context = context;
    }


    public ViewPagerBannerView(Context context) {
        this(context, null);
    }


    /**
     * 设置超链接图片
     */
    public void setUrlList(List<BannerInfo> urlList, final OnItemClickListener itemClickListener) {
        // Timer, pages, dots and title are cleared before the argument is checked, so a null list
        // throws with the banner already emptied, and an empty list returns with no timer running.
        handler.removeCallbacks(updateTask);
        bannerPager.removeAllViews();
        flowRadio.removeAllViews();
        bannerText.setText("");
        if (urlList == null) {
            throw new IllegalArgumentException("参数为空");
        }
        if (urlList.size() == 0) {
            return;
        }
        if (imageViews != null) {
            imageViews.clear();
            adapter.notifyDataSetChanged();
        }
        this.itemClickListener = itemClickListener;

        // Must exist before initImageView, which attaches it to each image only when it is
        // non-null.
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println((currentPosition % size) + "==" + currentPosition);
                if (clickable) {
                    // The listener passed to this call is the one invoked; with 3 banners, page 53
                    // reports item 53 % 3 = 2.
                    itemClickListener.onItemClick(view, currentPosition % size);
                }
            }
        };
        //设置图片是可见
        bannerPager.setVisibility(View.VISIBLE);
        this.urlList = urlList;
        //循环控制变量
        size = urlList.size();
        // 更新宽高
        updateSize();
        // 初始化流动对点
        initFlowRadio();
        // 初始化图片列表
        initImageView();
        // 设置适配器
        initAdapter();

        // Clicks are re-enabled for the new list, and the first automatic page turn follows 9000
        // ms later.
        clickable = true;
        // 开始消息循环
        handler.postDelayed(updateTask, 9000);
    }

    /**
     * 初始化流动的点
     */
    private void initFlowRadio() {
        lastRadio = 0;
        // Starting at page 50 makes the first selected dot 50 % size, for example dot 2 of 3 or
        // dot 0 of 5.
        currentPosition = 50;

        // 清除之前流动的点
        radios.clear();
        flowRadio.removeAllViews();

        // Each dot is 8 dp square with half a dot of margin on each side, leaving 8 dp between
        // neighbours.
        int width = dip2px(getContext(), 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, width);
        params.leftMargin = width / 2;
        params.rightMargin = width / 2;

        for (int i = 0, len = size; i < len; i++) {
            IptvRadioView radio = new IptvRadioView(getContext(), width);
            flowRadio.addView(radio, params);
            radios.add(radio);

            if (currentPosition % size == i) {
                radio.setSelected();
            }
        }
    }

    /**
     * 初始化图片
     */
    private void initImageView() {
        List<ImageView> viewList = new ArrayList<ImageView>();
        String url;
        ImageView image;

        ViewPager.LayoutParams params;
        // With one to three banners, six views cycle through the list, so 2 banners give
        // 0,1,0,1,0,1; nearby pages thus get distinct ImageView objects instead of one view being
        // added to the pager twice.
        if (size <= 3) {
            for (int i = 0; i < 6; i++) {
                url = urlList.get(i % size).getBannerImage();

                image = new ImageView(getContext());

                params = new ViewPager.LayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;

                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(R.drawable.banner_default);
                if (clickListener != null) {
                    image.setOnClickListener(clickListener);
                }
                viewList.add(image);

                Glide.with(context).load(url).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(image);

            }
        } else {
            for (int i = 0, len = size; i < len; i++) {

                url = urlList.get(i % size).getBannerImage();

                image = new ImageView(getContext());

                params = new ViewPager.LayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;

                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(R.drawable.banner_default);
                if (clickListener != null) {
                    image.setOnClickListener(clickListener);
                }
                viewList.add(image);

                // A null URL keeps the default drawable set above.
                if (url != null) {
                    Glide.with(context).load(url).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(image);
                }
            }
        }
        if (imageViews != null) {
            imageViews.clear();
        }
        imageViews = viewList;
    }

    /**
     * 设置图片超链接是否能进行点击跳转
     */
    public void setBannerClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Unlike setUrlList, a null or empty list hides the pager instead of throwing, and the click
     * listener from the last setUrlList call is reused for the new images.
     */
    public void notifyChanged(List<BannerInfo> urlList) {

        if (imageViews != null) {
            // Nulling the list drops the adapter count to 0 before the pages are rebuilt.
            imageViews.clear();
            imageViews = null;
            adapter.notifyDataSetChanged();
        }
        // 重新初始化控制变量
        currentPosition = 50;
        handler.removeCallbacks(updateTask);
        bannerPager.removeAllViews();
        flowRadio.removeAllViews();
        bannerText.setText("");
        clickable = true;
        // 验证列表的有效性
        if (urlList == null || urlList.size() == 0) {
            bannerPager.setVisibility(View.INVISIBLE);
            return;
        }
        // 原有urlList引用置换
        this.urlList = urlList;
        // 循环控制变量
        size = urlList.size();
        // 设置可见
        bannerPager.setVisibility(View.VISIBLE);
        // 更新宽高
        updateSize();
        // 初始化流动对点
        initFlowRadio();
        // 初始化图片列表
        initImageView();
        // 设置适配器
        initAdapter();

        // 开始消息循环
        handler.postDelayed(updateTask, 9000);
    }

    /**
     * 更新View的宽高
     */
    private void updateSize() {
        // 根据父容器的类型获取布局参数
        ViewParent parent = getParent();// 获取父布局容器
        // The layout parameters must match the parent's type; any parent other than
        // RelativeLayout, including none, gets LinearLayout parameters, both at the 272:115 ratio
        // of the screen width.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) screenWidth, (int) (screenWidth * height / width));
            setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) screenWidth, (int) (screenWidth * height / width));
            setLayoutParams(params);
        }

        postInvalidate();
    }

    // 初始化View的宽和高
    private void initSize() {
        // Inflated without a root, then added as this layout's child.
        View mainView = View.inflate(getContext(), R.layout.view_banner, null);

        bannerPager = (ViewPager) mainView.findViewById(R.id.bannerPager);
        bannerText = (TextView) mainView.findViewById(R.id.bannerTitle);
        flowRadio = (LinearLayout) mainView.findViewById(R.id.flowRadio);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) screenWidth, (int) (screenWidth * height / width));

        // 获取父布局容器

        ViewParent parent = getParent();

        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) screenWidth, (int) (screenWidth * height / width));
            setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) screenWidth, (int) (screenWidth * height / width));
            setLayoutParams(lp);
        }

        bannerPager.setLayoutParams(params);
        invalidate();

        addView(mainView);

        // Keeps currentPosition, the title and the dots in step with the visible page, whether a
        // swipe or updateTask changed it.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ViewPagerBannerView.this.currentPosition = position;
                int text_position = position % size;
                // With 3 banners, page 52 shows the title of banner 52 % 3 = 1.
                bannerText.setText(urlList.get(text_position).getBannerName());
                // 切换流动对点
                radios.get(lastRadio).cancleSelected();
                // The old dot is cleared first, then the new one is selected and remembered for
                // the next change.
                radios.get(text_position).setSelected();
                lastRadio = text_position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {

        if (imageViews != null) {
            adapter = new BannerAdapter();
            bannerPager.setAdapter(adapter);
            bannerPager.setCurrentItem(currentPosition);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always 400 pages while images exist, the range updateTask wraps within.
            return imageViews == null ? 0 : Integer.MAX_VALUE > 400 ? 400 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Mirrors initImageView's count; with 2 banners, page 57 maps to view 57 % 6 = 3, the
            // second copy of banner 1.
            int size_temp = size > 3 ? size : 6;
            try {
                // Exceptions while removing the view are printed and ignored, so the pager carries
                // on.
                synchronized (this) {
                    // 预防出现imagesView为空的情况时出现异常
                    if (imageViews != null) {
                        container.removeView(imageViews.get(position % size_temp));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int size_temp = size > 3 ? size : 6;
            int pos = position % size_temp;
            try {
                synchronized (this) {
                    // 预防出现imagesView为空时出现异常
                    if (imageViews != null) {
                        container.addView(imageViews.get(pos));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view itself is the page key, matching the identity check in isViewFromObject.
            return imageViews.get(pos);
        }
    }
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 8 dp at density 3 gives 24 + 0.5 = 24.5, cast to 24.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 不使用该控件时清除缓存
     */
    public void clearCache() {
        // Stops the timer and empties the pager; a later setUrlList or notifyChanged rebuilds the
        // images and restarts the timer.
        try {
            handler.removeCallbacks(updateTask);
            imageViews = null;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            bannerPager.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that builds the view, so updateTask runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Near the end of the 400 pages the position jumps back, so from page 399 the next
            // step goes to 51.
            if (adapter != null && currentPosition >= adapter.getCount() - 1) {
                currentPosition = 50;
            }
            currentPosition += 1;
            bannerPager.setCurrentItem(currentPosition, true);
            // Reposts itself every 9000 ms until removeCallbacks stops it.
            handler.postDelayed(this, 9000);
        }
    };
}
