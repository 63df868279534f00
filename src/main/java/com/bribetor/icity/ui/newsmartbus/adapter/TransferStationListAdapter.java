/*
 * Binds BusStationItem entries to a RecyclerView, drawing every row as a
 * TransferInfoStationViewHolder built with the stored context.
 */
package com.bribetor.icity.ui.newsmartbus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.amap.api.services.busline.BusStationItem;
import com.bribetor.icity.ui.newsmartbus.viewHolder.TransferInfoStationViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class TransferStationListAdapter extends RecyclerArrayAdapter<BusStationItem> {

    private Context mmContext;
    public static final int STATION_NAME = 0;

    public TransferStationListAdapter(Context context) {
        super(context);
        mmContext = context;
        Log.e("StationListAdapter","StationListAdapter ");
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        Log.e("StationListAdapter","viewType = "+viewType);
        // Any view type other than STATION_NAME yields null.
        return viewType == STATION_NAME ? new TransferInfoStationViewHolder(parent,mmContext) : null;

    }

    @Override
    public int getViewType(int position) {
        // Every position reports the single STATION_NAME type, so each data row is created through
        // the holder branch above.
        return STATION_NAME ;
    }
}
