/*
 * Binds one feed post, held as a map of string keys, to a list row. The row shows the circle
 * header, the post text with each URL swapped for a numbered link label and icon, a grid of up to
 * nine pictures, praise and comment counts, and admin delete and shield controls. The constructor
 * looks up the views once. Each setData call reads the map, sizes and fills the views, and
 * installs listeners that capture the same map. Network callbacks write results back into that map
 * and update the owning CircleIndexAdapter. msgConvert, imageGetterResource and Html.fromHtml work
 * as one chain: a marker becomes an img tag holding a drawable id, and that becomes a drawable of
 * expression_wh pixels, so setData must set expression_wh before the text is built.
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
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import me.iwf.photopicker.PhotoPreview;

/**
 * Rows are recycled, so setData resets picture visibility, texts, colours and click listeners on
 * each bind rather than relying on what an earlier item left in these views.
 */
public class CircleMulitPicViewHolder extends BaseViewHolder<Map<String,Object>> {
    private ImageView circlePic;
    private TextView circleName;
    private TextView passTime;
    /**
     * Shown only when the item carries a usable TOP_TIME value, as decided in setData.
     */
    private TextView dingnigefei;
    public RelativeLayout forwardRl;
    private ImageView forwardImg;

    private RelativeLayout praiseRl;
    private ImageView praiseImg;
    private TextView praiseValue;
    private TextView praiseAmTv;

    private RelativeLayout comment_rl;
    private ImageView comment_img;
    private TextView comment_value;

    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private ImageView pic4;
    private ImageView pic5;
    private ImageView pic6;
    private ImageView pic7;
    private ImageView pic8;
    private ImageView pic9;
    private LinearLayout pic_frame_1;
    private LinearLayout pic_frame_2;
    private LinearLayout pic_frame_3;
    private TextView content;

    private RelativeLayout info_frame;
    private RelativeLayout content_frame;

    private RelativeLayout admin_frame;
    private TextView admin_del_tv;
    private TextView admin_shield_tv;

    /**
     * Window size in pixels, refreshed by getScreen at the start of each bind; only the width
     * feeds the picture cell size.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * The hosting activity, used for resources, Glide requests, the login and admin checks,
     * confirm dialogs and launching other screens.
     */
    private BaseActivity mContext;
    private SparseArray<Integer> mPositionsAndStates;
    /**
     * Side length in pixels of the inline link icons. It stays -1 until setData reads the
     * dimension, and imageGetterResource needs the real value before Html.fromHtml runs.
     */
    private int expression_wh = -1;

    /**
     * Inflates the row layout through the superclass, keeps the activity and the shared state
     * array, then looks up all child views once so each later bind can reuse them.
     */
    public CircleMulitPicViewHolder(ViewGroup parent, BaseActivity context, SparseArray<Integer> positionsAndStates) {
        super(parent, R.layout.item_circle_mulit_pic_layout);
        mContext = context;
        mPositionsAndStates = positionsAndStates;
        initView();
    }

    /**
     * Runs on each bind with one post map. The listeners installed below capture this map, which
     * is the object the adapter finds with getPosition, so writes to it in callbacks change the
     * adapter's own item.
     */
    @Override
    public void setData(final Map<String, Object> data) {
        // The screen width must be current before the picture cell size is computed further down.
        getScreen();
        // Read before any Html.fromHtml call below, because imageGetterResource sizes the icons
        // from this value; the float dimension is truncated to whole pixels.
        expression_wh = (int) (mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh));
        // Captured by every picture click handler to report a view of this article.
        final String articleKey = StringHelper.convertToString(data.get("ARTICLE_KEY"));
        final String circleImg = StringHelper.convertToString(data.get("COMMUNITY_IMG"));
        // An empty image value loads the default drawable directly; any other value is loaded as a
        // URL, with the same drawable as placeholder and error image.
        if ("".equals(circleImg)){
            Glide.with(mContext).load(R.drawable.default_image).into(circlePic);
        }else{
            Glide.with(mContext).load(circleImg).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(circlePic);
        }


