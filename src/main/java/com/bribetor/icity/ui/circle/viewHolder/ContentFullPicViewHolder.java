/*
 * Binds one circle post, held as a string-keyed map, into a list row that shows an author header,
 * text, a single leading picture and praise and comment counters. setData reads the map's fields
 * into the views, rewrites any web addresses in the text into icon-prefixed link labels, and loads
 * the first image twice over: once as a bitmap to size the picture box, then once more as a GIF
 * when the file ends in gif. It also wires click handlers that open detail or profile screens,
 * preview images, and send praise, delete or shield requests. Those requests write their results
 * back into the same map and the owning adapter.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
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

import me.iwf.photopicker.PhotoPreview;

/**
 * Each bind reuses the same view fields, so everything setData shows must be set on every call, in
 * both branches, or a recycled row keeps the previous post's state.
 */
public class ContentFullPicViewHolder extends BaseViewHolder<Map<String, Object>> {

    private ImageView circlePic;
    private TextView  circleName;
    private TextView  passTime;
    private TextView  locationValue;
    private TextView  admin_del_tv;
    private TextView  admin_shield_tv;
    private ImageView article_pic;
    private RelativeLayout articlePicRl;
    private TextView  articleTag;        //标签，标注 此为长图
    private TextView  content;
    private RelativeLayout admin_frame;
    private RelativeLayout user_info_frame;
    private RelativeLayout content_frame;
    public RelativeLayout  forwardRl;
    private ImageView forwardImg;
    private RelativeLayout praiseRl;
    private ImageView      praiseImg;
    private TextView       praiseValue;
    private TextView       praiseAmTv;
    private RelativeLayout comment_rl;
    private ImageView      comment_img;
    private TextView       comment_value;
    private TextView       dingnigefei;
    public  RelativeLayout more_frame;

    /**
     * Activity used for Glide, resources, dialogs, the current user's id and admin flag, and for
     * starting other screens.
     */
    private BaseActivity mContext;

    private int screenHeight;
    private int screenWidth;
    /**
     * Stays -1 until the first setData. imageGetterResource uses it as the icon size, so it must
     * be set before any text is turned into HTML.
     */
    private int expression_wh = -1;
    /**
     * Last bitmap request started by this holder, kept so the next bind can cancel it before
     * loading a new picture.
     */
    private SimpleTarget<Bitmap> picTarget;


