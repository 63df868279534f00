/*
 * Binds one comment row from a map holding a "mainComment" map and an optional "subCommentList" of
 * replies. setData fills the avatar, nickname, time, like state and content, and wires click
 * handlers that call IcityClient to delete, shield or unshield, or like the comment. On success,
 * those handlers write the new state back into the same data map and have the owning
 * CommentAdapter remove or refresh the row. Comment and reply text share one pipeline: HTML
 * escaping with space and newline conversion, then expression codes turned into img tags, then
 * Html.fromHtml with an ImageGetter that loads drawables by resource id. Replies appear in a
 * nested list built by the inner SubCommentAdapter, which reuses the holder's context, expression
 * list and authorId.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.bribetor.icity.ui.circle.adapter.CommentAdapter;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NoFocusableTextView;
import com.bribetor.icity.widget.NoScrollListView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

/**
 * 评论
 */
public class CommentViewHolder extends BaseViewHolder<Map<String, Object>> {
    /**
     * Activity that supplies resources, the current user id and account, the admin flag, the
     * confirm dialog and the login redirect used throughout binding.
     */
    private BaseActivity mContext;
    /**
     * Expression table whose code strings msgConvert swaps for img tags pointing at each entry's
     * drableId.
     */
    private List<Expression> expressionList;
    /**
     * Pixel size of the square bounds given to expression drawables; it stays -1 until the first
     * setData reads the dimension.
     */
    private int expression_wh = -1;

    private ImageView userHeadImg;
    private TextView userNickTv;        //用户昵称
    private TextView commentTimeTv;        //评论时间
    private TextView commentDelTv;        //评论删除
    private TextView commentShieldTv;        //评论屏蔽、解除屏蔽
    private RelativeLayout commentLikeLayout;    //点赞
    private TextView commentLikeCountTv;//点赞数
    private ImageView commentLikeImg;//点赞图标
    public TextView commentContentTv;        //评论内容

    private TextView mainCommentLine;//评论的分隔线
    private RelativeLayout subCommentFrame;
    public NoScrollListView subCommentLv;

    /**
     * Id of the article's author, compared against reply user ids so matching replies read "作者" in
     * a highlighted color.
     */
    String authorId = "";

    /**
     * The layout is inflated by the superclass, and initView must run here so every view field is
     * set before the first setData call.
     */
    public CommentViewHolder(ViewGroup parent, BaseActivity mContext, List<Expression> expressionList, String authorId) {
        super(parent, R.layout.circle_item_comment_layout);
        this.mContext = mContext;
        this.expressionList = expressionList;
        this.authorId = authorId;
        initView();
    }

