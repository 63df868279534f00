/*
 * Binds one feed entry, given as a string-keyed map, to a card without pictures: avatar, nickname,
 * time, pinned badge, text, location, praise and comment counts, and admin controls. setData reads
 * the map and rewrites each URL in the text as a placeholder plus a label. msgConvert turns the
 * placeholder into an img tag, Html.fromHtml and imageGetterResource draw it as an icon, and
 * LinkBuilder colors the labels. The click handlers all close over the same map; the admin and
 * praise actions call IcityClient and, on success, write new values into the map and pass it to
 * the owning CircleContentListAdapter. praise changes only the views before the request is
 * answered, and restorePraise rebuilds them from the unchanged map when the request fails.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.ContentInfoActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.bribetor.icity.ui.circle.adapter.CircleContentListAdapter;
import com.bribetor.icity.ui.circle.util.CircleReg;
import com.bribetor.icity.ui.circle.widget.anim.AnimHelper;
import com.bribetor.icity.ui.circle.widget.anim.PraiseAddOneAnimator;
import com.bribetor.icity.ui.circle.widget.anim.PraiseScaleAnimator;
import com.bribetor.icity.ui.circle.widget.link_builder.Link;
import com.bribetor.icity.ui.circle.widget.link_builder.LinkBuilder;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.StickerSpan;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 无图文章
 */
public class ContentNonePicViewHolder extends BaseViewHolder<Map<String, Object>> {
    /**
     * Host activity; it supplies resources, the user id, the admin check, confirm dialogs, and the
     * screens that the click handlers start.
     */
    private BaseActivity mContext;
    private SparseArray<Integer> mPositionsAndStates;
    private int screenHeight;// 屏幕高度
    private int screenWidth;// 屏幕宽度
    //----------------------------------------

    //用户消息体
    private ImageView circlePic;
    private TextView circleName;
    private TextView passTime;
    // 顶置隔绝
    private TextView dingnigefei;
    //验证审核帧
    private RelativeLayout admin_frame;
    private TextView admin_del_tv;//删除按钮
    private TextView admin_shield_tv;//屏蔽按钮
    //内容体
    private TextView content;  // 内容
    private TextView locationValue;  // 位置
    //信息
    private RelativeLayout user_info_frame; // 头像用户昵称部分
    //转发消息体
    public RelativeLayout forwardRl; //转发
    private ImageView forwardImg; //转发图标
    //赞消息体
    private RelativeLayout praiseRl; //赞容器
    private TextView praiseValue; //置顶赞值
    private TextView praiseAmTv;//顶置赞+1
    private ImageView praiseImg; //赞图标
    //评论消息体
    private RelativeLayout comment_rl; //评论容器
    private TextView comment_value; //评论数量
    private ImageView comment_img; //评论图标
    //更多按钮 容器
    public RelativeLayout more_frame;
    //表情调整参数
    private int expression_wh = -1;
    //-----------------------------------------
    private int etvWidth;

