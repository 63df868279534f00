/*
 * Binds one feed entry, held as a string-keyed map, to a list row showing a circle avatar and
 * name, a posting time, text whose URLs become icon-marked labels, a video cover, praise and
 * comment counts, and admin controls. setData does all the binding: it fills views from the map,
 * fetches the cover URL asynchronously and installs click listeners that capture that same map.
 * Praise, delete and shield actions call IcityClient, then write the new values back into the map
 * and push them through the owning CircleIndexAdapter. boundVid holds the video id last bound so a
 * late cover response for a recycled row is dropped, and expression_wh must be set before
 * Html.fromHtml runs the image getter.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.bribetor.icity.ui.circle.ContentInfoVideoActivity;
import com.bribetor.icity.ui.circle.adapter.CircleIndexAdapter;
import com.bribetor.icity.ui.circle.util.CircleReg;
import com.bribetor.icity.ui.circle.widget.anim.AnimHelper;
import com.bribetor.icity.ui.circle.widget.anim.PraiseAddOneAnimator;
import com.bribetor.icity.ui.circle.widget.anim.PraiseScaleAnimator;
import com.bribetor.icity.ui.circle.widget.link_builder.Link;
import com.bribetor.icity.ui.circle.widget.link_builder.LinkBuilder;
import com.bribetor.icity.util.AndroidHelper;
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

/**
 * Row holder for EasyRecyclerView typed on the entry map; the super constructor inflates the
 * layout and views are looked up once, while setData may run many times on the same instance as
 * rows are recycled.
 */
public class CircleFullVideoViewHolder extends BaseViewHolder<Map<String, Object>>{
    /**
     * Activity used for resources, Glide, confirm dialogs, login state and navigation; its
     * getUserId_2 and isAdmin decide admin controls and the login redirect.
     */
    private BaseActivity mContext;
    private ImageView circlePic;
    public RelativeLayout forwardRl;
    private ImageView forwardImg;
    private RelativeLayout praiseRl;
    private ImageView praiseImg;
    private TextView praiseValue;
    private TextView circleName;
    private RelativeLayout info_frame;
    private TextView passTime;
    /**
     * Shown only when the entry's TOP_TIME is non-blank and not the literal text "null".
     */
    private TextView dingnigefei;
    private RelativeLayout content_frame;
    private TextView content;
    private RelativeLayout comment_rl;
    private ImageView comment_img;
    private TextView comment_value;
    /**
     * Refreshed on every bind and used to size the video preview and its shade.
     */
    private int screenWidth;
    private TextView praiseAmTv;
    private RelativeLayout admin_frame;
    private TextView admin_del_tv;
    private TextView admin_shield_tv;
    private ImageView videoPreviewImg;
    private View playerShade;
    /**
     * Video id of the entry most recently bound, compared against the id captured by each cover
     * request.
     */
    private String boundVid;

    /**
     * Looks up the child views once here; all per-entry state is applied in setData.
     */
    public CircleFullVideoViewHolder(ViewGroup parent, BaseActivity mContext, SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_circle_full_video_layout);
        this.mContext = mContext;

