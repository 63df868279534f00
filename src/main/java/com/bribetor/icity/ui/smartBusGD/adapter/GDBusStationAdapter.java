/*
 * Shows the stations of a bus line as a head row, body rows and a tail row. The row type depends
 * only on position; the item maps are never read here. OnCreateViewHolder maps each type to its
 * holder and logs the type at error level each time it is called.
 */
package com.bribetor.icity.ui.smartBusGD.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.bribetor.icity.ui.smartBusGD.viewHolder.BusLineInfoBodyViewHolder;
import com.bribetor.icity.ui.smartBusGD.viewHolder.BusLineInfoHeadViewHolder;
import com.bribetor.icity.ui.smartBusGD.viewHolder.BusLineInfoTailViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Map;

/**
 * 公交站点
 *
 */
public class GDBusStationAdapter extends RecyclerArrayAdapter<Map<String, Object>> {
    // 公交线路头部
    public static final int BUS_LINE_HEAD = 0;
    // 公交线路
    public static final int BUS_LINE_BODY = 1;
    // 公交线路尾部
    public static final int BUS_LINE_TAIL = 2;

    private Context mmContext;
    /**
     * @param context Context
     */
    public GDBusStationAdapter(Context context) {
        super(context);
        mmContext = context;
        Log.e("GDBusStationAdapter", "StationListAdapter ");

    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("GDBusStationAdapter", "viewType = " + viewType);
        // 公交线路头部
        if(viewType == BUS_LINE_HEAD){
            return new BusLineInfoHeadViewHolder(parent, mmContext);
        }
        // 公交线路尾部
        else if (BUS_LINE_TAIL == viewType){
            return new BusLineInfoTailViewHolder(parent, mmContext);
        }
        // Every type other than head and tail, which in practice means BUS_LINE_BODY, gets a body
        // holder.
        return new BusLineInfoBodyViewHolder(parent, mmContext);
    }

    @Override
    public int getViewType(int position) {
        // Body is the default. With one item the single row is the head. With two items the rows
        // are head then tail, with no body.
        int viewType = BUS_LINE_BODY;
        // 公交线路头部
        if(position == 0){
            viewType = BUS_LINE_HEAD;
        }
        // 公交线路尾部
        else if(position == getCount() - 1){
            viewType = BUS_LINE_TAIL;
        }

        return viewType;
    }
}
