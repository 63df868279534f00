/*
 * Binds one feed row, given as a map of server fields, to a text-only post card: circle avatar and
 * name, pinned badge, post time, content, praise and comment counts, and admin delete and shield
 * actions. The constructor inflates the item layout and caches its views, and setData then fills
 * those views and attaches click listeners that capture the same map. Network callbacks write
 * their results into that map and push it back through the owning CircleIndexAdapter. The praise
 * helper redraws the praise area, and imageGetterResource and msgConvert together turn link
 * markers in the content into inline icons.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import com.bribetor.icity.ui.circle.CircleContentListActivity;
import com.bribetor.icity.ui.circle.ContentInfoActivity;
import com.bribetor.icity.ui.circle.adapter.CircleIndexAdapter;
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

/**
 * 无图片数据
 */
public class CircleNonePicViewHolder extends BaseViewHolder<Map<String, Object>> {

    private ImageView circlePic;//圈子头像

    private TextView circleName;//圈子名称

    private TextView passTime;//时间

    private TextView dingnigefei;//是否置顶

    public RelativeLayout forwardRl;//转发

    private ImageView forwardImg;//转发

    private RelativeLayout praiseRl;//点赞

    private ImageView praiseImg;//点赞图标

    private TextView praiseValue;//点赞数量

    private TextView praiseAmTv;//点赞 顶部飘字 +1

    private RelativeLayout comment_rl;//评论

    private ImageView comment_img;//评论图标

    private TextView comment_value;//评论数量

    private TextView content;//内容

    private RelativeLayout info_frame;//点击卡片

    private RelativeLayout admin_frame;//管理员操作

    private TextView admin_del_tv;//删除

    private TextView admin_shield_tv;//屏蔽

    /**
     * Square icon size in pixels for inline link icons; it stays -1 until setData reads the
     * dimension, which happens before Html.fromHtml calls imageGetterResource, so icons never get
     * -1 bounds from a bind.
     */
    private int expression_wh = -1;

    /**
     * Activity used for resources, image loading, confirm dialogs, login state, admin checks and
     * starting screens.
     */
    private BaseActivity mContext;

