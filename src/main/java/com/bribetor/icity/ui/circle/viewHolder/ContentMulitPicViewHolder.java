/*
 * Binds one feed entry, a map of string keys, into a list row. The row shows the avatar, nickname,
 * time, and text in which each URL is swapped for a labelled link icon. It also shows a grid of up
 * to nine thumbnails, the location, praise and comment counts, and admin controls. initView looks
 * up the views once, and setData then fills them on every bind and attaches click listeners. The
 * listeners open other screens or call IcityClient to delete, shield or praise. Network callbacks
 * write their results back into the same map and hand it to the owning CircleContentListAdapter,
 * so the next bind sees the new values.
 */
package com.bribetor.icity.ui.circle.viewHolder;

import android.content.Context;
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
import android.widget.LinearLayout;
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

import me.iwf.photopicker.PhotoPreview;

/**
 * Row holder for a post with several pictures. The layout is item_content_mulit_pic_layout, and
 * the bound item is the raw response map for one article.
 */
public class ContentMulitPicViewHolder extends BaseViewHolder<Map<String,Object>> {
    /**
     * Used as the Context for Glide, resources and intents. It also supplies the logged-in user
     * id, admin flag, confirm dialog, login screen and window metrics.
     */
    private BaseActivity mContext;

    private ImageView circlePic;
    private RelativeLayout user_info_frame;
    private TextView circleName;
    private TextView dingnigefei;
    private TextView passTime;

    private TextView content;
    private RelativeLayout content_frame;// 点击会跳转到咨询文章的详情页
    /**
     * Public, so code outside this holder can reach this view and forwardRl directly. Nothing in
     * this class sets a listener on either one.
     */
    public RelativeLayout more_frame;
    private RelativeLayout admin_frame;
    private TextView admin_shield_tv;
    private TextView admin_del_tv;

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

    private TextView locationValue;

    public RelativeLayout forwardRl;
    private ImageView forwardImg;
    private RelativeLayout praiseRl;
    private ImageView praiseImg;
    private TextView praiseValue;
    private RelativeLayout comment_rl;
    private ImageView comment_img;
    private TextView comment_value;

    /**
     * Floating text that praise() animates when a like is added.
     */
    private TextView praiseAmTv;
    private SparseArray<Integer> mPositionsAndStates;

    /**
     * Pixel size of the square link icon drawn inside the text. It is -1 until setData reads it
     * from chat_expression_wh. setData reads it before calling Html.fromHtml, so the image getter
     * always sees the real size.
     */
    private int expression_wh = -1;
    private int screenWidth;
    private int screenHeight;

    /**
     * Image getter for Html.fromHtml. The "src" of each img tag is not a path but a drawable
     * resource id written as decimal text by msgConvert.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            // parseInt throws NumberFormatException if an img src is not a decimal number. Only
            // msgConvert produces img tags here, and it always writes an id.
            int rId = Integer.parseInt(source);
            Context c = mContext.getApplicationContext();
            Drawable drawable = c.getResources().getDrawable(rId);
            // Square bounds are needed because a Drawable with empty bounds draws nothing inside
            // an ImageSpan.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    /**
     * The holder inflates its own layout through the BaseViewHolder constructor.
     * mPositionsAndStates is stored as given.
     */
    public ContentMulitPicViewHolder(ViewGroup parent, BaseActivity context,
                                     SparseArray<Integer> mPositionsAndStates) {
        super(parent, R.layout.item_content_mulit_pic_layout);
        this.mContext = context;
        this.mPositionsAndStates = mPositionsAndStates;
        // Views must be found before the first setData, because every bind writes into these
        // fields.
        initView();
    }

