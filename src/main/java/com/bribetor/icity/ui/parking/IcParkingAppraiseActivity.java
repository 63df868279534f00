/*
 * Shows the reviews of one parking lot, passed in as a JSON string on the launching intent, in a
 * pull-to-refresh list with two tabs whose pages are fetched and kept separately. A pull, a tab
 * click or a return from the publish screen starts GetParkPraiseListTast with a tab code ("00A" or
 * "00B"), a time cursor and a refresh or load-more marker. Its result replaces or extends
 * easyPraise or notEasyPraise, and the matching ParkingPraiseAdapter draws that list. isEasy
 * records which tab's list is attached, and it changes only when a fetched page arrives. Each row
 * shows an avatar, a nickname, a relative time, the review text and a three-by-three grid of
 * thumbnails that opens a zoomable preview.
 */
package com.bribetor.icity.ui.parking;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.SimpleFooter;
import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.iwf.photopicker.PhotoPreview;

import org.apache.commons.lang.StringUtils;

public class IcParkingAppraiseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Markers passed as the third task parameter; onPostExecute replaces the tab's list on REFRESH
     * and appends to it on LOAD_MORE.
     */
    private static final String REFRESH = "refresh";
    private static final String LOAD_MORE = "load_more";
    /**
     * Sent to the server as the page size, as a string. A page shorter than this turns load-more
     * off: for example, 7 rows returned out of 10 means no further page is requested.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * The activity itself, typed as BaseActivity so the inner classes and listeners can reach its
     * network-state, user and connection helpers.
     */
    private BaseActivity context;
    private TextView centerTitle;
    private TextView searchTxt;
    private ZrcListView praiseListView;

    private LayoutInflater mInflater;
    private ImageView topTag;
    private TextView empty;
    private TextView easyPark;
    private TextView notEasyPark;

    /**
     * Created lazily in onPostExecute from the first successful page of each tab, so either may
     * still be null before that.
     */
    private ParkingPraiseAdapter easyAdapter;
    private ParkingPraiseAdapter notEasyAdapter;

    /**
     * Row data owned by the activity. Each adapter stores a reference to the same list object, so
     * clear and addAll followed by notifyDataSetChanged change what is drawn.
     */
    private List<Map<String, Object>> easyPraise = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> notEasyPraise = new ArrayList<Map<String, Object>>();

    /**
     * True while the "00A" list is attached to the list view. It is set only in onPostExecute when
     * a page arrives, and the pull, load-more, back-to-top, resume and tab handlers read it.
     */
    private boolean isEasy = true;
    /**
     * Time cursors sent as endTime. An empty value asks for the first page; otherwise the value is
     * the CREATE_TIME of a row already shown, so the next page continues from that row.
     */
    private String easyLastTime = "";
    private String notEasyLastTime = "";
    /**
     * Set when the publish screen is opened, so that onResume reloads the current tab once on
     * return.
     */
    private boolean isRefresh = false;

    private String parkingId;  // 当前停车场编号
    private String isFree;     // 收费类型
    /**
     * Parsed from the intent JSON; only PARKING_KEY and IS_FREE are read from it here.
     */
    private Map<String, Object> parkingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_appraise);
        context = this;
        mInflater = getLayoutInflater();

        String parkingInfoStr = getIntent().getStringExtra("parkingInfo");
        // Without the extra, the screen shows a toast and closes. initView is skipped, so the
        // views and listeners stay unset.
        if (TextUtils.isEmpty(parkingInfoStr)) {
            Toast.makeText(context, "该停车场信息无效！", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // parkingId is sent with every fetch and handed on to the publish screen, together
            // with isFree.
            parkingInfo = JSONUtil.readJsonMapObject(parkingInfoStr);
            parkingId = StringHelper.convertToString(parkingInfo.get("PARKING_KEY"));  // 当前停车场编号
            isFree = StringHelper.convertToString(parkingInfo.get("IS_FREE"));  // 收费类型

            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so later resumes do not reload again.
        if (isRefresh) {
            isRefresh = false;
            if (praiseListView != null) {
                // Scrolls to the top and redraws the attached adapter. The refresh is posted 500
                // ms later on handler, and it goes through the pull listener, which resets the
                // tab's cursor and fetches its first page.
                praiseListView.setSelection(0);
                if (isEasy && easyAdapter != null) {
                    easyAdapter.notifyDataSetChanged();
                } else if (notEasyAdapter !=null) {
                    notEasyAdapter.notifyDataSetChanged();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        praiseListView.refresh();
                    }
                }, 500);
            }
        }
    }

    /**
     * Binds the views, sets the title and tab labels, and installs the pull, load-more and scroll
     * listeners. It ends by triggering the first refresh, so the listeners must be in place before
     * that call.
     */
    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        searchTxt = (TextView) findViewById(R.id.searchButton);
        praiseListView = (ZrcListView) findViewById(R.id.easyParkListView);
        easyPark = (TextView) findViewById(R.id.easyPark);
        notEasyPark = (TextView) findViewById(R.id.notEasyPark);
        topTag = (ImageView) findViewById(R.id.top_tag);
        empty = (TextView) findViewById(R.id.empty);

        centerTitle.setText("停车场评价");
        searchTxt.setText("发布");
        // When IS_FREE is "00A", the tabs use the ticketing wording; otherwise they use the
        // easy/hard-to-park wording. Only the labels change; the tab codes sent to the server stay
        // "00A" and "00B".
        if ("00A".equals(isFree)) {
            easyPark.setText("不易被贴条");
            notEasyPark.setText("常被贴条");
        } else {
            easyPark.setText("好停");
            notEasyPark.setText("不好停");
        }

        // 设置下拉刷新样式
        SimpleHeader header = new SimpleHeader(context);
        // ARGB color values; the leading ff alpha byte makes them opaque.
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        praiseListView.setHeadable(header);

        // 设置加载更多样式
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        praiseListView.setFootable(footer);

        // 设置空视图和列表项出现动画
        praiseListView.setEmptyView(empty);
        praiseListView.setItemAnimForTopIn(R.anim.topitem_in);
        praiseListView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        easyPark.setOnClickListener(this);
        notEasyPark.setOnClickListener(this);
        searchTxt.setOnClickListener(this);

        // Back-to-top button: scrolls to row 0, redraws the attached adapter and hides itself. The
        // scroll listener shows it again once the list has scrolled past the fourth row.
        topTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseListView.setSelection(0);

                if (isEasy) {
                    easyAdapter.notifyDataSetChanged();
                } else {
                    notEasyAdapter.notifyDataSetChanged();
                }

                topTag.setVisibility(View.GONE);
            }
        });

        // 下拉刷新事件回调
        praiseListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // With a network, the shown tab's cursor is cleared so the request asks for the
                // first page with an empty endTime. Without one, BaseActivity handles the
                // connection prompt, and one second later the pull indicator ends with the
                // refresh-failed text.
                if(context.getNetWorkState()){
                    if (isEasy) {
                        easyLastTime = "";
                        new GetParkPraiseListTast().execute("00A", "", REFRESH);
                    } else {
                        notEasyLastTime = "";
                        new GetParkPraiseListTast().execute("00B", "", REFRESH);
                    }
                }else{
                    context.setNetConnection(context);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            praiseListView.setRefreshFail("刷新失败");
                        }
                    }, 1000);
                }
            }
        });

        // 加载更多事件回调
        praiseListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // The cursor is taken from the shown tab's last row. For example, with 10 rows,
                // lastPosition is 9, and row 9's CREATE_TIME becomes endTime for the next page.
                if(context.getNetWorkState()){    //有网络

                    if (isEasy) {
                        int lastPosition = easyPraise.size() - 1;
                        if (lastPosition > 0) {
                            // 列表中最后一条的数据
                            easyLastTime = StringHelper.convertToString(easyPraise.get(lastPosition).get("CREATE_TIME"));
                        }
                        // 获取数据
                        new GetParkPraiseListTast().execute("00A", easyLastTime, LOAD_MORE);
                    } else {
                        int lastPosition = notEasyPraise.size() - 1;
                        if (lastPosition > 0) {
                            // 列表中最后一条的数据
                            notEasyLastTime = StringHelper.convertToString(notEasyPraise.get(lastPosition).get("CREATE_TIME"));
                        }
                        // 获取数据
                        new GetParkPraiseListTast().execute("00B", notEasyLastTime, LOAD_MORE);
                    }
                }else{                                 //无网络
                    // Same no-network path as the pull handler; the load-more indicator is also
                    // ended through setRefreshFail, here with the load-failed text.
                    context.setNetConnection(context);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            praiseListView.setRefreshFail("加载失败");
                        }
                    }, 1000);
                }
            }
        });

        // 滚动时控制回到顶部按钮的显示
        praiseListView.setOnScrollListener(new ZrcListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(ZrcAbsListView jazzyListView, int scrollState) {}

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts from 0, so the button appears once the fifth row (index
                // 4) is at the top. It hides again when the list scrolls back above that row.
                if(firstVisibleItem >= 4){
                    topTag.setVisibility(View.VISIBLE);
                }else{
                    topTag.setVisibility(View.GONE);
                }
            }
        });

        // Fires the pull listener. Because isEasy starts true, the first request is for "00A", and
        // easyAdapter is created from its result.
        praiseListView.refresh();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks restyle both buttons at once, but the attached list and isEasy switch only
        // when onPostExecute receives the page. Clicking the tab that is already shown does
        // nothing.
        switch (v.getId()) {
            case R.id.easyPark:    // 好停
                if (!isEasy) {
                    //点击显示好停
                    easyPark.setBackgroundResource(R.drawable.ic_parking_ease_park_btn);
                    notEasyPark.setBackgroundResource(R.drawable.ic_parking_notease_park_btn);
                    easyPark.setTextColor(getResources().getColor(R.color.white));
                    notEasyPark.setTextColor(getResources().getColor(R.color.ic_parking_f54a26_color));

                    // A refresh with an empty cursor. On success, onPostExecute attaches the "00A"
                    // adapter and replaces its list; on failure, the previous list stays attached.
                    new GetParkPraiseListTast().execute("00A", "", REFRESH);
                }
                break;
            case R.id.notEasyPark:  //不易停
                if (isEasy) {
                    notEasyPark.setBackgroundResource(R.drawable.ic_parking_ease_park_btn);
                    easyPark.setBackgroundResource(R.drawable.ic_parking_notease_park_btn);
                    easyPark.setTextColor(getResources().getColor(R.color.ic_parking_f54a26_color));
                    notEasyPark.setTextColor(getResources().getColor(R.color.white));

                    new GetParkPraiseListTast().execute("00B", "", REFRESH);
                }
                break;
            case R.id.searchButton:  //发布
                // Raising the flag before leaving makes onResume reload this tab when the user
                // returns from the publish screen. The publish screen receives the parking id and
                // fee type.
                isRefresh = true;
                Intent intent = new Intent();
                intent.setClass(context, PublishPraiseActivity.class);
                intent.putExtra("parkingId", parkingId);
                intent.putExtra("isFree", isFree);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 大图预览
    private void showLargeImageView(View tagView, int index, ArrayList<String> imgList) {
        // Opens a full-screen preview of imgList at the given index, animated from tagView.
        // Downloading is enabled and the preview can be dismissed.
        PhotoPreview.builder()
                .setPhotoPaths(imgList)
                .setCanDownload(true)
                .setCurrentItem(index)
                .setCancelable(true)
                .startForAnamition(this, tagView);
    }

    /**
     * Draws one of the two shared review lists. A null list counts as zero rows, and the row id is
     * simply the position.
     */
    class ParkingPraiseAdapter extends BaseAdapter {
        private List<Map<String, Object>> praiseList;

        public ParkingPraiseAdapter(List<Map<String, Object>> praiseList) {
            this.praiseList = praiseList;
        }

        @Override
        public int getCount() {
            return praiseList == null ? 0 : praiseList.size();
        }

        @Override
        public Object getItem(int position) {
            return praiseList == null ? null : praiseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // PRAISE_IMGS holds comma-separated image URLs. The empty case is handled apart
            // because "".split(",") returns one empty element, which would count as one image.
            Map<String, Object> map = praiseList.get(position);
            String imgs = StringHelper.convertToString(map.get("PRAISE_IMGS"));
            String nickName = StringHelper.convertToString(map.get("USER_NICK"));
            String headUrls = StringHelper.convertToString(map.get("HEAD_IMG"));
            // The avatar URL is the image server base, plus a fixed upload folder, plus the
            // HEAD_IMG file name.
            headUrls = Configuration.getImageServer() + "upload/publishMessage/" + headUrls;  // 用户头像
            final String publishTime = StringHelper.convertToString(map.get("CREATE_TIME"));
            String content = StringHelper.convertToString(map.get("PRAISE_CONTENT"));
            final String[] imgArray;
            if ("".equals(imgs)) {
                imgArray = new String[]{};
            } else {
                imgArray = imgs.split(",");
            }

            final ViewHolder holder;
            // View-holder pattern: lookups run only when a row is inflated. Everything below is
            // rebound on every call, because a recycled row still carries the previous review's
            // images, text, visibility and listeners.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.parking_praise_list_item_layout, null);
                holder.headView = (ImageView) convertView.findViewById(R.id.headView);
                holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
                holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
                holder.content = (TextView) convertView.findViewById(R.id.praise_content);
                holder.imageLine1 = (RelativeLayout) convertView.findViewById(R.id.image_line1);
                holder.imageLine2 = (RelativeLayout) convertView.findViewById(R.id.image_line2);
                holder.imageLine3 = (RelativeLayout) convertView.findViewById(R.id.image_line3);
                holder.image11 = (ImageView) convertView.findViewById(R.id.image11);
                holder.image12 = (ImageView) convertView.findViewById(R.id.image12);
                holder.image13 = (ImageView) convertView.findViewById(R.id.image13);
                holder.image21 = (ImageView) convertView.findViewById(R.id.image21);
                holder.image22 = (ImageView) convertView.findViewById(R.id.image22);
                holder.image23 = (ImageView) convertView.findViewById(R.id.image23);
                holder.image31 = (ImageView) convertView.findViewById(R.id.image31);
                holder.image32 = (ImageView) convertView.findViewById(R.id.image32);
                holder.image33 = (ImageView) convertView.findViewById(R.id.image33);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar is drawn as a circle crop, with default_photo shown while loading and on
            // error, and a 500 ms cross-fade.
            Glide.with(context).load(headUrls)
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(500)
                    .into(holder.headView);
            if(StringHelper.isNotBlank(nickName)){
                nickName = StringHelper.hideMobileNumber(nickName); // 隐藏手机号
            }
            holder.nickName.setText(nickName);
            // CREATE_TIME is shown in the form produced by TimerConversStrHelper, while the raw
            // value stays in the map as the paging cursor.
            holder.publishTime.setText(TimerConversStrHelper.getTimeStr(publishTime));
            holder.content.setText(content);
            final int length = imgArray.length;

            // Builds the preview paths: every "list" becomes "small". Paths containing "_gif" then
            // lose "small" and take a ".gif" extension. For example, a/p_list.jpg becomes
            // a/p_small.jpg, and a/p_gif_list.jpg becomes a/p_gif_.gif.
            final ArrayList<String> imgList = new ArrayList<>();
            for (String string : imgArray) {
                string = string.replaceAll("list", "small");
                if (string.contains("_gif")) {
                    string = string.replace("small", "");
                    string = string.substring(0, string.lastIndexOf(".")) + ".gif";
                }
                imgList.add(string);
            }

            // The nine cells map to preview indexes 0 to 8 in row-major order: image11 is 0,
            // image13 is 2 and image21 is 3. Each listener captures this row's imgList, so they
            // are set again on every bind.
            holder.image11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 0, imgList);
                }
            });

            holder.image12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 1, imgList);
                }
            });

            holder.image13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 2, imgList);
                }
            });

            holder.image21.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 3, imgList);
                }
            });

            holder.image22.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 4, imgList);
                }
            });

            holder.image23.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 5, imgList);
                }
            });

            holder.image31.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 6, imgList);
                }
            });

            holder.image32.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 7, imgList);
                }
            });

            holder.image33.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showLargeImageView(holder.image11, 8, imgList);
                }
            });

            // Grid layout by image count: 0 hides all three rows; 1 to 3 use row one only; 4 to 6
            // use rows one and two; 7 or more use all three rows.
            if (length <= 0) {
                holder.imageLine3.setVisibility(View.GONE);
                holder.imageLine2.setVisibility(View.GONE);
                holder.imageLine1.setVisibility(View.GONE);
            } else if (length <= 3) {
                holder.imageLine1.setVisibility(View.VISIBLE);
                holder.imageLine3.setVisibility(View.GONE);
                holder.imageLine2.setVisibility(View.GONE);
                if (length == 1) {
                    holder.image11.setVisibility(View.VISIBLE);
                    // Unused cells are INVISIBLE rather than GONE, so they keep their space in the
                    // row. The shown thumbnails keep the same size and place as in a full row.
                    holder.image12.setVisibility(View.INVISIBLE);
                    holder.image13.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(imgArray[0])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image11);
                } else if (length == 2) {
                    holder.image11.setVisibility(View.VISIBLE);
                    holder.image12.setVisibility(View.VISIBLE);
                    holder.image13.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(imgArray[0])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image11);
                    Glide.with(context).load(imgArray[1])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image12);
                } else if (length == 3) {
                    holder.image11.setVisibility(View.VISIBLE);
                    holder.image12.setVisibility(View.VISIBLE);
                    holder.image13.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imgArray[0])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image11);
                    Glide.with(context).load(imgArray[1])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image12);
                    Glide.with(context).load(imgArray[2])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image13);
                }
            }else if (length <= 6) {
                holder.imageLine1.setVisibility(View.VISIBLE);
                holder.imageLine2.setVisibility(View.VISIBLE);
                holder.imageLine3.setVisibility(View.GONE);
                holder.image11.setVisibility(View.VISIBLE);
                holder.image12.setVisibility(View.VISIBLE);
                holder.image13.setVisibility(View.VISIBLE);
                Glide.with(context).load(imgArray[0])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image11);
                Glide.with(context).load(imgArray[1])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image12);
                // Four images are laid out two by two. image13 and image23 are hidden, and
                // imgArray[2] and imgArray[3] go into the first two cells of row two.
                if (length == 4) {
                    holder.image13.setVisibility(View.INVISIBLE);
                    holder.image23.setVisibility(View.INVISIBLE);
                    holder.image21.setVisibility(View.VISIBLE);
                    holder.image22.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imgArray[2])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image21);
                    Glide.with(context).load(imgArray[3])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image22);
                } else if (length == 5) {
                    // Five images: row one is full with imgArray[0] to [2], and row two shows
                    // imgArray[3] and [4] with its third cell hidden.
                    Glide.with(context).load(imgArray[2])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image13);
                    holder.image21.setVisibility(View.VISIBLE);
                    holder.image22.setVisibility(View.VISIBLE);
                    holder.image23.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(imgArray[3])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image21);
                    Glide.with(context).load(imgArray[4])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image22);
                } else if (length == 6) {
                    // Six images fill rows one and two in order.
                    Glide.with(context).load(imgArray[2])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image13);
                    holder.image21.setVisibility(View.VISIBLE);
                    holder.image22.setVisibility(View.VISIBLE);
                    holder.image23.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imgArray[3])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image21);
                    Glide.with(context).load(imgArray[4])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image22);
                    Glide.with(context).load(imgArray[5])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image23);
                }
            }else{
                // For seven or more images, rows one and two are always full with imgArray[0] to
                // [5]. Row three then shows one, two or three cells according to the count.
                holder.imageLine1.setVisibility(View.VISIBLE);
                holder.imageLine2.setVisibility(View.VISIBLE);
                holder.imageLine3.setVisibility(View.VISIBLE);
                holder.image11.setVisibility(View.VISIBLE);
                holder.image12.setVisibility(View.VISIBLE);
                holder.image13.setVisibility(View.VISIBLE);
                Glide.with(context).load(imgArray[0])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image11);
                Glide.with(context).load(imgArray[1])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image12);
                Glide.with(context).load(imgArray[2])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image13);
                holder.image21.setVisibility(View.VISIBLE);
                holder.image22.setVisibility(View.VISIBLE);
                holder.image23.setVisibility(View.VISIBLE);
                Glide.with(context).load(imgArray[3])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image21);
                Glide.with(context).load(imgArray[4])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image22);
                Glide.with(context).load(imgArray[5])
                        .placeholder(R.drawable.default_img2)
                        .error(R.drawable.default_img2)
                        .crossFade(500)
                        .into(holder.image23);
                // Seven images: only image31 shows in row three, holding imgArray[6].
                if (length == 7) {
                    holder.image31.setVisibility(View.VISIBLE);
                    holder.image32.setVisibility(View.INVISIBLE);
                    holder.image33.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(imgArray[6])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image31);
                }else if (length == 8) {
                    // Eight images: image31 and image32 show imgArray[6] and imgArray[7].
                    holder.image31.setVisibility(View.VISIBLE);
                    holder.image32.setVisibility(View.VISIBLE);
                    holder.image33.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(imgArray[6])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image31);
                    Glide.with(context).load(imgArray[7])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image32);
                }else if (length == 9) {
                    // Nine images: the grid is full, with imgArray[6] to [8] in row three.
                    holder.image31.setVisibility(View.VISIBLE);
                    holder.image32.setVisibility(View.VISIBLE);
                    holder.image33.setVisibility(View.VISIBLE);
                    holder.image31.setTag(R.id.image31, imgArray[6]);
                    Glide.with(context).load(imgArray[6])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image31);
                    Glide.with(context).load(imgArray[7])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image32);
                    Glide.with(context).load(imgArray[8])
                            .placeholder(R.drawable.default_img2)
                            .error(R.drawable.default_img2)
                            .crossFade(500)
                            .into(holder.image33);
                }
            }

            // Returns either the newly inflated row or the recycled one, now bound to this
            // position's review.
            return convertView;
        }

        /**
         * Caches the row's views. Cell names follow image<row><column>, and imageLine1 to
         * imageLine3 are the three grid rows.
         */
        private class ViewHolder {
            private ImageView headView;
            private TextView nickName;
            private TextView publishTime;
            private TextView content;
            private RelativeLayout imageLine1;
            private RelativeLayout imageLine2;
            private RelativeLayout imageLine3;
            private ImageView image11;
            private ImageView image12;
            private ImageView image13;
            private ImageView image21;
            private ImageView image22;
            private ImageView image23;
            private ImageView image31;
            private ImageView image32;
            private ImageView image33;
        }
    }


    /**
     * Fetches one page for a tab off the main thread. The parameters are the tab code, the endTime
     * cursor and REFRESH or LOAD_MORE. The tab and mode are kept in fields for onPostExecute, so
     * each instance serves exactly one request.
     */
    class GetParkPraiseListTast extends AsyncTask<String, Void, List<Map<String, Object>>> {
        String parkingType;
        String getType;

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            System.out.println("GetParkPraiseListTast............");
            // The request carries the user id and account from BaseActivity, this parking lot's
            // id, the tab code, the page size and the cursor.
            IcityDataApi api = new IcityDataApi();
            parkingType = params[0];
            String endTime = params[1];
            getType = params[2];  // 获取类型，刷新还是加载更多
            List<Map<String, Object>> result = null;
            try {
                Map<String, Object> map = api.getParkPraiseList(context.getUserId_2(), context.getUserAccount(), parkingId, parkingType, String.valueOf(PAGE_SIZE), endTime);
                String resCode = StringHelper.convertToString(map.get("res_code"));
                // Only res_code "0" counts as success. Any other code is logged with res_msg, and
                // exceptions are printed. Both paths leave result null, which onPostExecute treats
                // as a failed fetch.
                if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
                    // praise_list is cast unchecked to a list of row maps; each map supplies the
                    // keys read in getView.
                    result = (List<Map<String, Object>>) map.get("praise_list");  // 评价列表
                } else {
                    String resMsg = StringHelper.convertToString(map.get("res_msg"));
                    Log.e("GetNearParkingInfoTask", resMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            // A load-more that returns after the other tab has been chosen is dropped; only the
            // list's loading state ends.
            if (LOAD_MORE.equals(getType) && "00A".equals(parkingType) != isEasy) {
                praiseListView.setLoadMoreSuccess();
                return;
            }
            // The first successful page of a tab creates its adapter and attaches it. A later
            // REFRESH while the other tab is attached reattaches this one. A LOAD_MORE never swaps
            // adapters, because stale load-more pages were already dropped above.
            if (result != null) {
                if ("00A".equals(parkingType)) {   // 好停
                    if (easyAdapter == null) {
                        easyAdapter = new ParkingPraiseAdapter(easyPraise);
                        praiseListView.setAdapter(easyAdapter);
                    } else if (REFRESH.equals(getType) && !isEasy) {
                        praiseListView.setAdapter(easyAdapter);
                    }
                    // The tab switch is committed here, after data arrived, so the handlers now
                    // page and refresh this tab.
                    isEasy = true;
                    // A refresh replaces the tab's rows, while a load-more appends after the
                    // existing rows; either way the list view's indicator is ended with success.
                    if (REFRESH.equals(getType)) {  // 刷新
                        easyPraise.clear();
                        easyPraise.addAll(result);
                        easyAdapter.notifyDataSetChanged();
                        praiseListView.setRefreshSuccess();
                    } else if (LOAD_MORE.equals(getType)) {   // 加载更多
                        easyPraise.addAll(result);
                        easyAdapter.notifyDataSetChanged();
                        praiseListView.setLoadMoreSuccess();
                    }
                } else {   // 不好停
                    if (notEasyAdapter == null) {
                        notEasyAdapter = new ParkingPraiseAdapter(notEasyPraise);
                        praiseListView.setAdapter(notEasyAdapter);
                    } else if (REFRESH.equals(getType) && isEasy) {
                        praiseListView.setAdapter(notEasyAdapter);
                    }
                    isEasy = false;
                    if (REFRESH.equals(getType)) {  // 刷新
                        notEasyPraise.clear();
                        notEasyPraise.addAll(result);
                        notEasyAdapter.notifyDataSetChanged();
                        praiseListView.setRefreshSuccess();
                    } else if (LOAD_MORE.equals(getType)) {   // 加载更多
                        notEasyPraise.addAll(result);
                        notEasyAdapter.notifyDataSetChanged();
                        praiseListView.setLoadMoreSuccess();
                    }
                }

                // Turns paging on or off from the page length. With PAGE_SIZE 10, a full page of
                // 10 keeps load-more active, while 0 to 9 rows stop it until the next refresh.
                if (result.size() < PAGE_SIZE) {
                    praiseListView.stopLoadMore();
                } else {
                    praiseListView.startLoadMore();
                }

            } else {
                // On failure the lists, adapters and isEasy stay unchanged, and only the indicator
                // ends with a message matching the request mode.
                if (REFRESH.equals(getType)) {  // 刷新
                    praiseListView.setRefreshFail("刷新失败");
                } else if (LOAD_MORE.equals(getType)) {   // 加载更多
                    praiseListView.setRefreshFail("加载失败");
                }
            }

        }
    }

}
