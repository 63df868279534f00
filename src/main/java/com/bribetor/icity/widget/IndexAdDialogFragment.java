/*
 * Shows an ad image with a close button in a full-screen dialog. getInstance puts the image URL
 * into the arguments. onCreate reads it along with the screen width, and then onCreateView sizes
 * the image from that width and loads it with Glide. onStart stretches the dialog window to fill
 * the screen. A tap on the image goes to the ItemOnClickListener if one is set, and the close
 * button dismisses the dialog.
 */
package com.bribetor.icity.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;

public class IndexAdDialogFragment extends DialogFragment {

    private Context context;

    private int screenWidth;

    private ImageView closeBtn;//关闭按钮

    private ImageView adImg;//广告图片

    private String imgUrl;//图片url

    private ItemOnClickListener itemOnClickListener;//点击图片回调

    /**
     * 设置点击监听
     * @param itemOnClickListener
     */
    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener){
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * get Instance
     * @param imageUrl 图片Url
     * @return
     */
    public static IndexAdDialogFragment getInstance(String imageUrl) {
        // The URL goes into the arguments bundle rather than a field, so the platform can restore
        // it when it recreates the fragment.
        IndexAdDialogFragment fragment = new IndexAdDialogFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_ad_fragment_layout, container);

        closeBtn = (ImageView) view.findViewById(R.id.close_img);
        adImg = (ImageView) view.findViewById(R.id.ad_img);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null){
                    itemOnClickListener.onItemClick();
                }
            }
        });

        //控制图片大小，宽度为屏幕宽度减去90dp，高度按415:285的比例
        ViewGroup.LayoutParams layoutParams = adImg.getLayoutParams();
        layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 90);//控制图片的宽度
        // Multiplying before dividing keeps integer precision. With screenWidth 1080 and 90dp =
        // 270px, the width is 810 and the height is 810*415/285 = 1179.
        layoutParams.height = layoutParams.width * 415/285;

        adImg.setLayoutParams(layoutParams);

        // A value without an http prefix is treated as a relative path and joined to the server
        // base; https URLs also match the prefix and pass unchanged.
        if (!imgUrl.startsWith("http")) {
            imgUrl = "http://server.example/icityht/" + imgUrl;
        }

        Log.e("IndexAdDialogFragment", "imgUrl:" + imgUrl);
        //加载活动图片
        Glide.with(getActivity())
                .load(imgUrl)
                .placeholder(R.drawable.index_zhuanti_default)
                .error(R.drawable.index_zhuanti_default)
                .crossFade(500)
                .into(adImg);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate because setStyle must run before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.style_bottom_dialog1);

        // onCreate runs before onCreateView, so context, screenWidth and imgUrl are ready when the
        // view is built.
        context = getActivity();

        screenWidth = AndroidHelper.getScreenWidth(context);

        imgUrl = getArguments().getString("imageUrl");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart. Its window is made to fill the screen, given the
        // transparent background and pinned to the bottom.
        Window window = getDialog().getWindow();

        window.setBackgroundDrawableResource(R.color.adtransparent);
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);
    }

    /**
     * 图片点击回调监听
     */
    public interface ItemOnClickListener{
        void onItemClick();
    }
}
