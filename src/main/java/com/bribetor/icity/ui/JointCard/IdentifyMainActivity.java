/*
 * Shows one card as two swipeable tabs: a card view and a usage-record view, with an indicator bar
 * under the tab labels that follows the swipe. onCreate reads the card fields from the launching
 * Intent into a CardInformation. Its is_out_of_date value picks which card fragment goes first in
 * the ViewPager; the usage-record fragment is always second. The page-change listener and the two
 * label click listeners share currentIndex and the measured label widths. They use these to move
 * and resize the indicator and to recolour the labels.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

public class IdentifyMainActivity extends BaseActivity {
    private BaseActivity context;

    /*-------标签栏--------*/
    private FragmentAdapter fragmentAdapter;
    /**
     * Screen x of the card label, re-read on every scroll callback; with position_x_02 it gives
     * the distance the indicator travels between tabs.
     */
    private float position_x;
    private float position_x_02;
    private TextView ic_card_id;// 标签-身份证组件
    private TextView record_id;// 标签-使用记录组件
    private ViewPager record_viewpager;//使用记录或身份证显示
    private ImageView id_tab_line_iv;//标签下面的条

    private ArrayList<Fragment> list_framgent; // 标签页的集合
    private ICardNotExpiredFragment iCardNotExpiredFragment; // 身份证Fragment
    private ICardExpiredFragment iCardExpiredFragment;//已过期的身份证Fragment
    private IUseRecordFragment iUseRecordFragment; // 使用记录Fragment

    /*------跳转过来的数据------*/
    private Intent content_intent;// 上个页面传过来的数据
    private CardInformation cif;
    private Object dataIntent;

    /**
     * Page the pager last settled on, written only in onPageSelected, so onPageScrolled can tell
     * which direction a drag started from.
     */
    private int currentIndex; // 当前页面索引
    private int identify_width;
    private int recode_width;

    private String card_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_layout);
        context = this;
        content_intent = getIntent();
        cif = new CardInformation();
        ic_card_id = (TextView)findViewById(R.id.ic_card_id);
        record_id = (TextView) findViewById(R.id.record_id);
        record_viewpager = (ViewPager) findViewById(R.id.record_viewpager);
        id_tab_line_iv = (ImageView) findViewById(R.id.id_tab_line_iv);

        // Measure specs with UNSPECIFIED mode let each label report its natural text width before
        // layout has run; those widths become the indicator width for each tab.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        ic_card_id.measure(w, h);
        identify_width = ic_card_id.getMeasuredWidth();
        record_id.measure(w, h);
        recode_width = record_id.getMeasuredWidth();

        // Must run after content_intent and cif are set just above, and before the branch below
        // reads is_out_of_date from cif.
        getDataIntent();
        iUseRecordFragment = new IUseRecordFragment();
        //如果身份证没有过期显示的fragemnt
        if(cif.getIs_out_of_date().equals("false")){
            list_framgent = new ArrayList<>();
            iCardNotExpiredFragment = new ICardNotExpiredFragment();
            list_framgent.add(iCardNotExpiredFragment); //添加卡包Fragment
            list_framgent.add(iUseRecordFragment); //添加使用记录Fragment
        }else{
            //如果身份证过期显示的fragment
            list_framgent = new ArrayList<>();
            iCardExpiredFragment = new ICardExpiredFragment();
            list_framgent.add(iCardExpiredFragment); //添加卡包Fragment
            list_framgent.add(iUseRecordFragment); //添加使用记录Fragment
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),list_framgent);
        record_viewpager.setAdapter(fragmentAdapter);
        // Page 0 is the card tab, so the indicator and the listener's currentIndex of 0 agree at
        // start.
        record_viewpager.setCurrentItem(0);
        //页面切换监听器
        record_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面滑动
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) id_tab_line_iv
                        .getLayoutParams();
                position_x_02 = record_id.getX();
                position_x = ic_card_id.getX();
                // Dragging from the card page: the margin moves from position_x toward
                // position_x_02 in proportion to the offset. With label x values 0 and 200 and
                // offset 0.5, leftMargin = 0.5*200 + 0 + 0 = 100.
                if (currentIndex == 0 && position == 0) { //从左边页面滑到右边
                    lp.leftMargin = (int) (positionOffset
                            * (position_x_02 - position_x) + currentIndex
                            * (position_x_02 - position_x) + position_x);
                    lp.width = identify_width;
                } else if (currentIndex == 1 && position == 0) { //从右边页面滑回到左边
                    lp.leftMargin = (int) (-(1 - positionOffset)
                            * (position_x_02 - position_x) + currentIndex
                            * (position_x_02 - position_x) + position_x);
                    lp.width = recode_width;
                }
                id_tab_line_iv.setLayoutParams(lp);
            }

            //页面选择监听，用来对不同页面选择进行处理
            @Override
            public void onPageSelected(int position) {
                // All labels go back to the normal colour first, so only the selected one ends up
                // highlighted.
                resetTextView();
                switch (position) {
                    case 0:
                        ic_card_id.setTextColor(getResources().getColor(R.color.coupon_text_select));
                        // Leaving the record page tells that fragment it is hidden; the record
                        // click listener below also logs the view event, so a swipe and a tap
                        // report the same way.
                        iUseRecordFragment.onHide();
                        break;
                    case 1:
                        context.viewClick(context, "Event_Card_UseRecord_Check");
                        record_id.setTextColor(getResources().getColor(R.color.coupon_text_select));
                        break;

                    default:
                        break;
                }

                currentIndex = position;
            }

            //页面滑动状态监听
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //切换到卡包
        ic_card_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the item fires onPageSelected, which recolours the labels and updates
                // currentIndex.
                record_viewpager.setCurrentItem(0);
                iUseRecordFragment.onHide();
            }
        });
        //切换到使用记录
        record_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Card_UseRecord_Check");
                record_viewpager.setCurrentItem(1);
            }
        });
    }
    /**
     * 初始化所有TextView
     */
    private void resetTextView() {
        // Sets both labels to the unselected colour; onPageSelected then highlights one.
        ic_card_id.setTextColor(getResources().getColor(
                R.color.news_title_color));
        record_id.setTextColor(getResources().getColor(
                R.color.news_title_color));
    }
    /**
     * 接收上个页面传递过来的数据
     */
    public void getDataIntent(){
        // Each extra is passed through StringHelper.convertToString before it is stored; the
        // is_out_of_date field set here is what onCreate branches on.
        cif.setCards_user_key(StringHelper.convertToString(content_intent.getStringExtra("cards_user_key")));
        cif.setUser_id(StringHelper.convertToString(content_intent.getStringExtra("user_id")));
        cif.setCard_id(StringHelper.convertToString(content_intent.getStringExtra("card_id")));
        cif.setCreate_time(StringHelper.convertToString(content_intent.getStringExtra("create_time")));
        cif.setUseful_day(StringHelper.convertToString(content_intent.getStringExtra("useful_day")));
        cif.setCard_balance(StringHelper.convertToString(content_intent.getStringExtra("card_balance")));
        cif.setOffline_time(StringHelper.convertToString(content_intent.getStringExtra("offline_time")));
        cif.setCard_name(StringHelper.convertToString(content_intent.getStringExtra("card_name")));
        cif.setCard_img(StringHelper.convertToString(content_intent.getStringExtra("card_img")));
        cif.setIs_out_of_date(StringHelper.convertToString(content_intent.getStringExtra("is_out_of_date")));
        cif.setCard_state(StringHelper.convertToString(content_intent.getStringExtra("card_state")));
        cif.setDel_state(StringHelper.convertToString(content_intent.getStringExtra("del_state")));
    };
}
