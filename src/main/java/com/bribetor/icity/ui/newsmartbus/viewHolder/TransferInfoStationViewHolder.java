/*
 * Holds one bus station row in a transfer list. The station name from the bound AMap
 * BusStationItem is shown and also written to the error log.
 */
package com.bribetor.icity.ui.newsmartbus.viewHolder;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.bribetor.icity.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class TransferInfoStationViewHolder extends BaseViewHolder<BusStationItem> {

    TextView station_name;
    Context mContext;
    public TransferInfoStationViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_transfer_info_bus_station_item_layout);
        mContext=context;
        station_name=$(R.id.station_name);
    }

    @Override
    public void setData(BusStationItem data) {
        // The item must not be null. The name is shown exactly as the item gives it, with no
        // fallback text for a missing name.
        station_name.setText(data.getBusStationName());
        Log.e("stationViewHolder---",data.getBusStationName());
    }

}
