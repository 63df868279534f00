/*
 * Pages full-screen through a list of image paths with a "position / total" title, and can
 * optionally save the current image. getInitData must run before initView because it fills
 * photoPaths, count, currentPosition and the flags that the view setup reads. The ViewPager
 * adapter loads each path with Glide, and page changes update currentPosition, which the save
 * button then uses to choose which path goes to SaveFileTask. onDestroy clears Glide and the pager
 * and drops the list.
 */
package me.iwf.photopicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.adapter.PhotosViewPageAdapter;
import me.iwf.photopicker.utils.SaveFileTask;
import me.iwf.photopicker.utils.UIUtil;

/**
 * * @desc: 图片预览界面
 */
public class PhotoPreviewActivity extends AppCompatActivity {

    private static final String TAG = "PhotoPreviewActivity";

    private PhotosViewPageAdapter mPagerAdapter;

    private boolean canDownLoad = false;//是否能下载

    /**
     * This initial value is overwritten in getInitData, where a missing "cancelable" extra becomes
     * false.
     */
    private boolean cancelable = true;//图片能否关闭

    private int screenHeight;//屏幕高度

    private ArrayList<String> photoPaths;//图片路径

    private int currentPosition = 0;//当前图片索引

    private int count = 0;//图片总数

    private TextView centerTitleTv;
    private ImageView saveIv;
    private ViewPager photosVp;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        screenHeight = UIUtil.getScreenHeight(this);
        context = this;
        getInitData();
        initView();
    }

    /**
     * 获取传值
     */
    private void getInitData() {
        Bundle bundle = getIntent().getExtras();
        // Every extra has a fallback: saving is off, closing is off, and the list starts at index
        // 0.
        canDownLoad = bundle.getBoolean("can_download", false);
        cancelable = bundle.getBoolean("cancelable", false);
        photoPaths = bundle.getStringArrayList("photos");
        currentPosition = bundle.getInt("current_item", 0);
        //有些时候，可能路径listurl为空
        if(photoPaths == null){
            photoPaths = new ArrayList<>();
            currentPosition = 0;
        }
        count = photoPaths.size();
    }

    private void initView() {
        centerTitleTv = (TextView) findViewById(R.id.center_title_tv);
        saveIv = (ImageView) findViewById(R.id.save_iv);
        photosVp = (ViewPager) findViewById(R.id.vp_photos);
        if (canDownLoad) {
            saveIv.setVisibility(View.VISIBLE);
        } else {
            saveIv.setVisibility(View.INVISIBLE);
        }
        // With no images the title shows the raw index and 0; otherwise the index is shown
        // 1-based, so position 2 of 5 images displays as 3 and 5.
        if (count <= 0){
            centerTitleTv.setText(getResources().getString(
                    R.string.__picker_image_index, currentPosition, count));
        } else {
            centerTitleTv.setText(getResources().getString(
                    R.string.__picker_image_index, (currentPosition+1), count));
        }
        mPagerAdapter = new PhotosViewPageAdapter(Glide.with(this),photoPaths,screenHeight,cancelable);
        photosVp.setAdapter(mPagerAdapter);
        photosVp.setCurrentItem(currentPosition);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // reloaded on every swipe.
        photosVp.setOffscreenPageLimit(3);
        photosVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected page is tracked here so the save button acts on the image being
                // shown.
                currentPosition = position;
                centerTitleTv.setText(getResources().getString(
                        R.string.__picker_image_index, (currentPosition+1), count));
            }
        });
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This bound check stops an empty list, or an index past the end, from reaching
                // get.
                if (count > 0 && currentPosition < count){
                    new SaveFileTask(context.getApplicationContext()).execute(photoPaths.get(currentPosition));
                }
            }
        });
    }

    /**
     * Joins the entries with symbol between them but not after the last one: ["a","b","c"] with
     * "," gives "a,b,c", and an empty list gives "".
     */
    private String listToString(List<String> list, String symbol) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(symbol);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide requests tied to the pager are cancelled before the list is cleared.
        Glide.clear(photosVp);
        photoPaths.clear();
        photoPaths = null;
        if (photosVp != null) {
            photosVp.setAdapter(null);
            photosVp.removeAllViews();
        }
    }
}
