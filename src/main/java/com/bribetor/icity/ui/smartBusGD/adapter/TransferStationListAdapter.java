/*
 * Lists AMap BusStationItem entries, one TransferInfoStationViewHolder per row. getViewType
 * returns STATION_NAME for every position, so OnCreateViewHolder always builds that holder and
 * logs the type at error level.
 */
package com.bribetor.icity.ui.smartBusGD.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.amap.api.services.busline.BusStationItem;
import com.bribetor.icity.ui.smartBusGD.viewHolder.TransferInfoStationViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Desc : (高德公交站点的adapter)
 */
public class TransferStationListAdapter extends RecyclerArrayAdapter<BusStationItem> {

	/**
	 * 高德公交站点的站点名
	 */
	public static final int STATION_NAME = 0;

	private Context mmContext;

    /**
     * @param context
     *            Context
     */
    public TransferStationListAdapter(Context context) {
        super(context);
        mmContext = context;
        Log.e("StationListAdapter", "StationListAdapter ");
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("StationListAdapter", "viewType = " + viewType);
        if (viewType == STATION_NAME) {
            return new TransferInfoStationViewHolder(parent, mmContext);
        }

        // Reached only for a type other than STATION_NAME, which getViewType never produces.
        return null;
    }

    @Override
    public int getViewType(int position) {
        return STATION_NAME;
    }
}
