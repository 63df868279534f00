/*
 * Shows one card's detail screen as two tabs, a card fragment and a usage-record fragment, stacked
 * in one container and switched by show/hide. onCreate reads the card fields from the launching
 * Intent, clears any restored fragments, and then initView adds a fresh pair. The pair is tagged
 * "1" and "2", with the card fragment shown first. is_out_of_date decides whether the expired or
 * not-expired card fragment is used, both at setup and in every tab switch. The shared click
 * listener uses lastButton to skip a tap on the tab that is already showing.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

public class JCardInfoAcitivy extends BaseActivity{

    /*-------动态加载组件-------*/
    private FragmentManager fragmentManager;//显示不同页面，加载不同组件
    private ICardNotExpiredFragment iCardNotExpiredFragment; // 身份证Fragment
    private IUseRecordFragment iUseRecordFragment; // 使用记录Fragment
    /**
     * Records which tab was last switched to; the click listener compares it with R.id.indexButton
     * and R.id.togeButton before running a transaction.
     */
    private int lastButton = R.id.ic_card_id;
    private ICardExpiredFragment iCardExpiredFragment;//已过期的身份证Fragment

    /*-------菜单组件-------*/
    private TextView ic_card_id;// 标签-身份证组件
    private TextView record_id;// 标签-使用记录组件
    private ImageView id_tab_line_iv;//标签下面的条

    /*-----跳转过来的数据---*/
    private Intent content_intent;// 上个页面传过来的数据
    private BaseActivity context;
    private CardInformation cif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jcard_user_info_acitivy);
        context = this;
        // getDataIntent creates cif, so it must run before initView, which reads is_out_of_date.
        getDataIntent();
        fragmentManager = getSupportFragmentManager();
        // 清除一下缓存中的Fragment
        if (savedInstanceState != null) {
            Fragment f1 = fragmentManager.findFragmentByTag("1");
            Fragment f2 = fragmentManager.findFragmentByTag("2");
            FragmentTransaction beginTransaction2 = fragmentManager
                    .beginTransaction();
            if (f1 != null) {
                beginTransaction2.remove(f1);
            }
            if (f2 != null) {
                beginTransaction2.remove(f2);
            }
            beginTransaction2.commit();
        }
        initView();
    }
    private void initView() {
        // Reset to the starting tab, matching the card fragment that is shown below.
        lastButton = R.id.ic_card_id;

        ic_card_id = (TextView) findViewById(R.id.ic_card_id);
        record_id = (TextView) findViewById(R.id.record_id);
        id_tab_line_iv = (ImageView)findViewById(R.id.id_tab_line_iv);
        // 设置默认显示的fragment
        //未过期身份证相关
        if(cif.getIs_out_of_date().equals("false")){
            iCardNotExpiredFragment = new ICardNotExpiredFragment();
            iUseRecordFragment = new IUseRecordFragment();
            // Both fragments are added in one transaction with the record one hidden, so switching
            // tabs later needs only show and hide calls.
            FragmentTransaction data_transaction = fragmentManager.beginTransaction();
            data_transaction.add(R.id.tabContent, iCardNotExpiredFragment, "1");
            data_transaction.add(R.id.tabContent, iUseRecordFragment, "2");
            data_transaction.show(iCardNotExpiredFragment);
            data_transaction.hide(iUseRecordFragment);
            data_transaction.commit();
        }else{
            //过期身份证相关
            iCardExpiredFragment = new ICardExpiredFragment();
            iUseRecordFragment = new IUseRecordFragment();
            FragmentTransaction data_transaction = fragmentManager.beginTransaction();
            data_transaction.add(R.id.tabContent, iCardExpiredFragment, "1");
            data_transaction.add(R.id.tabContent, iUseRecordFragment, "2");
            data_transaction.show(iCardExpiredFragment);
            data_transaction.hide(iUseRecordFragment);
            data_transaction.commit();
        }
        // 设置监听器
        ic_card_id.setOnClickListener(menuClickListener);
        record_id.setOnClickListener(menuClickListener);
    }
    /**
     * 监听器
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A transaction is begun on every tap but committed only when the tab actually
            // changes.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (view.getId()) {
                /* 卡包栏 */
                case R.id.ic_card_id:
                    if (lastButton != R.id.indexButton) {
                        // Repeats the expiry test from initView so the same card fragment that was
                        // added gets shown; the other one was never created.
                        if(cif.getIs_out_of_date().equals("false")){
                            transaction.show(iCardNotExpiredFragment);
                        }else{
                            transaction.show(iCardExpiredFragment);
                        }

                        transaction.hide(iUseRecordFragment);
                        transaction.commit();
                        // Marks the card tab current, so another tap on it does nothing until the
                        // record tab is chosen.
                        lastButton = R.id.indexButton;
                    }
                    break;
                /* 使用记录栏 */
                case R.id.record_id:
                    if (lastButton != R.id.togeButton) {
                        if(cif.getIs_out_of_date().equals("false")){
                            transaction.hide(iCardNotExpiredFragment);
                        }else{
                            transaction.hide(iCardExpiredFragment);
                        }
                        transaction.show(iUseRecordFragment);
                        transaction.commit();
                        // Marks the record tab current; a tap on the card tab then runs the switch
                        // back.
                        lastButton = R.id.togeButton;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 接收上个页面传递过来的数据
     */
    public void getDataIntent(){
        // Reads the Intent and fills a new CardInformation, running every extra through
        // StringHelper.convertToString.
        content_intent = getIntent();
        cif = new CardInformation();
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
