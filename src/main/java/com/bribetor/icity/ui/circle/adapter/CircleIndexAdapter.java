/*
 * Chooses a layout per post map for the circle index feed. getViewType reads ARTICLE_TYPE and
 * IMG_LIST to choose a code, and OnCreateViewHolder builds the matching Circle holder. For codes 0
 * to 3 it wires only the holder's forward area, to onShareClick; UserSendFragment uses this to
 * open its share popup. A single mPositionsAndStates SparseArray is passed to every holder, so the
 * whole list shares it.
 */
package com.bribetor.icity.ui.circle.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.viewHolder.CircleFullPicViewHolder;
import com.bribetor.icity.ui.circle.viewHolder.CircleFullVideoViewHolder;
import com.bribetor.icity.ui.circle.viewHolder.CircleMulitPicViewHolder;
import com.bribetor.icity.ui.circle.viewHolder.CircleNonePicViewHolder;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class CircleIndexAdapter extends RecyclerArrayAdapter<Map<String, Object>> {

    /**
     * getViewType and OnCreateViewHolder both use these type codes, so changing a value requires
     * both to agree.
     */
    public static final int CIRCLE_TYPE_NONE_PIC = 0;
    public static final int CIRCLE_TYPE_MULIT_PIC = 1;
    public static final int CIRCLE_TYPE_FULL_PIC = 2;
    public static final int CIRCLE_TYPE_FULL_VIDEO = 3;
    public static final int CIRCLE_ARTICLE_NONE_PIC = 4;
    public static final int CIRCLE_ARTICLE_FULL_PIC = 5;
    private ViewClickListener viewClickListener;
    /**
     * All holders are given this same instance.
     */
    private SparseArray<Integer> mPositionsAndStates;

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    private BaseActivity mContext;

    public CircleIndexAdapter(BaseActivity context) {
        super(context);
        mContext = context;
        mPositionsAndStates = new SparseArray<>();
    }

    /**
     * Listeners are bound when the holder is created and resolve the item with getAdapterPosition
     * on each tap, so recycled holders report their current row. A tap before setViewClickListener
     * has been called throws NullPointerException.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder singleViewHolder = null;
        if (viewType == CIRCLE_TYPE_NONE_PIC) {
            final CircleNonePicViewHolder viewHolder = new CircleNonePicViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if (CIRCLE_TYPE_MULIT_PIC == viewType) {
            final CircleMulitPicViewHolder viewHolder = new CircleMulitPicViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if (CIRCLE_TYPE_FULL_PIC == viewType) {
            final CircleFullPicViewHolder viewHolder = new CircleFullPicViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if (CIRCLE_TYPE_FULL_VIDEO == viewType) {
            final CircleFullVideoViewHolder viewHolder = new CircleFullVideoViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if(CIRCLE_ARTICLE_NONE_PIC == viewType){
            singleViewHolder = new CircleNonePicViewHolder(parent,mContext,mPositionsAndStates);
        }else if(CIRCLE_ARTICLE_FULL_PIC == viewType){
            singleViewHolder = new CircleNonePicViewHolder(parent,mContext,mPositionsAndStates);
        }

        // Null for any code not handled above.
        return singleViewHolder;
    }

    /**
     * Example: an 00A item with no IMG_LIST gives CIRCLE_TYPE_NONE_PIC, one image gives
     * CIRCLE_TYPE_FULL_PIC, and two or more give CIRCLE_TYPE_MULIT_PIC. 00B maps to the video
     * type, 00C to the full picture type and every other ARTICLE_TYPE to the none-pic type, so no
     * branch returns 4 or 5.
     */
    @Override
    public int getViewType(int position) {


        Map<String, Object> map = getItem(position);
        String type = StringHelper.convertToString(map.get("ARTICLE_TYPE"));
        int viewType = CIRCLE_TYPE_FULL_PIC;
        // The cast is unchecked. Only null and size() are used, so a List of any element type
        // passes.
        List<String> picList = (List<String>) map.get("IMG_LIST");
        if ("00A".equals(type)) {
            if (picList == null || picList.size() == 0) {
                viewType = CIRCLE_TYPE_NONE_PIC;
            } else if (picList.size() == 1) {
                viewType = CIRCLE_TYPE_FULL_PIC;
            } else {
                viewType = CIRCLE_TYPE_MULIT_PIC;
            }

        } else if ("00B".equals(type)) {
            viewType = CIRCLE_TYPE_FULL_VIDEO;
        } else if ("00C".equals(type)) {
            viewType = CIRCLE_TYPE_FULL_PIC;
        }else{
            viewType = CIRCLE_TYPE_NONE_PIC;
        }
        return viewType;
    }

    /**
     * Receives the adapter position of the row whose forward area was tapped.
     */
    public interface ViewClickListener{
        void onShareClick(int position);
    }
}
