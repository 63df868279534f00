/*
 * Binds a BusStationItem to a row that shows its station name, and writes that name to the error
 * log on every bind.
 */
package com.bribetor.icity.ui.smartBusGD.viewHolder;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.bribetor.icity.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class TransferInfoRailwayStationViewHolder extends BaseViewHolder<BusStationItem> {

    TextView station_name;
    Context mContext;

    public TransferInfoRailwayStationViewHolder(ViewGroup parent, Context context) {
        super(parent, R.layout.new2_smart_bus_transfer_info_bus_station_item_layout);
        mContext = context;
        station_name = $(R.id.station_name);
    }

    @Override
    public void setData(BusStationItem data) {
        // The name is shown as returned, with no null fallback and no bracket conversion.
        station_name.setText(data.getBusStationName());
        Log.e("stationViewHolder---", data.getBusStationName());
    }
}
