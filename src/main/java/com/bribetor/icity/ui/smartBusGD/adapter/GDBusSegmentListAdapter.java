/*
 * Turns a list of route-segment maps into RecyclerView rows and picks a view holder for each row.
 * getViewType decides the row type: the first position is always the start row and the last is the
 * end row. Each row in between reads the GDSchemeBusStep stored under "busStap" and becomes a
 * walk, bus or railway row. OnCreateViewHolder turns those type codes into view holders. The bus
 * and railway holders also get mBusInfoList, which setBusInfoList can swap for holders created
 * afterwards.
 */
package com.bribetor.icity.ui.smartBusGD.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bribetor.icity.ui.smartBusGD.GDSchemeBusStep;
import com.bribetor.icity.ui.smartBusGD.viewHolder.TransferInfoBusViewHolder;
import com.bribetor.icity.ui.smartBusGD.viewHolder.TransferInfoEndViewHolder;
import com.bribetor.icity.ui.smartBusGD.viewHolder.TransferInfoRailWayViewHolder;
import com.bribetor.icity.ui.smartBusGD.viewHolder.TransferInfoStartViewHolder;
import com.bribetor.icity.ui.smartBusGD.viewHolder.TransferInfoWalkViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

/**
 * Desc : (乘车分段信息的adapter)
 */
public class GDBusSegmentListAdapter extends RecyclerArrayAdapter<Map<String, Object>> {
    /**
     * 换乘起点
     */
    public static final int TRANSFER_INFO_START = 0;

    /**
     * 换乘终点
     */
    public static final int TRANSFER_INFO_END = 1;

    /**
     * 步行
     */
    public static final int TRANSFER_INFO_WALK = 2;

    /**
     * 公交
     */
    public static final int TRANSFER_INFO_BUS = 3;
    /**
     * 铁路
     */
    public static final int TRANSFER_INFO_RAILWAY = 4;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 公交车线路
     */
    List<Map<String,Object>> mBusInfoList;

    /**
     * super receives only the context, so busInfoList is kept apart from the adapter's own items
     * and is used only when bus or railway holders are built.
     */
    public GDBusSegmentListAdapter(Context context, List<Map<String, Object>> busInfoList) {
        super(context);

        mContext = context;
        mBusInfoList = busInfoList;


    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TRANSFER_INFO_START) {
            return new TransferInfoStartViewHolder(parent, mContext);
        } else if (TRANSFER_INFO_END == viewType) {
            return new TransferInfoEndViewHolder(parent, mContext);
        } else if (TRANSFER_INFO_WALK == viewType) {
            return new TransferInfoWalkViewHolder(parent, mContext);
        }
        else if(TRANSFER_INFO_RAILWAY == viewType){
            return new TransferInfoRailWayViewHolder(parent, mContext, mBusInfoList);
        }
        // Any type not matched above, TRANSFER_INFO_BUS included, gets a bus holder.
        return new TransferInfoBusViewHolder(parent, mContext, mBusInfoList);
    }

    @Override
    public int getViewType(int position) {
        // The default 0 equals TRANSFER_INFO_START, so a middle step that passes none of the three
        // checks below is shown as a start row.
        int returnValue = 0;
        Map<String, Object> temp = getItem(position);
        // Position 0 is tested before the last position, so a one-item list shows a start row and
        // no end row. With two items the rows are start and end.
        if(position == 0){
            returnValue = TRANSFER_INFO_START;
        }
        else if(position == getCount() - 1){
            returnValue = TRANSFER_INFO_END;

        }
        else{
            // Middle items must hold a GDSchemeBusStep under "busStap". Any other type fails the
            // cast, and a missing entry gives a NullPointerException on the next line.
            GDSchemeBusStep busStep = (GDSchemeBusStep) temp.get("busStap");
            if(busStep.isWalk() && busStep.getWalk() != null){
                returnValue = TRANSFER_INFO_WALK;
            }
            else if(busStep.isBus() && busStep.getBusLines().size() > 0){
                returnValue = TRANSFER_INFO_BUS;
            }
            else if( busStep.isRailway() ){
                returnValue = TRANSFER_INFO_RAILWAY;
            }
        }

        return returnValue;

    }
    /** 设置车线信息
     * @param busInfoList the busInfoList to set
     */
    public void setBusInfoList(List<Map<String, Object>> busInfoList) {
        this.mBusInfoList = busInfoList;
    }
}
