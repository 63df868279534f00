/*
 * Shows a full-screen dialog anchored at the bottom with three publish options that spring up from
 * below the screen one after another, and slide back down when the close area is tapped. Pressing
 * an option scales it up to factor and releasing scales it back to 1. A click reports index 0, 1
 * or 2 to the optional listener and dismisses. Rebound springs drive translationY between
 * mScreenHeight and 0. mScreenHeight is read in onCreate, which the fragment lifecycle runs before
 * onCreateView starts the entry animations.
 */
package com.bribetor.icity.ui.circle;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.bribetor.icity.R;
import com.bribetor.icity.util.AndroidHelper;

public class PublishCircleDialogFragment extends DialogFragment{
    private PublishItemOnClickListener itemOnClickListener;
    public void setItemOnClickListener(PublishItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Scale applied while an option is pressed; 1.2 makes it 20% larger.
     */
    private static final float factor = 1.2f;

    private static final int DEFAULT_TENSION = 10;
    private static final int DEFAULT_FRICTION = 3;
    private static final float DEFAULT_DIM = 0.2f;
    /**
     * Spring settings for the entry animation only; the exit uses fixed 20 and 10, a stiffer and
     * more damped spring.
     */
    private double tension = 10;
    private double friction = 3;

    private LinearLayout closeLL;

    private RelativeLayout publishTxtRl;
    private RelativeLayout publishShootRl;
    private RelativeLayout publishPhotoRl;

    private SpringSystem mSpringSystem;
    private int mScreenHeight;
    /**
     * Delay step in milliseconds between options: option i starts after 100*i ms, e.g. the third
     * one after 200 ms.
     */
    private int malposition = 100;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_publish_circle, container);
        mSpringSystem = SpringSystem.create();
        closeLL = (LinearLayout) view.findViewById(R.id.close_ll);
        publishTxtRl = (RelativeLayout) view.findViewById(R.id.publish_txt_rl);
        publishShootRl = (RelativeLayout) view.findViewById(R.id.publish_shoot_rl);
        publishPhotoRl = (RelativeLayout) view.findViewById(R.id.publish_photo_rl);

        // Hidden until each delayed entry starts, so the options never show at rest before the
        // spring moves them from below the screen.
        publishTxtRl.setVisibility(View.INVISIBLE);
        publishShootRl.setVisibility(View.INVISIBLE);
        publishPhotoRl.setVisibility(View.INVISIBLE);
        animationAction(0,publishTxtRl);
        animationAction(1,publishShootRl);
        animationAction(2,publishPhotoRl);
        closeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit runs in reverse order: photo at 0 ms, shoot at 100 ms, text at 200 ms.
                exitAnimationAction(0,publishPhotoRl);
                exitAnimationAction(1,publishShootRl);
                exitAnimationAction(2,publishTxtRl);
                // Dismisses 200 ms after the tap, the same moment the last exit slide begins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },200);
            }
        });
        publishTxtRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        scaleViewAnimation(publishTxtRl,factor);
                        break;
                    case MotionEvent.ACTION_UP:
                        scaleViewAnimation(publishTxtRl,1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listeners below still
                // fire after the scale animation.
                return false;
            }
        });
        publishShootRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        scaleViewAnimation(publishShootRl,factor);
                        break;
                    case MotionEvent.ACTION_UP:
                        scaleViewAnimation(publishShootRl,1f);
                        break;
                }
                return false;
            }
        });
        publishPhotoRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        scaleViewAnimation(publishPhotoRl,factor);
                        break;
                    case MotionEvent.ACTION_UP:
                        scaleViewAnimation(publishPhotoRl,1f);
                        break;
                }
                return false;
            }
        });
        publishTxtRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener!=null){
                    itemOnClickListener.onItemClick(0);
                }
                dismiss();
            }
        });
        publishShootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener!=null){
                    itemOnClickListener.onItemClick(1);
                }
                dismiss();
            }
        });
        publishPhotoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener!=null){
                    itemOnClickListener.onItemClick(2);
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.style_bottom_dialog);
        mScreenHeight = AndroidHelper.getScreenHeight(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart because the dialog and its window exist by then;
        // the window fills the screen and dims what lies behind by 0.2.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.color_155_255_255_255);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public float getDimAmount() {
        return DEFAULT_DIM;//0.20f
    }

    /**
     * 按序号延迟后显示view，并从屏幕底部弹入
     */
    private void animationAction(int i, final View view){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                animateViewDirection(view, mScreenHeight, 0, tension, friction);
            }
        },malposition*i);
    }

    /**
     * 按序号延迟后将view平移到屏幕底部退出
     */
    private void exitAnimationAction(int i, final View view){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateViewDirection(view, 0, mScreenHeight,20 , 10);
            }
        },malposition*i);
    }

    /**
     * Each call makes a new spring that starts at from and copies its value into the view's
     * translationY on every update. setEndValue comes last because it starts the motion. The
     * tension and friction values go through Origami's scale.
     */
    private void animateViewDirection(final View v, float from, float to, double tension, double friction) {
        Spring spring = mSpringSystem.createSpring();
        spring.setCurrentValue(from);
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                v.setTranslationY((float) spring.getCurrentValue());
            }
        });
        spring.setEndValue(to);
    }

    //view缩放的基本动画
    private void scaleViewAnimation(View view,float factor){
        // An 80 ms scale on both axes, started fresh on each press and release.
        view.animate().scaleX(factor).scaleY(factor).setDuration(80).start();
    }

    /**
     * 回调接口
     */
    public interface PublishItemOnClickListener{
        /**
         * Gets 0 for text, 1 for shoot and 2 for photo, matching the order of the options.
         */
        void onItemClick(int position);
    }
}