        final String circleNameStr=StringHelper.convertToString(data.get("COMMUNITY_NAME"));
        // The name is inserted into a format string and coloured from offset 3 for its own length,
        // which lines up only if the format puts exactly three characters before the placeholder.
        // For a five-character name the coloured span covers offsets 3 to 8.
        String circleNameStr1 = mContext.getResources().getString(R.string.circle_from_txt, circleNameStr);
        SpannableString ss = new SpannableString(circleNameStr1);
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_255_92_92)),3,circleNameStr.length()+3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        circleName.setText(ss);

        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        // A blank value and the literal text "null" both hide the top badge; any other value shows
        // it.
        if(StringHelper.isNotBlank(topTime) && !topTime.equals("null")){
            dingnigefei.setVisibility(View.VISIBLE);
        }else{
            dingnigefei.setVisibility(View.GONE);
        }

        String passTimeStr = StringHelper.convertToString(data.get("CREATE_TIME"));
        // The raw CREATE_TIME value is converted to display text by TimerConversStrHelper before
        // it is shown.
        passTimeStr = TimerConversStrHelper.getTimeStr(passTimeStr);
        passTime.setText(passTimeStr);

        String contentStr=StringHelper.convertToString(data.get("TEXT_CONTENT"));
        // The matcher scans the original text and the result is built in sb.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links= new ArrayList<Link>();
        // Counts the URLs found so far and keeps the labels distinct: the first gets no number,
        // the second gets 1, the third gets 2, and so on, each label ending in a space.
        int linkNum=0;
        while (matcher.find()){
            String url = matcher.group();
            String linkName="查看链接 ";
            if (linkNum>0){
                linkName="查看链接"+linkNum+" ";
            }
            // The URL found is replaced, prefixed with the "[#999]" marker that msgConvert later
            // turns into an image tag.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            // Each label becomes a Link that carries only its text and the highlight colour; these
            // are handed to LinkBuilder once the text is set.
            Link link = new Link(linkName);
            link.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(link);
            linkNum++;
        }
        // Copies the text after the last URL, which would be lost without this call. When nothing
        // matched, sb receives the whole original text.
        matcher.appendTail(sb);
        contentStr = sb.toString();
        // Rich text is built only when at least one URL was replaced. Otherwise the text is shown
        // as is, keeping its newlines and any angle brackets literal.
        if (links.size()>0){
            // Order matters here. htmlEncode escapes the user's own markup first, so only the tags
            // that msgConvert adds become images, and the [#999] marker contains no character that
            // htmlEncode changes, so it survives to be replaced. Newlines become <br> because
            // Html.fromHtml treats a raw newline as plain whitespace. Example: "see URL\nok" with
            // URL matched becomes "see [#999]查看链接 \nok", then "see <img src="ID" />查看链接 <br>ok".
            Spanned spanned = Html.fromHtml(msgConvert(TextUtils.htmlEncode(contentStr)).replace("\n", "<br>"),imageGetterResource,null);
            // Html.fromHtml is typed to return Spanned. The swap below needs a mutable builder, so
            // it runs only when the result is a SpannableStringBuilder; otherwise the plain
            // ImageSpans stay.
            if (spanned instanceof SpannableStringBuilder){
                ImageSpan[] imageSpans = spanned.getSpans(0,spanned.length(),ImageSpan.class);
                for (ImageSpan imageSpan : imageSpans) {
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);
                    Drawable d = imageSpan.getDrawable();
                    // Each icon span is replaced by a StickerSpan over the same range, with the
                    // same drawable and baseline alignment; the new span is added before the old
                    // one is removed.
                    StickerSpan newImageSpan = new StickerSpan(d,ImageSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) spanned).setSpan(newImageSpan,start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                }
            }
            // The text is set first, and LinkBuilder is then applied to the TextView with the
            // labels collected in the loop above.
            content.setText(spanned);
            LinkBuilder.on(content)
                    .addLinks(links)
                    .build();
        }else{
            content.setText(contentStr);
        }

        // IMG_LIST is expected to hold a List of URL strings. imgList keeps the unmodified URLs as
        // an ArrayList for PhotoPreview, so the preview opens the full images, while picListNew
        // below holds resized copies for the grid.
        final List<String> picList= (List<String>) data.get("IMG_LIST");
        final ArrayList<String> imgList = new ArrayList<>();
        for (String picUrl :
                picList) {
            imgList.add(picUrl);
        }

        // Three cells share the screen width minus 48 dp. Example: 1080 px wide at density 3 gives
        // 48 dp = 144 px, so each cell is (1080 - 144) / 3 = 312 px square.
        int xxWidth = (screenWidth - DisplayUtil.dip2px(mContext,48)) / 3;
        // Cells are sized row by row, only for lists of at most nine pictures. Rows the list does
        // not reach keep their earlier layout params, and those cells are hidden below.
        if(picList.size()<=9){
            android.view.ViewGroup.LayoutParams lp = pic1.getLayoutParams();
            lp.width = xxWidth;
            lp.height = xxWidth;
            pic1.setLayoutParams(lp);
            android.view.ViewGroup.LayoutParams lp2 = pic2.getLayoutParams();
            lp2.width = xxWidth;
            lp2.height = xxWidth;
            pic2.setLayoutParams(lp2);
            android.view.ViewGroup.LayoutParams lp3 = pic3.getLayoutParams();
            lp3.width = xxWidth;
            lp3.height = xxWidth;
            pic3.setLayoutParams(lp3);
        }
        // The second row is sized only when there are four to nine pictures.
        if(picList.size()>3 && picList.size()<=9){
            android.view.ViewGroup.LayoutParams lp4 = pic4.getLayoutParams();
            lp4.width = xxWidth;
            lp4.height = xxWidth;
            pic4.setLayoutParams(lp4);
            android.view.ViewGroup.LayoutParams lp5 = pic5.getLayoutParams();
            lp5.width = xxWidth;
            lp5.height = xxWidth;
            pic5.setLayoutParams(lp5);
            android.view.ViewGroup.LayoutParams lp6 = pic6.getLayoutParams();
            lp6.width = xxWidth;
            lp6.height = xxWidth;
            pic6.setLayoutParams(lp6);
        }
        // The third row is sized only when there are seven to nine pictures.
        if(picList.size()>6 && picList.size()<=9){
            android.view.ViewGroup.LayoutParams lp7 = pic7.getLayoutParams();
            lp7.width = xxWidth;
            lp7.height = xxWidth;
            pic7.setLayoutParams(lp7);
            android.view.ViewGroup.LayoutParams lp8 = pic8.getLayoutParams();
            lp8.width = xxWidth;
            lp8.height = xxWidth;
            pic8.setLayoutParams(lp8);
            android.view.ViewGroup.LayoutParams lp9 = pic9.getLayoutParams();
            lp9.width = xxWidth;
            lp9.height = xxWidth;
            pic9.setLayoutParams(lp9);
        }
        // Grid images ask the server for a fill resize to the cell size through an OSS image
        // process query. With a 312-pixel cell the suffix is
        // ?x-oss-process=image/resize,m_fill,h_312,w_312.
        String tailStr = "?x-oss-process=image/resize,m_fill,h_"+xxWidth+",w_"+xxWidth;
        List<String> picListNew = new ArrayList<String>();
        for (int i = 0; i < picList.size(); i++) {
            picListNew.add(picList.get(i)+tailStr);
        }
        // Everything is hidden first because the row view is reused; the branches below then show
        // only the cells that the count needs. Frame 1 stays visible in all cases.
        pic_frame_1.setVisibility(View.VISIBLE);
        pic_frame_2.setVisibility(View.GONE);
        pic_frame_3.setVisibility(View.GONE);
        pic1.setVisibility(View.GONE);
        pic2.setVisibility(View.GONE);
        pic3.setVisibility(View.GONE);
        pic4.setVisibility(View.GONE);
        pic5.setVisibility(View.GONE);
        pic6.setVisibility(View.GONE);
        pic7.setVisibility(View.GONE);
        pic8.setVisibility(View.GONE);
        pic9.setVisibility(View.GONE);
        // Counts of 0, 1 and above 9 match no branch, so all nine cells stay hidden. Two and three
        // pictures use the first row only.
        if (picList.size() == 2) {
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.GONE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
        } else if (picList.size() == 3) {
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
        } else if (picList.size() == 4) {
            // Four pictures form a 2 by 2 grid using pic1, pic2, pic4 and pic5, with pic3 and pic6
            // hidden. For this reason the pic4 and pic5 click handlers use preview indexes 2 and 3
            // when there are four pictures.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.GONE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.GONE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(mContext).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
        } else if (picList.size() == 5) {
            // Five pictures fill the first row and the first two cells of the second row.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.GONE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(mContext).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(mContext).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
        } else if (picList.size() == 6) {
            // Six pictures fill two full rows.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(mContext).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(mContext).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(mContext).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
        } else if (picList.size() == 7) {
            // Seven to nine pictures open the third row and fill it from left to right.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic_frame_3.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.GONE);
            pic9.setVisibility(View.GONE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(mContext).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(mContext).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(mContext).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
            Glide.with(mContext).load(picListNew.get(6)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic7);

        } else if (picList.size() == 8) {
            pic_frame_2.setVisibility(View.VISIBLE);
            pic_frame_3.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.VISIBLE);
            pic9.setVisibility(View.GONE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(mContext).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(mContext).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(mContext).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
            Glide.with(mContext).load(picListNew.get(6)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic7);
            Glide.with(mContext).load(picListNew.get(7)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic8);
        }else if (picList.size() == 9) {
            pic_frame_2.setVisibility(View.VISIBLE);
            pic_frame_3.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.VISIBLE);
            pic9.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(mContext).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(mContext).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(mContext).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(mContext).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(mContext).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
            Glide.with(mContext).load(picListNew.get(6)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic7);
            Glide.with(mContext).load(picListNew.get(7)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic8);
            Glide.with(mContext).load(picListNew.get(8)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic9);
        }



        // An isPraise of "00A" draws the liked icon and highlight colour; any other value,
        // including empty, draws the plain state.
        final String isPraise = StringHelper.convertToString(data.get("isPraise"));
        if("00A".equals(isPraise)){
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        }else{
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }

        // Both counts are shown exactly as they appear in the map, with no formatting.
        String praiseStr=StringHelper.convertToString(data.get("PRAISE_COUNT"));
        praiseValue.setText(praiseStr);

        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));
        comment_value.setText(commentCount);

        // The admin controls need both a non-blank user id and the activity's admin flag.
        if(StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()){
            admin_frame.setVisibility(View.VISIBLE);
        }else{
            admin_frame.setVisibility(View.GONE);
        }

        // Values other than "00A" and "00B" clear the button text and show the content in the
        // normal colour.
        String reviewState = StringHelper.convertToString(data.get("REVIEW_STATE"));
        // Under "00A" the button offers to shield the post, and under "00B" it offers to lift the
        // shield. Only admins see "00B" content in the alternate colour.
        if("00A".equals(reviewState)){
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }else if("00B".equals(reviewState)){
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

        // Delete asks for confirmation first, then sends the status update with "00B" in the fifth
        // argument and blank values in the status slots used by shielding. The row is removed only
        // when the server reports success.
        admin_del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        // The row is looked up by its map when the response arrives, and is removed
                        // from the adapter without waiting for a rebind.
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(), mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), "","00B",  "", new MapResponseCallBack() {
                            @Override
                            public void onSuccess(Map resMap) {
                                // When no adapter owns the holder, removal is skipped but the
                                // server message is still shown.
                                CircleIndexAdapter adapter = (CircleIndexAdapter) getOwnerAdapter();
                                if(adapter!=null){
                                    // getPosition looks up this map object; a negative result
                                    // means the item is no longer in the adapter, so nothing is
                                    // removed.
                                    int position = adapter.getPosition(data);
                                    if(position>=0){
                                        adapter.remove(position);
                                    }
                                }
                                String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(String msg) {
                                // On failure the row stays and the message passed to the callback
                                // is shown.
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
                // reviewState is the value captured when the row was bound, so the target is the
                // opposite of what the row shows: "00A" goes to "00B" and "00B" goes back to
                // "00A". Any other state sends an empty status.
                final String newStatus;
                if("00A".equals(reviewState)){
                    newStatus = "00B";
                }else if("00B".equals(reviewState)){
                    newStatus = "00A";
                }else{
                    newStatus = "";
                }
                // The prompt wording is also chosen from the captured state; a state that is
                // neither value gets the lift-shield wording.
                mContext.showConfirm(new BaseActivity.ConfirmInterface() {
                    @Override
                    public void confirm() {
                        // Unlike delete, the new status goes in the fourth argument and "00C" in
                        // the sixth.
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(), mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")), newStatus, "",  "00C", new MapResponseCallBack() {
                            @Override
                            public void onSuccess(Map resMap) {
                                CircleIndexAdapter adapter = (CircleIndexAdapter) getOwnerAdapter();
                                if(adapter!=null){
                                    int position = adapter.getPosition(data);
                                    // The map is changed in place before the adapter update, so
                                    // the next bind reads the new REVIEW_STATE.
                                    data.put("REVIEW_STATE", newStatus);
                                    if (position >= 0) {
                                        adapter.update(data, position);
                                        // The item index is shifted by the adapter's header count
                                        // to get the list position. The rebind runs setData again,
                                        // which refreshes the button text and installs a listener
                                        // built on the new state; without it the listener would
                                        // keep toggling from the old state.
                                        adapter.notifyItemChanged(adapter.getHeaderCount() + position);
                                    }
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
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");
            }
        });

        // The content frame, the comment area and the content text each open the detail screen
        // with the whole map serialised to JSON under the "data" extra.
        content_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);
            }
        });

        praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank user id sends the user to login instead of praising.
                if(StringHelper.isBlank(mContext.getUserId_2())){
                    mContext.toLogin(mContext);
                }else{
                    final String isPraise = StringHelper.convertToString(data.get("isPraise"));
                    final String type;
                    // The request type is the opposite of the current state: a liked post ("00A")
                    // sends "00B" to withdraw, and anything else sends "00A".
                    if("00A".equals(isPraise)){
                        type = "00B";
                    }else{
                        type = "00A";
                    }
                    // The count shown right away is computed locally and clamped at zero. Example:
                    // PRAISE_COUNT 5 and not liked gives type "00A" and count 6; liked with count
                    // 0 gives "00B" and -1, which is shown as 0.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if("00A".equals(type)){
                        count++;
                    }else{
                        count--;
                    }
                    if(count<0){
                        count = 0;
                    }
                    // Clicks stay blocked until a callback turns them back on, so a second tap
                    // cannot send a request before the first one settles. praise() updates the
                    // icon and count before the network call is made.
                    praiseRl.setClickable(false);
                    praise(type, count+"");

                    // The request carries the user id, the article key, the cached longitude and
                    // latitude as strings, and the type.
                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(), StringHelper.convertToString(data.get("ARTICLE_KEY")), Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"",  type, new MapResponseCallBack() {
                        @Override
                        public void onSuccess(Map resMap) {
                            praiseRl.setClickable(true);
                            StringHelper.convertToString(resMap.get("res_msg"));
                            // The server count in data.praiseCount is stored in the map, but the
                            // row keeps showing the locally computed count until it is bound
                            // again.
                            Map resMapData= (Map) resMap.get("data");
                            int praiseCount= StringHelper.convertToInt(resMapData.get("praiseCount"));
                            CircleIndexAdapter adapter = (CircleIndexAdapter) getOwnerAdapter();
                            if(adapter!=null){
                                int position = adapter.getPosition(data);
                                // The map is updated in place and the adapter is told not to
                                // notify, so the row is not redrawn while the animation started by
                                // praise() plays. Notifications are turned back on straight after
                                // the update.
                                data.put("isPraise", type);
                                data.put("PRAISE_COUNT", praiseCount);
                                if(position>=0){
                                    adapter.setNotifyOnChange(false);
                                    adapter.update(data, position);
                                    adapter.setNotifyOnChange(true);
                                }
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            praiseRl.setClickable(true);
                            // Failure restores the earlier look from the pre-click isPraise and
                            // the unchanged PRAISE_COUNT, since only a success writes to the map.
                            praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }

                        // Network errors restore the row the same way, but show a fixed
                        // network-error message instead of text from the server.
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

        // The circle header opens that circle's post list, passing COMMUNITY_ID as "key" and
        // COMMUNITY_NAME as "name".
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

        pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picture tap first reports a view of the article with a null callback, so
                // the result is ignored. It then opens the preview over all the original URLs at
                // the tapped picture's index, animating from that cell.
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(0)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic1);
            }
        });
        pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(1)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic2);
            }
        });
        pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(2)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic3);
            }
        });
        pic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With four pictures this cell shows the third image (index 2), because pic3 is
                // hidden in the 2 by 2 layout; otherwise it shows the fourth image.
                if (picList.size()==4) {
                    IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(2)
                            .setCancelable(true)
                            .startForAnamition(mContext, pic4);
                }else {
                    IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(3)
                            .setCancelable(true)
                            .startForAnamition(mContext, pic4);
                }
            }
        });
        pic5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With four pictures this cell shows index 3 for the same 2 by 2 reason; otherwise
                // it shows index 4.
                if (picList.size()==4) {
                    IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(3)
                            .setCancelable(true)
                            .startForAnamition(mContext, pic5);
                }else {
                    IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", null);
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(4)
                            .setCancelable(true)
                            .startForAnamition(mContext, pic5);
                }
            }
        });
        // From pic6 onward the index is fixed, because these cells are shown only for six or more
        // pictures, where the grid has no gaps.
        pic6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"",  null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(5)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic6);
            }
        });
        pic7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"",  null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(6)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic7);
            }
        });
        pic8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"",  null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(7)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic8);
            }
        });
        pic9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IcityClient.getInstance().circleView(mContext.getUserId_2(), articleKey, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"",  null);
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(8)
                        .setCancelable(true)
                        .startForAnamition(mContext,pic9);
            }
        });

    }

    /**
     * Sets the praise look for the given state and shows count exactly as given. For "00A" it
     * reveals the +1 text, runs its 600 ms animation and a 500 ms scale on the icon, and
     * highlights the count. Any other value switches back to the plain icon and grey count with no
     * animation.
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
     * Called once from the constructor; setData and the listeners assume that all these fields are
     * already set.
     */
    private void initView(){
        circlePic=$(R.id.circle_pic);
        circleName=$(R.id.circle_name);
        passTime=$(R.id.pass_time);
        dingnigefei=$(R.id.dingnigefei);
        forwardRl=$(R.id.forward_rl);
        forwardImg=$(R.id.forward_img);

        praiseRl=$(R.id.praise_rl);
        praiseImg=$(R.id.praise_img);
        praiseValue=$(R.id.praise_value);
        praiseAmTv = $(R.id.praise_am_tv);

        comment_rl=$(R.id.comment_rl);
        comment_img=$(R.id.comment_img);
        comment_value=$(R.id.comment_value);

        pic1=$(R.id.pic1);
        pic2=$(R.id.pic2);
        pic3=$(R.id.pic3);
        pic4=$(R.id.pic4);
        pic5=$(R.id.pic5);
        pic6=$(R.id.pic6);
        pic7=$(R.id.pic7);
        pic8=$(R.id.pic8);
        pic9=$(R.id.pic9);
        pic_frame_1 = $(R.id.pic_frame_1);
        pic_frame_2 = $(R.id.pic_frame_2);
        pic_frame_3 = $(R.id.pic_frame_3);

        content=$(R.id.content);
        info_frame=$(R.id.info_frame);
        content_frame=$(R.id.content_frame);

        admin_frame=$(R.id.admin_frame);
        admin_del_tv = $(R.id.admin_del_tv);
        admin_shield_tv = $(R.id.admin_shield_tv);
    }

    /**
     * Reads the activity's default display on each bind, so a change in window size is picked up
     * the next time a row is bound.
     */
    private void getScreen(){
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * Html.fromHtml calls this for each img tag. The source is the decimal drawable id written by
     * msgConvert; the user text was HTML-escaped first, so no other img tag reaches here and
     * parseInt receives a number.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
            // The icons are square, expression_wh pixels on each side, which is why setData sets
            // that field before it builds the text.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    /**
     * 将链接占位符 [#999] 替换为图片标签，供 Html.fromHtml 解析成富文本
     */
    private String msgConvert(String content){
        final String IMG_ASSETS_PREFIX = "<img src=\"";
        String face = "[#999]";
        // The resource id goes into src as a plain number so that imageGetterResource can parse it
        // back.
        int id = R.drawable.circle_link_icon;
        // Replaces every marker, one for each URL found, and leaves the rest of the escaped text
        // unchanged.
        content = content.replace(face, IMG_ASSETS_PREFIX + id + "\" />");
        return content;
    }

}