    /**
     * initView must run here because every field read in setData is assigned there.
     */
    public CircleNonePicViewHolder(ViewGroup parent, BaseActivity context, SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_circle_none_pic_layout);
        this.mContext = context;
        initView();
    }

    @Override
    public void setData(Map<String, Object> data) {
        // Read again on every bind; the cast truncates the float dimension to whole pixels.
        expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
        String circleImg = StringHelper.convertToString(data.get("COMMUNITY_IMG"));//圈子头像
        // A blank avatar value loads the default image directly; otherwise the default is shown
        // while loading and again if the load fails.
        if ("".equals(circleImg)) {
            Glide.with(mContext).load(R.drawable.default_image).into(circlePic);
        } else {
            Glide.with(mContext).load(circleImg).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(circlePic);
        }
        String circleNameStr = StringHelper.convertToString(data.get("COMMUNITY_NAME"));//圈子名称
        String circleNameStr1 = mContext.getResources().getString(R.string.circle_from_txt, circleNameStr);
        SpannableString ss = new SpannableString(circleNameStr1);
        // The colour span begins at index 3 and covers the name's length, so this relies on the
        // formatted string placing the name after a three-character prefix; for a name "abc" it
        // colours indices 3 to 6.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_255_92_92)), 3, circleNameStr.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        circleName.setText(ss);
        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));//是否置顶
        // The pinned badge is hidden when TOP_TIME is blank or is the text "null"; any other value
        // shows it.
        if (!StringHelper.isNotBlank(topTime) || topTime.equals("null")) {
            dingnigefei.setVisibility(View.GONE);
        } else {
            dingnigefei.setVisibility(View.VISIBLE);
        }
        String passTimeStr = TimerConversStrHelper.getTimeStr(StringHelper.convertToString(data.get("CREATE_TIME")));//时间
        passTime.setText(passTimeStr);
        //链接查看
        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));
        // The matcher scans the original text and the result is built in a buffer, so each URL
        // found is swapped in place for a "[#999]" marker plus a visible label.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<Link>();
        int linkNum = 0;
        // Labels are numbered from the second URL on: the first is "查看链接 ", the second "查看链接1 ",
        // the third "查看链接2 ". Each Link carries the exact label text so LinkBuilder can locate it
        // in the displayed text later.
        while (matcher.find()) {
            String url = matcher.group();
            String linkName = "查看链接 ";
            if (linkNum > 0) {
                linkName = "查看链接" + linkNum + " ";
            }
            // quoteReplacement stops "$" or "\" in the replacement from being read as group
            // references; the URL itself is dropped from the displayed text and only the marker
            // and label remain.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            Link github = new Link(linkName);
            github.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(github);
            linkNum++;
        }
        matcher.appendTail(sb);
        contentStr = sb.toString();
        // The HTML path runs only when at least one URL was found. Newlines become <br> because
        // Html.fromHtml collapses raw line breaks, and posts without URLs are set as plain text.
        if (links.size() > 0) {
            Spanned spanned = Html.fromHtml(msgConvert(contentStr).replace("\n", "<br>"), imageGetterResource, null);

            // When the result is a SpannableStringBuilder, each ImageSpan is replaced by a
            // StickerSpan holding the same drawable over the same range; other Spanned types keep
            // their ImageSpans.
            if (spanned instanceof SpannableStringBuilder) {
                ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                for (ImageSpan imageSpan : imageSpans) {
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);
                    Drawable d = imageSpan.getDrawable();
                    StickerSpan newImageSpan = new StickerSpan(d, 1);
                    ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start, end,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                }
            }

            content.setText(spanned);
            // Runs after setText because LinkBuilder searches the text already in the view for
            // each label and styles it with its colour.
            LinkBuilder.on(content)
                    .addLinks(links)
                    .build();
        } else {
            content.setText(contentStr);
        }
        String isPraise = StringHelper.convertToString(data.get("isPraise"));//是否点赞
        // "00A" is treated as already praised and highlights the icon and count; any other value,
        // including blank, shows the neutral state.
        if ("00A".equals(isPraise)) {
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        String praiseStr = StringHelper.convertToString(data.get("PRAISE_COUNT"));//点赞
        praiseValue.setText(praiseStr);
        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));//评论数
        comment_value.setText(commentCount);
        //管理员操作
        if (StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            admin_frame.setVisibility(View.VISIBLE);
        } else {
            admin_frame.setVisibility(View.GONE);
        }
        final String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));//是否屏蔽
        // Only 00A and 00B are handled. For any other value, the shield label is cleared and the
        // text shows in the normal colour.
        if ("00A".equals(reviewState)) {//未屏蔽
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));//黑色
        } else if ("00B".equals(reviewState)) {//已屏蔽
            admin_shield_tv.setText("解除屏蔽");
            // Shielded content is shown red only to admins, so other users see it in the normal
            // colour.
            if (mContext.isAdmin()) {
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));//红色
            } else {
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));//黑色
            }
        } else {
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));//黑色
        }
        /** 管理员操作 */
        //删除内容 ARTICLE_KEY
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        // Uses the same update call as shielding, but sends "" and "00B" in the
                        // two status positions where shielding sends the new review state and
                        // "00C".
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), "", "00B", "",
                                new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String resMsg) {
                                        Toast.makeText(mContext, resMsg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {
                                        // On success the row is removed by its data map, so a
                                        // holder rebound to another row does not change which goes.
                                        CircleIndexAdapter adapter = (CircleIndexAdapter) getOwnerAdapter();
                                        if (adapter != null) {
                                            adapter.remove(data);
                                        }
                                        String res_msg = StringHelper.convertToString(resMap.get("res_msg"));
                                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }, "确定要删除本条内容吗");
            }
        });
        //屏蔽和取消屏蔽评论
        admin_shield_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles 00A to 00B and 00B to 00A; for any other review state newStatus stays
                // empty and that empty value is what the request carries.
                String newStatus = "";//要转换成的数据状态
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
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), finalNewStatus,
                                "", "00C",
                                new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String resMsg) {
                                        Toast.makeText(mContext, resMsg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {
                                        // The position is looked up before REVIEW_STATE is
                                        // written, so the lookup uses the map as it was when
                                        // bound.
                                        CircleIndexAdapter adapter = (CircleIndexAdapter) getOwnerAdapter();
                                        if (adapter != null) {
                                            int position = adapter.getPosition(data);
                                            data.put("REVIEW_STATE", finalNewStatus);
                                            if (position >= 0) {
                                                adapter.update(data, position);
                                                // Adapter positions count header rows, so the data
                                                // index is offset: with one header, data index 4
                                                // redraws row 5, which runs setData again and shows
                                                // the new shield state.
                                                adapter.notifyItemChanged(adapter.getHeaderCount() + position);
                                            }
                                        }
                                        String res_msg = StringHelper.convertToString(resMap.get("res_msg"));
                                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");
            }
        });
        //点击内容
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });
        //点赞事件
        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a user id, the user is sent to log in and no request is made.
                if (StringHelper.isBlank(mContext.getUserId_2())) {//若没有登录，则需要登录
                    mContext.toLogin(mContext);
                } else {
                    String type = "";//点赞、取消点赞状态
                    final String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    if ("00A".equals(isPraise)) {
                        type = "00B";
                    } else {
                        type = "00A";
                    }
                    final String finalType = type;
                    // Optimistic count: with PRAISE_COUNT 5, unpraising gives 4 and praising gives
                    // 6; unpraising at 0 would give -1, which the clamp below turns back into 0.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if ("00A".equals(finalType)) {
                        count = count + 1;
                    } else {
                        count = count - 1;
                    }
                    count = count < 0 ? 0 : count;
                    // Clicks stay disabled until onSuccess, onFail or onError re-enables them, so
                    // one praise request per card is in flight at a time.
                    praiseRl.setClickable(false);
                    // The view is updated before the server answers. The map is not touched here,
                    // so the failure paths can restore the old state from isPraise and
                    // PRAISE_COUNT.
                    praise(finalType, "" + count);
                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                            "" + Cache.LOCATION_LONGITUDE, "" + Cache.LOCATION_LATITUDE, type, new MapResponseCallBack() {
                                @Override
                                public void onSuccess(Map resMap) {
                                    praiseRl.setClickable(true);
                                    String res_msg = StringHelper.convertToString(resMap.get("res_msg"));
                                    // The server's praiseCount replaces the optimistic value, but
                                    // only in the map; the view keeps the optimistic number until
                                    // the row is bound again.
                                    Map dataMap = (Map) resMap.get("data");
                                    int praiseCount = StringHelper.convertToInt(dataMap.get("praiseCount"));
                                    CircleIndexAdapter adapter = (CircleIndexAdapter) getOwnerAdapter();
                                    if (adapter != null) {
                                        int position = adapter.getPosition(data);
                                        data.put("isPraise", finalType);
                                        data.put("PRAISE_COUNT", praiseCount);
                                        if (position >= 0) {
                                            // Notifications are switched off around the update so
                                            // storing the new map does not refresh the list, which
                                            // would restart the card while praise() is still
                                            // animating.
                                            adapter.setNotifyOnChange(false);
                                            adapter.update(data, position);
                                            adapter.setNotifyOnChange(true);
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String resMsg) {
                                    praiseRl.setClickable(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, resMsg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Parent handling runs first, then the button is re-enabled
                                    // and the previous praise state is redrawn, as in onFail.
                                    super.onError(e);
                                    praiseRl.setClickable(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
        //评论事件
        comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });
        //正文点击
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });
        //圈子图标和名称点击事件
        info_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, CircleContentListActivity.class);
                intent.putExtra("key", StringHelper.convertToString(data.get("COMMUNITY_ID")));
                intent.putExtra("name", StringHelper.convertToString(data.get("COMMUNITY_NAME")));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点赞
     */
    private void praise(String type, String praiseCount) {
        // "00A" plays the floating +1 for 600 ms and the icon scale for 500 ms, then highlights
        // the icon and count; any other type resets the colours without animation. Rolling back to
        // a praised state therefore replays the animation.
        if ("00A".equals(type)) {
            praiseAmTv.setVisibility(View.VISIBLE);
            AnimHelper.with(new PraiseAddOneAnimator())
                    .duration(600L)
                    .playOn(praiseAmTv);
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            AnimHelper.with(new PraiseScaleAnimator())
                    .duration(500L)
                    .playOn(praiseImg);
            praiseValue.setText(praiseCount);
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
            praiseValue.setText(praiseCount);
        }
    }

    /**
     * Looks up every view of item_circle_none_pic_layout once, so binds only set content and
     * listeners.
     */
    private void initView() {
        //头部
        circlePic = (ImageView) $(R.id.circle_pic);
        circleName = (TextView) $(R.id.circle_name);
        passTime = (TextView) $(R.id.pass_time);
        dingnigefei = (TextView) $(R.id.dingnigefei);

        forwardRl = (RelativeLayout) $(R.id.forward_rl);
        forwardImg = (ImageView) $(R.id.forward_img);

        praiseRl = (RelativeLayout) $(R.id.praise_rl);
        praiseImg = (ImageView) $(R.id.praise_img);
        praiseValue = (TextView) $(R.id.praise_value);
        praiseAmTv = (TextView) $(R.id.praise_am_tv);

        comment_rl = (RelativeLayout) $(R.id.comment_rl);
        comment_img = (ImageView) $(R.id.comment_img);
        comment_value = (TextView) $(R.id.comment_value);

        content = (TextView) $(R.id.content);

        info_frame = (RelativeLayout) $(R.id.info_frame);
        admin_frame = (RelativeLayout) $(R.id.admin_frame);
        admin_del_tv = (TextView) $(R.id.admin_del_tv);
        admin_shield_tv = (TextView) $(R.id.admin_shield_tv);
    }

    /**
     * Each img src is the decimal drawable id written by msgConvert, so parseInt recovers the id.
     * Because the content is HTML-escaped before markers are added, the only img tags reaching
     * this getter are the ones msgConvert produces.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext()
                    .getResources().getDrawable(rId);
            // 这一句是必须得有的，否则不显示
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    /**
     * 将链接标记替换为图标
     */
    private String msgConvert(String content) {
        String msg = "";
        // Escaping runs first, so "<", ">" and "&" in user text stay literal. "[#999]" contains no
        // HTML characters, so it survives escaping and is then swapped for the icon tag.
        msg = TextUtils.htmlEncode(content).replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
        return msg;
    }
}
