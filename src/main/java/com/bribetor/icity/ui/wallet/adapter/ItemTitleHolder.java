/*
 * View holder for a month title row from item_wallet_details_title_layout; it finds the month text
 * view in the constructor, and setData only defers to the base class, setting no text.
 */
package com.bribetor.icity.ui.wallet.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class ItemTitleHolder extends BaseViewHolder<Map<String, Object>> {

    private TextView detailsMonthTv;
    public ItemTitleHolder(ViewGroup parent) {
        super(parent, R.layout.item_wallet_details_title_layout);
        detailsMonthTv = $(R.id.details_month_tv);

    }

    @Override
    public void setData(Map<String, Object> datas) {
        super.setData(datas);
    }
}
