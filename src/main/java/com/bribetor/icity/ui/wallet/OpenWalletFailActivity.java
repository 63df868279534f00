/*
 * Shows an end screen whose title, tip and button text come from the intent extras "title", "tip"
 * and "next", with built-in texts when they are blank. The return icon and the button act the
 * same: they finish this screen, clear Constants.activityList and open WalletIndexActivity.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

public class OpenWalletFailActivity extends BaseActivity {

    private TextView centerTitle;
    private BaseActivity context;
    private TextView tipTv;
    private TextView nextTv;
    private ImageView returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wallet_fail);
        context = this;
        initTopView();
        initView();
        initData();
    }

    private void initTopView() {
        centerTitle = (TextView) this.findViewById(R.id.center_title);
    }

    private void initView() {
        tipTv = findViewById(R.id.tip_tv);
        nextTv = findViewById(R.id.to_wallet_tv);
        returnBtn = findViewById(R.id.return_btn);
        // Clearing the shared activity list here drops the screens registered during the
        // wallet-opening steps before going back to the wallet index.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Constants.activityList.clear();
                Intent intent = new Intent(OpenWalletFailActivity.this, WalletIndexActivity.class);
                startActivity(intent);
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Constants.activityList.clear();
                Intent intent = new Intent(OpenWalletFailActivity.this, WalletIndexActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData(){
        String title = getIntent().getStringExtra("title");
        String tip = getIntent().getStringExtra("tip");
        String next = getIntent().getStringExtra("next");
        // A blank or missing title falls back to the default wallet title.
        if (StringHelper.isNotBlank(title)){
            centerTitle.setText(title);
        }else {
            centerTitle.setText("我的钱包");
        }
        if (StringHelper.isNotBlank(tip)){
            tipTv.setText(tip);
        }else {
            // INVISIBLE rather than GONE, so the tip keeps its space and the layout does not
            // shift.
            tipTv.setVisibility(View.INVISIBLE);
        }
        // A blank or missing button text falls back to the default retry label.
        if (StringHelper.isNotBlank(next)){
            nextTv.setText(next);
        }else {
            nextTv.setText("重新开通");
        }
    }
}