        initView();
    }

    @Override
    public void setData(final Map<String, Object> data) {
        getScreen();
        // Read before Html.fromHtml below, because imageGetterResource sizes the link icon to it.
        expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);

        // An empty image value loads the default drawable directly; otherwise the default serves
        // as both placeholder and error image.
        String circleImg = StringHelper.convertToString(data.get("COMMUNITY_IMG"));
        if("".equals(circleImg)){
            Glide.with(mContext).load(R.drawable.default_image).into(circlePic);
        }else{
            Glide.with(mContext).load(circleImg).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).into(circlePic);
        }

        String circleNameStr = StringHelper.convertToString(data.get("COMMUNITY_NAME"));
        String circleNameStr1 = mContext.getResources().getString(R.string.circle_from_txt,circleNameStr);
        SpannableString ss = new SpannableString(circleNameStr1);
        // The highlight runs from index 3 to 3 plus the name length, so it covers the name only
        // when the formatted string puts it right after three characters; a four-character name
        // gets the span 3 to 7.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_255_92_92)), 3, circleNameStr.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        circleName.setText(ss);

        // Some sources turn a null into the text "null", so that value counts as unset just like a
        // blank one.
        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        if(StringHelper.isNotBlank(topTime) && (!topTime.equals("null")) ){
            dingnigefei.setVisibility(View.VISIBLE);
        }else{
            dingnigefei.setVisibility(View.GONE);
        }

        String createTime = StringHelper.convertToString(data.get("CREATE_TIME"));
        // CREATE_TIME is passed through TimerConversStrHelper and the returned text is shown
        // as-is.
        String passTimeStr = TimerConversStrHelper.getTimeStr(createTime);
        passTime.setText(passTimeStr);


        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));

        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        // StringBuffer because Matcher.appendReplacement and appendTail take that type here.
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<>();
        String url;
        int linkNum = 0;
        // Each URL found is swapped for the marker "[#999]" plus a label. The first label is "查看链接
        // " and later ones take the counter, so two URLs give "查看链接 " and "查看链接1 ". Only the
        // match found is swapped; the result is built in sb.
        while (matcher.find()) {
            url = matcher.group();

            String linkName = "查看链接 ";
            if(linkNum>0){
                linkName = "查看链接"+linkNum+" ";
            }

            // quoteReplacement makes any dollar sign or backslash in the replacement literal
            // instead of a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));

            // Each Link is keyed by its label text; LinkBuilder later finds that text in the view
            // to color it.
            Link github = new Link(linkName);
            github.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(github);
            linkNum++;
        }
        matcher.appendTail(sb);
        contentStr = sb.toString();

        // Only text that had URLs goes through the HTML path; plain text is set directly and keeps
        // its newlines without conversion.
        if(links.size()>0){
            // msgConvert escapes the text and turns each marker into an img tag; newlines become
            // br tags because fromHtml would otherwise collapse them into spaces.
            Spanned spanned = Html.fromHtml(msgConvert(contentStr).replace("\n", "<br>"), imageGetterResource, null);
            // Each ImageSpan that fromHtml created is swapped for a StickerSpan on the same range
            // with baseline alignment, which needs the mutable SpannableStringBuilder form.
            if(spanned instanceof SpannableStringBuilder){
                ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                for (ImageSpan is : imageSpans) {
                    int start = spanned.getSpanStart(is);
                    int end = spanned.getSpanEnd(is);
                    Drawable d = is.getDrawable();
                    StickerSpan myImageSpan = new StickerSpan(d, ImageSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) spanned).setSpan(myImageSpan,start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(is);
                }
            }
            content.setText(spanned);
            // Applied after setText so the labels it searches for are already in the view.
            LinkBuilder.on(content)
                    .addLinks(links)
                    .build();
        }else {
            content.setText(contentStr);
        }

        // MOVE_URL holds the id passed to the play-auth request, not a playable address.
        final String vid = StringHelper.convertToString(data.get("MOVE_URL"));
        boundVid = vid;

        ViewGroup.LayoutParams params1 = videoPreviewImg.getLayoutParams();
        // Preview width is the screen minus 36dp and height is width*15/34 plus 32dp; for a 1080px
        // screen at density 3 that is 972 by 476+96 = 572 pixels, with integer division dropping
        // the fraction.
        params1.width = screenWidth - DisplayUtil.dip2px(mContext,36);
        params1.height = screenWidth*15/34 + DisplayUtil.dip2px(mContext,32);
        videoPreviewImg.setLayoutParams(params1);

        // The shade gets the same size as the preview so it covers it and receives the taps.
        android.view.ViewGroup.LayoutParams params = playerShade.getLayoutParams();
        params.width = screenWidth - DisplayUtil.dip2px(mContext,36);
        params.height = screenWidth*15/34 + DisplayUtil.dip2px(mContext,32);
        playerShade.setLayoutParams(params);

        // Asynchronous lookup of the cover image; only onSuccess changes the view.
        IcityClient.getInstance().getAliVideoPlayAuth(vid, new MapResponseCallBack() {
            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
            }

            @Override
            public void onFail(String res_msg) {
            }

            @Override
            public void onSuccess(Map res_map) {
                // vid is the id captured at this bind; if the holder has since been bound to
                // another entry, boundVid differs and the response is ignored.
                if(!vid.equals(boundVid)){
                    return;
                }
                // Expects data.videoMeta.coverUrl; a missing or empty level skips the load.
                Map<String,Object> map = (Map<String, Object>) res_map.get("data");

                if(map!=null && !map.isEmpty()){
                    Map<String,Object> videoMeta = (Map<String, Object>) map.get("videoMeta");
                    if(videoMeta!=null && !videoMeta.isEmpty()){
                        String coverUrl = StringHelper.convertToString(videoMeta.get("coverUrl"));

                        Glide.with(mContext)
                                .load(coverUrl)
                                .into(videoPreviewImg);
                    }
                }

            }
        });


        String isPraise = StringHelper.convertToString(data.get("isPraise"));

        // "00A" marks an entry the current user has praised, shown with the highlighted icon and
        // red count.
        if("00A".equals(isPraise)){
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        }else{
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }


        String praiseStr = StringHelper.convertToString(data.get("PRAISE_COUNT"));
        praiseValue.setText(praiseStr);

        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));
        comment_value.setText(commentCount);


        // Admin controls need both a logged-in user id and admin rights.
        if(StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin() ){
            admin_frame.setVisibility(View.VISIBLE);
        }else{
            admin_frame.setVisibility(View.GONE);
        }

        // reviewState is fixed at bind time, so the shield listener below toggles from the value
        // this bind saw.
        final String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));
        // "00A" is the normal state and "00B" is shielded. Any other value clears the label and
        // shows the text in the normal color. Shielded text gets a distinct color only for admins.
        if("00A".equals(reviewState)){
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }else  if("00B".equals(reviewState)){
            admin_shield_tv.setText("解除屏蔽");
            if(mContext.isAdmin()){
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            }else{
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        }else{
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }

        // Delete asks for confirmation, then sends the entry key with "00B" in the fifth argument;
        // on success the map is removed from the adapter and the server's res_msg is shown.
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus( mContext.getUserId_2(),
                                mContext.getUserAccount(),
                                StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                "",
                                "00B",
                                "",
                                new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String res_msg) {
                                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onSuccess(Map res_map) {
                                        // The owner adapter can be null once the holder is
                                        // detached, in which case only the toast appears.
                                        CircleIndexAdapter adapter = (CircleIndexAdapter)getOwnerAdapter();
                                        if(adapter!=null){
                                            adapter.remove(data);
                                        }

                                        String msg = StringHelper.convertToString(res_map.get("res_msg"));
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
                // Toggles between "00A" and "00B"; any other state sends an empty status.
                String newStatus = "";
                if("00A".equals(reviewState)){
                    newStatus = "00B";
                }else  if("00B".equals(reviewState)){
                    newStatus = "00A";
                }
                final String finalNewStatus = newStatus;

                // The dialog text matches the direction of the toggle: shielding from "00A",
                // unshielding otherwise.
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        IcityClient.getInstance().updataCircleArticleStatus( mContext.getUserId_2(),
                                mContext.getUserAccount(),
                                StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                finalNewStatus,
                                "",
                                "00C",
                                new MapResponseCallBack() {
                                    @Override
                                    public void onError(Throwable ex) {
                                        super.onError(ex);
                                        Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onFail(String res_msg) {
                                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onSuccess(Map res_map) {
                                        CircleIndexAdapter adapter = (CircleIndexAdapter)getOwnerAdapter();
                                        if(adapter!=null){
                                            // Position is looked up before the map is changed; a
                                            // negative result means the entry is gone and no
                                            // update is pushed.
                                            int position = adapter.getPosition(data);

                                            // Writing the state into the map is what lets a later
                                            // bind see the new value, since reviewState above is
                                            // captured per bind.
                                            data.put("REVIEW_STATE",finalNewStatus);

                                            if (position >= 0) {
                                                adapter.update(data,position);
                                            }
                                        }

                                        String msg = StringHelper.convertToString(res_map.get("res_msg"));
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                }, "00A".equals(reviewState)?"确定要 屏蔽 该条评论吗":"确定要 解除屏蔽 该条评论吗");

            }
        });

        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a logged-in user no request is made and the login screen opens instead.
                if(StringHelper.isBlank(mContext.getUserId_2())){
                    mContext.toLogin(mContext);
                }else{
                    // Read from the map at click time, not from the bind-time value, because a
                    // successful praise rewrites the map without always rebinding.
                    final String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    String type;
                    if("00A".equals(isPraise)){
                        type = "00B";
                    }else{
                        type = "00A";
                    }

                    final String finalType = type;

                    // Optimistic count: adding a praise adds one and removing one subtracts one,
                    // clamped so a count of 0 that is unpraised shows 0, not -1.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if("00A".equals(finalType)){
                        count++;
                    }else{
                        count--;
                    }

                    if(count<0){count=0;}

                    // The UI changes before the request so the tap feels immediate; the failure
                    // paths roll it back.
                    praise(finalType,""+count);

                    // Further taps are blocked until a callback re-enables the area, so only one
                    // toggle is in flight at a time.
                    praiseRl.setClickable(false);

                    IcityClient.getInstance().aooArticlePraise(
                            mContext.getUserId_2(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                            Cache.LOCATION_LONGITUDE +"", Cache.LOCATION_LATITUDE+"",
                            type,
                            new MapResponseCallBack() {
                                @Override
                                public void onError(Throwable ex) {
                                    super.onError(ex);
                                    praiseRl.setClickable(true);
                                    // The map is written only on success, so its stored state and
                                    // count still describe the pre-tap display and restore it.
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onFail(String res_msg) {
                                    praiseRl.setClickable(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onSuccess(Map res_map) {
                                    praiseRl.setClickable(true);
                                    String res_msg = StringHelper.convertToString(res_map.get("res_msg"));

                                    Map data_map = (Map) res_map.get("data");
                                    // The server's praiseCount replaces the optimistic count in
                                    // the map.
                                    int praiseCount = StringHelper.convertToInt(data_map.get("praiseCount"));

                                    CircleIndexAdapter adapter = (CircleIndexAdapter)getOwnerAdapter();
                                    if(adapter!=null){
                                        int position = adapter.getPosition(data);

                                        data.put("isPraise", finalType);
                                        data.put("PRAISE_COUNT", praiseCount);

                                        if (position >= 0) {
                                            // Change notification is turned off for this update,
                                            // so the row keeps the display already animated while
                                            // the map carries the server values for the next bind.
                                            adapter.setNotifyOnChange(false);

                                            adapter.update(data,position);

                                            adapter.setNotifyOnChange(true);
                                        }
                                    }
                                }
                            });
                }
            }
        });

        // The comment area, the player shade and the text all open the same detail screen with the
        // entry as JSON and a long seekToPosition of -1.
        comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoVideoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                long seekToPosition = -1;
                intent.putExtra("seekToPosition",seekToPosition);

                // From Lollipop on, the preview image is the shared element named "video_player"
                // for the transition; older versions start the screen without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(mContext, videoPreviewImg, "video_player");
                    mContext.startActivity(intent, options.toBundle());
                }else {
                    mContext.startActivity(intent);
                }
            }
        });

        playerShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoVideoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                long seekToPosition = -1;
                intent.putExtra("seekToPosition",seekToPosition);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(mContext, videoPreviewImg, "video_player");
                    mContext.startActivity(intent, options.toBundle());
                }else {
                    mContext.startActivity(intent);
                }
            }
        });

        // The circle header opens the circle's content list keyed by COMMUNITY_ID with its name.
        info_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CircleContentListActivity.class);
                intent.putExtra("key",StringHelper.convertToString(data.get("COMMUNITY_ID")) );
                intent.putExtra("name",StringHelper.convertToString(data.get("COMMUNITY_NAME")) );
                mContext.startActivity(intent);
            }
        });

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoVideoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                long seekToPosition = -1;
                intent.putExtra("seekToPosition",seekToPosition);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(mContext, videoPreviewImg, "video_player");
                    mContext.startActivity(intent, options.toBundle());
                }else {
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Shared by the optimistic update and the rollback: "00A" shows the +1 label, plays the add
     * and scale animations and highlights; any other type restores the plain icon and grey color.
     * Both set the count text.
     */
    private void praise(String type, String count) {
        if("00A".equals(type)){
            praiseAmTv.setVisibility(View.VISIBLE);
            AnimHelper.with(new PraiseAddOneAnimator()).duration(600).playOn(praiseAmTv);
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            AnimHelper.with(new PraiseScaleAnimator()).duration(500).playOn(praiseImg);
            praiseValue.setText(count);
        }else{
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
            praiseValue.setText(count);
        }
    }

    /**
     * Each lookup goes through the holder's $ helper by view id; the fields stay fixed for the
     * holder's life.
     */
    private void initView() {
        circlePic = $(R.id.circle_pic);
        circleName = $(R.id.circle_name);
        passTime = $(R.id.pass_time);
        dingnigefei = $(R.id.dingnigefei);
        forwardRl = $(R.id.forward_rl);
        forwardImg = $(R.id.forward_img);
        praiseRl = $(R.id.praise_rl);
        praiseImg = $(R.id.praise_img);
        videoPreviewImg = $(R.id.video_preview_img);
        playerShade = $(R.id.player_shade);
        praiseValue = $(R.id.praise_value);
        praiseAmTv = $(R.id.praise_am_tv);
        content = $(R.id.content);
        info_frame = $(R.id.info_frame);
        content_frame = $(R.id.content_frame);

        comment_rl = $(R.id.comment_rl);
        comment_img = $(R.id.comment_img);
        comment_value = $(R.id.comment_value);

        admin_frame = $(R.id.admin_frame);
        admin_del_tv = $(R.id.admin_del_tv);
        admin_shield_tv = $(R.id.admin_shield_tv);
    }

    private void getScreen() {
        screenWidth =  AndroidHelper.getScreenWidth(mContext);
    }

    /**
     * The text is HTML-escaped first, so characters such as < and & show literally and the only
     * img tags are the ones added here. The marker contains no escaped characters and survives
     * intact, then becomes an img tag whose src is the icon's resource id in decimal.
     */
    private String msgConvert(String content) {
        return TextUtils.htmlEncode(content).replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }

    /**
     * -1 until the first setData reads the dimension; the getter uses whatever value is current
     * when fromHtml runs.
     */
    private int expression_wh = -1;
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Every source reaching here comes from msgConvert, so it parses as the link icon's
            // resource id.
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
            // Bounds are required for the drawable to occupy space in the span; both sides use the
            // expression size, so the icon is square.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }

    };
}
