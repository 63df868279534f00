/*
 * Binds a bus line's station maps to a RecyclerView through three row kinds: the first item is
 * drawn as a head row, the last as a tail row and all others as body rows. getViewType picks the
 * kind from the position, and OnCreateViewHolder builds the matching holder. Each holder receives
 * the activity and the lineAdInfo map.
 */
package com.bribetor.icity.ui.newsmartbus.adapter;

import android.util.Log;
import android.view.ViewGroup;

import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.viewHolder.BusLineInfoBodyViewHolder;
import com.bribetor.icity.ui.newsmartbus.viewHolder.BusLineInfoHeadViewHolder;
import com.bribetor.icity.ui.newsmartbus.viewHolder.BusLineInfoTailViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Map;

public class New2BusStationAdapter extends RecyclerArrayAdapter<Map<String,Object>> {
    public static final int BUS_LINE_HEAD = 0;
    public static final int BUS_LINE_BODY = 1;
    public static final int BUS_LINE_TAIL = 2;

    private Map<String, Object> lineAdInfo;
    private BaseActivity mmContext;

    public New2BusStationAdapter(BaseActivity context) {
        super(context);
        mmContext = context;
        Log.e("New2BusStationAdapter","StationListAdapter ");
    }

    /**
     * Holders get the map reference when they are created, so call this before rows are built;
     * holders that already exist keep the map they were given.
     */
    public void setLineAdInfo(Map<String, Object> line_ad_info){
        this.lineAdInfo = line_ad_info;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        Log.e("New2BusStationAdapter","viewType = "+viewType);
        return viewType == BUS_LINE_HEAD ? new BusLineInfoHeadViewHolder(parent,mmContext,lineAdInfo):
                (BUS_LINE_TAIL == viewType) ? new BusLineInfoTailViewHolder(parent,mmContext,lineAdInfo):
                        new BusLineInfoBodyViewHolder(parent,mmContext,lineAdInfo);


    }

    @Override
    public int getViewType(int position) {
        // Head is tested first, so a one-item list shows only a head row; in a two-item list the
        // second item is the tail.
        return position == 0 ? BUS_LINE_HEAD :
                (position == getCount()-1) ? BUS_LINE_TAIL: BUS_LINE_BODY;
    }
}
