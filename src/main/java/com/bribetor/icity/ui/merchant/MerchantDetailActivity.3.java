package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bither.util.NativeUtil;

public class MerchantDetailActivity extends BaseActivity {

    private Map<String, Object> merchantInfoMap; //商家详情
    private List<Map<String, Object>> preferentialPayList; //商家优惠信息

    /* 特惠信息开始 */
    private LinearLayout preferentialPayFrame;  //商家优惠子布局
    private TextView preferential_pay_info_tv; //商家优惠信息
    private RelativeLayout preferential_pay_info_rl; //商家优惠信息布局
    /* 特惠信息结束 */

    /* 优惠买单开始 */
    private RelativeLayout prePayBtn;
    /* 优惠买单结束 */


    /*服务说明开始*/
    private NoScrollListView service_list;//服务说明列表
    private MerchantServiceAdapter merchantServiceAdapter;//服务adapter
    private LinearLayout service_info_layout;//服务说明布局
    /*服务说明结束*/

    private BaseActivity context;

    private RelativeLayout visitRl;//评论输入
    private EditText commentContent; //评论输入
    private View commentLine;
    private RelativeLayout commentContainer;
    private ImageView picButtonImg; //评论贴图按钮
    private RelativeLayout faceContainer;
    /**
     * "0" means the soft keyboard is shown and "1" means the expression panel is shown.
     */
    private String faceFlag = "0";//0软键盘 1表情

    private ViewPager vpId;
    private ArrayList<GridView> grids;//gridview数组
    /**
     * This static field is shared by every instance of this activity.
     */
    public static List<Expression> expressionNewList = new ArrayList(); //表情列表
    private MyPagerAdapter myPagerAdapter;
    private List<List<Expression>> lists;
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高
    private SoftReference<Bitmap> bitMap = null; //缓存Bitmap
    ArrayList<String> tmpArrayList = new ArrayList<String>();
    int columns = 8;  //gridview列数
    int pageExpressionCount = 24;  //每页的表情个数

