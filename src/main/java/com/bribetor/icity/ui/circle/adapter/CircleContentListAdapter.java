/*
 * Feeds post maps into an EasyRecyclerView list and chooses one of several holder layouts per
 * item. getViewType reads ARTICLE_TYPE and the size of IMG_LIST to pick a type code.
 * OnCreateViewHolder turns that code into a holder and wires its more button to onPopClick and its
 * forward area to onShareClick. Every holder receives the same mPositionsAndStates SparseArray, so
 * per-position state written by one holder is visible to the others.
 */
package com.bribetor.icity.ui.circle.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.viewHolder.ContentFullPicViewHolder;
import com.bribetor.icity.ui.circle.viewHolder.ContentFullVideoViewHolder;
import com.bribetor.icity.ui.circle.viewHolder.ContentMulitPicViewHolder;
import com.bribetor.icity.ui.circle.viewHolder.ContentNonePicViewHolder;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class CircleContentListAdapter extends RecyclerArrayAdapter<Map<String, Object>> {

    /**
     * OnCreateViewHolder reads these codes; getViewType produces only 0 to 3.
     */
    public static final int CONTENT_TYPE_NONE_PIC = 0;
    public static final int CONTENT_TYPE_MULIT_PIC = 1;
    public static final int CONTENT_TYPE_FULL_PIC = 2;
    public static final int CONTENT_TYPE_FULL_VIDEO = 3;
    public static final int CONTENT_ARTICLE_NONE_PIC = 4;
    public static final int CONTENT_ARTICLE_FULL_PIC = 5;
    private ViewClickListener viewClickListener;
    /**
     * Created once per adapter and handed to every holder, so it outlives individual holders and
     * is shared across recycled views.
     */
    private SparseArray<Integer> mPositionsAndStates;

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    private BaseActivity mContext;

    public CircleContentListAdapter(BaseActivity context) {
        super(context);
        mContext = context;
        mPositionsAndStates = new SparseArray<>();
    }

    /**
     * Click listeners are attached once per created holder rather than on each bind. They read
     * getAdapterPosition at tap time, so a recycled holder reports its current item, and that call
     * returns RecyclerView.NO_POSITION (-1) if the holder is not bound. viewClickListener must be
     * set before the first tap, because it is called without a null check.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder singleViewHolder = null;
        if (viewType == CONTENT_TYPE_NONE_PIC) {
            final ContentNonePicViewHolder viewHolder = new ContentNonePicViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.more_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onPopClick(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if (CONTENT_TYPE_MULIT_PIC == viewType) {
            final ContentMulitPicViewHolder viewHolder = new ContentMulitPicViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.more_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onPopClick(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });

        }else if (CONTENT_TYPE_FULL_PIC == viewType) {
            final ContentFullPicViewHolder viewHolder = new ContentFullPicViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.more_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onPopClick(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if (CONTENT_TYPE_FULL_VIDEO == viewType) {
            final ContentFullVideoViewHolder viewHolder = new ContentFullVideoViewHolder(parent,mContext,mPositionsAndStates);
            singleViewHolder = viewHolder;
            viewHolder.more_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onPopClick(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.forwardRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewClickListener.onShareClick(viewHolder.getAdapterPosition());
                }
            });
        }else if(CONTENT_ARTICLE_NONE_PIC == viewType){
            // Codes 4 and 5 both build a none-pic holder with no click listeners attached.
            singleViewHolder = new ContentNonePicViewHolder(parent,mContext,mPositionsAndStates);
        }else if(CONTENT_ARTICLE_FULL_PIC == viewType){
            singleViewHolder = new ContentNonePicViewHolder(parent,mContext,mPositionsAndStates);
        }

        // An unknown code leaves the result null.
        return singleViewHolder;
    }

    /**
     * Maps an item to a type code. For ARTICLE_TYPE 00A the image count decides: a null or empty
     * IMG_LIST gives 0, one image gives 2, and three images give 1, for example. 00B gives 3, 00C
     * gives 2 and any other value gives 0, so the initial 2 is always overwritten.
     */
    @Override
    public int getViewType(int position) {


        Map<String, Object> map = getItem(position);
        String type = StringHelper.convertToString(map.get("ARTICLE_TYPE"));
        int viewType = 2;
        // The cast is unchecked. Only null and size() are used, so any List passes, while a
        // non-List value throws ClassCastException.
        List<String> picList = (List<String>) map.get("IMG_LIST");
        if ("00A".equals(type)) {
            if (picList == null || picList.size() == 0) {
                viewType = CONTENT_TYPE_NONE_PIC;
            } else if (picList.size() == 1) {
                viewType = CONTENT_TYPE_FULL_PIC;
            } else {
                viewType = CONTENT_TYPE_MULIT_PIC;
            }

        } else if ("00B".equals(type)) {
            viewType = CONTENT_TYPE_FULL_VIDEO;
        } else if ("00C".equals(type)) {
            viewType = CONTENT_TYPE_FULL_PIC;
        }else{
            viewType = CONTENT_TYPE_NONE_PIC;
        }
        return viewType;
    }

    /**
     * The screen that owns the list implements this. Both methods receive the adapter position of
     * the tapped item.
     */
    public interface ViewClickListener{
        void onPopClick(int position);
        void onShareClick(int position);
    }
}
