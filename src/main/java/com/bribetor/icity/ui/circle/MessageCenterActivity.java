/*
 * Shows the signed-in user's circle notifications (replies, comments and likes) as a vertical
 * list. onCreate runs initData, initView, loadMessageData and deleteAllMessage in that order. The
 * emoticon table and size exist before any row is bound, and the RecyclerView is found before
 * loadMessageData attaches the adapter. The stored messages are read into messageList before the
 * stored copy is overwritten with an empty list. MyRecyclerAdapter shares messageList by reference
 * and lays out each map by its "type" value, turning comment text into HTML whose emoticon codes
 * become img tags that imageGetterResource resolves to drawables; tapping a row opens the article
 * or video screen chosen by "articleType".
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MessageCenterActivity extends BaseActivity{

    private RecyclerView memberRv;
    /**
     * Rows are string maps parsed from the stored JSON; the adapter holds this same list object,
     * so it must be refilled in place rather than reassigned.
     */
    private List<Map<String,String>> messageList = new ArrayList<>();

    private BaseActivity context;
    private TextView center_title;

    private MyRecyclerAdapter myRecyclerAdapter;

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them;
     * msgConvert walks it in order to replace emoticon codes.
     */
    public static List<Expression> expressionList = new ArrayList<>();   //所有表情
    /**
     * Emoticon edge length in pixels; it is -1 until initData reads the dimension, and
     * imageGetterResource uses it as both width and height.
     */
    private int expression_wh = -1;

    private List<Map<String,Object>> memberList  = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        context = this;

        initData();
        initView();
        loadMessageData();
        // Runs after loadMessageData has copied the stored messages into memory, so this screen
        // still lists them while the stored copy for the user is emptied.
        deleteAllMessage();
    }

    private void initData(){

        // The shared emoticon cache is built only when unset; later calls reuse
        // Cache.FACE_NEW_LIST.
        if(Cache.FACE_NEW_LIST == null){
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        expressionList.addAll(Cache.FACE_NEW_LIST);
        // If the cache held no entries, a freshly built table is used instead.
        if(expressionList == null || expressionList.size() == 0 ){
            expressionList.addAll(InitNewExpression.initNewExpression());
        }

        // getDimension returns pixels as a float already scaled for screen density; the cast drops
        // the fraction, e.g. 40.5 px becomes 40.
        expression_wh = (int) context.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);

    }

    private void initView(){
        initTopView();
        initRecyclerView();
    }

    private void initTopView(){
        center_title = (TextView) findViewById(R.id.center_title);
        center_title.setText("我的消息");
    }

    private void initRecyclerView(){
        memberRv = (RecyclerView) findViewById(R.id.member_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        memberRv.setLayoutManager(layoutManager);
        // Vertical is also the LinearLayoutManager default, so setting it after setLayoutManager
        // does not change the layout.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);  //设置 recyclerview 布局方式为纵向布局
    }

    /**
     * 删除指定下标的数据
     * @param position
     */
    private void deleteMessage(int position){
        // position indexes messageList, the same list the adapter shows; an index outside
        // 0..size-1 throws IndexOutOfBoundsException before anything is saved.
        messageList.remove(position);
        // The shortened list is saved under the user id, and loadMessageData then re-reads that
        // saved JSON, so the screen shows exactly what was stored.
        saveCircleMessageInfo(messageList,getUserId_2());
        loadMessageData();
    }

    /**
     * 删除所有数据
     */
    private void deleteAllMessage(){
        // Only the stored copy is emptied; messageList and the adapter keep what was loaded.
        saveCircleMessageInfo(new ArrayList<>(),getUserId_2());
    }

    /**
     * 加载圈子信息
     */
    private void loadMessageData(){
        // Cleared in place because the adapter's mDatas is this same object; a new list would
        // leave the adapter showing stale rows.
        if(messageList == null){
            messageList = new ArrayList<>();
        }else{
            messageList.clear();
        }
        // getMyCircleMessageInfo returns the JSON text saved for this user id; blank text leaves
        // the list empty.
        String msgs = context.getMyCircleMessageInfo(context.getUserId_2());
        if(StringHelper.isNotBlank(msgs)) {
            List<Map<String, String>> msgList = JSONUtil.readJsonListMap(msgs);
            // A null or empty parse result adds nothing.
            if(msgList != null && msgList.size() > 0){
                messageList.addAll(msgList);
            }
        }
        // The first call creates and attaches the adapter; later calls only refresh it, since it
        // already sees the refilled list.
        if(myRecyclerAdapter == null){
            myRecyclerAdapter = new MyRecyclerAdapter(context,messageList);
            memberRv.setAdapter(myRecyclerAdapter);
        }else{
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces every occurrence of each emoticon code with an img tag whose src is the drawable
     * resource id, e.g. a code mapped to id 42 becomes <img src="42" />, which imageGetterResource
     * parses back to 42. Callers run replaceSpaceToCode first, so its HTML escaping does not also
     * escape these tags.
     */
    private String msgConvert(String content){
        for (int f = 0; f < expressionList.size(); f++) {
            content = content.replace(expressionList.get(f).code,
                    "<img src=\"" + expressionList.get(f).drableId + "\" />");
        }
        return content;
    }

    // 将空格和回车转换成html格式
    private String replaceSpaceToCode(String text) {
        String result = "";
        if (StringUtils.isNotBlank(text)) {
            // User text is escaped first, so any markup it contains is shown as text. Spaces
            // become &nbsp; because HTML collapses runs of whitespace. For example, "a  b\n<c>"
            // gives "a&nbsp;&nbsp;b<br/>&lt;c&gt;". Null, empty or whitespace-only input yields
            // "".
            result = TextUtils.htmlEncode(text).replace(" ", "&nbsp;").replace("\n", "<br/>");
        }
        return result;
    }

    /**
     * Binds each message map to an item_msg_layout row; it keeps the list it is given, so refills
     * of messageList appear after notifyDataSetChanged.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>{

        private Context mContext;
        private List<Map<String,String>> mDatas;
        private LayoutInflater inflater;

        public MyRecyclerAdapter(Context context, List<Map<String,String>> mDatas){
            this.mContext = context;
            this.mDatas = mDatas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final Map<String,String> map = mDatas.get(position);

            String userHeaderImg = StringHelper.convertToString(map.get("userHeader"));
            String userNick = StringHelper.convertToString(map.get("userNick"));
            String createTime = StringHelper.convertToString(map.get("createTime"));

            // An empty header URL loads the bundled default photo directly; otherwise the URL is
            // loaded with that photo as placeholder and error image.
            if("".equals(userHeaderImg)){
                Glide.with(mContext).load(R.drawable.default_photo).into(holder.headImg);
            }else{
                Glide.with(mContext)
                        .load(userHeaderImg)
                        .placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .into(holder.headImg);
            }

            // Only non-blank nicknames go through hideMobileNumber; a blank one is shown as it is.
            if(StringHelper.isNotBlank(userNick)){
                userNick = StringHelper.hideMobileNumber(userNick);
            }
            holder.userNickTv.setText(userNick);

            // The raw createTime string is turned into display text by TimerConversStrHelper.
            String passTimeStr = TimerConversStrHelper.getTimeStr(createTime);
            holder.time.setText(passTimeStr);

            String type = map.get("type");
            // Rows are recycled, so every optional view is hidden first and each type branch
            // re-shows only what it needs; a type matching no branch shows just the head image,
            // nickname and time.
            holder.video_frame.setVisibility(View.GONE);
            holder.msgImg.setVisibility(View.GONE);
            holder.msgOldValue.setVisibility(View.GONE);
            holder.msgInfo.setVisibility(View.GONE);
            holder.actionImg.setVisibility(View.GONE);
            if("51".equals(type)){      //回复评论
                holder.msgOldValue.setVisibility(View.VISIBLE);
                holder.msgInfo.setVisibility(View.VISIBLE);
                // Each text goes through replaceSpaceToCode, then msgConvert, then Html.fromHtml
                // with imageGetterResource, so escaped user text keeps its spaces and line breaks
                // while emoticon codes render as inline images.
                String mainCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("mainCommentContent"))));
                Spanned spanned1 = Html.fromHtml(mainCommentContent, imageGetterResource, null);
                holder.msgOldValue.setText(spanned1);
                String subCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("subCommentContent"))));
                Spanned spanned2 = Html.fromHtml(subCommentContent, imageGetterResource, null);
                holder.msgInfo.setText(spanned2);
            }else if("521".equals(type)){      //评论文本
                holder.msgOldValue.setVisibility(View.VISIBLE);
                holder.msgInfo.setVisibility(View.VISIBLE);
                String articleContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("articleContent"))));
                Spanned spanned1 = Html.fromHtml(articleContent, imageGetterResource, null);
                holder.msgOldValue.setText(spanned1);
                String subCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("subCommentContent"))));
                Spanned spanned2 = Html.fromHtml(subCommentContent, imageGetterResource, null);
                holder.msgInfo.setText(spanned2);
            }else if("522".equals(type)){      //评论图片
                holder.msgInfo.setVisibility(View.VISIBLE);
                holder.msgImg.setVisibility(View.VISIBLE);
                String articleImg = StringHelper.convertToString(map.get("articleImg"));
                // The article image URL loads with default_image as placeholder and error
                // fallback, fading in over 500 ms.
                Glide.with(mContext)
                        .load(articleImg)
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .crossFade(500)
                        .into(holder.msgImg);
                String subCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("subCommentContent"))));
                Spanned spanned1 = Html.fromHtml(subCommentContent, imageGetterResource, null);
                holder.msgInfo.setText(spanned1);
            }else if("523".equals(type)){      //评论视频
                holder.msgInfo.setVisibility(View.VISIBLE);
                holder.video_frame.setVisibility(View.VISIBLE);
                String videoId = StringHelper.convertToString(map.get("videoId"));
                // The cover arrives asynchronously; loadVideoCover guards against the row being
                // rebound meanwhile.
                loadVideoCover(holder, videoId);
                String subCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("subCommentContent"))));
                Spanned spanned1 = Html.fromHtml(subCommentContent, imageGetterResource, null);
                holder.msgInfo.setText(spanned1);
            }else if("531".equals(type)){      //点赞文本
                holder.msgOldValue.setVisibility(View.VISIBLE);
                holder.actionImg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.shoudaodianzan_s).crossFade(500).into(holder.actionImg);
                // Unlike the other text branches, this text is set as plain text, so emoticon
                // codes are not turned into images.
                String articleContent = StringHelper.convertToString(map.get("articleContent"));
                holder.msgOldValue.setText(articleContent);
            }else if("532".equals(type)){      //点赞图片
                holder.actionImg.setVisibility(View.VISIBLE);
                holder.msgImg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.shoudaodianzan_s).crossFade(500).into(holder.actionImg);
                String articleImg = StringHelper.convertToString(map.get("articleImg"));
                Glide.with(mContext)
                        .load(articleImg)
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .crossFade(500)
                        .into(holder.msgImg);
            }else if("533".equals(type)){      //点赞视频
                holder.actionImg.setVisibility(View.VISIBLE);
                holder.video_frame.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.shoudaodianzan_s).crossFade(500).into(holder.actionImg);
                String videoId = StringHelper.convertToString(map.get("videoId"));
                loadVideoCover(holder, videoId);
                String subCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("subCommentContent"))));
                Spanned spanned1 = Html.fromHtml(subCommentContent, imageGetterResource, null);
                holder.msgInfo.setText(spanned1);
            }else if("54".equals(type)){      //点赞评论
                holder.msgOldValue.setVisibility(View.VISIBLE);
                holder.actionImg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.dianzan_k).crossFade(500).into(holder.actionImg);
                String mainCommentContent = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("mainCommentContent"))));
                Spanned spanned1 = Html.fromHtml(mainCommentContent, imageGetterResource, null);
                holder.msgOldValue.setText(spanned1);
            }

            // The listener is replaced on each bind and captures this position's map, so a
            // recycled row opens the message it now shows.
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,Object> map1 = new HashMap<>();
                    // Article id, community id and user id travel as one JSON string in the "data"
                    // extra.
                    map1.put("ARTICLE_KEY",StringHelper.convertToString(map.get("articleId")));
                    map1.put("COMMUNITY_ID",StringHelper.convertToString(map.get("communityId")));
                    map1.put("USER_ID",StringHelper.convertToString(map.get("userId")));
                    String articleType = StringHelper.convertToString(map.get("articleType"));
                    // "00A" opens ContentInfoActivity; "00B" opens ContentInfoVideoActivity and
                    // also passes videoId as MOVE_URL; any other value only shows a toast.
                    if("00A".equals(articleType)){
                        Intent intent = new Intent();
                        intent.setClass(context, ContentInfoActivity.class);
                        intent.putExtra("data", JSONUtil.writeMapJSON(map1));
                        startActivity(intent);
                    }else if("00B".equals(articleType)){
                        map1.put("MOVE_URL",StringHelper.convertToString(map.get("videoId")));
                        Intent intent = new Intent();
                        intent.setClass(context, ContentInfoVideoActivity.class);
                        intent.putExtra("data", JSONUtil.writeMapJSON(map1));
                        startActivity(intent);
                    }else{
                        Toast.makeText(context,"喵，迷失了方向",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /** Shows the video's cover in the row; it is requested by videoId, and a reply for a row since bound to another video is dropped. */
        private void loadVideoCover(final MyViewHolder holder, final String videoId) {
            // The tag records which video this row currently expects; each callback compares it
            // with its own videoId before touching the image.
            holder.itemView.setTag(R.id.msg_video_img, videoId);
            // Clears any cover left from the row's earlier binding while the request is pending.
            Glide.with(mContext).load(R.drawable.default_image).into(holder.msgVideoImg);
            IcityClient.getInstance(). getAliVideoPlayAuth(videoId, new MapResponseCallBack() {
                @Override
                public void onSuccess(Map resMap) {
                    // Here map is the response "data" object, and the cover
                    // URL is read from its "videoMeta" entry.
                    // Missing or empty data leaves the cover as it was.
                    Map<String, Object> map =  (Map<String, Object>) resMap.get("data");
                    if(map != null && ! map.isEmpty()){
                        Map<String,Object> videoMeta = (Map<String, Object>) map.get("videoMeta");
                        if(videoMeta != null && ! videoMeta.isEmpty()) {
                            String coverUrl = StringHelper.convertToString(videoMeta.get("coverUrl"));
                            // Loads only while the activity is alive and the row still expects
                            // this video.
                            if (mContext != null && !context.isDestroyed()
                                    && videoId.equals(holder.itemView.getTag(R.id.msg_video_img))) {
                                Glide
                                        .with(mContext)
                                        .load(coverUrl)
                                        .placeholder(R.drawable.default_image)
                                        .error(R.drawable.default_image)
                                        .crossFade(500)
                                        .into(holder.msgVideoImg);
                            }
                        }
                    }
                }
                @Override
                public void onFail(String msg) {
                    // A failed request puts back the default image, under the same liveness and
                    // tag checks as a success.
                    if (mContext != null && !context.isDestroyed()
                            && videoId.equals(holder.itemView.getTag(R.id.msg_video_img))) {
                        Glide
                                .with(mContext)
                                .load(R.drawable.default_image)
                                .crossFade(500)
                                .into(holder.msgVideoImg);
                    }
                }
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    // A thrown error gets the same default-image fallback and checks.
                    if (mContext != null && !context.isDestroyed()
                            && videoId.equals(holder.itemView.getTag(R.id.msg_video_img))) {
                        Glide
                                .with(mContext)
                                .load(R.drawable.default_image)
                                .crossFade(500)
                                .into(holder.msgVideoImg);
                    }
                }
            });
        }

        @Override
        public MyRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; passing parent
            // still gives the row its layout params.
            View view = inflater.inflate(R.layout.item_msg_layout,parent,false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        private void initView() {

        }

        /**
         * Looks up each child view once per holder, so binding never repeats findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView headImg;      //头像
            private ImageView msgImg;       //评论或点赞图片的时候
            private TextView msgOldValue;//要回复评论的发表的内容
            private ImageView msgVideoImg;      //评论视频的时候
            private TextView userNickTv;    //昵称
            private TextView msgInfo;       //留言内容
            private ImageView actionImg;        //点赞动作
            private TextView time;          //评论时间
            /**
             * frame is the row container that receives clicks; video_frame wraps the video cover
             * and is shown only for the video types.
             */
            private RelativeLayout frame,video_frame;

            public MyViewHolder(View view) {
                super(view);
                headImg = (ImageView) view.findViewById(R.id.head_img);
                msgImg = (ImageView) view.findViewById(R.id.msg_img);
                msgOldValue = (TextView) view.findViewById(R.id.msg_old_value);
                msgVideoImg = (ImageView) view.findViewById(R.id.msg_video_img);
                userNickTv = (TextView) view.findViewById(R.id.user_nick_tv);
                msgInfo = (TextView) view.findViewById(R.id.msg_info);
                actionImg = (ImageView) view.findViewById(R.id.action_img);
                time = (TextView) view.findViewById(R.id.time);
                frame = (RelativeLayout) view.findViewById(R.id.frame);
                video_frame = (RelativeLayout) view.findViewById(R.id.video_frame);
            }
        }

    }

    /**
     * Resolves each img src produced by msgConvert; it reads context, which onCreate assigns
     * before any row is bound.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            try {
                // A src that is not an integer, or an id with no resource, yields null instead of
                // an exception escaping Html.fromHtml.
                int rId = Integer.parseInt(source);
                drawable = context.getApplicationContext().getResources().getDrawable(rId);
            } catch (NumberFormatException | Resources.NotFoundException e) {
                return null;
            }
            if (drawable == null) {
                return null;
            }
            // The image span sizes itself from these bounds, so every emoticon draws as an
            // expression_wh square whatever its intrinsic size.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

}
