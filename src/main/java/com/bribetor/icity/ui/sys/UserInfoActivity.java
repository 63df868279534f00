/*
 * Runs the user profile screen. It shows account, nickname and sex from the values BaseActivity
 * keeps, and asks the server for the real-name and address status. Row taps open the matching edit
 * screens, and logout blanks the stored user fields and drops the ShareSDK logins. A new avatar
 * goes through camera (request 5) or gallery (request 4), then the crop screen (request 6), which
 * writes into the file that startPhotoZoom prepares. setPicToView masks that image, Base64-encodes
 * it and starts uploadHeadImage; on success baseDecoding caches the image and reloads it. The
 * chain shares uriPath, fileName, tp and header_img as fields, so each step relies on the previous
 * one having set them.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.main.MainClient;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Base64Coder;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.image.ImageLocalCache;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 类描述:用户信息
 */

public class UserInfoActivity extends BaseActivity {
          /**
           * Same object as this; set in onCreate and used as the Context for intents, Glide and
           * toasts.
           */
          private BaseActivity context;
          private RelativeLayout changeHeadLayout;
          private RelativeLayout userAccountLayout;
          private RelativeLayout userMobileLayout;
          private RelativeLayout userNickLayout;
          private RelativeLayout userSexLayout;
          private RelativeLayout userAddressLayout;
          private RelativeLayout black;
          private RelativeLayout userChangePsw;
          private ImageView headerImg;
          private TextView userAccountTv;
          private TextView userMobileTv;
          private TextView userNickTv;
          private TextView userSexTv;
          private TextView userAddressTv;
          private TextView centerTitle;
          private TextView shareButton;
          private TextView outLoginLayout;
          private TextView userConfrimNameTv;
          private RelativeLayout userConfrimNameLayout;
          /**
           * Crop target file; startPhotoZoom creates it and points uriPath at it, and setPicToView
           * later decodes from uriPath.
           */
          private File mHeadCacheFile;
          private String mHeadCachePath;
          /**
           * Name of the avatar built in setPicToView, read by the upload task and by baseDecoding;
           * starts with a slash, e.g. "/head_" + timestamp + account + ".png".
           */
          private String fileName = "";
          /**
           * Base64 text of the masked avatar PNG, made in setPicToView and decoded again by
           * baseDecoding after a successful upload.
           */
          private String tp = "";
          /**
           * Stays null until startPhotoZoom runs; setPicToView returns early while it is null.
           */
          private Uri uriPath;
          private PopupWindow popup;
          private TextView cancleButton;
          private LinearLayout photoButton, picButton;
          private LayoutInflater mLayoutInflater;
          /**
           * True only after the status reply has isVerify equal to "0"; picks which screen the
           * real-name row opens.
           */
          private boolean isDefineNameSucess = false;
          /**
           * True means the last status request came back with data. It starts true, so a tap
           * before any reply is handled as unverified. onFail and onError set it to false, and the
           * next tap then repeats the request instead of navigating.
           */
          private boolean isFailOrError = true;
          /**
           * Value returned by uploadFile2Svr on the background thread, read in baseDecoding on the
           * UI thread after onPostExecute runs.
           */
          String header_img = "";
          /**
           * Raw isAddress string from the status reply, passed on to AddressManageActivity as an
           * extra.
           */
          private String isAddress;
          private String userName;
          private String userCard;
          /**
           * Publishes this activity in Cache.context (cleared again in onDestroy), builds the
           * views, then asks for the verification status. onResume repeats that request, so a
           * fresh start sends it twice.
           */
          @Override
          protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.activity_user_info_layout);
                    context = this;
                    Cache.context = this;
                    mLayoutInflater = context.getLayoutInflater();
                    initView();
                    getUserIsDefineName();
          }

          /**
           * Fetches real-name and address status for getUserId_2() and stores the result in the
           * fields that the real-name and address rows read on tap.
           */
          private void getUserIsDefineName(){

                    MainClient.getInstances().getUserIsDefineName(getUserId_2(),new MapResponseCallBack() {
                              @Override
                              public void onStart() {
                                        super.onStart();
                              }
                              @Override
                              public void onSuccess(Map resMap) {
                                        // Assumes the reply carries a "data" map; each value goes
                                        // through StringHelper.convertToString before it is
                                        // compared.
                                        Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                                        String isVerify = StringHelper.convertToString(data.get("isVerify"));
                                        isAddress = StringHelper.convertToString(data.get("isAddress"));
                                        // Only the exact string "true" counts as having an address
                                        // and clears the label; any other value, including null,
                                        // shows the add-address prompt.
                                        if("true".equals(isAddress)){
                                                  userAddressTv.setText("");
                                        }else {
                                                  userAddressTv.setText("添加收货地址+50橙币");
                                        }
                                        // "0" is the verified case. Only then are userName and
                                        // userCard kept, so the success screen gets them as
                                        // extras.
                                        if("0".equals(isVerify)){
                                                  userName = StringHelper.convertToString(data.get("userName"));
                                                  userCard = StringHelper.convertToString(data.get("userCard"));
                                                  isDefineNameSucess = true;
                                                  userConfrimNameTv.setText("已认证");
                                        }else {
                                                  isDefineNameSucess = false;
                                        }
                                        // A reply that arrives after failures marks the data
                                        // usable again, so the next tap navigates instead of
                                        // retrying.
                                        isFailOrError = true;
                              }
                              @Override
                              public void onFail(String msg) {
                                        super.onFail(msg);
                                        isFailOrError = false;
                              }
                              @Override
                              public void onError(Throwable throwable) {
                                        super.onError(throwable);
                                        isFailOrError = false;
                              }
                    });
          }
          /**
           * Binds all views, builds the avatar-choice popup, shows the current avatar and sets
           * every row's click listener. It ends with initData, so the text fields are filled even
           * before onResume.
           */
          private void initView() {
                    changeHeadLayout = (RelativeLayout) findViewById(R.id.change_head_layout);
                    userAccountLayout = (RelativeLayout) findViewById(R.id.user_account_layout);
                    userMobileLayout = (RelativeLayout) findViewById(R.id.user_mobile_layout);
                    userNickLayout = (RelativeLayout) findViewById(R.id.user_nick_layout);
                    userSexLayout = (RelativeLayout) findViewById(R.id.user_sex_layout);
                    userChangePsw = (RelativeLayout) findViewById(R.id.user_change_psw);
                    userConfrimNameLayout = (RelativeLayout) findViewById(R.id.user_confrim_name_layout);
                    userConfrimNameTv = (TextView) findViewById(R.id.user_confrim_name_tv);
                    userAddressTv = (TextView) findViewById(R.id.user_address_tv);
                    userSexTv = (TextView) findViewById(R.id.user_sex_tv);
                    userAddressLayout = (RelativeLayout) findViewById(R.id.user_address_layout);
                    black = (RelativeLayout) findViewById(R.id.blackBack);
                    headerImg = (ImageView) findViewById(R.id.user_head_img);
                    userAccountTv = (TextView) findViewById(R.id.user_account_value);
                    userMobileTv = (TextView) findViewById(R.id.user_mobile_tv);
                    userNickTv = (TextView) findViewById(R.id.user_nick_tv);
                    centerTitle = (TextView) findViewById(R.id.centerTitle);
                    shareButton = (TextView) findViewById(R.id.shareButton);
                    centerTitle.setText("个人中心");
                    shareButton.setVisibility(View.GONE);
                    outLoginLayout = (TextView) findViewById(R.id.out_login_btn);
                    // The popup content comes from a separate layout, so its three buttons are
                    // found on contentView rather than on the activity.
                    View contentView = mLayoutInflater.inflate(R.layout.dialog_set_head, null);
                    photoButton = (LinearLayout) contentView.findViewById(R.id.photoButton);
                    picButton = (LinearLayout) contentView.findViewById(R.id.picButton);
                    cancleButton = (TextView) contentView.findViewById(R.id.cancleButton);
                    // The last argument makes the popup focusable; together with
                    // setOutsideTouchable, a tap outside dismisses it and runs the listener set in
                    // showPickDialog.
                    popup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    popup.setAnimationStyle(R.style.AnimationFade);
                    popup.setOutsideTouchable(true);
                    //加载头像
                    String headImgSrc = context.getHeadImg();
                    // A blank head image falls back to a local drawable set as the background; a
                    // stored URL is loaded through Glide, cropped to a circle, with default_photo
                    // while loading and on error.
                    if (StringHelper.isNotBlank(headImgSrc)) {
                              headerImg.setVisibility(View.VISIBLE);
                              Glide.with(context)
                                        .load(headImgSrc)
                                        .placeholder(R.drawable.default_photo).error(R.drawable.default_photo)
                                        .bitmapTransform(new CropCircleTransformation(context))
                                        .crossFade(500)
                                        .into(headerImg);
                    } else {
                              headerImg.setVisibility(View.VISIBLE);
                              headerImg.setBackgroundResource(R.drawable.mine_unlogin_head_icon);
                    }
                    // Opens UpdatePswActivity with type "00A"; initData hides this row for
                    // accounts whose getCdma() value is "4".
                    userChangePsw.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {
                                        Intent i = new Intent();
                                        i.putExtra("type", "00A");
                                        i.setClass(context, UpdatePswActivity.class);
                                        startActivity(i);
                              }
                    });
                    //实名认证状态
                    //是 userNameDefineSuccess
                    //否 为跳转到 mineconfrimnameactivity
                    userConfrimNameLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {
                                        context.viewClick(context,"");
                                        // On failure or error it only re-requests the status; the
                                        // user must tap again to navigate once the reply arrives.
                                        if(isFailOrError){
                                                  if(isDefineNameSucess){
                                                            Intent intent = new Intent();
                                                            intent.putExtra("userName",userName);
                                                            intent.putExtra("userCard",userCard);
                                                            intent.setClass(context, UserNameDefineSuccessActivity.class);
                                                            startActivity(intent);
                                                  }else {
                                                            Intent intent = new Intent();
                                                            intent.setClass(context, MineConfrimNameActivity.class);
                                                            startActivity(intent);
                                                  }
                                        }else {
                                                  getUserIsDefineName();
                                        }
                              }
                    });
                    userSexLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {
                              }
                    });
                    // Starts the avatar change chain by showing the camera or gallery popup.
                    changeHeadLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        showPickDialog();
                              }
                    });
                    userMobileLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        Intent i = new Intent();
                                        i.putExtra("type", "00C");
                                        i.setClass(context, UserInfoSetActivity.class);
                                        startActivity(i);
                              }
                    });
                    // The nickname, mobile and sex rows all open UserInfoSetActivity and differ
                    // only in the type extra: "00A" for nickname, "00C" for mobile, "00B" for sex.
                    userNickLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        Intent i = new Intent();
                                        i.putExtra("type", "00A");
                                        i.setClass(context, UserInfoSetActivity.class);
                                        startActivity(i);
                              }
                    });
                    userSexLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        Intent i = new Intent();
                                        i.putExtra("type", "00B");
                                        i.setClass(context, UserInfoSetActivity.class);
                                        startActivity(i);
                              }
                    });
                    // Passes the isAddress string last received from the server; it is null if no
                    // status reply has arrived yet.
                    userAddressLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, AddressManageActivity.class);
                                        intent.putExtra("isAddress",isAddress);
                                        startActivity(intent);
                              }
                    });
                    // Logs the user out locally and closes the screen. Each step runs in turn on
                    // the UI thread, and only finish comes last.
                    outLoginLayout.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        // Unbinds the account from MiPush only on devices where
                                        // MIUI push is in use; others skip the call.
                                        if (MiPushClient.shouldUseMIUIPush(context)) {
                                                  MiPushClient.unsetUserAccount(context, getUserAccount(), null);
                                        }
                                        // Overwrites every stored user field with an empty string,
                                        // so getters such as getUserAccount return blanks
                                        // afterwards.
                                        Map<String, String> map = new HashMap<>();
                                        map.put("current_calls", "");
                                        map.put("user_id", "");
                                        map.put("sex", "");
                                        map.put("is_signin", "");
                                        map.put("balance_calls", "");
                                        map.put("is_pay_pwd", "");
                                        map.put("allow_balance", "");
                                        map.put("is_cdma", "");
                                        map.put("integral", "");
                                        map.put("user_account", "");
                                        map.put("invite_code", "");
                                        map.put("head_img", "");
                                        map.put("balance_flow", "");
                                        map.put("user_id", "");
                                        map.put("is_pwd", "");
                                        map.put("user_nick", "");
                                        map.put("current_flow", "");
                                        map.put("account_balance", "");
                                        map.put("alias_mobile", "");
                                        UserInfoActivity.this.savaInitParams(map);
                                        // Posts message 1001 with an empty payload to the shared
                                        // handler, built with this activity's mHandler.
                                        context.mHandler.sendMessage(mHandler.obtainMessage(1001, ""));

                                        // Each of QQ, Sina Weibo and WeChat is removed only when
                                        // ShareSDK reports a valid login for it;
                                        // removeAccount(true) also drops the stored credentials.
                                        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
                                        if (qq.isValid()) {
                                                  qq.removeAccount(true);
                                        }
                                        Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                                        if (sina.isValid()) {
                                                  sina.removeAccount(true);
                                        }
                                        Platform weChat = ShareSDK.getPlatform(context, Wechat.NAME);
                                        if (weChat.isValid()) {
                                                  weChat.removeAccount(true);
                                        }
                                        UserInfoActivity.this.finish();
                              }
                    });
                    // Filling the text fields here shows the stored values as soon as the view
                    // exists.
                    initData();
          }

          /**
           * Runs initData and the status request again each time the screen comes back, so edits
           * made in UserInfoSetActivity, address changes or a new verification show up on return.
           */
          @Override
          protected void onResume() {
                    super.onResume();
                    initData();
                    getUserIsDefineName();
          }

          private void initData() {
                    // Accounts whose getCdma() value is "4" get no change-password row; every
                    // other value, including blank, shows it.
                    if ("4".equals(context.getCdma())) {
                              userChangePsw.setVisibility(View.GONE);
                    } else {
                              userChangePsw.setVisibility(View.VISIBLE);
                    }
                    userAccountLayout.setVisibility(View.VISIBLE);
                    userAccountTv.setText(getUserAccount());
                    // A blank nickname tints the row and shows placeholder text instead of the
                    // name.
                    if (StringHelper.isNotBlank(getUserNick())) {
                              userNickLayout.setBackgroundColor(getResources().getColor(R.color.white));
                              userNickTv.setVisibility(View.VISIBLE);
                              userNickTv.setText(getUserNick());
                    } else {
                              userNickLayout.setBackgroundColor(getResources().getColor(R.color.color_249_237_237));
                              userNickTv.setVisibility(View.VISIBLE);
                              userNickTv.setText("暂未设置用户昵称");
                    }
                    if (StringHelper.isNotBlank(getUserSex())) {
                              userSexTv.setVisibility(View.VISIBLE);
                              userSexTv.setText(getUserSex());
                    } else {
                              // INVISIBLE rather than GONE keeps the sex row's layout space while
                              // it has no value.
                              userSexTv.setVisibility(View.INVISIBLE);
                              userSexTv.setText(getUserSex());
                    }
          }

          /**
           * Routes the three steps of the avatar chain. Gallery (4) and camera (5) results both go
           * into the crop screen, and the crop result (6) goes to setPicToView.
           */
          @Override
          protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    switch (requestCode) {
                              // Gallery pick: the chosen image's content URI comes in data; a null
                              // intent (back pressed) ends the chain.
                              case 4:
                                        if(data!=null){
                                                  startPhotoZoom(data.getData());
                                        }
                                        break;
                              case 5:
                                        // A result code of 0 is RESULT_CANCELED. Otherwise the
                                        // photo is read from icityHead.jpg, the path the camera
                                        // intent named as EXTRA_OUTPUT.
                                        if (resultCode != 0) {
                                                  File temp = new File(Environment.getExternalStorageDirectory() + "/icityHead.jpg");
                                                  startPhotoZoom(Uri.fromFile(temp));
                                        }
                                        break;
                              // The crop screen writes the image to uriPath rather than into the
                              // intent, so data is only checked for null and setPicToView reads
                              // the file.
                              case 6:
                                        if (data != null) {
                                                  setPicToView(data);
                                        }
                                        break;
                              default:
                                        break;
                    }
          }

          /**
           * Shows the avatar popup over a faded-in dark overlay. Each call sets the popup's
           * listeners again, so the latest closures are the ones in use.
           */
          private void showPickDialog() {
                    black.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(500);
                    black.startAnimation(animation);
                    popup.showAtLocation(changeHeadLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // Any way of closing the popup, including an outside tap, hides the overlay
                    // and fades it out over 500 ms.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                              @Override
                              public void onDismiss() {
                                        black.setVisibility(View.GONE);
                                        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                                        animation.setDuration(500);
                                        black.startAnimation(animation);
                              }
                    });

                    cancleButton.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        popup.dismiss();
                                        black.setVisibility(View.GONE);
                                        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                                        animation.setDuration(500);
                                        black.startAnimation(animation);
                              }
                    });

                    photoButton.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {

                                        // The intent is only launched from the callback, which
                                        // runs when takePhoto calls getPermissionSuccess; without
                                        // that call nothing opens and the popup stays up.
                                        takePhoto(new PermissionSuccessListener() {
                                                  @Override
                                                  public void getPermissionSuccess() {
                                                            popup.dismiss();
                                                            black.setVisibility(View.GONE);
                                                            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                                                            animation.setDuration(500);
                                                            black.startAnimation(animation);
                                                            // The camera writes the full image to icityHead.jpg
                                                            // in external storage; request code 5 reads that
                                                            // same path, so the two names must match.
                                                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                                                    "icityHead.jpg")));
                                                            startActivityForResult(intent, 5);
                                                  }
                                        });

                              }
                    });

                    picButton.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                        // Same gating as the camera button, through selectPhoto.
                                        selectPhoto(new PermissionSuccessListener() {
                                                  @Override
                                                  public void getPermissionSuccess() {
                                                            popup.dismiss();
                                                            black.setVisibility(View.GONE);
                                                            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                                                            animation.setDuration(500);
                                                            black.startAnimation(animation);
                                                            // ACTION_PICK on the external image collection opens
                                                            // the gallery; the chosen URI comes back under
                                                            // request code 4.
                                                            Intent intent = new Intent(Intent.ACTION_PICK,
                                                                    null);
                                                            intent.setDataAndType(
                                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                    "image/*");
                                                            startActivityForResult(intent, 4);
                                                  }
                                        });

                              }
                    });
          }

          /**
           * Opens the system crop screen on the given image, with a 1:1 ratio and 150x150 output.
           * The result is written to head.png under hb/headCache, and uriPath is set to that file
           * for setPicToView.
           */
          public void startPhotoZoom(Uri uri) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 150);
                    intent.putExtra("outputY", 150);
                    // The cache folder goes under external storage when AndroidHelper.hasSDcard()
                    // is true; otherwise it is the relative path "hb/headCache".
                    if (AndroidHelper.hasSDcard()) {
                              mHeadCachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "hb"
                                      + File.separator + "headCache";
                    } else {
                              mHeadCachePath = "hb" + File.separator + "headCache";
                    }
                    File parentPath = new File(mHeadCachePath);
                    if (!parentPath.exists()) {
                              parentPath.mkdirs();
                    }
                    mHeadCacheFile = new File(parentPath, "head.png");
                    // An existing head.png is deleted and a missing one is created empty; an
                    // IOException is only printed, and the crop intent is still sent.
                    try {
                              if (mHeadCacheFile.exists()) {
                                        mHeadCacheFile.delete();
                              } else {
                                        mHeadCacheFile.createNewFile();
                              }
                    } catch (IOException e) {
                              e.printStackTrace();
                    }
                    mHeadCachePath = mHeadCacheFile.getAbsolutePath();
                    uriPath = Uri.parse("file://" + mHeadCacheFile.getAbsolutePath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // With return-data false the crop screen saves to EXTRA_OUTPUT instead of
                    // putting a bitmap in the result, which is why request 6 reads the file.
                    intent.putExtra("return-data", false);
                    startActivityForResult(intent, 6);
          }

          // 裁切完之后的返回函数
          private void setPicToView(Intent picdata) {
                    // Reads the cropped file from uriPath; a missing crop or an image that fails
                    // to decode ends the chain here with no upload.
                    Bitmap photo = uriPath == null ? null : BitmapFactory.decodeFile(uriPath.getPath());
                    if (photo == null) {
                              return;
                    }
                    new BitmapDrawable(getResources(), photo);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Makes a mutable ARGB_4444 copy and scales it to a 90dp square, the same size
                    // as the mask and the output canvas.
                    Bitmap srcBitmap = photo.copy(Bitmap.Config.ARGB_4444, true);
                    srcBitmap = Bitmap.createScaledBitmap(srcBitmap,DisplayUtil.dip2px(this, 90), DisplayUtil.dip2px(this, 90), true);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    // ARGB_8888 output bitmap, so the canvas can hold the alpha that the mask
                    // leaves behind.
                    Bitmap back = Bitmap.createBitmap(DisplayUtil.dip2px(this, 90),
                            DisplayUtil.dip2px(this, 90), Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(back);

                    // With DST_IN, drawing the mask keeps the photo already on the canvas only
                    // where the mask has alpha, scaled by it. So the photo must be drawn first
                    // with no paint, and the mask second.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    canvas.drawBitmap(srcBitmap, 0, 0, null);

                    Bitmap headSrc = BitmapFactory.decodeResource(getResources(),R.drawable.head);

                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(headSrc,DisplayUtil.dip2px(this, 90), DisplayUtil.dip2px(this, 90),true);

                    // The head drawable, scaled to the same 90dp square, is the mask; transparent
                    // parts of it become transparent in the avatar.
                    canvas.drawBitmap(createScaledBitmap, 0, 0, paint);

                    // Encodes the masked bitmap as PNG so its transparency is kept in the bytes.
                    back.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    byte[] b = stream.toByteArray();
                    // The Base64 text is kept in tp for baseDecoding, which turns it back into a
                    // bitmap once the upload succeeds.
                    tp = new String(Base64Coder.encodeLines(b));
                    if (headerImg != null) {
                    }
                    // The timestamp plus account makes a new name for each crop, e.g. account
                    // "abc" gives "/head_" + timestamp + "abc.png".
                    fileName = "/head_" + TimeHelper.getCurrentCompactTimeToMillisecond()
                            + getUserAccount() + ".png";
                    try {
                              // Writes the bitmap under fileName through saveBitmapToFile; a
                              // failed write is only printed, and the upload is started anyway.
                              saveBitmapToFile(back, fileName);
                    } catch (IOException e) {
                              e.printStackTrace();
                    }
                    // tp goes in as params[0] and fileName as params[1]; the task also reads the
                    // fileName field directly.
                    new uploadHeadImage().execute(tp, fileName);
          }

          // 将Base64编码的头像解码后保存到本地并刷新头像
          public boolean baseDecoding(String imgStr) {
                    // Returns false for null input. Any exception while decoding, saving or
                    // reloading is printed and also returns false.
                    if (imgStr == null)
                              return false;
                    try {
                              // Turns tp back into the PNG bytes made in setPicToView;
                              // decodeByteArray below rebuilds the bitmap from them.
                              byte[] b = Base64Coder.decodeLines(imgStr);

                              for (int i = 0; i < b.length; i++) {
                                        if (b[i] < 0) {
                                                  b[i] += 256;
                                        }
                              }
                              // The local copy goes under external storage in "icity" plus
                              // fileName, the name also used for the upload.
                              String imgFilePath = Environment.getExternalStorageDirectory()
                                      .getAbsolutePath() + "/icity" + File.separator + fileName;
                              Bitmap bitMap = BitmapFactory.decodeByteArray(b, 0, b.length);

                              ImageLocalCache.getInstance().saveBitmap(imgFilePath, bitMap);

                              // Stores the value from uploadFile2Svr as head_img through
                              // savaInitParams; headImgSrc below is read after this save.
                              Map<String, String> headImg = new HashMap<>();
                              headImg.put("head_img", header_img);
                              UserInfoActivity.this.savaInitParams(headImg);

                              //加载头像
                              String headImgSrc = context.getHeadImg();
                              // Only when nickname, mobile and head image are all non-blank and
                              // not the text "null" (in any case) is task 620019 reported as
                              // complete, on threadPool and off the UI thread.
                              if ((StringHelper.isNotBlank(context.getUserNick()) && !context
                                        .getUserNick().toLowerCase().equals("null"))
                                      && (StringHelper.isNotBlank(context.getUserMobile()) && !context
                                        .getUserMobile().toLowerCase().equals("null"))
                                      && (StringHelper.isNotBlank(context.getHeadImg()) && !context
                                        .getHeadImg().toLowerCase().equals("null"))) {
                                        threadPool.execute(new Runnable() {

                                                  @Override
                                                  public void run() {
                                                            try {
                                                                      UserInfoActivity.this.sendTaskComplate(1,
                                                                              "620019");
                                                            } catch (Exception e) {
                                                                      e.printStackTrace();
                                                            }
                                                  }
                                        });
                              }
                              // Sends the Event_16_Head_Switch_2 click event; a non-blank head
                              // image is then reloaded with the same Glide setup as in initView.
                              context.viewClick(context, "Event_16_Head_Switch_2");
                              if (StringHelper.isNotBlank(headImgSrc)) {
                                        headerImg.setVisibility(View.VISIBLE);
                                        Glide.with(context)
                                                .load(headImgSrc)
                                                .placeholder(R.drawable.default_photo).error(R.drawable.default_photo)
                                                .bitmapTransform(new CropCircleTransformation(context))
                                                .crossFade(500)
                                                .into(headerImg);
                              }
                              return true;
                    } catch (Exception e) {
                              e.printStackTrace();
                              return false;
                    }

          }

          /**
           * Uploads the avatar and saves it to the profile in the background, with a loading
           * dialog shown for the whole run. onPostExecute runs on the UI thread after
           * doInBackground, so it sees header_img and uploadSuccess as set there.
           */
          private class uploadHeadImage extends AsyncTask<String, Integer, String> {
                    /**
                     * Set only when the server returns a non-blank header_img; "0" with this false
                     * still counts as a failed upload.
                     */
                    private boolean uploadSuccess = false;

                    @Override
                    protected void onPreExecute() {
                              super.onPreExecute();
                              startLoadingDialog(context, "正在保存,请稍候...");
                    }

                    @Override
                    protected String doInBackground(String... params) {
                              /** 将文件上传到服务器并保存用户信息 */
                              try {
                                        IcityDataApi api = new IcityDataApi();
                                        // Uploads the file named by the fileName field, and
                                        // header_img receives the server's reply.
                                        header_img = api.uploadFile2Svr(fileName, getUserAccount());
                                        // The profile save goes out with params[1], the same
                                        // fileName, whether or not the upload returned a value.
                                        api.saveUserInfo(getUserId_2(), getUserAccount(), "",
                                                params[1], "", "", "");
                                        if (StringHelper.isNotBlank(header_img)) {
                                                  uploadSuccess = true;
                                        }
                                        // "0" only means nothing threw; uploadSuccess separately
                                        // records whether the server gave back a head image value.
                                        return "0";
                              } catch (Exception e) {
                                        e.printStackTrace();
                                        return "1";
                              }
                    }

                    @Override
                    protected void onPostExecute(String result) {
                              super.onPostExecute(result);
                              // The dialog is closed before the result is checked, so it goes away
                              // on every outcome.
                              dismissLoadingDialog();
                              // Result "1" means the background step threw. That case shows the
                              // failure toast.
                              if (result.equals("0")) {
                                        // Only a successful upload decodes tp, caches the image
                                        // and reloads the avatar; otherwise the old avatar stays
                                        // and a failure toast shows.
                                        if (uploadSuccess) {
                                                  UserInfoActivity.this.baseDecoding(tp);
                                                  Toast.makeText(context, "头像上传成功", Toast.LENGTH_SHORT).show();

                                        } else {
                                                  Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                                        }
                              } else {
                                        Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                              }

                    }
          }

          /**
           * Clears the static Cache.context set in onCreate and stops any loading dialog still
           * open when the screen closes.
           */
          @Override
          protected void onDestroy() {
                    super.onDestroy();
                    Cache.context = null;
                    stopLoadingDialog();
          }
}
