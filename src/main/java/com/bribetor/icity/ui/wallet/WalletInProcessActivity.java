/*
 * Shows a plain in-progress notice for a wallet transfer. The title, tip and button text come from
 * Intent extras, and the button only finishes the Activity.
 */
package com.bribetor.icity.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

/**
 * @描述 <p>钱包转入处理页</p>
 */
public class WalletInProcessActivity extends BaseActivity {

    private BaseActivity context;
    private TextView tipTv,nextTv,centerTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_in_process);
        context = this;
        // initTopView and initView must run before initData, which writes into the views they look
        // up.
        initTopView();
        initView();
        initData();

    }

    private void initTopView(){
        centerTitle = (TextView) findViewById(R.id.center_title);
    }
    private void initView() {
        tipTv = (TextView) findViewById(R.id.tip_tv);
        nextTv = (TextView) findViewById(R.id.to_wallet_tv);

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				finish();
            }
        });

    }

    /**
     * A blank extra falls back: the title to "我的钱包" and the button text to "返回". A blank tip hides
     * tipTv with INVISIBLE, so it still keeps its space in the layout.
     */
    private void initData(){
        String title = getIntent().getStringExtra("title");
        String tip = getIntent().getStringExtra("tip");
        String next = getIntent().getStringExtra("next");
        if(!StringHelper.isBlank(title)){
            centerTitle.setText(title);
        }else {
            centerTitle.setText("我的钱包");
        }
        if(!StringHelper.isBlank(tip)){
            tipTv.setText(tip);
        }else{
            tipTv.setVisibility(View.INVISIBLE);
        }
        if(!StringHelper.isBlank(next)){
            nextTv.setText(next);
        }else{
            nextTv.setText("返回");
        }
    }

}
