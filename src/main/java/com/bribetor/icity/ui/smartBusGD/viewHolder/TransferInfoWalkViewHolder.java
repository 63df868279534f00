/*
 * Binds one walking leg of a transfer scheme into a list row. The row's map holds a
 * GDSchemeBusStep under the key "busStap", and its walk distance and duration fill a title line
 * and a detail line.
 */
package com.bribetor.icity.ui.smartBusGD.viewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.smartBusGD.GDSchemeBusStep;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class TransferInfoWalkViewHolder extends BaseViewHolder<Map<String,Object>> {

    TextView walk_info_tv;
    TextView walk_title_tv;
    Context mContext;

    public TransferInfoWalkViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_transfer_info_walk_item_layout);
        mContext=context;
        walk_title_tv=$(R.id.walk_title_tv);
        walk_info_tv=$(R.id.walk_info_tv);
    }

    @Override
    public void setData(Map<String, Object> data) {
        GDSchemeBusStep temp= (GDSchemeBusStep) data.get("busStap");
        // The distance is cast to int, which drops the fraction, so 249.8 is shown as 249.
        walk_title_tv.setText("步行"+(int)temp.getWalk().getDistance()+"米到达");
        // Integer division truncates, so a duration of 150 shows 2 minutes and anything under 60
        // shows 0.
        int time=((int)temp.getWalk().getDuration())/60;
        walk_info_tv.setText((int)temp.getWalk().getDistance()+"m·"+time+"分钟");
    }
}
