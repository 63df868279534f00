/*
 * Shows a fixed notice titled for binding a new bank card. Its only action is the next button,
 * which closes the screen and returns to whatever opened it.
 */
package com.bribetor.icity.ui.wallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * Desc:非零钱包时绑定新银行卡提示页
 */

public class ChangeBankUnZeroTipActivity extends AppCompatActivity{
    private TextView centerTitle;
    private TextView nextTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bank_un_zero_tip);
        initTopView();
    }

    private void initTopView(){
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("绑定新银行卡");
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen, without passing any result back.
                finish();
            }
        });
    }
}
