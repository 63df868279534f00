/*
 * Opens the detail screen for one wallet income or expense record. onCreate unwraps the record map
 * from the serializable "itemInfo" extra, then sets the title and looks up the detail TextViews.
 */
package com.bribetor.icity.ui.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.SerializableHashMap;

import java.util.Map;

public class WalletItemDetailsActivity extends BaseActivity {
    private BaseActivity context;
    private TextView centerTitle, numberTv, goodsNameTv, payTypeTv, totalMoneyTv, timeTv, statusTv, balanceTv, remarkTv;
    /**
     * The record map taken from the SerializableHashMap wrapper; unlike the other fields it has
     * package-private access.
     */
    Map<String, Object> itemInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_item_details);
        context = this;
        // The launching screen must supply extras with a SerializableHashMap under "itemInfo";
        // otherwise the cast or the getMap call fails here.
        SerializableHashMap dataMap= (SerializableHashMap) getIntent().getExtras().getSerializable("itemInfo");
        itemInfo=dataMap.getMap();
        // itemInfo is read before initView, so view setup can check whether a record is present.
        initTopView();
        initView();
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("收支详情");
    }

    private void initView() {
        numberTv = (TextView) findViewById(R.id.number_tv);
        goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
        payTypeTv = (TextView) findViewById(R.id.pay_type_tv);
        totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        statusTv = (TextView) findViewById(R.id.status_tv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        remarkTv = (TextView) findViewById(R.id.remark_tv);
        if (itemInfo != null) {
        }
    }
}
