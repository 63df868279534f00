/*
 * Shows the basic information of one service item as labelled text fields. newInstance stores a
 * JSON string, and onCreateView parses it into businessIntro. initView then binds the views and
 * their click handlers, and initData fills the views in. The application conditions and the legal
 * basis each have a short and a full TextView, swapped by taps, with one flag per field recording
 * which view is showing. The hotline text is split into a list of numbers, which a CallPopuWin
 * receives when the hotline is tapped.
 */
package com.bribetor.icity.ui.govWork;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.govWork.popWindows.CallPopuWin;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办事信息
 * Use the {@link WorkInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WorkInfoFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private BaseActivity context;
    /** 办事信息业务简介数据*/
    Map<String, Object> businessIntro = new HashMap<String, Object>();
    /**
     * True while the short conditions view sqtj is shown. Every conditions handler updates this
     * flag together with both views' visibility and the arrow icon, so the three stay in step.
     */
    private Boolean isSqtjShort = true;
    private TextView workTitleTv,sqzt,sqtj,sqtj_all,blbm,bldd,blsj,zxdh,sbcl,cnsx,fdsx,sfqk,sdyj,sdyj_all,startTv;
    private ImageView sqtj_showmore,sdyj_showmore;
    /**
     * A new popup is created on each hotline tap. The field keeps the latest one so its cancel
     * listener can dismiss it.
     */
    private CallPopuWin win;
    private Boolean isSdyjShort = true;
    private OnFragmentInteractionListener mListener;

    /**
     * Numbers parsed from HOT_LINE in initData, used as the popup's list.
     */
    private List<String> telList = new ArrayList<>();
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WorkInfoFragment.
     */
    public static WorkInfoFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle so they survive recreation of the fragment.
        WorkInfoFragment fragment = new WorkInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_work_info, container, false);
        // Requires a BaseActivity host; context is later passed to the hotline popup.
        context = (BaseActivity) getActivity();
        // Order matters: parse first, then bind the views, then fill them, because initData
        // dereferences the views that initView binds.
        getInputData();
        initView();
        initData();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is cleared in onDetach, so a press after detach does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    /**
     * 获取输入数据
     */
    private void getInputData() {
        businessIntro=JSONUtil.readJsonMapObject(mParam1);
        // Logs the parsed map at error level under the tag businessIntro1.
        Log.e("businessIntro1",businessIntro.toString());
    }

    /**
     * 初始化界面元素
     */
    private void initView(){
        workTitleTv = (TextView) view.findViewById(R.id.work_title_tv);
        sqzt = (TextView) view.findViewById(R.id.sqzt);
        sqtj = (TextView) view.findViewById(R.id.sqtj);
        sqtj_all = (TextView) view.findViewById(R.id.sqtj_all);
        sqtj_showmore = (ImageView) view.findViewById(R.id.sqtj_showmore);
        blbm = (TextView) view.findViewById(R.id.blbm);
        bldd = (TextView) view.findViewById(R.id.bldd);
        blsj = (TextView) view.findViewById(R.id.blsj);
        zxdh = (TextView) view.findViewById(R.id.zxdh);
        sbcl = (TextView) view.findViewById(R.id.sbcl);
        cnsx = (TextView) view.findViewById(R.id.cnsx);
        fdsx = (TextView) view.findViewById(R.id.fdsx);
        sfqk = (TextView) view.findViewById(R.id.sfqk);
        sdyj = (TextView) view.findViewById(R.id.sdyj);
        sdyj_all = (TextView) view.findViewById(R.id.sdyj_all);
        sdyj_showmore = (ImageView) view.findViewById(R.id.sdyj_showmore);
        startTv = (TextView) view.findViewById(R.id.start_tv);
        //默认收起
        sqtj.setVisibility(View.VISIBLE);
        sqtj_all.setVisibility(View.GONE);
        sqtj_showmore.setImageResource(R.drawable.drop_down_arrow2);
        // The arrow toggles in both directions, choosing the direction from isSqtjShort.
        sqtj_showmore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isSqtjShort){
                    //为短文本时展开
                    isSqtjShort = false;
                    sqtj.setVisibility(View.GONE);
                    sqtj_all.setVisibility(View.VISIBLE);
                    sqtj_showmore.setImageResource(R.drawable.drop_up_arrow2);
                }else{
                    //为长文本时收起
                    isSqtjShort = true;
                    sqtj.setVisibility(View.VISIBLE);
                    sqtj_all.setVisibility(View.GONE);
                    sqtj_showmore.setImageResource(R.drawable.drop_down_arrow2);
                }
            }
        });

        // Tapping the short text always expands and tapping the full text always collapses. Both
        // handlers also set the flag, so the next arrow tap goes the right way.
        sqtj.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //为短文本时展开
                isSqtjShort = false;
                sqtj.setVisibility(View.GONE);
                sqtj_all.setVisibility(View.VISIBLE);
                sqtj_showmore.setImageResource(R.drawable.drop_up_arrow2);
            }
        });

        sqtj_all.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //为长文本时收起
                isSqtjShort = true;
                sqtj.setVisibility(View.VISIBLE);
                sqtj_all.setVisibility(View.GONE);
                sqtj_showmore.setImageResource(R.drawable.drop_down_arrow2);
            }
        });

        // For the legal-basis pair only the arrow is set here. The starting visibility of sdyj and
        // sdyj_all comes from the layout, unlike the sqtj pair.
        sdyj_showmore.setImageResource(R.drawable.drop_down_arrow2);
        sdyj_showmore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isSdyjShort){
                    //为短文本时展开
                    isSdyjShort = false;
                    sdyj.setVisibility(View.GONE);
                    sdyj_all.setVisibility(View.VISIBLE);
                    sdyj_showmore.setImageResource(R.drawable.drop_up_arrow2);
                }else{
                    //为长文本时收起
                    isSdyjShort = true;
                    sdyj.setVisibility(View.VISIBLE);
                    sdyj_all.setVisibility(View.GONE);
                    sdyj_showmore.setImageResource(R.drawable.drop_down_arrow2);
                }
            }
        });
        sdyj.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //为短文本时展开
                isSdyjShort = false;
                sdyj.setVisibility(View.GONE);
                sdyj_all.setVisibility(View.VISIBLE);
                sdyj_showmore.setImageResource(R.drawable.drop_up_arrow2);
            }
        });

        sdyj_all.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //为长文本时收起
                isSdyjShort = true;
                sdyj.setVisibility(View.VISIBLE);
                sdyj_all.setVisibility(View.GONE);
                sdyj_showmore.setImageResource(R.drawable.drop_down_arrow2);
            }
        });
        zxdh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a popup from the current telList, anchored to zxdh; its cancel button
                // dismisses it through the win field.
                win = new CallPopuWin(context, zxdh,telList);
                win.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        win.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 加载数据
     */
    private void initData() {
        // If the map is null or empty, every view keeps its layout text.
        if(businessIntro!=null&&businessIntro.size()>0){
            workTitleTv.setText(StringHelper.convertToString(businessIntro.get("BUSINESS_NAME")));
            workTitleTv.getPaint().setFakeBoldText(true);

            String applyPart = StringHelper.convertToString(businessIntro.get("APPLY_PART"));
            // Applicant code "00A" shows 个人 (individual), "00B" shows 法人 (legal entity), and any
            // other value shows blank text.
            if("00A".equals(applyPart)){
                sqzt.setText("个人");
            }else if("00B".equals(applyPart)){
                sqzt.setText("法人");
            }else{
                sqzt.setText("");
            }
            // The collapsed and expanded views both receive the same CONDITION text.
            sqtj.setText(StringHelper.convertToString(businessIntro.get("CONDITION")));
            sqtj_all.setText(StringHelper.convertToString(businessIntro.get("CONDITION")));
            blbm.setText(StringHelper.convertToString(businessIntro.get("DEPT_NAME")));
            bldd.setText(StringHelper.convertToString(businessIntro.get("PALCE")));
            blsj.setText(StringHelper.convertToString(businessIntro.get("BUSINESS_TIME")));

            String hotline = StringHelper.convertToString(businessIntro.get("HOT_LINE"));
            zxdh.setText(hotline);
            // 多个号码以";"分隔，每项若含","则取其后的号码
            telList.clear();
            // Each ';' item that contains a comma contributes the piece after its first comma;
            // other items are added whole. For example, "A,111;222" gives ["111", "222"] and
            // "a,b,c" gives only "b". An empty hotline yields one empty string, and trailing empty
            // items are dropped by split.
            String[] tels = hotline.split(";");
            if(tels != null && tels.length>0){
                for(int i =0; i <tels.length;i++){
                    String[] temp = tels[i].split(",");
                    if(temp.length>1){
                        telList.add(temp[1]);
                    }else{
                        telList.add(temp[0]);
                    }
                }
            }
            sbcl.setText(StringHelper.convertToString(businessIntro.get("INFORMATION")));
            // The unit 工作日 (working days) is appended directly; for example, COMMITMENT_TIME 5
            // shows "5工作日".
            cnsx.setText(StringHelper.convertToString(businessIntro.get("COMMITMENT_TIME"))+"工作日");
            fdsx.setText(StringHelper.convertToString(businessIntro.get("LEGAL_TIME"))+"工作日");

            String chargeType = StringHelper.convertToString(businessIntro.get("CHARGE_TYPE"));
            // The charge code uses the same 00A/00B scheme: 免费 means free and 收费 means charged,
            // and any other value shows blank text.
            if("00A".equals(chargeType)){
                sfqk.setText("免费");
            }else if("00B".equals(chargeType)){
                sfqk.setText("收费");
            }else{
                sfqk.setText("");
            }
            sdyj.setText(StringHelper.convertToString(businessIntro.get("LEGAL_GIST")));
            sdyj_all.setText(StringHelper.convertToString(businessIntro.get("LEGAL_GIST")));
            // The start label always reads 暂不可办理 (not available yet), whatever the data says.
            startTv.setText("暂不可办理");
        }
    }

    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by a host that wants the Uri passed to onButtonPressed.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
