/*
 * Binds the closing row of a transfer plan; setData ignores its map and always shows the fixed
 * label "到达", so every bind gives the same text.
 */
package com.bribetor.icity.ui.smartBusGD.viewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class TransferInfoEndViewHolder extends BaseViewHolder<Map<String, Object>> {
    TextView end_info;

    public TransferInfoEndViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_transfer_info_end_item_layout);
        end_info = $(R.id.end_info);
    }

    @Override
    public void setData(Map<String, Object> data) {
        end_info.setText("到达");
    }
}
