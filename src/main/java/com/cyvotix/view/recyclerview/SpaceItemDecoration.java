package com.cyvotix.view.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 横向列表间距
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space; //item之间间距大小
    private int type;//1首项无间距其余两列平分 2首项无间距其余三列平分 3两列平分 4三列平分 其他值不设间距

    public SpaceItemDecoration(int space, int type) {
        this.space = space;
        this.type = type;
    }

    /**
     * Splits space so adjacent items in a row always sum to space and the outer edges get none.
     * Types 1 and 2 skip the first adapter item and count columns from the second.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (type == 1) {
            if (position == 0) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                int column = (position - 1) % 2; //计算这个child 处于第几个列
                outRect.left = column * space / 2; //column * (1f / spanCount) * space
                outRect.right = space - (column + 1) * space / 2; //(column + 1) * (1f / spanCount) * space
            }
        } else if (type == 2) {
            if (position == 0) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                int column = (position - 1) % 3; //计算这个child 处于第几个列
                // Integer division, e.g. space 10 over three columns gives left/right 0/7, 3/4,
                // 6/0, so each inner gap totals 10.
                outRect.left = column * space / 3; //column * (1f / spanCount) * space
                outRect.right = space - (column + 1) * space / 3; //(column + 1) * (1f / spanCount) * space
            }
        } else if (type == 3) {
            int column = position % 2; //计算这个child 处于第几个列
            outRect.left = column * space / 2; //column * (1f / spanCount) * space
            outRect.right = space - (column + 1) * space / 2; //(column + 1) * (1f / spanCount) * space
        } else if (type == 4) {
            int column = position % 3; //计算这个child 处于第几个列
            outRect.left = column * space / 3; //column * (1f / spanCount) * space
            outRect.right = space - (column + 1) * space / 3; //(column + 1) * (1f / spanCount) * space
        }

    }
}