    /**
     * Reads all values from data.get("mainComment") and captures them as finals. Every click
     * handler below therefore acts on the state at bind time until a success callback writes new
     * values into the map and asks the adapter to rebind.
     */
    @Override
    public void setData(final Map<String, Object> data) {
        Log.e("setData","map = "+data);
        final Map<String, Object> mainComment = (Map<String, Object>) data.get("mainComment");
        List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) data.get("subCommentList");
        final String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
        final String commentId = StringHelper.convertToString(mainComment.get("COMMENT_KEY"));
        // Must be set before Html.fromHtml runs below, because imageGetterResource sizes every
        // expression drawable with this value.
        expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
        //*********用户头像 start**************************
        String headImg = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
        // An empty avatar URL loads the bundled default photo directly; otherwise that photo
        // serves as both placeholder and error image. Both paths crop to a circle.
        if ("".equals(headImg)) {
            Glide.with(mContext)
                    .load(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(500)
                    .into(userHeadImg);
        } else {
            Glide.with(mContext)
                    .load(headImg)
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(500)
                    .into(userHeadImg);
        }
        // Opens PersonalHomepageActivity for the commenter, passing the USER_ID captured at bind
        // as the "key" extra.
        userHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PersonalHomepageActivity.class);
                intent.putExtra("key", userId);
                mContext.startActivity(intent);
            }
        });
        //*********用户头像 end**************************

        //*********用户名称 start**************************
        String userNick = StringHelper.convertToString(mainComment.get("USER_NICK"));
        // Only non-blank nicknames go through StringHelper.hideMobileNumber; a blank one is shown
        // unchanged.
        if (StringHelper.isNotBlank(userNick)){
            userNick = StringHelper.hideMobileNumber(userNick);
        }
        userNickTv.setText(userNick);
        // One fixed user id gets the nav_selected_color_new nickname color; every other id gets
        // app_title_color.
        if ("40280893491cea9701492b89aef50028".equals(userId))
        {
            userNickTv.setTextColor(mContext.getResources().getColor(R.color.nav_selected_color_new));
        }else
        {
            userNickTv.setTextColor(mContext.getResources().getColor(R.color.app_title_color));
        }
        //*********用户名称 end**************************

        //*********评论时间 start**************************
        String timeTemp = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
        commentTimeTv.setText(TimerConversStrHelper.getTimeStr(timeTemp));
        //*********评论时间 end**************************

        //*********显示删除 OR 显示屏蔽或解除屏蔽 start**************************
        if (StringHelper.isNotBlank(userId) && StringHelper.isNotBlank(mContext.getUserId_2()) && userId.equals(mContext.getUserId_2()) || mContext.isAdmin()) {
            commentDelTv.setVisibility(View.VISIBLE);
        } else {
            commentDelTv.setVisibility(View.GONE);
        }
        final String commState = StringHelper.convertToString(mainComment.get("STATUS"));
        // The shield control is shown only to admins, and only when both ids are non-blank. Status
        // "00A" offers shielding, "00B" offers unshielding in a distinct content color, and any
        // other status leaves the label empty.
        if (StringHelper.isNotBlank(userId) && StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            commentShieldTv.setVisibility(View.VISIBLE);
            if ("00A".equals(commState)) {
                commentShieldTv.setText("屏蔽");
                commentContentTv.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            } else if ("00B".equals(commState)) {
                commentShieldTv.setText("解除屏蔽");
                commentContentTv.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            } else {
                commentShieldTv.setText("");
                commentContentTv.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        } else {
            commentShieldTv.setVisibility(View.GONE);
        }

        //*********显示删除 OR 显示屏蔽或解除屏蔽 end**************************

        //*********点赞数量以及颜色 start**************************
        final String praiseCount = StringHelper.convertToString(mainComment.get("praiseCont"));
        commentLikeCountTv.setText(praiseCount);
        final String isPraise = StringHelper.convertToString(mainComment.get("isPraise"));
        // An isPraise of "00A" means the current user already liked the comment, shown with the
        // hover icon and the red count color.
        if ("00A".equals(isPraise)) {
            commentLikeImg.setImageResource(R.drawable.icon_zan_hover);
            commentLikeCountTv.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {
            commentLikeImg.setImageResource(R.drawable.icon_zan);
            commentLikeCountTv.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        //*********点赞数量以及颜色 end**************************
        final String contentInfo = msgConvert(replaceSpaceToCode(StringHelper.convertToString(mainComment.get("CONTENT"))));
        Spanned result = Html.fromHtml(contentInfo, imageGetterResource, null);
        commentContentTv.setText(result);
        //*********删除评论 start**************************
        commentDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {
                    }

                    @Override
                    public void confirm() {
                        // Deletion goes through the same status update call as shielding, with
                        // status "00C". The row is removed only after the server reports success.
                        IcityClient.getInstance().updataCircleArticleCommentStatus(mContext.getUserId_2(), mContext.getUserAccount(), StringHelper.convertToString(mainComment.get("CIRCLE_ARTICLE_KEY")), commentId, "00C", new MapResponseCallBack() {
                            @Override
                            public void onFail(String msg) {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Map map) {
                                // The owner adapter can be null once this holder is detached; the
                                // result is then dropped. The row is removed by its data object,
                                // so a holder rebound to another row does not change which goes.
                                CommentAdapter adapter = (CommentAdapter) getOwnerAdapter();
                                if (adapter != null) {
                                    adapter.remove(data);
                                }
                            }
                        });
                    }
                }, "确定要 删除 该条评论吗");
            }
        });
        //*********删除评论 end**************************

        //*********屏蔽或解除屏蔽 start**************************
        commentShieldTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target status is the opposite of the bound one: "00A" becomes "00B" and
                // "00B" becomes "00A".
                String newStatus = "";
                if ("00A".equals(commState)) {
                    newStatus = "00B";
                } else if ("00B".equals(commState)) {
                    newStatus = "00A";
                }
                final String finalNewStatus = newStatus;
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {
                    }

                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleCommentStatus(mContext.getUserId_2(), mContext.getUserAccount(), StringHelper.convertToString(mainComment.get("CIRCLE_ARTICLE_KEY")), commentId, finalNewStatus, new MapResponseCallBack() {
                            @Override
                            public void onFail(String msg) {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Map map) {
                                // The position is looked up before the map is changed. The STATUS
                                // write still happens when the row is no longer found (position
                                // -1), but only a found row is updated and rebound.
                                CommentAdapter adapter = (CommentAdapter) getOwnerAdapter();
                                if (adapter != null) {
                                    int position = adapter.getPosition(data);
                                    ((Map<String, Object>) data.get("mainComment")).put("STATUS", finalNewStatus);
                                    if (position >= 0) {
                                        adapter.update(data, position);
                                        // RecyclerView positions include header views, so the
                                        // header count is added to the data position before
                                        // notifying.
                                        adapter.notifyItemChanged(adapter.getHeaderCount() + position);
                                    }
                                }
                            }
                        });
                    }
                }, "00A".equals(commState) ? "确定要 屏蔽 该条评论吗" : "确定要 取消屏蔽 该条评论吗");
            }
        });
        //*********屏蔽或解除屏蔽 end**************************
        commentLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login, and neither the like UI nor the
                // server changes.
                if (StringHelper.isBlank(mContext.getUserId_2())) {
                    mContext.toLogin(mContext);
                } else {
                    String newPraiseState;
                    if ("00A".equals(isPraise)) {
                        newPraiseState = "00B";
                    } else {
                        newPraiseState = "00A";
                    }
                    final String finalNewPraiseState = newPraiseState;
                    // The UI updates optimistically. With praiseCount "5", a not-yet-liked comment
                    // shows 6 and a liked one shows 4. A bound count of "0" while liked would give
                    // -1 and is shown as 0.
                    int count = StringHelper.convertToInt(praiseCount);
                    if ("00A".equals(finalNewPraiseState)) {
                        count++;
                        commentLikeImg.setImageResource(R.drawable.icon_zan_hover);
                        commentLikeCountTv.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
                    } else {
                        count--;
                        commentLikeImg.setImageResource(R.drawable.icon_zan);
                        commentLikeCountTv.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
                    }
                    if (count < 0) {
                        count = 0;
                    }
                    commentLikeCountTv.setText("" + count);
                    // Sends the toggled state with the cached longitude and latitude, turned into
                    // strings by concatenation.
                    IcityClient.getInstance().updataCircleArticleCommentPraise(mContext.getUserId_2(), StringHelper.convertToString(mainComment.get("CIRCLE_ARTICLE_KEY")), commentId, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", newPraiseState, new MapResponseCallBack() {
                        @Override
                        public void onFail(String msg) {
                            // Rolls the icon, color and count back to the values captured at bind
                            // time.
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            commentLikeCountTv.setText(praiseCount);
                            if ("00A".equals(isPraise)) {
                                commentLikeImg.setImageResource(R.drawable.icon_zan_hover);
                                commentLikeCountTv.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
                            } else {
                                commentLikeImg.setImageResource(R.drawable.icon_zan);
                                commentLikeCountTv.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
                            }
                        }

                        @Override
                        public void onSuccess(Map map) {
                            // Writing isPraise and praiseCont into the map, then rebinding,
                            // refreshes the finals captured by these listeners. Without it, a
                            // second tap would toggle from the stale bind-time state.
                            CommentAdapter adapter = (CommentAdapter) getOwnerAdapter();
                            if (adapter != null) {
                                int position = adapter.getPosition(data);
                                ((Map<String, Object>) data.get("mainComment")).put("isPraise", finalNewPraiseState);
                                // The count is recomputed from the bind-time string rather than
                                // read from the view. Unlike the displayed value, it is not
                                // clamped at zero.
                                int count = StringHelper.convertToInt(praiseCount);
                                if ("00A".equals(finalNewPraiseState)) {
                                    count++;
                                } else {
                                    count--;
                                }
                                ((Map<String, Object>) data.get("mainComment")).put("praiseCont", "" + count);
                                if (position >= 0) {
                                    adapter.update(data, position);
                                    adapter.notifyItemChanged(adapter.getHeaderCount() + position);
                                }
                            }
                        }
                    });
                }
            }
        });

        // A long press on the content opens a popup whose only action copies the comment text to
        // the clipboard.
        commentContentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //目前只有复制方法
                final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(mContext, commentContentTv);
                //设置复制点击事件
                mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainCommPopw.dismiss();
                        //得到剪贴板管理器
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the raw comment text captured at bind time.
                        cmb.setText(StringHelper.convertToString(mainComment.get("CONTENT")));// 设置内容到剪贴板的指令
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                    }

                });
                // Returning false reports the long press as not consumed.
                return false;
            }
        });


        // Replies get a fresh SubCommentAdapter on each bind. A null or empty list hides both the
        // separator line and the reply frame, so a recycled row does not show stale replies.
        if (subCommentList != null && subCommentList.size() > 0) {
            mainCommentLine.setVisibility(View.VISIBLE);
            subCommentFrame.setVisibility(View.VISIBLE);
            SubCommentAdapter subAdapter = new SubCommentAdapter(subCommentList, imageGetterResource, getDataPosition());
            subCommentLv.setAdapter(subAdapter);
        } else {
            mainCommentLine.setVisibility(View.GONE);
            subCommentFrame.setVisibility(View.GONE);
        }

    }

    /**
     * Finds every child view once through the base holder's $ lookup; setData assumes none of them
     * is null.
     */
    private void initView() {
        userHeadImg = $(R.id.user_head_img);
        userNickTv = $(R.id.user_nick_tv);
        commentTimeTv = $(R.id.comment_time_tv);
        commentDelTv = $(R.id.comment_del_tv);
        commentShieldTv = $(R.id.comment_shield_tv);
        commentLikeLayout = $(R.id.comment_like_layout);
        commentLikeCountTv = $(R.id.comment_like_count_tv);
        commentLikeImg = $(R.id.comment_like_img);
        commentContentTv = $(R.id.comment_content_tv);
        mainCommentLine = $(R.id.main_comment_line);
        subCommentFrame = $(R.id.sub_comment_frame);
        subCommentLv = $(R.id.sub_comment_list);
    }

    //表情图标转换
    private String msgConvert(String content) {
        // Each expression code is HTML-encoded before matching, because the content has already
        // been escaped. For example, an entry with drableId 42 turns its code into <img src="42"
        // />, which imageGetterResource later parses back to 42.
        for (int i = 0; i < expressionList.size(); i++) {
            content = content.replace(TextUtils.htmlEncode(expressionList.get(i).code), "<img src=\"" + expressionList.get(i).drableId + "\" />");
        }
        return content;
    }

    /**
     * Escapes the raw comment first so user-typed markup shows as text, then keeps layout that
     * Html.fromHtml would otherwise collapse: each space becomes &nbsp; and each newline becomes
     * <br/>. Null, empty or whitespace-only text returns "", so a reply made only of spaces counts
     * as blank in getView.
     */
    private String replaceSpaceToCode(String text) {
        String rt = "";
        if (StringUtils.isNotBlank(text)) {
            rt = TextUtils.htmlEncode(text).replace(" ", "&nbsp;").replace("\n", "<br/>");
        }
        return rt;
    }

    /**
     * Turns an img src back into a drawable resource id. A src that is not an integer, or an id
     * that the resources cannot load, throws a RuntimeException and yields null. A loaded drawable
     * is bounded to an expression_wh square.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            try {
                int rId = Integer.parseInt(source);
                drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
            } catch (RuntimeException e) {
                return null;
            }
            if (drawable == null) {
                return null;
            }
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    /**
     * Non-static so that getView can reuse the holder's mContext, authorId and msgConvert. Each
     * reply map supplies USER_NICK, RE_USER_NAKE, USER_ID, REUSER_ID, CONTENT and STATUS.
     */
    public class SubCommentAdapter extends BaseAdapter {
        private List<Map<String, Object>> subComments;
        private Html.ImageGetter imageGetterResource;
        /**
         * Set from getDataPosition() when the adapter is built for a bind.
         */
        private int mainPosition = 0;

        public SubCommentAdapter(List<Map<String, Object>> subComments, Html.ImageGetter imageGetterResource, int mainPosition) {
            this.subComments = subComments;
            this.imageGetterResource = imageGetterResource;
            this.mainPosition = mainPosition;
        }

        @Override
        public int getCount() {
            // A null reply list counts as empty, so the nested list shows no rows instead of
            // failing.
            return subComments == null ? 0 : subComments.size();
        }

        @Override
        public Object getItem(int position) {
            return subComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map<String, Object> comment = subComments.get(position);
            ViewHolder viewHolder = null;
            // Standard view recycling: a new row inflates the layout and caches its child views in
            // a tag, and a recycled row reads that tag back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_news_sub_comment_layout, null);
                viewHolder.commentUserNickTv = (TextView) convertView.findViewById(R.id.comment_user_nick_tv);
                viewHolder.commentReplyTv = (TextView) convertView.findViewById(R.id.comment_reply_tv);
                viewHolder.reCommentUserNickTv = (TextView) convertView.findViewById(R.id.recomment_user_nick_tv);
                viewHolder.recommentContentTv = (NoFocusableTextView) convertView.findViewById(R.id.recomment_content_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final String userNick = StringHelper.convertToString(comment.get("USER_NICK"));
            final String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
            String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(comment.get("CONTENT"))));
            final String commState = StringHelper.convertToString(comment.get("STATUS"));
            String strUserNick= userNick;
            String strReUserNick= reUserNick;
            if (StringHelper.isNotBlank(userNick)){
                strUserNick = StringHelper.hideMobileNumber(userNick);
            }
            if (StringHelper.isNotBlank(reUserNick)){
                strReUserNick = StringHelper.hideMobileNumber(reUserNick);
            }
            // Replies with a blank nickname show "喵星人", and blank content, including text made
            // only of whitespace, shows a fixed placeholder sentence.
            if (StringHelper.isBlank(strUserNick)) {
                strUserNick = "喵星人";
            }
            if (StringHelper.isBlank(content)) {
                content = "回复内容被喵星人吃了";
            }
            Log.e("CommentFragment","userNick:"+strUserNick);
            Log.e("CommentFragment","reUserNick:"+strReUserNick);
            Log.e("CommentFragment","authorId:"+authorId);
            String userId       =StringHelper.convertToString(comment.get("USER_ID"));
            String reUserId     =StringHelper.convertToString(comment.get("REUSER_ID"));
            Log.e("CommentFragment","userId:"+userId);
            Log.e("CommentFragment","reUserId:"+reUserId);
            // Author labeling runs after masking and the fallbacks, so "作者" replaces whatever
            // nickname was chosen for either side.
            if (userId.equals(authorId))
            {
                strUserNick="作者";
            }
            if (reUserId.equals(authorId))
            {
                strReUserNick="作者";
            }
            // The prefix is "<nick> 对 <reNick>: ". " 对 " is three characters, so the second span
            // starts at nick length + 3. With "Tom" and "Ann", the text is "Tom 对 Ann: ", with
            // spans 0–3 and 6–9.
            SpannableString ss = new SpannableString( strUserNick+" 对 "+strReUserNick+": ");
            if (userId.equals(authorId))
            {
                // The author's nickname is red and other nicknames are grey; the reply target is
                // colored by the same rule below.
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_255_92_92)), 0, strUserNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else
            {
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_153_153_153)), 0, strUserNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (reUserId.equals(authorId))
            {
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_255_92_92)), strUserNick.length() + 3, strUserNick.length() + strReUserNick.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else
            {
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_153_153_153)), strUserNick.length() + 3, strUserNick.length() + strReUserNick.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The colored prefix and the converted reply body are joined in one builder, so a
            // single TextView shows both with their spans and expression images.
            Spanned result = Html.fromHtml(content, imageGetterResource, null);
            SpannableStringBuilder ssb=new SpannableStringBuilder();
            ssb.append(ss);
            ssb.append(result);
            viewHolder.recommentContentTv.setText(ssb);
            // Uses NoFocusableTextView's own link movement method on the reply text.
            viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());
            // Status "00B" gets the highlight color only for admins; everyone else sees every
            // reply in the normal grey.
            if ("00B".equals(commState) && mContext.isAdmin()) {
                viewHolder.recommentContentTv.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            } else {
                viewHolder.recommentContentTv.setTextColor(mContext.getResources().getColor(R.color.color_102_102_102));
            }
            return convertView;
        }

        /**
         * Caches the row's child views; getView binds only recommentContentTv.
         */
        private class ViewHolder {
            public TextView commentUserNickTv;
            public TextView commentReplyTv;
            public TextView reCommentUserNickTv;
            public NoFocusableTextView recommentContentTv;
        }
    }

}