    /**
     * The views are looked up once here. setData only fills them and sets their listeners.
     */
    public ContentFullPicViewHolder(final ViewGroup parent, BaseActivity mContext, final SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_content_full_pic_layout);
        this.mContext = mContext;
        initView();
    }

    /**
     * Listeners set here capture this call's data map, so each rebind replaces them with handlers
     * for the new post.
     */
    @Override
    public void setData(final Map<String, Object> data) {
        // Screen size is read again on every bind, so the picture sizes below follow the display's
        // current metrics.
        getScreen();

        // Must run before Html.fromHtml below, because the image getter sizes each link icon with
        // this value.
        expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
        final String articleKey = StringHelper.convertToString(data.get("ARTICLE_KEY"));

        //头像
        String circleImg = StringHelper.convertToString(data.get("HEAD_IMG"));
        // An empty head image loads the default photo directly, with the same circle crop as a
        // real avatar.
        if ("".equals(circleImg)) {
            Glide.with(mContext).load(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext)).into(circlePic);
        } else {
            Glide.with(mContext)
                    .load(circleImg)
                    .error(R.drawable.default_photo)
                    .placeholder(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext)).into(circlePic);
        }

        // 用户名称
        String circleNameStr = StringHelper.convertToString(data.get("USER_NICK"));
        // Blank nicknames skip hideMobileNumber and are shown as they are.
        if (StringHelper.isNotBlank(circleNameStr)) {
            circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
        }
        circleName.setText(circleNameStr);

        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        // Both a blank value and the literal text "null" hide the top marker.
        if(StringHelper.isNotBlank(topTime) && !topTime.equals("null")){
            dingnigefei.setVisibility(View.VISIBLE);
        }else {
            dingnigefei.setVisibility(View.GONE);
        }

        //创建时间
        String passTimeStr = TimerConversStrHelper.getTimeStr(StringHelper.convertToString(data.get("CREATE_TIME")));
        passTime.setText(passTimeStr);

        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));

        // The matcher scans the original text and the result is built in sb.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<>();
        // Counts matches so that each link after the first gets a numbered label. For example, two
        // URLs become "[#999]查看链接 " and "[#999]查看链接1 ".
        int linkNum = 0;
        while (matcher.find()) {
            String url = matcher.group();
            String linkName = "查看链接 ";
            if(linkNum > 0){
                linkName = "查看链接" + linkNum + " ";
            }
            // Only this match is swapped, so a repeated URL gets a label each time. "[#999]" marks
            // where msgConvert will insert the icon.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            // Each label becomes a Link keyed on its label text, not on the URL, and shown in the
            // highlight color.
            Link github = new Link(linkName);
            github.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(github);
            linkNum++;
        }
        // Copies the text after the last match, so the text is still kept when no URL is found.
        matcher.appendTail(sb);
        contentStr = sb.toString();
        // Only text with at least one rewritten link goes through HTML parsing. Plain text is set
        // directly.
        if (links.size() > 0) {
            // The order matters. htmlEncode escapes the user's own text first, newlines then
            // become <br> so line breaks survive the HTML parse, and msgConvert adds its img tags
            // last so they stay real markup. The "[#999]" marker contains no HTML-escaped
            // characters, so it passes through the encode step unchanged.
            Spanned spanned = Html.fromHtml(msgConvert(TextUtils.htmlEncode(contentStr).replace("\n", "<br>")), imageGetterResource, null);
            ImageSpan[] imageSpans;
            // The spans can only be swapped when the parsed result can be edited. Otherwise the
            // plain ImageSpans from the image getter stay in place.
            if (spanned instanceof SpannableStringBuilder) {
                imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                for (ImageSpan imageSpan : imageSpans) {
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);
                    Drawable d = imageSpan.getDrawable();
                    // Each ImageSpan is swapped for a StickerSpan over the same range and with the
                    // same drawable, aligned to the baseline. The old span is removed after the
                    // new one is set.
                    StickerSpan newImageSpan = new StickerSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                }
            }
            content.setText(spanned);
            // LinkBuilder is given the TextView only after its text is set, together with the list
            // of labels collected above.
            LinkBuilder.on(content)
                    .addLinks(links)
                    .build();
        } else {
            content.setText(contentStr);
        }


        //长图
        List<String> picList = (List<String>) data.get("IMG_LIST");
        // A separate ArrayList is built here because PhotoPreview.setPhotoPaths is given this
        // list.
        final ArrayList<String> imgList = new ArrayList<String>();
        for (String string : picList) {
            imgList.add(string);
        }

        final String imgtemp = picList.get(0);
        // Takes the text after the last dot. For example, "a/b.GIF" gives "GIF", which is
        // lowercased at the GIF check. With no dot, lastIndexOf returns -1 and the whole string is
        // used.
        final String fileType = imgtemp.substring(imgtemp.lastIndexOf(".") + 1);

        // The target edge in pixels. For example, a 1080-pixel-wide screen gives 1080 * 224 / 375
        // = 645 after integer division.
        final int xxWidth = screenWidth * 224 /375;
        // Query string appended to the image URL so the server returns a fill-resized square of
        // xxWidth on each side.
        final String tailStr = "?x-oss-process=image/resize,m_fill,h_"+xxWidth+",w_"+xxWidth;
        // Cancels this holder's earlier request first, so a slow load from a recycled row can't
        // deliver its bitmap into this post.
        if (picTarget != null) {
            Glide.clear(picTarget);
        }
        Glide.clear(article_pic);
        // SIZE_ORIGINAL keeps the bitmap at the size the server returned, so the width and height
        // read in onResourceReady are the real proportions used for layout.
        picTarget = Glide.with(mContext).load(StringHelper.convertToString(picList.get(0)) + tailStr)
                .asBitmap()
                .placeholder(R.drawable.default_ico)
                .error(R.drawable.default_ico)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        //这里我们拿到回掉回来的bitmap，可以加载到我们想要加载的地方
                        int height = bitmap.getHeight(); // 原图的高
                        int width = bitmap.getWidth(); // 原图的宽
                        int pic_height , pic_width;

                        // Height divided by width is integer division. For example, 600x2400 on a
                        // 1920-pixel-high screen gives 2400 > 1920 and 2400 / 600 = 4, so the
                        // image counts as long. An image of 1000x2999 gives 2, so it does not.
                        if (height > screenHeight && height / width >= 3) {     // 长图：固定高度，裁剪显示并显示长图标签
                            // For a long image the box height is fixed at the same edge as xxWidth
                            // while the width stays the bitmap's own width. CENTER_CROP then fills
                            // that box.
                            pic_height = screenWidth * 224 / 375;
                            pic_width = width;
                            article_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            articleTag.setVisibility(View.VISIBLE);
                        } else {   // 将宽高比设置为普通的
                            articleTag.setVisibility(View.GONE);
                            // The longer side is fixed at the target edge and the other side is
                            // scaled to match. With an edge of 645, a 400x800 image gives 322x645
                            // and an 800x400 image gives 645x322. A square image takes the else
                            // branch and gives 645x645.
                            if(height > width){
                                pic_height = screenWidth * 224 / 375;
                                pic_width = pic_height * width / height;
                            }else {
                                pic_width = screenWidth * 224 / 375;
                                pic_height = pic_width * height / width;
                            }
                        }
                        // The size goes on the container, so the picture's layout follows the
                        // computed box.
                        ViewGroup.LayoutParams params1 = articlePicRl.getLayoutParams();
                        params1.width = pic_width ;
                        params1.height = pic_height;
                        articlePicRl.setLayoutParams(params1);

                        //gif 重新按动图加载，其他直接显示位图
                        if ("gif".equals(fileType.toLowerCase())) {
                            Glide.with(mContext).load(StringHelper.convertToString(picList.get(0)) + tailStr)
                                    .asGif().dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(article_pic);
                        } else {
                            article_pic.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load hides the long-image tag so a recycled row doesn't keep
                        // it, and shows Glide's error drawable.
                        articleTag.setVisibility(View.GONE);
                        article_pic.setImageDrawable(errorDrawable);
                    }
                });

        article_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports a view of the post, with the cached location sent as strings, before the
                // preview opens. No callback is passed, so the preview doesn't wait for the
                // result.
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                //图片预览
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(0)
                        .setCancelable(true)
                        .startForAnamition(mContext,article_pic);
            }
        });


        String locationStr = StringHelper.convertToString(data.get("ADDRESS"));
        if ("".equals(locationStr)) {
            locationValue.setText("");
        } else {
            locationValue.setText(locationStr);
        }

        // Only "00A" draws the highlighted like icon and color. Any other value, including an
        // empty one, draws the plain state.
        String isPraise = StringHelper.convertToString(data.get("isPraise"));
        if ("00A".equals(isPraise)) {
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        String praiseStr = StringHelper.convertToString(data.get("PRAISE_COUNT"));
        praiseValue.setText(praiseStr);

        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));
        comment_value.setText(commentCount);

        // The admin controls need both a non-blank user id and the admin flag.
        if (StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            admin_frame.setVisibility(View.VISIBLE);
        } else {
            admin_frame.setVisibility(View.GONE);
        }
        // The shield listener below captures this value, so it must not be reassigned after this
        // line.
        String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));
        // Only "00A" and "00B" set a shield label. Any other value clears it and shows the text in
        // the normal color.
        if ("00A".equals(reviewState)) {
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        } else if ("00B".equals(reviewState)) {
            admin_shield_tv.setText("解除屏蔽");
            // For "00B" the special text color is shown only to admins. Everyone else sees the
            // normal color.
            if (mContext.isAdmin()) {
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            } else {
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        } else {
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }

        // Deleting asks for confirmation first. It then sends "00B" in the fifth argument of the
        // status update and, on success, removes this post's map from the adapter.
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(), mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), "", "00B", "", new MapResponseCallBack() {
                            @Override
                            public void onFail(String msg) {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Map resMap) {
                                // The owning adapter can be null, for example once the row is
                                // detached, so both updates and removals check for it.
                                CircleContentListAdapter adapter = (CircleContentListAdapter)getOwnerAdapter();
                                if (adapter != null) {
                                    adapter.remove(data);
                                }

                                String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void cancle() {

                    }
                }, "确定要删除本条内容吗");
            }
        });
        admin_shield_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Toggles between "00A" and "00B". Any other review state sends an empty status.
                String newStatus = "";
                if ("00A".equals(reviewState)) {
                    newStatus = "00B";
                } else if ("00B".equals(reviewState)) {
                    newStatus = "00A";
                }

                final String finalNewStatus = newStatus;
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(), mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), finalNewStatus, "", "00C", new MapResponseCallBack() {
                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                praiseRl.setClickable(true);
                                Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(String msg) {
                                praiseRl.setClickable(true);
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Map resMap) {
                                praiseRl.setClickable(true);
                                CircleContentListAdapter adapter = (CircleContentListAdapter)getOwnerAdapter();
                                if (adapter != null) {
                                    // The position is looked up before the map is changed. A
                                    // negative position means the post is no longer in the list,
                                    // so only the map is updated.
                                    int position = adapter.getPosition(data);
                                    // The new state is written into the shared map so the rebind
                                    // triggered below picks the matching label and color.
                                    data.put("REVIEW_STATE", finalNewStatus);
                                    if (position >= 0) {
                                        adapter.update(data, position);
                                        // The data position excludes header rows, so the header count is
                                        // added to get the adapter position.
                                        adapter.notifyItemChanged(adapter.getHeaderCount() + position);
                                    }
                                }

                                String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void cancle() {

                    }
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");
            }
        });

        //详情
        content_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });

        //点赞
        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank user id means nobody is signed in, so the tap goes to the login screen
                // and sends no request.
                if (StringHelper.isBlank(mContext.getUserId_2())) {
                    mContext.toLogin(mContext);
                } else {
                    // Read at tap time and captured by the callbacks, so a rollback restores the
                    // state from before this tap.
                    final String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    String type = "";
                    // The request type is the opposite of the current state: "00A" becomes "00B",
                    // and anything else becomes "00A".
                    if ("00A".equals(isPraise)) {
                        type = "00B";
                    } else {
                        type = "00A";
                    }

                    final String finalType = type;
                    // Local estimate of the new count. For example, 5 with type "00B" gives 4, and
                    // 0 with type "00B" gives -1, which is then clamped to 0.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if ("00A".equals(finalType)) {
                        count += 1;
                    } else {
                        count -= 1;
                    }
                    if (count < 0) {
                        count = 0;
                    }

                    final int finalPraiseCount = count;

                    // Disables the button until a callback runs, so repeated taps can't send
                    // overlapping requests. Every callback path turns it back on.
                    praiseRl.setClickable(false);
                    // Updates the views before the request is sent. The map isn't changed until
                    // the server succeeds.
                    praise(finalType, finalPraiseCount + "");

                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(),
                            StringHelper.convertToString(data.get("ARTICLE_KEY")),
                            Cache.LOCATION_LONGITUDE + "",
                            Cache.LOCATION_LATITUDE + "",
                            type,
                            new MapResponseCallBack() {
                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    praiseRl.setClickable(true);
                                    // Because the map still holds the old values, showing them
                                    // again undoes the change made before the request. If the old
                                    // state was "00A", praise() replays the like animation.
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFail(String errorMsg) {
                                    praiseRl.setClickable(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(final Map resMap) {
                                    praiseRl.setClickable(true);
                                    String resMsg = StringHelper.convertToString(resMap.get("res_msg"));
                                    // The server's "data" entry must be present. Its praiseCount
                                    // is stored in the map in place of the local estimate, while
                                    // the visible number stays the estimate until the row is next
                                    // bound.
                                    Map<String, String> newdata = (Map<String, String>) resMap.get("data");
                                    int praiseCount = StringHelper.convertToInt(newdata.get("praiseCount"));

                                    CircleContentListAdapter adapter = (CircleContentListAdapter)getOwnerAdapter();
                                    if (adapter != null) {
                                        int position = adapter.getPosition(data);
                                        data.put("isPraise", finalType);
                                        data.put("PRAISE_COUNT", praiseCount);
                                        // Notifications are switched off around update, so the
                                        // stored map changes without rebinding the row and the
                                        // views set by praise() stay as shown. On failure, the
                                        // views show the map's old values again.
                                        if (position >= 0) {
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

        //评论
        comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });


        //内容
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });

        //页面个人头像  昵称
        user_info_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, PersonalHomepageActivity.class);
                intent.putExtra("key", StringHelper.convertToString(data.get("USER_ID")));
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Updates the praise views for a state and count. "00A" shows the floating label and plays
     * both animations, while any other type just restores the plain icon and color. Used both for
     * the change shown before a request and for rolling it back.
     */
    private void praise(String type, String praiseCount) {
        if ("00A".equals(type)) {
            praiseAmTv.setVisibility(View.VISIBLE);
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);

            // The floating label animates for 600 ms and the icon scales for 500 ms. The counter
            // text is set right away, without waiting for either.
            AnimHelper.with(new PraiseAddOneAnimator()).duration(600L).playOn(praiseAmTv);

            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));

            AnimHelper.with(new PraiseScaleAnimator()).duration(500L).playOn(praiseImg);
            praiseValue.setText(praiseCount);
        } else {
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
            praiseValue.setText(praiseCount);
        }
    }

    /**
     * Runs once from the constructor. forwardRl and more_frame are public, so code outside this
     * holder can reach them.
     */
    private void initView() {
        circlePic = $(R.id.circle_pic);
        circleName = $(R.id.circle_name);
        passTime = $(R.id.pass_time);
        dingnigefei = $(R.id.dingnigefei);
        locationValue = $(R.id.location_value);
        article_pic = $(R.id.article_pic);
        articlePicRl = $(R.id.article_pic_rl);
        articleTag = $(R.id.tag_tv);
        content = $(R.id.content);
        user_info_frame = $(R.id.user_info_frame);
        content_frame = $(R.id.content_frame);
        admin_frame = $(R.id.admin_frame);
        admin_del_tv = $(R.id.admin_del_tv);
        admin_shield_tv = $(R.id.admin_shield_tv);

        forwardRl = $(R.id.forward_rl);
        forwardImg = $(R.id.forward_img);
        praiseRl = $(R.id.praise_rl);
        praiseImg = $(R.id.praise_img);
        praiseValue = $(R.id.praise_value);
        praiseAmTv = $(R.id.praise_am_tv);

        comment_rl = $(R.id.comment_rl);
        comment_img = $(R.id.comment_img);
        comment_value = $(R.id.comment_value);
        more_frame = $(R.id.more_frame);

    }

    /**
     * Fills the screen fields from the default display's metrics. The picture sizes in setData and
     * its load callback depend on these values.
     */
    private void getScreen(){
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * The src of each img tag is parsed as an integer resource id, which matches what msgConvert
     * writes. A non-numeric src would throw NumberFormatException, but because user text is
     * HTML-encoded first, only msgConvert's tags reach this getter.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(
                    rId);
            // Every icon is drawn as a square of expression_wh pixels, so it sizes correctly only
            // after setData has set that value.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    // 链接占位符替换为链接图标（drawable 资源 id）
    private String msgConvert(String content) {
        // The src holds the drawable's resource id as a decimal number, which imageGetterResource
        // parses back into an integer.
        return content.replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }

}
