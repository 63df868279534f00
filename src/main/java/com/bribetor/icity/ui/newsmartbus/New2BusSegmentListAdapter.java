/*
 * Adapter that lays out the segments of a transfer route as a recycler list. getViewType gives
 * position 0 the start type, the last position the end type, and each middle item a walk or bus
 * type chosen from the step stored under "busStap". OnCreateViewHolder turns that type into the
 * matching holder, and bus holders also receive mBusInfoList.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.view.ViewGroup;

import com.bribetor.icity.ui.newsmartbus.viewHolder.TransferInfoBusViewHolder;
import com.bribetor.icity.ui.newsmartbus.viewHolder.TransferInfoEndViewHolder;
import com.bribetor.icity.ui.newsmartbus.viewHolder.TransferInfoStartViewHolder;
import com.bribetor.icity.ui.newsmartbus.viewHolder.TransferInfoWalkViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class New2BusSegmentListAdapter extends RecyclerArrayAdapter<Map<String, Object>> {
    /**
     * 出发站信息
     * */
    public static final int TRANSFER_INFO_START = 0;
    /**
     * 终点站信息
     * */
    public static final int TRANSFER_INFO_END = 1;
    /**
     * 公交段信息
     * */
    public static final int TRANSFER_INFO_BUS = 3;
    /**
     * 步行段信息
     * */
    public static final int TRANSFER_INFO_WALK = 2;


    /**
     * Passed to every view holder this adapter creates.
     */
    private Context mContext;

    /**
     * Held apart from the adapter's own items and given only to bus holders.
     */
    List<Map<String,Object>> mBusInfoList;

    public New2BusSegmentListAdapter(Context context, List<Map<String, Object>> mBusInfoList) {
        super(context);
        mContext = context;
        this.mBusInfoList = mBusInfoList;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        // Every type other than 0, 1 and 2, including TRANSFER_INFO_BUS, falls through to a bus
        // holder.
        return viewType == TRANSFER_INFO_START ? new TransferInfoStartViewHolder(parent,mContext) :
                TRANSFER_INFO_END == viewType ? new TransferInfoEndViewHolder(parent,mContext) :
                TRANSFER_INFO_WALK == viewType ? new TransferInfoWalkViewHolder(parent,mContext) :
                        new TransferInfoBusViewHolder(parent,mContext,mBusInfoList) ;
    }

    @Override
    public int getViewType(int position) {
        // Defaults to the start type, so a middle step that is neither a walk with walk data nor a
        // bus with lines gets a start holder.
        int returnValue = 0 ;
        Map<String, Object> item = getItem(position);
        // First and last positions are fixed by place, not content; a single-item list takes the
        // start type.
        if(position == 0){
            returnValue = 0 ;
        }else if(position == getCount()-1){
            returnValue = 1 ;
        } else {
            // Middle items must hold a New2SchemeBusStep under the key "busStap".
            New2SchemeBusStep temp = (New2SchemeBusStep)item.get("busStap") ;
            if(temp.isWalk() && temp.getWalk() != null){
                returnValue = TRANSFER_INFO_WALK ;
            }else if(temp.isBus() && temp.getBusLines().size() > 0){
                returnValue = TRANSFER_INFO_BUS ;
            }
        }
        return returnValue;

    }

    public void setBusInfoList(List<Map<String, Object>> busInfoList) {
        // Replaces the list handed to bus holders in OnCreateViewHolder; it does not change the
        // adapter's items or call any notify method.
        mBusInfoList = busInfoList;
    }
}
