/*
 * Holds the first row of a bus transfer list. It ignores the bound map and always shows the same
 * fixed start text.
 */
package com.bribetor.icity.ui.newsmartbus.viewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class TransferInfoStartViewHolder extends BaseViewHolder<Map<String,Object>> {

    TextView start_info;

    public TransferInfoStartViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_transfer_info_start_item_layout);
        start_info=$(R.id.start_info);
    }

    @Override
    public void setData(Map<String,Object> data) {
        // The data map is never read, so any map, including an empty one, gives the same row.
        start_info.setText("从当前位置出发");
    }

}
