/*
 * Runs the first step of opening a wallet: the user supplies ID-card photos, then an ID number and
 * name, which are uploaded before OpenWalletSecondActivity is started. The screen starts in photo
 * mode, with exceptionLl shown and firstLl hidden. There the next button requires front and back
 * photos, runs OCR on the front one and switches to the form. In form mode the same button
 * validates the ID number and name and starts UploadPic, which compresses and Base64-encodes both
 * photos off the UI thread and then posts them with the typed values. Photos come back through
 * onActivityResult, where currentIv, set by the tapped frame, decides which URL field a returned
 * image fills, and the launch extras are carried into the next step's bundle.
 */
package com.bribetor.icity.ui.wallet;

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
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.youtu.YoutuOcrClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.ImageCompressHelper;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.PhotoDialogFragment;
import com.bribetor.icity.widget.RotateTransformation;
import com.bribetor.icity.youtu.YouTuTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.iwf.photopicker.CameraOpener;
import me.iwf.photopicker.OcrCardCameraOpener;
import me.iwf.photopicker.PhotoPicker;

public class OpenWalletFirstActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and the AsyncTask can pass it wherever a
     * Context or BaseActivity is needed.
     */
    private BaseActivity context;
    /**
     * Launch extras, kept after onCreate because the upload success handler reads tAcNo from it.
     * It is null when the activity started with no extras.
     */
    private Bundle initBundle;
    /**
     * Values from the launch extras that this screen never shows. They are only forwarded
     * unchanged to OpenWalletSecondActivity, and each stays null if the extras lack it.
     */
    private String districtCode;

    private String street;

    private String occupation;

    private String company;

    private String occupationRemark;

    //标题文字
    private TextView centerTitle;

    /**
     * Screen size in pixels, read once in onCreate and used as the bound when photos are
     * compressed for OCR and upload.
     */
    private int screenWidth;
    private int screenHeight;


    /**
     * Form-mode container holding the ID number and name fields. It is hidden at start.
     */
    private LinearLayout firstLl;

    private EditText idCardEt;

    private EditText nameEt;

    private TextView nextTv;

    private ImageView scanIv;

    /**
     * Photo-mode container holding the three photo frames. It is visible at start, and its
     * visibility is what the next button checks first to decide which mode it is in.
     */
    private LinearLayout exceptionLl;

    private RelativeLayout frontRl;

    private RelativeLayout backRl;

    private RelativeLayout holdRl;

    private ImageView frontIv;

    private ImageView backIv;

    private ImageView holdIv;

    /**
     * The frame tapped last. It is set before the photo dialog opens and read when a photo comes
     * back, so it decides which of the three URL fields is filled; while it is null, returned
     * photos are ignored.
     */
    private ImageView currentIv;

    /**
     * Local file paths of the chosen photos, filled by setImage2View. frontUrl and backUrl must be
     * non-blank to leave photo mode, and they are the two files UploadPic compresses and sends.
     */
    private String frontUrl;
    private String backUrl;
    private String holdUrl;

    /**
     * Created on the first showPhotoDialog call and reused after that.
     */
    PhotoDialogFragment photoDialogFragment;

    /**
     * Built once and shared by all three frames. It does not know which frame opened the dialog
     * and relies on currentIv instead.
     */
    PhotoDialogFragment.ItemOnClickListener itemOnClickListener;

    private static final String TAG = "OpenWalletFirstActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wallet_first);
        context = this;

        screenWidth = AndroidHelper.getScreenWidth(context);
        screenHeight = AndroidHelper.getScreenHeight(context);

        // getExtras returns null when nothing was put in the intent, so the five fields then stay
        // null and are forwarded as null.
        initBundle = getIntent().getExtras();
        if(initBundle != null){
            districtCode = initBundle.getString("districtCode");
            street = initBundle.getString("street");
            occupation = initBundle.getString("occupation");
            company = initBundle.getString("company");
            occupationRemark = initBundle.getString("occupationRemark");
        }

        viewClick(context,"Event3_ACSQB_scIDzp_Click");

        // initView hides the form and initExceptionView shows the photo frames, so the screen
        // opens in photo mode. The next button's handler reads exceptionLl, which is set by the
        // time any click can happen.
        initTopView();
        initView();
        initExceptionView();
    }

    /**
     * 初始化顶部按钮
     */
    private void initTopView() {
        centerTitle = (TextView)findViewById(R.id.center_title);
        centerTitle.setText("实名认证");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        firstLl = (LinearLayout)findViewById(R.id.first_ll);
        idCardEt = (EditText)findViewById(R.id.id_card_et);
        nameEt = (EditText)findViewById(R.id.name_et);
        nextTv = (TextView)findViewById(R.id.next_tv);
        scanIv = (ImageView)findViewById(R.id.scan_iv);

        firstLl.setVisibility(View.GONE);

        //下一步
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //身份证照片模式下的点击
                if(exceptionLl.getVisibility() == View.VISIBLE){
                    if(StringHelper.isBlank(frontUrl)){
                        Toast.makeText(context,"请选择身份证正面照片！",Toast.LENGTH_LONG).show();
                    }else if(StringHelper.isBlank(backUrl)){
                        Toast.makeText(context,"请选择身份证反面照片！",Toast.LENGTH_LONG).show();
                    }else{
                        centerTitle.setText("开通钱包（1/3）");
                        ocr(frontUrl);
                        exceptionLl.setVisibility(View.GONE);
                        firstLl.setVisibility(View.VISIBLE);
                    }
                }else if(firstLl.getVisibility() == View.VISIBLE){  //扫描模式
                    centerTitle.setText("开通钱包（1/3）");
                    String idCardStr = idCardEt.getText().toString();
                    if(StringHelper.isBlank(idCardStr)){
                        idCardEt.requestFocus();
                        Toast.makeText(context,"身份证号码不能为空！",Toast.LENGTH_LONG).show();
                    }else{
                        // Uppercasing comes before validation, so the checked value and the
                        // uploaded value are the same string; for example, a final 'x' is sent as
                        // 'X'.
                        idCardStr = idCardStr.toUpperCase();
                        if(!StringHelper.checkIDCard(idCardStr)){
                            idCardEt.requestFocus();
                            Toast.makeText(context,"请输入正确的身份证号码！",Toast.LENGTH_LONG).show();
                        }else {
                            String nameStr = nameEt.getText().toString();
                            if(StringHelper.isBlank(nameStr)){
                                Toast.makeText(context,"姓名不能为空！",Toast.LENGTH_LONG).show();
                                nameEt.requestFocus();
                            }else{
                                // doInBackground reads the arguments by position: the ID number
                                // first, then the name.
                                new UploadPic().execute(idCardStr,nameStr);
                            }
                        }
                    }
                }
            }
        });

        //扫描身份证
        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OCR camera opens only after the permission check passes. Its result returns
                // under request code 10000 and goes straight to ocr, which fills the form fields
                // rather than a photo frame.
                getTakePhotoAndAlbum(new PermissionSuccessListener() {
                    @Override
                    public void getPermissionSuccess() {
                        OcrCardCameraOpener.builder().start(context,10000);
                    }
                });

            }
        });
    }



    private void initExceptionView() {
        exceptionLl = (LinearLayout)findViewById(R.id.exception_ll);
        frontRl = (RelativeLayout)findViewById(R.id.card_front_rl);
        backRl = (RelativeLayout)findViewById(R.id.card_back_rl);
        holdRl = (RelativeLayout)findViewById(R.id.card_hold_rl);

        frontIv = (ImageView) findViewById(R.id.card1);
        backIv = (ImageView) findViewById(R.id.card2);
        holdIv = (ImageView) findViewById(R.id.card3);

        exceptionLl.setVisibility(View.VISIBLE);

        //正面照片
        frontRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIv must be set before the dialog opens, because the photo returns later
                // through onActivityResult with no other record of which frame asked for it.
                currentIv = frontIv;
                showPhotoDialog();
            }
        });

        //反面照片
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIv = backIv;
                showPhotoDialog();
            }
        });

        //手持照片
        holdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIv = holdIv;
                showPhotoDialog();
            }
        });
    }

    /**
     * Opens the camera-or-album chooser for the frame in currentIv. Position 0 opens the camera
     * and position 1 a single-photo album picker, while other positions only close the dialog.
     * Each choice passes the permission check first, and the chosen image returns through
     * onActivityResult.
     */
    public void showPhotoDialog(){
        if(itemOnClickListener == null) {
            itemOnClickListener = new PhotoDialogFragment.ItemOnClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The dialog closes before either picker starts, whichever item was tapped.
                    photoDialogFragment.dismiss();
                    if (position == 0) {
                        getTakePhotoAndAlbum(new PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                CameraOpener.builder()
                                        .setCanRecode(false)
                                        .start(context);
                            }
                        });
                    } else if (position == 1) {
                        getTakePhotoAndAlbum(new PermissionSuccessListener() {
                            @Override
                            public void getPermissionSuccess() {
                                // The pick is limited to one still photo with no camera tile,
                                // editing, GIF or video, so onActivityResult only needs the first
                                // returned path.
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
        if(photoDialogFragment == null) {
            photoDialogFragment = new PhotoDialogFragment();
        }

        // The shared listener is attached again on each show, before the fragment is displayed.
        photoDialogFragment.setItemOnClickListener(itemOnClickListener);
        photoDialogFragment.show(getFragmentManager(),"DialogFragment");
    }


    /**
     * The three result sources are told apart by request code. The OCR camera result (10000) is
     * handled whenever data is present and its image goes to ocr; album and camera results also
     * need RESULT_OK and go to setImage2View.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //身份证识别拍照返回
        if (requestCode == 10000 && data != null) {
            String photoUrl = data.getStringExtra("output_pic");
            ocr(photoUrl);
        }  else if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE && data != null){   //相册返回
            String selectedType = data.getStringExtra("selected_type");
            // Only a 'photo' selection is used, and from it only the first path.
            if("photo".equals(selectedType) && data != null){
                ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if(paths != null && paths.size() > 0){
                    setImage2View(paths.get(0));
                }
            }
        }else if(resultCode == RESULT_OK && requestCode == CameraOpener.REQUEST_CODE && data != null){    //拍照返回
            String outType = data.getStringExtra("output_type");
            // Only an 'output_pic' result is used; other output types are dropped.
            if("output_pic".equals(outType)) {
                String photoUrl = data.getStringExtra("output_pic");
                setImage2View(photoUrl);
            }
        }
    }


    /**
     * Stores the path in the URL field that matches currentIv's view id and shows the image in
     * that frame. For example, tapping the back frame sets currentIv to backIv (card2), so the
     * next album path becomes backUrl. When currentIv is null, nothing happens.
     */
    private void setImage2View(String photoUrl){
        if (currentIv != null){
            if (currentIv.getId() == R.id.card1) {
                frontUrl = photoUrl;
            } else if (currentIv.getId() == R.id.card2) {
                backUrl = photoUrl;
            } else if(currentIv.getId() == R.id.card3) {
                holdUrl = photoUrl;
            }
            //调整显示方向
            Glide.with(context).load(new File(photoUrl))
                    .transform(new RotateTransformation(context))
                    .into(currentIv);
        }
    }

    /**
     * Compresses the photo into the external cache dir, bounded by the screen size. It then sends
     * the Base64 form to ID-card OCR. Any exception is toasted as a failed recognition, and the
     * fields stay as the user left them.
     */
    private void ocr(String photoUrl){
        try {
            File dirFile = context.getExternalCacheDir();
            // The cache directory is created if absent so the compressed copy has somewhere to be
            // written.
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
            // getBase64FromFile fills this buffer in place, and it goes into the request as it is.
            StringBuffer imageData = new StringBuffer("");

            //压缩照片
            String frontUrl1 = ImageCompressHelper.newCompressImage(screenWidth,screenHeight,photoUrl, ImageCompressHelper.getOSSObjectName(photoUrl),dirFile);
            Log.e("----UploadPic----","frontUrl1:"+frontUrl1);
            //照片base64字符串处理
            YouTuTool.getBase64FromFile(frontUrl1, imageData);

            Map<String, Object> requestBody = new HashMap<String, Object>();
            requestBody.put("image", imageData);
            requestBody.put("card_type", 0);
            requestBody.put("url", "");
            // onStart shows the loading dialog, and onError, onFail and onSuccess each close it;
            // onResponse does nothing.
            YoutuOcrClient.getInstance().idCardOcr(requestBody, new MapResponseCallBack() {
                @Override
                public void onResponse(Map map) {
                }
                @Override
                public void onError(Throwable throwable) {
                    dismissLoadingDialog();
                    throwable.printStackTrace();
                }
                @Override
                public void onStart() {
                    startLoadingDialog(context,"正在检测识别，请稍候...",true);
                }
                @Override
                public void onFail(String msg) {
                    dismissLoadingDialog();
                    Toast.makeText(context,"识别失败，请手动填写或稍后重试！",Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess(Map resMap) {
                    dismissLoadingDialog();
                    int errorCode = StringHelper.convertToInt(resMap.get("errorcode"));
                    String errorMessage = StringHelper.convertToString(resMap.get("errormsg"));
                    // On errorcode 0, the ID number and name from the result are written only into
                    // fields that are still empty, so anything the user typed is kept. For
                    // example, if the name was typed and the ID left blank, only the ID field is
                    // filled.
                    if(errorCode == 0){
                        String cardIds = idCardEt.getText().toString();
                        String cardName = nameEt.getText().toString();
                        if(!StringHelper.isNotEmpty(cardIds)){
                            String cardId = StringHelper.convertToString(resMap.get("id"));
                            idCardEt.setText(cardId);
                        }
                        if(!StringHelper.isNotEmpty(cardName)){
                            String name = StringHelper.convertToString(resMap.get("name"));
                            nameEt.setText(name);
                        }
                    }else{
                        // Any other errorcode is turned into a message by YouTuTool.getErrorMsg
                        // and shown as a toast.
                        String tip = YouTuTool.getErrorMsg(errorCode,"");
                        Toast.makeText(context,tip,Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"识别失败，请手动填写或稍后重试！",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepares and sends the form-mode upload. doInBackground compresses frontUrl and backUrl and
     * writes their Base64 into the two buffers, and onPostExecute, back on the UI thread, posts
     * them with the ID number and name. The empty map it returns only marks success: null means a
     * step threw, and the upload is skipped.
     */
    private class UploadPic extends AsyncTask<String, Void, Map<String,Object>> {
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask runs those in
         * order, so the reads see the finished strings.
         */
        StringBuffer imageFrontData = new StringBuffer("");
        StringBuffer imageBackData = new StringBuffer("");
        String idCardStr = "";
        String nameStr = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog stays up through compression; the network callback's onStart opens it
            // again for the request.
            startLoadingDialog(context,"正在上传照片信息...",false);
        }
        @Override
        protected Map<String,Object> doInBackground(String... params) {
            Map<String,Object> resultMap = null;
            try {
                idCardStr = params[0];
                nameStr = params[1];
                File dirFile = context.getExternalCacheDir();
                if(!dirFile.exists()){
                    dirFile.mkdirs();
                }

                //压缩照片
                String frontUrl1 = ImageCompressHelper.newCompressImage(screenWidth,screenHeight,frontUrl, ImageCompressHelper.getOSSObjectName(frontUrl),dirFile);
                Log.e("----UploadPic----","frontUrl1:"+frontUrl1);
                //照片base64字符串处理
                YouTuTool.getBase64FromFile(frontUrl1, imageFrontData);

                //压缩照片
                String backUrl1 = ImageCompressHelper.newCompressImage(screenWidth,screenHeight,backUrl, ImageCompressHelper.getOSSObjectName(backUrl),dirFile);
                Log.e("----UploadPic----","backUrl1:"+backUrl1);
                //照片base64字符串处理
                YouTuTool.getBase64FromFile(backUrl1, imageBackData);

                resultMap = new HashMap<>();
            }catch (Exception e){
                e.printStackTrace();
            }
            return resultMap;
        }
        @Override
        protected void onPostExecute(Map<String,Object> result) {
            // Null here means compression or encoding threw. The dialog from onPreExecute is
            // closed so the user can press next again.
            if (result == null){
                dismissLoadingDialog();
                Toast.makeText(context,"照片处理失败，请重试！",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                IcityClient.getInstance().walletOpenUpload(getUserId_2(),
                        imageFrontData.toString(), imageBackData.toString(),
                        idCardStr, nameStr, new MapResponseCallBack() {
                            @Override
                            public void onResponse(Map map) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onStart() {
                                startLoadingDialog(context, "正在上传照片信息...", false);
                            }

                            @Override
                            public void onFail(String msg) {
                                // Shows the server's failure message as given.
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(Map resMap) {
                                // The response is expected to hold a 'data' map with idPNo, which
                                // is passed on to the next step.
                                Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                                String idPNo = StringHelper.convertToString(data.get("idPNo"));
                                Bundle bundle = new Bundle();
                                bundle.putString("idCard", idCardStr);
                                bundle.putString("name", nameStr);
                                // tAcNo is forwarded only when the launch extras held a non-blank
                                // value.
                                if (initBundle != null) {
                                    String tAcNo = initBundle.getString("tAcNo");
                                    if (StringHelper.isNotBlank(tAcNo)) {
                                        bundle.putString("tAcNo", tAcNo);
                                    }
                                }
                                bundle.putString("idPNo", idPNo);
                                bundle.putString("districtCode", districtCode);
                                bundle.putString("street", street);
                                bundle.putString("occupation", occupation);
                                bundle.putString("company", company);
                                bundle.putString("occupationRemark", occupationRemark);
                                // This activity is added to Constants.activityList before the
                                // second step starts and is not finished here, so it stays on the
                                // back stack.
                                Constants.activityList.add(context);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(context, OpenWalletSecondActivity.class);
                                startActivity(intent);
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
