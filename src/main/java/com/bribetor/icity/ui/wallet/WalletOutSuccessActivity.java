/*
 * Confirmation screen shown after a transfer out is accepted: it shows the bank image and tip text
 * passed by the caller, and its button simply closes it.
 */
package com.bribetor.icity.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

/**
 * 钱包--转出成功页面
 */

public class WalletOutSuccessActivity extends BaseActivity{

    private BaseActivity context;

    private TextView centerTitle;

    private ImageView bankHeadIv;

    private TextView outTipTv;

    private TextView nextTv;

    private String bankImg;

    private String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_out_success);
        context = this;

        // Both extras come from WalletOutActivity: the card's image URL and a fixed message saying
        // the request is waiting for the bank.
        bankImg = getIntent().getStringExtra("bankImg");
        tip = getIntent().getStringExtra("tip");

        initTopView();
        initView();
    }

    private void initTopView(){
        centerTitle = (TextView)findViewById(R.id.center_title);
        centerTitle.setText("转出成功");
    }

    private void initView(){
        bankHeadIv = (ImageView)findViewById(R.id.bank_head_iv);
        outTipTv = (TextView)findViewById(R.id.out_tip_tv);
        nextTv = (TextView)findViewById(R.id.next_tv);

        Glide.with(context).load(bankImg).into(bankHeadIv);
        outTipTv.setText(tip);

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WalletOutActivity has already finished itself before opening this screen, so
                // closing here goes back to whatever screen opened it.
                finish();
            }
        });
    }
}
