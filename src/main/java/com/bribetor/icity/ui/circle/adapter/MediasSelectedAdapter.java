/*
 * Shows the selected photos as a grid of square tiles, plus one trailing "add" tile while fewer
 * than maxCount photos are chosen. The adapter keeps the list object it is given rather than a
 * copy of it, so a caller that changes that list, or swaps it through setPhotoSelectedResultList,
 * must then call one of the notify methods itself. The add tile and each photo's delete icon
 * report through OnAddPicClickListener with a type code (0 add, 1 delete) and the current adapter
 * position. Taps on a photo tile go to OnItemClickListener.
 */
package com.bribetor.icity.ui.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bribetor.icity.R;
import com.bribetor.icity.util.AndroidHelper;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.entity.PhotoSelectedResult;

public class MediasSelectedAdapter extends RecyclerView.Adapter<MediasSelectedAdapter.PhotoViewHolder> {

    /**
     * getItemViewType returns this for the one position equal to the list size, which is always
     * the last slot.
     */
    private static final int TYPE_ADD = -1;//添加图片
    private static final int TYPE_PHOTO = 1;//图片

    private int maxCount;
    private List<PhotoSelectedResult> photoSelectedResultList = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Side length in pixels of every tile, computed once in the constructor; it does not follow
     * later screen rotation.
     */
    private int imageSize;//图片宽高
    private OnAddPicClickListener mOnAddPicClickListener;

    protected OnItemClickListener mItemClickListener;

    public MediasSelectedAdapter(Context context, int maxCount, List<PhotoSelectedResult> photoSelectedResultList, int columnNumber) {
        this.context = context;
        this.maxCount = maxCount;
        this.photoSelectedResultList = photoSelectedResultList;
        this.inflater = LayoutInflater.from(context);

        int widthPixels = AndroidHelper.getScreenWidth(context);
        // Example: a 1080 px wide screen at density 3 gives dp2px(52) = 156, so with 4 columns the
        // tile is (1080 - 156) / 4 = 231 px; integer division drops any remainder, and a
        // columnNumber of 0 throws ArithmeticException.
        imageSize = (widthPixels - AndroidHelper.dp2px(context,52)) / columnNumber;
    }

    public void setmOnAddPicClickListener(OnAddPicClickListener mOnAddPicClickListener) {
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public List<PhotoSelectedResult> getPhotoSelectedResultList() {
        return photoSelectedResultList;
    }

    /**
     * Only swaps the reference; nothing is redrawn until the caller notifies the adapter.
     */
    public void setPhotoSelectedResultList(List<PhotoSelectedResult> photoSelectedResultList) {
        this.photoSelectedResultList = photoSelectedResultList;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoIv, delIv;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.photoIv = (ImageView) itemView.findViewById(R.id.photo_iv);
            this.delIv = (ImageView) itemView.findViewById(R.id.del_photo_iv);

        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = inflater.inflate(R.layout.item_medias_selected_picture_layout, parent, false);
        // Forces every tile, the add tile included, to an imageSize square regardless of the
        // layout file's own sizes.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageSize, imageSize);
        itemLayoutView.setLayoutParams(layoutParams);
        final PhotoViewHolder viewHolder = new PhotoViewHolder(itemLayoutView);
        // The item listener is wired only when a holder is created, so a listener set after
        // holders already exist never reaches them; add tiles get no item click.
        if (viewType != TYPE_ADD && mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reads the position at click time, so it stays correct
                    // after items above it were inserted or removed.
                    mItemClickListener.onItemClick(viewHolder.getAdapterPosition(), v);
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Add tile: the camera icon's click reports type 0; mOnAddPicClickListener must be set
            // before the user taps.
            holder.photoIv.setImageResource(R.drawable.icon_camera3);
            holder.photoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0：添加图片
                    mOnAddPicClickListener.onAddPicClick(0, holder.getAdapterPosition());
                }
            });
            // INVISIBLE rather than GONE keeps the delete icon's space, so add and photo tiles
            // keep the same layout.
            holder.delIv.setVisibility(View.INVISIBLE);
        } else {
            // Photo tiles show the delete icon, whose click reports type 1 with the position,
            // which here equals the index into the list.
            holder.delIv.setVisibility(View.VISIBLE);
            holder.delIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 1：删除图片
                    mOnAddPicClickListener.onAddPicClick(1, holder.getAdapterPosition());
                }
            });
            // Safe index: the add tile took position == size, so this branch only sees 0..size-1.
            PhotoSelectedResult photo = photoSelectedResultList.get(position);
            // Loads the filtered image center-cropped to exactly imageSize, showing the default
            // image while loading and on failure; RESULT caches the resized output on disk.
            Glide
                    .with(holder.itemView.getContext())
                    .load(photo.getFilterPath())
                    .centerCrop()
                    .override(imageSize, imageSize)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.photoIv);
        }
    }

    @Override
    public int getItemCount() {
        // Example: maxCount 9 with 3 photos gives 4 items (3 photos + add); with 9 photos it gives
        // 9 and the add tile disappears; an empty list gives 1, the add tile alone.
        return photoSelectedResultList.size() < maxCount ? photoSelectedResultList.size() + 1 : photoSelectedResultList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowAddItem(position) ? TYPE_ADD : TYPE_PHOTO;
    }

    private boolean isShowAddItem(int position) {
        // Both branches yield the list size, so the add tile is the position right after the last
        // photo.
        int size = photoSelectedResultList.size() == 0 ? 0 : photoSelectedResultList.size();
        return position == size;
    }

    //添加图片
    public interface OnAddPicClickListener {
        void onAddPicClick(int type, int position);
    }

    //预览图片
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
