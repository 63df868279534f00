/*
 * Asks whether the user remembers their account, showing the account from the base activity, and
 * opens one of two password-change screens depending on the answer. Neither button finishes this
 * screen, so pressing back returns here to choose again.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

/**
 * Desc: 修改支付密码第一页,选择修改认证方式
 */

public class ChangePswFirstActivity extends BaseActivity {
    private TextView centerTitle;
    private TextView changeTiptv,unRemberTv,remberTv;
    /**
     * Keeps this activity as a BaseActivity so getUserAccount and the intents can be used inside
     * the listeners.
     */
    private BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw_first);
        context = this;
        initTopView();
        initView();
    }

    private void initTopView(){
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("修改支付密码");
    }

    private void initView(){
        changeTiptv = (TextView) findViewById(R.id.change_psw_tip_tv);
        unRemberTv = (TextView) findViewById(R.id.un_rember_tv);
        remberTv = (TextView) findViewById(R.id.rember_tv);
        // The prompt adds the account text directly after the question with no separator.
        changeTiptv.setText("您是否记得账号"+context.getUserAccount());
        // The "don't remember" choice opens ChangePswUnRemberActivity, and the "remember" choice
        // below opens ChangePswRemberActivity.
        unRemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,ChangePswUnRemberActivity.class);
                startActivity(intent);
            }
        });
        remberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChangePswRemberActivity.class);
                startActivity(intent);
            }
        });
    }
}
