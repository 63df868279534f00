/*
 * Lists service columns, each a map, and picks a holder type for each. Columns whose "column_name"
 * is "爱车" get CityServiceCarViewHolder, and all others get CityServiceType01ViewHolder. Car data
 * and ad data are passed to the car holder only when it is created, so setCarInfo and setAdInfo
 * must run before that happens. Delete requests from type-01 holders are forwarded to the listener
 * registered with setDeleteList.
 */
package com.bribetor.icity.ui.cityService;

import android.view.ViewGroup;

import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class CityServiceAdapter extends RecyclerArrayAdapter<Map<String, Object>> {


    public static final int TYPE_01 = 1;
    public static final int TYPE_02 = 2;
    private List<Map<String, Object>> carsList = null;
    private Map<String, Object> cardMap = null;
    private Map<String, Object> adMap = null;
    private String carManagerUrl = "";
    /**
     * Holds only the most recently created type-01 holder; each creation overwrites it.
     */
    CityServiceType01ViewHolder viewHolder;
    private BaseActivity context;

    public CityServiceAdapter(BaseActivity context) {
        super(context);
        this.context=context;
    }

    public void setCarInfo(List<Map<String, Object>> carsList, Map<String, Object> cardMap, String carManagerUrl) {
        this.carsList = carsList;
        this.cardMap = cardMap;
        this.carManagerUrl = carManagerUrl;

    }

    public void setAdInfo(Map<String, Object> adMap) {
        this.adMap = adMap;
    }
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // getViewType only returns TYPE_01 or TYPE_02, so the null result for other types is never
        // reached.
        if (viewType == TYPE_01) {
            CityServiceType01ViewHolder.DeleteListData deleteListData = new CityServiceType01ViewHolder.DeleteListData() {
                @Override
                public void deleteListData() {
                    // deleteList is read when a delete fires rather than when the holder is made,
                    // so the listener can be set later but must be set before any delete.
                    deleteList.deleteList();
                }
            };

            viewHolder = new CityServiceType01ViewHolder(parent, context);
            viewHolder.setDeleteListData(deleteListData);
            baseViewHolder = viewHolder;
        } else if (viewType == TYPE_02) {
            // The car data current at creation time is passed in, so later setCarInfo or setAdInfo
            // calls do not reach holders that already exist.
            baseViewHolder = new CityServiceCarViewHolder(parent, context, carsList, cardMap, adMap, carManagerUrl);
        }
        return baseViewHolder;
    }

    @Override
    public int getViewType(int position) {
        Map<String, Object> currentMap = getItem(position);
        String flag = StringHelper.convertToString(currentMap.get("column_name"));
        if ("爱车".equals(flag)) {
            return TYPE_02;
        } else {
            return TYPE_01;
        }
    }

    /**
     * Callback through which the owner learns that a type-01 holder asked for its list data to be
     * deleted.
     */
    public interface DeleteList{
        public void deleteList();
    }

    public DeleteList deleteList=null;
    public void setDeleteList(DeleteList deleteList){
       this.deleteList=deleteList;
    }

}
