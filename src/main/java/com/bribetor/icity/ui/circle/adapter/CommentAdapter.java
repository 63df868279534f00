/*
 * Shows comments in a single view type, and each holder is built with the shared expression list
 * and the post author id. Taps on a comment's text and on items of its sub-comment list go to a
 * CommentViewClickListener. Each call gets the comment's adapter position, plus the row inside the
 * sub-comment list for sub-comments.
 */
package com.bribetor.icity.ui.circle.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.viewHolder.CommentViewHolder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends RecyclerArrayAdapter<Map<String, Object>> {

    public static final int COMMENT = 0;
    private BaseActivity mContext;
    private CommentViewClickListener commentViewClickListener;
    private List<Expression> expressionList;
    String authorId = "";

    public CommentAdapter(BaseActivity context, List<Expression> expressionList, String authorId) {
        super(context);
        mContext = context;
        this.expressionList = expressionList;
        this.authorId = authorId;
    }

    public void setCommentViewClickListener(CommentViewClickListener commentViewClickListener) {
        this.commentViewClickListener = commentViewClickListener;
    }

    /**
     * Only holders created after this call get the new id; holders already built keep the value
     * passed to their constructor.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are bound at creation. commentViewClickListener must be set before any tap,
        // because it is called without a null check.
        final CommentViewHolder commentViewHolder = new CommentViewHolder(parent, mContext, expressionList,authorId);
        commentViewHolder.commentContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentViewClickListener.onCommentTvClick(commentViewHolder.getAdapterPosition());
            }
        });
        commentViewHolder.subCommentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                commentViewClickListener.onSubCommentTvClick(commentViewHolder.getAdapterPosition(), position);
            }
        });
        commentViewHolder.subCommentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                commentViewClickListener.onSubCommentTvLongClick(view,commentViewHolder.getAdapterPosition(), position);
                // Returning true consumes the long press, so the item click is not also delivered.
                return true;
            }
        });

        return commentViewHolder;
    }

    @Override
    public int getViewType(int position) {

        // Every row uses the same type, so all recycled holders are interchangeable.
        return COMMENT;
    }

    public interface CommentViewClickListener {
        void onCommentTvClick(int position);

        void onSubCommentTvClick(int position, int subPosition);

        void onSubCommentTvLongClick(View v,int position, int subPosition);
    }
}
