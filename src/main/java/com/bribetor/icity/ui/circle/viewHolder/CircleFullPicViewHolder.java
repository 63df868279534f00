/*
 * Binds one article map to a list row: community logo and name, a pinned marker, relative time,
 * text whose URLs become coloured link labels with an icon, one preview image sized from its
 * decoded dimensions, praise and comment counts, and admin delete and shield actions. setData does
 * all the work on each bind. It reads screen metrics and the icon size first, then fills views and
 * attaches click handlers that close over the same data map. Praise changes the row at once and
 * puts the server result back into that map. Shield and delete push their results to the owning
 * adapter.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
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

import me.iwf.photopicker.PhotoPreview;

/**
 * 全图范例RecyclerView
 *
 */
public class CircleFullPicViewHolder extends BaseViewHolder<Map<String, Object>> {
    //社区logo
    private ImageView circlePic;
    //社区名称
    private TextView circleName;
    //发布时间
    private TextView passTime;
    //置顶标识
    private TextView dingnigefei;
    /**
     * Its layout params are overwritten with the computed image size once the preview bitmap
     * arrives.
     */
    private RelativeLayout articlePicRl;
    /**
     * Shown only in the long-image branch of the preview sizing; every other outcome hides it.
     */
    private TextView articleTag;
    private ImageView article_pic;
    //内容
    private TextView content;
    //圈名跳页面
    private RelativeLayout info_frame;
    //内容跳页面
    private RelativeLayout content_frame;
    //转发布局
    public RelativeLayout forwardRl;
    //转发标识
    private ImageView forwardImg;
    //点赞布局
    private RelativeLayout praiseRl;
    //点赞图标
    private ImageView praiseImg;
    //点赞数量Tv
    private TextView praiseValue;
    //点赞+1动画提示
    private TextView praiseAmTv;
    //评论布局
    private RelativeLayout comment_rl;
    //评论图标
    private ImageView comment_img;
    //评论个数
    private TextView comment_value;
    //管理员布局
    private RelativeLayout admin_frame;
    //管理员删除
    private TextView admin_del_tv;
    //管理员屏蔽
    private TextView admin_shield_tv;

    /**
     * 表情 图片宽高
     */
    private int expression_wh = -1;
    /**
     * Both are zero until getScreen runs at the top of setData, and the image sizing reads them.
     */
    private int screenHeight;
    private int screenWidth;
    // activity
    private BaseActivity mContext;

