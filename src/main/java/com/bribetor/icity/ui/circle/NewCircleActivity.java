/*
 * Runs the screen that creates a circle, or edits an existing one when the launching intent
 * carries a non-blank "key" extra. The head image can come from the camera, the gallery or the
 * photo picker. Each source ends in the system crop, which returns a 144x144 bitmap; setPicToView
 * saves it and stores the file path in headImgPath. Pressing "完成" validates the form. An unchanged
 * head goes straight to publish, while a new head is first uploaded to OSS, and the upload success
 * posts the object key through mHandler to publish. On a successful publish the screen opens
 * NewCircleSuccessActivity and finishes, and in edit mode getCircleInfo first prefills the form
 * and locks the name.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.aliyun.OssObjectUploadListener;
import com.bribetor.icity.aliyun.OssObjectUploader;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.iwf.photopicker.entity.PhotoSelectedResult;

public class NewCircleActivity extends BaseActivity{
    public static final String TAG = "NewCircleActivity";

    /**
     * Holds this activity and is assigned in onCreate after getInputData, so it is null before
     * that point; it serves both as a Context and as the BaseActivity whose showConfirm is called.
     */
    private BaseActivity context;


    //返回按钮，关闭按钮，标题，右边操作按钮
    private ImageView return_btn,left_close_btn;
    private TextView center_title,aciton_btn;

    //圈子头像，圈子名称，圈子描述，圈子分类，协议同意和协议名称
    private ImageView circleHeadImg;
    private EditText circleNameEdit,circleDescEdit;
    private RelativeLayout circleClassification;
    private TextView circleClassNameTv;
    private ImageView protocolBtn;
    private TextView protocolTitle;


    //和照相相关的常量
    public static final int CHOISE_CLASSIFICATION = 10001;
    /**
     * Request codes also appear as literals in onActivityResult: 233 for the photo picker, 6 for
     * the crop, 4 for the gallery pick and CHOISE_CLASSIFICATION for the category screen.
     */
    private static final int TAKE_PICTURE = 17;
    //是否已经同意协议
    private Boolean isAgree = true;
    //转换圆角需要的头像
    private String headImgPath= "";
    //拍照输出文件路径，拍照成功后才赋给headImgPath
    private String cameraImgPath = "";
    /**
     * Holds only the file-name part of the existing head URL, and stays empty in create mode. When
     * headImgPath still equals it, the user picked no new image and the upload is skipped.
     */
    private String oldCircleHead = "";
    //类别信息的map
    private Map<String,Object> classMap = new HashMap<>();
    //圈子标识和提示信息，用来修改圈子信息时使用
    private String circle_key = "",msg1="",msg2="";

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there. The OSS
     * success listener sends what=0 with the object key as obj, which lets publish touch views and
     * start the dialog; other what values are ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String fileName = StringHelper.convertToString(msg.obj);
                publish(fileName);
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_circle);
        getSwipeBackLayout().setEnableGesture(false);//设置手势滑动，默认不可用
        if (Bimp.drr != null) {
            Bimp.drr.clear();
        }
        //获取圈子信息
        getInputData();
        context = NewCircleActivity.this;
        // initView chooses the title from circle_key, so getInputData has to run before it.
        initView();
        // Only edit mode loads the stored circle; create mode starts with an empty form.
        if(StringHelper.isNotBlank(circle_key)){
            getCircleInfo();
        }
    }

    /**
     * 从上一个页面坐着传值过来
     */
    private void getInputData(){
        // getStringExtra yields null when the extra is absent; a null or empty key selects create
        // mode, and msg2 is the text later shown by finishConfirm.
        circle_key = getIntent().getStringExtra("key");
        if(circle_key==null||circle_key.isEmpty()){
            msg1 = "确定要创建圈子吗?";
            msg2 = "确定放弃创建圈子吗?";
        }else{
            msg1 = "确定要修改圈子吗?";
            msg2 = "确定放弃修改圈子吗?";
        }
    }


    //初始化标题栏和页面内容
    private void initView(){
        initTopView();
        initBodyView();
    }


    /**
     * 设置头部标题栏相关的功能
     */
    private void initTopView(){
        center_title = (TextView)findViewById(R.id.center_title);
        aciton_btn = (TextView)findViewById(R.id.aciton_btn);
        return_btn = (ImageView)findViewById(R.id.return_btn);
        left_close_btn = (ImageView)findViewById(R.id.left_close_btn);
        // The plain back arrow is hidden and the close icon is shown instead, so leaving the
        // screen always passes through the confirm dialog.
        return_btn.setVisibility(View.GONE);
        aciton_btn.setVisibility(View.VISIBLE);
        left_close_btn.setVisibility(View.VISIBLE);

        if(StringHelper.isNotBlank(circle_key)){
            center_title.setText("编辑圈子");
        }else{
            center_title.setText("建圈子");
        }


        aciton_btn.setText("完成");

        left_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishConfirm();
            }
        });
        // Checks run in a fixed order and stop at the first failure with a toast: head image,
        // name, description, category, then agreement. For example, the name "a " trims to "a"
        // with length 1 and gets "too short", and a description needs at least 10 characters after
        // trimming.
        aciton_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断圈子头像信息
                if(headImgPath==null||"".equals(headImgPath)){
                    Toast.makeText(getApplicationContext(), "圈子头像不能为空~~~", Toast.LENGTH_SHORT).show();
                    return;
                }
                String circleName = circleNameEdit.getText().toString().trim();
                //圈子名称
                if(StringHelper.isBlank(circleName)){
                    Toast.makeText(getApplicationContext(), "圈子名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(circleName.length()<2){
                    Toast.makeText(getApplicationContext(), "圈子名称太短", Toast.LENGTH_SHORT).show();
                    return;
                }
                //圈子描述
                String circleDesc = circleDescEdit.getText().toString().trim();
                if(StringHelper.isBlank(circleDesc)){
                    Toast.makeText(getApplicationContext(), "圈子描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(circleDesc.length()<10){
                    Toast.makeText(getApplicationContext(), "圈子描述太短", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断圈子分类id
                String circleClassId = "";
                if(classMap!=null&&!classMap.isEmpty()){
                    // CATEGORY_KEY is only present after setClassData has filled classMap, either
                    // from the category screen or from the edit-mode prefill.
                    circleClassId = StringHelper.convertToString(classMap.get("CATEGORY_KEY"));
                }
                if(StringHelper.isBlank(circleClassId)){
                    Toast.makeText(getApplicationContext(),"请选择圈子分类",Toast.LENGTH_SHORT).show();
                    return;
                }
                //协议
                if(!isAgree){
                    Toast.makeText(getApplicationContext(), "请同意协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In edit mode a head URL ending "dir/abc.png" leaves both fields as "abc.png", so
                // the stored name is republished without uploading. Any crop replaces headImgPath
                // with a local path, the strings differ, and the new file is uploaded first.
                if(oldCircleHead.equals(headImgPath)){
                    publish(oldCircleHead);
                }else{
                    //上传头像，成功会跳转到提交按钮
                    uploadPhoto();
                }

            }
        });

    }

    /**
     * 退出确认
     */
    private void finishConfirm(){
        // The confirm callback closes the activity; cancel does nothing and leaves the form as it
        // was.
        context.showConfirm(new BaseActivity.ConfirmInterface() {

            @Override
            public void confirm() {
                finish();
            }

            @Override
            public void cancle() {

            }
        },msg2);
    }
    /**
     * 设置页面中的内容，图片
     */
    private void initBodyView(){
        //中间内容
        circleHeadImg = (ImageView)findViewById(R.id.circle_head_img);
        circleNameEdit = (EditText)findViewById(R.id.circle_name_edit);
        circleDescEdit = (EditText)findViewById(R.id.circle_desc_edit);
        circleClassification = (RelativeLayout)findViewById(R.id.circle_classification);
        circleClassNameTv = (TextView)findViewById(R.id.circle_class_name_tv);

        //底部
        protocolBtn = (ImageView)findViewById(R.id.protocol_btn);
        protocolTitle = (TextView)findViewById(R.id.protocol_title);

        //初始让用户设置为同意。
        isAgree = true;
        // The agreement starts as accepted, shown by icon_xieyi; the click handler below swaps
        // between this icon and icon_xieyi_none along with the flag.
        protocolBtn.setImageResource(R.drawable.icon_xieyi);


        //选择头像
        circleHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                hideInput();
                // The popup displays itself from its own constructor, so no reference to it is
                // kept here.
                new PopupWindows(context, circleHeadImg);
            }
        });
        //圈子分类
        circleClassification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,ChoiceCircleClassificationActivity.class);
                // The chosen category returns through onActivityResult with result code 1 rather
                // than RESULT_OK, as a JSON string in the "class" extra.
                startActivityForResult(intent,CHOISE_CLASSIFICATION);
            }
        });
        //同意协议
        protocolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAgree == true){
                    isAgree = false;
                    protocolBtn.setImageResource(R.drawable.icon_xieyi_none);
                }else if(isAgree == false){
                    isAgree = true;
                    protocolBtn.setImageResource(R.drawable.icon_xieyi);
                }
            }
        });
        //进入协议详情页面
        protocolTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement text in WebAppActivity by passing a serialized IcityAppInfo
                // under the "app" key.
                IcityAppInfo app = new IcityAppInfo();
                app.setAppName("建圈子协议及相关授权");
                app.setIsScreen("0");
                app.setIsShare("0");
                app.setOpenURL("http://portal.example/content/community/agreement");
                Bundle bundle = new Bundle();
                bundle.putSerializable("app", app);
                Intent intent = new Intent(context,	WebAppActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    /**
     * 修改圈子，获取圈子信息
     */
    private void getCircleInfo(){
        //开启等待过程
        startLoadingDialog(this,null);
        // The loading dialog cannot be cancelled, so the user waits until one of the three
        // callbacks dismisses it.
        setLoadingDialogCancelable(false);
        IcityClient.getInstance().getCircleInfo(getUserId_2(), getUserAccount(),
                getAreaCode(),circle_key,new MapResponseCallBack() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                        Toast.makeText(activity, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFail(String msg) {
                        dismissLoadingDialog();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        dismissLoadingDialog();
                        // Expects data → communityInfo holding the COMMUNITY_* and CLASS_NAME
                        // keys; when data is missing or empty, nothing is prefilled.
                        Map<String,Object> map = (Map<String,Object>)resMap.get("data");
                        if(map!=null&&map.size()>0){
                            Map<String,Object> infoMap = (Map<String,Object>)map.get("communityInfo");
                            String circleTitle = StringHelper.convertToString(infoMap.get("COMMUNITY_NAME"));
                            String circleDesc = StringHelper.convertToString(infoMap.get("COMMUNITY_DESC"));
                            String head = StringHelper.convertToString(infoMap.get("COMMUNITY_IMG"));
                            String classId = StringHelper.convertToString(infoMap.get("COMMUNITY_CLASS_ID"));
                            String className = StringHelper.convertToString(infoMap.get("CLASS_NAME"));
                            //圈子头像
                            if(StringHelper.isNotBlank(head)){
                                // Keeps the text after the last '/', so "dir/abc.png" becomes
                                // "abc.png"; with no '/' lastIndexOf returns -1 and the whole
                                // string is kept.
                                oldCircleHead = head.substring(head.lastIndexOf('/') + 1, head.length());
                                Glide.with(context).load(head)
                                        .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4), 0, RoundedCornersTransformation.CornerType.ALL))
                                        .into(circleHeadImg);
                            }else{
                                oldCircleHead = "";
                            }
                            Log.e(TAG,"oldCircleHead:"+oldCircleHead);
                            // Setting headImgPath to the same name lets the "head not empty" check
                            // pass and makes the later equality skip the upload.
                            headImgPath = oldCircleHead;
                            // This local map hides the classMap field; setClassData copies its two
                            // entries into the field and shows NAME.
                            Map classMap = new HashMap();
                            classMap.put("NAME",className);
                            classMap.put("CATEGORY_KEY",classId);
                            setClassData(classMap);

                            circleNameEdit.setText(circleTitle);
                            circleDescEdit.setText(circleDesc);

                            // The name cannot be changed in edit mode, so only the description,
                            // category and head can differ on submit.
                            circleNameEdit.setEnabled(false);
                            circleNameEdit.setLongClickable(false);
                        }
                    }
                });
    }
    //隐藏键盘
    private void hideInput(){
        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the window of the view that currently has focus.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }







    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Category screen result; code 1 is the success value it uses.
        if(requestCode == CHOISE_CLASSIFICATION && resultCode == 1){
            Map<String,Object> map = JSONUtil.readJsonMapObject(data.getStringExtra("class"));
            setClassData(map);
        }else if (resultCode == RESULT_OK
                && requestCode == 233) {
            String selectedType = data.getStringExtra("selected_type");
            if ("photo".equals(selectedType)) {
                if (data != null) {
                    ArrayList<PhotoSelectedResult> selectedPhotos = (ArrayList<PhotoSelectedResult>) data
                            .getSerializableExtra("SELECTED_PHOTOS");
                    if (selectedPhotos != null && selectedPhotos.size() > 0){
                        headImgPath = selectedPhotos.get(0).getFilterPath();
                        File tempFile = new File(headImgPath);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    }
                }
            }
        }else if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE)  {  // 判断请求码是否一致
            // The camera result carries no path of its own, so the path chosen in photo() is taken
            // from cameraImgPath.
            headImgPath = cameraImgPath;
            File tempFile = new File(headImgPath);
            startPhotoZoom(Uri.fromFile(tempFile));
            //申请焦点
            circleNameEdit.requestFocus();
            // After the camera returns, focus moves to the name field and the soft keyboard is
            // asked to stay visible.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }else if (resultCode == RESULT_OK && requestCode == 6)  {  // 判断请求码是否一致
            //保存返回的数据
            //取出返回数据
            setPicToView(data);
        }else if(requestCode == 4 && data != null){
            //用户选择相册图片，跳转到裁剪访问，然后裁剪的图片结果回调到上面先获取到路径，进而进行上传
            startPhotoZoom(data.getData());
        }

    }
    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 144x144. Because return-data is true, the cropped
        // bitmap comes back in the result extras under "data" rather than as a file. The result
        // returns with request code 6.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 144);
        intent.putExtra("outputY", 144);
        intent.putExtra("return-data", true);
        intent.putExtra("circleCrop", "false");
        startActivityForResult(intent, 6);
    }
    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // If the crop returned no extras, headImgPath and the shown image stay unchanged.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The timestamp to the millisecond plus the user account make each saved head name
            // distinct between saves.
            String fileName = "/circle_head_"+ TimeHelper.getCurrentCompactTimeToMillisecond()+getUserAccount()+".png";
            try {
                // On IOException the old headImgPath is kept, while the Glide call below still
                // runs with it.
                headImgPath = saveBitmapToFile(photo, fileName);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The bitmap is recycled once saved, because the image view is then filled from
                // the file by Glide, not from this bitmap.
                if (photo != null && !photo.isRecycled()) {
                    photo.recycle();
                }
            }
            //使用Glide加载路径图片
            Glide.with(context).load(headImgPath)
                    .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4), 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(circleHeadImg);

        }
    }
    /**
     * 设置所选的类别
     * @param map
     */
    private void setClassData(Map<String,Object> map){
        // A null or empty map is ignored and the previous choice stays; otherwise the field's
        // contents are fully replaced, so no key from an earlier choice remains.
        if(map!=null&&!map.isEmpty()){
            if(classMap==null){
                classMap = new HashMap();
            }else{
                classMap.clear();
            }
            classMap.putAll(map);
            circleClassNameTv.setText(StringHelper.convertToString(map.get("NAME")));
        }
    }

    /**
     * Receives either the OSS object key from a new upload or the unchanged stored file name. It
     * is called from mHandler or directly from the "完成" handler, both on the main thread.
     */
    private void publish(String fileName) {
        String type = "00A";
        //创建或修改圈子
        if(StringHelper.isNotBlank(circle_key)){
            // "00A" requests a create and "00B" an edit; circle_key is sent in both cases and
            // identifies the circle only when editing.
            type = "00B";
            startLoadingDialog(context, "正在提交圈子信息，请稍候...");
        }else{
            startLoadingDialog(context, "正在创建圈子，请稍候...");
        }
        String circleName = circleNameEdit.getText().toString().trim();
        String circleDesc = circleDescEdit.getText().toString().trim();

        String circleClassId = "";
        if(classMap!=null&&!classMap.isEmpty()){
            circleClassId = StringHelper.convertToString(classMap.get("CATEGORY_KEY"));
        }

        IcityClient.getInstance().createCommunity(getUserId_2(), circleName, fileName, circleDesc,circleClassId,type,circle_key, new MapResponseCallBack() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                stopLoadingDialog();
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String message) {
                stopLoadingDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Map response) {
                stopLoadingDialog();
                Map<String,Object> map = (Map<String,Object>)response.get("data");
                // The communityId returned by the server is passed to the success screen as
                // circleKey.
                String circleKey = StringHelper.convertToString(map.get("communityId"));
                toSuccess(circleKey);
            }
        });
    }

    /**
     * Tells the success screen whether this was an edit or a new circle, then finishes this
     * activity so back does not return to the form.
     */
    private void toSuccess(String circleKey){
        String type = "";
        if(StringHelper.isNotBlank(circle_key)){
            type = "edit";
        }else{
            type = "add";
        }
        Intent intent = new Intent();
        intent.setClass(context,NewCircleSuccessActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("circleKey",circleKey);
        startActivity(intent);
        finish();
    }

    /**
     * 上传图片
     */
    private void uploadPhoto() {
        startLoadingDialog(context, "正在上传图片，请稍候...");

        // The external cache directory is created if missing and passed to the OSS client setup,
        // along with the screen size and the "icity-circle-head/" prefix.
        File dirFile = getExternalCacheDir();
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        OssObjectUploader.getUploader().initOSSClient(context,AndroidHelper.getScreenWidth(context),AndroidHelper.getScreenHeight(context),dirFile, "icity-circle-head/");
        // 上传图片监听
        OssObjectUploadListener listener = new OssObjectUploadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(int index, String objectKey) {
                // Success is handed to mHandler rather than calling publish directly, so the
                // dialog and view work in publish run on the main thread's looper.
                Message message = new Message();
                message.what = 0;
                message.obj = objectKey;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail(ClientException clientExcepion,
                                ServiceException serviceException) {
                // The failure path likewise moves the dialog dismissal and toast onto the UI
                // thread, while the stack traces print on the callback's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        Toast.makeText(context, "圈子头像上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
                if(clientExcepion!=null){
                    clientExcepion.printStackTrace();
                }
                if(serviceException!=null){
                    serviceException.printStackTrace();
                }
            }
        };
        // Uploads the single file at index 0; the index reported back to onSuccess is not used.
        OssObjectUploader.getUploader().asyncPutObjectFromLocalFile(0, headImgPath, listener);
    }

    /**
     * 拍照
     */
    public void photo() {
        // 激活相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);// action
        // is
        // capture
        StringBuffer sDir = new StringBuffer();
        // Uses the external storage root when an SD card is reported, otherwise the system root
        // directory, with "/MyPicture/" appended in both cases.
        if (AndroidHelper.hasSDcard()) {
            sDir.append(Environment.getExternalStorageDirectory()
                    + "/MyPicture/");
        } else {
            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath + "/MyPicture/");
        }
        File fileDir = new File(sDir.toString());
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        // Naming the photo by current milliseconds gives each capture its own file.
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        // Set before the camera starts, because the TAKE_PICTURE result only reports success and
        // the path is read back from this field and copied to headImgPath then.
        cameraImgPath = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        // EXTRA_OUTPUT makes the camera write the full image to this file, which is why the
        // TAKE_PICTURE branch reads no data from the result intent.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);

    }


    /**
     * A non-static inner class, so its buttons can call photo() and startActivityForResult on the
     * enclosing activity.
     */
    public class PopupWindows extends PopupWindow{

        public PopupWindows(final Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background is set together with focusable and outside-touchable so that a touch
            // outside the popup dismisses it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The camera starts only inside the permission-success callback, and the popup
                    // is dismissed there too, so it stays open when that callback does not fire.
                    takePhoto(new PermissionSuccessListener() {
                        @Override
                        public void getPermissionSuccess() {
                            photo();
                            dismiss();
                        }
                    });
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectPhoto(new PermissionSuccessListener() {
                        @Override
                        public void getPermissionSuccess() {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            // Gallery picks return with request code 4; onActivityResult checks
                            // only for non-null data, not for RESULT_OK, before sending the chosen
                            // Uri to the crop.
                            startActivityForResult(intent, 4);
                            dismiss();
                        }
                    });
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close icon and asks for confirmation with msg2 before finishing.
        finishConfirm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any loading dialog still showing, such as one from a request that had not finished
        // when the activity was destroyed.
        stopLoadingDialog();
    }
}
