/*
 * Binds one transaction row, held as a map, to the four text views of item_details_layout.
 * initView looks these views up once in the constructor, so setData reuses them on every rebind.
 */
package com.bribetor.icity.ui.wallet.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class ItemDetailsHolder extends BaseViewHolder<Map<String, Object>> {


    private TextView detailsTitleTv;
    private TextView detailsMoneyTv;
    private TextView detailsDateTv;
    private TextView detailsMsgTv;

    public ItemDetailsHolder(ViewGroup parent) {
        super(parent, R.layout.item_details_layout);
        initView();
    }

    @Override
    public void setData(Map<String, Object> datas) {

        String dcFlag = StringHelper.convertToString(datas.get("DCFlag"));
        String transDate = StringHelper.convertToString(datas.get("TransDate"));
        String amount = StringHelper.convertToString(datas.get("Amount"));
        String remark = StringHelper.convertToString(datas.get("Remark"));

        // Only a DCFlag of exactly "1" gives the inbound label; any other value falls to the
        // outbound label.
        if ("1".equals(dcFlag)) {
            detailsTitleTv.setText("转入");
        } else {
            detailsTitleTv.setText("转出");
        }
        detailsDateTv.setText(TimeHelper.formatStringToDate(transDate));
        // The amount is shown as received with a currency suffix, e.g. "12.50" becomes "12.50元";
        // no number formatting is applied here.
        detailsMoneyTv.setText(amount + "元");
        detailsMsgTv.setText(remark);
    }


    private void initView() {

        detailsTitleTv = $(R.id.details_title_tv);
        detailsMoneyTv = $(R.id.details_money_tv);
        detailsDateTv  = $(R.id.details_date_tv);
        detailsMsgTv = $(R.id.details_msg_tv);
    }
}
