/*
 * Collects the extra details needed to open a wallet (home region, street address, occupation type
 * and detail, and employer) and forwards them to the next wallet-opening screen. onCreate reads an
 * ID-photo marker and a JSON wallet record from the launching Intent, builds the views, and then
 * asks the server for the occupation and address lists. After a usable reply, dealData groups both
 * lists into nested, index-aligned name and code lists and creates the three picker popups and
 * their click handlers. Each picker's callback stores a chosen label and code in fields. The next
 * button checks the visible texts, copies the codes into the request fields and calls
 * dealNextPager, which picks the destination screen.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.definescrollselectstringpicker.SpinerFourPopWindow;
import com.bribetor.icity.widget.definescrollselectstringpicker.SpinerTwoPopWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inherits the loading-dialog, user-id and click-logging helpers that the methods below call.
 */
public class OpenWalletPerfectInformationActivity extends BaseActivity{
     /**
      * Holds this activity so the anonymous listeners can pass it to Intents, Toasts, dialogs and
      * the shared activity list.
      */
     private BaseActivity context;;
     
     private TextView centerTitle_tv;
     private LinearLayout btnBack;
     private LinearLayout tv_professional_btn;//职业类型选择
     private LinearLayout tv_professional_btn_one;//职业信息选择
     private LinearLayout ll_home_btn;//居住地
     private LinearLayout ll_below;
     private TextView btnNext;
     private TextView tv_professional;//职业类型
     private TextView tv_professional_one;//职业信息
     private TextView tv_home;//居住地
     private EditText tv_detail_address;//居住地详细地址
     private EditText tv_work_unit;//工作单位
     /**
     * 一级地址
     */
    private String oneAddrContent;  
    /**
     * 二级地址
     */
    private String twoAddrContent;
    /**
     * 三级地址
     */
    private String threeAddrContent;
    /**
     * 四级地址
     */
    private String fourAddrContent;
    /**
     * 职业类型
     */
    private String fiveAddrContent;
    /**
     * 职业信息
     */
    private String sixAddrContent;
    /**
     * 地址一级code
     */
    private String oneAddrCode;
    /**
     * 地址二级code
     */
    private String twoAddrCode;
    /**
     * 地址三级code
     */
    private String threeAddrCode;
    /**
     * 地址四级code
     */
    private String fourAddrCode;
    /**
     * 职业类型code
     */
    private String fiveAddrCode;
    /**
     * 职业信息code
     */
    private String sixAddrCode;
    /**
     * 市名称
     */
    private String cityName;
    private String coutry;
    private String provinceCode;
    private String provinceName;
    //页面向服务器端传递的参数
    private String cityCode;
    private String cityAreaName;
    /**
     * Filled from fourAddrCode when the next button passes its checks, so it is null when the
     * chosen region has no fourth level or no selection was reported.
     */
    private String districtCode;
    private String street;
    private String occupation;
    private String company;
    /**
     * Set only by the next button: a fixed remark for one specific occupation type, otherwise an
     * empty string.
     */
    private String occupationRemark;
    /**
     * Read from the launching Intent; a non-empty value makes dealNextPager show the confirm
     * dialog instead of going straight to the first screen.
     */
    private String idPNo;
    /**
     * 地址一级List
     */
    private List<Map<String,Object>> oneAddrMaplist = new ArrayList<Map<String,Object>>();
    /**
     * 地址二级List
     */
    private List<Map<String,Object>> twoAddrMaplist = new ArrayList<Map<String,Object>>();
    /**
     * 地址三级List
     */
    private List<Map<String,Object>> threeAddrMaplist = new ArrayList<Map<String,Object>>();
    /**
     * 地址四级List
     */
    private List<Map<String,Object>> fourAddrMaplist = new ArrayList<Map<String,Object>>();
    /**
     * 地址一级list
     */
    private List<String> oneAddrStringlist = new ArrayList<String>();
    /**
     * 地址二级list
     */
    private List<String> twoAddressList = new ArrayList<String>();
    /**
     * 地址二级codelist
     */
    private List<String> twoAddrCodeList = new ArrayList<String>();
    /**
     * 地址三级list
     */
    private List<List<String>> threeAddressList = new ArrayList<List<String>>();
    /**
     * 地址三级codelist
     */
    private List<List<String>> threeAddrCodeList = new ArrayList<List<String>>();
    /**
     * 地址四级list
     */
    private List<List<List<String>>> fourAddressList = new ArrayList<List<List<String>>>();
    /**
     * 地址四级codelist
     */
    private List<List<List<String>>> fourAddrCodeList = new ArrayList<List<List<String>>>();
    /**
     * 一级职业List
     */
    private List<Map<String,Object>> oneOccupationMaplist = new ArrayList<Map<String,Object>>();
    /**
     * 二级职业List
     */
    private List<Map<String,Object>> twoOccupationMaplist = new ArrayList<Map<String,Object>>();
    /**
     * 按一级职业分组的二级职业名称list
     */
    private List<List<String>> twoOccupationStringlist = new ArrayList<List<String>>();
    /**
     * 按一级职业分组的二级职业Idlist
     */
    private List<List<String>> twoOccupationStringIdlist = new ArrayList<List<String>>();
    /**
     * 一级职业名称list
     */
    private List<String> oneOccupationlist = new ArrayList<String>();
    /**
     * 一级职业Idlist
     */
    private List<String> oneOctIdlist = new ArrayList<String>();
    /**
     * 所选一级职业的下标
     */
    private int twoValue = 0;
    /**钱包信息*/
    private Map<String, Object> tacWalletInfo;
    
