/*
 * Runs a two-step screen that requests a wallet password reset without the old password: step one
 * collects three identity photos, and step two sends an SMS code and submits. Tapping a card area
 * sets currentIv and opens the photo dialog; the camera or album result comes back through
 * onActivityResult, and setImage2View stores the file path in the field matching that view's id.
 * The single top button acts on whichever step layout is visible. apply compresses and
 * base64-encodes the three photos and sends them with messageTaskId and the typed code, then opens
 * the success or fail screen. messageTaskId must come from a successful code request before
 * submission is allowed.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PhotoDialogFragment;
import com.bribetor.icity.widget.RotateTransformation;
import com.bribetor.icity.youtu.YouTuTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import me.iwf.photopicker.CameraOpener;
import me.iwf.photopicker.PhotoPicker;

public class ChangePswUnRemberActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass it where an
     * Activity or Context is needed.
     */
    private BaseActivity context;
    private TextView centerTitle;
    private TextView nextTv;

    private LinearLayout firstLl;
    private LinearLayout secondLl;

    private ImageView frontIv, backIv, holdIv;

    private RelativeLayout frontRl, backRl, holdRl;

    private TextView getVerCodeTv, codeSendTipTv;
    private EditText verCodeEt;

    /**
     * Created lazily on the first successful code request and reused for each resend; cancelled
     * and cleared in onDestroy.
     */
    private VerCodeTimer verCodeTimer;

    PhotoDialogFragment.ItemOnClickListener itemOnClickListener;
    PhotoDialogFragment photoDialogFragment;

    /**
     * Records which card the next picked photo belongs to; set just before the dialog opens and
     * matched by view id in setImage2View.
     */
    private ImageView currentIv;
    /**
     * These hold local file paths from the picker or camera; all three must be non-blank before
     * step two can be shown.
     */
    private String frontUrl;
    private String backUrl;
    private String holdUrl;

    /**
     * messageTaskId is filled only by the code request's success callback; messageCode is read
     * from the input at submit time.
     */
    private String messageTaskId, messageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw_un_rember);
        context = this;
        initTopView();
        initExceptionView();
        initFirstView();
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("实名认证（1/2）");
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setText("下一步");
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layout visibility serves as the step state, so one button both advances from
                // step one and submits from step two.
                if (firstLl.getVisibility() == View.VISIBLE) {
                    if (StringHelper.isBlank(frontUrl)
                            || StringHelper.isBlank(backUrl)
                            || StringHelper.isBlank(holdUrl)) {
                        Toast.makeText(context, "请上传实名认证照片", Toast.LENGTH_LONG).show();
                    } else {
                        centerTitle.setText("验证手机号（2/2）");
                        nextTv.setText("提交密码重置申请");
                        firstLl.setVisibility(View.GONE);
                        secondLl.setVisibility(View.VISIBLE);
                    }
                }
                else if (secondLl.getVisibility() == View.VISIBLE) {
                    // A blank task id means no code request has succeeded yet, so the typed code
                    // is not even read.
                    if (StringHelper.isBlank(messageTaskId)){
                        Toast.makeText(context, "请先获取短信验证码", Toast.LENGTH_LONG).show();
                    } else {
                        messageCode = verCodeEt.getText().toString();
                        if (StringHelper.isBlank(messageCode)) {
                            Toast.makeText(context, "请输入短信验证码", Toast.LENGTH_LONG).show();
                            verCodeEt.requestFocus();
                        } else {
                            apply();
                        }
                    }
                }
            }
        });
    }

    private void initExceptionView() {
        firstLl = (LinearLayout) findViewById(R.id.first_ll);
        frontRl = (RelativeLayout) findViewById(R.id.card_front_rl);
        backRl = (RelativeLayout) findViewById(R.id.card_back_rl);
        holdRl = (RelativeLayout) findViewById(R.id.card_hold_rl);
        // Step one is shown first; initFirstView hides step two.
        firstLl.setVisibility(View.VISIBLE);
        frontIv = (ImageView) findViewById(R.id.card1);
        backIv = (ImageView) findViewById(R.id.card2);
        holdIv = (ImageView) findViewById(R.id.card3);
        frontRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIv = frontIv;
                showPhotoDialog();
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIv = backIv;
                showPhotoDialog();
            }
        });
        holdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIv = holdIv;
                showPhotoDialog();
            }
        });
    }

    private void initFirstView(){
        secondLl = (LinearLayout) findViewById(R.id.second_ll);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);
        // Step two stays hidden until all three photos are set and the button is pressed.
        secondLl.setVisibility(View.GONE);

        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty second argument and "P03" are passed as they stand; the loading dialog
                // shown in onStart is closed in every outcome.
                IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), "", "P03", new MapResponseCallBack() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onStart() {
                        startLoadingDialog(context, "正在发送验证码...", false);
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoadingDialog();
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        dismissLoadingDialog();
                        // The task id sits inside the nested "data" map of the response and is
                        // kept as a string for the later submit call.
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                        messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                        // An empty mobile makes startSendVerCode show the generic "sent to your
                        // bound phone" tip.
                        startSendVerCode(getVerCodeTv, "");
                    }
                });
            }
        });
    }

    /**
     * Disables the button, greys it and runs a 60-second countdown in 1-second ticks, showing the
     * remaining seconds on the button. The tip slides down 21dp at the start and slides back when
     * the whole seconds left equal 55, for example millisUntilFinished 55000 gives 55. onFinish
     * makes the button clickable again with its red background.
     */
    private void startSendVerCode(final TextView getBtn, String mobile) {
        if (verCodeTimer == null) {
            // The listener keeps the getBtn from the first call, because the timer and its
            // listener are built only once.
            verCodeTimer = new VerCodeTimer(60 * 1000, 1000);
            verCodeTimer.setListener(new VerCodeTimer.CountDownListener() {
                @Override
                public void onFinish() {
                    getBtn.setClickable(true);
                    getBtn.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getBtn.setText("免费获取");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    getBtn.setText((millisUntilFinished / 1000) + "秒");
                    if ((millisUntilFinished / 1000) == 60 - 5) {
                        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", AndroidHelper.dp2px(context, 21), 0).setDuration(1000).start();
                    }
                }
            });
        }

        getBtn.setClickable(false);
        getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));
        verCodeTimer.start();
        // A non-blank mobile is shown masked through hideMobileNumber; the current caller always
        // passes an empty one.
        if (StringHelper.isBlank(mobile)) {
            codeSendTipTv.setText("验证码已发送至您绑定的手机号码中");
        } else {
            codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");
        }
        ObjectAnimator.ofFloat(codeSendTipTv, "translationY", 0, AndroidHelper.dp2px(context, 21)).setDuration(1000).start();
    }

    /**
     * Compresses each photo to the screen size into the external cache directory and
     * base64-encodes the copies into the buffers. Any exception in that work shows an error toast,
     * closes the loading dialog and returns before the network call.
     */
    private void apply(){
        startLoadingDialog(context, "正在提交申请，请稍后...", false);
        StringBuffer holdImageData = new StringBuffer("");
        StringBuffer frontImageData = new StringBuffer("");
        StringBuffer backImageData = new StringBuffer("");
        try {
            int screenWidth = AndroidHelper.getScreenWidth(context);
            int screenHeight = AndroidHelper.getScreenHeight(context);
            File dirFile = context.getExternalCacheDir();
            // The cache directory is created if missing so the compressed copies have somewhere to
            // be written.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String holdUrlTmp = ImageCompressHelper.newCompressImage(screenWidth, screenHeight, holdUrl, AndroidHelper.getObjectName(holdUrl), dirFile);
            String frontUrlTmp = ImageCompressHelper.newCompressImage(screenWidth, screenHeight, frontUrl, AndroidHelper.getObjectName(frontUrl), dirFile);
            String backUrlTmp = ImageCompressHelper.newCompressImage(screenWidth, screenHeight, backUrl, AndroidHelper.getObjectName(backUrl), dirFile);
            YouTuTool.getBase64FromFile(holdUrlTmp, holdImageData);
            YouTuTool.getBase64FromFile(frontUrlTmp, frontImageData);
            YouTuTool.getBase64FromFile(backUrlTmp, backImageData);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "实名认证照片出错", Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
            return;
        }
        // The arguments follow the call's order: user id, task id, code, then front, back and hold
        // image data.
        IcityClient.getInstance().applyResetPsw(getUserId_2(), messageTaskId, messageCode,
                frontImageData.toString(), backImageData.toString(), holdImageData.toString(),  new MapResponseCallBack() {
            @Override
            public void onResponse(Map responseMap) {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                // A loading dialog is already showing from the start of apply, and onStart shows
                // it again with the same text.
                startLoadingDialog(context, "正在提交申请，请稍后...", false);
            }

            @Override
            public void onFail(String msg) {
                // A server failure leads to the fail screen, which ends this activity, so the user
                // must start the flow again.
                toFail(msg);
            }

            // The success screen replaces this one; finish keeps Back from returning to the
            // filled-in form.
            @Override
            public void onSuccess(Map resMap) {
                Intent intent = new Intent();
                intent.putExtra("title", "提交成功");
                intent.putExtra("tipMsg", "您的密码重置申请已提交，等待人工审核，审核通过后您将收到审核验证码"
                        + "，到时请在钱包的修改支付密码中填写验证码并修改支付密码");
                intent.setClass(context, OpenWalletSuccessActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Passes the server message as the tip, with a title and a "back" button label, then closes
     * this activity.
     */
    private void toFail(String msg) {
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFailActivity.class);
        intent.putExtra("title", "更改失败");
        intent.putExtra("tip", msg);
        intent.putExtra("next", "返回");
        startActivity(intent);
        finish();
    }

    /**
     * The listener and fragment are created once and reused. Index 0 opens the camera and index 1
     * the single-photo album picker, each only after getTakePhotoAndAlbum reports permission
     * success. The chosen image returns through onActivityResult.
     */
    public void showPhotoDialog() {
        if (itemOnClickListener == null) {
            itemOnClickListener = new PhotoDialogFragment.ItemOnClickListener() {
                @Override
                public void onItemClick(int index) {
                    // The dialog is dismissed before the permission request or picker launch,
                    // whichever option was chosen.
                    photoDialogFragment.dismiss();
                    if (index == 0) {
                        //拍照
                        ChangePswUnRemberActivity.this.getTakePhotoAndAlbum(new PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                CameraOpener.builder()
                                        .setCanRecode(false)
                                        .start(context);
                            }
                        });
                    } else if (index == 1) {
                        //相册
                        ChangePswUnRemberActivity.this.getTakePhotoAndAlbum(new PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                // The album picker allows one still photo with no camera tile,
                                // editing, GIFs or videos, so the result list holds at most one
                                // path.
                                PhotoPicker.builder()
                                        .setGridColumnCount(4)
                                        .setPhotoCount(1)
                                        .setShowCamera(false)
                                        .setCanEdit(false)
                                        .setPreviewEnabled(true)
                                        .setShowGif(false)
                                        .setShowVideo(false)
                                        .start(context);
                            }
                        });
                    }
                }
            };
        }

        if (photoDialogFragment == null) {
            photoDialogFragment = new PhotoDialogFragment();
        }
        photoDialogFragment.setItemOnClickListener(itemOnClickListener);
        photoDialogFragment.show(getFragmentManager(),
                "DialogFragment");
    }

    /**
     * Handles only RESULT_OK results. An album result also needs selected_type "photo" and a
     * non-empty path list, and uses the first path. A camera result needs output_type "output_pic"
     * and reads the path from the extra of the same name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选取照片
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            String selectedType = data == null ? null : data.getStringExtra("selected_type");
            if ("photo".equals(selectedType) && data != null) {
                ArrayList<String> paths = data
                        .getStringArrayListExtra("SELECTED_PHOTOS");
                if (paths != null && paths.size() > 0) {
                    setImage2View(paths.get(0));
                }
            }
        }
        // 拍照
        else if (resultCode == RESULT_OK && requestCode == CameraOpener.REQUEST_CODE) {
            if (data != null) {
                String outType = data.getStringExtra("output_type");
                if ("output_pic".equals(outType)) {
                    String photoUrl = data.getStringExtra("output_pic");
                    setImage2View(photoUrl);
                }
            }
        }
    }

    /**
     * With no currentIv nothing is stored or shown. An id matching none of the three cards loads
     * the image without storing its path, so the step-one check would still fail.
     */
    private void setImage2View(String photoUrl) {
        if (currentIv != null) {
            if (currentIv.getId() == R.id.card1) {
                frontUrl = photoUrl;
            } else if(currentIv.getId() == R.id.card2) {
                backUrl = photoUrl;
            } else if (currentIv.getId() == R.id.card3) {
                holdUrl = photoUrl;
            }
            // Loads the local file into the tapped card's view through RotateTransformation.
            Glide.with(context)
                    .load(new File(photoUrl))
                    .transform(new RotateTransformation(context))
                    .into(currentIv);
        }
    }

    /**
     * dismissAllowingStateLoss is used because this activity's state may already be saved by now.
     * Cancelling the timer stops ticks from updating views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoDialogFragment != null) {
            if (photoDialogFragment.isAdded()) {
                photoDialogFragment.dismissAllowingStateLoss();
            }
            photoDialogFragment = null;
            itemOnClickListener = null;
        }

        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }

        // Closes any loading dialog still open, such as one left by a request still in flight.
        stopLoadingDialog();
    }
}
