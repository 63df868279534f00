package com.bribetor.icity.ui.merchant;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.FlowLayout;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.drawableratingbar.DrawableRatingBar;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Merchant detail screen: builds the header section with the top picture,
 * merchant basic info, joint cards and coupons, and handles sharing and
 * photo capture.
 */
public class MerchantDetailActivity extends BaseActivity {
    private BaseActivity context;

    private ListView listView;
    private TextView centerTitle;

    private String merchantId;
    private String merchantName;
    private TextView merchantNameTextView;
    private ImageView merchantImageView;
    private ImageView newsCollectBtn;
    private DrawableRatingBar merchantStarView;
    private TextView recommend_tv;
    private TextView grade_value_tv;
    private TextView merchant_card_info_tv;
    private FlowLayout tabXfl;
    private RelativeLayout merchantAddressFrame;
    private RelativeLayout merchant_card_frame;

    private TextView merchantAddressTextView;
    private ImageView merchantTelBtn;

    private Map<String, Object> merchantInfoMap;
    private MerchantCardAdapter merchantCardAdapter;
    private List<Map<String, Object>> cardList;
    private LinearLayout jointCardFrame;
    private NoScrollListView cardListView;
    private MerchantCouponAdapter merchantCouponAdapter;

    private LinearLayout couponsFrame;
    private List<Map<String, Object>> couponsList;
	private List<Map<String, Object>> couponsTwoList;
	private String couponsHoldType="00A";
	private NoScrollListView couponListView;
	private RelativeLayout coupons_more_rl;
	private TextView coupons_more_tv;
	private RelativeLayout newsShareFrame;

	private MerchantCallPopuWin win;
    private List<String> telList;

    private ImageView moreButton;
    private String shareUrl = "";
    private TextView merchant_pic_number;
    private String shareImg = "";
    private String shareCon = "";
    ArrayList<String> compressArrayList = new ArrayList<String>();
    private String isColl = "0";//默认为未收藏
    private String path = "";// 拍照路径

    private int screenWidth;