    private String recommentId = ""; //评论关联id
    private String reUserId = ""; //说明回复评论时，被回复评论的userId
    private String reUserNick = ""; //说明回复评论时，被回复评论的用户名（手机号）
    private String commentType = ""; //说明回复评论时，评论类型

 
    /**
     * 添加用户优惠信息布局
     *
     * @param listView
     */
    private void initPreferentialPayInfoView(View listView) {
        preferentialPayFrame = (LinearLayout) listView.findViewById(R.id.preferential_pay_layout);
        preferential_pay_info_rl = (RelativeLayout) listView.findViewById(R.id.preferential_pay_info_rl);
        preferential_pay_info_tv = (TextView) listView.findViewById(R.id.preferential_pay_info_tv);

        preferential_pay_info_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Merchat_Pay");
                String merchantJson = JSONUtil.writeMapJSON(merchantInfoMap);
                Intent toPayIntent = new Intent();
                // Both entry points pass the whole merchant map as JSON under "merchantInfoJson".
                toPayIntent.putExtra("merchantInfoJson", merchantJson);
                toPayIntent.setClass(context, MerchantPreferentialPayActivity.class);
                // Request code 40001 identifies the pay result when it comes back.
                MerchantDetailActivity.this.startActivityForResult(toPayIntent,40001);
            }
        });

        // prePayBtn is not looked up here, so it must be assigned before this method runs.
        prePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context, "Event_Merchat_Pay");
                String merchantJson = JSONUtil.writeMapJSON(merchantInfoMap);
                Intent toPayIntent = new Intent();
                toPayIntent.putExtra("merchantInfoJson", merchantJson);
                toPayIntent.setClass(context, MerchantPreferentialPayActivity.class);
                MerchantDetailActivity.this.startActivityForResult(toPayIntent, 40001);
            }
        });
    }

    /**
     * 加载特惠信息布局内容
     */
    private void initPreferentialPayInfoData() {
        //从商家详情中解析用户优惠信息数据
        if (preferentialPayList == null) {
            preferentialPayList = new ArrayList<Map<String, Object>>();
        } else {
            preferentialPayList.clear();
        }
        // The list is cleared and refilled, so loading again does not repeat entries.
        preferentialPayList.addAll((List<Map<String, Object>>) merchantInfoMap.get("discounts"));

        if (preferentialPayList == null || preferentialPayList.size() == 0) {
            preferentialPayFrame.setVisibility(View.GONE);
            prePayBtn.setVisibility(View.GONE);
        } else {
            //优惠信息
            preferentialPayFrame.setVisibility(View.VISIBLE);
            prePayBtn.setVisibility(View.VISIBLE);

            SpannableString rSS;
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            for (int i = 0; i < preferentialPayList.size(); i++) {
                //红色部分属性开始位置与针对属性开始位置
                Map<String, Object> merchantMap = preferentialPayList.get(i);

                // A PRICE or DECREASE_PRICE that is not a decimal number makes the BigDecimal
                // constructor throw NumberFormatException.
                BigDecimal fstBigD = new BigDecimal(StringHelper.convertToString(merchantMap.get("PRICE")));
                BigDecimal sndBigD = new BigDecimal(StringHelper.convertToString(merchantMap.get("DECREASE_PRICE")));
                // The amounts arrive in hundredths, so they are divided by 100. Dividing by 100
                // always ends, so divide() needs no rounding mode. For example, "1050" becomes
                // 10.5 and "1000" becomes 10.
                fstBigD = fstBigD.divide(new BigDecimal(100));
                sndBigD = sndBigD.divide(new BigDecimal(100));

                String first = fstBigD + "";
                String second = sndBigD + "";


                // The span offsets follow the fixed text layout. "满" is one character, so the
                // first amount covers [1, 1+first.length()), and "减" is one more, so the second
                // starts at 2+first.length(). For example, PRICE 10000 and DECREASE_PRICE 2000
                // give "满100减20元" with red spans [1,4) and [5,7).
                if(i==0){
                    //首个
                    rSS = new SpannableString("满" + first + "减" + second + "元");

                    //红色部分(xx元)
                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            1,
                            1 + first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            2 + first.length(),
                            2 + first.length() + second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Later entries begin with the two-character ", " instead of "满", so both
                    // spans shift by one. For example, ", 200减50元" has red spans [2,5) and [6,8).
                    rSS = new SpannableString(", " + first + "减" + second + "元");
                    //红色部分(xx元)
                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            2,
                            2 + first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            3 + first.length(),
                            3 + first.length() + second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //设置每个部分的样式
                // 然后用sb的append方法拼接起来，就可以设置成一种文字显示多种样式的格式了
                ssb.append(rSS);

            }
            //将样式赋予textview进行展示
            preferential_pay_info_tv.setText(ssb);
        }
    }

    /**
     * 服务说明布局
     *
     * @param listView
     */
    private void initMerchantServiceInfo(View listView) {
        service_info_layout = (LinearLayout) listView.findViewById(R.id.service_info_layout);
        service_list = (NoScrollListView) listView.findViewById(R.id.service_list);
        List<String> serviceListTemp = (List<String>) merchantInfoMap.get("SERVICE_INFO");

        // The service section is hidden when SERVICE_INFO is missing or empty.
        if (serviceListTemp == null || serviceListTemp.size() == 0) {
            service_info_layout.setVisibility(View.GONE);
        } else {
            service_info_layout.setVisibility(View.VISIBLE);
            merchantServiceAdapter = new MerchantServiceAdapter(context, serviceListTemp);
            service_list.setAdapter(merchantServiceAdapter);
        }
    }

   
    private void initCommentControl(View listHeader) {
        
    }

    public void toLoginWithBack(Context context){
        Log.e("toLogin","------");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "mechantDetail");
        // Request code 10002 identifies the login result when it comes back.
        MerchantDetailActivity.this.startActivityForResult(intent, 10002);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(false);
    }


    private Spanned initCaogao(String test) {
        // This builds a "[草稿]" prefix in orange-red followed by the text in grey.
        String html = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>" + test + "</font>";
        Spanned linesSequence = Html.fromHtml(html);
        return linesSequence;
    }


    private void showCommentInput(String userNick) {

        try {
            visitRl.setVisibility(View.VISIBLE);
            commentLine.setVisibility(View.GONE);
            commentContainer.setVisibility(View.VISIBLE);
            // Only comment type 00C shows the picture button.
            if ("00C".equals(commentType)){
                picButtonImg.setVisibility(View.VISIBLE);
            } else {
                picButtonImg.setVisibility(View.GONE);
            }
            commentContent.requestFocus();
            // A non-blank nick shows "回复:" with the number masked. A blank but non-null nick
            // clears the hint. A null nick leaves the hint as it was.
            if (StringHelper.isNotBlank(userNick)) {//如果nickName不为空，则回复评论
                String s = StringHelper.hideMobileNumber(userNick);//隐藏被回复人手机号
                commentContent.setHint("回复:" + s);
            } else if (userNick != null){
               commentContent.setHint("");
            }
            InputMethodManager inputManager =
                    (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            Log.e("--------noScrollgridview---------","打开");
            // Opening the keyboard hides the expression panel and resets faceFlag to 0, so the two
            // never show together.
            faceContainer.setVisibility(View.GONE);
            faceFlag="0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideCommentInput() {
        try {
            visitRl.setVisibility(View.GONE);
            commentContent.setHint("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0); //隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * These fields keep the reply target, which stays set until the next call.
     */
    private void setCommentData(String recommentId, String reUserId, String reUserNick, String commentType) {
        this.recommentId = recommentId;
        this.reUserId = reUserId;
        this.reUserNick = reUserNick;
        this.commentType = commentType;
    }

    /**
     * 将表情分组
     *
     * @return
     */
    private List<List<Expression>> initGridViewData() {
        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;//每一页显示的数据
        // This splits expressions into pages of pageExpressionCount (24). For example, 50 give
        // pages of 24, 24 and 2, and 48 give two full pages. An empty list gives no pages.
        for (int i = 0; i < expressionNewList.size(); i++) {
            if (i % pageExpressionCount == 0) {
                if (list != null) {
                    lists.add(list);
                }
                list = new ArrayList<Expression>();
            }
            list.add(expressionNewList.get(i));

            // Without this check the last page, full or partial, would never be added, since pages
            // are otherwise only added when the next one starts.
            if (i >= expressionNewList.size() - 1) {
                lists.add(list);
            }

        }

        return lists;
    }

    /**
     * 删除文件
     *
     * @param delFile
     */
    private void deleteFile(ArrayList<String> delFile) {
        for (String s : delFile) {
            File file = new File(s);
            try {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                // A failure on one file shows a toast, and the loop goes on with the rest.
                Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 旋转图片
     *
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source bitmap is recycled here, so callers must not touch the bitmap they passed in.
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Flipped or transposed orientations, a missing tag (which defaults to normal), or an
            // unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 对图片进行压缩
     *
     * @param uri:图片路径
     * @param newFileName
     * @return 压缩后图片的路径
     */
    private String newCompressImage(String uri, String newFileName) {
        //获取系统的屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The temp list is replaced on every call.
        tmpArrayList = new ArrayList<String>();
        int raye = readPictureDegree(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only reads outWidth and outHeight. It sets inJustDecodeBounds back to
        // false before the real decode.
        opts.inJustDecodeBounds = true;
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves decode memory.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        BitmapFactory.decodeFile(uri, opts);
        // These are whole-number ratios, so an image smaller than the screen gives 0. For example,
        // a 4000x3000 photo on a 1080x1920 screen gives heightScale 1 and widthScale 3, so
        // inSampleSize is 3.
        int heightScale = opts.outHeight / screenHeight;
        int widthScale = opts.outWidth / screenWidth;

        // Only images wider than the screen are subsampled. A tall but narrow image is decoded at
        // full size.
        if (opts.outWidth > screenWidth) {
            if (heightScale <= 0 && widthScale <= 0) {
                opts.inSampleSize = 1;
            } else {
                opts.inSampleSize = heightScale <= widthScale ? widthScale
                        : heightScale;
            }
            // This keeps the sample size at least 1, since a ratio of 0 would mean no scaling.
            opts.inSampleSize = opts.inSampleSize <= 0 ? 1 : opts.inSampleSize;
        } else {
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        // The previous cached bitmap is recycled before a new one is decoded into the soft
        // reference.
        if (bitMap != null && bitMap.get() != null)
            bitMap.get().recycle();
        File image = new File(uri);
        String outFilePath = null;
        InputStream is = null;
        try {
            is = new FileInputStream(image);
        } catch (FileNotFoundException e) {
            // A path that cannot be opened returns null and writes no file.
            return outFilePath;
        }
        try {
            bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is,
                    null, opts));

        } catch (OutOfMemoryError e) {
            System.gc();
        }
        if (raye != 0 && bitMap != null && bitMap.get() != null) {
            // rotaingImageView recycles its input, so only the returned bitmap may be used after
            // this.
            bitMap = new SoftReference<Bitmap>(rotaingImageView(raye, bitMap.get()));
        }
        File dirFile = getExternalCacheDir();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File jpegTrueFile = new File(dirFile, newFileName);
        outFilePath = jpegTrueFile.getAbsolutePath();

        // 超过1M的图片交给native压缩
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       // The image is first encoded at quality 100 in memory only to measure its size.
       bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // When the quality-100 encoding is over 1024 KB, the native compressor writes the file.
        // For example, 1.5 MB goes to native and 800 KB is written here. Both paths use quality
        // 50.
        if (baos.toByteArray().length/1024 > 1024) {
            NativeUtil.compressBitmap(bitMap.get(), 50, outFilePath, false);
        } else {
            FileOutputStream fos  = null;
            try {
                fos = new FileOutputStream(jpegTrueFile);
                if (bitMap != null && bitMap.get() != null) {
                    bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    if (bitMap != null && bitMap.get() != null){
                        // The bitmap is recycled after writing, so callers only get the file path.
                        bitMap.get().recycle();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return outFilePath;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pager is built only once per activity. expressionNewList is static and must be
        // filled before the first onResume. If it is empty then, the adapter is created with no
        // pages and never rebuilt.
        if(myPagerAdapter == null){
            lists = initGridViewData();
            grids = new ArrayList<GridView>();

            int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
            int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
            int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);

            for (int i = 0; i < lists.size(); i++) {
                List<Expression> l = lists.get(i);
                if (l != null) {
                    final GridView gv = new GridView(context);
                    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    gv.setNumColumns(columns);
                    gv.setGravity(Gravity.CENTER);
                    gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                    gv.setHorizontalSpacing(gv_spacing);
                    gv.setVerticalSpacing(gv_spacing);
                    // The expression adapter gets the application context, not the activity.
                    ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(getApplicationContext(), l);
                    gv.setAdapter(expressionImageAdapter);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            Expression e = (Expression) gv.getItemAtPosition(arg2);
                            Log.v("_____________", "点击表情_" + e.code);
                            int index = commentContent.getSelectionStart();
                            Editable edit = commentContent.getEditableText();
                            String content_all = edit.toString();
                            String content_forward = content_all.substring(0, index);
                            Log.v("_____________", "content_all = " + content_all +
                                    "|content_forward = " + content_forward + "|");

                            // This matches codes from [#1] to [#99] with no leading zero. A code
                            // is 4 characters for one digit and 5 for two.
                            String reg = "\\[#[1-9][0-9]?\\]";
                            // A negative drawable id marks the delete key. Any other item inserts
                            // its expression code.
                            if (e.getDrableId() < 0) {
                                if (index > 0) {
                                    boolean delExpression = false;
                                    Pattern p = Pattern.compile(reg);

                                    Matcher matcher = p.matcher(content_forward);

                                    // When the text before the cursor ends with a whole code, the
                                    // delete key removes that code at once. Otherwise it removes
                                    // one character. For example, "ab[#12]" becomes "ab", and
                                    // "ab]" becomes "ab".
                                    if (content_forward.length() >= 4) {
                                        // With exactly 4 characters, only a one-digit code can
                                        // fill the text, so the search starts at 0.
                                        if (content_forward.length() == 4) {//特殊处理1位表情
                                            if (matcher.find(content_forward.length() - 4)) {
                                                String flag = matcher.group();
                                                if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                                    delExpression = true;
                                                    edit.delete(index - flag.length(), index);
                                                }
                                            }
                                        } else {//处理2位表情
                                            // Starting the search 5 characters from the end covers
                                            // both code lengths. For example, "x[#3]" starts at 0
                                            // and still finds "[#3]" ending at the cursor.
                                            if (matcher.find(content_forward.length() - 5)) {
                                                String flag = matcher.group();
                                                if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                                    delExpression = true;
                                                    edit.delete(index - flag.length(), index);
                                                }
                                            }
                                        }
                                    }
                                    if (!delExpression) {
                                        edit.delete(index - 1, index);
                                    }
                                }
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), e.drableId);
                                bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                // The span covers the whole code text, so the field stores the
                                // code, such as [#12], while showing the 50x50 image.
                                SpannableString spannableString = new SpannableString(e.code);
                                spannableString.setSpan(imageSpan, 0, e.code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // A cursor at or past the end, or missing (-1), appends the code.
                                // Otherwise it is inserted at the cursor.
                                if (index < 0 || index >= edit.length()) {
                                    edit.append(spannableString);
                                } else {
                                    edit.insert(index, spannableString);
                                }
                            }
                        }
                    });
                    grids.add(gv);
                }
            }

            myPagerAdapter = new MyPagerAdapter(grids);
            vpId.setAdapter(myPagerAdapter);
        }
    }

}
