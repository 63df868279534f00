/*
 * Holds the walking row of a bus transfer list. It reads a New2SchemeBusStep from the bound map
 * and shows its walk distance in metres and its walk duration in whole minutes.
 */
package com.bribetor.icity.ui.newsmartbus.viewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.New2SchemeBusStep;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class TransferInfoWalkViewHolder extends BaseViewHolder<Map<String,Object>> {

    TextView walk_title_tv,walk_info_tv;
    Context mContext;
    public TransferInfoWalkViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_transfer_info_walk_item_layout);
        mContext=context;
        walk_title_tv=$(R.id.walk_title_tv);
        walk_info_tv=$(R.id.walk_info_tv);
    }

    @Override
    public void setData(Map<String,Object> data) {
        // The map must hold a New2SchemeBusStep under the key "busStap" with a non-null getWalk().
        // Otherwise the cast or the calls below throw.
        New2SchemeBusStep temp=(New2SchemeBusStep)data.get("busStap");
        walk_title_tv.setText("步行"+(int)temp.getWalk().getDistance()+"米到达");
        // The cast applies before the division, so the value is truncated and then integer-divided
        // by 60. For example, 150 becomes 2, and anything under 60 shows 0 minutes.
        int time = (int)temp.getWalk().getDuration()/60;
        walk_info_tv.setText((int)temp.getWalk().getDistance()+"m·"+time+"分钟");
    }

}