    /**
     * Built in dealData only after a successful reply; before that the region row has no click
     * handler.
     */
    private SpinerFourPopWindow<String> mOneSpinerPopWindow;//地址弹窗
    private SpinerTwoPopWindow<String> mTwoSpinerPopWindow;//职业类型弹窗
    private SpinerTwoPopWindow<String> mThreeSpinerPopWindow;//职业信息弹窗
    /**
     * Supplied from outside through setNotificationPopWindowListion; the occupation-type callback
     * calls it with the detail names of the chosen type, so it has to be set before a type is
     * picked.
     */
    private NotificationPopWindowListion notificationPopWindowRefresh;
    //弹窗关闭监听
    private PopupWindow.OnDismissListener requestDismissListener = new PopupWindow.OnDismissListener()
    {
        // Does nothing; the one listener is shared by all three popups.
        @Override
        public void onDismiss()
        {
        }
    };
 
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         // initView must run before the request, because dealData attaches handlers to the views
         // it looks up.
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_open_wallet_perfect_information);
         context = this;
         idPNo=getIntent().getStringExtra("idPNo");
         String innfo=getIntent().getStringExtra("tacWalletInfo");
         // The wallet record arrives as a JSON string and is parsed into a map; its idNo, cifName
         // and tAcNo entries feed the bundles built in dealNextPager.
         tacWalletInfo=JSONUtil.readJsonMapObject(innfo);

         initView();
         getWalletPerfectInformation();
     }

    /**
     * 处理下一步
     */
    private void dealNextPager(){
        // With an ID photo already on record, the dialog lets the user either replace it (first
        // screen) or keep it (second screen).
        if(StringHelper.isNotEmpty(idPNo)){
            String str=StringHelper.convertToString(tacWalletInfo.get("idNo"));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(context, R.layout.money_notice_layout, null);
            TextView textView= (TextView) view.findViewById(R.id.tv_message);
            Button btnChange= (Button) view.findViewById(R.id.btn_change);
            Button btnNext= (Button) view.findViewById(R.id.btn_next);
            // Shows only the last four characters of the ID number; for "…5678", substring(len-4,
            // len) yields "5678".
            textView.setText("你已经上传了尾号为"+str.substring(str.length()-4,str.length())+"的身份证照片，如仍使用此身份证申请开通钱包，请点击下一步。");
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog alertdialog = builder.create();
            alertdialog.show();
            // Replace path: the same bundle as the no-photo branch below, sent to
            // OpenWalletFirstActivity.
            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                    // Every path that leaves this screen first adds this activity to the shared
                    // activity list.
                    Constants.activityList.add(context);
                    Intent intent = new Intent();
                    intent.setClass(context, OpenWalletFirstActivity.class);
                    Bundle bundle = new Bundle();
                    if (tacWalletInfo!=null&&!tacWalletInfo.isEmpty()){
                        bundle.putString("tAcNo",  StringHelper.convertToString(tacWalletInfo.get("tAcNo")));
                    }
                    bundle.putString("districtCode",districtCode);
                    bundle.putString("street",street);
                    bundle.putString("occupation",occupation);
                    bundle.putString("company",company);
                    bundle.putString("occupationRemark",occupationRemark);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Keep path: navigates only when the wallet record has entries; with an empty record,
            // the dialog just closes.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                    if (tacWalletInfo!=null&&!tacWalletInfo.isEmpty()){



                    Bundle bundle = new Bundle();
                    bundle.putString("districtCode",districtCode);
                    bundle.putString("street",street);
                    bundle.putString("occupation",occupation);
                    bundle.putString("company",company);
                    bundle.putString("occupationRemark",occupationRemark);
                    // Adds the ID number, name and account number from the wallet record, plus
                    // idPNo, to the region, street, occupation and company fields.
                    bundle.putString("idCard",  StringHelper.convertToString(tacWalletInfo.get("idNo")));
                    bundle.putString("name",  StringHelper.convertToString(tacWalletInfo.get("cifName")));
                    bundle.putString("tAcNo",  StringHelper.convertToString(tacWalletInfo.get("tAcNo")));
                    bundle.putString("idPNo",idPNo);
                        Constants.activityList.add(context);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(context, OpenWalletSecondActivity.class);
                        startActivity(intent);
                    }


                }
            });
        }else{

        // No photo on record: goes straight to the first screen, adding tAcNo only when the wallet
        // record has entries.
        Constants.activityList.add(context);
        Intent intent = new Intent();
        intent.setClass(context, OpenWalletFirstActivity.class);
        Bundle bundle = new Bundle();
        if (tacWalletInfo!=null&&!tacWalletInfo.isEmpty()){
            bundle.putString("tAcNo",  StringHelper.convertToString(tacWalletInfo.get("tAcNo")));
        }
        bundle.putString("districtCode",districtCode);
        bundle.putString("street",street);
        bundle.putString("occupation",occupation);
        bundle.putString("company",company);
            bundle.putString("occupationRemark",occupationRemark);
            intent.putExtras(bundle);
        startActivity(intent);
        }
    }
    /**
     * 获取用户开通钱包申请的完善信息
     */
    private void getWalletPerfectInformation(){
        // Requests the occupation and address lists for the current user; every outcome path
        // closes the loading dialog opened in onStart.
        WalletClient.getInstance().getWalletPerfectInformation(getUserId_2(), new MapResponseCallBack() {
            @Override
            public void onStart() {
                super.onStart();
                startLoadingDialog(context, "正在加载数据.........", true);
            }
            @Override
            public void onSuccess(Map resMap) {
                // Pickers are built only when the reply has a non-empty "data" holding both a
                // non-empty occuList and a non-empty addrList; otherwise a toast appears and the
                // region and occupation rows stay inert.
                if (resMap != null && !resMap.isEmpty()) {
                    //正确返回
                    Map<String, Object> data= (Map<String, Object>) resMap.get("data");
                List<Map<String,Object>> occuList= (List<Map<String, Object>>) data.get("occuList");
                    List<Map<String,Object>> addrList= (List<Map<String, Object>>) data.get("addrList");
                    if (occuList!=null&&occuList.size()>0&&addrList!=null&&addrList.size()>0){
                     //数据处理
                        dealData(occuList,addrList);
                    }else{
                        Toast.makeText(context, "获取数据失败......", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "获取数据失败......", Toast.LENGTH_SHORT).show();
                }
                // Runs after either branch, so the dialog closes whether or not dealData ran.
                stopLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                stopLoadingDialog();
                Toast.makeText(context, "获取数据失败......", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                stopLoadingDialog();
                Toast.makeText(context, "获取数据失败......", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 解析数据
     */
    private void dealData(List<Map<String,Object>> occuList,List<Map<String,Object>> addrList){
        //职业信息解析
        for (int i=0;i<occuList.size();i++){
            // Type "0" marks a top-level occupation type; any other value is treated as a detail
            // entry.
            Map<String,Object> occu=occuList.get(i);
            if ("0".equals(StringHelper.convertToString(occu.get("Type")))){
                oneOccupationMaplist.add(occu);
            }else{
                twoOccupationMaplist.add(occu);
            }
        }
        // For each type, in order, this gathers the names and ids of details whose ParentOctId
        // equals the type's OctId. Index i in oneOccupationlist therefore matches index i in both
        // grouped lists. For example, a type with OctId "10" gets every detail with ParentOctId
        // "10". A type with no details gets empty lists, and the detail popup then reports a null
        // text.
        for (int i=0;i<oneOccupationMaplist.size();i++){
            Map<String,Object> occu=oneOccupationMaplist.get(i);
            String oneOccupation =StringHelper.convertToString(occu.get("Occupation"));
            String oneOctId  =StringHelper.convertToString(occu.get("OctId"));
            oneOccupationlist.add(oneOccupation);
            oneOctIdlist.add(oneOctId);
            List<String> tempOccupationStringlist=new ArrayList<String>();
            List<String> tempOccupationStringIdlist=new ArrayList<String>();
            for (int j=0;j< twoOccupationMaplist.size();j++){
                String ParentOctId =StringHelper.convertToString( twoOccupationMaplist.get(j).get("ParentOctId"));
                String temp=StringHelper.convertToString(oneOccupationMaplist.get(i).get("OctId"));
                // A detail whose ParentOctId matches no type is never added to any group.
                if(temp.equals(ParentOctId)){
                    //相同
                    tempOccupationStringlist.add(StringHelper.convertToString( twoOccupationMaplist.get(j).get("Occupation")));
                    tempOccupationStringIdlist.add(StringHelper.convertToString( twoOccupationMaplist.get(j).get("OctId")));
                }
            }
            twoOccupationStringlist.add(tempOccupationStringlist );
            twoOccupationStringIdlist.add(tempOccupationStringIdlist );
        }
        /**
         * 地址信息解析
         */
        for (int i=0;i<addrList.size();i++){
            // Entries are sorted by AddrLevel "1" to "4"; any other level is dropped.
            Map<String,Object> addr=addrList.get(i);
            if ("1".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
                this.oneAddrMaplist.add(addr);
            }else if ("2".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
                this.twoAddrMaplist.add(addr);
            }else if ("3".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
                this.threeAddrMaplist.add(addr);
            }else if ("4".equals(StringHelper.convertToString(addr.get("AddrLevel")))){
                this.fourAddrMaplist.add(addr);
            }
        }
        // The first level is a single fixed entry; the region callback pairs it with the fixed
        // code "CN".
        oneAddrStringlist.add("中国");//一级地址固定为中国
        // For each level-2 entry, level-3 entries whose ParentAddrCode equals its AddrCode become
        // its children, and level-4 entries are matched the same way under each level-3 child. The
        // result is threeAddressList.get(i).get(j) and fourAddressList.get(i).get(j).get(k),
        // aligned with twoAddressList index i. The code lists mirror the name lists, so indexes
        // reported by the popup resolve to codes.
        for (int i=0;i<this.twoAddrMaplist.size();i++){
            Map<String, Object> twoAddr = twoAddrMaplist.get(i);
            String twoName = StringHelper.convertToString(twoAddr.get("AddrName"));
            String twoCode = StringHelper.convertToString(twoAddr.get("AddrCode"));
            //第三级信息数组
            List<String> tempThreeAddressList=new ArrayList<String>();
            List<String> tempThreeAddrCodeList=new ArrayList<String>();
            List<List<String>> tempfourAddressList=new ArrayList<List<String>>();
            List<List<String>> tempfourAddrCodeList=new ArrayList<List<String>>();
            for (Iterator<Map<String, Object>> ite = threeAddrMaplist.iterator(); ite.hasNext();){
                Map<String,Object> threeAddr= ite.next();
                String jParentOctId = StringHelper.convertToString(threeAddr.get("ParentAddrCode"));
                String threeName = StringHelper.convertToString(threeAddr.get("AddrName"));
                String threeCode = StringHelper.convertToString(threeAddr.get("AddrCode"));
                if (jParentOctId.equals(twoCode)){
                    //相同
                    tempThreeAddressList.add(threeName);
                    tempThreeAddrCodeList.add(threeCode);
                    // Removing through the iterator avoids a ConcurrentModificationException and
                    // shrinks the list, so later level-2 entries scan only unmatched children; an
                    // entry can be claimed by one parent only.
                    ite.remove();
                    List<String> tempfourAddressList1=new ArrayList<String>();
                    List<String> tempfourAddrCodeList1=new ArrayList<String>();
                    for (Iterator<Map<String, Object>> it = fourAddrMaplist.iterator(); it.hasNext();){
                        Map<String,Object> fourMap=it.next();
                        String kParentOctId=StringHelper.convertToString(fourMap.get("ParentAddrCode"));
                        String fourName = StringHelper.convertToString(fourMap.get("AddrName"));
                        String fourCode = StringHelper.convertToString(fourMap.get("AddrCode"));
                        if(kParentOctId.equals(threeCode)){
                            //相同
                            Log.e("=================", twoName+"===="+threeName+"===="+fourName);
                            tempfourAddressList1.add(fourName);
                            tempfourAddrCodeList1.add(fourCode);
                            // Same iterator removal for level-4 entries once they are attached to
                            // a level-3 parent.
                            it.remove();
                        }
                    }
                    // The level-4 list is added even when empty, so positions stay aligned with
                    // tempThreeAddressList.
                    tempfourAddressList.add(tempfourAddressList1);
                    tempfourAddrCodeList.add(tempfourAddrCodeList1);
                }
            }
            twoAddressList.add(twoName);
            twoAddrCodeList.add(twoCode);
            threeAddressList.add(tempThreeAddressList);
            threeAddrCodeList.add(tempThreeAddrCodeList);
            fourAddressList.add(tempfourAddressList);
            fourAddrCodeList.add(tempfourAddrCodeList);
        }
        // The popup receives the nested name lists and reports selections as indexes into them.
        mOneSpinerPopWindow = new SpinerFourPopWindow<String>(this,oneAddrStringlist,twoAddressList,threeAddressList,fourAddressList);
        //添加监听
        mOneSpinerPopWindow.setOnDismissListener(requestDismissListener);
        mOneSpinerPopWindow.setOnDealPopWindowListion(new SpinerFourPopWindow.DealPopWindowListion() {
            @Override
            public void cancle() {

            }

            @Override
            public void deal(String twoContent, String threeContent, String fourContent, int twoValue, int threeValue, int fourValue) {
                // Only level 1 is fixed; the other levels come from the reported names and
                // indexes.
                oneAddrContent = "中国";
                twoAddrContent = twoContent;
                threeAddrContent = threeContent;
                fourAddrContent = fourContent;
                oneAddrCode = "CN";
                twoAddrCode = twoAddrCodeList.get(twoValue);
                List<String> threeCodes = threeAddrCodeList.get(twoValue);
                // A region with no level-3 entries reports an index past the end, so the code
                // becomes null instead of throwing. For example, twoValue 2 with threeCodes empty
                // gives null.
                threeAddrCode = threeValue < threeCodes.size() ? threeCodes.get(threeValue) : null;
                // Resolved only when both indexes are in range. For example, twoValue 2,
                // threeValue 0, fourValue 1 reads fourAddrCodeList.get(2).get(0).get(1); any
                // out-of-range index gives null.
                fourAddrCode = threeValue < threeCodes.size() && fourValue < fourAddrCodeList.get(twoValue).get(threeValue).size() ? fourAddrCodeList.get(twoValue).get(threeValue).get(fourValue) : null;
                // The label joins the four names; the next button treats any text other than the
                // prompt as a chosen region.
                tv_home.setText(oneAddrContent +twoAddrContent+threeAddrContent +fourAddrContent);
            }
        });
        ll_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first so it does not cover the popup, which is shown from the
                // bottom of the screen.
                dealSoftInput(view);
                //初始大小
                mOneSpinerPopWindow.setWidth(ll_home_btn.getWidth());
                // Width matches the row; height is the full display height.
                mOneSpinerPopWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
        //设置动画效果
                mOneSpinerPopWindow.setAnimationStyle(R.style.AnimationInAndOut);
                mOneSpinerPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });

        //创建mTwoSpinerPopWindow
        mTwoSpinerPopWindow = new SpinerTwoPopWindow<String>(this,oneOccupationlist);
        //添加监听
        mTwoSpinerPopWindow.setOnDismissListener(requestDismissListener);
        mTwoSpinerPopWindow.setOnDealPopWindowListion(new SpinerTwoPopWindow.DealPopWindowListion() {
            @Override
            public void cancle() {

            }

            // Reports the chosen type's name and its index in oneOccupationlist.
            @Override
            public void deal(String text, int value) {
                tv_professional.setText(text);
                // Switching to a different type clears the detail code and resets its label to the
                // prompt, so the next button blocks until a matching detail is chosen. Because
                // twoValue starts at 0, picking the first type the first time does not reset
                // anything.
                if (value != twoValue) {
                    tv_professional_one.setText("请选择您的职业信息");
                    sixAddrContent = null;
                    sixAddrCode = null;
                }
                twoValue=value;
                fiveAddrContent=text;
                // The type id comes from the list that is index-aligned with oneOccupationlist.
                fiveAddrCode=oneOctIdlist.get(value);
                // Passes the chosen type's detail names to the registered listener, which
                // refreshes the detail popup's list.
                notificationPopWindowRefresh.notificationPopWindowRefresh(twoOccupationStringlist.get(twoValue));
            }
        });

        //创建mThreeSpinerPopWindow
        mThreeSpinerPopWindow = new SpinerTwoPopWindow<String>(this,twoOccupationStringlist.get(twoValue));
        //添加监听
        mThreeSpinerPopWindow.setOnDismissListener(requestDismissListener);
        mThreeSpinerPopWindow.setOnDealPopWindowListion(new SpinerTwoPopWindow.DealPopWindowListion() {
            @Override
            public void cancle() {

            }

            @Override
            public void deal(String text, int value) {
                // A type without occupations reports no choice; the field keeps its prompt.
                if (text == null) {
                    return;
                }
                // The label change is what the next button checks; the code below is what it
                // sends.
                tv_professional_one.setText(text);
                sixAddrContent=text;
                // Looks up the id with the current type index, so it relies on the detail popup
                // having been refreshed for that same type.
                sixAddrCode= twoOccupationStringIdlist.get(twoValue).get(value);
            }
        });

        tv_professional_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealSoftInput(view);
                // Same sizing and anchoring as the region popup, after hiding the keyboard.
                mTwoSpinerPopWindow.setWidth(tv_professional_btn.getWidth());
                mTwoSpinerPopWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
        //设置动画效果
                mTwoSpinerPopWindow.setAnimationStyle(R.style.AnimationInAndOut);
                mTwoSpinerPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_professional_btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail popup opens only after a type has been chosen, judged by the type
                // label being neither empty nor its prompt.
                if (StringHelper.isNotEmpty(tv_professional.getText().toString().trim())&&!"请选择您的职业类型".equals(tv_professional.getText().toString().trim())){
                    mThreeSpinerPopWindow.setWidth(tv_professional_btn_one.getWidth());
                    mThreeSpinerPopWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
        //设置动画效果
                    mThreeSpinerPopWindow.setAnimationStyle(R.style.AnimationInAndOut);
                    mThreeSpinerPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }else{
                    Toast.makeText(context, "请选择您的职业类型", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Looks up the views, sets the region prompt and title, and wires the back and next buttons;
     * the pickers are wired later in dealData.
     */
    private void initView() {
        centerTitle_tv = (TextView) findViewById(R.id.centerTitle_tv);
        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        tv_professional_btn = (LinearLayout) findViewById(R.id.tv_professional_btn);
        tv_professional_btn_one = (LinearLayout) findViewById(R.id.tv_professional_btn_one);
        ll_home_btn = (LinearLayout) findViewById(R.id.ll_home_btn);
        ll_below = (LinearLayout) findViewById(R.id.ll_below);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        tv_professional_one = (TextView) findViewById(R.id.tv_professional_one);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_detail_address= (EditText) findViewById(R.id.tv_detail_address);
        tv_work_unit = (EditText) findViewById(R.id.tv_work_unit);
        btnNext = (TextView) findViewById(R.id.btn_next);


        // This prompt must match the text the next button compares against, or an unselected
        // region would pass the check.
        String nomalContent="请选择所在地区";
        tv_home.setText(nomalContent);
        centerTitle_tv.setText("完善信息");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click through the inherited tracker before the checks run.
                context.viewClick(context, "Event3_ACSQB_wsxx_next_Click");
                //tv_professional  tv_professional_one tv_home  tv_detail_address    tv_work_unit
                if (!StringHelper.isNotEmpty(tv_professional.getText().toString().trim())||"请选择您的职业类型".equals(tv_professional.getText().toString().trim())){
                    Toast.makeText(context, "请选择您的职业类型", Toast.LENGTH_SHORT).show();
                }else if (!StringHelper.isNotEmpty(tv_professional_one.getText().toString().trim())||"请选择您的职业信息".equals(tv_professional_one.getText().toString().trim())){
                    Toast.makeText(context, "请选择您的职业信息", Toast.LENGTH_SHORT).show();
                }else if (!StringHelper.isNotEmpty(tv_home.getText().toString().trim())||"请选择所在地区".equals(tv_home.getText().toString().trim())){
                    Toast.makeText(context, "请选择所在地区", Toast.LENGTH_SHORT).show();
                }else if (!StringHelper.isNotEmpty(tv_detail_address.getText().toString().trim())||"请输入街道、楼牌号等信息".equals(tv_detail_address.getText().toString().trim())){
                    Toast.makeText(context, "请输入街道、楼牌号等信息", Toast.LENGTH_SHORT).show();
                }else if (!StringHelper.isNotEmpty(tv_work_unit.getText().toString().trim())||"请输入您的工作单位".equals(tv_work_unit.getText().toString().trim())){
                    Toast.makeText(context, "请输入您的工作单位", Toast.LENGTH_SHORT).show();
                    }else{
                    // Only codes are forwarded for region and occupation; names are used just for
                    // display.
                    districtCode=fourAddrCode;
                    street= tv_detail_address.getText().toString().trim();
                    occupation=sixAddrCode;
                    company=tv_work_unit.getText().toString().trim();
                    districtCode=fourAddrCode;
                      // The remark depends on the type's display name, not its id.
                      if(fiveAddrContent.equals("不便分类的其他从业人员")){
                          occupationRemark = "不便分类职业";
                      }else{
                          occupationRemark ="";
                      }

                    // Runs only after every check passes, with all request fields filled.
                    dealNextPager();
                }
            }
        });
    }
    //实现Activity中NotificationPopWindowListion相应接口
    public  void setNotificationPopWindowListion(NotificationPopWindowListion notificationPopWindowRefresh){
        this.notificationPopWindowRefresh=notificationPopWindowRefresh;
    }
    //弹出软键盘的隐藏
    private void dealSoftInput(View view){
        // Hides the keyboard from the window that owns the given view, but only when the input
        // method reports itself active.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); }
    }

     @Override
     public void finish(){
     // Only delegates to the superclass.
     super.finish();
     }
 
     @Override
     protected void onDestroy() {
         // Only delegates to the superclass.
         super.onDestroy();
     }
     /**
      * Callback that receives the detail names of a newly chosen occupation type.
      */
     public interface NotificationPopWindowListion{
        void notificationPopWindowRefresh(List<String> occuptionInfo);
    }

}
