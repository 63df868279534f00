/*
 * Shows two pages, card services and merchant offers, in a ViewPager with two text tabs above it
 * and an underline image that slides between the tabs. onCreate measures the tab labels, builds
 * the two fragments into a FragmentAdapter and wires the listeners. Tapping a tab switches the
 * page, onPageSelected recolours the tabs and records currentIndex, and onPageScrolled reads
 * currentIndex to place and size the underline. The underline position therefore depends on
 * currentIndex changing only when a page is selected.
 */
package com.bribetor.icity.ui.JointCard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;

public class JointCardMainActivity extends BaseActivity {

    private TextView joint_card_id; // 聯名卡服务
    private TextView coupon_id; // 商户专享
    private ImageView id_tab_line_iv; // 标签下划线
    private ViewPager card_viewpager;
    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> list_framgent;
    private CardFragment cardFragment; //聯名卡服务
    private CouponFragment couponFragment; //商户专享

    /**
     * Index of the last selected page. It starts at 0 to match setCurrentItem(0), and
     * onPageScrolled compares against it.
     */
    private int currentIndex; // 當前項
    private float position_x; // 位置x
    private float position_x_02; // 位置x
    private int joint_card_id_width; // 聯合卡服务的寬
    private int coupon_id_width; // 商家专享的寬

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jointcard_layout);
        joint_card_id = (TextView) findViewById(R.id.joint_card_id);
        coupon_id = (TextView) findViewById(R.id.coupon_id);
        id_tab_line_iv = (ImageView) findViewById(R.id.id_tab_line_iv);
        card_viewpager = (ViewPager) findViewById(R.id.card_viewpager);
        // Both specs are UNSPECIFIED with size 0, so each label reports its natural width; the
        // views have not been laid out yet in onCreate.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        joint_card_id.measure(w, h);
        joint_card_id_width = joint_card_id.getMeasuredWidth(); // 聯合卡服务的寬
        coupon_id.measure(w, h);
        coupon_id_width = coupon_id.getMeasuredWidth(); // 商家专享的寬
        cardFragment = new CardFragment(); // 聯名卡服务
        couponFragment = new CouponFragment(); // 商户专享
        // The order in this list is the page order: index 0 is the card page and index 1 the
        // merchant page, matching the tab click handlers and the switch below.
        list_framgent = new ArrayList<Fragment>();
        list_framgent.add(cardFragment);
        list_framgent.add(couponFragment);
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
                list_framgent);
        card_viewpager.setAdapter(fragmentAdapter);
        card_viewpager.setCurrentItem(0);
        card_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) id_tab_line_iv
                        .getLayoutParams();
                // The tab positions are read on every scroll because they are only known once
                // layout has run.
                position_x_02 = coupon_id.getX();
                position_x = joint_card_id.getX();
                // Moving from page 0 toward page 1, the margin runs from the first tab's x toward
                // the second's. For example, with tabs at x 40 and 240 and an offset of 0.5, the
                // margin is 0.5*200 + 0 + 40 = 140.
                if (currentIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset
                            * (position_x_02 - position_x) + currentIndex
                            * (position_x_02 - position_x) + position_x);
                    lp.width = joint_card_id_width;
                } else if (currentIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (-(1 - positionOffset)
                            * (position_x_02 - position_x) + currentIndex
                            * (position_x_02 - position_x) + position_x);
                    lp.width = coupon_id_width;
                }
                // For any other combination of index and position, lp is unchanged, so this only
                // reapplies its previous values.
                id_tab_line_iv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Both labels are reset first, so only the tab of the new page keeps the selected
                // colour.
                resetTextView();
                switch (position) {
                    case 0:
                        joint_card_id.setTextColor(getResources().getColor(
                                R.color.coupon_text_select));
                        break;
                    case 1:
                        coupon_id.setTextColor(getResources().getColor(
                                R.color.coupon_text_select));
                        break;
                    default:
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        joint_card_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_viewpager.setCurrentItem(0);
            }
        });
        coupon_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_viewpager.setCurrentItem(1);
            }
        });
    }

    /**
     * 重置顏色
     */
    private void resetTextView() {
        joint_card_id.setTextColor(getResources().getColor(
                R.color.news_title_color));
        coupon_id.setTextColor(getResources().getColor(R.color.news_title_color));
    }

}
