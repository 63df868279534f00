/*
 * Runs a wallet phone-number change as a wizard of four panels, and whichever panel is visible is
 * the current step. On the normal path ("00A") the user verifies the old phone with an SMS code,
 * then enters the new phone with its own SMS code, then enters the payment password and submits.
 * On the ID path ("00B") three ID-card photos take the place of the old-phone code, and on submit
 * they are compressed and base64-encoded. The single next button checks which panel is visible,
 * validates that step and advances, and toBack walks the same steps in reverse. Codes, task ids,
 * the password random and photo paths build up in fields until resetPhone sends them together, and
 * the server result opens a success or failure screen.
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

import cn.cmbc.passguard.PassGuardEdit;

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

/**
 * 描述：更换手机号（老手机号正常）
 */
public class ChangeMobileNormalAcitivity extends BaseActivity {
    /**
     * Holds this activity so anonymous listeners and callbacks can use it for toasts, loading
     * dialogs and intents.
     */
    private BaseActivity context;

    private TextView centerTitle;
    private TextView codeSendTipTv;
    private TextView nextTv;//下一步
    /**
     * The four panels below act as the wizard state: every transition hides all of them but one,
     * and the next and back handlers branch on which one is visible.
     */
    private LinearLayout firstLl;
    private LinearLayout secondLl;
    private LinearLayout thirdLl;
    private LinearLayout exceptionLl;

    private EditText verCodeEt;
    private EditText phoneEt;
    private EditText secondVerCodeEt;
    private TextView getVerCodeTv;
    private TextView exceptionTv;
    private TextView secondGetVerCodeTv;
    private PassGuardEdit payPswEt;
    private TextView forgetPswTv;

    private RelativeLayout frontRl;
    private RelativeLayout backRl;
    private RelativeLayout holdRl;
    private ImageView frontIv;
    private ImageView backIv;
    private ImageView holdIv;

    /**
     * random and randJnlNo stay empty until getRandom succeeds, and pwdResult is read from the
     * password field on the last step; all three go to resetPhone.
     */
    private String random = "", randJnlNo = "", pwdResult = "";
    /**
     * messageTaskId is set by the old-phone code request and newMessageTaskId by the new-phone
     * request; a blank task id is how the next button tells that no code was requested yet.
     */
    private String newMessageCode = "", newMessageTaskId = "", newMobilePhone = "", messgeCode = "", messageTaskId = "";
    /**
     * "00A" is the old-phone path and "00B" the ID-photo path; it picks the SMS template for the
     * new phone, whether photos are sent, and where back goes from step two.
     */
    private String type = "00A";

    /**
     * Local file paths of the chosen ID photos, null until picked; they are checked only when
     * leaving the photo panel.
     */
    private String frontUrl, backUrl, holdUrl;
    /**
     * Remembers which photo slot was tapped, so the picker or camera result can be routed to the
     * right field and image view.
     */
    private ImageView currentIv;

    PhotoDialogFragment.ItemOnClickListener itemOnClickListener;
    PhotoDialogFragment photoDialogFragment;

