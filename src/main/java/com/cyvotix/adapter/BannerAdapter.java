/*
 * Feeds an endlessly scrolling banner. The reported item count is the record count times 10000,
 * and every position is mapped back to a record by taking it modulo the list size. Each bind loads
 * that record's image, unless the host activity is destroyed, and attaches a tap handler. The
 * handler parses the record's numeric type and opens a web page, a video detail or play screen, an
 * activity page, a goods card, a subject list or a video player. For type 8 it instead runs
 * AsyGetLiveInfo to fetch the live channel in the background, picks the programme airing now, and
 * opens a live screen.
 */
package com.cyvotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.client.LiveClient;
import com.cyvotix.playvideo.JZVideoPlayerActivity;
import com.cyvotix.ui.live.LiveNotPlayerActivity;
import com.cyvotix.playvideo.LivePlayerActivity;
import com.cyvotix.ui.goodsCard.GoodsCardActivity;
import com.cyvotix.ui.subject.SubjectMoreActivity;
import com.cyvotix.ui.web.WebActivitiesActivity;
import com.cyvotix.ui.web.WebAppActivity;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.MoviePlayUtils;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.utils.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    private OnItemTouchListener mOnItemTouchLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnItemTouchListener(OnItemTouchListener mOnItemTouchLitener) {
        this.mOnItemTouchLitener = mOnItemTouchLitener;
    }

    /**
     * Records are read by the keys imageUrl, type, advTitle, url, copyType and vodId. For types 3,
     * 4, 5 and 8, vodId carries the id of the target activity, goods, subject or live channel.
     */
    private List<Map<String, Object>> dataList;
    private LayoutInflater mInflater;
    /**
     * An Activity rather than a plain Context is held so onBindViewHolder can check isDestroyed
     * before starting an image load.
     */
    private Activity context;


    public BannerAdapter(Activity context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    @Override
    public int getItemCount() {
        // Multiplying lets the user keep swiping in either direction. With 3 banners the count is
        // 30000, and position 29999 maps to 29999 % 3 = 2, the third banner. An empty list gives 0
        // items, so binding, and with it the modulo by zero, never runs.
        return dataList.size() * 10000;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.banner_items,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mImg = (ImageView) view.findViewById(R.id.image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Glide refuses to start a load for a destroyed activity. Skipping the load in that case
        // leaves the recycled image as it was rather than throwing.
        if (context != null && !context.isDestroyed()) {
            Glide.with(context)
                    .load(dataList.get(position % dataList.size()).get("imageUrl").toString())
                    .placeholder(R.drawable.default_banner)// 使用Glide的placeholder()方法和error()方法，我们可以轻松地为图片的加载过程和加载失败的情况各自定制一张图
                    .error(R.drawable.default_banner)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(viewHolder.mImg);
        }


        // The final position is captured, so each tap re-reads the record through the same modulo.
        // Every branch re-parses type with Integer.parseInt, so a missing or non-numeric type
        // throws on the first check. Only the first matching branch acts, and types outside 1 to 8
        // do nothing.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 1) {//web

                    Intent intent = new Intent();
                    intent.setClass(context, WebAppActivity.class);
                    intent.putExtra("title", "" + dataList.get(position % dataList.size()).get("advTitle"));
                    intent.putExtra("url", "" + dataList.get(position % dataList.size()).get("url"));
                    // With NEW_TASK and CLEAR_TOP, a target activity already in the task is
                    // brought forward and the screens above it are closed instead of stacking a
                    // second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 2) {//跳详情

                    // copyType "1" is sent to vodNotPlay and any other value to vodPlay; both
                    // receive vodId as the movie id.
                    String type = "" + dataList.get(position % dataList.size()).get("copyType");
                    String movieId = "" + dataList.get(position % dataList.size()).get("vodId");

                    if (type.equals("1")) {
                        MoviePlayUtils.vodNotPlay(context, movieId);
                    } else {
                        MoviePlayUtils.vodPlay(context, movieId);
                    }


                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 3) {//活动

                    // The activity page gets the banner title and url as well as vodId as its
                    // activityId.
                    Intent intent = new Intent();
                    intent.setClass(context, WebActivitiesActivity.class);
                    intent.putExtra("title", "" + dataList.get(position % dataList.size()).get("advTitle"));
                    intent.putExtra("url", "" + dataList.get(position % dataList.size()).get("url"));
                    intent.putExtra("activityId", "" + dataList.get(position % dataList.size()).get("vodId"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 4) {//商品卡

                    // vodId is passed on as the goods id of the card screen.
                    Intent intent = new Intent();
                    intent.putExtra("goodsId", "" + dataList.get(position % dataList.size()).get("vodId"));
                    intent.setClass(context, GoodsCardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 5) {//专题

                    // vodId becomes the subject id, and the banner title is used as the screen
                    // title.
                    Intent intent = new Intent();
                    intent.putExtra("title", "" + dataList.get(position % dataList.size()).get("advTitle"));
                    intent.putExtra("subjectId", "" + dataList.get(position % dataList.size()).get("vodId"));
                    intent.setClass(context, SubjectMoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 6) {
                    // type 6 has no action
                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 7) {//视频

                    // The video player receives the banner's url and title directly, with no
                    // lookup.
                    Intent intent = new Intent();
                    intent.setClass(context, JZVideoPlayerActivity.class);
                    intent.putExtra("title", "" + dataList.get(position % dataList.size()).get("advTitle"));
                    intent.putExtra("url", "" + dataList.get(position % dataList.size()).get("url"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (Integer.parseInt("" + dataList.get(position % dataList.size()).get("type")) == 8) {
                    //直播
                    String liveId = "" + dataList.get(position % dataList.size()).get("vodId");
                    // A fresh task is created for each tap because an AsyncTask instance can only
                    // be executed once.
                    new AsyGetLiveInfo().execute(liveId);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnItemTouchListener {
        void onItemTouch(View view, int position);
    }


    /**
     * Loads one live channel by id off the main thread and opens the matching live screen.
     * doInBackground returns "0000" on success or "0001" if getLiveInfo threw. The response is
     * handed to onPostExecute through resMap, which runs on the main thread after the background
     * step.
     */
    private class AsyGetLiveInfo extends AsyncTask<String, Integer, String> {
        private Map<String, Object> resMap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "0000";
            try {
                LiveClient liveClient = new LiveClient();
                // resMap stays null if getLiveInfo throws, which the null check in onPostExecute
                // relies on.
                resMap = liveClient.getLiveInfo(params[0]);
            } catch (Exception e) {
                res = "0001";
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A screen opens only when the fetch succeeded, a response exists and its resCode
                // is "0000"; otherwise the tap ends silently.
                if (result.equals("0000") && resMap != null && "0000".equals(resMap.get("resCode"))) {
                    // The channel map is changed in place below, since liveTime is added to it
                    // before its values are copied into the intent.
                    @SuppressWarnings(value = {"unchecked"})
                    Map<String, Object> map = (Map<String, Object>) resMap.get("liveInfoMap");


                    //当前时间
                    Date currentTime = new Date();
                    // Only the hour and minute of now are kept, so the comparisons below match
                    // clock times within a day and ignore the date.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    String time = formatter.format(currentTime);
                    String format = "HH:mm";

                    //直播节目信息
                    List<Map<String, String>> billList = JSONUtil.readJsonListMap("" + map.get("billInfo"));
                    // liveTime becomes the index of the programme airing now, with compareToDate's
                    // -1 taken as earlier. Now equal to the first entry gives 0, and at or after
                    // the last gives the last index. Otherwise the loop finds i with entry i at or
                    // before now and entry i+1 after it; for 08:00, 12:00, 20:00 and now 13:30,
                    // that is 1. If now precedes the first entry, no branch sets liveTime, so the
                    // map keeps whatever value it already had for it.
                    if (billList.size() > 0) {
                        //时间比较
                        if (TimeHelper.compareToDate(time, billList.get(0).get("time").toString(), format) == 0) {//==0

                            map.put("liveTime", 0);

                        } else if (TimeHelper.compareToDate(time, billList.get(billList.size() - 1).get("time").toString(), format) >= 0) {//大于

                            map.put("liveTime", billList.size() - 1);

                        } else {//小于

                            for (int i = 0; i < billList.size() - 1; i++) {
                                if (TimeHelper.compareToDate(time, billList.get(i).get("time").toString(), format) >= 0 && TimeHelper.compareToDate(time, billList.get(i + 1).get("time").toString(), format) == -1) {

                                    map.put("liveTime", i);

                                    break;
                                }
                            }
                        }
                    }

                    // A billInfo that StringHelper.isBlank reports as blank is passed as an empty
                    // string instead.
                    String billInfo = "" + map.get("billInfo");
                    if (StringHelper.isBlank("" + map.get("billInfo"))) {
                        billInfo = "";
                    }

                    // tvPath gets the same blank-to-empty handling; only the liveType "1" branch
                    // sends it.
                    String tvPath;
                    if (StringHelper.isBlank("" + map.get("tvPath"))) {
                        tvPath = "";
                    } else {
                        tvPath = "" + map.get("tvPath");
                    }

                    // liveType "1" goes to LiveNotPlayerActivity with tvPath and the cleaned
                    // billInfo. Any other liveType goes to LivePlayerActivity with liveType, vid
                    // and billInfo taken straight from the map. Both send openTypes "2". toString
                    // here means the response must contain liveType.
                    if (map.get("liveType").toString().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("liveId", "" + map.get("liveId"));
                        intent.putExtra("mediaCode", "" + map.get("mediaCode"));
                        intent.putExtra("classCode", "" + map.get("classCode"));
                        intent.putExtra("liveName", "" + map.get("liveName"));
                        intent.putExtra("tvPath", tvPath);
                        intent.putExtra("billInfo", billInfo);
                        intent.putExtra("liveTime", "" + map.get("liveTime"));
                        intent.putExtra("openTypes", "2");

                        intent.setClass(context, LiveNotPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("liveId", "" + map.get("liveId"));
                        intent.putExtra("liveType", "" + map.get("liveType"));
                        intent.putExtra("mediaCode", "" + map.get("mediaCode"));
                        intent.putExtra("vid", "" + map.get("vid"));
                        intent.putExtra("liveName", "" + map.get("liveName"));
                        intent.putExtra("classCode", "" + map.get("classCode"));
                        intent.putExtra("billInfo", "" + map.get("billInfo"));
                        intent.putExtra("liveTime", "" + map.get("liveTime"));
                        intent.putExtra("openTypes", "2");

                        intent.setClass(context, LivePlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any parse, cast or launch failure in the block above is only printed, so the tap
                // then has no visible effect.
                e.printStackTrace();
            }
        }
    }
}