    /**
     * Rebinds every view from the map on each call and replaces every click listener. The
     * listeners capture this map and the values read here, so a recycled row always acts on the
     * item it is currently showing. Keys read include ARTICLE_KEY, HEAD_IMG, USER_NICK, TOP_TIME,
     * CREATE_TIME, TEXT_CONTENT, IMG_LIST, ADDRESS, isPraise, PRAISE_COUNT, COMMENT_COUNT,
     * REVIEW_STATE and USER_ID.
     */
    @Override
    public void setData(final Map<String, Object> data) {



        // Screen width is read again on each bind and feeds the thumbnail size below.
        getScreen();

        Context c = mContext.getApplicationContext();
        // Set before the text is parsed, because imageGetterResource reads this value during
        // Html.fromHtml.
        expression_wh = (int) (c.getResources()
                .getDimension(R.dimen.chat_expression_wh));

        // Captured for the picture listeners, which pass it to showLargeImageView for the view
        // report.
        final String articleKey = StringHelper.convertToString(data
                .get("ARTICLE_KEY"));

        String circleImg = StringHelper.convertToString(data.get("HEAD_IMG"));
        if ("".equals(circleImg)) {// 如果返回路径为空使用默认
            Glide.with(mContext)
                    .load(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(circlePic);
        } else {
            // With a real URL, the default photo also serves as the placeholder while loading.
            // Both branches crop the image to a circle.
            Glide.with(mContext)
                    .load(circleImg).placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(circlePic);
        }
        // 隐藏昵称中的手机号

        String circleNameStr = StringHelper.convertToString(data.get("USER_NICK"));
        // The masking helper runs only on non-blank names. A blank name is shown as the converted
        // empty text.
        if(StringHelper.isNotBlank(circleNameStr))
            circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
        circleName.setText(circleNameStr);

        // 是否显示顶格符
        String topTime = StringHelper.convertToString(data.get("TOP_TIME"));
        // The literal text "null" is treated like a missing value. A field holding null can arrive
        // as that string after conversion.
        if (StringHelper.isNotBlank(topTime) && !topTime.equals("null"))
            dingnigefei.setVisibility(View.VISIBLE);
        else
            dingnigefei.setVisibility(View.GONE);

        String passTimeStr = StringHelper.convertToString(data
                .get("CREATE_TIME"));
        // CREATE_TIME is turned into display text by TimerConversStrHelper before it is shown.
        passTimeStr = TimerConversStrHelper.getTimeStr(passTimeStr);
        passTime.setText(passTimeStr);

        String contentStr = StringHelper.convertToString(data.get("TEXT_CONTENT"));

        // Each URL in the text is replaced by a marker plus a numbered label. A matching Link
        // object is collected for each label, so LinkBuilder can later colour that label text.
        Matcher m = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();

        List<Link> links = new ArrayList<Link>();
        int linkNum = 0;
        while (m.find()) {
            String url = m.group();// 得到Url地址

            // Labels are numbered by match order: the first URL gets "查看链接 ", then "查看链接1 ",
            // "查看链接2 " and so on. The trailing space keeps each label text unique, so a Link for
            // one label does not match inside another.
            String linkName = "查看链接 ";
            if (linkNum > 0)
                linkName = "查看链接" + linkNum + " ";

            // Only this match is swapped, and the result is built in sb, so a URL that appears
            // twice gets a label each time.
            m.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            // The Link text must equal the label written into sb exactly, because LinkBuilder
            // finds spans by that text in the TextView.
            Link github = new Link(linkName);
            github.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            links.add(github);

            linkNum++;
        }
        // Copies the text after the last URL, or the whole text if there were no matches, so
        // nothing after the final link is lost.
        m.appendTail(sb);
        contentStr = sb.toString();

        // Only text that had a URL goes through the HTML path. Text without links is set as plain
        // characters, so no HTML escaping or marker handling applies to it.
        if (links.size() > 0) {
            // msgConvert escapes the user text and turns each "[#999]" marker into an img tag.
            // Newlines become br tags because Html.fromHtml collapses raw line breaks into spaces.
            Spanned spanned = Html.fromHtml(msgConvert(contentStr).replace("\n", "<br>"), imageGetterResource, null);

            // Each ImageSpan that Html.fromHtml made for a link icon is swapped for a StickerSpan
            // over the same character range with the same drawable. The cast to
            // SpannableStringBuilder is needed to add and remove spans. If fromHtml returned
            // another Spanned type, the plain ImageSpans would stay.
            if (spanned instanceof SpannableStringBuilder) {   //动态图片处理
                ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                for (ImageSpan span : imageSpans) {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);
                    Drawable d = span.getDrawable();
                    // The new span is set before the old one is removed, and it uses the range
                    // read from the ImageSpan. Reversing the order would lose the range.
                    StickerSpan sticker = new StickerSpan(d, ImageSpan.ALIGN_BASELINE);

                    ((SpannableStringBuilder)spanned).setSpan(sticker, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ((SpannableStringBuilder)spanned).removeSpan(span);
                }

            }

            content.setText(spanned);
            LinkBuilder.on(content).addLinks(links).build();
        } else {
            // Text without URLs keeps any literal "[#999]" as typed, since msgConvert is not
            // called.
            content.setText(contentStr);
        }


        // IMG_LIST is cast without a check and then iterated. The map must hold a List of URL
        // strings under this key.
        final List<String> picList = (List<String>) data.get("IMG_LIST");

        // Copy of the original URLs without the resize suffix, used for the full-screen preview.
        final ArrayList<String> imgList = new ArrayList<>();
        for(String string : picList){
            imgList.add(string);
        }

        // 缩略图显示
        int xxWidth = (screenWidth - DisplayUtil.dip2px(mContext, 48)) / 3;
        // Thumbnail side length is a third of the screen width after 48 dp of margins. For
        // example, on a 1080 px screen where 48 dp is 144 px, that gives (1080 - 144) / 3 = 312
        // px. Each row of three cells is sized only when the picture count reaches that row; the
        // first row is sized for any count up to nine.
        if (picList.size() <= 9) {
            ViewGroup.LayoutParams params1 = pic1.getLayoutParams();
            params1.width = xxWidth;
            params1.height = xxWidth;
            pic1.setLayoutParams(params1);
            ViewGroup.LayoutParams params2 = pic2.getLayoutParams();
            params2.width = xxWidth;
            params2.height = xxWidth;
            pic2.setLayoutParams(params2);
            ViewGroup.LayoutParams params3 = pic3.getLayoutParams();
            params3.width = xxWidth;
            params3.height = xxWidth;
            pic3.setLayoutParams(params3);
        }

        // The second row (pic4 to pic6) is sized for four to nine pictures.
        if (picList.size() > 3 && picList.size() <= 9) {
            ViewGroup.LayoutParams params4 = pic4.getLayoutParams();
            params4.width = xxWidth;
            params4.height = xxWidth;
            pic4.setLayoutParams(params4);
            ViewGroup.LayoutParams params5 = pic5.getLayoutParams();
            params5.width = xxWidth;
            params5.height = xxWidth;
            pic5.setLayoutParams(params5);
            ViewGroup.LayoutParams params6 = pic6.getLayoutParams();
            params6.width = xxWidth;
            params6.height = xxWidth;
            pic6.setLayoutParams(params6);
        }

        // The third row (pic7 to pic9) is sized for seven to nine pictures.
        if (picList.size() > 6 && picList.size() <= 9) {
            ViewGroup.LayoutParams params7 = pic7.getLayoutParams();
            params7.width = xxWidth;
            params7.height = xxWidth;
            pic7.setLayoutParams(params7);
            ViewGroup.LayoutParams params8 = pic8.getLayoutParams();
            params8.width = xxWidth;
            params8.height = xxWidth;
            pic8.setLayoutParams(params8);
            ViewGroup.LayoutParams params9 = pic9.getLayoutParams();
            params9.width = xxWidth;
            params9.height = xxWidth;
            pic9.setLayoutParams(params9);
        }
        // Each thumbnail URL gets a query string asking for an image of xxWidth by xxWidth. With
        // the 312 px example, every URL ends with h_312,w_312. This assumes the stored URLs carry
        // no query string of their own.
        String tailStr = "?x-oss-process=image/resize,m_fill,h_" + xxWidth + ",w_" + xxWidth;
        List<String> picListNew = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            picListNew.add(picList.get(i) + tailStr);
        }


        // Visibility is reset fully on each bind, because a recycled row may still show cells from
        // an item with more pictures. The first row is always visible, and rows two and three
        // start hidden.
        pic_frame_1.setVisibility(View.VISIBLE);// 行1
        pic_frame_2.setVisibility(View.GONE);// 行2
        pic_frame_3.setVisibility(View.GONE);// 行3

        // Every cell starts hidden, so with fewer than two or more than nine pictures no branch
        // below runs and every cell stays hidden.
        pic1.setVisibility(View.GONE);
        pic2.setVisibility(View.GONE);
        pic3.setVisibility(View.GONE);
        pic4.setVisibility(View.GONE);
        pic5.setVisibility(View.GONE);
        pic6.setVisibility(View.GONE);
        pic7.setVisibility(View.GONE);
        pic8.setVisibility(View.GONE);
        pic9.setVisibility(View.GONE);
        // Two and three pictures use one row, filled left to right from pic1.
        if (picList.size() == 2) {
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.GONE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);

            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);

        } else if (picList.size() == 3) {
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);

            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);

            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic3);

        } else if (picList.size() == 4) {
            // Four pictures form a two-by-two grid with pic1, pic2, pic4 and pic5, leaving pic3
            // and pic6 empty. Picture indexes 2 and 3 therefore go into pic4 and pic5, which the
            // pic4 and pic5 click listeners mirror.
            pic_frame_2.setVisibility(View.VISIBLE);// 行2

            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.GONE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.GONE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);

            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);

            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic4);

            Glide.with(mContext)
                    .load(picListNew.get(3))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic5);

        } else if (picList.size() == 5) {
            // From five pictures on, cells fill in reading order, so picture i goes into pic(i+1).
            pic_frame_2.setVisibility(View.VISIBLE);// 行2

            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.GONE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);

            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);

            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic3);

            Glide.with(mContext)
                    .load(picListNew.get(3))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic4);

            Glide.with(mContext)
                    .load(picListNew.get(4))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic5);

        } else if (picList.size() == 6) {
            pic_frame_2.setVisibility(View.VISIBLE);// 行2

            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);

            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);

            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic3);

            Glide.with(mContext)
                    .load(picListNew.get(3))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic4);

            Glide.with(mContext)
                    .load(picListNew.get(4))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic5);

            Glide.with(mContext)
                    .load(picListNew.get(5))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic6);

        } else if (picList.size() == 7) {
            // Seven to nine pictures also open the third row.
            pic_frame_2.setVisibility(View.VISIBLE);// 行2
            pic_frame_3.setVisibility(View.VISIBLE);// 行3

            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.GONE);
            pic9.setVisibility(View.GONE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);
            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);
            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic3);
            Glide.with(mContext)
                    .load(picListNew.get(3))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic4);
            Glide.with(mContext)
                    .load(picListNew.get(4))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic5);
            Glide.with(mContext)
                    .load(picListNew.get(5))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic6);
            Glide.with(mContext)
                    .load(picListNew.get(6))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic7);

        } else if (picList.size() == 8) {
            pic_frame_2.setVisibility(View.VISIBLE);// 行2
            pic_frame_3.setVisibility(View.VISIBLE);// 行3

            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.VISIBLE);
            pic9.setVisibility(View.GONE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);
            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);
            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic3);
            Glide.with(mContext)
                    .load(picListNew.get(3))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic4);
            Glide.with(mContext)
                    .load(picListNew.get(4))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic5);
            Glide.with(mContext)
                    .load(picListNew.get(5))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic6);
            Glide.with(mContext)
                    .load(picListNew.get(6))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic7);
            Glide.with(mContext)
                    .load(picListNew.get(7))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic8);

        } else if (picList.size() == 9) {
            pic_frame_2.setVisibility(View.VISIBLE);// 行2
            pic_frame_3.setVisibility(View.VISIBLE);// 行3

            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.VISIBLE);
            pic9.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(picListNew.get(0))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic1);
            Glide.with(mContext)
                    .load(picListNew.get(1))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic2);
            Glide.with(mContext)
                    .load(picListNew.get(2))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic3);
            Glide.with(mContext)
                    .load(picListNew.get(3))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic4);
            Glide.with(mContext)
                    .load(picListNew.get(4))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic5);
            Glide.with(mContext)
                    .load(picListNew.get(5))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic6);
            Glide.with(mContext)
                    .load(picListNew.get(6))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic7);
            Glide.with(mContext)
                    .load(picListNew.get(7))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic8);
            Glide.with(mContext)
                    .load(picListNew.get(8))
                    .placeholder(R.drawable.default_img2)
                    .error(R.drawable.default_img2)
                    .centerCrop()
                    .crossFade(500)
                    .into(pic9);
        }

        // The location text is always rewritten, so a recycled row does not keep the previous
        // item's address.
        String locationStr = StringHelper.convertToString(data.get("ADDRESS"));
        if ("".equals(locationStr))
            locationValue.setText("");
        else {
            locationValue.setText(locationStr);

        }


        // "00A" under isPraise is the liked state. Any other value, including a missing one, shows
        // the not-liked icon and grey count.
        String isPraise = StringHelper
                .convertToString(data.get("isPraise"));
        if ("00A".equals(isPraise)) { // 已点赞
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
        } else {// 未点赞
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));
        }
        // The count is shown as the map holds it. The praise click parses this same value as an
        // int.
        String praiseStr = StringHelper.convertToString(data.get("PRAISE_COUNT"));
        praiseValue.setText(praiseStr);

        String commentCount = StringHelper.convertToString(data.get("COMMENT_COUNT"));
        comment_value.setText(commentCount);


        // Admin controls appear only for a logged-in user whose activity reports admin rights.
        if (StringHelper.isNotBlank(mContext.getUserId_2()) && mContext.isAdmin()) {
            admin_frame.setVisibility(View.VISIBLE);
        } else {
            admin_frame.setVisibility(View.GONE);
        }
        // Final because the shield listener below reads it to choose the toggle direction and the
        // dialog text.
        final String reviewState = StringHelper
                .convertToString(data.get("REVIEW_STATE"));
        if ("00A".equals(reviewState)) {// 00A正常
            admin_shield_tv.setText("屏蔽");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        } else if ("00B".equals(reviewState)) {// 00B 屏蔽
            admin_shield_tv.setText("解除屏蔽");
            // A shielded post is drawn in the highlight colour only for admins. Other users see
            // the normal text colour.
            if (mContext.isAdmin())
                content.setTextColor(mContext.getResources().getColor(R.color.color_277_3_31));
            else {
                content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
            }
        } else {
            // Any state other than "00A" or "00B" blanks the shield button text.
            admin_shield_tv.setText("");
            content.setTextColor(mContext.getResources().getColor(R.color.color_68_71_72));
        }


        // Delete asks for confirmation first. On success the row is removed from the adapter by
        // its data map.
        admin_del_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mContext.showConfirm(new BaseActivity.ConfirmInterface() {

                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        // Sends the article key with "00B" in the fifth argument, while the shield
                        // action below sends its new state in the fourth argument and "00C" in the
                        // sixth. A failure only shows the server message and leaves the row in
                        // place.
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                "", "00B", "", new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String msg) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {


                                        // 動態刷新
                                        CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                        // The owning adapter can be null if the holder has been
                                        // detached. In that case only the toast is shown.
                                        if (adapter != null) {
                                            adapter.remove(data);
                                        }

                                        String msg = StringHelper.convertToString(resMap
                                                .get("res_msg"));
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


                // Toggles between "00A" and "00B". Any other current state leaves newStatus empty,
                // and that empty value is still sent on confirm.
                String newStatus = "";
                if ("00A".equals(reviewState))
                    newStatus = "00B";
                else if ("00B".equals(reviewState))
                    newStatus = "00A";

                // Copied into a final local so the anonymous callbacks can read it.
                final String finalNewStatus = newStatus;

                mContext.showConfirm(new BaseActivity.ConfirmInterface() {

                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        // The new review state goes in the fourth argument and "00C" in the sixth,
                        // unlike the delete call above.
                        IcityClient.getInstance().updataCircleArticleStatus(mContext.getUserId_2(),
                                mContext.getUserAccount(), StringHelper.convertToString(data.get("ARTICLE_KEY")),
                                finalNewStatus, "", "00C", new MapResponseCallBack() {
                                    @Override
                                    public void onFail(String msg) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Map resMap) {

                                        // 動態刷新
                                        CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                        if (adapter != null) {
                                            int position = adapter.getPosition(data);
                                            // The map is updated in place, so the rebind triggered
                                            // below reads the new REVIEW_STATE and swaps the
                                            // button text and colour.
                                            data.put("REVIEW_STATE", finalNewStatus);

                                            if (position >= 0) {
                                                adapter.update(data, position);
                                                // The data position does not count headers, but
                                                // notifyItemChanged takes an adapter position, so the
                                                // header count is added. Example: data position 2 with
                                                // one header gives adapter position 3.
                                                adapter.notifyItemChanged(position + adapter.getHeaderCount());
                                            }
                                        }

                                        String msg = StringHelper.convertToString(resMap
                                                .get("res_msg"));
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();


                                    }
                                });

                    }
                }, "00A".equals(reviewState) ? "确定要 屏蔽 该条评论吗" : "确定要 解除屏蔽 该条评论吗");

            }
        });

        // 跳转到内容详情页
        content_frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the detail screen with the whole map serialised as JSON under "data". The
                // comment area and text listeners below build the same intent.
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);

            }
        });

        praiseRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A guest is sent to login, and no praise request is made.
                if (StringHelper.isBlank(mContext.getUserId_2())) {
                    mContext.toLogin(mContext);
                } else {
                    String type;

                    // The state is read from the map at click time, not at bind time, so it
                    // reflects any praise that succeeded since the last bind.
                    final String isPraise = StringHelper
                            .convertToString(data.get("isPraise"));
                    if ("00A".equals(isPraise)) { // 已点赞
                        type = "00B";
                    } else {// 未点赞
                        type = "00A";
                    }
                    final String finalType = type;
                    // An optimistic count is shown before the server answers. For example, 5 not
                    // liked becomes 6, and 5 liked becomes 4. The map keeps the old count until
                    // success.
                    int count = StringHelper.convertToInt(data.get("PRAISE_COUNT"));
                    if ("00A".equals(finalType)) {
                        count += 1;
                    } else {
                        count -= 1;
                    }
                    // Unliking from a count of 0 would give -1, so the value is clamped to 0.
                    if (count < 0)
                        count = 0;

                    // Clicks are blocked until a callback runs, so a second tap cannot send a
                    // second request against the same unchanged map state.
                    praiseRl.setClickable(false);
                    // Updates the icon, colour and count right away. For a new like it also plays
                    // the animations.
                    praise(finalType, "" + count);
                    // 进行后台提交操作
                    IcityClient.getInstance().aooArticlePraise(mContext.getUserId_2(),
                            StringHelper.convertToString(data.get("ARTICLE_KEY")), Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"",
                            type, new MapResponseCallBack() {

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);

                                    // Rollback: re-enables the button and redraws the state from
                                    // the map, which still holds the pre-click isPraise and
                                    // PRAISE_COUNT. If the click was an unlike, the rollback
                                    // passes "00A" to praise(), so the like animation plays again.
                                    praiseRl.setClickable(true);
                                    // The map's count was never changed before success, so it is
                                    // the value to restore.
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, "网络异常，请稍后重试",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFail(String msg) {

                                    praiseRl.setClickable(true);
                                    praise(isPraise, StringHelper.convertToString(data.get("PRAISE_COUNT")));
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                public void onSuccess(Map resMap) {

                                    // On success the views already show the new state, so only the
                                    // map is updated. The server's praiseCount replaces the
                                    // optimistic guess.
                                    praiseRl.setClickable(true);
                                    String msg = StringHelper.convertToString(resMap
                                            .get("res_msg"));
                                    @SuppressWarnings("unchecked")
                                    Map<String, Object> retDataMap = (Map<String, Object>) resMap
                                            .get("data");

                                    // The "data" entry of the response is expected to be a map
                                    // that carries praiseCount.
                                    int praiseCount = StringHelper
                                            .convertToInt(retDataMap.get("praiseCount"));

                                    CircleContentListAdapter adapter = (CircleContentListAdapter) getOwnerAdapter();
                                    if (adapter != null) {
                                        int position = adapter.getPosition(data);

                                        // Written before the adapter update so later binds and the
                                        // serialised detail-screen data see the new like state.
                                        data.put("isPraise", finalType);
                                        data.put("PRAISE_COUNT", praiseCount);

                                        if (position >= 0) {
                                            // Notification is turned off around update, so the
                                            // list is not told to rebind this row. The views
                                            // praise() already set are kept.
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

        // The comment area opens the same detail screen as the content area.
        comment_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);

            }
        });

        // 跳转到内容详情页
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the text also opens the detail screen. Taps on link labels are handled
                // by the spans LinkBuilder added.
                Intent intent = new Intent();
                intent.setClass(mContext, ContentInfoActivity.class);
                intent.putExtra("data", JSONUtil.writeMapJSON(data));
                mContext.startActivity(intent);

            }
        });

        // 跳转到 个人主页
        user_info_frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The post author's USER_ID is passed under "key".
                Intent intent = new Intent();
                intent.setClass(mContext, PersonalHomepageActivity.class);
                intent.putExtra("key", StringHelper.convertToString(data
                        .get("USER_ID")));
                mContext.startActivity(intent);
            }
        });

        // Each thumbnail opens the preview at the index of the picture it shows, with the clicked
        // view as the start of the open animation.
        pic1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic1, 0, imgList, articleKey);
            }
        });

        pic2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic2, 1, imgList, articleKey);
            }
        });
        pic3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic3, 2, imgList, articleKey);
            }
        });
        pic4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In the four-picture grid, pic4 shows picture 2, not 3, because pic3 is left
                // empty.
                if (picList.size() == 4) {
                    showLargeImageView(pic4, 2, imgList, articleKey);
                } else {
                    showLargeImageView(pic4, 3, imgList, articleKey);
                }

            }
        });
        pic5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Likewise, pic5 shows picture 3 in the four-picture grid and picture 4 in every
                // other case.
                if (picList.size() == 4) {
                    showLargeImageView(pic5, 3, imgList, articleKey);
                } else {
                    showLargeImageView(pic5, 4, imgList, articleKey);
                }

            }
        });
        // pic6 and the later cells are only visible from six pictures up, so their index always
        // matches the cell order.
        pic6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic6, 5, imgList, articleKey);
            }
        });
        pic7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic7, 6, imgList, articleKey);
            }
        });
        pic8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic8, 7, imgList, articleKey);
            }
        });
        pic9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLargeImageView(pic9, 8, imgList, articleKey);
            }
        });

    }

    /**
     * Draws the praise controls for the given state. "00A" draws the liked look and plays the +1
     * float and the icon scale animations; any other value draws the not-liked look without
     * animation. setData uses this for the optimistic change and for rollback.
     */
    private void praise(String type, String count) {
        // 已点赞
        if ("00A".equals(type)) {
            // The floating text is made visible before its animator runs on it.
            praiseAmTv.setVisibility(View.VISIBLE);
            praiseImg.setBackgroundResource(R.drawable.icon_like_hover);
            AnimHelper.with(new PraiseAddOneAnimator()).duration(600).playOn(praiseAmTv);
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_255_92_92));
            AnimHelper.with(new PraiseScaleAnimator()).duration(500).playOn(praiseImg);

            praiseValue.setText(count);
        } else {

            // 未点赞
            praiseImg.setBackgroundResource(R.drawable.icon_like);
            // The not-liked branch does not hide praiseAmTv.
            praiseValue.setTextColor(mContext.getResources().getColor(R.color.color_165_165_165));

            praiseValue.setText(count);
        }

    }

    /**
     * Reports a view of the article and then opens the full-screen preview. The report passes a
     * null callback, so its result is not handled here.
     */
    private void showLargeImageView(View tagView, int index, ArrayList<String> imgList, String articleKey) {

        IcityClient.getInstance().circleView(mContext.getUserId_2(),
                articleKey,
                Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "",null);

        // The preview gets the original URLs from imgList, not the resized thumbnail URLs. It
        // opens at index, allows downloading, and animates from the tapped view.
        PhotoPreview.builder()
                .setPhotoPaths(imgList)
                .setCanDownload(true)
                .setCurrentItem(index)
                .setCancelable(true)
                .startForAnamition(mContext,tagView);

    }

    /**
     * Looks up every child view once through BaseViewHolder's $ helper. Each id must exist in
     * item_content_mulit_pic_layout, or the field stays null and the first bind fails.
     */
    private void initView() {
        circlePic = (ImageView) $(R.id.circle_pic);
        circleName = (TextView) $(R.id.circle_name);
        passTime = (TextView) $(R.id.pass_time);
        dingnigefei = (TextView) $(R.id.dingnigefei);

        locationValue = (TextView) $(R.id.location_value);

        // The nine cells sit in three LinearLayout rows of three, which setData shows or hides by
        // picture count.
        pic1 = (ImageView) $(R.id.pic1);
        pic2 = (ImageView) $(R.id.pic2);
        pic3 = (ImageView) $(R.id.pic3);
        pic4 = (ImageView) $(R.id.pic4);
        pic5 = (ImageView) $(R.id.pic5);
        pic6 = (ImageView) $(R.id.pic6);
        pic7 = (ImageView) $(R.id.pic7);
        pic8 = (ImageView) $(R.id.pic8);
        pic9 = (ImageView) $(R.id.pic9);
        pic_frame_1 = (LinearLayout) $(R.id.pic_frame_1);
        pic_frame_2 = (LinearLayout) $(R.id.pic_frame_2);
        pic_frame_3 = (LinearLayout) $(R.id.pic_frame_3);

        content = (TextView) $(R.id.content);
        user_info_frame = (RelativeLayout) $(R.id.user_info_frame);
        content_frame = (RelativeLayout) $(R.id.content_frame);
        admin_frame = (RelativeLayout) $(R.id.admin_frame);
        admin_del_tv = (TextView) $(R.id.admin_del_tv);
        admin_shield_tv = (TextView) $(R.id.admin_shield_tv);

        forwardRl = (RelativeLayout) $(R.id.forward_rl);
        forwardImg = (ImageView) $(R.id.forward_img);
        praiseRl = (RelativeLayout) $(R.id.praise_rl);
        praiseImg = (ImageView) $(R.id.praise_img);
        praiseValue = (TextView) $(R.id.praise_value);
        comment_rl = (RelativeLayout) $(R.id.comment_rl);
        comment_img = (ImageView) $(R.id.comment_img);
        comment_value = (TextView) $(R.id.comment_value);

        praiseAmTv = (TextView) $(R.id.praise_am_tv);

        more_frame = (RelativeLayout) $(R.id.more_frame);
    }

    // 獲取屏幕寬高
    private void getScreen() {
        // Reads the activity window's default display into a fresh DisplayMetrics. Only the width
        // is used, for the thumbnail size.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * Prepares link text for Html.fromHtml. It expects the "[#999]" markers that setData put in
     * place of URLs.
     */
    private String msgConvert(String content) {
        // Escaping first stops user text containing HTML characters from becoming markup. The
        // marker characters are not escaped, so they survive for the replace below.
        String temp = TextUtils.htmlEncode(content);

        // Each marker becomes an img tag whose src is the decimal resource id of the link icon,
        // which imageGetterResource parses back into a drawable.
        temp = temp.replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");

        return temp;
    }
}