    /**
     * A single timer serves both send-code buttons; startSendVerCode replaces it on every send.
     */
    private VerCodeTimer verCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_old_mobile_acitivity);
        context = this;

        initTopView();
        initFirstView();
        initSecondView();
        initThirdView();
        initExceptionView();

        // Starts on step one, the old-phone code panel.
        centerTitle.setText("验证手机号码（1/3）");
        nextTv.setText("下一步");
        firstLl.setVisibility(View.VISIBLE);
        secondLl.setVisibility(View.GONE);
        thirdLl.setVisibility(View.GONE);
        exceptionLl.setVisibility(View.GONE);
    }

    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("验证手机号码（1/3）");
        codeSendTipTv = (TextView) findViewById(R.id.code_send_tip_tv);
        nextTv = (TextView) findViewById(R.id.next_tv);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch order follows the panels, and only the visible one decides what this
                // press does.
                if (firstLl.getVisibility() == View.VISIBLE) {
                    // Resets to the normal path, because the user may have opened the photo panel
                    // earlier and come back to step one, which leaves type at "00B".
                    type = "00A";
                    // A blank task id means the send-code request never succeeded, so a typed code
                    // could not be matched.
                    if (StringHelper.isBlank(messageTaskId)) {
                        Toast.makeText(context, "请获取短信验证码", Toast.LENGTH_LONG).show();
                        return;
                    }

                    messgeCode = verCodeEt.getText().toString();
                    if (StringHelper.isBlank(messgeCode)) {
                        Toast.makeText(context, "请输入短信验证码", Toast.LENGTH_LONG).show();
                        verCodeEt.requestFocus();
                        return;
                    }

                    // Stops the old-phone countdown and restores the button by hand, so it shows
                    // as clickable if the user comes back to step one.
                    verCodeTimer.cancel();
                    getVerCodeTv.setClickable(true);
                    getVerCodeTv.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    getVerCodeTv.setText("免费获取");

                    centerTitle.setText("设置新手机号码（2/3）");
                    nextTv.setText("下一步");
                    firstLl.setVisibility(View.GONE);
                    secondLl.setVisibility(View.VISIBLE);
                    thirdLl.setVisibility(View.GONE);
                    exceptionLl.setVisibility(View.GONE);

                } else if (secondLl.getVisibility() == View.VISIBLE) {
                    // Only blankness is checked here; the 11-digit check lives in the send
                    // button's handler, which had to succeed for newMessageTaskId to be set.
                    newMobilePhone = phoneEt.getText().toString();
                    if (StringHelper.isBlank(newMobilePhone)) {
                        Toast.makeText(context, "请输入新手机号码", Toast.LENGTH_LONG).show();
                        phoneEt.requestFocus();
                        return;
                    }

                    if (StringHelper.isBlank(newMessageTaskId)) {
                        Toast.makeText(context, "请获取短信验证码", Toast.LENGTH_LONG).show();
                        return;
                    }

                    newMessageCode = secondVerCodeEt.getText().toString();
                    if (StringHelper.isBlank(newMessageCode)) {
                        // Unlike the other checks, this one shows the message as a field error
                        // instead of a toast.
                        secondVerCodeEt.setError("请输入短信验证码");
                        return;
                    }

                    verCodeTimer.cancel();
                    secondGetVerCodeTv.setClickable(true);
                    secondGetVerCodeTv.setBackgroundColor(getResources().getColor(R.color.color_255_92_92));
                    secondGetVerCodeTv.setText("免费获取");

                    // Asks the server for a fresh random before step three shows; when it arrives
                    // it becomes the password field's cipher key, and its journal number is kept
                    // for submission.
                    getRandom();

                    // Clears any earlier input, so a password typed under a previous random is not
                    // reused.
                    payPswEt.clear();
                    centerTitle.setText("输入支付密码（3/3）");
                    nextTv.setText("确认修改");
                    firstLl.setVisibility(View.GONE);
                    secondLl.setVisibility(View.GONE);
                    thirdLl.setVisibility(View.VISIBLE);
                    exceptionLl.setVisibility(View.GONE);

                } else if (thirdLl.getVisibility() == View.VISIBLE) {
                    // The password field is set to encrypt, and this output is what is sent as
                    // pwdResult.
                    pwdResult = payPswEt.getOutput1();
                    if (StringHelper.isBlank(pwdResult)) {
                        Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
                        payPswEt.requestFocus();
                        return;
                    }

                    startLoadingDialog(context, "正在申请修改，请稍后...", false);

                    // The buffers start empty, so on the "00A" path the three photo arguments go
                    // out as empty strings.
                    StringBuffer holds = new StringBuffer("");
                    StringBuffer fronts = new StringBuffer("");
                    StringBuffer backs = new StringBuffer("");
                    if ("00B".equals(type)) {
                        try {
                            // Screen size is passed as the target size for compression.
                            int width = AndroidHelper.getScreenWidth(context);
                            int height = AndroidHelper.getScreenHeight(context);

                            // Compressed copies are written into the app's external cache
                            // directory.
                            File dir = context.getExternalCacheDir();
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            String holdFile = ImageCompressHelper.newCompressImage(width, height, holdUrl, AndroidHelper.getObjectName(holdUrl), dir);
                            String frontFile = ImageCompressHelper.newCompressImage(width, height, frontUrl, AndroidHelper.getObjectName(frontUrl), dir);
                            String backFile = ImageCompressHelper.newCompressImage(width, height, backUrl, AndroidHelper.getObjectName(backUrl), dir);

                            // Each call writes the file's base64 text into the matching buffer.
                            YouTuTool.getBase64FromFile(holdFile, holds);
                            YouTuTool.getBase64FromFile(frontFile, fronts);
                            YouTuTool.getBase64FromFile(backFile, backs);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "实名认证照片出错", Toast.LENGTH_LONG).show();
                            dismissLoadingDialog();
                            return;
                        }
                    }

                    // The photo arguments go in the order hold, back, front. Success and failure
                    // both open a result screen and finish this activity, and onResponse closes
                    // the dialog.
                    IcityClient.getInstance().resetPhone(holds.toString(), backs.toString(), fronts.toString()
                            , random, randJnlNo, pwdResult,
                            newMessageCode, newMessageTaskId, newMobilePhone, messgeCode, messageTaskId, type,
                            context.getUserId_2(), new MapResponseCallBack() {
                                @Override
                                public void onStart() {
                                    startLoadingDialog(context, "正在提交更换申请，请稍后...", false);
                                }

                                @Override
                                public void onSuccess(Map resMap) {
                                    toSuccess();
                                }

                                @Override
                                public void onFail(String msg) {
                                    toFail(msg);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onResponse(Map responseMap) {
                                    dismissLoadingDialog();
                                }
                            });
                } else if (exceptionLl.getVisibility() == View.VISIBLE) {

                    // All three photos are required, and they are checked in the order front,
                    // back, hold, so the first missing one is reported.
                    if (StringHelper.isBlank(frontUrl)) {
                        Toast.makeText(context, "请上传身份证正面照！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (StringHelper.isBlank(backUrl)) {
                        Toast.makeText(context, "请上传身份证反面照！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (StringHelper.isBlank(holdUrl)) {
                        Toast.makeText(context, "请上传手持身份证照！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Moves on to the new-phone step with type still "00B", so that step uses the
                    // ID-path SMS template and the submission includes the photos.
                    centerTitle.setText("设置新手机号码（2/3）");
                    nextTv.setText("下一步");
                    firstLl.setVisibility(View.GONE);
                    thirdLl.setVisibility(View.GONE);
                    exceptionLl.setVisibility(View.GONE);
                    secondLl.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Goes back one step without clearing entered codes, task ids or photos; from step one it
     * finishes the activity.
     */
    private void toBack() {
        if (thirdLl.getVisibility() == View.VISIBLE) {
            centerTitle.setText("设置新手机号码（2/3）");
            nextTv.setText("下一步");
            firstLl.setVisibility(View.GONE);
            thirdLl.setVisibility(View.GONE);
            exceptionLl.setVisibility(View.GONE);
            secondLl.setVisibility(View.VISIBLE);

        } else if (secondLl.getVisibility() == View.VISIBLE) {
            // Step two is reached from either step one or the photo panel, so type decides which
            // one back returns to.
            if ("00A".equals(type)) {
                centerTitle.setText("验证手机号码（1/3）");
                nextTv.setText("下一步");
                secondLl.setVisibility(View.GONE);
                thirdLl.setVisibility(View.GONE);
                exceptionLl.setVisibility(View.GONE);
                firstLl.setVisibility(View.VISIBLE);
            } else if ("00B".equals(type)) {
                centerTitle.setText("实名认证（1/3）");
                nextTv.setText("下一步");
                firstLl.setVisibility(View.GONE);
                secondLl.setVisibility(View.GONE);
                thirdLl.setVisibility(View.GONE);
                exceptionLl.setVisibility(View.VISIBLE);
            }

        } else if (exceptionLl.getVisibility() == View.VISIBLE) {
            centerTitle.setText("验证手机号码（1/3）");
            nextTv.setText("下一步");
            secondLl.setVisibility(View.GONE);
            thirdLl.setVisibility(View.GONE);
            exceptionLl.setVisibility(View.GONE);
            firstLl.setVisibility(View.VISIBLE);

        } else {
            finish();
        }
    }

    // 修改成功
    private void toSuccess() {
        // Opens the shared result screen with title, tipMsg and nextTxt extras, then finishes so
        // back does not return to the wizard.
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletSuccessActivity.class);
        intent.putExtra("title", "手机号码修改成功");
        intent.putExtra("tipMsg", "恭喜您修改新手机号码成功！");
        intent.putExtra("nextTxt", "返回");
        startActivity(intent);
        finish();
    }

    // 申请失败
    private void toFail(String msg) {
        // The failure screen reads the extras title, tip and next; the server message goes in tip.
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFailActivity.class);
        intent.putExtra("title", "更改失败");
        intent.putExtra("tip", msg);
        intent.putExtra("next", "返回");
        startActivity(intent);
        finish();
    }

    private void initFirstView() {
        firstLl = (LinearLayout) findViewById(R.id.first_ll);
        verCodeEt = (EditText) findViewById(R.id.ver_code_et);
        getVerCodeTv = (TextView) findViewById(R.id.get_ver_code_tv);
        exceptionTv = (TextView) findViewById(R.id.exception_tv);
        // Switches to the ID path for users who cannot receive codes on the old phone.
        exceptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "00B";
                centerTitle.setText("实名认证（1/3）");
                nextTv.setText("下一步");
                firstLl.setVisibility(View.GONE);
                secondLl.setVisibility(View.GONE);
                thirdLl.setVisibility(View.GONE);
                exceptionLl.setVisibility(View.VISIBLE);
            }
        });
        getVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a code for the bound old phone; the phone argument is empty and the
                // template is "P05".
                IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), "", "P05", new MapResponseCallBack() {

                    @Override
                    public void onStart() {
                        startLoadingDialog(context, "正在发送验证码...", false);
                    }

                    @Override
                    public void onSuccess(Map resMap) {

                        // The task id comes from the response's data map, and the countdown is
                        // started with an empty mobile so the tip refers to the old number.
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");

                        messageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                        startSendVerCode(getVerCodeTv, "");
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onResponse(Map responseMap) {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    private void initSecondView() {
        secondLl = (LinearLayout) findViewById(R.id.second_ll);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        secondVerCodeEt = (EditText) findViewById(R.id.second_ver_code_et);
        secondGetVerCodeTv = (TextView) findViewById(R.id.second_get_ver_code_tv);
        secondGetVerCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be non-blank and at least 11 characters; longer input passes this
                // check.
                final String phone = phoneEt.getText().toString();
                if (StringHelper.isBlank(phone) || phone.length() < 11) {
                    phoneEt.setError("请输入11位手机号码");
                    return;
                }

                // The template defaults to "P07" and switches to "P06" only on the ID path.
                String tem = "P07";
                if ("00A".equals(type)) {
                    tem = "P07";
                } else if ("00B".equals(type)) {
                    tem = "P06";
                }

                // Copied into a final local so the callback below can capture it.
                final String temp = tem;
                IcityClient.getInstance().getWalletVerCode(context.getUserId_2(), phone, temp, new MapResponseCallBack() {
                    @Override
                    public void onStart() {
                        startLoadingDialog(context, "正在发送验证码...");
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        dismissLoadingDialog();

                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");

                        // Stores the new-phone task id and starts the countdown on this button,
                        // with the number masked in the tip.
                        newMessageTaskId = StringHelper.convertToString(map.get("messageTaskId"));
                        startSendVerCode(secondGetVerCodeTv, phone);
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoadingDialog();
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        throwable.printStackTrace();
                    }
                });
            }
        });
    }

    private void initThirdView() {
        thirdLl = (LinearLayout) findViewById(R.id.third_ll);
        payPswEt = (PassGuardEdit) findViewById(R.id.pay_psw_et);
        forgetPswTv = (TextView) findViewById(R.id.forget_psw_tv);
        forgetPswTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgotten-password screen on top of this activity without finishing
                // it, so the wizard state is kept.
                Intent intent = new Intent();
                intent.setClass(context, ChangePswUnRemberActivity.class);
                startActivity(intent);
            }
        });

        // Sets up the secure password field: number pad, encryption, at most 6 characters, and a
        // fixed public key at index 0. The cipher key is added later by getRandom.
        payPswEt.useNumberPad(true);
        payPswEt.setEncrypt(true);
        payPswEt.setMaxLength(6);
        payPswEt.setShowPassword(true);
        payPswEt.setWatchOutside(true);
        payPswEt.setPublicKey(0,
                "308187028181009BF03D2FC10218A09FED2D4CFB5121E840DAF4CC0F75B06D5944C45AA0A90DBBBEE5392415F0C2BD4492C7DEF7F23ABDD31777495CF585B97D0904B355041EE440E72A4927EB71711E699635908F3A76C5456C64E0D24B1AF3E0E7311E12C880EB6EA42E2A5A2AE77A2581EBD7C3618B44E97DF9EB555EE3098AD2EC5A889001020103",
                "94BBFE900BD1E081C28C5A315C66B661B191570AB985EB9B0280DE0C490756AF242769EB671287B429E5C397FEC0DA2A8ED1287B3DA84BF8548EE15365AAD671CBC5CD148433CAC55CDBB4E7A285C43DC926197BA0E7EEBA18482E5F283337D0F080BBF43B583D00219F2450862517548BF7033927961FDD4ABB2A3C6DA39061");
    }

    // 旧手机号异常时上传身份证照片
    private void initExceptionView() {
        exceptionLl = (LinearLayout) findViewById(R.id.exception_ll);

        frontRl = (RelativeLayout) findViewById(R.id.card_front_rl);
        backRl = (RelativeLayout) findViewById(R.id.card_back_rl);
        holdRl = (RelativeLayout) findViewById(R.id.card_hold_rl);

        frontIv = (ImageView) findViewById(R.id.card1);
        backIv = (ImageView) findViewById(R.id.card2);
        holdIv = (ImageView) findViewById(R.id.card3);

        // Each slot records itself as the current target before the source dialog opens, so the
        // result lands in the slot that was tapped.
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

    /**
     * Creates the listener and the dialog fragment only once and reuses them. Position 0 opens the
     * camera and position 1 the album, each only after the photo permissions are granted.
     */
    public void showPhotoDialog() {
        if (itemOnClickListener == null) {
            itemOnClickListener = new PhotoDialogFragment.ItemOnClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Closes the chooser before the camera or album opens.
                    photoDialogFragment.dismiss();
                    if (position == 0) {
                        getTakePhotoAndAlbum(new PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                CameraOpener.builder().setCanRecode(false).start(context);
                            }
                        });

                    } else if (position == 1) {
                        getTakePhotoAndAlbum(new PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                // The album is limited to one still photo in a 4-column grid, with
                                // preview on and no in-grid camera, GIF or video.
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
        photoDialogFragment.show(getFragmentManager(), "DialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns a list of selected photos, and only the first one is used. The
        // camera returns one output path.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            // Album results count only when the selected type is "photo".
            String selectedType = data.getStringExtra("selected_type");
            if ("photo".equals(selectedType) && (data != null)) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos != null && photos.size() > 0) {
                    setImage2View(photos.get(0));
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == CameraOpener.REQUEST_CODE && data != null) {
            // Camera results count only when the output type is "output_pic", and the path is read
            // from the extra of the same name.
            String resultType = data.getStringExtra("output_type");
            if ("output_pic".equals(resultType)) {
                String url = data.getStringExtra("output_pic");
                setImage2View(url);
            }
        }
    }

    /**
     * Does nothing if no slot was tapped. Otherwise the slot's view id picks which of the three
     * path fields receives the path.
     */
    private void setImage2View(String url) {
        if (currentIv != null) {
            if (currentIv.getId() == R.id.card1) {
                frontUrl = url;
            } else if (currentIv.getId() == R.id.card2) {
                backUrl = url;
            } else if (currentIv.getId() == R.id.card3) {
                holdUrl = url;
            }

            // Shows the chosen file in the tapped slot, with RotateTransformation applied.
            Glide.with(context)
                    .load(new File(url))
                    .transform(new RotateTransformation(context))
                    .into(currentIv);
        }
    }


    private void startSendVerCode(final TextView getBtn, String mobile) {
        // the countdown listener is bound to the button, so a new timer is needed for each button
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
        }
        // 60 seconds in 1-second ticks.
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
                // Integer division gives whole seconds, so 59,400 ms remaining shows "59秒".
                getBtn.setText(millisUntilFinished / 1000 + "秒");
                // Remaining times from 55,999 ms to 55,000 ms all give 55, so the tip slides back
                // up to 0 about five seconds after it slid down.
                if ((millisUntilFinished / 1000) == 55) {
                    ObjectAnimator.ofFloat(codeSendTipTv, "translationY",
                            AndroidHelper.dp2px(context, 21), 0)
                            .setDuration(1000)
                            .start();
                }
            }
        });
        // Disabled and greyed out until onFinish restores it, or until the next button restores it
        // after a cancel.
        getBtn.setClickable(false);
        getBtn.setBackgroundColor(getResources().getColor(R.color.color_165_165_165));

        verCodeTimer.start();

        // A blank mobile means the code went to the old bound phone; otherwise the tip shows the
        // masked new number.
        if (StringHelper.isBlank(mobile)) {
            codeSendTipTv.setText("验证码已发送至您绑定的旧手机号码中");
        } else {
            codeSendTipTv.setText("验证码已发送至您" + StringHelper.hideMobileNumber(mobile) + "的手机号中");
        }
        // Slides the tip down by 21dp over one second so it shows below the title bar.
        ObjectAnimator.ofFloat(codeSendTipTv, "translationY",
                0, AndroidHelper.dp2px(context, 21))
                .setDuration(1000)
                .start();
    }

    /**
     * Fetches the random that keys the password field; it must succeed before step three for the
     * password output and randJnlNo to match what the server issued.
     */
    private void getRandom() {
        IcityClient.getInstance().getPayPswRandom(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onStart() {
                startLoadingDialog(context, "正在初始化安全控件,请稍候...", false);
            }

            @Override
            public void onSuccess(Map resMap) {
                dismissLoadingDialog();
                // After onDestroy the field is null, so a late response is ignored.
                if (payPswEt == null) {
                    return;
                }

                Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                random = StringHelper.convertToString(data.get("random"));
                randJnlNo = StringHelper.convertToString(data.get("randJnlNo"));
                // The random must be set as the cipher key before the keyboard is initialized, so
                // the digits the user types are encrypted under it.
                payPswEt.setCipherKey(random);
                payPswEt.initPassGuardKeyBoard();
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Hardware back walks the wizard steps instead of closing the screen straight away.
        toBack();
    }

    @Override
    public void toBack(View v) {
        // The title-bar back button follows the same step logic as hardware back.
        toBack();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the secure field and nulls it, which the getRandom callback checks; the timer
        // is cancelled so its ticks stop touching views that are gone.
        payPswEt.destory();
        payPswEt = null;
        if (verCodeTimer != null) {
            verCodeTimer.cancel();
            verCodeTimer = null;
        }
        stopLoadingDialog();
    }
}