    /**
     * The layout is inflated by super, so initView can look up the child views right after it.
     */
    public CircleFullPicViewHolder(ViewGroup parent, BaseActivity mContext, SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_circle_full_pic_layout);
        this.mContext = mContext;
        initView();
    }

    @Override
    public void setData(final Map<String, Object> data) {
        // Called on every bind so that screenWidth and screenHeight are set before the image size
        // and the resize query below use them.
        getScreen();
        // Read before Html.fromHtml below, because imageGetterResource sizes the link icon to it.
        expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
        // Held in a final local because the preview click handler sends it with the view report.
        final String articleKey = StringHelper.convertToString(data.get("ARTICLE_KEY"));
        String circleImg = StringHelper.convertToString(data.get("COMMUNITY_IMG"));
        // convertToString gives an empty string for a missing logo, and that case loads the
        // default drawable directly. A real URL uses the same drawable as placeholder and error
        // image.
        if ("".equals(circleImg)) {
            Glide.with(mContext).load(R.drawable.default_image).into(circlePic);
        } else {
            Glide.with(mContext)
                    .load(circleImg)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(circlePic);
        }
        String circleNameStr = StringHelper.convertToString(data.get("COMMUNITY_NAME"));
        // The community name is placed into the circle_from_txt format string, so the displayed
        // text holds more than the name.
        String circleNameStr1 = mContext.getResources().getString(R.string.circle_from_txt,circleNameStr) ;
        SpannableString ss =new SpannableString(circleNameStr1);
        // The colour span runs from index 3 to 3 plus the name length. It therefore marks the name
        // only when the format puts exactly three characters before it. For a 4-character name the
        // span covers 3 to 7.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_255_92_92)),3,circleNameStr.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        circleName.setText(ss);
        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        // The pinned marker needs a non-blank TOP_TIME that is also not the literal text "null".
        // Either case hides it.
        if (StringHelper.isNotBlank(topTime) && !topTime.equals("null")) {
            dingnigefei.setVisibility(View.VISIBLE);
        } else {
            dingnigefei.setVisibility(View.GONE);
        }
        // CREATE_TIME goes through TimerConversStrHelper, and only its formatted string is shown.
        String passTimeStr = TimerConversStrHelper.getTimeStr(StringHelper.convertToString(data.get("CREATE_TIME")));
        passTime.setText(passTimeStr);

        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));
        // URLs are found with CircleReg.WEB_URL_PATTERN on the raw text, before any HTML escaping.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<Link>();
        int linkNum = 0;
        // The matcher scans the original text and the result is built in sb, so each URL found is
        // swapped in place. Names run "查看链接 ",
        // "查看链接1 ", "查看链接2 " and so on. The trailing space keeps the unnumbered name from being a
        // prefix of the numbered ones.
        while (matcher.find()) {
            String url = matcher.group();
            String linkName = "查看链接 ";
            if (linkNum > 0) {
                linkName = "查看链接" + linkNum + " ";
            }
            // quoteReplacement stops a "$" or "\" in the label from being read as a group
            // reference. The "[#999]" marker is later turned into the link icon by msgConvert.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            // A Link is matched by its label text, which is why the labels must stay distinct. The
            // links list ends up with as many entries as URLs were replaced.
            Link github = new Link(linkName);
            github.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(github);
            linkNum++;
        }
        matcher.appendTail(sb);
        contentStr = sb.toString();

        // The HTML path runs only when at least one URL was replaced. Text with no URL is set as
        // plain text and gets no icon or link spans.
        if (links.size() > 0) {
            // Order matters here. htmlEncode escapes the user's &, <, >, quotes first, and it
            // leaves "[#999]" alone. msgConvert then adds the img tag, which stays real markup.
            // Newlines become <br> because Html.fromHtml folds plain newlines into spaces.
            Spanned spanned = Html.fromHtml(msgConvert(TextUtils.htmlEncode(contentStr)).replace("\n", "<br>"), imageGetterResource, null);
            // Each ImageSpan is swapped for a StickerSpan only when the result is a
            // SpannableStringBuilder, since only that type can be changed in place. Otherwise the
            // plain ImageSpans stay.
            if (spanned instanceof SpannableStringBuilder) {
                ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                for (ImageSpan imageSpan : imageSpans) {

                    // 图片区域
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);
                    // 取出原有图片资源
                    Drawable d = imageSpan.getDrawable();
                    // 根据原有图片资源添加StickerSpan 到builder中
                    StickerSpan newImageSpan = new StickerSpan(d, ImageSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) spanned).setSpan(newImageSpan,
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // 取消原图设置（否则会出现两张图片）
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                }
            }
            // The text must be set before LinkBuilder runs, because LinkBuilder looks for the link
            // labels in the text the TextView already shows.
            content.setText(spanned);
            LinkBuilder.on(content)
                    .addLinks(links)
                    .build(); // create the clickable links
        } else {
            content.setText(contentStr);
        }

        // The unchecked cast expects IMG_LIST to be a list of URL strings with at least one entry,
        // since the first one is read below.
        final List<String> picList = (List<String>) data.get("IMG_LIST");
        // A separate ArrayList copy is what the preview click handler passes to PhotoPreview.
        final ArrayList<String> imgList = new ArrayList<>();
        for (String string : picList) {
            imgList.add(string);
        }

        String imgtemp = picList.get(0);
        // Takes the text after the last dot, so ".../a.GIF" gives "GIF", lowercased when compared
        // later. With no dot, lastIndexOf gives -1 and the whole string is kept.
        final String fileType = imgtemp.substring(imgtemp.lastIndexOf(".") + 1);
        // The target side is 224/375 of the screen width with integer division. On a 1080 px
        // screen, 1080 * 224 = 241920 and 241920 / 375 = 645.
        final int xxWidth = screenWidth * 224 / 375;
        // The query string asks the image server for a fill-resize to a square of xxWidth by
        // xxWidth pixels.
        final String tailStr = "?x-oss-process=image/resize,m_fill,h_" + xxWidth + ",w_" + xxWidth;
        final String picUrl = StringHelper.convertToString(picList.get(0)) + tailStr;
        // The requested URL is tagged on the view before loading. Both callbacks compare it, so a
        // recycled row ignores a late result meant for an earlier bind.
        article_pic.setTag(R.id.article_pic, picUrl);
        // The image is loaded as a Bitmap into a custom target so its real width and height can be
        // read before the view is sized.
        Glide.with(mContext)
                .load(StringHelper.convertToString(picList.get(0)) + tailStr)
                .asBitmap()
                .placeholder(R.drawable.default_ico)
                .error(R.drawable.default_ico)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        // Results from an earlier bind no longer match the tag and are dropped
                        // without touching the view.
                        if (!picUrl.equals(article_pic.getTag(R.id.article_pic))) {
                            return;
                        }
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        int pic_width;
                        int pic_height;
                        // An image taller than the screen with height / width >= 3 (integer
                        // division) counts as long. For example, 500 x 2000 gives 4: the height is
                        // fixed at the target side, the width stays the raw bitmap width, the
                        // image is centre-cropped and the tag is shown.
                        if (height > screenHeight) {
                            if (height / width >= 3) {
                                pic_height = screenWidth * 224 / 375;
                                pic_width = width;
                                article_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                articleTag.setVisibility(View.VISIBLE);
                            }else{
                                article_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                                articleTag.setVisibility(View.GONE);
                                // Otherwise the longer side is fixed at the target side and the
                                // other is scaled by ratio. For 600 x 900 with a 645 target, the
                                // height is 645 and the width is 645 * 600 / 900 = 430. Equal
                                // sides go to the else branch and give 645 x 645.
                                if(height>width){
                                    pic_height = screenWidth * 224 / 375;
                                    pic_width = pic_height * width / height;
                                } else {
                                    pic_width = screenWidth * 224 / 375;
                                    pic_height = pic_width * height / width;
                                }
                            }
                        } else {
                            article_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            articleTag.setVisibility(View.GONE);
                            if(height>width){
                                pic_height = screenWidth * 224 / 375;
                                pic_width = pic_height * width / height;
                            } else {
                                pic_width = screenWidth * 224 / 375;
                                pic_height = pic_width * height / width;
                            }
                        }
                        // The container, not the ImageView, gets the computed size.
                        ViewGroup.LayoutParams params1 = articlePicRl.getLayoutParams();
                        params1.width = pic_width;
                        params1.height = pic_height;
                        articlePicRl.setLayoutParams(params1);
                        // A GIF is loaded a second time with asGif straight into the view, because
                        // the bitmap decoded above holds only one frame. dontAnimate turns off
                        // Glide's transition, not the GIF playback.
                        if ("gif".equals(fileType.toLowerCase())) {
                            Glide.with(mContext)
                                    .load(StringHelper.convertToString(picList.get(0)) + tailStr)
                                    .asGif()
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(article_pic);
                        } else {
                            article_pic.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failure for a stale request is also ignored. Otherwise the tag is
                        // hidden and Glide's error drawable is shown.
                        if (!picUrl.equals(article_pic.getTag(R.id.article_pic))) {
                            return;
                        }
                        articleTag.setVisibility(View.GONE);
                        article_pic.setImageDrawable(errorDrawable);
                    }
                });
        // Opens the preview at the first image with the tapped view as the shared element. It also
        // reports a view to the server with the user id, article key and cached location, and
        // passes no callback.
        article_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(0)
                        .setCancelable(true)
                        .startForAnamition(mContext, article_pic);
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, "" + Cache.LOCATION_LONGITUDE, "" + Cache.LOCATION_LATITUDE, null);
            }
        });
        String isPraise = StringHelper.convertToString(data.get("isPraise"));
        if ("00A".equals(isPraise)) { //已点赞
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        // The count is shown exactly as stored. The praise handler later parses it as an int to
        // adjust it.
        String praiseStr = StringHelper.convertToString(data.get("PRAISE_COUNT"));
        praiseValue.setText(praiseStr);

        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));
        comment_value.setText(commentCount);

        // Here, in comment_rl and in content, a tap opens ContentInfoActivity with the whole data
        // map passed as JSON under "data".
        content_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });

        // Admin controls need a non-blank user id as well as isAdmin.
        if (StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            admin_frame.setVisibility(View.VISIBLE);
        } else {
            admin_frame.setVisibility(View.GONE);
        }

        // Only "00A" and "00B" set a shield label. Any other value clears it and shows the text in
        // the normal colour.
        final String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));
        if ("00A".equals(reviewState)) {
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        } else if ("00B".equals(reviewState)) {
            admin_shield_tv.setText("解除屏蔽");
            // Only admins see shielded ("00B") content in the highlight colour. Other users see
            // the normal colour.
            if (mContext.isAdmin()) {
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            } else {
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        } else {
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }
        // Delete asks for confirmation first. On success it removes this row's map from the owning
        // adapter and shows the server's res_msg. On failure it only toasts the message.
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        // Delete sends "00B" in the fifth argument, while the shield handler sends
                        // "00C" there with a new review state.
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                "", "00B", "", new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String msg) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {
                                        CircleIndexAdapter _adapter = (CircleIndexAdapter) getOwnerAdapter();
                                        if (_adapter != null) {
                                            // The deleted article's row is taken out of the
                                            // adapter by its data map.
                                            _adapter.remove(data);
                                        }
                                        String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }, "确定要删除本条内容吗");
            }
        });
        admin_shield_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reviewState is captured when the row is bound. "00A" maps to "00B" and "00B"
                // back to "00A". Any other value sends an empty status.
                String newStatus = "";
                if ("00A".equals(reviewState)) {
                    newStatus = "00B"; //屏蔽
                } else if ("00B".equals(reviewState)) { //解除屏蔽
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
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                finalNewStatus, "", "00C", new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String msg) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {
                                        // The position is looked up before the map is changed in
                                        // place. The new REVIEW_STATE is written, and
                                        // notifyItemChanged adds the header count to map the data
                                        // index to a RecyclerView position. The rebind then
                                        // refreshes the label and text colour.
                                        CircleIndexAdapter _adapter = (CircleIndexAdapter) getOwnerAdapter();
                                        if (_adapter != null) {
                                            int position = _adapter.getPosition(data);
                                            data.put("REVIEW_STATE", finalNewStatus);
                                            if (position >= 0) {
                                                _adapter.update(data, position);
                                                _adapter.notifyItemChanged(position + _adapter.getHeaderCount());
                                            }
                                        }
                                        String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");
            }
        });
        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringHelper.isBlank(mContext.getUserId_2())) {
                    mContext.toLogin(mContext);
                } else {
                    // The button stays disabled until a callback re-enables it, so a second tap
                    // cannot work from an isPraise value that has not been updated yet.
                    praiseRl.setEnabled(false);
                    final String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    String type;
                    if ("00A".equals(isPraise)) { //已点赞
                        type = "00B";
                    } else {
                        type = "00A";
                    }
                    final String finalType = type;
                    // The count shown at once is worked out locally. With 5 and not praised, the
                    // type is "00A" and 6 is shown. With 0 and already praised, -1 is clamped to
                    // 0.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if ("00A".equals(finalType)) {
                        count++;
                    } else {
                        count--;
                    }
                    if (count < 0) {
                        count = 0;
                    }
                    // The row changes before the request is sent. isPraise is final and
                    // PRAISE_COUNT in data is unchanged until success, so the error and fail paths
                    // can restore the previous state from them.
                    praise(finalType, "" + count);
                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(),
                            StringHelper.convertToString(data.get("ARTICLE_KEY")), "" + Cache.LOCATION_LONGITUDE,
                            "" + Cache.LOCATION_LATITUDE, type, new MapResponseCallBack() {
                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    praiseRl.setEnabled(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onFail(String msg) {
                                    praiseRl.setEnabled(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(Map resMap) {
                                    praiseRl.setEnabled(true);
                                    StringHelper.convertToString(resMap.get("res_msg"));
                                    Map map = (Map) resMap.get("data");
                                    // The server's praiseCount is stored in the map, but the
                                    // visible count stays the locally computed one until the row
                                    // is bound again.
                                    int praiseCount = StringHelper.convertToInt(map.get("praiseCount"));
                                    CircleIndexAdapter _adapter = (CircleIndexAdapter) getOwnerAdapter();
                                    if (_adapter != null) {
                                        int position = _adapter.getPosition(data);
                                        data.put("isPraise", finalType);
                                        data.put("PRAISE_COUNT", praiseCount);
                                        if (position >= 0) {
                                            // Notifications are switched off around update so the
                                            // row is not redrawn right after the praise animation.
                                            // They are switched on again at once for later
                                            // changes.
                                            _adapter.setNotifyOnChange(false);
                                            _adapter.update(data, position);
                                            _adapter.setNotifyOnChange(true);
                                        }
                                    }
                                }
                            });
                }
            }
        });

        comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });
        // Opens CircleContentListActivity for the community, passing COMMUNITY_ID as "key" and the
        // name as "name".
        info_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     *
     * @param type
     * @param count
     */
    private void praise(String type, String count) {
        // Only the "00A" branch plays animations: the +1 float for 600 ms and the icon scale for
        // 500 ms. Un-praising only restores the grey icon and colour. Both branches set the given
        // count text.
        if ("00A".equals(type)) { //点赞
            //加1动画
            praiseAmTv.setVisibility(View.VISIBLE);
            AnimHelper.with(new PraiseAddOneAnimator()).duration(600).playOn(praiseAmTv);

            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            //点赞动画
            AnimHelper.with(new PraiseScaleAnimator()).duration(500).playOn(praiseImg);
            praiseValue.setText(count);
        } else {//取消点赞
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
            praiseValue.setText(count);
        }
    }


    /**
     * Runs once from the constructor. Every later use in setData and praise relies on these fields
     * being set here.
     */
    private void initView() {
        //社区logo
        circlePic = $(R.id.circle_pic);
        //社区名称
        circleName = $(R.id.circle_name);
        //发布时间
        passTime = $(R.id.pass_time);
        //置顶标识
        dingnigefei = $(R.id.dingnigefei);
        //图片布局
        articlePicRl = $(R.id.article_pic_rl);
        //长图标签
        articleTag = $(R.id.tag_tv);
        //图片
        article_pic = $(R.id.article_pic);
        //内容
        content = $(R.id.content);
        //圈名跳页面
        info_frame = $(R.id.info_frame);
        //内容跳页面
        content_frame = $(R.id.content_frame);
        //转发布局
        forwardRl = $(R.id.forward_rl);
        //转发标识
        forwardImg = $(R.id.forward_img);
        //点赞布局
        praiseRl = $(R.id.praise_rl);
        //点赞图标
        praiseImg = $(R.id.praise_img);
        //点赞数量Tv
        praiseValue = $(R.id.praise_value);
        //点赞+1动画提示
        praiseAmTv = $(R.id.praise_am_tv);
        //评论布局
        comment_rl = $(R.id.comment_rl);
        //评论图标
        comment_img = $(R.id.comment_img);
        //评论个数
        comment_value = $(R.id.comment_value);
        //管理员布局
        admin_frame = $(R.id.admin_frame);
        //管理员删除
        admin_del_tv = $(R.id.admin_del_tv);
        //管理员屏蔽
        admin_shield_tv = $(R.id.admin_shield_tv);
    }

    private void getScreen() {
        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the activity window's default display in pixels on every call, so the values
        // follow the current display.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * 将html text 中 [#999] 标识替换为 <img></img> 标识
     *
     * @param content
     * @return
     */
    private String msgConvert(String content) {
        // The src value is the drawable resource id written as decimal text. imageGetterResource
        // parses it back with Integer.parseInt. This must run after htmlEncode, or the inserted
        // tag would be escaped.
        return content.replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }

    /**
     * 加载表情  ImageGetter
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The user's text was HTML-encoded before parsing, so the only img tags reaching here
            // come from msgConvert, and their source is a numeric resource id.
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
            // The icon is sized as a square of expression_wh pixels. That field stays -1 until
            // setData reads the dimension.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };
}
