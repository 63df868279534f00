/*
 * Runs a two-step real-name verification screen. In the first step the user picks photos of the
 * front and back of an ID card, and optionally a hold photo. In the second step the user confirms
 * the ID number and name, then submits them. Which step is showing is tracked only by whether
 * exceptionLl or firstLl is visible, and the single nextTv handler branches on that. Picked photos
 * come back through onActivityResult and are filed by setImage2View according to currentIv.
 * Submission runs as a chain: confrimName, then saveUserCertificationData (which uploads the
 * base64 images built when the photo step was left), then AsyGetList, then the success screen.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.main.MainClient;
import com.bribetor.basic.icityrequest.youtu.YoutuOcrClient;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PhotoDialogFragment;
import com.bribetor.icity.widget.RotateTransformation;
import com.bribetor.icity.youtu.YouTuTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.iwf.photopicker.CameraOpener;
import me.iwf.photopicker.OcrCardCameraOpener;
import me.iwf.photopicker.PhotoPicker;

/**
 * 实名认证--拍照
 */
public class MineConfrimNameActivity extends BaseActivity {
    private static final String TAG="OpenWalletFirstActivity";
    private BaseActivity context;
    private TextView centerTitle;
    private LinearLayout firstLl,exceptionLl;
    private EditText idCardEt,nameEt;
    private TextView nextTv;
    /**
     * currentIv is the image view that the next picked photo goes into; each tile's click handler
     * sets it before the photo dialog opens, and setImage2View reads its id to decide which path
     * field to fill.
     */
    private ImageView scanIv, frontIv,backIv,holdIv,currentIv;
    /**
     * These are local file paths of the picked photos. frontUrl and backUrl must both be non-blank
     * before the form step can open; holdUrl is written only by setImage2View.
     */
    private String frontUrl,backUrl,holdUrl;
    private RelativeLayout frontRl,backRl,holdRl;
    private Bundle initBundle;
    PhotoDialogFragment photoDialogFragment;
    /**
     * mnameStr and midCardStr are copied in saveUserCertificationData so that
     * AsyGetList.onPostExecute can still pass the name and number on to the success screen.
     */
    private String mnameStr;
    private String midCardStr;
    /**
     * getBase64FromFile appends base64 of a compressed photo into these buffers; they are
     * recreated each time the photo step is left, so a second pass does not append onto the first.
     */
    private StringBuffer imageFrontData,imageBackData;
    /**
     * Screen size is the bound every ImageCompressHelper.newCompressImage call in this class
     * compresses against; it is read once in onCreate.
     */
    private int screenWidth,screenHeight;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confrim_name);
        context = this;
        screenWidth = AndroidHelper.getScreenWidth(context);
        screenHeight = AndroidHelper.getScreenHeight(context);
        initBundle = getIntent().getExtras();
        // initView hides the form and initExceptionView shows the photo panel, so the screen
        // always opens on the photo step and the first nextTv tap takes the photo branch.
        initTopView();
        initView();
        initExceptionView();

    }

    private void initTopView() {
        centerTitle = (TextView)findViewById(R.id.center_title);
        centerTitle.setText("实名认证");
    }

    private void initView() {
        firstLl =  (LinearLayout)findViewById(R.id.first_ll);
        idCardEt = (EditText)findViewById(R.id.id_card_et);
        nameEt = (EditText)findViewById(R.id.name_et);
        nextTv = (TextView)findViewById(R.id.next_tv);
        scanIv = (ImageView)findViewById(R.id.scan_iv);
        firstLl.setVisibility(View.GONE);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo step: it needs front and back photos, and the hold photo is not checked.
                // On success the screen switches to the form and prepares the image data that is
                // uploaded later.
                if(exceptionLl.getVisibility()==View.VISIBLE){
                    if(StringHelper.isBlank(frontUrl)){
                        Toast.makeText(context,"请选择身份证正面照片！",Toast.LENGTH_LONG).show();
                    }else if(StringHelper.isBlank(backUrl)){
                        Toast.makeText(context,"请选择身份证反面照片！",Toast.LENGTH_LONG).show();
                    }
                    else {
                        centerTitle.setText("实名认证");
                        // ocr sends its request asynchronously, so its result may arrive after the
                        // panels switch below; it only fills the ID and name fields if they are
                        // still empty then.
                        ocr(frontUrl);
                        exceptionLl.setVisibility(View.GONE);
                        firstLl.setVisibility(View.VISIBLE);
                        // Compressed copies are written into the app's external cache directory,
                        // which is created here if it does not exist yet.
                        File dirFile = context.getExternalCacheDir();
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        imageFrontData = new StringBuffer("");
                        imageBackData = new StringBuffer("");
                        // If compressing either photo throws IOException, the catch puts the user
                        // back on the photo step; the buffers are rebuilt on the next tap, so
                        // partial data is not reused.
                        try {
                            // The output file name comes from ImageCompressHelper.getOSSObjectName
                            // of the source path; the returned path is the compressed file that is
                            // base64-encoded.
                            String newFilePath1 = ImageCompressHelper.newCompressImage(screenWidth,screenHeight,frontUrl, ImageCompressHelper.getOSSObjectName(frontUrl), dirFile);
                            Log.e("----UploadPic----", "frontUrl1:" + newFilePath1);
                            YouTuTool.getBase64FromFile(newFilePath1,imageFrontData);
                            String newFilePath2 = ImageCompressHelper.newCompressImage(screenWidth,screenHeight,backUrl, ImageCompressHelper.getOSSObjectName(backUrl), dirFile);
                            Log.e("----UploadPic----", "backUrl1:" + newFilePath2);
                            YouTuTool.getBase64FromFile(newFilePath2,imageBackData);
                            Log.e("----imageFrontData----", "imageFrontData:" + imageFrontData);
                            Log.e("----imageBackData----", "imageBackData:" + imageBackData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            firstLl.setVisibility(View.GONE);
                            exceptionLl.setVisibility(View.VISIBLE);
                            Toast.makeText(context,"身份证照片处理失败，请重新选择！",Toast.LENGTH_LONG).show();
                        }
                    }
                }else if(firstLl.getVisibility()==View.VISIBLE){
                    centerTitle.setText("实名认证");
                    String idCardStr = idCardEt.getText().toString();
                    if (StringHelper.isBlank(idCardStr)) {
                        idCardEt.requestFocus();
                        Toast.makeText(context,"身份证号码不能为空！",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The number is uppercased before the check, so a lowercase letter such as 'x'
                    // passes the same as 'X', and the uppercased form is what gets submitted.
                    idCardStr = idCardStr.toUpperCase();
                    if (!StringHelper.checkIDCard(idCardStr)) {
                        idCardEt.requestFocus();
                        Toast.makeText(context,"请输入正确的身份证号码！",Toast.LENGTH_LONG).show();
                        return;
                    }
                    String nameStr = nameEt.getText().toString();
                    if (StringHelper.isBlank(nameStr)) {
                        Toast.makeText(context,"姓名不能为空！",Toast.LENGTH_LONG).show();
                        nameEt.requestFocus();
                        return;
                    }
                    confrimName(nameStr,idCardStr);
                }

            }
        });
        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTakePhotoAndAlbum(new BaseActivity.PermissionSuccessListener() {
                    @Override
                    public void getPermissionSuccess() {
                        // Request code 10000 is matched in onActivityResult, which sends the
                        // scanned picture straight to ocr.
                        OcrCardCameraOpener.builder().start(context,10000);
                    }
                });
            }
        });
    }

    /**
     * First call in the submit chain. The loading dialog opened in onStart is not closed on
     * success; it stays up while saveUserCertificationData and AsyGetList run. Each error or fail
     * path closes it and shows the same failure toast.
     */
    private void confrimName(final String nameStr, final String idCardStr) {
        MainClient.getInstances().confrimName(nameStr, idCardStr, new MapResponseCallBack() {
            @Override
            public void onStart() {
                startLoadingDialog(context,"正在实名认证.........");
                super.onStart();
            }

            @Override
            public void onSuccess(Map resMap) {
                saveUserCertificationData(idCardStr, nameStr);
            }
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
                Toast.makeText(context, "实名认证失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                dismissLoadingDialog();
                Toast.makeText(context, "实名认证失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Second call in the chain. It uploads the user id, both base64 images (each StringBuffer is
     * turned into a String by concatenating ""), the ID number and the name. Success starts
     * AsyGetList; failure closes the dialog left open by confrimName.
     */
    private void saveUserCertificationData(final String idCardStr, final String nameStr) {
        mnameStr = nameStr;
        midCardStr = idCardStr;
        MainClient.getInstances().saveUserCertificationData(getUserId_2(), imageFrontData + "", imageBackData + "", idCardStr, nameStr, new MapResponseCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(Map resMap) {
                new AsyGetList().execute("");
            }
            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                dismissLoadingDialog();
                Toast.makeText(context,"实名认证失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
                Toast.makeText(context,"实名认证失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the photo step. Each of the three tiles sets currentIv to its own image view before
     * opening the shared photo dialog, so one onActivityResult path can serve all three.
     */
    private void initExceptionView() {
        exceptionLl = (LinearLayout)findViewById(R.id.exception_ll);
        frontRl =  (RelativeLayout)findViewById(R.id.card_front_rl);
        backRl =  (RelativeLayout)findViewById(R.id.card_back_rl);
        holdRl =  (RelativeLayout)findViewById(R.id.card_hold_rl);
        frontIv =  (ImageView)findViewById(R.id.card1);
        backIv =  (ImageView)findViewById(R.id.card2);
        holdIv =  (ImageView)findViewById(R.id.card3);
        exceptionLl.setVisibility(View.VISIBLE);
        frontRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIv = frontIv;
                showPhotoDialog();
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIv = backIv;
                showPhotoDialog();
            }
        });
        holdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIv = holdIv;
                showPhotoDialog();
            }
        });
    }

    /**
     * The listener and the dialog fragment are each created once, on first use, and reused on
     * later taps; the listener is reattached before every show.
     */
    PhotoDialogFragment.ItemOnClickListener itemOnClickListener;
    public void showPhotoDialog(){
        if(itemOnClickListener==null){
            itemOnClickListener = new PhotoDialogFragment.ItemOnClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The dialog is dismissed first. Then position 0 opens the camera and position
                    // 1 opens the gallery, each after the permission callback succeeds; any other
                    // position does nothing.
                    photoDialogFragment.dismiss();
                    if(position==0){
                        getTakePhotoAndAlbum(new BaseActivity.PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                CameraOpener.builder().setCanRecode(false).start(context);
                            }
                        });
                    }else if(position==1){
                        getTakePhotoAndAlbum(new BaseActivity.PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                // The gallery is limited to a single still photo with no camera
                                // tile, GIFs or video, so onActivityResult only ever needs the
                                // first entry of the list.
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
        if(photoDialogFragment==null){
            photoDialogFragment = new PhotoDialogFragment();
        }
        photoDialogFragment.setItemOnClickListener(itemOnClickListener);
        photoDialogFragment.show(getFragmentManager(),"DialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000: result of the ID card scanner started from scanIv
        if(requestCode==10000&&data!=null){
            // A scanner result goes only to ocr; it sets no photo path or image view, so it can
            // prefill the form fields but cannot satisfy the front/back checks.
            String photoUrl = data.getStringExtra("output_pic");
            ocr(photoUrl);
        }
        else if(resultCode==RESULT_OK&& requestCode==PhotoPicker.REQUEST_CODE){
            String selectedType=data.getStringExtra("selected_type");
            if("photo".equals(selectedType)&&data!=null){
                ArrayList<String> photos =data.getStringArrayListExtra("SELECTED_PHOTOS");
                if(photos!=null&&photos.size()>0){
                    setImage2View(photos.get(0));
                }
            }
        }
        else if(resultCode==RESULT_OK && requestCode==CameraOpener.REQUEST_CODE&&data!=null){
            String outType = data.getStringExtra("output_type");
            if("output_pic".equals(outType)){
                String photoUrl = data.getStringExtra("output_pic");
                setImage2View(photoUrl);
            }
        }
    }

    /**
     * Stores the path in the field matching currentIv's id and shows the file in that view through
     * RotateTransformation. If no tile was tapped yet, currentIv is null and nothing happens.
     * Example: tapping the back tile and then picking /x.jpg sets backUrl to /x.jpg and loads it
     * into card2.
     */
    private void setImage2View(String photoUrl) {

        if(currentIv!=null){
            if(currentIv.getId() == R.id.card1){
                frontUrl = photoUrl;
            }else if(currentIv.getId() == R.id.card2){
                backUrl = photoUrl;
            }else if(currentIv.getId() == R.id.card3){
                holdUrl = photoUrl;
            }
            Glide.with(context)
                    .load(new File(photoUrl))
                    .transform(new RotateTransformation(context))
                    .into(currentIv);

        }
    }

    /**
     * Compresses the photo, base64-encodes it and sends it with card_type 0 and an empty url to
     * the OCR client. Any exception while compressing or building the request is only printed, and
     * no message is shown to the user.
     */
    private void ocr(String photoUrl) {
        try {
            File dirFile = context.getExternalCacheDir();
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            StringBuffer imageData = new StringBuffer("");
            String newFilePath1 = ImageCompressHelper.newCompressImage(screenWidth, screenHeight, photoUrl, ImageCompressHelper.getOSSObjectName(photoUrl), dirFile);
            Log.e("----UploadPic----", "frontUrl1:" + newFilePath1);
            YouTuTool.getBase64FromFile(newFilePath1, imageData);
            Map<String,Object> requestBody = new HashMap<>();
            requestBody.put("image",imageData);
            requestBody.put("card_type",0);
            requestBody.put("url","");
            YoutuOcrClient.getInstance().idCardOcr(requestBody, new MapResponseCallBack() {
                @Override
                public void onResponse(Map responseMap) {

                }

                @Override
                public void onError(Throwable throwable) {
                    dismissLoadingDialog();
                    throwable.printStackTrace();
                }

                @Override
                public void onStart() {
                    startLoadingDialog(context, "正在检测识别，请稍候...", true);
                }

                @Override
                public void onFail(String msg) {
                    dismissLoadingDialog();
                    Toast.makeText(context, "识别失败，请手动填写或稍后重试！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Map resMap) {
                    dismissLoadingDialog();
                    // An errorcode of 0 means recognition worked. Any other code is turned into a
                    // message by YouTuTool.getErrorMsg and shown; the errormsg field from the
                    // response is replaced, not displayed.
                    int errorCode = StringHelper.convertToInt(resMap.get("errorcode"));
                    String errorMsg = StringHelper.convertToString(resMap.get("errormsg"));
                    if (errorCode == 0) {
                        String cardIds = idCardEt.getText().toString();
                        String cardName = nameEt.getText().toString();
                        // !isNotEmpty means the field is empty, so only empty fields are filled.
                        // For example, if the user already typed a name, only the ID field is
                        // filled and the typed name is kept.
                        if(!StringHelper.isNotEmpty(cardIds)) {
                            String cardId = StringHelper.convertToString(resMap.get("id"));
                            idCardEt.setText(cardId);
                        }
                        if(!StringHelper.isNotEmpty(cardName)) {
                            String name = StringHelper.convertToString(resMap.get("name"));
                            nameEt.setText(name);
                        }
                    } else {
                        errorMsg = YouTuTool.getErrorMsg(errorCode, "");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the submit chain. It runs complateTask off the main thread, then on the main
     * thread closes the loading dialog opened in confrimName and moves on to the success screen.
     */
    private class AsyGetList extends AsyncTask<String, Integer, String> {
        Map<String, Object> resMap = null;
        public AsyGetList(){}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... paramss) {
            // The network call is made in doInBackground because it must not run on the UI thread;
            // the arguments are the user id, the account and a fixed code.
            resMap = new IcityDataApi().complateTask(getUserId_2(),getUserAccount(),"620032");
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            Toast.makeText(context, "实名认证成功", Toast.LENGTH_SHORT).show();
            // This activity finishes and UserNameDefineSuccessActivity starts with the name and
            // number saved in saveUserCertificationData, so going back does not return to this
            // form.
            finish();
            Intent intent = new Intent();
            intent.putExtra("userName", mnameStr);
            intent.putExtra("userCard", midCardStr);
            intent.setClass(context,UserNameDefineSuccessActivity.class);
            startActivity(intent);
        }
    }
}
