/*
 * Binds one profit record map to the same item_details_layout used for transactions, with a fixed
 * income title, a plus-signed amount and the total share in the message line.
 */
package com.bribetor.icity.ui.wallet.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class ProfitItemDetailsHolder extends BaseViewHolder<Map<String, Object>> {


    private TextView detailsTitleTv;
    private TextView detailsMoneyTv;
    private TextView detailsDateTv;
    private TextView detailsMsgTv;

    public ProfitItemDetailsHolder(ViewGroup parent) {
        super(parent, R.layout.item_details_layout);
        initView();
    }

    @Override
    public void setData(Map<String, Object> datas) {

        // Profit rows read the NavDate, Profit and TotalShare keys, reusing the transaction
        // variable names for the date, amount and message slots.
        String transDate = StringHelper.convertToString(datas.get("NavDate"));
        String amount = StringHelper.convertToString(datas.get("Profit"));
        String remark = StringHelper.convertToString(datas.get("TotalShare"));

        detailsTitleTv.setText("收益");

        detailsDateTv.setText(TimeHelper.formatStringToDate(transDate));
        // A plus sign is always prefixed, e.g. Profit "0.35" shows as "+0.35元".
        detailsMoneyTv.setText("+"+amount + "元");
        detailsMsgTv.setText(remark + "元");
    }


    private void initView() {

        detailsTitleTv = $(R.id.details_title_tv);
        detailsMoneyTv = $(R.id.details_money_tv);
        detailsDateTv  = $(R.id.details_date_tv);
        detailsMsgTv = $(R.id.details_msg_tv);
    }
}