    /**
     * The base holder inflates item_content_none_pic_layout before initView runs, because initView
     * looks each view up in that inflated layout.
     */
    public ContentNonePicViewHolder(ViewGroup parent, BaseActivity mContext, SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_content_none_pic_layout);
        this.mContext = mContext;
        this.mPositionsAndStates = mPositionsAndStates;
        initView();
    }

    /**
     * Runs on each bind, so every view is reset from this map and every listener is replaced, and
     * no state from a recycled row stays. The expression size is read before the text is parsed
     * because imageGetterResource uses it as the bounds of each inline icon.
     */
    @Override
    public void setData(final Map<String, Object> data) {
        //获取屏幕高宽
        getScreen();
        //设置表情相关属性
        expression_wh = (int) mContext.getApplicationContext()
                .getResources().getDimension(R.dimen.chat_expression_wh);

        //用户消息体
        //头像
        String circleImg = StringHelper.convertToString(data.get("HEAD_IMG"));
        // An empty avatar URL loads the bundled default image directly; any other URL uses that
        // same image as both placeholder and error image. Both paths crop the image to a circle.
        if ("".equals(circleImg)) {
            Glide.with(mContext).load(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(mContext)).into(circlePic);
        } else {
            Glide.with(mContext)
                    .load(circleImg)
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(circlePic);
        }
        //用户昵称
        String circleNameStr = StringHelper.convertToString(data.get("USER_NICK"));
        // Only a non-blank nickname goes through hideMobileNumber; a blank one is shown unchanged.
        if (StringHelper.isNotBlank(circleNameStr)) {
            circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
        }
        circleName.setText(circleNameStr);
        //顶置隔绝
        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        // The literal text "null" is treated like a blank TOP_TIME and hides the badge; any other
        // value shows it.
        if (!StringHelper.isNotBlank(topTime) || topTime.equals("null")) {
            dingnigefei.setVisibility(View.GONE);
        } else {
            dingnigefei.setVisibility(View.VISIBLE);
        }
        //发布时间
        String passTimeStr = TimerConversStrHelper.getTimeStr(StringHelper.convertToString(data.get("CREATE_TIME")));
        passTime.setText(passTimeStr);
        // 内容处理 可能带有URL链接
        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));
        // Each match of CircleReg.WEB_URL_PATTERN in the text is replaced by a clickable label
        // below, so the raw URL is not shown.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        // 获取网页链接显示
        List<Link> github = new ArrayList<Link>();
        // Counts the URLs replaced so far, so each new label text differs from the earlier ones.
        int linkNum = 0;
        while (matcher.find()) {
            String url = matcher.group();
            String linkName = "查看链接 ";
            if (linkNum > 0) {
                linkName = "查看链接" + linkNum+" ";
            }
            // The matcher scans the original text and the result is built in sb, so each URL
            // found is swapped in place for the placeholder plus a label: the
            // first is "查看链接 ", the next ones "查看链接1 ", "查看链接2 " and so on. So three URLs yield
            // three distinct labels, which LinkBuilder later finds by text.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            // Each label gets a Link in the same order it was inserted, colored with the same red
            // used for a praised item.
            Link github_1 = new Link(linkName);
            github_1.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            github.add(github_1);
            linkNum ++ ;
        }
        // appendTail copies the text after the last URL; with no match at all, sb ends up holding
        // the whole text unchanged.
        matcher.appendTail(sb);
        contentStr = sb.toString();
        // The HTML path runs only when at least one URL was found; text without URLs is set as
        // typed, so its angle brackets and line breaks need no escaping.
        if(github.size() > 0 ){
            Spanned cs = Html.fromHtml(msgConvert(contentStr).replace("\n", "<br>"), imageGetterResource, null);
            // Spans can only be swapped in place when Html.fromHtml returns a mutable
            // SpannableStringBuilder; otherwise the default ImageSpans are kept.
            if (cs instanceof SpannableStringBuilder) {
                ImageSpan[] spans = cs.getSpans(0, cs.length(),
                        ImageSpan.class);
                for (ImageSpan span : spans) {
                    int start = cs.getSpanStart(span);
                    int end = cs.getSpanEnd(span);
                    Drawable d = span.getDrawable();
                    // Each ImageSpan made from an img tag is replaced by a StickerSpan over the
                    // same range, aligned to the baseline, reusing the drawable sized by
                    // imageGetterResource.
                    StickerSpan newImageSpan = new StickerSpan(d, ImageSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) cs).setSpan(newImageSpan, start,
                            end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) cs).removeSpan(span);
                }
            }
            content.setText(cs);
            // LinkBuilder runs after setText so it can find the label texts in the spanned content
            // and apply the Link colors to them.
            LinkBuilder.on(content)
                    .addLinks(github)
                    .build();
        }else{
            content.setText(contentStr);
        }



        //位置处理
        String locationStr = StringHelper.convertToString(data.get("ADDRESS"));
        // Both branches set the text, so a recycled row never keeps the address of the previous
        // entry.
        if ("".equals(locationStr)) {
            locationValue.setText("");
        } else {
            locationValue.setText(locationStr);
        }

        //赞
        String isPraise = StringHelper.convertToString(data.get("isPraise"));
        if ("00A".equals(isPraise)) {// 已赞
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {//未赞
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        //赞值处理
        String praiseStr = StringHelper.convertToString(data.get("PRAISE_COUNT"));
        praiseValue.setText(praiseStr);
        //评论值
        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));
        comment_value.setText(commentCount);

        //-------------这里是管理员权限视图 true 可以见屏蔽与删除-------------
        if (StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            admin_frame.setVisibility(View.VISIBLE);
        } else {
            admin_frame.setVisibility(View.GONE);
        }
        // Kept final so the shield listener below can read it. Any value other than the two codes
        // leaves the shield button text empty and the content in the default color.
        final String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));// 00A 可见 00B 屏蔽
        if ("00A".equals(reviewState)) {
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        } else if ("00B".equals(reviewState)) {
            admin_shield_tv.setText("解除屏蔽");
            // Only admins see shielded content in a different color; other users see it in the
            // default color.
            if(mContext.isAdmin()){
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            }else{
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        } else {
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }

        //删除按钮
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus(
                                mContext.getUserId_2(),
                                mContext.getUserAccount(),
                                StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                "",
                                "00B",
                                "",
                                new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String msg) {
                                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {
                                        // The owner adapter is null once the holder is detached.
                                        // The row is removed by its data map.
                                        CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                        if (adapter != null) {
                                            adapter.remove(data);
                                        }
                                        String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                }, "确定要删除本条内容吗");
            }
        });

        //屏蔽按钮
        admin_shield_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button switches between the two codes. For any other REVIEW_STATE, newStatus
                // stays empty and the request is still sent with it.
                String newStatus = "";
                if ("00A".equals(reviewState)) {
                    newStatus = "00B";
                } else if ("00B".equals(reviewState)) {
                    newStatus = "00A";
                }
                final String finalNewStatus = newStatus;
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        // Unlike the delete call, the new state goes in the fourth argument here
                        // and "00C" in the sixth.
                        IcityClient.getInstance().updataCircleArticleStatus(
                                mContext.getUserId_2(),
                                mContext.getUserAccount(),
                                StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                finalNewStatus,
                                "",
                                "00C",
                                new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String msg) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {
                                        CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                        if (adapter != null) {
                                            // The position is looked up before the map changes.
                                            // The map gets the new state even when the row is no
                                            // longer in the adapter and the position is negative.
                                            int position = adapter.getPosition(data);
                                            data.put("REVIEW_STATE", finalNewStatus);
                                            if (position >= 0) {
                                                adapter.update(data, position);
                                                // The data position excludes headers while the
                                                // RecyclerView counts them, so the header count is
                                                // added. For example, one header and data position 3
                                                // refresh adapter row 4.
                                                adapter.notifyItemChanged(adapter.getHeaderCount() + position);
                                            }
                                        }
                                        String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");
            }
        });

        //内容
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });


        //点赞
        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user id, a tap opens login and sends no praise request.
                if (StringHelper.isBlank(mContext.getUserId_2())) {
                    mContext.toLogin(mContext);
                } else {
                    String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    String type = "";
                    // The request type is the opposite of the current isPraise value: "00A" when
                    // the item is not yet praised, otherwise "00B".
                    if ("00A".equals(isPraise)) {
                        type = "00B";
                    } else {
                        type = "00A";
                    }
                    //模拟点赞
                    final String finalType = type;
                    // The count shown is first predicted locally. With a PRAISE_COUNT of 5,
                    // praising shows 6 and unpraising shows 4; unpraising at 0 would give -1 and
                    // is clamped to 0.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if ("00A".equals(finalType)) {
                        count++;
                    } else {
                        count--;
                    }
                    if (count < 0) {
                        count = 0;
                    }
                    // The container stays unclickable until a callback runs, so a second tap
                    // cannot start an overlapping request. Only the views change here, not the
                    // map, so restorePraise can roll the change back.
                    praiseRl.setClickable(false);
                    praise(finalType, "" + count);
                    // The cached longitude and latitude are sent as strings together with the user
                    // id, article key and type.
                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(),
                            StringHelper.convertToString(data.get("ARTICLE_KEY")),
                            "" + Cache.LOCATION_LONGITUDE,
                            "" + Cache.LOCATION_LATITUDE,
                            type,
                            new MapResponseCallBack() {

                                // On a network error, as on a failure reply, the container is
                                // enabled again and the views are rebuilt from the unchanged map.
                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    praiseRl.setClickable(true);
                                    restorePraise(data);
                                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFail(String msg) {
                                    praiseRl.setClickable(true);
                                    restorePraise(data);
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(Map resMap) {
                                    praiseRl.setClickable(true);
                                    String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                    // The count returned by the server replaces the local guess,
                                    // and the map takes both the new state and this count.
                                    Map resultMap = (Map) resMap.get("data");
                                    int praiseCount = StringHelper.convertToInt(resultMap.get("praiseCount"));
                                    CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                    if (adapter != null) {
                                        int position = adapter.getPosition(data);
                                        data.put("isPraise", finalType);
                                        data.put("PRAISE_COUNT", praiseCount);
                                        if (position >= 0) {
                                            // Change notification is switched off around update,
                                            // so the adapter is not told the list changed; this
                                            // row already shows the new state set by praise.
                                            adapter.setNotifyOnChange(false);
                                            adapter.update(data, position);
                                            adapter.setNotifyOnChange(true);
                                        }
                                    }
                                }
                            });
                }
            }
        });
        //评论模块 跳转
        comment_rl.setOnClickListener(new View.OnClickListener() {
            // Opens the detail screen with the whole entry serialized as JSON under "data", the
            // same as a tap on the content.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });

        //内容
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });


        //userInfo
        user_info_frame.setOnClickListener(new View.OnClickListener() {
            // Opens the author's homepage with USER_ID passed under "key".
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PersonalHomepageActivity.class);
                intent.putExtra("key", StringHelper.convertToString(data.get("USER_ID")));
                mContext.startActivity(intent);
            }
        });
    }


    //点赞处理
    private void praise(String type, String count) {
        if ("00A".equals(type)) {
            praiseAmTv.setVisibility(View.VISIBLE);
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            AnimHelper.with(new PraiseAddOneAnimator())
                    .duration(600)
                    .playOn(praiseAmTv);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            AnimHelper.with(new PraiseScaleAnimator())
                    .duration(500)
                    .playOn(praiseImg);
            praiseValue.setText(count);
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
            praiseValue.setText(count);
        }
    }

    //恢复点赞显示
    private void restorePraise(Map<String, Object> data) {
        if ("00A".equals(StringHelper.convertToString(data.get("isPraise")))) {
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        praiseValue.setText(StringHelper.convertToString(data.get("PRAISE_COUNT")));
    }

    //视图初始化
    private void initView() {
        //顶部 消息体 用户消息体 发布者头像
        circlePic = $(R.id.circle_pic);
        //发布者 昵称
        circleName = $(R.id.circle_name);
        //发布时间
        passTime = $(R.id.pass_time);
        //顶置格格
        dingnigefei = $(R.id.dingnigefei);
        //位置
        locationValue = $(R.id.location_value);
        //内容
        content = $(R.id.content);
        //头像用户昵称部分
        user_info_frame = $(R.id.user_info_frame);
        //管理员 操作体 框
        admin_frame = $(R.id.admin_frame);
        //管理员 删除
        admin_del_tv = $(R.id.admin_del_tv);
        //管理员 屏蔽
        admin_shield_tv = $(R.id.admin_shield_tv);
        // 转发
        forwardRl = $(R.id.forward_rl);
        //转发图标
        forwardImg = $(R.id.forward_img);
        // 赞容器
        praiseRl = $(R.id.praise_rl);
        //赞图标
        praiseImg = $(R.id.praise_img);
        //赞数量
        praiseValue = $(R.id.praise_value);
        //顶置赞+1
        praiseAmTv = $(R.id.praise_am_tv);
        //评论 消息体
        // 评论容器
        comment_rl = $(R.id.comment_rl);
        // 评论图标
        comment_img = $(R.id.comment_img);
        // 评论数量
        comment_value = $(R.id.comment_value);
        // 更多
        more_frame = $(R.id.more_frame);
    }

    //获取屏幕宽高
    private void getScreen() {
        // The screen size is read from the host window's default display each time setData runs.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    //按资源id加载表情图片
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The src is the drawable resource id that msgConvert wrote as decimal text, so
            // parseInt turns it back into that id. A non-numeric src throws NumberFormatException.
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
            // Without bounds the drawable has zero size. Each icon is drawn as a square
            // expression_wh pixels wide, using the value read from chat_expression_wh in setData.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    /**
     * 将链接占位符替换为图片标签
     */
    private String msgConvert(String content) {
        // Escaping runs first, so characters such as < and & in the text are shown literally. The
        // placeholder contains none of the characters htmlEncode changes, so it survives and
        // becomes an img tag whose src is the resource id as a number, which imageGetterResource
        // reads back.
        return TextUtils.htmlEncode(content).replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }


}
