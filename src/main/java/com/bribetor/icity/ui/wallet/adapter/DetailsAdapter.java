/*
 * Adapter for a list of map rows that picks one of three holders. A non-blank type string gives a
 * profit row holder. Otherwise rows get a transaction row holder, because getViewType reports
 * TYPE_DETAILS for every position.
 */
package com.bribetor.icity.ui.wallet.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Map;

public class DetailsAdapter extends RecyclerArrayAdapter<Map<String, Object>> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_DETAILS = 1;
    /**
     * Empty unless the two-argument constructor sets it; any non-blank value switches every row to
     * ProfitItemDetailsHolder.
     */
    String type = "" ;

    public DetailsAdapter(Context context) {
        super(context);
    }

    public DetailsAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }


    @Override
    public int getViewType(int position) {
        return TYPE_DETAILS;

    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        if(StringHelper.isBlank(type)) {
            if (viewType == TYPE_DETAILS) {
                return new ItemDetailsHolder(parent);
            } else if (viewType == TYPE_TITLE) {
                return new ItemTitleHolder(parent);
            } else {
                return null;
            }
        } else  {
           return new ProfitItemDetailsHolder(parent);
        }
     }
}
