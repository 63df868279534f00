/*
 * Chooses one of six row layouts for each IndexNewsNew and builds the matching view holder. The
 * first tab's adapter is built with isRecommend set and the recommendation maps, and its position
 * 4 always becomes the recommendation row whatever the item holds. Every other item is sorted
 * first by news type, then by list type and image count.
 */
package com.bribetor.icity.ui.indexNews;

import android.view.ViewGroup;

import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.ui.BaseActivity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class IndexNewsAdapter extends RecyclerArrayAdapter<IndexNewsNew> {

    public boolean isRecommend = false;
    public static final int INDEX_NEW_TYPE_NONE_PIC = 0;
    public static final int INDEX_NEW_TYPE_FULL_PIC = 1;
    public static final int INDEX_NEW_TYPE_MULT_PIC = 2;
    public static final int INDEX_NEW_TYPE_AD = 3;
    public static final int INDEX_NEW_TYPE_ONE_PIC = 4;
    public static final int INDEX_NEW_TYPE_AUTHOR = -1;

    private List<Map<String, Object>> commodityList;

    private BaseActivity context;

    /**
     * Plain constructor: with no recommendation row, position 4 is an ordinary item.
     */
    public IndexNewsAdapter(BaseActivity context) {
        super(context);
        this.context = context;
        this.isRecommend = false;
        this.commodityList = null;
    }

    public IndexNewsAdapter(BaseActivity context, boolean isRecommend, List<Map<String, Object>> commodityList) {
        super(context);
        this.context = context;
        this.isRecommend = isRecommend;
        this.commodityList = commodityList;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType == INDEX_NEW_TYPE_NONE_PIC) {
            viewHolder = new IndexNewsNonePicViewHolder(parent, context);
        }else if (viewType == INDEX_NEW_TYPE_FULL_PIC) {
            viewHolder = new IndexNewsFullPicViewHolder(parent, context);
        }else if (viewType == INDEX_NEW_TYPE_AD) {
            viewHolder = new IndexNewsAdViewHolder(parent, context);
        }else if (viewType == INDEX_NEW_TYPE_ONE_PIC) {
            viewHolder = new IndexNewsOnePicViewHolder(parent, context);
        }else if (viewType == INDEX_NEW_TYPE_MULT_PIC) {
            viewHolder = new IndexNewsMultPicViewHolder(parent, context);
        }else if (viewType == INDEX_NEW_TYPE_AUTHOR) {
            // The recommendation row receives commodityList, the same list the fragment filled in
            // initData.
            viewHolder = new IndexNewsOptimizationViewHolder(parent, context, commodityList);
        }
        return viewHolder;
    }

    @Override
    public int getViewType(int position) {
        int type = INDEX_NEW_TYPE_NONE_PIC;
        // The position is checked before getItem, so the empty placeholder at index 4 is never
        // read.
        if(isRecommend && position == 4) {
            return INDEX_NEW_TYPE_AUTHOR;
        }else {
            IndexNewsNew indexNewsNew = getItem(position);
            String newType = indexNewsNew.getNewsType();
            String listType = indexNewsNew.getListType();
            // News type 00F wins over any list type. Otherwise, 00B splits by image count: a null
            // or empty list gives NONE_PIC, one image gives ONE_PIC, and two or more give
            // MULT_PIC. So 00B with three images becomes MULT_PIC, and unknown list types fall
            // back to NONE_PIC.
            if ("00F".equals(newType)) {
                type = INDEX_NEW_TYPE_AD;
            }else if ("00A".equals(listType)) {
                type = INDEX_NEW_TYPE_NONE_PIC;
            }else if ("00B".equals(listType)) {
                if (indexNewsNew.getImgList() == null || indexNewsNew.getImgList().size() == 0) {
                    type = INDEX_NEW_TYPE_NONE_PIC;
                }else if(indexNewsNew.getImgList().size() == 1) {
                    type = INDEX_NEW_TYPE_ONE_PIC;
                }else {
                    type = INDEX_NEW_TYPE_MULT_PIC;
                }
            }else if ("00C".equals(listType)) {
                type = INDEX_NEW_TYPE_FULL_PIC;
            }
            return type;
        }
    }

}
