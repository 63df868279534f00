/*
 * Serves as a shared base for list adapters: it reports an empty list by default and gives
 * subclasses Glide image loading, debug-only logging and toasts. All of these work through the
 * context field, which subclasses must assign before any helper runs. Image URLs reach loadImage
 * either as an argument or through the ImageView's tag, which is cleared before loading.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvotix.R;
import com.cyvotix.utils.ToastUtil;
import com.cyvotix.utils.Constants;

/**
 * 类名: BaseAdapter 功能: MagicTV 的基础适配器
 */
public class BaseAdapter extends android.widget.BaseAdapter {

    /**
     * Never assigned in this class; subclass constructors set it, and every Glide and toast call
     * below needs it to be non-null.
     */
    protected Context context;

    private boolean isFirstLoad = true;
    private int mCurrentScrollState;

    // 加载图片默认资源
    private int DEFAULT_HEAD_RESOURCE = R.drawable.default_avatar;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    protected void printLog(String msg) {
        // Logging happens only when DEBUG_LOG is exactly the string "1"; any other value drops the
        // message.
        if (Constants.DEBUG_LOG.equals("1")) {
            Log.d("tag_log", msg);
        }
    }

    /**
     * 下载图片
     */
    public void loadImage(ImageView imgView) {
        // The tag must hold a String or this cast throws. Clearing the tag before into() leaves it
        // free for Glide, whose ImageView target keeps its own request there.
        String imgUrl = (String) imgView.getTag();
        imgView.setTag(null);
        // RESULT caches the transformed, center-cropped image on disk rather than the source; one
        // drawable serves as both placeholder and error image.
        Glide.with(context).load(imgUrl)
                .placeholder(R.drawable.default_movie_2)
                .error(R.drawable.default_movie_2)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .centerCrop()
                .into(imgView);
    }


    public void loadImage(ImageView imgView, String imgUrl) {
        Glide.with(context).load(imgUrl).placeholder(R.drawable.default_movie_2)
                .error(R.drawable.default_movie_2)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .centerCrop()
                .into(imgView);
    }

    /**
     * 下载图片
     */
    public void loadImage(ImageView imgView, int resourceId) {
        String imgUrl = (String) imgView.getTag();
        imgView.setTag(null);
        // Same tag-based flow as above, but the caller's drawable is used as both the placeholder
        // and the error image.
        Glide.with(context).load(imgUrl).placeholder(resourceId)
                .error(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .centerCrop()
                .into(imgView);
    }

    protected void showToast(String message) {
        // A new ToastUtil is built on every call and shown with 2000L as its duration.
        ToastUtil toast = new ToastUtil(context);
        toast.setText(message);
        toast.showToast(2000L);
    }
}
