/*
 * Binds one video post from a circle feed, given as a map of upper-case keys, into a list row, and
 * wires that row's buttons. setData fills the avatar, nickname, pinned badge, time, text, location
 * and counts, and rewrites each URL in the text as a numbered link label led by an icon. It then
 * asks IcityClient for the video's play info so the cover image can load later, and drops the
 * answer if the holder has since been bound to another post. Click handlers are set again on every
 * bind: likes update the screen at once and are corrected or reverted by the server's reply, admin
 * delete and shield change the owning adapter, and other taps open the detail or profile screen.
 * On success the handlers write into the bound data map, and setData sets screenWidth and
 * expression_wh before the code that reads them.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.ContentInfoVideoActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.bribetor.icity.ui.circle.adapter.CircleContentListAdapter;
import com.bribetor.icity.ui.circle.util.CircleReg;
import com.bribetor.icity.ui.circle.widget.anim.AnimHelper;
import com.bribetor.icity.ui.circle.widget.anim.PraiseAddOneAnimator;
import com.bribetor.icity.ui.circle.widget.anim.PraiseScaleAnimator;
import com.bribetor.icity.ui.circle.widget.link_builder.Link;
import com.bribetor.icity.ui.circle.widget.link_builder.LinkBuilder;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DisplayUtil;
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

public class ContentFullVideoViewHolder extends BaseViewHolder<Map<String, Object>> {

    private ImageView circlePic;
    private TextView circleName;
    private TextView passTime;
    private TextView dingnigefei;
    private TextView content;

    private RelativeLayout user_info_frame;
    private RelativeLayout content_frame;

    public RelativeLayout forwardRl;
    private ImageView forwardImg;

    private RelativeLayout praiseRl;
    private ImageView praiseImg;
    private TextView praiseValue;
    private TextView praiseAmTv;

    private RelativeLayout admin_frame;
    private TextView admin_del_tv;
    private TextView admin_shield_tv;

    public RelativeLayout more_frame;

    private TextView locationValue;

    private ImageView videoPreviewImg;
    private View playerShade;

    private RelativeLayout comment_rl;
    private ImageView comment_img;
    private TextView comment_value;
    private BaseActivity mContext;

    /**
     * Square size in pixels of the inline link icon. It stays -1 until the first setData, which
     * reads it from a dimension before the text is parsed.
     */
    private int expression_wh = -1;

    /**
     * MOVE_URL of the post most recently bound to this holder. The cover callback compares the id
     * it captured against this to spot a recycled holder.
     */
    private String boundVid;

    /**
     * Inflates the row layout through the base holder and keeps the activity, which is used for
     * resources, dialogs, user state and starting screens. initView runs here, so every view field
     * is set before the first setData.
     */
    public ContentFullVideoViewHolder(ViewGroup parent, BaseActivity mContext, SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_content_full_video_layout);
        this.mContext = mContext;
        initView();
    }

    @Override
    public void setData(final Map<String, Object> data) {
        // Must run before the layout sizes below, which are computed from screenWidth.
        getScreen();
        // Read before Html.fromHtml, because imageGetterResource sizes each link icon with this
        // value while the HTML is parsed.
        expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);

        String circleImg = StringHelper.convertToString(data.get("HEAD_IMG"));
        // An empty HEAD_IMG loads the default photo directly. Otherwise the same photo is the
        // placeholder and the error image, and both paths crop to a circle.
        if ("".equals(circleImg)) {
            Glide.with(mContext).load(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(mContext)).into(circlePic);
        } else {
            Glide.with(mContext).load(circleImg)
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext)).into(circlePic);
        }

        String circleNameStr = StringHelper.convertToString(data.get("USER_NICK"));
        // Nicknames go through hideMobileNumber only when they are not blank, so an empty name is
        // shown as is.
        if (StringHelper.isNotBlank(circleNameStr)) {
            circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
        }
        circleName.setText(circleNameStr);
        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        // The pinned badge needs a non-blank TOP_TIME, and the literal text "null" counts as
        // absent.
        if (StringHelper.isNotBlank(topTime) && !topTime.equals("null")) {
            dingnigefei.setVisibility(View.VISIBLE);
        } else {
            dingnigefei.setVisibility(View.GONE);
        }

        String create_time = StringHelper.convertToString(data.get("CREATE_TIME"));
        String passTimeStr = TimerConversStrHelper.getTimeStr(create_time);
        passTime.setText(passTimeStr);

        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));
        // Each URL match is replaced by the marker "[#999]" plus a label. The first label is "查看链接
        // ", and the second and third are "查看链接1 " and "查看链接2 ", so text with three URLs gets
        // three distinct labels. The trailing space is part of each label.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<>();
        int linkNum = 0;
        while (matcher.find()) {
            String url = matcher.group();
            String linkName = "查看链接 ";
            if (linkNum > 0) {
                linkName = "查看链接" + linkNum + " ";
            }
            // quoteReplacement stops a '$' or '\' in the replacement from being read as a group
            // reference by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            // Each Link carries exactly the label text inserted above, with the link color, so
            // LinkBuilder can find that label in the shown text.
            Link github = new Link(linkName);
            github.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(github);
            linkNum++;
        }
        matcher.appendTail(sb);
        contentStr = sb.toString();
        // Text with no URLs is set as plain text and skips HTML parsing altogether.
        if (links.size() > 0) {
            // user text is escaped so that only the link icons are rendered as HTML
            Spanned spanned = Html.fromHtml(msgConvert(Html.escapeHtml(contentStr)).replace("\n", "<br>"), imageGetterResource, null);
            // Each ImageSpan made for an icon is swapped for a baseline-aligned StickerSpan over
            // the same range. If fromHtml returns some other Spanned type, the swap is skipped and
            // the plain ImageSpans remain.
            if (spanned instanceof SpannableStringBuilder) {
                ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                for (ImageSpan imageSpan : imageSpans) {
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);

                    Drawable d = imageSpan.getDrawable();
                    StickerSpan newImageSpan = new StickerSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start, end,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                }
            }
            content.setText(spanned);
            // Runs after setText so the link labels are already part of the view's text when the
            // links are attached.
            LinkBuilder.on(content)
                    .addLinks(links)
                    .build();

        } else {
            content.setText(contentStr);
        }

        String vid = StringHelper.convertToString(data.get("MOVE_URL"));
        boundVid = vid;
        // The preview and its shade get the same size. For example, with screenWidth 1080 and
        // dip2px giving 108 for 36 and 96 for 32, the width is 1080 - 108 = 972 and the height is
        // 1080*15/34 = 476 (integer division) plus 96, which is 572.
        ViewGroup.LayoutParams params1 = videoPreviewImg.getLayoutParams();
        params1.width = screenWidth - DisplayUtil.dip2px(mContext, 36);
        params1.height = (screenWidth * 15) / 34 + DisplayUtil.dip2px(mContext, 32);
        videoPreviewImg.setLayoutParams(params1);

        ViewGroup.LayoutParams params = playerShade.getLayoutParams();
        params.width = screenWidth - DisplayUtil.dip2px(mContext, 36);
        params.height = (screenWidth * 15) / 34 + DisplayUtil.dip2px(mContext, 32);
        playerShade.setLayoutParams(params);

        // A request is sent on every bind, so a reply can arrive after the row has been recycled
        // or the activity has finished. The check before the Glide call covers both cases.
        IcityClient.getInstance().getAliVideoPlayAuth(vid, new MapResponseCallBack() {
            @Override
            public void onSuccess(Map resMap) {
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                // If the reply has no data or no videoMeta, the method returns without loading a
                // cover.
                if (map == null || map.isEmpty()) {
                    return;
                }
                Map<String, Object> videoMeta = (Map<String, Object>) map.get("videoMeta");
                if (videoMeta == null || videoMeta.isEmpty()) {
                    return;
                }

                String coverUrl = StringHelper.convertToString(videoMeta.get("coverUrl"));
                StringHelper.convertToFloat(videoMeta.get("duration"));

                // Glide.with refuses to start a load for a destroyed activity, so the cover is
                // skipped if the response arrives after the activity is gone, or after this
                // holder has been bound to another post.
                if(mContext != null && !mContext.isDestroyed() && vid.equals(boundVid)){
                    Glide.with(mContext).load(coverUrl).into(videoPreviewImg);
                }

            }

            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });

        String locationStr = StringHelper.convertToString(data.get("ADDRESS"));
        // A blank address clears the field, so a recycled row shows no old location.
        if (StringHelper.isBlank(locationStr)) {
            locationValue.setText("");
        } else {
            locationValue.setText(locationStr);
        }

        String isPraise = StringHelper.convertToString(data.get("isPraise"));
        // Only isPraise "00A" shows the highlighted like icon and color. Any other value, missing
        // included, shows the plain state.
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

        // Admin controls need both a non-blank user id and isAdmin.
        if (StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            admin_frame.setVisibility(View.VISIBLE);
        } else {
            admin_frame.setVisibility(View.GONE);
        }

        // Only "00A" and "00B" set the button text. Any other value clears it and shows the content
        // in the normal color.
        String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));
        if ("00A".equals(reviewState)) {
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        } else if ("00B".equals(reviewState)) {
            admin_shield_tv.setText("解除屏蔽");
            if (mContext.isAdmin()) {
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            } else {
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        } else {
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }

        // Delete asks for confirmation, then sends "00B" in a different argument position from the
        // shield call and leaves the status argument empty.
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), "",
                                "00B", "", new MapResponseCallBack() {
                            @Override
                            public void onSuccess(Map resMap) {
                                // The row is removed by its data map, and only on success.
                                CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                if (adapter != null) {
                                    adapter.remove(data);
                                }
                                String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(String msg) {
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
            public void onClick(View v) {
                // The new state comes from the reviewState captured at this bind, so "00A" sends
                // "00B" and "00B" sends "00A". Any other value sends an empty status.
                String newStatus = "";
                if ("00A".equals(reviewState)) {
                    newStatus = "00B";
                } else if ("00B".equals(reviewState)) {
                    newStatus = "00A";
                }
                String finalNewStatus = newStatus;
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                finalNewStatus, "", "00C", new MapResponseCallBack() {
                            @Override
                            public void onSuccess(Map resMap) {
                                CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                if (adapter != null) {
                                    // The position is found by the data map. REVIEW_STATE is
                                    // written into the map, and the row is redrawn only if the map
                                    // is still in the adapter, which updates the button text and
                                    // content color on rebind.
                                    int position = adapter.getPosition(data);
                                    data.put("REVIEW_STATE", finalNewStatus);
                                    if (position >= 0) {
                                        adapter.update(data, position);
                                    }
                                }
                                String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(String msg) {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void cancle() {

                    }
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");
            }
        });

        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no id is sent to log in, and no request is made.
                if (StringHelper.isBlank(mContext.getUserId_2())) {
                    mContext.toLogin(mContext);
                } else {
                    final String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    String type;
                    // The like toggles, so a liked post ("00A") sends "00B" and any other state
                    // sends "00A".
                    if ("00A".equals(isPraise)) {
                        type = "00B";
                    } else {
                        type = "00A";
                    }

                    String finalType = type;
                    // The count shown at once is derived locally. For example, PRAISE_COUNT 5 with
                    // no like becomes 6, and a liked post at 0 would give -1, which is clamped to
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

                    // Clicks are blocked until a callback runs, so a second tap cannot send a
                    // second toggle while the first is pending. Every callback below turns clicks
                    // back on.
                    praiseRl.setClickable(false);
                    // The screen is updated before the server answers, and the data map is left
                    // untouched until success.
                    praise(finalType, "" + count);
                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                            Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", type, new MapResponseCallBack() {
                        @Override
                        public void onSuccess(Map resMap) {
                            praiseRl.setClickable(true);
                            StringHelper.convertToString(resMap.get("res_msg"));
                            Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                            // The server's praiseCount, not the local guess, is stored in the data
                            // map together with the new like state.
                            int praiseCount = StringHelper.convertToInt(map.get("praiseCount"));

                            CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                            if (adapter != null) {
                                int position = adapter.getPosition(data);
                                data.put("isPraise", finalType);
                                data.put("PRAISE_COUNT", praiseCount);
                                if (position >= 0) {
                                    // Notifications are switched off around update, so the map is
                                    // replaced without redrawing a row that already shows the new
                                    // state.
                                    adapter.setNotifyOnChange(false);
                                    adapter.update(data, position);
                                    adapter.setNotifyOnChange(true);
                                }
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            praiseRl.setClickable(true);
                            // The data map still holds the values from before the click, so
                            // passing them to praise restores the earlier icon, color and count.
                            praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            praiseRl.setClickable(true);
                            praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                            Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // The comment area, the video shade and the text each open ContentInfoVideoActivity with
        // the whole post serialized as JSON.
        comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoVideoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                // -1 is passed as the seek position.
                long seekToPosition = -1;
                intent.putExtra("seekToPosition", seekToPosition);
                // From Lollipop on, the preview image is shared under the name "video_player", and
                // the target screen needs a view with that name for the transition to connect.
                // Older versions start the screen without the animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mContext.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(mContext, videoPreviewImg, "video_player").toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        });

        user_info_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PersonalHomepageActivity.class);
                // The profile screen receives the post's USER_ID under the extra "key".
                intent.putExtra("key", StringHelper.convertToString(data.get("USER_ID")));
                mContext.startActivity(intent);
            }
        });

        playerShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoVideoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                long seekToPosition = -1;
                intent.putExtra("seekToPosition", seekToPosition);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mContext.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(mContext, videoPreviewImg, "video_player").toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        });

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoVideoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                long seekToPosition = -1;
                intent.putExtra("seekToPosition", seekToPosition);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mContext.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(mContext, videoPreviewImg, "video_player").toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Redraws only the like views and never changes the data map. The "00A" state also plays a 600
     * ms "+1" animation and a 500 ms icon scale animation. Both branches set the count text.
     */
    private void praise(String type, String count) {
        if("00A".equals(type)){
            praiseAmTv.setVisibility(View.VISIBLE);
            AnimHelper.with(new PraiseAddOneAnimator())
                    .duration(600)
                    .playOn(praiseAmTv);
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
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

    /**
     * Called once from the constructor. setData and the click handlers use these fields without
     * null checks, so every view they touch is assigned here.
     */
    private void initView() {
        circlePic = $(R.id.circle_pic);
        circleName = $(R.id.circle_name);
        passTime = $(R.id.pass_time);
        dingnigefei = $(R.id.dingnigefei);

        locationValue = $(R.id.location_value);

        videoPreviewImg = $(R.id.video_preview_img);
        playerShade = $(R.id.player_shade);

        content = $(R.id.content);

        user_info_frame = $(R.id.user_info_frame);
        content_frame = $(R.id.content_frame);

        forwardRl = $(R.id.forward_rl);
        forwardImg = $(R.id.forward_img);

        praiseRl = $(R.id.praise_rl);
        praiseImg = $(R.id.praise_img);
        praiseValue = $(R.id.praise_value);
        praiseAmTv = $(R.id.praise_am_tv);

        admin_frame = $(R.id.admin_frame);
        admin_del_tv = $(R.id.admin_del_tv);
        admin_shield_tv = $(R.id.admin_shield_tv);

        more_frame = $(R.id.more_frame);

        comment_rl = $(R.id.comment_rl);
        comment_img = $(R.id.comment_img);
        comment_value = $(R.id.comment_value);

    }

    private int screenWidth;
    /**
     * Reads the default display's current width in pixels. It runs on every bind, so a changed
     * width is picked up the next time a row is bound.
     */
    private void getScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }


    // replaces the link markers with an image tag pointing at the link icon resource
    private String msgConvert(String content) {
        // The src is the drawable's resource id written as a decimal number, which
        // imageGetterResource parses back. The caller escapes the user's text first, so these are
        // the only img tags the HTML parser sees.
        return content.replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }

    /**
     * Parses the image source as a resource id, loads that drawable and sets square bounds of
     * expression_wh. The only sources come from msgConvert, so each one is a number.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {

            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

}