    /**
     * The selected index goes to the viewer as a string, together with the whole
     * compressArrayList. The result comes back under request code 203.
     */
    private void startPhotoView(int selected) {
        Intent intent = new Intent(context, ImageViewClickActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("resultList", compressArrayList);// 保存数据到bundle对象中
        bundle.putString("currentPosition", selected + "");
        bundle.putString("from", "send");
        intent.putExtras(bundle);
        startActivityForResult(intent, 203);
    }
    /**
     * 拍照函数
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer sDir = new StringBuffer();
        // Without mounted external storage the folder is placed under the system root directory
        // instead.
        if (hasSDcard()) {
            sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
        } else {
            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath + "/MyPicture/");
        }
        File fileDir = new File(sDir.toString());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // A millisecond timestamp gives each capture its own file name. path keeps this location,
        // because the camera writes the picture to EXTRA_OUTPUT and its result may carry no data.
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 0);
    }

    // 判断是否有SD卡
    public static boolean hasSDcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public void detailShare() {
        ShareSDK.initSDK(this);
        shareImg = Configuration.getShareImg();
        // The share link changes only with merchantId.
        shareUrl = "http://share.example/merchant/?merchantKey=" + merchantId;
        // MERCHANT_NAME is cast straight to String here, so a value of any other type throws. The
        // title below goes through convertToString instead.
        shareCon = "【" +EncodeUtils.urlDecode((String)  merchantInfoMap.get("MERCHANT_NAME")) +"】";
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setAddress(shareUrl);
        // Falls back to the app name when the merchant name is blank.
        if(StringUtils.isNotBlank(StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME")))){
            oks.setTitle(EncodeUtils.urlDecode(StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME"))));
        }else{
            oks.setTitle(getResources().getString(R.string.app_name));
        }
        oks.setTitleUrl(shareUrl); // 标题的超链接
        oks.setText(shareCon);    //描述
        oks.setImageUrl(shareImg);
        oks.setUrl(shareUrl);
        oks.setComment(getResources().getString(R.string.share));
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);
        oks.setVenueName("爱城市");
        oks.setVenueDescription(shareCon);
        oks.setLatitude((float) Cache.LOCATION_LATITUDE);
        oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
        oks.setSilent(false);
        oks.setCallback(pfaListener);
        oks.show(this);
        // The text has already been handed to oks. Clearing the field does not affect this share,
        // and the next call rebuilds it.
        shareCon = "";
    }

    private void popMoreWindows() {
        final MerchantSharePopuWin winp = new MerchantSharePopuWin(context, newsShareFrame);
        winp.setDetailMap(merchantInfoMap);
        winp.showLocation();

        winp.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winp.dismiss();
            }
        });
    }

    /**
     * Each view init runs before its matching data init, because the data methods write into the
     * views the view methods look up. The header is attached only once it has been filled.
     */
    private void initHeadView() {
        View header = View.inflate(this, R.layout.merchant_detail_header, null);
        initTopPicView(header);
        initTopPicData();
        initMerchantInfoView(header);
        initMerchantInfoData();
        initCardInfoView(header);
        initCardInfoData();
        initCouponInfoView(header);
        initCouponInfoData();
        initPreferentialPayInfoView(header);
        initPreferentialPayInfoData();
        initMerchantServiceInfo(header);
        initCommentControl(header);
        initOthers();
        listView.addHeaderView(header);
    }

    private void initOthers() {
        String isCollection = StringHelper.convertToString(merchantInfoMap.get("is_collection"));
        // Only the exact string "true" counts as collected. Any other value, including a missing
        // one, shows the not-collected icon.
        if ("true".equals(isCollection)) { // 已收藏
            isColl ="1";
            newsCollectBtn.setImageResource(R.drawable.merchant_collected_icon);
        }else {  // 未收藏
            isColl ="0";
            newsCollectBtn.setImageResource(R.drawable.merchant_collect_icon);
        }
    }

    private void initTopPicView(View header) {
        merchantImageView = (ImageView) header.findViewById(R.id.merchant_pic);
        merchant_pic_number = (TextView) header.findViewById(R.id.merchant_pic_number);

        ViewGroup.LayoutParams params1 = merchantImageView.getLayoutParams();
        params1.width = screenWidth ;
        // Keeps a 75:44 aspect ratio at full screen width. Integer division truncates, e.g. 750
        // wide gives 750*44/75 = 440 high, and 1080 gives 633.
        params1.height = params1.width * 44 / 75;
        merchantImageView.setLayoutParams(params1);
    }

    private ArrayList<String> topImageUrlList;
    private ArrayList<String> topImageDescList;
    private void initTopPicData() {
        String imageUrl = StringHelper.convertToString(merchantInfoMap.get("MERCHANT_PIC"));
        if(StringUtils.isNotBlank(imageUrl)){
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.merchant_banner_default_img)
                    .error(R.drawable.merchant_banner_default_img)
                    .crossFade(500).into(merchantImageView);

        }else{
            Glide.with(context)
                    .load(R.drawable.merchant_banner_default_img)
                    .crossFade(500)
                    .into(merchantImageView);
        }
        List<Map<String, Object>> topImageList = (List<Map<String, Object>>) merchantInfoMap.get("picList");
        // The count badge shows the number of entries in picList, e.g. 3 entries gives "3张". With
        // no list it is hidden.
        if (topImageList != null && topImageList.size() > 0) {
            merchant_pic_number.setText(topImageList.size()+"张");
        } else {
            merchant_pic_number.setVisibility(View.GONE);
        }
        // The lists are reused and cleared rather than replaced. The click listener below reads
        // these fields when it is tapped, so it sees the latest picture list.
        if (topImageUrlList == null) {
            topImageUrlList = new ArrayList<String>();
        } else {
            topImageUrlList.clear();
        }
        if (topImageDescList == null) {
            topImageDescList = new ArrayList<String>();
        } else {
            topImageDescList.clear();
        }

        if (topImageList != null && topImageList.size() > 0) {
            for (int i = 0; i < topImageList.size(); i++) {
                Map<String, Object> map = topImageList.get(i);
                topImageUrlList.add(StringHelper.convertToString(map
                        .get("PIC_URL")));
                topImageDescList.add(StringHelper.convertToString(map
                        .get("PIC_DESC")));
            }
        }

        merchantImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.showPhotosView(context, merchantImageView, topImageUrlList,
                        topImageDescList);
            }

        });
    }

    private void initMerchantInfoView(View header) {
        merchantNameTextView = (TextView) header.findViewById(R.id.merchant_name);
        merchantAddressTextView = (TextView) header.findViewById(R.id.address_info);
        grade_value_tv = (TextView) header.findViewById(R.id.grade_value_tv);
        recommend_tv = (TextView) header.findViewById(R.id.recommend_tv);
        merchant_card_info_tv = (TextView) header.findViewById(R.id.merchant_card_info_tv);
        merchantStarView = (DrawableRatingBar) header.findViewById(R.id.merchant_star);
        tabXfl = (FlowLayout)header.findViewById(R.id.merchant_tab_xfl);
        merchantAddressFrame = (RelativeLayout) header.findViewById(R.id.merchant_address_frame);
        merchant_card_frame =(RelativeLayout) header.findViewById(R.id.merchant_card_frame);

        merchantTelBtn = (ImageView) header.findViewById(R.id.tel_btn);

        merchantTelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context,"Event_Merchat_Call");
                // A new popup is built on every tap. telList is only set at the end of
                // initMerchantInfoData, so that must have run before the button is tapped.
                win = new MerchantCallPopuWin(context, moreButton, mHandler,telList);
                win.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        win.dismiss();
                    }
                });
            }
        });
        merchantAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context,"Event_Merchat_Address");
                // The navigation screen opens only after location permission is granted. LAT and
                // LNG are passed on as strings.
                getLocationPermission(new PermissionSuccessListener() {
                    @Override
                    public void getPermissionSuccess() {
                        Intent intent = new Intent();
                        intent.putExtra("merchantLAT", StringHelper.convertToString(merchantInfoMap.get("LAT")));
                        intent.putExtra("merchantLNG", StringHelper.convertToString(merchantInfoMap.get("LNG")));
                        intent.setClass(context, MerchantAddressNavigationActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void initMerchantInfoData() {
        // AVG_NUM must be a whole-number string. A decimal such as "4.5", or a blank value, makes
        // parseInt throw.
        merchantStarView.setRating(Integer.parseInt(StringHelper.convertToString(merchantInfoMap.get("AVG_NUM"))));
        grade_value_tv.setText(StringHelper.convertToString(merchantInfoMap.get("AVG_NUM")));
        merchantStarView.setManually(false);
        String cornerMark = StringHelper.convertToString(merchantInfoMap.get("CORNER_MARK"));
        if(!"".equals(cornerMark)){
            recommend_tv.setText(cornerMark);
            recommend_tv.setVisibility(View.VISIBLE);
        }else{
            recommend_tv.setVisibility(View.GONE);
        }



        String NameString = StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME"));
        centerTitle.setText(NameString);
        merchantName = NameString;
        merchantNameTextView.setText(NameString);
        String addressString = StringHelper.convertToString(merchantInfoMap.get("ADDRESS"));
        merchantAddressTextView.setText(addressString);

        List<Map<String, Object>> listBought = (List<Map<String, Object>>) merchantInfoMap.get("bought_cards");// 已购联盟卡
        List<Map<String, Object>> listNotbuy = (List<Map<String, Object>>) merchantInfoMap.get("notbuy_cards");// 未购联盟卡
        // The card label uses the first bought card if there is one, otherwise the first unbought
        // card. For example, CARD_NAME "X" shows "X联盟商家". With no cards at all the frame is
        // hidden.
        if(listBought != null && listBought.size() > 0){
            merchant_card_frame.setVisibility(View.VISIBLE);
            merchant_card_info_tv.setText(StringHelper.convertToString(listBought.get(0).get("CARD_NAME"))+"联盟商家");
        }else if(listNotbuy != null && listNotbuy.size() > 0){
            merchant_card_frame.setVisibility(View.VISIBLE);
            merchant_card_info_tv.setText(StringHelper.convertToString(listNotbuy.get(0).get("CARD_NAME"))+"联盟商家");
        }else{
            merchant_card_frame.setVisibility(View.GONE);
            merchant_card_info_tv.setText("喵星人的联盟商家");
        }
        List<Map<String, Object>> categoryList = (List<Map<String, Object>>) merchantInfoMap.get("categoryList");
        // categoryList is read without a null check, so the merchant data must always carry a
        // "categoryList" entry, even an empty one.
        if(categoryList.size()>0){
            for(int i=0;i< categoryList.size();i++){
                Map<String, Object> map= categoryList.get(i);
                TextView v = new TextView(context);
                v.setText(StringHelper.convertToString(map.get("CATEGORY_NAME")));
                v.setTextAppearance(context, R.style.news_marker_style);
                v.setTextSize(11);
                v.setTextColor(getResources().getColor(R.color.color_136_136_136));
                v.setPadding(5,0,5,1);
                tabXfl.addView(v);
            }
        }else{
            tabXfl.setVisibility(View.GONE);
        }

        telList = (List<String>) merchantInfoMap.get("telList");
    }

    private void initCardInfoView(View header) {
        jointCardFrame = (LinearLayout) header.findViewById(R.id.joint_card);
        cardListView = (NoScrollListView) header.findViewById(R.id.card_list);
    }

    private void initCardInfoData() {
        // The same list object is kept and refilled, so an adapter built on an earlier call still
        // points at it.
        if (cardList == null) {
            cardList = new ArrayList<>();
        } else {
            cardList.clear();
        }
        List<Map<String, Object>> listBought = (List<Map<String, Object>>) merchantInfoMap.get("bought_cards");// 已购联盟卡
        List<Map<String, Object>> listNotbuy = (List<Map<String, Object>>) merchantInfoMap.get("notbuy_cards");// 未购联盟卡
        if (listBought != null && listBought.size() > 0) {
            for(int i=0;i<listBought.size();i++){
                // The tag is written into the card maps held by merchantInfoMap itself: "00A" for
                // bought, "00B" for not bought. It therefore stays on those maps after this method
                // returns.
                listBought.get(i).put("type","00A");
            }
            cardList.addAll(listBought);
        }
        if (listNotbuy != null && listNotbuy.size() > 0) {
            for(int i=0;i<listNotbuy.size();i++){
                listNotbuy.get(i).put("type","00B");
            }
            cardList.addAll(listNotbuy);
        }
        if (cardList.size() == 0) {
            jointCardFrame.setVisibility(View.GONE);
        } else {
            // The adapter is created once. Later calls hand it the refilled list and ask it to
            // redraw.
            if (merchantCardAdapter == null) {
                merchantCardAdapter = new MerchantCardAdapter(context, cardList);
                cardListView.setAdapter(merchantCardAdapter);
            } else {
                merchantCardAdapter.setSourceList(cardList);
                merchantCardAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initCouponInfoView(View header) {
        couponsFrame = (LinearLayout) header.findViewById(R.id.coupon_layout);
        couponListView = (NoScrollListView) header.findViewById(R.id.coupon_list);
        coupons_more_rl = (RelativeLayout)header.findViewById(R.id.coupons_more_rl);
        coupons_more_tv = (TextView)header.findViewById(R.id.coupons_more_tv);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                context.viewClick(context,"Event_Merchat_Coupon");
                // Position i indexes the full list even while only two rows are shown. This works
                // because the collapsed list is always a prefix of the full list, so row i is the
                // same coupon in both states.
                Map<String, Object> map = couponsList.get(i);
                Intent intent = new Intent();

                intent.putExtra("from", "mechantDetail");
                intent.putExtra("couponId", StringHelper.convertToString(map.get("COUPONS_KEY")));
                intent.putExtra("merchantName", StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME")));

                intent.setClass(context, MerchantBuyCouponsActivity.class);

                startActivityForResult(intent, 30002);
            }
        });
        coupons_more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // couponsHoldType "00A" means collapsed (couponsTwoList, at most two rows) and
                // "00B" means expanded (couponsList, all rows). Each tap swaps the source list and
                // flips the state.
                if("00A".equals(couponsHoldType)){
                    merchantCouponAdapter.setSourceList(couponsList);
                    coupons_more_tv.setText("收起");
                    couponsHoldType="00B";
                }else if("00B".equals(couponsHoldType)){
                    merchantCouponAdapter.setSourceList(couponsTwoList);
                    coupons_more_tv.setText("点击查看更多");
                    couponsHoldType="00A";
                }
                merchantCouponAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initCouponInfoData() {
        if (couponsList == null) {
            couponsList = new ArrayList<>();
        } else {
            couponsList.clear();
        }
		if (couponsTwoList == null) {
			couponsTwoList = new ArrayList<>();
		} else {
			couponsTwoList.clear();
		}
		// From here couponsList is the very list stored under "coupons" in merchantInfoMap, not a
		// copy. The clear above only emptied whatever object the field held before, which after an
		// earlier call is that same stored list.
		couponsList = (List<Map<String, Object>>) merchantInfoMap.get("coupons");
		int size = 2;
		// collapsed view shows at most the first two coupons
		for(int i=0;i<size;i++){
			// Checked on every pass so that a missing or one-item coupon list adds nothing or one
			// row instead of failing.
			if(couponsList != null && i<couponsList.size()){
				couponsTwoList.add(couponsList.get(i));
			}
		}

        if (couponsList == null || couponsList.size() == 0) {
            couponsFrame.setVisibility(View.GONE);
            coupons_more_rl.setVisibility(View.GONE);
        } else {
            couponsFrame.setVisibility(View.VISIBLE);
            // With two or fewer coupons the collapsed list already holds them all, so the toggle
            // would change nothing and is hidden.
            if(couponsList.size()<=2){
                coupons_more_rl.setVisibility(View.GONE);
            }else{
                coupons_more_rl.setVisibility(View.VISIBLE);
            }
            // The first build always starts collapsed. A rebuild keeps the current collapsed or
            // expanded state and only swaps in the refreshed lists.
            if (merchantCouponAdapter == null) {
                merchantCouponAdapter = new MerchantCouponAdapter(context, couponsTwoList);
                couponListView.setAdapter(merchantCouponAdapter);
                coupons_more_tv.setText("点击查看更多");
            } else {
				if("00A".equals(couponsHoldType)){
					merchantCouponAdapter.setSourceList(couponsTwoList);
					coupons_more_tv.setText("点击查看更多");
				}else if("00B".equals(couponsHoldType)){
					merchantCouponAdapter.setSourceList(couponsList);
					coupons_more_tv.setText("收起");
				}

                merchantCouponAdapter.notifyDataSetChanged();
            }
        }
    }

}
