/*
 * Shows an episode picker with one cell per string in the list. The cell whose text equals
 * nowPlayingNum gets the selected background and text color; every other cell gets the unselected
 * ones. update changes the current number and redraws every cell. A tap is passed to the listener
 * from setOnItemClickLitener with the tapped cell's position.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotix.R;

import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<String> selectionlist;
    /**
     * Must not be null, because onBindViewHolder calls equals on it for every cell.
     */
    private String nowPlayingNum;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SelectionAdapter(Context context, List<String> updateNum, String nowPlayingNum) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.selectionlist = updateNum;
        this.nowPlayingNum = nowPlayingNum;
    }

    @Override
    public int getItemCount() {
        return selectionlist.size();
    }

    /**
     * notifyDataSetChanged rebinds every cell, so the old cell loses its highlight as the new one
     * gains it; the list itself stays the same.
     */
    public void update(String nowPlayingNum) {
        this.nowPlayingNum = nowPlayingNum;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.movie_selection_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.img_selection);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.txt_selection);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        String num = selectionlist.get(position);
        viewHolder.mTxt.setText(num);
        // Exact string match: with nowPlayingNum "3", only the cell whose string is "3" is
        // highlighted, and one holding "03" is not.
        if (nowPlayingNum.equals(selectionlist.get(position))) {
            viewHolder.mImg.setBackgroundResource(R.drawable.selection_selected);
            // Both branches set the background and the color, since a recycled cell may still
            // carry the other state.
            viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.selection_selected_text));
        } else {
            viewHolder.mImg.setBackgroundResource(R.drawable.selection_unselected);
            viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.selection_unselected_text));
        }
        // The listener must be set before cells are bound; a cell bound while it is null gets no
        // click handler until it is bound again.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when this cell was bound, along with the whole
                    // item view.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
